/*
 * Chooses the icon for a multi-group message entry. If receiving group messages is switched off
 * globally, it shows the masked icon. Otherwise it reads a per-group SharedPreferences flag.
 */
package com.nd.android.u.image;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.zxedu.R;

/**
 * 群头像载入文件
 *
 */
public class SimpleGroupHeadImageLoader {//其实与群头像无关，只是多群的消息提示。
	
	
	/**
	 * 将群头像设置为ImageView UI上的图片引用（多群类专用）
	 * @param groupFace
	 * 			设置图片资源的群头像ui ImageView控件
	 * @param groupKeyPre
	 * 			SharedPreferences中群是否启用消息的KEY
	 */
	public static void displayGroupHeaderImage(ImageView groupFace, String groupKeyPre) {
		if(GlobalVariable.getInstance().getReceivegroupmsg() == 0){
			groupFace.setImageResource(R.drawable.group_maskmsg_big);
		}else{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext().getApplicationContext());
			// A missing key counts as enabled, so groups without a saved preference show the
			// normal group face.
			if(preferences.getBoolean(groupKeyPre, true)){
				groupFace.setImageResource(com.nd.weibo.R.drawable.group_face);
			}else{
				groupFace.setImageResource(R.drawable.group_maskmsg_big);
			}
		}
		
	}
}
