/*
 * Shows saved recordings in a list that can be switched to a category list, filtered by category,
 * played inline, or put into an edit mode for multi-select deletion. The list view is shared by
 * two adapters: RecordingListAdapter reads recordingList, and CategoryListAdapter reads
 * categoryList. Menu handlers and item clicks swap adapters, menus and click listeners on it. Edit
 * mode collects ids in deleteRecordingIdSet, which DeleteRecordingTask consumes in the background
 * before the list is reloaded. Both data sources are opened in onCreateView and onResume and
 * closed in onPause, so every query runs between those calls.
 */
package com.belrerel.android.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.android.activity.RecorderActivity;
import com.belrerel.android.activity.WebViewActivity;
import com.belrerel.android.constant.ApplicationConstants;
import com.belrerel.android.custom.Music;
import com.belrerel.android.database.datasource.CategoryDataSource;
import com.belrerel.android.database.datasource.RecordingDataSource;
import com.belrerel.android.entity.Category;
import com.belrerel.android.entity.Recording;
import com.belrerel.android.enums.RecordingStatus;
import com.belrerel.android.util.FileUtil;
import com.belrerel.android.util.StringHelper;
import com.belrerel.android.util.TimeConverter;
import com.belrerel.d2u.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecordingListFragment extends Fragment {

	private Context context;
	private Activity activity;

	private RecordingDataSource recordingDataSource;
	private CategoryDataSource categoryDataSource;
	/**
	 * Recordings currently shown; reloaded by category filter and read directly by
	 * RecordingListAdapter, so it must be reassigned before the adapter is rebuilt.
	 */
	private List<Recording> recordingList;
	private List<Category> categoryList;
	/**
	 * Ids chosen for deletion; stays null until edit() first creates it, which is why
	 * deleteRecording checks for null.
	 */
	private Set<Long> deleteRecordingIdSet;
	/**
	 * Category filter used by getRecordingListByCategory; negative values select the two synthetic
	 * categories rather than a stored category row.
	 */
	private long categoryId = ALL_RECORDINGS_ID;
	private ListView recordingListView;
	private CheckBox selectAllCheckBox;
	private Music music;
	/**
	 * Id of the recording loaded into music, used to decide between toggling pause and starting
	 * another recording.
	 */
	private long currentRecordingId;

	private LinearLayout counterRow;
	private TextView counterLabel;
	private TextView counterText;
	/**
	 * Synthetic category ids, kept negative so they cannot be confused with stored category ids.
	 */
	private static final long ALL_RECORDINGS_ID = -1;
	private static final long NOT_CATEGORISED_ID = -2;

	/**
	 * Filled by getScreenSize; each popup is this width minus the configured margin.
	 */
	private int screenWidth;

	/**
	 * Captured in onCreateOptionsMenu; until then inflateMenu does nothing.
	 */
	private Menu mainMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// The application context outlives the activity and is used for data sources, intents and
		// toasts.
		context = activity.getApplicationContext();
		setHasOptionsMenu(true);
	}

	/**
	 * Runs from onCreateView after recordingListView is found, because it sets the adapter on that
	 * view.
	 */
	private void initComponents() {
		recordingDataSource = new RecordingDataSource(context);
		categoryDataSource = new CategoryDataSource(context);
		recordingDataSource.open();
		categoryDataSource.open();

		String[] conditions = null;
		// This first list is ordered by id descending; onResume replaces it right away with the
		// list for categoryId.
		recordingList = recordingDataSource.findAllByFieldsWithOrder(true,
				"id DESC", conditions);

		recordingListView.setClickable(true);

		setRecordingAdapter(false);
		getScreenSize();
	}

	/**
	 * A fresh set on each entry to edit mode, so earlier selections are dropped.
	 */
	private void edit() {
		deleteRecordingIdSet = new HashSet<Long>();
		setRecordingAdapter(true);
		showCheckCountWindow();
	}

	public void cancelEdit() {
		counterRow.setVisibility(View.GONE);
		setRecordingAdapter(false);
	}

	/**
	 * Rebuilds the recording adapter, swaps the menu, and attaches item clicks only outside edit
	 * mode, so a tap in edit mode does not open the recorder.
	 */
	private void setRecordingAdapter(boolean isEdit) {
		inflateMenu(isEdit ? R.menu.delete : R.menu.jobs);
		recordingListView.setAdapter(new RecordingListAdapter(isEdit));

		// The category list's click listener is cleared here, so it does not linger once
		// recordings are shown again.
		recordingListView.setOnItemClickListener(null);
		if (!isEdit) {
			recordingListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(context, RecorderActivity.class);
					// The adapter's id is the recording id, as returned by
					// RecordingListAdapter.getItemId.
					intent.putExtra("RECORDING_ID", id);
					startActivityForResult(intent, ApplicationConstants.REQUEST_CODE_RECORDER);
				}
			});
		}
	}

	private void inflateMenu(int menu) {
		if (mainMenu != null) {
			mainMenu.clear();
			getActivity().getMenuInflater().inflate(menu, mainMenu);
		}
	}

	/**
	 * Also syncs the select-all box: it is checked when every listed recording is selected and
	 * unchecked when none are. For example, with 3 recordings, a count of 3 checks it, 0 unchecks
	 * it, and 1 or 2 leaves it as it was.
	 */
	private void updateRecordingCount(int count) {
		counterText.setText("(" + count + ") recording/s selected");
		if (recordingList.size() == deleteRecordingIdSet.size()) {
			// CompoundButton notifies its listener only when the state changes, so this reaches
			// the select-all listener only when the box was unchecked.
			selectAllCheckBox.setChecked(true);
		}
		if (deleteRecordingIdSet.size() == 0) {
			selectAllCheckBox.setChecked(false);
		}
	}
	
	/**
	 * Looks up the counter row's views on each entry to edit mode, then registers the listeners
	 * before the first count is shown.
	 */
	private void showCheckCountWindow() {
		counterRow.setVisibility(View.VISIBLE);

		counterLabel = (TextView) counterRow
				.findViewById(R.id.window_counter_label);
		counterText = (TextView) counterRow
				.findViewById(R.id.window_counter_text);
		selectAllCheckBox = (CheckBox) counterRow
				.findViewById(R.id.window_counter_checkbox);
		// Reset before the listener is attached, so leaving the box checked from an earlier edit
		// session does not select everything.
		selectAllCheckBox.setChecked(false);

		counterLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
			}
		});
		selectAllCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				System.out.println("22222222222222222222222222222222222222222");
				// Select-all replaces the selection rather than merging it: checked selects every
				// listed id, unchecked empties the set.
				deleteRecordingIdSet.clear();
				if (isChecked) {
					for (Recording recording : recordingList) {
						deleteRecordingIdSet.add(recording.getId());
					}
				}
				// Rebuilds the adapter so every row's checkbox reflects the new set.
				setRecordingAdapter(true);
				updateRecordingCount(deleteRecordingIdSet.size());
			}
		});

		updateRecordingCount(deleteRecordingIdSet.size());
	}

	protected void getScreenSize() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    screenWidth = size.x;       
	}
	
	/**
	 * Shows a popup for a new category name; empty names are ignored, and the popup stays open if
	 * the insert returns a negative id.
	 */
	private void addCategory() {
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getBaseContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.window_new_category,
				null);
		final PopupWindow categoryPopup = new PopupWindow(popupView,
				screenWidth - ApplicationConstants.POPUP_WINDOW_MARGIN, LayoutParams.WRAP_CONTENT, true);
		categoryPopup.setFocusable(true);

		final EditText nameText = (EditText) popupView
				.findViewById(R.id.window_category_name);
		Button cancelB = (Button) popupView
				.findViewById(R.id.window_category_cancel_button);
		Button saveB = (Button) popupView
				.findViewById(R.id.window_category_save_button);

		cancelB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				categoryPopup.dismiss();
			}
		});

		saveB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (nameText.getText().length() > 0) {
					long result = categoryDataSource.insert(new Category(nameText.getText().toString()));
					if (result > -1) {
						Toast.makeText(context,
								"Category added", Toast.LENGTH_SHORT).show();
						// Reloads categories and shows the category list, so the new entry appears
						// with its count.
						categoryList = categoryDataSource.findAll();
						recordingListView.setAdapter(new CategoryListAdapter());
						categoryPopup.dismiss();
					}
				}
			}
		});

		categoryPopup.showAtLocation(recordingListView, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Switches the shared list view to categories; tapping one sets categoryId from the adapter
	 * id, reloads recordings for it and returns to the normal recording view.
	 */
	private void showCategoryList() {
		categoryList = categoryDataSource.findAll();
        inflateMenu(R.menu.category);
		recordingListView.setAdapter(new CategoryListAdapter());
		
		recordingListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> adapter, View view,
				int pos, long id) {
				categoryId = id;
				getRecordingListByCategory();
				setRecordingAdapter(false);
		    }
		});	
	}

	/**
	 * Picks the query from categoryId. All Recordings loads every row, Not Categorised matches a
	 * null or zero category_id, and any other id matches that exact category_id. For example, id 5
	 * queries "category_id=5".
	 */
	private void getRecordingListByCategory() {
		if (ALL_RECORDINGS_ID == categoryId) {
			recordingList = recordingDataSource.findAll();
		}
		else if (NOT_CATEGORISED_ID == categoryId) {
			recordingList = recordingDataSource.findAllByFieldsWithOrder(true,
				"date_recorded", "category_id is null OR category_id=0");
		}
		else {
			recordingList = recordingDataSource.findAllByFieldsWithOrder(true,
				"date_recorded", "category_id=" + categoryId);
		}
	}
	
    private void deleteRecording() {
    	if (deleteRecordingIdSet != null) {
    		if (deleteRecordingIdSet.size() > 0) {
			    confirmDelete();
    		}
    	}
    }

    /**
     * Reuses the start-over popup layout with delete wording; only the yes button starts deletion.
     */
    private void confirmDelete() {
    	LayoutInflater layoutInflater = (LayoutInflater) getActivity().getBaseContext().
    		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View popupView = layoutInflater.inflate(
    			R.layout.window_start_over, null);
    	
    	final PopupWindow popup = new PopupWindow(
    			popupView, screenWidth - ApplicationConstants.POPUP_WINDOW_MARGIN, LayoutParams.WRAP_CONTENT, true);
    	
    	TextView title = (TextView) popupView.findViewById(R.id.window_start_over_title);
    	TextView text = (TextView) popupView.findViewById(R.id.window_start_over_text);
    	Button noB = (Button) popupView.findViewById(R.id.window_start_over_no_button);
    	Button yesB = (Button) popupView.findViewById(R.id.window_start_over_yes_button);
    	
    	// Picks singular or plural wording from the selection size, e.g. 1 gives "this file?" and
    	// 2 gives "these files?".
    	String s = (deleteRecordingIdSet.size() == 1) ? "this file?" : "these files?";
    	    	
    	title.setText("Delete Recordings");
    	text.setText("Are you sure you want to delete " + s);
    	
    	noB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popup.dismiss();
			}
    	});
    	yesB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popup.dismiss();
				// Deletion runs off the UI thread; the task reads deleteRecordingIdSet as it
				// stands at that moment.
				new DeleteRecordingTask().execute();
			}
    	});
    	
    	popup.setAnimationStyle(android.R.style.Animation_Dialog);
    	popup.showAtLocation(recordingListView, Gravity.CENTER, 0, 0);
    }

	/**
	 * Uses the same filters as getRecordingListByCategory, so a category's count matches the list
	 * it opens.
	 */
	private int getCategoryCount(final Category category) {
		if (ALL_RECORDINGS_ID == category.getId()) {
			return recordingDataSource.getTotalCount();
		}
		else if (NOT_CATEGORISED_ID == category.getId()) {
			return recordingDataSource.getCountByFilter("category_id is null OR category_id=0");
		}
		else {
			return recordingDataSource.getCountByFilter("category_id=" + category.getId());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_recording_list,
				container, false);

		recordingListView = (ListView) view.findViewById(R.id.recording_list);
		counterRow = (LinearLayout) view.findViewById(R.id.counter_row);
		// Registered so a long press on a category row can offer deletion; onCreateContextMenu
		// shows nothing for recording rows.
		registerForContextMenu(recordingListView);

		initComponents();
		
		return view;
	}

	/**
	 * Removes a category only when no recording has exactly that category_id; otherwise it shows
	 * an explanatory popup and leaves the data unchanged.
	 */
	private void deleteCategory(final long categoryId) {
		int count = recordingDataSource.getCountByFilter("category_id="
				+ categoryId);

		if (count > 0) {
			showPopupWindow();
		} else {
			Category category = categoryDataSource.find(categoryId);
			categoryDataSource.delete(category);

			categoryList = categoryDataSource.findAll();
	        inflateMenu(R.menu.category);
			recordingListView.setAdapter(new CategoryListAdapter());
		}
	}

	private void showPopupWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater
				.inflate(R.layout.window_status, null);

		TextView title = (TextView) popupView.findViewById(R.id.window_status_title);
		TextView statusText = (TextView) popupView.findViewById(R.id.window_status_text);
		
		title.setText("Cannot Delete Category");
		statusText.setText("This category has recordings in it. " +
				"To delete this category, delete or move the recordings to a new category first.");
		
		final PopupWindow popup = new PopupWindow(popupView,
				screenWidth - ApplicationConstants.POPUP_WINDOW_MARGIN,
				LayoutParams.WRAP_CONTENT, true);

		// A background drawable is set so the popup can react to touches; any touch then dismisses
		// it.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				popup.dismiss();
				return true;
			}
		});
		popup.setAnimationStyle(android.R.style.Animation_Dialog);
		popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Kept so inflateMenu can later replace the menu's contents when the mode changes.
		mainMenu = menu;
		inflater.inflate(R.menu.jobs, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled, including ids not listed below.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case R.id.menu_add:
			addCategory();
			break;
		case R.id.menu_delete:
			deleteRecording();
			break;
		case R.id.menu_cancel:
			cancelEdit();
			break;
		case R.id.menu_jobs:
			activity.startActivity(new Intent(context, WebViewActivity.class));
			break;
		case R.id.menu_category:
			showCategoryList();
			break;
		case R.id.menu_edit_recordings:
			edit();
			break;
		default:
			break;
		}
		return true;
	}
	
	// play recording
	private void playRecording(final Recording recording, final ImageView soundImage) {
		// A new player is created per recording; the caller disposes of any previous one first.
		music = new Music(recording.getFilePath(), soundImage);
		music.play();
		currentRecordingId = recording.getId();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenuInfo menuInfo) {
		if (recordingListView.getAdapter() instanceof CategoryListAdapter) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			// Positions 0 and 1 are the synthetic All Recordings and Not Categorised rows, so only
			// stored categories can be deleted.
			if (info.position > 1) {
				super.onCreateContextMenu(menu, view, menuInfo);
				menu.add("Delete");
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		// The menu is only built for category rows, so info.id is a stored category id.
		deleteCategory(info.id);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reopens what onPause closed, then reloads the list for the current categoryId, which
		// returns the screen to normal recording mode.
		recordingDataSource.open();
		categoryDataSource.open();

		getRecordingListByCategory();
		setRecordingAdapter(false);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Playback is released only if it is still playing; a paused player is kept along with
		// currentRecordingId.
		if (music != null && music.isPlaying()) {
			music.dispose();
			music = null;
		}
		recordingDataSource.close();
		categoryDataSource.close();
	}

	/**
	 * Puts the two synthetic categories ahead of categoryList as it stands when the adapter is
	 * built; later changes to the list need a new adapter.
	 */
	class CategoryListAdapter extends BaseAdapter {
		final List<Category> tempCategoryList = new ArrayList<Category>();

		public CategoryListAdapter() {
			tempCategoryList.add(new Category(ALL_RECORDINGS_ID, "All Recordings"));
			tempCategoryList.add(new Category(NOT_CATEGORISED_ID, "Not Categorised"));
			for (Category category : categoryList) {
				tempCategoryList.add(category);
			}
		}

		@Override
		public int getCount() {
			return tempCategoryList.size();
		}

		@Override
		public Category getItem(int pos) {
			return tempCategoryList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// For synthetic rows this returns -1 or -2, which the category click listener stores
			// in categoryId.
			return getItem(pos).getId();
		}

		private String getName(int position) {
			return getItem(position).getName();
		}

		@Override
		public View getView(int pos, View contentView, ViewGroup parent) {
			// Inflates a new row on every call without reusing contentView.
			LayoutInflater inflater = activity.getLayoutInflater();
			View row = inflater.inflate(R.layout.list_category, parent, false);

			TextView nameText = (TextView) row.findViewById(R.id.list_category_name);
			final TextView countText = (TextView) row.findViewById(R.id.list_category_count);

			nameText.setText(getName(pos));
			// Runs a count query for each row each time the row is drawn.
			countText.setText("(" + getCategoryCount(getItem(pos)) + ")");

			return row;
		}
	}

	/* list adapter class */
	class RecordingListAdapter extends BaseAdapter {
		/**
		 * Fixed for the adapter's lifetime; switching modes builds a new adapter instead of
		 * changing this.
		 */
		private boolean isEdit;

		RecordingListAdapter(boolean isEdit) {
			this.isEdit = isEdit;
		}

		@Override
		public int getCount() {
			return recordingList.size();
		}

		@Override
		public Recording getItem(int pos) {
			return recordingList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return getItem(pos).getId();
		}

		@Override
		public View getView(int pos, View contentView, ViewGroup parent) {
			LayoutInflater inflater = activity.getLayoutInflater();
			View row = inflater.inflate(R.layout.list, parent, false);
			
			final Recording recording = getItem(pos);
			TextView title = (TextView) row.findViewById(R.id.list_title);
			TextView datetime = (TextView) row
					.findViewById(R.id.list_datetime);
			TextView duration = (TextView) row
					.findViewById(R.id.list_duration);
			TextView size = (TextView) row.findViewById(R.id.list_size);
			final CheckBox cb = (CheckBox) row
					.findViewById(R.id.list_checkbox);
			final ImageView icon = (ImageView) row
					.findViewById(R.id.list_status_icon);
			final ImageView soundImage = (ImageView) row
					.findViewById(R.id.list_sound);

			// Captured per row so the checkbox listeners add and remove this recording's id.
			final Long recordingId = recording.getId();
			
			title.setText(recording.getName());
			datetime.setText(recording.getDateRecordedToString());
			duration.setText(TimeConverter.convertMillisToString(recording.getLength()));
			size.setText(FileUtil.convertFileSizeToString(recording.getSize()));
			// Edit mode shows the checkbox in place of the status icon.
			cb.setVisibility(isEdit ? View.VISIBLE: View.GONE);
			icon.setVisibility(isEdit ? View.GONE: View.VISIBLE);

			// Attached before setChecked below, so restoring a checked row passes through here
			// too; re-adding an id already in the set changes nothing.
			cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton view, boolean isChecked) {
					if (isChecked) {
						deleteRecordingIdSet.add(recordingId);
					} else if (deleteRecordingIdSet.contains(recordingId)) {
						deleteRecordingIdSet.remove(recordingId);
					}
					System.out.println("1111111111111111111111111111111111111");
					updateRecordingCount(deleteRecordingIdSet.size());
				}
			});

			// Restores a row's selection after the adapter is rebuilt, for example after
			// select-all.
			cb.setChecked(isEdit && deleteRecordingIdSet.contains(recordingId));
			
			cb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (cb.isChecked()) {
						deleteRecordingIdSet.add(recordingId);
					} else {
						deleteRecordingIdSet.remove(recordingId);
					}
					updateRecordingCount(deleteRecordingIdSet.size());
				}
			});

			soundImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// With no player, tapping starts this recording. Tapping the current recording
					// toggles pause and play, and tapping another disposes the old player first.
					if (music == null) {
						playRecording(recording, soundImage);
					}
					else {
						if (currentRecordingId == recording.getId()) {
							if (music.isPlaying()) {
								music.pause();
							} else {
								music.play();
							}
						}
						else {
							music.dispose();
							playRecording(recording, soundImage);
						}
					}
				}
			});
			
			// setBackground exists only from Jelly Bean on, so older versions use the deprecated
			// setter.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				// The stored status string must match a RecordingStatus constant name, because
				// valueOf throws for any other value.
				icon.setBackgroundDrawable(getResources().getDrawable(
					RecordingStatus.valueOf(recording.getStatus()).getResourceId()));
			}
			else {
				icon.setBackground(getResources().getDrawable(
					RecordingStatus.valueOf(recording.getStatus()).getResourceId()));
			}
			return row;
		}
	}

	/**
	 * Shows a progress dialog, deletes each selected recording's database row and then its file,
	 * and finally reloads the list on the UI thread.
	 */
	class DeleteRecordingTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getActivity(), null,
					"Deleting selected recording/s...");
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			for (Long recordingId : deleteRecordingIdSet) {
				// Each id was taken from the loaded list, so the row is expected to exist here.
				Recording recording = recordingDataSource.find(recordingId);
				String filePath = recording.getFilePath();
				
				// Files are removed only after their row is deleted, so a failed row delete keeps
				// its file.
				boolean success = recordingDataSource.delete(recording);
				if (success) {
				    Log.d("DeleteRecordingTask", "recording deleted: " + recording.getId());
					if (StringHelper.isNotEmpty(filePath)) {
						File file = new File(filePath);
						if (file.exists()) {
							file.delete(); // delete file itself
							// File.delete on a directory succeeds only when it is empty, so the
							// folder is kept if other files remain.
							file.getParentFile().delete(); // delete parent dir
				            Log.d("DeleteRecordingTask", file.getAbsolutePath() + " deleted");
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The list is reloaded for the current category before leaving edit mode rebuilds the
			// adapter on it and restores the normal menu.
			getRecordingListByCategory();
			cancelEdit();
			// Dismissed only if still showing, as the activity may have closed it already.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}
}
