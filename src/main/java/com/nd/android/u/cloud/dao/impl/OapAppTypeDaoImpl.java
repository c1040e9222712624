/*
 * Stores and reads the app center types in uu_app_type, a table with no uid column, so its rows
 * are not kept apart per user. Each method builds a Query and passes it to the shared
 * SqliteTemplate. Reads turn rows into OapAppType through AppTypeMapper, and both lookups by
 * typecode go through the private find.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.OapAppType;
import com.nd.android.u.cloud.dao.OapAppTypeDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;

import java.util.List;

/**
 * uu_app_type: the app types of the app center, shared by every user.
 */
public class OapAppTypeDaoImpl implements OapAppTypeDao {
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	/**
	 * Fills only typecode and typename; any other column of the row is ignored.
	 */
	private static final class AppTypeMapper implements RowMapper<OapAppType> {
		@Override
		public OapAppType mapRow(Cursor cursor, int rowNum) {
			OapAppType type = new OapAppType();
			type.setTypecode(cursor.getString(cursor.getColumnIndex("typecode")));
			type.setTypename(cursor.getString(cursor.getColumnIndex("typename")));
			return type;
		}
	}

	@Override
	public long insertOapAppType(OapAppType type) {
		ContentValues v = new ContentValues();
		v.put("typecode", type.getTypecode());
		v.put("typename", type.getTypename());
		Query query = new Query();
		query.into("uu_app_type").values(v);
		return sqliteTemplate.insert(query);
	}

	@Override
	public boolean deleteOapAppType() {
		Query query = new Query();
		// There is no where clause, so every stored type is removed at once, for all users alike.
		query.from("uu_app_type", null);
		return sqliteTemplate.delete(query);
	}

	@Override
	public List<OapAppType> getOapAppTypeList() {
		Query query = new Query();
		query.from("uu_app_type", null);
		return sqliteTemplate.queryForList(query, new AppTypeMapper());
	}

	@Override
	public boolean isExists(String typecode) {
		return find(typecode) != null;
	}

	/** null when the type is unknown. */
	@Override
	public String getTypenameByTypecode(String typecode) {
		OapAppType type = find(typecode);
		return type == null ? null : type.getTypename();
	}

	/**
	 * With limit 1, a typecode stored twice yields whichever row the database returns first.
	 * isExists and getTypenameByTypecode both read a null result from here as an unknown type.
	 */
	private OapAppType find(String typecode) {
		Query query = new Query();
		query.from("uu_app_type", null).where("typecode = ?", typecode).limit(1);
		return sqliteTemplate.queryForObject(query, new AppTypeMapper());
	}
}
