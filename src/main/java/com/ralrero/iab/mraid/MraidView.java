/*
 * A FrameLayout that stacks web view controllers: the main one fills it from the start, and an
 * expanded one is added on top when the ad asks. Each controller reports to its own adapter, which
 * calls back into the view's package-private helpers, so the view's flags are the shared state:
 * isDestroyed stops late visibility events, isViewabilityTracked is set on the first visible
 * event, and isShownNotified lets the listener hear onShown once. destroy closes the expanded view
 * before removing the main one.
 */
package com.ralrero.iab.mraid;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * Shows an MRAID ad in a web view: invisible until its content is shown, it opens the ad's links
 * through its listener and its expanded view over the ad. MainViewEventAdapter adapts the main web
 * view's events, ExpandedViewEventAdapter the expanded one's.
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
        // Hidden until the main adapter's onShown(true) reaches handleShown.
        setVisibility(INVISIBLE);
        webViewController = new MraidWebViewController(context, new MainViewEventAdapter(this));
        addView(webViewController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void load(String html) {
        // With a null base URL the page's relative links have nothing to resolve against.
        webViewController.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    void handleShown() {
        setVisibility(VISIBLE);
    }

    public void destroy() {
        isDestroyed = true;
        // The expanded controller goes first, so its adapter then sees a null field and drops late
        // events.
        closeExpanded();
        removeView(webViewController);
        webViewController.destroy();
    }

    /**
     * Receives the events of a web view of this MraidView.
     */
    abstract class ViewEventAdapter {

        public abstract void handleUrl(@NonNull String url);

        public abstract void onVisibilityChanged(boolean isVisible);

        public abstract void onShown(boolean provideListener);
    }

    // A link of the ad: "mraid://expand" opens the expanded web view over the ad, any other URL
    // goes to the browser through the listener.
    void openUrl(String url) {
        if (url.startsWith("mraid://expand")) {
            expandedWebViewController = new MraidWebViewController(getContext(), new ExpandedViewEventAdapter(this));
            addView(expandedWebViewController,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else if (listener != null) {
            listener.onOpenBrowser(this, url);
        }
    }

    void markViewabilityTracked() {
        isViewabilityTracked = true;
    }

    // Tells the controller's page whether the ad can be seen.
    void fireViewableChange(MraidWebViewController controller) {
        // isShown() is true only when this view and all its ancestors are visible and attached, so
        // the page hears false while the view is still invisible.
        controller.evaluateJavascript("mraid.fireViewableChangeEvent(" + isShown() + ")", null);
    }

    void markShownNotified() {
        isShownNotified = true;
    }

    // Closes the expanded web view; its later events are dropped.
    void closeExpanded() {
        // Clearing the field before removing and destroying makes a second call, or an event
        // arriving meanwhile, do nothing.
        MraidWebViewController expanded = expandedWebViewController;
        if (expanded != null) {
            expandedWebViewController = null;
            removeView(expanded);
            expanded.destroy();
        }
    }

    // The events of the ad's web view.
    final class MainViewEventAdapter extends ViewEventAdapter {
        final MraidView mraidView;

        MainViewEventAdapter(MraidView view) {
            mraidView = view;
        }

        @Override
        public final void handleUrl(@NonNull String url) {
            mraidView.openUrl(url);
        }

        @Override
        public final void onVisibilityChanged(boolean isVisible) {
            // Events arriving after the view is destroyed are dropped.
            if (!mraidView.isDestroyed) {
                // Only a visible event before viewability is tracked triggers this.
                if (isVisible && !mraidView.isViewabilityTracked) {
                    mraidView.markViewabilityTracked();
                }
                // The page hears every event, visible or not, while the tracked flag only ever
                // goes from false to true.
                mraidView.fireViewableChange(mraidView.webViewController);
            }
        }

        @Override
        public final void onShown(boolean provideListener) {
            if (provideListener) {
                mraidView.handleShown();
                // handleShown runs on every call, but the listener hears onShown only while
                // isShownNotified is false.
                if (!mraidView.isShownNotified) {
                    mraidView.markShownNotified();
                    if (mraidView.listener != null) {
                        mraidView.listener.onShown(mraidView);
                    }
                }
            }
        }
    }

    // The events of the expanded web view.
    final class ExpandedViewEventAdapter extends ViewEventAdapter {
        final MraidView mraidView;

        ExpandedViewEventAdapter(MraidView view) {
            mraidView = view;
        }

        /**
         * Any link the expanded page opens closes it instead of being followed.
         */
        @Override
        public final void handleUrl(@NonNull String url) {
            // The url argument is ignored here.
            mraidView.closeExpanded();
        }

        @Override
        public final void onVisibilityChanged(boolean isVisible) {
            // Without an expanded controller, visibility changes are dropped.
            if (mraidView.expandedWebViewController != null) {
                mraidView.fireViewableChange(mraidView.expandedWebViewController);
            }
        }

        /**
         * The expanded view never reveals the main view or notifies the listener.
         */
        @Override
        public final void onShown(boolean provideListener) {}
    }
}
