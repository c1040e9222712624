package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A society (club account): its id, name, signature, face, flowers, lift, rank, whether the user follows it, and the user's role in it (type).
 */
public class SocietiesInfo {

	public long suid;
	public String nickname = "";
	public String sign = "";
	public String face = "";
	public int flowers;
	public int lift;
	public int rank;
	public int following;
	public int type;

	public void LoadFromJson(JSONObject obj) {
		try {
			suid = obj.getLong("suid");
			nickname = obj.getString("nickname");
			sign = obj.getString("sign");
			face = obj.getString("face");
			flowers = obj.getInt("flowers");
			lift = obj.getInt("lift");
			rank = obj.getInt("rank");
			following = obj.getInt("following");
			type = obj.getInt("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
