/*
 * Lists organisation search results with unit code and name. Unit details open through
 * UnitDetailOnClickListener from either the row or its add button. Rows are inflated once and
 * their views kept in a Holder tag. setList replaces the list, and refresh() then calls
 * notifyDataSetChanged so the list redraws.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.ui.event.UnitDetailOnClickListener;
import com.nd.android.u.oap.zxedu.R;

import java.util.List;
import java.util.Map;

/**
 * 机构搜索结果的适配器
 */
public class SearchOrgAdapter extends BaseAdapter implements RefreshBaseAdapter{

	private Context context = null;
	
	private List<OapUnit> list = null;
	
	public SearchOrgAdapter(Context context, List<OapUnit> list) {
		this.context = context;
		this.list = list;
	}

	public SearchOrgAdapter(Context context, List<OapUnit> userList,
			Map<String, String> imgUrlMap) {
		this.context = context;
		this.list = userList;
		
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no list is set, and getCount is 0 in that case.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		OapUnit oapunit = (OapUnit)getItem(pos);
        Holder holder;
        // First use inflates the row and caches its child views in the Holder. Reused rows read
        // the Holder back from the tag.
        if(view == null){
        	holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout.search_org_list_item, null);
            
            holder.unitid = (TextView) view.findViewById(R.id.search_org_list_item_unitid);
            holder.unitname = (TextView) view.findViewById(R.id.search_org_list_item_unitname);
            holder.heardimg = (ImageView) view.findViewById(R.id.search_org_list_item_img);
            holder.addbtn = (ImageButton) view.findViewById(R.id.search_org_list_item_btn_add);
            view.setTag(holder);
        }else{
            holder = (Holder)view.getTag();
        }
        
        holder.unitid.setText(oapunit.getUnitcode());
        holder.unitname.setText(oapunit.getUnitname());
        // New listeners are created on each bind, so a recycled row and its add button point at
        // the unit now shown. Both lead to the same detail handler.
        holder.addbtn.setOnClickListener(new UnitDetailOnClickListener(context, oapunit));
        view.setOnClickListener(new UnitDetailOnClickListener(context, oapunit));
        	
		return view;
	}

    class Holder{
        TextView unitid;
        TextView unitname;
        ImageButton addbtn;
        ImageView heardimg;
    }

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	public List<OapUnit> getList() {
		return list;
	}

	public void setList(List<OapUnit> list) {
		this.list = list;
	}
}
