/*
 * Synchronizes the current user's classes and the students, guardians and teachers of each class
 * from the server into the local database. A full load fetches the class list, replaces the stored
 * classes and class relations for the given uid, then loads the three member kinds for every
 * class. An incremental sync pages through class changes newer than the stored maximum update
 * time. It removes deleted classes from the caller's list and refreshes changed ones before
 * reloading members. The full class fetch and each member fetch are retried up to COUNT times on
 * HttpException, and getClassCourse reads the stored relations back into a display string.
 */
package com.nd.android.u.cloud.business;

import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.bean.OapClassRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SynOapClassPro {

	/**
	 * Number of attempts for each retried fetch; the retry counters only advance on HttpException,
	 * so a successful call leaves the loop at once.
	 */
	private static final int COUNT = 3;
	private static SynOapClassPro instance = new SynOapClassPro();

	public static SynOapClassPro getInstance() {
		return instance;
	}

	/**
	 * Returns true whenever a current user is set, whether or not any fetch succeeded, because
	 * loadOapClass reports no result.
	 */
	public boolean initOapClassInfo(int unitid, long uid) {

		boolean isChange = false;
		if (GlobalVariable.getInstance().getCurrentUser() != null) {

			loadOapClass(uid);

			isChange = true;

		}

		return isChange;

	}

	/**
	 * 获取班级
	 */
	public void loadOapClass(long uid) {

		List<OapClass> list = null;
		// With no current user or a unit id of 0 the fetch is skipped, list stays null and no
		// members are loaded either.
		if (GlobalVariable.getInstance().getCurrentUser() != null&& GlobalVariable.getInstance().getCurrentUser().getUnitid() != 0) {
			// 失败时最多重试 COUNT 次
			for (int i = 0; i < COUNT;) {
				try {
					list = OapComFactory.getInstance().getOapClassCom().getOapClasses(GlobalVariable.getInstance().getCurrentUser().getUnitid(), -1, uid);

					// Old classes and all class relations for the uid are deleted only after a
					// successful fetch; after COUNT failures the database keeps its previous
					// content. The relations are rebuilt per type by the member loaders below.
					DaoFactory.getInstance().getOapClassDao().deleteOapClass(uid);
					DaoFactory.getInstance().getOapClassRelationDao().deleteClassRelation(uid);
					DaoFactory.getInstance().getOapClassDao().insertOapClass(list);
					break;

				} catch (HttpException e) {

					e.printStackTrace();
					i++;
				}
			}

		}

		// Read again after the retry branch so the member loaders get a unit id; 0 is passed when
		// no user is set.
		int unitid = (GlobalVariable.getInstance().getCurrentUser() == null) ? 0 : GlobalVariable.getInstance().getCurrentUser().getUnitid();
		if(list!=null){
			for (OapClass oapClass : list) {
				// Each loader deletes and reinserts only its own relation type for this class, so
				// the three calls do not overwrite each other.
				loadOapClassStudend(unitid, oapClass.getClassid(),uid);
				loadOapClassGuardian(unitid, oapClass.getClassid(),uid);
				loadOapClassMasters(unitid, oapClass.getClassid(),uid);
			}
		}

	}

	/**
	 * Incremental sync that edits the caller's list in place. Returns true once any page comes
	 * back non-null. A 405 status is rethrown; any other HttpException stops paging but still lets
	 * updateClassList handle the ids gathered so far.
	 */
	public boolean synUpdateClass(List<OapClass> list, int unitid, long uid) throws HttpException {

		boolean isChange = false;
		List<Integer> updateList = new ArrayList<Integer>();

		try {
			int maxtime = 0;
			// 获取getMaxUpdatetime的
			maxtime = DaoFactory.getInstance().getOapClassDao().getMaxUpdatetime(uid);
			boolean flg = true;
			// sum starts at 1 so the loop runs at least once, then takes the server's total. For
			// example, a total of 25 with pages of 10 gives index 0, 10, 20 and then 30, which
			// ends the loop.
			int sum = 1;
			int index = 0;
			// 循环增量更新班级列表
			while (index < sum && flg) {
				JSONObject json = OapComFactory.getInstance().getOapClassCom().getClassListUpdate(unitid, maxtime, index, -1);
				if (json != null) {
					if (!isChange) {
						isChange = true;
					}
					
					sum=JSONObjecthelper.getInt(json, "total");
					JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "classes");
					if (jsonarray != null && jsonarray.length() != 0) {
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, i);
							if (jsontemp != null) {
								// type为1表示删除，其他表示需要更新
								int type = JSONObjecthelper.getInt(jsontemp, "type");
								int id=JSONObjecthelper.getInt(jsontemp, "id");
								// Deletions act on the list and database at once, while other
								// change types are collected so their full details are fetched
								// after paging ends.
								if (type == 1) {
									// 删除班级
									deleteClass(list,id);
								} else {
									updateList.add(JSONObjecthelper.getInt(jsontemp, "id"));
								}
							}
							
						}
						// The offset advances by the number of entries actually returned; an empty
						// or missing page clears flg and stops the loop even when index is still
						// below sum.
						index = index + jsonarray.length();
					} else {
						flg = false;
					}
				} else {
					flg = false;
				}

			}
		} catch (HttpException ex) {
			switch (ex.getStatusCode()) {
			case 405:
				throw ex;
			default:
				ex.printStackTrace();
				break;
			}
		}

		// 更新班级详细信息
		updateClassList(list, updateList, uid);
		return isChange;
	}

	/**
	 * 从列表中删除班级
	 * 
	 * @param classid
	 */
	private static void deleteClass(List<OapClass> oapclasslist, int classid) {
		// Only the first class with a matching id is removed, and its row is deleted using that
		// class's own uid; an id not present in the list changes neither the list nor the
		// database.
		if (oapclasslist != null) {
			OapClass oapclass;
			for (int i = 0; i < oapclasslist.size(); i++) {
				oapclass = oapclasslist.get(i);
				// 找到要删除的班级
				if (oapclass.getClassid() == classid) {
					// The break right after the removal keeps the loop from reading the shifted
					// indices.
					oapclasslist.remove(oapclass);
					DaoFactory.getInstance().getOapClassDao().deleteOapClass(oapclass.getUid(), oapclass.getClassid());
					break;
				}
			}
		}
	}

	/**
	 * 更新班级详细列表
	 * 
	 * @param updateList
	 */
	private void updateClassList(List<OapClass> list, List<Integer> updateList, long uid) {
		// 空的话直接返回
		if (list == null || updateList == null || updateList.size() == 0) {
			// Returning here also skips the member reload below, so members are refreshed only
			// when at least one class changed.
			return;
		}

		OapClass oapclass;
		for (Integer classid : updateList) {
			try {
				// A changed class whose id is not already in list is fetched but neither added to
				// the list nor stored.
				oapclass = OapComFactory.getInstance().getOapClassCom().getOapClass(classid);
				oapclass.setUid(uid);
				for (int i = 0; i < list.size(); i++) {
					OapClass classtemp = list.get(i);
					// Replacing at the same index keeps the list order unchanged.
					if (classtemp.getClassid() == oapclass.getClassid()) {
						// 删除旧班级
						list.remove(i);
						// 添加新班级
						list.add(i, oapclass);
						// 更新数据库
						DaoFactory.getInstance().getOapClassDao().updateOapClass(oapclass);
						break;
					}
				}
			} catch (HttpException e) {
				// 403 and 404 are ignored silently and other statuses are printed; either way the
				// loop moves on to the next id.
				switch (e.getStatusCode()) {
				case 403:// 无权限操作
				case 404:

					break;

				default:
					e.printStackTrace();
					break;
				}

			}

		}

		int unitid = (GlobalVariable.getInstance().getCurrentUser() == null) ? 0 : GlobalVariable.getInstance().getCurrentUser().getUnitid();
		// Members are reloaded for every class in the list, not only for the changed ones.
		for (OapClass oapClass : list) {
			loadOapClassStudend(unitid, oapClass.getClassid(),uid);
			loadOapClassGuardian(unitid, oapClass.getClassid(),uid);
			loadOapClassMasters(unitid, oapClass.getClassid(),uid);
		}

	}

	/**
	 * 获取班级同学
	 * 
	 * @param clssid
	 * @return
	 */
	public List<OapUser> loadOapClassStudend(int unitid, int clssid, long uid) {

		// Users of type 3 skip the student load and get null back instead of a list.
		if (GlobalVariable.getInstance().getCurrentUser() != null && GlobalVariable.getInstance().getCurrentUser().getType() == 3) {
			return null;
		}

		List<OapUser> list = null;
		List<OapUser> mlist = new ArrayList<OapUser>();
		for (int i = 0; i < COUNT;) {
			try {
				list = OapComFactory.getInstance().getOapClassCom().getOapClassMembers(unitid, clssid,uid);
				break;
			} catch (HttpException e) {
				e.printStackTrace();
				i++;
			}
		}

		// The delete runs even when every attempt failed, so a failed fetch leaves this class with
		// no stored student relations.
		DaoFactory.getInstance().getOapClassRelationDao().deleteClassRelation(uid, clssid, 2);
		// One relation object is reused for all inserts, with fid and type overwritten before each
		// one.
		OapClassRelation cm = new OapClassRelation();

		cm.setUid(uid);
		cm.setClassid(clssid);
		if (list != null) {
			DaoFactory.getInstance().getOapUserDao().insertFriend(list);
			mlist.addAll(list);

			for (OapUser oapuser : list) {
				cm.setFid(oapuser.getFid());
				cm.setType(2);
				DaoFactory.getInstance().getOapClassRelationDao().insertClassRelation(cm);
			}
		}

		// mlist is returned instead of list, so the caller gets an empty list rather than null
		// when the fetch failed.
		return mlist;
	}

	/**
	 * 获取班级老师
	 * 
	 * @param uid
	 */
	public void loadOapClassMasters(int unitid, int classid, long uid) {
		List<OapUser> list = null;

		for (int i = 0; i < COUNT;) {
			try {
				list = OapComFactory.getInstance().getOapClassCom().getClassSource(unitid, classid,uid);
				break;
			} catch (HttpException e) {
				e.printStackTrace();
				i++;
			}
		}

		// Teacher relations use type 1 and are cleared even if the fetch failed; each inserted row
		// also carries the teacher's course id and name.
		DaoFactory.getInstance().getOapClassRelationDao().deleteClassRelation(uid, classid, 1);
		OapClassRelation cm = new OapClassRelation();

		cm.setUid(uid);
		cm.setClassid(classid);
		if (list != null) {
			DaoFactory.getInstance().getOapUserDao().insertFriend(list);
			for (OapUser oapuser : list) {
				cm.setCourse_name(oapuser.getCourse_name());
				cm.setCourseid(oapuser.getCourseid());
				cm.setCourse_name(oapuser.getCourse_name());
				cm.setFid(oapuser.getFid());
				cm.setCourseid(oapuser.getCourseid());
				cm.setType(1);
				DaoFactory.getInstance().getOapClassRelationDao().insertClassRelation(cm);
			}
		}

	}

	/**
	 * 获取班级家长
	 * 
	 * @param uid
	 */
	public void loadOapClassGuardian(int unitid, int classid, long uid) {

		// Users of type 2 skip the guardian load entirely, leaving any stored guardian relations
		// in place.
		if (GlobalVariable.getInstance().getCurrentUser() != null && GlobalVariable.getInstance().getCurrentUser().getType() == 2) {
			return;
		}

		List<OapUser> list = null;

		for (int i = 0; i < COUNT;) {
			try {
				list = OapComFactory.getInstance().getOapClassCom().getGuardian(unitid, classid,uid);
				break;
			} catch (HttpException e) {
				e.printStackTrace();
				i++;
			}
		}

		// Guardian relations use type 3 and are cleared whether or not the fetch succeeded.
		DaoFactory.getInstance().getOapClassRelationDao().deleteClassRelation(uid, classid, 3);
		OapClassRelation cm = new OapClassRelation();

		cm.setUid(uid);
		cm.setClassid(classid);
		if (list != null) {

			DaoFactory.getInstance().getOapUserDao().insertFriend(list);
			for (OapUser oapuser : list) {
				cm.setCourse_name(oapuser.getCourse_name());
				cm.setCourseid(oapuser.getCourseid());
				cm.setCourse_name(oapuser.getCourse_name());
				cm.setFid(oapuser.getFid());
				cm.setType(3);
				DaoFactory.getInstance().getOapClassRelationDao().insertClassRelation(cm);
			}
		}
	}
	
	/**
	 * For each relation between the global uid and fid whose class is stored and whose course name
	 * is neither empty nor the text "null", appends "classname-course老师;". For example, class A
	 * and course Math give "A-Math老师;". The result is "" when there are no relations or none
	 * qualify.
	 */
	public String getClassCourse(long fid) {
		StringBuffer classCourseStr = new StringBuffer();
		List<OapClassRelation> list = DaoFactory.getInstance().getOapClassRelationDao().searchClassRelation(GlobalVariable.getInstance().getUid().longValue(), fid);
		if (list != null && list.size() > 0) {
			OapClass cl;
			for (OapClassRelation oapClassRelation : list) {
				cl = DaoFactory.getInstance().getOapClassDao().searchOapClasss(GlobalVariable.getInstance().getUid().longValue(), oapClassRelation.getClassid());
				if (cl != null && cl.getClassname() != null && oapClassRelation.getCourse_name() != null 
						&& !"".equals(oapClassRelation.getCourse_name())
						&& !"null".equals(oapClassRelation.getCourse_name())) {
					classCourseStr.append(cl.getClassname());
					classCourseStr.append("-" + oapClassRelation.getCourse_name() + "老师");
					classCourseStr.append(";");
				}
			}
			return classCourseStr.toString();
		}
		return "";
	}

}
