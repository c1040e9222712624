/*
 * Holds the founder of a circle as plain properties: uid, level, gender, validate, nickname, face
 * and signature. Nothing here reads or writes JSON, so every value arrives through a setter.
 * WeiQunInfo holds it as founderInfo.
 */
package com.nd.weibo.buss.type;

/**
 * The founder of a circle, as the circle's details carry it.
 */
public class WeiQunFounderInfo implements BaseType {

	private static final long serialVersionUID = 3178930562409283271L;

	/**
	 * The numeric fields read as 0 until they are set.
	 */
	private long uid;
	private int level;
	private int gender;
	private int validate;
	/**
	 * The strings start as "", so their getters return "" rather than null until a setter stores
	 * something else.
	 */
	private String nickName = "";
	private String face = "";
	private String signature = "";

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getValidate() {
		return validate;
	}

	public void setValidate(int validate) {
		this.validate = validate;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
