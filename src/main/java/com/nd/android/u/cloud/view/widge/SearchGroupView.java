/*
 * A list row for one group found by search. initComponentValue stores the group and fills in its
 * name, member count and a fixed face image. One click listener serves both the add icon and the
 * whole row, and does nothing while no group is bound. The add icon first checks whether the user
 * already belongs to the group and whether the group accepts members, then shows a join-request
 * dialog. Any other click opens the group manager screen with the group passed as a serializable
 * extra.
 */
package com.nd.android.u.cloud.view.widge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.activity.GroupManagerActivity;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.dialog.AddGroupRequestDialog;
import com.nd.android.u.oap.zxedu.R;

public class SearchGroupView extends LinearLayout 
{	private Context mContext;
	private TextView groupnameText;
	private TextView membernumText;
	private OapGroup group;
	private ImageView faceImg,addbtn;
	public SearchGroupView(Context context)
	{
		super(context);
		mContext=context;
		getView();
	}
	public void getView()
	{
		LayoutInflater.from(mContext).inflate(R.layout.search_group_list_item, this,true);
		membernumText=(TextView) findViewById(R.id.search_group_list_item_workid);
		groupnameText = (TextView)findViewById(R.id.search_group_list_item_nickname);
        faceImg = (ImageView)findViewById(R.id.search_group_list_item_img);
        addbtn=(ImageView)findViewById(R.id.search_group_list_item_btn_add);
        addbtn.setOnClickListener(onClickListener);
        // The row itself is registered too, so clicks outside the add icon go to the default
        // branch.
        setOnClickListener(onClickListener);
	}
    
	/*********************************************
	 * 群组事件处理
	 *********************************************/
	private android.view.View.OnClickListener onClickListener=new android.view.View.OnClickListener()
	{
		public void onClick(View v)
		{
		    
		    if(group!=null)
		    {
		        switch (v.getId()) 
	            {
	                case R.id.search_group_list_item_btn_add:
	                    @SuppressWarnings("deprecation")
	                    AlertDialog dialog;
	                    // The entry at index 0 of the global groups list holds the user's own groups. A gid
	                    // match in its list means the user is already in the group, so no dialog is shown.
	                    if(GlobalVariable.getInstance().getOapGroupsList()!=null&&GlobalVariable.getInstance().getOapGroupsList().get(0)!=null)
	                    {
	                        if(GlobalVariable.getInstance().getOapGroupsList().get(0).getOapGroupList()!=null)
	                        {
	                            for(OapGroup grouptemp:GlobalVariable.getInstance().getOapGroupsList().get(0).getOapGroupList())
	                            {
	                                if(group.getGid() == grouptemp.getGid())
	                                {
	                                    ToastUtils.display(mContext,"你已经在该群了");
	                                    return;
	                                }
	                            }
	                        }
	                    }
	                    // A join permission of 2 is refused with a toast before any dialog is
	                    // built.
	                    if(group.getJoinperm() == 2)
	                    {
	                        ToastUtils.display(mContext,"该群不允许任何人加入");
	                        return;
	                    }
	                    AlertDialog.Builder builder = new AddGroupRequestDialog(mContext, group);
	                    dialog = builder.create();
                        dialog.show();
	                    break;
	                default:
	                    Intent intent = new Intent(mContext, GroupManagerActivity.class);
	                    Bundle extras = new Bundle();
	                    // The whole OapGroup object is passed under the key "group".
	                    extras.putSerializable("group", group);
	                    intent.putExtras(extras);
	                    mContext.startActivity(intent);
	                     break;
	            }
                
		    }
		}
	};
	

	public void initComponentValue(OapGroup group)
	{
		// The field is assigned even when the argument is null; clicks then do nothing, while the
		// texts keep their previous values.
		this.group=group;
	   if(group!=null)
	   {
		   groupnameText.setText(group.getGroupName());
		   // For example, a member count of 12 is shown as "12个人".
		   membernumText.setText(String.valueOf(group.getMembernum())+"个人");
		   faceImg.setImageResource(com.nd.weibo.R.drawable.group_face);
	   }
	}
}
