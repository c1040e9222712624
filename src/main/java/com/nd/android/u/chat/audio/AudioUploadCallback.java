package com.nd.android.u.chat.audio;

/**
 * Told when an audio file's upload ends: result 0 ok, 1 failed; the stored file's name and size,
 * its key (fkey) and its url on the file service.
 */
public interface AudioUploadCallback {
	void callback(int result, String fileName, long fileSize, String fkey, String url);
}
