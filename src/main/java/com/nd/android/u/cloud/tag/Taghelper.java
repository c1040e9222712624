package com.nd.android.u.cloud.tag;

import com.nd.android.u.cloud.bean.TagInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags a user can pick for his profile, in groups: each group has a name, a comment and its
 * tags; tag ids are unique over all groups.
 */
public class Taghelper {
	/** Each group: name, comment, then its tags. */
	private static final String[][] GROUPS = {
			{ "兴趣爱好", "你喜欢做什么", "阅读", "音乐", "电影", "旅行", "摄影", "绘画", "书法", "下棋" },
			{ "运动健身", "你常做的运动", "篮球", "足球", "羽毛球", "乒乓球", "游泳", "跑步", "骑行", "登山" },
			{ "性格特点", "别人眼中的你", "开朗", "安静", "幽默", "细心", "热心", "自信", "乐观", "认真" },
			{ "学习特长", "你擅长的学科", "语文", "数学", "英语", "物理", "化学", "历史", "编程", "演讲" } };

	private static Taghelper instance;

	public static synchronized Taghelper getInstance() {
		if (instance == null) {
			instance = new Taghelper();
		}
		return instance;
	}

	public int getGroupCount() {
		return GROUPS.length;
	}

	public String getGroupName(int group) {
		return group >= 0 && group < GROUPS.length ? GROUPS[group][0] : "";
	}

	public String getComment(int group) {
		return group >= 0 && group < GROUPS.length ? GROUPS[group][1] : "";
	}

	/** The tags of a group; a tag's id is its place over all groups, counted from 1. */
	public List<TagInfo> getTags(int group) {
		List<TagInfo> tags = new ArrayList<TagInfo>();
		int id = 1;
		for (int g = 0; g < group; g++) {
			id += GROUPS[g].length - 2;
		}
		for (int i = 2; i < GROUPS[group].length; i++) {
			TagInfo tag = new TagInfo();
			tag.setTagid(id++);
			tag.setTagname(GROUPS[group][i]);
			tags.add(tag);
		}
		return tags;
	}
}
