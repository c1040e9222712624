/*
 * Lets the user pick recommended users to follow and then saves everything collected in a
 * multi-screen setup flow. A background task fetches the recommended users into a grid, and
 * tapping a cell toggles a check mark and the user's uid in m_listConcernFriends. Profile values
 * come from the saved Bundle after recreation, or otherwise from the FirstLoginOptionData
 * singleton, which also registers this activity so the whole flow can be finished together. The
 * finish button shows a dialog and uploads the portrait if one exists, and the upload result
 * reaches handler. Then CommitToServer sends the profile, tags, follows and Weibo token in order,
 * updates the local DAOs, and commitTaskListener reports the outcome.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.business.PortraitModify;
import com.nd.android.u.cloud.com.TagCom;
import com.nd.android.u.cloud.data.FirstLoginOptionData;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.image.asyncImageView.AsyncImageView;
import com.nd.android.u.image.asyncImageView.DownUtils;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.buss.type.RecommendPersonInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The portrait upload result arrives through handler, so the two PortraitModify callbacks at the
 * end of the class are left empty.
 */
public class ConcernFriends extends HeaderActivity implements AdapterView.OnItemClickListener ,PortraitModify.OnActivityListener{
	private static final String TAG = "ConcernFriends";

	GridView mGridView;
	TextView m_tvTitle;
	protected int mWidth;

