/*
 * Holds cached view references for a tweet row, including its action buttons and a nested holder
 * for the forwarded source tweet's layout.
 */
package com.nd.android.u.weibo.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.weibo.widget.ProTextView;

public class CommomViewHolder {
	ImageView	imgAvatar;
	TextView	txtName;
	TextView	txtSourceQunName;
	TextView	txtTime;
	ProTextView	txtContent;
	ImageView 	imgCover;
	ImageView 	imgOverlay;

	//转发，回复，赞按钮
	Button	btnForward;
	Button	btnReply;
	Button	btnLike;
	Button  btnAttachment;		//查看广播原文，或者进入圈子查看
	
	//转发列表项布局
	CommomViewHolder sourceViewHolder;
}
