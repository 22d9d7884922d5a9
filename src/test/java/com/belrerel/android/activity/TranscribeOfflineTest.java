/*
 * Checks that a failed upload keeps the recording. A stored user is inserted, a take is recorded,
 * and it is sent through the actions popup's transcribe button. The upload then fails with an
 * error toast. Afterwards the dialog's pause button reads Send, the row keeps status NEW and its
 * full size, and the recorder screen stays open.
 */
package com.belrerel.android.activity;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.belrerel.android.database.datasource.UserDataSource;
import com.belrerel.android.entity.User;
import com.belrerel.d2u.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** No server runs here. */
@RunWith(RobolectricTestRunner.class)
public class TranscribeOfflineTest extends RecorderSupport {

	@Test
	public void withTheServerDownATakeIsSavedAndTheUploadPausesWithAMessage() {
		UserDataSource users = new UserDataSource(RuntimeEnvironment.getApplication());
		users.open();
		users.insert(new User(1L, "demo", "demo123"));
		RecorderActivity a = open(saved(32000));
		record(a, 32000);
		click(a, R.id.recorder_actions_button);
		clickIn(popup(), R.id.window_actions_transcribe_button);
		// The failure shows only as a toast, so the dialog is inspected only after that exact text
		// has been shown.
		waitFor(() -> ShadowToast.showedToast("An error occured while uploading the file."));
		TextView send = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.window_transcribe_pause_button);
		assertEquals("Send", send.getText().toString());
		assertEquals("NEW", rows().get(0).getStatus());
		// 64000 is twice the 32000 passed to record; the extra 44 bytes match a WAV header like
		// the one written in the recording list checks.
		assertEquals(44 + 64000, rows().get(0).getSize().longValue());
		assertFalse(a.isFinishing());
	}
}
