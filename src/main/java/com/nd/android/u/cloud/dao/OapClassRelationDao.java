package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.OapClassRelation;

import java.util.List;

/**
 * Several overloads differ only by parameter type. searchClassRelation(uid, 5) binds the int
 * class_type version, so the course_id version needs a long such as 5L. deleteClassRelation(uid,
 * class_id) and the three-argument forms are told apart by count, not type.
 * getClassRelationCourseName takes both _id and class_id.
 */
public interface OapClassRelationDao {
    
    
    /**
     * 新插记录信息到校级别表中
     * 
     * @param classRelation
     */
    long insertClassRelation( OapClassRelation classRelation );
    
    /**
     * 根据条件查找是否存在相应数据
     * 
     * @param uid
     * @param classId
     * @param courseId
     */
    boolean isExists( long uid, int classId, long courseId, int status, int type);
    
    /**
     * 查询指定的关系
     * 
     * @param uid
     * @param courseId
     * @param classId
     */
    public OapClassRelation searchClassRelation( long uid, long courseId, int classId, int class_type );
    
    /**
     * 查询关系
     * 
     * @param uid
     */
    public List<OapClassRelation> searchClassRelation( long uid );
    
    /**
     * 查询关系
     * 
     * @param uid
     * @param class_type
     */
    public List<OapClassRelation> searchClassRelation( long uid, int class_type );
    
    /**
     * 查询关系
     * 
     * @param uid
     * @param course_id
     */
    List<OapClassRelation> searchClassRelation( long uid, long course_id );
    
    /**
     * 删除关系
     * 
     * @param uid
     * @param class_id
     */
    public boolean deleteClassRelation( long uid, int class_id );
    
    /**
     * 查询关系
     * 
     * @param uid
     * @param class_id
     * @param class_type
     */
    public List<OapClassRelation> searchClassRelation( long uid, int class_id, int class_type );
    
    /**
     * 删除关系
     * 
     * @param uid
     * @param class_id
     * @param class_type
     */
    boolean deleteClassRelation( long uid, int class_id, int class_type );

    /**
     * 更新关系
     * 
     * @param classRelation
     */
    void updateClassRelation( OapClassRelation classRelation);

    /**
     * 删除用户所有记录信息
     * 
     * @param uid
     */
    boolean deleteClassRelation( long uid );

    /**
     * 不重复的课程名称
     * 
     * @param uid
     * @param class_id
     */
    String getClassRelationCourseName( long uid, long _id, int class_id);
    
    
    /**
     * 获取课程数量或课程老师数量
     * 
     * @param uid
     * @param classId
     */
    int getCountClassRelationByType( long uid, int classId , int type);
}
