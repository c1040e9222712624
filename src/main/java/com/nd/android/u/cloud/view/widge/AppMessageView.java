/*
 * Row view for a message from an app: it shows the message text with smileys, the message time and
 * the app's icon. The appid and code given to the second constructor decide which icon is loaded
 * and whether a picture marker is handled. A view inflated from XML keeps the defaults, appid 0
 * and code null. initMessageDetail sets every shown field from one message, so it can be called
 * again to rebind the row.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.Smileyhelper;
import com.nd.android.u.chat.utils.TimeUtils;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;

import java.util.Calendar;

public class AppMessageView extends LinearLayout {
	private TextView contentText;
	private TextView timeText;
	private ImageView logoImg;
	private ImageView msgimg;
	private int appid;
	private String code;
	private Context mContext;
	
	public AppMessageView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		getView();
	}

	public AppMessageView(Context context,int appid,String code) {
		super(context);
		this.appid = appid;
		this.code = code;
		mContext = context;
		getView();
	}


	/**
	 * Inflates the layout into this view and keeps the four child views that initMessageDetail
	 * fills.
	 */
	private void getView() {
		LayoutInflater.from(mContext).inflate(
				R.layout.todo_message_item, this, true);
		contentText = (TextView) findViewById(R.id.todo_message_item_content);
		logoImg = (ImageView) findViewById(R.id.todo_message_item_face);
		msgimg = (ImageView) findViewById(R.id.todo_message_item_img);
		timeText = (TextView) findViewById(R.id.todo_message_item_tv);
	}

	public void initMessageDetail(ImsMessage msg){
		int index = -1;
		String msgtxt = msg.getText();
		// For the app whose id equals Configuration.SECRETLOVEAPPID, text containing "@picture" is
		// cut before the marker and the picture indicator is shown. For example,
		// "hello@picture..." is displayed as "hello". All other cases hide the indicator.
		if(appid == Configuration.SECRETLOVEAPPID && msgtxt != null && (index = msgtxt.indexOf("@picture")) != -1){
			msgimg.setVisibility(View.VISIBLE);
			msgtxt = msgtxt.substring(0, index);
		}else{
			msgimg.setVisibility(View.GONE);
		}
		contentText.setText(Smileyhelper.getInstance().getHtml(msgtxt));
		
		timeText.setVisibility(View.VISIBLE);
		Calendar calendar = Calendar.getInstance();
	    // The message time is in seconds. Casting to long before multiplying avoids int overflow:
	    // 1,400,000,000 s times 1000 is 1.4e12, far beyond the int limit of about 2.1e9.
	    calendar.setTimeInMillis((long)msg.getTime()*1000);
	    timeText.setText(TimeUtils.parseDate(calendar.getTime(),1));
	    
	    // The icon URL is built from appid, code and the "f64" argument, and the current uid is
	    // passed to the loader as well.
	    SimpleHeadImageLoader.display(logoImg, GlobalVariable.getInstance().getUid(), appid, code,SynOapApp.getMenuOrAppUrl(appid, code, "f64"));//加载头像
	}
}
