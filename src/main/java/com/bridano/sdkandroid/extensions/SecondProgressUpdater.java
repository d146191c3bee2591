package com.bridano.sdkandroid.extensions;

// Util runnable to update second progressbar of the player
class SecondProgressUpdater implements Runnable {

    final PlayerFragment fragment;
    final int time;
    
    SecondProgressUpdater(PlayerFragment fragment, int time) {
        this.fragment = fragment;
        this.time = time;
    }

    public void run() {
        
        this.fragment.updateBackopifClickable(this.time);
        // Skipped when one second or less remains, e.g. a 30 s video at time 29500.
        if(this.fragment.campaign.getVideoLength() * 1000 - this.time > 1000){
            
            
            if(this.fragment.unlockDataAlreadySent)
                this.fragment.checkIfWatchedToSendEndData(this.time);
            
            this.fragment.mainProgressBar.setProgressDrawable(this.fragment.getResources().getDrawable(R.drawable.vc_custom_second_progress_bar));
            this.fragment.mainProgressBar.setProgress(0);
            // Max runs from one second past the segment boundary to the end: 30 s with boundary 9
            // gives 20000 ms.
            this.fragment.mainProgressBar.setMax(this.fragment.campaign.getVideoLength() * 1000 - (this.fragment.mediaPlayerCallback.getSegmentBoundary() + 1) * 1000);
            
        }
    }
}
