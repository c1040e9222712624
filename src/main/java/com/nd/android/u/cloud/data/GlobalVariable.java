/*
 * Holds the shared session state for the signed-in user as one instance: the current BindUser, the
 * contact tree nodes, the group slots, the friend groups, the app lists and assorted login flags.
 * Group data comes from the local DAOs and DepartGroupPro and is placed into a fixed list of
 * OapGroups slots: position 0 holds normal groups, 1 holds department and class groups, 2 holds
 * discussion groups, and an optional 3 holds clubs. initAllGroups fills slots 0 to 2 and then
 * registers the keys of slots 0 and 1 with ChatGlobalVariable. initUnits builds the organization
 * tree in a scratch list and copies it into nodeList at the end. clear() empties this state and
 * the caches of several other singletons. Almost every lookup keys on getUid(), which falls back
 * to 0 until setCurrentUser is called.
 */
package com.nd.android.u.cloud.data;

import android.text.TextUtils;
import android.util.Log;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.chat.data.GroupVariable;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.cloud.ChatModulerParam;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.CommonSettingConfig;
import com.nd.android.u.cloud.bean.Node;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.bean.OapAppType;
import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.bean.OapClassRelation;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapGrade;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapGroups;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.bean.VirtualNode;
import com.nd.android.u.cloud.business.DepartGroupPro;
import com.nd.android.u.cloud.business.LoadUnitPro;
import com.nd.android.u.cloud.business.OapFriendGroupPro;
import com.nd.android.u.cloud.business.SynOapFriendGroupPro;
import com.nd.android.u.cloud.business.TreeNodePro;
import com.nd.android.u.cloud.business.service.SynLoadUnitNodeService;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.cache.AppCornerMarkCacheManager;
import com.nd.android.u.cloud.cache.ClassRelationCache;
import com.nd.android.u.cloud.cache.SendFlowerRecordCache;
import com.nd.android.u.cloud.cache.StatusCacheManager;
import com.nd.android.u.cloud.cache.TreeNodeCacheManager;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.DatailUtils;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.http.HttpException;
import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.SocietiesInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;

public class GlobalVariable {
    public static String ACTION_REFRESH_UNIT = "com.nd.android.u.cloud.refreshunit";
    private static final String TAG = "GlobalVariable";
    private BindUser currentUser = null;
    /**
     * Created when the class initializes, so the first touch of GlobalVariable runs the
     * constructor and its settings DAO query.
     */
    private static GlobalVariable instance = new GlobalVariable();
    /**
     * Tree nodes published for display; initUnits only clears and refills this list at its very
     * end.
     */
    private List<Node> nodeList = new ArrayList<Node>();
    /**
     * Scratch list that initUnits fills; it is reused and cleared at the start of each run.
     */
    private List<Node> nodeListTemp;
    private Vector<OapApp> unitAppList;
    /**
     * Display list built by setAppAndTypeList: untyped apps first, then one placeholder entry per
     * known type.
     */
    private Vector<OapApp> app_type_List;
    private String multptid;
    /**
     * Stays null until fetched; getBind_users_list hides the null by returning a fresh empty list.
     */
    private ArrayList<BindUser> bind_users_list;
    private List<OapAppType> appTypeList;
    private FriendGroups friendGroups;
    /**
     * Positional slots created by initEmptyGroups; every group method reads them by index.
     */
    private List<OapGroups> oapGroupsList;
    private List<OapGrade> sectionList;
    public CommonSettingConfig commonconfig;
    private boolean initContact=false;
    /**
     * True while initUnits is rebuilding the tree, false once nodeList has been refilled.
     */
    public boolean resetInitUnit=false;
    public boolean sectionVerifyFlag=false;
    public boolean classVerifyFlag=false;

    private int smspermissFlag = 0;
    public Date startLoginTime=null;
    
    public String packagename=null;
    public String broadcastId = null;
    public boolean loginStopFlag=false;
    private boolean isBlockNetAvailreconnetFlag=false;
    private boolean isLoginingFlag=false;
    private int resultcode;
    private boolean isSysExists=true;
    private boolean isrestartService=false;
    private int mIndex;
    private boolean hasCheckPreSid = false;
    private boolean mBNdCommplatformInit = false;
    private boolean updateFlag=false;
    private String mWlSid = "";
    /**
     * Start of the current relogin window in milliseconds; 0 means no window has started.
     */
    private long timeMillis = 0;
    /**
     * Number of relogin attempts counted in the current window.
     */
    private int reLoginCnt = 0;
	private boolean getUpdateInfoFlag=false;
    private boolean getInformationFlag=false;

	private List<OapClass> classList;

	/**
	 * The slots must exist before any group method indexes into oapGroupsList, so initEmptyGroups
	 * runs first.
	 */
	private GlobalVariable() {
		initEmptyGroups();
		commonconfig = DaoFactory.getInstance().getCommonSettingConfigDao().findinitCommonSettingConfig();
	}

