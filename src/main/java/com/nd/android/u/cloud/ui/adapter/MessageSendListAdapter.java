/*
 * Shows one row per SMS recipient of a send, with name, phone number, delivery status and send
 * time taken from each SmsQueryDetailBean. The list is held by reference. After setGroupList or
 * any change to that list, refresh() calls notifyDataSetChanged, so the ListView re-reads getCount
 * and rebinds its rows through getView.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.SmsQueryDetailBean;
import com.nd.android.u.oap.zxedu.R;

import java.util.List;

/**
 *  短信发送详情列表适配器
 */
public class MessageSendListAdapter extends BaseAdapter implements RefreshBaseAdapter{  
	
	private static final String TAG = "MessageSendListAdapter";
    
    private Context context = null;
    
    private List<SmsQueryDetailBean> groupList = null;
    
    public MessageSendListAdapter(Context context,List<SmsQueryDetailBean> list){  
        this.context = context;
        this.groupList = list;
    }  
   
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached to the view before any data
		// arrives.
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList == null ? null : groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids are not stable when the list changes.
		return position;
	}

	private class Holder{
		
		// 用户名
		TextView usename;
		
		// 手机号
		TextView phone;
		
		// 发送状态
		TextView status;
		
		// 发送时间
		TextView time;

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem returns null only when the list is null, and getCount is 0 then, so getView only
		// asks for positions inside the list.
		SmsQueryDetailBean user = (SmsQueryDetailBean) this.getItem(position);
		Holder holder;
        // Rows are inflated once and then recycled. The Holder kept in the row's tag avoids
        // repeating the four findViewById lookups on every bind.
        if(convertView == null){
        	holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.message_sendlist_item, null);
            holder.usename = (TextView) convertView.findViewById(R.id.message_sendlist_item_usename);
            holder.phone = (TextView) convertView.findViewById(R.id.message_sendlist_item_phone);
            holder.status = (TextView) convertView.findViewById(R.id.message_sendlist_item_status);
            holder.time = (TextView) convertView.findViewById(R.id.message_sendlist_item_time);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }
        
        // 用户名
        String username = user.getUsername();
        // A null or empty username shows the fixed text for unknown instead of a blank cell.
        if(TextHelper.isEmpty(username)){
        	holder.usename.setText("未知");
        }else{
        	holder.usename.setText(username);
        }
        
        // 手机号码
        holder.phone.setText(user.getPhone());
        
        // 发送状态 
        if(user.getStatus() == 1){// 发送成功
        	// Status 1 is the only value treated as success and is drawn in opaque dark grey
        	// (0xff353939). Every other value, including 0 or a negative one, is shown as failure
        	// in opaque red (0xffFF0000).
        	holder.status.setText("发送成功");
        	holder.status.setTextColor(0xff353939);
        }else{// 发送失败
        	holder.status.setText("发送失败");
        	holder.status.setTextColor(0xffFF0000);
        }
        
        // 发送时间
        holder.time.setText(user.getTime2());
        
        return convertView;
	}

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	public List<SmsQueryDetailBean> getGroupList() {
		return groupList;
	}

	/**
	 * Replaces the list reference without notifying the view, so refresh() must follow for the
	 * rows to change.
	 */
	public void setGroupList(List<SmsQueryDetailBean> groupList) {
		this.groupList = groupList;
	}
	
}
