/*
 * Records 16 kHz, 16-bit mono PCM from the microphone into a temporary WAV take in the cache
 * folder, using a background thread, and lets the screen play, pause, resume, drop, save or append
 * that take. record starts or pauses a take, startRecording opens the file and the thread, and
 * pauseRecording joins the thread. The thread writes the WAV header only when capture stops, so
 * play, saveFile and combineWaveFile need a paused take. tempFileName, takeBytes and
 * recordingStarted together describe the take, and only deleteTempFile resets all three.
 */
package com.belrerel.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.android.constant.ApplicationConstants;
import com.belrerel.android.entity.Recording;
import com.belrerel.android.enums.RecordingStatus;
import com.belrerel.android.util.FileUtil;
import com.belrerel.android.util.StorageHelper;
import com.belrerel.android.util.StringHelper;
import com.belrerel.android.util.TimeConverter;
import com.belrerel.d2u.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The recorder's audio side: captures the microphone into a temporary take (a WAV file), plays
 * it or the saved recording, and saves the take as the recording's WAV file or appends it to it.
 */
public abstract class BaseRecorder extends Activity {

	private static final int SAMPLE_RATE = 16000;
	private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Two bytes per 16-bit mono sample, so 32000 bytes hold one second; both the elapsed time and
	 * the header's byte rate use it.
	 */
	private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
	private static final int WAVE_HEADER_SIZE = 44;
	private static final int TIMER_INTERVAL = 200;
	private static final int REQUEST_CODE_RECORD_AUDIO = 3000;

	protected Context context;
	protected TextView recorderTitle;
	protected TextView recorderElapsedTime;
	protected TextView recorderAction;
	protected Button recordButton;
	protected Button playButton;
	protected Button startOverButton;
	protected Button statusButton;
	/**
	 * Set by getScreenSize; confirm sizes its popup from it, so getScreenSize must run before any
	 * popup is shown.
	 */
	protected int screenWidth;

	/** Length in milliseconds of what is already saved, to which the take's time is added. */
	protected long recordingLength;
	/** Read by the recording thread, so volatile. */
	protected volatile boolean isRecording = false;
	/** True while an unsaved take exists. */
	protected boolean recordingStarted = false;
	/**
	 * Absolute path of the current take, or null when there is none; it is kept across pause and
	 * resume, so a resumed capture writes on into the same file.
	 */
	protected String tempFileName;
	protected MediaPlayer mMediaPlayer;
	protected boolean transcribeAfterSave = false;
	/**
	 * Set when a take starts while a saved file exists, so the take will be appended to it;
	 * dropTake clears it.
	 */
	protected boolean changeTranscribeLabel = false;

	/**
	 * Whether the recording had a saved file when the last take started; it keeps Play enabled
	 * when there is no take.
	 */
	private boolean hasSavedFile = false;
	/**
	 * Sample bytes in the take so far, header excluded; the recording thread adds to it and the UI
	 * timer reads it.
	 */
	private volatile long takeBytes = 0;
	private Thread recordingThread;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Shows the time, then reposts itself every TIMER_INTERVAL; once isRecording is false it stops
	 * by not reposting.
	 */
	private final Runnable timer = new Runnable() {
		@Override
		public void run() {
			showElapsedTime();
			if (isRecording) {
				handler.postDelayed(this, TIMER_INTERVAL);
			}
		}
	};

