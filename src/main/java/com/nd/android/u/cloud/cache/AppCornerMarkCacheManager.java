package com.nd.android.u.cloud.cache;

import android.os.Handler;
import android.os.Looper;

import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The corner marks of the app icons: each app's count of new messages, asked of the app's own
 * count service (its address from app/msgcounturl) once and then kept.
 */
public class AppCornerMarkCacheManager {
	private static final AppCornerMarkCacheManager instance = new AppCornerMarkCacheManager();
	private final Map<String, Integer> marks = new HashMap<String, Integer>();
	private final Set<String> loading = new HashSet<String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean refresh;

	private AppCornerMarkCacheManager() {
	}

	public static AppCornerMarkCacheManager getInstance() {
		return instance;
	}

	public synchronized void clear() {
		marks.clear();
	}

	/** Whether a fetched count is told to the screen that asked for it. */
	public synchronized void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	/** The app's count as known now (0 until fetched); an unknown one is fetched. */
	public synchronized int getCornerMarkByService(int appid, String code, ProfileAppMenuCacheCallback callback) {
		String key = appid + ":" + code;
		Integer mark = marks.get(key);
		if (mark == null && loading.add(key)) {
			load(appid, code, key, callback);
		}
		return mark == null ? 0 : mark;
	}

	/** The sum of the counts of the user's apps of the menu type. */
	public int getAppTypeCornerMarkByService(String menutype, ProfileAppMenuCacheCallback callback) {
		int sum = 0;
		for (OapApp app : DaoFactory.getInstance().getOapAppDao()
				.searchOapApps(GlobalVariable.getInstance().getUid(), menutype)) {
			sum += getCornerMarkByService(app.getAppid(), app.getCode(), callback);
		}
		return sum;
	}

	private void load(final int appid, final String code, final String key, final ProfileAppMenuCacheCallback callback) {
		new Thread() {
			@Override
			public void run() {
				int mark = 0;
				try {
					String url = OapComFactory.getInstance().getOapAppCom().getAppMsgUrl(appid, code);
					mark = JSONObjecthelper.getInt(
							OapComFactory.getInstance().getOapAppCom().getSupportAppMsgCount(url, appid, code), "count");
				} catch (HttpException e) {
					e.printStackTrace();
				}
				boolean tell;
				synchronized (AppCornerMarkCacheManager.this) {
					marks.put(key, mark);
					loading.remove(key);
					tell = refresh && mark != 0 && callback != null;
				}
				if (tell) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.refresh();
						}
					});
				}
			}
		}.start();
	}
}
