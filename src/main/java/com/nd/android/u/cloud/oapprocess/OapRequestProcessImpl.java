package com.nd.android.u.cloud.oapprocess;

import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.MessageInfo;
import com.nd.android.u.cloud.bean.SmsQueryDetailBean;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.com.base.OapConfiguration;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.com.base.OapSupportCom;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OAP requests the screens make one by one: identities and their details, friend groups,
 * unit joins, versions, pictures and the unit's short messages.
 */
public class OapRequestProcessImpl extends OapSupportCom {
	private static final OapRequestProcessImpl instance = new OapRequestProcessImpl();

	private OapRequestProcessImpl() {
	}

	public static OapRequestProcessImpl getInstance() {
		return instance;
	}

	private static String url(String path) {
		return OapConfiguration.getOAPServiceUrl() + path;
	}

	/** The identities of the signed-in account (unitid -1: in every unit). */
	public ArrayList<BindUser> getBindUserList(int unitid) throws HttpException, JSONException {
		return OapComFactory.getInstance().getOapUserCom().getBindUserList(unitid);
	}

	/** The name of the unit as the account's identity there tells it ("" with none). */
	public String getUnitNameByBindUserList(int unitid) throws HttpException, JSONException {
		for (BindUser user : getBindUserList(unitid)) {
			if (user.getUnitid() == unitid) {
				return user.getUnitname();
			}
		}
		return "";
	}

	public BindUser getBindUserInfo(long uid) throws HttpException {
		return new BindUser(oapApi.get(url("/user/info?uid=" + uid)).asJSONObject());
	}

	/** The user with the server's update times of his info and of his friends. */
	public BindUser getUserInfoupdate(BindUser user) throws HttpException {
		JSONObject json = OapComFactory.getInstance().getOapUserCom().getUserInfoUpdate();
		user.setUpdatetime(JSONObjecthelper.getLong(json, "updatetime"));
		user.setFriend_updatetime(JSONObjecthelper.getLong(json, "friend_updatetime"));
		return user;
	}

	/** Sets whether the user administers his unit. */
	public void queryCurrentUserIsAdmin(BindUser user) throws HttpException {
		JSONObject json = oapApi.get(url("/unit/isadmin?unitid=" + user.getUnitid())).asJSONObject();
		user.setIsadmin(JSONObjecthelper.getInt(json, "isadmin"));
	}

