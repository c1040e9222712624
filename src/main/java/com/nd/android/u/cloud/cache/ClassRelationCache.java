package com.nd.android.u.cloud.cache;

/**
 * The cache of the classes each member is in. The screens read uu_classrelation directly, so it
 * keeps nothing; GlobalVariable clears it at logout.
 */
public class ClassRelationCache {
	private static final ClassRelationCache instance = new ClassRelationCache();

	private ClassRelationCache() {
	}

	public static ClassRelationCache getInstance() {
		return instance;
	}

	public synchronized void clear() {
	}
}
