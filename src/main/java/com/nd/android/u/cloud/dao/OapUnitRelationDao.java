/*
 * Declares the persistence contract for relation rows linking accounts to units and departments
 * under a uid. It covers inserts, deletes and searches narrowed by user, unit and department, the
 * newest update time per department or unit, an update and an existence check.
 */
package com.nd.android.u.cloud.dao;

import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.OapUnitRelation;

import java.util.List;

/**
 * Overloads differ only in parameter types, so deleteUnitRelation(uid, 5, 7) with int literals
 * selects the unit/department form, not the userId/unitId form.
 */
public interface OapUnitRelationDao {

	/**
     * 插入单位部门帐号的关系表
     */
	public long insertUnitRelation(OapUnitRelation unitRelation);
	
	/**
	 * 插入单位部门帐号的关系表
	 */
	public long insertUnitRelation(List<OapUnitRelation> unitRelationList);
	
	/**
	 * Takes the same list as the bulk insertUnitRelation but returns nothing, so the caller gets
	 * no status back.
	 */
	public void insertUnitRelationBySingle(List<OapUnitRelation> unitRelationList);

	/**
	 * 删除关系
	 */
	public boolean deleteUnitRelation(long uid);

	/**
	 * 删除关系
	 */
	public boolean deleteUnitRelation(long uid, long userid);
	
    /**
     * 删除关系
     */
    public boolean deleteUnitRelation(long uid, long userId, int unitId, int departId);
    
    /**
     * 删除关系
     */
    public boolean deleteUnitRelation(long uid, long userId, int unitId);
	
	/**
	 * 删除关系
	 */
	public boolean deleteUnitRelation(long uid, int unitid, int deptid);

	/**
     * 查询关系
     */
	public List<OapUnitRelation> searchUnitRelation(long uid);

	/**
	 * 查询关系
	 */
	public List<OapUnitRelation> searchUnitRelation(long uid, int unitId);
	
	/**
     * 依id查询下所有的单位部门信息
     */
	public List<OapUnitRelation> searchUnitRelation(SQLiteDatabase db, final int unitId);

	/**
     * 查询关系
     */
	public List<OapUnitRelation> searchUnitRelation(long uid,
			int unitId, int departId);

	/**
	 * 查询关系
	 */
	public OapUnitRelation searchUnitRelation(long uid, long userId);
	
	/**
     * 查询关系
     */
    public List<OapUnitRelation> searchUnitRelationByDeptid(long uid, int deptId);
	
	/**
     * 获得最大更新时间
     */
	public int getMaxUpdatetimeByDepart( long uid, int unitId, int deptId );
	
	/**
     * 获得最大更新时间
     */
    public int getMaxUpdatetimeByUnit( long uid, int unitId );
    
    /**
     * 更新
     */
    public boolean updateUnitRelation( OapUnitRelation userSystemConfig );
    
    /**
     * 是否存在相同的
     */
    public boolean isExists( long uid, long user_id, int unitId, int departId );
}
