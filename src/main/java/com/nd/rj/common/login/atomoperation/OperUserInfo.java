/*
 * Persists login users in the USERINFO table of the config database through one shared database
 * helper. Each method builds a single SQL statement as text, escaping string values with
 * CfgDBHelper.quotedString, and passes it to execSql or querySql. Reads load the first matching
 * row into a UserInfo and close the cursor in a finally block. Each save stamps LAST_LOGIN_DT
 * above every existing value, so the lookup without an id returns the most recently saved user.
 */
package com.nd.rj.common.login.atomoperation;

import android.database.Cursor;

import com.nd.rj.common.R;
import com.nd.rj.common.login.dbreposit.CfgDBHelper;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.db.IDataBaseRef;

public class OperUserInfo{
	private static OperUserInfo mAtom = null;
	private IDataBaseRef mDBHelper = null;
	
	public static OperUserInfo getInstance()
	{
		if (mAtom == null) {
			mAtom = new OperUserInfo();
		}
		return mAtom;
	}
	
	public OperUserInfo()
	{
		mDBHelper = CfgDBHelper.getInstance();
	}
	
	/**
	 * Writes the user as one row and returns execSql's result code.
	 */
	public int SetUserInfo(UserInfo userinfo){
		int error = R.string.nd_set_user_info_error;
		
		String password = userinfo.getUserPass();
		
		StringBuilder queryStr = new StringBuilder();
		// With INSERT OR REPLACE, a row that conflicts on a unique key of USERINFO is deleted and
		// this row inserted, so saving a known user overwrites all its stored columns.
		queryStr.append("INSERT OR REPLACE INTO ");
		queryStr.append("USERINFO([UAP_UID],[USER_NAME],[USER_NICK_NAME],[USER_PASS],");
		queryStr.append("[USER_PASS_MD5],[OAP_UNIT_ID],[OAP_UID],[ISSAVEACCOUNT],[ISAUTOLOGIN],[LAST_LOGIN_DT],[VAR_EXT],[ISPHONE])");
    	queryStr.append(" VALUES(");
    	queryStr.append("").append(userinfo.getUapUid()).append(",");
    	queryStr.append("'").append(CfgDBHelper.quotedString(userinfo.getUserName())).append("',");
    	queryStr.append("'").append(CfgDBHelper.quotedString(userinfo.getUserNickName())).append("',");
    	queryStr.append("'").append(CfgDBHelper.quotedString(password)).append("',");
    	queryStr.append("'").append(CfgDBHelper.quotedString(userinfo.getUserPassMd5())).append("',");
    	queryStr.append("").append(userinfo.getOapUnitId()).append(",");
    	queryStr.append("").append(userinfo.getOapUid()).append(",");
    	// Booleans are stored as the text 'true' or 'false' via %b; clearUserPassWord writes the
    	// same form.
    	queryStr.append("'").append(String.format("%b", userinfo.getIsSaveAccount())).append("',");
    	queryStr.append("'").append(String.format("%b", userinfo.getIsAutoLogin())).append("',");
    	// The stamp does not come from the clock: it takes the largest stored LAST_LOGIN_DT, or 0
    	// on an empty table, passes it through julianday and adds 1. An empty table gives 0 + 1 =
    	// 1, the next save 2, and so on, so each save ranks above all earlier ones.
    	queryStr.append("(select julianday(ifnull(max(LAST_LOGIN_DT), 0)) + 1 from userinfo),");
    	queryStr.append("'").append(CfgDBHelper.quotedString(userinfo.getmVar_ext())).append("',");
    	queryStr.append("").append(userinfo.getIs_phone()).append(")");   	 
		
    	return mDBHelper.execSql(queryStr.toString());
	}
    
    /**
     * Changes only the VAR_EXT column of the row with the given uid; an unknown uid updates no
     * row.
     */
    public int setExtInfo(long uap_uid, String var_ext){
    	int error = R.string.nd_set_user_info_error;
    	
    	String sProc = " update USERINFO set VAR_EXT = '" + CfgDBHelper.quotedString(var_ext) + "'  where uap_uid = " + uap_uid;
    	StringBuilder queryStr = new StringBuilder(sProc);
    	
    	return mDBHelper.execSql(queryStr.toString());
    }
	
	/**
	 * A positive id selects that user; zero or a negative id selects the row with the highest
	 * LAST_LOGIN_DT. When nothing matches, it returns an empty UserInfo rather than null.
	 */
	public UserInfo GetUserInfo(long user_id){
		UserInfo user = new UserInfo();
		Cursor cur = null;
		StringBuilder queryStr = new StringBuilder();
		queryStr.append("SELECT * FROM USERINFO");
		if (user_id > 0 ){
			queryStr.append(String.format(" WHERE UAP_UID=%d ", user_id));
		}else{
			queryStr.append(" order by LAST_LOGIN_DT desc limit 1;");	    	
		}

		try{
			cur = mDBHelper.querySql(queryStr.toString());
			if (cur != null && cur.getCount()>0){
				cur.moveToFirst();
    	    	user.LoadFormCursor(cur);
	    	}// end if
		}finally
		{
			CfgDBHelper.closeCursor(cur);
		}
	    return user;
	}
	
	public UserInfo GetLastUserInfo(){
		return GetUserInfo(0);
	}
	
	/**
	 * Unlike GetUserInfo, returns null when no row has the name; if several rows match, only the
	 * first cursor row is loaded.
	 */
	public UserInfo GetUserByUserName(String userName)	{
    	String sProc = " WHERE USER_NAME='" + CfgDBHelper.quotedString(userName) + "' ";
    	StringBuilder queryStr = new StringBuilder("SELECT * FROM USERINFO" + sProc); 
    	Cursor cur = null;
    	UserInfo mUserInfo = null;
	    try {
	    	cur = mDBHelper.querySql(queryStr.toString());
	    	if (cur != null && cur.getCount() > 0){
	    		mUserInfo = new UserInfo();
    	    	cur.moveToFirst();
    	    	mUserInfo.LoadFormCursor(cur);
	    	}// end if
	    } finally{
	    	CfgDBHelper.closeCursor(cur);
		}
	    return mUserInfo;
	}
	
	public int DeleteUserInfo(long uap_uid)
	{
	
		StringBuilder queryStr = new StringBuilder();
		queryStr.append("delete from USERINFO where UAP_UID=").append(uap_uid);		  		 
	   
    	return mDBHelper.execSql(queryStr.toString());
	}
	
	public int deleteAllUsers(){
		
		StringBuilder queryStr = new StringBuilder();
		queryStr.append("delete from USERINFO");		  		 
	   
    	return mDBHelper.execSql(queryStr.toString());
	}
	
	/**
	 * Clears the stored password and the save-account flag but keeps the row, so the user still
	 * appears in lookups.
	 */
	public int clearUserPassWord(long uap_uid)
	{
	
		StringBuilder queryStr = new StringBuilder();
		queryStr.append("update USERINFO set ISSAVEACCOUNT = '").append(String.format("%b", false)).append("', ");
		queryStr.append(" USER_PASS = '' where UAP_UID=").append(uap_uid);		  		 
	   
    	return mDBHelper.execSql(queryStr.toString());
	}
}
