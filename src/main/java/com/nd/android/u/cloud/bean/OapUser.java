/*
 * Carries one contact's profile as a serializable bean, filled either field by field through the
 * setters or in one go from a server JSON object. The JSON constructor fills most fields but
 * leaves uid, studentid, course_name and courseid at their defaults, so the caller sets uid
 * itself, and initValueByStudent adds the class-mate fields afterwards. getIdentityByType turns a
 * type code into the label shown for it, and getComment picks the name to display.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 组织/班级/好友中的一个用户 (uu_user 的一行); uid 是当前登录用户, fid 是该用户.
 */
public class OapUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private long uid; // 当前登录用户
	private long fid; // 该用户的ID
	private int unitid;
	private int uap_uid;
	private String username;
	private String nickname;
	private String signature;
	private String updatetime;
	private String joindate;
	private int gender; // 1 男 2 女
	private String telephone;
	private String mobilehone;
	private String email;
	private String note; // 好友备注
	private String depts; // 所在部门, 如 [12]
	private String workid;
	private int type; // 0,1 教职工 2 学生 3 家长
	private String duty;
	private int isactive;
	private int sysavatar;
	private String unitName;
	private String birthday;
	private String site;
	private String description;
	private String fax;
	private String address;
	private String postcode;
	private String spell1; // 姓名全拼
	private String spell2; // 姓名首字母
	private String studentid;
	/**
	 * course_name and courseid are never read from JSON; only their setters fill them.
	 */
	private String course_name; // 任课名称
	private int courseid;
	private String comment;

	public OapUser() {
	}

	/** A user object of the OAP server: its "uid" is this user's id (fid). */
	public OapUser(JSONObject json) {
		// A null object leaves every field at its default (numbers 0, strings null), the same as
		// the no-argument constructor.
		if (json == null) return;
		// The uid field is not read anywhere in this constructor and stays 0 until setUid is
		// called.
		fid = JSONObjecthelper.getLong(json, "uid");
		uap_uid = JSONObjecthelper.getInt(json, "uap_uid");
		unitid = JSONObjecthelper.getInt(json, "unitid");
		username = JSONObjecthelper.getString(json, "username");
		nickname = JSONObjecthelper.getString(json, "nickname");
		signature = JSONObjecthelper.getString(json, "signature");
		updatetime = JSONObjecthelper.getString(json, "updatetime");
		joindate = JSONObjecthelper.getString(json, "joindate");
		gender = JSONObjecthelper.getInt(json, "gender");
		telephone = JSONObjecthelper.getString(json, "telephone");
		// The key read here is "mobilephone", while the field and its accessors keep the name
		// mobilehone.
		mobilehone = JSONObjecthelper.getString(json, "mobilephone");
		email = JSONObjecthelper.getString(json, "email");
		note = JSONObjecthelper.getString(json, "note");
		depts = JSONObjecthelper.getString(json, "depts");
		workid = JSONObjecthelper.getString(json, "workid");
		type = JSONObjecthelper.getInt(json, "type");
		duty = JSONObjecthelper.getString(json, "duty");
		isactive = JSONObjecthelper.getInt(json, "isactive");
		sysavatar = JSONObjecthelper.getInt(json, "sysavatar");
		// Keys and field names differ here and at address: "unitname" fills unitName and "addr"
		// fills address, so renaming a field does not change the key it reads.
		unitName = JSONObjecthelper.getString(json, "unitname");
		birthday = JSONObjecthelper.getString(json, "birthday");
		site = JSONObjecthelper.getString(json, "site");
		description = JSONObjecthelper.getString(json, "description");
		fax = JSONObjecthelper.getString(json, "fax");
		address = JSONObjecthelper.getString(json, "addr");
		postcode = JSONObjecthelper.getString(json, "postcode");
		spell1 = JSONObjecthelper.getString(json, "spell1");
		spell2 = JSONObjecthelper.getString(json, "spell2");
		// comment is read like the rest; getComment falls back to username when it comes back null
		// or empty.
		comment = JSONObjecthelper.getString(json, "comment");
	}

	/** The name of a user type: 0, 1 教师, 2 学生, 3 家长. */
	public static String getIdentityByType(int type) {
		// Only 2 and 3 have their own labels; every other value, including 0, 1 and any unknown
		// code, falls to the default, so getIdentityByType(5) gives the same label as type 1.
		switch (type) {
		case 2:
			return "学生";
		case 3:
			return "家长";
		default:
			return "教师";
		}
	}

	/** The fields a class mate carries beside the common ones. */
	public void initValueByStudent(JSONObject json) {
		// A null object changes nothing here, so type keeps whatever the JSON constructor read.
		if (json == null) return;
		studentid = JSONObjecthelper.getString(json, "studentid");
		// type is forced to 2, overwriting the value the JSON constructor read from "type".
		type = 2;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getFid() {
		return fid;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	public int getUnitid() {
		return unitid;
	}

	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

	public int getUap_uid() {
		return uap_uid;
	}

	public void setUap_uid(int uap_uid) {
		this.uap_uid = uap_uid;
	}

	/**
	 * The getter is spelled getUserName while the setter is setUsername; both use the username
	 * field.
	 */
	public String getUserName() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getJoindate() {
		return joindate;
	}

	public void setJoindate(String joindate) {
		this.joindate = joindate;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getMobilehone() {
		return mobilehone;
	}

	public void setMobilehone(String mobilehone) {
		this.mobilehone = mobilehone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getDepts() {
		return depts;
	}

	public void setDepts(String depts) {
		this.depts = depts;
	}

	public String getWorkid() {
		return workid;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public int getIsactive() {
		return isactive;
	}

	public void setIsactive(int isactive) {
		this.isactive = isactive;
	}

	public int getSysavatar() {
		return sysavatar;
	}

	public void setSysavatar(int sysavatar) {
		this.sysavatar = sysavatar;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getSpell1() {
		return spell1;
	}

	public void setSpell1(String spell1) {
		this.spell1 = spell1;
	}

	public String getSpell2() {
		return spell2;
	}

	public void setSpell2(String spell2) {
		this.spell2 = spell2;
	}

	public String getStudentid() {
		return studentid;
	}

	public void setStudentid(String studentid) {
		this.studentid = studentid;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public int getCourseid() {
		return courseid;
	}

	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}

	public String getComment() {
		// With comment null or "" and username "abc", this returns "abc"; a non-empty comment is
		// returned as is. If both are null the result is null, and an empty stored comment cannot
		// be read back through this getter.
		return comment != null && comment.length() > 0 ? comment : username;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
