/*
 * Wraps the class-related requests of OapClassSupportCom and turns their JSON replies into
 * OapClass, OapUser and OapGrade objects. Most list methods page through the server 50 entries at
 * a time. total starts at 1 so the first request always runs. After that it is read from each
 * reply's "total", and start moves on by the number of entries returned. The loop stops when start
 * reaches total, or when a reply or its array is null or empty. Every object built this way is
 * stamped with the caller's uid and unitid.
 */
package com.nd.android.u.cloud.com;

import android.util.Log;

import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.bean.OapGrade;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.com.base.OapClassSupportCom;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级操作通讯 封装类
 */
public class OapClassCom extends OapClassSupportCom
{
    private final static String TAG = "OapClassCom";

    public OapClassCom()
	{
	}

	/**
	 * Shortcut that passes -1 for both year and pos to the paged search below.
	 */
	public List<OapClass> searchOapClass(int unitid,long uid) throws HttpException
	{
		return searchOapClass(unitid,-1,-1,uid);
	}

	/**
	 * 根据班级id获取班级
	 * 
	 * @param classid
	 * @return
	 */
	public OapClass getOapClass(int classid) throws HttpException
	{
		// Stays null when the server returns nothing, so callers must null-check the result.
		OapClass oapclass = null;
		JSONObject json = getSupportOapClass(classid);
		if (json != null)
		{
			oapclass = new OapClass(json);
		}
		return oapclass;
	}

	/**
	 * 查询本年级下所有班级
	 * 
	 * @param unitid
	 * @param uid
	 * @return
	 */
	public List<OapClass> searchOapClass(int unitid,int year,int pos,long uid) throws HttpException
	{
		// Created only when the first entry arrives, so the method returns null, not an empty
		// list, when no class is found.
		List<OapClass> classList = null;

		// Seeded with 1 so the loop makes at least one request before the real total is known.
		int total = 1;
		for (int start = 0; start < total;)
		{
			JSONObject json = searchSupportClass(unitid, year, start, 50);
			if (json != null)
			{
				// The server's total replaces the seed on every page. Example: total 120 with
				// pages of 50 gives start 0, then 50, then 100, then 120, when the loop ends.
				total = JSONObjecthelper.getInt(json, "total");
				JSONArray jsonarray = JSONObjecthelper.getJSONArray(json,"classes");
				if (jsonarray != null && jsonarray.length() != 0)
				{
					for (int i = 0; i < jsonarray.length(); i++)
					{
						JSONObject jsontemp;
						try
						{
							jsontemp = jsonarray.getJSONObject(i);
							if (classList == null)
							{
								classList = new ArrayList<OapClass>();
							}
							OapClass oapclass = new OapClass(jsontemp);
							oapclass.setUid(uid);
							oapclass.setUnitid(unitid);
							classList.add(oapclass);
						}
						catch (JSONException e)
						{
							// A malformed entry is skipped and logged, but it still counts toward
							// start below, because start advances by the array length.
							e.printStackTrace();
						}
					}
					// Advancing by the size actually returned, rather than by 50, keeps paging
					// right when the server sends short pages.
					start += jsonarray.length();
				}
				else
				{
					// An empty page ends the loop even if total claims more entries, which
					// prevents an endless loop.
					break;
				}
			}
			else
			{
				break;
			}
		}
		return classList;
	}

