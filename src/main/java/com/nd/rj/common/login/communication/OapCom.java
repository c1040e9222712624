/*
 * Sends requests to the OAP web service through the shared OapHttpRequest and turns HTTP results
 * into an int code. Each call builds a URL from getBaseUrl plus a fixed path, sets the session id
 * on the shared request object and writes the response body into the caller's StringBuilder. A 200
 * status maps to 0. Other statuses are returned as they are, after _getResponseErrMsg has reduced
 * the body to the server's msg text where possible. userLogin instead maps 404, 403 and 400 to
 * string resource ids.
 */
package com.nd.rj.common.login.communication;

import android.content.Context;

import com.nd.rj.common.R;
import com.nd.rj.common.login.GlobalSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class OapCom {
	
	private static OapCom mCom = null;	
	
	/**
	 * Because this field is static, setOapUrl replaces the external base URL for every later
	 * request.
	 */
	private static String OAP_URL_OUT = "http://oap.example/";
	private static String OAP_URL_IN = "http://192.168.94.21/oap21/";
	
	private final String LOGIN_URL = "passport/login";
	private final String DEPT_URL = "unit/depts";
	private final String USERDETAIL_URL = "user/info";
	private final String BINDUSER_URL = "user/list";
	private final String CHANGEUSER_URL = "passport/changeuser";
	
	private final String USERBIND_URL = "org/userbind";
	private final String USERBINDCANCEL_URL = "org/userbindcancel";
	
	private OapHttpRequest mHttpRequest;
	
	public static OapCom getInstance(Context context)
	{
		if (mCom == null) {
			mCom = new OapCom(context);
		}
		return mCom;
	}
	/**
	 * Only the internal network setting selects OAP_URL_IN; every other value, including unknown
	 * ones, selects OAP_URL_OUT.
	 */
	public static String getBaseUrl()
	{
		if (GlobalSetting.sNetworkEnv == GlobalSetting.NETWORK_IN)
            return OAP_URL_IN;
        else if (GlobalSetting.sNetworkEnv == GlobalSetting.NETWORK_OUT)
            return OAP_URL_OUT;
        else 
            return OAP_URL_OUT;
	}
	
	private OapCom(Context context)
	{
		// A session id set by any method stays on this shared object and is still present for
		// later requests made through it.
		mHttpRequest = OapHttpRequest.getInstance_2(context);
	}
	
	public void setOapUrl(String oapUrl){
		OAP_URL_OUT = oapUrl;
	}
	
	/**
	 * Returns 0 on success, with receive holding the raw response body; on failure it returns an
	 * HTTP status or a string resource id.
	 */
	public int userLogin(int appid, String username, String password, long unitid, long uid, StringBuilder receive){
		int ireturn = R.string.nd_oap_login_error;
		JSONObject json = new JSONObject();
		try{
		    json.put("password", password);
		    json.put("account", username);
		    // unitid and uid are sent together, and only when unitid is positive; appid is
		    // likewise sent only when positive.
		    if(unitid > 0){
		    	json.put("unitid", unitid);
		    	json.put("uid", uid);
		    }
		    if (appid > 0){
		    	json.put("appid", appid);
		    }
		    
		    json.put("rsa", "1");
		    json.put("platform", "30");		    
		    StringBuilder HttpUrl = new StringBuilder(getBaseUrl());
		    HttpUrl.append(LOGIN_URL);
		    ireturn = mHttpRequest.doPost(HttpUrl.toString(), json, receive);
		    // For 404, 403 and 400 the body is discarded and a resource id returned; for example,
		    // a 403 becomes nd_login_psw_error. Any other non-200 status is returned unchanged,
		    // with the body reduced to its msg where possible.
		    if (ireturn != 200){
			    switch (ireturn) {
		    	case 404:{
		    		receive.delete(0, receive.length());
		    		ireturn = R.string.nd_login_account_not_exists;
		    		break;
		    	}
		    	case 403:{
		    		receive.delete(0, receive.length());
		    		ireturn = R.string.nd_login_psw_error;
		    		break;
				}
		    	case 400:{
		    		receive.delete(0, receive.length());
		    		ireturn = R.string.nd_login_limit;
		    		break;
				}
		    	default: {
		    		_getResponseErrMsg(receive);
		    	}
		    	}			    	
		    }else{
		    	ireturn = 0;
		    }
		}catch(JSONException e){
			// A JSONException from any step in the try returns nd_json_error in place of a status.
			ireturn = R.string.nd_json_error;
		}
		return ireturn;
	}
	
	public int getUserDetail(long oap_uid, String sid, StringBuilder receive){
		int ireturn = 0;
		try{
			StringBuilder url = new StringBuilder();
			url.append(getBaseUrl()).append(USERDETAIL_URL);
			url.append("?uid=").append(oap_uid);
			mHttpRequest.setSessionId(sid);
		    ireturn = mHttpRequest.doGet(url.toString(), receive);
		    if (ireturn != 200){
		    	_getResponseErrMsg(receive);		    	
		    }else{
		    	ireturn = 0;
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return ireturn;
	}
	
	public int getDepts(StringBuilder receive, long unitid, long deptid, int issub, String sid){
		int ireturn = 0;		
		try{
			StringBuilder url = new StringBuilder();
			url.append(getBaseUrl()).append(DEPT_URL);
			// A positive unitid takes priority, and deptid is then not sent; otherwise deptid is
			// used whatever its value. For example, unitid 5, deptid 9 and issub 1 give
			// depts?unitid=5&issub=1.
			if(unitid > 0){
				url.append("?unitid=").append(unitid);
			}else{
				url.append("?deptid=").append(deptid);
			}			
			url.append("&issub=").append(issub);	

			mHttpRequest.setSessionId(sid);
		    ireturn = mHttpRequest.doGet(url.toString(), receive);
		    if (ireturn != 200){
		    	_getResponseErrMsg(receive);		    	
		    }else{
		    	ireturn = 0;
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return ireturn;
	}
	
	public int changeUser(long unitid, long oap_uid, String sid, StringBuilder receive){
		
		int ireturn = 0;
		JSONObject json = new JSONObject();
		try{		    	
		    json.put("unitid", unitid);
		    json.put("uid", oap_uid);
		    StringBuilder HttpUrl = new StringBuilder();
		    HttpUrl.append(OapCom.getBaseUrl()).append(CHANGEUSER_URL);
		    mHttpRequest.setSessionId(sid);
		    ireturn = mHttpRequest.doPost(HttpUrl.toString(), json, receive);
		    if (ireturn != 200){
		    	_getResponseErrMsg(receive);
		    }else{
		    	ireturn = 0;
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
		 
	    return ireturn;		
	}
	
	public int getBindUser(String sid, StringBuilder recive){
		int ireturn = 0;
		try{
			StringBuilder url = new StringBuilder();
			// The unitid query parameter is always 0 here.
			url.append(getBaseUrl()).append(BINDUSER_URL).append("?unitid=0");
			mHttpRequest.setSessionId(sid);
			ireturn = mHttpRequest.doGet(url.toString(), recive);
			if (ireturn != 200){
				_getResponseErrMsg(recive);
			}else{
				ireturn = 0;
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
		
		return ireturn;
	}
	
	public int userBind(String authcode, String sid, StringBuilder receive){
		int ireturn = 0;
		
		JSONObject json = new JSONObject();
		try{
			json.put("authcode", authcode);
			StringBuilder HttpUrl = new StringBuilder();
			HttpUrl.append(OapCom.getBaseUrl()).append(USERBIND_URL);
			mHttpRequest.setSessionId(sid);
			ireturn = mHttpRequest.doPost(HttpUrl.toString(), json, receive);
			if (ireturn != 200){
				_getResponseErrMsg(receive);
			}else{
				ireturn = 0;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		
		return ireturn;
	}
	
	public int userBindCancel(long unitid, long oap_uid, String sid, StringBuilder receive){
		int ireturn = 0;
		
		JSONObject json = new JSONObject();
		try{
			json.put("unitid", unitid);
			json.put("uid", oap_uid);
			StringBuilder HttpUrl = new StringBuilder();
			HttpUrl.append(OapCom.getBaseUrl()).append(USERBINDCANCEL_URL);
			mHttpRequest.setSessionId(sid);
			ireturn = mHttpRequest.doPost(HttpUrl.toString(), json, receive);
			if (ireturn != 200){
				_getResponseErrMsg(receive);
			}else{
				ireturn = 0;
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
		
		return ireturn;
	}
	
	/**
	 * Leaves receive unchanged when it is null, empty, equal to the text
	 * java.lang.NullPointerException, not valid JSON, or without a msg key; otherwise replaces it
	 * with the msg value. For example, {"msg":"bad","code":1} becomes bad.
	 */
	private void _getResponseErrMsg(StringBuilder receive)
	{
		if(receive != null && receive.length() > 0
				&& receive.toString().equals("java.lang.NullPointerException") == false){
			try{
				JSONObject json = new JSONObject(receive.toString());
				if (json.has("msg")){
					receive.delete(0, receive.length());
					receive.append(json.getString("msg"));
				}			
			}catch(Exception e){
				
			}
		}
	}
}
