// Stand-in for the Voodoo splash screen SDK: a solid full-screen splash showing the version,
// laid over the view's root and taken away after a few seconds.
package io.voodoo.splashscreen;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class VoodooSplashScreen {

    static final long DURATION_MILLIS = 3000;

    public static void show(View view, String studioLogo, String version) {
        final ViewGroup root = (ViewGroup) view.getRootView();
        final TextView splash = new TextView(view.getContext());
        splash.setText(version);
        splash.setGravity(Gravity.CENTER);
        splash.setBackgroundColor(Color.rgb(20, 40, 90));
        splash.setTextColor(Color.WHITE);
        root.addView(splash, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splash.postDelayed(() -> root.removeView(splash), DURATION_MILLIS);
    }
}
