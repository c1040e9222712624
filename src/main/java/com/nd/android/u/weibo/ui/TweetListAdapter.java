/*
 * Extends the base tweet list adapter so an empty tweet list still shows one placeholder row: a
 * spinner while mIsLoading is set, or a tip icon and an empty-list message otherwise. getCount,
 * getItemViewType and getView all switch on isTweetListEmpty, and when the list has tweets each
 * call goes to the base class.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.util.ImageFetcher;

public class TweetListAdapter extends TweetListUiAdjustAdapterBase {
	/**
	 * View type used only for the placeholder row; the type count is one more, so this value stays
	 * below getViewTypeCount as ListView requires.
	 */
	public static final int CONTENT_TYPE_LOADING_TIP = 9;
	public static final int CONTENT_TYPE_COUNT		 = CONTENT_TYPE_LOADING_TIP + 1;
	
	private boolean mIsLoading = false;
	private String mHashTags;
	
	public TweetListAdapter(Context context, ImageFetcher avatarFetcher, ImageFetcher contentFetcher) {
		super(context, avatarFetcher, contentFetcher);
	}
	
	/**
	 * Read by getView when it builds the placeholder, choosing between the spinner and the empty
	 * tip.
	 */
	public void setLoading(boolean isLoading) {
		mIsLoading = isLoading;
	}
	
	@Override
	public int getCount() {
		// Returns 1 for an empty list so the ListView still draws the placeholder row.
		return isTweetListEmpty() ? 1 : super.getCount();
	}
	
	@Override
	public int getItemViewType(int position) {
		return isTweetListEmpty() ? CONTENT_TYPE_LOADING_TIP : super.getItemViewType(position);
	}
	
	@Override
	public int getViewTypeCount() {
		return CONTENT_TYPE_COUNT;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup pParent) {
		View view = null;
		if (isTweetListEmpty()) {
			// The placeholder is inflated anew on every call rather than reusing convertView.
			view = mInflater.inflate(R.layout.defalut_tweet_item, null);
			
			ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress_bar);
			ImageView tipIcon = (ImageView) view.findViewById(R.id.no_content_tip_icon);
			TextView tipText = (TextView) view.findViewById(R.id.no_content_tip_text);
			
			if (mIsLoading) {//正在加载数据
				pb.setVisibility(View.VISIBLE);
				
				tipIcon.setVisibility(View.GONE);
				tipText.setVisibility(View.GONE);
			} else {//数据为空，提示用户还没有分享
				pb.setVisibility(View.GONE);
				
				tipIcon.setVisibility(View.VISIBLE);
				tipText.setVisibility(View.VISIBLE);
				tipIcon.setImageResource(R.drawable.tweet_tip_icon);	
				tipText.setText("暂时没有分享");
			}
			
		} else {
			view = super.getView(position, convertView, pParent);
		}
		return view;
	}
	
	/**
	 * Maps mHashTags to a tip icon: two of the tags share the event icon, and any other text falls
	 * back to the launcher icon.
	 */
	private int getResourceId() {
		int resourceId = R.drawable.event_tip_icon;
		
		if (mHashTags.equals("公告")) {
			resourceId = R.drawable.announcement_tip_icon;
		}else if (mHashTags.equals("学习")) {
			resourceId = R.drawable.study_tip_icon;
		}else if (mHashTags.equals("活动") || mHashTags.equals("答疑")) {
			resourceId = R.drawable.event_tip_icon;
		}else {
			resourceId = com.nd.weibo.R.drawable.ic_launcher;
		}
		
		return resourceId;
	}
}
