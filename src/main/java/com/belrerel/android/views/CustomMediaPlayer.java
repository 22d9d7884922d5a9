package com.belrerel.android.views;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.belrerel.d2u.R;

/**
 * This class provides additional functionality to the Android MediaPlayer
 * class.
 * 
 */
public class CustomMediaPlayer extends MediaPlayer {

	/**
	 * Represents the icon associated with this media player. Its image is
	 * updated whenever playback starts or stops.
	 */
	private ImageView icon;
	
	/**
	 * Represents null constructor for this class.
	 */
	public CustomMediaPlayer() {
		// Do nothing
	}
	
	/**
	 * Represents the constructor for this class.
	 * 
	 * @param imgView
	 *            An icon to associate with this media player.
	 */
	public CustomMediaPlayer(ImageView imgView) {
		setIcon(imgView);
	}

	/**
	 * Stops playback and resets the icon image.
	 */
	@Override
	public void stop() throws IllegalStateException {
		super.stop();
		// The icon changes only if super.stop() did not throw. With the no-argument constructor,
		// setIcon must be called first.
		icon.setImageResource(R.drawable.ic_sound);
	}
	
	/**
	 * Starts playback and updates the icon image.
	 */
	@Override
	public void start() throws IllegalStateException {
		super.start();
		// The icon changes only after playback has started. The icon must already be set, as for
		// stop().
		icon.setImageResource(R.drawable.ic_next);
	}
	
	/**
	 * Associates an icon to this CustomMediaPlayer.
	 * 
	 * @param imgView
	 *            An icon to associate with this media player.
	 */
	public void setIcon(ImageView imgView) {
		icon = imgView;
	}

}
