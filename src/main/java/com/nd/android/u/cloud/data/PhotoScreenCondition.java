package com.nd.android.u.cloud.data;

import com.nd.android.u.cloud.bean.BindUser;

/**
 * The filter of the photo wall: order (0 random, 1 most flowers), gender (-1 any, 1, 2) and the
 * unit or department shown. The filter dialog edits a copy (the "new" values, the unit picked in
 * newStatus) and validateionChanage commits it, marking what changed.
 */
public class PhotoScreenCondition {
	private static final PhotoScreenCondition instance = new PhotoScreenCondition();

	/** A unit or department picked in the dialog. */
	public static class Status {
		final int unitid;
		final int deptid;
		final String nodeName;

		public Status(int unitid, int deptid, String nodeName) {
			this.unitid = unitid;
			this.deptid = deptid;
			this.nodeName = nodeName;
		}
	}

	private boolean inited;
	private int order;
	private int gender = -1;
	private int unitid;
	private int deptid;
	private String selectedNodeName;
	private int newOrder;
	private int newGender = -1;
	private Status newStatus;
	private boolean genderChange;
	private boolean orderChange;
	private boolean unitConditionChanage;
	private boolean reset;

	private PhotoScreenCondition() {
	}

	public static PhotoScreenCondition getInstance() {
		return instance;
	}

	/** Takes the default filter unless one is set already. */
	public synchronized void init() {
		if (!inited) {
			reInitValue();
		}
	}

	/** The default filter: any order and gender, the whole unit of the signed-in user. */
	public synchronized void reInitValue() {
		BindUser user = GlobalVariable.getInstance().getCurrentUser();
		inited = user != null;
		order = 0;
		gender = -1;
		unitid = user == null ? 0 : user.getUnitid();
		deptid = 0;
		selectedNodeName = user == null ? "" : user.getUnitname();
		newStatus = null;
		genderChange = orderChange = unitConditionChanage = reset = false;
	}

	public synchronized boolean isDefaultCondition() {
		BindUser user = GlobalVariable.getInstance().getCurrentUser();
		return order == 0 && gender == -1 && deptid == 0 && (user == null || unitid == user.getUnitid());
	}

	/** Starts an edit from the filter in force. */
	public synchronized void copyNewValue() {
		newOrder = order;
		newGender = gender;
	}

	/** Sets the edit to the default filter. */
	public synchronized void initNewValue() {
		BindUser user = GlobalVariable.getInstance().getCurrentUser();
		newOrder = 0;
		newGender = -1;
		newStatus = user == null ? null : new Status(user.getUnitid(), 0, user.getUnitname());
	}

	/** The unit picked in the dialog. */
	public synchronized void setUnitParam(int unitid, int deptid, String nodeName) {
		newStatus = new Status(unitid, deptid, nodeName);
	}

	/** Puts the edit in force and marks what it changed; back to the default it is a reset. */
	public synchronized void validateionChanage() {
		boolean wasDefault = isDefaultCondition();
		orderChange = newOrder != order;
		genderChange = newGender != gender;
		order = newOrder;
		gender = newGender;
		if (newStatus != null && (newStatus.unitid != unitid || newStatus.deptid != deptid)) {
			unitConditionChanage = true;
			unitid = newStatus.unitid;
			deptid = newStatus.deptid;
			selectedNodeName = newStatus.nodeName;
		}
		newStatus = null;
		reset = !wasDefault && isDefaultCondition();
	}

	public synchronized Status getNewStatus() {
		return newStatus;
	}

	public synchronized void setNewStatus(Status newStatus) {
		this.newStatus = newStatus;
	}

	public synchronized int getNewStatusUnitid() {
		return newStatus == null ? unitid : newStatus.unitid;
	}

	public synchronized int getNewStatusDeitid() {
		return newStatus == null ? deptid : newStatus.deptid;
	}

	public synchronized String getNewStatusSelectedNodeName() {
		return newStatus == null ? selectedNodeName : newStatus.nodeName;
	}

	public synchronized int getOrder() {
		return order;
	}

	public synchronized int getGender() {
		return gender;
	}

	public synchronized int getUnitid() {
		return unitid;
	}

	public synchronized int getDeptid() {
		return deptid;
	}

	public synchronized String getSelectedNodeName() {
		return selectedNodeName;
	}

	public synchronized int getNewOrder() {
		return newOrder;
	}

	public synchronized void setNewOrder(int newOrder) {
		this.newOrder = newOrder;
	}

	public synchronized int getNewGender() {
		return newGender;
	}

	public synchronized void setNewGender(int newGender) {
		this.newGender = newGender;
	}

	public synchronized boolean isGenderChange() {
		return genderChange;
	}

	public synchronized void setGenderChange(boolean genderChange) {
		this.genderChange = genderChange;
	}

	public synchronized boolean isOrderChange() {
		return orderChange;
	}

	public synchronized void setOrderChanged(boolean orderChange) {
		this.orderChange = orderChange;
	}

	public synchronized boolean isUnitConditionChanage() {
		return unitConditionChanage;
	}

	public synchronized void setUnitConditionChanage(boolean unitConditionChanage) {
		this.unitConditionChanage = unitConditionChanage;
	}

	public synchronized boolean isReset() {
		return reset;
	}

	public synchronized void setReset(boolean reset) {
		this.reset = reset;
	}
}
