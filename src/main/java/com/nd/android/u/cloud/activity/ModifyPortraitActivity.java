/*
 * Delegates camera, album and upload work to PortraitModify and reacts to its callbacks: setBitmap
 * when a picture is ready, succeedChanging when the upload is done. onActivityResult forwards
 * every result, so PortraitModify can read the captured or picked photo. The confirm button is
 * disabled during an upload and enabled again when a new picture arrives. onDestroy deletes the
 * temporary camera file.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.business.PortraitModify;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;

/**
 * Changes the signed-in user's portrait from the user's page: a photo from the camera or the
 * album is shown, confirm uploads it as the face and the show photo, and the screen ends with
 * RESULT_OK.
 */
public class ModifyPortraitActivity extends HeaderActivity implements PortraitModify.OnActivityListener {
	private ImageView mPortrait;
	private PortraitModify mModifier;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.activity_modify_portrait);
			initComponent();
			initEvent();
		}
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		// This activity serves both as the context and as the listener for PortraitModify's
		// callbacks.
		mModifier = new PortraitModify(this, this, null);
		mPortrait = (ImageView) findViewById(R.id.user_icon);
		// The current portrait shows until a new photo is picked.
		SimpleHeadImageLoader.display(mPortrait, GlobalVariable.getInstance().getUid());
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mModifier.openImageCaptureMenu();
			}
		});
		findViewById(R.id.select_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mModifier.openPhotoLibraryMenu();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded, whatever its request code.
		mModifier.myOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setBitmap() {
		mPortrait.setImageBitmap(mModifier.getAvatar());
		// A newly shown photo makes confirm usable again.
		rightBtn.setEnabled(true);
	}

	/** Confirm: uploads the picked photo. */
	@Override
	protected void rightBtnHandle() {
		// Disabled first so repeated taps cannot start a second upload.
		rightBtn.setEnabled(false);
		mModifier.updateImage();
	}

	@Override
	public void succeedChanging() {
		// Puts the uploaded bitmap into the head-image cache under the user's uid.
		OapApplication.getmProfileHeadImageCacheManager().changeUserImage(GlobalVariable.getInstance().getUid(),
				mModifier.getAvatar());
		// RESULT_OK tells the calling page the portrait changed.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		// The temporary camera file is deleted whether or not the change went through.
		mModifier.deleTempCameraFile();
		super.onDestroy();
	}
}
