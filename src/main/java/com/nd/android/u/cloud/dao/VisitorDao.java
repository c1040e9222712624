package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.VisitorInfo;

import java.util.List;

/**
 * 主页访客表 (uu_visitor).
 */
public interface VisitorDao {
    /** 访问过 uid 主页的人, 最近的在前 */
    List<VisitorInfo> findVisitor(long uid);
}
