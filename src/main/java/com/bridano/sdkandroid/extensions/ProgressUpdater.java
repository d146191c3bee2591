package com.bridano.sdkandroid.extensions;

//Util runnable to update progressbar of the player
class ProgressUpdater implements Runnable {
    
    final PlayerFragment fragment;
    final int time;

    ProgressUpdater(PlayerFragment fragment, int time) {
        this.fragment = fragment;
        this.time = time;
    }

    public void run() {
        fragment.mainProgressBar.setProgress(time);
        // Remaining seconds are duration minus elapsed whole seconds, e.g. 30 - 12500/1000 = 18,
        // shown as 00:18.
        int progress = (int) (fragment.campaign.getDuration() - Math.floor(time / 1000));
        int min = progress / 60;
        int sec = progress % 60;

        String timeStr = (min < 10 ? "0" : "") + Integer.toString(min) + ":" + (sec < 10 ? "0" : "") + Integer.toString(sec);
        fragment.timeTextView.setText(timeStr);

        fragment.updateTaps(time);
    }
}
