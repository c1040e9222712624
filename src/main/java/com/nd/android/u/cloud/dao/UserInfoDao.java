/*
 * Persists BindUser rows. It looks them up by username or uid (numeric or string) and inserts or
 * updates them. Deletes work by uid, for all rows or for a comma-separated uid list. Single
 * columns can be read on their own, such as the update times and the group-message setting.
 */
package com.nd.android.u.cloud.dao;

import android.content.ContentValues;

import com.nd.android.u.cloud.bean.BindUser;

/**
 * 登录用户信息表 (uu_userInfo), keyed by uid.
 */
public interface UserInfoDao {
    BindUser findCurrerUser(String username);

    /** 插入, 已存在时更新并返回 -1 */
    long insertUserInfo(BindUser userInfo);

    boolean updateUserInfo(long uid, ContentValues newValues);

    boolean updateUserInfo(BindUser userInfo);

    boolean isExists(BindUser userInfo);

    BindUser findUserInfo(long uid);

    BindUser findUserInfo(String uidstr);

    boolean deleteUserInfos(long uid);

    boolean deleteUserInfo();

    boolean deleteUserInfo(long uid);

    /** uids: 逗号分隔 */
    boolean deletegroupUserInfos(String uids);

    /** {updatetime, friend_updatetime} */
    long[] findUpdateTime(long uid);

    long findUserInfoUpdate(long uid);

    int findReceivegroupmsg(long uid);

    long findFriendUpdate(long uid);
}
