/*
 * Robolectric tests of RecorderActivity's recording path, using the scripted microphone from
 * RecorderSupport. One test records in two takes, plays back, names and categorises the note, then
 * saves it; the stored row and the WAV file are checked byte for byte against what the microphone
 * produced. The others check that recording more on a saved recording appends to the same file and
 * fixes its header sizes, and that Start over and Cancel leave no row and no cached take.
 */
package com.belrerel.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrerel.android.database.datasource.CategoryDataSource;
import com.belrerel.android.entity.Category;
import com.belrerel.android.entity.Recording;
import com.belrerel.d2u.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordJobTest extends RecorderSupport {

	@Test
	public void recordsPlaysNamesCategorisesAndSavesAWaveFile() throws Exception {
		CategoryDataSource categories = new CategoryDataSource(RuntimeEnvironment.getApplication());
		categories.open();
		// The id of the new category, compared later with the recording's category.
		long work = categories.insert(new Category("Work"));

		RecorderActivity a = open(null);
		record(a, 16000);
		assertEquals("Paused", text(a, R.id.recorder_action_text));
		// A second take is driven by hand so the elapsed time can be read while recording is still
		// running.
		budget.set(16000);
		click(a, R.id.recorder_record_button);
		waitFor(() -> budget.get() == 0);
		// Idling the looper for 200 ms lets the elapsed-time display update.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("00:00:01", text(a, R.id.recorder_elapsed_time));
		click(a, R.id.recorder_record_button);
		click(a, R.id.recorder_play_button);
		assertEquals("Playing...", text(a, R.id.recorder_action_text));
		click(a, R.id.recorder_play_button);
		assertEquals("Stopped", text(a, R.id.recorder_action_text));
		// The media length is 1000 ms (see RecorderSupport.microphone), so idling 2 s lets
		// playback complete and the label returns to Stopped without a click.
		click(a, R.id.recorder_play_button);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Stopped", text(a, R.id.recorder_action_text));

		click(a, R.id.recorder_name_note_button);
		View w = popup();
		((EditText) w.findViewById(R.id.window_namenote_name_text)).setText("Memo");
		((EditText) w.findViewById(R.id.window_namenote_other_text)).setText("Ward 3");
		((EditText) w.findViewById(R.id.window_namenote_note_text)).setText("Urgent");
		clickIn(w, R.id.window_namenote_save_button);
		click(a, R.id.recorder_categorise_button);
		w = popup();
		((Spinner) w.findViewById(R.id.spinner)).setSelection(1);
		clickIn(w, R.id.window_spinner_save);

		click(a, R.id.recorder_actions_button);
		// The save button finishes the activity after the work is done, so the test waits for that
		// before reading the database.
		clickIn(popup(), R.id.window_actions_save_button);
		waitFor(a::isFinishing);

		Recording r = rows().get(0);
		assertEquals("NEW", r.getStatus());
		assertEquals("Memo", r.getName());
		assertEquals("Urgent", r.getNotes());
		assertEquals("Ward 3", r.getOthers());
		assertEquals(work, r.getCategoryId().longValue());
		assertNotNull(r.getDateRecorded());
		byte[] wav = Files.readAllBytes(Paths.get(r.getFilePath()));
		// The stored size is the size of the whole file, header included.
		assertEquals(wav.length, r.getSize().longValue());
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		// Everything after the 44-byte header is exactly the microphone's output from both takes,
		// in order.
		assertArrayEquals(heard.toByteArray(), Arrays.copyOfRange(wav, 44, wav.length));
	}

	@Test
	public void recordingMoreOnASavedRecordingAppendsToItsFile() throws Exception {
		long id = saved(16000);
		// The path of the first save. The second save must keep it.
		String path = rows().get(0).getFilePath();
		RecorderActivity a = open(id);
		record(a, 32000);
		// The saved 16000 bytes and the new 32000 bytes together give an elapsed time of two
		// seconds.
		assertEquals("00:00:02", text(a, R.id.recorder_elapsed_time));
		click(a, R.id.recorder_actions_button);
		View w = popup();
		// A recording with unsent audio offers Save and Transcribe.
		assertEquals("Save and Transcribe", ((TextView) w.findViewById(R.id.window_actions_transcribe_label)).getText());
		clickIn(w, R.id.window_actions_save_button);
		waitFor(a::isFinishing);

		assertEquals(path, rows().get(0).getFilePath());
		byte[] wav = Files.readAllBytes(Paths.get(path));
		ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		// Both size fields are rewritten after appending. With 16000 + 32000 data bytes the file
		// is 48044 bytes, so the RIFF size at offset 4 is 48036.
		assertEquals(wav.length - 8, header.getInt(4));
		// The data size at offset 40 is 48000.
		assertEquals(wav.length - 44, header.getInt(40));
		assertArrayEquals(heard.toByteArray(), Arrays.copyOfRange(wav, 44, wav.length));
	}

	@Test
	public void startOverAndCancelDropTheUnsavedTake() {
		RecorderActivity a = open(null);
		record(a, 32000);
		click(a, R.id.recorder_start_over_button);
		clickIn(popup(), R.id.window_start_over_yes_button);
		// Start over discards the take and resets the timer.
		assertEquals("00:00:00", text(a, R.id.recorder_elapsed_time));
		click(a, R.id.recorder_actions_button);
		// With nothing recorded, Actions opens no new popup; the latest popup is still the
		// dismissed confirmation.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		record(a, 32000);
		click(a, R.id.recorder_cancel_button);
		clickIn(popup(), R.id.window_start_over_yes_button);
		assertTrue(a.isFinishing());
		assertEquals(0, rows().size());
		// Cancelling stores no row and leaves no cached take file.
		assertEquals(0, a.getCacheDir().list((d, n) -> n.startsWith("take")).length);
	}
}
