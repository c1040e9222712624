package com.nd.android.u.weibo.buss;

import android.content.Context;

public class WeiboParam {
    public static final float ELASTICITY_CONST = 2.0f;

    /**
     * 返回微博头像半径
     * 
     * @param context
     * @return
     */
    public static int getAvatarRadius(Context context, int id) {
        // id must name a dimension resource.
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * 发送微博的Action
     */
    public static final String ACTION_POST_TWEET = "action_post_tweet";
    
    /**
     * 赞/取消赞 微博
     */
    public static final String ACTION_LIKE_UNLIKE = "action_like_unlike";
    
    /**
     * 删除微博
     */
    public static final String ACTION_DELETE_TWEET = "action_delete_tweet";

}
