/*
 * Pairs a list of OapUser entries with a display flag; the list starts null and the flag false
 * until set.
 */
package com.nd.android.u.cloud.bean;

import java.util.ArrayList;

public class OapUnBindList {
	private boolean 		isDisplay = false;
	private ArrayList<OapUser> oapUserlist = null;
	
	public boolean isDisplay() {
		return isDisplay;
	}
	public void setDisplay(boolean isDisplay) {
		this.isDisplay = isDisplay;
	}
	
	public ArrayList<OapUser> getOapUserlist() {
		return oapUserlist;
	}
	public void setOapUserlist(ArrayList<OapUser> oapUserlist) {
		this.oapUserlist = oapUserlist;
	}
	
	
}
