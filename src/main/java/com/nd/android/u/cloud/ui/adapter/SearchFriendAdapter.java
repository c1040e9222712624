/*
 * Shows contact search results as SearchFriendView rows and runs the search itself through a
 * Filter. performFiltering queries the user DAO for the current uid, getting up to 20 matches plus
 * the total match count. It marks each match by whether the weibo manager reports the contact as
 * followed. publishResults copies the matches into the shared list and reports them to the
 * handler. Rows call notifyDataChange back when a contact becomes a friend, which flags that
 * contact and redraws.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.view.widge.SearchFriendView;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendAdapter extends BaseAdapter implements SearchFriendView.ChangeDataCallback,Filterable{
	
	private final String TAG ="SearchFriendAdapter";
    
    private Context mcontext = null;
    
    private List<SearchContract> contractList = null;
    
    /**
     * Page size for one search query: at most 20 contacts are loaded even when the total count is
     * higher.
     */
    private static final int maxSize = 20;
    
    private Handler handler;
    /**
     * Asked on every bind. Its answer is passed to SearchFriendView.initComponentValue together
     * with the contact.
     */
    public interface ListStatusListener{
    	
    	public  boolean  canToLoadHeader();

    }
    private ListStatusListener mListener;
    
    public SearchFriendAdapter(Context context){
        this.mcontext = context;
    }
    
    public SearchFriendAdapter(Context context,List<SearchContract> list,Handler handler,ListStatusListener anotherListener){  
        this.mcontext = context;
        this.handler = handler;
        this.contractList = list;
        mListener = anotherListener;
    }  
    public SearchFriendAdapter(Context context,List<SearchContract> list,ListStatusListener anotherListener){  
        this.mcontext = context;
        this.contractList = list;
        mListener = anotherListener;
    }  
       
    class Holder{
        TextView nicknametext;
        ImageView faceimg;
        ImageView cursonimg;
    }
    
    @Override
    public int getCount() {
        return contractList == null ? 0:contractList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list.
        return contractList == null || contractList.size() == 0 ? null:contractList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Each row is a SearchFriendView built with this adapter as its callback, and recycled
			// rows are rebound in place.
			convertView = new SearchFriendView(mcontext, 0, this);
		}
		 SearchFriendView friendView = (SearchFriendView)convertView;
		 // Any exception while binding is printed and swallowed, which leaves the row showing
		 // whatever it showed before.
		 try {
			 SearchContract user = contractList.get(position);
			 friendView.initComponentValue(user,mListener.canToLoadHeader());
		} catch (Exception e) {
			e.printStackTrace();
		}
      return convertView;
	}

	public void setList(List<SearchContract> list){
		this.contractList = list;
	}

	@Override
	public void notifyDataChange(long fid) {
		// Only the first contact with a matching fid is flagged. The view is redrawn even when no
		// contact matches.
		for(SearchContract info:contractList){
			if(info.getFid() == fid){
				info.setIsFriend(true);
				break;
			}				
		}
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		// A new filter is created on each call. Filter runs performFiltering on a worker thread
		// and publishResults on the UI thread.
		Filter filter = new Filter() {
			@Override
			protected void publishResults(CharSequence charSequence,
					FilterResults filterResults) {
				
				@SuppressWarnings("unchecked")
				ArrayList<SearchContract> contractlistemp = (ArrayList<SearchContract>) filterResults.values;
				
			     // The existing list object is emptied and refilled rather than replaced, so the
			     // list passed to the constructor sees the results. A null result leaves it empty.
			     // This method does not call notifyDataSetChanged.
			     contractList.clear();
			     if(contractlistemp != null)
			    	 contractList.addAll(contractlistemp);
                 // The handler receives two messages. The first is an empty one whose what is the
                 // total count. Any pending message 1 is then removed, and a new message 1 is sent
                 // with arg1 set to the total and obj set to the result list. Example: 35 matches
                 // give what 35, then what 1 with arg1 35 and 20 contacts.
                 int totalcount = filterResults.count;
                 handler.sendEmptyMessage(totalcount);
			     handler.removeMessages(1);
			     Message msg = handler.obtainMessage();
			     msg.what = 1;
			     msg.arg1 = totalcount;
			     msg.obj = contractlistemp; 
			     handler.sendMessage(msg);
			     
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence s) {
				FilterResults results = new FilterResults();	
				ArrayList<SearchContract> resultlist = new ArrayList<SearchContract>();
		    	 List<SearchContract> searchcontractList = DaoFactory.getInstance().getOapUserDao().searchContracByKey(GlobalVariable.getInstance().getUid(),
		    0, maxSize, s.toString());
		    	 if(searchcontractList != null){
		    		 NdWeiboManager manager = NdWeiboManager.getInstance(mcontext);
					for(SearchContract contact:searchcontractList){
						boolean isFriend = manager.checkUidIsMyFolling(contact.getFid());
						contact.setIsFriend(isFriend);
					}
						
		    		 resultlist.addAll(searchcontractList);  
		    	 }
		    	 // The total comes from a separate count query, so results.count can exceed the
		    	 // size of results.values.
		    	 int total = DaoFactory.getInstance().getOapUserDao().getSearchContracByKeySize(GlobalVariable.getInstance().getUid().longValue(), s.toString());
		    	 results.count = total;
                 results.values = resultlist;
				return results;
			}
		};
		return filter;
	}
}
