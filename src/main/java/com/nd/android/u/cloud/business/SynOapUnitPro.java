package com.nd.android.u.cloud.business;

import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 组织同步: fetches the signed-in user's unit (its details, departments and members) and
 * replaces what is stored of it (uu_unit, uu_depart, uu_user, uu_unitrelation).
 */
public class SynOapUnitPro {

	/** Syncs the unit of user uid; false when the server could not be asked. */
	public boolean initOapUnit(long uid) {
		BindUser user = GlobalVariable.getInstance().getCurrentUser();
		if (user == null) {
			return false;
		}
		try {
			synUnit(uid, user.getUnitid());
			return true;
		} catch (HttpException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The first full load of the unit of the signed-in user. */
	public void loadOapUnit() {
		initOapUnit(GlobalVariable.getInstance().getUid());
	}

	private void synUnit(long uid, int unitid) throws HttpException {
		OapRequestProcessImpl com = OapRequestProcessImpl.getInstance();
		List<OapUnit> units = com.searchDetail(unitid);
		List<OapDepart> departs = com.getUnitDeparts(unitid);
		List<OapUser> users = com.getUnitUsers(unitid, uid);

		DaoFactory dao = DaoFactory.getInstance();
		dao.getOapUnitDao().deleteUnit(uid, unitid);
		for (OapUnit unit : units) {
			unit.setUid(uid);
			dao.getOapUnitDao().insertUnit(unit);
		}
		dao.getOapDepartDao().deleteDeparts(uid, unitid);
		for (OapDepart depart : departs) {
			depart.setUid(uid);
			depart.setUnitid(unitid);
		}
		dao.getOapDepartDao().insertDepart(departs);
		dao.getOapUserDao().insertUser(users);
		List<OapUnitRelation> relations = new ArrayList<OapUnitRelation>();
		for (OapUser user : users) {
			for (int deptid : deptids(user.getDepts())) {
				OapUnitRelation rel = new OapUnitRelation();
				rel.setUid(uid);
				rel.setUnitid(unitid);
				rel.setDeptid(deptid);
				rel.setFid(user.getFid());
				rel.setUpdatetime(user.getUpdatetime());
				relations.add(rel);
			}
		}
		for (OapUnitRelation old : dao.getOapUnitRelationDao().searchUnitRelation(uid, unitid)) {
			dao.getOapUnitRelationDao().deleteUnitRelation(uid, old.getFid(), unitid);
		}
		dao.getOapUnitRelationDao().insertUnitRelation(relations);
	}

	/** The department ids of a depts text such as "[3,7]". */
	private static List<Integer> deptids(String depts) {
		List<Integer> list = new ArrayList<Integer>();
		if (depts == null || depts.length() == 0) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(depts);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getInt(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