	/** The unit's details ({data:[unit]}). */
	public List<OapUnit> searchDetail(int unitid) throws HttpException {
		JSONArray array = JSONObjecthelper.getJSONArray(
				oapApi.get(url("/unit/info?unitid=" + unitid)).asJSONObject(), "data");
		List<OapUnit> list = new ArrayList<OapUnit>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new OapUnit(JSONObjecthelper.getJSONObject(array, i)));
		}
		return list;
	}

	/** Every department of the unit ({depts:[{deptid, deptname, parentid, unitid}]}). */
	public List<OapDepart> getUnitDeparts(int unitid) throws HttpException {
		JSONArray array = JSONObjecthelper.getJSONArray(
				oapApi.get(url("/unit/depts?unitid=" + unitid + "&issub=1")).asJSONObject(), "depts");
		List<OapDepart> list = new ArrayList<OapDepart>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new OapDepart(JSONObjecthelper.getJSONObject(array, i)));
		}
		return list;
	}

	/** The members of the unit ({total, data:[user]}), all pages, as users of uid. */
	public List<OapUser> getUnitUsers(int unitid, long uid) throws HttpException {
		List<OapUser> list = new ArrayList<OapUser>();
		int total = 1;
		while (list.size() < total) {
			JSONObject json = oapApi.get(url("/unit/users?unitid=" + unitid + "&start=" + list.size() + "&size=200"))
					.asJSONObject();
			total = JSONObjecthelper.getInt(json, "total");
			JSONArray array = JSONObjecthelper.getJSONArray(json, "data");
			if (array == null || array.length() == 0) break;
			for (int i = 0; i < array.length(); i++) {
				OapUser user = new OapUser(JSONObjecthelper.getJSONObject(array, i));
				user.setUid(uid);
				user.setUnitid(unitid);
				list.add(user);
			}
		}
		return list;
	}

	/** Adds a friend group; returns its id. */
	public int addFriendGroupreturncode(String title) throws JSONException, HttpException {
		return OapComFactory.getInstance().getOapFriendGroupcom().addFriendGroupreturn(title).getInt("tagid");
	}

	/** Applies to join a unit (in class classid, 0: none). */
	public void doUserBindApply(int unitid, int classid, String name, String mobile, String desc)
			throws HttpException, JSONException {
		JSONObject json = new JSONObject();
		json.put("unitid", unitid);
		json.put("classid", classid);
		json.put("name", name);
		json.put("mobile", mobile);
		json.put("desc", desc);
		oapApi.post(url("/unit/bindapply"), json);
	}

	/** The newest version of the product. */
	public OapApp getAppByAppid(int appid, String product) throws HttpException {
		OapApp app = new OapApp();
		app.setAppid(appid);
		app.setProduct_code(product);
		app.initValueByVerJson(OapComFactory.getInstance().getOapAppCom().getAppVer(appid, product));
		return app;
	}

	/** Replaces the user's face: the small image and the large one. */
	public void modifyImage(String b64Min, String b64Max) throws HttpException {
		new OapImageSupportCom().modifyFace(b64Max, b64Min);
	}

	/** Sends a short message to departments; returns its id. */
	public String getSmsid(int msgtype, long[] receivers, int receiveradmit, String msg)
			throws HttpException, JSONException {
		JSONArray ids = new JSONArray();
		for (long id : receivers) {
			ids.put(id);
		}
		return send(msgtype, ids, receiveradmit, msg);
	}

	/** Sends a short message again to the receivers of a former one; returns its id. */
	public String sendsms(int msgtype, String[] receivers, int receiveradmit, String msg)
			throws HttpException, JSONException {
		JSONArray ids = new JSONArray();
		for (String id : receivers) {
			ids.put(Long.parseLong(id.trim()));
		}
		return send(msgtype, ids, receiveradmit, msg);
	}

	private String send(int msgtype, JSONArray receivers, int receiveradmit, String msg)
			throws HttpException, JSONException {
		JSONObject json = new JSONObject();
		json.put("msgtype", msgtype);
		json.put("receivers", receivers);
		json.put("receiveradmit", receiveradmit);
		json.put("msg", msg);
		return oapApi.post(url("/sms/send"), json).asJSONObject().getString("smsid");
	}

	/** Each receiver of a short message with its delivery state. */
	public List<SmsQueryDetailBean> getQuerysmsDetail(String smsid) throws HttpException, JSONException {
		JSONArray data = oapApi.get(url("/sms/detail?smsid=" + smsid)).asJSONObject().getJSONArray("data");
		List<SmsQueryDetailBean> list = new ArrayList<SmsQueryDetailBean>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.getJSONObject(i);
			SmsQueryDetailBean bean = new SmsQueryDetailBean();
			bean.setUsername(o.optString("username"));
			bean.setPhone(o.optString("phone"));
			bean.setStatus(o.optInt("status"));
			bean.setTime(o.optString("time"));
			bean.setSmsid(smsid);
			list.add(bean);
		}
		return list;
	}

	/** The message with its receipt counts as the server has them now. */
	public MessageInfo getQuerysms(MessageInfo info, String smsid) throws HttpException, JSONException {
		JSONObject json = oapApi.get(url("/sms/query?smsid=" + smsid)).asJSONObject();
		info.setTotalnum(json.getInt("totalnum"));
		info.setSucnum(json.getInt("sucnum"));
		info.setFailednum(json.getInt("failednum"));
		info.setReplynum(json.optInt("replynum"));
		info.setIsRead(json.optInt("isread"));
		return info;
	}
}
