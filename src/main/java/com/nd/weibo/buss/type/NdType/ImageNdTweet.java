package com.nd.weibo.buss.type.NdType;

import android.text.TextUtils;

import com.nd.weibo.buss.nd.parser.json.ImageListparser;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A tweet with pictures. The list is kept as its JSON text in data1, the field the cache stores
 * and TweetParser writes back as image_list.
 */
public class ImageNdTweet extends NdTweet {

	public void setImageList(NdImageList list) {
		try {
			setData1(new ImageListparser().toJSONArray(list).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The pictures read from data1; empty when there are none.
	 */
	public NdImageList getImage() {
		NdImageList list = new NdImageList();
		try {
			if (!TextUtils.isEmpty(getData1())) {
				list = new ImageListparser().parse(new JSONArray(getData1()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