	public boolean isHasCheckPreSid() {
		return hasCheckPreSid;
	}

	public void setHasCheckPreSid(boolean hasCheckPreSid) {
		this.hasCheckPreSid = hasCheckPreSid;
	}

	public void initFriendValue(boolean initFriendGroup)
		throws HttpException
	{
		// With true, the server list is fetched first and then read back from the local database
		// by initFriendGroups; with false, only the group slots are rebuilt.
		if (initFriendGroup)
		{
			try {	
				SynOapFriendGroupPro.getInstance().loadOapFriendGroups(getInstance().getUid());
				initFriendGroups();		
			} catch (HttpException e) {
				// On a server failure a FriendGroups object is built from the database if none
				// exists yet, and the exception is rethrown, so the trailing initAllGroups is
				// skipped (initFriendGroups still runs it internally).
				if (friendGroups == null){
					initFriendGroups();
				}
				e.printStackTrace();
				throw e;
			}
		}
		// On the success path initAllGroups has already run inside initFriendGroups, so it runs
		// twice here.
		initAllGroups();
	}
	
	/**
	 * 用于登录后，进行的初始化的方法初始化好友分组里不好友的那个条目，其它相同
	 * */
	public void onlyInitFriendGroup(boolean isfriendOnly) throws HttpException {
		// Unlike initFriendValue, the server result is used directly, with no database read and no
		// addRecentUsers call.
		if (isfriendOnly) {
			try {
				List<OapFriendGroup> friendGroups = SynOapFriendGroupPro
				.getInstance().onlyLoadOapFriendGroups(getInstance().getUid());
				// The local list shadows the field inside this try block, so the field has to be
				// reached through this.friendGroups.
				if (this.friendGroups == null) {
					this.friendGroups = new FriendGroups(getUid(),friendGroups);
				}else{
					this.friendGroups.setUid(getUid());
					this.friendGroups.setFriendGroupList(friendGroups);
				}
			} catch (HttpException e) {
				// The local list is scoped to the try block, so friendGroups in this catch refers
				// to the field.
				if (friendGroups == null) {
					initFriendGroups();
				}
				e.printStackTrace();
				throw e;
			}
		}
		initAllGroups();
	}
	
	public void initFriendValueByDB()
		throws HttpException
	{
		// initFriendGroups already ends with initAllGroups, so the groups are rebuilt twice.
		initFriendGroups();
		initAllGroups();
	}
	
	/**
	 * Synchronized with initUnits, so a clear on this instance cannot interleave with a tree
	 * rebuild. Lists are emptied in place, which means callers holding a reference see them empty.
	 * friendGroups is dropped instead and recreated on the next getFriendGroups. currentUser and
	 * bind_users_list are not reset here.
	 */
	public synchronized void clear(){
		if (nodeList != null)
			nodeList.clear();
		
		if (oapGroupsList != null)
			oapGroupsList.clear();
		
		if(unitAppList != null)
			unitAppList.clear();
    	
    	if (app_type_List != null){
    		app_type_List.clear();
    	}
    	if (classList != null){
    		classList.clear();
    	}
    	if (sectionList != null){
    		sectionList.clear();
    	}
		
		if (friendGroups != null)
			friendGroups = null;
		
		sectionVerifyFlag=false;
		classVerifyFlag=false;//年级、班级通过审核标识
    	smspermissFlag=0;
		
        // Keeps the three slots but empties the group list inside each one.
        clearGroups();
        
		// The following calls reset the caches and configuration held by other singletons.
		SendFlowerRecordCache.getInstance().clear();
        //清空缓存数据
        UserCacheManager.getInstance().clear();
        TreeNodeCacheManager.getInstance().clear();
        ClassRelationCache.getInstance().clear();
        OapApplication.getmProfileHeadImageCacheManager().getHeadImageManager().clear();
        OapApplication.getmProfileHeadImageCacheManager().clearErrorData();
        
        ChatConfiguration.clear();
        
        SysParam.getInstance().clear();
        
        SynObtainService.getInstance().clear();
        
        SynLoadUnitNodeService.getInstance().clear();
        
        AppCornerMarkCacheManager.getInstance().clear();
        
        IMSGlobalVariable.getInstance().getFackBackList().clear();
        // Marks contact sync as not done, so it has to be repeated for the next session.
        initContact=false;

        PhotoScreenCondition.getInstance().reInitValue();
	}
	
	public void initFriendGroups(){
		// Reads the friend groups for the current uid from the local database only.
		List<OapFriendGroup> friendGroups = OapFriendGroupPro.getInstance().getFriendGroupListByDB(getInstance().getUid());;
		if (this.friendGroups == null){
			this.friendGroups = new FriendGroups(getUid(),friendGroups);
		}else{
			this.friendGroups.setUid(getUid());
			this.friendGroups.setFriendGroupList(friendGroups);
			// Only a reused object gets addRecentUsers after its list has been replaced.
			this.friendGroups.addRecentUsers();
		}	
		initAllGroups();		
	}
	
