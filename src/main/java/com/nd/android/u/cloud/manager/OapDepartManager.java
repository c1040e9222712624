package com.nd.android.u.cloud.manager;

import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;

/**
 * Department names around a member's department, from the stored unit (uu_depart,
 * uu_unitrelation). A name not known is "".
 */
public class OapDepartManager {
	private static final OapDepartManager instance = new OapDepartManager();

	private OapDepartManager() {
	}

	public static OapDepartManager getInstance() {
		return instance;
	}

	/** The department of the member fid, 0 when none is stored. */
	public int getDeptid(long fid) {
		OapUnitRelation rel = DaoFactory.getInstance().getOapUnitRelationDao()
				.searchUnitRelation(GlobalVariable.getInstance().getUid().longValue(), fid);
		return rel == null ? 0 : rel.getDeptid();
	}

	private OapDepart find(int deptid) {
		return deptid <= 0 ? null : DaoFactory.getInstance().getOapDepartDao()
				.searchDepartByDeptid(GlobalVariable.getInstance().getUid(), deptid);
	}

	public String getDepartNameByDeptId(int deptid) {
		OapDepart depart = find(deptid);
		return depart == null ? "" : depart.getDeptname();
	}

	/** The name of the department above it. */
	public String getParentDepartNameByDeptid(int deptid) {
		OapDepart depart = find(deptid);
		return depart == null ? "" : getDepartNameByDeptId(depart.getParentid());
	}

	/** The name of the department two levels above it. */
	public String getSuperiorDepartNameByDeptid(int deptid) {
		OapDepart depart = find(deptid);
		return depart == null ? "" : getParentDepartNameByDeptid(depart.getParentid());
	}
}
