/*
 * Shows another user's profile for the uid passed in the "lUid" intent extra. It first fills the
 * views from the locally cached user and from the local class, unit and department tables. It then
 * starts a background task that fetches the remote profile, stores it in the user table and the
 * cache, and refreshes the views with it. Contact details are shown only if the visibility rule
 * allows. Leaving through the back key or the header button cancels a running fetch and returns
 * the cached user as the result.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.bean.OapClassRelation;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.Constellation;
import com.nd.android.u.cloud.manager.OapDepartManager;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.weibo.ui.TweetProfileActivity;
import com.nd.weibo.R;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.PersonThirdInfo;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SchoolMateContact extends HeaderActivity {

	protected static final String TAG = "SchoolMateContact";
	/**
	 * User loaded from the cache at start; it may be null, and it is the object handed back as the
	 * activity result.
	 */
	private OapUser m_oapUser;
	/**
	 * Target user id read from the intent; it is 0 when the extra is absent.
	 */
	private long m_lUid = 0;
	/**
	 * Remote profile set by the background task and read on the UI thread after it finishes; it is
	 * null until then, or when the fetch returned nothing.
	 */
	private PersonThirdInfo m_personThirdInfo;
	protected GenericTask m_getInfoTask;

	private ImageView m_btnReturn;
	private TextView m_tvHeadTitle;
	private TextView m_tvConstellation;	// 星座
	private TextView m_tvSex;
	private TextView m_tvNativePlace;

	private TextView m_tvCollege;
	private TextView m_tvMajor;
	private TextView m_tvCollegeAge;
	
	private TextView m_tvCollegeTip;
	private TextView m_tvMajorTip;
	private TextView m_tvCollegeAgeTip;
	private RelativeLayout m_rlMajor;
	
	private LinearLayout m_llAssociation;
	private TextView m_tvMobilePhone;
	private TextView m_tvEmail;

	private RelativeLayout m_rlWeibo;
	private TextView m_tvWeibo;
	/**
	 * User built from the remote profile in the background; onPostExecute puts it into the cache
	 * under m_lUid when it is not null.
	 */
	private OapUser m_userToWrite;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The uid must be read before initComponentValue looks it up. The init calls run in this
		// order because values and listeners need the views found first.
		m_lUid = getIntent().getLongExtra("lUid", 0);
		initComponent();
		initComponentValue();
		initEvent();
	}
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The layout is set only when the base setup succeeds, yet this method always reports
			// true.
			setContentView(com.nd.android.u.oap.zxedu.R.layout.school_mate_contact);
		}
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		
		m_btnReturn = (ImageView) findViewById(R.id.header_btn_left);
		
		m_tvHeadTitle = (TextView) findViewById(R.id.header_text_title);
		m_tvConstellation = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.xy_contact_tv_constellation);
		m_tvSex = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.xy_contact_tv_sex);
		m_tvNativePlace = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.xy_contact_native_place);
		m_llAssociation	= (LinearLayout) findViewById(com.nd.android.u.oap.zxedu.R.id.xy_contact_association);
		m_tvMobilePhone = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.xy_contact_tx_mobilephone);
		m_tvEmail = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.xy_contact_tx_email);
		
		m_rlWeibo = (RelativeLayout) findViewById(com.nd.android.u.oap.zxedu.R.id.xy_contact_rl_weibo);
		m_tvWeibo = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.xy_contact_tv_weibo);
		
		m_tvCollege = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.userinfo_ext_text_major);
		m_tvMajor = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.userinfo_ext_text_class);
		m_tvCollegeAge = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.userinfo_ext_text_grade);
		
		m_tvCollegeTip = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.tvxi);
		m_tvMajorTip = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.tvban);
		m_tvCollegeAgeTip = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.tvji);
		m_rlMajor = (RelativeLayout) findViewById(com.nd.android.u.oap.zxedu.R.id.rlban);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		// With no cached user the whole block is skipped, no remote fetch starts, and the weibo
		// row is made unclickable.
		m_oapUser = UserCacheManager.getInstance().getUser(m_lUid);
		if (null == m_oapUser) {
			m_rlWeibo.setClickable(false);
		} else {
			m_tvHeadTitle.setText(m_oapUser.getUserName() + "的个人资料");
			String strBirthday = m_oapUser.getBirthday();
			if (null != strBirthday && !"".equals(strBirthday)) {
				// The constellation is computed only when the birthday does not match this
				// pattern. Dashes become slashes, so "1990-5-12" is parsed as "1990/5/12" by the
				// Date string constructor. Any parse failure is swallowed and leaves the field
				// empty.
				Pattern pattern = Pattern.compile("//^[\\d]{4}[-\\ ][\\d]{1,2}[-\\ ][\\d]{1,2}$//");
				if (!pattern.matcher(strBirthday).matches()) {
					try {
						Date date = new Date(strBirthday.replace("-", "/"));
						m_tvConstellation.setText(Constellation.getConstellation(date));
					} catch (RuntimeException e) {
						// 从数据查出来的有问题的数据，需要处理掉。
					} catch (Error e) {
					}
				}
			}
			// Gender 1 shows male, 0 shows the secret label, and any other value shows female.
			m_tvSex.setText(m_oapUser.getGender() == 1 ? getString(com.nd.android.u.oap.zxedu.R.string.male) : m_oapUser.getGender() == 0? getString(com.nd.android.u.oap.zxedu.R.string.secret) : getString(com.nd.android.u.oap.zxedu.R.string.female));
			
			// The contact block stays hidden until the remote profile decides whether it may be
			// shown.
			m_llAssociation.setVisibility(LinearLayout.GONE);
				boolean isstu = false;
				// Only the first relation found between the logged-in user and this user decides
				// the student case.
				List<OapClassRelation>list=DaoFactory.getInstance().getOapClassRelationDao().searchClassRelation(GlobalVariable.getInstance().getUid(), m_lUid);
				if(list!=null&&list.size()>0){
					OapClassRelation rel=list.get(0);
					// 2 and 3 are the student relation types
					if(rel.getType()==2||rel.getType()==3){
						isstu=true;
					}
				}
				// For students the three rows are relabelled school, duty and grade, and the
				// middle row is hidden. The class name goes to the third row and the class's unit
				// name to the first.
				if(isstu){
					m_tvCollegeTip.setText(com.nd.android.u.oap.zxedu.R.string.school);
					m_tvMajorTip.setText(com.nd.android.u.oap.zxedu.R.string.duty);
					m_tvCollegeAgeTip.setText(com.nd.android.u.oap.zxedu.R.string.grade);
					m_rlMajor.setVisibility(View.GONE);
					
					OapClass oapclass=DaoFactory.getInstance().getOapClassDao().searchOapClasss(list.get(0).getClassid());
					if(oapclass!=null){
						m_tvCollegeAge.setText(TextHelper.getFliteStr(oapclass.getClassname()));
						OapUnit oapUnit=DaoFactory.getInstance().getOapUnitDao().searchUnitByUnitid(oapclass.getUnitid());
						if(oapUnit!=null){
							m_tvCollege.setText(TextHelper.getFliteStr(oapUnit.getName()));
						}
					}
				}else{
					// Otherwise the rows show unit, department and group, filled with the
					// superior, parent and own department names for the user's department id.
					m_tvCollegeTip.setText(com.nd.android.u.oap.zxedu.R.string.unit);
					m_tvMajorTip.setText(com.nd.android.u.oap.zxedu.R.string.department);
					m_tvCollegeAgeTip.setText(com.nd.android.u.oap.zxedu.R.string.groupset);
					
					int deptid=OapDepartManager.getInstance().getDeptid(m_lUid);
					m_tvCollege.setText(TextHelper.getFliteStr(OapDepartManager.getInstance().getSuperiorDepartNameByDeptid(deptid)));
					m_tvMajor.setText(TextHelper.getFliteStr(OapDepartManager.getInstance().getParentDepartNameByDeptid(deptid)));
					m_tvCollegeAge.setText(TextHelper.getFliteStr(OapDepartManager.getInstance().getDepartNameByDeptId(deptid)));
				}
				// The remote fetch is started only from here, so it only happens when a cached
				// user exists.
				getPersonThirdInfo();
		}
	}

	// 获取个人信息
	private void getPersonThirdInfo() {
		// A new task starts only when none exists or the previous one is not running, so repeated
		// calls during a fetch are ignored.
		if (null == m_getInfoTask || m_getInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
			m_getInfoTask = new GetThirdPersonInfoTask();
			m_getInfoTask.setListener(mGetInfoTaskListener);
			TaskParams params = new TaskParams();
			m_getInfoTask.execute(params);
		} 
	}

	/**
	 * Runs after the fetch. The cache is updated before the views refresh, so later lookups see
	 * the fetched user.
	 */
	protected TaskListener mGetInfoTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (null != m_userToWrite) {
				UserCacheManager.getInstance().putCache(m_lUid, m_userToWrite);
			}
			setPersonThirdInfoToView();
		}
	};

	protected class GetThirdPersonInfoTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Reset first so a fetch that returns nothing does not leave a user from an earlier
			// run to be cached.
			m_userToWrite = null;
			m_personThirdInfo = NdWeiboManager.getInstance(SchoolMateContact.this).getPersonThirdInfo(m_lUid);
			if (null != m_personThirdInfo) {
				JSONObject jsonToWrite = m_personThirdInfo.getJsonObject();
				m_userToWrite = new OapUser(jsonToWrite);

				// The uid stored is the logged-in user's id, not m_lUid, before the row is updated
				// in the user table. The task reports OK even when nothing was fetched.
				m_userToWrite.setUid(GlobalVariable.getInstance().getUid());
				DaoFactory.getInstance().getOapUserDao().updateUser(m_userToWrite);
				
			}
			return TaskResult.OK;
		}
		
	}

	/**
	 * Overwrites the title, constellation, gender and native place with the remote values, and
	 * does nothing if the fetch returned null. A gender outside 0 to 2 leaves the earlier text.
	 */
	private void setPersonThirdInfoToView() {
		if (null != m_personThirdInfo) {

			m_tvHeadTitle.setText(m_personThirdInfo.getUserName() + "的个人资料");
			String strBirthday = m_personThirdInfo.getBirthDay();
			if (null != strBirthday && !"".equals(strBirthday)) {
				Pattern pattern = Pattern.compile("//^[\\d]{4}[-\\ ][\\d]{1,2}[-\\ ][\\d]{1,2}$//");
				if (!pattern.matcher(strBirthday).matches()) {
					try {
						Date date = new Date(strBirthday.replace("-", "/"));
						m_tvConstellation.setText(Constellation.getConstellation(date));
					} catch (RuntimeException e) {
					} catch (Error e) {
					}
				}
			}
			switch (m_personThirdInfo.getGender()) {
			case 0:
				m_tvSex.setText(getString(com.nd.android.u.oap.zxedu.R.string.secret));
				break;
			case 1:
				m_tvSex.setText(getString(com.nd.android.u.oap.zxedu.R.string.male));
				break;
			case 2:
				m_tvSex.setText(getString(com.nd.android.u.oap.zxedu.R.string.female));
				break;
			}
			// Province and city are joined without a separator.
			m_tvNativePlace.setText(m_personThirdInfo.getProvince()
							+ m_personThirdInfo.getCity());

			// Contact details are shown when the contact-open value is 2. They are also shown when
			// it is 1 and this user is in one of the current user's friend groups, meaning the
			// lookup does not return -1. Otherwise the block is hidden.
			if (2 == m_personThirdInfo.getContackOpen() ||
					(1 == m_personThirdInfo.getContackOpen() && -1 != GlobalVariable.getInstance().getFriendGroups().findFgidByFid(m_lUid))) {
				m_tvMobilePhone.setText(m_personThirdInfo.getMobilephone());
				m_tvEmail.setText(m_personThirdInfo.getEmail());
				m_tvWeibo.setText(m_personThirdInfo.getUserName() + getString(com.nd.android.u.oap.zxedu.R.string.weibo_site));
				
				m_rlWeibo.setClickable(true);		
				m_llAssociation.setVisibility(LinearLayout.VISIBLE);
			} else {
				m_llAssociation.setVisibility(LinearLayout.GONE);
			}
		}
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		
		m_btnReturn.setOnClickListener(detailOnClick);
		m_rlWeibo.setOnClickListener(detailOnClick);
	}
	
	private void finishActivity() {
		// Stops a running fetch before finishing. The user cached at startup, possibly null, is
		// returned as the result.
		if (null != m_getInfoTask && m_getInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			m_getInfoTask.cancel(true);
		}
		
		Intent intent = new Intent();
		intent.putExtra("oapUser", m_oapUser);
        setResult(RESULT_OK, intent);
        finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key finishes through finishActivity and still passes the event on to the base
		// class.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finishActivity();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected View.OnClickListener detailOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.header_btn_left:
					finishActivity();
					break;
				case com.nd.android.u.oap.zxedu.R.id.xy_contact_rl_weibo:
					gotoTweetProfile();
					break;
				default:
					break;
			}
		}
	};
	
	private void gotoTweetProfile() {
		// Opens the tweet profile only once the remote profile has loaded and a uid is known;
		// otherwise the tap does nothing.
		if (0L != m_lUid && null != m_personThirdInfo) {
			Intent intent = new Intent(this, TweetProfileActivity.class);
			intent.putExtra("uid", m_lUid);
			intent.putExtra("username", m_personThirdInfo.getUserName());
			startActivity(intent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
}