	/**
	 * The order matters: groupImsLogin reads slots 0 and 1, so both must be filled first.
	 */
	public void initAllGroups(){
		initNormalGroups();
		initDepartGroups();
		initDiscussionGroup();
		groupImsLogin();
	}
	
	public void initClubGroups() {
		// Makes sure the three base slots exist before the club slot is appended after them.
		this.initEmptyGroups();
		NdWeiboManager manager = NdWeiboManager
				.getInstance(OapApplication.getContext());
		List<SocietiesInfo> societiesInfos = manager.getSocietiesFromLocal(1);
		if (societiesInfos == null || societiesInfos.size() == 0) {
			// With no local club data the method returns early and leaves the existing slots
			// untouched.
			return;
		}

		List<OapGroup> inList = new ArrayList<OapGroup>();
		for (SocietiesInfo societiesInfo : societiesInfos) {
			OapGroup oapGroup = new OapGroup();
			oapGroup.initClubGroup(societiesInfo);
			inList.add(oapGroup);
		}
		// A club slot is appended only while the list size does not exceed OapGroups.CLUBINDEX, so
		// repeated calls stop appending once the list has grown past that index.
		if (this.oapGroupsList.size() <= OapGroups.CLUBINDEX) {
			this.oapGroupsList.add(new OapGroups(OapGroup.CLUBGROUP, "社团群"));
		}
		// The club slot is read at position 3, right after the three base slots that
		// initEmptyGroups creates.
		OapGroups oapGroups = this.oapGroupsList.get(3);
		oapGroups.initClubGroup(inList);
	}
	
	public void groupImsLogin(){
		// All keys are dropped first, so groups that have disappeared are no longer registered.
		// Only normal groups (slot 0) and department and class groups (slot 1) are registered
		// again; discussion and club groups are not.
		ChatGlobalVariable.getInstance().clearAllGroupKeys();
		if(oapGroupsList.get(0).getOapGroupList()!=null)
		for(OapGroup group :oapGroupsList.get(0).getOapGroupList()){
			ChatGlobalVariable.getInstance().addNormalGroupKey(group.getGroupKey());
		}
		
		if(oapGroupsList.get(1).getOapGroupList()!=null)
		for(OapGroup group :oapGroupsList.get(1).getOapGroupList()){
			ChatGlobalVariable.getInstance().addDepartGroupKey(group.getGroupKey());
		}
		
		// The GroupVariable keys are cleared after registration.
		GroupVariable.clearGroupKeys();
	}
	
	private void initNormalGroups() {
		initEmptyGroups();
		// Passes group type 0 for the current uid into slot 0.
		List<OapGroup> oapGroups = DaoFactory.getInstance().getOapGroupDao().searchGroups(getInstance().getUid(), 0);
		oapGroupsList.get(0).initNormalGroup(oapGroups);
	}
	
	public void initEmptyGroups(){
		// The slots are built only when the list is null or empty. Their type codes are 0, 1 and 3
		// at positions 0, 1 and 2, so discussion groups sit at position 2 but carry type 3.
		if (oapGroupsList == null || oapGroupsList.size() == 0){
			oapGroupsList = new ArrayList<OapGroups>();
			OapGroups oapGroups = new OapGroups(0,"我的群组");
			
			oapGroupsList.add(oapGroups);
			OapGroups oapGroups1 = new OapGroups(1,"部门群");
			
			oapGroupsList.add(oapGroups1);
			OapGroups oapGroups2 = new OapGroups(3,"讨论组");
			
			oapGroupsList.add(oapGroups2);
		}
	}
	
	private void initDiscussionGroup(){
		initEmptyGroups();
		// Passes type 3 to the DAO and fills position 2, matching the slot layout.
		List<OapGroup> oapGroups = DaoFactory.getInstance().getOapGroupDao().searchGroups(getInstance().getUid(), 3);
		oapGroupsList.get(2).initDiscussionGroup(oapGroups);
	}
	
	public void clearGroups(){
		initEmptyGroups();
		if (oapGroupsList.get(0).getOapGroupList() != null){
			oapGroupsList.get(0).getOapGroupList().clear();
		}
		if (oapGroupsList.get(1).getOapGroupList() != null){
			oapGroupsList.get(1).getOapGroupList().clear();
		}
		if (oapGroupsList.get(2).getOapGroupList() != null){
			oapGroupsList.get(2).getOapGroupList().clear();
		}
	}
	
