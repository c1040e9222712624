/*
 * Shows one image full screen on a black background, loaded by URL through an ImageFetcher that
 * has a memory and disk cache. A tap anywhere closes the screen. The fetcher is told to quit early
 * in onPause, resumed in onResume, and its cache is closed in onDestroy.
 */
package com.nd.android.u.weibo.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.util.ImageCache;
import com.nd.android.u.weibo.util.ImageFetcher;

public class TweetSourceImageActivity extends FragmentActivity {
	
    private static final String IMAGE_CACHE_DIR = "thumbs";
    
	private ImageFetcher mImageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of
													// mem class

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int mScreenWidth = mDisplayMetrics.widthPixels;

		// The screen width in pixels is given as the fetcher's image size, so decoded images are
		// scaled to the display.
		mImageFetcher = new ImageFetcher(this, mScreenWidth);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		// Fade-in is turned off, so the image appears as soon as it is decoded.
		mImageFetcher.setImageFadeIn(false);
		
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setBackgroundColor(0xff000000);
		setContentView(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String url = getIntent().getStringExtra("url");
		String thumbnail = getIntent().getStringExtra("thumbnail");
		
		// The thumbnail extra only decides whether a placeholder image is set; its value is never
		// loaded.
		if ( !TextUtils.isEmpty(thumbnail) ){
			mImageFetcher.setLoadingImage(R.drawable.default_img_large);
		}
		
		mImageFetcher.loadImage(url, imageView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Lets running image tasks stop early while the screen is hidden.
		mImageFetcher.setExitTasksEarly(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}
}