	protected void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
	}

	protected void initMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The player has already stopped by itself, so stopPlayer would leave "Playing...".
				recorderAction.setText("Stopped");
			}
		});
	}

	/**
	 * Starts a take; pressed while recording it pauses; pressed again it resumes the same take.
	 */
	protected void record(Recording recording) {
		if (isRecording) {
			pauseRecording(recording, false);
		} else {
			// From API 23 the microphone permission is granted at run time; without it this press
			// only asks for the permission, and a later press starts the take.
			if (Build.VERSION.SDK_INT >= 23
					&& checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, REQUEST_CODE_RECORD_AUDIO);
				return;
			}
			stopPlayer();
			hasSavedFile = StringHelper.isNotEmpty(recording.getFilePath());
			// On failure isRecording stays false, so the button updates below still show the idle
			// state.
			if (!startRecording()) {
				Toast.makeText(this, "The microphone cannot be used.", Toast.LENGTH_LONG).show();
				return;
			}
			changeTranscribeLabel = hasSavedFile;
			recorderAction.setVisibility(View.VISIBLE);
			recorderAction.setText("Recording...");
			handler.post(timer);
		}
		setRecordButtonImage(isRecording);
		setPlayStartOverButtonImages(isRecording, recordingStarted);
	}

	private boolean startRecording() {
		// Uses the device's minimum buffer but never less than 4096 bytes, which also covers a
		// negative error code from getMinBufferSize.
		final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING), 4096);
		final AudioRecord audioRecord;
		final RandomAccessFile take;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
			// A new file is made only when there is no take; on resume the existing take is
			// reopened and takeBytes is kept.
			if (tempFileName == null) {
				File file = File.createTempFile("take", ".wav", getCacheDir());
				tempFileName = file.getAbsolutePath();
				takeBytes = 0;
			}
			take = new RandomAccessFile(tempFileName, "rw");
			// Writing starts after the header and the samples already captured: resuming a take of
			// 32000 bytes seeks to 32044, so the new audio follows one second of sound.
			take.seek(WAVE_HEADER_SIZE + takeBytes);
			audioRecord.startRecording();
		} catch (Exception e) {
			Log.e("BaseRecorder", "cannot record", e);
			return false;
		}
		isRecording = true;
		recordingStarted = true;
		// The thread owns the AudioRecord and the open file: it closes the file and releases the
		// recorder after isRecording turns false.
		recordingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				try {
					while (isRecording) {
						int read = audioRecord.read(buffer, 0, buffer.length);
						if (read > 0) {
							take.write(buffer, 0, read);
							takeBytes += read;
						}
					}
					// The header is written only here, after the last samples, so it matches
					// takeBytes whenever the take is paused.
					writeWaveHeader(take, takeBytes);
					take.close();
				} catch (IOException e) {
					Log.e("BaseRecorder", "cannot write the take", e);
				} finally {
					audioRecord.stop();
					audioRecord.release();
				}
			}
		});
		recordingThread.start();
		return true;
	}

	/**
	 * Stops capturing and waits until the take is written, so that it can be played or saved.
	 */
	protected void pauseRecording(Recording recording, boolean beforeSave) {
		isRecording = false;
		if (recordingThread != null) {
			try {
				// Waits until the header is written and the file is closed, so callers can play or
				// copy the take right after this returns.
				recordingThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			recordingThread = null;
		}
		handler.removeCallbacks(timer);
		showElapsedTime();
		recorderAction.setText(beforeSave ? "Saving..." : "Paused");
	}

	private void showElapsedTime() {
		// Adds the take's length to what is already saved: with recordingLength 5000 and 64000
		// take bytes it shows 5000 + 64000 * 1000 / 32000 = 7000 ms.
		recorderElapsedTime.setText(TimeConverter.convertMillisToString(recordingLength + takeBytes * 1000 / BYTES_PER_SECOND));
	}

	/**
	 * Plays the unsaved take when there is one, else the saved file; pressed while playing it stops.
	 */
	protected void play(Recording recording) {
		if (isRecording) {
			return;
		}
		if (mMediaPlayer.isPlaying()) {
			stopPlayer();
			return;
		}
		String path = tempFileName != null ? tempFileName : recording.getFilePath();
		if (StringHelper.isEmpty(path)) {
			return;
		}
		try {
			// reset returns the player to the idle state that setDataSource needs, whatever the
			// player was doing before; prepare loads the file synchronously.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			recorderAction.setVisibility(View.VISIBLE);
			recorderAction.setText("Playing...");
		} catch (Exception e) {
			Log.e("BaseRecorder", "cannot play " + path, e);
			Toast.makeText(this, "The recording cannot be played.", Toast.LENGTH_LONG).show();
		}
	}

	protected void stopPlayer() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			recorderAction.setText("Stopped");
		}
	}

	protected void confirmStartOver(final Recording recording) {
		if (!recordingStarted) {
			return;
		}
		confirm("Start Over", "Are you sure you want to start over? The unsaved recording will be lost.", new Runnable() {
			@Override
			public void run() {
				// After dropTake recordingStarted is false, so the buttons below show Record and a
				// disabled Start Over.
				dropTake(recording);
				showElapsedTime();
				recorderAction.setText("Tap Record to start");
				setRecordButtonImage(isRecording);
				setPlayStartOverButtonImages(isRecording, recordingStarted);
			}
		});
	}

	/**
	 * Leaves the screen; an unsaved take is dropped after the user agrees.
	 */
	protected void confirmDiscard() {
		if (!hasRecording()) {
			finish();
			return;
		}
		confirm("Discard Recording", "Are you sure you want to discard the unsaved recording?", new Runnable() {
			@Override
			public void run() {
				dropTake(null);
				finish();
			}
		});
	}

	/**
	 * Capture is stopped before the file is deleted, so the thread is no longer writing to it;
	 * deleteTempFile then clears the take's state.
	 */
	private void dropTake(Recording recording) {
		if (isRecording) {
			pauseRecording(recording, false);
		}
		stopPlayer();
		deleteTempFile();
		changeTranscribeLabel = false;
	}

	/**
	 * Shows a focusable popup from the window_start_over layout with the given title and message;
	 * No only closes it, and Yes closes it and then runs onYes.
	 */
	private void confirm(String title, String message, final Runnable onYes) {
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.window_start_over, null);
		final PopupWindow popup = new PopupWindow(popupView, screenWidth - ApplicationConstants.POPUP_WINDOW_MARGIN,
				LayoutParams.WRAP_CONTENT, true);
		((TextView) popupView.findViewById(R.id.window_start_over_title)).setText(title);
		((TextView) popupView.findViewById(R.id.window_start_over_text)).setText(message);
		popupView.findViewById(R.id.window_start_over_no_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		popupView.findViewById(R.id.window_start_over_yes_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				onYes.run();
			}
		});
		popup.setAnimationStyle(android.R.style.Animation_Dialog);
		popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/** True while there is an unsaved take. */
	protected boolean hasRecording() {
		return tempFileName != null;
	}

	protected void setRecordButtonImage(boolean isRecording) {
		recordButton.setBackgroundResource(isRecording ? R.drawable.button_pause : R.drawable.button_record);
		recordButton.setText(isRecording ? "Pause" : recordingStarted ? "Resume" : "Record");
	}

	protected void setPlayStartOverButtonImages(boolean isRecording, boolean recordingStarted) {
		// Play needs a paused take or a saved file, and Start Over needs a paused take; with a
		// saved file, no take and no capture, Play is enabled and Start Over is disabled.
		boolean canPlay = !isRecording && (recordingStarted || hasSavedFile);
		boolean canStartOver = !isRecording && recordingStarted;
		playButton.setBackgroundResource(canPlay ? R.drawable.button_play : R.drawable.btn_main_play_disabled);
		playButton.setClickable(canPlay);
		startOverButton.setBackgroundResource(canStartOver ? R.drawable.button_startover
				: R.drawable.btn_main_startover_disabled);
		startOverButton.setClickable(canStartOver);
	}

	/**
	 * First save: the take becomes the recording's WAV file, one folder per recording.
	 */
	protected void saveFile(Recording recording) {
		File file = new File(FileUtil.getFolder(getRecordingsFolder(), String.valueOf(recording.getId())),
				ApplicationConstants.DEFAULT_RECORDING_FILENAME + ".wav");
		try {
			RandomAccessFile saved = new RandomAccessFile(file, "rw");
			saved.setLength(0);
			// Copies the take from offset 0 with its header, which was written at pause and
			// already counts the take's samples.
			appendTake(saved, 0);
			saved.close();
			recording.setFilePath(file.getAbsolutePath());
		} catch (IOException e) {
			Log.e("BaseRecorder", "cannot save the take", e);
		}
	}

	/**
	 * Appends the take's samples to the recording's saved WAV file and corrects its header.
	 */
	protected void combineWaveFile(Recording recording, boolean deleteTake) {
		try {
			RandomAccessFile saved = new RandomAccessFile(recording.getFilePath(), "rw");
			saved.seek(saved.length());
			// The take's own header is skipped, so only its samples are added.
			appendTake(saved, WAVE_HEADER_SIZE);
			// Rewrites the header for the combined data: a saved file of 32044 bytes plus a take
			// of 64044 bytes gives 96044 bytes, a data length of 96000 and a RIFF size of 96036.
			writeWaveHeader(saved, saved.length() - WAVE_HEADER_SIZE);
			saved.close();
			// The file is no longer the one that was uploaded: it is hashed and sent anew.
			recording.setFileHash(null);
			recording.setStatus(RecordingStatus.NEW.getName());
		} catch (IOException e) {
			Log.e("BaseRecorder", "cannot append the take", e);
		}
		if (deleteTake) {
			deleteTempFile();
		}
	}

	private void appendTake(RandomAccessFile saved, long skip) throws IOException {
		// Skips skip bytes before copying: 0 keeps the take's header, and WAVE_HEADER_SIZE leaves
		// only its samples.
		FileInputStream take = new FileInputStream(tempFileName);
		take.skip(skip);
		byte[] buffer = new byte[8192];
		int read;
		while ((read = take.read(buffer)) > 0) {
			saved.write(buffer, 0, read);
		}
		take.close();
	}

	protected void deleteTempFile() {
		if (tempFileName != null) {
			new File(tempFileName).delete();
			tempFileName = null;
		}
		takeBytes = 0;
		recordingStarted = false;
	}

	/** The folder, one per recording, that its file is cut into for the upload. */
	protected File getChunksFolder(Recording recording) {
		return FileUtil.getFolder(new File(getCacheDir(), "chunks"), String.valueOf(recording.getId()));
	}

	private File getRecordingsFolder() {
		// Uses external app storage when it is available and getExternalFilesDir returns a folder,
		// and internal storage otherwise.
		File root = StorageHelper.isExternalStorageAvailable() ? getExternalFilesDir(null) : null;
		return FileUtil.getFolder(root != null ? root : getFilesDir(), "recordings");
	}

	/** A 44-byte RIFF header for 16-bit mono PCM with dataLength bytes of samples. */
	private static void writeWaveHeader(RandomAccessFile file, long dataLength) throws IOException {
		file.seek(0);
		// RandomAccessFile writes numbers big-endian, so each one is byte-reversed into the
		// little-endian order that WAV uses.
		file.writeBytes("RIFF");
		// The RIFF size counts everything after the first 8 bytes, that is the 36 remaining header
		// bytes plus the data.
		file.writeInt(Integer.reverseBytes((int) (dataLength + 36)));
		file.writeBytes("WAVEfmt ");
		file.writeInt(Integer.reverseBytes(16));
		file.writeShort(Short.reverseBytes((short) 1));
		file.writeShort(Short.reverseBytes((short) 1));
		file.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		file.writeInt(Integer.reverseBytes(BYTES_PER_SECOND));
		file.writeShort(Short.reverseBytes((short) 2));
		file.writeShort(Short.reverseBytes((short) 16));
		file.writeBytes("data");
		file.writeInt(Integer.reverseBytes((int) dataLength));
	}

	@Override
	protected void onDestroy() {
		// A running capture is stopped and waited for, so the thread closes the take before the
		// player is released and the activity goes.
		if (isRecording) {
			pauseRecording(null, false);
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		super.onDestroy();
	}
}
