/*
 * Represents one chat group as seen by the current user, built from a JSON reply, another
 * OapGroup, discussion data or club info, with groupType choosing among normal, department, class,
 * discussion and club groups. For department and class groups several values are filled lazily:
 * getGroupName looks up the department or class through DaoFactory, getGroupMemberList loads
 * members from a DAO or DepartGroupPro, and getGroupKey picks gid or gid1 by classType and
 * teacherType. These getters store their result in the fields, so groupType, classid, oapDeptId,
 * classType and teacherType must be set before the getters are first called.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.cloud.business.DepartGroupPro;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.weibo.buss.type.SocietiesInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OapGroup implements Serializable {
	private static final long 				serialVersionUID 	= 1L;
	private int 							_id;
	private long 							uid 				= 0l;							//当前用户的UID
	/**
	 * gid1 replaces gid only for a class group with classType 1 and teacherType 1; see getClassGid
	 * and getGroupKey.
	 */
	private long 							gid 				= 0l;
	private long 							gid1 				= 0l;
	private String 							groupName;										//群名称
	private int 							category; 										//群分类
	
	private int 							avatar; 										//头像ID
	private int 							level; 											//群等级
	private int 							membernum; 										//群成员数
	private String 							introduction; 									//群介绍
	private String 							notice;											//群公告
	private String 							updatetime;										//更新时间
	private int 							oapDeptId;
	public int 								type;
	private long							creatorid 			= 0L;						// 群创建者
	
	private int                             classid;																
	/**
	 * Class-group variant as getGroupName labels it: 0 plain class name, 1 split by teacherType, 2
	 * teacher-student, 3 teacher-parent.
	 */
	private int                             classType 			= 0;
	private int                             teacherType			= 0;
	
	
	private OapGroupRelation 				manager 			= null;
	private String 							imageUrl;
	
	private List<OapGroupRelation> 			groupMemberList;
	
	public static final int 				DEPARTGROUP 		= 1;
	public static final int 				CLASSGROUP 			= 2;
	public static final int 				DISCUSSIONGROUP 	= 3;
	public static final int					CLUBGROUP			= 4;
	
	public static final int 				NORMALGROUP 		= 0;
	/**
	 * Not a groupType this class produces itself; OapGroups uses it as the type of its
	 * recent-groups section.
	 */
	public static final int 				RECENTGROUP 		= -1;
	private int 							groupType;										//	普通群(0)，部门群(1)，班级群(2)，讨论组(3)，社团群(4)
	
	/**
	 * Stays empty until getGroupKey fills it for a class group; other group types build their key
	 * on each call.
	 */
	String 									groupKey = "";
	private OapDepart 						depart;
	
	private int joinperm;
	private int club;
	
	public OapGroup() {

	}

	public OapGroup(JSONObject result) {
		initGroup( result );
	}

	/**
	 * Reads server fields by name through JSONObjecthelper; uid comes from the logged-in user, not
	 * the JSON. groupType, classid and oapDeptId are left unchanged, so a group built from JSON
	 * stays NORMALGROUP (0) unless set later.
	 */
	public void initGroup(JSONObject result) {
		gid = JSONObjecthelper.getLong( result, "gid" );
		gid1 = JSONObjecthelper.getLong( result, "gid1" ); 
		groupName = JSONObjecthelper.getString( result, "gname" );

		category = JSONObjecthelper.getInt( result, "category" );
		avatar = JSONObjecthelper.getInt( result, "avatar" );
		level = JSONObjecthelper.getInt( result, "level" );
		introduction = JSONObjecthelper.getString( result, "introduction" );
		uid = GlobalVariable.getInstance().getUid();
		membernum = JSONObjecthelper.getInt( result, "membernum" );
		notice = JSONObjecthelper.getString( result, "notice" );
		updatetime = JSONObjecthelper.getString( result, "updatetime" );
		creatorid = JSONObjecthelper.getLong( result, "creatorid" );
		joinperm = JSONObjecthelper.getInt(result, "joinperm");
		club = JSONObjecthelper.getInt(result, "club");
	}
	
	/**
	 * Copies uid and the fields initGroup reads except joinperm and club; groupType, class and
	 * department fields are kept. A null argument changes nothing.
	 */
	public void copyByOtherGroup(OapGroup group){
		if( group != null ){
			uid = group.getUid();
			gid = group.getGid();
			gid1 = group.getGid1();
			groupName = group.getGroupName();
			category = group.getCategory(); 
			avatar = group.getAvatar();
			level = group.getLevel();
			introduction = group.getIntroduction();
			membernum = group.getMembernum();
			notice = group.getNotice();
			updatetime = group.getUpdatetime();
			creatorid = group.getCreatorid(); 
		}
	}
	
	/**
	 * Only name, gid and notice come from the JSON; a null object leaves the group untouched,
	 * groupType included.
	 */
	public void initDiscussionGroup(JSONObject result){
		if(result != null){
			uid = GlobalVariable.getInstance().getUid();
			groupName = JSONObjecthelper.getString( result, "gname" );
			gid = JSONObjecthelper.getLong( result, "gid" );
			notice = JSONObjecthelper.getString( result, "notice" );
			groupType = DISCUSSIONGROUP;
		}
	}
	
	public void initClubGroup(SocietiesInfo info){
		if(info != null){
			uid = GlobalVariable.getInstance().getUid();
			gid = info.suid;
			groupName = info.nickname;
			groupType = CLUBGROUP;
		}
	}
	
	//取组织架构Id，如果节点为部门，则为部门节点Id
	public int getDeptId(){
		return oapDeptId;
	}
	
	public void setOapDeptId(int id){
		oapDeptId = id;
	}
	
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	/**
	 * A non-empty stored name wins; otherwise the name is derived and stored. A department group
	 * looks up its OapDepart once by oapDeptId and keeps it in depart. A class group's suffix
	 * follows classType, e.g. classType 1 with teacherType 1 gives the teacher-parent suffix, with
	 * any other teacherType the teacher-student suffix. A class not found stores "", so the lookup
	 * runs again next call; other group types return the stored null or empty value.
	 */
	public String getGroupName() {
		if( groupName != null && !"".equals(groupName) )
			return groupName;
		switch( groupType ){
		case DEPARTGROUP:
			if( depart == null )
				depart = DaoFactory.getInstance().getOapDepartDao().searchDepartByDeptid( GlobalVariable.getInstance().getUid(), oapDeptId);
			groupName = depart != null ? depart.getDeptname() : "";
			break;
		case CLASSGROUP:
			OapClass oapClass = DaoFactory.getInstance().getOapClassDao().searchOapClasss( GlobalVariable.getInstance().getUid(), classid);
			if( oapClass != null ){
				switch (classType) {
				case 0:
					groupName = oapClass.getClassname();
					break;
				case 1:
					if( teacherType == 1 ){
						groupName = oapClass.getClassname()+"-老师家长群";
					}else{
						groupName = oapClass.getClassname()+"-老师学生群";
					}
					break;
				case 2:
					groupName = oapClass.getClassname()+"-老师学生群";
					break;
				case 3:
					groupName = oapClass.getClassname()+"-老师家长群";
					break;
				}
			} else {
				groupName = "";
			}
		}
		return groupName;
	}
	
	/**
	 * The creator counts as manager; otherwise a member whose fid matches and whose grade is 2 or
	 * 3 does. Only an already loaded list is checked, since getGroupMemberList is not called, so
	 * with no list only the creator matches.
	 */
	public boolean isManager( long uid ){
		if( creatorid == uid )
			return true;
		if( groupMemberList != null ){
			for( OapGroupRelation gm : groupMemberList ){
				if( gm.getFid() == uid && ( gm.getGrade()== 2 || gm.getGrade() == 3 ) ){
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isCreater( long uid ){
		if( creatorid == uid )
			return true;
		return false;
	}
	
	public void setGroupname(String groupname) {
		this.groupName = groupname;
	}
	
	public String getIntroduction() {
		return introduction;
	}

	public long getGid() {
		return gid;
	}
	
	public long getGid1() {
		return gid1;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}
	
	public void setGid1(long gid1) {
		this.gid1 = gid1;
	} 

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public int getAvatar() {
		return avatar;
	}

	public void setAvatar(int avatar) {
		this.avatar = avatar;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Normal, discussion and department groups use gid as a decimal string. A class group computes
	 * its key once, while groupKey is still empty: gid1 only for classType 1 with teacherType 1,
	 * gid otherwise; a classType outside 0 to 3 leaves it empty. Club and other types return the
	 * stored groupKey.
	 */
	public String getGroupKey(){
		if( groupType == NORMALGROUP || groupType == DISCUSSIONGROUP )
			return gid+"";
		if( groupType == DEPARTGROUP )
			return gid+"";
		if( groupType == CLASSGROUP ){
			if( groupKey != null && "".equals( groupKey) ){
				switch( this.classType ){
				case 0:
					groupKey = gid+"";
					break;
				case 1:
					if( this.teacherType == 1 )
						groupKey = gid1+"";
					else
						groupKey = gid+"";
					break;
				case 2:
				case 3:
					groupKey = gid+"";
					break;
				}
			}
		
			return groupKey;
		}
			
		return groupKey;
	}
	
	/**
	 * Same gid/gid1 choice as the class-group key, applied whatever the groupType.
	 */
	public long getClassGid(){
		if(classType == 1 && teacherType == 1 )
			return gid1;
		else
			return gid;
	}
	
	/**
	 * Only normal and discussion groups get their own chat type; department, class, club and any
	 * other groupType map to the department chat type.
	 */
	public int getChatGroupType(){
		if( groupType == NORMALGROUP )
			return ChatGroup.getNormalGroupType();
		else if(groupType == DISCUSSIONGROUP)
			return ChatGroup.getDiscussionGroupType();
		else
			return ChatGroup.getDepartGroupType();
	}
	
	/**
	 * Compares uid, gid, groupType, department and class fields but not gid1 or the name, so the
	 * two class groups OapGroups.addClassGroup builds for one class differ only by teacherType.
	 */
	@Override
	public boolean equals(Object o){
		if( o instanceof OapGroup){
			OapGroup group = (OapGroup)o;
			return group.getUid() == getUid()
				&& group.getGid() == getGid()
				&& group.getGroupType() == groupType
				&& group.getDeptId() == oapDeptId
				&& group.getClassid() == classid
				&& group.getClassType() == classType
				&& group.getTeacherType() == teacherType;
		}
		return false;
	}
	
	public void setGroupMemberList( List<OapGroupRelation> groupMemberList ){
		this.groupMemberList = groupMemberList;
	}
	
	/**
	 * Loads members once, then returns the cached list, even an empty one. Normal and discussion
	 * groups query the group-relation DAO by gid; department and class groups get a new list that
	 * DepartGroupPro fills. Club groups, or a DAO returning null, end with an empty list, so the
	 * result is never null.
	 */
	public List<OapGroupRelation> getGroupMemberList(){
		if( groupMemberList != null )
			return groupMemberList;
		switch( groupType ){
		case NORMALGROUP:
		case DISCUSSIONGROUP:
			this.groupMemberList = DaoFactory.getInstance().getOapGroupRelationDao().searchGroupRelations(GlobalVariable.getInstance().getUid(), gid, 0);
			break;
		case DEPARTGROUP:
			if( this.groupMemberList != null )
				this.groupMemberList.clear();
			else
				this.groupMemberList = new ArrayList<OapGroupRelation>();
		
			DepartGroupPro.getInstance().getDepartGroupMember( oapDeptId, this.groupMemberList );
			break;
		case CLASSGROUP:
			if( this.groupMemberList != null ){
				this.groupMemberList.clear();
			}else{
				this.groupMemberList = new ArrayList<OapGroupRelation>();
			}
			// classType 2 is passed as 0 and every other classType as 1.
			int classtype = classType == 2 ? 0 : 1;
			DepartGroupPro.getInstance().getClassGroupMember( classid, 1, classtype, this.groupMemberList );
			break;
		}
		
		if( this.groupMemberList == null )
			this.groupMemberList = new ArrayList<OapGroupRelation>();
		return this.groupMemberList;
	}

	/**
	 * Uses the low 32 bits of gid; groups equal under equals share gid and so share this hash.
	 */
	@Override
	public int hashCode() {
		return (int)gid;
	}

	public int getCategory() {
		return category;
	}

	
	public int getMembernum() {
		return membernum;
	}

	
	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public int getClassType() {
		return classType;
	}

	public void setClassType(int classType) {
		this.classType = classType;
	}

	public int getTeacherType() {
		return teacherType;
	}

	public void setTeacherType(int teacherType) {
		this.teacherType = teacherType;
	}

	public int getLevel() {
		return level;
	}

	
	public String getNotice() {
		return notice;
	}

	
	public OapGroupRelation getManager() {
		return manager;
	}

	
	public String getUpdatetime() {
		return updatetime;
	}

	
	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	
	
	public void setCategory(int category) {
		this.category = category;
	}

	
	public void setMembernum(int membernum) {
		this.membernum = membernum;
	}

	
	public void setLevel(int level) {
		this.level = level;
	}

	
	public void setNotice(String notice) {
		this.notice = notice;
	}

	
	public void setManager(OapGroupRelation manager) {
		this.manager = manager;
	}

	
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public long getCreatorid() {
		return creatorid;
	}

	public void setCreatorid(long creatorid) {
		this.creatorid = creatorid;
	}
	
	
	/**
	 * Prefixes the key with the logged-in user's uid from GlobalVariable, not this group's uid
	 * field, e.g. uid 1001 and key "42" give "1001-42".
	 */
	public String getGroupKeyPre(){
		return GlobalVariable.getInstance().getUid()+"-"+getGroupKey();
	}

	public int getJoinperm() {
		return joinperm;
	}

	public void setJoinperm(int joinperm) {
		this.joinperm = joinperm;
	}
	
	/**
	 * joinperm 0 needs verification, 1 lets anyone join, any other value lets no one join.
	 */
	public String getJoinpermStr(){
		return joinperm == 0? "需要验证才能加入该群" : joinperm == 1 ? "允许任何人加入该群" : "不允许任何人加入该群";
	}
	
	/**
	 * Maps joinperm 1 to position 0, 0 to 1 and every other value to 2, an order different from
	 * the joinperm values.
	 */
	public int getJoinpermPostion(){
		return joinperm == 0 ? 1 : joinperm == 1 ? 0 : 2;
	}

	public int getClub() {
		return club;
	}

	public void setClub(int club) {
		this.club = club;
	}
}
