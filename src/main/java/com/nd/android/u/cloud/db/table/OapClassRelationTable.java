/*
 * Defines the uu_classrelation table, which links a user to classes through fid, type and course.
 * It also defines a companion table uu_classrelation_temp with the same columns and key, two
 * indexes on the main table, and a parser that turns a cursor row into an OapClassRelation.
 * parseCursor looks up columns by name, so it reads rows from either table alike, even though the
 * two CREATE statements list the columns in a different order.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.OapClassRelation;

public class OapClassRelationTable implements BaseColumns
{
    public static final String TAG = "OapClassRelationTable";
    public static final String TABLE_NAME = "uu_classrelation";

    public static final String TABLE_NAME_TEMP = "uu_classrelation_temp";
    
    public static final String FIELD_UID = "uid";
    
    public static final String FIELD_CLASSID = "classid";
    
    public static final String FIELD_TYPE = "type";
    
    public static final String FIELD_COURSE_NAME = "course_name";
    
    public static final String FIELD_COURSE_ID = "courseid";
    
    public static final String FIELD_FID = "fid";
    
    public static final String[] TABLE_COLUMNS = new String[] { _ID, FIELD_UID,
        FIELD_CLASSID, FIELD_TYPE, FIELD_COURSE_NAME, FIELD_COURSE_ID, FIELD_FID };
    
    /**
     * A row is unique on the five values uid, fid, classid, type and courseid. The same class can
     * therefore appear again under another type or course: uid 7 with classid 3 and type 1, and
     * uid 7 with classid 3 and type 2, are two separate rows.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME
            + " (_id integer , "
            + FIELD_UID + " integer not null ,"
            + FIELD_CLASSID + " integer ,"
            + FIELD_TYPE + " integer ,"
            + FIELD_COURSE_ID + " integer ,"            
            + FIELD_COURSE_NAME + " text ,"
            + FIELD_FID + " integer ,"
            + " constraint pk_t3 primary key ("
            + FIELD_UID + "," + FIELD_FID + ", "
            + FIELD_CLASSID + "," + FIELD_TYPE + " ,"
            + FIELD_COURSE_ID + " ))";
    
    /**
     * Same columns and the same five-part key as the main table. Only the position of courseid in
     * the list differs, which has no effect on reads by name.
     */
    public static final String CREATE_TABLE_TEMP = "create table " + TABLE_NAME_TEMP
    + " (_id integer , "
    + FIELD_UID + " integer not null ,"
    + FIELD_CLASSID + " integer ,"
    + FIELD_TYPE + " integer ,"
    + FIELD_COURSE_NAME + " text ,"
    + FIELD_FID + " integer ,"            
    + FIELD_COURSE_ID + " integer ,"
    + " constraint pk_t3 primary key ("
    + FIELD_UID + "," + FIELD_FID + ", "
    + FIELD_CLASSID + "," + FIELD_TYPE + " ,"
    + FIELD_COURSE_ID + " ))";
    
    /**
     * Serves queries that filter by uid, then fid, then classid. The second index covers uid, type
     * and classid instead.
     */
    public static final String CREATE_INDEX = "CREATE INDEX " + TABLE_NAME + "_INDEX1 ON "
        + TABLE_NAME + "("+FIELD_UID + "," + FIELD_FID
        + "," + FIELD_CLASSID+")";
    
    public static final String CREATE_INDEX1 = "CREATE INDEX " + TABLE_NAME + "_INDEX2 ON "
    + TABLE_NAME + "("+FIELD_UID + "," + FIELD_TYPE 
    + "," + FIELD_CLASSID+")";
    
    /**
     * Reads the current row without moving the cursor. A null or empty cursor logs a warning and
     * returns null.
     */
    public static OapClassRelation parseCursor(Cursor cursor)
    {
        OapClassRelation facClassMasterId = null;
        if((cursor == null) || (cursor.getCount() == 0))
        {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
        }
        else
        {
            facClassMasterId = new OapClassRelation();
            // uid is read as a long, while classid, fid, type and courseid are read as int.
            facClassMasterId.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
            facClassMasterId.setClassid(cursor.getInt(cursor.getColumnIndex(FIELD_CLASSID)));
            facClassMasterId.setFid(cursor.getInt(cursor.getColumnIndex(FIELD_FID)));
            facClassMasterId.setType(cursor.getInt(cursor.getColumnIndex(FIELD_TYPE)));
            facClassMasterId.setCourse_name(cursor.getString(cursor.getColumnIndex(FIELD_COURSE_NAME)));
            facClassMasterId.setCourseid(cursor.getInt(cursor.getColumnIndex(FIELD_COURSE_ID)));
        }
        return facClassMasterId;
    }
}
