package com.nd.android.u.cloud.business;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a photo for an upload: from the camera (into a temporary file) or from the gallery (copied
 * into the same file). The activity hands its results to onActivityResult, which answers the
 * photo's file.
 */
public class PickedCameraPhoto {
	public static final int REQUEST_CAMERA = 3021;
	public static final int REQUEST_LIBRARY = 3022;
	private final Activity activity;
	private final File tempFile;

	public PickedCameraPhoto(Activity activity) {
		this(activity, null);
	}

	/** tempUri: the file of a capture started before the activity was recreated. */
	public PickedCameraPhoto(Activity activity, Uri tempUri) {
		this.activity = activity;
		tempFile = tempUri != null && tempUri.getPath() != null ? new File(tempUri.getPath())
				: new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(),
						"camera_" + System.currentTimeMillis() + ".jpg");
	}

	public Uri getTempUri() {
		return Uri.fromFile(tempFile);
	}

	public void openImageCaptureMenu() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	public void openPhotoLibraryMenu() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_LIBRARY);
	}

	/** The file of the photo taken or picked; null for another request or when none came. */
	public Uri onActivityResult(int requestCode, Intent data) {
		if (requestCode == REQUEST_CAMERA) {
			return tempFile.exists() ? getTempUri() : null;
		}
		if (requestCode != REQUEST_LIBRARY || data == null || data.getData() == null) {
			return null;
		}
		try {
			InputStream in = activity.getContentResolver().openInputStream(data.getData());
			if (in == null) {
				return null;
			}
			try {
				OutputStream out = new FileOutputStream(tempFile);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return getTempUri();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void deleTempCameraFile() {
		tempFile.delete();
	}
}
