/*
 * Displays a web page whose URL comes from the launching intent under WEB_URL_KEY, with caching
 * turned off. A ProgressBar is shown when a link inside the page is followed and hidden once a
 * page finishes loading or fails. Links stay inside this WebView, long presses are swallowed, and
 * Back moves through the WebView history before closing the screen.
 */
package com.cylevik.israeltrain.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cylevik.israeltrain.R;

public class InAppMessageActivity extends TrainBaseActivity
{
    /**
     * Callers put the page URL under this intent extra key.
     */
    public static final String WEB_URL_KEY = "web_url";

    private ProgressBar mProgressBar;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    private void init() {
        mProgressBar = (ProgressBar) findViewById(R.id.pbInAppMessageProgressBar);
        mWebView = (WebView) findViewById(R.id.wvInAppMessageWebView);

        WebSettings settings = mWebView.getSettings();
        // No cache and no app cache, so each visit fetches the message fresh.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only in-page navigation shows the bar again. For the first load it starts in
                // whatever state the layout gives it.
                showProgressBar();
                view.loadUrl(url);
                  view.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
                // Returning true keeps the new page inside this WebView.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                hideProgressBar();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Hiding the bar on error as well keeps it from spinning forever when a load
                // fails.
                hideProgressBar();
            }
        });
        mWebView.loadUrl(getProvidedUrl());
          mWebView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        if(mWebView.canGoBack()) {
            mWebView.goBack();
        } else{
            super.onBackPressed();
        }
    }

    private void hideProgressBar() {
        // Hiding is skipped once the activity is finishing, since page callbacks can arrive while
        // the screen is closing.
        if (mProgressBar != null && !isFinishing()) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void showProgressBar() {
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private String getProvidedUrl() {
        // Returns null when the extra is absent.
        return getIntent().getStringExtra(WEB_URL_KEY);
    }


    @Override
    protected int getLayoutToInflate() {
        return R.layout.in_app_message;
    }
}
