/*
 * Flower operations against the service. Three methods POST through NdHttpToolkit and share one
 * outcome rule: on HTTP_SUCCESS they read the result field, on HTTP_ERROR they parse the body into
 * an ErrorMsg and throw, and any other code throws with the raw body only. sendFlower instead
 * builds a GET URL carrying the sid and uid from GlobalSetting, and checks a code field inside the
 * body as well as the HTTP code.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;

import com.nd.weibo.GlobalSetting;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.http.HttpToolkit;
import com.nd.weibo.buss.nd.parser.json.BuyFlowerParser;
import com.nd.weibo.buss.nd.parser.json.ErrorMsgParser;
import com.nd.weibo.buss.type.BuyFlowerResult;
import com.nd.weibo.buss.type.DisCountInfo;
import com.nd.weibo.buss.type.NdType.ErrorMsg;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdFlowerSdk{

	// 获取个人鲜花的状态, 返回用户id到送花状态(issend)的映射
	public static HashMap<Long, Integer> getPersonFlowerStatusList(Context context,ArrayList<Long> uidlist) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
		// An empty uid list returns an empty map at once, without any request; this also protects
		// the substring(1) call below.
		HashMap<Long, Integer> map = new HashMap<Long, Integer>();
		int size = uidlist.size();
		long uid = 0;
		if(size == 0)
			return map;
		NdHttpToolkit http = new NdHttpToolkit(context,
				RequireUrl.get_person_flower_status);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String uidliststring = "";
		// Each uid is prefixed with a comma, e.g. [5, 9] gives ",5,9", and substring(1) then
		// strips the leading comma to "5,9".
		for( int i = 0; i < size; i++)
		{			
			uidliststring += "," + uidlist.get(i);
		}
		uidliststring = uidliststring.substring(1);
		params.add(new BasicNameValuePair("uid", String.valueOf(uidliststring)));

		int retCode = http.httpPost(params);
		String response = http.getResponse();

		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject json = new JSONObject(response);

			JSONArray jsonArray = json.getJSONArray("result");
			int listsize =jsonArray.length();
			for(int i = 0; i < listsize; i++)
			{
				JSONObject result = jsonArray.getJSONObject(i);
				uid = result.getLong("uid");
				int issend = result.getInt("issend");
				// If the response lists a uid twice, the later issend value overwrites the earlier
				// one; uids the server leaves out get no entry.
				map.put(uid, issend);
			}

			return map;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			// On HTTP_ERROR the body must itself be JSON, or JSONException is thrown in place of
			// WeiBoException.
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);

			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			// Any code other than success or HTTP_ERROR throws with the raw body as the message
			// and no parsed ErrorMsg.
			throw new WeiBoException(retCode, response);
		}
	}

	public static BuyFlowerResult buyFlower(Context context,int flower_number) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException, NumberFormatException {
		BuyFlowerResult result = null;
		NdHttpToolkit http = new NdHttpToolkit(context,
				RequireUrl.buy_flower);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// flower_number is sent as its decimal string, e.g. 3 becomes "3"; no range check is made
		// here.
		params.add(new BasicNameValuePair("flower_number", String.valueOf(flower_number)));
		
		int retCode = http.httpPost(params);
		String response = http.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject json = new JSONObject(response);

			// The result object is required; a success body without it throws JSONException before
			// BuyFlowerParser runs.
			JSONObject result_object = json.getJSONObject("result");
			result = new BuyFlowerParser().parse(result_object);
			return result;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);

			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}

	public static ArrayList<DisCountInfo> getDisCount(Context context) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
		ArrayList<DisCountInfo> list = new ArrayList<DisCountInfo>();
		DisCountInfo disCountInfo = null;
		NdHttpToolkit http = new NdHttpToolkit(context,
				RequireUrl.get_discount);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// An empty parameter list is posted, since the discount query takes no arguments.
		int retCode = http.httpPost(params);
		String response = http.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject json = new JSONObject(response);

			JSONArray jsonarray = json.getJSONArray("result");
			JSONObject jsonobj = null;
			int colsize = jsonarray.length();
			for(int i = 0; i < colsize; i++)
			{
				jsonobj = jsonarray.getJSONObject(i);
				disCountInfo = new DisCountInfo();
				// Each element fills its own new DisCountInfo through LoadFromJson, and the list
				// keeps the server's order.
				disCountInfo.LoadFromJson(jsonobj);
				list.add(disCountInfo);
			}

			return list;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);

			throw new WeiBoException(retCode, response, errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}      
                                                     
	public static int sendFlower(final Context context,final long tuid,final int number) throws IOException, URISyntaxException, JSONException, WeiBoException{
		// 转换为URI字符串，并拼接字符串(以便传递参数)
		String forwardUrl = RequireUrl.send_flower + "&sid="
				+ GlobalSetting.getSid(context) +"&tuid=" + tuid
				+ "&fuid=" + GlobalSetting.getUid(context) 
				+ "&number=" + number;

		// A plain HttpToolkit is used here because every parameter already sits in the URL.
		HttpToolkit http = new HttpToolkit(context, forwardUrl);
		int retCode = http.DoGet();
		String response = http.getResponse();

		if (retCode == HttpToolkit.HTTP_SUCCESS) {

			JSONObject obj = new JSONObject(response);
			// The body carries its own code, which is compared against the same HTTP_SUCCESS
			// constant, so a request can succeed at the HTTP level and still fail here.
			int wsCode = obj.getInt("code");

			if (wsCode == HttpToolkit.HTTP_SUCCESS) {

				JSONObject jsonObj = obj.getJSONObject("data");
				// The value returned is f_flower_count inside data.
				return jsonObj.getInt("f_flower_count");

			} else {
				// On a failing body code the same response text is parsed again with parseMsg, and
				// the exception carries the HTTP retCode, not wsCode.
				JSONObject errorobj = new JSONObject(response);
				ErrorMsg errorMsg = new ErrorMsgParser().parseMsg(errorobj);

				throw new WeiBoException(retCode, response, errorMsg);
			}

		} else {
			// Every non-success HTTP code, HTTP_ERROR included, throws here without a parsed
			// ErrorMsg.
			throw new WeiBoException(retCode, response);
		}
	}
}
