/*
 * Shows a web page inside the app in a WebView, with a cancelable loading dialog that closes the
 * screen if the user cancels it. onCreate picks the URL from the launching intent, turns on
 * JavaScript, turns off saved passwords and form data, and loads the page. Links are loaded inside
 * the same WebView. The first finished page dismisses the dialog. Back steps through the WebView
 * history before leaving the screen.
 */
package com.cylevik.israeltrain.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;

public class FacebookActivity extends TrainBaseActivity {
	
	WebView facebookView;
	private ProgressDialog progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		progressBar = ProgressDialog.show(this, "", getString(R.string.loading), true, true, new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		
		 facebookView = (WebView) findViewById(R.id.webView_facebook);
		 
		// The "article" extra wins when present. Otherwise "personal" set to true selects the rail
		// portal page, and anything else, including no extras at all, falls back to the default
		// social page.
		String url = getIntent().getExtras() != null && getIntent().getExtras().getString("article") != null ? getIntent().getExtras().getString("article"):
			getIntent().getExtras() != null && getIntent().getExtras().getBoolean("personal", false) ? "http://wap.rail-portal.example/rail/default.aspx":"https://m.facebook.com/irail?fref=";
		
		facebookView.getSettings().setJavaScriptEnabled(true);
		facebookView.getSettings().setDatabaseEnabled(false); 
		facebookView.getSettings().setSavePassword(false);
		facebookView.getSettings().setSaveFormData(false);
		facebookView.getSettings().setPluginState(PluginState.ON_DEMAND);
		facebookView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				  // Returning true after loading the link here keeps navigation inside this
				  // WebView instead of passing it to an outside browser.
				  facebookView.loadUrl(url);
				  facebookView.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
				  return true;
			}
			
			public void onPageFinished(WebView view, String url) {
				
				try {
					// onPageFinished fires for every page and redirect, so the isShowing check
					// makes only the first call dismiss the dialog.
					if (progressBar != null && progressBar.isShowing()) {
						progressBar.dismiss();
						}
				} catch (Exception e) {
				e.printStackTrace();
				}
				
			}
		});
		
		facebookView.loadUrl(url);
		
		// Consuming long clicks stops the WebView's own long-press behaviour.
		facebookView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		trackScreenHit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed only when the activity is really finishing, so it does not
		// outlive its window.
		if(isFinishing()){
			if(progressBar != null && progressBar.isShowing()){
				progressBar.dismiss();
			}
		}
	}

	@Override
	protected int getLayoutToInflate() {
		return R.layout.train_facebook;
	}


	
	@Override
	public void onBackPressed() {
		if(facebookView!=null && facebookView.canGoBack()==true){
			facebookView.goBack();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Only English sessions report a screen view.
	 */
	private void trackScreenHit(){
		switch (TrainApp.getLanguage()){
		case ENGLISH:
			mApp.sendScreen("eng facebook screen");
			return;
		}
	}
}
