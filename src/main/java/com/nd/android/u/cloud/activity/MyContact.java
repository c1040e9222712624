/*
 * Shows the current user's profile page and saves edits to signature, birthday, gender, native
 * place, mobile phone, email and contact permission, alongside read-only school/class or
 * unit/department rows. onCreate finds the views and loads the current BindUser, shows its local
 * values, then starts GetPersonThirdInfoTask, which fetches the server copy, writes it to the
 * local database and, through mGetInfoTaskListener, merges it into m_bindUser and refreshes every
 * field the user has not edited. Each edit dialog calls back into one of the listener methods
 * below, which updates the view, puts a "thirdinfo[...]" key into m_jsonToCommit, sets a modified
 * flag and shows the save button. Saving runs commitDataToServer, then CommitToServer posts the
 * JSON, copies the values into m_bindUser and the database, and commitTaskListener returns
 * m_bindUser as the activity result. Leaving with unsaved edits goes through a DlgTip confirmation
 * whose answer arrives in getTipResult.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.bean.OapClassRelation;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapDepartManager;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.cloud.ui.dialog.DlgModifyText;
import com.nd.android.u.cloud.ui.dialog.DlgPermissionSet;
import com.nd.android.u.cloud.ui.dialog.DlgSetBirthday;
import com.nd.android.u.cloud.ui.dialog.DlgSetGender;
import com.nd.android.u.cloud.ui.dialog.DlgSetNativePlace;
import com.nd.android.u.cloud.ui.dialog.DlgTip;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.R;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.PersonThirdInfo;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系方式
 * 
 */
