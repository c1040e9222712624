/*
 * Feeds a list of items that mention the user, where each entry holds either a comment or a tweet.
 * Comment entries are drawn here, with the quoted reply or original tweet under them and, for
 * tweets with pictures, a tappable cover image; tweet entries and their view types are left to
 * TweetListAdapterBase. getItemViewType settles the comment type first, getView inflates a row and
 * builds its holder once per recycled view, and attacheCommentData then fills it on every call.
 * setData replaces the backing list and addData appends to it.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.android.u.weibo.util.Utils;
import com.nd.android.u.weibo.widget.ProTextView;
import com.nd.weibo.buss.type.At;
import com.nd.weibo.buss.type.AtList;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.NdType.ImageNdTweet;
import com.nd.weibo.buss.type.NdType.NdImageList;
import com.nd.weibo.buss.type.Tweet;

/**
 * @我的列表adapter.
 * 一条评论或一条微博为一个listview的item
 *
 */
public class AtListAdapter extends TweetListAdapterBase{

	//@我的更多界面数据类型
	public static final int CONTENT_TYPE_COMMENT = 9;
	/**
	 * Used for comments on a tweet whose base view type is one of the picture types; their rows
	 * carry an extra image stub.
	 */
	public static final int CONTENT_TYPE_COMMENT_WITH_PIC = 10;
	
	/**
	 * ListView requires every value from getItemViewType to be below getViewTypeCount, so this
	 * count of 11 must stay above both comment types, 9 and 10, and grow if a higher type is
	 * added.
	 */
	public static final int CONTENT_TYPE_COUNT = 11;
	
	/**
	 * Starts empty but can be replaced by null through setData, which getCount and getLastItem
	 * both allow for.
	 */
	private AtList mAtList = new AtList();
	
	public AtListAdapter(Context context, ImageFetcher avatarFetcher, ImageFetcher imgFetcher) {
		super(context, avatarFetcher, imgFetcher);
	}

	@Override
	public int getCount() {
		return mAtList != null ? mAtList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		At at = mAtList.get(position);
		// An entry holding both a comment and a tweet counts as a comment, so this class draws it
		// rather than the base.
		return at.getComment() != null ? at.getComment() : at.getTweet();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		Object data = getItem(position);
		
		if(data instanceof Comment) {
			return getItemViewType((Comment)data);
		} else {
			return super.getItemViewType(position);
		}
		
	}

	/**
	 * Keeping the two comment kinds as distinct view types lets ListView recycle a row only into
	 * an item of the same kind, so a recycled picture row always already has its inflated image
	 * stub.
	 */
	private int getItemViewType(Comment comment) {
		//原微博带图片时使用带图片的评论类型
		if(comment.getReplyComment() == null && comment.getTweet() != null) {
			
			// Types 6 and 4 are compared as returned by the base class for the original tweet. A
			// comment gets the picture variant only in those cases, and not when it replies to a
			// comment, whose row quotes that comment instead of the tweet.
			int originTweetViewType = getItemViewType(comment.getTweet());
			if(originTweetViewType == 6
					|| originTweetViewType == 4) {
				return CONTENT_TYPE_COMMENT_WITH_PIC;
			}
		}
		
		return CONTENT_TYPE_COMMENT;
	}
	
	@Override
	public int getViewTypeCount() {
		return CONTENT_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int viewType = getItemViewType(position);
		
		if((viewType == CONTENT_TYPE_COMMENT || viewType == CONTENT_TYPE_COMMENT_WITH_PIC)) {
			
			Comment comment = (Comment) getItem(position);
			
			if(convertView == null) {
				
				// Inflation and holder creation happen only for a fresh row, because the ViewStubs
				// inside can be inflated only once; the stub layout follows the comment that first
				// created the row.
				convertView = mInflater.inflate(R.layout.weibo_list_item, null);
				AtCommentViewHolder viewHolder = createCommentViewHolder(convertView, comment);
				convertView.setTag(viewHolder);
			}
			
			AtCommentViewHolder viewHolder = (AtCommentViewHolder) convertView.getTag();
			// Runs on every call, since a recycled row still shows the previous item's data.
			attacheCommentData(convertView, position, viewHolder, comment);
			view = convertView;
		} 
		else {
			
			view = super.getView(position, convertView, parent);
		}
		
		return view;
	}
	
