package com.nd.rj.common.suggest;

import android.content.Context;

import com.nd.android.u.Configuration;
import com.nd.rj.common.R;
import com.nd.rj.common.suggest.entity.SuggestInfo;
import com.nd.rj.common.util.http.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feedback service: a user's suggestions about a product, listed (GET suggest/list) and sent
 * (POST suggest/add). Each call returns 0, or the id of the message that tells what went wrong.
 */
public class SuggestPro {
	private static final String BASE_URL = "http://" + Configuration.SERVER + "/suggest/";
	private static SuggestPro instance;
	private final Context mContext;

	private SuggestPro(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized SuggestPro getInstance(Context context) {
		if (instance == null) {
			instance = new SuggestPro(context);
		}
		return instance;
	}

	/** Puts the user's suggestions about the product into list (emptied first when clear). */
	public int getSuggestList(Context context, String prodId, long uid, ArrayList<SuggestInfo> list, boolean clear) {
		StringBuilder receive = new StringBuilder();
		int status = HttpRequest.getInstance(mContext).doGet(BASE_URL + "list?prodid=" + prodId + "&uid=" + uid, receive);
		if (status != 200) {
			return status < 0 ? R.string.nd_connect_server_error : R.string.suggest_fail;
		}
		try {
			JSONArray items = new JSONObject(receive.toString()).getJSONArray("list");
			if (clear) {
				list.clear();
			}
			for (int i = 0; i < items.length(); i++) {
				list.add(new SuggestInfo(items.getJSONObject(i)));
			}
			return 0;
		} catch (JSONException e) {
			return R.string.nd_json_error;
		}
	}

	/** Sends a suggestion about the product. */
	public int addNewSuggest(Context context, long uid, String prodId, String prodName, String content) {
		try {
			JSONObject json = new JSONObject().put("prodid", prodId).put("prodname", prodName).put("uid", uid)
					.put("content", content);
			int status = HttpRequest.getInstance(mContext).doPost(BASE_URL + "add", json, new StringBuilder());
			if (status == 200 || status == 201) {
				return 0;
			}
			return status < 0 ? R.string.nd_connect_server_error : R.string.suggest_fail;
		} catch (JSONException e) {
			return R.string.nd_json_error;
		}
	}
}
