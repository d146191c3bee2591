// Stand-in for the SafeDK monitoring SDK's activity bridge: starts the activity.
package com.safedk.android.internal.partials;

import android.content.Context;
import android.content.Intent;

public class VidCoinCameraBridge {

    public static void activityStartActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