	/**
	 * Fills a comment row: avatar, name, time, the comment text with links resolved, and one
	 * quoted line that is the replied-to comment, else the commented tweet, else empty.
	 */
	private void attacheCommentData(View view, int position, AtCommentViewHolder viewHolder, Comment comment) {
		
		// Comments that exist only on Sina carry an avatar URL, and loading is skipped when it is
		// empty; other comments load the head image by user id.
		if (comment.isOnlySina()) {
			if (!TextUtils.isEmpty(comment.getUser().getAvatar()))
				mAvatarFetcher.loadImage(comment.getUser().getAvatar(), viewHolder.imgAvatar);
			
		} else {
			SimpleHeadImageLoader.display(viewHolder.imgAvatar, comment.getUser().getId());
		}
		
		viewHolder.txtName.setText(comment.getUser().getName());
		// Posts from today get a different time background than older ones.
		if(Utils.isToday(comment.getCreateAt())){
			viewHolder.txtTime.setBackgroundResource(R.drawable.time_today);
		} else {
			viewHolder.txtTime.setBackgroundResource(R.drawable.time);
		}
		viewHolder.txtTime.setText(Utils.format2WeiboTime(comment.getCreateAt()));
		viewHolder.txtComment.setText(Utils.resolveAll(mContext, comment.getText()));
		viewHolder.txtComment.setMovementMethod(ProTextView.LocalLinkMovementMethod.getInstance_2());
		
		Comment replyComment = comment.getReplyComment();
		Tweet orginalTweet = comment.getTweet();
		
		String sourceTweet = "";
		// 回复评论
		if (replyComment != null) {
			sourceTweet = "回复了" + replyComment.getUser().getName() + "的评论：" + replyComment.getText();
		} else if(orginalTweet != null){
			// 评论原创微博
			sourceTweet = "评论了" + orginalTweet.getUser().getName() + "的微博：" + orginalTweet.getText();
			// For picture tweets only the first image is used: its middle-size URL is shown, and a
			// tap opens TweetSourceImageActivity with the original URL and the shown URL as
			// thumbnail.
			if(orginalTweet instanceof ImageNdTweet) {
				final NdImageList img = ((ImageNdTweet)orginalTweet).getImage();
				final String url = img.get(0).getMiddleImageUrl();
				final String sourceUrl = img.get(0).getOriginalImageUrl();
				mImageFetcher.loadImage(url, viewHolder.imgCover);
				viewHolder.imgCover.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, TweetSourceImageActivity.class);
						intent.putExtra("url", sourceUrl);
						intent.putExtra("thumbnail", url);
						mContext.startActivity(intent);
					}
				});
			}
		}
		
		// The quoted text is set even when empty, which clears what a recycled row showed before.
		viewHolder.txtTweetContent.setText(Utils.resolveAll(mContext, sourceTweet));
		viewHolder.txtTweetContent.setMovementMethod(ProTextView.LocalLinkMovementMethod.getInstance_2());
	}
	
	/**
	 * Builds the holder for a new row: hides the reply, retweet and like counters, inflates the
	 * quoted-tweet stub with its background, and inflates the image stub only for the picture
	 * type, so imgCover stays null for plain comment rows.
	 */
	private AtCommentViewHolder createCommentViewHolder(View view, Comment comment) {
		AtCommentViewHolder viewHolder = new AtCommentViewHolder();
		viewHolder.imgAvatar = (ImageView)view.findViewById(R.id.avatar);
		viewHolder.txtName = (TextView)view.findViewById(R.id.name);
		viewHolder.txtTime = (TextView)view.findViewById(R.id.time);
		viewHolder.txtComment = (ProTextView)view.findViewById(R.id.content);
		view.findViewById(R.id.reply_count).setVisibility(View.GONE);
		view.findViewById(R.id.retweet_count).setVisibility(View.GONE);
		
		// tweet
		ViewStub vstubTweet = (ViewStub)view.findViewById(R.id.retweet);
		View viewTweet = vstubTweet.inflate();
		viewTweet.setBackgroundResource(R.drawable.retweet_bg);
		viewHolder.txtTweetContent = (ProTextView)viewTweet.findViewById(R.id.content);
		
		// 如果有图片
		final int type = getItemViewType(comment);
		ViewStub vstubMultimedia = (ViewStub) viewTweet.findViewById(R.id.multimedia);
		if(type == CONTENT_TYPE_COMMENT_WITH_PIC) {
			vstubMultimedia.setLayoutResource(R.layout.image_stub);
			View viewImg = vstubMultimedia.inflate();
			viewHolder.imgCover = (ImageView) viewImg.findViewById(R.id.image_cover);
		}

		view.findViewById(R.id.like_count).setVisibility(View.GONE);
		return viewHolder;
	}

	/**
	 * Takes the given list as is, null included; no refresh is triggered here.
	 */
	public void setData(AtList data) {
		mAtList = data;
	}
	
	/**
	 * Null input is ignored; with no current list the given one is adopted, otherwise its entries
	 * are appended after the existing ones.
	 */
	public void addData(AtList data) {
		if (data != null) {
			if(mAtList == null) {
				mAtList = data;
			} else {
				mAtList.addAll(data);
			}
		}
	}

	/**
	 * Returns null for a missing or empty list, else the comment or tweet of the final entry.
	 */
	@Override
	public Object getLastItem() {
		if(mAtList == null || mAtList.size() == 0) {
			return null;
		}
		
		return getItem(mAtList.size() - 1);
	}

	/**
	 * Views of one comment row, kept as the row's tag so getView skips repeated lookups.
	 */
	class AtCommentViewHolder {
		ImageView imgAvatar;
		TextView txtName;
		TextView txtTime;
		ProTextView txtComment;
		ProTextView txtTweetContent;
		ImageView imgCover;
	}
}
