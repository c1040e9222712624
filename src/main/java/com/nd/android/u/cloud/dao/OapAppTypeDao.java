/*
 * Keeps the application categories: insert one, clear them all, list them, test a type code and
 * look up its name.
 */
package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.OapAppType;

import java.util.List;

/**
 * 应用分类表 (uu_app_type).
 */
public interface OapAppTypeDao {
    long insertOapAppType(OapAppType type);

    boolean deleteOapAppType();

    List<OapAppType> getOapAppTypeList();

    boolean isExists(String typecode);

    String getTypenameByTypecode(String typecode);
}
