/*
 * Reads the group from the intent before anything is built, then loads every contact from the
 * local table as one page. Each row is a SelectRecipientView that gets the shared selectList and
 * the group's member list. The finish button reads selectList, turns it into an array of fids and
 * sends a single add-member command, and only while online.
 */
package com.nd.android.u.cloud.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.cloud.view.widge.SelectRecipientView;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks contacts (at most 20, none already in the group) to add to the group passed as "group";
 * 完成 sends the group's add-member command over IM.
 */
public class SelectRecipientActivity extends HeaderActivity {
	private OapGroup group;
	private ListView listView;
	/**
	 * Shared by every row view; the finish button sends whatever it holds at that moment.
	 */
	private final ArrayList<SearchContract> selectList = new ArrayList<SearchContract>();
	private List<SearchContract> contactList = new ArrayList<SearchContract>();
	private BaseAdapter adapter;

	/**
	 * Avatar loads call back here; redrawing the whole list lets rows show images that arrived
	 * after they were bound.
	 */
	private final ProfileHeadImageCacheCallback callback = new ProfileHeadImageCacheCallback() {
		@Override
		public void refresh(String url, boolean isToGray, Bitmap bitmap) {
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Without a group the screen refuses to open: _onCreate returns false before any layout is
		// set.
		group = (OapGroup) getIntent().getSerializableExtra("group");
		if (group == null) {
			return false;
		}
		setContentView(R.layout.selectrecipient);
		initComponent();
		initComponentValue();
		// super._onCreate runs last, after the views exist, and its result becomes this method's
		// result.
		return super._onCreate(savedInstanceState);
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		listView = (ListView) findViewById(R.id.selectrecipient_list);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return contactList.size();
			}

			@Override
			public Object getItem(int position) {
				return contactList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Row views are built once with the shared selection and member list and then
					// reused; only the bound contact changes.
					convertView = new SelectRecipientView(SelectRecipientActivity.this, callback, selectList,
							group.getGroupMemberList());
				}
				((SelectRecipientView) convertView).initComponentValue(contactList.get(position));
				return convertView;
			}
		};
		listView.setAdapter(adapter);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		titleText.setText("添加群成员");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(getString(R.string.finish));
		long uid = GlobalVariable.getInstance().getUid();
		// The size is fetched first so that a single call returns all contacts: the page size is
		// the total, raised to at least 1 so it is never 0. For example, 37 contacts give page 0
		// with size 37.
		int size = DaoFactory.getInstance().getOapUserDao().getSearchContracByKeySize(uid, "");
		List<SearchContract> list = DaoFactory.getInstance().getOapUserDao().searchContracByKey(uid, 0, Math.max(size, 1), "");
		// If the DAO returns null, contactList keeps its empty list, so getCount never meets null.
		if (list != null) {
			contactList = list;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void rightBtnHandle() {
		if (selectList.isEmpty()) {
			ToastUtils.display(this, "请选择联系人");
			return;
		}
		// Offline, nothing is sent: a reconnect is requested and the screen stays open with the
		// selection kept.
		if (!IMSGlobalVariable.getInstance().isOnline()) {
			ToastUtils.display(this, "失败");
			ImsSendCommand.getInstance().sendDoReconnectLogin();
			return;
		}
		long[] fids = new long[selectList.size()];
		for (int i = 0; i < fids.length; i++) {
			fids[i] = selectList.get(i).getFid();
		}
		// All picked fids go in one command; the toast only says the request went out, not that
		// the members were added.
		CallPlatformIImpl.getInstance().group_cmd_c2n_add_member(group.getGroupKey(), group.getChatGroupType(), fids);
		ToastUtils.display(this, "已发送添加群成员请求");
		finish();
	}
}
