package com.nd.android.u.chat.audio;

import android.content.Context;
import android.media.MediaRecorder;

import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

/**
 * A voice message taken from the microphone while the talk button is held: AMR into the chat's
 * Audio folder (the screens that send one: ChatActivity, SendMoreUserBaseChatActivity).
 */
public class VoiceRecorder {
	private MediaRecorder recorder;
	private File file;
	private long start;
	private long millis;

	public void start(Context context) {
		try {
			file = new File(FileHelper.getBasePath("Audio"), "androidVoice" + System.currentTimeMillis() + ".amr");
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getPath());
			recorder.prepare();
			recorder.start();
			start = System.currentTimeMillis();
		} catch (Exception e) {
			if (recorder != null) {
				recorder.release();
			}
			recorder = null;
			ToastUtils.display(context, "无法录音");
		}
	}

	/** The recording, or null when none was running; getMillis then tells how long it is. */
	public File stop() {
		if (recorder == null) {
			return null;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped before any sound was taken
		}
		recorder.release();
		recorder = null;
		millis = System.currentTimeMillis() - start;
		return file;
	}

	public long getMillis() {
		return millis;
	}
}
