/*
 * Keeps one records list, which the adapter draws and the click listener indexes into. The list is
 * refilled from the message DAO for the current uid on every start; an empty result shows the
 * empty text. Each row shows recipient name, text, time and a success or fail label. The write
 * button replaces this screen with DepartmentMessageActivity.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.MessageInfo;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The notice SMS the user sent, newest first (uu_messageinfo). A tap opens its detail and
 * delivery report (MessageDetailActivity, messageinfo); the right button writes a new one.
 */
public class MessageRecordsActivity extends HeaderActivity {
	/**
	 * Only cleared and refilled, never replaced, so the adapter and the listener always read the
	 * same list.
	 */
	private final List<MessageInfo> records = new ArrayList<MessageInfo>();
	private RecordAdapter adapter;
	private View emptyText;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.message_records_layout);
			initComponent();
			initEvent();
			return true;
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// again on return: a resend adds a record
		initComponentValue();
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		setActivityTitle(getString(R.string.message_records_title));
		rightBtn.setText(R.string.message_records_write);
		emptyText = findViewById(R.id.message_records_empty);
		adapter = new RecordAdapter();
		((ListView) findViewById(R.id.message_records_listview)).setAdapter(adapter);
	}

	@Override
	protected void initComponentValue() {
		// Cleared first so a reload does not repeat records.
		records.clear();
		List<MessageInfo> list = DaoFactory.getInstance().getMessageInfodao().searchMessageInfo(GlobalVariable.getInstance().getUid());
		// A null DAO result leaves the list empty, and the empty text then shows.
		if (list != null) {
			records.addAll(list);
		}
		emptyText.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		((ListView) findViewById(R.id.message_records_listview)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MessageRecordsActivity.this, MessageDetailActivity.class);
				// position maps straight onto records, since the adapter serves that list in
				// order. MessageInfo travels as an intent extra, so it must be Serializable or
				// Parcelable.
				intent.putExtra("messageinfo", records.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void rightBtnHandle() {
		startActivity(new Intent(this, DepartmentMessageActivity.class));
		// This screen closes, so backing out of the writer does not land on it.
		finish();
	}

	private class RecordAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids; the rows have no other id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and every field is set below, so no text from an earlier
			// record stays.
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageRecordsActivity.this).inflate(R.layout.message_records_list_item, null);
			}
			// Only an issuccess of 100 shows the success text; any other value, 0 included, shows
			// the failure text.
			MessageInfo info = records.get(position);
			((TextView) convertView.findViewById(R.id.message_records_item_sendtoname)).setText(info.getSendtoname());
			((TextView) convertView.findViewById(R.id.message_records_item_msg)).setText(info.getMsg());
			((TextView) convertView.findViewById(R.id.message_records_item_time)).setText(CommUtil.getCurrentDateTime(info.getTime()));
			((TextView) convertView.findViewById(R.id.message_records_item_status)).setText(
					info.getIssuccess() == 100 ? R.string.message_records_success : R.string.message_records_fail);
			return convertView;
		}
	}
}
