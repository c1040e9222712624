/*
 * Opens the main frame on tab 3, whose embedded activity is the app centre, and lets the centre
 * fetch its app info. The test then checks that the first app in the first desk channel starts
 * DepartmentMessageActivity, with the intent recorded on the frame.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.oap.zxedu.R;
import com.nd.test.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app centre as tab 3 of the main frame (Zhang San, OAP uid 20004). */
@RunWith(RobolectricTestRunner.class)
public class AppCenterTabTest extends FrameTestBase {

	@Test
	public void theSmsAppOnTheDeskOpensTheNoticeScreen() throws Exception {
		MainFrameActivty frame = openFrame(3);
		assertTrue(frame.getLocalManager().getCurrentActivity() instanceof AppCenterActivity);
		AppCenterActivity centre = (AppCenterActivity) frame.getLocalManager().getCurrentActivity();
		// The fetch is triggered by hand; the progress bar going to GONE marks that the desk has
		// been filled.
		centre.handler_CMD_GETAPPINFO();
		View progress = centre.findViewById(R.id.appcenter_progressbar);
		SignedIn.waitFor(() -> progress.getVisibility() == View.GONE);
		ExpandableListView elv = (ExpandableListView) centre.findViewById(R.id.appcenter_elv_myapp);
		GridView grid = (GridView) elv.getExpandableListAdapter().getChildView(0, 0, true, null, elv)
				.findViewById(R.id.appcenter_elvitem_child_gv_app);
		assertEquals("短信群发", ((OapApp) grid.getAdapter().getItem(0)).getName());
		// Robolectric's getNextStartedActivity removes one intent per call, so this loop drains
		// what sign-in started and leaves the tap's intent next in line.
		while (shadowOf(frame).getNextStartedActivity() != null) {
			// what the sign-in opened
		}
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// The intent is read from the frame, not the centre, because the centre runs inside the
		// frame.
		Intent next = shadowOf(frame).getNextStartedActivity();
		assertEquals(DepartmentMessageActivity.class.getName(), next.getComponent().getClassName());
	}
}
