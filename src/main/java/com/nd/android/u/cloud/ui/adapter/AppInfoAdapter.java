/*
 * Items come from the List held by ArrayAdapter. getView binds each row's icon, name and button
 * and hides the details text. The button's label and action are fixed when the row is bound:
 * installed apps open through SynOapApp.jumpActivity, and others start a DownloadModule unless the
 * module's task map already holds that app id. Child views are cached as tags on the row, so
 * recycled rows skip findViewById.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.DownloadModule;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;

import java.util.HashMap;
import java.util.List;

/**
 * Lists apps, each in a row inflated from rowLayoutId, with a button to open or download it.
 */
public class AppInfoAdapter extends ArrayAdapter<OapApp> {

	private static final String F64 = "f64";
	
	/**
	 * The row layout must contain the four item_appchannel ids looked up in getView.
	 */
	private int layoutId;
	private Context context;

	public AppInfoAdapter(Context context, int rowLayoutId, List<OapApp> objects) {
		super(context, rowLayoutId, objects);
		this.context = context;
		this.layoutId = rowLayoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(layoutId, null);
		}
		// Even positions get the tint background and odd positions the dark one, giving
		// alternating row shades.
		if (position%2 == 0) {
			view.setBackgroundResource(R.drawable.item_appchannel_bg_tint_selector);
		}
		else {
			view.setBackgroundResource(R.drawable.item_appchannel_bg_dark_selector);
		}
		
		final OapApp oapApp = getItem(position);
		
		ImageView ivIcon = (ImageView) getChildView(view, R.id.item_appchannel_iv_icon);
		String url = SynOapApp.getMenuIconUrl(oapApp.getAppid(), oapApp.getCode(), F64);
		SimpleHeadImageLoader.display(ivIcon, oapApp.getUid(), oapApp.getAppid(), oapApp.getCode(), url);
		
		TextView tvName = (TextView) getChildView(view, R.id.item_appchannel_tv_appname);
		tvName.setText(oapApp.getName());
		
		TextView tvDetails = (TextView) getChildView(view, R.id.item_appchannel_tv_details);
		tvDetails.setVisibility(android.view.View.GONE);
		
		Button btnDownload = (Button) getChildView(view, R.id.item_appchannel_btn_download);
		// Install state is checked when the row is bound and captured by the listener, so a row
		// bound before an install keeps its label and action until it is bound again.
		final boolean isInstalled = SynOapApp.isInstallApp(oapApp);
		if(isInstalled) {
			btnDownload.setText("打开");
		} else {
			btnDownload.setText("下载");
		}
		
		btnDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isInstalled) {
					SynOapApp.jumpActivity(oapApp.appid, oapApp.code, null, context, true);
				}
				else {
					// On click the app is re-read from the database by uid, app id and code, and
					// the download uses that record's name and URL rather than the row's object.
					OapApp app = DaoFactory.getInstance().getOapAppDao().findOapApp(oapApp.getUid(), oapApp.getAppid(), oapApp.getCode());
					HashMap<Integer, DownloadModule> downTaskMap = DownloadModule.getDownTaskMap();
					// The shared task map is keyed by app id, so tapping an app whose download is
					// already running only shows a toast.
					if(downTaskMap.containsKey(app.appid)) {
						ToastUtils.display(context, app.name + "正在下载！");	
					} else {
						DownloadModule downloadMdl = new DownloadModule(context);
						downloadMdl.setSoftName(app.getName());
						downloadMdl.setAppId(app.appid);
						// The file is named after the app and saved under
						// Configuration.DOWNLOAD_PATH.
						downloadMdl.setDownloadDirPath(Configuration.DOWNLOAD_PATH);
						downloadMdl.setDownloadFileName(app.getName());
						downloadMdl.setIntentClassName(null);
						downloadMdl.setSoftUrl(app.down_url);
						downloadMdl.setDownloadIco(R.drawable.icon_sys_bar_download);
						downloadMdl.setSoftUid(10001);
						downloadMdl.Start();
					}
				}
				
			}
		});
		
		return view;
	}
	
	/**
	 * Returns null for a null parent or id 0. The first call for an id finds the child and stores
	 * it as a tag on the parent under that same id, so later calls on a recycled row skip
	 * findViewById.
	 */
	private View getChildView(View parentView, int resId) {
		View childView = null;
		if (parentView == null || resId == 0) {
			return null;
		}
		Object v = parentView.getTag(resId);
		if (v == null) {
			v = parentView.findViewById(resId);
			parentView.setTag(resId, v);
		}
		childView = (View) v;
		return childView;
	}
	
}
