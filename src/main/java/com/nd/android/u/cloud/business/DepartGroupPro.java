package com.nd.android.u.cloud.business;

import android.database.Cursor;

import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门群/班级群: the groups a department or class of the user's unit has, with their members
 * taken from the stored unit and classes (no server call).
 */
public class DepartGroupPro {
	private static final DepartGroupPro instance = new DepartGroupPro();

	private DepartGroupPro() {
	}

	public static DepartGroupPro getInstance() {
		return instance;
	}

	/** The groups of the departments the user is in. */
	public List<OapGroup> getDepartGroups() {
		long uid = GlobalVariable.getInstance().getUid();
		List<OapGroup> groups = new ArrayList<OapGroup>();
		for (OapDepart depart : DaoFactory.getInstance().getOapDepartDao().searchDeparts(uid)) {
			if (depart.getGid() <= 0 || !DaoFactory.getInstance().getOapUnitRelationDao()
					.isExists(uid, uid, depart.getUnitid(), depart.getDeptid())) {
				continue;
			}
			OapGroup group = new OapGroup();
			group.setUid(uid);
			group.setGid(depart.getGid());
			group.setOapDeptId(depart.getDeptid());
			group.setGroupname(depart.getDeptname());
			group.setGroupType(OapGroup.DEPARTGROUP);
			groups.add(group);
		}
		return groups;
	}

	/** Adds the members of the department to list. */
	public void getDepartGroupMember(int deptId, List<OapGroupRelation> list) {
		add("select distinct r.fid, u.username, u.gender from uu_unitrelation r left join uu_user u"
				+ " on (r.uid = u.uid and r.fid = u.fid) where r.uid = ? and r.deptid = ?", deptId, list);
	}

	/**
	 * Adds the members of the class group to list: its students (classtype 0) or guardians
	 * (classtype 1), and with withTeacher 1 its teachers too.
	 */
	public void getClassGroupMember(int classid, int withTeacher, int classtype, List<OapGroupRelation> list) {
		String types = (classtype == 0 ? "2" : "3") + (withTeacher == 1 ? ",1" : "");
		add("select distinct r.fid, u.username, u.gender from uu_classrelation r left join uu_user u"
				+ " on (r.uid = u.uid and r.fid = u.fid) where r.uid = ? and r.classid = ? and r.type in (" + types
				+ ") order by r.type", classid, list);
	}

	private void add(String sql, int id, List<OapGroupRelation> list) {
		long uid = GlobalVariable.getInstance().getUid();
		Cursor cursor = UDatabase.getDb(false).rawQuery(sql, new String[] { String.valueOf(uid), String.valueOf(id) });
		while (cursor.moveToNext()) {
			OapGroupRelation member = new OapGroupRelation();
			member.setUid(uid);
			member.setFid(cursor.getLong(0));
			member.setNickname(cursor.getString(1));
			member.setSex(cursor.getInt(2));
			member.setGrade(1);
			list.add(member);
		}
		cursor.close();
	}
}
