package com.nd.android.u.cloud.business;

import android.database.Cursor;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Renews the faces shown of the signed-in user and his friends: each face whose update time on
 * the server differs from the one recorded is dropped from the cache, to be fetched again.
 */
public class SynOapImagePro {

	public void synOapImageUpdate() {
		long uid = GlobalVariable.getInstance().getUid();
		List<Long> uids = new ArrayList<Long>();
		uids.add(uid);
		Cursor cursor = UDatabase.getDb(false).rawQuery("select distinct fid from uu_friendrelation where uid = ?",
				new String[] { String.valueOf(uid) });
		while (cursor.moveToNext()) {
			uids.add(cursor.getLong(0));
		}
		cursor.close();
		for (Long fid : uids) {
			OapApplication.getmProfileHeadImageCacheManager().getHeadImageManager().validateUpdateTime(fid);
		}
	}
}
