/*
 * Backs a search list that mixes two kinds of rows: SearchContract entries drawn with
 * SearchRecentFriendView, and Contact entries drawn with RecentContactView. setList hands in the
 * list by reference, and getView picks the view class from the entry's type. When a friend view
 * reports a change through ChangeDataCallback, notifyDataChange marks the matching entry as a
 * friend and redraws the list. The flag set by setCanLoadHeader is passed to each friend row as it
 * is bound.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.ui.widge.RecentContactView;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.view.widge.SearchRecentFriendView;

import java.util.List;

/**
 * 联系人最近联系人适配器
 *
 */
@SuppressWarnings("all")
public class SearchRecentContactAdapter extends BaseAdapter implements SearchRecentFriendView.ChangeDataCallback  {
    private final String TAG = "SearchRecentContactAdapter";
    
    private Context mcontext = null;
    private List<Object> contractList = null;

    private final static int TYPE_NORMAL = 0;
	private final static int TYPE_PSUDO = 1;
    
    public SearchRecentContactAdapter(Context context){
        super();
        mcontext = context;
    }
    
    @Override
    public int getCount() {
        return contractList==null ? 0 : contractList.size();
    }

    @Override
    public Object getItem(int position) {
        return (contractList==null || contractList.size()==0) ? null : contractList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
    	return 2;
    }
    
    /**
     * Only Contact entries count as TYPE_PSUDO, and every other object, including a
     * SearchContract, is TYPE_NORMAL. These two values match the 2 returned by getViewTypeCount,
     * which the list uses to recycle views separately for each type.
     */
    @Override
    public int getItemViewType(int position) {
    	Object recentobj = contractList.get(position);
        return (recentobj instanceof Contact) ? TYPE_PSUDO : TYPE_NORMAL;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        
    	if (type == TYPE_NORMAL) {
    		// A recycled view is reused only if it is of the right class. Otherwise a new one is
    		// made, with this adapter as its change callback.
    		if (convertView==null || ((convertView instanceof SearchRecentFriendView)==false)){
                convertView = new SearchRecentFriendView(mcontext, this);
            }
    		
    		SearchRecentFriendView searchUserView = (SearchRecentFriendView) convertView;
            // A failed cast or bind is only printed, and the view is still returned.
            try {

                SearchContract user = (SearchContract)contractList.get(position);
                searchUserView.initComponentValue(user, canLoadHeader);
            } catch (Exception e) {
                e.printStackTrace();
            }
    	} else {
    		if (convertView==null || ((convertView instanceof RecentContactView)==false)){
                convertView = new RecentContactView(mcontext);
            }
    		
    		RecentContactView friendView = (RecentContactView) convertView;
            Contact contact = (Contact) contractList.get(position);
            friendView.initComponentValue(contact);    		
    	}
        
        return convertView;
    }
    
    public void setList(List<Object> contractList) {
        this.contractList = contractList;
    }

    @Override
    public void notifyDataChange(long fid) {
        for (Object info : contractList) {
            if (info instanceof SearchContract==false)
                continue;
            
            SearchContract searchcontract = (SearchContract) info;
            if (searchcontract.getFid() == fid) {
                searchcontract.setIsFriend(true);
                break;
            }
        }
        
        notifyDataSetChanged();
        
    }
    
    /**
     * Defaults to true and is read again each time a friend row is bound in getView.
     */
    private boolean canLoadHeader = true;
    public void setCanLoadHeader(boolean can) {
        canLoadHeader = can;
    }
    
}
