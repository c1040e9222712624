/*
 * Defines the SQLite schema of the uu_album table, with one row per uploaded image of a user, and
 * turns a cursor row back into an Image. Callers build the table from CREATE_TABLE and query with
 * TABLE_COLUMNS as the projection. They then move the cursor onto a row and call parseCursor.
 * Columns are looked up by name, so the column order in the projection and in the table need not
 * match.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.Image;

/**
 * <p>
 * Description:存放app相册头像信息数据库表
 * </p>
 */
public class AlbumTable implements BaseColumns {

    public static final String TAG = "AlbumTable";

    public AlbumTable() {
    }

    public static final String TABLE_NAME = "uu_album";

    // 用户标识
    public static final String FIELD_UID = "uid";

    // 160图片路径
    public static final String FIELD_IMG_THUMB_URL = "thumburl";

    // 480图片路径
    public static final String FIELD_IMG_LARGE_URL = "largeurl";

    // 访问次数
    public static final String FIELD_NAV_CNT = "navcnt";

    // 上传创建时间
    public static final String FIELD_CREATETIME = "create_time";

    // 上传更新时间
    public static final String FIELD_UPDATETIME = "update_time";
    
    // 头像标识符
	public static final String FIELD_IMAGEID = "imageId";
	
	// 文件唯一性标识
	public static final String FIELD_FILE_DNA = "file_dna";

    /**
     * Projection for queries. It must hold every column that parseCursor looks up, because
     * getColumnIndex returns -1 for a column that is not in the cursor.
     */
    public static final String[] TABLE_COLUMNS = new String[] { _ID,
        FIELD_UID, FIELD_IMG_THUMB_URL, FIELD_IMG_LARGE_URL, FIELD_NAV_CNT,
        FIELD_IMAGEID, FIELD_CREATETIME, FIELD_UPDATETIME, FIELD_FILE_DNA };

    /**
     * Because _id is an autoincrement key, SQLite assigns it on insert. uid is the only column
     * that rejects null.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME
        + " (_id integer primary key autoincrement, "
        + FIELD_UID + "  BIGINT not null ,"
        + FIELD_IMG_THUMB_URL + " text,"
        + FIELD_IMG_LARGE_URL + " text, "
        + FIELD_FILE_DNA + " text, "        
        + FIELD_NAV_CNT + " integer, "
        + FIELD_IMAGEID + "  BIGINT,"
        + FIELD_CREATETIME + " text, "
        + FIELD_UPDATETIME + " text " + ")";

    /**
     * 从游标中解析Image数据
     */
    public static Image parseCursor(Cursor cursor) {
        // Reads only the row the cursor is on and never moves the cursor. A cursor fresh from a
        // query sits before its first row, so the caller must move it first and must loop over the
        // rows itself. A null or empty cursor logs a warning and yields null.
        Image image = null;
        if ((cursor == null) || (cursor.getCount() == 0)) {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
        } else {
            image = new Image();            
            image.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));            
            image.setUrl_160(cursor.getString(cursor
                .getColumnIndex(FIELD_IMG_THUMB_URL)));
            image.setUrl_480(cursor.getString(cursor
                .getColumnIndex(FIELD_IMG_LARGE_URL)));
            image.setNav_cnt(cursor.getInt(cursor
                .getColumnIndex(FIELD_NAV_CNT)));
            image.setFile_dna(cursor.getString(cursor
                .getColumnIndex(FIELD_FILE_DNA)));            
            image.setImageId(cursor.getLong(cursor
                .getColumnIndex(FIELD_IMAGEID)));
            image.setCreateTime(cursor.getString(cursor
                .getColumnIndex(FIELD_CREATETIME)));
            image.setUpdateTime(cursor.getString(cursor
                .getColumnIndex(FIELD_UPDATETIME)));
        }
        return image;
    }
}
