/*
 * Walks the user through a first-login setup step where they pick a portrait by camera or from the
 * gallery. Capture and cropping are handed to PortraitModify, which calls setBitmap back with the
 * result. Each picked bitmap is mirrored into the FirstLoginOptionData singleton. That singleton
 * is reset on a fresh start, tracks this activity while it lives, and is read again in onResume.
 * The bitmaps and the camera file uri survive recreation through the bundle written in
 * onSaveInstanceState and read in onCreate. The header's right button stores the bitmaps and opens
 * FirstSetMyDetail.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.utils.SdCardUtils;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.business.PortraitModify;
import com.nd.android.u.cloud.data.FirstLoginOptionData;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;

/**
 * 初始化用户头像
 * 
 */
public class FirstSetMyPortrait extends HeaderActivity implements PortraitModify.OnActivityListener
{
	private static final String TAG = "FirstSetMyPortrait";
	
	private boolean m_bUsedSavedInstance = false;
	
	private ImageView m_ivPortrait;
	private TextView m_tvTitle;
	private Bitmap m_bmPortrait;
	private Bitmap m_bmShowPicture;//展示头像
	Button m_btnNextStep;//下一步
	private TextView tvHint;//提示
	private ImageView imageMask;//蒙板
	
	
	
	private Button m_btTakePhoto;
	private Button m_btSelectImage;
	private ImageView m_btnReturn;//返回
	

	/**
	 * Built in initComponent with this activity as both context and listener, and with the camera
	 * uri restored from the bundle (null on a fresh start).
	 */
	private PortraitModify mModifier;
	/**
	 * Only set from the saved bundle and refreshed from the modifier just before saving state.
	 */
	private Uri photoUri = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Restoring must happen before initComponent and initComponentValue: the first passes
		// photoUri to the new modifier and the second shows m_bmPortrait.
		if(savedInstanceState != null) {
			m_bUsedSavedInstance = true;
			String uriString = savedInstanceState.getString("photoUri");
			if (!TextUtils.isEmpty(uriString)) {
				photoUri = Uri.parse(uriString);
			}
			// Either bitmap is null if it was null when saved.
			m_bmPortrait = savedInstanceState.getParcelable(FirstLoginOptionData.getInstance().getPortraitKey());
			m_bmShowPicture = savedInstanceState.getParcelable(FirstLoginOptionData.getInstance().getShowPictureKey());
		}else{
			// The shared setup data is reset only on a fresh start, so a recreated screen keeps
			// the choices already collected.
			FirstLoginOptionData.getInstance().initData();
		}
		// Paired with removeActivity in onDestroy.
		FirstLoginOptionData.getInstance().addActivity(this);

