/*
 * Reads and writes the general settings. Callers that need defaults in place use
 * findinitCommonSettingConfig rather than findCommonSettingConfig.
 */
package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.CommonSettingConfig;

/**
 * 通用设置表 (uu_commonsettinconfig), one row.
 */
public interface CommonSettingConfigDao {
    long insertCommonSettingConfig(CommonSettingConfig config);

    CommonSettingConfig findCommonSettingConfig();

    /** 读取设置, 没有时先存入默认设置 */
    CommonSettingConfig findinitCommonSettingConfig();

    boolean updateCommonSettingConfig(CommonSettingConfig config);
}
