/*
 * Caches one signed-in account's social-feed data in a local SQLite file: the home timeline,
 * per-user and per-group timelines, users, comments, mentions, replies, block and follow lists,
 * group and society records, one bound external token, praise notices and topic tweets. Callers
 * get the shared instance from getInstance, which keys the open database on the uid from
 * GlobalSetting and swaps files when that uid changes. Writers flatten model objects into
 * ContentValues, storing nested objects such as retweets, reply comments and whole mentions as
 * JSON text through the parser classes. Readers rebuild objects from cursors and fetch each author
 * row by uid. Most batch setters wrap a per-item setter in one transaction that is committed only
 * when the loop finishes without an exception.
 */
package com.nd.weibo.buss.nd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.nd.weibo.GlobalSetting;
import com.nd.weibo.buss.nd.parser.json.AtParser;
import com.nd.weibo.buss.nd.parser.json.CommentParser;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.nd.parser.json.UserListParser;
import com.nd.weibo.buss.type.At;
import com.nd.weibo.buss.type.AtList;
import com.nd.weibo.buss.type.AttentionUserInfo;
import com.nd.weibo.buss.type.BlackListPerson;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.GeoInfo;
import com.nd.weibo.buss.type.NdType.ImageNdTweet;
import com.nd.weibo.buss.type.NdType.MusicNdTweet;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.NdType.Praise;
import com.nd.weibo.buss.type.NdType.TextNdTweet;
import com.nd.weibo.buss.type.NdType.VideoNdTweet;
import com.nd.weibo.buss.type.NdType.VoteNdTweet;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.buss.type.PraiseList;
import com.nd.weibo.buss.type.SocietiesInfo;
import com.nd.weibo.buss.type.TopicTweet;
import com.nd.weibo.buss.type.TopicTweetList;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;
import com.nd.weibo.buss.type.User;
import com.nd.weibo.buss.type.UserList;
import com.nd.weibo.buss.type.WeiQunInfo;
import com.nd.weibo.buss.type.WeiQunList;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member works on the single mDb handle; instances are meant to come from getInstance so
 * that the handle points at the current account's file.
 */
public class NdWeiboDatabase {

	/**
	 * Shared instance returned by getInstance; replaced whenever the account changes or its handle
	 * has been closed.
	 */
	private static NdWeiboDatabase _instance;
	/**
	 * Writable handle opened in the constructor and released only by closeDB; every query, insert
	 * and transaction in this class goes through it.
	 */
	private SQLiteDatabase mDb;
	
	/**
	 * Uid whose database file the current instance has open, shared by the constructor and
	 * getInstance; 0 means it has not been read yet.
	 */
	private static long preUid = 0;

	/**
	 * GlobalSetting is read only while preUid is still 0, so once getInstance has set preUid the
	 * constructor reuses it; the helper then opens or creates the file for that uid and
	 * getWritableDatabase runs onCreate on a first open.
	 */
	public NdWeiboDatabase(Context context) {
		if(preUid == 0){
			preUid = GlobalSetting.getUid(context);
		}
		NdWeiboDataHelper mDbHelper = new NdWeiboDataHelper(context, preUid);
		mDb = mDbHelper.getWritableDatabase();
	}

	/**
	 * Synchronized so two threads cannot both build an instance. Example: preUid 100 and current
	 * uid 200 closes the old handle, sets preUid to 200 and opens ndweibo200.db3; with the same
	 * uid a new instance is made only when none exists or its handle was closed.
	 */
	public static synchronized NdWeiboDatabase getInstance(Context context) {
		long curuid = GlobalSetting.getUid(context);
		if(preUid != curuid){
			if(_instance != null){
				_instance.closeDB();
			}
			// preUid must change before construction, because the constructor keeps a nonzero
			// preUid instead of rereading the uid.
			preUid = curuid;
			_instance = new NdWeiboDatabase(context);
		}else{
			if (_instance == null) {
				_instance = new NdWeiboDatabase(context);
			}else{
				// Covers a closeDB call on the shared instance: the next getInstance for the same
				// uid opens a fresh handle instead of returning the closed one.
				if(!_instance.mDb.isOpen()){
					_instance = new NdWeiboDatabase(context);
				}
			}
		}
		return _instance;
	}
	
	/**
	 * Safe to call twice, since a null or already closed handle is left alone; afterwards
	 * getInstance reopens on the next call.
	 */
	public void closeDB(){
		if (mDb != null && mDb.isOpen()) {
			mDb.close();
		}
	}

	/**
	 * 获取微博列表 最新的20个
	 */
	public TweetList getTweetList(long _ltimestamp, long _utimestamp) {
		// Both bounds are exclusive. Example: _ltimestamp 0 and _utimestamp 5000 return at most 20
		// home tweets with 0 < create_at < 5000, newest first; an empty range gives an empty list.
		TweetList tweetList = new TweetList();
		String W = "create_at" + ">" + _ltimestamp + " AND " + "create_at" + " < " + _utimestamp;  
		// The seven-argument query has no limit parameter, so "LIMIT 20" rides at the end of the
		// ORDER BY text.
		Cursor c = mDb.query(NdWeiboDataHelper.TWEET_TABLE, null, W, null, null, null, "create_at DESC LIMIT 20");
		while (c.moveToNext()) {
			Tweet tweet = getTweetFromCursor(c);
			tweetList.add(tweet);
		}
		c.close();
		return tweetList;
	}

	/**
	 * 获取最早的一条微博
	 */
	public Tweet getOldestTweet() {
		Tweet tweet = null;
		// Ascending order with LIMIT 1 picks the smallest create_at; an empty table leaves the
		// result null.
		String LIMIT = "create_at ASC LIMIT 1";
		Cursor cusor = mDb.query(NdWeiboDataHelper.TWEET_TABLE, null, null,
				null, null, null, LIMIT);
		if (cusor.moveToFirst()) {
			tweet = getTweetFromCursor(cusor);
		}
		cusor.close();
		return tweet;
	}

	/**
	 * 获取最新的一条微博
	 */
	public Tweet getNewestTweet() {
		Tweet tweet = null;
		// Descending order with LIMIT 1 picks the largest create_at, or null when the table is
		// empty.
		String LIMIT = "create_at DESC LIMIT 1";
		Cursor cusor = mDb.query(NdWeiboDataHelper.TWEET_TABLE, null, null,
				null, null, null, LIMIT);
		if (cusor.moveToFirst()) {
			tweet = getTweetFromCursor(cusor);
		}
		cusor.close();
		return tweet;
	}

	/**
	 * 获取某一个id的微博
	 */
	public Tweet getTweet(long id) {
		// id is the primary key of the home table, so at most one row matches; null means the
		// tweet is not cached.
		String where = "id=" + id;
		Cursor cursor = mDb.query(NdWeiboDataHelper.TWEET_TABLE, null, where,
				null, null, null, null);
		Tweet tweet = null;
		if (cursor.moveToFirst()) {
			tweet = getTweetFromCursor(cursor);
		}
		cursor.close();
		return tweet;
	}
	
	
	/**
	 * 删除微博
	 */
	public void deleteTweet(long tid) {
		// Removes the tweet from the home table, every comment whose tid matches, the
		// user-timeline row and the topic row with the same id; the public, mention, reply and
		// praise tables are not touched here.
		String where = "id=" + tid;
		mDb.delete(NdWeiboDataHelper.TWEET_TABLE, where, null);
		deleteCommentList(tid);
		deleteUserTweet(tid);
		deleteTopic(tid);
	}
	
	/**
	 * Topic rows share the tweet id as their primary key, so this removes at most one row.
	 */
	public void deleteTopic(long tid){
		String where = "id=" + tid;
		mDb.delete(NdWeiboDataHelper.TOPIC_TWEET_TABLE, where, null);
	}

	/**
	 * 删除评论
	 */
	public void deleteCommentList(long tid) {
		// Matches the tid column, so all cached comments under that tweet go at once.
		String where = CommentColumns.TWEET_ID + "=" + tid;
		mDb.delete(NdWeiboDataHelper.COMMENT_TABLE, where, null);
	}

	/**
	 * 删除评论
	 */
	public void deleteComment(long cid) {
		// Removes one comment by its own primary key, leaving the other comments of the tweet in
		// place.
		String where = CommentColumns.ID + "=" + cid;
		mDb.delete(NdWeiboDataHelper.COMMENT_TABLE, where, null);
	}

	/**
	 * 删除微博
	 */
	public void deleteUserTweet(long tid) {
		// Matches by tweet id only, so the row is removed whichever user timeline it was stored
		// under.
		String where = "id=" + tid;
		mDb.delete(NdWeiboDataHelper.USER_TWEET_TABLE, where, null);
	}

