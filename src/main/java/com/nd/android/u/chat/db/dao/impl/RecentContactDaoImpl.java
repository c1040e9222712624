/*
 * Keeps one row per recent conversation of a user in uu_recentcontact. A row is identified by
 * eight columns (uid, fid, gid, classid, classType, appid, type, code), which key() turns into
 * where clauses. updateRcentContact checks that key with isExists, then either refreshes only the
 * row's time or inserts a full row. Times are written as text by format under a lock on the shared
 * formatter and read back by ContactMapper, and the lists are sorted on that time column.
 */
package com.nd.android.u.chat.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.db.Query;
import com.nd.android.u.chat.db.RowMapper;
import com.nd.android.u.chat.db.SqliteTemplate;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.chat.db.dao.RecentContactDao;
import com.nd.android.u.chat.utils.DateTimeHelper;

import java.util.Date;
import java.util.List;

/**
 * uu_recentcontact through SqliteTemplate; the time of the last message is kept as text in
 * UDatabase.DB_DATE_FORMATTER's form, latest first.
 */
public class RecentContactDaoImpl implements RecentContactDao {
	private static final String TABLE = "uu_recentcontact";
	private final SqliteTemplate sqliteTemplate = new SqliteTemplate();

	@Override
	public long insertRcentContact(Contact contact) {
		Query query = new Query();
		query.into(TABLE).values(toValues(contact));
		return sqliteTemplate.insert(query);
	}

	@Override
	public List<Contact> searchRcentContacts(long personId) {
		Query query = new Query();
		// Lists every type of recent row for the user; the overload below narrows to one type.
		query.from(TABLE, null).where("uid = ?", personId).orderBy("time DESC");
		return sqliteTemplate.queryForList(query, new ContactMapper());
	}

	@Override
	public List<Contact> searchRcentContacts(long personId, int type) {
		Query query = new Query();
		query.from(TABLE, null).where("uid = ?", personId).where("type = ?", type).orderBy("time DESC");
		return sqliteTemplate.queryForList(query, new ContactMapper());
	}

	@Override
	public void updateRcentContact(Contact contact) {
		// Upsert on the full key. An existing row has only its time changed, and its other columns
		// stay. A contact differing in any key column, code included, becomes a new row.
		if (isExists(contact.getUid(), contact.getFid(), contact.getGid(), contact.getClassid(),
				contact.getClassType(), contact.getAppid(), contact.getType(), contact.getCode())) {
			ContentValues values = new ContentValues();
			values.put("time", format(contact.getTime()));
			// key() adds the same eight conditions that isExists used, so the update touches the
			// rows it found.
			sqliteTemplate.upload(key(new Query().setTable(TABLE), contact).values(values));
		} else {
			insertRcentContact(contact);
		}
	}

	@Override
	public boolean deleteRcentContact(Contact contact) {
		// Deletes by the whole key rather than by the contact's _id.
		return sqliteTemplate.delete(key(new Query().from(TABLE), contact));
	}

	@Override
	public List<Contact> searchRecentUser(long personId) {
		return searchRcentContacts(personId, Contact.FRIENDTYPE);
	}

	@Override
	public List<Contact> searchRecentGroup(long personId) {
		Query query = new Query();
		// Types 1 to 4 are the ones this method returns as groups.
		query.from(TABLE, null).where("uid = ?", personId).where("type in (1,2,3,4)").orderBy("time DESC");
		return sqliteTemplate.queryForList(query, new ContactMapper());
	}

	@Override
	public boolean deleteRcentContacts(long personId) {
		// Clears every recent row of the user.
		return sqliteTemplate.delete(new Query().from(TABLE).where("uid = ?", personId));
	}

	@Override
	public boolean isExists(long uid, long fid, long gid, int classid, int classType, int appid, int type,
			String code) {
		// A scratch Contact lets the same key() build the condition. Only uid is selected, since
		// just the row count is read.
		Contact contact = new Contact();
		contact.setUid(uid);
		contact.setFid(fid);
		contact.setGid(gid);
		contact.setClassid(classid);
		contact.setClassType(classType);
		contact.setAppid(appid);
		contact.setType(type);
		contact.setCode(code);
		Cursor cursor = sqliteTemplate.queryForCursor(key(new Query().from(TABLE, new String[] { "uid" }), contact));
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/** The row of the contact: the table's key. */
	private static com.nd.android.u.cloud.db.Query key(com.nd.android.u.cloud.db.Query query, Contact contact) {
		// Every condition is added with where, so all eight columns must be equal for a row to
		// match.
		return query.where("uid = ?", contact.getUid()).where("fid = ?", contact.getFid())
				.where("gid = ?", contact.getGid()).where("classid = ?", contact.getClassid())
				.where("classType = ?", contact.getClassType()).where("appid = ?", contact.getAppid())
				.where("type = ?", contact.getType()).where("code = ?", contact.getCode());
	}

	/**
	 * Writes every key column plus the time; _id is left to the database.
	 */
	private static ContentValues toValues(Contact contact) {
		ContentValues values = new ContentValues();
		values.put("uid", contact.getUid());
		values.put("fid", contact.getFid());
		values.put("gid", contact.getGid());
		values.put("type", contact.getType());
		values.put("classid", contact.getClassid());
		values.put("classType", contact.getClassType());
		values.put("code", contact.getCode());
		values.put("appid", contact.getAppid());
		values.put("time", format(contact.getTime()));
		return values;
	}

	private static String format(Date time) {
		// The formatter is shared through UDatabase, so its use is serialized by locking on it. A
		// null time is written as the current time.
		synchronized (UDatabase.DB_DATE_FORMATTER) {
			return UDatabase.DB_DATE_FORMATTER.format(time == null ? new Date() : time);
		}
	}

	private static final class ContactMapper implements RowMapper<Contact> {
		@Override
		public Contact mapRow(Cursor cursor, int rowNum) {
			Contact contact = new Contact();
			contact.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			contact.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
			contact.setFid(cursor.getLong(cursor.getColumnIndex("fid")));
			contact.setGid(cursor.getLong(cursor.getColumnIndex("gid")));
			contact.setType(cursor.getInt(cursor.getColumnIndex("type")));
			contact.setClassid(cursor.getInt(cursor.getColumnIndex("classid")));
			contact.setClassType(cursor.getInt(cursor.getColumnIndex("classType")));
			contact.setCode(cursor.getString(cursor.getColumnIndex("code")));
			contact.setAppid(cursor.getInt(cursor.getColumnIndex("appid")));
			// A missing time becomes Date(0) instead of being parsed.
			String time = cursor.getString(cursor.getColumnIndex("time"));
			contact.setTime(time == null ? new Date(0) : DateTimeHelper.parseDateTimeFromSqlite(time));
			return contact;
		}
	}
}
