/*
 * Defines the uu_class table of classes per user, keyed by uid and classid with an index on the
 * same pair, and maps the row a cursor points at to an OapClass. Besides the key, each row carries
 * a class name and short name, gid and gid1, a unit id, a user count, a type id and an update time
 * kept as text. Callers create the table and index, query with TABLE_COLUMNS and position the
 * cursor before calling parseCursor.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.nd.android.u.cloud.bean.OapClass;

public class OapClassTable implements BaseColumns
{
    public OapClassTable() {
    }

    public static final String TAG = "friend";
    public static final String TABLE_NAME = "uu_class";

    public static final String FIELD_UID = "uid";
    public static final String FIELD_CLASSID = "classid";
    public static final String FIELD_CLASSNAME = "classname";

    public static final String FIELD_GID = "gid";
    public static final String FIELD_GID1 = "gid1";
    public static final String FIELD_UNITID = "unitid";
    public static final String FIELD_SHORTNAME = "shortname";
    public static final String FIELD_UPDATETIME = "updatetime";
    public static final String FIELD_USERCOUNT = "usercount";
    public static final String FIELD_TYPEID = "typeid";

    /**
     * Projection for queries. Every name that parseCursor looks up must be in it.
     */
    public static final String[] TABLE_COLUMNS = new String[] { _ID, FIELD_UID,
        FIELD_CLASSID, FIELD_CLASSNAME, FIELD_GID, FIELD_GID1, FIELD_UNITID,
        FIELD_SHORTNAME, FIELD_UPDATETIME, FIELD_USERCOUNT, FIELD_TYPEID};

    /**
     * The key (uid, classid) lets one user hold each class at most once, while different users may
     * hold the same class. _id is an ordinary column that SQLite does not fill. updatetime is text
     * and is read back with getString.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME
    + " (_id integer, "
    + FIELD_UID + " integer not null ,"
    + FIELD_CLASSID + " integer  ,"
    + FIELD_CLASSNAME + " text ,"
    + FIELD_GID + " integer ,"
    + FIELD_GID1 + " integer ,"
    + FIELD_SHORTNAME + " text, "
    + FIELD_UNITID + " integer, "
    + FIELD_TYPEID + " integer, "
    + FIELD_USERCOUNT + " integer, "
    + FIELD_UPDATETIME + " text ,"
    + " constraint pk_t3 primary key (" + FIELD_UID + "," + FIELD_CLASSID + "))";

    public static final String CREATE_INDEX = "CREATE INDEX " + TABLE_NAME
    + "_INDEX1 ON " + TABLE_NAME + "(" + FIELD_UID + "," + FIELD_CLASSID + ")";

    /**
     * Returns null, with no log, for a null or empty cursor. Otherwise it reads the current row:
     * uid goes through getInt, and gid and gid1 go through getLong.
     */
    public static OapClass parseCursor(Cursor cursor)
    {
        OapClass football = null;
        if((cursor != null) && (cursor.getCount() != 0))
        {
            football = new OapClass();
            football.setUid(cursor.getInt(cursor.getColumnIndex(FIELD_UID)));
            football.setClassid(cursor.getInt(cursor.getColumnIndex(FIELD_CLASSID)));
            football.setClassname(cursor.getString(cursor.getColumnIndex(FIELD_CLASSNAME)));

            football.setGid(cursor.getLong(cursor.getColumnIndex(FIELD_GID)));
            football.setGid1(cursor.getLong(cursor.getColumnIndex(FIELD_GID1)));
            football.setShortname(cursor.getString(cursor.getColumnIndex(FIELD_SHORTNAME)));
            football.setUpdatetime(cursor.getString(cursor.getColumnIndex(FIELD_UPDATETIME)));
            football.setUnitid(cursor.getInt(cursor.getColumnIndex(FIELD_UNITID)));
            football.setUsercount(cursor.getInt(cursor.getColumnIndex(FIELD_USERCOUNT)));
            football.setTypeid(cursor.getInt(cursor.getColumnIndex(FIELD_TYPEID)));
        }
        return football;
    }
}
