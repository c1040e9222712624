/*
 * Stores a user's ability tags: insert a list, read them by uid, or delete all of a uid's tags.
 */
package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.TagInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人特长标签表 (uu_ability).
 */
public interface TagDao {
    void insertTagList(ArrayList<TagInfo> list);

    List<TagInfo> findTag(long uid);

    boolean deleteTag(long uid);
}
