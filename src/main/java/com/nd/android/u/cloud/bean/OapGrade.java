/*
 * Holds one grade's id and name, read from a JSON object by initJSONValue, plus a checked flag
 * that the JSON never touches.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 年级.
 */
public class OapGrade implements Serializable {
	private static final long serialVersionUID = 1L;

	private int gradeid;
	private String gradename;
	/**
	 * checked starts false and stays as it is when initJSONValue runs again, so only setChecked
	 * changes it.
	 */
	private boolean checked;

	public void initJSONValue(JSONObject json) {
		gradeid = JSONObjecthelper.getInt(json, "gradeid");
		gradename = JSONObjecthelper.getString(json, "gradename");
	}

	public int getGradeid() {
		return gradeid;
	}

	public void setGradeid(int gradeid) {
		this.gradeid = gradeid;
	}

	public String getGradename() {
		return gradename;
	}

	public void setGradename(String gradename) {
		this.gradename = gradename;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
