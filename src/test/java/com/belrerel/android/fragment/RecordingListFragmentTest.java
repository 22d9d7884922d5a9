/*
 * Drives the recordings list on the main screen with Robolectric. Each check writes real WAV files
 * and database rows through insert, builds MainActivity with start, and then clicks rows, menu
 * items and popups. It then checks row text, icons, started intents and files on disk. The
 * fragment is looked up by its RECORDINGS tag. idle drains the main looper so that posted work and
 * layout finish before rows are read. The media player shadow reports a fixed length before every
 * check, so playback needs no real decoding.
 */
package com.belrerel.android.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrerel.android.activity.MainActivity;
import com.belrerel.android.activity.RecorderActivity;
import com.belrerel.android.activity.WebViewActivity;
import com.belrerel.android.database.datasource.CategoryDataSource;
import com.belrerel.android.database.datasource.RecordingDataSource;
import com.belrerel.android.entity.Category;
import com.belrerel.android.entity.Recording;
import com.belrerel.d2u.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordingListFragmentTest {

	private MainActivity activity;
	private RecordingListFragment fragment;
	private ListView list;

	/**
	 * Returns the new row's database id. The length of 65000 ms is what the list shows as
	 * 00:01:05, and the size of 2048 is what it shows as 2 KB.
	 */
	private long insert(String name, String status, Long categoryId) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rec/" + name);
		dir.mkdirs();
		File wav = new File(dir, name + ".wav");
		// A 44-byte header and 2004 bytes of silence: 8 kHz, 16-bit mono PCM.
		ByteBuffer b = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size 2040 is the 2048-byte file minus the 8 bytes of RIFF id and size field.
		// The byte rate 16000 is 8000 Hz times a block align of 2 bytes. The data size 2004 is
		// 2048 minus 44.
		b.put("RIFF".getBytes()).putInt(2040).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(2004);
		// The buffer's unwritten tail stays zero, which is the silence.
		Files.write(wav.toPath(), b.array());
		Recording r = new Recording(name);
		r.setStatus(status);
		r.setDateRecorded(new Date());
		r.setLength(65000L);
		r.setSize(2048L);
		r.setFilePath(wav.getPath());
		r.setCategoryId(categoryId);
		RecordingDataSource ds = new RecordingDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		long id = ds.insert(r);
		ds.close();
		return id;
	}

	/**
	 * Rows inserted before this call are what the list first shows, so every check inserts first
	 * and starts second.
	 */
	private void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		fragment = (RecordingListFragment) activity.getFragmentManager().findFragmentByTag("RECORDINGS");
		list = (ListView) fragment.getView().findViewById(R.id.recording_list);
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * MediaInfo(60000, 0) makes every data source report a 60-second duration with no preparation
	 * delay.
	 */
	@Before
	public void media() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/**
	 * getChildAt sees only views the list has laid out, so rows are read only after idle; the
	 * lists here are short enough that every row is laid out.
	 */
	private View row(int pos) {
		return list.getChildAt(pos);
	}

	private String text(int pos, int id) {
		return ((TextView) row(pos).findViewById(id)).getText().toString();
	}

	/**
	 * Gives the resource id that the play button's current drawable was created from, read through
	 * the drawable shadow.
	 */
	private int icon(int pos) {
		return shadowOf(((ImageView) row(pos).findViewById(R.id.list_sound)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsPlaysAndOpensRecordings() throws Exception {
		long a = insert("alpha", "NEW", null);
		insert("beta", "COMPLETE", null);
		start();
		assertEquals(2, list.getChildCount());
		assertEquals("alpha", text(0, R.id.list_title));
		assertFalse(text(0, R.id.list_datetime).isEmpty());
		assertEquals("00:01:05", text(0, R.id.list_duration));
		assertEquals("2 KB", text(0, R.id.list_size));
		assertEquals(R.drawable.status_new, shadowOf(row(0).findViewById(R.id.list_status_icon).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.status_uploaded, shadowOf(row(1).findViewById(R.id.list_status_icon).getBackground()).getCreatedFromResId());

		// The play button toggles: the first click starts playback and shows ic_next, the second
		// stops it and shows ic_sound, and the third starts it again.
		row(0).findViewById(R.id.list_sound).performClick();
		assertEquals(R.drawable.ic_next, icon(0));
		row(0).findViewById(R.id.list_sound).performClick();
		assertEquals(R.drawable.ic_sound, icon(0));
		row(0).findViewById(R.id.list_sound).performClick();
		assertEquals(R.drawable.ic_next, icon(0));
		// Starting row 1 puts row 0's icon back to ic_sound, so only one row shows as playing.
		row(1).findViewById(R.id.list_sound).performClick();
		assertEquals(R.drawable.ic_sound, icon(0));
		assertEquals(R.drawable.ic_next, icon(1));

		// Outside edit mode a row click opens the recorder with that row's id; the default of -5
		// would only appear if the extra were missing.
		list.performItemClick(row(0), 0, list.getItemIdAtPosition(0));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecorderActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(a, started.getLongExtra("RECORDING_ID", -5));

		shadowOf(activity).clickMenuItem(R.id.menu_jobs);
		assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editsAndDeletesRecordings() throws Exception {
		insert("alpha", "NEW", null);
		insert("beta", "NEW", null);
		insert("gamma", "NEW", null);
		// insert created this folder; it must be gone after beta is deleted.
		File betaFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rec/beta/beta.wav");
		start();
		// Edit mode shows a checkbox on each row and cancel hides them again; idle lets the list
		// redraw between steps.
		shadowOf(activity).clickMenuItem(R.id.menu_edit_recordings);
		idle();
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.list_checkbox).getVisibility());
		shadowOf(activity).clickMenuItem(R.id.menu_cancel);
		idle();
		assertEquals(View.GONE, row(0).findViewById(R.id.list_checkbox).getVisibility());
		shadowOf(activity).clickMenuItem(R.id.menu_edit_recordings);
		idle();
		View counter = fragment.getView().findViewById(R.id.counter_row);
		TextView count = (TextView) counter.findViewById(R.id.window_counter_text);
		assertEquals(View.VISIBLE, counter.getVisibility());
		assertEquals("(0) recording/s selected", count.getText().toString());
		// With nothing selected, clicking the counter label selects all three rows. The next click
		// clears them all.
		counter.findViewById(R.id.window_counter_label).performClick();
		idle();
		assertEquals("(3) recording/s selected", count.getText().toString());
		assertTrue(((CheckBox) row(2).findViewById(R.id.list_checkbox)).isChecked());
		counter.findViewById(R.id.window_counter_label).performClick();
		idle();
		assertEquals("(0) recording/s selected", count.getText().toString());
		// In edit mode a row click starts no activity.
		list.performItemClick(row(1), 1, list.getItemIdAtPosition(1));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Ticking a single checkbox counts as one selection, so only beta is marked for deletion.
		row(1).findViewById(R.id.list_checkbox).performClick();
		assertEquals("(1) recording/s selected", count.getText().toString());

		// Delete asks for confirmation in a popup, which must have a window token to be shown; yes
		// deletes the checked row.
		shadowOf(activity).clickMenuItem(R.id.menu_delete);
		PopupWindow popup = popup();
		assertHasToken(popup);
		assertEquals("Are you sure you want to delete this file?",
				((TextView) popup.getContentView().findViewById(R.id.window_start_over_text)).getText().toString());
		popup.getContentView().findViewById(R.id.window_start_over_yes_button).performClick();
		// One main-thread task at a time: the list agrees with its adapter as soon as the task
		// ends, before any new layout.
		for (int i = 0; i < 400 && list.getAdapter().getCount() != 2; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The adapter count alone proves the delete; the loop gives it up to 400 rounds of 25 ms,
		// about 10 s, before this assertion fails.
		assertEquals(2, list.getCount());
		// After idle the list has laid out again, so its children match the adapter's two rows.
		idle();
		assertFalse(betaFile.getParentFile().exists());
		assertEquals(2, list.getChildCount());
		assertEquals("alpha", text(0, R.id.list_title));
		assertEquals("gamma", text(1, R.id.list_title));
		// Finishing a delete leaves edit mode: the counter row and the checkboxes are hidden.
		assertEquals(View.GONE, counter.getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.list_checkbox).getVisibility());
	}

	private PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The window manager refuses a popup whose window has no token. */
	private static void assertHasToken(PopupWindow p) {
		// The token is read from the layout params of the popup content's root view.
		assertNotNull(((WindowManager.LayoutParams) p.getContentView().getRootView().getLayoutParams()).token);
	}

	/**
	 * Opens a row's context menu, which shows as an AlertDialog, and clicks its first item. The
	 * checks below use that item as delete.
	 */
	private void longPressAndDelete(int pos) {
		list.showContextMenuForChild(row(pos));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		idle();
	}

	@Test
	public void managesCategories() throws Exception {
		CategoryDataSource cds = new CategoryDataSource(RuntimeEnvironment.getApplication());
		cds.open();
		// Home will hold one recording, beta; alpha and gamma have no category.
		long home = cds.insert(new Category("Home"));
		cds.close();
		insert("alpha", "NEW", null);
		insert("beta", "NEW", home);
		insert("gamma", "NEW", null);
		start();
		// Another screen's data source opening and closing leaves the list's own ones open.
		cds.open();
		cds.close();
		// The category view lists All Recordings with all 3. The next row's count of (2) matches
		// the two recordings inserted without a category, and Home shows (1).
		shadowOf(activity).clickMenuItem(R.id.menu_category);
		idle();
		assertEquals(3, list.getChildCount());
		assertEquals("All Recordings", text(0, R.id.list_category_name));
		assertEquals("(3)", text(0, R.id.list_category_count));
		assertEquals("(2)", text(1, R.id.list_category_count));
		assertEquals("Home", text(2, R.id.list_category_name));
		assertEquals("(1)", text(2, R.id.list_category_count));

		shadowOf(activity).clickMenuItem(R.id.menu_add);
		assertHasToken(popup());
		View window = popup().getContentView();
		// Saving with an empty name keeps the popup open. After a name is typed, saving closes it,
		// shows a toast and adds a row with count (0).
		window.findViewById(R.id.window_category_save_button).performClick();
		assertTrue(popup().isShowing());
		((EditText) window.findViewById(R.id.window_category_name)).setText("Work");
		window.findViewById(R.id.window_category_save_button).performClick();
		idle();
		assertFalse(popup().isShowing());
		assertEquals("Category added", ShadowToast.getTextOfLatestToast());
		assertEquals(4, list.getChildCount());
		assertEquals("Work", text(3, R.id.list_category_name));
		assertEquals("(0)", text(3, R.id.list_category_count));

		// Home still holds beta, so its delete is refused with a status popup and the list keeps
		// four rows; Work is empty and is removed.
		longPressAndDelete(2);
		assertEquals("Cannot Delete Category",
				((TextView) popup().getContentView().findViewById(R.id.window_status_title)).getText().toString());
		assertEquals(4, list.getChildCount());
		longPressAndDelete(3);
		assertEquals(3, list.getChildCount());

		// Clicking Home's row at position 2 lists only that category's recordings, which is beta
		// alone.
		list.performItemClick(row(2), 2, list.getItemIdAtPosition(2));
		idle();
		assertEquals(1, list.getChildCount());
		assertEquals("beta", text(0, R.id.list_title));
	}
}
