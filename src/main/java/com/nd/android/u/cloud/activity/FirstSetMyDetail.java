/*
 * First-login step two: collects portrait, birthday, native place and gender, then saves them to
 * the server and the local user table. On creation it fetches the user's third-party profile in
 * the background, stores it locally, and fills the form from it. On Finish, the portrait is
 * uploaded first if one was chosen; the handler's success message then triggers CommitToServer.
 * Without a portrait, CommitToServer starts directly. FirstLoginOptionData is the shared state
 * across the first-login pages: it holds the chosen portrait and values, the keys for saved
 * instance state, and the list of open pages that is closed once the save succeeds.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.SdCardUtils;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.business.PortraitModify;
import com.nd.android.u.cloud.data.FirstLoginOptionData;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.cloud.ui.dialog.DlgSetBirthday;
import com.nd.android.u.cloud.ui.dialog.DlgSetNativePlace;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.image.asyncImageView.DownUtils;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.sina.Utils;
import com.nd.weibo.buss.type.PersonThirdInfo;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一次使用设置资料
 */

public class FirstSetMyDetail extends HeaderActivity implements
		DlgSetBirthday.OnDlgBirthDismissListener,
		DlgSetNativePlace.OnDlgNativePlaceDismissListener,
		PortraitModify.OnActivityListener {
	private static final String TAG = "FirstSetMyDetail";

	private PortraitModify mModifier;
	private ImageView m_ivPortrait;
	private ImageView imageMask;	// 上传图片的遮罩
	
	RadioGroup rgGender;
	RadioButton rbMale;
	RadioButton rbFeMale;

	/**
	 * 页头控件
	 */
	TextView m_tvTitle;
	Button m_btnFinish;

	RelativeLayout m_rlBornDate;
	TextView m_tvBornDate;
	TextView tvBirthday;

	RelativeLayout m_rlNativePlace;
	TextView m_tvNativePlace;
	TextView tvNative;

	String m_strErrMsg;
	private Uri photoUri = null;
	private boolean m_bUsedSavedInstance = false;

	// "0" 未设置，"1" 男，"2" 女
	private String m_gender = "0";
	/**
	 * Captured when the page is created; GetDate compares picked birthdays against this moment,
	 * not the time of the pick.
	 */
	private Calendar g_calendar  = Calendar.getInstance();
	

	private Bitmap m_bmPortrait;
	private Bitmap m_bmShowPicture;
	private String m_strBirthay;
	private String m_strProvince;
	private String m_strCity;

	private ProgressDialog m_dialog;
	
	/**
	 * 第三方信息
	 */
	private PersonThirdInfo m_personThirdInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_set_my_detail);
		
		// A restored bundle sets m_bUsedSavedInstance, so initComponentValue shows these saved
		// values instead of the freshly fetched third-party ones.
		if (savedInstanceState != null) {
			m_bUsedSavedInstance = true;
			String uriString = savedInstanceState.getString("photoUri");
			if (! TextUtils.isEmpty(uriString)) {
				photoUri = Uri.parse(uriString);
			}
			m_bmPortrait = (Bitmap)savedInstanceState.getParcelable(FirstLoginOptionData.getInstance().getPortraitKey());
			m_bmShowPicture = (Bitmap)savedInstanceState.getParcelable(FirstLoginOptionData.getInstance().getShowPictureKey());
			m_strBirthay = savedInstanceState.getString(FirstLoginOptionData.getInstance().getBirthdayKey());
			m_strProvince = savedInstanceState.getString(FirstLoginOptionData.getInstance().getProvinceKey());
			m_strCity  = savedInstanceState.getString(FirstLoginOptionData.getInstance().getCityKey());
			m_gender = savedInstanceState.getString(FirstLoginOptionData.getInstance().getGengerKey());
		}
		
		// Registration lets finishAllActivity close this page after a successful save; onDestroy
		// removes it again.
		FirstLoginOptionData.getInstance().addActivity(this);		
		initComponent();
		initEvent();
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		rbMale = (RadioButton)findViewById(R.id.rbMale);
		// Giving the two buttons ids 1 and 2 makes the RadioGroup's checkedId equal the gender
		// code, so onCheckedChanged can pass it straight to setGender.
		rbMale.setId(1);
		rbFeMale = (RadioButton)findViewById(R.id.rbfeMale);
		rbFeMale.setId(2);
		rgGender = (RadioGroup)findViewById(R.id.rgGender);
		rgGender.clearCheck();
		// photoUri is non-null here only when restored from onSaveInstanceState, so a camera
		// capture started before recreation stays tied to the same file.
		mModifier = new PortraitModify(this, this, photoUri);
		m_ivPortrait = (ImageView) findViewById(R.id.my_head_portrait);
		imageMask = (ImageView)this.findViewById(R.id.imageMask);
		
		
		// 页头
		m_tvTitle = (TextView) findViewById(com.nd.weibo.R.id.header_text_title);

		// 生日
		m_rlBornDate = (RelativeLayout) findViewById(R.id.my_contact_rl_birtyday);
		m_tvBornDate = (TextView) findViewById(R.id.my_contact_tx_birtyday);
		tvBirthday = (TextView)findViewById(R.id.my_contact_title_birtyday);

		// 籍贯
		m_rlNativePlace = (RelativeLayout) findViewById(R.id.my_contact_rl_native_place);
		m_tvNativePlace = (TextView) findViewById(R.id.my_contact_tx_hometown);
		tvNative = (TextView)findViewById(R.id.my_contact_title_hometown);
		
		// 完成
		m_btnFinish = (Button) findViewById(com.nd.weibo.R.id.header_btn_right);
		m_btnFinish.setVisibility(View.VISIBLE);

		// 用户详情
		m_user = GlobalVariable.getInstance().getCurrentUser();

		m_tvTitle.setText(getString(R.string.my_detail_step_two_of_five));
		m_btnFinish.setText(R.string.finish);
		
		DownUtils.setFileRoot("160");

		// Starts the background fetch; the form values are filled only when that task succeeds.
		getPersonThirdInfo();
	}
	
	/**
	 * 获得第三方资料
	 */
	private void getPersonThirdInfo() {
		ProgressTask task = new ProgressTask(this, R.string.getting_contact) {

			@Override
			protected Integer doInBackground(Void... params) {
				// Runs off the UI thread. A null result skips the local write, and
				// initComponentValue then shows only the portrait.
				m_personThirdInfo = NdWeiboManager.getInstance(FirstSetMyDetail.this)
						.getPersonThirdInfo(GlobalVariable.getInstance().getUid());
				
				if (m_personThirdInfo != null) {
					JSONObject jsonToWrite = m_personThirdInfo.getJsonObject();
					BindUser userToWrite = new BindUser(jsonToWrite);
					DaoFactory.getInstance().getUserInfoDAO().updateUserInfo(userToWrite);
				}
				
				return 0;
			}

			@Override
			protected void doSuccess() {
				// initComponentValue is reached only through this success path, not from onCreate
				// directly.
				initComponentValue();
			}
			
		};
		task.execute();
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();

		if (! m_bUsedSavedInstance) {
			// Without a restored bundle, the portrait comes from FirstLoginOptionData, which
			// setBitmap fills after a photo is picked.
			m_bmPortrait = FirstLoginOptionData.getInstance().getPortraitBitmap();
		}
		
		// 显示头像
		if (m_bmPortrait != null) {
			// Clearing the tag before setting the bitmap keeps the picked portrait as the image
			// shown, rather than the account's stored head image.
			m_ivPortrait.setTag(null);
			m_ivPortrait.setImageBitmap(m_bmPortrait);
		} else {
			SimpleHeadImageLoader.display(m_ivPortrait, GlobalVariable.getInstance().getUid().longValue());
		}
		
		// 显示第三方资料
		if (m_personThirdInfo != null) {
			m_tvBornDate.setText(m_personThirdInfo.getBirthDay());
			m_tvNativePlace.setText(m_personThirdInfo.getProvince() + m_personThirdInfo.getCity());
			
			
			// The third-party text set just above is overwritten with the saved values after
			// recreation. Otherwise the third-party values become the working fields and set the
			// gender buttons.
			if (m_bUsedSavedInstance) {
				m_tvBornDate.setText(m_strBirthay);
				m_tvNativePlace.setText(m_strProvince + m_strCity);
			} else {
				m_bmShowPicture = FirstLoginOptionData.getInstance().getShowPicture();
				m_strBirthay = m_personThirdInfo.getBirthDay();
				m_strProvince = m_personThirdInfo.getProvince();
				m_strCity = m_personThirdInfo.getCity(); 
				setGender(m_personThirdInfo.getGender() + "");
			}
		}
	}
	
	/**
	 * Any value other than "1" or "2" resets to "0" (unset). For example, clearCheck reports
	 * checkedId -1, which becomes "-1" and so "0"; AllHaveSet then blocks Finish.
	 */
	private void setGender(String gender) {
		if ("2".equals(gender)) {
			rbFeMale.setChecked(true);
			rbMale.setChecked(false);
			m_gender = "2";
		} else if ("1".equals(gender)) {
			rbFeMale.setChecked(false);
			rbMale.setChecked(true);
			m_gender = "1";
		} else {
			rbFeMale.setChecked(false);
			rbMale.setChecked(false);
			m_gender = "0";
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();

		imageMask.setOnClickListener(detailOnClick);
		m_btnFinish.setOnClickListener(detailOnClick);
		m_rlBornDate.setOnClickListener(detailOnClick);
		m_rlNativePlace.setOnClickListener(detailOnClick);
		rbMale.setOnClickListener(detailOnClick);
		rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FirstSetMyDetail.this.setGender(checkedId + "");				
			}
		});
	}

	/**
	 * The Finish case validates first and shows a progress dialog; that dialog being non-null
	 * later tells the handler that an upload is in progress.
	 */
	protected View.OnClickListener detailOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageMask:
				createInsertPhotoDialog();
				break;
			case R.id.my_contact_rl_birtyday:
				setBirthday();
				break;
			case R.id.my_contact_rl_native_place:
				setNativePlace();
				break;
			case com.nd.weibo.R.id.header_btn_right:
				if (AllHaveSet()) {
					m_dialog = ProgressDialog.show(FirstSetMyDetail.this,
							"提示", "正在保存用户信息...", true);
					m_dialog.show();
					uploadPortrait();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives the portrait-upload result passed to PortraitModify: what 0 continues with the
	 * profile commit, what 1 reports failure and closes the dialog. Messages are ignored until
	 * Finish has created m_dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (m_dialog != null) {
				switch (msg.what) {
				// 上传成功
				case 0:
					commitOtherDataToServer();
					break;
				// 上传失败
				case 1:
					ToastUtils.display(FirstSetMyDetail.this,
							"非常抱歉，您提交的信息被外星生物劫持意外丢失，请再试一次!");
					Log.e(TAG, "引导页上传头像失败!");
					m_dialog.dismiss();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * 上传头像
	 */
	private void uploadPortrait() {
		// 上传到服务器中
		if (m_bmPortrait != null) {
			// The upload result arrives asynchronously through handler, so the commit does not
			// start here in this branch.
			PortraitModify modifier = new PortraitModify(this, this,
					m_bmPortrait, m_bmShowPicture, handler);
			modifier.updateImage();
		} else {
			commitOtherDataToServer();
		}
	}
	
	/**
	 * 提交任务
	 */
	protected GenericTask m_CommitTask;
	protected TaskListener commitTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (m_dialog != null) {
				m_dialog.cancel();
				m_dialog.dismiss();
			}

			// On success the app opens the next step (tags, step 3 of 5), then closes every page
			// registered with FirstLoginOptionData.
			if (result == TaskResult.OK) {
				ToastUtils.display(FirstSetMyDetail.this, "保存用户信息成功!");
				// 跳转到下一步
				finshAndGo();	
				FirstLoginOptionData.getInstance().finishAllActivity();
			} else if (result == TaskResult.CANCELLED) {
				ToastUtils.display(FirstSetMyDetail.this,
						"对不起，当前网络不可用，请确认后再提交!");
			} else {
				ToastUtils
						.display(
								FirstSetMyDetail.this,
								"非常抱歉，您提交的信息被外星生物劫持意外丢失，请再试一次!");
			}
		}
	};

	/**
	 * 提交信息到服务器
	 */
	private void commitOtherDataToServer() {
		// A new task starts only when none is running, so a repeated Finish or upload message does
		// not send the profile twice.
		if (m_CommitTask == null
				|| m_CommitTask.getStatus() != AsyncTask.Status.RUNNING) {
			m_CommitTask = new CommitToServer();
			m_CommitTask
					.setListener(this.commitTaskListener);
			TaskParams params = new TaskParams();
			m_CommitTask.execute(new TaskParams[] { params });
		}
	}

	/**
	 * 私有类设置基本资料
	 */
	private class CommitToServer extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			JSONObject json = new JSONObject();
			// The birthday is re-read from the view because the third-party text or GetDate may
			// have changed it since m_strBirthay was last set.
			m_strBirthay = m_tvBornDate.getText().toString();
			
			try {
				json.put("thirdinfo[bday]", m_strBirthay);
				json.put("thirdinfo[home_province]", m_strProvince);
				json.put("thirdinfo[home_city]", m_strCity);
				json.put("thirdinfo[gender]", m_gender);
			} catch (JSONException e) {
				return TaskResult.FAILED;
			}

			// The network check comes after the JSON is built. No network gives CANCELLED, and a
			// server refusal gives FAILED; in both cases the local user is left unchanged.
			if (!Utils.isNetAvailable(FirstSetMyDetail.this)) {
				return TaskResult.CANCELLED;
			} else if (!NdWeiboManager.getInstance(FirstSetMyDetail.this)
					.changePersonThirdInfo(json)) {
				return TaskResult.FAILED;
			} else {
				// 刷新
				m_user.setBirthday(m_strBirthay);
				m_user.setAddr(m_strProvince + m_strCity);
				m_user.setGender(m_gender);
				DaoFactory.getInstance().getUserInfoDAO()
						.updateUserInfo(m_user);
				WeiBoModuler.setVersion();
			}
			return TaskResult.OK;
		}
	}
	
	private void finshAndGo() {
		FirstLoginOptionData.getInstance().setBirthday(m_strBirthay);
		FirstLoginOptionData.getInstance().setProvince(m_strProvince);
		FirstLoginOptionData.getInstance().setCity(m_strCity);
		Intent intent = new Intent();
		// PersonalityTag is the next page in the first-login flow, opened here before this page
		// and the other registered pages are closed.
		intent.setClass(FirstSetMyDetail.this, PersonalityTag.class);
		startActivity(intent);
	}
	
	/**
	 * 用户的详细信息
	 */
	protected BindUser m_user;
	
	public void createInsertPhotoDialog() {
		// 判断SD卡存在与否
		if (!SdCardUtils.isSdCardExist()) {
			ToastUtils.display(FirstSetMyDetail.this, "没有检测到SD卡，不能修改图片");
		} else {
			final CharSequence[] items = { "相机拍摄", "手机相册" };
			AlertDialog.Builder builder = new AlertDialog.Builder(FirstSetMyDetail.this);
			builder.setTitle("上传照片");
			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int item) {
					// Item 0 is the camera and item 1 the gallery. The chosen image returns
					// through onActivityResult and then setBitmap; failures are only logged.
					switch (item) {
					case 0:
						try {
							mModifier.openImageCaptureMenu();
						} catch (Exception e) {
							Log.e(TAG, e.getMessage());
						}
						break;
					case 1:
						try {
							mModifier.openPhotoLibraryMenu();
						} catch (Exception e) {
							Log.e(TAG, e.getMessage());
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
	}
	
	/**
	 * 判断是否已经设置所有的信息
	 * @return
	 */
	private boolean AllHaveSet() {
		boolean bResult = false;
		// Checks run in order birthday, native place, gender, and only the first missing value is
		// reported; whitespace-only text counts as empty.
		if ("".equals(m_tvBornDate.getText().toString().trim())) {
			ToastUtils.display(this , this.getString(R.string.err_msg_set_birthday));
		} else if("".equals(m_tvNativePlace.getText().toString().trim())) {
			ToastUtils.display(this , this.getString(R.string.err_msg_set_hometown));
		} else if (m_gender.equals("0")) {
	    	ToastUtils.display(this, this.getString(R.string.err_msg_set_gender));
	    } else {
			bResult = true;
		}
		return bResult;
	}
		
	/**
	 * 设置生日
	 */
	private void setBirthday() {
		// 如果已经有保存的信息，则设置初始日期为保存的日期
		String strBirthday = m_tvBornDate.getText().toString();
		DlgSetBirthday dlg = new DlgSetBirthday(this, strBirthday, R.style.Style_Self_Info_Dlg);
		dlg.setOnAfterDismissListener(this);
		dlg.show();
	}
	
	/**
	 * 设置籍贯
	 */
	private void setNativePlace() {
		DlgSetNativePlace dlg = new DlgSetNativePlace(this, R.style.Style_Self_Info_Dlg);
		dlg.setOnAfterDismissListener(this);
		dlg.show();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	public void GetDate(int iYear, int iMonth, int iDay) {
		// 页面的资料不能大于当前时间
		int ciCurrentYear = g_calendar.get(Calendar.YEAR);
		int ciCurrentMonth = g_calendar.get(Calendar.MONTH) + 1;
		int ciCurrentDay = g_calendar.get(Calendar.DAY_OF_MONTH);
		if (iYear > ciCurrentYear) {
			ToastUtils.display(this, "生日大于当前日期");
		}
		else if ((iYear == ciCurrentYear) && (iMonth > ciCurrentMonth)) {
			ToastUtils.display(this, "生日大于当前日期");
		}
		else if ((iYear == ciCurrentYear) 
				&& (iMonth == ciCurrentMonth) 
				&& (iDay > ciCurrentDay)) {
			ToastUtils.display(this, "生日大于当前日期");
		}
		else {
			// Month and day are zero-padded to two digits: a pick of 1999, 3, 7 becomes
			// "1999-03-07", and 1999, 11, 25 becomes "1999-11-25".
			if (iMonth < 10) {
				if (iDay < 10)
					m_strBirthay = iYear + "-0" + iMonth + "-0" + iDay;
				else {
					m_strBirthay = iYear + "-0" + iMonth + "-" + iDay;
				}
			}
			else {
				if (iDay < 10)
					m_strBirthay = iYear + "-" + iMonth + "-0" + iDay;
				else {
					m_strBirthay = iYear + "-" + iMonth + "-" + iDay;
				}
			}			
			m_tvBornDate.setText(m_strBirthay);
		}
	}

	@Override
	public void GetNativePlace(String strProvince, String strCity) {
		m_strProvince = strProvince;
		m_strCity = strCity;
		// The shown place is province and city joined directly, matching what CommitToServer
		// stores as the address.
		m_tvNativePlace.setText(m_strProvince + m_strCity);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled camera or gallery results are dropped here and never reach the modifier.
		if (resultCode == RESULT_OK) {
			mModifier.myOnActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void setBitmap() {
		if (mModifier != null) {
			m_bmPortrait = mModifier.getAvatar();
			if (m_bmPortrait != null) {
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
	}

	@Override
	protected void onDestroy() {
		FirstLoginOptionData.getInstance().removeActivity(this);
		// The temporary camera file is removed when the page goes away, not when it is recreated.
		if (isFinishing()) {
			mModifier.deleTempCameraFile();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The entries written here are the ones read back in onCreate. photoUri is the
		// modifier's camera file, so a capture started before recreation is found afterwards.
		photoUri = mModifier.getPhotoUri();
		// With no photo in progress the key is left out, and onCreate then keeps photoUri null.
		if (photoUri != null) {
			outState.putString("photoUri", photoUri.toString());
		}
		outState.putParcelable(FirstLoginOptionData.getInstance().getPortraitKey(), m_bmPortrait);
		outState.putParcelable(FirstLoginOptionData.getInstance().getShowPictureKey(), m_bmShowPicture);
		
		outState.putString(FirstLoginOptionData.getInstance().getBirthdayKey(), m_strBirthay);
		outState.putString(FirstLoginOptionData.getInstance().getProvinceKey(), m_strProvince);
		outState.putString(FirstLoginOptionData.getInstance().getCityKey(), m_strCity);
		
		outState.putString(FirstLoginOptionData.getInstance().getGengerKey(), m_gender);
		
		super.onSaveInstanceState(outState);
	}
}
