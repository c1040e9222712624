/*
 * Counts calls spent against one API rate limit and zeroes the count on a timer. The constructor
 * seeds the count from the server's figures, computes the delay to the first reset and arms a
 * Handler callback, which zeroes the count and re-arms itself every cycle; construction needs a
 * thread with a Looper.
 */
package com.nd.weibo.buss.sina.manager;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nd.weibo.buss.type.ApiRateLimit;

public class Limit {
	private static final long HOUR = 3600 * 1000;
	private static final String TYPE_DAY = "DAYS"; 

	private int mCount = 0;//已提交次数 count
	private int mLimit;//限制 limit
	private String mExceedTime;
	private long mRemainSecond = 0;// 下个重置的时间
	private long mCycle = 0;// 限制周期
	
	private ApiRateLimit mApiRateLimit;
	
	public Limit(ApiRateLimit apiRateLimit) {
		mApiRateLimit = apiRateLimit;
		mLimit = apiRateLimit.getLimit();
		// Used calls, e.g. a limit of 150 with 140 remaining gives 10.
		mCount = mLimit - apiRateLimit.getRemain();
		mExceedTime = mApiRateLimit.getExceedTime();
		Log.d("debug", mApiRateLimit.getName() + ":mCount=" + mCount + ",mLimit="
				+ mLimit);
		getRemainSecond();
		startTimer(mRemainSecond);
	}

	public boolean isLimitExceeded() {
		Log.d("debug", "isLimitExceeded:" + mApiRateLimit.getName() + ":mCount="
				+ mCount + ",mLimit=" + mLimit);
		return mCount >= mLimit;
	}

	public void add() {
		mCount += 1;
		Log.d("debug", "after add:" + mApiRateLimit.getName() + ":mCount="
				+ mCount + ",mLimit=" + mLimit);
	}

	// 到时清零计数，并按周期重新计时
	private void startTimer(long time) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mCount = 0;
				handler.sendEmptyMessage(0);
			}
		}, time);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			startTimer(mCycle);
		}

	};
	private void getRemainSecond() {
		mRemainSecond = mApiRateLimit.getRemainSecond() * 1000L;
		mCycle = 1 * HOUR;
		if (mApiRateLimit.getLimitTimeUnit().equals(TYPE_DAY)) {
			// 24小时
			try {
				String hour[] = mExceedTime.split(" ")[1].split(":");
				int chour = Integer.parseInt(hour[0]);
				// Daily limits: an exceed hour of 15 adds 9 hours and sets a 24-hour cycle; a
				// parse failure keeps the hourly cycle.
				mRemainSecond += (24 - chour) * HOUR;
				mCycle = 24 * HOUR;
			} catch (Exception e) {
				
			}
		}
	}
}
