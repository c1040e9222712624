/*
 * Shows a three-tab message pager with a title indicator, and reloads the first two tabs when a
 * local refresh broadcast arrives. onCreateView builds the pager and its adapter.
 * onActivityCreated registers a receiver with the local broadcast manager, and onDestroy
 * unregisters it. When the broadcast has no ITEM extra, the receiver finds the live tab fragments
 * by the tag FragmentPagerAdapter gives them. It then calls refresh(false) on each one whose type
 * matches. The third tab is never refreshed.
 */
package com.nd.android.u.weibo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.zxedu.R;
import com.viewpagerindicator.TitlePageIndicatorExl;
import com.viewpagerindicator.TitleProvider;

public class TweetMessageFragment extends Fragment{
	
	private ViewPager mPager;

	private UserChangeBcRecv mUserChangeBcRecv;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.weibo_new_message, null);

		mPager = (ViewPager)v.findViewById(R.id.message_pager);
		// The adapter is given getFragmentManager(), the host's manager, because findPage later
		// searches that same manager for the pages.
		mPager.setAdapter(new MessagePagerAdapter(getFragmentManager()));

		TitlePageIndicatorExl indicator = (TitlePageIndicatorExl)v.findViewById(R.id.message_indicator);
		indicator.setViewPager(mPager);
		indicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Removes a receiver left from an earlier onActivityCreated call, so a repeated call does
		// not leave two receivers registered.
		if (mUserChangeBcRecv != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUserChangeBcRecv);
		}
		mUserChangeBcRecv = new UserChangeBcRecv();
		IntentFilter filter = new IntentFilter(
				GlobalVariable.ACTION_REFRESH_UNIT);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUserChangeBcRecv, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUserChangeBcRecv);
	}

	private class MessagePagerAdapter extends FragmentPagerAdapter implements TitleProvider {

		/**
		 * One instance is created per tab and getItem always hands back that same object. The
		 * receiver looks up the tabs through the fragment manager instead.
		 */
		private TweetAtListFragment atFragment = new TweetAtListFragment();
		private TweetCommentToMeMessageFragment commentFragment = new TweetCommentToMeMessageFragment();
		private TweetLikeMessageFragment likeMessageFragment = new TweetLikeMessageFragment();
		
		public MessagePagerAdapter(FragmentManager fm) {
			super(fm);

		}
		@Override
		public Fragment getItem(int position) {
			// Position 0 maps to the at tab and position 1 to the comment tab; every other
			// position, including any out of range, falls through to the like tab.
			return position == 0 ? atFragment :
				 (position == 1 ? commentFragment : likeMessageFragment);
		}

		@Override
		public int getCount() {
			// Must agree with the branches of getItem and getTitle, where position 2 is the last
			// tab.
			return 3;
		}
		@Override
		public String getTitle(int position) {
			return position == 0 ? "@我的" :
				(position == 1 ? "评论" : "赞");
		}
	}
	
    private class UserChangeBcRecv extends BroadcastReceiver {

            /**
             * Rebuilds the tag FragmentPagerAdapter gives a page it adds, made from the pager's
             * view id and the item id (the position by default). Returns null if that page has not
             * been created yet.
             */
            private Fragment findPage(int position) {
                    return getFragmentManager().findFragmentByTag(
                            "android:switcher:" + mPager.getId() + ":" + position);
            }
            
            @Override
            public void onReceive(Context context, Intent intent) {
                    
                    String strAction = intent.getAction();
                    if ((strAction != null) && (strAction.compareTo(GlobalVariable.ACTION_REFRESH_UNIT) == 0)) {
                    	// -1 is the default when ITEM is absent. Only that case refreshes
                    	// anything; any explicit ITEM value is ignored.
                    	int nItem = intent.getIntExtra("ITEM", -1);
                    	if ( nItem == -1){
	                    	Fragment frg0 = findPage(0);
	                    	// instanceof is false for null, so a page that has not been created
	                    	// yet is skipped.
	                    	if ( frg0 instanceof TweetAtListFragment ){
	                    		((TweetAtListFragment)frg0).refresh(false);
	                    	}
	                    	
	                    	Fragment frg1 = findPage(1);
	                    	if ( frg1 instanceof TweetCommentToMeMessageFragment ){
	                    		((TweetCommentToMeMessageFragment)frg1).refresh(false);
	                    	}
	                    	
                    	}
                    }
            }
            
    }
}
