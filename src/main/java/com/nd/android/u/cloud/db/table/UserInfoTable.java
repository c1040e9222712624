/*
 * Names the uu_userInfo table and lists its columns in a single array, starting with _ID from
 * BaseColumns.
 */
package com.nd.android.u.cloud.db.table;

import android.provider.BaseColumns;

/**
 * 登录用户信息表 uu_userInfo: its columns (as built by UDatabase).
 */
public class UserInfoTable implements BaseColumns
{
    public static final String TABLE_NAME = "uu_userInfo";

    /**
     * When this array is passed as a query's column list, the cursor returns the columns in this
     * order, so any code that reads columns by index depends on it.
     */
    public static final String[] TABLE_COLUMNS = new String[] { _ID, "uid", "username", "type", "workid",
            "studentid", "duty", "mobilephone", "email", "unitid", "unitname", "unitshortname", "unitcode",
            "unittype", "deporcassid", "isadmin", "uap_uid", "nickname", "joindate", "telephone", "signature",
            "updatetime", "friend_updatetime", "isactive", "sysavatar", "gender", "birthday", "blood", "site",
            "description", "fax", "addr", "postcode", "isgetextinfo", "isgetall", "receivegroupmsg" };
}
