/*
 * Shows group search results, one SearchGroupView per OapGroup. Rows are recycled and rebound
 * through initComponentValue. setList swaps the backing list without notifying, so the owner calls
 * notifyDataSetChanged afterwards.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.view.widge.SearchGroupView;

import java.util.List;
import java.util.Map;

public class SearchGroupAdapter extends BaseAdapter{
    
    private Context context = null;
    
    private List<OapGroup> list = null;
    
    public SearchGroupAdapter(Context context,List<OapGroup> list){  
        this.context = context;
        this.list = list;
    }  
    
    public SearchGroupAdapter(Context context, List<OapGroup> userList, Map<String, String> imgUrlMap) {
		this.context = context;
		this.list = userList;
	}

	class Holder{
        TextView nicknametext;
        TextView signtext;
        ImageButton addbtn;
        ImageView heardimg;
    }
    
    @Override
    public int getCount() {
        return list == null ? 0:list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list is set, and getCount is 0 in that case.
        return list == null ? null:list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OapGroup group = (OapGroup)getItem(position);
		
		// Every row is created here as a SearchGroupView, so the cast of a reused row below holds.
		if(convertView == null){
			convertView = new SearchGroupView(context);
		}
		SearchGroupView groupview = (SearchGroupView)convertView;
		groupview.initComponentValue(group);
		
        return convertView;
	}

	public List<OapGroup> getList() {
		return list;
	}

	public void setList(List<OapGroup> list) {
		this.list = list;
	}
}
