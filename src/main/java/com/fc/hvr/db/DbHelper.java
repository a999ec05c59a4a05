package com.fc.hvr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fc.hvr.model.RecordingInfo;

// The titles given to recordings, one row per file name.
public class DbHelper extends SQLiteOpenHelper {

	private static final String TABLE = "recordings";

	public DbHelper(Context context) {
		super(context, "recordings.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " file_name TEXT NOT NULL UNIQUE, title TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// The saved recordId and title of a file, or null when it has none.
	public RecordingInfo findByFileName(String fileName) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "id", "title" },
				"file_name = ?", new String[] { fileName }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			RecordingInfo info = new RecordingInfo();
			info.recordId = cursor.getLong(0);
			info.title = cursor.getString(1);
			info.fileName = fileName;
			return info;
		} finally {
			cursor.close();
		}
	}

	// Stores the title of a recording: a new row when it has none yet (recordId -1).
	public void saveTitle(RecordingInfo recording, String title) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		if (recording.recordId == -1) {
			values.put("file_name", recording.fileName);
			recording.recordId = getWritableDatabase().insertOrThrow(TABLE, null, values);
		} else {
			getWritableDatabase().update(TABLE, values, "id = ?",
					new String[] { String.valueOf(recording.recordId) });
		}
	}
}
