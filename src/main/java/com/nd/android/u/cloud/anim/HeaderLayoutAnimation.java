package com.nd.android.u.cloud.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** Slides a screen's header up out of sight and back down. */
public class HeaderLayoutAnimation {
	private static final int DURATION = 300;

	public static void hideHeader(View header) {
		slide(header, 0, -1, View.GONE);
	}

	public static void showHeader(View header) {
		header.setVisibility(View.VISIBLE);
		slide(header, -1, 0, View.VISIBLE);
	}

	/** Moves the header by its own height (fromY, toY) and leaves it with the given visibility. */
	private static void slide(final View header, float fromY, float toY, final int visibility) {
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(DURATION);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				header.setVisibility(visibility);
				header.clearAnimation();
			}
		});
		header.startAnimation(anim);
	}
}
