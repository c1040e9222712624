/*
 * Stores tweets and comments as JSON text in SQLite rows and reads them back, usually through one
 * shared instance. The constructor opens a writable database through the helper and runs createDb,
 * so all three tables exist before any query. Each list insert runs in one transaction: every item
 * is serialized to JSON and put into a row with its id, an owner key in sina_uid and createAt.
 * Reads run raw SQL ordered by createAt and rebuild each item from the data column, dropping rows
 * that fail to parse. The sina_uid column holds a tweet's own sina id, a caller-given id, or, in
 * the comment table, the id of the tweet the comment belongs to.
 */
package com.nd.weibo.buss.sina.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.nd.weibo.buss.sina.db.SinaWeiboDbHelper.TweetColumnNames;
import com.nd.weibo.buss.sina.parser.json.CommentParser;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;

import org.json.JSONObject;

public class SinaWeiboDatabase {
	
	/**
	 * Shared instance, set by the first call to the three-argument getInstance.
	 */
	private static SinaWeiboDatabase INSTANCE = null;
	/**
	 * Later calls return the existing instance even with a different uid or sina_uid, so the first
	 * call fixes which database file is used.
	 */
	public static SinaWeiboDatabase getInstance(Context context, long uid, String sina_uid) {
		if (INSTANCE == null) {
			INSTANCE = new SinaWeiboDatabase(context, uid, sina_uid);
		}
		return INSTANCE;
	}
	/**
	 * Returns null until the three-argument overload has run.
	 */
	public static SinaWeiboDatabase getInstance() {
		return INSTANCE;
	}
    
	private SinaWeiboDbHelper m_dbHelper;
    private SQLiteDatabase m_database;
    /**
     * Calling the constructor directly gives a separate instance that is not stored in INSTANCE.
     */
    public SinaWeiboDatabase(Context context, long uid, String sina_uid) {
    	m_dbHelper = new SinaWeiboDbHelper(context, uid, sina_uid);
    	m_database = m_dbHelper.getWritableDatabase();
    	// Runs on every construction, not only when the file is new; the IF NOT EXISTS in the
    	// helper's template makes repeat runs harmless.
    	m_dbHelper.createDb(m_database);
    	
    }
    
