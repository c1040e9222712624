package com.nd.android.u.chat.audio;

import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.message.ImsMessage;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Uploads a recorded audio file to the file service (ofs/upload.php, under the user's UAP uid,
 * the file's owner in the messages) on a background thread, then tells the callback: 0 with the
 * stored file's name, size, key and address, or 1 when the upload failed.
 */
public class AudioUploadManager {
	private static final String TAG = "AudioUploadManager";
	private static AudioUploadManager instance = new AudioUploadManager();

	private AudioUploadManager() {
	}

	public static AudioUploadManager getInstance() {
		return instance;
	}

	public void upload(final File file, final AudioUploadCallback callback) {
		new Thread() {
			@Override
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					HttpPost post = new HttpPost(Configuration.getShareFileServiceUrl() + "ofs/upload.php");
					MultipartEntity entity = new MultipartEntity();
					entity.addPart("uid", new StringBody(String.valueOf(ChatConfiguration.mUapUid)));
					entity.addPart("file", new FileBody(file));
					post.setEntity(entity);
					HttpResponse response = client.execute(post);
					JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
					if (response.getStatusLine().getStatusCode() == 200 && json.optInt("code", -1) == 0) {
						callback.callback(0, json.getString("filename"), json.getLong("filesize"), json.getString("fkey"),
								Configuration.getShareFileServiceUrl() + json.getString("url"));
						return;
					}
					Log.w(TAG, "upload " + file + ": " + json);
				} catch (Exception e) {
					Log.w(TAG, "upload " + file + ": " + e);
				} finally {
					client.getConnectionManager().shutdown();
				}
				callback.callback(1, file.getName(), file.length(), "", "");
			}
		}.start();
	}

	/** One recording to many users: once uploaded, each gets it stored and sent. */
	public void uploadToMoreUser(ImsMessage msg, ArrayList<Long> fids) {
		upload(new File(msg.getAudioFileName()), new AudioUploadToMoreUserCallbackImpl(msg, fids));
	}
}
