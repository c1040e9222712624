/*
 * Maps a group founder's profile to and from JSON. Every one of the seven keys is read with a get*
 * call, so parse throws JSONException if any is missing. gender and validate stay raw integers in
 * both directions and are never turned into booleans, so any code the server sends is kept
 * unchanged.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.WeiQunFounderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiQunFounderInfoParser extends AbstractObjParser<WeiQunFounderInfo> {

	@Override
	public WeiQunFounderInfo parse(JSONObject json) throws JSONException {

		WeiQunFounderInfo info = new WeiQunFounderInfo();

		info.setUid(json.getLong("uid"));
		info.setLevel(json.getInt("level"));
		info.setNickName(json.getString("nickname"));
		info.setFace(json.getString("face"));
		info.setGender(json.getInt("gender")); // 0. 未知， 1. 女， 2. 男
		info.setValidate(json.getInt("validate")); // 0. 未验证， 1. 已验证
		info.setSignature(json.getString("signature"));

		return info;
	}

	@Override
	public JSONObject toJSONObject(WeiQunFounderInfo t) throws JSONException {
		JSONObject json = new JSONObject();

		json.put("uid",t.getUid());
		json.put("level",t.getLevel());
		json.put("nickname",t.getNickName());
		json.put("face",t.getFace());
		json.put("gender",t.getGender()); // 0. 未知， 1. 女， 2. 男
		json.put("validate",t.getValidate()); // 0. 未验证， 1. 已验证
		json.put("signature",t.getSignature());

		return json;
	}

}
