/*
 * Robolectric tests of uploading recordings from RecorderActivity to the TranscriptionServer of
 * ServerRule. A saved user supplies the credentials, and each test drives the Actions popup's
 * transcribe button and then checks the upload dialog, the recording's status and chunk counters,
 * and the file the server put together. It covers a full upload, pausing and resuming, a refused
 * upload followed by a retry, re-sending a file that was extended, and a large file split into
 * many chunks.
 */
package com.belrerel.android.activity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrerel.android.ServerRule;
import com.belrerel.android.database.datasource.RecordingDataSource;
import com.belrerel.android.database.datasource.UserDataSource;
import com.belrerel.android.entity.Recording;
import com.belrerel.android.entity.User;
import com.belrerel.d2u.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TranscribeJobTest extends RecorderSupport {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void user() {
		UserDataSource users = new UserDataSource(RuntimeEnvironment.getApplication());
		users.open();
		users.insert(new User(1L, "demo", "demo123"));
	}

	static String message() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.window_transcribe_message)).getText().toString();
	}

	@Test
	public void savesThenUploadsTheRecordingInChunks() throws Exception {
		RecorderActivity a = open(null);
		// A new recording of 32002 microphone bytes, expected to go in five chunks.
		record(a, 32002);
		click(a, R.id.recorder_actions_button);
		clickIn(popup(), R.id.window_actions_transcribe_button);
		// The activity finishes after the upload, while the upload dialog stays readable.
		waitFor(a::isFinishing);

		assertEquals("Upload Complete!", message());
		Recording r = rows().get(0);
		assertEquals("COMPLETE", r.getStatus());
		assertNotNull(r.getDateUploaded());
		assertEquals(5, r.getTotalChunks().intValue());
		// The recording's chunk folder in the cache is gone after success.
		assertFalse(new File(a.getCacheDir(), "chunks/" + r.getId()).exists());
		File[] uploaded = server.uploadDir.listFiles();
		assertEquals(1, uploaded.length);
		// Exactly one file reached the server, and it is identical to the local file.
		assertArrayEquals(Files.readAllBytes(new File(r.getFilePath()).toPath()), Files.readAllBytes(uploaded[0].toPath()));
	}

	/**
	 * Opens the Actions popup and returns the transcribe button's label, which depends on the
	 * upload state. The popup stays open for the caller.
	 */
	static String label(RecorderActivity a) {
		click(a, R.id.recorder_actions_button);
		View w = popup();
		return ((TextView) w.findViewById(R.id.window_actions_transcribe_label)).getText().toString();
	}

	@Test
	public void pauseStopsAfterTheChunkInFlightAndSendGoesOn() throws Exception {
		long id = saved(32000);
		RecorderActivity a = open(id);
		click(a, R.id.recorder_actions_button);
		// No idling between the two clicks: the first chunk cannot be answered before Pause.
		popup().findViewById(R.id.window_actions_transcribe_button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.window_transcribe_pause_button).performClick();
		// Progress 1 means the chunk already in flight was answered before the pause took effect.
		// The button then offers Send.
		waitFor(() -> ((ProgressBar) d.findViewById(R.id.window_transcribe_progressbar)).getProgress() == 1);
		assertEquals("Send", ((TextView) d.findViewById(R.id.window_transcribe_pause_button)).getText().toString());
		assertEquals("PARTIAL", rows().get(0).getStatus());

		// A second activity on the same id shows the PARTIAL state while the first one's dialog is
		// still open.
		RecorderActivity b = open(id);
		assertEquals("Resume Transcribing", label(b));
		click(b, R.id.recorder_status_button);
		assertTrue(((TextView) popup().findViewById(R.id.window_status_text)).getText().toString().contains("partially uploaded"));
		assertEquals(1, rows().get(0).getLastChunkSent().intValue());

		// Pressing Send on the paused dialog continues from the last chunk sent.
		d.findViewById(R.id.window_transcribe_pause_button).performClick();
		waitFor(a::isFinishing);
		assertEquals("COMPLETE", rows().get(0).getStatus());
		assertArrayEquals(Files.readAllBytes(new File(rows().get(0).getFilePath()).toPath()),
				Files.readAllBytes(server.uploadDir.listFiles()[0].toPath()));

		RecorderActivity c = open(id);
		assertEquals("Transcribe Again", label(c));
		clickIn(popup(), R.id.window_actions_transcribe_button);
		// Asking again to send an uploaded recording is refused with a toast, and nothing is sent.
		waitFor(() -> ShadowToast.showedToast("Sending Failed! Trying to send a recording that is already uploaded"));

		// More recorded on the uploaded recording: the longer file is sent anew.
		record(c, 32000);
		assertEquals("Save and Transcribe", label(c));
		clickIn(popup(), R.id.window_actions_transcribe_button);
		waitFor(c::isFinishing);
		Recording r = rows().get(0);
		assertEquals("COMPLETE", r.getStatus());
		byte[] longer = Files.readAllBytes(new File(r.getFilePath()).toPath());
		// The server now holds both uploads, so any file matching the longer recording counts.
		boolean sent = false;
		for (File f : server.uploadDir.listFiles()) {
			sent |= java.util.Arrays.equals(longer, Files.readAllBytes(f.toPath()));
		}
		assertTrue(sent);
	}

	@Test
	public void aRefusedChunkFailsTheUploadAndANewAttemptSendsItAll() {
		long id = saved(32000);
		UserDataSource users = new UserDataSource(RuntimeEnvironment.getApplication());
		users.open();
		// A wrong stored password makes the server refuse the chunks.
		users.update(new User(1L, "demo", "wrong"));
		RecorderActivity a = open(id);
		click(a, R.id.recorder_actions_button);
		clickIn(popup(), R.id.window_actions_transcribe_button);
		waitFor(() -> "Upload failed!".equals(message()));
		// A failed upload hides the pause button and marks the recording FAILED.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.window_transcribe_pause_button).getVisibility());
		assertEquals("FAILED", rows().get(0).getStatus());

		users.update(new User(1L, "demo", "demo123"));
		RecorderActivity b = open(id);
		click(b, R.id.recorder_actions_button);
		clickIn(popup(), R.id.window_actions_transcribe_button);
		waitFor(b::isFinishing);
		Recording r = rows().get(0);
		assertEquals("COMPLETE", r.getStatus());
		// After the retry, the chunks sent equal the total chunks.
		assertEquals(r.getTotalChunks(), r.getLastChunkSent());
	}

	@Test
	public void aLargeFileGoesInFullChunksFiftyToAFolder() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.wav");
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		// The length is one byte past 50 * 500000, and the test expects 51 chunks.
		raf.setLength(50 * 500000 + 1);
		// One non-zero byte in the middle; an all-zero file would compare equal even if chunks
		// were put together in the wrong order.
		raf.seek(12345678);
		raf.write(7);
		raf.close();
		Recording r = new Recording("Big");
		// The row is inserted directly with status NEW and a file path, without recording, so only
		// the upload path runs.
		r.setStatus("NEW");
		r.setDateRecorded(new Date());
		r.setFilePath(f.getPath());
		RecordingDataSource ds = new RecordingDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		RecorderActivity a = open(ds.insert(r));
		click(a, R.id.recorder_actions_button);
		clickIn(popup(), R.id.window_actions_transcribe_button);
		waitFor(a::isFinishing);
		assertEquals(51, rows().get(0).getTotalChunks().intValue());
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(server.uploadDir.listFiles()[0].toPath()));
	}
}