	/**
	 * 插入微博列表
	 */
	public void setTweetList(TweetList tweetList) {
		// All inserts share one transaction; items that are not NdTweet are skipped, and any
		// exception ends the loop so endTransaction rolls back every insert of this batch.
		mDb.beginTransaction();
		try {
			Iterator<Tweet> it = tweetList.iterator();
			while (it.hasNext()) {
				Tweet tweet = it.next();
				if (tweet instanceof NdTweet) {
					setTweet((NdTweet) tweet);
				}
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			//noop
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * 插入一条微博
	 */
	public void setTweet(NdTweet tweet) {
		// An id already in the table returns early, so a cached tweet keeps the text, counts and
		// flags it had on its first insert; setPublicTweet instead replaces the row.
		Tweet tmp = getTweet(tweet.getId());
		if (tmp != null)
			return;

		ContentValues initialValues = new ContentValues();
		initialValues.put(TweetColumns.ID, tweet.getId());
		initialValues.put(TweetColumns.SINA_ID, tweet.getSinaId());
		initialValues.put(TweetColumns.TEXT, tweet.getText());
		initialValues.put(TweetColumns.CREATE_AT, tweet.getCreateAt());
		initialValues.put(TweetColumns.SOURCE, tweet.getSource());
		// ContentValues stores the boolean as 1 or 0, matching the == 1 test in
		// getTweetFromCursor.
		initialValues.put(TweetColumns.IS_FAVORITED, tweet.isFavorited());
		initialValues.put(TweetColumns.THUMBNAIL, tweet.getThumbnail());
		initialValues.put(TweetColumns.BMIDDLE_PIC, tweet.getBmiddlePic());
		initialValues.put(TweetColumns.ORGINAL_PIC, tweet.getOrginalPic());
		// The retweet is kept as one JSON string in the retweet column; if TweetParser throws, the
		// column is left out and reads back as no retweet.
		Tweet retweet = tweet.getRetweet();
		if (retweet != null && (retweet instanceof NdTweet)) {
			try {
				TweetParser parser = new TweetParser();
				JSONObject jsonobj = parser.toJSONObject((NdTweet) retweet);
				String strRetweet = jsonobj.toString();
				initialValues.put(TweetColumns.RETWEET, strRetweet);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		initialValues.put(TweetColumns.RETWEET_COUNT, tweet.getRetweetCount());
		initialValues.put(TweetColumns.COMMENT_COUNT, tweet.getCommentCount());
		initialValues.put(TweetColumns.ATTITUDE_COUNT, tweet.getAttitudesCount());
		initialValues.put(TweetColumns.CONTENT_TYPE, tweet.getContentType());
		initialValues.put(TweetColumns.MEDIA_ID, tweet.getMediaId());
		initialValues.put(TweetColumns.DATA1, tweet.getData1());
		initialValues.put(TweetColumns.DATA2, tweet.getData2());
		initialValues.put(TweetColumns.DATA3, tweet.getData3());
		initialValues.put(TweetColumns.DATA4, tweet.getData4());
		initialValues.put(TweetColumns.DATA5, tweet.getData5());
		initialValues.put(TweetColumns.ITEM, tweet.getItem());
		initialValues.put(TweetColumns.QID, tweet.getQId());
		initialValues.put(TweetColumns.ATTACHLISTSTR, tweet.getAttachListStr());
		// Stored as an explicit 1 or 0 so the read side can compare with 1.
		initialValues.put(TweetColumns.IS_ATTITUDE, tweet.isAttitude() ? 1: 0);
		initialValues.put(TweetColumns.PRAISELISTSTR, tweet.getPraiseListStr());
		// An absent geo becomes an empty string, which getTweetFromCursor treats as no location.
		String geoStr = "";
		if(tweet.getGeo() != null){
			geoStr = tweet.getGeo().toJsonString();
		}
		initialValues.put(TweetColumns.LOCATION,geoStr);
	
		// Only the author's id goes into the tweet row; the full author is upserted through
		// setUser so reads can rebuild it by uid. getUser() must not be null here.
		User user = tweet.getUser();
		initialValues.put(TweetColumns.UID, user.getId());
		mDb.insert(NdWeiboDataHelper.TWEET_TABLE, null, initialValues);
		setUser(user);
	}

	/**
	 * 清除微博
	 */
	public void clearTweet() {
		// Empties only the home timeline; comments, users and the other tweet tables remain.
		mDb.delete(NdWeiboDataHelper.TWEET_TABLE, null, null);
	}
	
	/**
	 * Same transaction pattern as setTweetList: a thrown exception drops every row written in this
	 * call.
	 */
	public void setPublicTweetList(TweetList publicTweetList) {
		mDb.beginTransaction();
		try {
			Iterator<Tweet> it = publicTweetList.iterator();
			while (it.hasNext()) {
				Tweet tweet = it.next();
				if (tweet instanceof NdTweet) {
					setPublicTweet((NdTweet) tweet);
				}
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			//noop
		} finally {
			mDb.endTransaction();
		}
	}
	/**
	 * Builds the same column set as setTweet but has no existence check and writes with replace,
	 * so a tweet that is already cached is overwritten with the new values.
	 */
	public void setPublicTweet(NdTweet tweet){
		ContentValues initialValues = new ContentValues();
		initialValues.put(TweetColumns.ID, tweet.getId());
		initialValues.put(TweetColumns.SINA_ID, tweet.getSinaId());
		initialValues.put(TweetColumns.TEXT, tweet.getText());
		initialValues.put(TweetColumns.CREATE_AT, tweet.getCreateAt());
		initialValues.put(TweetColumns.SOURCE, tweet.getSource());
		initialValues.put(TweetColumns.IS_FAVORITED, tweet.isFavorited());
		initialValues.put(TweetColumns.THUMBNAIL, tweet.getThumbnail());
		initialValues.put(TweetColumns.BMIDDLE_PIC, tweet.getBmiddlePic());
		initialValues.put(TweetColumns.ORGINAL_PIC, tweet.getOrginalPic());
		Tweet retweet = tweet.getRetweet();
		if (retweet != null && (retweet instanceof NdTweet)) {
			try {
				TweetParser parser = new TweetParser();
				JSONObject jsonobj = parser.toJSONObject((NdTweet) retweet);
				String strRetweet = jsonobj.toString();
				initialValues.put(TweetColumns.RETWEET, strRetweet);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		initialValues.put(TweetColumns.RETWEET_COUNT, tweet.getRetweetCount());
		initialValues.put(TweetColumns.COMMENT_COUNT, tweet.getCommentCount());
		initialValues.put(TweetColumns.ATTITUDE_COUNT, tweet.getAttitudesCount());
		initialValues.put(TweetColumns.CONTENT_TYPE, tweet.getContentType());
		initialValues.put(TweetColumns.MEDIA_ID, tweet.getMediaId());
		initialValues.put(TweetColumns.DATA1, tweet.getData1());
		initialValues.put(TweetColumns.DATA2, tweet.getData2());
		initialValues.put(TweetColumns.DATA3, tweet.getData3());
		initialValues.put(TweetColumns.DATA4, tweet.getData4());
		initialValues.put(TweetColumns.DATA5, tweet.getData5());
		initialValues.put(TweetColumns.ITEM, tweet.getItem());
		initialValues.put(TweetColumns.QID, tweet.getQId());
		initialValues.put(TweetColumns.ATTACHLISTSTR, tweet.getAttachListStr());
		initialValues.put(TweetColumns.IS_ATTITUDE, tweet.isAttitude() ? 1: 0);
		initialValues.put(TweetColumns.PRAISELISTSTR, tweet.getPraiseListStr());
		String geoStr = "";
		if(tweet.getGeo() != null){
			geoStr = tweet.getGeo().toJsonString();
		}
		initialValues.put(TweetColumns.LOCATION,geoStr);
		User user = tweet.getUser();
		initialValues.put(TweetColumns.UID, user.getId());
		// replace resolves conflicts on the id primary key by deleting the old row and inserting
		// this one.
		mDb.replace(NdWeiboDataHelper.PUBLIC_TWEET_TABLE, null, initialValues);
		setUser(user);
	}
	
	/**
	 * Returns up to 20 public tweets whose qid column equals the argument, newest first.
	 */
	public TweetList getPublicTweetList(long qid) {
		TweetList tweetList = new TweetList();
		String W = TweetColumns.QID + "=" + qid;
		Cursor c = mDb.query(NdWeiboDataHelper.PUBLIC_TWEET_TABLE, null, W, null, null, null, "create_at DESC LIMIT 20");
		while (c.moveToNext()) {
			Tweet tweet = getTweetFromCursor(c);
			tweetList.add(tweet);
		}
		c.close();
		return tweetList;
	}
	
	/**
	 * 清除微博
	 */
	public void clearPublicTweetList() {
		// Empties the whole public tweet table, whatever the qid.
		mDb.delete(NdWeiboDataHelper.PUBLIC_TWEET_TABLE, null, null);
	}

	/**
	 * 获取微博列表
	 */
	public TweetList getOlderUserTweetList(long uid, long timestamp) {
		// Both filters are strict: only rows of that uid created before the timestamp. Example:
		// passing the create_at of the last tweet shown yields the next page of at most 20 older
		// ones.
		String W = "uid=" + uid + " AND create_at<" + timestamp;
		String O = "create_at DESC ";
		// The eight-argument query takes the limit separately, so the spaces around 20 do not
		// matter.
		String L = " 20 ";
		Cursor c = mDb.query(NdWeiboDataHelper.USER_TWEET_TABLE, null, W, null,
				null, null, O, L);
		TweetList tweetList = new TweetList();
		while (c.moveToNext()) {
			Tweet tweet = getTweetFromCursor(c);
			tweetList.add(tweet);
		}
		c.close();
		return tweetList;
	}

	/**
	 * 获取用户微博表中某一个id的微博
	 */
	private Tweet getUserTweet(long id) {
		// Looks up the user timeline table by tweet id alone; used for the duplicate check and by
		// setLikeAttitudeInfo.
		String where = "id=" + id;
		Cursor cursor = mDb.query(NdWeiboDataHelper.USER_TWEET_TABLE, null,
				where, null, null, null, null);
		Tweet tweet = null;
		if (cursor.moveToFirst()) {
			tweet = getTweetFromCursor(cursor);
		}
		cursor.close();
		return tweet;
	}

	/**
	 * No transaction here, so each insert commits on its own; a null list does nothing. Every
	 * element is cast to NdTweet without a type test.
	 */
	public void addUserTweetList(long uid, TweetList tweetList) {
		if (tweetList != null) {
			Iterator<Tweet> it = tweetList.iterator();
			while (it.hasNext()) {
				Tweet tweet = it.next();
				addUserTweet(uid, (NdTweet) tweet);
			}
		}
	}

	/**
	 * Skips tweets already in the user timeline table. The uid column is filled from the tweet's
	 * own author, not from the uid argument.
	 */
	private void addUserTweet(long uid, NdTweet tweet) {
		Tweet tmp = getUserTweet(tweet.getId());
		if (tmp != null)
			return;

		ContentValues initialValues = new ContentValues();
		initialValues.put(TweetColumns.ID, tweet.getId());
		initialValues.put(TweetColumns.SINA_ID, tweet.getSinaId());
		initialValues.put(TweetColumns.TEXT, tweet.getText());
		initialValues.put(TweetColumns.CREATE_AT, tweet.getCreateAt());
		initialValues.put(TweetColumns.SOURCE, tweet.getSource());
		initialValues.put(TweetColumns.IS_FAVORITED, tweet.isFavorited());
		initialValues.put(TweetColumns.THUMBNAIL, tweet.getThumbnail());
		initialValues.put(TweetColumns.BMIDDLE_PIC, tweet.getBmiddlePic());
		initialValues.put(TweetColumns.ORGINAL_PIC, tweet.getOrginalPic());
		Tweet retweet = tweet.getRetweet();
		if (retweet != null && (retweet instanceof NdTweet)) {
			try {
				TweetParser parser = new TweetParser();
				JSONObject jsonobj = parser.toJSONObject((NdTweet) retweet);
				String strRetweet = jsonobj.toString();
				initialValues.put(TweetColumns.RETWEET, strRetweet);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		initialValues.put(TweetColumns.RETWEET_COUNT, tweet.getRetweetCount());
		initialValues.put(TweetColumns.COMMENT_COUNT, tweet.getCommentCount());
		initialValues.put(TweetColumns.ATTITUDE_COUNT, tweet.getAttitudesCount());
		initialValues.put(TweetColumns.CONTENT_TYPE, tweet.getContentType());
		initialValues.put(TweetColumns.MEDIA_ID, tweet.getMediaId());
		initialValues.put(TweetColumns.DATA1, tweet.getData1());
		initialValues.put(TweetColumns.DATA2, tweet.getData2());
		initialValues.put(TweetColumns.DATA3, tweet.getData3());
		initialValues.put(TweetColumns.DATA4, tweet.getData4());
		initialValues.put(TweetColumns.DATA5, tweet.getData5());
		initialValues.put(TweetColumns.ITEM, tweet.getItem());
		initialValues.put(TweetColumns.QID, tweet.getQId());
		initialValues.put(TweetColumns.ATTACHLISTSTR, tweet.getAttachListStr());
		initialValues.put(TweetColumns.IS_ATTITUDE, tweet.isAttitude() ? 1: 0);
		initialValues.put(TweetColumns.PRAISELISTSTR, tweet.getPraiseListStr());
		String geoStr = "";
		if(tweet.getGeo() != null){
			geoStr = tweet.getGeo().toJsonString();
		}
		initialValues.put(TweetColumns.LOCATION,geoStr);
		User user = tweet.getUser();
		initialValues.put(TweetColumns.UID, user.getId());
		// Plain insert is enough because the duplicate check above has already returned for a
		// known id.
		mDb.insert(NdWeiboDataHelper.USER_TWEET_TABLE, null, initialValues);
		setUser(user);
	}

	/**
	 * 清除微博
	 */
	public void clearUserTweetList(long uid) {
		// Deletes only the rows of that author uid, leaving other users' timelines cached.
		String where = "uid=" + uid;
		mDb.delete(NdWeiboDataHelper.USER_TWEET_TABLE, where, null);
	}

	/**
	 * 获取用户最后一条微博
	 */
	public Tweet getLastUserTweetList(long uid) {
		// Ascending create_at with limit 1 returns that user's earliest cached tweet, or null when
		// none are stored.
		String W = "uid=" + uid;
		String O = "create_at ASC ";
		String L = " 1 ";
		Cursor c = mDb.query(NdWeiboDataHelper.USER_TWEET_TABLE, null, W, null,
				null, null, O, L);
		Tweet tweet = null;
		if (c.moveToNext()) {
			tweet = getTweetFromCursor(c);
		}
		c.close();
		return tweet;
	}

	/**
	 * 获取用户
	 */
	public User getUser(long id) {
		// Called once per row by the tweet and comment readers; returns null when the author was
		// never saved through setUser.
		String where = "id=" + id;
		Cursor cursor = mDb.query(NdWeiboDataHelper.USER_TABLE, null, where,
				null, null, null, null);
		User user = null;
		// The cursor is closed on both branches before returning.
		if (cursor.moveToNext()) {
			user = getUserFromCursor(cursor);
			cursor.close();
		} else {
			cursor.close();
		}
		return user;
	}

	/**
	 * 插入用户列表
	 */
	public void setUserList(UserList userList) {
		// One transaction for the whole list; an exception rolls back every user written in this
		// call.
		mDb.beginTransaction();
		try {
			Iterator<User> it = userList.iterator();
			while (it.hasNext()) {
				User user = it.next();
				setUser(user);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			//noop
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * 插入一个用户
	 */
	public void setUser(User user) {
		// replace on the id primary key means the latest data for a user always overwrites the
		// cached copy, and the booleans go in as 1 or 0.
		ContentValues initialValues = new ContentValues();
		initialValues.put(UserColumns.ID, user.getId());
		initialValues.put(UserColumns.NAME, user.getName());
		initialValues.put(UserColumns.AVATAR, user.getAvatar());
		initialValues.put(UserColumns.AVATAR_LARGE, user.getAvatarLarge());
		initialValues.put(UserColumns.PROVINCE, user.getProvince());
		initialValues.put(UserColumns.CITY, user.getCity());
		initialValues.put(UserColumns.GENDER, user.getNdGender());
		initialValues.put(UserColumns.FOLLOWER_COUNT, user.getFollowerCount());
		initialValues
				.put(UserColumns.FOLLOWING_COUNT, user.getFollowingCount());
		initialValues.put(UserColumns.TWEET_COUNT, user.getTweetCount());
		initialValues.put(UserColumns.FAVOURITY_COUNT, user.getFavourityCount());
		initialValues.put(UserColumns.DESCRIPTION, user.getDescription());
		initialValues.put(UserColumns.IS_FOLLOW_ME, user.isFollowMe());
		initialValues.put(UserColumns.IS_FOLLOWING, user.isFollowing());
		initialValues.put(UserColumns.IS_VERIFIED, user.isVerified());
		initialValues.put(UserColumns.SINA_UID, user.getSinaUid());
		mDb.replace(NdWeiboDataHelper.USER_TABLE, null, initialValues);
	}

	/**
	 * 清除本地保存的用户
	 */
	public void clearUser() {
		// Removes every cached user, so tweets and comments read afterwards get a null user until
		// their authors are saved again.
		mDb.delete(NdWeiboDataHelper.USER_TABLE, null, null);
	}

	/**
	 * 获取评论列表
	 */
	public CommentList getCommentList(long _tweetId) {
		// Every cached comment of that tweet, newest first, with no row limit.
		CommentList commentList = new CommentList();
		String wc = CommentColumns.TWEET_ID + "=" + _tweetId;
		Cursor cursor = mDb.query(NdWeiboDataHelper.COMMENT_TABLE, null, wc,
				null, null, null, "create_at DESC");
		while (cursor.moveToNext()) {
			Comment comment = getCommentFromCursor(cursor);
			commentList.add(comment);
		}
		cursor.close();
		return commentList;
	}

	/**
	 * 获取该条微博下面的最早的一条评论
	 */
	public Comment getOldestComment(long tid) {
		// Ascending order and LIMIT 1 give the earliest comment under the tweet, or null if it has
		// none cached.
		Comment tweet = null;
		String where = CommentColumns.TWEET_ID + "=" + tid;
		String LIMIT = "create_at ASC LIMIT 1";
		Cursor cursor = mDb.query(NdWeiboDataHelper.COMMENT_TABLE, null, where,
				null, null, null, LIMIT);
		if (cursor.moveToFirst()) {
			tweet = getCommentFromCursor(cursor);
		}
		cursor.close();
		return tweet;
	}

	/**
	 * Same exclusive-bounds paging as getTweetList, restricted to one tweet and capped at 20
	 * comments.
	 */
	public CommentList getCommentList(long _tweetId, long _ltimestamp,
			long _utimestamp) {
		CommentList commentList = new CommentList();
		String wc = CommentColumns.TWEET_ID + "=" + _tweetId + " AND "
				+ CommentColumns.CREATE_AT + ">" + _ltimestamp + " AND "
				+ CommentColumns.CREATE_AT + "<" + _utimestamp;
		Cursor cursor = mDb.query(NdWeiboDataHelper.COMMENT_TABLE, null, wc, null,
				null, null, "create_at DESC LIMIT 20");
		while (cursor.moveToNext()) {
			Comment comment = getCommentFromCursor(cursor);
			commentList.add(comment);
		}
		cursor.close();
		return commentList;
	}

	/**
	 * 插入评论列表
	 */
	public void setCommentList(CommentList commentList) {
		// One transaction for the batch; setComment itself skips ids already present.
		mDb.beginTransaction();
		try {
			Iterator<Comment> it = commentList.iterator();
			while (it.hasNext()) {
				Comment comment = it.next();
				setComment(comment);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			//noop
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * No where clause, so every comment row is set to read.
	 */
	public void setCommentListAllAreRead(){
		ContentValues initialValues = new ContentValues();
		initialValues.put(CommentColumns.IS_READ, 1);
		mDb.update(NdWeiboDataHelper.COMMENT_TABLE, initialValues, null, null);
	}
	
	/**
	 * 是否有未读评论
	 */
	public boolean HasNotReadCommentList()
	{
		boolean bHasNotRead = false;
		// Counts rows whose is_read is exactly 0.
		Cursor cursor = mDb.query(NdWeiboDataHelper.COMMENT_TABLE, new String[]{"count(*)"}, CommentColumns.IS_READ + " = 0", null, null, null, null);        
        // A count(*) query returns one row even on an empty table, with 0 in it, so an empty table
        // yields false.
        if ((cursor != null) && cursor.moveToFirst()) {
        	int number = cursor.getInt(0);
        	if(number > 0)
        		bHasNotRead = true;
        	else
        		bHasNotRead = false;        	
        }
        if (cursor != null) cursor.close();
        return bHasNotRead;	
	}

	/**
	 * 安照评论id进行插入
	 * 
	 * @param comment
	 */
	public void setComment(Comment comment) {
		// A comment whose id is already stored is left untouched, so its is_read flag survives a
		// refresh.
		String Wc = CommentColumns.ID + "=" + comment.getId();
		Cursor c = mDb.query(NdWeiboDataHelper.COMMENT_TABLE, null, Wc, null,
				null, null, null);
		if (c.getCount() > 0) {
			c.close();
		} else {
			c.close();
			ContentValues initialValues = new ContentValues();
			initialValues.put(CommentColumns.ID, comment.getId());
			initialValues.put(CommentColumns.SINA_ID, comment.getId_sina());
			initialValues.put(CommentColumns.TWEET_ID, comment.getTweetId());
			initialValues.put(CommentColumns.TEXT, comment.getText());
			// This second put on the same key replaces the tid from getTweetId, so the stored tid
			// comes from the embedded tweet; getTweet() must be non-null at this point.
			initialValues.put(CommentColumns.TWEET_ID, comment.getTweet()
					.getId());
			initialValues.put(CommentColumns.CREATE_AT, comment.getCreateAt());
			initialValues.put(CommentColumns.SOURCE, comment.getSource());
			// The parent tweet is stored as JSON in the comment row, letting getCommentFromCursor
			// rebuild it without a home-table lookup.
			Tweet tweet = comment.getTweet();
			if (tweet != null && (tweet instanceof NdTweet)) {
				try {
					TweetParser parser = new TweetParser();
					JSONObject jsonobj = parser
							.toJSONObject((NdTweet) tweet);
					String strTweet = jsonobj.toString();
					initialValues.put(CommentColumns.TWEET, strTweet);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The replied-to comment is stored as JSON as well; a JSONException just leaves that
			// column empty.
			Comment reply_comment = comment.getReplyComment();
			if (reply_comment != null) {
				try {
					CommentParser parser = new CommentParser();
					JSONObject jsonobj = parser.toJSONObject(reply_comment);
					String strReplyComment = jsonobj.toString();
					initialValues.put(CommentColumns.REPLY_COMMENT,
							strReplyComment);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			User user = comment.getUser();
			initialValues.put(CommentColumns.UID, user.getId());
			// Written as 1 or 0 so HasNotReadCommentList can count rows where is_read equals 0.
			initialValues.put(CommentColumns.IS_READ, comment.isIsRead() ? 1 : 0);
			mDb.insert(NdWeiboDataHelper.COMMENT_TABLE, null, initialValues);
			// The author is upserted after the comment row so readers can fetch it by uid.
			setUser(user);
		}
	}

	/**
	 * 清除评论
	 */
	public void clearComment() {
		// Empties the comment table for every tweet.
		mDb.delete(NdWeiboDataHelper.COMMENT_TABLE, null, null);
	}

	/**
	 * 插入@列表
	 */
	public void setAtList(AtList atList) {
		// One ContentValues is reused for every row and cleared at the start of each. replace
		// overwrites the stored is_read with the incoming flag; updateAtList keeps the old flag
		// instead. A JSONException ends the loop and rolls back the batch.
		if (atList != null) {
			AtParser parser = new AtParser();
			ContentValues initialValues = new ContentValues();
			mDb.beginTransaction();
			try {
				Iterator<At> it = atList.iterator();
				while (it.hasNext()) {
					At at = it.next();
					// The key comes from the tweet when one is attached, otherwise from the
					// comment. Example: a mention carrying tweet 501 is stored under id 501, one
					// carrying only comment 77 under 77, so tweet and comment ids share one key
					// space.
					long id = at.getTweet() != null ? at.getTweet()
							.getId() : at.getComment().getId();
					long create_at = at.getTweet() != null ? at
							.getTweet().getCreateAt() : at.getComment()
							.getCreateAt();
					JSONObject jsonobj = parser.toJSONObject(at);
					String strContent = jsonobj.toString();
					initialValues.clear();
					initialValues.put(AtColumns.ID, id);
					initialValues.put(AtColumns.CONTENT, strContent);
					initialValues.put(AtColumns.CREATE_AT, create_at);
					initialValues.put(AtColumns.IS_READ, at.isIsRead()? 1: 0);
					mDb.replace(NdWeiboDataHelper.AT_TWEET_TABLE, null,
							initialValues);
				}
				mDb.setTransactionSuccessful();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				mDb.endTransaction();
			}
		}
	}

	/**
	 * 更新@列表
	 */
	public void updateAtList(AtList atList) {
		// Each mention is written on its own without a transaction; a JSON failure is logged and
		// the loop moves on to the next item.
		Iterator<At> it = atList.iterator();
		while (it.hasNext()) {
			At at = it.next();

			long id;
			// Here the key is chosen by getType(), with 1 meaning the comment id, while setAt
			// chooses by whether a tweet is attached; the lookup below and the write use these two
			// separate rules.
			if (at.getType() == 1) {
				id = at.getComment().getId();
			} else {
				id = at.getTweet().getId();
			}

			// Copies the stored read flag onto the incoming mention so refreshed data does not
			// mark already-read mentions unread.
			At oldat = getAt(id);
			if (oldat != null)
				at.setIsRead(oldat.isIsRead());

			try {
				setAt(at);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 插入@消息
	 */
	private void setAt(At at) throws JSONException {
		// Same row layout as setAtList; JSONException is passed to the caller instead of being
		// caught.
		ContentValues initialValues = new ContentValues();

		long id = at.getTweet() != null ? at.getTweet().getId() : at
				.getComment().getId();
		long create_at = at.getTweet() != null ? at.getTweet()
				.getCreateAt() : at.getComment().getCreateAt();
		JSONObject jsonobj = new AtParser().toJSONObject(at);
		String strContent = jsonobj.toString();

		initialValues.clear();
		initialValues.put(AtColumns.ID, id);
		initialValues.put(AtColumns.CONTENT, strContent);
		initialValues.put(AtColumns.CREATE_AT, create_at);
		initialValues.put(AtColumns.IS_READ, at.isIsRead() ? 1 : 0);
		mDb.replace(NdWeiboDataHelper.AT_TWEET_TABLE, null, initialValues);
	}

	/**
	 * 获取@消息
	 */
	public At getAt(long id) {
		// The whole mention is restored from the content JSON, then is_read is taken from its own
		// column, since that column is where the read state is updated.
		String W = AtColumns.ID + "=" + id;
		Cursor cursor = mDb.query(NdWeiboDataHelper.AT_TWEET_TABLE, null, W,
				null, null, null, null);
		At at = null;
		if (cursor.moveToFirst()) {
			String strContent = cursor.getString(cursor
					.getColumnIndex(AtColumns.CONTENT));
			try {
				// If the stored JSON fails to parse, at stays null, so the caller sees the same
				// result as a missing row.
				at = new AtParser().parse(new JSONObject(strContent));
				at.setIsRead((cursor.getInt(cursor
						.getColumnIndex(AtColumns.IS_READ)) == 1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return at;
	}
	
	/**
	 * Marks every cached mention read in one update with no where clause.
	 */
	public void setAtListAllAreRead(){
		ContentValues initialValues = new ContentValues();
		initialValues.put(AtColumns.IS_READ, 1);
		mDb.update(NdWeiboDataHelper.AT_TWEET_TABLE, initialValues, null, null);
	}

	public boolean HasNotReadAtList()
	{
		boolean bHasNotRead = false;
		// Counts mention rows with is_read exactly 0; like the comment version, one aggregate row
		// is always returned.
		Cursor cursor = mDb.query(NdWeiboDataHelper.AT_TWEET_TABLE, new String[]{"count(*)"}, AtColumns.IS_READ + " = 0", null, null, null, null);        
        if ((cursor != null) && cursor.moveToFirst()) {
        	int number = cursor.getInt(0);
        	if(number > 0)
        		bHasNotRead = true;
        	else
        		bHasNotRead = false;        	
        }
        if (cursor != null) cursor.close();
        return bHasNotRead;	
	}
	
	/**
	 * 获取@列表
	 */
	public AtList getAtList(long uid) {
		// Returns at most 20 mentions whose id is below the argument, newest create_at first.
		// Example: passing Long.MAX_VALUE gives the newest 20. The is_read column is not applied
		// here, so items carry only what the JSON holds.
		String W = AtColumns.ID + " < " + uid;
		String O = AtColumns.CREATE_AT + " DESC ";
		String L = " 20 ";
		Cursor cursor = mDb.query(NdWeiboDataHelper.AT_TWEET_TABLE, null, W,
				null, null, null, O, L);
		AtList atList = new AtList();
		AtParser parser = new AtParser();
		while (cursor.moveToNext()) {
			String strContent = cursor.getString(cursor
					.getColumnIndex(AtColumns.CONTENT));
			try {
				At at = parser.parse(new JSONObject(strContent));
				atList.add(at);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return atList;
	}

	/**
	 * 获取最新消息
	 */
	public At getLastAt() {
		// The single mention with the largest create_at, or null when the table is empty or its
		// JSON fails to parse.
		At at = null;
		String O = AtColumns.CREATE_AT + " DESC ";
		String L = " 1 ";
		Cursor cursor = mDb.query(NdWeiboDataHelper.AT_TWEET_TABLE, null, null,
				null, null, null, O, L);
		if (cursor.moveToNext()) {
			String strContent = cursor.getString(cursor
					.getColumnIndex(AtColumns.CONTENT));
			try {
				at = new AtParser().parse(new JSONObject(strContent));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return at;
	}

	/**
	 * 清除@
	 */
	public void clearAt() {
		// Empties the mention table, read and unread alike.
		mDb.delete(NdWeiboDataHelper.AT_TWEET_TABLE, null, null);
	}

	/**
	 * 插入回复列表
	 */
	public void setReplyList(CommentList commentList) {
		// Runs without a transaction. Plain insert means a reply whose id is already stored keeps
		// its old content: the insert fails on the primary key and the row is left as it was.
		if (commentList != null) {
			CommentParser parser = new CommentParser();
			ContentValues initialValues = new ContentValues();
			Iterator<Comment> it = commentList.iterator();
			while (it.hasNext()) {
				Comment comment = it.next();
				try {
					long id = comment.getId();
					long create_at = comment.getCreateAt();
					JSONObject jsonobj = parser.toJSONObject(comment);
					String strContent = jsonobj.toString();
					initialValues.clear();
					initialValues.put(ReplyColumns.ID, id);
					initialValues.put(ReplyColumns.CONTENT, strContent);
					initialValues.put(ReplyColumns.CREATE_AT, create_at);
					mDb.insert(NdWeiboDataHelper.REPLY_TWEET_TABLE, null,
							initialValues);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取回复列表
	 */
	public CommentList getReplyList(long uid) {
		// Same paging rule as getAtList: ids below the argument, newest create_at first, at most
		// 20.
		String W = ReplyColumns.ID + " < " + uid;
		String O = ReplyColumns.CREATE_AT + " DESC ";
		String L = " 20 ";
		Cursor cursor = mDb.query(NdWeiboDataHelper.REPLY_TWEET_TABLE, null, W,
				null, null, null, O, L);
		CommentList CommentList = new CommentList();
		CommentParser parser = new CommentParser();
		while (cursor.moveToNext()) {
			String strContent = cursor.getString(cursor
					.getColumnIndex(ReplyColumns.CONTENT));
			try {
				Comment comment = parser.parse(new JSONObject(strContent));
				CommentList.add(comment);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return CommentList;
	}

	/**
	 * 获取最新回复
	 */
	public Comment getLastReply() {
		// The reply with the largest create_at, or null if there is none or it does not parse.
		Comment comment = null;
		String O = ReplyColumns.CREATE_AT + " DESC ";
		String L = " 1 ";
		Cursor cursor = mDb.query(NdWeiboDataHelper.REPLY_TWEET_TABLE, null,
				null, null, null, null, O, L);
		if (cursor.moveToNext()) {
			String strContent = cursor.getString(cursor
					.getColumnIndex(ReplyColumns.CONTENT));
			try {
				comment = new CommentParser().parse(new JSONObject(strContent));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return comment;
	}

	/**
	 * 清除Reply
	 */
	public void clearReply() {
		// Empties the reply table.
		mDb.delete(NdWeiboDataHelper.REPLY_TWEET_TABLE, null, null);
	}

	/**
	 * 从cursor中获取微博
	 */
	private NdTweet getTweetFromCursor(Cursor cursor) {
		// The content_type column picks the subclass: "longtopic" gives a plain NdTweet and image,
		// music, video, vote and text get their own types. Any other value, including null, falls
		// back to TextNdTweet, and the raw value is copied back unchanged.
		NdTweet tweet = null;
		String strType = cursor.getString(cursor
				.getColumnIndex(TweetColumns.CONTENT_TYPE));
		if ("longtopic".equals(strType)) {
			tweet = new NdTweet();
		} else if ("image".equals(strType)) {
			tweet = new ImageNdTweet();
		} else if ("music".equals(strType)) {
			tweet = new MusicNdTweet();
		} else if ("video".equals(strType)) {
			tweet = new VideoNdTweet();
		} else if ("vote".equals(strType)) {
			tweet = new VoteNdTweet();
		} else if ("text".equals(strType)) {
			tweet = new TextNdTweet();
		} else {
			tweet = new TextNdTweet();
		}

		tweet.setContentType(strType);
		tweet.setId(cursor.getLong(cursor.getColumnIndex(TweetColumns.ID)));
		tweet.setSinaId(cursor.getLong(cursor
				.getColumnIndex(TweetColumns.SINA_ID)));
		tweet.setText(cursor.getString(cursor
				.getColumnIndex(TweetColumns.TEXT)));
		tweet.setCreateAt(cursor.getLong(cursor
				.getColumnIndex(TweetColumns.CREATE_AT)));
		tweet.setSource(cursor.getString(cursor
				.getColumnIndex(TweetColumns.SOURCE)));
		// Matches the 1/0 encoding used by every tweet writer.
		tweet.setFavorited((cursor.getInt(cursor
				.getColumnIndex(TweetColumns.IS_FAVORITED))) == 1);
		tweet.setThumbnail(cursor.getString(cursor
				.getColumnIndex(TweetColumns.THUMBNAIL)));
		tweet.setBmiddlePic(cursor.getString(cursor
				.getColumnIndex(TweetColumns.BMIDDLE_PIC)));
		tweet.setOrginalPic(cursor.getString(cursor
				.getColumnIndex(TweetColumns.ORGINAL_PIC)));
		// Each row triggers its own user query, so a page of 20 tweets runs 20 extra lookups; an
		// author not in the user table leaves the tweet with a null user.
		long uid = cursor.getLong(cursor.getColumnIndex(TweetColumns.UID));
		User user = getUser(uid);
		tweet.setUser(user);
		String strRetweet = cursor.getString(cursor
				.getColumnIndex(TweetColumns.RETWEET));
		// A null or empty retweet column, or JSON that fails to parse, leaves the tweet without a
		// retweet.
		if (!TextUtils.isEmpty(strRetweet)) {
			try {
				TweetParser parser = new TweetParser();
				Tweet retweet = parser
						.parse(new JSONObject(strRetweet));
				tweet.setRetweet(retweet);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		tweet.setRetweetCount(cursor.getInt(cursor
				.getColumnIndex(TweetColumns.RETWEET_COUNT)));
		tweet.setCommentCount(cursor.getInt(cursor
				.getColumnIndex(TweetColumns.COMMENT_COUNT)));
		tweet.setAttitudesCount(cursor.getInt(cursor
				.getColumnIndex(TweetColumns.ATTITUDE_COUNT)));
		tweet.setMediaId(cursor.getLong(cursor
				.getColumnIndex(TweetColumns.MEDIA_ID)));
		tweet.setData1(cursor.getString(cursor
				.getColumnIndex(TweetColumns.DATA1)));
		tweet.setData2(cursor.getString(cursor
				.getColumnIndex(TweetColumns.DATA2)));
		tweet.setData3(cursor.getString(cursor
				.getColumnIndex(TweetColumns.DATA3)));
		tweet.setData4(cursor.getString(cursor
				.getColumnIndex(TweetColumns.DATA4)));
		tweet.setData5(cursor.getString(cursor
				.getColumnIndex(TweetColumns.DATA5)));
		tweet.setItem(cursor.getString(cursor
				.getColumnIndex(TweetColumns.ITEM)));
		tweet.setQId(cursor.getLong(cursor
				.getColumnIndex(TweetColumns.QID)));
		tweet.setAttachListStr(cursor.getString(cursor
				.getColumnIndex(TweetColumns.ATTACHLISTSTR)));
		
		tweet.setAttitude((cursor.getInt(cursor
				.getColumnIndex(TweetColumns.IS_ATTITUDE))) == 1);
		tweet.setPraiseListStr(cursor.getString(cursor
				.getColumnIndex(TweetColumns.PRAISELISTSTR)));
		
		// An empty location, which writers store when there is no geo, leaves the geo field unset.
		String strLocation = cursor.getString(cursor
				.getColumnIndex(TweetColumns.LOCATION));
		if(!TextUtils.isEmpty(strLocation)){
			GeoInfo geoinfo = new GeoInfo();
			geoinfo.parseJsonString(strLocation);
			tweet.setGeo(geoinfo);
		}
		
		return tweet;
	}

	/**
	 * 从cursor中获取评论
	 */
	private Comment getCommentFromCursor(Cursor cursor) {
		// Rebuilds a comment from its row, fetching the author by uid and the parent tweet from
		// embedded JSON.
		Comment comment = new Comment();
		comment.setId(cursor
				.getLong(cursor.getColumnIndex(CommentColumns.ID)));
		comment.setTweetId(cursor.getLong(cursor
				.getColumnIndex(CommentColumns.TWEET_ID)));
		comment.setId_sina(cursor.getLong(cursor
				.getColumnIndex(CommentColumns.SINA_ID)));
		comment.setCreateAt(cursor.getLong(cursor
				.getColumnIndex(CommentColumns.CREATE_AT)));
		comment.setSource(cursor.getString(cursor
				.getColumnIndex(CommentColumns.SOURCE)));
		comment.setText(cursor.getString(cursor
				.getColumnIndex(CommentColumns.TEXT)));
		comment.setIsRead(cursor.getInt(cursor.getColumnIndex(CommentColumns.IS_READ)) == 1);
		long uid = cursor.getLong(cursor.getColumnIndex(CommentColumns.UID));
		User user = getUser(uid);
		comment.setUser(user);

		String strRetweet = cursor.getString(cursor
				.getColumnIndex(CommentColumns.TWEET));
		String strReplyComment = cursor.getString(cursor
				.getColumnIndex(CommentColumns.REPLY_COMMENT));
		if (!TextUtils.isEmpty(strRetweet)) {
			try {
				TweetParser tweetparser = new TweetParser();
				Tweet tweet = tweetparser.parse(new JSONObject(
						strRetweet));
				comment.setTweet(tweet);
				// The reply comment is parsed only inside the tweet branch, so a row with an empty
				// tweet column, or a tweet that fails to parse, loses its reply comment too.
				if (!TextUtils.isEmpty(strReplyComment)) {
					CommentParser commentParser = new CommentParser();
					Comment replyComment = commentParser
							.parse(new JSONObject(strReplyComment));
					comment.setReplyComment(replyComment);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return comment;
	}

	/**
	 * 从cursor中获取用户
	 */
	private User getUserFromCursor(Cursor cursor) {
		// Mirror of setUser: each column goes back to its setter and the three flags are compared
		// with 1.
		User user = new User();
		user.setId(cursor.getLong(cursor.getColumnIndex(UserColumns.ID)));
		user.setName(cursor.getString(cursor.getColumnIndex(UserColumns.NAME)));
		user.setProvince(cursor.getString(cursor
				.getColumnIndex(UserColumns.PROVINCE)));
		user.setCity(cursor.getString(cursor.getColumnIndex(UserColumns.CITY)));
		user.setNdGender(cursor.getInt(cursor
				.getColumnIndex(UserColumns.GENDER)));
		user.setAvatar(cursor.getString(cursor
				.getColumnIndex(UserColumns.AVATAR)));
		user.setAvatarLarge(cursor.getString(cursor
				.getColumnIndex(UserColumns.AVATAR_LARGE)));
		user.setFollowerCount(cursor.getInt(cursor
				.getColumnIndex(UserColumns.FOLLOWER_COUNT)));
		user.setFollowingCount(cursor.getInt(cursor
				.getColumnIndex(UserColumns.FOLLOWING_COUNT)));
		user.setTweetCount(cursor.getInt(cursor
				.getColumnIndex(UserColumns.TWEET_COUNT)));
		user.setFavourityCount(cursor.getInt(cursor
				.getColumnIndex(UserColumns.FAVOURITY_COUNT)));
		user.setDescription(cursor.getString(cursor
				.getColumnIndex(UserColumns.DESCRIPTION)));
		user.setFollowMe((cursor.getInt(cursor
				.getColumnIndex(UserColumns.IS_FOLLOW_ME))) == 1);
		user.setFollowing((cursor.getInt(cursor
				.getColumnIndex(UserColumns.IS_FOLLOWING))) == 1);
		user.setVerified((cursor.getInt(cursor
				.getColumnIndex(UserColumns.IS_VERIFIED))) == 1);
		user.setSinaUid(cursor.getLong(cursor
				.getColumnIndex(UserColumns.SINA_UID)));

		return user;
	}

	/**
	 * Only rows with status 1 for that owner id, largest id first. On an empty cursor moveToFirst
	 * fails and isAfterLast is already true, so the loop is skipped and an empty list comes back.
	 */
	public ArrayList<BlackListPerson> getBlackList(long myoapid) {
		ArrayList<BlackListPerson> mres = new ArrayList<BlackListPerson>();
		Cursor mCursor = mDb.query(NdWeiboDataHelper.BLACK_LIST_TABLE, null, "status=1 and myoapid=" + myoapid, null, null, null, "id desc");
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				BlackListPerson mTemp = getBlackPersonFromCursor(mCursor);
				mres.add(mTemp);
				mCursor.moveToNext();
			}
			mCursor.close();
			return mres;
		} else {
			return mres;
		}
	}
	
	/**
	 * An aggregate always returns one row, so moveToFirst succeeds even for an owner with no rows;
	 * the value read is then min() of nothing rather than a stored id.
	 */
	public int getBlackListMinID(long myoapid){
		int min_id = 0;
		Cursor mCursor = mDb.query(NdWeiboDataHelper.BLACK_LIST_TABLE, new String[]{"min("+BlackListColumns.ID + ")"}, BlackListColumns.MYOAPID + "=" + myoapid, null, null, null,null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			min_id = mCursor.getInt(0);
			
			mCursor.close();
		}
		return min_id;
				
	}
	
	/**
	 * Same single-row aggregate as the minimum lookup, using max() over that owner's rows.
	 */
	public int getBlackListMaxID(long myoapid){
		int max_id = 0;
		Cursor mCursor = mDb.query(NdWeiboDataHelper.BLACK_LIST_TABLE, new String[]{"max("+BlackListColumns.ID + ")"}, BlackListColumns.MYOAPID + "=" + myoapid, null, null, null,null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			max_id = mCursor.getInt(0);
			mCursor.close();
		}
		return max_id;
		
	}
	
	/**
	 * True when at least one row matches the uid, the owner id and status 1; rows with any other
	 * status do not count.
	 */
	public boolean checkUidIsBlackList(long uid, long myoapid) {
		boolean bret = false;
		Cursor mCursor = mDb.query(NdWeiboDataHelper.BLACK_LIST_TABLE, null, BlackListColumns.UID + "=" + uid + " and " + BlackListColumns.MYOAPID
				+ "=" + myoapid + " and status=1", null, null, null,
				null);
		if (mCursor != null) {
			if(mCursor.getCount() > 0){
				bret = true;
			}
			mCursor.close();
		}
		return bret;
	}

	/**
	 * Copies the four blacklist columns into the public fields of BlackListPerson.
	 */
	private BlackListPerson getBlackPersonFromCursor(Cursor cursor) {
		BlackListPerson user = new BlackListPerson();
		user.uid = cursor.getLong(cursor.getColumnIndex(BlackListColumns.UID));
		user.myoapid = cursor.getLong(cursor.getColumnIndex(BlackListColumns.MYOAPID));
		user.id = cursor.getInt(cursor
				.getColumnIndex(BlackListColumns.ID));
		user.status = cursor.getInt(cursor.getColumnIndex(BlackListColumns.STATUS));
		return user;
	}
	
	/**
	 * For each person stored with status 1, the same uid is set to status 0 in the attention table
	 * for every type, so that user drops out of the follow queries, which all require status 1. An
	 * exception rolls the whole batch back.
	 */
	public void setBlackList(ArrayList<BlackListPerson> pers){
		mDb.beginTransaction();
		try {
			Iterator<BlackListPerson> it = pers.iterator();
			while (it.hasNext()) {
				BlackListPerson person = it.next();
				setBlackListPerson(person);
				if(person.status == 1){
					setAttentionUserStatus(person.uid, 0);
				}
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			//noop
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * uid is the table's sole primary key, so replace keeps one blacklist row per uid whatever
	 * myoapid holds.
	 */
	public void setBlackListPerson(BlackListPerson person){
		ContentValues initialValues = new ContentValues();
		initialValues.put(BlackListColumns.UID, person.uid);
		initialValues.put(BlackListColumns.MYOAPID, person.myoapid);
		initialValues.put(BlackListColumns.ID, person.id);
		initialValues.put(BlackListColumns.STATUS, person.status);
		mDb.replace(NdWeiboDataHelper.BLACK_LIST_TABLE, null, initialValues);
	}
	
	/**
	 * Changes only the status of an existing uid and owner pair; when no such row exists, nothing
	 * is created.
	 */
	public void setBlackListPerson(long uid, long myoapid, int status){
		ContentValues initialValues = new ContentValues();
		initialValues.put(BlackListColumns.STATUS, status);
		mDb.update(NdWeiboDataHelper.BLACK_LIST_TABLE, initialValues, BlackListColumns.UID + "=" + uid + " and " + BlackListColumns.MYOAPID + " = " + myoapid, null);
	}
	
	
	/**
	 * Empties the blacklist for every owner id.
	 */
	public void clearBlackList(){
		mDb.delete(NdWeiboDataHelper.BLACK_LIST_TABLE, null, null);
	}
	
	/**
	 * namePre must not be null, since equals is called on it. Example: namePre "ab" and type 2
	 * give "nickname like ? and type=2" with the argument "%ab%"; namePre "" and type 10 leave the
	 * selection empty, so every row comes back.
	 */
	public ArrayList<SocietiesInfo> getSocietiesInfoList(int type, String namePre) {
		
		ArrayList<SocietiesInfo> mres = new ArrayList<SocietiesInfo>();
		String where = "";
		String[] whereArgs = null;
		int wherecount = 0;
		if(!namePre.equals("") )
		{
			where = SocietiesInfoColumns.NICKNAME + " like ?" ;
			whereArgs = new String[]{"%" + namePre + "%"};
			wherecount++;
		}
		// type 10 means no filtering by type
		if(type != 10)
		{
			// wherecount records whether a name clause is already present, so "and" is added only
			// between two clauses.
			if(wherecount != 0)
				where = where + " and ";
			where += SocietiesInfoColumns.TYPE + "=" + type;
		}
		Cursor mCursor = mDb.query(NdWeiboDataHelper.SOCIETIESINFO_TABLE, null, where, whereArgs, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				SocietiesInfo mTemp = getSocietiesInfoFromCursor(mCursor);
				mres.add(mTemp);
				mCursor.moveToNext();
			}
			mCursor.close();
			return mres;
		} else {
			return mres;
		}
	}
	
	/**
	 * Reads every societies column into the public fields of SocietiesInfo.
	 */
	public SocietiesInfo getSocietiesInfoFromCursor(Cursor cursor) {
		SocietiesInfo user = new SocietiesInfo();
		user.suid = cursor.getLong(cursor
				.getColumnIndex(SocietiesInfoColumns.SUID));
		user.nickname = cursor.getString(cursor
				.getColumnIndex(SocietiesInfoColumns.NICKNAME));
		user.sign = cursor.getString(cursor.getColumnIndex(SocietiesInfoColumns.SIGN));
		user.flowers = cursor.getInt(cursor
				.getColumnIndex(SocietiesInfoColumns.FLOWERS));
		user.face = cursor.getString(cursor
				.getColumnIndex(SocietiesInfoColumns.FACE));
		user.lift = cursor.getInt(cursor
				.getColumnIndex(SocietiesInfoColumns.LIFT));
		user.rank = cursor.getInt(cursor.getColumnIndex(SocietiesInfoColumns.RANK));
		user.following = cursor.getInt(cursor
				.getColumnIndex(SocietiesInfoColumns.FOLLOWING));
		user.type = cursor.getInt(cursor
				.getColumnIndex(SocietiesInfoColumns.TYPE));
		return user;
	}
	
	/**
	 * One transaction for the list; setSocietiesInfo skips null entries instead of throwing.
	 */
	public void setSocietiesInfoList(ArrayList<SocietiesInfo> pers){
		mDb.beginTransaction();
		try {
			Iterator<SocietiesInfo> it = pers.iterator();
			while (it.hasNext()) {
				SocietiesInfo info = it.next();
				setSocietiesInfo(info);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			//noop
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * replace on the suid primary key overwrites a society already cached.
	 */
	public void setSocietiesInfo(SocietiesInfo info){
		if(info == null){
			return;
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put(SocietiesInfoColumns.SUID, info.suid);
		initialValues.put(SocietiesInfoColumns.NICKNAME, info.nickname);
		initialValues.put(SocietiesInfoColumns.SIGN, info.sign);
		initialValues.put(SocietiesInfoColumns.FLOWERS, info.flowers);
		initialValues.put(SocietiesInfoColumns.FACE, info.face);
		initialValues.put(SocietiesInfoColumns.LIFT, info.lift);
		initialValues.put(SocietiesInfoColumns.RANK, info.rank);
		initialValues.put(SocietiesInfoColumns.FOLLOWING, info.following);
		initialValues.put(SocietiesInfoColumns.TYPE, info.type);
		mDb.replace(NdWeiboDataHelper.SOCIETIESINFO_TABLE, null, initialValues);
	}
	
	/**
	 * The row is kept and its type set to 0. Example: after quitting suid 9, getSocietiesInfoList
	 * with type 1 no longer returns it, while type 10 still does.
	 */
	public void quitSociety(long suid){
		ContentValues initialValues = new ContentValues();
		initialValues.put(SocietiesInfoColumns.TYPE, 0);
		mDb.update(NdWeiboDataHelper.SOCIETIESINFO_TABLE, initialValues, SocietiesInfoColumns.SUID +" = " + suid, null);
	}
	
	
	/**
	 * Fixed clauses type = N and status = 1 come first, so the optional society filter is written
	 * with a leading "and". nCount 0 means no limit; otherwise "offset,count" is SQLite's LIMIT
	 * form, so offset 40 and count 20 skip 40 rows and return the next 20. bRandom replaces the
	 * id-descending order with random().
	 */
	public ArrayList<AttentionUserInfo> getAttentionUserList(int type, boolean bIncludeSocieties, boolean bRandom, int nCount, int nOffset)
	{
		String where = "";
		
		if(!bIncludeSocieties)
		{
			where += " and " + AttentionListColumns.ISSOCIETY + " = 0";
		}
		
		String orderby = AttentionListColumns.ID + " desc ";
		String limit = null;
		if(nCount != 0)
			limit = nOffset + "," +  nCount;
				
		
		if(bRandom)
			orderby = "random()";
		
		ArrayList<AttentionUserInfo> mres = new ArrayList<AttentionUserInfo>();
		Cursor mCursor = mDb.query(NdWeiboDataHelper.ATTENTION_LIST_TABLE, null, AttentionListColumns.TYPE + " = " + type + " and " + AttentionListColumns.STATUS + " = 1" + where, null, null, null, orderby, limit);
		
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				AttentionUserInfo mTemp = getAttentionUserInfoFromCursor(mCursor);
				mres.add(mTemp);
				mCursor.moveToNext();
			}
			mCursor.close();
			return mres;
		} else {
			return mres;
		}
	}
	
	/**
	 * Optional fragments end in "and" because they come before the fixed type and status clauses.
	 * Example: strName "li" with societies excluded and type 1 builds "nickname like ? and
	 * issociety = 0 and type = 1 and status = 1" with the argument "%li%".
	 */
	public ArrayList<AttentionUserInfo> searchAttentionUserList(int type, String strName, boolean bIncludeSocieties, int nCount, int nOffset)
	{
		String where = "";
		String[] whereArgs = null;
		
		if(strName != null && !strName.equals(""))
		{
			where += AttentionListColumns.NICKNAME + " like ? and ";
			whereArgs = new String[]{"%" + strName + "%"};
		}
		
		if(!bIncludeSocieties)
		{
			where += AttentionListColumns.ISSOCIETY + " = 0 and ";
		}
		
		String orderby = AttentionListColumns.ID + " desc ";
		String limit = null;
		if(nCount != 0)
			limit = nOffset + "," +  nCount;
		
		ArrayList<AttentionUserInfo> mres = new ArrayList<AttentionUserInfo>();
		Cursor mCursor = mDb.query(NdWeiboDataHelper.ATTENTION_LIST_TABLE, null,  where +  AttentionListColumns.TYPE + " = " + type + " and " + AttentionListColumns.STATUS + " = 1" , whereArgs, null, null, orderby, limit);
		
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				AttentionUserInfo mTemp = getAttentionUserInfoFromCursor(mCursor);
				mres.add(mTemp);
				mCursor.moveToNext();
			}
			mCursor.close();
			return mres;
		} else {
			return mres;
		}
	}
	
	public ArrayList<AttentionUserInfo> searchAttentionUserList(int type, int  gender)
	{
		String where = "";
		
		// gender 3 means any gender
		if(gender != 3)
		{
			where += AttentionListColumns.GENDER + " = " + gender + " and ";
		}
		
		// Results always come in random order with no limit, so the caller gets every matching
		// followed user shuffled.
		String orderby = "random()";
		String limit = null;
		
		ArrayList<AttentionUserInfo> mres = new ArrayList<AttentionUserInfo>();
		Cursor mCursor = mDb.query(NdWeiboDataHelper.ATTENTION_LIST_TABLE, null,  where +  AttentionListColumns.TYPE + " = " + type + " and " + AttentionListColumns.STATUS + " = 1" , null, null, null, orderby, limit);
		
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				AttentionUserInfo mTemp = getAttentionUserInfoFromCursor(mCursor);
				mres.add(mTemp);
				mCursor.moveToNext();
			}
			mCursor.close();
			return mres;
		} else {
			return mres;
		}
	}
	
	/**
	 * Copies every attention column into the public fields of AttentionUserInfo, including the
	 * type that is half of the key.
	 */
	public AttentionUserInfo getAttentionUserInfoFromCursor(Cursor cursor) {
		AttentionUserInfo user = new AttentionUserInfo();
		user.uid = cursor.getLong(cursor
				.getColumnIndex(AttentionListColumns.UID));
		user.nickname = cursor.getString(cursor
				.getColumnIndex(AttentionListColumns.NICKNAME));
		user.username = cursor.getString(cursor.getColumnIndex(AttentionListColumns.USERNAME));
		user.gender = cursor.getInt(cursor
				.getColumnIndex(AttentionListColumns.GENDER));
		user.face = cursor.getString(cursor
				.getColumnIndex(AttentionListColumns.FACE));
		user.province = cursor.getString(cursor
				.getColumnIndex(AttentionListColumns.PROVINCE));
		user.city = cursor.getString(cursor
				.getColumnIndex(AttentionListColumns.CITY));
		user.topic_count = cursor.getInt(cursor
				.getColumnIndex(AttentionListColumns.TOPIC_COUNT));
		user.fans_count = cursor.getInt(cursor
				.getColumnIndex(AttentionListColumns.FANS_COUNT));
		user.follow_count = cursor.getInt(cursor
				.getColumnIndex(AttentionListColumns.FOLLOW_COUNT));
	

		user.validate = cursor.getInt(cursor
				.getColumnIndex(AttentionListColumns.VALIDATE));
		user.id = cursor.getInt(cursor
				.getColumnIndex(AttentionListColumns.ID));
		user.status = cursor.getInt(cursor
				.getColumnIndex(AttentionListColumns.STATUS));
		user.issociety = cursor.getInt(cursor
				.getColumnIndex(AttentionListColumns.ISSOCIETY));
		user.following = cursor.getInt(cursor
				.getColumnIndex(AttentionListColumns.FOLLOWING));
		user.followed_by = cursor.getInt(cursor
				.getColumnIndex(AttentionListColumns.FOLLOWED_BY));
		user.sinaUid = cursor.getLong(cursor
				.getColumnIndex(AttentionListColumns.SINAUID));
		
		user.type = cursor.getInt(cursor
				.getColumnIndex(AttentionListColumns.TYPE));
		
		return user;
	}
	
	/**
	 * Largest id among rows of that list type, read from the one aggregate row.
	 */
	public int getAttentionUserListMaxID(int type)
	{
		int max_id = 0;
		Cursor mCursor = mDb.query(NdWeiboDataHelper.ATTENTION_LIST_TABLE, new String[]{"max("+AttentionListColumns.ID + ")"}, AttentionListColumns.TYPE + "=" + type, null, null, null,null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			max_id = mCursor.getInt(0);
			mCursor.close();
		}
		return max_id;
		
	}
	
	/**
	 * Smallest id among rows of that list type; same single-row aggregate as the maximum.
	 */
	public int getAttentionUserListMinID(int type)
	{
		int min_id = 0;
		Cursor mCursor = mDb.query(NdWeiboDataHelper.ATTENTION_LIST_TABLE, new String[]{"min("+AttentionListColumns.ID + ")"}, AttentionListColumns.TYPE + "=" + type, null, null, null,null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			min_id = mCursor.getInt(0);
			
			mCursor.close();
		}
		return min_id;
	}
	
	/**
	 * The reverse of setBlackList: each person stored with status 1 has the blacklist row for this
	 * uid and myoapid set to status 0. An exception rolls back every write in this call.
	 */
	public void setAttentionUserList(ArrayList<AttentionUserInfo> pers, long myoapid){
		mDb.beginTransaction();
		try {
			Iterator<AttentionUserInfo> it = pers.iterator();
			while (it.hasNext()) {
				AttentionUserInfo person = it.next();
				setAttentionUserInfo(person);
				if(person.status == 1){
					setBlackListPerson(person.uid, myoapid,0);
				}
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			//noop
		} finally {
			mDb.endTransaction();
		}
	}
	
	
	/**
	 * The table's key is the pair uid and type, so replace overwrites only the row of the same
	 * list type and one user can sit in several lists.
	 */
	public void setAttentionUserInfo(AttentionUserInfo user)
	{
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(AttentionListColumns.UID, user.uid);
		initialValues.put(AttentionListColumns.NICKNAME, user.nickname);
		initialValues.put(AttentionListColumns.USERNAME, user.username);
		initialValues.put(AttentionListColumns.GENDER, user.gender);
		initialValues.put(AttentionListColumns.FACE, user.face);
		initialValues.put(AttentionListColumns.PROVINCE, user.province);
		initialValues.put(AttentionListColumns.CITY, user.city);
		initialValues.put(AttentionListColumns.TOPIC_COUNT, user.topic_count);
		initialValues.put(AttentionListColumns.FANS_COUNT, user.fans_count);
		initialValues.put(AttentionListColumns.FOLLOW_COUNT, user.follow_count);
		initialValues.put(AttentionListColumns.VALIDATE, user.validate);
		initialValues.put(AttentionListColumns.ID, user.id);
		initialValues.put(AttentionListColumns.STATUS, user.status);
		initialValues.put(AttentionListColumns.FOLLOWING, user.following);
		initialValues.put(AttentionListColumns.FOLLOWED_BY, user.followed_by);
		initialValues.put(AttentionListColumns.SINAUID, user.sinaUid);
		initialValues.put(AttentionListColumns.ISSOCIETY, user.issociety);
		
		initialValues.put(AttentionListColumns.TYPE, user.type);
		
		mDb.replace(NdWeiboDataHelper.ATTENTION_LIST_TABLE, null, initialValues);
	}
	
	/**
	 * Matches on uid alone, so the status changes in every list type that holds this user.
	 */
	public void setAttentionUserStatus(long uid, int status)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(AttentionListColumns.STATUS, status);
		mDb.update(NdWeiboDataHelper.ATTENTION_LIST_TABLE, initialValues, AttentionListColumns.UID + "=" + uid, null);
	}
	
	public boolean checkUidIsInAttention(long uid,int type) {
		boolean bret = false;
		// The uid filter uses the blacklist column constant, which holds the same "uid" name as
		// the attention table's column.
		Cursor mCursor = mDb.query(NdWeiboDataHelper.ATTENTION_LIST_TABLE, null, BlackListColumns.UID + "=" + uid + " and " + AttentionListColumns.TYPE
				+ "=" + type + " and status=1", null, null, null,
				null);
		if (mCursor != null) {
			if(mCursor.getCount() > 0){
				bret = true;
			}
			mCursor.close();
		}
		return bret;
	}
	
	/**
	 * Reads only the first row, which is the single binding that setSinaBind leaves in place;
	 * returns null when no token is stored.
	 */
	public Oauth2AccessTokenEx getSinaBind()
	{
		Oauth2AccessTokenEx token = null;
		Cursor mCursor = mDb.query(NdWeiboDataHelper.SINA_BIND_TABLE, null, null, null, null, null, null, null);
		
		if (mCursor != null) {
			if(mCursor.moveToFirst()) {
				token = new Oauth2AccessTokenEx();
				token.setRefreshToken(mCursor.getString(mCursor.getColumnIndex(SinaBindColumns.REFRESH_TOKEN)));
				token.setToken(mCursor.getString(mCursor.getColumnIndex(SinaBindColumns.TOKEN)));
				token.setSinaUid(mCursor.getString(mCursor.getColumnIndex(SinaBindColumns.SINA_UID)));
				token.setExpiresTime(mCursor.getLong(mCursor.getColumnIndex(SinaBindColumns.ExpiresTime)));
				token.setNickName(mCursor.getString(mCursor.getColumnIndex(SinaBindColumns.NickName)));
			}
			mCursor.close();
		}
		return token;
	}
	
	/**
	 * Every existing row is deleted before the insert, so the table holds at most one binding; a
	 * null token leaves the stored one in place. The delete and insert are not in one transaction.
	 */
	public void setSinaBind(Oauth2AccessTokenEx token)
	{
		if(token != null){
			mDb.delete(NdWeiboDataHelper.SINA_BIND_TABLE,null,null);
			ContentValues initialValues = new ContentValues();
			
			initialValues.put(SinaBindColumns.TOKEN, token.getToken());
			initialValues.put(SinaBindColumns.SINA_UID, token.getSinaUid());
			initialValues.put(SinaBindColumns.REFRESH_TOKEN, token.getRefreshToken());
			initialValues.put(SinaBindColumns.ExpiresTime, token.getExpiresTime());
			initialValues.put(SinaBindColumns.NickName, token.getNickName());
			mDb.insert(NdWeiboDataHelper.SINA_BIND_TABLE, null, initialValues);
		}
	}
	
	/**
	 * Deletes only the row whose token and external uid both match, using bound arguments rather
	 * than concatenated text.
	 */
	public void deleteSinaToken(Oauth2AccessTokenEx token)
	{
		if(token != null){
			mDb.delete(NdWeiboDataHelper.SINA_BIND_TABLE,SinaBindColumns.TOKEN + " = ? and " + SinaBindColumns.SINA_UID + " = ?", new String[]{String.valueOf(token.getToken()), String.valueOf(token.getSinaUid())});	
		}
	}
	
	/**
	 * Every cached group row, in the order SQLite returns them.
	 */
	public WeiQunList getMyWeiQunList(){
		WeiQunList mList = new WeiQunList();
		Cursor mCursor = mDb.query(NdWeiboDataHelper.MY_WEIQUN_TABLE, null, null, null, null, null,null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				WeiQunInfo mInfo = getWeiQunInfoFromCursor(mCursor);
				mList.add(mInfo);
				mCursor.moveToNext();
			}
			mCursor.close();
			
			return mList;
		} else {
			return mList;
		}
	}
	
	/**
	 * qid is the primary key of the group table, so the list holds at most one group.
	 */
	public  WeiQunList getWeiQunWeibo(long qid)
	{
		WeiQunList mList = new WeiQunList();
		Cursor mCursor = mDb.query(NdWeiboDataHelper.MY_WEIQUN_TABLE, null, MyWeiqunColumns.QID + " = " + qid, null, null, null,null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				WeiQunInfo mInfo = getWeiQunInfoFromCursor(mCursor);
				mList.add(mInfo);
				mCursor.moveToNext();
			}
			mCursor.close();
			
			return mList;
		} else {
			return mList;
		}
	}
	
	
	/**
	 * Rebuilds a WeiQunInfo from one row with each column passed to its setter.
	 */
	public WeiQunInfo getWeiQunInfoFromCursor(Cursor cursor){
		WeiQunInfo mInfo = new WeiQunInfo();
		
		mInfo.setUnitid(cursor.getLong(cursor
				.getColumnIndex(MyWeiqunColumns.UNIT_ID)));
		mInfo.setQid(cursor.getLong(cursor
				.getColumnIndex(MyWeiqunColumns.QID)));
		mInfo.setGid(cursor.getLong(cursor
				.getColumnIndex(MyWeiqunColumns.GID)));
		mInfo.setCategory(cursor.getInt(cursor
				.getColumnIndex(MyWeiqunColumns.CATEGORY)));
		
		mInfo.setClassId(cursor.getLong(cursor
				.getColumnIndex(MyWeiqunColumns.CLASSID)));
		mInfo.setName(cursor.getString(cursor
				.getColumnIndex(MyWeiqunColumns.NAME)));
		mInfo.setIcon(cursor.getString(cursor
				.getColumnIndex(MyWeiqunColumns.ICON)));
		mInfo.setDesc(cursor.getString(cursor
				.getColumnIndex(MyWeiqunColumns.DESC)));
		mInfo.setFounderUid(cursor.getLong(cursor
				.getColumnIndex(MyWeiqunColumns.FOUNDERUID)));
		mInfo.setFounderName(cursor.getString(cursor
				.getColumnIndex(MyWeiqunColumns.FOUNDERNAME)));
		
		mInfo.setLevel(cursor.getInt(cursor
				.getColumnIndex(MyWeiqunColumns.LEVEL)));
		mInfo.setCredits(cursor.getInt(cursor
				.getColumnIndex(MyWeiqunColumns.CREDITS)));
		mInfo.setProvince(cursor.getString(cursor
				.getColumnIndex(MyWeiqunColumns.PROVINCE)));
		mInfo.setCity(cursor.getString(cursor
				.getColumnIndex(MyWeiqunColumns.CITY)));
		mInfo.setJoinType(cursor.getInt(cursor
				.getColumnIndex(MyWeiqunColumns.JOIN_TYPE)));
		mInfo.setGviewPerm(cursor.getInt(cursor
				.getColumnIndex(MyWeiqunColumns.GVIEW_PERM)));
		
		mInfo.setMemberNum(cursor.getInt(cursor
				.getColumnIndex(MyWeiqunColumns.MEMBER_NUM)));
		mInfo.setTopicNum(cursor.getInt(cursor
				.getColumnIndex(MyWeiqunColumns.TOPIC_NUM)));
		mInfo.setClosed(cursor.getInt(cursor
				.getColumnIndex(MyWeiqunColumns.CLOSED)));
		mInfo.setQunThemeId(cursor.getString(cursor
				.getColumnIndex(MyWeiqunColumns.QUN_THEME_ID)));
		mInfo.setPostIp(cursor.getString(cursor
				.getColumnIndex(MyWeiqunColumns.POSTIP)));
		
		mInfo.setLastActivity(cursor.getString(cursor
				.getColumnIndex(MyWeiqunColumns.LASTACTIVITY)));
		mInfo.setIconFile(cursor.getString(cursor
				.getColumnIndex(MyWeiqunColumns.ICON_FILE)));
		
		return mInfo;
	}
	
	/**
	 * The delete and all inserts share one transaction, so if any insert throws, the rollback also
	 * restores the previous group list.
	 */
	public void setMyWeiQunList(WeiQunList qunlist){
		
		mDb.beginTransaction();
		try {
			mDb.delete(NdWeiboDataHelper.MY_WEIQUN_TABLE, null, null);
			Iterator<WeiQunInfo> it = qunlist.iterator();
			while (it.hasNext()) {
				WeiQunInfo info = it.next();
				setMyWeiQunInfo(info);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			//noop
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * One transaction for the batch; an exception discards every praise row written in this call.
	 */
	public void setLikeMeTweetList(PraiseList list){
		mDb.beginTransaction();
		try {
			Iterator<Praise> it = list.iterator();
			while (it.hasNext()) {
				Praise info = it.next();
				setLikeMeTweet(info);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			//noop
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * The praise table has no primary key, so each call adds a new row and saving the same praise
	 * twice stores it twice. The praised tweet is cast to NdTweet and kept as JSON, and only four
	 * user fields are stored.
	 */
	public void setLikeMeTweet(Praise praise){
		ContentValues initialValues = new ContentValues();
		Tweet tw = praise.getTweet();
		User user = praise.getUser();
		initialValues.put(LikeMeTweetColumns.ID, tw.getId());
		initialValues.put(LikeMeTweetColumns.UID, user.getId());
		initialValues.put(LikeMeTweetColumns.NAME, user.getName());
		initialValues.put(LikeMeTweetColumns.AVATAR, user.getAvatar());
		initialValues.put(LikeMeTweetColumns.IS_VERIFIED, user.isVerified()?1:0);
		initialValues.put(LikeMeTweetColumns.CREATE_AT, praise.getCreateAt());
		try {
			TweetParser parser = new TweetParser();
			JSONObject jsonobj = parser.toJSONObject((NdTweet) tw);
			String strTweet = jsonobj.toString();
			initialValues.put(LikeMeTweetColumns.TWEET, strTweet);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		initialValues.put(LikeMeTweetColumns.IS_READ,praise.isIsRead()?1:0);

		mDb.insert(NdWeiboDataHelper.LIKEME_TWEET_TABLE, null, initialValues);
	}
	
	
	/**
	 * Marks every praise row read with a single unconditional update.
	 */
	public void setLikeMeListAllAreRead(){
		ContentValues initialValues = new ContentValues();
		initialValues.put(LikeMeTweetColumns.IS_READ, 1);
		mDb.update(NdWeiboDataHelper.LIKEME_TWEET_TABLE, initialValues, null, null);
	}
	
	/**
	 * page is 1-based: count 20 with page 1 gives "0, 20" and page 3 gives "40, 20". There is no
	 * ORDER BY, so the order is whatever SQLite returns.
	 */
	public PraiseList getLikeMeTweet(int count,int page){
		PraiseList mList = new PraiseList();
		int iStart = (page-1)*count;
		Cursor mCursor = mDb.query(NdWeiboDataHelper.LIKEME_TWEET_TABLE, null, null,null,null,null,null,String.valueOf(iStart) + ", " + String.valueOf(count));
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				Praise mInfo = getLikeMeTweetFromCursor(mCursor);
				mList.add(mInfo);
				mCursor.moveToNext();
			}
			mCursor.close();
			
			return mList;
		} else {
			return mList;
		}
	}
	
	/**
	 * The user is rebuilt from the four stored columns only, so its other fields keep User's
	 * defaults.
	 */
	public Praise getLikeMeTweetFromCursor(Cursor cursor){
		Praise mInfo = new Praise();
		User user = new User();
		user.setId(cursor.getLong(cursor
				.getColumnIndex(LikeMeTweetColumns.UID)));
		user.setName(cursor.getString(cursor
				.getColumnIndex(LikeMeTweetColumns.NAME)));
		user.setAvatar(cursor.getString(cursor
				.getColumnIndex(LikeMeTweetColumns.AVATAR)));
		user.setVerified((cursor.getInt(cursor
				.getColumnIndex(LikeMeTweetColumns.IS_VERIFIED))) == 1);
		
		mInfo.setUser(user);
		mInfo.setCreateAt(cursor.getLong(cursor
				.getColumnIndex(LikeMeTweetColumns.CREATE_AT)));
		
		try {
			TweetParser parser = new TweetParser();
			Tweet tw = parser.parse(new JSONObject(cursor.getString(cursor
					.getColumnIndex(LikeMeTweetColumns.TWEET))));
			mInfo.setTweet(tw);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mInfo.setIsRead((cursor.getInt(cursor
				.getColumnIndex(LikeMeTweetColumns.IS_READ))) == 1);
		
		return mInfo;
	}
	
	public boolean HasNotReadLikeMeList()
	{
		boolean bHasNotRead = false;
		// Counts praise rows with is_read exactly 0; as with mentions, one aggregate row is always
		// returned.
		Cursor cursor = mDb.query(NdWeiboDataHelper.LIKEME_TWEET_TABLE, new String[]{"count(*)"}, LikeMeTweetColumns.IS_READ + " = 0", null, null, null, null);        
        if ((cursor != null) && cursor.moveToFirst()) {
        	int number = cursor.getInt(0);
        	if(number > 0)
        		bHasNotRead = true;
        	else
        		bHasNotRead = false;        	
        }
        if (cursor != null) cursor.close();
        return bHasNotRead;
	}
	
	/**
	 * replace on the qid primary key overwrites a group that is already stored.
	 */
	public void setMyWeiQunInfo(WeiQunInfo mInfo){
		ContentValues initialValues = new ContentValues();
		initialValues.put(MyWeiqunColumns.UNIT_ID, mInfo.getUnitid());
		initialValues.put(MyWeiqunColumns.QID, mInfo.getQid());
		initialValues.put(MyWeiqunColumns.GID, mInfo.getGid());
		initialValues.put(MyWeiqunColumns.CATEGORY, mInfo.getCategory());
		initialValues.put(MyWeiqunColumns.CLASSID, mInfo.getClassId());
		initialValues.put(MyWeiqunColumns.NAME, mInfo.getName());
		initialValues.put(MyWeiqunColumns.ICON, mInfo.getIcon());
		initialValues.put(MyWeiqunColumns.DESC, mInfo.getDesc());
		initialValues.put(MyWeiqunColumns.FOUNDERUID, mInfo.getFounderUid());
		initialValues.put(MyWeiqunColumns.FOUNDERNAME, mInfo.getFounderName());
		initialValues.put(MyWeiqunColumns.LEVEL, mInfo.getLevel());
		initialValues.put(MyWeiqunColumns.CREDITS, mInfo.getCredits());
		initialValues.put(MyWeiqunColumns.PROVINCE, mInfo.getProvince());
		initialValues.put(MyWeiqunColumns.CITY, mInfo.getCity());
		initialValues.put(MyWeiqunColumns.JOIN_TYPE, mInfo.getJoinType());
		initialValues.put(MyWeiqunColumns.GVIEW_PERM, mInfo.getGviewPerm());
		initialValues.put(MyWeiqunColumns.MEMBER_NUM, mInfo.getMemberNum());
		initialValues.put(MyWeiqunColumns.TOPIC_NUM, mInfo.getTopicNum());
		initialValues.put(MyWeiqunColumns.CLOSED, mInfo.getClosed());
		initialValues.put(MyWeiqunColumns.QUN_THEME_ID, mInfo.getQunThemeId());
		initialValues.put(MyWeiqunColumns.POSTIP, mInfo.getPostIp());
		initialValues.put(MyWeiqunColumns.LASTACTIVITY, mInfo.getLastActivity());
		initialValues.put(MyWeiqunColumns.ICON_FILE, mInfo.getIconFile());
		mDb.replace(NdWeiboDataHelper.MY_WEIQUN_TABLE, null, initialValues);
	}
	
	/**
	 * true marks the tweet liked and adds one to its count; false clears the mark and subtracts
	 * one, floored at zero. Example: a count of 0 with false gives -1, which becomes 0. The home
	 * and user timeline tables are each changed from their own stored count; the public table is
	 * left alone.
	 */
	public void setLikeAttitudeInfo(long id, boolean bAniimation) {
		mDb.beginTransaction();
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(TweetColumns.IS_ATTITUDE, bAniimation ? 1: 0);
			
			// The reads run inside the open transaction, so they see any row this same transaction
			// has already changed.
			Tweet tw = getTweet(id);
			if(tw != null){
				int attitudecount = tw.getAttitudesCount();
				if(bAniimation){
					attitudecount++;
				}else{
					attitudecount--;
				}
				if(attitudecount < 0)
					attitudecount = 0;
				initialValues.put(TweetColumns.ATTITUDE_COUNT, attitudecount);
				mDb.update(NdWeiboDataHelper.TWEET_TABLE, initialValues, TweetColumns.ID + " = " + id, null);
			}
			Tweet utw = getUserTweet(id);
			if(utw != null){
				int attitudecount = utw.getAttitudesCount();
				if(bAniimation){
					attitudecount++;
				}else{
					attitudecount--;
				}
				if(attitudecount < 0)
					attitudecount = 0;
				// The same ContentValues is reused, so this put replaces the count computed for
				// the home table before updating the user table.
				initialValues.put(TweetColumns.ATTITUDE_COUNT, attitudecount);
				mDb.update(NdWeiboDataHelper.USER_TWEET_TABLE, initialValues, TweetColumns.ID + " = " + id, null);
			}
			mDb.setTransactionSuccessful();
		} catch (SQLException e) {
			//noop
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * Serializes the users to one JSON array and writes it into praiseliststr of both the home and
	 * user timeline rows for that id; a null list does nothing.
	 */
	public void setPraiseList(long id, UserList userlist){
		if(userlist != null){
			ContentValues initialValues = new ContentValues();
			UserListParser parser = new UserListParser();
			try {
				String strUserlist = parser.toJSONArray(userlist).toString();
				initialValues.put(TweetColumns.PRAISELISTSTR, strUserlist);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mDb.update(NdWeiboDataHelper.TWEET_TABLE, initialValues, TweetColumns.ID + " = " + id, null);
			mDb.update(NdWeiboDataHelper.USER_TWEET_TABLE, initialValues, TweetColumns.ID + " = " + id, null);
		}
	}
	
	/**
	 * Only SQLException is caught here; any other exception still rolls back the batch and then
	 * propagates to the caller.
	 */
	public void setTopicTweetList(TopicTweetList list){
		mDb.beginTransaction();
		try {
			Iterator<TopicTweet> it = list.iterator();
			while (it.hasNext()) {
				TopicTweet topic = it.next();
				setTopicTweet(topic);
			}
			mDb.setTransactionSuccessful();
		} catch (SQLException e) {
			//noop
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * getTweet() is stored as it comes, so the tweet column holds text ready for getTopicTweetList
	 * to parse; replace on id overwrites a known topic tweet.
	 */
	public void setTopicTweet(TopicTweet topicTweet){
		ContentValues initialValues = new ContentValues();
		initialValues.put(TopicTweetColumns.ID, topicTweet.getId());
		initialValues.put(TopicTweetColumns.QID, topicTweet.getQid());
		initialValues.put(TopicTweetColumns.TOPIC, topicTweet.getTopic());
		initialValues.put(TopicTweetColumns.tweet, topicTweet.getTweet());
		mDb.replace(NdWeiboDataHelper.TOPIC_TWEET_TABLE, null, initialValues);
	}
	
	public TweetList getTopicTweetList(long qid, String topic){
		TweetList mList = new TweetList();
		// qid and topic are passed as bound arguments, with qid turned into text first; rows come
		// back largest id first with no limit.
		Cursor mCursor = mDb.query(NdWeiboDataHelper.TOPIC_TWEET_TABLE, null, TopicTweetColumns.QID + "= ? and " + TopicTweetColumns.TOPIC + "= ?", new String[]{qid + "", topic}, null,null, TopicTweetColumns.ID + " desc");
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				try {
					TweetParser parser = new TweetParser();
					// A row whose tweet JSON does not parse is skipped, and moveToNext still runs
					// so the loop goes on to the next row.
					Tweet tweet = parser.parse(new JSONObject(mCursor.getString(mCursor.getColumnIndex(TopicTweetColumns.tweet))));
					mList.add(tweet);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mCursor.moveToNext();
			}
			mCursor.close();
		}
		return mList;
	}
	
	/**
	 * Clears the home tweets, comments, users and blacklist only; user timelines, public tweets,
	 * mentions, replies, follow lists, groups, the token and praise rows remain.
	 */
	public void clearAll(){
		clearTweet();
		clearComment();
		clearUser();
		clearBlackList();
	}

	/**
	 * Column names of the topic_tweet table; tweet holds the serialized tweet JSON.
	 */
	public static final class TopicTweetColumns{
		public static final String ID = "id";
		public static final String QID = "qid";
		public static final String TOPIC = "topic";
		public static final String tweet = "tweet";
	}
	
	/**
	 * Column names shared by the home, user timeline and public tweet tables, which are created
	 * with the same layout. GEO names a column in each table, but the code here writes location
	 * data into LOCATION.
	 */
	public static final class TweetColumns {
		public static final String ID = "id";
		public static final String SINA_ID = "sina_id";
		public static final String TEXT = "text";
		public static final String CREATE_AT = "create_at";
		public static final String SOURCE = "source";
		public static final String IS_FAVORITED = "is_favorited";
		public static final String THUMBNAIL = "thumbnail";
		public static final String BMIDDLE_PIC = "bmiddle_pic";
		public static final String ORGINAL_PIC = "orginal_pic";
		public static final String GEO = "geo";
		public static final String UID = "uid";
		public static final String RETWEET = "retweet";
		public static final String RETWEET_COUNT = "retweet_count";
		public static final String COMMENT_COUNT = "comment_count";
		public static final String ATTITUDE_COUNT = "attitude_count";
		public static final String CONTENT_TYPE = "content_type";
		public static final String MEDIA_ID = "media_id";
		public static final String DATA1 = "data1";
		public static final String DATA2 = "data2";
		public static final String DATA3 = "data3";
		public static final String DATA4 = "data4";
		public static final String DATA5 = "data5";
		public static final String ATTACHLISTSTR = "attachliststr";
		public static final String ITEM = "item";
		public static final String QID = "qid";
		public static final String IS_ATTITUDE = "is_attitude";
		public static final String PRAISELISTSTR = "praiseliststr";
		public static final String LOCATION = "location";
	}

	/**
	 * Column names of the user table that setUser writes and getUserFromCursor reads.
	 */
	public static final class UserColumns {
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String PROVINCE = "province";
		public static final String CITY = "city";
		public static final String GENDER = "gender";
		public static final String AVATAR = "avatar";
		public static final String AVATAR_LARGE = "avatar_large";
		public static final String FOLLOWER_COUNT = "follower_count";
		public static final String FOLLOWING_COUNT = "following_count";
		public static final String TWEET_COUNT = "tweet_count";
		public static final String FAVOURITY_COUNT = "favourity_count";
		public static final String DESCRIPTION = "description";
		public static final String IS_FOLLOW_ME = "is_follow_me";
		public static final String IS_FOLLOWING = "is_following";
		public static final String IS_VERIFIED = "is_verified";
		public static final String SINA_UID = "sina_uid";

	}

	/**
	 * Column names of the comment table; TWEET_ID maps to the column tid, and TWEET and
	 * REPLY_COMMENT hold JSON.
	 */
	public static final class CommentColumns {
		public static final String ID = "id";
		public static final String SINA_ID = "sina_id";
		public static final String TEXT = "text";
		public static final String TWEET_ID = "tid";
		public static final String CREATE_AT = "create_at";
		public static final String SOURCE = "source";
		public static final String UID = "uid";
		public static final String TWEET = "tweet";
		public static final String REPLY_COMMENT = "reply_comment";
		public static final String IS_READ = "is_read";
	}

	/**
	 * Column names of the mention table; CONTENT holds the whole mention as JSON, while the key,
	 * create_at and is_read sit in their own columns for filtering and sorting.
	 */
	public static final class AtColumns {
		public static final String ID = "id";
		public static final String CONTENT = "content";
		public static final String CREATE_AT = "create_at";
		public static final String IS_READ = "is_read";
	}

	/**
	 * Column names of the praise table, which stores the liker's basic fields next to the tweet
	 * JSON.
	 */
	public static final class LikeMeTweetColumns{
		public static final String ID = "id";
		public static final String UID = "uid";
		public static final String NAME = "name";
		public static final String AVATAR = "avatar";
		public static final String IS_VERIFIED = "is_verified";
		public static final String TWEET = "tweet";
		public static final String IS_READ = "is_read"; 
		public static final String CREATE_AT = "create_at";
	}
	
	/**
	 * Column names of the reply table; CONTENT holds the whole comment as JSON.
	 */
	public static final class ReplyColumns {
		public static final String ID = "id";
		public static final String CONTENT = "content";
		public static final String CREATE_AT = "create_at";
	}

	/**
	 * Column names of the blacklist table; rows with STATUS 1 count as blocked in the queries
	 * above.
	 */
	public static final class BlackListColumns {
		public static final String UID = "uid";
		public static final String MYOAPID = "myoapid";
		public static final String ID = "id";
		public static final String STATUS = "status";
	}
	
	/**
	 * Column names of the follow-list table, whose rows are keyed by UID together with TYPE.
	 */
	public static final class AttentionListColumns{
		public static final String UID = "uid";
		public static final String NICKNAME = "nickname";
		public static final String USERNAME = "username";
		public static final String GENDER = "gender";
		public static final String FACE = "face";
		public static final String PROVINCE = "province";
		public static final String CITY = "city";
		public static final String TOPIC_COUNT = "topic_count";
		public static final String FANS_COUNT = "fans_count";
		public static final String FOLLOW_COUNT = "follow_count";
		public static final String VALIDATE = "validate";
		public static final String ID = "id";
		public static final String STATUS = "status";
		public static final String FOLLOWING = "following";
		public static final String FOLLOWED_BY = "followed_by";
		public static final String SINAUID = "sinauid";
		public static final String ISSOCIETY = "issociety";
		public static final String TYPE = "type";
	}
	
	/**
	 * Column names of the societies table; TYPE 0 is what quitSociety writes.
	 */
	public static final class SocietiesInfoColumns{
		public static final String SUID = "suid";
		public static final String NICKNAME = "nickname";
		public static final String SIGN = "sign";
		public static final String FLOWERS = "flowers";
		public static final String FACE = "face";
		public static final String LIFT = "lift";
		public static final String RANK = "rank";
		public static final String FOLLOWING = "following";
		public static final String TYPE = "type";
	}
	
	/**
	 * Column names of the single-row token table; TOKEN maps to the column access_token.
	 */
	public static final class SinaBindColumns{
		public static final String TOKEN = "access_token";
		public static final String SINA_UID = "sina_uid";
		public static final String REFRESH_TOKEN = "refresh_token";
		public static final String ExpiresTime = "expires_time";
		public static final String NickName = "nick_name";
	}
	
	/**
	 * Column names of the group table, whose primary key is QID.
	 */
	public static final class MyWeiqunColumns{
		public static final String UNIT_ID = "unit_id";
		public static final String QID = "qid";
		public static final String GID = "gid";
		public static final String CATEGORY = "category";
		public static final String CLASSID = "class_id";
		public static final String NAME = "name";
		
		
		public static final String ICON = "icon";
		public static final String DESC = "desc";
		public static final String FOUNDERUID = "founderuid";
		public static final String FOUNDERNAME = "foundername";
		public static final String LEVEL = "level";
		public static final String CREDITS = "credits";
		public static final String PROVINCE = "province";
		public static final String CITY = "city";
		public static final String JOIN_TYPE = "join_type";
		public static final String GVIEW_PERM = "gview_perm";
		public static final String MEMBER_NUM = "member_num";
		public static final String TOPIC_NUM = "topic_num";
		public static final String CLOSED = "closed";
		public static final String QUN_THEME_ID = "qun_theme_id";
		public static final String POSTIP = "postip";
		public static final String LASTACTIVITY = "lastactivity";
		public static final String ICON_FILE = "icon_file";
	}

	/**
	 * Non-static inner helper, built only inside the outer constructor; it owns the schema text
	 * and creates every table on a new file.
	 */
	public class NdWeiboDataHelper extends SQLiteOpenHelper {
		/**
		 * onUpgrade is empty, so raising this number would open an existing file without changing
		 * its tables.
		 */
		private static final int VERSION = 1;
		/**
		 * Prefix of the per-account file name; the constructor appends the uid and ".db3".
		 */
		public static final String DATABASE_NAME_SUFFIX = "ndweibo";
		public static final String TWEET_TABLE = "tweet";
		public static final String USER_TWEET_TABLE = "user_tweet";
		public static final String PUBLIC_TWEET_TABLE = "public_tweet";
		public static final String USER_TABLE = "user";
		public static final String COMMENT_TABLE = "comment";
		public static final String AT_TWEET_TABLE = "at_tweet";
		public static final String REPLY_TWEET_TABLE = "reply_tweet";
		public static final String BLACK_LIST_TABLE = "black_list";
		public static final String SOCIETIESINFO_TABLE = "societiesinfo";
		public static final String ATTENTION_LIST_TABLE = "attention_list";
		public static final String SINA_BIND_TABLE = "sina_bind";
		public static final String MY_WEIQUN_TABLE = "my_weiqun";
		public static final String LIKEME_TWEET_TABLE = "likeme_tweet";
		public static final String TOPIC_TWEET_TABLE = "topic_tweet";

		/**
		 * Home timeline schema keyed by tweet id. SQLite gives the declared types String and
		 * BOOLEAN numeric affinity, so data values that look like numbers are stored as numbers.
		 */
		private static final String CREATE_TWEET_TABLE = "CREATE TABLE IF NOT EXISTS " + TWEET_TABLE
				+ " (" 
				+ TweetColumns.ID
				+ " INTEGER PRIMARY KEY NOT NULL ,"
				+ TweetColumns.SINA_ID + " NUMERIC, " 
				+ TweetColumns.TEXT + " TEXT, " 
				+ TweetColumns.CREATE_AT + " NUMERIC, " 
				+ TweetColumns.SOURCE + " TEXT, " 
				+ TweetColumns.IS_FAVORITED + " BOOLEAN, " 
				+ TweetColumns.THUMBNAIL + " TEXT, " 
				+ TweetColumns.BMIDDLE_PIC + " TEXT, " 
				+ TweetColumns.ORGINAL_PIC + " TEXT, " 
				+ TweetColumns.GEO + " TEXT, " 
				+ TweetColumns.UID + " NUMERIC, " 
				+ TweetColumns.RETWEET + " TEXT, " 
				+ TweetColumns.RETWEET_COUNT + " NUMERIC," 
				+ TweetColumns.COMMENT_COUNT + " NUMERIC, " 
				+ TweetColumns.ATTITUDE_COUNT + " NUMERIC, "
				+ TweetColumns.CONTENT_TYPE + " TEXT, "
				+ TweetColumns.MEDIA_ID + " NUMERIC, "
				+ TweetColumns.DATA1 + " String, "
				+ TweetColumns.DATA2 + " String, "
				+ TweetColumns.DATA3 + " String, "
				+ TweetColumns.DATA4 + " String, "
				+ TweetColumns.DATA5 + " String, "
				+ TweetColumns.ATTACHLISTSTR + " TEXT, "
				+ TweetColumns.ITEM + " TEXT, "
				+ TweetColumns.QID + " INTEGER, "
				+ TweetColumns.IS_ATTITUDE + " INTEGER, "
				+ TweetColumns.PRAISELISTSTR + " TEXT, "
				+ TweetColumns.LOCATION + " TEXT);";
		/**
		 * Same layout as the home table, for tweets listed under one user; uid holds each row's
		 * author.
		 */
		private static final String CREATE_USER_TWEET_TABLE = "CREATE TABLE IF NOT EXISTS " + USER_TWEET_TABLE
				+ " (" 
				+ TweetColumns.ID
				+ " INTEGER PRIMARY KEY NOT NULL ,"
				+ TweetColumns.SINA_ID + " NUMERIC, " 
				+ TweetColumns.TEXT + " TEXT, " 
				+ TweetColumns.CREATE_AT + " NUMERIC, " 
				+ TweetColumns.SOURCE + " TEXT, " 
				+ TweetColumns.IS_FAVORITED + " BOOLEAN, " 
				+ TweetColumns.THUMBNAIL + " TEXT, " 
				+ TweetColumns.BMIDDLE_PIC + " TEXT, " 
				+ TweetColumns.ORGINAL_PIC + " TEXT, " 
				+ TweetColumns.GEO + " TEXT, " 
				+ TweetColumns.UID + " NUMERIC, " 
				+ TweetColumns.RETWEET + " TEXT, " 
				+ TweetColumns.RETWEET_COUNT + " NUMERIC," 
				+ TweetColumns.COMMENT_COUNT + " NUMERIC, " 
				+ TweetColumns.ATTITUDE_COUNT + " NUMERIC, "
				+ TweetColumns.CONTENT_TYPE + " TEXT, "
				+ TweetColumns.MEDIA_ID + " NUMERIC, "
				+ TweetColumns.DATA1 + " String, "
				+ TweetColumns.DATA2 + " String, "
				+ TweetColumns.DATA3 + " String, "
				+ TweetColumns.DATA4 + " String, "
				+ TweetColumns.DATA5 + " String, "
				+ TweetColumns.ATTACHLISTSTR + " TEXT, "
				+ TweetColumns.ITEM + " TEXT, "
				+ TweetColumns.QID + " INTEGER, "
				+ TweetColumns.IS_ATTITUDE + " INTEGER, "
				+ TweetColumns.PRAISELISTSTR + " TEXT, "
				+ TweetColumns.LOCATION + " TEXT);";
		
		/**
		 * Same layout again for public tweets, read back filtered by qid.
		 */
		private static final String CREATE_PUBLIC_TWEET_TABLE = "CREATE TABLE IF NOT EXISTS " + PUBLIC_TWEET_TABLE
				+ " (" 
				+ TweetColumns.ID
				+ " INTEGER PRIMARY KEY NOT NULL ,"
				+ TweetColumns.SINA_ID + " NUMERIC, " 
				+ TweetColumns.TEXT + " TEXT, " 
				+ TweetColumns.CREATE_AT + " NUMERIC, " 
				+ TweetColumns.SOURCE + " TEXT, " 
				+ TweetColumns.IS_FAVORITED + " BOOLEAN, " 
				+ TweetColumns.THUMBNAIL + " TEXT, " 
				+ TweetColumns.BMIDDLE_PIC + " TEXT, " 
				+ TweetColumns.ORGINAL_PIC + " TEXT, " 
				+ TweetColumns.GEO + " TEXT, " 
				+ TweetColumns.UID + " NUMERIC, " 
				+ TweetColumns.RETWEET + " TEXT, " 
				+ TweetColumns.RETWEET_COUNT + " NUMERIC," 
				+ TweetColumns.COMMENT_COUNT + " NUMERIC, " 
				+ TweetColumns.ATTITUDE_COUNT + " NUMERIC, "
				+ TweetColumns.CONTENT_TYPE + " TEXT, "
				+ TweetColumns.MEDIA_ID + " NUMERIC, "
				+ TweetColumns.DATA1 + " String, "
				+ TweetColumns.DATA2 + " String, "
				+ TweetColumns.DATA3 + " String, "
				+ TweetColumns.DATA4 + " String, "
				+ TweetColumns.DATA5 + " String, "
				+ TweetColumns.ATTACHLISTSTR + " TEXT, "
				+ TweetColumns.ITEM + " TEXT, "
				+ TweetColumns.QID + " INTEGER, "
				+ TweetColumns.IS_ATTITUDE + " INTEGER, "
				+ TweetColumns.PRAISELISTSTR + " TEXT, "
				+ TweetColumns.LOCATION + " TEXT);";
		
		/**
		 * Comment schema keyed by comment id; tid links a comment to its tweet and is_read drives
		 * the unread count.
		 */
		private static final String CREATE_COMMENT_TABLE = "CREATE TABLE IF NOT EXISTS " + COMMENT_TABLE
				+ " (" 
				+ CommentColumns.ID
				+ " INTEGER PRIMARY KEY NOT NULL, "
				+ CommentColumns.SINA_ID + " NUMERIC, " 
				+ CommentColumns.TEXT + " TEXT, " 
				+ CommentColumns.TWEET_ID + " NUMERIC, "
				+ CommentColumns.CREATE_AT + " NUMERIC, " 
				+ CommentColumns.SOURCE + " TEXT, "
				+ CommentColumns.UID + " NUMERIC, " 
				+ CommentColumns.TWEET + " TEXT, " 
				+ CommentColumns.REPLY_COMMENT + " TEXT, "
				+ CommentColumns.IS_READ + " INTEGER);";

		/**
		 * User schema keyed by user id; the three flag columns hold 1 or 0.
		 */
		private static final String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + USER_TABLE
				+ " (" 
				+ UserColumns.ID
				+ " INTEGER PRIMARY KEY NOT NULL, "
				+ UserColumns.NAME + " TEXT, " 
				+ UserColumns.PROVINCE + " TEXT, " 
				+ UserColumns.CITY + " TEXT, "
				+ UserColumns.GENDER + " NUMERIC, " 
				+ UserColumns.AVATAR + " TEXT, "
				+ UserColumns.AVATAR_LARGE + " TEXT, " 
				+ UserColumns.FOLLOWER_COUNT + " NUMERIC, " 
				+ UserColumns.FOLLOWING_COUNT + " NUMERIC, " 
				+ UserColumns.TWEET_COUNT + " NUMERIC, "
				+ UserColumns.FAVOURITY_COUNT + " NUMERIC, "
				+ UserColumns.DESCRIPTION + " TEXT, " 
				+  UserColumns.IS_FOLLOW_ME + " BOOLEAN, " 
				+ UserColumns.IS_FOLLOWING + " BOOLEAN, " 
				+ UserColumns.IS_VERIFIED + " BOOLEAN, "
				+ UserColumns.SINA_UID + " NUMERIC);";

		/**
		 * uid alone is the primary key, so one row per blocked uid exists no matter which owner id
		 * wrote it.
		 */
		private static final String CREATE_BLACK_LIST_TABLE = "CREATE TABLE IF NOT EXISTS " + BLACK_LIST_TABLE 
				+ " (" + 
				BlackListColumns.UID + " INTEGER PRIMARY KEY NOT NULL, " + 
				BlackListColumns.MYOAPID	 + " INTEGER, " +  
				BlackListColumns.ID + " INTEGER, " + 
				BlackListColumns.STATUS + " INTEGER)";
		
		/**
		 * Societies schema keyed by suid.
		 */
		private static final String CREATE_SOCIETIESINFO_TALBE = "CREATE TABLE IF NOT EXISTS " + SOCIETIESINFO_TABLE 
				+ " (" + 
				SocietiesInfoColumns.SUID + " INTEGER PRIMARY KEY NOT NULL, " + 
				SocietiesInfoColumns.NICKNAME + " TEXT, " +  
				SocietiesInfoColumns.SIGN + " TEXT, " + 
				SocietiesInfoColumns.FLOWERS + " INTEGER, " + 
				SocietiesInfoColumns.FACE + " TEXT, " + 
				SocietiesInfoColumns.LIFT + " INTEGER, " + 
				SocietiesInfoColumns.RANK + " INTEGER, " + 
				SocietiesInfoColumns.FOLLOWING + " INTEGER, " + 
				SocietiesInfoColumns.TYPE + " INTEGER)";
		
		/**
		 * Index on nickname for the society name search.
		 */
		private static final String CREATE_SOCIETIESINFO_INDEX =  "CREATE INDEX IF NOT EXISTS INDEX_SOCIETABLE_NICKNAME ON "+SOCIETIESINFO_TABLE+"("+SocietiesInfoColumns.NICKNAME+")";

		/**
		 * "INTEGER KEY NOT NULL" only declares a type for uid; the real key is the table
		 * constraint on uid and type together.
		 */
		private static final String CREATE_ATTENTION_LIST_TABLE = "CREATE TABLE IF NOT EXISTS " + ATTENTION_LIST_TABLE  
				+ " (" + 
				AttentionListColumns.UID + " INTEGER KEY NOT NULL, " + 
				AttentionListColumns.USERNAME + " TEXT, " + 
				AttentionListColumns.NICKNAME + " TEXT, " + 
				AttentionListColumns.GENDER + " INTEGER, " + 
				AttentionListColumns.FACE + " TEXT, " + 
				AttentionListColumns.PROVINCE + " TEXT, " + 
				AttentionListColumns.CITY + " TEXT, " + 
				AttentionListColumns.TOPIC_COUNT + " INTEGER, " + 
				AttentionListColumns.FANS_COUNT + " INTEGER, " + 
				AttentionListColumns.FOLLOW_COUNT + " INTEGER, " + 
				AttentionListColumns.VALIDATE + " INTEGER, " + 
				AttentionListColumns.ID+ " INTEGER, " + 
				AttentionListColumns.STATUS + " INTEGER, " + 
				AttentionListColumns.ISSOCIETY + " INTEGER, " + 
				AttentionListColumns.FOLLOWING + " INTEGER, " + 
				AttentionListColumns.FOLLOWED_BY + " INTEGER, " + 
				AttentionListColumns.SINAUID + " INTEGER, "+
				AttentionListColumns.TYPE + " INTEGER NOT NULL, "+
				"primary key(" + AttentionListColumns.UID + ", "+AttentionListColumns.TYPE+")"+
				")";
		
		/**
		 * Index on nickname for the follow-list name search.
		 */
		private static final String CREATE_ATTENTIONLIST_INDEX =  "CREATE INDEX IF NOT EXISTS INDEX_ATTENTABLE_NICKNAME ON "+ATTENTION_LIST_TABLE+"("+AttentionListColumns.NICKNAME+")";

		
		/**
		 * Mention schema keyed by the tweet or comment id chosen in setAtList.
		 */
		private static final String CREATE_AT_TWEET_TABLE = "CREATE TABLE IF NOT EXISTS " + AT_TWEET_TABLE
				+ " (" 
				+ AtColumns.ID
				+ " INTEGER PRIMARY KEY NOT NULL, "
				+ AtColumns.CONTENT + " TEXT, "
				+ AtColumns.CREATE_AT + " NUMERIC, "
				+ AtColumns.IS_READ + " INTEGER" + ");";

		/**
		 * Reply schema keyed by comment id; later inserts with a known id leave the row unchanged.
		 */
		private static final String CREATE_REPLY_TWEET_TABLE = "CREATE TABLE IF NOT EXISTS " + REPLY_TWEET_TABLE
				+ " ("
				+ ReplyColumns.ID
				+ " INTEGER PRIMARY KEY NOT NULL, "
				+ ReplyColumns.CONTENT + " TEXT, "
				+ ReplyColumns.CREATE_AT + " NUMERIC" + ");";
		
		/**
		 * Token schema keyed by the access token text; expires_time is declared TEXT but written
		 * and read as a long.
		 */
		private static final String CREATE_SINA_BIND_TABLE = "CREATE TABLE IF NOT EXISTS " + SINA_BIND_TABLE
				+ " ("
				+ SinaBindColumns.TOKEN
				+ " TEXT PRIMARY KEY NOT NULL, "
				+ SinaBindColumns.REFRESH_TOKEN + " TEXT, "
				+ SinaBindColumns.ExpiresTime + " TEXT, "
				+ SinaBindColumns.SINA_UID + " TEXT, "
				+ SinaBindColumns.NickName + " TEXT)";
		
		/**
		 * Group schema with qid as its primary key, so replace overwrites by qid.
		 */
		private static final String CREATE_MY_WEIQUN_TABLE = "CREATE TABLE IF NOT EXISTS " + MY_WEIQUN_TABLE
				+ " ("
				+ MyWeiqunColumns.UNIT_ID
				+ " INTEGER , "
				+ MyWeiqunColumns.QID + " INTEGER PRIMARY KEY NOT NULL, "
				+ MyWeiqunColumns.GID + " INTEGER , "
				+ MyWeiqunColumns.CATEGORY + " INTEGER , "
				+ MyWeiqunColumns.CLASSID + " INTEGER , "
				+ MyWeiqunColumns.NAME + " TEXT , "
				+ MyWeiqunColumns.ICON + " TEXT , "
				+ MyWeiqunColumns.DESC + " TEXT , "
				+ MyWeiqunColumns.FOUNDERUID + " INTEGER , "
				+ MyWeiqunColumns.FOUNDERNAME + " TEXT , "
				+ MyWeiqunColumns.LEVEL + " INTEGER , "
				+ MyWeiqunColumns.CREDITS + " INTEGER , "
				+ MyWeiqunColumns.PROVINCE + " TEXT , "
				+ MyWeiqunColumns.CITY + " TEXT , "
				+ MyWeiqunColumns.JOIN_TYPE + " INTEGER , "
				+ MyWeiqunColumns.GVIEW_PERM + " INTEGER , "
				+ MyWeiqunColumns.MEMBER_NUM + " INTEGER , "
				+ MyWeiqunColumns.TOPIC_NUM + " INTEGER , "
				+ MyWeiqunColumns.CLOSED + " INTEGER , "
				+ MyWeiqunColumns.QUN_THEME_ID + " TEXT , "
				+ MyWeiqunColumns.POSTIP + " TEXT , "
				+ MyWeiqunColumns.LASTACTIVITY + " INTEGER , "
				+ MyWeiqunColumns.ICON_FILE + " TEXT)";
		
		/**
		 * Praise schema with no primary key, so duplicate rows are allowed.
		 */
		private static final String CREATE_LIKEME_TWEET_TABLE = "CREATE TABLE IF NOT EXISTS " + LIKEME_TWEET_TABLE 
				+ " (" 
				+ LikeMeTweetColumns.ID
				+ " INTEGER, "
				+ LikeMeTweetColumns.UID + " INTEGER, "
				+ LikeMeTweetColumns.NAME + " TEXT, "
				+ LikeMeTweetColumns.AVATAR + " TEXT, "
				+ LikeMeTweetColumns.IS_VERIFIED + " INTEGER, "
				+ LikeMeTweetColumns.TWEET + " TEXT, "
				+ LikeMeTweetColumns.IS_READ + " INTEGER, "
				+ LikeMeTweetColumns.CREATE_AT + " INTEGER);";
		
		/**
		 * Topic tweet schema keyed by tweet id; queries filter on qid and topic, which the index
		 * below covers.
		 */
		private static final String CREATE_TOPIC_TWEET_TABLE = "CREATE TABLE IF NOT EXISTS " + TOPIC_TWEET_TABLE
				+ "("
				+ TopicTweetColumns.ID
				+ " INTEGER PRIMARY KEY NOT NULL, "
				+ TopicTweetColumns.QID + " INTEGER, "
				+ TopicTweetColumns.TOPIC + " text, "
				+ TopicTweetColumns.tweet + " text)";
		
		/**
		 * Only the home tweet table gets an index on qid; the user and public tables have none.
		 */
		private static final String CREATE_QID_INDEX_ON_TWEET = "CREATE INDEX IF NOT EXISTS INDEX_QID " +
				"on " + TWEET_TABLE + "(" +TweetColumns.QID +")";
		
		/**
		 * Composite index matching the qid-and-topic filter in getTopicTweetList.
		 */
		private static final String CREATE_TOPIC_TWEET_INDEX = "CREATE INDEX IF NOT EXISTS INDEX_TOPICTWEET " +
				"on " + TOPIC_TWEET_TABLE + "(" + TopicTweetColumns.QID + ", " + TopicTweetColumns.TOPIC + ")";
		
		/**
		 * Every statement uses IF NOT EXISTS, so a rerun leaves existing tables alone. An
		 * SQLException stops the statements after it and is swallowed, so onCreate still commits
		 * whatever ran before it.
		 */
		private void createDb(SQLiteDatabase db){
			try {
				db.execSQL(CREATE_TWEET_TABLE);
				db.execSQL(CREATE_USER_TWEET_TABLE);
				db.execSQL(CREATE_PUBLIC_TWEET_TABLE);
				db.execSQL(CREATE_COMMENT_TABLE);
				db.execSQL(CREATE_USER_TABLE);
				db.execSQL(CREATE_BLACK_LIST_TABLE);
				db.execSQL(CREATE_SOCIETIESINFO_TALBE);
				db.execSQL(CREATE_SOCIETIESINFO_INDEX);
				db.execSQL(CREATE_ATTENTION_LIST_TABLE);
				db.execSQL(CREATE_ATTENTIONLIST_INDEX);
				db.execSQL(CREATE_AT_TWEET_TABLE);
				db.execSQL(CREATE_REPLY_TWEET_TABLE);

				db.execSQL(CREATE_SINA_BIND_TABLE);
				db.execSQL(CREATE_MY_WEIQUN_TABLE);
				
				db.execSQL(CREATE_LIKEME_TWEET_TABLE);
				db.execSQL(CREATE_TOPIC_TWEET_TABLE);
				db.execSQL(CREATE_TOPIC_TWEET_INDEX);
			} catch (SQLException e) {
				//noop
			}
		}
		
		/**
		 * Kept in its own try so a failure here does not depend on, or undo, the table creation
		 * above.
		 */
		private void createIndex(SQLiteDatabase db){
			try{
				db.execSQL(CREATE_QID_INDEX_ON_TWEET);
			}catch (SQLException e){
				//noop
			}
		}

		/**
		 * Each uid gets its own file. Example: uid 12345 opens ndweibo12345.db3, keeping accounts'
		 * caches apart.
		 */
		public NdWeiboDataHelper(Context context, long uid) {
			super(context, DATABASE_NAME_SUFFIX + uid + ".db3", null, VERSION);
		}

		/**
		 * Runs once for a file with no schema; tables and the index are built in one transaction,
		 * which is marked successful even if a helper swallowed an error.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.beginTransaction();
			try {
				createDb(db);
				createIndex(db);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				//noop
			} finally {
				db.endTransaction();
			}
		}

		/**
		 * Left empty, so existing files are not altered when opened.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
	
}
