/*
 * Shows a web page of recommended apps in a WebView and turns any file download the page starts
 * into a background download. initComponent sets up the WebView and loads the page. Each download
 * request goes through MyWebViewDownLoadListener to startDownload, which checks DownloadModule's
 * shared task map so the same URL is not downloaded twice at once. Back first steps through the
 * WebView history; only a second press within two seconds then closes the activity stack.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.StackManager;
import com.nd.android.u.cloud.helper.DownloadModule;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.utils.FileUtils;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.zxedu.R;

import java.util.HashMap;
import java.util.UUID;

/**
 * 功能:应用推荐
 */
public class RecommendActivity extends Activity {
	private WebView webView;
	/**
	 * backCount and currentTime record a first back press so that a second one can confirm exit.
	 */
	private int backCount;
	private  long currentTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		this.initComponent();
		this.initEvent();
	}

	@Override
	public void initComponent() {
		super.initComponent();
		webView = (WebView) findViewById(R.id.recommend_webview);
		initWebViewComponent();
		loadurl(webView,"http://recommend.example/class/");
	}
	public  void initWebViewComponent(){
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setSupportZoom(true);
		// No cache is used, so each load fetches the page again.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
	  webView.setDownloadListener(new MyWebViewDownLoadListener());
	}
	private class MyWebViewClient extends WebViewClient { 
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			 Log.i("tag", "url="+url); 
			 startDownload(url);
		}

	}
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} 
		else if(backCount==1&&currentTime!=0&&System.currentTimeMillis() - currentTime < 2000){
			 backCount = 0; 
			 StackManager.closeActivitys();
			 this.finish();
		}
		else{
			 currentTime=System.currentTimeMillis();
			 ToastUtils.display(this, "再按一次将退出");
			 backCount=1;
		}
	}
	public void loadurl(final WebView view, final String url){
		  // Posted to the UI thread so callers on any thread can use it; load errors are only
		  // printed.
		  runOnUiThread(new Runnable(){  
		       @Override  
		       public void run() {  
		           try {  
		              view.loadUrl(url);    
		            } catch (Exception e) {  
		               e.printStackTrace();  
		            }  
		       }  
		  });  
	 }
	
	public void reloadurl(final WebView view){
		  runOnUiThread(new Runnable(){  
		       @Override  
		       public void run() {  
		           try {  
		              view.reload();    
		            } catch (Exception e) {  
		               e.printStackTrace();  
		            }  
		       }  
		  });  
	}

	

	private void startDownload(String url){
		HashMap<Integer, DownloadModule> downTaskMap = DownloadModule.getDownTaskMap();
		
		// An entry under the URL's hash code means that URL is already being downloaded, so only a
		// toast is shown.
		if (downTaskMap.containsKey(url.hashCode())){
			ToastUtils.display(this, "此应用正在下载！");
				
		} else {
		    
			String path = Configuration.PATH+"/download/";
			String localDir = FileUtils.getSDFilePath(path);
	
			DownloadModule downloadMdl = new DownloadModule(this);
			downloadMdl.setSoftName(PubFunction.getResourcesString(R.string.app_download));
			downloadMdl.setAppId(url.hashCode());
			downloadMdl.setDownloadDirPath(localDir);
			// Each download gets a random file name, so two downloads never share a file name.
			downloadMdl.setDownloadFileName(UUID.randomUUID().toString());
			downloadMdl.setIntentClassName(null);
			downloadMdl.setSoftUrl(url);
			downloadMdl.setDownloadIco(R.drawable.icon_sys_bar_download);
			downloadMdl.setNuseProxy(true);
			downloadMdl.setSoftUid(10001);
	
			
			downloadMdl.Start();
			ToastUtils.display(this, "已添加到下载列表！");
		}
	
	}
}
