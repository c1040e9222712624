package com.nd.android.u.chat.db.dao;

import com.nd.android.u.chat.bean.CollectImage;

import java.util.List;

/**
 * The images the user collected (uu_collect).
 */
public interface CollectImageDao {

	/** The user's images, then the "add" tile. */
	public List<CollectImage> searchCollectImages(long uid);

	public boolean insertCollectImage(long uid, String fileName);

	public boolean deleteCollectImage(long uid, String fileName);
}
