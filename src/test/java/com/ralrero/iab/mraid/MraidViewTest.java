/*
 * Robolectric tests that place an MraidView in a bare Activity, load a one-link HTML snippet, and
 * drive its MraidWebViewController by calling the shadow WebViewClient directly. The test class is
 * itself the listener and records "shown" or the URL for each callback, so assertions compare that
 * list; scripts sent to the page are read from the shadow's last evaluated JavaScript.
 */
package com.ralrero.iab.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MraidViewTest implements MraidViewListener {

    private final List<String> heard = new ArrayList<>();
    private MraidView view;

    @Override
    public void onShown(MraidView view) {
        heard.add("shown");
    }

    @Override
    public void onOpenBrowser(MraidView view, String url) {
        heard.add(url);
    }

    @Before
    public void showAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new MraidView(activity, this);
        activity.setContentView(view);
        view.load("<a href='https://example.com/offer'>Play now</a>");
    }

    private static WebViewClient client(WebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    private static String lastScript(WebView webView) {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void linkGoesToTheBrowserAndEventsAfterDestroyAreDropped() {
        // Overriding the link returns true and passes its URL to onOpenBrowser.
        assertTrue(client(view.webViewController).shouldOverrideUrlLoading(view.webViewController,
                "https://example.com/offer"));
        assertEquals(List.of("https://example.com/offer"), heard);

        WebView page = view.webViewController;
        // A marker script goes first, so any viewability script sent after destroy would replace
        // it.
        page.evaluateJavascript("before", null);
        view.destroy();
        page.setVisibility(View.INVISIBLE);
        assertEquals("before", lastScript(page));
    }

    @Test
    public void loadedPageShowsTheViewOnceAndTracksViewability() {
        // The view stays INVISIBLE until its page finishes loading.
        assertEquals(View.INVISIBLE, view.getVisibility());
        WebView page = view.webViewController;
        client(page).onPageFinished(page, null);
        // A second page finish must not report shown again.
        client(page).onPageFinished(page, null);

        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(List.of("shown"), heard);
        assertTrue(view.isViewabilityTracked);
        assertEquals("mraid.fireViewableChangeEvent(true)", lastScript(page));
        view.setVisibility(View.INVISIBLE);
        assertEquals("mraid.fireViewableChangeEvent(false)", lastScript(page));
    }

    @Test
    public void expandOpensTheExpandedViewUntilItsFirstUrl() {
        // Marks the view shown directly, without a page load, before asking to expand.
        view.handleShown();
        // The expand request adds a second controller as the view's last child.
        client(view.webViewController).shouldOverrideUrlLoading(view.webViewController, "mraid://expand");
        MraidWebViewController expanded = view.expandedWebViewController;
        assertSame(expanded, view.getChildAt(view.getChildCount() - 1));

        expanded.setVisibility(View.INVISIBLE);
        assertEquals("mraid.fireViewableChangeEvent(true)", lastScript(expanded));
        // Any URL on the expanded page closes it: the controller is removed and cleared, and no
        // browser callback is heard.
        client(expanded).shouldOverrideUrlLoading(expanded, "https://example.com/close");
        assertNull(view.expandedWebViewController);
        assertEquals(1, view.getChildCount());
        assertTrue(heard.isEmpty());
    }
}
