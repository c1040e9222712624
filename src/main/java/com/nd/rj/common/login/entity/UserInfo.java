/*
 * Holds one login account as a Serializable record that mirrors a USERINFO row, so it can be
 * passed in Intent extras. LoadFormCursor copies the current cursor row into the fields, and the
 * getters and setters let the login screen and the login store read and change them. The
 * constructor calls init, which sets the name, nick name, password and session id to empty
 * strings, turns save-account on and sets the phone flag to 0. The other fields keep Java
 * defaults. The session id has no column and changes only through setSessionId.
 */
package com.nd.rj.common.login.entity;

import android.database.Cursor;

import java.io.Serializable;

public class UserInfo implements Serializable {
	/**
	 * Fixed value so that instances serialized into extras still deserialize after the class is
	 * rebuilt.
	 */
	private static final long serialVersionUID = 6504627686859795470L;
	private long mUap_uid;
	private String mUser_name;
	private String mUser_nick_name;
	private String mUser_pass;
	private String mUser_pass_md5;
	private boolean mIs_save_account;
	private boolean mIs_auto_login;
	private String mLast_login_dt; // 最后一次登陆时间
	private int mOap_unit_id;//组织ID
	private long mOap_uid;//OAPID
	private String mSid;
	private String mVar_ext;
	/**
	 * Stored as an int in the ISPHONE column; 0 is the default from init and from older rows that
	 * lack a value.
	 */
	private int mIs_phone; //手机号注册是否
	
	public int getIs_phone() {
		return mIs_phone;
	}

	public void setIs_phone(int mIs_phone) {
		this.mIs_phone = mIs_phone;
	}

	public UserInfo() {
		init();
	}

	/**
	 * Resets only the listed fields; uid, MD5, auto-login, last login time, OAP ids and VAR_EXT
	 * keep their current values.
	 */
	public void init() {
		mUser_name = "";
		mUser_pass = "";
		mSid = "";
		mUser_nick_name = "";
		mIs_save_account = true;
		mIs_phone = 0;
	}

	/**
	 * The cursor must already be on a row, and the query must include every column named here,
	 * because getColumnIndex returns -1 for a missing name.
	 */
	public boolean LoadFormCursor(Cursor cur) {
		boolean res = false;
		mUap_uid = cur.getLong(cur.getColumnIndex("UAP_UID"));
		mUser_name = cur.getString(cur.getColumnIndex("USER_NAME"));
		mUser_nick_name = cur.getString(cur.getColumnIndex("USER_NICK_NAME"));
		mUser_pass = cur.getString(cur.getColumnIndex("USER_PASS"));
		mUser_pass_md5 = cur.getString(cur.getColumnIndex("USER_PASS_MD5"));
		// The flags are read as text, and only the exact string "true" gives true; "1", "TRUE" or
		// a null value all give false.
		mIs_save_account = "true".equals(cur.getString(cur.getColumnIndex("ISSAVEACCOUNT")));
		mIs_auto_login = "true".equals(cur.getString(cur.getColumnIndex("ISAUTOLOGIN")));
		mLast_login_dt = cur.getString(cur.getColumnIndex("LAST_LOGIN_DT"));
		mOap_unit_id = cur.getInt(cur.getColumnIndex("OAP_UNIT_ID"));
		mOap_uid = cur.getLong(cur.getColumnIndex("OAP_UID"));//OAPID
		// VAR_EXT and ISPHONE may be null in rows written before onCreate added those columns;
		// getInt then yields 0 for ISPHONE.
		mVar_ext = cur.getString(cur.getColumnIndex("VAR_EXT"));
		mIs_phone = cur.getInt(cur.getColumnIndex("ISPHONE"));
		return res;
	}
	
	public String getmVar_ext() {
		return mVar_ext;
	}

	public void setmVar_ext(String mVar_ext) {
		this.mVar_ext = mVar_ext;
	}

	public long getUapUid() {
		return mUap_uid;
	}

	public String getUserName() {
		return mUser_name;
	}

	public String getUserNickName() {
		return mUser_nick_name;
	}

	public String getUserPass() {
		return mUser_pass;
	}
	
	public String getUserPassMd5() {
		return mUser_pass_md5;
	}

	public boolean getIsSaveAccount() {
		return mIs_save_account;
	}
	
	public boolean getIsAutoLogin() {
		return mIs_auto_login;
	}

	public String getLastLoginDt() {
		return mLast_login_dt;
	}
	
	/**
	 * Not loaded from the cursor; it stays empty until setSessionId is called.
	 */
	public String getSessionId() {
		return mSid;
	}
	
	public long getOapUid() {//OAPID
		return mOap_uid;
	}

	public int getOapUnitId() {//组织ID
		return mOap_unit_id;
	}
	
	public void setUapUid(long uid){
		mUap_uid = uid;
	}
	
	public void setUserName(String name) {
		mUser_name = name;
	}
	
	public void setUserNickName(String nickname) {
		mUser_nick_name = nickname;
	}
	
	public void setUserPass(String pass) {
		mUser_pass = pass;
	}
	
	public void setUserPassMd5(String pass) {
		mUser_pass_md5 = pass;
	}

	public void setIsSaveAccount(boolean isSave) {
		mIs_save_account = isSave;
	}
	
	public void setIsAutoLogin(boolean isAuto) {
		mIs_auto_login = isAuto;
	}
	
	public void setLastLoginDt(String dt) {
		mLast_login_dt = dt;
	}
	
	public void setSessionId(String sid) {
		mSid = sid;
	}


	public void setOapUid(long uid) {//OAPID
		mOap_uid = uid;
	}

	public void setOapUnitId(int unitid) {//组织ID
		mOap_unit_id = unitid;
	}
}
