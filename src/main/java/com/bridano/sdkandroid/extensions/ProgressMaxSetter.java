package com.bridano.sdkandroid.extensions;

//Util runnable to update progressbar of the player
class ProgressMaxSetter implements Runnable {
    
    final PlayerFragment fragment;

    ProgressMaxSetter(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {

        // Fills the bar by setting progress to whatever max is currently set.
        this.fragment.mainProgressBar.setProgress(this.fragment.mainProgressBar.getMax());
        
    }
}
