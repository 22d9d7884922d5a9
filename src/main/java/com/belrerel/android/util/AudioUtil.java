/*
 * Measures an audio file's playback length in milliseconds by preparing a MediaPlayer on the
 * file's descriptor and reading its duration. Any failure along the way is logged and 0 is
 * returned.
 */
package com.belrerel.android.util;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioUtil {

	public static long getAudioLength(File f) {
		MediaPlayer mp = new MediaPlayer();
		FileInputStream fis = null;
		// Stays 0 if opening, preparing or reading the file throws.
		long duration = 0;

		try {
			fis = new FileInputStream(f);
			FileDescriptor fd = fis.getFD();
			mp.setDataSource(fd);
			mp.prepare();

			duration = mp.getDuration();

			mp.reset();
		} catch (Exception ex) {
			Log.d("Warning", "Getting duration error.");
		} finally {
			// In finally so the player is released and the stream closed on both success and
			// failure.
			mp.release();
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return duration;
	}
}
