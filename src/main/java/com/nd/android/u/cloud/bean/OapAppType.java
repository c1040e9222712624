/*
 * Holds an application type code and name, built either empty for setters or from a server JSON
 * object whose typecode and typename keys fill the two fields.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 应用分类 (uu_app_type 的一行).
 */
public class OapAppType implements Serializable {
	private static final long serialVersionUID = 1L;

	private String typecode;
	private String typename;

	/**
	 * Leaves typecode and typename null until the setters run.
	 */
	public OapAppType() {
	}

	public OapAppType(JSONObject json) {
		typecode = JSONObjecthelper.getString(json, "typecode");
		typename = JSONObjecthelper.getString(json, "typename");
	}

	public String getTypecode() {
		return typecode;
	}

	public void setTypecode(String typecode) {
		this.typecode = typecode;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}
}
