/*
 * Wraps a set of application-service endpoints (app version, unit menu, user config, saving
 * config, message-count URL, permission check, type menu, ad images). Each method builds a URL
 * from OapConfiguration's service base plus a path and an optional query, sends it through the
 * inherited oapApi, and parses the response as JSON. Some methods pass HTTP exceptions on to the
 * caller. Others catch them, print the stack trace and return null or an empty string.
 * getSupportAppMsgCount is the exception to this pattern: it fetches a caller-supplied URL after
 * filling in {SID} and {UID} placeholders from GlobalVariable.
 */
package com.nd.android.u.cloud.com.base;

import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.Response;
import com.nd.android.u.http.ResponseException;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapBussSupportCom extends OapSupportCom
{
	private static final String AD_IMAGE_LIST 		= "/adv/list";
	private final static String APPVER				= "/app/ver";
	private final static String APPUNITMENU			= "/app/unitmenu";
	private final static String APPMSGCOUNTURL		= "/app/msgcounturl";
	private final static String APPUSERCONF			= "/app/userconf";
	private final static String APPSAVECONF			= "/app/saveconf";
	private final static String APPISPERM			= "/app/isperm";
	private final static String APP_TYPE_MENU       = "/app/typemenu";
	
	
	public JSONObject getAppVer(int appid,String product_id) throws HttpAuthException, ResponseException, HttpServerException, HttpException
	{
		String url = OapConfiguration.getOAPServiceUrl() + APPVER;

		// The query is built by plain concatenation, with no encoding. For example, appid 5 and
		// product "p" give "<base>/app/ver?appid=5&product=p&type=json".
		url += "?appid=" + appid + "&product=" + product_id + "&type=json";

		return oapApi.get(url).asJSONObject();
	}
	
	public JSONArray getUnitmenu() throws ResponseException,HttpException 
	{

		String url = OapConfiguration.getOAPServiceUrl() + APPUNITMENU;
		url += "?type=3g&cfg=1";
		return oapApi.get(url).asJSONArray();
	}
	
	public JSONArray getUserconf() throws ResponseException,HttpException 
	{
		String url = OapConfiguration.getOAPServiceUrl() + APPUSERCONF;
		url += "?platform=android";
		
		Response res = oapApi.get(url);
		
		// The response is an object whose "androidcfg" field holds a JSON array encoded as a
		// string, so that string is parsed a second time. If the field is missing or malformed,
		// the stack trace is printed and null is returned.
		JSONObject json = res.asJSONObject();
		
		JSONArray array = null;
		try 
		{
			array = new JSONArray(json.getString("androidcfg"));
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return array;
	}
	
	public boolean saveConf(Vector<OapApp> appList) throws HttpException 
	{
		String url = OapConfiguration.getOAPServiceUrl() + APPSAVECONF;
		
		JSONArray array = new JSONArray();
		// Apps whose asJsonObject returns null are skipped. The rest are stored as one string
		// under "androidcfg", the same shape getUserconf reads back.
		for( OapApp app : appList )
		{
			JSONObject json = app.asJsonObject();
			if( json != null ) {
				array.put( json );
			}
		}
		
		JSONObject json = new JSONObject();
		try 
		{
			json.put("androidcfg", array.toString());
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		oapApi.post(url, json);
		
		// Returns true whenever post does not throw; the response body is never read.
		return true;
	}
	
	public String getAppMsgUrl( int appid,String codestr ) throws HttpAuthException, ResponseException, HttpServerException, HttpException
	{
		String url = OapConfiguration.getOAPServiceUrl() + APPMSGCOUNTURL;

		url += "?appid=" + appid;
		// The code parameter is added only when it is non-null and non-empty.
		if( codestr != null && !"".equals(codestr)) 
		{
			url += "&code=" + codestr;
		}

		JSONObject json = oapApi.get(url).asJSONObject();
		
		// The result stays "" when the response is null or has no "url" field.
		String result = "";
		try 
		{
			if( json != null ) 
			{
				result = json.getString("url");
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	public JSONObject getSupportAppMsgCount( String url,int appid,String codestr)
	{
		JSONObject json = null;
		
		String ConfigUrl = "";
		
		// A null or empty URL returns null without sending any request.
		if( url == null || "".equals(url) ) 
		{
			return json;
		}
		
		ConfigUrl = url;
		
		if( url.indexOf("{SID}")!= -1 )
		{
			// {SID} is replaced only when a system configuration exists. Otherwise the placeholder
			// stays in the URL as is.
			if( GlobalVariable.getInstance().getSysconfiguration() != null )
			{
				ConfigUrl = ConfigUrl.replace("{SID}", GlobalVariable.getInstance().getSysconfiguration().getSessionId() + "");
			}
		}
		
		if( ConfigUrl.indexOf("{UID}")!= -1 )
		{
			// String.replace substitutes every occurrence of the placeholder, not just the first.
			ConfigUrl = ConfigUrl.replace("{UID}", GlobalVariable.getInstance().getUid()+ "");
		}

		try 
		{
			// Only HttpException is caught here; on that failure the method returns null.
			json = oapApi.get(ConfigUrl).asJSONObject();
		} 
		catch (HttpException e) 
		{
			e.printStackTrace();
		}
		
		return json;
		
	}
	
	public JSONObject getSupportAppIsPerm( int appid,String code) throws ResponseException,HttpException 
	{
		String url = OapConfiguration.getOAPServiceUrl() + APPISPERM;

		url += "?code=" + code +"&appid=" + appid;

		return oapApi.get(url).asJSONObject();
	}
	
	public JSONArray getMenuType()
	{
		String url = OapConfiguration.getOAPServiceUrl() + APP_TYPE_MENU;
		JSONArray json = null;
		try {
			json = oapApi.get(url).asJSONArray();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return json;
		
	}
	
	/**
	 * 获取广告图片列表
	 */
	public JSONArray getAdImageList()
	{
		String url = OapConfiguration.getOAPServiceUrl() + AD_IMAGE_LIST;
		JSONArray json = null;
		try {
			// The images are read from the "data" array of the response object. On an HTTP or JSON
			// failure, null is returned instead.
			json = oapApi.get(url).asJSONObject().getJSONArray("data");
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
