package com.nd.android.u.cloud.view.widge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nd.android.u.image.asyncImageView.AsyncImageView;

/**
 * One page of a picture browser: the picture (mImageView) under a menu bar (layoutTop) that a tap
 * on the picture shows or hides; a shown menu hides itself after a while unless that is
 * cancelled. mNum is the page's place in the browser's list.
 */
public abstract class BaseSingleView extends FrameLayout implements View.OnTouchListener {
	private static final int MSG_HIDE_MENU = 1;
	private static final long HIDE_MENU_DELAY = 5000;
	/** A touch that moves less than this is a tap. */
	private static final int TAP_SLOP = 20;

	protected Activity mActivity;
	protected int mNum;
	protected AsyncImageView mImageView;
	protected RelativeLayout layoutTop;
	protected int mScreenWidth;
	protected int mScreenHeight;
	private float mDownX;
	private float mDownY;

	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_HIDE_MENU) {
				hideMenu();
			}
		}
	};

	public BaseSingleView(Context context) {
		super(context);
	}

	/** Shows the menu; it hides itself after a while. */
	public void showMenu() {
		if (layoutTop != null) {
			layoutTop.setVisibility(View.VISIBLE);
		}
		cancelHandHideMenu();
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_MENU, HIDE_MENU_DELAY);
	}

	public void hideMenu() {
		cancelHandHideMenu();
		if (layoutTop != null) {
			layoutTop.setVisibility(View.GONE);
		}
	}

	public void switchMenu() {
		if (layoutTop != null && layoutTop.getVisibility() == View.VISIBLE) {
			hideMenu();
		} else {
			showMenu();
		}
	}

	/** Keeps the menu up: drops the pending hide. */
	public void cancelHandHideMenu() {
		mHandler.removeMessages(MSG_HIDE_MENU);
	}

	/** A tap on the picture shows or hides the menu. */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - mDownX) < TAP_SLOP && Math.abs(event.getY() - mDownY) < TAP_SLOP) {
				switchMenu();
			}
			break;
		}
		return true;
	}

	/** Lets go of the picture and stops the page's work. */
	public abstract void releaseBitmap();

	/** Enables or disables the page's action buttons. */
	public abstract void setButtonEnable(boolean isEnable);
}
