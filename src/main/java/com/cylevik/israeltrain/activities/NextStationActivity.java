/*
 * Shows a fixed web page inside a WebView and sends certain links out to other apps. initViews
 * sets up caching and zoom, and attaches a WebViewClient whose shouldOverrideUrlLoading sends
 * WhatsApp, mailto, YouTube and tel links to outside apps and loads all other links in the same
 * view. The page callbacks and the WebChromeClient drive the progress bar through
 * showWebViewProgressBar and hideWebViewProgressBar. The Back button first steps back through the
 * WebView history. The static helpers viewYoutube, viewWithPackageName and isAppInstalled need
 * only a Context, so other classes can call them too.
 */
package com.cylevik.israeltrain.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.appsflyer.AppsFlyerLib;
import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.utils.Logger;

public class NextStationActivity extends TrainBaseActivity {
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, the most the WebView app cache may use.
     */
    private static final int WEB_CACHE_CAPACITY = 5 * 1024 * 1024;
    private static final String URL = "http://nextstation.example/";
    private static final String MAIL_PREFIX = "mailto:";
    private static final String WHATSAPP_PREFIX = "whatsapp://";
    private static final String PHONE_NUMBER_PREFIX = "tel:";
    private static final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    private static final String YOUTUBE_COM = "youtube.com";
    private static final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";
    private static final String mTag = "log_" + NextStationActivity.class.getSimpleName();

    private ProgressBar mProgressBar;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Reports a screen view once, when the activity is created; the event in onResume is sent
        // on every resume.
        trackScreenHit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "View_Traveling_With_Israel_Railways_Screen", null);
    }

    @Override
    public void onBackPressed() {
        // Steps back through the pages opened inside the WebView, and leaves the activity only
        // when there is no page history left.
        if ((mWebView != null) && (mWebView.canGoBack())) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        mProgressBar = (ProgressBar) findViewById(R.id.pbProgressBar);
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setBackgroundColor(getResources().getColor(R.color.travelingWithTrainWebViewBackgroundColor));
        mWebView.getSettings().setAppCacheMaxSize(WEB_CACHE_CAPACITY);
        mWebView.getSettings().setAppCachePath(getCacheDir().getAbsolutePath());
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load an empty URL itself.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }

                // A WhatsApp link is handed off only if that package is installed. If it is not,
                // the link falls through to the later checks and, unless it matches one of them,
                // is loaded in the WebView.
                if (url.startsWith(WHATSAPP_PREFIX) && isAppInstalled(NextStationActivity.this, WHATSAPP_PACKAGE_NAME)) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    return true;
                }

                if (url.startsWith(MAIL_PREFIX)) {
                    Intent email = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(url));
                    if (email.resolveActivity(getPackageManager()) != null) {
                        startActivity(email);
                    }
                    // Returns true even when no app can handle the mail intent, so the link is
                    // dropped rather than loaded in the WebView.
                    return true;
                }

                // Uses contains, not startsWith, so the domain may appear anywhere in the URL. A
                // mailto link that contains it is still caught by the mail check above first.
                if (url.contains(YOUTUBE_COM)) {
                    NextStationActivity.viewYoutube(NextStationActivity.this, url);
                    return true;
                }

                if (url.startsWith(PHONE_NUMBER_PREFIX)) {
                    Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    if (call.resolveActivity(getPackageManager()) != null) {
                        startActivity(call);
                    }
                    return true;
                }

                // Any other link opens in this same WebView. The long-click listener is set again,
                // and the bar is shown because the page starts loading at once.
                view.loadUrl(url);
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true uses up the long press, so the WebView's default
                        // long-press handling does not run.
                        return true;
                    }
                });
                showWebViewProgressBar();
                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showWebViewProgressBar();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideWebViewProgressBar();
            }
        });
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Updates the bar as the page loads (0 to 100). The bar is only visible between
                // showWebViewProgressBar and hideWebViewProgressBar.
                mProgressBar.setProgress(newProgress);
            }
        });
        mWebView.loadUrl(URL);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.activity_next_station;
    }

    @Override
    protected int getPageTitle() {
        return R.string.title_activity_next_station;
    }

    public void showWebViewProgressBar() {
        if (mProgressBar != null) {
            // Resets the bar to 0 only when it is hidden. Repeated calls during a load, from
            // shouldOverrideUrlLoading and then onPageStarted, therefore do not reset the progress
            // already shown.
            if (mProgressBar.getVisibility() != View.VISIBLE) {
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideWebViewProgressBar() {
        if (mProgressBar != null) {
            if (mProgressBar.getVisibility() != View.GONE) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    public static void viewYoutube(Context context, String url) {
        viewWithPackageName(context, url, YOUTUBE_PACKAGE_NAME);
    }

    public static void viewWithPackageName(Context context, String url, String packageName) {
        // An empty URL does nothing. If the package is not installed, the intent is left without a
        // target, and the system picks any app that handles ACTION_VIEW for that URI.
        if (TextUtils.isEmpty(url)) return;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        if (isAppInstalled(context, packageName)) {
            intent.setPackage(packageName);
        }
        context.startActivity(intent);
    }

    private void trackScreenHit() {
        // Only the Hebrew language sends a screen name; every other language sends nothing.
        switch (TrainApp.getLanguage()) {
            case HEBREW:
                mApp.sendScreen("heb traveling with israel railways screen");
                break;
            default:
                break;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // found starts as true and becomes false only when getPackageInfo throws one of the two
        // caught exceptions. An empty package name returns false without asking the
        // PackageManager.
        if (TextUtils.isEmpty(packageName)) return false;

        boolean found = true;
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (NullPointerException e) {
            // Not installed
            Logger.v(mTag, "isAppInstalled() NullPointerException");
            found = false;
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed
            Logger.v(mTag, "isAppInstalled() NameNotFoundException");
            found = false;
        }
        return found;
    }
}
