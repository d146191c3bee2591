package com.ralrero.iab.mraid;

import androidx.annotation.NonNull;

final class MraidView$6 extends MraidView.ViewEventAdapter {
    final MraidView mraidView;

    MraidView$6(MraidView view) {
        view.super((byte) 0);
        mraidView = view;
    }

    @Override
    public final void handleUrl(@NonNull String url) {
        // The url argument is ignored here.
        MraidView.access$32700(mraidView);
    }

    @Override
    public final void onVisibilityChanged(boolean isVisible) {
        // Without an expanded controller, visibility changes are dropped.
        if (mraidView.expandedWebViewController != null) {
            MraidView.access$30300(mraidView, mraidView.expandedWebViewController);
        }
    }

    @Override
    public final void onShown(boolean provideListener) {}
}
