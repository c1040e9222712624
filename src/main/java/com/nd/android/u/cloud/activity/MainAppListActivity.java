package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.u.chat.ui.BaseReceiveActivity;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.adapter.AppAdapter;
import com.nd.android.u.cloud.ui.draggrid.DragGridView;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;

import java.util.Vector;

/**
 * Lists the apps of one category, read from the local DAO by current uid and the "typecode" intent
 * extra; an empty result shows the prompt layout instead of the grid.
 */
public class MainAppListActivity extends BaseReceiveActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Context ctx;

	private ImageView back;

	private DragGridView gridView;

	private AppAdapter adapter;

	private LinearLayout promptLayout;

	private LinearLayout mHeaderLayout;

	// 记录查询后台应用的分类
	private String typecode = "";

	// 更新应用后台操作返回标记
	protected boolean showBegin;

	protected GenericTask synAppInfoTask;

	private ProgressBar head_progressBar;
	
	private TextView app_text_title;
	private String typename="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_list);
		ctx = this;
		initComponent();
		initEvent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initComponentValue();
	}

	protected void initComponent() {
		back = (ImageView) findViewById(R.id.app_header_btn_left);
		app_text_title=(TextView)findViewById(R.id.app_text_title);
		head_progressBar = (ProgressBar) findViewById(com.nd.weibo.R.id.head_progressBar);
		head_progressBar.setVisibility(View.GONE);
		gridView = (DragGridView) findViewById(R.id.appsplug_grid);
		adapter = new AppAdapter(this);
		promptLayout = (LinearLayout) findViewById(R.id.mainapp_prompt);
		gridView.setAdapter(adapter);
		mHeaderLayout = (LinearLayout) findViewById(R.id.app_detail_header);
	}

	protected void initComponentValue() {
		
		// A zero size with UNSPECIFIED lets the header report its natural height before the first
		// layout pass, so the grid gets a real offset in onStart.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		mHeaderLayout.measure(w, h);

		int height = mHeaderLayout.getMeasuredHeight();

		gridView.setDeviationTop(height);// 设置布局上补偿位置
		
		// Read in onStart rather than onCreate, so the list is re-queried every time the activity
		// becomes visible again.
		typecode = getIntent().getStringExtra("typecode");
		typename = getIntent().getStringExtra("typename");
		app_text_title.setText(typename);
		
		refreshAdapter();
	}

	/**
	 * 同步后台信息更新本地布局
	 * */
	public void refreshAdapter() {

		// initComponent already creates the adapter; this only matters if refreshAdapter runs
		// before that.
		if (adapter == null) {
			adapter = new AppAdapter(this);
			gridView.setAdapter(adapter);
		}

		Vector<OapApp> list = DaoFactory.getInstance().getOapAppDao()
				.searchOapApps(GlobalVariable.getInstance().getUid(), typecode);
		// On null or empty the grid is hidden, but the adapter keeps whatever list it had before.
		if (list == null || list.size() == 0) {
			promptLayout.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		} else {
			promptLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			adapter.setAppList(list);
			adapter.notifyDataSetChanged();
		}
	}

	protected void initEvent() {
		back.setOnClickListener(this);

		// This anonymous listener is what the grid uses; the activity's own onItemClick is never
		// registered on it.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				OapApp app = (OapApp) adapter.getItem(position);
				if (app != null) {

					SynOapApp.jumpActivity(app.appid, app.code, null, ctx,
							true);

				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_header_btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void handler_CMD_Suggest() {

	}

	@Override
	public void handler_CMD_31() {
		super.handler_CMD_31();

		// Redraws the current list only; it does not query the DAO again.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
