package com.nd.android.u.chat.db.dao;

import com.nd.android.u.chat.bean.Contact;

import java.util.List;

/**
 * Recent contacts stored per owner id. One entry is identified by uid, fid, gid, classid,
 * classType, appid, type and code together.
 */
public interface RecentContactDao {
	/**
	 *添加一个最近联系人
	 *@param contact
	 *@return
	 *
	 */
	public long insertRcentContact(Contact contact);
	   /**
	    * 查询所有队友或群最近联系清单
	    */
	public List<Contact> searchRcentContacts(long personId);
	/**
	 *查询队友或群最近联系清单
	 * @param type
	 * @return
	 */
	public List<Contact> searchRcentContacts(long personId, int type);
	
	   /**
		 * 添加或更新最近联系人清单
		 * @param contact
		 */
	public void updateRcentContact(Contact contact);
	
	/**
	 *删除最近联系人
	 *@param contact
	 *
	 */
	public boolean deleteRcentContact(Contact contact);
	/**
	 *查询3人或多人群记录
	 *@return
	 *
	 */
	public List<Contact> searchRecentUser(long personId);
	/**
	 *	查询2人组和其它群
	 *@return
	 *
	 */
	public List<Contact> searchRecentGroup(long personId);
	
	/**
	 * 清空所有的最近联系人
	 * @return
	 */
	public boolean deleteRcentContacts(long personId);
	
	/**
	 *是否已存在该最近联系人
	 *
	 */
	public boolean isExists(long uid,long fid,long gid,int classid, int classType,int appid,int type,String code);
	
}
