/*
 * Stores and reads group chat messages in uu_chatgrouprecord, building statements with Query and
 * running them through SqliteTemplate or a handle from UDatabase.getDb. Because some methods use
 * that handle, UDatabase.getInstance must have run first. Writes go through
 * chatGroupRecordToValues, and insert turns into an update by _id when the record already carries
 * a stored id. Reads map rows with ChatGroupRecordMapper, which prefers the integer createdatnew
 * time and falls back to the older createdat text. Paging, counting and latest-message queries
 * filter by owner uid and group key and sort by _id descending, newest first.
 */
package com.nd.android.u.chat.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.db.Query;
import com.nd.android.u.chat.db.RowMapper;
import com.nd.android.u.chat.db.SqliteTemplate;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.chat.db.dao.ChatGroupRecordDao;
import com.nd.android.u.chat.utils.DateTimeHelper;

import java.util.List;

public class ChatGroupRecordDaoImpl implements ChatGroupRecordDao {
	private static final String TAG = "ChatGroupRecordDaoImpl";
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();
	
	@Override
	public long insertChatGroupRecord(ChatGroupRecord chatrecord) {
		// Stays -1 when the record already exists and is updated instead, so a new row id comes
		// back only on the insert path.
		long id = -1;

		// A record with id 0 always counts as new; the values never include _id, so SQLite assigns
		// it by autoincrement.
		if (!isExists(chatrecord)) {
			Query query = new Query();
			query.into("uu_chatgrouprecord").values(
					chatGroupRecordToValues(chatrecord));
			id = sqliteTemplate.insert(query);
			
			Log.d(TAG, "[insertChatGroupRecord]" + id);
		} else {
			updateChatRecord(chatrecord);

		}

		return id;
	}

	@Override
	public boolean updateChatRecord(ChatGroupRecord chatrecord) {
		// Overwrites every column from chatGroupRecordToValues on the row whose _id equals the
		// record's id, including createdat reset to 0.
		return updateChatRecord(chatrecord.getId(),
				chatGroupRecordToValues(chatrecord));
	}

	public boolean updateChatRecord(int _id, ContentValues newValues) {

		Query query = new Query();
		query.setTable("uu_chatgrouprecord").where("_id=?", _id + "").values(
				newValues);
		// True only if at least one row was affected, so an id with no matching row yields false.
		return sqliteTemplate.upload(query) > 0;
	}

	@Override
	public boolean isExists(ChatGroupRecord chatrecord) {
		// Id 0 means the record was never stored, so no query is needed.
		if (chatrecord.getId() == 0) {
			return false;
		}
		boolean bl;
		Query query = new Query(UDatabase.getDb(false));
		query
				.from("uu_chatgrouprecord", null)
				.where("_id = ?", chatrecord.getId() + "");
		Cursor cursor = query.select();
		if (cursor != null && cursor.getCount() > 0) {
			bl = true;
		} else {
			bl = false;
		}
		cursor.close();
		return bl;
	}

	@Override
	public boolean isExists(int time, long msg_id, long uid_from, String msg) {
		boolean bl;
		Query query = new Query(UDatabase.getDb(false));
		query.from("uu_chatgrouprecord", null)
				.where("createdatnew = ?", time)
				.where("msgid = ?", msg_id)
				.where("uidfrom = ?", uid_from)
				.where("message = ?", msg).orderBy("_id DESC");
		Cursor cursor = query.select();
		if (cursor != null && cursor.getCount() > 0) {
			bl = true;
		} else {
			bl = false;
		}
		cursor.close();
		return bl;
	}

	/**
	 * _id, filename and filesize are not written, so inserts leave them to the table and updates
	 * leave them untouched.
	 */
	private ContentValues chatGroupRecordToValues(ChatGroupRecord chatrecord) {
		ContentValues values = new ContentValues();
		values.put("uidfrom", chatrecord.getUidFrom());
		values.put("grouptype", chatrecord.getGrouptype());
		values.put("gid", chatrecord.getGid());
		values.put("type", chatrecord.getType());
		values.put("message", chatrecord.getMessage());
		values.put("ifread", chatrecord.getIfRead());
		values.put("uid", chatrecord.getUid());
		values.put("msgseq", chatrecord.getMsgseq());

		values.put("extraflag", chatrecord.getExtraflag());
		values.put("msgid", chatrecord.getMsgid());

		// The legacy createdat is always written as 0 and the real time goes to createdatnew,
		// which the mapper reads first.
		values.put("createdat", 0) ;
		
		values.put("createdatnew", chatrecord.getCreatedAt());
		

		return values;
	}

