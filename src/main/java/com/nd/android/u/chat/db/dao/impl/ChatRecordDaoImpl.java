/*
 * Stores and reads the chat records of uu_chatrecord for one owner uid, building each statement
 * with Query and running it through a SqliteTemplate bound to the chat database. Writes go through
 * toValues, and reads come back through ChatRecordMapper, which prefers the seconds in
 * createdatnew and falls back to the text in createdat. App messages have no columns of their own
 * for appid and code, so findApp loads the user's rows of one type and keeps those whose parsed
 * JSON body names the app. Each app method builds on that list.
 */
package com.nd.android.u.chat.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.db.Query;
import com.nd.android.u.chat.db.RowMapper;
import com.nd.android.u.chat.db.SqliteTemplate;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.chat.db.dao.ChatRecordDao;
import com.nd.android.u.chat.utils.DateTimeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * uu_chatrecord through SqliteTemplate. As for group records, the time (seconds) goes into
 * createdatnew and createdat is written 0. App messages are told apart by their JSON body.
 */
public class ChatRecordDaoImpl implements ChatRecordDao {
	private static final String TABLE = "uu_chatrecord";
	/**
	 * The one-to-one chat types. findLastMessage and deleteChatRecords both use this, so the
	 * record read as last is always among those a delete removes.
	 */
	private static final String CHAT_TYPES = "(type = 0 or type = 564 or type = 20480)";
	/**
	 * The system types shared by findLastSystemMessage and findSystemMessages, so the single
	 * record returned by the first is the head of the second's list.
	 */
	private static final String SYSTEM_TYPES = "(type in (1,3,4,65) or type between 10001 and 10009)";
	private final SqliteTemplate sqliteTemplate = new SqliteTemplate();

	@Override
	public long insertChatRecord(ChatRecord chatRecord) {
		Query query = new Query();
		query.into(TABLE).values(toValues(chatRecord));
		return sqliteTemplate.insert(query);
	}