    /**
     * 添加列表
     * @param tweetList: 如果tweetList空，说明不需要进行存储了，则直接返回
     * @return: -1表示，insert全部成功，如果不是-1则表示，某一条record写入失败
     * 			后续的丢弃，返回的数据表示下次写入的index
     */
	public int insertTweetList(TweetList tweetList) {
		// Uses type 0, table "tweet" and tweetId 0, so each row's sina_uid is the tweet's own sina
		// id.
		return insertTweetList(tweetList, 0, "tweet", 0);
	}
    /**
     * Returns the index of the first tweet that failed, or -1. For example, with 5 tweets where
     * the third fails, it returns 2: rows 0 and 1 stay stored and tweets 3 and 4 are never tried.
     * A null list also returns -1 without opening a transaction, so a caller sees the same value
     * as full success.
     */
    public int insertTweetList(TweetList tweetList, int type, String tableName, long tweetId) {
    	if (tweetList != null) {
    		m_database.beginTransaction();
    		for (int i = 0, length = tweetList.size(); i < length; i++) {
    			Tweet tweet = tweetList.get(i);
    			// A tweet fails when it is null, when its JSON is empty, or when insert returns
    			// -1, for example on a duplicate primary-key id.
    			if (!insertTweet(tweet, type, tableName, tweetId)) {
    				// Marking the transaction successful keeps the rows already inserted in this
    				// call, so a failure at index 2 leaves rows 0 and 1 stored.
    				m_database.setTransactionSuccessful();
    				m_database.endTransaction();
    				return i; // 开始失败的index
    			}
    		}
    		// 全部成功
    		m_database.setTransactionSuccessful();
    		m_database.endTransaction();
    		return -1;
    	}
    	return -1;
    }
    /**
     * Same return contract as insertTweetList, but every row goes into the "comment" table with
     * sina_uid set to sinaTweetId.
     */
    public int insertCommentList(CommentList commentList, long sinaTweetId) {
    	if (commentList != null) {
    		m_database.beginTransaction();
    		for (int i = 0, length = commentList.size(); i < length; i++) {
    			Comment comment = commentList.get(i);
    			if (!insertComment(comment, sinaTweetId)) {
    				m_database.setTransactionSuccessful();
    				m_database.endTransaction();
    				return i; // 开始失败的index
    			}
    		}
    		// 全部成功
    		m_database.setTransactionSuccessful();
    		m_database.endTransaction();
    		return -1;
    	}
    	return -1;
    }
    /**
     * A tweetId of 0 keeps the tweet's sina id in sina_uid; any other value is written to that
     * column for every row instead.
     */
    private boolean insertTweet(Tweet tweet, int type, String tableName, long tweetId) {
    	if (tweet != null) {
    		String tweetJsonString = tweet.toJsonString();
    		if (!TextUtils.isEmpty(tweetJsonString)) {
    			// 数据拼接
    			ContentValues contentValues = new ContentValues();
    			contentValues.put(TweetColumnNames.id, Long.valueOf(tweet.getId()));
    			if (tweetId == 0)
					contentValues.put(TweetColumnNames.sina_uid, Long.valueOf(tweet.getSinaId()));
    			else
					contentValues.put(TweetColumnNames.sina_uid, tweetId);
				contentValues.put(TweetColumnNames.type, type);
    			contentValues.put(TweetColumnNames.createAt, Long.valueOf(tweet.getCreateAt()));
    			contentValues.put(TweetColumnNames.data, tweetJsonString);
    			
    			// The five extData columns are always filled with empty strings.
    			contentValues.put(TweetColumnNames.extData1, "");
    			contentValues.put(TweetColumnNames.extData2, "");
    			contentValues.put(TweetColumnNames.extData3, "");
    			contentValues.put(TweetColumnNames.extData4, "");
    			contentValues.put(TweetColumnNames.extData5, "");
    			
    			// SQLiteDatabase.insert returns the new row id, or -1 on error.
    			long index = m_database.insert(tableName, null, contentValues);
    			if (index >= 0)
    				return true;
    		}
    	}
    	return false;
    }
    private boolean insertComment(Comment comment, long sinaTweetId) {
    	if (comment != null) {
    		CommentParser parser = new CommentParser();
    		String tweetJsonString = "";
			try {
				tweetJsonString = parser.toJSONObject(comment).toString();
			} catch (Exception e1) {
				// empty string makes the insert below be skipped
			}
    		if (!TextUtils.isEmpty(tweetJsonString)) {
    			// 数据拼接
    			ContentValues contentValues = new ContentValues();
    			// No type value is put for comments, so that column stays NULL in comment rows.
    			contentValues.put(TweetColumnNames.id, Long.valueOf(comment.getId()));
    			contentValues.put(TweetColumnNames.sina_uid, sinaTweetId);

    			contentValues.put(TweetColumnNames.createAt, Long.valueOf(comment.getCreateAt()));
    			contentValues.put(TweetColumnNames.data, tweetJsonString);
    			
    			contentValues.put(TweetColumnNames.extData1, "");
    			contentValues.put(TweetColumnNames.extData2, "");
    			contentValues.put(TweetColumnNames.extData3, "");
    			contentValues.put(TweetColumnNames.extData4, "");
    			contentValues.put(TweetColumnNames.extData5, "");
    			
    			long index = m_database.insert("comment", null, contentValues);
    			if (index >= 0)
    				return true;
    		}
    	}
    	return false;
    }

