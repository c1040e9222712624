package com.nd.weibo.buss.type;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * A Sina access token with the Sina uid and nickname of the account it belongs to.
 */
public class Oauth2AccessTokenEx extends Oauth2AccessToken {
	private String sinaUid = "";
	private String nickName = "";

	public String getSinaUid() {
		return sinaUid;
	}

	public void setSinaUid(String sinaUid) {
		this.sinaUid = sinaUid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
