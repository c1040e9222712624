package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.dao.HeadImageDao;
import com.nd.android.u.cloud.db.UDatabase;

/**
 * uu_header: when each user's portrait last changed, so cached faces can be refreshed.
 */
public class HeadImageDaoImpl implements HeadImageDao {

	@Override
	public void updateHeadImage(long uid) {
		ContentValues v = new ContentValues();
		v.put("uid", uid);
		v.put("updatetime", System.currentTimeMillis());
		UDatabase.getDb(true).insertWithOnConflict("uu_header", null, v,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
