/*
 * Declares the persistence contract for units held per uid: single and list inserts, whole-uid and
 * single-unit deletes, and lookups by unit id, parent id or level. It also covers the latest
 * update time, an existence check and an update.
 */
package com.nd.android.u.cloud.dao;

import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.OapUnit;

import java.util.List;

/**
 * searchUnitByUnitid has two forms: a list read through a caller-supplied SQLiteDatabase, and a
 * single unit looked up with no uid scope.
 */
public interface OapUnitDao {

	/**
     * 插入单位部门信息
     */
	public long insertUnit(OapUnit oapUnit);
	
	/**
	 * 插入单位部门信息
	 */
	public int insertUnits(List<OapUnit> unitList);

	/**
	 * 删除用户下所有的单位部门信息
	 */
	public boolean deleteUnits(long uid);

	/**
	 * 依id查询下所有的单位部门信息
	 */
	public List<OapUnit> searchUnitByUnitid(SQLiteDatabase db, final int unitID);
	
	/**
	 * 依id查询下所有的单位部门信息
	 */
	public OapUnit searchUnitByUnitid( int unitID);
	
	/**
	 * 查询用户下所有的单位部门信息
	 */
	public List<OapUnit> searchUnit(long uid);
	
	/**
     * 查询用户下所有的单位部门信息
     */
    public List<OapUnit> searchUnitByParentId(long uid, int unitId);
    
    /**
     * 查询用户下所有的单位部门信息
     */
    public List<OapUnit> searchUnitByLevel(long uid, int level);
	
	/**
    * 返回最大更新时间
    */
	public int getMaxUpdatetime( long uid );
	
	/**
     * 是否存在相同的
     */
    public boolean isExists( long uid, int unitId );
    
    /**
     * 删除基本信息
     */
    public boolean deleteUnit( long uid, int unitId );
    
    /**
     * 更新单位信息
     */
    public void updateUnit( OapUnit unit );
}
