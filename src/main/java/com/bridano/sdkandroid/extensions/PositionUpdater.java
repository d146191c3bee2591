package com.bridano.sdkandroid.extensions;

import com.bridano.sdkandroid.core.DeviceChecker;
import com.bridano.sdkandroid.core.SdkContext;

/**
 * Runnable that reports the current playback position to the callback and reschedules itself.
 */
class PositionUpdater implements Runnable {
    
    final PlayerWorkerFragment worker;

    PositionUpdater(PlayerWorkerFragment worker) {
        this.worker = worker;
    }

    public void run() {
        // Only this flag ends the loop: while it stays set the runnable reposts itself, and once
        // cleared no further update is scheduled.
        if (this.worker.pathSetAndFragmentAttached) {
            if(this.worker.callback != null && this.worker.mediaPlayer != null){
                this.worker.callback.onProgress(this.worker.mediaPlayer.getCurrentPosition());
            }
            
            // repeat after 1s when slow updates are required, otherwise every 33ms
            if (DeviceChecker.useSlowUpdates(SdkContext.get())){
                this.worker.handler.postDelayed(this.worker.updatePosition, 1000);
            }
            else{
                // 33ms gives roughly 30 position reports per second.
                this.worker.handler.postDelayed(this.worker.updatePosition, 33);
            }
        }
    }
}
