/*
 * Plain bean describing a class group, with private fields behind getters and setters that store
 * and return values unchanged.
 */
package com.nd.weibo.buss.type;

public class ClassGroupInfo implements BaseType {

	/**
	 * Numeric group-kind constants; nothing in this class compares them with any field.
	 */
	public static final int STUDENT_TEACHER_GROUP = 5;
	public static final int PARENT_TEACHER_GROUP = 6;
	
	private long gid = 0;
	/**
	 * gid1 starts at 1 while the other ids start at 0.
	 */
	private long gid1 = 1;
	private long classid = 0;
	private String gname = "";
	private int category = 0;
	private int level = 0;
	private boolean isService = false;
	private int memberNum = 0;
	private long creatorId = 0;
	private int videotype = 0;//视频类型
	private boolean isproject=false; // 项目群组
	public long getGid1() {
		return gid1;
	}

	public void setGid1(long gid1) {
		this.gid1 = gid1;
	}

	
	
	public long getGid() {
		return gid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}

	public long getClassid() {
		return classid;
	}

	public void setClassid(long classid) {
		this.classid = classid;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isService() {
		return isService;
	}

	/**
	 * setService and isService follow the bean naming for a boolean property called service.
	 */
	public void setService(boolean isService) {
		this.isService = isService;
	}

	public int getMemberNum() {
		return memberNum;
	}

	public void setMemberNum(int memberNum) {
		this.memberNum = memberNum;
	}

	
	public long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	/**
	 * @return the videotype
	 */
	public int getVideotype() {
		return videotype;
	}

	/**
	 * @param videotype the videotype to set
	 */
	public void setVideotype(int videotype) {
		this.videotype = videotype;
	}

	/**
	 * @return the isproject
	 */
	public boolean isIsproject() {
		// Returns the project-group flag, which is false by default.
		return isproject;
	}

	/**
	 * @param isproject the isproject to set
	 */
	public void setIsproject(boolean isproject) {
		this.isproject = isproject;
	}

	
	
}
