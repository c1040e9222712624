package com.nd.android.u.cloud.dao;

/**
 * 头像更新时间表 (uu_header), one row per uid.
 */
public interface HeadImageDao {
    /** 记下 uid 的头像刚刚更新 */
    void updateHeadImage(long uid);
}
