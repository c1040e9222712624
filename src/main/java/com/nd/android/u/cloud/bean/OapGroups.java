/*
 * Holds one section of the group list, identified by a type matching an OapGroup group type or
 * RECENTGROUP. A recent section rebuilds its groups on each call from RecentContacts, resolving
 * each contact through GroupCacheManager; other sections keep their own oapGroupList, filled by
 * the init methods, addOapGroups or addClassGroup. Sections compare and hash by type alone.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.cloud.cache.GroupCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;

import java.util.ArrayList;
import java.util.List;

public class OapGroups {
	public static final int       NORMALGROUPINDEX  = 0;
	public static final int       DEPARTGROUPINDEX  = 1;
	public static final int       DISCUSSIONINDEX   = 2;
	public static final int       CLUBINDEX		    = 3;
	
	
	private int 				 type;
	private String 				 groupsName;
	private List<OapGroup> 		 oapGroupList;
	
	public OapGroups( int type, String groupsName ){
		this.type = type;
		this.groupsName = groupsName;
	}
	
	public String getGroupsName(){
		return groupsName;
	}
	
	public int getGroupListSize(){
		if( type == OapGroup.RECENTGROUP ){
			List<Contact> contacts = RecentContacts.getInstance().getRecentGroupList();
			return contacts != null?contacts.size():0;
		}else{
			return oapGroupList != null?oapGroupList.size():0;
		}
	}

	/**
	 * A recent section returns a fresh list on each call and also stores it when contacts exist;
	 * entries are whatever GroupCacheManager returns for each contact. Other sections replace a
	 * missing list with an empty one, so the result is never null.
	 */
	public List<OapGroup> getOapGroupList() {
		if( type == OapGroup.RECENTGROUP ){
			List<OapGroup> groupList = new ArrayList<OapGroup>();
			List<Contact> contacts = RecentContacts.getInstance().getRecentGroupList();
			if( contacts != null ){
				for( int i = 0; i < contacts.size(); i++ ){
					Contact contact = contacts.get( i );
					OapGroup group = GroupCacheManager.getInstance().getGroup( contact );
					groupList.add( group );
				}
				oapGroupList = groupList;
			}
			return groupList;
		}else{	
			if( oapGroupList == null )
				oapGroupList = new ArrayList<OapGroup>();
		}	
		return oapGroupList;
	}
	
	/**
	 * Expects a position inside the list; unlike getGroup it has no size check, so List.get throws
	 * for any other.
	 */
	public OapGroup getChildOapGroup( int postion ){
			if( type == OapGroup.RECENTGROUP ){
				List<Contact> contacts = RecentContacts.getInstance().getRecentGroupList();
				if( contacts != null ){
					Contact contact = contacts.get( postion );
					return GroupCacheManager.getInstance().getGroup( contact );
				}
			}else{
				if( oapGroupList != null )
					return  oapGroupList.get( postion );
			}
			
			return null;
	}

	/**
	 * Replaces the current contents with gList's elements while reusing the existing list object;
	 * a null gList leaves everything as is, an empty one clears it.
	 */
	public void addOapGroups(List<OapGroup> gList) {
		if( gList != null){
			if( oapGroupList == null ){
				oapGroupList = new ArrayList<OapGroup>();
			}else{
				oapGroupList.clear();
			}
			for( OapGroup oapGroup : gList ){
				oapGroupList.add( oapGroup );
			}
		}
	}
	
	public void setGroupsName(String groupsName){
		this.groupsName = groupsName;
	}
	
	public void setOapGroupList(List<OapGroup> oapGroupList) {
		this.oapGroupList = oapGroupList;
	}
	
	public OapGroup getGroup( int postion ){
		if( type == OapGroup.RECENTGROUP ){
			List<Contact> contacts = RecentContacts.getInstance().getRecentGroupList();
			if( contacts != null && contacts.size() > postion){
				Contact contact = contacts.get( postion );
				return GroupCacheManager.getInstance().getGroup( contact );
			}
		}else{ 
			if( oapGroupList != null && oapGroupList.size() > postion)
				return oapGroupList.get( postion );
		}
		return null;
	}
	
	/**
	 * Stamps every group with the section type and adopts the caller's list itself, so later
	 * changes to that list show here.
	 */
	public void initNormalGroup(List<OapGroup> groups){
		for( OapGroup group : groups ){
			group.setGroupType( OapGroup.NORMALGROUP );
		}
		oapGroupList = groups;
		type = OapGroup.NORMALGROUP;
	}
	
	public void initDiscussionGroup(List<OapGroup> groups){
		for( OapGroup group : groups ){
			group.setGroupType( OapGroup.DISCUSSIONGROUP );
		}
		oapGroupList = groups;
		type = OapGroup.DISCUSSIONGROUP;
	}
	
	public void initDepartGroup( List<OapGroup> groups ){
		for( OapGroup group : groups ){
			group.setGroupType( OapGroup.DEPARTGROUP );
		}
		oapGroupList = groups;
		type = OapGroup.DEPARTGROUP;
	}
	
	/**
	 * 4 is the value of OapGroup.CLUBGROUP.
	 */
	public void initClubGroup( List<OapGroup> groups ){
		for( OapGroup group : groups ){
			group.setGroupType( 4 );
		}
		oapGroupList = groups;
		type = 4;
	}
	
	
	/**
	 * Expects the class to exist in the local DAO; gid and gid1 come from it, and the teacherType
	 * argument becomes the group's classType. With 1, a second entry with teacherType 1 is added,
	 * so one class yields the teacher-student and teacher-parent groups getGroupName labels.
	 * contains relies on OapGroup.equals, so repeated calls add no duplicates.
	 */
	public void addClassGroup( int classid, int teacherType ){
		OapClass oapClass = DaoFactory.getInstance().getOapClassDao().searchOapClasss(GlobalVariable.getInstance().getUid(),classid); 
		OapGroup group = new OapGroup();
		group.setClassid( classid);
		group.setClassType( teacherType );	
		group.setGid(oapClass.getGid());
		group.setGid1(oapClass.getGid1());
		group.setGroupType(OapGroup.CLASSGROUP);
		
		if(oapGroupList == null)
			oapGroupList = new ArrayList<OapGroup>();
		if(!oapGroupList.contains( group ))
			oapGroupList.add(group);
		
		if( teacherType == 1 ){
			group = new OapGroup();
			group.setClassid( classid);
			group.setClassType( teacherType );	
			group.setGid(oapClass.getGid());
			group.setGid1(oapClass.getGid1());
			group.setGroupType(OapGroup.CLASSGROUP);
			group.setTeacherType( 1 );
			if(!oapGroupList.contains( group ))
				oapGroupList.add(group);
		}
	}
	
	
	/**
	 * Two sections are equal when their types match, whatever their names or lists hold.
	 */
	@Override
	public boolean equals(Object o){
		if( o instanceof OapGroups ){
			OapGroups groups = (OapGroups)o;
			return type == groups.type;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return type;
	}
}
