/*
 * Hosts three contact pages in a MyViewPager fed by ContactFragmentAdapter, under a title
 * indicator. The adapter and the indicator share one handler. Its messages record which tab is
 * current and redraw that tab. The refresh button instead asks the adapter to reload the pager's
 * current item from the network. Receiver callbacks redraw the tracked tab on command 31, and the
 * group list when a group changes or is removed.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.cloud.ui.adapter.ContactFragmentAdapter;
import com.nd.android.u.cloud.ui.adapter.MyViewPager;
import com.nd.android.u.oap.zxedu.R;
import com.viewpagerindicator.TitlePageIndicatorExl;

/**
 * The contacts tab of the main frame: the friend groups, the people the user follows and the
 * user's groups, as pages under a title indicator. The header's buttons manage the friend groups (left), find
 * people to add (add), search the contacts (search) and fetch the shown page's list again from
 * the server (refresh).
 */
public class MainActivity extends BaseReceiverFragmentActivity implements View.OnClickListener {
	private ContactFragmentAdapter adapter;
	private MyViewPager pager;
	/**
	 * The tab last reported through the handler; it starts on the friend tab.
	 */
	private int mCurrentTab = ContactFragmentAdapter.FRIEND_TAB;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message whose what is at most GROUP_TAB is taken as a tab index and becomes the
			// current tab. A larger code keeps the tab as it was. Either way the current tab is
			// then redrawn.
			if (msg.what <= ContactFragmentAdapter.GROUP_TAB) {
				mCurrentTab = msg.what;
			}
			adapter.refresh(mCurrentTab);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		initComponent();
		initEvent();
	}

	@Override
	protected void initComponent() {
		((TextView) findViewById(R.id.main_header_text_title)).setText("联系人");
		// The handler is handed to the adapter here and to the indicator below, so both report
		// into the same mCurrentTab.
		adapter = new ContactFragmentAdapter(getSupportFragmentManager(), false, handler, null);
		pager = (MyViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TitlePageIndicatorExl indicator = (TitlePageIndicatorExl) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);
		indicator.setmHandler(handler);
	}

	@Override
	protected void initEvent() {
		ImageView leftBtn = (ImageView) findViewById(R.id.main_header_btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		findViewById(R.id.main_header_btn_add).setOnClickListener(this);
		findViewById(R.id.main_header_btn_search).setOnClickListener(this);
		findViewById(R.id.main_header_btn_refresh).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_header_btn_left:
			NdChatCommplatform.goToActivity(this, FriendGroupManagerActivity.class);
			break;
		case R.id.main_header_btn_add:
			NdChatCommplatform.goToActivity(this, SearchUserActivity.class);
			break;
		case R.id.main_header_btn_search:
			NdChatCommplatform.goToActivity(this, SearchFriendActivity.class);
			break;
		case R.id.main_header_btn_refresh:
			// Uses the pager's own current item rather than mCurrentTab, which changes only
			// through handler messages.
			adapter.refreshFromNet(pager.getCurrentItem());
			break;
		}
	}

	@Override
	public void handler_CMD_31() {
		// Command 31 redraws the tracked tab.
		adapter.refresh(mCurrentTab);
	}

	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(String modifystr) {
		// A group change refreshes only the group list, whichever page is shown.
		adapter.refreshGroupList();
	}

	public void handler_CMD_RemoveGroup(Bundle b) {
		adapter.refreshGroupList();
	}
}
