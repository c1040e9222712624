/*
 * Shows the recent visitors of the user whose id comes in the "UID" intent extra. On a fresh start
 * the list is read from the visitor DAO, and after the activity is recreated it is restored from
 * the saved bundle. The screen then shows either the no-data view or a list backed by
 * VisitorsListAdapter. Tapping a row opens that visitor's profile by its fid. onCreate must run
 * initData before initComponent and initEvent, because both read visitorsList and visitor_list.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.android.u.cloud.bean.VisitorInfo;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.adapter.VisitorsListAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;

/**
 * 最近访客
 *	功能：点击进入该类，显示最近来访用户的列表。
 *	数据来自本地数据库。
 *	列表如果没有数据时，显示（没有数据）。
 */
public class VisitorsListActivity extends HeaderActivity{

	private VisitorsListAdapter visitorsadapter;
	
	private ListView visitor_list;
	@SuppressWarnings("unchecked")
	private ArrayList<VisitorInfo>  visitorsList = null;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitorslist);
        // Data must be loaded first, because initComponent picks between the empty view and the
        // list based on visitorsList.
        initData(savedInstanceState);
        initComponent();
        initEvent();
  	}

	/**
	 * 初始化数据
	 * @param savedInstanceState
	 */
	@SuppressWarnings("unchecked")
	private void initData(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			// A missing UID extra falls back to 0, which is then passed to the DAO query
			// unchanged.
			long uid = getIntent().getLongExtra("UID", 0);
			visitorsList = (ArrayList<VisitorInfo>) DaoFactory.getInstance().getVisitorDao().findVisitor(uid);
		} else {
			// Reads back the list stored under "list" by onSaveInstanceState, so recreation skips
			// the database query.
			visitorsList = (ArrayList<VisitorInfo>) savedInstanceState.getSerializable("list");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {		
		super.onSaveInstanceState(outState);
		outState.putSerializable("list", visitorsList);
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
        setActivityTitle(getString(R.string.recent_visitors));   
        // A null list and an empty list both show the noData view, and visitor_list then stays
        // null.
        if (visitorsList == null || visitorsList.size() == 0) {
			findViewById(R.id.noData).setVisibility(View.VISIBLE);
		} else {
			visitor_list = (ListView)findViewById(R.id.visitor_list);
			visitor_list.setVisibility(View.VISIBLE);
			visitorsadapter = new VisitorsListAdapter(this, visitorsList);
			visitor_list.setAdapter(visitorsadapter);
		}   
	}

	@Override
	protected void initEvent() {		
		super.initEvent();
		// visitor_list is only assigned when there is data, so no click listener is set on the
		// empty screen.
		if (visitor_list != null) {
			visitor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// pos indexes visitorsList directly, which holds because the adapter was built
					// from this same list.
					VisitorInfo visitor = visitorsList.get(pos);
					PubFunction.toTweetProfileActivity(VisitorsListActivity.this, visitor.getFid());
				}
			});
		}
	}
}
