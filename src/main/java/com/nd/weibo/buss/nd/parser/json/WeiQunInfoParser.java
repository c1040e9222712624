/*
 * Maps a group record (WeiQunInfo) to and from JSON. parse requires every scalar key except gid,
 * and hands an optional nested founder object to WeiQunFounderInfoParser. toJSONObject writes the
 * same key names and nests founder only when one is set. Because of this, JSON produced here
 * parses back with the same founder present or absent.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.WeiQunFounderInfo;
import com.nd.weibo.buss.type.WeiQunInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiQunInfoParser extends AbstractObjParser<WeiQunInfo> {

	@Override
	public WeiQunInfo parse(JSONObject json) throws JSONException {

		WeiQunInfo info = new WeiQunInfo();

		info.setUnitid(json.getLong("unitid"));
		info.setQid(json.getLong("qid"));
		// gid is the only scalar read with optLong, so it may be absent and then becomes 0; every
		// other key below throws JSONException when missing.
		info.setGid(json.optLong("gid"));
		// 为0即为普通微群
		info.setClassId(json.getLong("class_id"));
		// class_id, read just above, is 0 for an ordinary group, going by the existing note.
		info.setCategory(json.getInt("cat_id"));
		info.setName(json.getString("name"));
		info.setIcon(json.getString("icon"));
		info.setDesc(json.getString("desc"));

		info.setFounderUid(json.getLong("founderuid"));
		info.setFounderName(json.getString("foundername"));

		info.setLevel(json.getInt("level"));
		info.setCredits(json.getInt("credits"));

		info.setProvince(json.getString("province"));
		info.setCity(json.getString("city"));

		// join_type, gview_perm and closed are kept as raw integers; their meanings live only in
		// these notes and nothing here checks the range.
		info.setJoinType(json.getInt("join_type")); // 0:不需要验证, 1:需要验证
													// 2:拒绝任何人加入 3:最多邀请N个人
		info.setGviewPerm(json.getInt("gview_perm")); // GuestView Perm 1: 可以看,
														// 0 不能看
		info.setMemberNum(json.getInt("member_num"));
		info.setTopicNum(json.getInt("topic_num"));
		info.setClosed(json.getInt("closed")); // 是否已经关闭（关闭为1）
		info.setQunThemeId(json.getString("qun_theme_id")); // 空间对应的皮肤文件名
		info.setPostIp(json.getString("postip"));
		info.setLastActivity(json.getString("lastactivity"));
		info.setIconFile(json.getString("icon_file")); // 用户上传图标原始文件名
		
		// 如果有,则解析
		if (json.has("founder")) {
			// has() is true even when founder is present as JSON null, and getJSONObject then
			// throws; when the key is absent, no founder info is set at all.
			JSONObject jsonFounderInfo = json.getJSONObject("founder");
			WeiQunFounderInfo founderInfo = new WeiQunFounderInfoParser().parse(jsonFounderInfo);
			info.setFounderInfo(founderInfo);
		}
		return info;
	}

	@Override
	public JSONObject toJSONObject(WeiQunInfo t) throws JSONException {
		JSONObject json = new JSONObject();
		
		// gid is always written, even when it is 0, so output from this method always carries the
		// key that parse treats as optional.
		json.put("unitid",t.getUnitid());
		json.put("qid",t.getQid());
		json.put("gid",t.getGid());
		json.put("class_id",t.getClassId());
		json.put("cat_id",t.getCategory());
		json.put("name",t.getName());
		json.put("icon",t.getIcon());
		json.put("desc",t.getDesc());
		json.put("founderuid",t.getFounderUid());
		json.put("foundername",t.getFounderName());
		json.put("level",t.getLevel());
		json.put("credits",t.getCredits());		
		json.put("province",t.getProvince());
		json.put("city",t.getCity());
		json.put("join_type",t.getJoinType());
		json.put("gview_perm",t.getGviewPerm());
		json.put("member_num",t.getMemberNum());
		json.put("topic_num",t.getTopicNum());
		json.put("closed",t.getClosed());
		json.put("qun_theme_id",t.getQunThemeId());
		json.put("postip",t.getPostIp());
		json.put("lastactivity",t.getLastActivity());
		json.put("icon_file",t.getIconFile());
		
        // 群信息中的群主信息
		WeiQunFounderInfo founderInfo = t.getFounderInfo();
		// Writing founder only when it is non-null keeps the output in step with the has() check
		// in parse.
		if(founderInfo != null){
			JSONObject jsonFounder = new WeiQunFounderInfoParser().toJSONObject(founderInfo);
			json.put("founder", jsonFounder);
		}

		return json;
	}

}
