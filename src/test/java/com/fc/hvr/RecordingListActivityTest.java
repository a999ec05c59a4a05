/*
 * Robolectric tests of RecordingListActivity, driven through its package-visible fields and
 * callbacks. Each test writes sized files named after millisecond timestamps into the app's
 * external files folder and registers a 10-second duration for each with ShadowMediaPlayer. It
 * then builds the activity with start() and waits until the scan's progress bar is hidden before
 * checking rows, playback, sorting, selection, deletion, sharing, renaming and the guard around
 * the file VoiceRecorderService writes. The main looper is idled after UI actions so that posted
 * work runs before the assertions.
 */
package com.fc.hvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fc.hvr.model.RecordingInfo;
import com.fc.hvr.services.VoiceRecorderService;
import com.fc.hvr.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingListActivityTest {

	/**
	 * T1 and T2 are 100 s apart, while T3 is 169,200,000 ms (47 hours) after T1, so T3 always
	 * falls on a later calendar date.
	 */
	private static final long T1 = 1700000000000L, T2 = 1700000100000L, T3 = 1700169200000L;

	private Application app;
	private File dir;
	private ActivityController<RecordingListActivity> controller;
	private RecordingListActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// No directory has been saved, so this is the folder PrefsStore reports by default and the
		// one the activity scans.
		dir = app.getExternalFilesDir(null);
	}

	@After
	public void tearDown() {
		// Closes the last started activity so its remaining lifecycle runs before the next test.
		if (controller != null) {
			controller.close();
		}
	}

	// A recording file of the given size that the host's MediaPlayer plays for 10 s.
	private File recording(long timestamp, String ext, long bytes) throws IOException {
		File file = new File(dir, timestamp + ext);
		// setLength gives the file an exact byte count, so its size text is predictable: 300 *
		// 1024 bytes shows as "300 KB".
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(bytes);
		}
		// MediaInfo(10000, 0) gives this path a duration of 10,000 ms and no preparation delay, so
		// prepare completes during the next looper idle.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
		return file;
	}

	private void start() throws InterruptedException {
		// Closing first lets a test call start() again and get a fresh activity that rescans and
		// rereads the saved sort order and titles.
		if (controller != null) {
			controller.close();
		}
		controller = Robolectric.buildActivity(RecordingListActivity.class).setup();
		activity = controller.get();
		waitForScan();
	}

	private void waitForScan() throws InterruptedException {
		View progress = activity.findViewById(R.id.pBar);
		// Polls up to 500 times at 10 ms, about 5 s, idling the main looper each time so results
		// posted from the scan can arrive and hide pBar. The final idle runs work posted after the
		// bar was hidden.
		for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			idle();
		}
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View row(int position) {
		// getChildAt indexes laid-out children, so it matches a list position only while the first
		// row is at the top, as it is for these short lists.
		return activity.listView.getChildAt(position);
	}

	private void tap(int position) {
		activity.listView.performItemClick(row(position), position, position);
		idle();
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<>();
		for (RecordingInfo info : activity.recordingList) {
			titles.add(info.title);
		}
		return titles;
	}

	private int indexOf(File file) {
		for (int i = 0; i < activity.recordingList.size(); i++) {
			if (activity.recordingList.get(i).filePath.equals(file.getAbsolutePath())) {
				return i;
			}
		}
		return -1;
	}

	private int imageOf(View button) {
		// getCreatedFromResId reports the drawable resource last set on the button, so the test
		// can compare it with R.drawable ids.
		return shadowOf(((android.widget.ImageButton) button).getDrawable()).getCreatedFromResId();
	}

	private void select(int... positions) {
		// The long press starts the action mode and checks the first position. The loop then
		// checks each given position, and checking the first again leaves it checked.
		activity.onItemLongClick(activity.listView, row(positions[0]), positions[0], positions[0]);
		for (int position : positions) {
			activity.listView.setItemChecked(position, true);
		}
		idle();
	}

	// Deletes the checked rows and answers the question with the button labelled answer.
	private AlertDialog delete(String answer) {
		activity.onActionItemClicked(activity.actionMode, new RoboMenuItem(R.id.action_delete));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The answer is looked for on the positive button, and the negative button is assumed
		// otherwise; the assertion below catches a wrong guess.
		int button = answer.equals(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText())
				? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
		assertEquals(answer, dialog.getButton(button).getText());
		dialog.getButton(button).performClick();
		idle();
		return dialog;
	}

	@Test
	public void listShowsTimestampedRecordingsOnly() throws Exception {
		recording(T1, ".mp4", 300 * 1024);
		recording(T2, ".3gp", 2 * 1024 * 1024);
		new File(dir, "notes.mp4").createNewFile();
		new File(dir, "readme.txt").createNewFile();
		start();

		assertEquals("Listen", activity.getActionBar().getSubtitle());
		assertEquals(2, activity.listView.getCount());
		// The default sort order keeps the scan's order, which this test does not fix, so first is
		// the row that holds the .mp4 file.
		int first = activity.recordingList.get(0).fileName.endsWith(".mp4") ? 0 : 1;
		View row = row(first);
		// The default title is "My Recording #" followed by one digit and the file's extension.
		assertTrue(((TextView) row.findViewById(R.id.tvTitle)).getText().toString()
				.matches("My Recording #\\d\\.mp4"));
		assertEquals(Utils.getDateFormat().format(new Date(T1)),
				((TextView) row.findViewById(R.id.tvDate)).getText().toString());
		assertEquals(Utils.getTimeFormat().format(new Date(T1)),
				((TextView) row.findViewById(R.id.tvTime)).getText().toString());
		// Sizes use 1024-based units: 300 * 1024 bytes reads "300 KB" and 2 * 1024 * 1024 reads "2
		// MB".
		assertEquals("300 KB", ((TextView) row.findViewById(R.id.tvSize)).getText().toString());
		assertEquals("2 MB", activity.recordingList.get(1 - first).sizeText);
		assertTrue(activity.recordingList.get(1 - first).title.endsWith(".3gp"));
		assertTrue(activity.adView.isShown());
	}

	@Test
	public void emptyFolderShowsEmptyView() throws Exception {
		start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmptyView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.playerLayout).getVisibility());
	}

	@Test
	public void tapPlaysAndPlayButtonPausesAndResumes() throws Exception {
		recording(T1, ".mp4", 1024);
		start();
		tap(0);

		assertTrue(activity.mediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.playerLayout).getVisibility());
		assertEquals(activity.recordingList.get(0).title, activity.titleView.getText());
		assertEquals(10000, activity.seekBar.getMax());
		assertEquals(R.drawable.player_pause_btn, imageOf(activity.playButton));
		// idleFor moves the looper clock 3 s and ShadowMediaPlayer's position follows it. Progress
		// is therefore near 3000 of 10000, and the labels read "-00:03" elapsed and "00:07"
		// remaining (10 − 3).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(activity.seekBar.getProgress() >= 2900);
		assertEquals("-00:03", activity.elapsedTimeView.getText().toString());
		assertEquals("00:07", activity.remainTimeView.getText().toString());

		// Both clicks happen at the same clock time, so no playback time is lost while paused.
		activity.playButton.performClick();
		assertFalse(activity.mediaPlayer.isPlaying());
		assertEquals(R.drawable.player_play_btn, imageOf(activity.playButton));
		activity.playButton.performClick();
		assertTrue(activity.mediaPlayer.isPlaying());

		// 3 s plus 8 s passes the 10 s duration, so playback completes and the icon returns to
		// play.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
		assertFalse(activity.mediaPlayer.isPlaying());
		assertEquals(R.drawable.player_play_btn, imageOf(activity.playButton));
	}

	@Test
	public void prevAndNextLoadNeighboursAndStopAtTheEnds() throws Exception {
		recording(T1, ".mp4", 1024);
		recording(T2, ".mp4", 2048);
		start();
		tap(0);
		activity.findViewById(R.id.btnImgPrev).performClick();
		idle();
		assertEquals(activity.recordingList.get(0).title, activity.titleView.getText());

		activity.findViewById(R.id.btnImgNext).performClick();
		idle();
		assertEquals(activity.recordingList.get(1).title, activity.titleView.getText());
		assertTrue(activity.mediaPlayer.isPlaying());
		activity.findViewById(R.id.btnImgNext).performClick();
		idle();
		assertEquals(activity.recordingList.get(1).title, activity.titleView.getText());

		activity.playButton.performClick();
		activity.findViewById(R.id.btnImgPrev).performClick();
		idle();
		assertEquals(activity.recordingList.get(0).title, activity.titleView.getText());
		assertFalse(activity.mediaPlayer.isPlaying());
		assertEquals(R.drawable.player_play_btn, imageOf(activity.playButton));
	}

	@Test
	public void draggingTheSeekBarMovesPlayback() throws Exception {
		recording(T1, ".mp4", 1024);
		start();
		tap(0);
		// fromUser true marks this as a drag, which seeks the player to 6000 ms.
		activity.onProgressChanged(activity.seekBar, 6000, true);
		idle();
		assertTrue(activity.mediaPlayer.getCurrentPosition() >= 6000);
	}

	@Test
	public void sortMenuReordersAndTheNextScanKeepsTheOrder() throws Exception {
		// Sizes 5, 1 and 3 KB make size order T2, T3, T1, which differs from date order T1, T2,
		// T3.
		recording(T1, ".mp4", 5 * 1024);
		recording(T2, ".mp4", 1024);
		recording(T3, ".mp4", 3 * 1024);
		start();
		RecordingInfo newest = activity.recordingList.get(indexOf(new File(dir, T3 + ".mp4")));
		// "A newest" sorts before the default "My Recording" titles, so name order must put T3's
		// file first.
		activity.dbHelper.saveTitle(newest, "A newest");

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_size));
		assertEquals("1 KB", activity.recordingList.get(0).sizeText);
		assertEquals("5 KB", activity.recordingList.get(2).sizeText);
		// Under size order, row 2 is T1's 5 KB file, which date order moves to row 0.
		tap(2);

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_date));
		assertEquals(T1 + ".mp4", activity.recordingList.get(0).fileName);
		assertEquals(T3 + ".mp4", activity.recordingList.get(2).fileName);
		// Next goes on from the loaded recording's new row.
		activity.findViewById(R.id.btnImgNext).performClick();
		idle();
		assertEquals(activity.recordingList.get(1).title, activity.titleView.getText());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_name));
		// The fresh activity gets name order only from the saved setting and the title only from
		// the database.
		start();
		List<String> sorted = titles();
		Collections.sort(sorted);
		assertEquals(sorted, titles());
		// The stored title "A newest" is shown with the file's extension appended.
		assertEquals("A newest.mp4", activity.recordingList.get(0).title);
	}

	@Test
	public void longPressSelectsAndSelectAllChecksEveryRow() throws Exception {
		recording(T1, ".mp4", 1024);
		recording(T2, ".mp4", 1024);
		recording(T3, ".mp4", 1024);
		start();
		// The long press checks row 1 and opens the action mode, whose subtitle counts the checked
		// rows, singular for one.
		activity.onItemLongClick(activity.listView, row(1), 1, 1);
		idle();
		assertEquals(1, activity.listView.getCheckedItemCount());
		assertTrue(activity.listView.isItemChecked(1));
		assertEquals("1 Item Selected", activity.actionMode.getSubtitle());

		activity.onActionItemClicked(activity.actionMode, new RoboMenuItem(R.id.action_select_all));
		assertEquals(3, activity.listView.getCheckedItemCount());
		assertEquals("3 Items Selected", activity.actionMode.getSubtitle());
	}

	@Test
	public void deleteAsksFirstAndYesDeletesTheCheckedFiles() throws Exception {
		File a = recording(T1, ".mp4", 1024);
		File b = recording(T2, ".mp4", 1024);
		File c = recording(T3, ".mp4", 1024);
		start();
		// Row 2 is loaded and playing before rows 0 and 1 are checked for deletion.
		tap(2);
		CharSequence playing = activity.titleView.getText();
		select(0, 1);

		// "No" removes nothing: both files remain, and so do all three rows.
		AlertDialog dialog = delete("No");
		assertEquals(app.getString(R.string.text_delete), shadowOf(dialog).getMessage());
		assertTrue(a.exists() && b.exists());
		assertEquals(3, activity.listView.getCount());

		// The rows before the playing one go; prev then finds it first in the list.
		delete("Yes");
		assertEquals(1, activity.listView.getCount());
		activity.findViewById(R.id.btnImgPrev).performClick();
		idle();
		assertEquals(playing, activity.titleView.getText());

		// Deleting the last row leaves no files, shows the empty view and hides the player.
		select(0);
		delete("Yes");
		assertFalse(a.exists() || b.exists() || c.exists());
		assertEquals(0, activity.listView.getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmptyView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.playerLayout).getVisibility());
	}

	@Test
	public void shareSendsTheFirstCheckedRecording() throws Exception {
		recording(T1, ".mp4", 1024);
		recording(T2, ".mp4", 1024);
		start();
		select(1);
		activity.onActionItemClicked(activity.actionMode, new RoboMenuItem(R.id.action_share));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/mp3", send.getType());
		RecordingInfo shared = activity.recordingList.get(1);
		assertEquals(Uri.fromFile(new File(shared.filePath)),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Audio Name: " + shared.title, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Opens the row's rename dialog, types the title and presses Save. It does not wait for the
	 * reload that follows, so callers call waitForScan.
	 */
	private void rename(int position, String title) {
		row(position).findViewById(R.id.btnRename).performClick();
		EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.etTitle);
		edit.setText(title);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
	}

	@Test
	public void renameStoresTheTitleAndASecondRenameUpdatesIt() throws Exception {
		recording(T1, ".mp4", 1024);
		start();
		row(0).findViewById(R.id.btnRename).performClick();
		EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.etTitle);
		// The dialog starts with the listed title minus its ".mp4" extension.
		assertEquals(activity.recordingList.get(0).title.replace(".mp4", ""),
				edit.getText().toString());

		rename(0, "Interview");
		waitForScan();
		assertEquals("Interview.mp4",
				((TextView) row(0).findViewById(R.id.tvTitle)).getText().toString());
		rename(0, "Talk");
		waitForScan();

		// After two renames, a fresh activity shows the last title, and the table holds one row
		// because the second save updated the first one's row.
		start();
		assertEquals("Talk.mp4", activity.recordingList.get(0).title);
		assertEquals(1, android.database.DatabaseUtils.queryNumEntries(
				activity.dbHelper.getReadableDatabase(), "recordings"));
	}

	@Test
	public void emptyTitleIsRefused() throws Exception {
		recording(T1, ".mp4", 1024);
		start();
		String title = activity.recordingList.get(0).title;
		// Two spaces trim to an empty title: a toast appears, the dialog stays open and the title
		// is unchanged.
		rename(0, "  ");
		waitForScan();
		assertEquals(app.getString(R.string.text_empty_title), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(title, activity.recordingList.get(0).title);
	}

	@Test
	public void fileBeingRecordedIsNeitherPlayedNorDeleted() throws Exception {
		ServiceController<VoiceRecorderService> service =
				Robolectric.buildService(VoiceRecorderService.class).create().startCommand(0, 1);
		File recorded = new File(new PrefsStore(app).getCurrentRecordingPath());
		assertEquals(dir, recorded.getParentFile());
		// Recreates the recorder's path as a 1024-byte file with a playable duration, named after
		// the same millisecond value.
		recording(Long.parseLong(recorded.getName().replace(".mp4", "")), ".mp4", 1024);
		File other = recording(T1, ".mp4", 1024);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, VoiceRecorderService.class);
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Listing the service as running makes the activity treat the current recording path as
		// busy.
		shadowOf(manager).setServices(Collections.singletonList(running));
		start();

		int busy = indexOf(recorded);
		tap(busy);
		assertFalse(activity.mediaPlayer.isPlaying());
		assertTrue(ShadowToast.getTextOfLatestToast()
				.startsWith(app.getString(R.string.text_not_play)));

		// Rows 0 and 1 are the two files in either order. Only the one not being recorded is
		// deleted, and a toast reports the other.
		select(0, 1);
		delete("Yes");
		assertTrue(ShadowToast.getTextOfLatestToast()
				.startsWith(app.getString(R.string.text_not_deleted)));
		assertTrue(recorded.exists());
		assertFalse(other.exists());
		assertEquals(1, activity.listView.getCount());

		service.destroy();
		// With the service gone from the running list, the former busy file plays like any other.
		shadowOf(manager).setServices(new ArrayList<ActivityManager.RunningServiceInfo>());
		tap(0);
		assertTrue(activity.mediaPlayer.isPlaying());
	}

	@Test
	public void homeAndBackReleaseThePlayerAndLeave() throws Exception {
		recording(T1, ".mp4", 1024);
		start();
		tap(0);
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());

		start();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());
	}
}
