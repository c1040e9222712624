package com.nd.android.u.cloud.business.service;

import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.business.LoadUnitPro;
import com.nd.android.u.http.HttpException;

import java.util.LinkedList;

/**
 * Loads units of the contact tree one after the other on a worker thread (LoadUnitPro), so a
 * node opened for the first time fills in without blocking the screen.
 */
public class SynLoadUnitNodeService {
	private static final SynLoadUnitNodeService instance = new SynLoadUnitNodeService();
	private final LinkedList<TreeNode> queue = new LinkedList<TreeNode>();
	private Thread worker;

	private SynLoadUnitNodeService() {
	}

	public static SynLoadUnitNodeService getInstance() {
		return instance;
	}

	/** Queues the unit node once; it is loaded in the order queued. */
	public synchronized void loadUnitNode(TreeNode node) {
		if (queue.contains(node)) {
			return;
		}
		queue.add(node);
		if (worker == null) {
			worker = new Thread() {
				@Override
				public void run() {
					TreeNode next;
					while ((next = poll()) != null) {
						try {
							LoadUnitPro.getInstance().loadUnit(next);
							next.setFirstLoader(false);
						} catch (HttpException e) {
							e.printStackTrace();
						}
					}
				}
			};
			worker.start();
		}
	}

	private synchronized TreeNode poll() {
		TreeNode node = queue.poll();
		if (node == null) {
			worker = null;
		}
		return node;
	}

	/** Drops the units not loaded yet (logout). */
	public synchronized void clear() {
		queue.clear();
	}
}
