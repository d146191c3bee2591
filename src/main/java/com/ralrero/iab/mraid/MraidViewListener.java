/*
 * Callbacks to the host when an MraidView shows or opens a browser URL.
 */
package com.ralrero.iab.mraid;

/**
 * What the host hears of an MraidView.
 */
public interface MraidViewListener {

    void onShown(MraidView view);

    void onOpenBrowser(MraidView view, String url);
}
