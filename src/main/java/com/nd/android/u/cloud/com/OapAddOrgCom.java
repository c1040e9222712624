package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.com.base.OapConfiguration;
import com.nd.android.u.cloud.com.base.OapSupportCom;
import com.nd.android.u.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入组织 通讯: switches the session to the user's identity in another unit.
 */
public class OapAddOrgCom extends OapSupportCom {
	private static final String CHANGEUSER = "/passport/changeuser";

	/** Acts as unit.getUid() in unit.getUnitid() from now on; a refusal throws its code. */
	public boolean changeUserIden(OapUnit unit) throws ComException {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", unit.getUid());
			json.put("unitid", unit.getUnitid());
			oapApi.post(OapConfiguration.getOAPServiceUrl() + CHANGEUSER, json);
			return true;
		} catch (JSONException e) {
			throw new ComException(0, e.getMessage());
		} catch (HttpException e) {
			throw new ComException(e.getStatusCode(), e.getMessage());
		}
	}
}
