package com.fc.hvr;

import android.content.Context;
import android.content.SharedPreferences;

// The app's settings, kept in SharedPreferences.
public class PrefsStore {

	private static final String KEY_RECORDING_DIRECTORY = "recording_directory";
	private static final String KEY_CURRENT_RECORDING_PATH = "current_recording_path";
	private static final String KEY_SORT_ORDER = "sort_order";

	private final Context context;
	private final SharedPreferences preferences;

	public PrefsStore(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	// The folder that recordings are written to and listed from; by default the app's own
	// external files folder.
	public String getRecordingDirectory() {
		return preferences.getString(KEY_RECORDING_DIRECTORY,
				context.getExternalFilesDir(null).getAbsolutePath());
	}

	// The file that VoiceRecorderService writes, or "".
	public String getCurrentRecordingPath() {
		return preferences.getString(KEY_CURRENT_RECORDING_PATH, "");
	}

	public void setCurrentRecordingPath(String path) {
		preferences.edit().putString(KEY_CURRENT_RECORDING_PATH, path).apply();
	}

	// 0: as listed, 1: by date, 2: by size, 3: by name.
	public int getSortOrder() {
		return preferences.getInt(KEY_SORT_ORDER, 0);
	}

	public void setSortOrder(int sortOrder) {
		preferences.edit().putInt(KEY_SORT_ORDER, sortOrder).apply();
	}
}
