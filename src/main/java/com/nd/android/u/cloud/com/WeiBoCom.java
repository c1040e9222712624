/*
 * Wraps the weibo server's visit and flower endpoints for the client. Every method first reads the
 * session from GlobalVariable's sys configuration and gives up with null, 0 or an empty list when
 * none is loaded, then appends an endpoint constant to SERVERURL. Visit calls and some flower
 * calls send a GET with query parameters through HttpComExt or HttpCom. The others POST
 * form-encoded, UTF-8 parameters through a fresh DefaultHttpClient. A reply whose JSON "code" is
 * not 200 leads to an HttpException built from its "msg" and code; no state is kept between calls.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.FlowerCountInfo;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpCom;
import com.nd.android.u.http.HttpException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiBoCom {
	private static final String TAG = "WeiBoCom";
	/**
	 * Read once when the class loads. The endpoint constants below already carry "?code=" or
	 * "?mod=...&code=", so every later query parameter is appended with a leading "&".
	 */
	private static final String SERVERURL = Configuration.getWEIBO_URL();
	private static final String INTERVIEW = "interf.php?code=homeinterview";
	private static final String INTERVIEWADD = "interf.php?code=homeinterviewadd";
	private static final String FLOWERADD = "interf.php?code=floweradd";
	private static final String FLOWERLEFT = "interf.php?code=flowerleft";
	private static final String FLOWERUSERDESC = "api.php?mod=flowers_info&code=user_flowers_desc";
	private static final String FLOWERFRIENDDESC = "api.php?mod=flowers_info&code=friend_flowers_desc";
	private static final String FLOWERINFO = "interf.php?code=flowerinfo";
	private static final String FLOWERCOUNT = "interf.php?code=flowercount";
	
	/**
	 * Records a visit from fuid to tuid with a GET. The parsed reply is not handed back, so
	 * callers learn of failure only through an HttpException from the request.
	 */
	public void interViewAdd(long fuid, long tuid) throws HttpException {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SERVERURL);
		strBuf.append(INTERVIEWADD);
		if(GlobalVariable.getInstance().getSysconfiguration() == null) return;
		strBuf.append("&sid="
					+ GlobalVariable.getInstance().getSysconfiguration()
							.getSessionId());
		strBuf.append("&tuid=" + tuid);
		strBuf.append("&fuid=" + fuid);
		JSONObject obj = new HttpComExt().get(strBuf.toString()).asJSONObject();
	}
	
	/**
	 * Fetches one page of visit records for tuid, starting at pos, up to 100 entries, with total=1
	 * in the query. The raw reply is returned without checking "code", so callers must inspect it
	 * themselves.
	 */
	public JSONObject interView(long tuid, int pos) throws HttpException {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SERVERURL);
		strBuf.append(INTERVIEW);
		if(GlobalVariable.getInstance().getSysconfiguration() == null) return null;
		strBuf.append("&sid="
					+ GlobalVariable.getInstance().getSysconfiguration()
							.getSessionId());
		strBuf.append("&tuid=" + tuid);
		strBuf.append("&pos=" + pos);
		strBuf.append("&total=1");
		strBuf.append("&size=100");
		return new HttpComExt().get(strBuf.toString()).asJSONObject();
	}
	
	/**
	 * Sends a flower from fuid to tuid. The parameter order is (tuid, fuid), the reverse of
	 * interViewAdd, so swapped arguments go unnoticed by the compiler.
	 */
	public JSONObject floweradd(long tuid, long fuid) throws HttpException {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SERVERURL);
		strBuf.append(FLOWERADD);
		
		if(GlobalVariable.getInstance().getSysconfiguration() == null) return null;
		strBuf.append("&sid="
					+ GlobalVariable.getInstance().getSysconfiguration()
							.getSessionId());
		strBuf.append("&tuid=" + tuid);
		strBuf.append("&fuid=" + fuid);
		HttpComExt weiboConnector = new HttpComExt();
		// The session still travels in the query string built above; this connector instance is
		// given an empty sid before the GET.
		weiboConnector.setSid("");
		return weiboConnector.get(strBuf.toString()).asJSONObject();
	}
	
	/**
	 * Returns how many flowers uid has left. For example, a reply of
	 * {"code":200,"data":{"flower_count":3}} yields 3. It returns 0 when there is no session or
	 * the parsed reply is null, and raises HttpException for any other code.
	 */
	public int flowerleft(long uid) throws HttpException {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SERVERURL);
		strBuf.append(FLOWERLEFT);
		
		if(GlobalVariable.getInstance().getSysconfiguration() == null) return 0;
		strBuf.append("&sid="
					+ GlobalVariable.getInstance().getSysconfiguration()
							.getSessionId());
		strBuf.append("&tuid=" + uid);
		JSONObject obj = new HttpComExt().get(strBuf.toString()).asJSONObject();
		if (obj != null) {
			int code = JSONObjecthelper.getInt(obj, "code");
			if (code != 200) {
				throw new HttpException(JSONObjecthelper.getString(obj, "msg"), code);
			} else {
				JSONObject data = JSONObjecthelper.getJSONObject(obj, "data");
				return JSONObjecthelper.getInt(data, "flower_count");
			}
		}
		
		return 0;
	}

	/**
	 * Posts a flower-info query. When isfuid is 1, uid goes out as fuid, otherwise as tuid, and it
	 * is always repeated as identity_uid. The page size is fixed at 50, with pos as the offset. It
	 * returns the whole reply object only when both the HTTP status and the JSON code are 200.
	 */
	public JSONObject flowerinfo(long uid, int isfuid, int pos) throws HttpException {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SERVERURL);
		strBuf.append(FLOWERINFO);
		if(GlobalVariable.getInstance().getSysconfiguration() == null) return null;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("sid",
					GlobalVariable.getInstance().getSysconfiguration()
							.getSessionId()));
    	if (isfuid == 1) {
    		params.add(new BasicNameValuePair("fuid", uid+""));
    	} else {
    		params.add(new BasicNameValuePair("tuid", uid+""));
    	}
    	params.add(new BasicNameValuePair("isfuid", isfuid+""));
    	params.add(new BasicNameValuePair("size", "50"));
    	params.add(new BasicNameValuePair("identity_uid", uid+""));
    	params.add(new BasicNameValuePair("total", "1"));
    	params.add(new BasicNameValuePair("pos", ""+pos));
        HttpPost httpRequest = new HttpPost(strBuf.toString());
        // A new client is made for each call, and the finally block shuts down its connection
        // manager on every exit path.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Any HTTP status other than 200 skips parsing and ends in the trailing return null.
			// Caught encoding, protocol, I/O and JSON errors end the same way after printing their
			// stack trace.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				JSONObject obj = new JSONObject(strResult);
				int code = JSONObjecthelper.getInt(obj, "code");
				if (code != 200) {
					throw new HttpException(JSONObjecthelper.getString(obj, "msg"), code);
				}
				
				return obj;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return null;
	}
	
	/**
	 * Uses the same flower-info endpoint as flowerinfo, asking for flowers received by fid
	 * (tuid=fid, isfuid=0) on behalf of uid, with no size or pos. It reads data.flowertotal. A
	 * result of 0 can mean a real zero, a missing session, a missing "data" object, a non-200 HTTP
	 * status or a caught error.
	 */
	public int receiveFlowerCount(long uid, long fid) throws HttpException{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SERVERURL);
		strBuf.append(FLOWERINFO);
		if(GlobalVariable.getInstance().getSysconfiguration() == null) return 0;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("sid",
					GlobalVariable.getInstance().getSysconfiguration()
							.getSessionId()));
    	params.add(new BasicNameValuePair("tuid", fid+""));
    	params.add(new BasicNameValuePair("isfuid", 0+""));
    	params.add(new BasicNameValuePair("identity_uid", uid+""));
    	params.add(new BasicNameValuePair("total", "1"));
        HttpPost httpRequest = new HttpPost(strBuf.toString());
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				JSONObject obj = new JSONObject(strResult);
				int code = JSONObjecthelper.getInt(obj, "code");
				if (code != 200) {
					throw new HttpException(JSONObjecthelper.getString(obj, "msg"), code);
				}
				JSONObject data = JSONObjecthelper.getJSONObject(obj, "data");
				// Without a "data" object the flow falls through to the final return 0, not to an
				// exception.
				if (data != null) {
					return JSONObjecthelper.getInt(data, "flowertotal");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return 0;
	}
	
	/**
	 * Lists flower counts for the current user, taking tuid from the configuration's OapUid rather
	 * than from a parameter. The filters friend, gender, unitid and isorder and the paging values
	 * size and pos are passed straight into the GET query. Errors are printed, not thrown.
	 */
	public ArrayList<FlowerCountInfo> searchFlowerCount(
			int friend, int size, int pos, int gender, long unitid, int isorder) {

		ArrayList<FlowerCountInfo> list = new ArrayList<FlowerCountInfo>();
		if(GlobalVariable.getInstance().getSysconfiguration() == null) return list;
		String url = SERVERURL + FLOWERCOUNT
				+ "&sid="
				+ GlobalVariable.getInstance().getSysconfiguration()
						.getSessionId() + "&tuid="
				+ GlobalVariable.getInstance().getSysconfiguration().getOapUid()
				+ "&friend=" + friend + "&size=" + size + "&pos=" + pos
				+ "&gender=" + gender + "&unitid=" + unitid + "&isorder="+isorder;
		try {
			// This path uses HttpCom directly, while the visit and flower GETs above use
			// HttpComExt.
			JSONObject ret = new HttpCom().get(url).asJSONObject();
			if (ret.getInt("code") == 200) {
				JSONObject datajSonObject = ret.getJSONObject("data");
				// The rows sit two levels deep, at data.data. A missing inner array leaves the
				// list empty.
				if (datajSonObject.has("data")) {
					JSONArray values = datajSonObject.getJSONArray("data");
					int len = values.length();
					// Each element is loaded into its own FlowerCountInfo. A JSONException partway
					// through keeps the rows already added, so a partial list can be returned.
					for (int i = 0; i < len; i++) {
						FlowerCountInfo user = new FlowerCountInfo();
						user.LoadFromJson(values.getJSONObject(i));
						list.add(user);
					}

				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Requests the flower ranking of users in department deptid. It goes to the api.php endpoint,
	 * which takes the session, user id, app key, app secret and output format as bracketed
	 * __API__[...] form keys. A gender of -1 is first mapped to 0 and is always sent. For example,
	 * pos 0 gives rank_min 1, and pos 20 with count 20 asks for ranks starting at 21.
	 */
	public JSONObject searchFlowerUserDesc(int deptid, int pos, int gender, int count) throws HttpException{
		if (gender == -1) {
			gender = 0;//全部显示
		}
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(SERVERURL);
		strBuf.append(FLOWERUSERDESC);
		if(GlobalVariable.getInstance().getSysconfiguration() == null) return null;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("__API__[sid]", GlobalVariable.getInstance().getSysconfiguration()
				.getSessionId()));
		// This uid comes from GlobalVariable itself, not from the sys configuration that supplies
		// the session id.
		params.add(new BasicNameValuePair("__API__[uid]", GlobalVariable.getInstance().getUid() + ""));
		params.add(new BasicNameValuePair("__API__[app_key]", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("__API__[app_secret]", "YOUR_APP_SECRET"));
		params.add(new BasicNameValuePair("__API__[output]","json"));
    	params.add(new BasicNameValuePair("count", count+""));
    	// ranks are 1-based on the server
    	params.add(new BasicNameValuePair("rank_min", (pos+1) + ""));
    	params.add(new BasicNameValuePair("deptid", deptid+""));
    	params.add(new BasicNameValuePair("gender", gender+""));
        HttpPost httpRequest = new HttpPost(strBuf.toString());
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
			// From here the request and reply handling match flowerinfo: only an HTTP 200 with
			// JSON code 200 returns the reply object.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				JSONObject obj = new JSONObject(strResult);
				int code = JSONObjecthelper.getInt(obj, "code");
				if (code != 200) {
					throw new HttpException(JSONObjecthelper.getString(obj, "msg"), code);
				}
				
				return obj;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return null;
	}
	
	/**
	 * Requests the flower ranking among the current user's friends, with the same __API__ keys and
	 * the same rank_min paging as searchFlowerUserDesc but no deptid. Gender is mapped from -1 to
	 * 0 and then sent only when it is positive, so -1 and 0 both leave it out of the request.
	 */
	public JSONObject searchFlowerFriendDesc(int pos, int gender, int count) throws HttpException{
		StringBuffer strBuf = new StringBuffer();
		if (gender == -1) {
			gender = 0;//全部显示
		}
		strBuf.append(SERVERURL);
		strBuf.append(FLOWERFRIENDDESC);
		
		// The session check comes after the URL is built, so a missing configuration returns null
		// before any parameter is read.
		if(GlobalVariable.getInstance().getSysconfiguration() == null) return null;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("__API__[sid]", GlobalVariable.getInstance().getSysconfiguration()
				.getSessionId()));
		params.add(new BasicNameValuePair("__API__[uid]", GlobalVariable.getInstance().getUid() + ""));
		params.add(new BasicNameValuePair("__API__[app_key]", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("__API__[app_secret]", "YOUR_APP_SECRET"));
		params.add(new BasicNameValuePair("__API__[output]","json"));
    	params.add(new BasicNameValuePair("count", count+""));
    	// ranks are 1-based on the server
    	params.add(new BasicNameValuePair("rank_min", (pos+1) + ""));
    	if (gender > 0) {//微博接口gender, "0 : 全部 , 1 : 男 , 2 : 女" 
    		params.add(new BasicNameValuePair("gender", gender+""));
    	}
        // Sending, status checks, parsing and client shutdown follow the same steps as the other
        // POST methods, returning null on any non-200 status or caught error.
        HttpPost httpRequest = new HttpPost(strBuf.toString());
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				JSONObject obj = new JSONObject(strResult);
				int code = JSONObjecthelper.getInt(obj, "code");
				if (code != 200) {
					throw new HttpException(JSONObjecthelper.getString(obj, "msg"), code);
				}
				
				return obj;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return null;
	}
}
