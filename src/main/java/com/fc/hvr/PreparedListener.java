/*
 * Fills the list screen's player once MediaPlayer has prepared a recording: title, seek bar range
 * and both time labels, then the empty state from the list size. With autoPlay it starts playback,
 * shows the pause icon and schedules progress updates; otherwise it leaves playback stopped with
 * the play icon.
 */
package com.fc.hvr;

import android.media.MediaPlayer;
import android.view.View;

// Shows a prepared recording in the list screen's player and, with autoPlay, starts it.
public class PreparedListener implements MediaPlayer.OnPreparedListener {

	private final RecordingListActivity activity;
	private final String title;
	private final boolean autoPlay;

	public PreparedListener(RecordingListActivity activity, String title, boolean autoPlay) {
		this.activity = activity;
		this.title = title;
		this.autoPlay = autoPlay;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		activity.titleView.setText(title);
		activity.playButton.setVisibility(View.VISIBLE);
		activity.seekBar.setEnabled(true);
		// The seek bar's range is the duration in milliseconds, so its progress values are
		// playback positions.
		activity.seekBar.setMax(mp.getDuration());
		activity.seekBar.setProgress(0);
		activity.elapsedTimeView.setText("-" + activity.formatTime(0));
		activity.remainTimeView.setText(activity.formatTime(mp.getDuration()));
		activity.updateEmptyState(activity.recordingList.size(), null);
		if (autoPlay) {
			mp.start();
			activity.playButton.setImageResource(R.drawable.player_pause_btn);
			activity.scheduleProgressUpdate();
		} else {
			activity.playButton.setImageResource(R.drawable.player_play_btn);
		}
	}
}
