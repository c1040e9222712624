/*
 * Stores and reads a user's ability tags in uu_ability through SqliteTemplate, building a fresh
 * Query for each insert, lookup and delete. TagMapper reads back the same three columns that
 * insertTagList writes, so the column names here must stay in step.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.dao.TagDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * uu_ability: the user's ability tags (tag id in column tigid).
 */
public class TagDaoImpl implements TagDao {
	/**
	 * The template fetches the database on every call (getDb), so this DAO keeps no connection
	 * open between calls.
	 */
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	private static final class TagMapper implements RowMapper<TagInfo> {
		@Override
		public TagInfo mapRow(Cursor cursor, int rowNum) {
			TagInfo tag = new TagInfo();
			tag.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
			// The column is spelled tigid both here and in insertTagList; renaming one means
			// renaming the other.
			tag.setTagid(cursor.getInt(cursor.getColumnIndex("tigid")));
			tag.setTagname(cursor.getString(cursor.getColumnIndex("tagname")));
			return tag;
		}
	}

	@Override
	public void insertTagList(ArrayList<TagInfo> list) {
		// Rows are appended, not replaced: calling this twice for one uid stores each tag twice
		// unless deleteTag(uid) ran in between. A null list throws NullPointerException, and an
		// empty one writes nothing.
		for (TagInfo tag : list) {
			ContentValues v = new ContentValues();
			v.put("uid", tag.getUid());
			v.put("tigid", tag.getTagid());
			v.put("tagname", tag.getTagname());
			Query query = new Query();
			query.into("uu_ability").values(v);
			// Each tag is inserted in its own call with no transaction, so tags written before a
			// failing one stay in the table.
			sqliteTemplate.insert(query);
		}
	}

	@Override
	public List<TagInfo> findTag(long uid) {
		Query query = new Query();
		// The uid is bound to the "?" as a parameter. Rows come back in ascending _id order, and
		// an unknown uid gives an empty list rather than null.
		query.from("uu_ability", null).where("uid = ?", uid).orderBy("_id ASC");
		return sqliteTemplate.queryForList(query, new TagMapper());
	}

	@Override
	public boolean deleteTag(long uid) {
		Query query = new Query();
		query.from("uu_ability", null).where("uid = ?", uid);
		// True only when at least one row was removed, so a user with no stored tags gives false.
		return sqliteTemplate.delete(query);
	}
}
