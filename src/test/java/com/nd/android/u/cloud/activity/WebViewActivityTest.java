/*
 * Drives WebViewActivity with its address and title extras and checks the title bar, the footer
 * toolbar, the back key and the download listener. Robolectric's ShadowWebView keeps a page
 * history that pushEntryToHistory fills. The HistoryWebView shadow, registered through @Config,
 * answers canGoBackOrForward from that history, so the screen can tell whether back and forward
 * lead anywhere. The download test hands an apk address to the web view's listener. It then waits
 * for the finished-download notification before reading the file saved in the app's download
 * folder.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.TextView;

import com.nd.android.u.Configuration;
import com.nd.android.u.oap.zxedu.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/** The web page screen: a page with its title and toolbar, and downloads handed to DownloadModule. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewActivityTest.HistoryWebView.class)
public class WebViewActivityTest extends FrameTestBase {
	private static final String PAGE = Configuration.OFFICIALWEBSITE_URL + "index.html";

	private WebViewActivity open() {
		// Opens the screen on PAGE with the title "校园官网" and no hide extra, so the footer stays
		// shown.
		Intent intent = new Intent(ctx, WebViewActivity.class).putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, PAGE)
				.putExtra(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, "校园官网");
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	@Test
	public void loadsThePageWithItsToolbar() {
		WebViewActivity screen = open();
		WebView wv = (WebView) screen.findViewById(R.id.webview);
		ShadowWebView web = shadowOf(wv);
		assertEquals("校园官网", ((TextView) screen.findViewById(R.id.app_text_title)).getText().toString());
		assertEquals(PAGE, web.getLastLoadedUrl());
		// The user follows two links; the last page finishes loading and brings its title.
		for (String url : new String[] { PAGE, PAGE + "?p=2", PAGE + "?p=3" }) {
			web.pushEntryToHistory(url);
		}
		web.performSuccessfulPageLoadClientCallbacks();
		// loadurl is called with the last page. Once the main looper has run what was posted, the
		// title bar shows that page's address.
		screen.loadurl(wv, PAGE + "?p=3");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PAGE + "?p=3", ((TextView) screen.findViewById(R.id.app_text_title)).getText().toString());
		// Back is clickable and forward is not, as the history set up above requires.
		assertTrue(screen.findViewById(R.id.back_page_layout).isClickable());
		assertFalse(screen.findViewById(R.id.forward_page_layout).isClickable());

		// Each toolbar button acts on the history: back goes to ?p=2, forward to ?p=3, home to
		// PAGE. Reload is counted once, and the header's left button closes the screen.
		screen.findViewById(R.id.back_page_layout).performClick();
		assertEquals(PAGE + "?p=2", wv.getUrl());
		screen.findViewById(R.id.forward_page_layout).performClick();
		assertEquals(PAGE + "?p=3", wv.getUrl());
		screen.findViewById(R.id.home_page_layout).performClick();
		assertEquals(PAGE, wv.getUrl());
		screen.findViewById(R.id.reload_page_layout).performClick();
		assertEquals(1, web.getReloadInvocations());
		screen.findViewById(R.id.app_header_btn_left).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backKeyWalksThePagesBeforeLeaving() {
		WebViewActivity screen = open();
		ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.webview));
		web.pushEntryToHistory(PAGE);
		web.pushEntryToHistory(PAGE + "?p=2");
		// With two pages in the history, the first back key steps back inside the web view instead
		// of closing the screen.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(screen.isFinishing());
		// The view is now on its first page, so there is nothing to go back to and goBack is not
		// called a second time.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
	}

	@Test
	public void anAppPageCanHideTheToolbar() {
		Intent intent = new Intent(ctx, WebViewActivity.class).putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, PAGE)
				.putExtra(WebViewActivity.EXTARS_WEBVIEW_BOTTOMHIDE, true);
		WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// With the hide extra set, the footer is gone. A screen opened by open(), without that
		// extra, still shows it.
		assertEquals(View.GONE, screen.findViewById(R.id.webview_foot).getVisibility());
		assertEquals(View.VISIBLE, open().findViewById(R.id.webview_foot).getVisibility());
	}

	/** Robolectric's web view keeps a history but can't say how far it reaches; this one can. */
	@Implements(WebView.class)
	public static class HistoryWebView extends ShadowWebView {
		@RealObject
		private WebView real;

		@Implementation
		protected boolean canGoBackOrForward(int steps) {
			// Adds steps to the current index of the real view's history and says whether the
			// result lands inside it. With index 2 of 3 entries, −1 gives 1 (true) and +1 gives 3
			// (false).
			WebBackForwardList history = real.copyBackForwardList();
			int index = history.getCurrentIndex() + steps;
			return index >= 0 && index < history.getSize();
		}
	}

	@Test
	public void downloadsGoToTheDownloadModule() throws Exception {
		WebViewActivity screen = open();
		// An address of an apk of this app, with a query after the file name.
		String pkg = Configuration.OUTOAPSERVICEURL + "app/ver/pkg/" + Configuration.MYAPPID + "-1.apk?from=web";
		shadowOf((WebView) screen.findViewById(R.id.webview)).getDownloadListener()
				.onDownloadStart(pkg, "", "", "application/vnd.android.package-archive", 0);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until notification 10001 exists and its text reads "下载完成".
		waitFor(() -> shadowOf(nm).getNotification(10001) != null
				&& "下载完成".equals(shadowOf(nm).getNotification(10001).extras.getString("android.text")));
		// Exactly one file must be in the download folder. Its name must end in .apk even though
		// the address ended in a query, and it must hold what was served at that address.
		File[] files = new File(Environment.getExternalStorageDirectory(), Configuration.PATH + "/download/").listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".apk"));
		assertEquals("zxedu 1.0", new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
	}
}
