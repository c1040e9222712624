/*
 * Groups applications under one channel, identified by the code and name given to the constructor,
 * with the application list attached later through setAppList.
 */
package com.nd.android.u.cloud.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 应用中心的一个频道 (应用分类) 及其应用.
 */
public class OapAppChannel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	/**
	 * Null until setAppList is called; getAppList returns the stored list itself, not a copy.
	 */
	private List<OapApp> appList;

	public OapAppChannel(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<OapApp> getAppList() {
		return appList;
	}

	public void setAppList(List<OapApp> appList) {
		this.appList = appList;
	}
}
