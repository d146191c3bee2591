package com.ralrero.iab.mraid;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * Shows an MRAID ad in a web view: invisible until its content is shown, it opens the ad's links
 * through its listener and its expanded view over the ad. MraidView$2 adapts the main web view's
 * events, MraidView$6 the expanded one's; this class holds no anonymous class, whose generated
 * names would clash with theirs.
 */
public class MraidView extends FrameLayout {

    MraidViewListener listener;
    boolean isDestroyed;
    boolean isViewabilityTracked;
    boolean isShownNotified;
    MraidWebViewController webViewController;
    MraidWebViewController expandedWebViewController;

    public MraidView(Context context, MraidViewListener listener) {
        super(context);
        this.listener = listener;
        setVisibility(INVISIBLE);
        webViewController = new MraidWebViewController(context, new MraidView$2(this));
        addView(webViewController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void load(String html) {
        webViewController.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    void handleShown() {
        setVisibility(VISIBLE);
    }

    public void destroy() {
        isDestroyed = true;
        access$32700(this);
        removeView(webViewController);
        webViewController.destroy();
    }

    /**
     * Receives the events of a web view of this MraidView.
     */
    abstract class ViewEventAdapter {

        ViewEventAdapter(byte unused) {
        }

        public abstract void handleUrl(@NonNull String url);

        public abstract void onVisibilityChanged(boolean isVisible);

        public abstract void onShown(boolean provideListener);
    }

    // A link of the ad: "mraid://expand" opens the expanded web view over the ad, any other URL
    // goes to the browser through the listener.
    static void access$30400(MraidView view, String url) {
        if (url.startsWith("mraid://expand")) {
            view.expandedWebViewController = new MraidWebViewController(view.getContext(), new MraidView$6(view));
            view.addView(view.expandedWebViewController,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else if (view.listener != null) {
            view.listener.onOpenBrowser(view, url);
        }
    }

    static void access$31000(MraidView view) {
        view.isViewabilityTracked = true;
    }

    // Tells the controller's page whether the ad can be seen.
    static void access$30300(MraidView view, MraidWebViewController controller) {
        controller.evaluateJavascript("mraid.fireViewableChangeEvent(" + view.isShown() + ")", null);
    }

    static void access$31400(MraidView view) {
        view.isShownNotified = true;
    }

    // Closes the expanded web view; its later events are dropped.
    static void access$32700(MraidView view) {
        MraidWebViewController expanded = view.expandedWebViewController;
        if (expanded != null) {
            view.expandedWebViewController = null;
            view.removeView(expanded);
            expanded.destroy();
        }
    }
}
