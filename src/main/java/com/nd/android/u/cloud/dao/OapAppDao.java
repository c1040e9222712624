/*
 * Persists each user's unit applications. It supports lookups, existence checks and deletes by
 * uid, by (uid, appid) or by the full key, plus single and list inserts. Apps can be listed per
 * uid, optionally filtered by menu type.
 */
package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.OapApp;

import java.util.List;
import java.util.Vector;

/**
 * 单位应用表 (uu_app), keyed by (uid, appid, code).
 */
public interface OapAppDao {
    boolean deleteOapApp(long uid, int appid);

    boolean deleteOapApp(long uid);

    boolean deleteOapApp(long uid, int appid, String code);

    OapApp findOapApp(long uid, int appid, String code);

    long insertOapAppInfo(OapApp app);

    /** 插入或更新 */
    void insertOapApp(OapApp app);

    void insertOapApp(List<OapApp> appList);

    boolean isExists(long uid, int appid, String code);

    Vector<OapApp> searchOapApps(long uid);

    Vector<OapApp> searchOapApps(long uid, String menutype);

    /** 版本号, 无此应用时为 -1 */
    Integer getOapAppVer(long uid, int appid, String code);

    boolean updateOapApp(OapApp app);
}
