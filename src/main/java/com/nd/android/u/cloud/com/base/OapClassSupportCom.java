package com.nd.android.u.cloud.com.base;

import com.nd.android.u.http.HttpException;

import org.json.JSONObject;

/**
 * The class calls of the OAP server (/class/...). Parameters given as -1 are left out.
 */
public class OapClassSupportCom extends OapSupportCom
{
	private static final String CLASSINFO = "/class/info";
	private static final String CLASSSEARCH = "/class/search";
	private static final String CLASSLIST = "/class/list";
	private static final String CLASSLISTUPDATE = "/class/listupdate";
	private static final String CLASSMATES = "/class/mates";
	private static final String CLASSCOURSES = "/class/courses";
	private static final String CLASSGUARDIANS = "/class/guardians";
	private static final String CLASSGRADES = "/class/grades";

	/** {classid, classname, ...} */
	public JSONObject getSupportOapClass(int classid) throws HttpException
	{
		return get(url(CLASSINFO).append("?classid=").append(classid));
	}

	/** {total, classes:[...]} of the unit's classes of that year. */
	public JSONObject searchSupportClass(int unitid, int year, int start, int size) throws HttpException
	{
		StringBuilder url = url(CLASSSEARCH).append("?unitid=").append(unitid);
		param(url, "year", year);
		param(url, "start", start);
		param(url, "size", size);
		return get(url);
	}

	/** {total, classes:[...]} of the user's classes in the unit (of that type). */
	public JSONObject getSupportOapClasses(int unitid, int typeid, int start, int size) throws HttpException
	{
		StringBuilder url = url(CLASSLIST).append("?unitid=").append(unitid);
		param(url, "typeid", typeid);
		param(url, "start", start);
		param(url, "size", size);
		return get(url);
	}

	/** {total, classes:[{id, type}]}: the classes changed since updatetime (type 1: deleted). */
	public JSONObject getClassListUpdate(int unitid, long updatetime, int start, int size) throws HttpException
	{
		StringBuilder url = url(CLASSLISTUPDATE).append("?unitid=").append(unitid);
		param(url, "updatetime", updatetime);
		param(url, "start", start);
		param(url, "size", size);
		return get(url);
	}

	/** {total, mates:[user]}; gender, type, deptid and updatetime filter when given. */
	public JSONObject getSupportOapClassMembers(int classid, int start, int size, int gender, int type,
			int deptid, long updatetime) throws HttpException
	{
		StringBuilder url = url(CLASSMATES).append("?classid=").append(classid);
		param(url, "start", start);
		param(url, "size", size);
		param(url, "gender", gender);
		param(url, "type", type);
		param(url, "deptid", deptid);
		param(url, "updatetime", updatetime);
		return get(url);
	}

	/** {total, courses:[{course_id, course_name, teacher:{user}}]} */
	public JSONObject getClasscourse(int classid) throws HttpException
	{
		return get(url(CLASSCOURSES).append("?classid=").append(classid));
	}

	/** {total, guardians:[user]} */
	public JSONObject getSupportGuardian(int classid, int start, int size) throws HttpException
	{
		StringBuilder url = url(CLASSGUARDIANS).append("?classid=").append(classid);
		param(url, "start", start);
		param(url, "size", size);
		return get(url);
	}

	/** {classgrades:[{gradeid, gradename}]} */
	public JSONObject getClassGradesJson(int year) throws HttpException
	{
		StringBuilder url = url(CLASSGRADES);
		param(url, "year", year);
		return get(url);
	}

	private static StringBuilder url(String path)
	{
		return new StringBuilder(OapConfiguration.getOAPServiceUrl()).append(path);
	}

	private JSONObject get(StringBuilder url) throws HttpException
	{
		return oapApi.get(url.toString()).asJSONObject();
	}
}