    /**
     * The id and table name are concatenated into the SQL. Returns the first matching row's tweet,
     * or null when no row matches or its data fails to parse.
     */
    public Tweet getTweet(long id, String tableName) {
    	Tweet result = null;
    	String sql = "select * from " + tableName + " where id=" + id;
    	debug(sql);
    	Cursor cursor = m_database.rawQuery(sql, null);
    	if (cursor != null) {
    		if (cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			result = getTweetFromCursor(cursor);
    		}
    		cursor.close();
    	}
    	return result;
    }
    public Tweet getTweet(long id) {
    	return getTweet(id, "tweet");
    }
    /**
     * Returns null when the data column is empty, when parseJsonString returns false, or when
     * parsing throws.
     */
    private Tweet getTweetFromCursor(Cursor cursor) {
		Tweet tweet = null;
		int columnIndex = cursor.getColumnIndex(TweetColumnNames.data);
		String json = cursor.getString(columnIndex);
		if (!TextUtils.isEmpty(json)) {
			try {
				tweet = new Tweet();
				if (!tweet.parseJsonString(json)) {
					debug("tweet.parseJsonString fail");
					tweet = null;
				}
			} catch (Exception e) {
				tweet = null;
			}
		}
		return tweet;
    }
    /**
     * Any exception from JSON parsing or the parser gives null.
     */
    private Comment getCommentFromCursor(Cursor cursor) {
		Comment result = null;
		int columnIndex = cursor.getColumnIndex(TweetColumnNames.data);
		String json = cursor.getString(columnIndex);
		if (!TextUtils.isEmpty(json)) {
			try {
				CommentParser parser = new CommentParser();
				result = parser.parse(new JSONObject(json));
			} catch (Exception e) {
			}
		}
		return result;
    }
    // 获取最新的一条微博
    public Tweet getLatestTweet() {
    	Tweet result = null;
    	String sql = "select * from tweet order by " + TweetColumnNames.createAt + " DESC LIMIT 1";
    	
    	debug(sql);
    	Cursor cursor = m_database.rawQuery(sql, null);
    	if (cursor != null) {
    		if (cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			result = getTweetFromCursor(cursor);
    		}
    		cursor.close();
    	}
    	return result;
    }
    // 获取最老的一条微博
    public Tweet getOldestTweet() {
    	Tweet result = null;
    	String sql = "select * from tweet order by " + TweetColumnNames.createAt + " ASC LIMIT 1";
    	
    	debug(sql);
    	Cursor cursor = m_database.rawQuery(sql, null);
    	if (cursor != null) {
    		if (cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			result = getTweetFromCursor(cursor);
    		}
    		cursor.close();
    	}
    	return result;
    }
    /**
     * Matches createAt strictly greater than time, newest first; passing the latest stored
     * createAt returns an empty list. Rows that fail to parse are skipped, so the list can be
     * shorter than the row count.
     */
    public TweetList getListSince(long time) {
    	TweetList result = new TweetList();
    	String sql = "select * from tweet where " + TweetColumnNames.createAt + " >" + time 
    			+ " order by " + TweetColumnNames.createAt + " DESC ";
		debug(sql);
    	Cursor cursor = m_database.rawQuery(sql, null);
    	if (cursor != null) {
    		int total = cursor.getCount();
    		if (total > 0) {
    			for (int i = 0; i < total; i++) {
    				cursor.moveToPosition(i);
    				Tweet tweet = getTweetFromCursor(cursor);
    				if (tweet != null) {
    					result.add(tweet);
    				}
    			}
    		}
    		cursor.close();
    	}
    	return result;
    }
    // 获取所有微博列表
    public TweetList getList() {
    	TweetList result = new TweetList();
    	String sql = "select * from tweet order by " + TweetColumnNames.createAt + " DESC ";
		debug(sql);
    	Cursor cursor = m_database.rawQuery(sql, null);
    	if (cursor != null) {
    		int total = cursor.getCount();
    		if (total > 0) {
    			for (int i = 0; i < total; i++) {
    				cursor.moveToPosition(i);
    				Tweet tweet = getTweetFromCursor(cursor);
    				if (tweet != null) {
    					result.add(tweet);
    				}
    			}
    		}
    		cursor.close();
    	}
    	return result;
    }
    // 获取指定用户的微博列表
    public TweetList getUserTweetList(long sinauid) {
    	TweetList result = new TweetList();
    	String sql = "select * from tweet_user where sina_uid=" + sinauid + " order by " + TweetColumnNames.createAt + " DESC ";
		debug(sql);
    	Cursor cursor = m_database.rawQuery(sql, null);
    	if (cursor != null) {
    		int total = cursor.getCount();
    		if (total > 0) {
    			for (int i = 0; i < total; i++) {
    				cursor.moveToPosition(i);
    				Tweet tweet = getTweetFromCursor(cursor);
    				if (tweet != null) {
    					result.add(tweet);
    				}
    			}
    		}
    		cursor.close();
    	}
    	return result;
    }
    // 获取指定微博的评论列表
    public CommentList getCommentList(long weiboId) {
    	CommentList result = new CommentList();
    	String sql = "select * from comment where sina_uid=" + weiboId + " order by " + TweetColumnNames.createAt + " DESC ";
		debug(sql);
    	Cursor cursor = m_database.rawQuery(sql, null);
    	if (cursor != null) {
    		int total = cursor.getCount();
    		if (total > 0) {
    			for (int i = 0; i < total; i++) {
    				cursor.moveToPosition(i);
    				Comment comment = getCommentFromCursor(cursor);
    				if (comment != null) {
    					result.add(comment);
    				}
    			}
    		}
    		cursor.close();
    	}
    	return result;
    }
    

    /**
     * Deletes every row but keeps the table; the name is concatenated into the SQL.
     */
    public void clear(String tableName) {
    	String sql = "delete from " + tableName;
    	m_database.execSQL(sql);
    }
    /**
     * Removes the "tweet_user" rows stored under this id in sina_uid.
     */
    public void clearUserTweetlistByUid(long uid) {
    	String sql = "delete from tweet_user where sina_uid=" + uid;
    	m_database.execSQL(sql);
    }
    /**
     * Removes the comments stored for one tweet, matching the sinaTweetId used on insert.
     */
    public void clearCommentByTweetId(long tweetId) {
    	String sql = "delete from comment where sina_uid=" + tweetId;
    	m_database.execSQL(sql);
    }
    
    /**
     * Every query string is logged at debug level under the tag "debug".
     */
    private void debug(String msg) {
    	Log.d("debug", msg);
    }
}
