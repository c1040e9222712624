package com.nd.android.u.chat.data.proxy.inter;

import android.content.Context;

import com.nd.android.u.chat.bean.Contact;

/**
 * The host's answer to the right button of a chat's header: the conversation's settings or
 * group screen.
 */
public interface ChatActivityRightBtnOnClickListenerInterface {
	void onClick(Context context, Contact contact);
}
