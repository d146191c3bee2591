/*
 * Attaches the worker's MediaPlayer to the surface once the surface exists, then prepares the
 * player. It reports onError through the worker's callback when the player, holder or surface is
 * missing. On destruction it detaches the display, so the player no longer draws to that surface.
 */
package com.bridano.sdkandroid.extensions;

import android.view.Surface;
import android.view.SurfaceHolder;

//Update the player when needed

class PlayerSurfaceCallback implements SurfaceHolder.Callback {

    // Implements SurfaceHolder.Callback

    final PlayerWorkerFragment worker;

	PlayerSurfaceCallback(PlayerWorkerFragment worker) {
        this.worker = worker;
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		if (this.worker.mediaPlayer != null && holder != null) {
		    Surface surface = holder.getSurface();
		    // An invalid surface is treated like a missing one: the error is reported, and
		    // setDisplay and preparePlayer are skipped.
		    if (surface == null || !surface.isValid()) {
		        if (this.worker.callback != null)
                    this.worker.callback.onError();
		        return;
		    }
			this.worker.mediaPlayer.setDisplay(holder);

            this.worker.preparePlayer();
		} else {
			if (this.worker.callback != null)
			    this.worker.callback.onError();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(this.worker.mediaPlayer!= null){
            this.worker.mediaPlayer.setDisplay(null);
        }
	}

}
