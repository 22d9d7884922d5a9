/*
 * Prepares a CustomMediaPlayer once in the constructor; prepared guards every call, so after a
 * failed load play and pause do nothing and isPlaying is false. When playback ends, the player is
 * stopped and prepared again, so the next play starts from the beginning. dispose releases the
 * player, and the object cannot be used after that.
 */
package com.belrerel.android.custom;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.ImageView;

import com.belrerel.android.views.CustomMediaPlayer;
import com.belrerel.d2u.R;

/**
 * Plays one recording for a row's sound button. The row's icon shows playing while it plays and
 * the sound icon once it is paused, ends or is disposed.
 */
public class Music implements MediaPlayer.OnCompletionListener {

	private final CustomMediaPlayer mediaPlayer;
	private final ImageView icon;
	private boolean prepared = false;

	public Music(String filePath, ImageView icon) {
		this.icon = icon;
		mediaPlayer = new CustomMediaPlayer(icon);
		mediaPlayer.setOnCompletionListener(this);
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			prepared = true;
		} catch (Exception e) {
			Log.d("Music", "cannot play " + filePath);
		}
	}

	public void play() {
		if (prepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	public void pause() {
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			icon.setImageResource(R.drawable.ic_sound);
		}
	}

	public boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	public void dispose() {
		if (prepared) {
			mediaPlayer.stop();
		}
		// Release runs even when preparation failed, since the player was created in any case.
		mediaPlayer.release();
		prepared = false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mediaPlayer.stop();
		// A stopped player must be prepared again before it can start.
		try {
			mediaPlayer.prepare();
		} catch (Exception e) {
			prepared = false;
		}
	}
}
