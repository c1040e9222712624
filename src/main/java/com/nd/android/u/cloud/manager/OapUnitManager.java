package com.nd.android.u.cloud.manager;

import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.db.DaoFactory;

import java.util.ArrayList;

/**
 * Members of a unit's departments, from the stored unit.
 */
public class OapUnitManager {
	private static final OapUnitManager instance = new OapUnitManager();

	private OapUnitManager() {
	}

	public static OapUnitManager getInstance() {
		return instance;
	}

	/**
	 * The members (with a face of their own) of the department and all departments below it, of
	 * that gender (-1: any), in random order.
	 */
	public ArrayList<Long> searchChildsDeptid(long uid, int unitid, int deptid, int gender) {
		StringBuilder depts = new StringBuilder(String.valueOf(deptid));
		addChilds(uid, deptid, depts);
		return DaoFactory.getInstance().getOapUserDao().searchUserByDeptids(uid, unitid, depts.toString(), gender);
	}

	private void addChilds(long uid, int deptid, StringBuilder depts) {
		for (OapDepart child : DaoFactory.getInstance().getOapDepartDao().searchSubDepartsByParentid(uid, deptid)) {
			if (child.getDeptid() == deptid) continue;
			depts.append(',').append(child.getDeptid());
			addChilds(uid, child.getDeptid(), depts);
		}
	}
}
