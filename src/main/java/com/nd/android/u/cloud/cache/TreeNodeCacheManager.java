package com.nd.android.u.cloud.cache;

import com.nd.android.u.cloud.bean.Node;
import com.nd.android.u.cloud.bean.TreeNode;

import java.util.HashMap;
import java.util.Map;

/**
 * The tree nodes of the contact tree by their Node, so that a node keeps its state (open,
 * checked, loaded) while the tree is rebuilt.
 */
public class TreeNodeCacheManager {
	private static final TreeNodeCacheManager instance = new TreeNodeCacheManager();
	private final Map<Node, TreeNode> cache = new HashMap<Node, TreeNode>();

	private TreeNodeCacheManager() {
	}

	public static TreeNodeCacheManager getInstance() {
		return instance;
	}

	public synchronized void putCache(TreeNode treeNode) {
		cache.put(treeNode.getNode(), treeNode);
	}

	public synchronized TreeNode getTreeNode(Node node) {
		return cache.get(node);
	}

	public synchronized void clear() {
		cache.clear();
	}
}
