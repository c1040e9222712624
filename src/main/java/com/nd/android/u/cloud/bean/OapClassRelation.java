/*
 * Holds one user's link to a class: the class id, fid and uid, a type that takes one of the
 * MASTER, STUDENT or GUARDIAN values, a privilege value and course details. Only classid, fid,
 * type and uid decide equality and hash, so privilege and course fields never tell two relations
 * apart.
 */
package com.nd.android.u.cloud.bean;

//用户与班级的关系
public class OapClassRelation {
	
	public final static int 		MASTER 	= 1; //班主任
	public final static int 		STUDENT = 2; //学生
	public final static int 		GUARDIAN= 3; //家长
	private int 					classid;
	private long 					fid;
	private int 					type;
	private long 					uid;
	private int 					privilege; //用户的权限值
	private int 					courseid;
	private String 					course_name;
	
	
	public int getCourseid() {
		return courseid;
	}
	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}
	public String getCourse_name() {
		return course_name;
	}
	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
	public long getFid() {
		return fid;
	}
	
	public int getPrivilege() {
		return privilege;
	}
	public void setFid(long fid) {
		this.fid = fid;
	}
	
	public void setPrivilege(int privilege) {
		this.privilege = privilege;
	}
	public long getUid() {
		return uid;
	}
	
	public int getClassid() {
		return classid;
	}
	
	public void setUid(long uid) {
		this.uid = uid;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	public void setClassid(int classid) {
		this.classid = classid;
	}
	
	
	/**
	 * Two relations with the same classid, fid, type and uid are equal even when privilege or
	 * course differ; a null argument fails instanceof and gives false.
	 */
	@Override
	public boolean equals(Object o){
		if(o instanceof OapClassRelation){
			OapClassRelation ocr = (OapClassRelation)o;
			return ocr.getClassid() == getClassid()
				&& ocr.getFid() == getFid()
				&& ocr.getType() == getType()
				&& ocr.getUid() == getUid();
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		int result = classid;
		// Each long is folded to an int by XOR of its high and low halves, e.g. fid 0x100000002
		// gives 1 ^ 2 = 3, keeping the hash consistent with equals over the same four fields.
		result = 31 * result + (int)(fid ^ (fid >>> 32));
		result = 31 * result + type;
		result = 31 * result + (int)(uid ^ (uid >>> 32));
		return result;
	}
}
