/*
 * Opens one SQLite file per pair of account ids and creates three tables of the same shape,
 * "tweet", "tweet_user" and "comment", from one CREATE TABLE template. The template is built by
 * joining each column name with its type string. createDb runs from onCreate for a new file, and
 * is public so SinaWeiboDatabase can run it again on every open.
 */
package com.nd.weibo.buss.sina.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.weibo.buss.Log;

public class SinaWeiboDbHelper extends SQLiteOpenHelper {

	/**
	 * Column names shared by the template here and by every query and insert in SinaWeiboDatabase.
	 */
	public static class TweetColumnNames {
		public static String id = "id";
		public static String sina_uid = "sina_uid";
		public static String type = "type";
		public static String createAt = "createAt";
		public static String data = "data";
		public static String extData1 = "extData1";
		public static String extData2 = "extData2";
		public static String extData3 = "extData3";
		public static String extData4 = "extData4";
		public static String extData5 = "extData5";
	}
	/**
	 * Each type string carries its own trailing comma so the joined template forms a valid column
	 * list; only the last one has none.
	 */
	public static class TweetColumnTypes {
		public static String id = " LONG PRIMARY KEY NOT NULL,";
		public static String sina_uid = " LONG,";
		public static String type = " NUMERIC,";
		public static String createAt = " NUMERIC,";
		public static String data = " String,";
		public static String extData1 = " TEXT,";
		public static String extData2 = " TEXT,";
		public static String extData3 = " TEXT,";
		public static String extData4 = " TEXT,";
		public static String extData5 = " BLOB";
	}
	public static final String DATABASE_NAME_SUFFIX = "sina_db";
	public static final String TWEET_TABLE_FRIENDS = "tweet";
	public static final String TWEET_TABLE_USER = "tweet_user";
	public static final String COMMENT_TABLE = "comment";
	private static final int VERSION = 2;
	/**
	 * The %s is filled with a table name in createDb.
	 */
	private static final String CREATE_TWEET_TABLE = ""
            + "CREATE TABLE IF NOT EXISTS %s (" 
    		+ TweetColumnNames.id + TweetColumnTypes.id
			+ TweetColumnNames.sina_uid + TweetColumnTypes.sina_uid
            + TweetColumnNames.type + TweetColumnTypes.type
            + TweetColumnNames.createAt + TweetColumnTypes.createAt
            + TweetColumnNames.data + TweetColumnTypes.data
            + TweetColumnNames.extData1 + TweetColumnTypes.extData1
            + TweetColumnNames.extData2 + TweetColumnTypes.extData2
            + TweetColumnNames.extData3 + TweetColumnTypes.extData3
            + TweetColumnNames.extData4 + TweetColumnTypes.extData4
            + TweetColumnNames.extData5 + TweetColumnTypes.extData5
    		+ ")";
	public SinaWeiboDbHelper(Context context, long uid, String sina_uid) {
		// For uid 7 and sina_uid "abc" the file is "sina_db7_abc.db3".
		super(context, DATABASE_NAME_SUFFIX + uid + "_" + sina_uid + ".db3", null, VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		createDb(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("debug", "==========onUpgrade:old=" + oldVersion + ",new=" + newVersion);
	}

	public void createDb(SQLiteDatabase db) {
		Log.d("debug", CREATE_TWEET_TABLE);
		db.execSQL(String.format(CREATE_TWEET_TABLE, TWEET_TABLE_FRIENDS));
		db.execSQL(String.format(CREATE_TWEET_TABLE, TWEET_TABLE_USER));
		db.execSQL(String.format(CREATE_TWEET_TABLE, COMMENT_TABLE));
	}

}
