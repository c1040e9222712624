package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.ui.adapter.RecentContactAdapter;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.ui.dialog.ContactHandlerDialog;
import com.nd.android.u.oap.zxedu.R;

/**
 * Tab 0 of the main frame: the recent conversations, latest first, with their last message, time
 * and unread count, kept up to date as messages come. A tap opens the conversation, a long press
 * offers deleting it (or all); the search bar above searches contacts and conversations, and the
 * header's right button starts a message to many when the user may send one (asked of the server
 * until it is granted).
 */
public class RecentContactActivity extends RecentContactHeaderActivity {
	private ListView recentListView;
	private RecentContactAdapter recentContactAdapter;
	private Button sendMoreBtn;

	private final Handler recentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshRecentContactList();
		}
	};

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (!super._onCreate(savedInstanceState)) {
			return false;
		}
		setContentView(R.layout.recentcontact);
		initComponent();
		initEvent();
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		recentListView = (ListView) findViewById(R.id.recentcontact_list);
		recentContactAdapter = new RecentContactAdapter(this);
		recentListView.setAdapter(recentContactAdapter);
		setActivityTitle("消息");
		sendMoreBtn = (Button) findViewById(com.nd.weibo.R.id.header_btn_right);
		sendMoreBtn.setText("群发");
		sendMoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RecentContactActivity.this, SendMoreUserChatBottomActivity.class));
			}
		});
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		recentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NdChatCommplatform.getFaceOnClickListener().onItemClick(RecentContactActivity.this,
						recentContactAdapter, position);
			}
		});
		recentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Contact contact = recentContactAdapter.getRecentContactList().get(position);
				new ContactHandlerDialog(RecentContactActivity.this, contact, recentHandler).create().show();
				return true;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshRecentContactList();
		showSendMoreBtn();
		if (SysParam.getInstance().getSendMulitMsgPerm() == 0) {
			SynObtainService.getInstance().obtainService(SynObtainService.OBTAINSENDMULTIMSGPERM);
		}
	}

	/** The permission to send to many came (SynObtainService). */
	public void handler_CMD_630() {
		showSendMoreBtn();
	}

	private void showSendMoreBtn() {
		sendMoreBtn.setVisibility(SysParam.getInstance().getSendMulitMsgPerm() != 0 ? View.VISIBLE : View.GONE);
	}

	/** A message came or was read. */
	@Override
	public void handler_CMD_31() {
		super.handler_CMD_31();
		refreshRecentContactList();
	}

	private void refreshRecentContactList() {
		recentContactAdapter.setRecentContactList(RecentContacts.getInstance().getRecentContactList());
		recentContactAdapter.notifyDataSetChanged();
	}

	/** The search results take the recent list's place while a search is shown. */
	@Override
	protected void switchList(boolean show) {
		super.switchList(show);
		if (recentListView != null) {
			recentListView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected void hideRecentContactListView() {
		recentListView.setVisibility(View.GONE);
	}
}
