/*
 * Fills the screen with a WebView, built in code with JavaScript on, that loads the redirect URI
 * of the campaign passed in the intent extras; an ActivityWebViewClient receives the page's
 * navigation callbacks.
 */
package com.bridano.sdkandroid.extensions;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.bridano.sdkandroid.core.AdSettings;
import com.bridano.sdkandroid.core.Campaign;

/**
 * Shows the campaign's web page, with its title in the action bar.
 */
public class WebViewActivity extends Activity {

	String pageTitle;
	Campaign campaign;
	AdSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		campaign = (Campaign) getIntent().getSerializableExtra("campaign");
		settings = (AdSettings) getIntent().getSerializableExtra("settings");
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ActivityWebViewClient(this));
		setContentView(webView);
		// The campaign extra is required; the page URL comes from it alone.
		webView.loadUrl(campaign.getRedirectUri());
	}
}
