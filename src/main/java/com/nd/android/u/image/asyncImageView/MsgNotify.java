package com.nd.android.u.image.asyncImageView;

/**
 * 下载进度与结果通知，在下载线程上调用
 */
public interface MsgNotify {
	void notifySucc();

	void notifyFail();

	void notifyCancel();

	/** Bytes read so far (current) of the Content-Length (total). */
	void notify(int total, int current);
}