	@Override
	public boolean deleteChatRecordByGroupKey(String groupKey, long uid) {
		Query query = new Query();
		query.from("uu_chatgrouprecord").where("uid=?", uid).where(
				"gid=?", groupKey);
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteAllChatRecord(long uid) {
		Query query = new Query();
		query.from("uu_chatgrouprecord").where("uid=?", uid);
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteChatRecordByGroupId(String msgseq) {
		Query query = new Query();
		query.from("uu_chatgrouprecord").where("msgseq = ?", msgseq);
		return sqliteTemplate.delete(query);
	}

	@Override
	public List<ChatGroupRecord> findChatGroupRecord() {
		Query query = new Query();
		query.from("uu_chatgrouprecord", null).orderBy("createdatnew DESC");
		return sqliteTemplate.queryForList(query, new ChatGroupRecordMapper());
	}

	@Override
	public List<ChatGroupRecord> findChatGroupRecords(String groupKey, long uid) {
		Query query = new Query();
		query.from("uu_chatgrouprecord", null).where("uid=?", uid).where(
				"gid=?", groupKey).orderBy("createdatnew DESC");
		return sqliteTemplate.queryForList(query, new ChatGroupRecordMapper());
	}


	@Override
	public List<ChatGroupRecord> findpageCompoundChatRecord(int pageID, int pageSize, String groupKey, long uid,int msgtype,int msgtype2) {

		// LIMIT offset,count with a zero-based page: pageID 2 and pageSize 20 give "40,20", the
		// 41st to 60th newest rows by _id.
		String limitpar = pageID * pageSize + "," + pageSize;
		Query query = new Query();
		query.from("uu_chatgrouprecord", null)
				.where("uid=?", uid)
				.where("gid=?", groupKey)
				.where("(type = " + msgtype + " or type = " + msgtype2 + ")")
				.orderBy("_id DESC").limit(limitpar);
		
		
		return sqliteTemplate.queryForList(query, new ChatGroupRecordMapper());
	}

	@Override
	public int getPageNum(int pageSize, String groupKey, long uid,int msgtype,int msgtype2) {
		int pages = 0;
		Query query = new Query();
		query.from("uu_chatgrouprecord", new String[] { "_id" })
				.where("uid =?", uid)
				.where("gid = ?", groupKey)
				.where("(type = " + msgtype + " or type = " + msgtype2 + ")");
		// Counts matching rows by loading only their _id column and reading the cursor size.
		Cursor cursor = sqliteTemplate.queryForCursor(query);
		int pageNum = 0;
		if (cursor != null) {
			pageNum = cursor.getCount();
			cursor.close();
		}
		// Ceiling division: 45 rows with pageSize 20 give 2 full pages plus 1 for the remainder, 3
		// in all. Zero rows return 0 without dividing, but pageSize 0 with rows present throws
		// ArithmeticException.
		if (pageNum > 0) {
			pages = pageNum / pageSize;
			if(pageNum % pageSize != 0){
				pages += 1;
			}
		} 
		return pages;
	}

	@Override
	public ChatGroupRecord findLastMessage(long uid, String groupKey, int msgtype) {

		String limitpar = "0,1";
		Query query = new Query();
		query.from("uu_chatgrouprecord", null).where("gid=?", groupKey).where("uid=?",uid)
				.orderBy("_id DESC").limit(limitpar);


		List<ChatGroupRecord> list = sqliteTemplate.queryForList(query,	new ChatGroupRecordMapper());
		return ((list == null || list.size() == 0) ? null : list.get(0));
	}

	@Override
	public void updateChatGroupRecordBySeq(String msgseq) {
		// Sets extraflag to the fixed value for every row with this msgseq, replacing any other
		// flag bits rather than combining with them.
		String querySql = "update uu_chatgrouprecord set extraflag=32768 where msgseq=?";
		UDatabase.getDb(true).execSQL(querySql, new Object[] { msgseq });
	}

	/**
	 * Builds a record from the current cursor row; on a null or empty cursor it returns an empty
	 * ChatGroupRecord rather than null.
	 */
	private static final class ChatGroupRecordMapper implements
			RowMapper<ChatGroupRecord> {
		@Override
		public ChatGroupRecord mapRow(Cursor cursor, int rowNum) {
			ChatGroupRecord chatrecord = new ChatGroupRecord();
			if (cursor != null && cursor.getCount() > 0) {
				chatrecord.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				chatrecord.setGroupType(cursor.getInt(cursor.getColumnIndex("grouptype")));
				chatrecord.setGid(cursor.getString(cursor.getColumnIndex("gid")));
				chatrecord.setUidFrom(cursor.getLong(cursor.getColumnIndex("uidfrom")));
				chatrecord.setType(cursor.getInt(cursor.getColumnIndex("type")));
				chatrecord.setMessage(cursor.getString(cursor.getColumnIndex("message")));
				chatrecord.setIfRead(cursor.getInt(cursor.getColumnIndex("ifread")));
				chatrecord.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
				chatrecord.setMsgseq(cursor.getString(cursor.getColumnIndex("msgseq")));
				chatrecord.setExtraflag(cursor.getInt(cursor.getColumnIndex("extraflag")));
				chatrecord.setMsgid(cursor.getLong(cursor.getColumnIndex("msgid")));
				
				// Rows stored before createdatnew existed hold its default 0, so any value that is
				// not positive falls back to parsing the createdat text with DateTimeHelper.
				int iTime = cursor.getInt(cursor.getColumnIndex("createdatnew"));
				if (iTime > 0){
					chatrecord.setCreatedAt(iTime);
				}else{
					String timeStr = cursor.getString(cursor.getColumnIndex("createdat"));
					if (timeStr != null && !"".equals(timeStr)) {
						chatrecord.setCreatedAt(DateTimeHelper.parseDateTimeFromSqlite(timeStr).getTime());
					}
				}
				
			}
			return chatrecord;

		}
	}

	
	@Override
	public List<ChatGroupRecord> findGroupMsg(long uid, String groupKey,
			int start, int count) {
		// A negative start is clamped to 0 while count passes unchanged: start -5 and count 20
		// give LIMIT "0,20".
		int cnt = start;
		if (cnt < 0) {
			cnt = 0;
		}
		String s = cnt + "," + count;

		Query query = new Query();
		try {
			query.from("uu_chatgrouprecord", null).where("uid = ?", uid)
					.where("gid = ?", groupKey)
					.where("(type = 0 or type = 20480)")
					.orderBy("_id DESC").limit(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If building the query throws, the exception is only printed and the partly built query
		// still runs.
		return sqliteTemplate.queryForList(query, new ChatGroupRecordMapper());

	}

	@Override
	public int findCountGroupMsg(long uid, String groupKey) {
		Query query = new Query();
		try {
			query.from("uu_chatgrouprecord", null).where("uid = ?", uid)
			.where("gid = ?", groupKey)
			.where("(type = 0 or type = 20480)");
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<ChatGroupRecord> list = sqliteTemplate.queryForList(query,
				new ChatGroupRecordMapper());
		return list != null ? list.size() : 0;
	}

	@Override
	public boolean updateChatRecordByMsgSeq(ChatGroupRecord chatGroupRecord) {
		
		// Without a sequence there is nothing to match on, so null or empty returns false without
		// touching the database.
		if(chatGroupRecord.getMsgseq() == null || "".equals(chatGroupRecord.getMsgseq())){
			return false;
		}
		
		return updateChatGroupRecordByMsgseq(chatGroupRecord.getMsgseq(),
				chatGroupRecordToValues(chatGroupRecord));
	}

	
	/**
	 * Overwrites every row sharing the msgseq with the full value set, including createdat 0; true
	 * only if at least one row changed.
	 */
	public boolean updateChatGroupRecordByMsgseq(String msgseq, ContentValues newValues){
		
		Query query = new Query();
		query.setTable("uu_chatgrouprecord")
				 .where("msgseq=?", msgseq)
				 .values(newValues);
		return sqliteTemplate.upload(query) > 0;
	}

}
