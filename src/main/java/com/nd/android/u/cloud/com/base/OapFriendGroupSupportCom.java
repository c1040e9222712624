/*
 * Sends friend and friend-group (tag) operations to the service: creating, renaming and deleting
 * groups; applying for, agreeing to, modifying and deleting friends; and listing groups and their
 * members. Write operations put their fields into a JSONObject and POST it through the inherited
 * oapApi. The boolean methods return true as soon as the post returns, so failure shows only as a
 * thrown exception. Reads are GETs parsed into a JSONObject. Optional values are left out of a
 * request when they hold a sentinel: -1 for ints, and null (or empty for tagname) for strings.
 */
package com.nd.android.u.cloud.com.base;

import android.util.Log;

import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public class OapFriendGroupSupportCom extends OapSupportCom
{
	/**
	 * Log tag used by delFriendGroup and friendmodi.
	 */
	private static final String TAG = "OapFriendGroupSupportCom";
	private static final String ADDURL = "/friend/add";
	private static final String MODIFYURL = "/friend/modi";
	private static final String DELURL = "/friend/del";
	
	private static final String FRIENDAPPLYURL ="/friend/friendapply";
	private static final String FRIENDAGREEURL = "/friend/friendagree";
	private static final String FRIENDMODIURL = "/friend/friendmodi";
	private static final String LISTMEMBERURL = "/friend/listmember";
	private static final String LISTURL = "/friend/list";
	private static final String FRIENDDELURL = "/friend/frienddel";

	public boolean addFriendGroup(String tagtitle) throws JSONException,HttpAuthException, HttpServerException, HttpException
	{
		String url = OapConfiguration.getOAPServiceUrl() + ADDURL;

		JSONObject json = new JSONObject();
		json.put("tagtitle", tagtitle);

		oapApi.post(url, json);

		return true;
	}
	
	/**
	 * Sends the same request as addFriendGroup, but returns the parsed response body instead of
	 * true.
	 */
	public JSONObject addFriendGroupreturn(String tagtitle) throws JSONException,HttpAuthException, HttpServerException, HttpException
	{
		String url = OapConfiguration.getOAPServiceUrl() + ADDURL;

		JSONObject json = new JSONObject();
		json.put("tagtitle", tagtitle);

		return oapApi.post(url, json).asJSONObject();
	}
	
	public boolean modifyFriendGroup(int tagid,String tagname) throws JSONException,HttpAuthException, HttpServerException, HttpException
	{
		String url = OapConfiguration.getOAPServiceUrl() + MODIFYURL;

		JSONObject json = new JSONObject();
		json.put("tagid", tagid);
		// An empty or null tagname is left out, so only tagid is posted.
		if( tagname != null && !"".equals(tagname) )
		json.put("tagname",tagname );
		
		oapApi.post(url, json);
		
		return true;
	}
	
	public boolean delFriendGroup(int tagid) throws JSONException,HttpAuthException, HttpServerException, HttpException
	{
		String url = OapConfiguration.getOAPServiceUrl() + DELURL;

		JSONObject json = new JSONObject();
		json.put("tagid", tagid);
		
		Log.d( TAG, String.format("[删除分组]tagid=%s", tagid) );

		oapApi.post(url, json);
		
		return true;
	}
	
	public boolean friendApply(long fid, String note) throws JSONException,
			HttpAuthException, HttpServerException, HttpException {
		String url = OapConfiguration.getOAPServiceUrl() + FRIENDAPPLYURL;

		JSONObject json = new JSONObject();
		json.put("fid", fid);
		// With org.json, putting a null value removes the key, so a null note is simply not sent.
		json.put("note", note);
		oapApi.post(url, json);
		return true;
	}

	public boolean friendAgree(long fid,int tagid)throws JSONException,
			HttpAuthException, HttpServerException, HttpException {
		String url = OapConfiguration.getOAPServiceUrl() + FRIENDAGREEURL;

		JSONObject json = new JSONObject();
		json.put("fid", fid);
		json.put("tagid", tagid);
		
		oapApi.post(url, json);
		return true;
	}

	public boolean friendmodi(long fid,int tagid,String tagname)throws JSONException,
			HttpAuthException, HttpServerException, HttpException 
	{
		String url = OapConfiguration.getOAPServiceUrl() + FRIENDMODIURL;

		JSONObject json = new JSONObject();
		json.put("fid", fid);
		// A tagid of -1 leaves the group field out of the request entirely.
		if( tagid != -1 )
		{
			json.put("tagid", tagid);
		}
		// The name is sent under the key "comment". Only null is filtered out, so an empty string
		// is still posted.
		if( tagname != null )
		{
			json.put("comment", tagname);
		}
		
		Log.d( TAG, "[修改好友分组及备注]json=" + json.toString() );
		
		oapApi.post(url, json);
		
		return true;
	}
	
	public boolean friendDel(long fid) throws JSONException,HttpAuthException, HttpServerException, HttpException
	{
		String url = OapConfiguration.getOAPServiceUrl() + FRIENDDELURL;
		
		JSONObject json = new JSONObject();
		json.put("fid", fid);
		
		oapApi.post(url, json);
		
		return true;
	}

	public JSONObject getSupportFriendList() throws HttpAuthException, ResponseException, HttpServerException, HttpException
	{
		String url = OapConfiguration.getOAPServiceUrl() + LISTURL;

		return oapApi.get(url).asJSONObject();
	}
	
	public JSONObject getSupportFriendListMember( int tagid,int pos,int size,int updatetime) throws HttpAuthException, ResponseException, HttpServerException, HttpException
	{
		StringBuffer strbuf = new StringBuffer( OapConfiguration.getOAPServiceUrl() + LISTMEMBERURL);
		
		// count records whether the '?' separator has already been used. The first included
		// parameter gets '?' and every later one gets '&'. For example, tagid -1, pos 0, size 20
		// and updatetime -1 give "<base>/friend/listmember?pos=0&size=20".
		int count = 0;
		if( tagid != -1 ){
			if( count == 0 ){
				strbuf.append("?tagid=" + tagid );
				count ++;
			}
			else
			{
				strbuf.append("&tagid=" + tagid );
			}
		}
		
		if( pos != -1 ){
			if( count == 0 ){
				strbuf.append("?pos=" + pos );
				count ++;
			}
			else
			{
				strbuf.append("&pos=" + pos );
			}
		}
		
		if( size != -1 ){
			if( count == 0 ){
				strbuf.append("?size=" + size );
				count ++;
			}
			else
			{
				strbuf.append("&size=" + size );
			}
		}
		 
		if( updatetime != -1 ){
			if( count == 0 ){
				strbuf.append("?updatetime=" + updatetime );
				count ++;
			}
			else
			{
				strbuf.append("&updatetime=" + updatetime );
			}
		}
		// When all four arguments are -1, the bare endpoint URL is requested with no query string.
		return oapApi.get(strbuf.toString()).asJSONObject();
	}
}