	//部门群组加班级群
	public void initDepartGroups(){
		// Fills slot 1 with department groups, then adds a class group for each of the user's
		// classes that has at least one relation of the user's own type. For example, a type 2
		// user related to classes 11 and 12, where the count for 12 is zero, gets only class 11
		// added with type 2.
		initEmptyGroups();
		//add depart groups
		oapGroupsList.get(1).initDepartGroup(DepartGroupPro.getInstance().getDepartGroups());
		List<OapClassRelation> classlist=DaoFactory.getInstance().getOapClassRelationDao().searchClassRelation(getInstance().getUid(), getInstance().getUid());
		// With no user set, department groups are still loaded, but class groups are skipped and
		// groupsLogin is never sent.
		if (currentUser == null)
			return;
		switch (currentUser.getType()) {
		// The three cases differ only in the type passed to the count query and to addClassGroup.
		case 1:
			if (classlist != null){
				for (OapClassRelation classRelation : classlist){
					int classid = classRelation.getClassid();
					int count = DaoFactory.getInstance().getOapClassRelationDao().getCountClassRelationByType(getInstance().getUid().longValue(), classid, 1);
					if (count != 0)
						oapGroupsList.get(1).addClassGroup(classid,1);
				}
			}
			break;
		case 2:
			if (classlist != null){
				for (OapClassRelation classRelation : classlist){
					int classid = classRelation.getClassid();
					int count = DaoFactory.getInstance().getOapClassRelationDao().getCountClassRelationByType(getInstance().getUid().longValue(), classid, 2);
					if (count != 0)
						oapGroupsList.get(1).addClassGroup(classid,2);
				}
			}
			break;
		case 3:
			if (classlist != null){
				for (OapClassRelation classRelation : classlist){
					int classid = classRelation.getClassid();
					int count = DaoFactory.getInstance().getOapClassRelationDao().getCountClassRelationByType(getInstance().getUid().longValue(), classid, 3);
					if (count != 0)
						oapGroupsList.get(1).addClassGroup(classid,3);
				}
			}
			break;
		// Any other user type adds no class groups but still reaches groupsLogin below.
		default:
			break;
		}
		
		//初始化所有部门群并启动
		ImsSendGroupCommand.getInstance().groupsLogin();
	}
	
