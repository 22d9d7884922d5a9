/*
 * Records, names, categorises, saves and uploads one audio recording, using the record and
 * playback helpers of the base recorder class. A stored recording is loaded when a RECORDING_ID
 * extra is present; otherwise a new unsaved Recording is built, and popup edits change only this
 * in-memory object until a save. Saving runs SaveRecordingTask, which writes or merges the audio
 * file and then either finishes the activity or starts transcribing. Transcribing splits the file
 * into numbered chunk files, and each TranscribeTask sends one chunk, then starts a new task for
 * the next one until all are sent or the user pauses. recordingDataSource is open only between
 * onResume and onPause, while each task opens and closes its own data source.
 */
package com.belrerel.android.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.android.constant.ApplicationConstants;
import com.belrerel.android.database.datasource.CategoryDataSource;
import com.belrerel.android.database.datasource.RecordingDataSource;
import com.belrerel.android.database.datasource.UserDataSource;
import com.belrerel.android.entity.Category;
import com.belrerel.android.entity.Recording;
import com.belrerel.android.entity.User;
import com.belrerel.android.enums.RecordingStatus;
import com.belrerel.android.util.AudioUtil;
import com.belrerel.android.util.ConnectionHelper;
import com.belrerel.android.util.DateConverter;
import com.belrerel.android.util.StringHelper;
import com.belrerel.android.util.TimeConverter;
import com.belrerel.android.utility.ChecksumCRC32;
import com.belrerel.android.utility.FileDetails;
import com.belrerel.android.utility.HttpMultipartPost;
import com.belrerel.d2u.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

public class RecorderActivity extends BaseRecorder {

	/**
	 * Upper bound in bytes for each upload chunk; chunkFile splits files smaller than this into
	 * quarters instead.
	 */
	private static final int CHUNK_SIZE = 500000; // 500 KB
	/**
	 * Chunk files are grouped into numbered subfolders of this many files, so the chunk at
	 * zero-based index i lives in folder i / 50; for example chunk51 (index 50) goes into folder
	 * "1".
	 */
	private static final int FILES_PER_FOLDER = 50;
	private static final String CHUNK_NAME = "chunk";
	/**
	 * onPostExecute matches the server response against these elements as substrings to decide
	 * between advancing to the next chunk and marking the upload failed.
	 */
	private static final String SUCCESS_ELEMENT = "<Success>success</Success>";
	private static final String FAILED_ELEMENT = "<Success>failed</Success>";
	/**
	 * Labels for the transcribe entry of the Actions popup; getTranscribeMenuLabel picks one based
	 * on the recording's state.
	 */
	private static final String SAVE_AND_TRANSCRIBE = "Save and Transcribe";
	private static final String TRANSCRIBE_AGAIN = "Transcribe Again";
	private static final String RESUME_TRANSCRIBING = "Resume Transcribing";
	private static final String TRANSCRIBE = "Transcribe";

	private RecordingDataSource recordingDataSource;
	private UserDataSource userDataSource;
	private CategoryDataSource categoryDataSource;
	private Recording recording;
	private User user;

	private PopupWindow popupWindow;
	private List<Category> categoryList;
	private Category selectedCategory;

	/**
	 * CRC32 string of the recording id concatenated with its recorded date. It is prefixed to the
	 * file hash of each upload. initComponents sets it for stored recordings, and
	 * createFileDetails sets it on first use otherwise.
	 */
	private String recordingHash;
	/**
	 * Null until the recording has been inserted. Button states, the Actions guard and
	 * saveRecording's insert-or-update choice all branch on it.
	 */
	private Long recordingId;

	// for transcribing interim window
	private Dialog transcribeDialog;
	/**
	 * Views of the transcribe dialog, rebound each time initTranscribeDialog builds a new dialog.
	 * The tasks update them from their UI-thread callbacks.
	 */
	private ProgressBar windowProgressBar;
	private TextView windowMessageText;
	private Button windowCloseButton;
	private Button windowPauseButton;
	/**
	 * These fields belong to popupWindow, which is built only once, so the references stay valid
	 * for every later opening.
	 */
	private EditText windowNameText;
	private EditText windowOtherText;
	private EditText windowNoteText;

