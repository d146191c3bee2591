package com.ralrero.iab.mraid;

import androidx.annotation.NonNull;

final class MraidView$2 extends MraidView.ViewEventAdapter {
    final MraidView mraidView;

    MraidView$2(MraidView view) {
        view.super((byte) 0);
        mraidView = view;
    }

    @Override
    public final void handleUrl(@NonNull String url) {
        MraidView.access$30400(mraidView, url);
    }

    @Override
    public final void onVisibilityChanged(boolean isVisible) {
        // Events arriving after the view is destroyed are dropped.
        if (!mraidView.isDestroyed) {
            // Only a visible event before viewability is tracked triggers this.
            if (isVisible && !mraidView.isViewabilityTracked) {
                MraidView.access$31000(mraidView);
            }
            MraidView.access$30300(mraidView, mraidView.webViewController);
        }
    }

    @Override
    public final void onShown(boolean provideListener) {
        if (provideListener) {
            mraidView.handleShown();
            // handleShown runs on every call, but the listener hears onShown only while
            // isShownNotified is false.
            if (!mraidView.isShownNotified) {
                MraidView.access$31400(mraidView);
                if (mraidView.listener != null) {
                    mraidView.listener.onShown(mraidView);
                }
            }
        }
    }
}
