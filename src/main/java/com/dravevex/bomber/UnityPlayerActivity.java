/*
 * Creates a UnityPlayer bound to this activity and sets it as the whole content view; subclasses
 * reach it through the protected mUnityPlayer field.
 */
package com.dravevex.bomber;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity engine: creates its view, mUnityPlayer, and shows it as the content.
 */
public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
