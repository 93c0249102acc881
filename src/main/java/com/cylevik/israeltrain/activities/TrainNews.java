/*
 * Shows train update news fetched by GetNewsTask, which delivers results through the NewsListener
 * callback updateNews. A cancelable loading dialog covers the wait, and cancelling it closes the
 * screen. Tapping a row opens ShowArticle with that item's Hebrew content. The ViewFlipper's child
 * 1 holds a WebView shown by showNewsArticle, and Back returns from it to the list at child 0
 * before leaving the activity.
 */
package com.cylevik.israeltrain.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.adapters.CachedNewsListAdapter;
import com.cylevik.israeltrain.listeners.NewsListener;
import com.cylevik.israeltrain.models.UpdateInfo;
import com.cylevik.israeltrain.tasks.GetNewsTask;
import com.cylevik.israeltrain.utils.SlideAnimation;

import java.util.List;

public class TrainNews extends TrainBaseActivity implements NewsListener {
    private ListView newsListView;
    private ViewFlipper newsFlipper;
    private WebView newsWebView;
    private List<UpdateInfo> trainNews;
    private ProgressDialog progressBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.train_news);
        setTitle(getString(R.string.TrainNews_screen));

        initControls();

        // The dialog is created before the task starts so updateNews has a dialog to dismiss.
        // Cancelling it finishes the activity instead of leaving an empty list.
        progressBar = ProgressDialog.show(TrainNews.this, "", getString(R.string.loading), true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        finish();
                    }
                });

        new GetNewsTask(this).execute();
    }

    private void initControls() {
        newsListView = findViewById(R.id.newsListView);
        newsFlipper = findViewById(R.id.newsFlipper);
        newsWebView = findViewById(R.id.newsWebView);

        newsFlipper.setInAnimation(SlideAnimation.inFromLeftAnimation());
        newsFlipper.setOutAnimation(SlideAnimation.outToRightAnimation());
    }

    @Override
    public void updateNews(final List<UpdateInfo> updateInfo) {
        // A null result leaves the loading dialog showing and the list unset.
        if (updateInfo != null) {
            trainNews = updateInfo;

            if (progressBar != null && progressBar.isShowing()) {
                progressBar.dismiss();
            }

            showData();
        }

    }

    private void showData() {
        if (trainNews != null) {
            CachedNewsListAdapter adapter = new CachedNewsListAdapter(TrainNews.this,
                    R.layout.train_news_row, trainNews);

            newsListView.setAdapter(adapter);

            newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // The position indexes trainNews directly because the adapter was built from
                    // that same list in the same order.
                    showArticle(trainNews.get(position).getUpdateContentHeb());
                }
            });
        } else {
            Log.d("TRAIN NEWS", "couldn't find data");
        }
    }

    protected void showArticle(@NonNull final String body) {
        // Skips empty content and the literal text "null", so rows without usable content open
        // nothing.
        if (!TextUtils.isEmpty(body) && !body.equals("null")) {
            Intent intent = new Intent(getApplicationContext(), ShowArticle.class);
            intent.putExtra("description", body);
            startActivity(intent);
        }
    }

    protected void showNewsArticle(final UpdateInfo info) {
        newsWebView.loadUrl(info.getUpdateLinkHeb());
        // Returning true consumes long presses, so the WebView's default long-press handling does
        // not run.
        newsWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View view) {
                return true;
            }
        });

        // An initial scale of 1 percent starts the page zoomed far out before child 1, the
        // WebView, is shown.
        newsWebView.setInitialScale(1);
        newsFlipper.setDisplayedChild(1);
    }

    @Override
    public void onBackPressed() {
        // While the article view is shown, Back flips to the list instead of closing the activity.
        if (newsFlipper.getDisplayedChild() == 1) {
            newsFlipper.setDisplayedChild(0);

        } else {
            super.onBackPressed();
        }
    }
}
