/*
 * Shows two swipeable pages of a user's relationships, headed "关注" and "粉丝", under a title
 * indicator. The user id comes from the "uid" extra, and the screen closes at once when it is
 * missing or 0. One avatar ImageFetcher, backed by a "thumbs" cache, is exposed through
 * getAvatarImageFetcher and follows the lifecycle: its tasks are paused and its cache flushed in
 * onPause, and the cache is closed in onDestroy. The back button and the back key both return
 * RESULT_OK.
 */
package com.nd.android.u.weibo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.nd.android.u.weibo.util.ImageCache;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.weibo.R;
import com.viewpagerindicator.TitlePageIndicatorExl;
import com.viewpagerindicator.TitleProvider;

/**
 * 关系Activity
 */
public class RelationshipActivity extends FragmentActivity implements View.OnClickListener{
	
	private long mUid;
	
	private ImageFetcher mAvatarFetcher;

	private static final String IMAGE_CACHE_DIR = "thumbs";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mUid = getIntent().getLongExtra("uid", 0);
		if(mUid == 0) {
			finish();
			return;
		}
		
		// 图片缓存工具类
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		// A quarter of the app's available memory goes to the in-memory avatar cache.
		cacheParams.setMemCacheSizePercent(0.25f);
		// 头像图片获取器
		mAvatarFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.FaceImgtSize));
		mAvatarFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mAvatarFetcher.setImageFadeIn(false);
		
		setContentView(com.nd.android.u.oap.zxedu.R.layout.relationship);
		
		ViewPager mPager = (ViewPager)findViewById(com.nd.android.u.oap.zxedu.R.id.relationship_pager);
		mPager.setAdapter(new RelationshipFragmentPagerAdapter (getSupportFragmentManager()));
		TitlePageIndicatorExl mIndicator = (TitlePageIndicatorExl)findViewById(com.nd.android.u.oap.zxedu.R.id.relationship_indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);
		
		findViewById(com.nd.android.u.oap.zxedu.R.id.back).setOnClickListener(this);
		// The "pos" extra picks the starting page, 0 or 1; without it the first page shows.
		int pos = this.getIntent().getIntExtra("pos", 0);
		mPager.setCurrentItem(pos);
	}
	
	public ImageFetcher getAvatarImageFetcher() {
		return mAvatarFetcher;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Lets avatar loads run again after onPause set them to stop early.
		mAvatarFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAvatarFetcher.setExitTasksEarly(true);
		mAvatarFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Finishing inside onCreate skips onResume and onPause but still reaches onDestroy, so the
		// fetcher may be null only here.
		if (mAvatarFetcher != null)
			mAvatarFetcher.closeCache();
	}
	
	private class RelationshipFragmentPagerAdapter extends FragmentPagerAdapter implements TitleProvider{
		public RelationshipFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Page positions 0 and 1 map to relationship types 1 and 2, matching the titles
			// returned by getTitle.
			return RelationshipFragment.newInstance(mUid, position + 1);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public String getTitle(int position) {
			return position == 0 ? "关注" : "粉丝";
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case com.nd.android.u.oap.zxedu.R.id.back:
				doBack();
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Only the first back press, with a repeat count of 0, is consumed and routed to doBack,
		// which returns RESULT_OK rather than the default cancel. Held repeats and other keys go
		// to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			bRet = true;
			doBack();
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	
	private void doBack(){
		setResult(RESULT_OK);
		finish();
	}

}
