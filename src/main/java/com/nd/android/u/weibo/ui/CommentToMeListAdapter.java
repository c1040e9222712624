/*
 * Adapts a CommentList into rows built from the weibo_list_item layout, each showing the
 * commenter's avatar, name, time and comment text, with a quoted block below for the comment or
 * tweet being answered. Callers fill the list with setData or extend it with addData, and the list
 * view then pulls rows through getView. getView builds a ViewHolder only when it inflates a new
 * row and keeps it in the view tag for reuse. attacheCommentData binds one comment to the holder's
 * views on every call, for new and recycled rows alike.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.android.u.weibo.util.Utils;
import com.nd.android.u.weibo.widget.ProTextView;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.Tweet;

public class CommentToMeListAdapter extends BaseAdapter {

	/**
	 * Row types reported to the list view; every value returned by getItemViewType must stay below
	 * getViewTypeCount.
	 */
	public static final int CONTENT_TYPE_COMMENT_BASE		= 0;
	public static final int CONTENT_TYPE_COMMENT_WITH_PIC	= 1;
	public static final int CONTENT_TYPE_COUNT				= 2;

	
	private LayoutInflater mInflater;
	private Context mContext;
	private CommentList mCommentList;
	
	/**
	 * Used only for Sina-only comments; the avatars of all other comments come from
	 * SimpleHeadImageLoader.
	 */
	private ImageFetcher mAvatarFetcher;
	private ImageFetcher mImageFetcher;
	
	
	public CommentToMeListAdapter( Context context, ImageFetcher avatarFetcher, ImageFetcher imageFetcher ) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext	= context;
		this.mCommentList = new CommentList();
		
		this.mAvatarFetcher	= avatarFetcher;
		this.mImageFetcher  = imageFetcher;
	}
	
	
	@Override
	public int getCount() {
		return mCommentList.size();
	}
	
	
	@Override
	public Comment getItem( int position ) {
		return mCommentList.get( position );
	}
	

	@Override
	public long getItemId( int position ) {
		return 0;
	}
	
	
	@Override
	public int getItemViewType( int position ) {
		return getItemViewType( getItem( position ));
	}
	

	/**
	 * Every comment maps to the base type, so createViewHolder leaves the picture stub uninflated
	 * and imgCover stays null.
	 */
	private int getItemViewType( Comment comment ) {
		return CONTENT_TYPE_COMMENT_BASE;
	}
	
	
	@Override
	public int getViewTypeCount() {
		return CONTENT_TYPE_COUNT;
	}
	
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		
		Comment comment = getItem( position );
		
		ViewHolder viewHolder = null;
		// A recycled view keeps the holder that was created with it, so only a freshly inflated
		// row gets a new one.
		if( convertView == null ) {
			convertView = mInflater.inflate( R.layout.weibo_list_item, null );
			viewHolder = createViewHolder( convertView, comment );
			convertView.setTag( viewHolder );
		}
		
		if( viewHolder == null ) {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		attacheCommentData( convertView, position, viewHolder, comment );
		
		return convertView;
	}
	
	
	public void setData( CommentList commentList )
	{
		// A null list leaves the current rows untouched; otherwise the adapter keeps its own list
		// object and replaces its contents. Neither this method nor addData notifies the list
		// view, so callers must call notifyDataSetChanged afterwards.
		if( commentList != null )
		{
			mCommentList.clear();
			mCommentList.addAll( commentList );
		}
	}
	
	
	/**
	 * Appends to the end and keeps earlier rows in place; a null argument is ignored.
	 */
	public void addData( CommentList commentList )
	{
		if( commentList != null )
		{
			if( mCommentList == null )
				mCommentList = commentList;
			else
				mCommentList.addAll(commentList);
		}	
	}
	
	
	/*
	 * 
	 * 功能：获取最后一行的数据
	 */
	public Comment getLastItem()
	{
		
		// Returns null for an empty list instead of throwing.
		return ( mCommentList != null && mCommentList.size() != 0 ) ? mCommentList.get( mCommentList.size() - 1 ) : null;
		
	}

	
	class ViewHolder {
		ImageView	imgAvatar;
		ImageView 	imgCover;
		TextView	txtName;
		TextView	txtTime;
		ProTextView	txtComment;
		ProTextView	txtTweetContent;		//被评论的内容
	}
	
	
	
	private ViewHolder createViewHolder( View view, Comment comment ) {
		ViewHolder viewHolder = new ViewHolder();
		
		viewHolder.imgAvatar  = (ImageView) view.findViewById(R.id.avatar);
		viewHolder.txtName	  = (TextView) view.findViewById(R.id.name);
		viewHolder.txtTime    = (TextView) view.findViewById(R.id.time);
		viewHolder.txtComment = (ProTextView) view.findViewById(R.id.content);

		//don't display the number statistics value
		view.findViewById(R.id.reply_count).setVisibility(View.GONE);
		view.findViewById(R.id.retweet_count).setVisibility(View.GONE);
		view.findViewById(R.id.like_count).setVisibility(View.GONE);
	
		// The retweet stub is inflated once per row here, because a ViewStub can only be inflated
		// once. The quoted text uses the same content id as the main comment, so it must be looked
		// up in sourceView and not in view.
		ViewStub sourceStub = (ViewStub) view.findViewById(R.id.retweet);
		
		View sourceView = sourceStub.inflate();
		sourceView.setBackgroundResource( R.drawable.retweet_bg );
		
		viewHolder.txtTweetContent = (ProTextView) sourceView.findViewById(R.id.content);
		
		int type = getItemViewType( comment );
		
		// The multimedia stub is looked up inside the quoted block and is inflated with image_stub
		// only for picture rows.
		ViewStub stubMultimedia = (ViewStub) sourceView.findViewById(R.id.multimedia);
		if( type == CONTENT_TYPE_COMMENT_WITH_PIC ) {
			stubMultimedia.setLayoutResource(R.layout.image_stub);

			viewHolder.imgCover = (ImageView) stubMultimedia.inflate().findViewById(R.id.image_cover);
		}
		
		return viewHolder;
	}

	
	private void attacheCommentData( View convertView, final int position, ViewHolder viewHolder, Comment comment ) {
		// Sina-only comments load their avatar URL through the fetcher and skip the load when the
		// URL is empty; all other comments resolve the head image from the user id.
		if( comment.isOnlySina() ) {
			if( !TextUtils.isEmpty(comment.getUser().getAvatar()) ) {
				this.mAvatarFetcher.loadImage( comment.getUser().getAvatar(), viewHolder.imgAvatar );
			}
		}
		else {
			SimpleHeadImageLoader.display(viewHolder.imgAvatar, comment.getUser().getId());
		}
		
		viewHolder.txtName.setText(comment.getUser().getName());
		
		
		// Comments created today get the time_today background and older ones the plain time
		// background; the text itself comes from format2WeiboTime.
		if( Utils.isToday(comment.getCreateAt()) )
			viewHolder.txtTime.setBackgroundResource( R.drawable.time_today );
		else
			viewHolder.txtTime.setBackgroundResource( R.drawable.time );
		
		viewHolder.txtTime.setText(Utils.format2WeiboTime(comment.getCreateAt()));
		viewHolder.txtComment.setText( Utils.resolveAll(mContext, comment.getText()) );
		viewHolder.txtComment.setMovementMethod( ProTextView.LocalLinkMovementMethod.getInstance_2() );
		
		// A reply to another comment takes precedence over the commented tweet, and with neither
		// the quoted block shows an empty string. For example, a reply to user A's comment "hi"
		// renders as 回复了A的评论：hi.
		Comment replyComment = comment.getReplyComment();
		Tweet   sourceTweet	 = comment.getTweet();
		String  content		 = "";
		
		if( replyComment != null ) {
			content = "回复了" + replyComment.getUser().getName() + "的评论：" + replyComment.getText();
		}
		else {
			if( sourceTweet != null ) {
				content = "评论了" + sourceTweet.getUser().getName() + "的微博：" + sourceTweet.getText();
			}
		}
		
		viewHolder.txtTweetContent.setText( Utils.resolveAll(mContext, content) );
		viewHolder.txtTweetContent.setMovementMethod( ProTextView.LocalLinkMovementMethod.getInstance_2() );
	}
}
