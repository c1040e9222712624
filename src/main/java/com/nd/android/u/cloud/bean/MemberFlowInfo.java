package com.nd.android.u.cloud.bean;

public class MemberFlowInfo {

	public long uid = 0;					// 用户id
	public String nickname;					// 昵称
	public String face;						// 头像
	public int gender;						// 性别 - 1：女，0：男
	public String signature;				// 用户签名
	public String lastupdate;				// 头像更新时间
	public int level;						// 18+等级
	public String join_time;// 入群时间
	public int validate; // 验证方式：1：允许加入，0：禁止加入， 2：身份验证，3：密码验证
	
	
}
