/*
 * Shows one selectable class row whose check box mirrors membership in a selection list shared
 * with the caller. Tapping the row or the box adds or removes the bound OapClass, sets its checked
 * flag and caps the list at 20. It also sends message 1 to the Handler when the list empties and 2
 * when it gets its first item. initComponentValue must bind a class before any tap, because both
 * listeners use that field.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;

public class SelectClassView extends LinearLayout {
	private static final String TAG="SelectClassView";
	private Context mcontext;
	/**
	 * Adding is refused when size() > 19, so with 20 classes selected the 21st is blocked and the
	 * cap is 20.
	 */
	private static final int maxnum=19;
	private LinearLayout userLayout;
	private TextView section_name;
	private CheckBox section_radio;
	private OapClass oapclass;
	/**
	 * The list belongs to the caller and is shared by every row; each row only adds or removes its
	 * own class.
	 */
	private ArrayList<OapClass> selectcontractlist;
	private Handler myHandler;
	 public SelectClassView(Context context,ArrayList<OapClass> selectlist,Handler myHandler){
	    	super(context); 
	    	this.myHandler=myHandler;
	    	this.selectcontractlist=selectlist;
	    	this.mcontext=context;
	    	getView();
	 }
	public void getView() {
		LayoutInflater.from(mcontext).inflate(R.layout.select_section_item,this, true);
		userLayout = (LinearLayout)findViewById(R.id.classitem_layout);
		section_name = (TextView)findViewById(R.id.section_name);
		section_radio = (CheckBox)findViewById(R.id.select_class_item_checkbox);
		userLayout.setOnClickListener(myonclicklistener);
		section_radio.setOnCheckedChangeListener(myCheckedListener);
	}

	/**
	 * 点击班级条目的响应监听
	 */
	 
	protected View.OnClickListener myonclicklistener=new View.OnClickListener() {
		 @Override
		 public void onClick(View view) {
		 
			// myCheckedListener is detached while the box is set here, so only this path edits
			// the list and sends the message.
			if(section_radio.isChecked() ){
				 oapclass.setChecked(false);
				if(selectcontractlist.contains(oapclass)){
					selectcontractlist.remove(oapclass);//从选中列表中删除
				}
				section_radio.setOnCheckedChangeListener(null);
				section_radio.setChecked(false);
				section_radio.setOnCheckedChangeListener(myCheckedListener);
				
				//增加1个判断是否从1变成0
				if(selectcontractlist.size()==0&&myHandler!=null){
					myHandler.sendEmptyMessage(1);
				}
				
			}else{
				
			   Log.v(TAG, "MyOnClickListeren checked");
				if(!selectcontractlist.contains(oapclass)){
					// Example: a list of 20 gives 20 > 19, so the class is not added and the toast
					// shows.
					if(selectcontractlist.size()>maxnum){
						// The box is already unchecked on this path, so this call changes nothing,
						// fires no listener, and only the toast follows.
						section_radio.setChecked(false);
						ToastUtils.display(mcontext, "选择班级不能超过20");
						return;
					}
					oapclass.setChecked(true);
					selectcontractlist.add(oapclass);
					
				}
				section_radio.setOnCheckedChangeListener(null);
				section_radio.setChecked(true);
				section_radio.setOnCheckedChangeListener(myCheckedListener);

				//增加1个判断是否从0变成1
				if(selectcontractlist.size()==1&&myHandler!=null){
					myHandler.sendEmptyMessage(2);
				}
			}
			
 
		 }
	 };
		 // CheckBox绑定点击事件
		CompoundButton.OnCheckedChangeListener myCheckedListener=new CompoundButton.OnCheckedChangeListener() {
		
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					if(!selectcontractlist.contains(oapclass)){
						// Here the box has just become checked, so setChecked(false) runs this
						// listener again with false. That pass clears the flag and finds nothing
						// to remove. The size is 20, not 0, so no message is sent.
						if(selectcontractlist.size()>maxnum){
							section_radio.setChecked(false);
							ToastUtils.display(mcontext, "选择班级不能超过20");
							return;
						}
						oapclass.setChecked(true);
						selectcontractlist.add(oapclass);
						
					}
					//增加1个判断是否从0变成1
					if(selectcontractlist.size()==1 && myHandler !=null){
						myHandler.sendEmptyMessage(2);
					}
				}else{
					
						oapclass.setChecked(false);
						if(selectcontractlist.contains(oapclass)){
							selectcontractlist.remove(oapclass);//从选中列表中删除
						}
						
					
					//增加1个判断是否从1变成0
					if(selectcontractlist.size()==0&&myHandler!=null){
						myHandler.sendEmptyMessage(1);
					}
			}
			}
		};
	public void initComponentValue(OapClass userclass) {
		if(userclass!=null){
			// The passed item's flag is cleared first. Then, if the list holds a class with the
			// same name, that list instance replaces it and is marked checked, so the row edits
			// the object the list holds.
			userclass.setChecked(false);
			String classname=userclass.getClassname();
			for(OapClass oapclass:this.selectcontractlist){
				if(classname.equals(oapclass.getClassname())){
					userclass=oapclass;
					userclass.setChecked(true);
					break;
				}
			}
			this.oapclass = userclass;
			section_name.setText(TextHelper.getFliteStr(oapclass.getClassname()));
			if(userclass.isChecked()){
				// myCheckedListener is attached here, so a change of state runs it. For a class
				// already in the list, nothing is added, but message 2 can still go out when the
				// list holds one item.
				section_radio.setChecked(true);
			}else{
				section_radio.setChecked(false);
			}
		}
	
	}
}
