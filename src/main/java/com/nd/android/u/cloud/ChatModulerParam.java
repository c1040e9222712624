package com.nd.android.u.cloud;

import android.content.Context;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.data.ContactQueue;
import com.nd.android.u.chat.data.LastMessageCache;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.chat.impl.ChatActivityRightBtnOnClickListenerImpl;
import com.nd.android.u.chat.impl.FaceImgOnClickListenerImpl;
import com.nd.android.u.chat.impl.HttpAuthExceptionHandlerImpl;
import com.nd.android.u.chat.impl.ObtainDetailInfoImpl;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.http.HttpCom;
import com.nd.rj.common.login.entity.UserInfo;

/**
 * Sets the chat module up for this app: at start its context, database and the app's answers to
 * its questions and taps; at sign-in the user and the session it works for.
 */
public class ChatModulerParam {

	public static void initParam(Context context) {
		ChatConfiguration.mContext = context;
		ChatConfiguration.isOAPClinet = true;
		UDatabase.getInstance(context);
		ObtainDetailProxy.getInstance().setObtainDetailInterface(new ObtainDetailInfoImpl());
		NdChatCommplatform.setFaceOnClickListener(new FaceImgOnClickListenerImpl());
		NdChatCommplatform.setRightBtnOnClickListener(new ChatActivityRightBtnOnClickListenerImpl());
		HttpCom.setAuthExceptionHandler(new HttpAuthExceptionHandlerImpl());
	}

	/** The session (and UAP uid) of the sign-in, which the IM login presents. */
	public static void initUapSid() {
		UserInfo user = GlobalVariable.getInstance().getSysconfiguration();
		if (user != null) {
			ChatConfiguration.mSid = user.getSessionId();
			ChatConfiguration.mUapUid = user.getUapUid();
		}
	}

	/** The current identity (uid, unit); on a change of user the chats in memory are the new one's. */
	public static void initCurrentUserInfo() {
		BindUser user = GlobalVariable.getInstance().getCurrentUser();
		long uid = user == null ? 0 : user.getUid();
		if (uid != ChatConfiguration.mUid) {
			MessageQueue.getInstance().clear();
			LastMessageCache.getInstance().clear();
			ContactQueue.getInstance().clear();
		}
		ChatConfiguration.mUid = uid;
		ChatConfiguration.mUnitid = user == null ? 0 : user.getUnitid();
	}

	/** The chat functions of the identity: its recent conversations. */
	public static void initChatFuntionParam() {
		if (ChatConfiguration.mUid != 0) {
			RecentContacts.getInstance().initRsecentContactList();
		}
	}
}
