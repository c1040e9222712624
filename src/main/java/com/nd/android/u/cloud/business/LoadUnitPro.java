/*
 * Refreshes one unit's departments: it fetches them from the server, replaces that unit's stored
 * rows for the logged-in user, and hangs them under the given tree node.
 */
package com.nd.android.u.cloud.business;

import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.http.HttpException;

import java.util.List;

/**
 * Loads a unit of the contact tree from the server: its departments are stored (uu_depart) and
 * put under the unit's node.
 */
public class LoadUnitPro {
	private static final LoadUnitPro instance = new LoadUnitPro();

	private LoadUnitPro() {
	}

	public static LoadUnitPro getInstance() {
		return instance;
	}

	public void loadUnit(TreeNode unitNode) throws HttpException {
		long uid = GlobalVariable.getInstance().getUid();
		int unitid = unitNode.getUnitid();
		// The server call comes before the delete, so an HttpException leaves the stored
		// departments and the tree as they were.
		List<OapDepart> departs = OapRequestProcessImpl.getInstance().getUnitDeparts(unitid);
		DaoFactory.getInstance().getOapDepartDao().deleteDeparts(uid, unitid);
		// uid and unitid are set on each depart before the insert, so the rows carry the logged-in
		// user and this unit whatever the server sent.
		for (OapDepart depart : departs) {
			depart.setUid(uid);
			depart.setUnitid(unitid);
		}
		DaoFactory.getInstance().getOapDepartDao().insertDepart(departs);
		TreeNodePro.getInstance().addDeparts(unitNode, departs, 0);
	}
}
