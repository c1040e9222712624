package com.nd.android.u.cloud.ui.event;

import android.content.Context;
import android.view.View;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.dialog.UserFunctionAlertDialog;

/**
 * Tap on a person's face: the actions on that person (add friend, profile, chat) when the person
 * is known, else the profile. setFid names the person.
 */
public class FriendConfigOnClickListeren implements View.OnClickListener {
	private Context context;
	private long fid;

	public FriendConfigOnClickListeren(Context context) {
		this.context = context;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	@Override
	public void onClick(View v) {
		OapUser user = UserCacheManager.getInstance().getUser(fid);
		if (user != null) {
			new UserFunctionAlertDialog(context, user).create().show();
		} else {
			PubFunction.toTweetProfileActivity(context, fid);
		}
	}
}
