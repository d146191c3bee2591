package com.bridano.sdkandroid.extensions;

//Util runnable to update progressbar of the player
class ProgressOffsetSetter implements Runnable {
    
    final PlayerFragment fragment;
    final int offset;

    ProgressOffsetSetter(PlayerFragment fragment, int offset) {
        this.fragment = fragment;
        this.offset = offset;
    }

    public void run() {

        // Progress is relative to the segment boundary: offset 12000 with boundary 9 shows 3000.
        this.fragment.mainProgressBar.setProgress(offset - this.fragment.mediaPlayerCallback.getSegmentBoundary() * 1000);
        
    }
}
