/*
 * Lists comments, each row showing the author's avatar, name, time, an optional reply target and
 * the linked text, plus a button that hands the comment to CommentListActivity. Tapping the avatar
 * opens a Sina web profile for Sina-only comments and TweetProfileActivity otherwise.
 * setCommentList, addComment, addCommentList and deleteComment edit the backing list without
 * notifying the view.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.android.u.weibo.util.Utils;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;

/**
 * 评论列表adapter
 *
 */
public class CommentListAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageFetcher mAvatarFetcher;
	/**
	 * Null until data arrives; getCount then reports 0, so getItem is not reached.
	 */
	private CommentList mCommentList;
	
	public CommentListAdapter(Context context, ImageFetcher avatarFetcher) {
		this.mContext = context;
		mAvatarFetcher = avatarFetcher;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mCommentList == null ? 0 : mCommentList.size();
	}

	@Override
	public Comment getItem(int position) {
		return mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		 return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A row is inflated and its holder built only when ListView has none to recycle.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_list_item, null);
			ViewHolder viewHolder = createViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		final Comment comment = getItem(position);

		// Sina-only comments use the user's avatar URL; others use a face URL built from the user
		// id.
		if(comment.isOnlySina()) {
			mAvatarFetcher.loadImage(comment.getUser().getAvatar(), viewHolder.imgAvatar);
		} else {
			String faceUrl = OapImageSupportCom.getFaceurl(comment.getUser().getId());
			mAvatarFetcher.loadImage(faceUrl, viewHolder.imgAvatar);
		}
		// Listeners are reassigned on each call so a recycled row acts on its current comment.
		viewHolder.imgAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(comment.isOnlySina()) {
					// Sina users open their mobile web profile in WebViewActivity titled with
					// their name and with the return flag off; other users open the in-app profile
					// by id.
					String url = "http://m.weibo.cn/u/" + comment.getUser().getId();
					Intent i = new Intent(mContext, WebViewActivity.class);
					i.putExtra(WebViewActivity.EXTARS_WEBVIEW_RETURN, false);
					i.putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, url);
					i.putExtra(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, comment.getUser().getName());
					mContext.startActivity(i);
				} else {
					Intent i = new Intent(mContext, TweetProfileActivity.class);
					i.putExtra("uid", comment.getUser().getId());
					mContext.startActivity(i);
				}
			}
		});
		viewHolder.txtName.setText(comment.getUser().getName());
		viewHolder.txtTime.setText(Utils.format2HumanTime(comment.getCreateAt()));
		
		Comment replyComment = comment.getReplyComment();
		// Replies name the replied-to author; otherwise the label is hidden so a recycled row
		// doesn't keep an old name.
		if(replyComment != null) {
			viewHolder.txtSourceCommentUser.setVisibility(View.VISIBLE);
			viewHolder.txtSourceCommentUser.setText("回复 " + replyComment.getUser().getName());
		} else {
			viewHolder.txtSourceCommentUser.setVisibility(View.GONE);
		}
		
		viewHolder.txtContent.setText(Utils.resolveAll(mContext, comment.getText()));
		viewHolder.txtContent.setMovementMethod(LinkMovementMethod.getInstance());
		
		// The cast assumes the adapter was created with a CommentListActivity as its context; any
		// other context throws when the button is tapped.
		viewHolder.btnCommentMe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CommentListActivity)mContext).selectComment(comment);
			}
		});
		
		return convertView;
	}
	
	/**
	 * 设置列表数据
	 * @param commentList
	 */
	public void setCommentList(CommentList commentList) {
		// Null is ignored, keeping the current list.
		if(commentList != null) {
			
			mCommentList = commentList;
		}
	}
	
	/**
	 * 添加个别新评论
	 * @param comment
	 */
	public void addComment(Comment comment) {
		if(mCommentList == null) {
			mCommentList = new CommentList();
		}
		
		// New comments go to the front, ahead of the loaded ones.
		mCommentList.add(0, comment);
	}
	
	/**
	 * Adopts the given list when none is held, otherwise appends its entries.
	 */
	public void addCommentList(CommentList commentList) {
		if(mCommentList == null) {
			mCommentList = commentList;
		} else {
			mCommentList.addAll(commentList);
		}
	}
	
	/**
	 * 删除评论
	 * @param commentId
	 */
	public void deleteComment(long commentId) {
		if(mCommentList == null || mCommentList.isEmpty()) {
			return;
		}
		
		// Only the first comment with a matching id is removed, and returning right after the
		// removal keeps the loop from going on over the changed list.
		for(Comment c : mCommentList) {
			if(c.getId() == commentId) {
				mCommentList.remove(c);
				return;
			}
		}
	}
	
	private ViewHolder createViewHolder(View view) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.imgAvatar = (ImageView)view.findViewById(R.id.avatar);
		viewHolder.txtName = (TextView)view.findViewById(R.id.name);
		viewHolder.txtContent = (TextView)view.findViewById(R.id.content);
		viewHolder.txtTime = (TextView)view.findViewById(R.id.time);
		viewHolder.btnCommentMe = (Button)view.findViewById(R.id.comment_me);
		viewHolder.txtSourceCommentUser = (TextView)view.findViewById(R.id.source_user);
		return viewHolder;
	}
	
	/**
	 * Views of one row, stored as the row's tag.
	 */
	class ViewHolder {
		ImageView imgAvatar;
		TextView txtName;
		TextView rxtName;
		TextView txtContent;
		TextView txtTime;
		Button btnCommentMe;
		TextView txtSourceCommentUser;
	}

}
