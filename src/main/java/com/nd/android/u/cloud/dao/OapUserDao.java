package com.nd.android.u.cloud.dao;

import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.SearchContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息表
 */
public interface OapUserDao {

	/**
	 * 插入员工信息
	 */
	public long insertUser(OapUser user);
	
	/**
     * 插入群成员信息
     */
	public int insertFriend(List<OapUser> friendList);
	
	/**
     * 插入群成员信息
     */
	public long insertFriend(OapUser friend);
	
	 /**
     * 是否存在相同的
     */
    public boolean isExists( long uid, long user_id );
	
	 /**
     * 修改同事信息
     */
	public void updateUser(OapUser user);
	
	/**
     * 更新群成员信息
     */
    public void updateFriend( OapUser friend );
	
	/**
	 * 获取同事的基本信息
	 *
	 * @param uid
	 * @param user_id
	 */
	public OapUser findOapUser( long uid,long user_id );

	/**
     * 约束条件查询 同事
     */
    public List<SearchContract> searchContracByKey( long uid, int start, int size, String key );
    
    /**
     * 约束条件查询 同事
     */
    public ArrayList<SearchContract> searchClassUser( long uid,long id, long type, int[] role, String key, int start, int size );
    
    /**
     * 约束条件查询 通讯录寻找员工
     */
    public List<SearchContract> searchContract( long uid, final int start, final int size, final String key );

    /**
     * 约束条件查询 记录数
     */
    public int getsearchContractSize( long uid);
    
    /**
     * 约束条件查询 记录数
     */
    public int getsearchContractSize( long uid, String key);
    
    /**
     * 约束条件查询约束表中数据
     */
    public int getSearchContracByKeySize( long uid, String key);

    /**
     * 查询全部和作用域的用户
     */
    public ArrayList<Long> searchSchoolUserByUnitid( long uid, int contract_unit_id,int unit_id);

    /**
     * 查询全部和作用域的用户
     */
    public ArrayList<Long> searchMemberByKey( long uid, String key,int unit_id);

    /**
     * 查询全部和作用域的用户
     */
    public ArrayList<Long> searchUserByUnitid( long uid, int contract_unit_id,int unit_id);

    /**
     * 查询全部和作用域的用户
     */
    public ArrayList<Long> searchUserByDeptids( long uid, int contract_unit_id, String deptids,int unit_id);
    
    /**
     * 根据用户ID或者姓名
     *
     * @param uid
     * @param unitId
     * @param key
     */
    public List<OapUser> searchUserByKey( long uid, int unitId,int type, String key);
    
    /**
     * 根据用户ID或者姓名
     *
     * @param uid
     * @param unitId
     * @param key
     */
    public List<OapUser> searchUserByKey( long uid, int unitId,String key);

    /**
     * 删除用户信息
     *
     * @param uid
     */
    public boolean deleteUser( long uid);
    
    /**
     * 删除用户信息
     *
     * @param uid
     * @param unitId
     */
    public boolean deleteUser( long uid, final int unitId);
    
    /**
     * 查询用户只有用户和单为id
     *
     * @param db
     * @param uid
     */
    public List<OapUser> searchUsers(SQLiteDatabase db, long uid);
    
    /**
	 * 查询用户只有用户和单为id
	 *
	 * @param uid
	 */
	public List<OapUser> searchUsers(long uid);
	
	/**
     * 查询用户只有用户和单为id
     *
     * @param uid
     */
    public List<OapUser> searchUsers(long uid, final int role_id);
    /**
	 * 约束条件查询约束表中数据 记录数
	 * 
	 * @param uid
	 */
	public int getSearchContracByKeySize(long uid);
	
	/**
     * 插入员工信息
     */
	public int insertUser(List<OapUser> userList);

	/**
     * 约束条件查询 通讯录寻找用户
     */
    public List<SearchContract> searchFilterContracByKey( long uid, final int start, final int size, final String key, ArrayList<Long> filterUserId );
    
    /**
     * 约束条件查询 记录数
     */
    public int getSearchFilterContracByKeySize( long uid, String key, ArrayList<Long> filterUserId );

    /**
     * 删除关系
     */
    public void deleteUnitRelation( long uid, int status );
}
