/*
 * Holds one attachment's fields as a mutable bean with a getter and setter per field. Every string
 * field starts as an empty string and every number starts at zero, so an unset field reads back as
 * "" or 0 until a setter replaces it.
 */
package com.nd.weibo.buss.type.NdType;

import com.nd.weibo.buss.type.BaseType;

/**
 * 附件信息
 */
public class NdAttach  implements BaseType {

	private long id = 0;

	private String attachImg = "";
	private String attachName = "";
	private int attachScore = 0;
	private int attachDown = 0;
	/**
	 * The size is held as text rather than a number, so it is stored and returned exactly as
	 * given, with no parsing or unit conversion.
	 */
	private String attachSize = "";
	private String attachUrl = "";

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAttachImg() {
		return attachImg;
	}

	public void setAttachImg(String attachImg) {
		this.attachImg = attachImg;
	}

	public String getAttachName() {
		return attachName;
	}

	public void setAttachName(String attachName) {
		this.attachName = attachName;
	}

	public int getAttachScore() {
		return attachScore;
	}

	public void setAttachScore(int attachScore) {
		this.attachScore = attachScore;
	}

	public int getAttachDown() {
		return attachDown;
	}

	public void setAttachDown(int attachDown) {
		this.attachDown = attachDown;
	}

	public String getAttachSize() {
		return attachSize;
	}

	public void setAttachSize(String attachSize) {
		this.attachSize = attachSize;
	}

	public String getAttachUrl() {
		return attachUrl;
	}

	public void setAttachUrl(String attachUrl) {
		this.attachUrl = attachUrl;
	}

}
