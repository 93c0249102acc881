/*
 * Shows the app's information screen. After the base class sets up the activity, a fixed version
 * label is shown and a language-dependent page is loaded into a WebView. Links tapped in that page
 * either go to an external viewer or load in the same WebView. The options menu offers a call
 * button that records analytics and opens the dialer with the call center number. Screen views and
 * button presses are reported under a different name for each supported language.
 */
package com.cylevik.israeltrain.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fennolio.amilib.utils.IntentSupport;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.Tracker;
import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.config.Configuration;

public class About extends TrainBaseActivity {

  public About() {
  }

  /**
   * Assigned in onCreate. The custom client attached to it handles every link the page opens.
   */
  WebView webView;

  @Override protected int getLayoutToInflate() {
    return R.layout.about;
  }

  @Override protected int getPageTitle() {
    return R.string.info;
  }

  //initiate views and listeners
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initiateViews();
    setTitle(getString(R.string.About_screen));

    TextView appVersion = (TextView) findViewById(R.id.versionName);
    // The version text is a fixed literal, not read from the installed package.
    appVersion.setText("v 2.19");

    webView = (WebView) findViewById(R.id.webViewAbout);
    // The page URL depends on the current app language.
    String url = Configuration.getAboutPageUrl(TrainApp.getLanguage());

    // The client is attached before loadUrl, so every later link in the page passes through
    // shouldOverrideUrlLoading.
    webView.setWebViewClient(new MyCustomWebViewClient());
    webView.loadUrl(url);
    // swallow long clicks on the page
    webView.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View view) {
        // Returning true consumes the press, so the WebView's default long-press handling never
        // runs.
        return true;
      }
    });

    trackScreenHit();
  }

  @Override protected void onResume() {
    super.onResume();
    AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "View_About_Information_Screen", null);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Only the call item gets special handling. Every item, including this one, still falls
    // through to the superclass.
    if (item.getItemId() == R.id.menu_call) {
      AppsFlyerLib.getInstance().trackEvent(TrainApp.getContext(), "Call_Customer_Service_Button", null);
      reportClickToCall();
      startActivity(IntentSupport.newDialNumberIntent(Configuration.getCallCenterPhone()));
    }

    return super.onOptionsItemSelected(item);
  }

  private void reportClickToCall() {
    // general statistics
    Tracker mTracker = mApp.getMTracker();
    // Each of the three languages sets the same metric field and sends its own event names. Any
    // other language sends only the final logFacebookEvent call.
    switch (TrainApp.getLanguage()) {
      case HEBREW:
        mTracker.set("Fields.customMetric(4)", "1");
        mApp.sendEvent("HebAboutInformation", "Press", "HebCallCustomerServiceButton");
        break;
      case ENGLISH:
        mApp.getMTracker().set("Fields.customMetric(4)", "1");
        mApp.sendEvent("EngAboutInformation", "Press", "EngCallCustomerServiceButton");
        break;
      case ARABIC:
        mApp.getMTracker().set("Fields.customMetric(4)", "1");
        mApp.sendEvent("ArbAboutInformation", "Press", "ArbCallCustomerServiceButton");
        break;
    }

    logFacebookEvent("CallCustomerService");
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.about_menu, menu);
    // the menu item view is not laid out yet, so set its description later
    Handler handler = new Handler();
    // The Runnable runs on the main thread 1000 ms after the menu is inflated.
    handler.postDelayed(new Runnable() {
      public void run() {
        findViewById(R.id.menu_call).setContentDescription(getString(R.string.call_service_accessability));
      }
    }, 1000);
    return super.onCreateOptionsMenu(menu);
  }

  private class MyCustomWebViewClient extends WebViewClient {
    /**
     * Always returns true, so the WebView never navigates by itself. URLs containing the rail site
     * host or ".pdf" go to an external ACTION_VIEW activity, and everything else is loaded back
     * into this same view.
     */
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (url.contains("www.rail.co.il") || url.contains(".pdf")) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
      } else {
        Log.i("mCurrentUrl", "" + url);
        view.loadUrl(url);
      }
      return true;
    }
  }

  /**
   * Reports one screen name per language. Any language not listed sends nothing.
   */
  private void trackScreenHit() {
    switch (TrainApp.getLanguage()) {
      case HEBREW:
        mApp.sendScreen("heb about information screen");
        break;
      case ENGLISH:
        mApp.sendScreen("eng about information screen");
        break;
      case ARABIC:
        mApp.sendScreen("arb about information screen");
        break;
    }
  }
}
