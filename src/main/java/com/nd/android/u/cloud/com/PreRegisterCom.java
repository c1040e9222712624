/*
 * Drives the pre-registration binding flow on the staff and student service URLs through one
 * shared AutoLoginHttpRequest. checkSid must succeed first: it stores the "uapc" cookie in the
 * static mUapc. Each later call attaches the session id and that uapc to the request and clears
 * the request's uapc in a finally block or right after the call. Server-side errors are raised as
 * ComException, built from the reply body's "code" and "msg".
 */
package com.nd.android.u.cloud.com;

import android.content.Context;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.bean.OapUnBindList;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.rj.common.login.AutoLoginHttpRequest;
import com.nd.rj.common.login.entity.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreRegisterCom {

	private static String checksid = "login/checksid";//验证sid是否可用
	private static String reglistAll = "userbind/reglist_all";//获取业务绑定列表
	private static String staffJoin = "userbind/join";//教职工绑定
	private static String parOrStuJoin = "login/preregjoin";//家长,学生绑定
	private static String setDispBind = "userbind/setdispbind";//设置下次是否提示绑定
	private AutoLoginHttpRequest httpRequest ;
	/**
	 * Static, so it is shared by every instance. Only checkSid sets it, and the other calls read
	 * it.
	 */
	private static String mUapc = "";

	public PreRegisterCom(Context ctx){
		httpRequest = (AutoLoginHttpRequest) AutoLoginHttpRequest.getInstance(ctx, 0, 1, null);
	}

	/**
	 * Turns a reply body into a ComException carrying its "code" and "msg". If the body is not
	 * valid JSON, both fields are left unset and the exception is still returned.
	 */
	private static ComException parseErrorMsg(String sb){
		ComException exce = new ComException();
		try {
			JSONObject json = new JSONObject(sb);
			if(json.has("code")){
				exce.setCode(json.getInt("code"));
			}
			if(json.has("msg")){
				exce.setErrorMsg(json.getString("msg"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return exce;
	}

	/**
	 * Scans every set-cookie header for the first element named "uapc" and returns its value
	 * URL-decoded as UTF-8, or the raw value if decoding fails. Returns an empty string when the
	 * response is null or has no such cookie.
	 */
	public static String getUapcFromResponse(HttpResponse response){

		String uapc = "";
		if(response == null){
			return uapc;
		}

		Header[] cookie = response.getHeaders("set-cookie");
		if(cookie != null && cookie.length > 0){
			for (int i = 0; i <  cookie.length; i++) {
				HeaderElement[] element = cookie[i].getElements();
				boolean bfind = false;
				for (int j = 0; j < element.length; j++) {
					if(element[j].getName().equals("uapc")){
						try {
							uapc = URLDecoder.decode(element[j].getValue(), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							uapc = element[j].getValue();
						}
						bfind = true;
						break;
					}
				}
				if(bfind){
					break;
				}
			}
		}
		return uapc;
	}

	/**
	 * 验证sid是否可用
	 * @return
	 * @throws ComException 
	 */
	public boolean checkSid() throws ComException {
		boolean bret = false;
		StringBuilder sb = new StringBuilder();
		UserInfo user = GlobalVariable.getInstance().getSysconfiguration();
		if(user == null){
			return false;
		}
		// An HTTP status other than 200 yields false. A 200 whose body code is not 200 is thrown
		// as a ComException instead.
		int code = httpRequest.doGet(Configuration.getStaffServiceUrl() + checksid + "?sid=" + user.getSessionId(), sb);
		if(200==code){
			ComException exception = parseErrorMsg(sb.toString());		
			if(exception.getCode() == 200){
				// The uapc must be read from this same response before the next request replaces
				// it.
				mUapc = getUapcFromResponse(httpRequest.getHttpResponse());//获取uapc
				bret = true;
			}else{
				throw exception;
			}
		}else{
			return false;
		}

		return bret;
	}



	/**
	 * 设置下次是否提示绑定
	 * @return
	 * @throws ComException
	 * 
	 */
	public boolean setDispBind(boolean bBind) throws ComException {

		boolean bret = false;
		try {
			JSONObject json = new JSONObject();
			// Inverted on purpose for the server field: bBind true sends nodisp_bind 0, meaning
			// the bind prompt is shown next time.
			json.put("nodisp_bind",bBind?0:1);
			StringBuilder sb = new StringBuilder();
			UserInfo user = GlobalVariable.getInstance().getSysconfiguration();
			if(user!=null){
				httpRequest.setSessionId(user.getSessionId());
				httpRequest.setUapc(mUapc);
			}
			int code = httpRequest.doPost(Configuration.getStaffServiceUrl() + setDispBind , json, sb);
			if(200==code){
				ComException exception = parseErrorMsg(sb.toString());		
				if(exception.getCode() == 200){
					bret = true;
				}else{
					throw exception;
				}
			}else{
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			// Clearing the uapc here keeps it from leaking into unrelated requests made through
			// the shared httpRequest.
			httpRequest.setUapc("");
		}

		return bret;

	}


	/**
	 * 获取业务绑定列表
	 * @return
	 * @throws ComException
	 */
	public OapUnBindList getUnbindList() throws ComException {
		// Returned even when the HTTP status is not 200, with its fields left unset. A JSON error
		// partway through also returns whatever was filled before it.
		OapUnBindList list = new OapUnBindList();

		StringBuilder sb = new StringBuilder();
		UserInfo user = GlobalVariable.getInstance().getSysconfiguration();
		if(user!=null){
			httpRequest.setSessionId(user.getSessionId());
			httpRequest.setUapc(mUapc);
		}
		int code = httpRequest.doGet(Configuration.getStaffServiceUrl()+reglistAll,sb);
		httpRequest.setUapc("");
		if( 200 ==code){
			ComException exception = parseErrorMsg(sb.toString());		
			if(exception.getCode() == 200){

				try {
					JSONObject json = new JSONObject(sb.toString());
					// A server value of 0 means the bind prompt should be displayed.
					list.setDisplay(0==json.getInt("nodisp_bind"));

					ArrayList<OapUser> oapUserlist = new ArrayList<OapUser>();
					JSONArray array = json.getJSONArray("users");
					for(int i=0;i < array.length();i++){
						JSONObject obj = array.getJSONObject(i);
						OapUser oap = new OapUser();
						oap.setUnitid(obj.getInt("unit_id"));
						oap.setUnitName(obj.getString("unit_name"));
						oap.setType(obj.getInt("type"));
						oap.setUid(obj.getLong("uid"));
						oapUserlist.add(oap);
					}

					list.setOapUserlist(oapUserlist);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else{
				throw exception;
			}
		}

		return list ;

	}


	/**
	 * 绑定业务关系
	 * @param uid 用户ID	必选
	 * @param unitid 单位ID 必选
	 * @param type 业务关系类型，1为教职工绑定，其余为家长、学生绑定
	 * @param code 验证信息 必选
	 * @return
	 * @throws ComException
	 */
	public boolean joinUnBindUnit(long uid, long unitid, int type, String code) throws ComException {
		// Type 1 takes the staff route on the staff service. Every other type takes the
		// parent/student route on the student service.
		boolean bret = false;
		if(type == 1){
			bret = staffJoinUnBindUnit(uid, unitid,code);
		}else{
			bret = parOrStuJoinUnBindUnit(uid, unitid,code);
		}
		return bret;
	}

	/**
	 * 教职工绑定
	 * @param uid 用户ID	必选
	 * @param unitid 单位ID 必选
	 * @param code 验证信息 必选
	 * @return
	 * @throws ComException
	 */
	private boolean staffJoinUnBindUnit(long uid, long unitid, String code) throws ComException {
		boolean bret = false;
		try {
			JSONObject json = new JSONObject();
			json.put("uid",uid);
			json.put("unit_id",unitid);
			json.put("vali_name",code);

			StringBuilder sb = new StringBuilder();
			UserInfo user = GlobalVariable.getInstance().getSysconfiguration();
			if(user!=null){
				httpRequest.setSessionId(user.getSessionId());
				httpRequest.setUapc(mUapc);
			}
			int coderet = httpRequest.doPost(Configuration.getStaffServiceUrl() + staffJoin , json, sb);
			if(200==coderet){
				ComException exception = parseErrorMsg(sb.toString());		
				if(exception.getCode() == 200){
					bret = true;
				}else{
					throw exception;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			httpRequest.setUapc("");
		}

		return bret;
	}

	/**
	 * 家长，学生绑定
	 * @param uid 用户ID	必选
	 * @param unitid 单位ID 必选
	 * @param code 验证信息 必选
	 * @return
	 * @throws ComException
	 */
	private boolean parOrStuJoinUnBindUnit(long uid, long unitid, String code) throws ComException {
		boolean bret = false;
		try {
			JSONObject json = new JSONObject();
			json.put("uid",uid);
			json.put("unit_id",unitid);
			json.put("vali_name",code);

			StringBuilder sb = new StringBuilder();
			UserInfo user = GlobalVariable.getInstance().getSysconfiguration();
			if(user!=null){
				httpRequest.setSessionId(user.getSessionId());
				httpRequest.setUapc(mUapc);
			}
			int codeRet = httpRequest.doPost(Configuration.getStuServiceUrl() + parOrStuJoin , json, sb);
			// Only the HTTP status is checked here. A 200 counts as success without reading the
			// body's code, and any other status throws the parsed body.
			if( 200!=codeRet){
				throw parseErrorMsg(sb.toString());
			}
			bret = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			httpRequest.setUapc("");
		}

		return bret;
	}


}
