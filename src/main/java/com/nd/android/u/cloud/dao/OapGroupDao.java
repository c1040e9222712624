package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.OapGroup;

import java.util.List;

// 群信息表
public interface OapGroupDao {

    /**
     * 插入或更新记录信息到群组表中
     * 
     * @param group
     */
    long insertGroup( OapGroup group) ;
    
    
    /**
     * 更新群信息
     * 
     * @param group
     */
    void updateGroup( OapGroup group) ;

    /**
     * 查询所有的群信息
     * 
     * @param uid
     * @param type
     */
    List<OapGroup> searchGroups( long uid, int type ) ;

    /**
     * 删除群记录信息
     * 
     * @param uid
     * @param type
     */
    boolean deleteGroups( long uid, int type ) ;
    
    /**
     * 删除群记录信息
     * 
     * @param uid
     * @param gid
     * @param type
     */
    boolean deleteGroup( long uid,long gid, int type ) ;
    
    /**
     * 是否包含该群组
     * 
     * @param uid
     * @param gid
     */
    boolean isExists( long uid, long gid ) ;

    /**
     * 查找临时群
     * 
     * @param uid
     */
    public OapGroup findTempGroup( long uid );

}
