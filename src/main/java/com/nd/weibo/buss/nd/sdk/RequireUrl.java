/*
 * Holds the server endpoint URLs as string constants, built once when the class is first loaded.
 * Most are BASE_URL followed by "api.php" with mod and code query values, so two endpoints differ
 * only in those values. Because they are static finals, a later change to Configuration's URLs is
 * not reflected until the process restarts. Two constants stand apart: one uses "interf.php" and
 * one uses another base entirely.
 */
package com.nd.weibo.buss.nd.sdk;

import com.nd.android.u.Configuration;

public class RequireUrl {
	public static final String BASE_URL = Configuration.getWEIBO_URL();
	
	/**
	 * This is a static image path under the same base, not an api.php call, so it can be used
	 * directly as an image address.
	 */
	public static final String SCHOOL_CIRCLE_DEFAULT_AVATAR = BASE_URL + "wb_static/images/school_def_s.png";
	
	/**
	 * Unlike the others, this one has no query string at all, so any mod or code must come from
	 * the request itself.
	 */
	public static final String HIDDEN_LOVE = BASE_URL + "api.php";

	public static final String GET_PUBLIC_TWEET_LIST = BASE_URL
			+ "api.php?mod=public&code=topic";

	public static final String GET_USER_TWEET_LIST = BASE_URL
			+ "api.php?mod=user&code=topic";

	public static final String GET_TWEET_LIST = BASE_URL
			+ "api.php?mod=user&code=myfriendtopic";

	public static final String GET_SINGLE_TWEET = BASE_URL
			+ "api.php?mod=topic&code=show";

	public static final String POST_TOPIC = BASE_URL
			+ "api.php?mod=topic&code=add";

	public static final String DELETE_TWEET = BASE_URL
			+ "api.php?mod=topic&code=delete";

	/**
	 * This has exactly the same string as DELETE_TWEET, so both constants reach the same endpoint.
	 */
	public static final String DELETE_COMMENT = BASE_URL
			+ "api.php?mod=topic&code=delete";

	public static final String GET_COMMENT_LIST = BASE_URL
			+ "api.php?mod=topic&code=comment";

	public static final String GET_USER = BASE_URL
			+ "api.php?mod=user&code=show";

	public static final String GET_FOLLOWER_LIST = BASE_URL
			+ "api.php?mod=user&code=fans";

	public static final String GET_FOLLOWING_LIST = BASE_URL
			+ "api.php?mod=user&code=follow";

	public static final String FOLLOW = BASE_URL
			+ "api.php?mod=user&code=follownew";

	public static final String UNFOLLOW = BASE_URL
			+ "api.php?mod=user&code=followdel";

	/**
	 * This has the same string as FOLLOW, so both constants call the same server action.
	 */
	public static final String GET_FRIENDSHIP = BASE_URL
			+ "api.php?mod=user&code=follownew";

	public static final String GET_FAVORITE_TWEET_LIST = BASE_URL
			+ "api.php?mod=user&code=myfavorite";

	public static final String GET_COMMENT_LIST_BY_ME = BASE_URL
			+ "api.php?mod=user&code=mycomment";

	public static final String GET_COMMENT_LIST_TO_ME = BASE_URL
			+ "api.php?mod=user&code=commentmy";

	public static final String GET_AT_ME_TWEET_LIST = BASE_URL
			+ "api.php?mod=user&code=atmy";

	/**
	 * UPLOAD_IMAGE and UPLOAD_ATTACH both use mod=topic and differ only in the code value.
	 */
	public static final String UPLOAD_IMAGE = BASE_URL
			+ "api.php?mod=topic&code=uploadimage";
	

	
	/**
	 * The add and del codes under mod=praise form a pair, and the matching msglist and userlist
	 * endpoints sit in the same module.
	 */
	public static final String LIKE_WEIBO = BASE_URL+"api.php?mod=praise&code=add";
	
    public static final String NOTLIKE_WEIBO = BASE_URL+"api.php?mod=praise&code=del";
	
	public static final String UPLOAD_ATTACH = BASE_URL+"api.php?mod=topic&code=uploadattach";

	public static final String DELETE_ATTACH= BASE_URL+"api.php?mod=topic&code=deleteattach";

