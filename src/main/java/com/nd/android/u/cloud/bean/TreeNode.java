package com.nd.android.u.cloud.bean;

import com.nd.android.u.cloud.cache.TreeNodeNumberCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * What the contact tree shows of a Node: its name, level, whether it is open and checked, its
 * children and how many of its users are online. Node types: 0 unit, 1 department, 3 class,
 * 4 virtual (the class root).
 */
public class TreeNode {
	private Node node;
	private String nodeName;
	private int level;
	private boolean expand;
	/** The node's children still have to be loaded. */
	private boolean firstLoader;
	/** 1: the unit's service accounts are loaded with it. */
	private int isLoadService;
	/** 1: checked. */
	private int nodeStatus;
	private int onLineCount;
	private TreeNode parent;
	private final List<TreeNode> children = new ArrayList<TreeNode>();

	/** A virtual node; setVirtualNode tells which. */
	public TreeNode() {
		node = new Node();
		node.setType(4);
	}

	public TreeNode(OapUnit unit) {
		node = new Node(unit.getUnitid(), 0, 0, 0, 0, 0, 0);
		nodeName = unit.getName();
	}

	public TreeNode(OapDepart depart) {
		node = new Node(depart.getUnitid(), depart.getDeptid(), 0, 0, 0, 1, 0);
		nodeName = depart.getDeptname();
	}

	public TreeNode(OapClass oapClass) {
		node = new Node(oapClass.getUnitid(), 0, 0, oapClass.getClassid(), 0, 3, 0);
		nodeName = oapClass.getClassname();
	}

	public void setVirtualNode(VirtualNode virtualNode) {
		node.setVirtualid(virtualNode.getVirtualId());
		nodeName = virtualNode.getName();
	}

	public Node getNode() {
		return node;
	}

	public String getNodeName() {
		return nodeName;
	}

	public int getUnitid() {
		return node.getUnitid();
	}

	public int getDeptid() {
		return node.getDeptid();
	}

	public int getType() {
		return node.getType();
	}

	/** How many users are under the node. */
	public int getCount() {
		return TreeNodeNumberCacheManager.getInstance().getUserCount(node);
	}

	public int getLevel() {
		return level;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public void setFirstLoader(boolean firstLoader) {
		this.firstLoader = firstLoader;
	}

	public int getIsLoadService() {
		return isLoadService;
	}

	public void setIsLoadService(int isLoadService) {
		this.isLoadService = isLoadService;
	}

	public int getNodeStatus() {
		return nodeStatus;
	}

	/** Checks or unchecks the node together with everything below it. */
	public void toggleChecked() {
		setStatus(nodeStatus == 1 ? 0 : 1);
	}

	private void setStatus(int status) {
		nodeStatus = status;
		for (TreeNode child : children) {
			child.setStatus(status);
		}
	}

	/** Checks or unchecks this node alone. */
	public void toggleSingleChecked() {
		nodeStatus = nodeStatus == 1 ? 0 : 1;
	}

	public int getCountOnLineUser() {
		return onLineCount;
	}

	public void setOnLineCount(int onLineCount) {
		this.onLineCount = onLineCount;
	}

	public TreeNode getParent() {
		return parent;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	/** Puts the child under this node, one level deeper. */
	public void addChild(TreeNode child) {
		if (!children.contains(child)) {
			children.add(child);
		}
		child.parent = this;
		child.level = level + 1;
	}
}
