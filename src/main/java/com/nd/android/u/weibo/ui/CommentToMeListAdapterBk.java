/*
 * An alternate adapter for the same comment list that builds rows from message_comment_list_item
 * using plain TextViews and no ViewStubs. getView binds the avatar, name, human-readable time,
 * comment and the quoted reply or tweet. It also attaches fresh click listeners on each call:
 * tapping the avatar opens TweetProfileActivity for the commenter, and tapping the row forwards to
 * the listener set through setOnItemClick. Data enters through setData and addData, as in the main
 * adapter.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.android.u.weibo.util.Utils;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.Tweet;

public class CommentToMeListAdapterBk extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private CommentList mCommentList;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	
	
	public CommentToMeListAdapterBk( Context context, ImageFetcher avatarFetcher ) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext	= context;
		this.mCommentList = new CommentList();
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
	public View getView( int _position, View convertView, ViewGroup parent ) {
		// Copied into a final local so the anonymous row listener can capture it.
		final int position = _position;
		
		ViewHolder viewHolder = null;
		
		if( convertView == null ) {
			convertView = mInflater.inflate( R.layout.message_comment_list_item, null );
			viewHolder = createViewHolder( convertView );
			convertView.setTag( viewHolder );
		}
		
		if( viewHolder == null ) {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Final for the same reason: the avatar listener reads the commenter's id when it is
		// clicked.
		final Comment comment = getItem( position );
		SimpleHeadImageLoader.display(viewHolder.imgAvatar, comment.getUser().getId());
		
		// Listeners are replaced on every bind, so a recycled row always refers to the comment at
		// its current position.
		viewHolder.imgAvatar.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				Intent intent = new Intent(mContext, TweetProfileActivity.class);
				// The profile screen receives the user id under the "uid" extra.
				intent.putExtra("uid", comment.getUser().getId());
				mContext.startActivity(intent);
			}
		} );
		viewHolder.txtName.setText(comment.getUser().getName());
		viewHolder.txtTime.setText(Utils.format2HumanTime(comment.getCreateAt()));
		// Texts go through resolveWithoutUrl and the standard LinkMovementMethod, unlike the main
		// adapter, which uses resolveAll.
		viewHolder.txtComment.setText( Utils.resolveWithoutUrl(mContext, comment.getText()) );
		viewHolder.txtComment.setMovementMethod( LinkMovementMethod.getInstance() );
		
		Comment replyComment = comment.getReplyComment();
		Tweet   sourceTweet	 = comment.getTweet();
		String  content		 = "";
		
		// Same precedence as the main adapter: the reply's text first, then the tweet's text, and
		// an empty string when neither exists.
		if( replyComment != null ) {
			content = "回复了" + replyComment.getUser().getName() + "的评论：" + replyComment.getText();
		}
		else {
			if( sourceTweet != null ) {
				content = "评论了" + sourceTweet.getUser().getName() + "的微博：" + sourceTweet.getText();
			}
		}
		
		viewHolder.txtSourceTweet.setText( Utils.resolveWithoutUrl(mContext, content) );
		viewHolder.txtSourceTweet.setMovementMethod( LinkMovementMethod.getInstance() );
		
		convertView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// With no listener set, row taps do nothing; the callback receives a null parent
				// and the row view's own id as its id argument.
				if( mOnItemClickListener != null )
					mOnItemClickListener.onItemClick(null, v, position, v.getId());
			}
		} );
		
		return convertView;
	}
	
	
	/**
	 * Clears and refills the list in place, ignoring null input; the list view is not notified
	 * here.
	 */
	public void setData( CommentList commentList )
	{
		if( commentList != null )
		{
			mCommentList.clear();
			mCommentList.addAll( commentList );
		}
	}
	
	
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
		
		return ( mCommentList != null && mCommentList.size() != 0 ) ? mCommentList.get( mCommentList.size() - 1 ) : null;
		
	}

	
	class ViewHolder {
		ImageView	imgAvatar;
		TextView	txtName;
		TextView	txtTime;
		TextView	txtComment;
		TextView	txtSourceTweet;
	}
	
	
	
	private ViewHolder createViewHolder( View view ) {
		ViewHolder viewHolder = new ViewHolder();
		
		viewHolder.imgAvatar  = (ImageView) view.findViewById(R.id.avatar);
		viewHolder.txtName	  = (TextView) view.findViewById(R.id.name);
		viewHolder.txtTime    = (TextView) view.findViewById(R.id.time);
		viewHolder.txtComment = (TextView) view.findViewById(R.id.comment);
		viewHolder.txtSourceTweet = (TextView) view.findViewById(R.id.source_tweet);
		
		return viewHolder;
	}


	/**
	 * Holds a single row-tap listener; a later call replaces it, and passing null turns row taps
	 * off.
	 */
	public void setOnItemClick( AdapterView.OnItemClickListener l ) {
		this.mOnItemClickListener = l;
	}
}
