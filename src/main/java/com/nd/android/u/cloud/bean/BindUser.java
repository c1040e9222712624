/*
 * Keeps a user's identity within one unit: server profile fields, unit fields and local flags. The
 * JSON constructor fills the server fields. updateUser copies the same set, except uid, from a
 * fresher object, and save hands the whole object to the user-info DAO. Unit short name, code and
 * type, isadmin, friend_updatetime, the isget and receivegroupmsg flags and tag change only
 * through setters. So building a copy from JSON, passing it to updateUser on the stored object and
 * then calling save refreshes the profile while those values stay as they were.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一个绑定身份 (uu_userInfo 的一行): 登录账号在某单位中的用户.
 */
public class BindUser implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * uid is read from JSON but never copied by updateUser, so an object keeps its own uid even
	 * when refreshed from a copy that carries another one.
	 */
	private long uid;
	private String username;
	/**
	 * type is kept as the raw int from JSON; its codes are not interpreted here.
	 */
	private int type;
	private String workid;
	private String studentid;
	private String duty;
	private String mobilephone;
	private String email;
	/**
	 * unitid is an int here while uid is a long; unitname comes from JSON, but unitshortname,
	 * unitcode and unittype below do not.
	 */
	private int unitid;
	private String unitname;
	private String unitshortname;
	private String unitcode;
	private int unittype;
	private int deporcassid; // 部门或班级ID
	/**
	 * isadmin is never set from JSON or by updateUser; only setIsadmin changes it.
	 */
	private int isadmin;
	/**
	 * uap_uid is an int, not a long like uid, and is read from its own JSON key.
	 */
	private int uap_uid;
	private String nickname;
	private String joindate;
	private String telephone;
	private String signature;
	/**
	 * updatetime is a long taken from JSON and again by updateUser, while friend_updatetime below
	 * is set only through its setter.
	 */
	private long updatetime;
	private long friend_updatetime;
	/**
	 * isactive and sysavatar are raw ints from JSON, copied again by updateUser.
	 */
	private int isactive;
	private int sysavatar;
	private String gender;
	private String birthday;
	private String blood;
	private String site;
	private String description;
	private String fax;
	private String addr;
	private String postcode;
	/**
	 * isgetextinfo, isgetall and receivegroupmsg are int flags that start at 0; the JSON
	 * constructor and updateUser leave them alone.
	 */
	private int isgetextinfo;
	private int isgetall;
	private int receivegroupmsg;
	private boolean tag; // 列表中是否选中

	/**
	 * Leaves every field at its Java default, so numbers are 0, strings null and tag false until
	 * setters fill them.
	 */
	public BindUser() {
	}

	/** A bound user object of the OAP server (the columns of uu_userInfo by name). */
	public BindUser(JSONObject json) {
		// A null object returns at once, giving the same all-default state as the empty
		// constructor.
		if (json == null) return;
		// updateUser copies every key read here except uid, so a copy built this way carries
		// exactly the values updateUser moves over.
		uid = JSONObjecthelper.getLong(json, "uid");
		username = JSONObjecthelper.getString(json, "username");
		type = JSONObjecthelper.getInt(json, "type");
		workid = JSONObjecthelper.getString(json, "workid");
		studentid = JSONObjecthelper.getString(json, "studentid");
		duty = JSONObjecthelper.getString(json, "duty");
		mobilephone = JSONObjecthelper.getString(json, "mobilephone");
		email = JSONObjecthelper.getString(json, "email");
		unitid = JSONObjecthelper.getInt(json, "unitid");
		unitname = JSONObjecthelper.getString(json, "unitname");
		deporcassid = JSONObjecthelper.getInt(json, "deporcassid");
		uap_uid = JSONObjecthelper.getInt(json, "uap_uid");
		nickname = JSONObjecthelper.getString(json, "nickname");
		joindate = JSONObjecthelper.getString(json, "joindate");
		telephone = JSONObjecthelper.getString(json, "telephone");
		signature = JSONObjecthelper.getString(json, "signature");
		updatetime = JSONObjecthelper.getLong(json, "updatetime");
		isactive = JSONObjecthelper.getInt(json, "isactive");
		sysavatar = JSONObjecthelper.getInt(json, "sysavatar");
		gender = JSONObjecthelper.getString(json, "gender");
		birthday = JSONObjecthelper.getString(json, "birthday");
		blood = JSONObjecthelper.getString(json, "blood");
		site = JSONObjecthelper.getString(json, "site");
		description = JSONObjecthelper.getString(json, "description");
		fax = JSONObjecthelper.getString(json, "fax");
		addr = JSONObjecthelper.getString(json, "addr");
		postcode = JSONObjecthelper.getString(json, "postcode");
	}

	/** Writes this user back to uu_userInfo. */
	public void save() {
		// Passes this object itself, local flags and tag included, to updateUserInfo on the DAO
		// from DaoFactory.getInstance().
		DaoFactory.getInstance().getUserInfoDAO().updateUserInfo(this);
	}

	/**
	 * Takes the server's fields of a fresh copy of the same user; the local flags (isgetall,
	 * isgetextinfo, receivegroupmsg, friend_updatetime) stay.
	 */
	public void updateUser(BindUser user) {
		// user must not be null, because reading its first field would throw NullPointerException.
		// Besides the local flags, the copy's unitshortname, unitcode, unittype, isadmin and tag
		// are also ignored.
		username = user.username;
		type = user.type;
		workid = user.workid;
		studentid = user.studentid;
		unitid = user.unitid;
		unitname = user.unitname;
		deporcassid = user.deporcassid;
		uap_uid = user.uap_uid;
		nickname = user.nickname;
		signature = user.signature;
		sysavatar = user.sysavatar;
		gender = user.gender;
		birthday = user.birthday;
		blood = user.blood;
		site = user.site;
		description = user.description;
		telephone = user.telephone;
		mobilephone = user.mobilephone;
		email = user.email;
		fax = user.fax;
		addr = user.addr;
		postcode = user.postcode;
		joindate = user.joindate;
		duty = user.duty;
		isactive = user.isactive;
		// updatetime is overwritten with the copy's value even if that value is older; no
		// comparison is made here.
		updatetime = user.updatetime;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getWorkid() {
		return workid;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
	}

	public String getStudentid() {
		return studentid;
	}

	public void setStudentid(String studentid) {
		this.studentid = studentid;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getUnitid() {
		return unitid;
	}

	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

	public String getUnitname() {
		return unitname;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}

	public String getUnitshortname() {
		return unitshortname;
	}

	public void setUnitshortname(String unitshortname) {
		this.unitshortname = unitshortname;
	}

	public String getUnitcode() {
		return unitcode;
	}

	public void setUnitcode(String unitcode) {
		this.unitcode = unitcode;
	}

	public int getUnittype() {
		return unittype;
	}

	public void setUnittype(int unittype) {
		this.unittype = unittype;
	}

	public int getDeporcassid() {
		return deporcassid;
	}

	public void setDeporcassid(int deporcassid) {
		this.deporcassid = deporcassid;
	}

	public int getIsadmin() {
		return isadmin;
	}

	public void setIsadmin(int isadmin) {
		this.isadmin = isadmin;
	}

	public int getUap_uid() {
		return uap_uid;
	}

	public void setUap_uid(int uap_uid) {
		this.uap_uid = uap_uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getJoindate() {
		return joindate;
	}

	public void setJoindate(String joindate) {
		this.joindate = joindate;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public long getFriend_updatetime() {
		return friend_updatetime;
	}

	public void setFriend_updatetime(long friend_updatetime) {
		this.friend_updatetime = friend_updatetime;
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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBlood() {
		return blood;
	}

	public void setBlood(String blood) {
		this.blood = blood;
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

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public int getIsgetextinfo() {
		return isgetextinfo;
	}

	public void setIsgetextinfo(int isgetextinfo) {
		this.isgetextinfo = isgetextinfo;
	}

	public int getIsgetall() {
		return isgetall;
	}

	public void setIsgetall(int isgetall) {
		this.isgetall = isgetall;
	}

	public int getReceivegroupmsg() {
		return receivegroupmsg;
	}

	public void setReceivegroupmsg(int receivegroupmsg) {
		this.receivegroupmsg = receivegroupmsg;
	}

	/**
	 * tag starts false and neither the JSON constructor nor updateUser sets it, so a refreshed
	 * object keeps its selection state.
	 */
	public boolean isTag() {
		return tag;
	}

	public void setTag(boolean tag) {
		this.tag = tag;
	}
}
