/*
 * Stores group album photos per group gid. It offers single and batch insert and delete, lists of
 * photos or ids, and the latest update time.
 */
package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.Image;

import java.util.List;

/**
 * 群相册图片表 (uu_group_album), keyed by imageId.
 */
public interface GroupAlbumDao {
    long insertImage(Image image);

    void insertImages(List<Image> images);

    List<Image> findImages(long gid);

    List<Long> getImageIds(long gid);

    long getMaxUpdateTime(long gid);

    boolean deleteImage(long gid, long imageId);

    void deleteImages(long gid, List<Long> idList);
}
