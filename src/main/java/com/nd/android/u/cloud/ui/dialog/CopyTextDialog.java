/*
 * Offers to copy a chat message's text to the system clipboard. The constructor sets the title and
 * the Copy and Cancel buttons. The Copy button and the copy row built by getView both put msgtxt
 * on the clipboard, sharing one ClipboardManager fetched on first use. The constructor does not
 * call getView, so the row appears only if a caller passes its view to setView.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nd.weibo.R;

/**
 * 聊天选择复制文字
 */
public class CopyTextDialog extends AlertDialog.Builder 
{
	final String TAG = "SelectMessageTypeDialog";
	
	private Context context;        
	private LinearLayout copy_layout;	
	private String title = "编辑文字";  
	private ClipboardManager cm;	
	private String msgtxt;

	public CopyTextDialog(Context context ,String msgtxt )
	{
		super(context);
		this.context = context;
		this.msgtxt = msgtxt;
		setTitle(title);
		setListener();		
	}

	/**
	 * Copying from the row leaves the dialog open. Only the Copy button also dismisses it.
	 */
	View.OnClickListener bnOnClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// The clipboard service is looked up once, on first use, and then reused by both
			// handlers.
			if(cm == null){
    			cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
    		}    
			cm.setText( msgtxt );
		}
	};
	
	/**
	 * 获取View
	 * @return
	 */
	public View getView()
	{
		setTitle(title);
		View view = LayoutInflater.from(context).inflate( R.layout.copytext_list_item,null);
		copy_layout = (LinearLayout)view.findViewById(R.id.copy_layout);												
		copy_layout.setOnClickListener(bnOnClicked);		
		
		
		return view;
	}

	/**
	 * 注册监听事件
	 */
	public void  setListener()
	{
		this.setPositiveButton(context.getResources().getString(R.string.copy), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					if(cm == null){
		    			cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);		    			
		    		}				
					cm.setText( msgtxt );
					dialog.dismiss();
					}			
				});	
				
		this.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}	    			
			});				
		}
}
