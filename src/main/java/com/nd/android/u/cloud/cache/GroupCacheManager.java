package com.nd.android.u.cloud.cache;

import android.os.Handler;
import android.os.Looper;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.http.HttpException;

import java.util.HashMap;
import java.util.Map;

/**
 * The groups shown by gid (recent chats, messages): the user's own lists, uu_group, else
 * fetched from the OAP server and stored.
 */
public class GroupCacheManager {
	private static final GroupCacheManager instance = new GroupCacheManager();
	private final Map<Long, OapGroup> cache = new HashMap<Long, OapGroup>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private GroupCacheManager() {
	}

	public static GroupCacheManager getInstance() {
		return instance;
	}

	public synchronized void clear() {
		cache.clear();
	}

	/** The group of a recent chat; null until an unknown one has been fetched. */
	public OapGroup getGroup(Contact contact) {
		OapGroup group = findGroup(contact.getGid());
		if (group == null) {
			loadGroup(contact.getGid(), null);
		}
		return group;
	}

	private OapGroup findGroup(long gid) {
		synchronized (this) {
			if (cache.containsKey(gid)) {
				return cache.get(gid);
			}
		}
		OapGroup group = GlobalVariable.getInstance().findGroupByGid(gid);
		if (group == null) {
			group = DaoFactory.getInstance().getOapGroupDao().findTempGroup(gid);
		}
		if (group != null && group.getGid() == gid) {
			synchronized (this) {
				cache.put(gid, group);
			}
			return group;
		}
		return null;
	}

	/** Fetches the group in the background, stores it as a recent chat's (not one of the user's) and tells the callback (may be null). */
	public void loadGroup(final long gid, final ProfileGroupCallback callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					final OapGroup group = OapComFactory.getInstance().getOapGroupCom().getGroupInfo(gid);
					if (group == null || group.getGid() != gid) {
						return;
					}
					group.setGroupType(OapGroup.RECENTGROUP);
					DaoFactory.getInstance().getOapGroupDao().insertGroup(group);
					synchronized (GroupCacheManager.this) {
						cache.put(gid, group);
					}
					if (callback != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.refresh(group);
							}
						});
					}
				} catch (HttpException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