	/**
	 * Kept in a field so that its own touch interceptor can dismiss it.
	 */
	private PopupWindow statusPopup;

	// flags
	private boolean isPaused = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recorder);
		initComponents();
	}

	/**
	 * Order matters: recorderTitle is bound before getRecording, because a new Recording takes its
	 * name from the title text. The category source is also still open when a stored recording's
	 * category is looked up. The user and category sources are closed at the end, but the
	 * recording source stays open for later saves.
	 */
	private void initComponents() {
		context = RecorderActivity.this;
		recordingDataSource = new RecordingDataSource(context);
		userDataSource = new UserDataSource(context);
		categoryDataSource = new CategoryDataSource(context);
		recordingDataSource.open();
		userDataSource.open();
		categoryDataSource.open();

		user = userDataSource.getSavedUser();
		categoryList = categoryDataSource.findAll();

		recorderTitle = (TextView) findViewById(R.id.recorder_title_text);
		recorderElapsedTime = (TextView) findViewById(R.id.recorder_elapsed_time);
		recorderAction = (TextView) findViewById(R.id.recorder_action_text);

		// Buttons
		recordButton = (Button) findViewById(R.id.recorder_record_button);
		playButton = (Button) findViewById(R.id.recorder_play_button);
		startOverButton = (Button) findViewById(R.id.recorder_start_over_button);
		statusButton = (Button) findViewById(R.id.recorder_status_button);

		getScreenSize();
		initMediaPlayer();

		// Without the extra, the activity works on a new recording; with it, it edits the stored
		// recording with that id.
		recordingId = getIntent().hasExtra("RECORDING_ID") ? getIntent()
				.getExtras().getLong("RECORDING_ID") : null;
		recording = getRecording(recordingId);

		// add 'No Category' as default value for Category Drop-down
		categoryList.add(0, new Category(-2L, "No Category"));

		initButtonImages();

		if (recordingId != null) {
			recorderTitle
					.setText(StringHelper.isNotEmpty(recording.getName()) ? recording
							.getName() : "Untitled");
			recorderElapsedTime.setText(TimeConverter
					.convertMillisToString(recording.getLength()));
			recorderAction.setVisibility(View.INVISIBLE);
			// Same formula as in createFileDetails, so a stored recording sends the same prefix on
			// every upload attempt.
			recordingHash = ChecksumCRC32
					.getCRC32String(recording.getId()
							+ DateConverter.convertToString(
									recording.getDateRecorded(),
									DateConverter.FORMAT_HASH_STRING));
			recordingLength = recording.getLength();
			// Remembered so that the category popup can preselect the stored category.
			selectedCategory = recording.getCategoryId() != null ? categoryDataSource
					.find(recording.getCategoryId()) : null;
		}

		userDataSource.close();
		categoryDataSource.close();
	}

	/**
	 * Play and Status get their enabled images and become clickable only for a stored recording.
	 * For a stored recording Start Over is disabled; for a new one it is left as the layout sets
	 * it. setBackground exists only from Jelly Bean on, so older releases use
	 * setBackgroundDrawable.
	 */
	private void initButtonImages() {

		// initial position of buttons
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			playButton
					.setBackgroundDrawable(getResources().getDrawable(
							recordingId != null ? R.drawable.button_play
									: R.drawable.btn_main_play_disabled));
			statusButton.setBackgroundDrawable(getResources().getDrawable(
					recordingId != null ? R.drawable.button_status
							: R.drawable.btn_main_status_disabled));
		} else {
			playButton
					.setBackground(getResources().getDrawable(
							recordingId != null ? R.drawable.button_play
									: R.drawable.btn_main_play_disabled));
			statusButton.setBackground(getResources().getDrawable(
					recordingId != null ? R.drawable.button_status
							: R.drawable.btn_main_status_disabled));
		}
		playButton.setClickable(recordingId != null);
		statusButton.setClickable(recordingId != null);

		if (recordingId != null) {
			startOverButton.setClickable(false);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				startOverButton
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.btn_main_startover_disabled));
			} else {
				startOverButton
						.setBackground(getResources().getDrawable(
								R.drawable.btn_main_startover_disabled));
			}
		}
	}

	/**
	 * Dispatches clicks by view id to the matching operation on the current recording; unknown ids
	 * are ignored.
	 */
	public void action(View view) {
		switch (view.getId()) {
		case R.id.recorder_record_button:
			record(recording);
			break;
		case R.id.recorder_play_button:
			play(recording);
			break;
		case R.id.recorder_start_over_button:
			confirmStartOver(recording);
			break;
		case R.id.recorder_name_note_button:
			showNameNotePopupWindow();
			break;
		case R.id.recorder_categorise_button:
			showCategoryPopup();
			break;
		case R.id.recorder_status_button:
			showStatusPopupWindow(recording);
			break;
		case R.id.recorder_cancel_button:
			confirmDiscard();
			break;
		case R.id.recorder_actions_button:
			// The Actions popup opens only when hasRecording() is true or a stored recording is
			// being edited.
			if (hasRecording() || recordingId != null) {
				showActionsPopupWindow();
			}
			break;
		}
	}

	/**
	 * Builds a new spinner popup on every call. Save stores the chosen category on the in-memory
	 * recording only, and it reaches the database with the next save.
	 */
	private void showCategoryPopup() {
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.window_spinner, null);
		final PopupWindow popup = new PopupWindow(popupView, screenWidth - ApplicationConstants.POPUP_WINDOW_MARGIN,
				LayoutParams.WRAP_CONTENT, true);
		final Spinner categorySpinner = (Spinner) popupView
				.findViewById(R.id.spinner);
		Button cancelB = (Button) popupView
				.findViewById(R.id.window_spinner_cancel);
		Button saveB = (Button) popupView
				.findViewById(R.id.window_spinner_save);

		ArrayAdapter<Category> spinnerAdapter = new ArrayAdapter<Category>(
				this, android.R.layout.simple_spinner_item, categoryList);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(spinnerAdapter);

		// set selection if current recording has category
		if (selectedCategory != null) {
			// Finds the list position of the current category by id. If no entry matches, index
			// stays 0, which selects the "No Category" entry added first.
			int index = 0;
			for (int i = 0; i < categoryList.size(); i++) {
				if (selectedCategory.getId() == categoryList.get(i).getId()) {
					index = i;
				}
			}
			categorySpinner.setSelection(index);
		}

		cancelB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		saveB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedCategory = (Category) categorySpinner.getSelectedItem();
				// The -2 id of the "No Category" entry is stored as a null category id.
				recording
						.setCategoryId(-2L == selectedCategory.getId() ? null
								: selectedCategory.getId());
				System.out.println("selectedCategoryId: "
						+ selectedCategory.getId());
				popup.dismiss();
			}
		});

		popup.setAnimationStyle(android.R.style.Animation_Dialog);
		popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Save and Transcribe both go through saveRecording and SaveRecordingTask. transcribeAfterSave
	 * tells the task whether to start transcribing or finish the activity once the file is
	 * written.
	 */
	private void showActionsPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.window_actions, null);

		final PopupWindow popup = new PopupWindow(popupView, screenWidth - ApplicationConstants.POPUP_WINDOW_MARGIN,
				LayoutParams.WRAP_CONTENT, true);
		TextView transcribeText = (TextView) popupView
				.findViewById(R.id.window_actions_transcribe_label);
		transcribeText.setText(getTranscribeMenuLabel(recording));

		Button cancelB = (Button) popupView
				.findViewById(R.id.window_actions_cancel_button);
		cancelB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popup.dismiss();
			}
		});
		View saveB = popupView
				.findViewById(R.id.window_actions_save_button);
		saveB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popup.dismiss();
				transcribeAfterSave = false;
				recording = saveRecording(recording);
				System.out.println("file path - " + recording.getFilePath());

				// process save task
				int mode = StringHelper.isEmpty(recording.getFilePath()) ? 1
						: 2;
				// An active recording is paused and both button images are refreshed before the
				// background save starts.
				if (isRecording) {
					pauseRecording(recording, true);
					setRecordButtonImage(isRecording);
					setPlayStartOverButtonImages(isRecording, recordingStarted);
				}

				new SaveRecordingTask(context, recording, mode).execute();
			}
		});
		View transcribeB = popupView
				.findViewById(R.id.window_actions_transcribe_button);
		transcribeB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With no temporary file there is nothing new to write, so the upload starts at
				// once. Otherwise the save runs first, and SaveRecordingTask calls transcribe when
				// it has finished.
				if (tempFileName == null) {
					transcribe();
				} else {
					transcribeAfterSave = true;
					recording = saveRecording(recording);
					System.out.println("file path - " + recording.getFilePath());

					// process save task
					int mode = StringHelper.isEmpty(recording.getFilePath()) ? 1
							: 2;
					if (isRecording) {
						pauseRecording(recording, true);
						setRecordButtonImage(isRecording);
						setPlayStartOverButtonImages(isRecording, recordingStarted);
					}
					new SaveRecordingTask(context, recording, mode).execute();
				}
				popup.dismiss();
			}
		});

		popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

	}

	/**
	 * Shows the non-cancelable progress dialog and starts the first TranscribeTask; later chunks
	 * are chained by the tasks themselves.
	 */
	protected void transcribe() {
		transcribeDialog = initTranscribeDialog();
	    transcribeDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		transcribeDialog.show();
		// A new attempt after a refused upload starts as a new one, not as failed.
		if (RecordingStatus.FAILED.equals(recording.getStatusEnum())) {
			recording.setStatus(RecordingStatus.NEW.getName());
		}
		new TranscribeTask(recording).execute();
	}

	/**
	 * The popup is built once and reused. Each opening reloads the three fields from the
	 * recording, so text typed before a Cancel is discarded.
	 */
	private void showNameNotePopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.window_name_and_note, null);

		if (popupWindow == null) {
			popupWindow = initNameNotePopupWindow(popupView);
		}
		// set values
		windowNameText.setText(recording.getName());
		windowOtherText.setText(recording.getOthers());
		windowNoteText.setText(recording.getNotes());

		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Save copies the fields into the recording and the title view; the database changes only on
	 * the next save.
	 */
	private PopupWindow initNameNotePopupWindow(View popupView) {
		final PopupWindow popup = new PopupWindow(popupView, screenWidth - ApplicationConstants.POPUP_WINDOW_MARGIN,
				LayoutParams.WRAP_CONTENT, true);
		windowNameText = (EditText) popupView
				.findViewById(R.id.window_namenote_name_text);
		windowOtherText = (EditText) popupView
				.findViewById(R.id.window_namenote_other_text);
		windowNoteText = (EditText) popupView
				.findViewById(R.id.window_namenote_note_text);
		Button cancelB = (Button) popupView
				.findViewById(R.id.window_namenote_cancel_button);
		cancelB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popup.dismiss();
			}
		});
		Button saveB = (Button) popupView
				.findViewById(R.id.window_namenote_save_button);
		saveB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = windowNameText.getText().toString();
				recorderTitle.setText(title);
				recording.setName(title);
				recording.setOthers(windowOtherText.getText().toString());
				recording.setNotes(windowNoteText.getText().toString());
				popup.dismiss();
			}
		});
		popup.setAnimationStyle(android.R.style.Animation_Dialog);
		return popup;
	}

	/**
	 * The stored status string must match a RecordingStatus constant name, or valueOf throws. A
	 * status not covered by the chain leaves the message empty.
	 */
	private void showStatusPopupWindow(Recording recording) {

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View popupView = inflater.inflate(R.layout.window_status, null);
		TextView statusText = (TextView) popupView
				.findViewById(R.id.window_status_text);
		String message = "";
		RecordingStatus status = RecordingStatus.valueOf(recording.getStatus());

		if (RecordingStatus.NEW.equals(status)) {
			message = "This file has not been uploaded.";
		} else if (RecordingStatus.PARTIAL.equals(status)) {
			message = "This file was partially uploaded. To continue the upload, tap Actions then 'Resume Transcribing'";
		} else if (RecordingStatus.COMPLETE.equals(status)) {
			message = "This file was uploaded successfully on "
					+ recording.getDateUploadedToString() + ".";
		} else if (RecordingStatus.FAILED.equals(status)) {
			message = "This file has failed to upload.";
		}
		statusText.setText(message);
		statusPopup = new PopupWindow(popupView, screenWidth - ApplicationConstants.POPUP_WINDOW_MARGIN,
				LayoutParams.WRAP_CONTENT, true);

		// Any touch delivered to the popup dismisses it and is consumed.
		statusPopup.setBackgroundDrawable(new BitmapDrawable());
		statusPopup.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				statusPopup.dismiss();
				return true;
			}
		});
		statusPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		statusPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	}

	/**
	 * A new recording is not inserted here; saveRecording inserts it on the first save.
	 */
	private Recording getRecording(Long id) {

		if (id != null) {
			return recordingDataSource.find(id);
		}
		return new Recording(recorderTitle.getText().toString());
	}

	/**
	 * The first save sets status NEW and the current date, inserts the row and keeps the new id.
	 * Later saves reopen the data source if onPause closed it, then update the row. The result is
	 * read back from the database, so callers must use the returned object, as both Actions
	 * handlers do.
	 */
	private Recording saveRecording(Recording recording) {
		if (recordingId == null) {
			recording.setStatus(RecordingStatus.NEW.getName());
			recording.setDateRecorded(new Date());
			recordingId = recordingDataSource.insert(recording);
		} else {
			if (!recordingDataSource.isOpen()) {
				recordingDataSource.open();
			}
			recordingDataSource.update(recording);
		}
		return recordingDataSource.find(recordingId);
	}

	/**
	 * Close works only while paused, so the dialog cannot be closed mid-upload. Pause only sets
	 * the flag: the running task still finishes its chunk, and its onPostExecute does not chain
	 * the next one. Send starts a new task for the current chunk.
	 */
	public Dialog initTranscribeDialog() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.window_transcribe, null);
		Builder builder = new AlertDialog.Builder(context);
		builder.setCustomTitle(createCustomTitle("Transcribe"));
		builder.setCancelable(false);
		builder.setView(view);

		windowProgressBar = (ProgressBar) view
				.findViewById(R.id.window_transcribe_progressbar);
		windowMessageText = (TextView) view
				.findViewById(R.id.window_transcribe_message);
		windowCloseButton = (Button) view
				.findViewById(R.id.window_transcribe_close_button);
		windowPauseButton = (Button) view
				.findViewById(R.id.window_transcribe_pause_button);

		windowCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isPaused) {
					transcribeDialog.dismiss();
				}
			}
		});

		windowPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isPaused) {
					new TranscribeTask(recording).execute();
				} else {
					windowMessageText.setText("Paused");
					isPaused = true;
				}
				// execute() runs onPreExecute before it returns, and onPreExecute clears isPaused,
				// so after Send this label reads "Pause" again.
				windowPauseButton.setText(isPaused ? "Send" : "Pause");
			}
		});
		return builder.create();
	}

	private View createCustomTitle(String text) {
		TextView title = new TextView(context);
		title.setText(text);
		title.setBackgroundColor(getResources().getColor(R.color.darkblue));
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		return title;
	}

	/**
	 * "Save and Transcribe" wins whenever changeTranscribeLabel is set. Otherwise COMPLETE gives
	 * "Transcribe Again", PARTIAL gives "Resume Transcribing", and any other status gives
	 * "Transcribe".
	 */
	private String getTranscribeMenuLabel(Recording recording) {
		return changeTranscribeLabel ? SAVE_AND_TRANSCRIBE : RecordingStatus.COMPLETE.equals(recording.getStatusEnum()) ? TRANSCRIBE_AGAIN : 
					  RecordingStatus.PARTIAL.equals(recording.getStatusEnum()) ? RESUME_TRANSCRIBING : TRANSCRIBE;
	}

	/**
	 * Sent as the app version field of every chunk upload.
	 */
	private String getAppVersion() {
		return "Dictate2Us for ANDROID - " + getString(R.string.version);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause: the activity's recording source is open only while the activity is
		// in the foreground.
		recordingDataSource.open();
	}

	@Override
	protected void onPause() {
		super.onPause();
		recordingDataSource.close();
	}

	// =======================================================================
	//
	// INNER CLASS | TRANSCRIBE TASK
	//
	// =======================================================================

	class TranscribeTask extends AsyncTask<Void, Recording, String> {

		/**
		 * CRC32 of the whole audio file. It is computed only when the recording has none yet, and
		 * is stored on the recording so that chained tasks and resumed uploads reuse it.
		 */
		final String fileHash;
		Recording recording;
		/**
		 * The chunk this task sends. It is deleted only after a successful send has been saved to
		 * the database.
		 */
		File chunk;
		/**
		 * Each task opens its own source in the constructor and closes it at the end of
		 * onPostExecute.
		 */
		private RecordingDataSource datasource;

		TranscribeTask(Recording r) {
			recording = r;
			fileHash = r.getFileHash() != null ? r.getFileHash()
					: ChecksumCRC32.getCRC32(new File(r.getFilePath()));
			recording.setFileHash(fileHash);
			datasource = new RecordingDataSource(context);
			datasource.open();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isPaused = false;
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = "";
			if (!ConnectionHelper.hasInternetConnection(context)) {
				response = "No Internet Connection";
			} else {
				try {
					// chunk file if not partial
					if (!recording.getStatusEnum().equals(
							RecordingStatus.PARTIAL)) {
						// Called with no values, because onProgressUpdate reads the task's
						// recording. With no total yet it shows the indeterminate "Preparing"
						// state.
						publishProgress();
						chunkFile(recording, datasource);
					}

					// setup chunk for sending
					int lastChunkSent = recording.getLastChunkSent();
					// Mirrors chunkFile's layout: lastChunkSent 0 gives folder "0" and file
					// "chunk1", and lastChunkSent 73 gives folder "1" and file "chunk74".
					chunk = new File(
							getChunksFolder(recording),
							(lastChunkSent / FILES_PER_FOLDER) + File.separator
									+ CHUNK_NAME + (lastChunkSent + 1));
					// debug purposes
					Log.d("Sending", "recordinghash:" + recordingHash + " | filehash: "
							+ fileHash + " | chunk: " + chunk.getName());
					System.out.println("start sent ? recordinghash:" + recordingHash + " | filehash: "
							+ fileHash + " | chunk: " + chunk.getName());
					FileDetails fileDetails = createFileDetails(recording, chunk);

					HttpMultipartPost post = new HttpMultipartPost();
					response = post.executeMultipartPost(chunk, fileDetails);
					
				} catch (Exception e) {
					System.out.println("my error - " + e.getClass().getName());
					System.out.println(e.getMessage());
					response = "error";
				}
			}

			return response;
		}

		@Override
		protected void onProgressUpdate(Recording... values) {
			super.onProgressUpdate(values);
			if (recording.getTotalChunks() == null
					|| recording.getTotalChunks() == 0) {
				windowMessageText.setText("Preparing files to upload..");
				windowProgressBar.setIndeterminate(true);
			} else {
				if (RecordingStatus.FAILED.getName().equals(
						recording.getStatus())) {
					windowMessageText.setText("Upload failed!");
					windowPauseButton.setVisibility(View.GONE);
					isPaused = true;
				} else if (checkIfComplete(recording)) {
					windowMessageText.setText("Upload Complete!");
				} else if (!isPaused) {
					windowMessageText.setText("Uploading file...");
				}
				windowProgressBar.setIndeterminate(false);
				windowProgressBar.setMax(recording.getTotalChunks());
				windowProgressBar.setProgress(recording.getLastChunkSent());
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result.contains(SUCCESS_ELEMENT)) {

				// update status and lastChunkSent
				recording.setLastChunkSent(recording.getLastChunkSent() + 1);
				publishProgress();

				// update status if complete
				if (checkIfComplete(recording)) {
					windowMessageText.setText("Upload Complete!");
					recording.setStatus(RecordingStatus.COMPLETE.getName());
					recording.setDateUploaded(new Date());
					deleteRecursive(getChunksFolder(recording));
					windowPauseButton.setVisibility(View.GONE);
					isPaused = true;
					try {
						Thread.sleep(2000);
						if (transcribeDialog.isShowing()) {
							transcribeDialog.dismiss();
						}
						RecorderActivity.this.finish();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					recording.setStatus(RecordingStatus.PARTIAL.getName());
				}

				// update recording
				if (datasource.update(recording) && chunk != null && chunk.exists()) {
					System.out.println("sent - " + chunk.getName() + " deleted / "
							+ recording.getTotalChunks());
					chunk.delete();
				}

				// send next chunk
				if (!isPaused) {
					new TranscribeTask(recording).execute();
				}

			} else if (result.contains(FAILED_ELEMENT)) {
				// The FAILED status is saved first, so publishProgress shows the failure and stops
				// offering Pause.
				recording.setStatus(RecordingStatus.FAILED.getName());
				datasource.update(recording);
				publishProgress();
			} else if (result.equals("complete")) {
				publishProgress();
				Toast.makeText(context,
						"Sending Failed! Trying to send a recording that is already uploaded",
						Toast.LENGTH_LONG).show();
				isPaused = true;
				windowPauseButton.setVisibility(View.INVISIBLE);
			} else {
				// Transport and other errors map to toasts. Every branch pauses and shows "Send";
				// because lastChunkSent did not advance, Send retries the same chunk.
				if (result.contains("NoHttpResponse")) {
					Toast.makeText(context,
							"The target server failed to respond.",
							Toast.LENGTH_LONG).show();
				} else if (result.contains("ConnectTimeout")) {
					Toast.makeText(context,
							"Connecting to server timed out.",
							Toast.LENGTH_LONG).show();
				} else if (result.contains("paused")) {
					Toast.makeText(context,
							"The target server failed to respond.",
							Toast.LENGTH_LONG).show();
				} else if (result.equals("No Internet Connection")) {
					Toast.makeText(context,
							"No Internet Connection Detected. Please check your connection settings.",
							Toast.LENGTH_LONG).show();
				} else if (result
						.equals("java.net.SocketTimeoutException")) {
					Toast.makeText(
							context,
							"It seems that the server did not respond over the alloted time of300 seconds.",
							Toast.LENGTH_LONG).show();
				} else if (result
						.equals("org.apache.http.NoHttpResponseException")) {
					Toast.makeText(context, "No response from server.",
							Toast.LENGTH_LONG).show();
				} else if (result
						.equals("java.net.UnknownHostException")) {
					Toast.makeText(context, "Unknown host exception",
							Toast.LENGTH_LONG).show();
				} else {
					Log.i("DEBUG MODE", result);
					Toast.makeText(context,
							"An error occured while uploading the file.",
							Toast.LENGTH_LONG).show();
				}
				isPaused = true;
				windowPauseButton.setText("Send");
				windowProgressBar.setIndeterminate(true);
				windowMessageText.setText("Paused");
			}
			// Closes only this task's source; a chained task opened its own in its constructor.
			datasource.close();
		}

		private boolean checkIfComplete(Recording recording) {
			// Complete when the sent count equals the total, for example 12 of 12.
			return recording.getLastChunkSent().longValue() == recording.getTotalChunks().longValue();
		}

		/**
		 * Example: a 1,200,000-byte file uses 500,000-byte chunks, giving two full chunks plus a
		 * 200,000-byte remainder, 3 in total. A 100,002-byte file uses 25,000-byte chunks, giving
		 * four full chunks plus a 2-byte fifth.
		 */
		private void chunkFile(Recording recording,
				RecordingDataSource datasource) throws Exception {

			File file = new File(recording.getFilePath());
			File chunksFolder = getChunksFolder(recording);
			long fileSize = file.length();
			int chunkSize = (int) (CHUNK_SIZE > fileSize ? fileSize / 4
					: CHUNK_SIZE);

			long numberOfChunks = fileSize / chunkSize;
			long lastChunkSize = fileSize % chunkSize;

			// create input streams
			FileInputStream fis = new FileInputStream(file);
			int totalChunks = 0;

			// create chunks
			byte[] chunk = new byte[chunkSize];
			// Full chunks are named chunk1 to chunkN after c. Their folder is chosen from the
			// count made so far, which equals c - 1.
			for (int c = 1; c <= numberOfChunks; c++) {
				fis.read(chunk);
				File dir = new File(chunksFolder, String.valueOf(totalChunks
						/ FILES_PER_FOLDER));
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File f = new File(dir, CHUNK_NAME + c);
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(chunk);
				System.out.println("created - " + f.getAbsolutePath());
				totalChunks++;
				fos.close();
			}
			// The remainder chunk takes the next number after the counter is incremented, for
			// example chunk3 in the 1,200,000-byte case.
			if (lastChunkSize > 0) {
				chunk = new byte[(int) lastChunkSize];
				fis.read(chunk);
				File dir = new File(chunksFolder, String.valueOf(totalChunks
						/ FILES_PER_FOLDER));
				if (!dir.exists()) {
					dir.mkdirs();
				}
				totalChunks++;
				File f = new File(dir, CHUNK_NAME + totalChunks);
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(chunk);
				System.out.println(" last created - " + f.getAbsolutePath());
				fos.close();
			}
			fis.close();
			// update chunks and datasource
			recording.setLastChunkSent(0);
			recording.setTotalChunks(totalChunks);
			datasource.update(recording);
			publishProgress();
		}

		/**
		 * The chunk number is 1-based (lastChunkSent + 1). Each chunk is sent whole, with offset
		 * 0, its own length and its CRC32 prefixed by "0x". The sent file hash is recordingHash
		 * followed by fileHash, so each chunk of one upload carries the same value. The user name
		 * and password come from the user loaded in initComponents.
		 */
		private FileDetails createFileDetails(Recording recording, File chunk) {

			if (recordingHash == null || recordingHash == "") {
				recordingHash = ChecksumCRC32.getCRC32String(recording.getId()
						+ DateConverter.convertToString(
								recording.getDateRecorded(),
								DateConverter.FORMAT_HASH_STRING));
			}
			String crc32 = "0x" + ChecksumCRC32.getCRC32(chunk);
			FileDetails fileDetails = new FileDetails();
			fileDetails.setUsername(user.getUsername());
			fileDetails.setPassword(user.getPassword());
			fileDetails.setChunkNumber(recording.getLastChunkSent() + 1);
			fileDetails.setChunkTotal(recording.getTotalChunks());
			fileDetails.setChunkSize(chunk.length());
			fileDetails.setChunkOffSet(0);
			fileDetails.setFileHash(recordingHash + fileHash);
			fileDetails.setFileFormat(".wav");
			fileDetails.setFileName(recording.getName());
			fileDetails.setCrc32(crc32);
			fileDetails.setDuration(recording.getLength());
			fileDetails.setAppVersion(getAppVersion());
			fileDetails.setWorktype(recording.getWorkType());
			fileDetails.setNotes(recording.getNotes());
			fileDetails.setOthers(recording.getOthers());
			return fileDetails;
		}
	}

	class SaveRecordingTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * 1 writes a new file through saveFile. 2 merges through combineWaveFile, and only when a
		 * temporary file exists. Any other value does nothing.
		 */
		private final int mode;
		private Context context;
		private Recording recording;
		private RecordingDataSource recordingDataSource;
		private ProgressDialog dialog;

		SaveRecordingTask(Context context, Recording recording, int mode) {
			this.context = context;
			this.recording = recording;
			this.mode = mode;
			recordingDataSource = new RecordingDataSource(context);
			recordingDataSource.open();
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context, null,
					"Saving file...");
			dialog.setCancelable(false);
		}

		@Override
		protected Void doInBackground(Void... voids) {

			if (1 == mode) {
				saveFile(recording);
			} else if (2 == mode) {
				if (tempFileName != null) {
					// If playback is running, the UI thread is asked to stop the player before
					// merging; the value 1 itself is not read.
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()){
						publishProgress(1);
					} 
					combineWaveFile(recording, false);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			stopPlayer();
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (recording != null) {
				if (StringHelper.isNotEmpty(recording.getFilePath())) {
					File file = new File(recording.getFilePath());
					recording.setSize(file.length());
					recording.setLength(AudioUtil.getAudioLength(file));
					recordingDataSource.update(recording);
					deleteTempFile();
					if (transcribeAfterSave){
						transcribe();
					} else {
						RecorderActivity.this.finish();
					}
				} else {
					if (1 == mode) {
						recordingDataSource.delete(recording);
					}
					Toast.makeText(context, "Save Failed!", Toast.LENGTH_LONG)
							.show();
				}
			}
			recordingDataSource.close();
		}
	}

	/**
	 * Depth-first, so children are removed before their directory; File.delete removes only empty
	 * directories.
	 */
	public void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	@Override
	public void onBackPressed() {
		confirmDiscard();
	}

}
