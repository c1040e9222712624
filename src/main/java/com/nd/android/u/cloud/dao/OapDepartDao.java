/*
 * Declares the persistence contract for unit departments kept per uid: single and list inserts,
 * deletes by uid, unit or department, and searches by unit, parent, department id or name. It also
 * covers the newest update time per department or unit, existence checks and updates. One
 * searchDeparts overload takes an SQLiteDatabase instead of a uid, so a caller can query through a
 * database handle it already holds.
 */
package com.nd.android.u.cloud.dao;

import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.OapDepart;

import java.util.List;

/**
 * isExists has two forms: one keyed on uid, unit id and department id, the other on uid and the
 * row _id.
 */
public interface OapDepartDao {

	/**
	 * 插入单位部门信息
	 * 
	 * @param oapDepart
	 */
	public long insertDepart(OapDepart oapDepart);
	
    /**
     * 插入单位部门信息
     */
	public int insertDepart(List<OapDepart> departList);

	/**
	 * 删除用户下所有的单位部门信息
	 */
	public boolean deleteDeparts(long uid);

	/**
	 * 删除用户下所有的单位部门信息
	 */
	public boolean deleteDeparts(long uid, int unitId);
	
	/**
     * 删除单位部门信息
     */
    public boolean deleteDepart(long uid, int unitId, int departId );

	/**
     * 依id查询单位下所有的部门信息
     */
	public List<OapDepart> searchDeparts(SQLiteDatabase db, final int unitId);
	
	/**
	 * 依id查询单位下所有的部门信息
	 */
	public List<OapDepart> searchDeparts(long uid, int unitId);
	
	/**
	 * 依id查询单位下所有的部门信息
	 */
	public List<OapDepart> searchDeparts(long uid, int unitId, int parentId);
	
	/**
	 * 查询用户下所有的部门信息
	 */
	public List<OapDepart> searchDeparts(long uid);
	
	/**
     * 依parent_id id查询下所有的部门信息
     */
    public List<OapDepart> searchSubDepartsByParentid(long uid, int parentId);
	
    /**
     * 依部门编号查询
     */
    public OapDepart searchDepartByDeptid( long uid, int deptId);
    
    /**
     * 依名称查询
     */
    public List<OapDepart> searchDepartByName(long uid, String name);
	
	/**
	 * 返回最大更新时间
	 */
	public int getMaxUpdatetimeByDept( long uid, int unitId );
	
	/**
     * 返回最大更新时间
     */
    public int getMaxUpdatetimeByUnit( long uid, int unitId );
	
	/**
     * 是否存在相同的
     */
    public boolean isExists( long uid, int unitId, int departId );
    
    /**
     * 是否存在相同的
     */
    public boolean isExists( long uid, long _id );
    
    /**
     * 更新单位部门信息
     */
    public void updateDepart( OapDepart depart );
}
