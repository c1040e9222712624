/*
 * Shows the members of a conversation as face cells followed by one add cell. getCount is the
 * member count plus one, and positions below members.size() are members. getView builds a fresh
 * cell each time with a 48 dp face and a one-line name. All taps go to the one listener, which
 * tells cells apart by the R.id.face tag.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a conversation as faces with names, then the add cell. Each cell's tag under
 * R.id.face is the member's uid, -2 for the add cell; a tap goes to the listener.
 */
public class DiscussionMemberFaceAdapter extends BaseAdapter {
	/**
	 * Tag of the add cell; member cells carry their fid instead.
	 */
	public static final long ADD_UID = -2L;
	private final Context mContext;
	private final View.OnClickListener listener;
	private List<OapGroupRelation> members = new ArrayList<OapGroupRelation>();
	/** Only adding is offered (no removing of members). */
	private boolean onlyAdd;

	public DiscussionMemberFaceAdapter(Context context, View.OnClickListener listener) {
		mContext = context;
		this.listener = listener;
	}

	public void setOnlyAdd(boolean onlyAdd) {
		this.onlyAdd = onlyAdd;
	}

	public void setGroupMember(List<OapGroupRelation> list) {
		// A null list becomes empty, leaving only the add cell. Otherwise the caller's list is
		// kept by reference.
		members = list == null ? new ArrayList<OapGroupRelation>() : list;
	}

	@Override
	public int getCount() {
		// One more than the members: with 3 members, positions 0 to 2 are faces and 3 is the add
		// cell.
		return members.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell's item is null.
		return position < members.size() ? members.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not used; every call builds a new cell.
		LinearLayout cell = new LinearLayout(mContext);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView face = new ImageView(mContext);
		// 48 dp in pixels: density 2.0 gives 96 px, and the int cast drops any fraction.
		int size = (int) (48 * mContext.getResources().getDisplayMetrics().density);
		cell.addView(face, new LinearLayout.LayoutParams(size, size));
		TextView name = new TextView(mContext);
		name.setSingleLine(true);
		cell.addView(name);
		if (position < members.size()) {
			long fid = members.get(position).getFid();
			SimpleHeadImageLoader.display(face, fid);
			name.setText(ObtainDetailProxy.getInstance().getUserName(fid));
			// fid is boxed to Long, the same type ADD_UID becomes as a tag, so the listener can
			// read either tag the same way.
			cell.setTag(R.id.face, fid);
		} else {
			face.setImageResource(R.drawable.bt_add_friend);
			name.setText(R.string.add_member);
			cell.setTag(R.id.face, ADD_UID);
		}
		cell.setOnClickListener(listener);
		return cell;
	}
}
