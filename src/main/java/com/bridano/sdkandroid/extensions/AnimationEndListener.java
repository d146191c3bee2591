package com.bridano.sdkandroid.extensions;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

//Animation listener used to be triggered at the end of background transitions
class AnimationEndListener implements Animation.AnimationListener {
    
    final PlayerFragment fragment;

    AnimationEndListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Every overlay view ends invisible, even ones not animated, such as the landscape panel in
     * portrait.
     */
    public void onAnimationEnd(Animation animation) {
        for(FrameLayout layout:this.fragment.tapZones)
            layout.setVisibility(View.INVISIBLE);
        
        if(!this.fragment.isLandscape && !this.fragment.campaign.isContentPinned())//Always visible in landscape mode
            this.fragment.corpsContentLayout.setVisibility(View.INVISIBLE);
        // Landscape uses GONE so the time label takes no space; portrait keeps its space with
        // INVISIBLE.
        this.fragment.timeTextView.setVisibility(this.fragment.isLandscape?View.GONE:View.INVISIBLE);
        this.fragment.backgroundOverlay.setVisibility(View.INVISIBLE);
        this.fragment.mainProgressBar.setVisibility(View.INVISIBLE);
        this.fragment.landscapePanel.setVisibility(View.INVISIBLE);
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
