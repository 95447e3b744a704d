/*
 * Shows one full-size image whose bitmap follows an int state. State 1 uses the playing icon, 2
 * the paused icon and 3 the replay icon. Any other value is stored but keeps the previous bitmap.
 * A click reports the stored state to the listener set by setPlaybackControl, and does nothing if
 * no listener is set.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tellalin.sdk.graphics.EmbeddedBitmaps;

import java.util.ArrayList;

public class PlaybackStateView extends RelativeLayout {
	private final ImageView stateImageView;
	/**
	 * Starts at 1, and the constructor applies it so the image has a bitmap before any update.
	 */
	private int state = 1;
	private ArrayList<View> subViews = new ArrayList<>();
	private PlaybackListener playbackListener;
	
	public interface PlaybackListener {
		void onPlaybackClick(int state);
	}

	public PlaybackStateView(Context context) {
		super(context);
		stateImageView = new ImageView(context);
		LayoutParams relativeParams = new LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);

		addView(stateImageView, relativeParams);
		subViews.add(stateImageView);
		
		stateImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after construction still receives
				// clicks.
				if(playbackListener!=null){
					playbackListener.onPlaybackClick(state);
				}
			}
		});
		
		updateState(state);
	}
	

	public void updateState(int state) {
		this.state = state;
		switch (state) {

		case 1:
			stateImageView.setImageBitmap(EmbeddedBitmaps.getPlayingStateIcon());
			break;

		case 2:
			stateImageView.setImageBitmap(EmbeddedBitmaps.getPausedStateIcon());
			break;
		case 3:
			stateImageView.setImageBitmap(EmbeddedBitmaps.getReplayBitmap());
			break;
		}

	}
	
	public int getState(){
		return state;
	}
	
	public ArrayList<View> getSubViews(){
		return subViews;
	}

	public void setPlaybackControl(PlaybackListener playbackListener){
		this.playbackListener = playbackListener;
	}
}
