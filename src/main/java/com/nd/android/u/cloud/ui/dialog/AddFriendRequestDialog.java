/*
 * Builds an alert dialog that shows a user's name, fid and head image above a text field, and
 * whose send button starts a background task that submits a friend request with the typed text.
 * The constructor builds the content before the buttons, so the edit field is set by the time the
 * send handler can read it. The task shows a toast in doSuccess, and on any failure it appends a
 * message to mErrorMsg and returns -1.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;
import com.nd.rj.common.util.ProgressTask;

/**
 * 申请加为好友的对话框: shows the user and sends the request with the typed check text
 * (/friend/friendapply).
 */
public class AddFriendRequestDialog extends AlertDialog.Builder {
	private Context mContext;
	private OapUser user;
	private EditText edit;

	public AddFriendRequestDialog(Context context, OapUser user) {
		super(context);
		mContext = context;
		this.user = user;
		setTitle("添加好友");
		// getView assigns edit, which the send handler later reads.
		setView(getView());
		setListener();
	}

	public View getView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.addfriend_dialog, null);
		TextView nameText = (TextView) view.findViewById(R.id.addfriend_dialog_tx_nickname);
		TextView workidText = (TextView) view.findViewById(R.id.addfriend_dialog_tx_workid);
		ImageView faceImg = (ImageView) view.findViewById(R.id.addfriend_dialog_img_face);
		edit = (EditText) view.findViewById(R.id.addfriend_dialog_edit_check);
		// With a null user the labels keep the layout's text and the send button sends nothing.
		if (user != null) {
			nameText.setText(user.getUserName());
			// The fid is shown as the work id text.
			workidText.setText(String.valueOf(user.getFid()));
			SimpleHeadImageLoader.display(faceImg, user.getFid());
		}
		return view;
	}

	public void setListener() {
		setPositiveButton(mContext.getString(com.nd.weibo.R.string.send), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes first; the request is only sent when a user is known, with the
				// note read at click time.
				dialog.dismiss();
				if (user != null) {
					new FriendApply(mContext, user.getFid(), edit.getText().toString()).execute();
				}
			}
		});
		setNegativeButton(mContext.getString(com.nd.weibo.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Static, so it keeps no reference to the builder; it only holds the fid and the note taken at
	 * click time.
	 */
	private static class FriendApply extends ProgressTask {
		private final long fid;
		private final String note;

		FriendApply(Context context, long fid, String note) {
			super(context, R.string.wait);
			this.fid = fid;
			this.note = note;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Returns 0 when friendApply returns normally; any exception is printed and turned
			// into -1.
			try {
				OapComFactory.getInstance().getOapFriendGroupcom().friendApply(fid, note);
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				mErrorMsg.append("发送好友请求失败");
				return -1;
			}
		}

		@Override
		protected void doSuccess() {
			ToastUtils.display(mContext, "好友请求已发送，等待对方验证");
		}
	}
}
