/*
 * Starts the Unity player activity, then shows a splash screen over the Unity player view after a
 * short delay.
 */
package com.dravevex.bomber;

import android.os.Bundle;

import io.voodoo.splashscreen.VoodooSplashScreen;

public class MainActivity extends UnityPlayerActivity {

    private static final String VOODOO_SAUCE_VERSION = "4.1.0";
    /**
     * The delay is in milliseconds, so 300 means about 0.3 seconds after onCreate.
     */
    private static final long START_SPLASH_SCREEN_DELAY_MILLIS = 300;
    private static final String STUDIO_LOGO = "studio.png";
    private static final boolean HAS_STUDIO_LOGO = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mUnityPlayer is the view where Unity is displayed
        mUnityPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Android runs this on the UI thread once the delay has passed.
                VoodooSplashScreen.show(mUnityPlayer, null, VOODOO_SAUCE_VERSION);
            }
        }, START_SPLASH_SCREEN_DELAY_MILLIS);
    }
}
