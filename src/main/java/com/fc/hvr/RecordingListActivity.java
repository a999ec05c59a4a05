/*
 * Lists the audio recordings found in the configured recording folder and plays them in an
 * on-screen player. refreshRecordingList scans the folder on a worker thread into
 * scannedRecordings, then on the UI thread copies the results into recordingList, which is the
 * list the adapter shows. Tapping a row loads that file into the single reused MediaPlayer.
 * selectedIndex tracks the loaded row, and the play, prev and next buttons, sorting and deletion
 * all keep it in step. progressRunnable, posted on mHandler, moves the seek bar and time labels,
 * and a long press opens a multi-select action mode for delete, share and select all.
 */
package com.fc.hvr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fc.hvr.adapter.RecordingAdapter;
import com.fc.hvr.db.DbHelper;
import com.fc.hvr.model.RecordingInfo;
import com.fc.hvr.services.VoiceRecorderService;
import com.fc.hvr.util.AudioHelper;
import com.fc.hvr.util.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class RecordingListActivity extends ActionBarBaseActivity implements
		MediaPlayer.OnCompletionListener, View.OnClickListener,
		AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, SeekBar.OnSeekBarChangeListener {

	RecordingAdapter recordingAdapter;
	MediaPlayer mediaPlayer;
	ArrayList<RecordingInfo> recordingList;
	/**
	 * Filled by the worker thread during a scan, then copied into recordingList on the UI thread.
	 */
	ArrayList<RecordingInfo> scannedRecordings;
	ListView listView;
	private AudioHelper audioHelper;
	DbHelper dbHelper;
	private ProgressBar progressBar;
	private TextView emptyView;
	private String recordingPath;
	// UI Components
	ImageButton playButton;
	private ImageButton nextButton;
	private ImageButton prevButton;
	TextView titleView;
	TextView remainTimeView;
	TextView elapsedTimeView;
	private LinearLayout playerLayout;
	SeekBar seekBar;
	Handler mHandler;
	/**
	 * Set in onPause and cleared in onResume; refreshRecordingList does nothing while it is true.
	 */
	boolean paused;

	/**
	 * -1 means no recording is loaded; the play, prev and next buttons ignore clicks in that
	 * state.
	 */
	private int selectedIndex = -1;
	/**
	 * Refreshed at the start of each scan; parseRecordingName uses it for the date text.
	 */
	SimpleDateFormat dateFormat;
	/**
	 * Set in onCreateActionMode so confirmDelete can end the mode after deleting; cleared in
	 * onDestroyActionMode.
	 */
	ActionMode actionMode = null;

	/**
	 * Interval in milliseconds at which progressRunnable reposts itself.
	 */
	int delay = 1; // 1 millisecond.

	// Update the action mode subtitle with the checked item count.
	private void updateSelectionSubtitle(ActionMode myActionMode) {
		int count = listView.getCheckedItemCount();
		myActionMode.setSubtitle("(" + count + ")");
	}

	// Prepare and play selected Audio
	private void playAudio(String audioSource, String label, String title,
			boolean autoPlay) {

		// Refuses to load the file the recorder service is writing, comparing paths
		// case-insensitively. The toast reads the row at selectedIndex, so callers must set
		// selectedIndex before calling.
		if (prefs.getCurrentRecordingPath().equalsIgnoreCase(audioSource)
				&& isServiceRunning(VoiceRecorderService.class)) {
			Toast.makeText(
					RecordingListActivity.this,
					getResources().getString(R.string.text_not_play)
							+ "\n"
							+ recordingList.get(selectedIndex).dateText,
					Toast.LENGTH_LONG).show();
			return;
		}
		try {
			// reset returns the player to idle, so setDataSource is legal whatever state the
			// previous file left it in.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(audioSource);
			mediaPlayer
					.setOnPreparedListener(new PreparedListener(this, title, autoPlay));
			// Preparation is asynchronous; PreparedListener receives the title and the autoPlay
			// flag and takes over once preparation finishes.
			mediaPlayer.prepareAsync();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Only I/O failures tell the user; the other two exceptions are only logged.
			Toast.makeText(this, R.string.text_not_loaded, Toast.LENGTH_LONG).show();
		}

	}

	private void sortByName(ArrayList<RecordingInfo> recordingsList) {
		Collections.sort(recordingsList, new Comparator<RecordingInfo>() {

			@Override
			public int compare(RecordingInfo lhs,
							   RecordingInfo rhs) {
				// Case-sensitive natural String order of the titles, sorted in place.
				return lhs.title.compareTo(rhs.title);
			}
		});
	}

	private void sortByDate(ArrayList<RecordingInfo> recordingsList) {
		Collections.sort(recordingsList, new Comparator<RecordingInfo>() {

			@Override
			public int compare(RecordingInfo lhs,
							   RecordingInfo rhs) {
				// Joins the formatted date and time strings and compares them as plain text, so
				// the order is the text order of those strings.
				return (lhs.dateText + lhs.timeText).compareTo(rhs.dateText + rhs.timeText);
			}
		});
	}

	final String formatTime(int millis) {
		// Whole minutes, then the seconds left over. Example: 125000 ms gives 2 minutes and 125 -
		// 120 = 5 seconds, so "02:05".
		return String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
						.toMinutes(millis)));
	}

	private void sortBySize(ArrayList<RecordingInfo> recordingsList) {
		Collections.sort(recordingsList, new Comparator<RecordingInfo>() {

			@Override
			public int compare(RecordingInfo lhs,
							   RecordingInfo rhs) {

				// Ascending by whole KB. Equal sizes compare as 0, and Collections.sort is stable,
				// so such rows keep their previous order.
				return lhs.sizeKb < rhs.sizeKb ? -1 : lhs.sizeKb == rhs.sizeKb ? 0 : 1;
			}

		});
	}

	// Toggle player state.
	private void togglePlayback() {
		seekBar.setEnabled(true);
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				playButton.setImageResource(R.drawable.player_play_btn);
			} else {
				mediaPlayer.start();
				playButton.setImageResource(R.drawable.player_pause_btn);

				// Every start posts progressRunnable again; cancelProgressUpdate removes all
				// posted copies.
				scheduleProgressUpdate();
			}

		} else {
			Toast.makeText(this, "No Audio Loaded", Toast.LENGTH_SHORT).show();
		}
	}

	final void scheduleProgressUpdate() {
		mHandler.postDelayed(progressRunnable, delay);
	}

	final void cancelProgressUpdate() {
		mHandler.removeCallbacks(progressRunnable);
	}

	/**
	 * Reposts itself every delay ms whether or not audio is playing, until cancelProgressUpdate
	 * removes it. It only touches the views while the player is playing.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			// Update UI and reschedule this runnable
			if (isPlaying()) {
				int currentPos = mediaPlayer.getCurrentPosition();
				seekBar.setProgress(currentPos);
				if (remainTimeView != null) {
					String textTime = formatTime(mediaPlayer.getDuration()
							- mediaPlayer.getCurrentPosition());
					// With less than one second left, the remaining time formats to "00:00", and
					// the full duration is shown instead. Example: duration 60000 and position
					// 59500 leave 500 ms, giving "00:00", so the label shows "01:00".
					if (textTime.equals("00:00")) {
						remainTimeView.setText(formatTime(mediaPlayer.getDuration()));
					} else {
						remainTimeView.setText(textTime);
					}
				}
				if (elapsedTimeView != null) {
					// The elapsed time is shown with a leading minus sign.
					elapsedTimeView.setText("-"
							+ formatTime(mediaPlayer.getCurrentPosition()));
				}
			}
			mHandler.postDelayed(progressRunnable, delay);
		}
	};

	// Show recording files
	final void refreshRecordingList() {
		if (!paused) {
			progressBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			playerLayout.setVisibility(View.GONE);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {

					// Runs off the UI thread and touches only scannedRecordings, the file system
					// and the database.
					scanRecordingFiles();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							if (scannedRecordings.size() > 0) {
								listView.setVisibility(View.VISIBLE);
								// recordingList backs the adapter, so it changes here on the UI
								// thread and is immediately followed by notifyDataSetChanged.
								recordingList.clear();
								recordingList.addAll(scannedRecordings);
								recordingAdapter.notifyDataSetChanged();
							} else {
								// With no scanned files, the player controls are hidden and the
								// title is cleared.
								emptyView.setVisibility(View.VISIBLE);
								playerLayout.setVisibility(View.GONE);
								listView.setVisibility(View.GONE);
								seekBar.setEnabled(false);
								playButton.setVisibility(View.GONE);
								titleView.setText(null);
							}

						}
					});

				}
			});
			thread.start();

		}
	}

	// Scan audio files in Folder and parse audio information.
	final void scanRecordingFiles() {

		// Cleared first so that a rescan does not append to the previous results.
		scannedRecordings.clear();
		dateFormat = Utils.getDateFormat();

		if (!TextUtils.isEmpty(recordingPath)) {

			File dir = new File(recordingPath);
			if (dir.isDirectory()) {
				// Keeps only names ending exactly in one of these extensions; the check is
				// case-sensitive.
				File[] files = dir.listFiles(new FilenameFilter() {
					private String[] exts = new String[] { ".mp4", ".3gp",
							".amr" };

					@Override
					public boolean accept(File dir, final String name) {
						boolean isAccept = false;
						for (String ext : exts) {
							if (name.endsWith(ext)) {
								isAccept = true;
								break;
							}
						}
						return isAccept;
					}
				});

				// listFiles returns null when the directory cannot be read, and nothing is added
				// in that case.
				if (files != null) {

					for (int i = 0; i < files.length; i++) {
						RecordingInfo recordingInfo = new RecordingInfo();
						recordingInfo.fileName = files[i].getName();
						String[] parts = parseRecordingName(recordingInfo.fileName);
						// Files whose names do not parse to a timestamp are left out of the list.
						if (parts != null) {

							recordingInfo.dateText = parts[0];
							recordingInfo.timeText = parts[1];

							RecordingInfo infoFromDB = dbHelper
									.findByFileName(recordingInfo.fileName);

							if (infoFromDB != null) {
								// The title comes from the database entry plus the extension.
								// Otherwise it is the default label numbered by i + 1, where i
								// counts all listed files including skipped ones; for example, the
								// third file listed gets "#3".
								recordingInfo.title = infoFromDB.title
										+ parts[2];
								recordingInfo.recordId = infoFromDB.recordId;

							} else {
								recordingInfo.title = getString(R.string.text_my_recording)
										+ " #" + (i + 1) + parts[2];
								recordingInfo.recordId = -1;
							}
							recordingInfo.filePath = files[i]
									.getAbsolutePath();
							// Integer division truncates. Example: 3,500,000 bytes gives 3417 KB,
							// which is at least 1024, so the size text becomes 3417 / 1024 = 3, "3
							// MB".
							recordingInfo.sizeKb = files[i].length() / 1024;

							if ((files[i].length() / 1024) >= 1024) {
								recordingInfo.sizeText = (files[i].length() / 1024)
										/ 1024 + " "
										+ getString(R.string.text_mb);
							} else {
								recordingInfo.sizeText = files[i].length() / 1024
										+ " "
										+ getString(R.string.text_kb);
							}

							scannedRecordings.add(recordingInfo);
						}
					}
				}

				// Code 1 sorts by date, 2 by size and 3 by name, matching the codes
				// onOptionsItemSelected stores. Any other value keeps the directory listing order.
				switch (prefs.getSortOrder()) {
					case 1:
						sortByDate(scannedRecordings);
						break;
					case 2:
						sortBySize(scannedRecordings);
						break;

					case 3:
						sortByName(scannedRecordings);
						break;
					default:
						break;
				}
			}
		}
	}

	// Alert dialog to confirm Delete all selected audios.
	private void confirmDelete() {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(
				RecordingListActivity.this);
		builder.setMessage(getString(R.string.text_delete));
		// The button labelled "No" is the positive button and only dismisses the dialog; the
		// negative "Yes" button performs the delete.
		builder.setPositiveButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// On HONEYCOMB and later, rows are removed from recordingList, the list the
				// adapter shows; older versions use scannedRecordings instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					deleteSelected(listView, recordingList, recordingAdapter);
				} else {
					deleteSelected(listView, scannedRecordings,
							recordingAdapter);
				}
				// Ending the mode triggers onDestroyActionMode, which clears the choice mode and
				// check marks.
				actionMode.finish();
				dialog.dismiss();
			}
		});

		// Show the AlertDialog
		AlertDialog dialog = builder.show();
		// must call show() prior to fetching text view
		TextView messageText = dialog
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);

	}

	// Release the MediaPlayer on back press.
	private void releasePlayer() {
		if (mediaPlayer != null) {
			// The player is stopped only if it is playing but released either way, and the
			// progress runnable is then removed.
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
		}
		cancelProgressUpdate();
	}

	// Get recording path from setting
	private void loadRecordingPath() {
		// This is the only place recordingPath is read, and it is called from onCreate.
		recordingPath = new PrefsStore(this).getRecordingDirectory();
	}
	// Check MediaPlayer state.
	private boolean isPlaying() {
		return (mediaPlayer != null && mediaPlayer.isPlaying());
	}

	// Parse recording name and return two formatted date strings and the extension.
	private String[] parseRecordingName(String recordingName) {
		// Returns the date text, time text and extension, or null when the name cannot be parsed.
		String[] parts = new String[3];

		if (TextUtils.isEmpty(recordingName)) {
			// For an empty or null name, both the date and the time hold the name as text and the
			// extension is empty.
			parts[0] = "" + recordingName;
			parts[1] = "" + recordingName;
			parts[2] = "";
		} else {
			try {
				// The marker is replaced with a space first. A name whose part before the first
				// dot then contains a space fails Long.parseLong and yields null.
				String normalizedName = recordingName.replace("B9B", " ");

				// The part before the first dot must be milliseconds since the epoch. For example,
				// "1500000000000.mp4" gives timestamp 1500000000000 and extension ".mp4". A name
				// with no dot makes indexOf return -1, substring throws, and the catch turns that
				// into null.
				String timeStampStr = normalizedName.substring(0,
						normalizedName.indexOf("."));

				String ext = normalizedName.substring(normalizedName
						.indexOf("."));

				long timestamp = Long.parseLong(timeStampStr);

				parts[0] = dateFormat.format(new Date(timestamp));
				parts[1] = Utils.getTimeFormat().format(new Date(timestamp));
				parts[2] = ext;

			} catch (NumberFormatException ex) {
				parts = null;
			} catch (Exception e) {
				parts = null;
			}
		}

		return parts;
	}

	/**
	 * Called after deletions. With no items left, it hides the player, forgets the loaded row by
	 * setting it to -1, and disables the seek bar.
	 */
	public void updateEmptyState(int itemCount, RecordingAdapter adapter) {
		if (adapter != null)
			adapter.notifyDataSetChanged();

		progressBar.setVisibility(View.GONE);
		if (itemCount <= 0) {
			playerLayout.setVisibility(View.GONE);
			selectedIndex = -1;
			seekBar.setEnabled(false);
		} else {
			playerLayout.setVisibility(View.VISIBLE);
		}
	}

	public void shareSelected(ListView listView,
							  ArrayList<RecordingInfo> recordingAudioInfos) {

		// SparseBooleanArray keeps its keys ascending, so the loop below finds the lowest checked
		// position first.
		SparseBooleanArray checkedItems = listView.getCheckedItemPositions();

		// Only one recording is shared; onPrepareActionMode removes the share action when more
		// than one row is checked.
		int position = -1;
		for (int i = 0; i < checkedItems.size(); i++) {
			if (checkedItems.valueAt(i)) {
				position = checkedItems.keyAt(i);
				break;
			} // if
		} // for
		if (position != -1) {
			final Intent shr = new Intent();
			shr.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shr.setAction(Intent.ACTION_SEND);
			shr.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shr.putExtra(
					Intent.EXTRA_STREAM,
					Uri.fromFile(new File(recordingAudioInfos.get(position).filePath)));
			shr.putExtra(Intent.EXTRA_TEXT, "Audio Name: "
					+ recordingAudioInfos.get(position).title);
			shr.setType("audio/mp3");
			startActivity(Intent.createChooser(shr, "Share..."));
		}

	}

	public void deleteSelected(ListView listView,
							   ArrayList<RecordingInfo> recordingAudioInfos,
							   RecordingAdapter adapter) {
		SparseBooleanArray checkedItems = listView.getCheckedItemPositions();

		// Walks backwards so that removing a row never shifts the positions still to be visited.
		// Example: with rows 1 and 3 checked, row 3 is removed first, and row 1 still points at
		// the right entry.
		for (int i = checkedItems.size() - 1; i >= 0; i--) {
			if (checkedItems.valueAt(i)) {

				int position = checkedItems.keyAt(i);
				System.out.println("postion checked " + position);
				// The file being recorded is not deleted; its row stays in the list.
				if (prefs.getCurrentRecordingPath().equalsIgnoreCase(
						recordingAudioInfos.get(position).filePath)
						&& isServiceRunning(VoiceRecorderService.class)) {
					Toast.makeText(
							RecordingListActivity.this,
							getResources().getString(R.string.text_not_deleted)
									+ "\n"
									+ recordingAudioInfos.get(position).dateText,
							Toast.LENGTH_LONG).show();
					continue;
				}
				File file = new File(recordingAudioInfos.get(position).filePath);
				if (file.delete()) {
					// The entry leaves the list only when the file was actually deleted, so the
					// list keeps matching the directory. A row removed before the loaded one moves
					// selectedIndex down with it, so prev and next stay inside the list.
					recordingAudioInfos.remove(position);
					if (position < selectedIndex)
						selectedIndex--;
				}
			} // if
		} // for
		// Runs once after the loop to redraw the list and update the player from the remaining
		// count.
		updateEmptyState(recordingAudioInfos.size(), adapter);
	}

	public void showRenameDialog(int position) {
		// Acts only when no rows are checked. It passes the title up to its last dot, which drops
		// the extension the scan appended.
		if (listView.getCheckedItemCount() <= 0) {
			RenameAudioDialog renameDialog = new RenameAudioDialog(this, this,
					recordingList
							.get(position).title.substring(
							0,
							recordingList
									.get(position).title.lastIndexOf(".")),
					position);
			renameDialog.show();
		}
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		/* Actions perform on selected audio from actionBar. */

		switch (item.getItemId()) {
			case R.id.action_delete:
				confirmDelete();
				break;
			case R.id.action_share:
				shareSelected(listView, recordingList);
				mode.finish();
				break;
			case R.id.action_select_all:

				// Checks every row; onItemCheckedStateChanged updates the subtitle for each one.
				for (int i = 0; i < listView.getAdapter().getCount(); i++) {
					listView.setItemChecked(i, true);
				}
				break;
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		// Releases the player before the activity finishes.
		releasePlayer();
		super.onBackPressed();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnImgPlay:
				// Ignored until a row has been loaded.
				if (selectedIndex != -1)
					togglePlayback();

				break;
			case R.id.btnImgPrev:
				if (selectedIndex != -1) {
					// Stays on the first row rather than wrapping around.
					if (selectedIndex > 0) {
						selectedIndex--;
						RecordingInfo recordingAudioInfo = recordingList
								.get(selectedIndex);
						// Passing isPlaying() as autoPlay means the new file starts only if the
						// current one was playing.
						playAudio(recordingAudioInfo.filePath,
								recordingAudioInfo.fileName,
								recordingAudioInfo.title, isPlaying());
					}
				}
				break;
			case R.id.btnImgNext:
				if (selectedIndex != -1) {
					// Stays on the last row rather than wrapping around.
					if (selectedIndex < recordingList.size() - 1) {
						selectedIndex++;
						RecordingInfo recordingAudioInfo = recordingList
								.get(selectedIndex);
						playAudio(recordingAudioInfo.filePath,
								recordingAudioInfo.fileName,
								recordingAudioInfo.title, isPlaying());

					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only resets the icon; the position and the progress runnable are left as they are.
		playButton.setImageResource(R.drawable.player_play_btn);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recorded_audio_activity);
		initToolbar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setSubtitle(getString(R.string.text_listen));

		emptyView = findViewById(R.id.tvEmptyView);
		progressBar = findViewById(R.id.pBar);
		listView = findViewById(R.id.lvRecord);
		// The list shows emptyView whenever its adapter has no rows.
		listView.setEmptyView(emptyView);
		listView.setOnItemLongClickListener(this);
		listView.setMultiChoiceModeListener(this);
		listView.setOnItemClickListener(this);
		dbHelper = new DbHelper(
				this);
		mHandler = new Handler();

		playButton = findViewById(R.id.btnImgPlay);
		seekBar = findViewById(R.id.seekBarPlayer);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setEnabled(false);
		titleView = findViewById(R.id.tvRecordTitle);
		prevButton = findViewById(R.id.btnImgPrev);
		nextButton = findViewById(R.id.btnImgNext);
		remainTimeView = findViewById(R.id.tvRemainTime);
		elapsedTimeView = findViewById(R.id.tvElapsedTime);
		playerLayout = findViewById(R.id.playerLayout);

		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		selectedIndex = -1;
		prevButton.setOnClickListener(this);
		// One MediaPlayer is reused for every file through reset in playAudio.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		audioHelper = new AudioHelper();

		loadAd();

		recordingList = new ArrayList<RecordingInfo>();
		scannedRecordings = new ArrayList<RecordingInfo>();

		// The adapter holds recordingList itself, so every change to that list needs
		// notifyDataSetChanged.
		recordingAdapter = new RecordingAdapter(this,
				recordingList);
		listView.setAdapter(recordingAdapter);

		// The path must be loaded before the refresh scans it.
		loadRecordingPath();
		titleView.setTextColor(getResources().getColor(
				R.color.gray));

		// paused is still false at this point, so the first scan runs.
		refreshRecordingList();
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
		mode.setTitle("Select Items");
		actionMode = mode;
		updateSelectionSubtitle(actionMode);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.recording_menu, menu);

		return true;
	}

	@Override
	protected void onDestroy() {
		// The runnable is removed before the player it queries is released.
		cancelProgressUpdate();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		if (actionMode != null) {
			actionMode = null;
			// Switching back to no choice mode makes taps play rows instead of checking them.
			// Setting the same adapter again redraws the rows without check marks.
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			listView.setAdapter(listView.getAdapter());

		}
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
										  long id, boolean checked) {

		// A count of 0 falls to the default case and reads "0 Items Selected". invalidate makes
		// onPrepareActionMode rebuild the menu for the new count.
		int selectCount = listView.getCheckedItemCount();
		switch (selectCount) {
			case 1:
				mode.setSubtitle("1 Item Selected");
				mode.invalidate();
				break;
			default:
				mode.setSubtitle("" + selectCount + " Items Selected");
				mode.invalidate();
				break;
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View view,
							int position, long id) {
		// position indexes recordingList in the order the adapter currently shows.
		selectedIndex = position;
		RecordingInfo recordingAudioInfo = recordingList
				.get(selectedIndex);
		playAudio(recordingAudioInfo.filePath,
				recordingAudioInfo.fileName,
				recordingAudioInfo.title, true);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent,
								   View view, int position, long id) {
		// In modal mode, checking a row starts the action mode through the listener set in
		// onCreate. Returning true keeps the press from also reaching onItemClick.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setItemChecked(position, true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A sort moves the loaded recording, so selectedIndex follows it to its new row.
		RecordingInfo loaded = selectedIndex >= 0 && selectedIndex < recordingList.size()
				? recordingList.get(selectedIndex) : null;

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;

			case R.id.action_sort_date:
				// The sort code is stored so that the next scan applies the same order.
				prefs.setSortOrder(1);
				// Lists of zero or one row need no sorting.
				if (recordingList.size() > 1) {
					sortByDate(recordingList);
					recordingAdapter.notifyDataSetChanged();
				}

				break;
			case R.id.action_sort_size:
				prefs.setSortOrder(2);
				if (recordingList.size() > 1) {
					sortBySize(recordingList);
					recordingAdapter.notifyDataSetChanged();
				}

				break;
			case R.id.action_sort_name:
				prefs.setSortOrder(3);
				if (recordingList.size() > 1) {
					sortByName(recordingList);
					recordingAdapter.notifyDataSetChanged();
				}

				break;
		}
		if (loaded != null)
			selectedIndex = recordingList.indexOf(loaded);

		return true;
	}

	@Override
	protected void onPause() {
		// Blocks future refreshes; playback is not stopped.
		paused = true;
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@SuppressWarnings("unused")
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		int checkedItemCount = listView.getCheckedItemCount();

		// With zero or one row checked, the menu is rebuilt with all three actions. With more,
		// share is removed, and going back to one restores it.
		if (checkedItemCount == 0 || checkedItemCount == 1) {
			menu.clear();
			menu.add(
					0,
					R.id.action_select_all,
					1,
					getResources().getString(R.string.action_select_all)).setIcon(
					R.drawable.ic_menu_selectall_holo_dark);
			menu.add(0, R.id.action_delete, 1,
					getResources().getString(R.string.action_delete))
					.setIcon(android.R.drawable.ic_menu_delete);
			menu.add(0, R.id.action_share, 3,
					getResources().getString(R.string.action_share)).setIcon(
					android.R.drawable.ic_menu_share);
		} else {

			menu.removeItem(R.id.action_share);

		}

		return true;
	}

	// Handle seekbar player.

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		// Only user drags seek. setProgress from progressRunnable passes fromUser as false, so it
		// does not seek the player back.
		if (fromUser && mediaPlayer != null) {
			mediaPlayer.seekTo(progress);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		// Allows refreshes again, but none is started here.
		paused = false;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Only logs; touch tracking does not pause progress updates.
		System.out.println("Start tracking touch");

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		System.out.println("Stop tracking touch");
	}


}
