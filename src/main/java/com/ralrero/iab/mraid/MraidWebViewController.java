/*
 * Wraps a JavaScript-enabled WebView that passes every navigation, finished page and visibility
 * change to one MraidView.ViewEventAdapter instead of acting on them itself. The adapter is fixed
 * at construction and shared by the WebViewClient and the visibility override.
 */
package com.ralrero.iab.mraid;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of an MRAID ad: its links, finished pages and visibility changes go to its adapter.
 */
class MraidWebViewController extends WebView {

    private final MraidView.ViewEventAdapter adapter;

    MraidWebViewController(Context context, MraidView.ViewEventAdapter adapter) {
        super(context);
        this.adapter = adapter;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MraidWebViewController.this.adapter.handleUrl(url);
                // Returning true stops the WebView from loading the URL itself, so the adapter
                // alone decides what a link does.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                MraidWebViewController.this.adapter.onShown(true);
            }
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown() also needs every ancestor to be visible, so hiding a parent reports false
        // here.
        adapter.onVisibilityChanged(isShown());
    }
}
