/*
 * Adds to OapAppDao one query for a uid's not-yet-synced apps, returned as a Vector.
 */
package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.OapApp;

import java.util.Vector;

public interface MyAppDao   extends OapAppDao{
    /**
     * 获取一个用户ID对应的未同步的应用
     * @param uid
     */
    public Vector<OapApp> searchUnSyncApp(long uid);
}
