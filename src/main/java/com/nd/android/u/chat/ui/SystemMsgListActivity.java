/*
 * Lists the signed-in user's system messages from the chat record store and lets the user answer
 * join requests that are still pending. Both onStart and the CMD_31 handler call refresh. It
 * reloads the records, redraws the list and, if the system-message conversation has unread
 * messages, clears them and updates the notification and broadcast. A tap on a pending request
 * opens a dialog. Either button sends the answer through ImsSendGroupCommand, and answered then
 * saves the result both in the database and in the loaded record. The adapter reads the records
 * field directly, so any new list must be followed by notifyDataSetChanged.
 */
package com.nd.android.u.chat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.TimeUtils;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.weibo.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The system messages (Contact type -1): friend events and the groups' notices, latest first. A
 * request to join a group (10007) not answered yet opens a dialog to agree or refuse, which is
 * answered over IM and kept with the request.
 */
public class SystemMsgListActivity extends HeaderActivity {
	/**
	 * Record type of a join request; only records of this type get an approval label, the unread
	 * marker and the dialog.
	 */
	private static final int JOIN_REQUEST = 10007;
	/**
	 * Approval result codes written by answered; a result of 0 is read as not answered yet.
	 */
	private static final int AGREED = 1;
	private static final int REFUSED = 2;
	private ListView listView;
	private final SystemMsgAdapter adapter = new SystemMsgAdapter();
	/**
	 * Replaced as a whole by refresh, never edited in place; both the adapter and the click
	 * listener index into whatever list it holds at the time.
	 */
	private List<ChatRecord> records = new ArrayList<ChatRecord>();

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Setup stops here when the base activity declines, so the list view is never bound.
		if (!super._onCreate(savedInstanceState)) {
			return false;
		}
		setContentView(com.nd.android.u.oap.zxedu.R.layout.todo_message_list);
		initComponent();
		setActivityTitle("系统消息");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header rows, so the click position maps straight into records.
				ChatRecord record = records.get(position);
				// Taps on answered requests and on other record types do nothing, so each request
				// can be answered from this screen only once.
				if (record.getType() == JOIN_REQUEST && record.getApprovalResult() == 0) {
					showApproveDialog(record);
				}
			}
		});
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		listView = (ListView) findViewById(R.id.todo_message_list);
	}

	@Override
	protected void onStart() {
		super.onStart();
		refresh();
	}

	@Override
	public void handler_CMD_31() {
		refresh();
	}

	/** Shown: the system messages are read. */
	private void refresh() {
		records = ChatDaoFactory.getInstance().getChatRecordDao().findSystemMessages(ChatConfiguration.mUid);
		adapter.notifyDataSetChanged();
		Contact contact = new Contact();
		contact.setType(Contact.SYSTEMMSGTYPE);
		// A bare contact carrying only the system-message type stands for this conversation in the
		// message queue. With a count of 0 the clear, notification and broadcast calls are all
		// skipped.
		if (MessageQueue.getInstance().getMessageCount(contact) > 0) {
			MessageQueue.getInstance().clearUnReadMsg(contact);
			NotificationMsg.getInstance().callbackSetNotiType();
			SendBroadcastMsg.getInstance().sendNotifyMsg();
		}
	}

	private void showApproveDialog(final ChatRecord record) {
		View view = LayoutInflater.from(this).inflate(R.layout.group_system_msg_dialog, null);
		((TextView) view.findViewById(R.id.group_system_msg_tx_content)).setText(record.getMessage());
		// Only the refuse button reads this field, so a typed reason is sent with a refusal and
		// dropped on agree.
		final EditText rejectEdit = (EditText) view.findViewById(R.id.group_system_dialog_edit_reject);
		new AlertDialog.Builder(this).setTitle("入群验证").setView(view)
				.setPositiveButton("同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends the agreement with the request's group, group type, sender and
						// approval type, then records it as agreed.
						ImsSendGroupCommand.getInstance().sendAgreeAddGroup(record.getGid(), record.getGroupType(),
								record.getUidFrom(), record.getApprovalType());
						answered(record, AGREED);
					}
				}).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ImsSendGroupCommand.getInstance().sendRejectAddGroup(record.getGid(), record.getGroupType(),
								record.getUidFrom(), rejectEdit.getText().toString(), record.getApprovalType());
						answered(record, REFUSED);
					}
				}).show();
	}

	/**
	 * Writes the result to the stored record by id and to the loaded record. The row then shows
	 * the new label and stops answering taps without a reload.
	 */
	private void answered(ChatRecord record, int result) {
		ChatDaoFactory.getInstance().getChatRecordDao().updateApprovalResult(record.getId(), result);
		record.setApprovalResult(result);
		adapter.notifyDataSetChanged();
	}

	private class SystemMsgAdapter extends BaseAdapter {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field below is set on each call and no stale label or
			// marker survives from another record.
			if (convertView == null) {
				convertView = LayoutInflater.from(SystemMsgListActivity.this).inflate(R.layout.system_message_item,
						parent, false);
			}
			ChatRecord record = records.get(position);
			((ImageView) convertView.findViewById(R.id.system_message_item_face))
					.setImageResource(com.nd.android.u.oap.zxedu.R.drawable.system_msg);
			((TextView) convertView.findViewById(R.id.system_message_item_content))
					.setText(TextHelper.getFliteStr(record.getMessage()));
			((TextView) convertView.findViewById(R.id.system_message_item_tv))
					.setText(TimeUtils.parseDate(new Date(record.getCreatedAt() * 1000L), 1));
			String state = "";
			// Only a join request with result 0 counts as pending and shows the unread marker. A
			// join request with any nonzero result other than AGREED gets the refused label, and
			// records of other types get an empty label.
			boolean waiting = record.getType() == JOIN_REQUEST && record.getApprovalResult() == 0;
			if (record.getType() == JOIN_REQUEST) {
				state = waiting ? "等待验证" : record.getApprovalResult() == AGREED ? "已同意" : "已拒绝";
			}
			((TextView) convertView.findViewById(R.id.system_message_item_cause)).setText(state);
			convertView.findViewById(R.id.system_message_item_img_unread)
					.setVisibility(waiting ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
