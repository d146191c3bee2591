/*
 * Checks MainActivity's startup under Robolectric: mUnityPlayer is the first content child, a text
 * splash is added over its root view after a short delay, and that splash is removed again within
 * the next five seconds.
 */
package com.dravevex.bomber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsUnityViewThenSplashOverItThenTakesItAway() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
        ViewGroup root = (ViewGroup) activity.mUnityPlayer.getRootView();
        // This count is the baseline: the splash appears at that index, and its removal restores
        // the count.
        int before = root.getChildCount();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(before + 1, root.getChildCount());
        TextView splash = (TextView) root.getChildAt(before);
        assertEquals("4.1.0", splash.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(before, root.getChildCount());
    }
}
