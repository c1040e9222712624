/*
 * Defines the SQLite table for per-user traffic statistics and turns a cursor row back into a
 * TrafficStatic bean. CREATE_TABLE and CREATE_INDEX are DDL strings for the database setup code,
 * and TABLD_COLUMNS is a projection for queries. parseCursor reads whatever row the cursor is
 * positioned on and looks up each column by name, so callers must move the cursor to a row first.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.TrafficStatic;
import com.nd.android.u.cloud.db.UDatabase;

import java.text.ParseException;

/**
 * 流量统计记录信息类
 */
public class TrafficStaticTable implements BaseColumns {
	public static final String TAG = "TrafficStaticTable";
	public static final String TABLE_NAME = "uu_trafficstatic";
	public static final String FIELD_ID = "_id";
	public static final String FIELD_NETWORKTYPE = "networktype"; //网络类型
	public static final String FIELD_COUNT = "count"; //流量数据
	public static final String FIELD_RECSENTYPE = "recsentype"; //发送或接收
	public static final String FIELD_ONLINETIME = "onlinetime";//在线时间长度
	public static final String FIELD_UID = "uid"; //用户编号
	public static final String FIELD_CREATEDAT = "createdAt"; //创建时间

	/**
	 * createdAt is "not null", so every insert must supply a date string; uid and onlinetime are
	 * BIGINT so they can hold the long values read back with getLong.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
			+ FIELD_ID + " integer primary key autoincrement , "
			+ FIELD_NETWORKTYPE + " integer, "
			+ FIELD_COUNT + " integer, "
			+ FIELD_RECSENTYPE + " integer, "
			+ FIELD_UID + " BIGINT, "
			+ FIELD_ONLINETIME + " BIGINT, "
			+ FIELD_CREATEDAT + " date not null)";
	
	/**
	 * Indexes uid so lookups for one user's records need not scan the whole table.
	 */
	public static final String CREATE_INDEX = 
		"CREATE INDEX "+TABLE_NAME+"_INDEX1 ON "+TABLE_NAME+"("+FIELD_UID+")";
	
	/**
	 * The order here differs from CREATE_TABLE, but parseCursor resolves columns by name, so the
	 * order does not matter to it.
	 */
	public static final String[] TABLD_COLUMNS = new String[] {
		FIELD_ID,
		FIELD_NETWORKTYPE,
		FIELD_COUNT,
		FIELD_RECSENTYPE,
		FIELD_CREATEDAT,
		FIELD_UID,
		FIELD_ONLINETIME
	};
	
	/**
	 * Returns null for a null or empty cursor; otherwise a new bean filled from the current row.
	 */
	public static final TrafficStatic parseCursor(final Cursor cursor){
		TrafficStatic trafficStatic = null;
		if(cursor!=null&&cursor.getCount()!=0) {
			trafficStatic = new TrafficStatic();
			// A date string that DB_DATE_FORMATTER cannot parse is only logged, so createdAt stays
			// unset while the remaining fields are still filled.
			try {
				trafficStatic.setCreatedAt(UDatabase.DB_DATE_FORMATTER.parse(cursor.getString(cursor.getColumnIndex(FIELD_CREATEDAT))));
			} catch (ParseException e) {
				Log.v(TAG, "聊天记录的时间获取失败");
				
			}
			trafficStatic.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
			trafficStatic.setOnlinetime(cursor.getLong(cursor.getColumnIndex(FIELD_ONLINETIME)));
			trafficStatic.setNetworktype(cursor.getInt(cursor.getColumnIndex(FIELD_NETWORKTYPE)));
			trafficStatic.setCount(cursor.getInt(cursor.getColumnIndex(FIELD_COUNT)));
			trafficStatic.setRecsentype(cursor.getInt(cursor.getColumnIndex(FIELD_RECSENTYPE)));
		} else {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
		}
		return trafficStatic;
	}
}
