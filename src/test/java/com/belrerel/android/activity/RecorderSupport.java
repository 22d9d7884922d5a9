/*
 * Test base for the recorder and upload tests. Before each test it grants RECORD_AUDIO, makes
 * every media file report 1000 ms, and replaces the audio source with one that hands out only as
 * many bytes as budget allows, copying each of them into heard. The static helpers open
 * RecorderActivity, click views and popups while idling the main looper, and poll with waitFor
 * until background work shows its effect.
 */
package com.belrerel.android.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrerel.android.database.datasource.RecordingDataSource;
import com.belrerel.android.entity.Recording;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A microphone that hands out a set number of bytes, and the steps the recorder tests share (waitFor serves the login tests too). */
public abstract class RecorderSupport {

	/** Bytes the microphone may still hand out; every byte it handed out. */
	final AtomicInteger budget = new AtomicInteger();
	/**
	 * Only the audio source writes here; tests compare it with the stored WAV data.
	 */
	final ByteArrayOutputStream heard = new ByteArrayOutputStream();

	@Before
	public void microphone() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Every media file reports a duration of 1000 ms, so playback ends after one simulated
		// second.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Called on the recorder's reading thread, not on the test thread.
		ShadowAudioRecord.setSourceProvider(ar -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				// At most 1000 bytes per read and never more than the budget left. For example, a
				// budget of 16000 is used up in 16 reads.
				int n = Math.min(Math.min(len, 1000), budget.get());
				// With the budget used up, the read returns 0 after a short sleep so the reading
				// thread does not spin.
				if (n == 0) {
					try { Thread.sleep(2); } catch (InterruptedException e) { }
					return 0;
				}
				for (int i = 0; i < n; i++) {
					// The values depend on how many bytes were already heard, so a lost, repeated
					// or reordered block changes the file's contents and the comparisons fail.
					buf[off + i] = (byte) (heard.size() * 7 + i);
				}
				// The same lock as the stream's own synchronized methods, so the test thread reads
				// whole blocks.
				synchronized (heard) {
					heard.write(buf, off, n);
				}
				// The budget is lowered only after the bytes are in heard, so when a waiter sees
				// 0, heard already holds them all.
				budget.addAndGet(-n);
				return n;
			}
		});
	}

	/**
	 * A null id opens a new recording; otherwise the recording id goes in the RECORDING_ID extra.
	 */
	static RecorderActivity open(Long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecorderActivity.class);
		if (id != null) {
			intent.putExtra("RECORDING_ID", id.longValue());
		}
		return Robolectric.buildActivity(RecorderActivity.class, intent).setup().get();
	}

	/** Records bytes of sound: Record, wait until the microphone gave them, Record (pause). */
	void record(Activity a, int bytes) {
		// The budget is set before Record is pressed, so the reading thread never sees an old
		// value.
		budget.set(bytes);
		click(a, com.belrerel.d2u.R.id.recorder_record_button);
		waitFor(() -> budget.get() == 0);
		click(a, com.belrerel.d2u.R.id.recorder_record_button);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A recording saved through the recorder: its id. */
	long saved(int bytes) {
		RecorderActivity a = open(null);
		record(a, bytes);
		click(a, com.belrerel.d2u.R.id.recorder_actions_button);
		clickIn(popup(), com.belrerel.d2u.R.id.window_actions_save_button);
		waitFor(a::isFinishing);
		return rows().get(0).getId();
	}

	static View popup() {
		// Popups are looked up application-wide, and the latest one must be showing.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		// The window manager refuses a popup whose window has no token.
		assertNotNull(((WindowManager.LayoutParams) p.getContentView().getRootView().getLayoutParams()).token);
		return p.getContentView();
	}

	static void clickIn(View v, int id) {
		v.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Polls for up to 15 seconds, idling the main looper each pass so callbacks posted by
	 * background threads run. It idles once more after success so work posted at the end is done
	 * too.
	 */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<Recording> rows() {
		RecordingDataSource ds = new RecordingDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		return ds.findAll();
	}
}
