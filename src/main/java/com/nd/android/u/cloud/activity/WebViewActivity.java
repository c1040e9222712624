/*
 * Shows a web page inside a WebView, with a header title, a progress bar and a footer toolbar for
 * home, back, forward and reload. _onCreate reads the URL, title and footer flag from intent
 * extras, then initComponent binds the views and configures the WebView, and loadurl sets a cookie
 * and starts loading. One Handler coordinates the UI: message 0 shows the progress bar on load,
 * reload or link navigation, and message 1 at full progress hides it and refreshes the back and
 * forward buttons. Downloads started by the page go to DownloadModule, with the session id
 * appended when the file is on the page's host.
 */
package com.nd.android.u.cloud.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.DownloadModule;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.utils.FileUtils;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.zxedu.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity{

	private final String TAG = "WebViewActivity"; 
	private TextView activitytitle;
	private WebView wv;
	private View backapppage;
	private ImageView homepage,backpage,forwardpage,reloadpage;
	private LinearLayout homepagely,backpagely,forwardpagely,reloadpagely;
	private ViewGroup footViewGroup  ;
	private ProgressBar progressBar;
	
	/**
	 * 按返回键的事件，true为截获，false为不截获。
	 * 当该值为true且网页可后退时，点击硬件的返回键在webview内后退；
	 * 否则交给默认的返回处理。
	 */
	private boolean webviewCanBack = true;
	private boolean webViewBottomHide = false;
	private String url;
	private String title = ""; 
	boolean redesk;
	public static String EXTARS_WEBVIEW_URL  = "extars_webview_url";
	public static String EXTARS_WEBVIEW_NEED_TITLE  = "extars_webview_title";
	public static String EXTARS_WEBVIEW_RETURN = "extars_webview_return";
	public static String EXTARS_WEBVIEW_BOTTOMHIDE = "extars_webview_bottomhide";

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// If the base class declines creation, none of the setup below runs and false is passed
		// up.
		if (!super._onCreate(savedInstanceState)){
			return false;
		}
		// 去除titlebar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The content view is set only after requestWindowFeature, because Android requires window
		// features to be requested before content is added.
		setContentView(R.layout.webview);
		// getExtras() is dereferenced directly, so the launching intent must carry extras.
		// Bundle.getString yields null for a missing URL or title, and getBoolean yields false.
		url = this.getIntent().getExtras().getString(EXTARS_WEBVIEW_URL);
		title = this.getIntent().getExtras().getString(EXTARS_WEBVIEW_NEED_TITLE);
		redesk = this.getIntent().getExtras().getBoolean(EXTARS_WEBVIEW_RETURN);
		if (this.getIntent().getExtras().containsKey(EXTARS_WEBVIEW_BOTTOMHIDE)) {
			webViewBottomHide = this.getIntent().getExtras().getBoolean(EXTARS_WEBVIEW_BOTTOMHIDE);
		}
		// 初始化Components
		initComponent();		
		// This is only the initial title: onReceivedTitle later replaces it with the page's own
		// title.
		activitytitle.setText(title);
		//加载默认URL
		loadurl(wv,url);
		//初始化事件  
		super.initEvent();
		return true;	
		
	}
	
	@Override
	public void initComponent(){
		super.initComponent();
		backapppage = findViewById(R.id.app_header_btn_left);
		activitytitle = (TextView) this.findViewById(R.id.app_text_title);
		progressBar = (ProgressBar) this
				.findViewById(com.nd.weibo.R.id.head_progressBar);
		homepage = (ImageView) this.findViewById(R.id.home_page);
		backpage = (ImageView) this.findViewById(R.id.back_page);
		forwardpage = (ImageView) this.findViewById(R.id.forward_page);
		reloadpage = (ImageView) this.findViewById(R.id.reload_page);
		footViewGroup = (ViewGroup)this.findViewById(R.id.webview_foot);
		homepagely = (LinearLayout) this.findViewById(R.id.home_page_layout);
		backpagely = (LinearLayout) this.findViewById(R.id.back_page_layout);
		forwardpagely = (LinearLayout) this.findViewById(R.id.forward_page_layout);
		reloadpagely = (LinearLayout) this.findViewById(R.id.reload_page_layout);
		
		// The four footer layouts and the header back button share one listener, which dispatches
		// on the view id.
		homepagely.setOnClickListener(imgOnClick);
		backpagely.setOnClickListener(imgOnClick);
		forwardpagely.setOnClickListener(imgOnClick);
		reloadpagely.setOnClickListener(imgOnClick);

		backapppage.setOnClickListener(imgOnClick);
		
		wv = (WebView) this.findViewById(R.id.webview);
		if(webViewBottomHide){
			footViewGroup.setVisibility(View.GONE);
		}else{
			footViewGroup.setVisibility(View.VISIBLE);
		}
		initWebViewComponent();
	}
	
	@TargetApi(11)
	public void initWebViewComponent(){
		  //设置WebView是否支持JavaScript
	        wv.getSettings().setJavaScriptEnabled(true);
	        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	        //设置WebView是否支持缩放
	        wv.getSettings().setSupportZoom(true);
	        // LOAD_NO_CACHE makes every load, including back and forward, go to the network
	        // instead of the cache.
	        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	        
	    	wv.getSettings().setBuiltInZoomControls(true);//原网页基础上缩放
	    	// Built-in zoom stays enabled so pinch zoom still works, while only the on-screen zoom
	    	// buttons are hidden.
	    	setZoomControlGone(wv);//隐藏缩放按钮
	        
	        //保证网页在webview内跳转，不用另外打开浏览器
	        wv.setWebViewClient(new WebViewClient(){

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Each link navigation shows the progress bar. The default super result lets
					// the WebView load the link itself instead of handing it to a browser.
					handler.sendEmptyMessage(0);
					return super.shouldOverrideUrlLoading(view, url);
				}
	        	
	        });
	        //webview加载网页进度条
	        wv.setWebChromeClient(new WebChromeClient(){

					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						super.onProgressChanged(view, newProgress);
						// Only a progress of exactly 100 sends message 1, so the bar stays visible
						// for partial loads.
						if(newProgress == 100){
							handler.sendEmptyMessage(1);
						}
					}
	    		
	    	@Override
			public void onReceivedTitle(WebView view, String _title) {
				super.onReceivedTitle(view, _title);
				activitytitle.setText(_title);
				
			}
	    		
	    	});
	    	wv.setDownloadListener(new MyWebViewDownLoadListener());
	}

	public void setCookie(){
		// The sync manager must exist before the sync call below, which flushes the
		// "Client-Type=mobile" cookie set for the page URL.
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(wv.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url,"Client-Type=mobile" );
		cookieSyncManager.sync();
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			// Messages that arrive while the thread is interrupted are skipped entirely, but they
			// are still passed to super.
			if (!Thread.currentThread().isInterrupted()) {  
                switch (msg.what)  
                {  
                case 0:  
                		progressBar.setVisibility(View.VISIBLE);

                    break;  
                case 1: 
					// 初始化下方的webview按钮状态
                    initToolbarImg();
					
                    
					progressBar.setVisibility(View.GONE);

                    break;  
                }  
            }  
			super.handleMessage(msg);
		}
		
	};
	private void initToolbarImg() {
		// Runs after each completed load, so icons and clickability follow the WebView's current
		// history.
		if (wv.canGoBack()) {
			backpage.setImageResource(R.drawable.toolbar_back_normal);
			backpagely.setClickable(true);
		} else {
			backpage.setImageResource(R.drawable.toolbar_back_disable);
			backpagely.setClickable(false);
		}
		if (wv.canGoForward()) {
			forwardpage.setImageResource(R.drawable.toolbar_forward_normal);
			forwardpagely.setClickable(true);
		} else {
			forwardpage.setImageResource(R.drawable.toolbar_forward_disable);
			forwardpagely.setClickable(false);
		}
	}
	View.OnClickListener imgOnClick = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			int count;
			switch (v.getId()) {
			
			case R.id.app_header_btn_left:
					WebViewActivity.this.finish();
					break;
			case R.id.home_page_layout:
                // 后退n步
                count = -1;  
        		while (wv.canGoBackOrForward(count))  
        			count--;  
        		wv.goBackOrForward(count + 1);
				break;
			case R.id.back_page_layout:
				if (wv.canGoBack()) {
					wv.goBack();
				} 
				break;
			case R.id.forward_page_layout:
				if (wv.canGoForward()) {
					wv.goForward();
				}
				break;
			case R.id.reload_page_layout:
				 reloadurl(wv);
				break;
			default:
				break;
			}
		}     			
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps back in page history only when webviewCanBack is set and history
		// exists. Otherwise the activity's default handling runs.
		if (webviewCanBack && keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
			wv.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Posted to the UI thread, where the progress bar is shown and the cookie is set before
	 * loadUrl, so the first request carries it. Any exception is only printed.
	 */
	public void loadurl(final WebView view,final String url){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				try{ 
					setCookie();
					view.loadUrl(url);
				}catch (Exception e) { 
					e.printStackTrace(); 
				}
			}
		});
	}
	/**
	 * Reload does not set the cookie again, and it shows the progress bar just as a new load does.
	 */
	public void reloadurl(final WebView view){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				try{ 
					view.reload();
				}catch (Exception e) { 
					e.printStackTrace(); 
				}
			}
		});
	}
	
	/**
	 * 启动下载
	 * @param softUrl
	 */
	private void startDownload(String softUrl){	
		// Files are saved under the download folder of Configuration.PATH, resolved to a full path
		// by FileUtils.getSDFilePath.
		String SavePath = Configuration.PATH+"/download/";
		String localDir = FileUtils.getSDFilePath(SavePath);		
		DownloadModule mdl = new DownloadModule(this);
		mdl.setSoftName(PubFunction.getResourcesString(R.string.app_download));//下载的标题
		mdl.setDownloadDirPath(localDir);//下载的本地地址
		// A random UUID as the file name keeps repeated downloads from overwriting each other,
		// though the file gets no extension.
		mdl.setDownloadFileName(UUID.randomUUID().toString());//设置本地下载的文件名
		mdl.setIntentClassName(null);//下载完成后需要跳转的actitity
		mdl.setSoftUrl(softUrl);//下载的url		
		mdl.setDownloadIco(R.drawable.uu_1);
		mdl.setNuseProxy(true);
		mdl.setSoftUid(10001);
		mdl.Start();
	}	   
	
	private class MyWebViewDownLoadListener implements DownloadListener{

		@Override
		public void onDownloadStart(String surl, String userAgent,String contentDisposition, String mimetype,long contentLength) {
			Log.i("tag", "url="+surl);
			// The session id is added only when the download host matches the page's host,
			// ignoring case. It is joined with "?" when the URL has no query string, else with "&".
			if (isSameHost(surl)) {
				surl = surl+(surl.indexOf('?') < 0 ? "?" : "&")+"sid="+GlobalVariable.getInstance().getSysconfiguration().getSessionId() ;
			}
			startDownload(surl);
		}
		
	}

	private boolean isSameHost(String target) {
		if (url == null || target == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
	}

	/**
	 * 隐藏缩放按钮
	 * @param webView
	 */
	@TargetApi(11)
	public void setZoomControlGone(WebView webView){ 
		Class<?> classType;
		
		// From API 11, setDisplayZoomControls hides the zoom buttons. Older versions call the
		// WebView's getZoomButtonsController through reflection and hide the controller it
		// returns.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			wv.getSettings().setDisplayZoomControls(false);
			
		} else {
			try{     
				classType = webView.getClass();    
				Method m = classType.getMethod("getZoomButtonsController");  
				// The reflected method takes no arguments. Reflection exceptions are printed and
				// otherwise ignored, so the zoom buttons may remain visible.
				ZoomButtonsController z = (ZoomButtonsController) m.invoke(webView,null);  
				z.setVisible(false);
				
			}catch (IllegalArgumentException e) { 
				e.printStackTrace();
			}catch(IllegalAccessException e){
				e.printStackTrace();
			}catch(InvocationTargetException e){
				e.printStackTrace();
			}catch (NoSuchMethodException e) { 
				e.printStackTrace();  
			}
		}   
	}
}