	public static final String GET_LIKEME_WEIBO = BASE_URL+"api.php?mod=praise&code=msglist";
	//---------------------- nd requireurls--------
	/**
	 *获取本人对其他人所有信息的接口
	 */
	public static final String get_person_more_info = BASE_URL + "api.php?mod=alumnus_info&code=secondinfo";
	/**
	 * 是否给该用户送过花的接口
	 */
	public static final String get_person_flower_status = BASE_URL + "api.php?mod=alumnus_info&code=flower_statue";
	/**
	 *获取第三方的个人信息接口
	 */
	public static final String get_third_info = BASE_URL + "api.php?mod=alumnus_info&code=thirdinfo";
	/**
	 *更改第三方的个人信息接口
	 */
	public static final String change_third_info = BASE_URL + "api.php?mod=alumnus_info&code=thirdinfochange";
	/**
	 * 新浪uid存入接口
	 */
	public static final String set_sinauid = BASE_URL + "api.php?mod=alumnus_info&code=setsinauid";
	/**
	 *购买鲜花接口
	 */
	public static final String buy_flower = BASE_URL + "api.php?mod=alumnus_money&code=buyflower";
	/**
	 *折扣接口
	 */
	public static final String get_discount = BASE_URL + "api.php?mod=alumnus_money&code=discount";
	/**
	 *送花接口
	 */
	public static final String send_flower = BASE_URL + "interf.php?code=floweradd";
	/**
	 *黑名单列表
	 */
	public static final String get_black_list = BASE_URL + "api.php?mod=user&code=blacklist";
	/**
	 *添加黑名单
	 */
	public static final String add_to_black_list = BASE_URL + "api.php?mod=user&code=blacklistnew";

	/**
	 *移出黑名单
	 */
	public static final String del_from_black_list = BASE_URL + "api.php?mod=user&code=blacklistdel";
	/**
	 *签到
	 */
	public static final String sign = BASE_URL  + "api.php?mod=alumnus_money&code=sign";

	/**
	 * The constants from here through new_society mostly share mod=societies. upload_face and
	 * login_sid are the exceptions, using the user and alumnus_login modules.
	 */
	public static final String get_all_societies = BASE_URL + "api.php?mod=societies&code=rank";

	public static final String quit_societies = BASE_URL + "api.php?mod=societies&code=quit";

	public static final String add_member_to_societies = BASE_URL + "api.php?mod=societies&code=memberadd";

	public static final String get_members = BASE_URL + "api.php?mod=societies&code=members";

	public static final String del_members = BASE_URL + "api.php?mod=societies&code=memberdel";

	public static final String transfer_society = BASE_URL + "api.php?mod=societies&code=transfer";

	public static final String upload_face = BASE_URL + "api.php?mod=user&code=uploadface";

	public static final String new_society = BASE_URL + "api.php?mod=societies&code=new";

	public static final String login_sid = BASE_URL + "api.php?mod=alumnus_login&code=loginsid";

	public static final String set_version = BASE_URL + "api.php?mod=alumnus_info&code=setversion";

	/**
	 * The photo endpoints below all share mod=alumnus_info and differ only in their code value.
	 */
	public static final String add_photo_comment = BASE_URL + "api.php?mod=alumnus_info&code=addphotocomment";

	public static final String get_photo_comment = BASE_URL + "api.php?mod=alumnus_info&code=getphotocomment";

	public static final String del_photo = BASE_URL + "api.php?mod=alumnus_info&code=delphoto";

	public static final String get_photo_info = BASE_URL + "api.php?mod=alumnus_info&code=getphotoinfo";
	/**
	 *获取推荐
	 */
	public static final String get_recommend = BASE_URL + "api.php?mod=friend&code=recommend";
	/**
	 *获取共同好友
	 */
	public static final String get_common_friend = BASE_URL + "api.php?mod=friend&code=deg2friend";
    /**
     * 获取我的微群列表
     */
	public static final String get_my_qun = BASE_URL + "api.php?mod=qun&code=myqun";
	/**
	 * 获取微群信息
	 */
	public static final String get_qun_show = BASE_URL + "api.php?mod=qun&code=show";

	/**
	 * The name does not match the endpoint: it actually calls the search module with code=tag.
	 */
	public static final String get_follow_topic = BASE_URL + "api.php?mod=search&code=tag";
	/**
	 * 获取点赞用户列表
	 */
	public static final String get_praise_userlit = BASE_URL + "api.php?mod=praise&code=userlist";
	
	/**
	 * This one is built on Configuration.OUTOAPSERVICEURL instead of BASE_URL. It is also a format
	 * template: String.format(get_class_group, 42) yields "...unit/classes?unitid=42". If it is
	 * sent unformatted, the literal "%d" goes to the server.
	 */
	public static final String get_class_group = Configuration.OUTOAPSERVICEURL + "unit/classes?unitid=%d";
}
