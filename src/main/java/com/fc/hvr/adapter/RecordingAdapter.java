/*
 * Builds the recording list's rows from RecordingInfo items. Each row shows the item's title,
 * date, time and size texts, which are already formatted. Its rename button asks the hosting
 * RecordingListActivity to open the rename dialog for that row's position.
 */
package com.fc.hvr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fc.hvr.R;
import com.fc.hvr.RecordingListActivity;
import com.fc.hvr.model.RecordingInfo;

import java.util.ArrayList;

// The rows of the recording list: title, date, time, size and the rename control.
public class RecordingAdapter extends ArrayAdapter<RecordingInfo> {

	public RecordingAdapter(Context context, ArrayList<RecordingInfo> recordings) {
		super(context, R.layout.recording_row, recordings);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only a missing one is inflated, so every field
		// below must be set on each call or an earlier item's values would show.
		View row = convertView != null ? convertView : LayoutInflater.from(getContext())
				.inflate(R.layout.recording_row, parent, false);
		RecordingInfo recording = getItem(position);
		((TextView) row.findViewById(R.id.tvTitle)).setText(recording.title);
		((TextView) row.findViewById(R.id.tvDate)).setText(recording.dateText);
		((TextView) row.findViewById(R.id.tvTime)).setText(recording.timeText);
		((TextView) row.findViewById(R.id.tvSize)).setText(recording.sizeText);
		// The click casts the context, so the adapter works only inside a RecordingListActivity;
		// the listener is replaced on each bind, so it carries the current position.
		row.findViewById(R.id.btnRename).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RecordingListActivity) getContext()).showRenameDialog(position);
			}
		});
		return row;
	}
}
