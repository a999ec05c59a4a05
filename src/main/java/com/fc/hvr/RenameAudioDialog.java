/*
 * Dialog that edits a recording's title. The field starts with the given title; Save trims the
 * input and refuses an empty result with a toast, leaving the dialog open. Otherwise it stores the
 * title through the activity's DbHelper, closes, and makes the activity reload its list.
 */
package com.fc.hvr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

// Edits the title of one row's recording and stores it in the database.
public class RenameAudioDialog extends Dialog {

	public RenameAudioDialog(Context context, final RecordingListActivity activity,
			String title, final int position) {
		super(context);
		setTitle(R.string.text_rename);
		setContentView(R.layout.rename_dialog);
		final EditText titleEdit = findViewById(R.id.etTitle);
		titleEdit.setText(title);
		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newTitle = titleEdit.getText().toString().trim();
				if (newTitle.isEmpty()) {
					Toast.makeText(getContext(), R.string.text_empty_title, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// saveTitle inserts a row when the recording has none and updates it otherwise, so
				// renaming twice keeps one row.
				activity.dbHelper.saveTitle(activity.recordingList.get(position), newTitle);
				dismiss();
				activity.refreshRecordingList();
			}
		});
	}
}
