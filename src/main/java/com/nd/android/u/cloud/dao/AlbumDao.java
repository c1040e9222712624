/*
 * Declares storage for user album images: single and bulk inserts, existence checks and lookups by
 * file_dna, deletes by uid, image id or file_dna, and the newest update time.
 */
package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.Image;

import java.util.List;

public interface AlbumDao{
    long insertAlbum(List<Image> albumList);
    long insertImage(Image image);
    boolean isExists(String file_dna,long uid);
    
    boolean deleteImage(long pic_id,long uid);
    boolean deleteAlbum(long uid);
    boolean deleteAlbum(long uid, String file_dna);
    long deleteImages(long uid,List<Long> idList);
    
    long getMaxUpdateTime(long uid);
    
    Image findImage(String file_dna);
    List<Image> findAlbum(long uid);
    List<Long> getImageIds(long uid);
}
