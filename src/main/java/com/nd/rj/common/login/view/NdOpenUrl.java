/*
 * Shows a web page named by the "WEB" extra under the "TITLE" extra, each skipped when absent.
 */
package com.nd.rj.common.login.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 显示参数"WEB"指定的网页（忘记密码、服务条款），标题为"TITLE" */
public class NdOpenUrl extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("TITLE");
		if (title != null)
			setTitle(title);
		WebView web = new WebView(this);
		// With a WebViewClient set, links followed inside the page load in this view instead of
		// being handed to another app.
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		String url = getIntent().getStringExtra("WEB");
		if (url != null)
			web.loadUrl(url);
	}
}
