// Stand-in for the SafeDK monitoring SDK's creative info: logs loaded resources, passes responses on.
package com.safedk.android.analytics.brandsafety.creatives;

import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class CreativeInfoManager {

    public static void onResourceLoaded(String sdk, WebView view, String url) {
        Log.d("SafeDK", "Resource of " + sdk + ": " + url);
    }

    public static WebResourceResponse onWebViewResponse(String sdk, String url, WebResourceResponse response) {
        return response;
    }
}
