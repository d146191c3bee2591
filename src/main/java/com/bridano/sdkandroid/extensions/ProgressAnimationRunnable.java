package com.bridano.sdkandroid.extensions;

import android.view.View;
import android.widget.FrameLayout;

//Launch progress transitions for the player control overlay
class ProgressAnimationRunnable implements Runnable {
    
    final PlayerFragment fragment;

    ProgressAnimationRunnable(PlayerFragment fragment) {
        this.fragment = fragment;
    }
    
    public void run(){
        
        
        if (this.fragment.mediaPlayerCallback == null || this.fragment.mediaPlayer.isPreparing()) {
            // do nothing if media player is already in preparing state
            return;
        }
        
        // Drops any pending repost of this runnable so the transition does not run twice.
        this.fragment.conditionController.removeCallbacks(this);
        
        // Views and animations need a live activity; a detached fragment is skipped after the
        // pending callback is already removed.
        if(this.fragment.isDetached() || this.fragment.getActivity() == null)
            return;
        
        // Portrait animates the content, unless pinned, and the time label; landscape animates
        // only the landscape panel.
        if (!this.fragment.isLandscape) {
            if(!this.fragment.campaign.isContentPinned())
                this.fragment.corpsContentLayout.startAnimation(this.fragment.screenTransition);
            this.fragment.timeTextView.startAnimation(this.fragment.screenTransition);
        } else {
            this.fragment.landscapePanel.startAnimation(this.fragment.screenTransition);
        }
        this.fragment.backgroundOverlay.startAnimation(this.fragment.screenTransition);
        // only animate the progress bar while it is shown
        if (this.fragment.mainProgressBar.getVisibility() != View.INVISIBLE) 
            this.fragment.mainProgressBar.startAnimation(this.fragment.screenTransition);
        
        for(FrameLayout layout:this.fragment.tapZones)
            layout.startAnimation(this.fragment.screenTransition);
        
        this.fragment.updateUserControl(true);
    }
}