	/**
	 * Builds classes and then units into the scratch list. If both produce nothing, it builds
	 * fallback roots based on the user type. nodeList is cleared and refilled only at the end.
	 */
	public synchronized void initUnits(int groupId,boolean isrefresh){//利用缓存找好友组织树
		long start=System.currentTimeMillis();
		// SysParam's calculate flag overrides the caller and forces a refresh.
		if (SysParam.getInstance().isCalculate())
			isrefresh = true;
		
		resetInitUnit = true;
		
		if (nodeListTemp == null)
			nodeListTemp = new ArrayList<Node>();
		else
			nodeListTemp.clear();
		
		//1.初始化基本信息
		//build classes	
		TreeNodePro.getInstance().buildClasses(nodeListTemp, getUid(),groupId,isrefresh);
		//2.build units
		TreeNodePro.getInstance().buildUnit(nodeListTemp, getUid(),groupId,isrefresh);
		
		// nodeListTemp was created above, so in practice only the empty case reaches this
		// fallback.
		if (nodeListTemp == null || nodeListTemp.size() == 0){
			// User types 0 and 1 get an optional class root plus a unit root loaded from the
			// server. Types 2 and 3 in a unit of unittype 1 get only a class root.
			if (currentUser != null && (currentUser.getType() == 1 || currentUser.getType() == 0)){
				// The binding list is fetched once, with argument -1. On failure the field stays
				// null and the next call fetches again.
				if (bind_users_list == null){//初始化绑定关系列表
					try {
						bind_users_list = OapRequestProcessImpl.getInstance().getBindUserList(-1);
					} catch (HttpException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// getBind_users_list never returns null, so the unit root below is built even when
				// the fetch failed; only the class-root loop is then empty.
				if (getBind_users_list() != null){
					for (BindUser bindUser : getBind_users_list()){
						// The loop stops at the first type 1 binding for the current uid, so at
						// most one class root is added.
						if (bindUser.getUid() == getUid() && bindUser.getType() == 1){//完全是教
							try {
								boolean isHasOapClasses = OapComFactory.getInstance().getOapClassCom().getHasOapClasses(getCurrentUser().getUnitid(), -1, getUid());
								// The class root is added only when the server reports classes and
								// the user's unittype is 1.
								if (isHasOapClasses && currentUser != null && currentUser.getUnittype() == 1){//支持班级业务
									TreeNode classRootNode = new TreeNode();
									VirtualNode classVirtualNode = new VirtualNode();
									// The class root wraps a VirtualNode with id 0, starts
									// collapsed and marked for first load, and is cached so later
									// lookups by node find it.
									classVirtualNode.setVirtualId(0);
									classRootNode.setVirtualNode(classVirtualNode);
									classRootNode.setExpand(false);
									classRootNode.setFirstLoader(true);
									TreeNodeCacheManager.getInstance().putCache(classRootNode);
									nodeListTemp.add(classRootNode.getNode());
								}
							} catch (HttpException e1) {
								e1.printStackTrace();
							}
							break;
						}
						
					}
				
					//build units   组织树
					OapUnit unit = new OapUnit();
					unit.setUid(getUid());
					// The unit root takes its id and name from the current user's unit.
					unit.setUnitid(getInstance().getCurrentUser().getUnitid());
					unit.setName(getInstance().getCurrentUser().getUnitname());
					TreeNode unitTreeNode = new TreeNode(unit);
					unitTreeNode.setFirstLoader(true);
					unitTreeNode.setExpand(false);
					TreeNodeCacheManager.getInstance().putCache(unitTreeNode);
					nodeListTemp.add(unitTreeNode.getNode());
					try {
						// If loading the children throws, the unit root stays in the list
						// collapsed and still marked for first load, because the state changes
						// after these calls are skipped.
						LoadUnitPro.getInstance().loadUnit(unitTreeNode);
						TreeNodePro.getInstance().addChildNode(unitTreeNode.getNode(), nodeListTemp, 2);
						unitTreeNode.setFirstLoader(false);
						unitTreeNode.setExpand(true);
						unitTreeNode.setIsLoadService(0);//默认不加载服务号
					} catch (HttpException e) {
						e.printStackTrace();
					}
				}
			}else if(currentUser != null && currentUser.getUnittype() == 1 && (currentUser.getType() == 2 || currentUser.getType() == 3)){
				TreeNode classRootNode = new TreeNode();
				VirtualNode classVirtualNode = new VirtualNode();
				classVirtualNode.setVirtualId(0);
				classRootNode.setVirtualNode(classVirtualNode);
				classRootNode.setFirstLoader(true);
				classRootNode.setExpand(false);
				TreeNodeCacheManager.getInstance().putCache(classRootNode);
				nodeListTemp.add(classRootNode.getNode());								
			}
		}
		

		// Publishes the result by clearing nodeList in place and copying the scratch nodes into
		// it.
		if (nodeList == null)
			nodeList = new ArrayList<Node>();
		else
			nodeList.clear();
		nodeList.addAll(nodeListTemp);
		resetInitUnit = false;
		// Logs the build time in milliseconds.
		Log.i(TAG, "生成组织树时间差：" + (System.currentTimeMillis() - start) + "ms");
	}
	
	public int getSmspermissFlag() {
		return smspermissFlag;
	}

	public void setSmspermissFlag(int smspermissFlag) {
		this.smspermissFlag = smspermissFlag;
	}
	
	public void initUnits(){
		// Uses group id 0 and leaves the refresh decision to SysParam's calculate flag.
		initUnits(0, false);
	}
	
	public static GlobalVariable getInstance(){
		// The instance already exists from class initialization; this check only builds one if the
		// field is null.
		if (instance == null)
			instance = new GlobalVariable();
		return instance;
	}
	
	/**
	 * 根据群gid在普通群和讨论组中查找群
	 * @param gid 群gid
	 */
	public OapGroup findGroupByGid(long gid){
		// Searches normal groups (slot 0), then discussion groups (slot 2), and returns the first
		// gid match. A call with an int argument binds to the other overload, which searches slot
		// 1 instead.
		OapGroup group;
		if (oapGroupsList != null){
			if (oapGroupsList.get(0) != null){
				Iterator<OapGroup> g = oapGroupsList.get(0).getOapGroupList().iterator();
				while (g.hasNext()) {
					group = g.next();
					if (group.getGid() == gid){
						return group;
					}
				}
			}			
			
			if (oapGroupsList.get(2) != null){ //讨论组
				Iterator<OapGroup> g = oapGroupsList.get(2).getOapGroupList().iterator();
				while (g.hasNext()) {
					group = g.next();
					if (group.getGid() == gid){
						return group;
					}
				}				
			}
		}
		return null;
	}
	
	public List<OapGroupRelation> findGroupManageByGid(long gid){
		// Returns the DAO relations (queried with 1) only when gid belongs to a normal group;
		// otherwise it returns null, not an empty list.
		OapGroup group;
		if (oapGroupsList != null){
			if (oapGroupsList.get(0) != null){
				Iterator<OapGroup> g = oapGroupsList.get(0).getOapGroupList().iterator();
				while (g.hasNext()) {
					group = g.next();
					if (group.getGid() == gid){
						return DaoFactory.getInstance().getOapGroupRelationDao().searchGroupRelations(getInstance().getUid(), gid, 1);
					}
				}
			}
		}
		return null;
	}
	
	public OapGroup findGroupByDeptid(long depgid){
		// Matches by gid within department and class groups (slot 1) only.
		OapGroup group;
		if (oapGroupsList != null){
			if (oapGroupsList.get(1) != null){
				Iterator<OapGroup> g = oapGroupsList.get(1).getOapGroupList().iterator();
				while (g.hasNext()) {
					group = g.next();
					if (group.getGid() == depgid){
						return group;
					}
				}
			}
		}
		return null;		
	}
	
	/**
	 * Matches on the class gid instead of the group gid, within slot 1.
	 */
	public OapGroup findGroupByClassGroup(long gid)
	{
		OapGroup group;
		if (oapGroupsList != null){
			if (oapGroupsList.get(1) != null){
				Iterator<OapGroup> g = oapGroupsList.get(1).getOapGroupList().iterator();
				while (g.hasNext()) {
					group = g.next();
					
					if (group.getClassGid() == gid){
						return group;
					}
				}
			}
		}
		return null;			
	}
	
	public OapGroup findGroupByGid(int gid){
		// Within slot 1, a class group (classType 1) whose teacherType is 1 is matched on gid1;
		// every other group is matched on gid. For example, a group with teacherType 1, gid 50 and
		// gid1 70 is found by 70 but not by 50.
		OapGroup group;
		if (oapGroupsList != null){
			if (oapGroupsList.get(1) != null){
				Iterator<OapGroup> g = oapGroupsList.get(1).getOapGroupList().iterator();
				while (g.hasNext()) {
					group = g.next();
					
					if (group.getClassType() == 1){
						if (group.getTeacherType() == 1){
							if (group.getGid1() == gid)
								return group;
						}else{
							if (group.getGid() == gid)
								return group;
						}
					}else if (group.getGid() == gid){
						return group;
					}
				}
			}
		}
		return null;		
	}
	
	public List<OapGroups> getOapGroupsList() {
		return oapGroupsList;
	}


	public void setOapGroupsList(List<OapGroups> oapGroupsList) {
		this.oapGroupsList = oapGroupsList;
	}
	
	public Long getUid(){
		// With no current user this returns 0, and the DAO queries keyed on it then run for uid 0.
		if (currentUser != null){
			return currentUser.getUid();
		}
		else{
			return 0L;
		}
	}
	
	public boolean isBlockNetAvailreconnetFlag() {
		return isBlockNetAvailreconnetFlag;
	}

	public void setBlockNetAvailreconnetFlag(boolean isNetAvailReconetFlag) {
		this.isBlockNetAvailreconnetFlag = isNetAvailReconetFlag;
	}

	public boolean isSysExists() {
		return isSysExists;
	}

	public void setSysExists(boolean isSysExists) {
		this.isSysExists = isSysExists;
	}
	
	public List<Node> getNodeList() {
		return nodeList;
	}
	
	public void setNodeList(List<Node> nodeList) {
		this.nodeList = nodeList;
	}

	public FriendGroups getFriendGroups() {
		// Lazily creates an empty FriendGroups for the current uid, which also happens after
		// clear() has dropped it.
		if (friendGroups == null){
			friendGroups = new FriendGroups(getUid());
		}
		return friendGroups;
	}
	
	public List<OapFriendGroup> getFriendGroupList(){
		return getFriendGroups().getFriendGroupList();
	}

	public boolean isLoginingFlag() {
		return isLoginingFlag;
	}

	public void setLoginingFlag(boolean isLoginingFlag) {
		this.isLoginingFlag = isLoginingFlag;
	}

	
    public CommonSettingConfig getCommonconfig() {
		return commonconfig;
	}

	public void setCommonconfig(CommonSettingConfig commonconfig) {
		this.commonconfig = commonconfig;
	}

	public void setFriendGroups(FriendGroups friendGroups) {
		this.friendGroups = friendGroups;
	}	
	
	public Date getStartLoginTime() {
		return startLoginTime;
	}

	public boolean isLoginStopFlag() {
		return loginStopFlag;
	}

	public void setLoginStopFlag(boolean loginStopFlag) {
		this.loginStopFlag = loginStopFlag;
	}
	
	public void setStartLoginTime(Date startLoginTime) {
		this.startLoginTime = startLoginTime;
	}
	
	public String getCurrentUserName(){
		if(currentUser != null)
			return currentUser.getUsername();
		else
			return "";
	}
	
	public int getReceivegroupmsg() {
		// Without a current user, the value comes from the database using the stored login's
		// OapUid, or is 0 when no login is stored.
		if(currentUser != null)
			return currentUser.getReceivegroupmsg();
		else{
			if(getSysconfiguration()==null){
				return 0;
			}else
				return DaoFactory.getInstance().getUserInfoDAO().findReceivegroupmsg(getSysconfiguration().getOapUid());
		}
	}
	
	public String getPackagename() {
		// The package name is read from the application context once and then reused.
		if(packagename==null){
			packagename=OapApplication.getContext().getPackageName();
		}
		return packagename;
	}

	
	public String getBroadcastId() {
		// When unset, the id is derived on each call and never stored; a package named p gives
		// p.msg.
		if(broadcastId==null){
			return getPackagename()+".msg";
		}
		return broadcastId;
	}
	
	public List<OapClass> getClassList() {
		return classList;
	}

	public void setClassList(List<OapClass> classList) {
		this.classList = classList;
	}


	public UserInfo getSysconfiguration() {
		// The stored login info is read anew on every call rather than cached in this class.
		return NdLoginConst.getUserInfo(1,OapApplication.getContext());
	}

	public void setSysconfiguration(UserInfo sysconfiguration) {
		NdLoginConst.setUserInfo(sysconfiguration);
	}
	
	public BindUser getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(BindUser currentUser) {
		// The ChatModulerParam initialization reruns on every assignment, including null.
		this.currentUser = currentUser;
		ChatModulerParam.initCurrentUserInfo();
		ChatModulerParam.initChatFuntionParam();
	}

	/**
	 * IMS中获取当前用户状态
	 */
	public int getStatusId() {
		return IMSGlobalVariable.getInstance().getStatusId();
	}

	public boolean isSectionVerifyFlag() {
		return sectionVerifyFlag;
	}

	public void setSectionVerifyFlag(boolean sectionVerifyFlag) {
		this.sectionVerifyFlag = sectionVerifyFlag;
	}

	public boolean isClassVerifyFlag() {
		return classVerifyFlag;
	}

	public void setClassVerifyFlag(boolean classVerifyFlag) {
		this.classVerifyFlag = classVerifyFlag;
	}

	/**
	 * 设置IMS中用户上线后状态
	 * @param statusId
	 */
	public void setStatusId(int statusId) {
		// Status 0 also clears the status cache, the group keys and the group count. Any status
		// other than 6 is then recorded as the current uid's own status, so 0 is cleared first and
		// then stored.
		IMSGlobalVariable.getInstance().setStatusId(statusId);
		if (statusId == 0){
            StatusCacheManager.getInstance().clear();
            GroupVariable.clearGroupKeys();
            ImsSendGroupCommand.getInstance().clearGroupCount();
		}

		if(statusId!=6){
			StatusCacheManager.getInstance().setFriendStatus(getInstance().getUid(), statusId);
		}
	}

	/**
	 * Reloads all three slots, but unlike initAllGroups() it does not re-register the group keys.
	 * The user, logged into his groups, receives their messages.
	 */
	public void setGroupList(){
		// currentUser must be set, since it is dereferenced below. initDepartGroups sends
		// groupsLogin too, so it is sent twice.
		initNormalGroups();
    	initDepartGroups();
		initDiscussionGroup();
		currentUser.setReceivegroupmsg(1);
    	ImsSendGroupCommand.getInstance().groupsLogin();
	}
	
	public boolean isResetInitUnit() {
		return resetInitUnit;
	}

	public void setResetInitUnit(boolean resetInitUnit) {
		this.resetInitUnit = resetInitUnit;
	}
	
	public boolean isGetInformationFlag() {
		return getInformationFlag;
	}

	public void setGetInformationFlag(boolean getInformationFlag) {
		this.getInformationFlag = getInformationFlag;
	}

	public boolean isGetUpdateInfoFlag() {
		return getUpdateInfoFlag;
	}

	public void setGetUpdateInfoFlag(boolean getUpdateInfoFlag) {
		this.getUpdateInfoFlag = getUpdateInfoFlag;
	}

	/**
	 * IMS获取下一状态
	 */
	public int getNextStatusId() {
		return IMSGlobalVariable.getInstance().getNextStatusId();
	}
	
	/**
	 * IMS中是否在线
	 */
	public boolean isOnline(){
		return IMSGlobalVariable.getInstance().isOnline();
	}

	/**
	 * 是否完成同步联系人
	 * @return
	 */
	public boolean isInitContact() {
		return initContact;
	}

	/**
	 * 设置完成联系人同步
	 * @param initContact
	 */
	public void setInitContact(boolean initContact) {
		this.initContact = initContact;
	}
	
	public void clearTreeNodeOnLineCount(){
		// Only the top-level nodes in nodeList are visited; nodes with no cached TreeNode or a
		// zero count are skipped.
		if (nodeList == null || nodeList.size() == 0)
			return;
		
		Iterator<Node> it = nodeList.iterator();
 
		while (it.hasNext()){
			Node node = it.next();
			TreeNode treeNode = TreeNodeCacheManager.getInstance().getTreeNode(node);
			if (treeNode == null)
				continue;
			if (treeNode.getCountOnLineUser() == 0)
				continue;
			treeNode.setOnLineCount(0);
		}		
	}
	
	/**
	 * 获取当前绑定身份
	 * @return
	 */
	public String getDuty(){
		// Returns an empty string unless the current uid has a type 1 binding. The loop does not
		// break, so the last match wins.
		String duty="";
		if (getBind_users_list() != null){
			for (BindUser bindUser : getBind_users_list())
				if (bindUser.getUid() == getUid() && bindUser.getType()==1){
					duty = "["+DatailUtils.getNameFormType(bindUser.getType()).trim()+"]";
				}
		}
		return duty;
	}

	public Vector<OapApp> getAppList() {
		// Created on first access, so callers always get a list they can fill.
		if (unitAppList == null){
			unitAppList = new Vector<OapApp>();
		}
		return unitAppList;
	}

	public void setAppList(Vector<OapApp> unitAppList) {
		this.unitAppList = unitAppList;
	}

	public Vector<OapApp> getAppAndTypeList() {
		if (app_type_List == null){
			app_type_List = new Vector<OapApp>();
		}
		return app_type_List;
	}

	public void setAppAndTypeList(Vector<OapApp> unitAppList_) {

		// A null or empty input leaves the previous list in place.
		if(unitAppList_ != null && unitAppList_.size() > 0){

			Vector<OapApp> temp_list = new Vector<OapApp>();
			//处理app
			Set<String> typeSet= new HashSet<String>();
			// An app is kept as is when it has no menu type or its type is unknown to the DAO.
			// Apps of a known type collapse into a single placeholder for that type.
			for (OapApp app : unitAppList_) {

				String typecode = app.getMenutype();
				if (TextUtils.isEmpty(typecode)){
					temp_list.add(app);
				}else{
					boolean isTypeExit = DaoFactory.getInstance().getOapAppTypeDao().isExists(typecode);
					if (isTypeExit){
						typeSet.add(typecode);
					}else{
						temp_list.add(app);
					}
				}
			}

			// Placeholders come after the plain apps, in HashSet order. For example, apps A
			// (untyped), B and C (known type x) and D (unknown type y) give A, D and then one
			// placeholder for x.
			if(typeSet.size() > 0){
				Iterator<String> tls= typeSet.iterator();
				while(tls.hasNext()){
					String typecode = tls.next();
					OapApp oapAppType= new OapApp();
					oapAppType.displayType = true;
					oapAppType.menutype = typecode;
					String typename = DaoFactory.getInstance().getOapAppTypeDao().getTypenameByTypecode(typecode);
					oapAppType.typename = typename;
					temp_list.add(oapAppType);
				}
			}
			// The field is replaced rather than refilled, so holders of the old Vector keep the
			// old content.
			app_type_List = temp_list;

		}

	}

	public List<OapAppType> getAppTypeList() {
		if(appTypeList == null)
			appTypeList = new ArrayList<OapAppType>();
		return appTypeList;
	}

	public void setAppTypeList(List<OapAppType> appTypeList) {
		this.appTypeList = appTypeList;
	}

	public String getMultptid() {
		return multptid;
	}

	public void setMultptid(String multptid) {
		this.multptid = multptid;
	}

	public boolean isUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(boolean updateFlag) {
		this.updateFlag = updateFlag;
	}

	public List<OapGrade> getSectionList() {
		return sectionList;
	}

	public void setSectionList(List<OapGrade> sectionList) {
		this.sectionList = sectionList;
	}

	public boolean isrestartService() {
		return isrestartService;
	}

	public void setIsrestartService(boolean isrestartService) {
		this.isrestartService = isrestartService;
	}

	public int getResultcode() {
		return resultcode;
	}

	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}

	public ArrayList<BindUser> getBind_users_list() {
		// Returns a new empty list each time while the field is null, so additions to that list
		// are not kept.
		if(bind_users_list == null)
			return new ArrayList<BindUser>();
		return bind_users_list;
	}

	public void setBind_users_list(ArrayList<BindUser> bind_users_list) {
		this.bind_users_list = bind_users_list;
	}

	public int getmIndex() {
		return mIndex;
	}

	public void setmIndex(int mIndex) {
		this.mIndex = mIndex;
	}

	public void setBNdCommplatformInit(boolean mBNdCommplatformInit){
		this.mBNdCommplatformInit = mBNdCommplatformInit;
	}

	public boolean getBNdCommplatformInit(){
		return this.mBNdCommplatformInit;
	}

	public void setWlSid(String wlSid){
		this.mWlSid = wlSid;
	}

	public String getWlSid(){
		return this.mWlSid;
	}

	/**
	 *  以1分钟3次来检测是否能发起登录
	 *  return true 说明可以发起登陆
	 * */
	public boolean checkCanRelogin(){
		// Allows three attempts per 60-second window. The first call starts the window; calls 1 to
		// 3 return true and later ones return false. A call at 60 seconds or more restarts the
		// window and returns true without counting, so the next window allows four in total.
		long temp = System.currentTimeMillis();
		if(timeMillis == 0){
			timeMillis = temp;
			reLoginCnt = 0;
		}
		// Integer division floors to whole seconds, so 59,999 ms still gives 59 and stays inside
		// the window.
		int dif = (int) ((temp - timeMillis)/ 1000);
		// A call less than one second after the window start gives dif 0 and still counts
		// within the current window.
		if(0 <= dif && dif < 60){
			if(reLoginCnt<3){
				reLoginCnt++;
			}else{
				return false;
			}
		}else{
			reLoginCnt=0;
			timeMillis=temp;
		}
		return true;
	}
}