	/**
	 * 根据typeid 获取不同班级信息
	 * @param unitid
	 * @param typeid
	 * @param uid
	 * @return
	 */
	public List<OapClass> getOapClasses(int unitid,int typeid,long uid) throws HttpException
	{
		// Created up front, so unlike searchOapClass this method returns an empty list when
		// nothing is found.
		List<OapClass> classList = new ArrayList<OapClass>();
		int start = 0;
		int total = 1;
		while (start < total)
		{
			JSONObject json = getSupportOapClasses(unitid, typeid, start, 50);
			if (json != null)
			{
				total = JSONObjecthelper.getInt(json, "total");
				JSONArray jsonarray = JSONObjecthelper.getJSONArray(json,"classes");
				if (jsonarray != null && jsonarray.length() != 0)
				{
					int length = jsonarray.length();
					for (int i = 0; i < length; i++)
					{
						// Entries are read through the helper instead of the try/catch used in
						// searchOapClass.
						JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray,i);
						OapClass oapClass = new OapClass(jsontemp);
						oapClass.setUid(uid);
						oapClass.setUnitid(unitid);
						classList.add(oapClass);
					}
					start  += length;
				}
				else
				{
					break;
				}
			}
			else
			{
				break;
			}
		}
		return classList;
	}
	/**
	 * 根据typeid 判断是否存在班级
	 * @param unitid
	 * @param typeid
	 * @param uid
	 * @return
	 */
	public boolean getHasOapClasses(int unitid,int typeid,long uid) throws HttpException
	{
		// Asks for a single entry only, because the reply's total is enough to tell whether any
		// class of this type exists.
		final int start = 0;
		final int pagesize = 1;
		JSONObject json = getSupportOapClasses(unitid, typeid, start, pagesize);
		if (json != null)
		{
			int total = JSONObjecthelper.getInt(json, "total");
			// With pagesize 1 this means total is at least 1. A null reply also yields false.
			if (total >= pagesize)
			{
			    return true;
			}
			return false;
		}
        return false;
	}
    public List<OapUser> getOapClassMembers(int unitid,int classid,long uid) throws HttpException
    {
        // Null until the first mate is parsed, so an empty class yields null.
        List<OapUser> classMembersList = null;
        int total = 1;
        for (int start = 0; start < total;)
        {
            // The four trailing -1 arguments are passed as they stand for every page.
            JSONObject json = getSupportOapClassMembers(classid, start, 50, -1, -1, -1, -1);
            if (json != null)
            {
                total = JSONObjecthelper.getInt(json, "total");
                JSONArray jsonarray = JSONObjecthelper.getJSONArray(json,"mates");
                if (jsonarray != null && jsonarray.length() != 0)
                {
                    for (int i = 0; i < jsonarray.length(); i++)
                    {
                        JSONObject jsontemp;
                        try
                        {
                            jsontemp = jsonarray.getJSONObject(i);
                            if (classMembersList == null)
                            {
                            	classMembersList = new ArrayList<OapUser>();
                            }
                            OapUser oapuser = new OapUser(jsontemp);
                            // The same JSON entry is applied twice: first through the constructor,
                            // then through the student-specific initializer.
                            oapuser.initValueByStudent(jsontemp);
                            oapuser.setUid(uid);
                            oapuser.setUnitid(unitid);
                            classMembersList.add(oapuser);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    start += jsonarray.length();
                }
                else
                {
                    break;
                }
            }
            else
            {
                break;
            }
        }
        return classMembersList;
    }    
    /**
     * Builds one OapUser per course, taken from that course's "teacher" object and tagged with the
     * course name and id.
     */
    public List<OapUser> getClassSource(int unitid,int classid,long uid) throws HttpException
    {
        List<OapUser> classMastersList = null;
        int total = 1;
        for (int start = 0; start < total;)
        {
            JSONObject json = getClasscourse(classid);
            if (json != null)
            {
            	// Logs the raw reply of each request.
            	Log.i(TAG,"获取班级任职老师:"+json.toString());
                total = JSONObjecthelper.getInt(json, "total");
                JSONArray jsonarray = JSONObjecthelper.getJSONArray(json,"courses");
                // Unlike the paged methods, an empty "courses" array still reaches the loop,
                // leaves the list null and then breaks.
                if (jsonarray != null)
                {
                    for (int i = 0; i < jsonarray.length(); i++)
                    {
                        JSONObject jsontemp;
                        try
                        {
                            jsontemp = jsonarray.getJSONObject(i);
                            if (classMastersList == null)
                            {
                            	classMastersList = new ArrayList<OapUser>();
                            }
                            String course_name = JSONObjecthelper.getString(jsontemp, "course_name");
                            int courseid = JSONObjecthelper.getInt(jsontemp, "course_id");
                            JSONObject teacher = JSONObjecthelper.getJSONObject(jsontemp, "teacher");
                            OapUser oapuser = new OapUser(teacher);
                            oapuser.setCourse_name(course_name);
                            oapuser.setCourseid(courseid);
                            oapuser.setUid(uid);
                            oapuser.setUnitid(unitid);
                            classMastersList.add(oapuser);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    start += jsonarray.length();
                    // getClasscourse is not paged, so one response holds every course.
                    break;
                }
                else
                {
                    break;
                }
            }
            else
            {
                break;
            }
        }
        return classMastersList;
    }     
    /**
     * 获取年级列表
     * @param year
     * @return
     * @throws HttpException
     */
    public List<OapGrade> getClassGrades(int year) throws HttpException
    {
        // Filled from a single unpaged request. It stays null when the reply or its "classgrades"
        // array is missing or empty.
        List<OapGrade> gradelist = null;
        JSONObject json = getClassGradesJson(year);
        if (json != null)
        {
            JSONArray array = JSONObjecthelper.getJSONArray(json, "classgrades");
            if (array != null)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    OapGrade grade = new OapGrade();
                    JSONObject obj = JSONObjecthelper.getJSONObject(array, i);
                    grade.initJSONValue(obj);
                    if (gradelist == null)
                    {
                    	gradelist = new ArrayList<OapGrade>();
                    }
                    gradelist.add(grade);
                }
            }
        }
        return gradelist;
    }
    
    public List<OapUser> getGuardian(int unitid,int classid,long uid) throws HttpException
    {
        List<OapUser> classMembersList = null;
        int total = 1;
        for (int start = 0; start < total;)
        {
            JSONObject json = getSupportGuardian(classid, start, 50);
            if (json != null)
            {
            	// Logs every guardian page before it is parsed.
            	Log.i(TAG,"获取家长:"+json.toString());
                total = JSONObjecthelper.getInt(json, "total");
                // Paged exactly like getOapClassMembers, but read from "guardians", and each entry
                // goes only through the OapUser constructor.
                JSONArray jsonarray = JSONObjecthelper.getJSONArray(json,"guardians");
                if (jsonarray != null && jsonarray.length() != 0)
                {
                    for (int i = 0; i < jsonarray.length(); i++)
                    {
                        JSONObject jsontemp;
                        try
                        {
                            jsontemp = jsonarray.getJSONObject(i);
                            if (classMembersList == null)
                            {
                            	classMembersList = new ArrayList<OapUser>();
                            }
                            OapUser oapuser = new OapUser(jsontemp);
                            oapuser.setUid(uid);
                            oapuser.setUnitid(unitid);
                            classMembersList.add(oapuser);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    start += jsonarray.length();
                }
                else
                {
                    break;
                }
            }
            else
            {
                break;
            }
        }
        return classMembersList;
    }     	
}
