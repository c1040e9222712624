package com.nd.android.u.chat.audio;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one audio message at a time.
 */
public class AudioPlayer {
	private static AudioPlayer instance = new AudioPlayer();
	private MediaPlayer player;

	private AudioPlayer() {
	}

	public static AudioPlayer getInstance() {
		return instance;
	}

	/** Stops what plays and plays the file. */
	public synchronized void play(String fileName) throws IOException {
		stopPlay();
		player = new MediaPlayer();
		player.setDataSource(fileName);
		player.prepare();
		player.start();
	}

	public synchronized void stopPlay() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
