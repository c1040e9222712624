/*
 * Defines the uu_flower table, which keeps uid, tuid and fuid, an update time and a count per row,
 * plus an index on uid. It also builds a Flower from the row a cursor is on.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.nd.android.u.cloud.bean.Flower;

public class FlowerTable  implements BaseColumns
{
    public static final String TAG = "HeadImageTable";
    public static final String TABLE_NAME = "uu_flower";

    public static final String FIELD_UID = "uid";

    public static final String FIELD_TUID = "tuid";
    
    public static final String FIELD_FUID = "fuid";
    
    public static final String FIELD_UPDATETIME = "updatetime";
    
    public static final String FIELD_COUNT = "count";
     
    
    public static final String[] TABLE_COLUMNS = new String[] {
        _ID,FIELD_UID,FIELD_FUID,FIELD_UPDATETIME,FIELD_TUID,FIELD_COUNT};
    
    /**
     * The id columns and updatetime are declared as "long". SQLite gives that type NUMERIC
     * affinity, so whole numbers written there stay integers and come back through getLong.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME
    + " (_id integer primary key autoincrement, "
    + FIELD_UID + " long not null ,"    
    + FIELD_FUID + " long, "
    + FIELD_UPDATETIME + " long, "
    + FIELD_TUID + " long, "
    + FIELD_COUNT + " integer "
    + ")";
    
    public static final String CREATE_INDEX = "CREATE INDEX " + TABLE_NAME + "_INDEX1 ON "
    + TABLE_NAME + "("+FIELD_UID+")";
    
    /**
     * Returns null, without logging, for a null or empty cursor. Otherwise it reads the current
     * row, which the caller must already have moved to.
     */
    public static Flower parseCursor(Cursor cursor)
    {
        Flower flower = null;
        if((cursor != null) && (cursor.getCount() != 0))
        {
            flower = new Flower(); 
            flower.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));    
            flower.setTuid(cursor.getLong(cursor.getColumnIndex(FIELD_TUID)));
            
            flower.setUpdatetime(cursor.getLong(cursor.getColumnIndex(FIELD_UPDATETIME)));
            flower.setFuid(cursor.getLong(cursor.getColumnIndex(FIELD_FUID)));
            
            flower.setCount(cursor.getInt(cursor.getColumnIndex(FIELD_COUNT)));            
        }
        return flower;
    }

}
