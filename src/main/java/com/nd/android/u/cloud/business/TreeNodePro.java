package com.nd.android.u.cloud.business;

import com.nd.android.u.cloud.bean.Node;
import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.bean.VirtualNode;
import com.nd.android.u.cloud.cache.TreeNodeCacheManager;
import com.nd.android.u.cloud.cache.TreeNodeNumberCacheManager;
import com.nd.android.u.cloud.db.DaoFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the contact tree from the stored classes and units: one root per unit (its departments
 * below) and a root of the user's classes. The tree is a flat list of the Nodes shown, each
 * open node followed by its children; the TreeNodes are kept in TreeNodeCacheManager.
 */
public class TreeNodePro {
	private static final TreeNodePro instance = new TreeNodePro();

	private TreeNodePro() {
	}

	public static TreeNodePro getInstance() {
		return instance;
	}

	/**
	 * Adds the root of the user's classes (when he has any) to list. refresh: the classes are
	 * read again and counted anew. groupId is not used by the tree.
	 */
	public void buildClasses(List<Node> list, Long uid, int groupId, boolean refresh) {
		List<OapClass> classes = DaoFactory.getInstance().getOapClassDao().searchOapClasss(uid.longValue());
		if (classes == null || classes.isEmpty()) {
			return;
		}
		VirtualNode virtualNode = new VirtualNode();
		virtualNode.setVirtualId(0);
		TreeNode root = new TreeNode();
		root.setVirtualNode(virtualNode);
		root = cached(root, refresh);
		for (OapClass oapClass : classes) {
			root.addChild(cached(new TreeNode(oapClass), refresh));
		}
		add(root, list);
	}

	/** Adds a root for each stored unit of the user, with its departments below. */
	public void buildUnit(List<Node> list, Long uid, int groupId, boolean refresh) {
		if (refresh) {
			TreeNodeNumberCacheManager.getInstance().clear();
		}
		for (OapUnit unit : DaoFactory.getInstance().getOapUnitDao().searchUnit(uid.longValue())) {
			TreeNode root = cached(new TreeNode(unit), refresh);
			addDeparts(root, DaoFactory.getInstance().getOapDepartDao().searchDeparts(uid.longValue(), unit.getUnitid()), 0);
			add(root, list);
		}
	}

	/** Puts the departments below parentid under node, level by level. */
	void addDeparts(TreeNode node, List<OapDepart> departs, int parentid) {
		for (OapDepart depart : departs) {
			if (depart.getParentid() == parentid && depart.getDeptid() != parentid) {
				TreeNode child = cached(new TreeNode(depart), false);
				node.addChild(child);
				addDeparts(child, departs, depart.getDeptid());
			}
		}
	}

	/**
	 * The user's stored units as the unit pickers list them: each unit followed by its departments,
	 * each department by its own; each department's node is put in departOfNode with it.
	 */
	public List<TreeNode> listUnits(long uid, Map<TreeNode, OapDepart> departOfNode) {
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		for (OapUnit unit : DaoFactory.getInstance().getOapUnitDao().searchUnit(uid)) {
			TreeNode root = new TreeNode(unit);
			nodes.add(root);
			listDeparts(root, DaoFactory.getInstance().getOapDepartDao().searchDeparts(uid, unit.getUnitid()), 0, nodes,
					departOfNode);
		}
		return nodes;
	}

	private void listDeparts(TreeNode parent, List<OapDepart> departs, int parentid, List<TreeNode> nodes,
			Map<TreeNode, OapDepart> departOfNode) {
		for (OapDepart depart : departs) {
			if (depart.getParentid() == parentid && depart.getDeptid() != parentid) {
				TreeNode node = new TreeNode(depart);
				parent.addChild(node);
				nodes.add(node);
				departOfNode.put(node, depart);
				listDeparts(node, departs, depart.getDeptid(), nodes, departOfNode);
			}
		}
	}

	/** The node kept for the same Node (its state with it), or this one kept from now on. */
	private TreeNode cached(TreeNode node, boolean refresh) {
		TreeNode old = TreeNodeCacheManager.getInstance().getTreeNode(node.getNode());
		if (old != null && !refresh) {
			return old;
		}
		if (old != null) {
			node.setExpand(old.isExpand());
		}
		TreeNodeCacheManager.getInstance().putCache(node);
		return node;
	}

	private void add(TreeNode root, List<Node> list) {
		list.add(root.getNode());
		if (root.isExpand()) {
			addChildNode(root.getNode(), list, Integer.MAX_VALUE);
		}
	}

	/**
	 * Puts the children of parent right after it in list, and below each open child its own
	 * children, at most depth levels down.
	 */
	public void addChildNode(Node parent, List<Node> list, int depth) {
		TreeNode node = TreeNodeCacheManager.getInstance().getTreeNode(parent);
		int at = list.indexOf(parent);
		if (node == null || at < 0 || depth <= 0) {
			return;
		}
		for (TreeNode child : node.getChildren()) {
			if (list.contains(child.getNode())) {
				continue;
			}
			list.add(++at, child.getNode());
			if (child.isExpand()) {
				addChildNode(child.getNode(), list, depth - 1);
				at = list.indexOf(child.getNode()) + countShown(child, list);
			}
		}
	}

	private int countShown(TreeNode node, List<Node> list) {
		int count = 0;
		for (TreeNode child : node.getChildren()) {
			if (list.contains(child.getNode())) {
				count += 1 + countShown(child, list);
			}
		}
		return count;
	}
}
