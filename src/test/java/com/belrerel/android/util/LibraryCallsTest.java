/*
 * Checks the app's small helpers: time and date formatting, file names and sizes, CRC32 checksums,
 * external storage state and audio length. It also checks two media views. Robolectric shadows
 * supply the storage state and the media player, and a JUnit temporary folder holds the files.
 * Each check sets the shadow state it relies on before calling the code.
 */
package com.belrerel.android.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.belrerel.android.utility.ChecksumCRC32;
import com.belrerel.android.views.CustomMediaController;
import com.belrerel.android.views.CustomMediaPlayer;
import com.belrerel.d2u.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void timeWrapsSecondsAndMinutesButNotHours() {
		// Milliseconds are truncated: 999 gives 00:00:00, and 3723500 is 1 h 2 min 3.5 s, which
		// gives 01:02:03. Hours are not capped, so 360000000 ms, which is 100 h, prints as
		// 100:00:00.
		assertEquals("00:00:00", TimeConverter.convertMillisToString(999));
		assertEquals("00:00:59", TimeConverter.convertMillisToString(59999));
		assertEquals("01:02:03", TimeConverter.convertMillisToString(3723500));
		assertEquals("10:00:10", TimeConverter.convertMillisToString(36010000));
		assertEquals("100:00:00", TimeConverter.convertMillisToString(360000000));
	}

	@Test
	public void fileNamesExtensionsAndSizes() {
		// Only the last extension is dropped, and a path is cut only at its last backslash. A path
		// with forward slashes keeps its folders, as /sd/dir/rec shows.
		assertEquals("rec", FileUtil.getFileName("C:\\dir\\rec.wav"));
		assertEquals("archive.tar", FileUtil.getFileName("dir\\archive.tar.gz"));
		assertEquals("/sd/dir/rec", FileUtil.getFileName("/sd/dir/rec.wav"));
		assertEquals("memo", FileUtil.getFileName("memo"));
		assertEquals("mp3", FileUtil.getExtension("a.b.mp3"));
		assertEquals("", FileUtil.getExtension("noext"));

		// Each unit is floored at steps of 1024. 1536 gives 1 KB, and 5000000 / 1048576 ≈ 4.77
		// gives 4 MB. 3221225471 is one byte under 3 × 1024³, so it gives 2 GB. GB is the largest
		// unit, so 10 × 1024⁴ prints as 10240 GB.
		assertEquals("1023 Bytes", FileUtil.convertFileSizeToString(1023));
		assertEquals("1 KB", FileUtil.convertFileSizeToString(1536));
		assertEquals("1023 KB", FileUtil.convertFileSizeToString(1048575));
		assertEquals("4 MB", FileUtil.convertFileSizeToString(5000000));
		assertEquals("2 GB", FileUtil.convertFileSizeToString(3221225471L));
		assertEquals("10240 GB", FileUtil.convertFileSizeToString(10995116277760L));

		// getFolder creates the whole nested path a/b/c under the temporary root.
		File made = FileUtil.getFolder(new File(tmp.getRoot(), "a"), "b/c");
		assertTrue(made.isDirectory());
	}

	@Test
	public void datesParseOnlyTheStoredFormat() {
		// Only the stored weekday, month, time and year pattern parses; null, empty and
		// dash-separated input give null instead of throwing.
		assertNull(DateConverter.convert(null));
		assertNull(DateConverter.convert(""));
		assertNull(DateConverter.convert("2024-01-02"));
		Date date = DateConverter.convert("Tue Jan 02 13:04:05 2024");
		// The display format uses a 24-hour clock, while FORMAT_TIME uses a 12-hour one, so 13:04
		// shows as 01:04 PM.
		assertEquals("Jan 02, 2024 13:04", DateConverter.convertToString(date, DateConverter.FORMAT_DISPLAY_DATE));
		assertEquals("01:04 PM", DateConverter.convertToString(date, DateConverter.FORMAT_TIME));
		// A null date or a null format gives an empty string.
		assertEquals("", DateConverter.convertToString(null, DateConverter.FORMAT_DATE));
		assertEquals("", DateConverter.convertToString(date, null));
	}

	@Test
	public void checksumsAreHexWithoutLeadingZeros() throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), "x31".getBytes("US-ASCII"));
		// doChecksum accepts 0x1685f0, so that is the file's CRC. getCRC32 prints it as six hex
		// digits, without padding to eight.
		assertEquals("1685f0", ChecksumCRC32.getCRC32(file));
		assertTrue(ChecksumCRC32.doChecksum(file.getPath(), 0x1685f0L));
		assertFalse(ChecksumCRC32.doChecksum(file.getPath(), 0x1685f1L));
		// A missing file gives false from doChecksum and an empty string from getCRC32.
		assertFalse(ChecksumCRC32.doChecksum(file.getPath() + ".missing", 0x1685f0L));
		assertEquals("", ChecksumCRC32.getCRC32(new File(file.getPath() + ".missing")));
		assertEquals("352441c2", ChecksumCRC32.getCRC32String("abc"));
	}

	@Test
	public void storageStateAnswersOneCheckAtATime() {
		// Each check matches exactly one state. Mounted counts as available and not read-only, a
		// read-only mount counts as read-only but not available, and shared counts only as shared.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(StorageHelper.isExternalStorageAvailable());
		assertFalse(StorageHelper.isExternalStorageReadOnly());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(StorageHelper.isExternalStorageAvailable());
		assertTrue(StorageHelper.isExternalStorageReadOnly());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
		assertTrue(StorageHelper.isExternalStorageShared());
		assertFalse(StorageHelper.isExternalStorageAvailable());
	}

	@Test
	public void audioLengthIsZeroForAnUnreadableFile() throws Exception {
		// The shadow gives every source a length of 4321 ms, so even an empty file reads as 4321,
		// while a file that does not exist gives 0.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4321, 0));
		assertEquals(4321, AudioUtil.getAudioLength(tmp.newFile("a.wav")));
		assertEquals(0, AudioUtil.getAudioLength(new File(tmp.getRoot(), "missing.wav")));
	}

	@Test
	public void mediaPlayerIconFollowsStartAndStop() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ImageView icon = new ImageView(RuntimeEnvironment.getApplication());
		CustomMediaPlayer player = new CustomMediaPlayer(icon);
		player.setDataSource(tmp.newFile().getPath());
		player.prepare();
		player.start();
		assertEquals(R.drawable.ic_next, shadowOf(icon.getDrawable()).getCreatedFromResId());
		player.stop();
		assertEquals(R.drawable.ic_sound, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void controllerHidesOnlyWhenAllowed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(activity);
		activity.setContentView(anchor);
		CustomMediaController controller = new CustomMediaController(activity);
		controller.setMediaPlayer(new VideoView(activity));
		controller.setAnchorView(anchor);
		// A timeout of 0 keeps the controller showing until it is hidden. Plain hide() and
		// hide(false) leave it visible, and only hide(true) closes it.
		controller.show(0);
		controller.hide();
		assertTrue(controller.isShowing());
		controller.hide(false);
		assertTrue(controller.isShowing());
		controller.hide(true);
		assertFalse(controller.isShowing());
	}
}
