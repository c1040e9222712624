package com.nd.android.u.image.asyncImageView;

/**
 * 图片下载请求的回调，DownImageTask经Handler在界面线程通知其结果
 */
public interface ImageRequest {
	void onImageDownStart();

	void onImageDownFail();

	void onImageDownSucc(ImageObject object);

	void onImageDownCancel();

	/** The picture was already on disk and decoded without downloading. */
	void onImageExist(ImageObject object);
}
