/*
 * Saves MessageInfo beans to uu_messageinfo and reads them back. toValues builds the column values
 * for both insert and update, formatting the time with the shared UDatabase.DB_DATE_FORMATTER. The
 * read mapper parses the time with that same formatter, so the two must stay in step. After an
 * insert the new row id is kept on the bean, so a later update can find the row by _id.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.MessageInfo;
import com.nd.android.u.cloud.dao.MessageInfoDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * uu_messageinfo: the short messages the user sent, one row per send (smsid).
 */
public class MessageInfoDaoImpl implements MessageInfoDao {
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	@Override
	public long insertMessageInfo(MessageInfo info) {
		Query query = new Query();
		query.into("uu_messageinfo").values(toValues(info));
		long id = sqliteTemplate.insert(query);
		// The id is narrowed to int because the bean stores an int. From here on,
		// updateMessageInfo matches this row on _id.
		info.setId((int) id);
		return id;
	}

	/** The row is found by its id, or by (selfuid, smsid) for a message not read back yet. */
	@Override
	public boolean updateMessageInfo(MessageInfo info) {
		Query query = new Query();
		query.setTable("uu_messageinfo").values(toValues(info));
		// A bean that was never inserted or read back has an id of 0, so it falls back to the
		// (selfuid, smsid) pair.
		if (info.getId() > 0) {
			query.where("_id = ?", info.getId());
		} else {
			query.where("selfuid = ?", info.getSelfuid()).where("smsid = ?", info.getSmsid());
		}
		// upload gives a count; the result is true only when that count is above zero, so a bean
		// matching no row gives false.
		return sqliteTemplate.upload(query) > 0;
	}

	@Override
	public List<MessageInfo> searchMessageInfo(long selfuid) {
		Query query = new Query();
		// No column list is given, so every column is returned, which the mapper below needs.
		query.from("uu_messageinfo").where("selfuid = ?", selfuid).orderBy("time DESC");
		return sqliteTemplate.queryForList(query, new RowMapper<MessageInfo>() {
			@Override
			public MessageInfo mapRow(Cursor c, int rowNum) {
				MessageInfo info = new MessageInfo();
				info.setId(c.getInt(c.getColumnIndex("_id")));
				info.setMsgtype(c.getInt(c.getColumnIndex("msgtype")));
				info.setMsg(c.getString(c.getColumnIndex("msg")));
				try {
					// The shared formatter is locked while in use, since java.text formats are not
					// safe for concurrent use; toValues locks the same object.
					synchronized (UDatabase.DB_DATE_FORMATTER) {
						info.setTime(UDatabase.DB_DATE_FORMATTER.parse(c.getString(c.getColumnIndex("time"))));
					}
				} catch (ParseException e) {
					// A time that cannot be parsed becomes the epoch instead of failing the whole
					// list.
					info.setTime(new Date(0));
				}
				info.setSucnum(c.getInt(c.getColumnIndex("sucnum")));
				info.setTotalnum(c.getInt(c.getColumnIndex("totalnum")));
				info.setSendtoname(c.getString(c.getColumnIndex("sendtoname")));
				info.setReceiver_ids(c.getString(c.getColumnIndex("receiverids")));
				info.setFailednum(c.getInt(c.getColumnIndex("failednum")));
				info.setIssuccess(c.getInt(c.getColumnIndex("issuccess")));
				info.setReceiveradmit(c.getInt(c.getColumnIndex("receiveradmit")));
				info.setIsRead(c.getInt(c.getColumnIndex("isread")));
				info.setReplynum(c.getInt(c.getColumnIndex("replynum")));
				info.setSmsid(c.getString(c.getColumnIndex("smsid")));
				info.setSelfuid(c.getLong(c.getColumnIndex("selfuid")));
				return info;
			}
		});
	}

	/**
	 * _id is never put, so an insert lets SQLite assign it and an update leaves it unchanged.
	 */
	private ContentValues toValues(MessageInfo info) {
		ContentValues v = new ContentValues();
		v.put("msgtype", info.getMsgtype());
		v.put("msg", info.getMsg());
		// A message without a time is stored with the current time.
		Date time = info.getTime() == null ? new Date() : info.getTime();
		synchronized (UDatabase.DB_DATE_FORMATTER) {
			v.put("time", UDatabase.DB_DATE_FORMATTER.format(time));
		}
		v.put("sucnum", info.getSucnum());
		v.put("totalnum", info.getTotalnum());
		v.put("sendtoname", info.getSendtoname());
		v.put("receiverids", info.getReceiver_ids());
		v.put("failednum", info.getFailednum());
		v.put("issuccess", info.getIssuccess());
		v.put("receiveradmit", info.getReceiveradmit());
		v.put("isread", info.getIsRead());
		v.put("replynum", info.getReplynum());
		v.put("smsid", info.getSmsid());
		// A null selfuid is stored as 0, so that row is returned only by searchMessageInfo(0).
		v.put("selfuid", info.getSelfuid() == null ? 0L : info.getSelfuid());
		return v;
	}
}
