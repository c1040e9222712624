package com.nd.android.u.cloud.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;

import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.http.HttpException;

import java.io.ByteArrayOutputStream;

/**
 * Changes the user's portrait: picks a photo (camera or gallery), makes the face (100x100) and the
 * show photo (at most 150x200) of it, and uploads both. The handler given for an upload gets 0
 * when it succeeded, 1 when it failed.
 */
public class PortraitModify {

	/** The screen that changes the portrait. */
	public interface OnActivityListener {
		/** The face and show photo of a picked photo are ready. */
		void setBitmap();

		/** The upload succeeded. */
		void succeedChanging();
	}

	private final Activity activity;
	private final OnActivityListener listener;
	private PickedCameraPhoto picker;
	private Bitmap avatar;
	private Bitmap showAvatarBig;
	private Handler handler;

	/** For picking: photoUri is the file of a capture started before, or null. */
	public PortraitModify(Activity activity, OnActivityListener listener, Uri photoUri) {
		this.activity = activity;
		this.listener = listener;
		picker = new PickedCameraPhoto(activity, photoUri);
	}

	/** For the upload of a face and show photo made before. */
	public PortraitModify(Activity activity, OnActivityListener listener, Bitmap avatar, Bitmap showAvatarBig,
			Handler handler) {
		this.activity = activity;
		this.listener = listener;
		this.avatar = avatar;
		this.showAvatarBig = showAvatarBig;
		this.handler = handler;
	}

	public void openImageCaptureMenu() {
		picker.openImageCaptureMenu();
	}

	public void openPhotoLibraryMenu() {
		picker.openPhotoLibraryMenu();
	}

	/** Takes the photo of a camera or gallery result and tells the listener. */
	public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Uri uri = picker.onActivityResult(requestCode, data);
		Bitmap photo = uri == null ? null : BitmapFactory.decodeFile(uri.getPath());
		if (photo == null) {
			return;
		}
		avatar = Bitmap.createScaledBitmap(photo, 100, 100, true);
		float scale = Math.min(150f / photo.getWidth(), 200f / photo.getHeight());
		showAvatarBig = scale >= 1 ? photo : Bitmap.createScaledBitmap(photo,
				Math.max(1, (int) (photo.getWidth() * scale)), Math.max(1, (int) (photo.getHeight() * scale)), true);
		listener.setBitmap();
	}

	/** Uploads the face (and the show photo when there is one) in the background. */
	public void updateImage() {
		new Thread() {
			@Override
			public void run() {
				boolean ok;
				try {
					OapRequestProcessImpl.getInstance().modifyImage(
							encode(Bitmap.createScaledBitmap(avatar, 40, 40, true)), encode(avatar));
					if (showAvatarBig != null) {
						String show = encode(showAvatarBig);
						new OapImageSupportCom().modifyShow(show, show);
					}
					ok = true;
				} catch (HttpException e) {
					e.printStackTrace();
					ok = false;
				}
				final boolean succeeded = ok;
				if (handler != null) {
					handler.sendEmptyMessage(succeeded ? 0 : 1);
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (succeeded) {
							listener.succeedChanging();
						}
					}
				});
			}
		}.start();
	}

	private static String encode(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public Bitmap getAvatar() {
		return avatar;
	}

	public Bitmap getShowAvatarBig() {
		return showAvatarBig;
	}

	/** The file a camera capture goes to, for the screen to keep across its recreation. */
	public Uri getPhotoUri() {
		return picker == null ? null : picker.getTempUri();
	}

	public void deleTempCameraFile() {
		if (picker != null) {
			picker.deleTempCameraFile();
		}
	}
}
