/*
 * Runnable that, when run, makes the view v of the LandingFragment it was given visible again.
 */
package com.bridano.sdkandroid.extensions;

import android.view.View;

// Makes the landing view visible again
class LandingVisibilityShower implements Runnable {
    
    final LandingFragment fragment;

    LandingVisibilityShower(LandingFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        this.fragment.v.setVisibility(View.VISIBLE);
    }
}
