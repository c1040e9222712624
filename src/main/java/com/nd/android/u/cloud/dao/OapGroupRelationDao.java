/*
 * Keeps group membership rows by uid and gid: insert one, delete one, and list the rows of a group
 * filtered by flag.
 */
package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.OapGroupRelation;

import java.util.List;

/**
 * 群成员表 (uu_grouprelation).
 */
public interface OapGroupRelationDao {
    long insertGroupRelation(OapGroupRelation relation);

    boolean deleteGroupRelation(long uid, long gid);

    /** flag 0: 全部成员; 1: 群主和管理员 */
    List<OapGroupRelation> searchGroupRelations(long uid, long gid, int flag);
}
