package com.nd.android.u.cloud.business.service;

/**
 * The contact tree's unit loading service. GlobalVariable loads a unit as it builds the tree
 * (LoadUnitPro), so nothing waits here; the service is made at the start and cleared at logout.
 */
public class SynLoadUnitNodeService {
	private static final SynLoadUnitNodeService instance = new SynLoadUnitNodeService();

	private SynLoadUnitNodeService() {
	}

	public static SynLoadUnitNodeService getInstance() {
		return instance;
	}

	/** Nothing is queued, so there is nothing to drop (logout). */
	public synchronized void clear() {
	}
}
