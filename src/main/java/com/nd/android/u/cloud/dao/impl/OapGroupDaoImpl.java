/*
 * Caches the user's groups in uu_group. insertGroup first asks isExists and then either updates or
 * inserts, so it acts as an upsert without relying on a table constraint. Other reads and deletes
 * go through SqliteTemplate with GroupMapper. List reads and deletes filter on type as well as
 * uid, while findTempGroup looks up a gid across all users and types.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.dao.OapGroupDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;

import java.util.List;

/**
 * uu_group: the user's groups; the column type holds the group type (0 normal, 3 discussion...).
 */
public class OapGroupDaoImpl implements OapGroupDao {
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	/**
	 * The join permission is read from the column named joinerm. toValues writes the same name, so
	 * the two must stay matched.
	 */
	private static final class GroupMapper implements RowMapper<OapGroup> {
		@Override
		public OapGroup mapRow(Cursor cursor, int rowNum) {
			OapGroup group = new OapGroup();
			group.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
			group.setGid(cursor.getLong(cursor.getColumnIndex("gid")));
			group.setGroupname(cursor.getString(cursor.getColumnIndex("groupname")));
			group.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
			group.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
			group.setAvatar(cursor.getInt(cursor.getColumnIndex("avatar")));
			group.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
			group.setJoinperm(cursor.getInt(cursor.getColumnIndex("joinerm")));
			group.setGroupType(cursor.getInt(cursor.getColumnIndex("type")));
			group.setCreatorid(cursor.getLong(cursor.getColumnIndex("creatorid")));
			group.setNotice(cursor.getString(cursor.getColumnIndex("notice")));
			return group;
		}
	}

	/**
	 * Writes the same eleven columns that GroupMapper reads.
	 */
	private ContentValues toValues(OapGroup group) {
		ContentValues v = new ContentValues();
		v.put("uid", group.getUid());
		v.put("gid", group.getGid());
		v.put("groupname", group.getGroupName());
		v.put("imageUrl", group.getImageUrl());
		v.put("introduction", group.getIntroduction());
		v.put("avatar", group.getAvatar());
		v.put("updatetime", group.getUpdatetime());
		v.put("joinerm", group.getJoinperm());
		v.put("type", group.getGroupType());
		v.put("creatorid", group.getCreatorid());
		v.put("notice", group.getNotice());
		return v;
	}

	/** Updates the stored group of the same (uid, gid), else inserts it. */
	@Override
	public long insertGroup(OapGroup group) {
		// After an update the method returns -1, the same value an insert error gives, so -1 alone
		// does not mean failure.
		if (isExists(group.getUid(), group.getGid())) {
			updateGroup(group);
			return -1;
		}
		Query query = new Query();
		query.into("uu_group").values(toValues(group));
		return sqliteTemplate.insert(query);
	}

	@Override
	public void updateGroup(OapGroup group) {
		Query query = new Query();
		// uid and gid pick the row. The type column is rewritten with the bean's type, so an
		// update can move a group from one type to another.
		query.setTable("uu_group").where("uid = ?", group.getUid()).where("gid = ?", group.getGid())
				.values(toValues(group));
		sqliteTemplate.upload(query);
	}

	@Override
	public List<OapGroup> searchGroups(long uid, int type) {
		Query query = new Query();
		query.from("uu_group", null).where("uid = ?", uid).where("type = ?", type).orderBy("gid ASC");
		return sqliteTemplate.queryForList(query, new GroupMapper());
	}

	@Override
	public boolean deleteGroups(long uid, int type) {
		Query query = new Query();
		query.from("uu_group", null).where("uid = ?", uid).where("type = ?", type);
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteGroup(long uid, long gid, int type) {
		Query query = new Query();
		query.from("uu_group", null).where("uid = ?", uid).where("gid = ?", gid).where("type = ?", type);
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean isExists(long uid, long gid) {
		Query query = new Query();
		// Selects only gid and maps it to a Long, so a non-null result means at least one row
		// matched.
		query.from("uu_group", new String[] { "gid" }).where("uid = ?", uid).where("gid = ?", gid);
		return sqliteTemplate.queryForObject(query, new RowMapper<Long>() {
			@Override
			public Long mapRow(Cursor cursor, int rowNum) {
				return cursor.getLong(0);
			}
		}) != null;
	}

	/** The stored group of any type with this gid (its callers pass a gid), or null. */
	@Override
	public OapGroup findTempGroup(long gid) {
		Query query = new Query();
		// There is no uid or type filter; limit 1 picks one row when several users have stored the
		// group.
		query.from("uu_group", null).where("gid = ?", gid).limit(1);
		return sqliteTemplate.queryForObject(query, new GroupMapper());
	}
}