		initComponent();
		initComponentValue();
		initEvent();
		
	}
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
    	if (super._onCreate(savedInstanceState)){
            setContentView(R.layout.first_set_my_portrait);
            initComponent();
            initComponentValue();
            initEvent();
        }
        return true;
	}
	
	/**
	 * 控件初始化
	 */
	@Override
	protected void initComponent() {
		super.initComponent();
		mModifier = new PortraitModify(this, this, photoUri);

		tvHint = (TextView) findViewById(R.id.upload_your_portrait);
		m_ivPortrait = (ImageView) findViewById(R.id.user_icon);
		imageMask = (ImageView) findViewById(R.id.imageMask);
		m_btTakePhoto = (Button)findViewById(R.id.take_photo);
		m_btSelectImage = (Button)findViewById(R.id.select_image);
		
		m_tvTitle = (TextView)findViewById(com.nd.weibo.R.id.header_text_title);
		m_btnReturn = (ImageView)findViewById(com.nd.weibo.R.id.header_btn_left);
		m_btnNextStep = (Button)findViewById(com.nd.weibo.R.id.header_btn_right);
	}
	
	/**
	 * 控件数值初始化
	 */
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		// A restored or picked bitmap wins; without one, the current user's head image is loaded
		// by uid.
		if(m_bmPortrait != null) {
			m_ivPortrait.setTag(null);
			m_ivPortrait.setImageBitmap(m_bmPortrait);
		} else {
			SimpleHeadImageLoader.display(m_ivPortrait, GlobalVariable.getInstance().getUid().longValue());
		}

		m_tvTitle.setText(getString(R.string.my_portrait_step_one_of_five));
		// This step hides the back button and turns the header's right button into "next".
		m_btnReturn.setVisibility(View.GONE);
		m_btnNextStep.setVisibility(View.VISIBLE);
		m_btnNextStep.setText(getString(R.string.next_step));
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		m_btnNextStep.setOnClickListener(myOnclicklistener);
		imageMask.setOnClickListener(myOnclicklistener);
		m_btTakePhoto.setOnClickListener(myOnclicklistener);
		m_btSelectImage.setOnClickListener(myOnclicklistener);
	}
	
	/**
	 * 选择上传照片的方式
	 */
	public void createInsertPhotoDialog() {
		// Only the mask's dialog path checks for an SD card; the take-photo and select-image
		// buttons call the modifier directly.
		if (!SdCardUtils.isSdCardExist()) {
			ToastUtils.display(this, "没有检测到SD卡，不能修改图片");
			return;
		}
		
		final CharSequence[] items = { "相机拍摄", "手机相册"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("上传照片");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The item index follows the order of items: 0 opens the camera and 1 opens the
				// album. Failures are only logged, and String.valueOf turns a null message into
				// "null".
				switch (item) {
				case 0:
					try {
						mModifier.openImageCaptureMenu();
					} catch (Exception e) {
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					break;
				case 1:
					try {
						mModifier.openPhotoLibraryMenu();
					} catch (Exception e) {
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					break;
				default:
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * 保存头像，进入下一步设置
	 */
	private void SaveDataAndGo() {
		// Either bitmap may still be null if nothing was picked. This activity is not finished, so
		// it stays below the next step.
		FirstLoginOptionData.getInstance().setPortraitBitmap(m_bmPortrait);
		FirstLoginOptionData.getInstance().setShowPicture(m_bmShowPicture);
		Intent intent = new Intent();
		intent.setClass(this, FirstSetMyDetail.class);
		startActivity(intent);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent paramIntent)
    {
        // Only successful results reach the modifier, so a cancelled camera or gallery pick leaves
        // the current portrait as it was.
        if ( resultCode == RESULT_OK )
            mModifier.myOnActivityResult(requestCode, resultCode, paramIntent);
    }

    @Override
    public void onResume() {
		// Re-reads the shared portrait so a value stored while this screen was hidden is shown; a
		// null value keeps what is displayed.
		Bitmap portrait = FirstLoginOptionData.getInstance().getPortraitBitmap();
		if(portrait != null) {
			m_bmPortrait = portrait;
			m_ivPortrait.setImageBitmap(m_bmPortrait);
		}
        super.onResume();
    }
    
    @Override
    public void setBitmap(){
    	// Modifier callback after a pick. The avatar replaces the shown and shared portrait only
    	// when it is non-null, but the large show picture is stored even when null.
    	if(mModifier != null){
    		
    		m_bmPortrait = mModifier.getAvatar();
    		if (m_bmPortrait!=null)
    		{
				m_ivPortrait.setTag(null);
				m_ivPortrait.setImageBitmap(mModifier.getAvatar());
	    		FirstLoginOptionData.getInstance().setPortraitBitmap(m_bmPortrait);
    		}
    		
    		m_bmShowPicture = mModifier.getShowAvatarBig();
    		FirstLoginOptionData.getInstance().setShowPicture(m_bmShowPicture);
    	}
    	
    	
    }
    
	@Override
	public void succeedChanging() {
		finish();
	}

    protected View.OnClickListener myOnclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// The header's right button id comes from the weibo resources, the others from this
        	// app's layout.
        	int id = v.getId();
            switch (id) {
            	case R.id.take_photo:
            		mModifier.openImageCaptureMenu();
            		break;
            	case R.id.select_image:
            		mModifier.openPhotoLibraryMenu();
            		break;
            	case R.id.imageMask:
            		createInsertPhotoDialog();
            		break;
                case com.nd.weibo.R.id.header_btn_right:
            		SaveDataAndGo();
                	break;
            }
        }
    };


	@Override
	protected void onDestroy() {
		// Unregistered first, so the shared data no longer holds this activity while the rest of
		// teardown runs.
		FirstLoginOptionData.getInstance().removeActivity(this);
		// Deletes the modifier's temporary camera file when this step goes away, not when it is
		// recreated.
		if (isFinishing()) {
			mModifier.deleTempCameraFile();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under the same keys that onCreate reads. photoUri is the modifier's camera file,
		// so a capture started before recreation is found afterwards.
		outState.putParcelable(FirstLoginOptionData.getInstance().getPortraitKey(), m_bmPortrait);
		outState.putParcelable(FirstLoginOptionData.getInstance().getShowPictureKey(), m_bmShowPicture);
		photoUri = mModifier.getPhotoUri();
		if(photoUri != null){
			outState.putString("photoUri", photoUri.toString());
		}
		super.onSaveInstanceState(outState);
	}

}
