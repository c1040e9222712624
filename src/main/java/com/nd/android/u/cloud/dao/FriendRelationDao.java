/*
 * Adds links from friends to friend groups, and removes every link of one friend group of a user.
 */
package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.FriendRelation;

/**
 * 好友关系表 (uu_friendrelation).
 */
public interface FriendRelationDao {
    long insertFriendRelation(FriendRelation relation);

    boolean deleteFriendRelationByGroup(long uid, int fgid);
}
