/*
 * Defines uu_unitrelation, which ties a user to units and departments through fid. It also defines
 * a temp table uu_unitrelation_temp with the identical schema, two indexes on the main table, and
 * a parser from a cursor row to an OapUnitRelation. Both CREATE statements list the same columns
 * in the same order under the same key.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.nd.android.u.cloud.bean.OapUnitRelation;

public class OapUnitRelationTable implements BaseColumns
{
    public static final String TAG = "UserInfo";
    public static final String TABLE_NAME = "uu_unitrelation";
    public static final String TABLE_NAME_TEMP = "uu_unitrelation_temp";
    public static final String FIELD_UID = "uid";
    public static final String FIELD_UNITID = "unitid";
    public static final String FIELD_DEPARTID = "deptid";
    public static final String FIELD_UPDATETIME = "updatetime";
    public static final String FIELD_FID = "fid";
    
    public static final String[] TABLE_COLUMNS = new String[] { _ID, FIELD_UID,
        FIELD_UNITID, FIELD_DEPARTID, FIELD_UPDATETIME, FIELD_FID };
    
    /**
     * The key is uid, fid, deptid and unitid together. One user can therefore have several rows
     * for the same unit under different departments or fids.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME
            + " (_id integer , "
            + FIELD_UID + " integer not null ,"
            + FIELD_UNITID + " integer ,"
            + FIELD_DEPARTID + " integer ,"
            + FIELD_UPDATETIME + " integer ,"
            + FIELD_FID + " integer ,"
            + " constraint pk_t3 primary key ("
            + FIELD_UID + "," + FIELD_FID 
            + "," + FIELD_DEPARTID + ","
            + FIELD_UNITID + "))";
    
    public static final String CREATE_TABLE_TEMP = "create table " + TABLE_NAME_TEMP
    + " (_id integer , "
    + FIELD_UID + " integer not null ,"
    + FIELD_UNITID + " integer ,"
    + FIELD_DEPARTID + " integer ,"
    + FIELD_UPDATETIME + " integer ,"
    + FIELD_FID + " integer ,"
    + " constraint pk_t3 primary key ("
    + FIELD_UID + "," + FIELD_FID 
    + "," + FIELD_DEPARTID + ","
    + FIELD_UNITID + "))";
    
    /**
     * The first index serves queries on uid, fid and unitid; the second serves queries on uid,
     * deptid and unitid.
     */
    public static final String CREATE_INDEX = "CREATE INDEX " + TABLE_NAME + "_INDEX1 ON "
        + TABLE_NAME + "("+FIELD_UID + "," + FIELD_FID + ","
        + FIELD_UNITID+")";
    
    public static final String CREATE_INDEX1 = "CREATE INDEX " + TABLE_NAME + "_INDEX2 ON "
    + TABLE_NAME + "("+FIELD_UID + "," + FIELD_DEPARTID + ","
    + FIELD_UNITID+")";
    
    /**
     * A null or empty cursor yields null with no log. Otherwise the method reads the current row,
     * which the caller must have moved to.
     */
    public static OapUnitRelation parseCursor(Cursor cursor)
    {
        OapUnitRelation friend = null;
        if((cursor != null) && (cursor.getCount() != 0))
        {
            friend = new OapUnitRelation();
            friend.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
            friend.setUnitid(cursor.getInt(cursor.getColumnIndex(FIELD_UNITID)));
            friend.setDeptid(cursor.getInt(cursor.getColumnIndex(FIELD_DEPARTID)));
            friend.setFid(cursor.getInt(cursor.getColumnIndex(FIELD_FID)));
            // updatetime is declared integer but is read with getString, so SQLite hands the
            // number back as text: a stored 1700 comes back as "1700".
            friend.setUpdatetime(cursor.getString(cursor.getColumnIndex(FIELD_UPDATETIME)));
        }
        return friend;
    }
}
