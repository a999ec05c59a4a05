/*
 * Started service that records the microphone as AAC in MPEG-4 into the configured recording
 * folder. It stores that path as the current recording only once recording has begun. While a
 * recorder exists, later start commands do nothing. Destroying the service stops and releases the
 * recorder.
 */
package com.fc.hvr.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;

import com.fc.hvr.PrefsStore;

import java.io.File;
import java.io.IOException;

// Records the microphone into <System.currentTimeMillis()>.mp4 in the recording folder and keeps
// that path as the current recording until it is destroyed.
public class VoiceRecorderService extends Service {

	private MediaRecorder recorder;

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only a start command that finds no recorder creates one, so repeated starts keep the
		// same file going.
		if (recorder == null) {
			PrefsStore prefs = new PrefsStore(this);
			String path = new File(prefs.getRecordingDirectory(),
					System.currentTimeMillis() + ".mp4").getAbsolutePath();
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(path);
			// The path is saved only after start succeeds. On IOException the recorder is released
			// and the service stops itself, leaving the saved path unchanged.
			try {
				recorder.prepare();
				recorder.start();
				prefs.setCurrentRecordingPath(path);
			} catch (IOException e) {
				e.printStackTrace();
				recorder.release();
				recorder = null;
				stopSelf();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
