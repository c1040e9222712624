package com.nd.android.u.cloud.cache;

import android.os.Handler;
import android.os.Looper;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.http.HttpException;

import java.util.HashMap;
import java.util.Map;

/**
 * The users shown by uid: kept in memory, read from uu_user, else fetched from the OAP server
 * (user/info) and stored.
 */
public class UserCacheManager {
	private static final UserCacheManager instance = new UserCacheManager();
	private final Map<Long, OapUser> cache = new HashMap<Long, OapUser>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private UserCacheManager() {
	}

	public static UserCacheManager getInstance() {
		return instance;
	}

	public synchronized void clear() {
		cache.clear();
	}

	public synchronized void putCache(long fid, OapUser user) {
		cache.put(fid, user);
	}

	/**
	 * The user from memory or the database; off the main thread one that neither holds is fetched
	 * from the server (synGetUser). Null when he is not to be had.
	 */
	public OapUser getUser(long fid) {
		return Looper.myLooper() == Looper.getMainLooper() ? findUser(fid) : synGetUser(fid);
	}

	private OapUser findUser(long fid) {
		synchronized (this) {
			if (cache.containsKey(fid)) {
				return cache.get(fid);
			}
		}
		OapUser user = DaoFactory.getInstance().getOapUserDao().findOapUser(GlobalVariable.getInstance().getUid(), fid);
		if (user != null && user.getFid() == fid) {
			putCache(fid, user);
			return user;
		}
		return null;
	}

	/**
	 * The user as known now (null when unknown); an unknown one is fetched in the background and
	 * the callback told when he arrives.
	 */
	public OapUser get(final long fid, final ProfileUserCacheCallback callback) {
		OapUser user = getUser(fid);
		if (user == null) {
			new Thread() {
				@Override
				public void run() {
					final OapUser fetched = synGetUser(fid);
					if (fetched != null && callback != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.refresh(fetched);
							}
						});
					}
				}
			}.start();
		}
		return user;
	}

	/** The user, fetched from the server (blocking) when not known here; null when that fails. */
	public OapUser synGetUser(long fid) {
		OapUser user = findUser(fid);
		if (user != null) {
			return user;
		}
		try {
			user = new OapUser(OapComFactory.getInstance().getOapUserCom().getUserInfo(fid));
			user.setUid(GlobalVariable.getInstance().getUid());
			DaoFactory.getInstance().getOapUserDao().insertUser(user);
			putCache(fid, user);
			return user;
		} catch (HttpException e) {
			e.printStackTrace();
			return null;
		}
	}
}
