/*
 * Identifies one node in an organisation tree, where type says which ids matter: unit, department,
 * position, class or virtual class. equals compares only the ids that belong to that type.
 * hashCode returns type alone, so equal nodes always hash alike. The full constructor stamps the
 * node with the current user's id, taken from the GlobalVariable singleton.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.cloud.data.GlobalVariable;

import java.io.Serializable;

/**
 * 类似树型的组织架构的节点对象
 */
public class Node implements Serializable {
	private static final long serialVersionUID = 1L;
	private long uid;			//用户id
	private int unitid;         //单位id 对应type = 0
	private int deptid;			//部门 对应type = 1
	private long fid;            //人员 fid = 0  职务 fid>0 对应type =  2
	private int classid;		//班级 desc:班级
	private int virtualid;		//虚班 desc:虚班	
	private int userCount;      //节点下的用户数
	private int type;			// 0 :部门       1：子部门        2：职务       3：班级       4：虚班
	private int classType;
	
	public Node() {
	}
	
	/**
	 * uid is taken from GlobalVariable when the node is built, not from an argument, and userCount
	 * starts at 0.
	 */
	public Node(int unitid, int deptid, long fid, int classid, int virtualid, int type, int classType) {
		uid = GlobalVariable.getInstance().getUid();
		this.unitid = unitid;
		this.deptid = deptid;
		this.fid = fid;
		this.type = type;
		this.classid = classid;
		this.virtualid = virtualid;
		this.classType = classType;
	}

	public int getUnitid() {
		return unitid;
	}

	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

	public int getDeptid() {
		return deptid;
	}

	public void setDeptid(int deptid) {
		this.deptid = deptid;
	}

	public long getFid() {
		return fid;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof Node) {
			Node node = (Node) o;
			if(node.type != type) {
				return false;
			}
			// Type 2 compares fid, deptid, classType and classid, and type 4 compares virtualid
			// and classid. uid and userCount never take part. A type outside 0 to 4 falls out of
			// the switch and returns false.
			switch(type) {
			case 0:
				return unitid == node.unitid;
			case 1:
				return deptid == node.deptid;
			case 2:
				return (fid == node.fid && deptid == node.deptid
						&& classType == node.classType && classid == node.classid);
			case 3:
				return classid == node.classid;
			case 4:
				return virtualid == node.virtualid && classid == node.classid;
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		// classType, uid and userCount are not included.
		return String.format("unitid=%s,deptid=%s,fid=%s,classid=%s,virtualid=%s,type=%s", unitid, deptid, fid, classid, virtualid, type);
	}
	
	@Override
	public int hashCode() {
		// Equal nodes always share a type, so this stays consistent with equals; every node of one
		// type gets the same hash.
		return type ;//相同类型的对象
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public void setVirtualid(int virtualid) {
		this.virtualid = virtualid;
	}

	public int getVirtualid() {
		return virtualid;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
	
}
