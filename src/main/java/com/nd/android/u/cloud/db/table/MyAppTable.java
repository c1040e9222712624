/*
 * Defines the uu_myapp table of application entries per user and maps a cursor row to an OapApp.
 * Its columns, key, index and parser match those of the uu_app table; only the table name differs.
 * A row from either table therefore parses the same way. Rows are identified by the triple uid,
 * appid and code rather than by _id. Callers create the table and index, query with TABLE_COLUMNS,
 * position the cursor and then call parseCursor.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.OapApp;

public class MyAppTable implements BaseColumns
{
    public static final String TAG = "OapAppTable";
    public static final String TABLE_NAME = "uu_myapp";
    
    public static final String FIELD_UID = "uid";
    public static final String FIELD_APPID = "appid";
    public static final String FIELD_CODE = "code";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_MENUTYPE = "menutype";
    public static final String FIELD_URL = "url";
    public static final String FIELD_BUSSURL = "bussurl";
    public static final String FIELD_PACKET_NAME = "packet_name";
    public static final String FIELD_PACKET_CODE = "product_code";
    public static final String FIELD_TARGET = "target";
    public static final String FIELD_DISPLAY = "display";
    public static final String FIELD_SEQ = "seq";
    public static final String FIELD_ISNEW = "isnew";
    public static final String FIELD_SYNCFLAG = "syncflag";
    public static final String FIELD_VER = "ver";
    public static final String FIELD_VERNAME = "vername";
    public static final String FIELD_DOWNLOAD_URL = "downurl";
    public static final String FIELD_MD5 = "md5";
    public static final String FIELD_NOTES = "notes";

    /**
     * Projection holding _id plus every column that parseCursor reads. Leaving a name out would
     * make getColumnIndex return -1 for it.
     */
    public static final String[] TABLE_COLUMNS = new String[] { _ID, FIELD_UID,
        FIELD_APPID, FIELD_CODE, FIELD_NAME, FIELD_MENUTYPE, FIELD_URL,
        FIELD_BUSSURL, FIELD_PACKET_NAME, FIELD_PACKET_CODE, FIELD_TARGET, FIELD_DISPLAY,
        FIELD_SEQ, FIELD_ISNEW, FIELD_SYNCFLAG, FIELD_VER, FIELD_VERNAME, FIELD_DOWNLOAD_URL, FIELD_MD5, FIELD_NOTES };
    
    /**
     * Here _id is a plain integer column, not a rowid alias, so SQLite does not fill it on insert.
     * Uniqueness comes from the composite key on uid, appid and code, and a second row with the
     * same three values is a constraint conflict. SQLite still lets these key columns hold null,
     * and nulls never compare equal.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME
            + " (_id integer , "
            + FIELD_UID + " integer ,"
            + FIELD_APPID + " integer ,"
            + FIELD_CODE + " text ,"
            + FIELD_NAME + " text ,"
            + FIELD_MENUTYPE + " text ,"
            + FIELD_URL + " text ,"
            + FIELD_BUSSURL + " text ,"
            + FIELD_PACKET_NAME + " text ,"
            + FIELD_PACKET_CODE + " text ,"
            + FIELD_TARGET + " text ,"
            + FIELD_DISPLAY + " integer ," 
            + FIELD_SEQ + " integer ,"
            + FIELD_ISNEW + " integer ,"
            + FIELD_SYNCFLAG + " integer ,"
            + FIELD_VER + " integer ,"
            + FIELD_VERNAME + " text ,"            
            + FIELD_DOWNLOAD_URL + " text ,"
            + FIELD_MD5 + " text ,"
            + FIELD_NOTES + " text ,"            
            + " constraint pk_t3 primary key ("            
            + FIELD_UID + " ," + FIELD_APPID + " ,"
            + FIELD_CODE + " ))";
    
    /**
     * Index on uid alone, for fetching all entries of one user.
     */
    public static final String CREATE_INDEX = "CREATE INDEX " + TABLE_NAME + "_INDEX1 ON "
        + TABLE_NAME + "("+FIELD_UID+")";
    
    /**
     * Reads the current row only, so the caller must have moved the cursor onto it. A null or
     * empty cursor logs a warning and returns null.
     */
    public static OapApp parseCursor(Cursor cursor)
    {
        OapApp oapApp = null;
        if((cursor == null) || (cursor.getCount() == 0))
        {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
        }
        else
        {
            oapApp = new OapApp();
            // uid is read with getLong and appid with getInt, although both columns are declared
            // integer. SQLite integers can be up to 64 bits wide.
            oapApp.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
            oapApp.setAppid(cursor.getInt(cursor.getColumnIndex(FIELD_APPID)));
            oapApp.setCode(cursor.getString(cursor.getColumnIndex(FIELD_CODE)));
            oapApp.setName(cursor.getString(cursor.getColumnIndex(FIELD_NAME)));
            oapApp.setMenutype(cursor.getString(cursor.getColumnIndex(FIELD_MENUTYPE)));
            // Column names and setters do not pair up by name. url goes to setOpen_url, bussurl to
            // setBuss_url, product_code (named by FIELD_PACKET_CODE) to setProduct_code, and
            // downurl to setDown_url.
            oapApp.setOpen_url(cursor.getString(cursor.getColumnIndex(FIELD_URL)));
            oapApp.setBuss_url(cursor.getString(cursor.getColumnIndex(FIELD_BUSSURL)));
            oapApp.setPacket_name(cursor.getString(cursor.getColumnIndex(FIELD_PACKET_NAME)));
            oapApp.setProduct_code(cursor.getString(cursor.getColumnIndex(FIELD_PACKET_CODE)));
            oapApp.setTarget(cursor.getString(cursor.getColumnIndex(FIELD_TARGET)));
            oapApp.setDisplay(cursor.getInt(cursor.getColumnIndex(FIELD_DISPLAY)));
            oapApp.setSeq(cursor.getInt(cursor.getColumnIndex(FIELD_SEQ)));
            oapApp.setIsNew(cursor.getInt(cursor.getColumnIndex(FIELD_ISNEW)));
            oapApp.setSyncflag(cursor.getInt(cursor.getColumnIndex(FIELD_SYNCFLAG)));
            oapApp.setVer(cursor.getInt(cursor.getColumnIndex(FIELD_VER)));
            oapApp.setVername(cursor.getString(cursor.getColumnIndex(FIELD_VERNAME)));   
            oapApp.setDown_url(cursor.getString(cursor.getColumnIndex(FIELD_DOWNLOAD_URL)));
            oapApp.setMd5(cursor.getString(cursor.getColumnIndex(FIELD_MD5)));
            oapApp.setNotes(cursor.getString(cursor.getColumnIndex(FIELD_NOTES)));
        }
        return oapApp;
    }
}