public class MyContact extends HeaderActivity implements DlgPermissionSet.OnDlgPmsDismissListener,
		DlgSetBirthday.OnDlgBirthDismissListener, DlgSetNativePlace.OnDlgNativePlaceDismissListener,
		DlgModifyText.OnDlgModifyTextDismissListener, DlgTip.OnDlgTipDismissListener, DlgSetGender.OnDlgSetGenderDismiss
{

	// 常量定义
	protected static final String TAG = "MyContact";
	/**
	 * Keys for the TaskParams that commitDataToServer fills from the views and CommitToServer
	 * reads back on the background thread.
	 */
	public static final String PARAM_SIGN = "param_sign";
	public static final String PARAM_BIRTHDAY = "param_birthday";
	public static final String PARAM_MOBILE_PHONE = "param_mobile_phone";
	public static final String PARAM_NATIVE_PLACE = "param_nativ_place";
	public static final String PARAM_PERMISSTION = "param_permission";
	public static final String PARAM_EMAIL = "param_email";
	public static final String PARAM_GENGER = "param_gender";

	// 界面元素对象定义
	private TextView m_tvHeadTitle; // 顶部左上部"XX的个人资料"
	private ImageView m_btnReturn; // 返回按钮（头部条1)
	private Button m_btnSave; // 头部条1“保存”按钮
	private TextView m_tvCollege;
	private TextView m_tvMajor;
	private TextView m_tvCollegeAge;
	private TextView m_tvCollegeTip;
	private TextView m_tvMajorTip;
	private TextView m_tvCollegeAgeTip;
	private EditText m_etSignature; // 个性签名
	private RelativeLayout m_rlMajor;
	private RelativeLayout m_rlBirthday; // 生日（包括Text和用于click事件响应的Rl）
	private TextView m_tvBirthday;
	private RelativeLayout m_rlSex;
	private TextView m_tvSex; // 男或女
	private RelativeLayout m_rlNativePlace; // 籍贯（Rl以及显示籍贯文字）
	private TextView m_tvNativePlace;
	private RelativeLayout m_rlMobilePhone; // 手机号码（Rl以及显示手机号码文字）
	private TextView m_tvMobilePhone;
	private RelativeLayout m_rlEmail; // 邮箱（Rl以及显示邮箱文字）
	private TextView m_tvEmail;
	private RelativeLayout m_rlPermission; // 权限（Rl以及显示权限文字）
	private TextView m_tvPermission;

	// 业务数据定义
	private int m_iPermission = 0; // 通讯信息公开权限
	/**
	 * Needed because one text dialog serves both phone and email: GetTextValue receives only the
	 * string and switches on this id to know which field it belongs to.
	 */
	private int m_iClickedID; // 被点击的id，以便后续modifyText时使用
	private BindUser m_bindUser; // 用于setResult返回，以便回显
	/**
	 * Assigned on the background thread by GetPersonThirdInfoTask; when it is null,
	 * setPersonThirdInfoToView leaves the locally loaded values in place.
	 */
	private PersonThirdInfo m_personThirdInfo; // 服务器返回个人扩展信息
	/**
	 * Cleared at the start of each fetch and non-null only after the server returned info, so
	 * mGetInfoTaskListener merges nothing after a failed fetch.
	 */
	private BindUser m_userToWrite; // 从服务器返回的BindUser，差省略的字段，需先写数据库
	/**
	 * Collects the changed fields under "thirdinfo[...]" keys as the dialogs report them;
	 * signature and gender are added only in commitDataToServer. A repeated edit overwrites the
	 * same key, so only the last value is sent.
	 */
	private JSONObject m_jsonToCommit; // 用于向服务器提交修改信息的Json

	// 标记对象是否被修改了
	boolean m_bModifiedSign = false;
	/**
	 * These flags stop setPersonThirdInfoToView from overwriting the user's edits with server
	 * values, choose which values commitDataToServer passes on, and are ORed by getIsModified to
	 * decide whether saving or a discard prompt is needed.
	 */
	boolean m_bModifiedBirth = false;
	boolean m_bModifiedNativePlace = false;
	boolean m_bModifiedMobilePhone = false;
	boolean m_bModifiedEmail = false;
	boolean m_bModifiedPermission = false;
	boolean m_bModifiedGenger = false;

	/**
	 * Captured once when the activity is created; GetDate treats this moment as "today" when
	 * rejecting future birthdays.
	 */
	private Calendar g_calendar = Calendar.getInstance();

	// 异步任务对象、处理类、任务监听器声明
	protected GenericTask m_CommitTask;
	protected GenericTask m_getInfoTask;
	/**
	 * Runs on the UI thread after the fetch. It merges the server user into m_bindUser first, so
	 * the object later returned through setResult carries server values, then refreshes the views.
	 * It runs whatever the result is; setPersonThirdInfoToView handles a null m_personThirdInfo
	 * itself.
	 */
	protected TaskListener mGetInfoTaskListener = new TaskAdapter()
	{
		@Override
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			if (m_userToWrite != null)
			{
				m_bindUser.updateUser(m_userToWrite);
			}
			setPersonThirdInfoToView();
		}
	};

	/**
	 * Fetches the extended profile for the logged-in uid and refreshes the local user record, all
	 * off the UI thread.
	 */
	protected class GetPersonThirdInfoTask extends GenericTask
	{
		@Override
		protected TaskResult _doInBackground(TaskParams... params)
		{
			// Reset first so a fetch that returns nothing leaves no stale user from an earlier run
			// for the listener to merge.
			m_userToWrite = null;
			m_personThirdInfo = NdWeiboManager.getInstance(MyContact.this)
					.getPersonThirdInfo(GlobalVariable.getInstance().getUid());

			// 用服务器返回的信息更新本地数据库
			if (m_personThirdInfo != null)
			{
				// The server JSON is turned into a BindUser and written to the user table here, on
				// the background thread, before the UI listener sees it.
				JSONObject jsonToWrite = m_personThirdInfo.getJsonObject();
				m_userToWrite = new BindUser(jsonToWrite);
				DaoFactory.getInstance().getUserInfoDAO().updateUserInfo(m_userToWrite);
			}
			// Reports OK even when nothing came back; the listener relies on the null checks
			// instead of the result.
			return TaskResult.OK;
		}
	}

	/**
	 * Pushes m_jsonToCommit to the server and, on success, mirrors the edited values into
	 * m_bindUser and the local database.
	 */
	private class CommitToServer extends GenericTask
	{
		@Override
		protected TaskResult _doInBackground(TaskParams... params)
		{
			TaskParams param = params[0];
			TaskResult result = TaskResult.FAILED;
			// Because && binds tighter than ||, the whole flag chain is one operand: with no flag
			// set the server call is skipped and the block still runs; otherwise
			// changePersonThirdInfo must return true. Example: only email edited and the server
			// rejects it, so result stays FAILED and m_bindUser is left untouched.
			if (!m_bModifiedSign && !m_bModifiedBirth && !m_bModifiedNativePlace && !m_bModifiedMobilePhone
					&& !m_bModifiedEmail && !m_bModifiedPermission && !m_bModifiedGenger
					|| NdWeiboManager.getInstance(MyContact.this).changePersonThirdInfo(
							m_jsonToCommit))
			{
				try
				{
					// Only signature, birthday, phone, email and gender are copied into m_bindUser
					// from the params; native place and permission reach the server only through
					// the JSON.
					if (m_bModifiedSign)
					{
						m_bindUser.setSignature(param.getString(PARAM_SIGN));
					}
					if (m_bModifiedBirth)
					{
						m_bindUser.setBirthday(param.getString(PARAM_BIRTHDAY));
					}
					if (m_bModifiedMobilePhone)
					{
						m_bindUser.setMobilephone(param.getString(PARAM_MOBILE_PHONE));
					}
					if (m_bModifiedEmail)
					{
						m_bindUser.setEmail(param.getString(PARAM_EMAIL));
					}
					if (m_bModifiedGenger)
					{
						m_bindUser.setGender(param.getString(PARAM_GENGER));
					}
				}
				catch (Exception e)
				{
					// Any exception while reading params or setting fields returns FAILED without
					// writing the database.
					e.printStackTrace();
					return result;
				}
				// Keeps the local user row in step with the object handed back as the activity
				// result.
				DaoFactory.getInstance().getUserInfoDAO().updateUserInfo(m_bindUser);
				result = TaskResult.OK;
			}
			return result;
		}
	}

	/**
	 * One click handler for every row and both header buttons, dispatching on the view id; the row
	 * ids come from the zxedu R class and the header buttons from the weibo R class.
	 */
	protected View.OnClickListener detailOnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			final int id = v.getId();

			switch (id)
			{
			case com.nd.android.u.oap.zxedu.R.id.my_contact_rl_birtyday:
				setBirthday();
				break;
			case R.id.header_btn_left:
				checkNeedToSave();
				break;
			case R.id.header_btn_right:
				commitIfNeed();
				break;
			case com.nd.android.u.oap.zxedu.R.id.my_contact_rl_sex:
				setGender();
				break;
			case com.nd.android.u.oap.zxedu.R.id.my_contact_rl_native_place:
				setNativePlace();
				break;
			case com.nd.android.u.oap.zxedu.R.id.my_contact_rl_mobilephone:
				// Stored before opening the dialog so GetTextValue can route the returned text to
				// the phone field.
				m_iClickedID = id;
				modifyText("修改手机号码", 0, "请输入手机号码", m_tvMobilePhone.getText().toString());
				break;
			case com.nd.android.u.oap.zxedu.R.id.my_contact_rl_email:
				m_iClickedID = id;
				modifyText("修改邮箱", 1, "请输入邮箱地址", m_tvEmail.getText().toString());
				break;
			case com.nd.android.u.oap.zxedu.R.id.my_contact_rl_permission:
				setPermission();
				break;
			default:
				break;
			}
		}
	};

	// 监听输入框文字变化，以便设置“保存”按钮显示
	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// This also fires for the setText calls in initComponentValue and
			// setPersonThirdInfoToView, which is why both reset m_bModifiedSign to false right
			// after filling the signature.
			m_btnSave.setVisibility(View.VISIBLE);
			m_bModifiedSign = true;
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// initComponent must run first: initComponentValue and initEvent use the views it finds
		// and the m_bindUser it loads.
		super.onCreate(savedInstanceState);
		initComponent();
		initComponentValue();
		initEvent();
	}

	/**
	 * Shows a progress dialog while saving. On OK it returns m_bindUser under "bindUser" and
	 * finishes; on failure it only shows a toast, so the flags and JSON stay and the user can
	 * press save again.
	 */
	protected TaskListener commitTaskListener = new TaskAdapter()
	{
		@Override
		public void onPreExecute(GenericTask task)
		{
			onBegin("提示", "正在保存用户信息...");
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			// m_dialog is the progress dialog opened by onBegin in onPreExecute.
			if (null != m_dialog)
			{
				m_dialog.cancel();
			}
			if (result == TaskResult.OK)
			{
				ToastUtils.display(MyContact.this, "保存用户信息成功!");
				Intent intent = new Intent();
				intent.putExtra("bindUser", m_bindUser);
				setResult(RESULT_OK, intent);
				m_dialog.dismiss();
				MyContact.this.finish();
			}
			else
			{
				ToastUtils.display(MyContact.this, "非常抱歉，您提交的信息被外星生物劫持意外丢失，请再试一次!");
				m_dialog.dismiss();
			}
		}
	};

	@Override
	protected boolean _onCreate(final Bundle savedInstanceState)
	{
		// The layout is set only when the base setup succeeds, and requestWindowFeature has to
		// come before setContentView under Android's rules; the method reports true in either
		// case.
		if (super._onCreate(savedInstanceState))
		{
			// 去掉窗口标题框
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(com.nd.android.u.oap.zxedu.R.layout.my_contact);
		}

		return true;
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();
		m_btnReturn = (ImageView) findViewById(R.id.header_btn_left);
		m_tvHeadTitle = (TextView) findViewById(R.id.header_text_title);
		m_btnSave = (Button) findViewById(R.id.header_btn_right);
		// Visible at first; setPersonThirdInfoToView hides it once server data has arrived and
		// nothing is modified.
		m_btnSave.setVisibility(View.VISIBLE);

		m_etSignature = (EditText) findViewById(com.nd.android.u.oap.zxedu.R.id.my_contact_et_signature);

		m_rlBirthday = (RelativeLayout) findViewById(com.nd.android.u.oap.zxedu.R.id.my_contact_rl_birtyday);
		m_tvBirthday = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.my_contact_tv_birthday);
		m_rlSex = (RelativeLayout) findViewById(com.nd.android.u.oap.zxedu.R.id.my_contact_rl_sex);
		m_tvSex = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.my_contact_tv_sex);
		m_rlNativePlace = (RelativeLayout) findViewById(com.nd.android.u.oap.zxedu.R.id.my_contact_rl_native_place);
		m_tvNativePlace = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.my_contact_native_place);
		m_rlMobilePhone = (RelativeLayout) findViewById(com.nd.android.u.oap.zxedu.R.id.my_contact_rl_mobilephone);
		m_tvMobilePhone = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.my_contact_tx_mobilephone);
		m_rlEmail = (RelativeLayout) findViewById(com.nd.android.u.oap.zxedu.R.id.my_contact_rl_email);
		m_tvEmail = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.my_contact_tx_email);
		m_rlPermission = (RelativeLayout) findViewById(com.nd.android.u.oap.zxedu.R.id.my_contact_rl_permission);
		m_tvPermission = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.my_contact_tv_permission);

		// 学校、专业、班级
		m_tvCollege = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.userinfo_ext_text_major);
		m_tvMajor = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.userinfo_ext_text_class);
		m_tvCollegeAge = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.userinfo_ext_text_grade);

		m_tvCollegeTip = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.tvxi);
		m_tvMajorTip = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.tvban);
		m_tvCollegeAgeTip = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.tvji);
		m_rlMajor = (RelativeLayout) findViewById(com.nd.android.u.oap.zxedu.R.id.rlban);

		// A fresh JSON per activity, so edits from an earlier visit are never resent.
		m_jsonToCommit = new JSONObject();

		// The current user's object; later steps update it and it is what this activity returns as
		// its result.
		m_bindUser = GlobalVariable.getInstance().getCurrentUser();

		// 保存
		m_btnSave.setText(getString(com.nd.android.u.oap.zxedu.R.string.save));
	}

	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();

		// 用当前用户的本地信息直接回显
		if (m_bindUser != null)
		{
			m_tvHeadTitle.setText(m_bindUser.getUsername() + "的个人资料");
			m_etSignature.setText(m_bindUser.getSignature());
			m_bModifiedSign = false;
			// The birthday is shown only when it is non-empty and not the all-zero date
			// "0000-00-00"; otherwise the layout's own text stays.
			if (!"0000-00-00".equals(m_bindUser.getBirthday()) && !TextHelper.isEmpty(m_bindUser.getBirthday()))
			{
				m_tvBirthday.setText(TextHelper.getFliteStr(m_bindUser.getBirthday()));
			}
			m_tvSex.setText(m_bindUser.getGender());
			// The stored gender code "1" shows the male label, "2" the female label, and anything
			// else, null included, the secret label.
			if ("1".equals(m_bindUser.getGender()))
			{
				m_tvSex.setText(getString(com.nd.android.u.oap.zxedu.R.string.male));
			}
			else if ("2".equals(m_bindUser.getGender()))
			{
				m_tvSex.setText(getString(com.nd.android.u.oap.zxedu.R.string.female));
			}
			else
			{
				m_tvSex.setText(getString(com.nd.android.u.oap.zxedu.R.string.secret));
			}

			m_tvMobilePhone.setText(m_bindUser.getMobilephone());
			m_tvEmail.setText(m_bindUser.getEmail());
			// 从数据库来的通讯权限一律设置为”隐藏“
			m_iPermission = 0;
			m_tvPermission.setText(getString(com.nd.android.u.oap.zxedu.R.string.permission_hide));
		}

		// 显示用户学校、专业、班级
		boolean isstu = false;
		// The uid is passed as both arguments. Only the first relation is checked: type 2 or 3
		// selects the student rows, while no relation or any other type falls back to the
		// teacher/department rows.
		List<OapClassRelation> list = DaoFactory.getInstance().getOapClassRelationDao()
				.searchClassRelation(GlobalVariable.getInstance().getUid(), GlobalVariable.getInstance().getUid());
		if (list != null && list.size() > 0)
		{
			OapClassRelation rel = list.get(0);
			if (rel.getType() == 2 || rel.getType() == 3)
			{
				isstu = true;
			}
		}
		if (isstu)
		{// 设置学生信息
			m_tvCollegeTip.setText(com.nd.android.u.oap.zxedu.R.string.school);
			m_tvMajorTip.setText(com.nd.android.u.oap.zxedu.R.string.duty);
			m_tvCollegeAgeTip.setText(com.nd.android.u.oap.zxedu.R.string.grade);
			// For students the middle row is hidden; the first row gets the unit name of the
			// class's unit and the third the class name, each left blank if its lookup returns
			// null.
			m_rlMajor.setVisibility(View.GONE);
			OapClass oapclass = DaoFactory.getInstance().getOapClassDao().searchOapClasss(list.get(0).getClassid());
			if (oapclass != null)
			{
				m_tvCollegeAge.setText(TextHelper.getFliteStr(oapclass.getClassname()));
				OapUnit oapUnit = DaoFactory.getInstance().getOapUnitDao().searchUnitByUnitid(oapclass.getUnitid());
				if (oapUnit != null)
				{
					m_tvCollege.setText(TextHelper.getFliteStr(oapUnit.getName()));
				}
			}
		}
		else
		{// 设置教师信息
			m_tvCollegeTip.setText(com.nd.android.u.oap.zxedu.R.string.unit);
			m_tvMajorTip.setText(com.nd.android.u.oap.zxedu.R.string.department);
			m_tvCollegeAgeTip.setText(com.nd.android.u.oap.zxedu.R.string.groupset);
			// For staff, the department id of the uid feeds three name lookups from
			// OapDepartManager, one for each row.
			int deptid = OapDepartManager.getInstance().getDeptid(GlobalVariable.getInstance().getUid());
			m_tvCollege.setText(TextHelper.getFliteStr(OapDepartManager.getInstance()
					.getSuperiorDepartNameByDeptid(deptid)));
			m_tvMajor.setText(TextHelper.getFliteStr(OapDepartManager.getInstance().getParentDepartNameByDeptid(deptid)));
			m_tvCollegeAge.setText(TextHelper.getFliteStr(OapDepartManager.getInstance().getDepartNameByDeptId(deptid)));
		}

		// 这个语句用来获取服务器上的用户信息
		getPersonThirdInfo();

	}

	private void getPersonThirdInfo()
	{
		// A new fetch starts only when none is running, so calling this twice cannot stack two
		// fetches.
		if (m_getInfoTask == null || m_getInfoTask.getStatus() != GenericTask.Status.RUNNING)
		{
			m_getInfoTask = new GetPersonThirdInfoTask();
			m_getInfoTask.setListener(mGetInfoTaskListener);
			TaskParams params = new TaskParams();
			m_getInfoTask.execute(params);
		}
	}

	/**
	 * 把m_personThirdInfo中的信息显示到每一项中
	 */
	private void setPersonThirdInfoToView()
	{
		if (m_personThirdInfo != null)
		{
			// The server's user name replaces the locally loaded one in the title.
			m_tvHeadTitle.setText(m_personThirdInfo.getUserName() + "的个人资料");
			if (!m_bModifiedSign)
			{
				// The server signature replaces the text only if the user has not typed; the
				// setText fires textWatcher, so the flag is cleared again on the next line.
				m_etSignature.setText(m_personThirdInfo.getSignature());
				m_bModifiedSign = false;
			}
			if (!m_bModifiedBirth && !"0000-00-00".equals(m_personThirdInfo.getBirthDay())
					&& !TextHelper.isEmpty(m_personThirdInfo.getBirthDay()))
			{
				m_tvBirthday.setText(TextHelper.getFliteStr(m_personThirdInfo.getBirthDay()));
			}
			// This if has no braces and governs the whole switch. Server gender 0, 1 and 2 map to
			// the secret, male and female labels; other values keep the current text.
			if (!m_bModifiedGenger)
			switch (m_personThirdInfo.getGender())
			{
			case 0:
				m_tvSex.setText(getString(com.nd.android.u.oap.zxedu.R.string.secret));
				break;
			case 1:
				m_tvSex.setText(getString(com.nd.android.u.oap.zxedu.R.string.male));
				break;
			case 2:
				m_tvSex.setText(getString(com.nd.android.u.oap.zxedu.R.string.female));
				break;
			default:
				break;
			}

			if (!m_bModifiedNativePlace)
			{
				// Province and city are joined with no separator, the same way GetNativePlace
				// shows them.
				m_tvNativePlace.setText(m_personThirdInfo.getProvince() + m_personThirdInfo.getCity());
			}
			if (!m_bModifiedMobilePhone)
			{
				m_tvMobilePhone.setText(m_personThirdInfo.getMobilephone());
			}
			if (!m_bModifiedEmail)
			{
				m_tvEmail.setText(m_personThirdInfo.getEmail());
			}
			if (!m_bModifiedPermission)
			{
				// The same mapping as getPermission: 1 shows the friends-only label, 0 the hidden
				// label, and any other value the visible-to-all label.
				m_iPermission = m_personThirdInfo.getContackOpen();
				m_tvPermission
						.setText(1 == m_iPermission ? getString(com.nd.android.u.oap.zxedu.R.string.contact_information)
								+ getString(com.nd.android.u.oap.zxedu.R.string.permission_to_friends) : (m_iPermission == 0 ? getString(com.nd.android.u.oap.zxedu.R.string.permission_hide)
								: getString(com.nd.android.u.oap.zxedu.R.string.contact_information) + getString(com.nd.android.u.oap.zxedu.R.string.permission_to_all_xy)));
			}

			// When nothing has been edited, all flags are cleared and save is hidden, so the
			// button appears only after a real edit. If the user edited before the fetch finished,
			// it stays visible.
			if (!getIsModified())
			{
				// 把各个项目置为没有修改
				m_bModifiedSign = false;
				m_bModifiedBirth = false;
				m_bModifiedNativePlace = false;
				m_bModifiedMobilePhone = false;
				m_bModifiedEmail = false;
				m_bModifiedPermission = false;
				m_bModifiedGenger = false;
				m_btnSave.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void initEvent()
	{
		super.initEvent();
		// The signature reports changes through textWatcher; every other row and both header
		// buttons go to detailOnClick.
		m_etSignature.addTextChangedListener(textWatcher);
		m_rlBirthday.setOnClickListener(detailOnClick);
		m_rlNativePlace.setOnClickListener(detailOnClick);
		m_rlMobilePhone.setOnClickListener(detailOnClick);
		m_rlEmail.setOnClickListener(detailOnClick);
		m_rlPermission.setOnClickListener(detailOnClick);
		m_btnReturn.setOnClickListener(detailOnClick);
		m_btnSave.setOnClickListener(detailOnClick);
		m_rlSex.setOnClickListener(detailOnClick);
	}

	private boolean getIsModified()
	{
		boolean bIsModified = m_bModifiedSign || m_bModifiedBirth || m_bModifiedNativePlace || m_bModifiedMobilePhone
				|| m_bModifiedEmail || m_bModifiedPermission || m_bModifiedGenger;
		return bIsModified;
	}

	protected void setGender()
	{
		// The dialog is given the current label, trimmed, as its starting value and reports the
		// choice through notifyDlgSetGenderDismiss.
		DlgSetGender dlg = new DlgSetGender(this, com.nd.android.u.oap.zxedu.R.style.Style_Self_Info_Dlg,
				m_tvSex.getText().toString().trim(), this);
		dlg.show();
	}

	private void checkNeedToSave()
	{
		// Shared by the header back button and the hardware back key: unsaved edits bring up the
		// confirmation, otherwise the page closes at once.
		if (getIsModified())
		{
			DlgTip dlg = new DlgTip(this, getString(com.nd.android.u.oap.zxedu.R.string.modify_confirm),
					getString(com.nd.android.u.oap.zxedu.R.string.renounce_modification), getString(com.nd.android.u.oap.zxedu.R.string.continue_to_modify),
					getString(com.nd.android.u.oap.zxedu.R.string.renounce), com.nd.android.u.oap.zxedu.R.style.Style_Self_Info_Dlg);
			dlg.setOnAfterDismissListener(this);
			dlg.show();
		}
		else
		{
			finishActivity();
		}
	}

	@Override
	public void getTipResult(int iResult)
	{
		// Result 0 closes the page without saving; any other result leaves it open with the edits
		// intact.
		switch (iResult)
		{
			case 0:
				finishActivity();
				break;
		
			default:
				break;
		}
	}

	private void finishActivity()
	{
		// Cancels a running fetch before leaving. RESULT_OK is returned even without a save,
		// carrying m_bindUser with whatever server values were merged into it.
		if (m_getInfoTask != null && m_getInfoTask.getStatus() == GenericTask.Status.RUNNING)
		{
			m_getInfoTask.cancel(true);
		}
		Intent intent = new Intent();
		intent.putExtra("bindUser", m_bindUser);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void commitIfNeed()
	{
		if (getIsModified())
		{
			// Stops a running fetch before the commit starts.
			if (m_getInfoTask != null && m_getInfoTask.getStatus() == GenericTask.Status.RUNNING)
			{
				m_getInfoTask.cancel(true);
			}

			// Only reached with at least one flag set; an unchanged page simply closes.
			commitDataToServer();
		}
		else
		{
			finishActivity();
		}
	}

	/**
	 * 点击设置生日，回调函数中GetDate用于获取设置的值
	 */
	private void setBirthday()
	{
		// The current birthday text is passed as the dialog's starting value; the chosen date
		// comes back through GetDate. clearFocus takes focus off the signature editor while the
		// dialog is up.
		DlgSetBirthday dlg = new DlgSetBirthday(this, m_tvBirthday.getText().toString(), com.nd.android.u.oap.zxedu.R.style.Style_Self_Info_Dlg);
		dlg.setOnAfterDismissListener(this);
		dlg.show();
		m_etSignature.clearFocus();
	}

	/**
	 * 点击设置籍贯，回调函数中GetNativePlace用于获取设置的值
	 */
	private void setNativePlace()
	{
		DlgSetNativePlace dlg = new DlgSetNativePlace(this, com.nd.android.u.oap.zxedu.R.style.Style_Self_Info_Dlg);
		dlg.setOnAfterDismissListener(this);
		dlg.show();
		m_etSignature.clearFocus();
	}

	private void modifyText(String strDlgTitle, int iTextType, String strHint, String strDefaultValue)
	{
		DlgModifyText dlg = new DlgModifyText(this, iTextType, strDlgTitle, strHint, strDefaultValue,
				com.nd.android.u.oap.zxedu.R.style.Style_Self_Info_Dlg);
		dlg.setOnAfterDismissListener(this);
		dlg.show();
		m_etSignature.clearFocus();
	}

	/**
	 * 点击设置权限，回调函数中getPermission会用于获取设置的值
	 */
	private void setPermission()
	{
		// The dialog index is 2 - m_iPermission: 0 (hidden) becomes 2, 1 stays 1, and 2 becomes 0.
		// getPermission receives the permission value itself.
		DlgPermissionSet dlg = new DlgPermissionSet(this, 2 - m_iPermission, com.nd.android.u.oap.zxedu.R.style.Style_Self_Info_Dlg);
		dlg.setOnAfterDismissListener(this);
		dlg.show();
		m_etSignature.clearFocus();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void getPermission(int iPermission)
	{
		// 1 shows the friends-only label, 0 the hidden label, and any other value the
		// visible-to-all label.
		m_tvPermission.setText(1 == iPermission ? getString(com.nd.android.u.oap.zxedu.R.string.contact_information)
				+ getString(com.nd.android.u.oap.zxedu.R.string.permission_to_friends) : (iPermission == 0 ? getString(com.nd.android.u.oap.zxedu.R.string.permission_hide)
				: getString(com.nd.android.u.oap.zxedu.R.string.contact_information) + getString(com.nd.android.u.oap.zxedu.R.string.permission_to_all_xy)));
		m_iPermission = iPermission;

		// 加入到要提交的Json串
		try
		{
			m_jsonToCommit.put("thirdinfo[contact_open]", iPermission);
			m_btnSave.setVisibility(View.VISIBLE);
			// The flag and the save button are set only after the put returns, so a failed put
			// records no change.
			m_bModifiedPermission = true;
		}
		catch (JSONException e)
		{
		}
	}

	/**
	 * 设置生日时的回调函数，把设置的日期回调回来
	 */
	@Override
	public void GetDate(int iYear, int iMonth, int iDay)
	{

		int ciCurrentYear = g_calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added before comparing with the dialog's month,
		// which this method compares and formats as 1-based.
		int ciCurrentMonth = g_calendar.get(Calendar.MONTH) + 1;
		int ciCurrentDay = g_calendar.get(Calendar.DAY_OF_MONTH);
		// The three checks reject any date after the captured "today" with a toast and record
		// nothing. Example: a month later in the current year fails the second check.
		if (iYear > ciCurrentYear)
		{
			ToastUtils.display(this, "生日大于当前日期");
		}
		else if (iYear == ciCurrentYear && iMonth > ciCurrentMonth)
		{
			ToastUtils.display(this, "生日大于当前日期");
		}
		else if (iYear == ciCurrentYear && iMonth == ciCurrentMonth && iDay > ciCurrentDay)
		{
			ToastUtils.display(this, "生日大于当前日期");
		}
		else
		{
			String strBirthday;
			// Month and day are padded to two digits: month 3, day 7 gives "-03-07"; month 11, day
			// 5 gives "-11-05"; month 12, day 25 gives "-12-25".
			if (iMonth < 10)
			{
				if (iDay < 10)
				{
					strBirthday = iYear + "-0" + iMonth + "-0" + iDay;
				}
				else
				{
					strBirthday = iYear + "-0" + iMonth + "-" + iDay;
				}
			}
			else
			{
				if (iDay < 10)
				{
					strBirthday = iYear + "-" + iMonth + "-0" + iDay;
					m_tvBirthday.setText(iYear + "-" + iMonth + "-0" + iDay);
				}
				else
				{
					strBirthday = iYear + "-" + iMonth + "-" + iDay;
				}
			}
			// commitDataToServer later reads this TextView for PARAM_BIRTHDAY, so the value stored
			// locally matches the string put into the JSON.
			m_tvBirthday.setText(strBirthday);// 在UI回显送出去设置的值

			// 加入到要提交的Json串
			try
			{
				m_jsonToCommit.put("thirdinfo[bday]", strBirthday);
				m_btnSave.setVisibility(View.VISIBLE);
				m_bModifiedBirth = true;
			}
			catch (JSONException e)
			{
			}
		}
	}

	/**
	 * 用于回调用于显示手机或邮箱文字
	 */
	@Override
	public void GetTextValue(String strTextValue)
	{
		// m_iClickedID was set by detailOnClick; any other id leaves both fields unchanged.
		switch (m_iClickedID)
		{
		case com.nd.android.u.oap.zxedu.R.id.my_contact_rl_mobilephone:
			m_tvMobilePhone.setText(strTextValue);

			// 加入到要提交的Json串
			try
			{
				m_jsonToCommit.put("thirdinfo[mobilephone]", strTextValue);
				m_btnSave.setVisibility(View.VISIBLE);
				m_bModifiedMobilePhone = true;
			}
			catch (JSONException e)
			{
			}
			break;
		case com.nd.android.u.oap.zxedu.R.id.my_contact_rl_email:
			m_tvEmail.setText(strTextValue);

			// 加入到要提交的Json串
			try
			{
				m_jsonToCommit.put("thirdinfo[email]", strTextValue);
				m_btnSave.setVisibility(View.VISIBLE);
				m_bModifiedEmail = true;
			}
			catch (JSONException e)
			{
			}
			break;
		}
	}

	/**
	 * 设置籍贯对话框关闭后的回调
	 */
	@Override
	public void GetNativePlace(String strProvince, String strCity)
	{
		m_tvNativePlace.setText(strProvince + strCity);

		// 加入到要提交的Json串
		try
		{
			// The display joins the two names, but the server gets province and city as separate
			// keys.
			m_jsonToCommit.put("thirdinfo[home_province]", strProvince);
			m_jsonToCommit.put("thirdinfo[home_city]", strCity);
			m_btnSave.setVisibility(View.VISIBLE);
			m_bModifiedNativePlace = true;
		}
		catch (JSONException e)
		{
		}
	}

	/**
	 * 当按下返回键时，要判断用户是否需要保存，若需要，则根据用户选择进行相应工作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		// The back key is always consumed here, so the system never closes the activity directly
		// and unsaved edits are always checked first.
		case KeyEvent.KEYCODE_BACK:
			this.checkNeedToSave();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void commitDataToServer()
	{
		// Skipped while a commit is already running, so repeated taps on save send one request.
		if (m_CommitTask == null || m_CommitTask.getStatus() != GenericTask.Status.RUNNING)
		{
			m_CommitTask = new CommitToServer();
			m_CommitTask.setListener(commitTaskListener);
			TaskParams params = new TaskParams();
			if (m_bModifiedSign)
			{
				// The signature is read at commit time, so only the final text is sent however
				// often it was edited.
				String strSign = m_etSignature.getText().toString();
				params.put(PARAM_SIGN, strSign);
				try
				{
					m_jsonToCommit.put("thirdinfo[signature]", strSign);
				}
				catch (JSONException e)
				{
				}
			}
			if (m_bModifiedGenger)
			{
				// Json串里填上性别
				String strGender = m_tvSex.getText().toString();
				// Maps the displayed label back to the server code: 男 becomes "1", 女 becomes "2"
				// and any other text (the secret label) "0".
				if (strGender.equals("男"))
				{
					strGender = "1";
				}
				else
					if (strGender.equals("女"))
					{
						strGender = "2";
					}
					else
						strGender = "0";
				// The same code goes into both the TaskParams and the JSON, so the local copy and
				// the server agree.
				params.put(PARAM_GENGER, strGender);
				try
				{
					m_jsonToCommit.put("thirdinfo[gender]", strGender);
				}
				catch (JSONException e)
				{
				}
			}
			if (m_bModifiedBirth)
			{
				// The other params are read back from the TextViews, which the dialog callbacks
				// have already updated.
				params.put(PARAM_BIRTHDAY, m_tvBirthday.getText().toString());
			}
			if (m_bModifiedNativePlace)
			{
				params.put(PARAM_NATIVE_PLACE, m_tvNativePlace.getText().toString());
			}
			if (m_bModifiedMobilePhone)
			{
				params.put(PARAM_MOBILE_PHONE, m_tvMobilePhone.getText().toString());
			}
			if (m_bModifiedEmail)
			{
				params.put(PARAM_EMAIL, m_tvEmail.getText().toString());
			}
			// The params become params[0] in CommitToServer; m_jsonToCommit is read directly from
			// the field.
			m_CommitTask.execute(params);
		}
	}

	protected void onBegin(String title, String msg)
	{
		// Kept in m_dialog so commitTaskListener can close it; it can be cancelled by the user.
		m_dialog = ProgressDialog.show(this, title, msg, true);
		m_dialog.setCancelable(true);
		m_dialog.show();
	}

	@Override
	public void notifyDlgSetGenderDismiss(String gender)
	{
		// Set on every dialog dismissal, even when the same gender is chosen again;
		// commitDataToServer maps the label back to a code.
		m_bModifiedGenger = true;
		m_tvSex.setText(gender);
		m_btnSave.setVisibility(View.VISIBLE);
	}
}
