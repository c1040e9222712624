package com.nd.android.u.chat.event;

import android.content.Context;
import android.widget.BaseAdapter;

import com.nd.android.u.chat.bean.Contact;

/**
 * The host's answer to taps in the chat screens: a face in the recent list, a user's face, a row
 * of the recent list and the to-do apps entry.
 */
public interface FaceOnClickListener {
	void recentContactFaceOnClick(Context context, Contact contact);

	void onClick(Context context, long fid);

	void onItemClick(Context context, BaseAdapter adapter, int position);

	void goToToDoApp(Context context);
}
