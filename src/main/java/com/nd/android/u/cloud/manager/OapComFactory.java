/*
 * Hands out a single client of each OAP server area. The factory and all seven clients are created
 * once, when the class loads, so every caller shares the same client objects.
 */
package com.nd.android.u.cloud.manager;

import com.nd.android.u.cloud.com.OapAppCom;
import com.nd.android.u.cloud.com.OapClassCom;
import com.nd.android.u.cloud.com.OapDiscussionCom;
import com.nd.android.u.cloud.com.OapFriendGroupCom;
import com.nd.android.u.cloud.com.OapGroupCom;
import com.nd.android.u.cloud.com.OapUserCom;
import com.nd.android.u.cloud.com.WeiBoCom;

/**
 * Hands out one client of each server area.
 */
public class OapComFactory {
	/**
	 * Eager creation during class initialisation makes getInstance thread-safe without locking.
	 */
	private static final OapComFactory instance = new OapComFactory();

	private final OapAppCom oapAppCom = new OapAppCom();
	private final OapClassCom oapClassCom = new OapClassCom();
	private final OapDiscussionCom oapDiscussionCom = new OapDiscussionCom();
	private final OapFriendGroupCom oapFriendGroupCom = new OapFriendGroupCom();
	private final OapGroupCom oapGroupCom = new OapGroupCom();
	private final OapUserCom oapUserCom = new OapUserCom();
	private final WeiBoCom weiBoCom = new WeiBoCom();

	/**
	 * A private constructor forces all access through getInstance.
	 */
	private OapComFactory() {
	}

	public static OapComFactory getInstance() {
		return instance;
	}

	public OapAppCom getOapAppCom() {
		return oapAppCom;
	}

	public OapClassCom getOapClassCom() {
		return oapClassCom;
	}

	public OapDiscussionCom getOapDiscussionCom() {
		return oapDiscussionCom;
	}

	public OapFriendGroupCom getOapFriendGroupcom() {
		return oapFriendGroupCom;
	}

	public OapGroupCom getOapGroupCom() {
		return oapGroupCom;
	}

	public OapUserCom getOapUserCom() {
		return oapUserCom;
	}

	public WeiBoCom getWeiBoCom() {
		return weiBoCom;
	}
}