	@Override
	public boolean isExists(int time, long msgid, long uidFrom, String msg) {
		Query query = new Query();
		// All four columns must match. Time is compared with createdatnew, the column toValues
		// fills, so a record stored with the same seconds, message id, sender and text counts as a
		// duplicate.
		query.from(TABLE, new String[] { "_id" }).where("createdatnew = ?", time).where("msgid = ?", msgid)
				.where("uidfrom = ?", uidFrom).where("message = ?", msg);
		Cursor cursor = sqliteTemplate.queryForCursor(query);
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void updateChatRecordBySeq(String msgseq) {
		// Goes straight to the writable database instead of the template, and flags every row
		// sharing this msgseq, not only the newest.
		UDatabase.getDb(true).execSQL("update uu_chatrecord set extraflag=32768 where msgseq=?",
				new Object[] { msgseq });
	}

	@Override
	public ChatRecord findLastMessage(long uid, long fid, int start) {
		// An empty or null gid picks one-to-one rows. The limit "start,1" skips start rows counted
		// from the newest _id, so start 0 gives the latest and start 2 the third latest.
		Query query = new Query();
		// ?1 is the first argument, fid, in both places
		query.from(TABLE, null).where("(uidfrom = ?1 or uidto = ?1)", fid).where("uid = ?", uid)
				.where("(gid is null or gid = '')").where(CHAT_TYPES).orderBy("_id DESC").limit(start + ",1");
		List<ChatRecord> list = sqliteTemplate.queryForList(query, new ChatRecordMapper());
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public ChatRecord findLastMessageByAPP(long uid, int type, int appid, String code) {
		// findApp orders by _id descending, so the first match is the latest; the result is null
		// when no body names the app.
		List<ChatRecord> list = findApp(uid, type, appid, code);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public ChatRecord findLastSystemMessage(long uid) {
		Query query = new Query();
		// The limit "0,1" keeps only the row with the highest _id.
		query.from(TABLE, null).where("uid = ?", uid).where(SYSTEM_TYPES).orderBy("_id DESC").limit("0,1");
		List<ChatRecord> list = sqliteTemplate.queryForList(query, new ChatRecordMapper());
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<ChatRecord> findAppMsg(int appid, String code, long uid, int start, int len) {
		// Example: five matches e5..e1, latest first, with start 1 and len 3 give subList(1,4) =
		// e4,e3,e2, reversed to e2,e3,e4. A start past the end yields an empty page. A negative
		// len makes the end index smaller than the start, and subList throws.
		List<ChatRecord> all = findApp(uid, 100, appid, code);
		// A negative start is treated as 0.
		int from = Math.max(0, start);
		List<ChatRecord> page = new ArrayList<ChatRecord>(all.subList(Math.min(from, all.size()),
				Math.min(from + len, all.size())));
		Collections.reverse(page);
		return page;
	}

	@Override
	public int findCountAppMsg(int appid, String code, long uid) {
		// Counts by loading and parsing every type-100 record of the user, since no SQL count can
		// see the JSON fields.
		return findApp(uid, 100, appid, code).size();
	}

	@Override
	public void updateReadByApp(long uid, int type, int appid, String code) {
		// One update per matching row by _id, because the app match is known only after the bodies
		// are parsed.
		for (ChatRecord record : findApp(uid, type, appid, code)) {
			ContentValues values = new ContentValues();
			values.put("ifread", 1);
			Query query = new Query();
			query.setTable(TABLE).where("_id = ?", record.getId()).values(values);
			sqliteTemplate.upload(query);
		}
	}

	@Override
	public boolean deleteReadByApp(long uid, int type, int appid, String code) {
		boolean deleted = false;
		for (ChatRecord record : findApp(uid, type, appid, code)) {
			Query query = new Query();
			query.from(TABLE).where("_id = ?", record.getId());
			// The |= operator keeps the loop going over every row instead of stopping at the first
			// success. The result is true if any delete reported a change.
			deleted |= sqliteTemplate.delete(query);
		}
		return deleted;
	}

	@Override
	public List<ChatRecord> findSystemMessages(long uid) {
		Query query = new Query();
		// The same filter as findLastSystemMessage, without a limit.
		query.from(TABLE, null).where("uid = ?", uid).where(SYSTEM_TYPES).orderBy("_id DESC");
		return sqliteTemplate.queryForList(query, new ChatRecordMapper());
	}

	@Override
	public void updateApprovalResult(int id, int approvalResult) {
		ContentValues values = new ContentValues();
		values.put("approvalResult", approvalResult);
		// Storing the answer also marks the record as read.
		values.put("ifread", 1);
		Query query = new Query();
		query.setTable(TABLE).where("_id = ?", id).values(values);
		sqliteTemplate.upload(query);
	}

	@Override
	public boolean deleteChatRecords(long uid, long fid) {
		Query query = new Query();
		// Removes only one-to-one rows of CHAT_TYPES, leaving system and app records involving the
		// same friend.
		query.from(TABLE).where("(uidfrom = ?1 or uidto = ?1)", fid).where("uid = ?", uid)
				.where("(gid is null or gid = '')").where(CHAT_TYPES);
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteChatRecordBySeq(String msgseq) {
		Query query = new Query();
		// Removes every record carrying this msgseq.
		query.from(TABLE).where("msgseq = ?", msgseq);
		return sqliteTemplate.delete(query);
	}

	/** The user's messages of the type whose body names the app, latest first. */
	private List<ChatRecord> findApp(long uid, int type, int appid, String code) {
		Query query = new Query();
		// Only uid and type are filtered in SQL. The app match happens below, so each call reads
		// all of the user's rows of that type.
		query.from(TABLE, null).where("uid = ?", uid).where("type = ?", type).orderBy("_id DESC");
		List<ChatRecord> list = new ArrayList<ChatRecord>();
		for (ChatRecord record : sqliteTemplate.queryForList(query, new ChatRecordMapper())) {
			// A body that is not a JSON object throws JSONException and is skipped, so plain text
			// of the same type never matches.
			try {
				JSONObject body = new JSONObject(record.getMessage());
				// optString gives "" for a missing code, so a null code matches a body with no
				// code or an empty one. A body without appid reads as 0.
				if (body.optInt("appid") == appid && body.optString("code").equals(code == null ? "" : code)) {
					list.add(record);
				}
			} catch (JSONException e) {
				// not an app's message
			}
		}
		return list;
	}

	/**
	 * The record's own id is not written, so the database assigns _id. createdat gets 0, and the
	 * seconds go to createdatnew.
	 */
	private static ContentValues toValues(ChatRecord record) {
		ContentValues values = new ContentValues();
		values.put("uid", record.getUid());
		values.put("uidfrom", record.getUidFrom());
		values.put("uidto", record.getUidTo());
		values.put("grouptype", record.getGroupType());
		values.put("type", record.getType());
		values.put("message", record.getMessage());
		values.put("ifread", record.getIfRead());
		values.put("msgseq", record.getMsgseq());
		values.put("gid", record.getGid());
		values.put("approvalResult", record.getApprovalResult());
		values.put("approvalType", record.getApprovalType());
		values.put("approvalStr", record.getApprovalStr());
		values.put("msgid", record.getMsgid());
		values.put("extraflag", record.getExtraflag());
		values.put("createdat", 0);
		values.put("createdatnew", record.getCreatedAt());
		return values;
	}

	private static final class ChatRecordMapper implements RowMapper<ChatRecord> {
		@Override
		public ChatRecord mapRow(Cursor cursor, int rowNum) {
			ChatRecord record = new ChatRecord();
			record.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			record.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
			record.setUidFrom(cursor.getLong(cursor.getColumnIndex("uidfrom")));
			record.setUidTo(cursor.getLong(cursor.getColumnIndex("uidto")));
			record.setGroupType(cursor.getInt(cursor.getColumnIndex("grouptype")));
			record.setType(cursor.getInt(cursor.getColumnIndex("type")));
			record.setMessage(cursor.getString(cursor.getColumnIndex("message")));
			record.setIfRead(cursor.getInt(cursor.getColumnIndex("ifread")));
			record.setMsgseq(cursor.getString(cursor.getColumnIndex("msgseq")));
			record.setGid(cursor.getString(cursor.getColumnIndex("gid")));
			record.setApprovalResult(cursor.getInt(cursor.getColumnIndex("approvalResult")));
			record.setApprovalType(cursor.getInt(cursor.getColumnIndex("approvalType")));
			record.setApprovalStr(cursor.getString(cursor.getColumnIndex("approvalStr")));
			record.setMsgid(cursor.getLong(cursor.getColumnIndex("msgid")));
			record.setExtraflag(cursor.getInt(cursor.getColumnIndex("extraflag")));
			// A positive createdatnew wins. Otherwise createdat is parsed only if its text is
			// longer than one character, so the 0 written by toValues (read back as "0") is
			// skipped and createdAt keeps its default.
			int time = cursor.getInt(cursor.getColumnIndex("createdatnew"));
			String old = cursor.getString(cursor.getColumnIndex("createdat"));
			if (time > 0) {
				record.setCreatedAt(time);
			} else if (old != null && old.length() > 1) {
				record.setCreatedAt(DateTimeHelper.parseDateTimeFromSqlite(old).getTime());
			}
			return record;
		}
	}
}
