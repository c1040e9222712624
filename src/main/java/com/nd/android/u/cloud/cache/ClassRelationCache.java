package com.nd.android.u.cloud.cache;

import com.nd.android.u.cloud.bean.OapClassRelation;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The classes each member (fid) is in, read from uu_classrelation once and kept until clear.
 */
public class ClassRelationCache {
	private static final ClassRelationCache instance = new ClassRelationCache();
	private final Map<Long, List<OapClassRelation>> cache = new HashMap<Long, List<OapClassRelation>>();

	private ClassRelationCache() {
	}

	public static ClassRelationCache getInstance() {
		return instance;
	}

	public synchronized List<OapClassRelation> getClassRelation(long fid) {
		List<OapClassRelation> list = cache.get(fid);
		if (list == null) {
			list = DaoFactory.getInstance().getOapClassRelationDao()
					.searchClassRelation(GlobalVariable.getInstance().getUid().longValue(), fid);
			cache.put(fid, list);
		}
		return list;
	}

	public synchronized void clear() {
		cache.clear();
	}
}
