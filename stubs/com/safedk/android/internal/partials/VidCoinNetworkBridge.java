// Stand-in for the SafeDK monitoring SDK's web view bridge: logs finished pages, loads URLs.
package com.safedk.android.internal.partials;

import android.util.Log;
import android.webkit.WebView;

public class VidCoinNetworkBridge {

    public static void webViewOnPageFinished(WebView view, String url) {
        Log.d("SafeDK", "Page finished: " + url);
    }

    public static void webviewLoadUrl(WebView view, String url) {
        view.loadUrl(url);
    }
}
