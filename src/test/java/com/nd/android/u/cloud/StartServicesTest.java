/*
 * Calls the feedback code and the two picker dialogs directly, without signing in. Blank feedback
 * must be refused with suggest_fail and leave the list for uid 30003 empty. The pickers are driven
 * by setting wheel items or dragging, and their results are caught through the dismiss listeners
 * into arrays that the tests assert on.
 */
package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.ui.dialog.DlgSetBirthday;
import com.nd.android.u.cloud.ui.dialog.DlgSetNativePlace;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.wheel.WheelView;
import com.nd.rj.common.suggest.SuggestPro;
import com.nd.rj.common.suggest.entity.SuggestInfo;
import com.nd.stubs.StubServer;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Feedback the server refuses, and the native-place and birthday pickers. */
@RunWith(RobolectricTestRunner.class)
public class StartServicesTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		StubServer.ensureStarted();
	}

	private Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void emptyFeedbackIsRefused() {
		// Text of only spaces must count as empty and be refused.
		int res = SuggestPro.getInstance(ctx()).addNewSuggest(ctx(), 30003, Configuration.SUGGESTPRODID,
				Configuration.SUGGESTPRODNAME, "  ");
		assertEquals(com.nd.rj.common.R.string.suggest_fail, res);
		ArrayList<SuggestInfo> list = new ArrayList<SuggestInfo>();
		// The list query must return 0 and add nothing to the list.
		assertEquals(0, SuggestPro.getInstance(ctx()).getSuggestList(ctx(), Configuration.SUGGESTPRODID, 30003, list, true));
		assertTrue(list.isEmpty());
	}

	@Test
	public void nativePlaceFollowsTheProvinceWheel() {
		// A bare Activity is enough to own the dialog.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The listener is an inner class, so it writes its results into an array that the test
		// reads.
		final String[] picked = new String[2];
		DlgSetNativePlace dlg = new DlgSetNativePlace(activity, R.style.Style_Self_Info_Dlg);
		dlg.setOnAfterDismissListener(new DlgSetNativePlace.OnDlgNativePlaceDismissListener() {
			@Override
			public void GetNativePlace(String strProvince, String strCity) {
				picked[0] = strProvince;
				picked[1] = strCity;
			}
		});
		dlg.show();
		WheelView province = (WheelView) dlg.findViewById(R.id.wheel_province);
		WheelView city = (WheelView) dlg.findViewById(R.id.wheel_city);
		// Index 19 of the province list must be 广东; reordering that list breaks this test.
		province.setCurrentItem(19, true);
		// Drag the city wheel up by a little over one row: the next city comes to the middle.
		drag(city, 200, 140);
		dlg.findViewById(R.id.button_set).performClick();
		// Runs what the drag and the click posted, so the listener has reported before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("广东", picked[0]);
		assertEquals("深圳", picked[1]);
	}

	@Test
	public void birthdayResetGivesBackTheLastSetDate() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] date = new int[3];
		// The year wheel starts at item 90 for 1990, consistent with a year list that begins at
		// 1900 (1900 + 90).
		DlgSetBirthday dlg = new DlgSetBirthday(activity, "1990-5-3", R.style.Style_Self_Info_Dlg);
		dlg.setOnAfterDismissListener(new DlgSetBirthday.OnDlgBirthDismissListener() {
			@Override
			public void GetDate(int year, int month, int day) {
				date[0] = year;
				date[1] = month;
				date[2] = day;
			}
		});
		dlg.show();
		WheelView year = (WheelView) dlg.findViewById(R.id.wheel_year);
		assertEquals(90, year.getCurrentItem());
		year.setCurrentItem(95, true);
		// Item 95 would be 1995; reset returns the wheels to the date given, and set then reports
		// it.
		dlg.findViewById(R.id.button_reset).performClick();
		dlg.findViewById(R.id.button_set).performClick();
		assertEquals(1990, date[0]);
		assertEquals(5, date[1]);
		assertEquals(3, date[2]);
	}

	@Test
	public void birthdayResetGivesTheDaysOfTheLastSetMonth() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] date = new int[3];
		// 1990 is not a leap year, so its February has 28 days.
		DlgSetBirthday dlg = new DlgSetBirthday(activity, "1990-2-15", R.style.Style_Self_Info_Dlg);
		dlg.setOnAfterDismissListener((year, month, day) -> {
			date[0] = year;
			date[1] = month;
			date[2] = day;
		});
		dlg.show();
		((WheelView) dlg.findViewById(R.id.wheel_month)).setCurrentItem(0, true); // January, 31 days
		dlg.findViewById(R.id.button_reset).performClick();
		// back on February 1990: the item after the 28th is the 1st again, not a 29th
		((WheelView) dlg.findViewById(R.id.wheel_day)).setCurrentItem(28, true);
		// Day item 28 is the 29th position, which wraps to the 1st only if reset rebuilt the day
		// wheel for February rather than keeping January's 31.
		dlg.findViewById(R.id.button_set).performClick();
		assertEquals(1990, date[0]);
		assertEquals(2, date[1]);
		assertEquals(1, date[2]);
	}

	/**
	 * Press, move and release at x 10, 10 ms apart; a larger fromY than toY drags the view upward
	 * by their difference.
	 */
	private static void drag(View v, float fromY, float toY) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, toY, 0));
	}
}