	private Bitmap m_bmPortrait;
	private Bitmap m_bmShowPicture;
	/**
	 * Set when fields were restored from a Bundle, so initComponentValue does not overwrite them
	 * with the singleton's values.
	 */
	private boolean m_bUsedSavedInstance = false;
	private String m_strBirthay;
	private String m_strProvince;
	private String m_strCity;
	private String m_strWeiboToken;
	private String m_strRefreshToken;
	/**
	 * Stays 0 unless a value is restored or read from the singleton, and it is copied into the
	 * token unchanged.
	 */
	private long   m_lExpireTime = 0;
	private String m_strWeiboUID;
	private String m_strWeiboNickName;
	private ImageAdapter mAdapter;
	Button	m_btnFinish;
	/**
	 * Uids of the ticked users. It is filled and emptied by setSelect, read by getView to draw
	 * check marks, and sent by CommitToServer.
	 */
	private ArrayList<Long> m_listConcernFriends;
	private ProgressDialog m_dialog;
	private ArrayList<RecommendPersonInfo> m_listFriends;
	protected ArrayList<TagInfo> m_listTagInfo;
	protected GenericTask m_CommitTask;
	protected  BindUser m_user;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null){
			m_bUsedSavedInstance = true;
			m_bmPortrait = (Bitmap) savedInstanceState.getParcelable(FirstLoginOptionData.getInstance().getPortraitKey());
			m_bmShowPicture = (Bitmap)savedInstanceState.getParcelable(FirstLoginOptionData.getInstance().getShowPictureKey());
			m_strBirthay = savedInstanceState.getString(FirstLoginOptionData.getInstance().getBirthdayKey());
			m_strProvince = savedInstanceState.getString(FirstLoginOptionData.getInstance().getProvinceKey());
			m_strCity = savedInstanceState.getString(FirstLoginOptionData.getInstance().getCityKey());
			ArrayList<TagInfo> listTag = savedInstanceState.getParcelableArrayList(FirstLoginOptionData.getInstance().getTagListKey());
			// The tag list is only written to the Bundle when it was non-null, so a missing key
			// leaves m_listTagInfo unset here.
			if (listTag != null){
				m_listTagInfo = new ArrayList<TagInfo>();
				int iSize = listTag.size();
				for (int i = 0; i < iSize; i++){
					m_listTagInfo.add(listTag.get(i));
				}
			}
			m_strWeiboToken = savedInstanceState.getString(FirstLoginOptionData.getInstance().getTokenKey());
			m_strRefreshToken = savedInstanceState.getString(FirstLoginOptionData.getInstance().getRefreshTokenKey());
			m_lExpireTime = savedInstanceState.getLong(FirstLoginOptionData.getInstance().getExpireTimeKey());
			m_strWeiboUID = savedInstanceState.getString(FirstLoginOptionData.getInstance().getWeiboUIDKey());
			m_strWeiboNickName = savedInstanceState.getString(FirstLoginOptionData.getInstance().getWeiboNickNameKey());
		}
		initComponent();
		initEvent();
		FirstLoginOptionData.getInstance().addActivity(this);
	}

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// The layout is only set when the parent setup succeeds, yet true is returned either way.
		if (super._onCreate(savedInstanceState)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.concern_friends);
		}

		return true;
	}

	@Override
	protected void initComponent() {

		super.initComponent();
		
		// 获取手机屏幕宽高最小的一边作为自适应布局的宽度参考
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int hegiht = display.getHeight();
		// The shorter side is used so cell sizes do not change with rotation; for example,
		// 720x1280 gives 720.
		mWidth = width > hegiht ? hegiht : width;
		
		m_tvTitle = (TextView)findViewById(com.nd.weibo.R.id.header_text_title);
		m_btnFinish = (Button)findViewById(R.id.btn_finish) ;
		// 初始化标志集合控件
		mGridView = (GridView)findViewById(R.id.image_grid_layout);
		
		// 创建适配器
		mAdapter = new ImageAdapter();
		
		// 设置GridView的适配器
		mGridView.setAdapter(mAdapter);
		// A new empty selection list is created on every initComponent, so ticks never carry over
		// into a new instance.
		m_listConcernFriends = new ArrayList<Long>();
		m_user = GlobalVariable.getInstance().getCurrentUser();
		
		DownUtils.setFileRoot("160");
		
	}
	@Override
	protected void initComponentValue(){
		super.initComponentValue();

		m_tvTitle.setText(getString(R.string.concern_friend_step_five_of_five));
		// Runs getRecommend off the main thread, and doSuccess hands the result to the adapter and
		// redraws the grid.
		ProgressTask task = new ProgressTask(ConcernFriends.this, R.string.getting_recommend_users) {
			
			@Override
			protected Integer doInBackground(Void... arg0) {
				m_listFriends = NdWeiboManager.getInstance(ConcernFriends.this).getRecommend();
				return 0;
			}

			@Override
			protected void doSuccess() {
				mAdapter.setList(m_listFriends);
				mAdapter.notifyDataSetChanged();
			}
		};
		task.execute();

		// Fresh starts read the values from the singleton, while a recreated instance keeps what
		// onCreate restored.
		if (!m_bUsedSavedInstance){
			m_bmPortrait = FirstLoginOptionData.getInstance().getPortraitBitmap();
			m_bmShowPicture = FirstLoginOptionData.getInstance().getShowPicture();
			m_strBirthay = FirstLoginOptionData.getInstance().getBirthday();
			m_strProvince = FirstLoginOptionData.getInstance().getProvince();
			m_strCity = FirstLoginOptionData.getInstance().getCity();
			m_listTagInfo = FirstLoginOptionData.getInstance().getTagList();
			m_strWeiboToken = FirstLoginOptionData.getInstance().getWeiboToken();
			m_strRefreshToken = FirstLoginOptionData.getInstance().getRefreshToken();
			m_lExpireTime = FirstLoginOptionData.getInstance().getExpireTime();
			m_strWeiboUID = FirstLoginOptionData.getInstance().getWeiboUID();
			m_strWeiboNickName = FirstLoginOptionData.getInstance().getWeiboNickName();
		}
	}

	class ImageAdapter extends BaseAdapter {
		ArrayList<RecommendPersonInfo> list;

		public void setList(ArrayList<RecommendPersonInfo> chatGroups) {
			this.list = chatGroups;
		}

		@Override
		public int getCount() {
			// The grid shows nothing until the recommendation task has set a list.
			return list == null? 0:list.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions and an unset list give null instead of throwing.
			return list != null && position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * The visible check mark decides the direction of the toggle: if it is visible, it is
		 * hidden and the uid is removed, and if it is gone, it is shown and the uid is added. A
		 * null view does nothing.
		 */
		public void setSelect(View convertView, int nPosition){
			if (convertView != null){
				Holder holder = (Holder)convertView.getTag();
				if (holder.mivClicked.getVisibility() == View.VISIBLE){
					holder.mivClicked.setVisibility(View.GONE);
					if (list != null && nPosition < list.size()){
						long lFid = list.get(nPosition).uid;
						// Long.valueOf makes remove match by value; a plain long would widen to
						// remove(Object) only after boxing, and an int would pick remove(int
						// index).
						m_listConcernFriends.remove(Long.valueOf(lFid));
					}
				} else if (View.GONE == holder.mivClicked.getVisibility()) {
					holder.mivClicked.setVisibility(View.VISIBLE);
					if (list != null && nPosition < list.size()){
						long lFid = list.get(nPosition).uid;
						m_listConcernFriends.add(lFid);
					}
				}
			}
		}
		/**
		 * Reports selection from the check mark's visibility, not from m_listConcernFriends.
		 */
		public boolean getViewIsSelected(View convertView){
			boolean bSelect = false;
			if (convertView != null){
				Holder holder = (Holder)convertView.getTag();
				if (holder.mivClicked.getVisibility() == View.VISIBLE)
					bSelect = true;
			}
			return bSelect;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView != null) {
				// Recycled cells reuse the Holder stored in their tag, so inflating and sizing
				// happen once per cell.
				holder = (Holder)convertView.getTag();
			} else {
				convertView = LayoutInflater.from(ConcernFriends.this).inflate(R.layout.image_grid_item_concern, null);
				holder = new Holder();
				holder.mFaceImageView = (AsyncImageView)convertView.findViewById(R.id.image_grid_item_img_face);
				holder.mFaceImageView.setCheckPath(true);
				holder.mivClicked = (ImageView)convertView.findViewById(R.id.clicked_to_concern);
				// New cells start unchecked, and the real state is applied after binding below.
				holder.mivClicked.setVisibility(View.GONE);
				// 获取图片控件的布局参数
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.mFaceImageView.getLayoutParams();


				// 设置图片控件对于的布局参数
				if (lp != null && mWidth != 0) {
					// Square cells sized to a quarter of the short side minus 10; for example, 720
					// / 4 - 10 = 170 px.
					lp.width = mWidth / 4 - 10;
					lp.height = mWidth / 4- 10;
					holder.mFaceImageView.setLayoutParams(lp);
				} else if (mWidth != 0) {
					lp = new RelativeLayout.LayoutParams(mWidth / 4-10, mWidth / 4- 10);
					holder.mFaceImageView.setLayoutParams(lp);
				}

				holder.mtvName = (TextView)convertView.findViewById(R.id.image_grid_item_text_name);
				convertView.setTag(holder);

			}
			// The avatar is loaded by uid, and the nickname is passed through String.valueOf, so a
			// null name shows as "null".
			SimpleHeadImageLoader.display(holder.mFaceImageView, list.get(position).uid);
			holder.mtvName.setText(String.valueOf(list.get(position).nickname));
			// A recycled cell shows the check mark of the user it now holds.
			holder.mivClicked.setVisibility(m_listConcernFriends.contains(list.get(position).uid) ? View.VISIBLE : View.GONE);

			return convertView;
		}

		class Holder {
			AsyncImageView mFaceImageView;
			TextView mtvName;
			ImageView mivClicked;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter != null){
			// The view here is the tapped cell itself, so its check mark is what setSelect
			// toggles.
			mAdapter.setSelect(view, position);
		}
	}

	/**
	 * Sex code 1 gives the male image, 2 gives the female image, and any other value falls back to
	 * male.
	 */
	public void setSexImage(ImageView imgSex, int isex){
		if(isex == 1){
			imgSex.setBackgroundResource(R.drawable.bt_male);
		}else if(isex == 2){
			imgSex.setBackgroundResource(R.drawable.bt_famale);
		}else{
			imgSex.setBackgroundResource(R.drawable.bt_male);//默认填充男性
		}
	}

	protected View.OnClickListener detailOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_finish:
				// ProgressDialog.show already displays the dialog. Setting m_dialog here matters
				// because handler ignores messages while it is null.
				m_dialog = ProgressDialog.show(ConcernFriends.this, "提示","正在保存用户信息...", true);
				m_dialog.show();
				uploadPortrait();
				break;
			}
		}
	};
	@Override
	protected void initEvent() {
		super.initEvent();
		mGridView.setOnItemClickListener(this);
		m_btnFinish.setOnClickListener(detailOnClick);
	}
	
	private void uploadPortrait(){
		// With no portrait, the upload step is skipped and the commit starts at once.
		if (m_bmPortrait != null){
			// PortraitModify reports back through handler: what 0 continues to the commit, and
			// what 1 shows an error and closes the dialog.
			PortraitModify modifier = new PortraitModify(ConcernFriends.this, this, m_bmPortrait, m_bmShowPicture, handler);
			modifier.updateImage();
		} else {
			commitOtherDataToServer();
		}
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (m_dialog != null){
				switch (msg.what) {
					case 0: // 头像上传成功
						commitOtherDataToServer();
						break;
					case 1: // 头像上传失败
						ToastUtils.display(ConcernFriends.this, "非常抱歉，您提交的信息被外星生物劫持意外丢失，请再试一次!");
						m_dialog.dismiss();
						break;
				}
				super.handleMessage(msg);
			}
		}
	};   

	private void commitOtherDataToServer(){

		// A new task starts only if none is running, so repeated taps during a commit are ignored.
		if (m_CommitTask == null || m_CommitTask.getStatus() != AsyncTask.Status.RUNNING) {
			m_CommitTask = new CommitToServer();
			m_CommitTask.setListener(commitTaskListener);
			TaskParams params = new TaskParams();
			m_CommitTask.execute(params);
		}
	}
	private class CommitToServer extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			// The keys are sent exactly as these bracketed strings. Null values are passed as
			// given, and JSONObject.put with a null value removes the key.
			JSONObject jsonThirdInfo = new JSONObject();
			try {
				jsonThirdInfo.put("thirdinfo[bday]",m_strBirthay);
				jsonThirdInfo.put("thirdinfo[home_province]", m_strProvince);
				jsonThirdInfo.put("thirdinfo[home_city]", m_strCity);
				
			} catch (JSONException e2) {
				return TaskResult.FAILED;
			}

			// Each server step returns FAILED at its first failure, so the later steps and the
			// local DAO writes run only when every earlier step succeeded.
			if (!NdWeiboManager.getInstance(ConcernFriends.this).changePersonThirdInfo(jsonThirdInfo)){
				return TaskResult.FAILED;
			}

			if (m_listTagInfo != null){
				// i only marks the first tag, so tag ids 3, 7 and 9 join to "3,7,9".
				int i = 0;
				StringBuffer strBuf = new StringBuffer();
				for (TagInfo tag: m_listTagInfo){
					if (i == 0){
						strBuf.append(tag.getTagid());
						i ++;
					} else {
						strBuf.append("," + tag.getTagid());
					}
				}
				try {
					String strTagID = strBuf.toString();
					// An empty tag list yields an empty string, and then no tag request is sent.
					if (strTagID != null && strTagID.length() != 0 ){
						new TagCom().tagChange(GlobalVariable.getInstance().getUid(), strTagID);
					}
				} catch (HttpException e) {
					e.printStackTrace();
					return TaskResult.FAILED;
				}


			}
			
			// The follow request is sent only when at least one user is ticked, and any exception
			// it throws counts as failure.
			if (m_listConcernFriends != null && m_listConcernFriends.size() > 0){
				try {
					if (!NdWeiboManager.getInstance(ConcernFriends.this).follow(m_listConcernFriends))
						return TaskResult.FAILED;
				} catch (Exception e) {
					e.printStackTrace();
					return TaskResult.FAILED;
				}
			
									
			}
			// The Weibo binding needs a token, a uid and a nickname to be non-empty, while the
			// refresh token is optional.
			if (!TextUtils.isEmpty(m_strWeiboToken) 
				&& !TextUtils.isEmpty(m_strWeiboUID)
				&& !TextUtils.isEmpty(m_strWeiboNickName)){
				Oauth2AccessTokenEx token = new Oauth2AccessTokenEx();
				token.setToken(m_strWeiboToken);
				token.setSinaUid(m_strWeiboUID);
				token.setExpiresTime(m_lExpireTime);
				token.setNickName(m_strWeiboNickName);
				if (m_strRefreshToken != null && m_strRefreshToken.length() != 0){
					token.setRefreshToken(m_strRefreshToken);
				}
				// Long.parseLong throws NumberFormatException for a uid that is not numeric, and
				// nothing in this method catches it.
				if (!Manager.getInstance(ConcernFriends.this).setSinaUid(token, Long.parseLong(m_strWeiboUID)))
					return TaskResult.FAILED;
				// The token is stored locally only after the server accepted the binding.
				GlobalSetting.setOauth2AccessToken(ConcernFriends.this, token);
			}
			
			m_user.setBirthday(m_strBirthay);
			// Province and city are joined with no separator, so "Fujian" and "Fuzhou" become
			// "FujianFuzhou", and a null part becomes the text "null".
			m_user.setAddr(m_strProvince + m_strCity);
			DaoFactory.getInstance().getUserInfoDAO().updateUserInfo(m_user);
			
			if (m_listTagInfo != null){
				for (TagInfo tags: m_listTagInfo){
					// Each tag is stamped with the current uid before the stored tags are deleted
					// and this list is inserted in their place.
					tags.setUid(GlobalVariable.getInstance().getUid());
				}
				DaoFactory.getInstance().getTagDao().deleteTag(GlobalVariable.getInstance().getSysconfiguration().getOapUid());
				DaoFactory.getInstance().getTagDao().insertTagList(m_listTagInfo);
			}
			WeiBoModuler.setVersion();
			return TaskResult.OK;
		}
	}
	 protected TaskListener commitTaskListener = new TaskAdapter(){

			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				// The dialog is closed before the result is checked, so it goes away on both
				// success and failure.
				if (m_dialog != null){
					m_dialog.cancel();
					m_dialog.dismiss();
				}
				if (result == TaskResult.OK){
					ToastUtils.display(ConcernFriends.this, "保存用户信息成功!");
					// On success the main screen is opened and every activity registered with the
					// singleton is finished. On failure the user stays here and can tap finish
					// again.
					finshAndGo();
					FirstLoginOptionData.getInstance().finishAllActivity();
				}else{
					ToastUtils.display(ConcernFriends.this, "非常抱歉，您提交的信息被外星生物劫持意外丢失，请再试一次!");
				}

			}
		};
	private void finshAndGo(){
		
		Intent intent = new Intent();
		intent.setClass(ConcernFriends.this, MainFrameActivty.class);
		// The extra selects which tab MainFrameActivty opens on.
		intent.putExtra("id", MainFrameActivty.FRIENDCIRCLETAB);
		startActivity(intent);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// initComponentValue runs on every start, so each return to this screen fetches the
		// recommendations again and resets the title.
		initComponentValue();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These are the same keys onCreate reads back. The ticked users in m_listConcernFriends
		// are not saved.
		outState.putParcelable(FirstLoginOptionData.getInstance().getPortraitKey(), m_bmPortrait);
		outState.putParcelable(FirstLoginOptionData.getInstance().getShowPictureKey(), m_bmShowPicture);
		outState.putString(FirstLoginOptionData.getInstance().getBirthdayKey(), m_strBirthay);
		outState.putString(FirstLoginOptionData.getInstance().getProvinceKey(), m_strProvince);
		outState.putString(FirstLoginOptionData.getInstance().getCityKey(), m_strCity);
		if (m_listTagInfo != null){
			// The tags are copied into a new ArrayList, which is the list type
			// putParcelableArrayList takes.
			ArrayList<TagInfo> listTag = new ArrayList<TagInfo>();
			for (TagInfo tagInfo : m_listTagInfo){
				listTag.add(tagInfo);
			}
			outState.putParcelableArrayList(FirstLoginOptionData.getInstance().getTagListKey(), listTag);
		}
		outState.putString(FirstLoginOptionData.getInstance().getTokenKey(), m_strWeiboToken);
		outState.putString(FirstLoginOptionData.getInstance().getRefreshTokenKey(), m_strRefreshToken);
		outState.putLong(FirstLoginOptionData.getInstance().getExpireTimeKey(), m_lExpireTime);
		outState.putString(FirstLoginOptionData.getInstance().getWeiboUIDKey(), m_strWeiboUID);
		outState.putString(FirstLoginOptionData.getInstance().getWeiboNickNameKey(), m_strWeiboNickName);
		super.onSaveInstanceState(outState);
	}
	@Override
	public void setBitmap() {
		
	}
	@Override
	public void succeedChanging() {
		
	}
	
	@Override
	protected void onDestroy(){
		// Unregisters the activity so the singleton stops tracking it once it is destroyed.
		FirstLoginOptionData.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
