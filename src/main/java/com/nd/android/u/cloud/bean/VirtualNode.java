package com.nd.android.u.cloud.bean;

import java.io.Serializable;

/**
 * A node of the contact tree that stands for no unit, department or class of the server: the
 * root of the user's classes (virtualId 0).
 */
public class VirtualNode implements Serializable {
	private static final long serialVersionUID = 1L;
	private int virtualId;
	private String name;

	public int getVirtualId() {
		return virtualId;
	}

	public void setVirtualId(int virtualId) {
		this.virtualId = virtualId;
		if (name == null && virtualId == 0) {
			name = "我的班级";
		}
	}

	public String getName() {
		return name;
	}
}
