package com.nd.android.u.image;

import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;

import java.io.Serializable;

/**
 * 一个用户头像：uid加是否灰度。相等与哈希只看这两项，作为缓存、回调表和下载队列的键；
 * 地址、系统头像号和本地文件名都由uid得出。
 */
public class HeadImage implements Serializable {
	private static final long serialVersionUID = 1L;
	private long uid;
	private boolean isGray;

	public HeadImage(long uid, boolean isGray) {
		this.uid = uid;
		this.isGray = isGray;
	}

	public long getUid() {
		return uid;
	}

	public boolean isGray() {
		return isGray;
	}

	public void setGray(boolean isGray) {
		this.isGray = isGray;
	}

	/** The same address SimpleHeadImageLoader puts in the view's tag. */
	public String getUrl() {
		return OapImageSupportCom.getFaceurl(uid);
	}

	/** The user's system avatar number (0: an uploaded face); 0 for a user not known here. */
	public int getSysavatar() {
		if (uid == GlobalVariable.getInstance().getUid()) {
			BindUser user = GlobalVariable.getInstance().getCurrentUser();
			return user == null ? 0 : user.getSysavatar();
		}
		OapUser user = UserCacheManager.getInstance().getUser(uid);
		return user == null ? 0 : user.getSysavatar();
	}

	/** Name of the colour picture's file; the gray one is made from it. */
	public String getFileName() {
		return "head_" + uid + ".png";
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof HeadImage)) {
			return false;
		}
		HeadImage other = (HeadImage) o;
		return uid == other.uid && isGray == other.isGray;
	}

	@Override
	public int hashCode() {
		return (int) (uid ^ (uid >>> 32)) * 2 + (isGray ? 1 : 0);
	}
}
