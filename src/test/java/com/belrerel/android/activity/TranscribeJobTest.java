package com.belrerel.android.activity;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.belrerel.android.ServerRule;
import com.belrerel.android.database.datasource.UserDataSource;
import com.belrerel.android.entity.Recording;
import com.belrerel.android.entity.User;
import com.belrerel.d2u.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
		record(a, 32002);
		click(a, R.id.recorder_actions_button);
		clickIn(popup(), R.id.window_actions_transcribe_button);
		waitFor(a::isFinishing);

		assertEquals("Upload Complete!", message());
		Recording r = rows().get(0);
		assertEquals("COMPLETE", r.getStatus());
		assertNotNull(r.getDateUploaded());
		assertEquals(5, r.getTotalChunks().intValue());
		assertFalse(new File(a.getCacheDir(), "chunks/" + r.getId()).exists());
		File[] uploaded = server.uploadDir.listFiles();
		assertEquals(1, uploaded.length);
		assertArrayEquals(Files.readAllBytes(new File(r.getFilePath()).toPath()), Files.readAllBytes(uploaded[0].toPath()));
	}
}
