package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.OapClass;

import java.util.List;

/**
 * 班级
 */
public interface OapClassDao {
	/**
	 * 插入班级信息
	 */
	public long insertOapClass(OapClass oapClass);
	
	/**
	 * 插入班级信息
	 */
	public void insertOapClass(List<OapClass> oapClassList);
	
	/**
     * 所有班级id
     */
	public List<String> getCourseClasses(  long uid);
	
	/**
	 * 删除用户所在的班级信息
	 */
	public boolean deleteOapClass(long uid);
	
	/**
	 * 删除用户所在的班级信息
	 */
	public boolean deleteOapClass(long uid, int classid);
	
	/**
	 * 查询班级信息
	 * @param classid 班级id
	 */
	public OapClass searchOapClasss(int classid);
	
	/**
     * 是否存在相同的
     */
    public boolean isExists( long uid, int class_id );
    
    /**
     * 是否存在相同的
     */
    public boolean isExists(long uid, long _id);
	
	/**
	 * 查询班级信息
	 * @param uid 用户id
	 * @param classid 班级id
	 */
	public OapClass searchOapClasss(long uid, int classid);
	
	/**
     * 查询用户的班级
     */
	public List<OapClass> searchOapClasss( long uid);
	
	/**
	 * 获得最大更新时间
	 */
	public int getMaxUpdatetime(long uid);
	
	/**
	 * 更新班级信息
	 */
	public void updateOapClass(OapClass oapClass);
	
}
