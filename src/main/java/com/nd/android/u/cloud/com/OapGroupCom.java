/*
 * Wraps the group and society requests of OapGroupSupportCom, turning JSON replies into OapGroup
 * and OapGroupRelation objects and reporting apply-flow calls as booleans. The list methods page
 * by the count each reply returns until they reach the server's "total", stopping early on a null
 * or empty page. searchGroup fetches one page of the caller's choosing and appends to a list the
 * caller supplies. The three apply methods catch HttpException and report it as false. The other
 * methods let it propagate.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.bean.ApplySocietyInfo;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.com.base.OapGroupSupportCom;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapGroupCom extends OapGroupSupportCom
{
    private final static String TAG = "OapGroupCom";
    /**
     * Page size is left to the server (-1). start advances by the number of entries actually
     * received, so pages of any size are handled.
     */
    public List<OapGroup> getGroupList() throws HttpAuthException, ResponseException, HttpServerException, HttpException
    {
        List<OapGroup> grouplist = new ArrayList<OapGroup>();
        int start = 0;
        int total = 1;
        // total starts at 1 to force the first request. A reply with 0 entries or a null reply
        // ends the loop, so the result can be empty but never null.
        while (start < total)
        {
            JSONObject json = getSupportGroupList(-1, start, -1);
            if (json != null)
            {
                total = JSONObjecthelper.getInt(json, "total");
                JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "data");
                if (jsonarray != null && jsonarray.length() > 0)
                {
                    for (int i = 0; i < jsonarray.length(); i++)
                    {
                        JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, i);
                        OapGroup group = new OapGroup(jsontemp);
                        grouplist.add(group);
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
        return grouplist;
    }
    /**
    *  获取系统所有社团
    * 
    * @return
    * @throws HttpAuthException
    * @throws ResponseException
    * @throws HttpServerException
    * @throws HttpException
    */
   public List<OapGroup> getSocietyList() throws HttpAuthException, ResponseException, HttpServerException, HttpException
   {
       List<OapGroup> grouplist = new ArrayList<OapGroup>();
       int start = 0;
       int total = 1;
       while (start < total)
       {
           JSONObject json = getSupportSocietyList(start, -1);
           if (json != null)
           {
               total = JSONObjecthelper.getInt(json, "total");
               JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "data");
               if (jsonarray != null && jsonarray.length() > 0)
               {
                   for (int i = 0; i < jsonarray.length(); i++)
                   {
                       JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, i);
                       OapGroup group = new OapGroup(jsontemp);
                       grouplist.add(group);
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
       return grouplist;
   }
   /**
    * 获取群组信息
    * 
    * @param gid
    * @return
    * @throws HttpException
    */
   public OapGroup getGroupInfo(long gid) throws HttpException
   {
       // Null when the server returns no JSON for gid.
       OapGroup group = null;
       JSONObject json = getSupportGroupInfo(gid);

       if (json != null)
       {
           group = new OapGroup(json);
       }
       return group;
   }

   /**
    * 获取群组成员信息
    * 
    * @param gid
    * @return
    * @throws HttpException
    */
   public List<OapGroupRelation> getGroupMemberList(long gid,long uid) throws HttpException
   {
       // Created lazily, so a group with no members yields null rather than an empty list.
       List<OapGroupRelation> oapList = null;
       int total = 1;
       JSONObject jsontemp = null;
       
       for (int start = 0; start < total;)
       {
           JSONObject json = getMembers(gid, start, -1);
           if (json != null)
           {
               total = JSONObjecthelper.getInt(json, "total");
               JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "data");
               if (jsonarray != null && jsonarray.length() > 0)
               {
                   for (int i = 0; i < jsonarray.length(); i++)
                   {
                       try
                       {
                           jsontemp = jsonarray.getJSONObject(i);
                       }
                       catch (JSONException e)
                       {
                           e.printStackTrace();
                       }
                       if (oapList == null)
                       {
                           oapList = new ArrayList<OapGroupRelation>();
                       }
                       // Each relation gets the caller's uid first, then the rest of its values
                       // from the entry together with gid.
                       OapGroupRelation member = new OapGroupRelation();
                       member.setUid(uid);
                       member.initValueByJSON(jsontemp, gid);
                       oapList.add(member);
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
       return oapList;
   }  
   /**
    * Makes one search request for the given start and size and appends matches to groupsList. The
    * return value is the server's "total" hit count, not the number added here, so callers can
    * page by calling again with a larger start.
    */
   public int searchGroup(List<OapGroup> groupsList, String gid, String key,
           int start, int size) throws HttpException
   {
       if (groupsList == null)
       {
          groupsList = new ArrayList<OapGroup>();
       }
       
       int ret = 0;
       JSONObject json = super.search(gid, -1, key, start, size);
       
       JSONObject jsontemp = null;
       if (json != null)
       {
           JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "groups");
           // Stays 0 when the reply is null.
           ret = JSONObjecthelper.getInt(json, "total");
           
           if (jsonarray != null)
           {
               if (jsonarray != null)
               {
                   int length = jsonarray.length();
                   for (int i = 0; i < length; i++)
                   {
                       try
                       {
                           jsontemp = jsonarray.getJSONObject(i);
                           // Null entries are skipped without being counted.
                           if (jsontemp != null)
                           {
                               OapGroup group = new OapGroup(jsontemp);
                               groupsList.add(group);
                           }
                       }
                       catch (JSONException e)
                       {
                           e.printStackTrace();
                       }
                   }
               }
           }
       }
       return ret;
   }

	/**
	 * A reply containing "applyid" counts as a successfully submitted application. An
	 * HttpException is logged and reported as false.
	 */
	public boolean applyGroupEx(String gname, String comment){
		boolean bret = false;
		try {
			JSONObject json = super.applyGroup(gname, comment);
	       	if (json.has("applyid"))
	       		bret = true;
		} catch (HttpException e) {
			e.printStackTrace();
		}
       return bret;
	}

	/**
	 * Fills info from the reply to the application query. The result is true whenever no
	 * HttpException was thrown, whatever the reply contains.
	 */
	public boolean queryApplyGroupInfoEx(long applyid, ApplySocietyInfo info){
		boolean bret = false;
		try {
			if (null == info)
				info = new ApplySocietyInfo();
			JSONObject json = super.queryApplyGroupInfo(applyid);
			info.LoadFromJson(json);
			bret = true;
		} catch (HttpException e) {
			e.printStackTrace();
		}
       return bret;
	}

	/**
	 * Success is inferred from the absence of a "msg" key in the reply.
	 */
	public boolean applyDoGroupEx(long applyid, int state, String msg){
		boolean bret = false;
		try {
			JSONObject json = super.applyDoGroup(applyid, state, msg);
	       	if (!json.has("msg"))
	       		bret = true;
		} catch (HttpException e) {
			e.printStackTrace();
		}
       return bret;
	}

}
