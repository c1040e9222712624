/*
 * Gives a chat message a long-press menu offering copy, plus delete and resend for a failed
 * outgoing message. initContent must run before the long press, because it stores the entity, its
 * message and the menu items to show. onLongClick then builds an AlertDialog in which the tapped
 * item index selects the action. Delete and resend are not done here; they are handed to the
 * supplied handler as Message objects with codes 5 and 6.
 */
package com.nd.android.u.cloud.ui.event;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;

import com.nd.android.u.chat.message.AnalyMessageHelper;
import com.nd.android.u.chat.message.DetailEntity;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.weibo.R;

public class MessageLongClickListener implements View.OnLongClickListener {

	private DetailEntity entity;
	private ImsMessage msg;
	private Context context;
	private CharSequence[] item;
	/**
	 * Package-visible; its value is sent as arg1 of the delete message.
	 */
	int position;
	private Handler handler;
	/** debug */
	private static final String TAG = "MessageLongClickListener";
	
	//发送信息失败时候显示的状态
	final CharSequence[] itemfails = {
			"复制信息","删除信息","重新发送"
	};
	
	final CharSequence[] items = {
		"复制信息"
	};
	
	
	public MessageLongClickListener(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	
	/**
	 * The copy-only menu is chosen when the entity's state flag is true, when isMy equals 1, or
	 * when there is no message. Otherwise all three items appear: for example, isMy 0 with a false
	 * state flag gives copy, delete and resend.
	 */
	public void initContent(DetailEntity entity,int isMy) {
			this.entity = entity;
			this.msg = this.entity.getMsg();
			if(msg != null){
				Log.d(TAG, "文件内容:"+AnalyMessageHelper.getInstance().getCopyTextContent(entity.getMsg()));
			}
			
			//发送失败的信息显示删除和重新发送
			if(entity.isMsgState() || isMy == 1 || msg == null)
				item = items;
			else
				item = itemfails;
	}

	@Override
	public boolean onLongClick(View v) {
		// A null message, or a message of type 0x5000, gets no menu. Returning false then leaves
		// the long press unconsumed.
		if(msg != null && msg.getType() != 0x5000){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setItems(item ,new DialogInterface.OnClickListener(){

				@Override
				public void onClick(final DialogInterface dialog, int item) {
					// The index counts into whichever array initContent chose, so cases 1 and 2
					// can only be reached from the three-item menu.
					switch(item){
					case 0://复制
						ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);  
						if(msg != null){
							String text =  AnalyMessageHelper.getInstance().getCopyTextContent(entity.getMsg());
							cm.setText(text);  
						}
						break;
					case 1://删除
						if(handler != null){
							Message message = new Message();
							message.what = 5;
							message.arg1 = position;
							message.arg2 = msg.isGroupMsg;
							message.obj = msg.getGenerateId();
							// Queued at the front of the handler's queue so the delete is
							// processed before other pending messages. arg2 carries the message's
							// group flag and obj its generated id.
							handler.sendMessageAtFrontOfQueue(message);
						}
						dialog.dismiss();
						break;
					case 2://重新发送失败的信息
						if(handler != null){
							Message message = new Message();
							message.what = 6;
							message.obj = msg.getData();
							// obj carries the message's raw data for the resend.
							handler.sendMessage(message);
						}
						dialog.dismiss();
						break;
					}
				}
				
			});
			
			builder.setNeutralButton(R.string.cancel,  new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
		  	AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
		return false;
	}
}
