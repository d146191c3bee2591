/*
 * Hosts the web page shown by WebViewActivity. Each resource load and intercepted response is
 * passed through CreativeInfoManager, and every link click is routed through VidCoinNetworkBridge.
 * When a page finishes, the action bar title is set, and a load failure is logged as an error
 * event. All state it reads or writes, such as pageTitle, campaign and settings, lives on the
 * activity given to the constructor.
 */
package com.bridano.sdkandroid.extensions;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.partials.VidCoinNetworkBridge;
import com.safedk.android.utils.Logger;
import com.bridano.sdkandroid.core.BaseManager;
import com.bridano.sdkandroid.core.EventLogger;

class ActivityWebViewClient extends WebViewClient {
    final WebViewActivity activity;
    ActivityWebViewClient(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onLoadResource(final WebView view, final String url) {
        super.onLoadResource(view, url);
        CreativeInfoManager.onResourceLoaded("com.bridano", view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.d("BridaNo|SafeDK: Execution> Lcom/bridano/sdkandroid/extensions/ActivityWebViewClient;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        VidCoinNetworkBridge.webViewOnPageFinished(view, url);
        final StartTimeStats stats = StartTimeStats.getInstance();
        // The measure is keyed by the method signature string; stopMeasure at the end must be
        // given the same string to close it.
        stats.startMeasure("com.bridano", "Lcom/bridano/sdkandroid/extensions/ActivityWebViewClient;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        super.onPageFinished(view, url);
        // A non-empty pageTitle wins. Otherwise the campaign title is used, or the page's own
        // title only when the campaign title is null. The choice is stored in pageTitle, so later
        // pages keep it.
        if(activity.getActionBar() != null){//Get title of page or user defined one or campaign title if none
            if(this.activity.pageTitle == null || this.activity.pageTitle.length() == 0){
                this.activity.pageTitle = (this.activity.campaign.getTitle() == null)?view.getTitle():this.activity.campaign.getTitle();
                this.activity.getActionBar().setTitle(this.activity.pageTitle);
            }
            else{
                this.activity.getActionBar().setTitle(this.activity.pageTitle);
            }
        }
        stats.stopMeasure("Lcom/bridano/sdkandroid/extensions/ActivityWebViewClient;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The default response is handed to onWebViewResponse, and whatever that returns is what
        // the WebView uses.
        final WebResourceResponse response = super.shouldInterceptRequest(view, url);
        return CreativeInfoManager.onWebViewResponse("com.bridano", url, response);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        VidCoinNetworkBridge.webviewLoadUrl(view, url);
        // Returning true stops the WebView's own navigation, so the URL is handled only by the
        // bridge call above.
        return true;
    }

    @Override
    public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
        // The event is sent only when settings, an error event key, a campaign and a session id
        // all exist; otherwise the failure is dropped silently. The detail string joins the URL,
        // code, description, campaign id and campaign code with " - ".
        if(this.activity.settings != null && this.activity.settings.getErrorEventKey() != null && this.activity.campaign != null && BaseManager.getInstance() != null && BaseManager.getInstance().getSession() != null && BaseManager.getInstance().getSession().getSessionId() != null)
            EventLogger.log(EventLogger.EventType.ERROR, EventLogger.LogSeverity.Error, this.activity.settings.getErrorEventKey(), "2506 : WebView load failed", "WebViewActivity - " + failingUrl + " - " + errorCode + " - " + description + " - " + this.activity.campaign.getCampaignId() + " - " + this.activity.campaign.getCode(), BaseManager.getInstance().getSession().getSessionId());
    }
}
