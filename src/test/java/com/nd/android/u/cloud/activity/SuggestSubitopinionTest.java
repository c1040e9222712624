/*
 * Exercises the feedback screen through Robolectric for the user that FrameTestBase signs in.
 * open() builds the screen, waits for its loading dialog to close, and requires the list to hold
 * as many entries as sentByUser() gets from SuggestPro for the user's OAP uid. Each test then
 * types into the edit box and presses the header's right button. Counts taken from SuggestPro
 * rather than from the screen show whether a suggestion really went out or was held back.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.Configuration;
import com.nd.android.u.oap.zxedu.R;
import com.nd.rj.common.suggest.SuggestPro;
import com.nd.rj.common.suggest.entity.SuggestInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback: the user's own suggestions listed back, a new one sent, the counter, empty text refused. */
@RunWith(RobolectricTestRunner.class)
public class SuggestSubitopinionTest extends FrameTestBase {

	/**
	 * Fetches the user's suggestions straight from SuggestPro into a fresh list. The call must
	 * return 0, and the result is how many came back.
	 */
	private int sentByUser() {
		ArrayList<SuggestInfo> list = new ArrayList<SuggestInfo>();
		assertEquals(0, SuggestPro.getInstance(ctx).getSuggestList(ctx, Configuration.SUGGESTPRODID, user.getOapUid(), list, true));
		return list.size();
	}

	private SuggestSubitopinionActivity open() throws Exception {
		// The list filled by the screen is checked against the library's own count before any test
		// goes on.
		SuggestSubitopinionActivity screen = Robolectric.buildActivity(SuggestSubitopinionActivity.class).setup().get();
		// The list is loaded while the progress dialog shows.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(sentByUser(), ((ListView) screen.findViewById(R.id.suggest_submitopinion_SuggestList)).getAdapter().getCount());
		return screen;
	}

	@Test
	public void sendsASuggestionAndListsItBack() throws Exception {
		SuggestSubitopinionActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.suggest_submitopinion_SuggestList);
		int before = list.getAdapter().getCount();
		((EditText) screen.findViewById(R.id.suggest_submitopinion_edtBlogId)).setText("希望增加成绩查询");
		// The counter counts down from 140. The text typed has 8 characters, so 140 − 8 = 132.
		assertEquals("还可以输入132字", ((TextView) screen.findViewById(R.id.suggest_submitopinion_textViewHit)).getText().toString());
		screen.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
		// Sending finishes in the background, so the test waits until the list has grown by
		// exactly one.
		waitFor(() -> list.getAdapter().getCount() == before + 1);
		// The new suggestion is listed first, and afterwards the box is emptied and the counter is
		// back at 140.
		assertEquals("希望增加成绩查询", ((SuggestInfo) list.getAdapter().getItem(0)).getContent());
		assertEquals("", ((EditText) screen.findViewById(R.id.suggest_submitopinion_edtBlogId)).getText().toString());
		assertEquals("还可以输入140字", ((TextView) screen.findViewById(R.id.suggest_submitopinion_textViewHit)).getText().toString());
	}

	@Test
	public void emptyTextIsRefused() throws Exception {
		SuggestSubitopinionActivity screen = open();
		// This count comes from the library, not from the screen, so a send that reached the
		// server would show even if the list was not refreshed.
		int before = sentByUser();
		((EditText) screen.findViewById(R.id.suggest_submitopinion_edtBlogId)).setText("   ");
		screen.findViewById(com.nd.weibo.R.id.header_btn_right).performClick();
		// Text of only spaces counts as empty: a toast asks for content, and the library's count
		// stays as it was.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertEquals(before, sentByUser());
	}

	@Test
	public void textStopsAt140Characters() throws Exception {
		SuggestSubitopinionActivity screen = open();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 150; i++) {
			text.append('字');
		}
		EditText edit = (EditText) screen.findViewById(R.id.suggest_submitopinion_edtBlogId);
		// 150 characters are typed, but the box keeps 140, so the counter reaches 0.
		edit.setText(text);
		assertEquals(140, edit.getText().length());
		assertEquals("还可以输入0字", ((TextView) screen.findViewById(R.id.suggest_submitopinion_textViewHit)).getText().toString());
	}
}
