/*
 * Pads a list holding exactly one tweet to two rows, the second being a blank white filler 200
 * pixels high under the real row. Lists of any other size, including empty ones, pass straight to
 * TweetListAdapterBase. The base count is checked on every call, so the padding follows changes to
 * the data.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.weibo.R;

public class TweetListUiAdjustAdapterBase extends TweetListAdapterBase {
	public TweetListUiAdjustAdapterBase(Context context,ImageFetcher avatarFetcher, ImageFetcher imageFetcher) {
		super(context,avatarFetcher,imageFetcher);
	}
	
	@Override
	public int getCount(){
		if(super.getCount()==1){
			return 2;
		}else{
			return super.getCount();
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		if(super.getCount()==1&&position==1){
			// -1 is ListView's ignore-type value, so the filler view is never recycled into a
			// tweet row, and no tweet row is handed back as the filler.
			return -1;
		}else{
			return super.getItemViewType(position);
		}
	}
	@Override
	public Object getItem(int position) {
		if(super.getCount()==1&&position==1){
			return null;
		}else{
			return super.getItem(position);
		}
	}
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View item=null;
    	if(super.getCount()==1){
    		if(position==0){
    			item=super.getView(position, convertView, parent);
    		}else{
    			item = new View(mContext);
    			item.setLayoutParams(new AbsListView.LayoutParams(
    	                AbsListView.LayoutParams.FILL_PARENT, 200));
    			item.setBackgroundColor(mContext.getResources().getColor(R.color.white));
    		}
    	}else{
    		item=super.getView(position, convertView, parent);
    	}
        return item;
    }
}
