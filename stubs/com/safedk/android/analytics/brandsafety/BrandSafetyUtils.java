// Stand-in for the SafeDK monitoring SDK's brand safety: logs the ad clicks it is told of.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.util.Log;

public class BrandSafetyUtils {

    public static void detectAdClick(Intent intent, String sdk) {
        Log.d("SafeDK", "Ad click of " + sdk + ": " + intent);
    }
}
