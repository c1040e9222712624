/*
 * Defines the uu_commonsettinconfig table, which keeps the app's common settings as integer
 * columns, and maps a cursor row back into a CommonSettingConfig. The message receiving window is
 * kept as four separate integers: start hour, start minute, end hour and end minute. So a window
 * from 8:30 to 22:05 is stored as 8, 30, 22 and 5. The other columns hold integer switches for
 * notification, vibration, sound, orientation, popups, background and version checks. Callers
 * create the table, query it with TABLE_COLUMNS, position the cursor on a row and then call
 * parseCursor.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.CommonSettingConfig;

public class CommonSettingConfigTable implements BaseColumns
{
    public static final String TAG = "CommonSettingConfigTable";
    public static final String TABLE_NAME = "uu_commonsettinconfig";
    
    //接收短信开始时间 (小时)
    public static final String FIELD_RECEIVESTART_HOUR = "receivestarthour";
    
    //接收短信开始时间 (分钟)
    public static final String FIELD_RECEIVESTART_MINUTE = "receivestartminute";
    
    //接收短信结束时间 (小时)
    public static final String FIELD_RECEIVEEND_HOUR = "receiveendhour";
    
    //接收短信结束时间 (分钟)
    public static final String FIELD_RECEIVEEDN_MINUTE = "receiveednminute";     
    
    // 是否震动
    public static final String FIELD_OPENVIBRA = "openvibra";
    
    //新消息通知
    public static final String FIELD_NEWMSG_NOTIFICATION = "newmsg_notification";
    
    // 静音，不播放声音
    public static final String FIELD_SILENT = "silent";
    
    // 应用启动横屏
    public static final String FIELD_LANDSCAPE_MODE = "Landscape_mode";
    
    // 轻触振动
    public static final String FIELD_TOUCHVIBRATE = "touchVibrate";

    // 弹窗提醒
    public static final String FIELD_POPUP_REMINDER = "popup_reminder";
    
    //接收消息可设置背景
    public static final String FIELD_RECMSG_BACKGROUND = "recmsg_background";
    
    //自动检查新版本
    public static final String FIELD_AUTO_VERSION_CK = "auto_version_ck";
    
    
    /**
     * Projection listing _id and every settings column. parseCursor finds each value by its name,
     * so the order here need not follow the CREATE statement.
     */
    public static final String[] TABLE_COLUMNS = new String[] {
        _ID,FIELD_RECEIVESTART_HOUR,FIELD_RECEIVESTART_MINUTE,FIELD_RECEIVEEND_HOUR,FIELD_RECEIVEEDN_MINUTE,
        FIELD_NEWMSG_NOTIFICATION,FIELD_OPENVIBRA,FIELD_SILENT,FIELD_LANDSCAPE_MODE,FIELD_TOUCHVIBRATE,FIELD_POPUP_REMINDER,
        FIELD_RECMSG_BACKGROUND,FIELD_AUTO_VERSION_CK };
    
    
    /**
     * Every settings column is a nullable integer and _id is autoincrement. A row inserted with
     * only some values therefore still gets a key, and the columns left out hold null.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME
    + " (_id integer primary key autoincrement, "
    + FIELD_RECEIVESTART_HOUR + " integer,"    
    + FIELD_RECEIVESTART_MINUTE + " integer,"
    + FIELD_RECEIVEEND_HOUR + " integer, "    
    + FIELD_RECEIVEEDN_MINUTE + " integer,"
    //是否振动
    + FIELD_OPENVIBRA + " integer, "
    //接收消息是否通知
    + FIELD_NEWMSG_NOTIFICATION + " integer, "
    //静音，不播放音频
    + FIELD_SILENT + " integer, "  
    //应用启动横屏
    + FIELD_LANDSCAPE_MODE + " integer, "
    //轻触振动
    + FIELD_TOUCHVIBRATE + " integer, "
    //弹窗提醒
    + FIELD_POPUP_REMINDER + " integer, " 
    //接收消息可设置背景
    + FIELD_RECMSG_BACKGROUND + " integer, " 
    //自动检查新版本
    + FIELD_AUTO_VERSION_CK + " integer " 
    + ")";

    
    /**
     * Fills a new config from the cursor's current row. It neither moves nor closes the cursor, so
     * the caller positions it first, for instance with moveToFirst, and closes it afterwards. A
     * null or empty cursor logs a warning and yields null.
     */
    public static CommonSettingConfig parseCursor(Cursor cursor)
    {
        CommonSettingConfig commonSettingConfig = null;
        if((cursor == null) || (cursor.getCount() == 0))
        {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
        }
        else
        {
            commonSettingConfig = new CommonSettingConfig();
            // Each switch is read with getInt, so it reaches the setter as a number rather than a
            // boolean.
            commonSettingConfig.setNewmsg_notification(cursor.getInt(cursor.getColumnIndex(FIELD_NEWMSG_NOTIFICATION)));
            commonSettingConfig.setSilent(cursor.getInt(cursor.getColumnIndex(FIELD_SILENT)));
            commonSettingConfig.setLandscape_mode(cursor.getInt(cursor.getColumnIndex(FIELD_LANDSCAPE_MODE)));
            commonSettingConfig.setTouchVibrate(cursor.getInt(cursor.getColumnIndex(FIELD_TOUCHVIBRATE)));
            commonSettingConfig.setPopup_reminder(cursor.getInt(cursor.getColumnIndex(FIELD_POPUP_REMINDER)));
            commonSettingConfig.setRecmsg_background(cursor.getInt(cursor.getColumnIndex(FIELD_RECMSG_BACKGROUND)));
            
            // The window bounds come back as separate hour and minute values, one per column,
            // matching the split used when the row was stored.
            commonSettingConfig.setReceivestart_hour(cursor.getInt(cursor.getColumnIndex(FIELD_RECEIVESTART_HOUR)));
            commonSettingConfig.setReceivestart_minute(cursor.getInt(cursor.getColumnIndex(FIELD_RECEIVESTART_MINUTE)));
            
            commonSettingConfig.setReceiveend_hour(cursor.getInt(cursor.getColumnIndex(FIELD_RECEIVEEND_HOUR)));
            commonSettingConfig.setReceiveedn_minute(cursor.getInt(cursor.getColumnIndex(FIELD_RECEIVEEDN_MINUTE))); 

        }
        return commonSettingConfig;
    }
}
