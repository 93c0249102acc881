package com.cylevik.israeltrain.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cylevik.israeltrain.R;

public class ShowArticle extends TrainBaseActivity {

    private String description,descriptionAligned;

    private WebView articleWebView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_article);

        // Variables must be read before the views are set up, because initiateViews loads
        // descriptionAligned.
        initiateVariables();
        initiateViews();
        setListeners();
    }

    @Override
    protected void initiateViews() {
        super.initiateViews();
        //from a String to render, to a WebView.
        articleWebView = findViewById(R.id.description);

        //load the HTML content into the WebView.
        articleWebView.loadDataWithBaseURL("", descriptionAligned, "text/html", "utf-8", "");
        //draw the scrollbars inside the content area, overlaid.
        articleWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }

    @Override
    protected void initiateVariables() {
        super.initiateVariables();
        // extract the description from the intent, according to transfer between activities.
        description = getIntent().getExtras().getString("description");

        //wrap the content in right-to-left HTML with a background color.
        descriptionAligned = "<HTML DIR=\"RTL\" >"
                + "<body bgcolor=\"#eee9e9\">" + description + "</body></html>";

    }

    /**
     * Set listeners for this activity.
     * The view that will be attached to the listener is: {@link WebView}.
     */
    protected void setListeners() {
        /*
        on longClickListener, when longClick detected in this activity, and the WebView.
         */
        articleWebView.setOnLongClickListener(new View.OnLongClickListener() {
            //return true when longClick detected.
            public boolean onLongClick(View v) {
                // Consuming the long click stops the WebView from running its own long-press
                // handling, such as text selection.
                return true;
            }
        });
    }
}
