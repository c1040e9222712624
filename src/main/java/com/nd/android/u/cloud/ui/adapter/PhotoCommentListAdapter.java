/*
 * Lists photo comments with avatar, nickname, time and content. A row's reply button is routed to
 * PhotoCommentActivity.selectComment with that row's comment. The backing list is built through
 * setCommentList, addComment and addCommentList, and none of them notifies the view, so callers
 * must call notifyDataSetChanged after changing it.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.PhotoCommentActivity;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.util.Utils;
import com.nd.weibo.buss.type.PicCommentInfo;

import java.util.ArrayList;

public class PhotoCommentListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<PicCommentInfo> picComments;

	public PhotoCommentListAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return (picComments == null ? 0 : picComments.size());
	}

	@Override
	public PicCommentInfo getItem(int position) {
		return (picComments == null ? null : picComments.get(position));
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, whatever its position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each newly inflated row gets a ViewHolder from createViewHolder, stored in its tag.
		// Recycled rows reuse that holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_list_item, null);
			ViewHolder viewHolder = createViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		final PicCommentInfo comment = getItem(position);
		SimpleHeadImageLoader.display(viewHolder.imgAvatar, comment.uid);
		viewHolder.txtName.setText(comment.nickname);
		viewHolder.txtTime.setText(comment.dateline);
		// The content is passed through Utils.resolveAll with the context before display, rather
		// than being set as raw text.
		viewHolder.txtContent.setText(Utils.resolveAll(mContext, comment.content));

		// The click casts the context to PhotoCommentActivity, so the adapter must be built with
		// that activity. The listener is replaced on each bind, so a recycled row selects the
		// comment it currently shows.
		viewHolder.btComment_me.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((PhotoCommentActivity) mContext).selectComment(comment);
			}
		});

		return convertView;
	}

	/**
	 * A null argument is ignored and the current list is kept. Otherwise the given list itself
	 * becomes the backing list.
	 */
	public void setCommentList(ArrayList<PicCommentInfo> commentList) {
		if (commentList != null)
			picComments = commentList;
	}

	public void addComment(PicCommentInfo info) {
		if (picComments == null)
			picComments = new ArrayList<PicCommentInfo>();
		picComments.add(info);
	}

	/**
	 * When no list exists yet, the given list is adopted as is, so later adds also change the
	 * caller's list. Otherwise its items are appended to the existing list.
	 */
	public void addCommentList(ArrayList<PicCommentInfo> commentList) {
		if (picComments == null)
			picComments = commentList;
		else
			picComments.addAll(commentList);
	}

	private ViewHolder createViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.avatar);
		viewHolder.txtName = (TextView) convertView.findViewById(R.id.name);

		viewHolder.txtTime = (TextView) convertView.findViewById(R.id.time);
		viewHolder.txtContent = (TextView) convertView.findViewById(R.id.content);
		viewHolder.btComment_me = convertView.findViewById(R.id.comment_me);

		// The source-user block is hidden once, when the holder is created, and this adapter never
		// shows it.
		viewHolder.source_user = convertView.findViewById(R.id.source_user);
		viewHolder.source_user.setVisibility(View.GONE);
		return viewHolder;
	}

	class ViewHolder {
		ImageView imgAvatar;
		TextView txtName;
		TextView rxtName;
		TextView txtTime;
		TextView txtContent;

		View btComment_me;

		View source_user;
	}
}
