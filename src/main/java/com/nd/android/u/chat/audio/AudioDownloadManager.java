/*
 * Downloads an audio message's file over HTTP, then stores the message in the one-to-one or the
 * group record table. Both public methods share download and return false without storing anything
 * when it fails. The single instance keeps no state between calls.
 */
package com.nd.android.u.chat.audio;

import android.util.Log;

import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.message.MessageReceiveHandler;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.MD5Arithmetic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a received audio message's file from the file service into the Audio folder (named
 * "androidVoice" + md5(url) + ".amr", as sent files are) and stores the message.
 */
public class AudioDownloadManager {
	private static final String TAG = "AudioDownloadManager";
	private static AudioDownloadManager instance = new AudioDownloadManager();

	private AudioDownloadManager() {
	}

	public static AudioDownloadManager getInstance() {
		return instance;
	}

	/** One-to-one: stored in uu_chatrecord, then handled as a received message (not notified). */
	public boolean doDownloadAudioAndSaveDB(ImsMessage msg) {
		// A failed download leaves the message unstored and the receive handler is not called.
		if (!download(msg)) {
			return false;
		}
		ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(MessageHelper.messageTOChatRecord(msg));
		MessageReceiveHandler.A2AMsgHandler(msg, false);
		return true;
	}

	/** Group: stored in uu_chatgrouprecord. */
	public boolean doDownloadGroupAudioAndSaveDB(ImsMessage msg) {
		if (!download(msg)) {
			return false;
		}
		ChatDaoFactory.getInstance().getChatGroupRecordDao().insertChatGroupRecord(MessageHelper.messageTOChatGroupRecord(msg));
		return true;
	}

	private boolean download(ImsMessage msg) {
		// A message without a generated id gets one here, before the record is built from it.
		if (msg.getGenerateId() == null) {
			msg.setGenerateId(CommUtil.generate());
		}
		try {
			// The same url always maps to the same file name, so downloading it a second time
			// overwrites the file.
			File file = new File(FileHelper.getBasePath("Audio"), "androidVoice" + MD5Arithmetic.getMd5(msg.getAudioUrl()) + ".amr");
			HttpURLConnection conn = (HttpURLConnection) new URL(msg.getAudioUrl()).openConnection();
			try {
				// Any status other than 200 counts as a failure, redirects included.
				if (conn.getResponseCode() != 200) {
					Log.w(TAG, msg.getAudioUrl() + ": " + conn.getResponseCode());
					return false;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					// The loop stops when read returns -1 at the end of the stream, and also on 0.
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			// The path is set only after the whole body has been copied, so the record built
			// afterwards points at the finished file.
			msg.setAudioFileName(file.getPath());
			return true;
		} catch (IOException e) {
			Log.w(TAG, msg.getAudioUrl() + ": " + e);
			return false;
		}
	}
}
