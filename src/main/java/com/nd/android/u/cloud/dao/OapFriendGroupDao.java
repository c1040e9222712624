/*
 * Stores a user's friend groups: insert one, delete every group of a uid, or list them by uid.
 */
package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.OapFriendGroup;

import java.util.List;

/**
 * 好友分组表 (uu_friendgroup).
 */
public interface OapFriendGroupDao {
    long insertFriendGroup(OapFriendGroup group);

    boolean deleteFriendGroups(long uid);

    List<OapFriendGroup> searchFriendGroups(long uid);
}
