package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.bean.OapAppType;
import com.nd.android.u.cloud.com.base.OapBussSupportCom;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用中心 通讯: the unit's apps, the user's own apps, versions, types, ads and permissions.
 */
public class OapAppCom extends OapBussSupportCom {

	/** The apps of the user's unit menu. */
	public Vector<OapApp> getApplist(long uid) throws HttpException {
		return toApps(getUnitmenu(), uid);
	}

	/** The apps the user put on his own desk (null when the server keeps none). */
	public Vector<OapApp> getMyApplist(long uid) throws HttpException {
		JSONArray array = getUserconf();
		return array == null ? null : toApps(array, uid);
	}

	private Vector<OapApp> toApps(JSONArray array, long uid) {
		Vector<OapApp> list = new Vector<OapApp>();
		for (int i = 0; i < array.length(); i++) {
			OapApp app = new OapApp();
			app.initValueByMenuJson(JSONObjecthelper.getJSONObject(array, i));
			app.setUid(uid);
			list.add(app);
		}
		return list;
	}

	/** Fetches each app's version and download address and stores the app. */
	public void getAppVerInfo(Vector<OapApp> apps) {
		for (OapApp app : apps) {
			try {
				app.initValueByVerJson(getAppVer(app.getAppid(), app.getProduct_code()));
				DaoFactory.getInstance().getOapAppDao().insertOapApp(app);
			} catch (HttpException e) {
				e.printStackTrace();
			}
		}
	}

	/** null when the server could not be asked. */
	public List<OapAppType> getMenuTypeList() {
		JSONArray array = getMenuType();
		if (array == null) {
			return null;
		}
		List<OapAppType> list = new ArrayList<OapAppType>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new OapAppType(JSONObjecthelper.getJSONObject(array, i)));
		}
		return list;
	}

	/** The image addresses of the ads ({data:[{url}]}), empty when there are none. */
	public List<String> getAdList() {
		List<String> list = new ArrayList<String>();
		JSONArray array = getAdImageList();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(JSONObjecthelper.getString(JSONObjecthelper.getJSONObject(array, i), "url"));
		}
		return list;
	}

	/** 1 when the user may use the function code of the app, else 0. */
	public int getAppIsPerm(int appid, String code) throws HttpException {
		JSONObject json = getSupportAppIsPerm(appid, code);
		return JSONObjecthelper.getInt(json, "isperm");
	}
}
