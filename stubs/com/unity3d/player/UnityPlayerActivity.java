// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity (unity-classes.jar): the activity
// that hosts the Unity player; here a plain Activity whose content is an empty player view.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
    protected FrameLayout mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty view here; Unity's own activity creates a UnityPlayer.
        mUnityPlayer = new FrameLayout(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}
