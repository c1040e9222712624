/*
 * Fetches the topics followed by a group from the server, filtered by keyword and paged by id_max.
 * A successful body's result.topics array is parsed with TweetListParser into a TweetList. Any
 * other outcome is logged and thrown as a WeiBoException.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;

import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.Log;
import com.nd.weibo.buss.http.HttpToolkit;
import com.nd.weibo.buss.nd.parser.json.ErrorMsgParser;
import com.nd.weibo.buss.nd.parser.json.TweetListParser;
import com.nd.weibo.buss.type.NdType.ErrorMsg;
import com.nd.weibo.buss.type.TweetList;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdTopicSdk {

	/**
	 * 组ID获取关注的话题信息
	 * 
	 * @param context
	 *            上下文
	 * @param qid 组ID
	 * @param keyword
	 *            关键字
	 * @param id_max 翻页id
	 * @return TweetList，没有话题时为null
	 */
	public static TweetList getFollowingTopicList(Context context, long qid,
			String keyword, long id_max) throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException,
			WeiBoException {
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,
				RequireUrl.get_follow_topic);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		// The item type is fixed to "qun", so qid always travels as item_id.
		params.add(new BasicNameValuePair("item", "qun"));
		params.add(new BasicNameValuePair("item_id", String.valueOf(qid)));
		params.add(new BasicNameValuePair("keyword", keyword));
		params.add(new BasicNameValuePair("id_max", String.valueOf(id_max)));

		int retCode = httpToolkit.httpPost(params);

		String response = httpToolkit.getResponse();
		// This stays null when a success body lacks "topics", so callers must handle null as well
		// as a parsed list.
		TweetList list = null;
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject jObj = new JSONObject(response);
			JSONObject result = jObj.getJSONObject("result");
			if (result.has("topics")) {
				JSONArray Arrjson = result.getJSONArray("topics");

				TweetListParser parser = new TweetListParser();
				list = parser.parse(Arrjson);
			}
		} else {
			// Unlike the society calls, every non-success code is treated the same way. The body
			// is logged, parsed with parseMsg, and thrown with a fixed message, and a body that is
			// not JSON throws JSONException instead.
			Log.e("getFollowTopicList", response);
			JSONObject jObj = new JSONObject(response);
			ErrorMsg msg = new ErrorMsgParser().parseMsg(jObj);
			throw new WeiBoException(retCode, "服务错误", msg);
		}
		return list;
	}
}
