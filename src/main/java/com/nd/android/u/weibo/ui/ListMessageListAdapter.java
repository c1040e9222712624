/*
 * Feeds a list of praise records into rows that show who liked which shared post. Each row shows
 * the liker's avatar, name and time, a fixed "liked your share" line, and a quoted box with the
 * source post's author and text. Posts that are ImageNdTweet also get a cover image that opens the
 * full picture when tapped. Row layouts come in two view types, chosen by the post's class, so the
 * list recycles image rows only as image rows. setData and addData change the held PraiseList, and
 * getLastItem reads its tail.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.content.Intent;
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
import com.nd.weibo.buss.type.NdType.ImageNdTweet;
import com.nd.weibo.buss.type.NdType.NdImageList;
import com.nd.weibo.buss.type.NdType.Praise;
import com.nd.weibo.buss.type.PraiseList;
import com.nd.weibo.buss.type.Tweet;

/**
 * 赞我的列表的Adapter
 */
public class ListMessageListAdapter extends BaseAdapter {

	/**
	 * （内容是一系列的文本）
	 */
	public static final int CONTENT_TYPE_COMMENT_BASE = 0;

	/**
	 * （内容是文本和位图）
	 */
	public static final int CONTENT_TYPE_COMMENT_WITH_PIC = 1;

	/**
	 * Must equal the number of distinct values getItemViewType can return (0 and 1), since the
	 * list keeps one recycle pool per type.
	 */
	public static final int CONTENT_TYPE_COUNT = 2;

	private LayoutInflater mInflater;

	private PraiseList mLikeMessageList;
	private ImageFetcher mAvatarFetcher;
	private ImageFetcher mImageFetcher;
	private Context mContext;

	public ListMessageListAdapter(Context context, ImageFetcher avatarFetcher, ImageFetcher imageFetcher) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mLikeMessageList = new PraiseList();
		mAvatarFetcher = avatarFetcher;
		mImageFetcher = imageFetcher;
	}

	@Override
	public int getCount() {
		return mLikeMessageList.size();
	}

	@Override
	public Praise getItem(int position) {
		return mLikeMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		Praise like = getItem(position);
		return getItemViewType(like);
	}

	/**
	 * 获得Item的类型
	 */
	private int getItemViewType(Praise like) {
		return like.getTweet() instanceof ImageNdTweet ? CONTENT_TYPE_COMMENT_WITH_PIC : CONTENT_TYPE_COMMENT_BASE;
	}

	@Override
	public int getViewTypeCount() {
		return CONTENT_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Praise like = getItem(position);

		ViewHolder viewHolder = null;

		// The holder, including imgCover, is built only when a row is first inflated. This relies
		// on the list passing back only convertViews of the same view type, so an image row always
		// reuses a holder whose imgCover is set.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.weibo_list_item, null);
			viewHolder = createViewHolder(convertView, like);
			convertView.setTag(viewHolder);
		}
		if (viewHolder == null)
			viewHolder = (ViewHolder) convertView.getTag();
		attacheCommentData(convertView, position, viewHolder, like);
		return convertView;
	}

	/**
	 * Clears the held list and copies the given entries into it rather than keeping the caller's
	 * list. Neither this nor addData calls notifyDataSetChanged, so the caller must do that after
	 * changing the data.
	 */
	public void setData(PraiseList likeMessageList) {
		if (mLikeMessageList != null) {
			mLikeMessageList.clear();
			mLikeMessageList.addAll(likeMessageList);
		}
	}

	public void addData(PraiseList likeMessageList) {
		if (likeMessageList != null) {
			if (mLikeMessageList == null) {
				mLikeMessageList = likeMessageList;
			} else {
				mLikeMessageList.addAll(likeMessageList);
			}
		}
	}

	/**
	 * Returns null for an empty list, otherwise the element at size - 1.
	 */
	public Praise getLastItem() {
		if (mLikeMessageList == null || mLikeMessageList.size() == 0)
			return null;
		return mLikeMessageList.get(mLikeMessageList.size() - 1);
	}

	private ViewHolder createViewHolder(View view, Praise like) {
		ViewHolder vh = new ViewHolder();

		vh.imgAvatar = (ImageView) view.findViewById(R.id.avatar);
		vh.txtName = (TextView) view.findViewById(R.id.name);
		vh.txtTime = (TextView) view.findViewById(R.id.time);
		vh.txtComment = (ProTextView) view.findViewById(R.id.content);

		// Praise rows show no reply, retweet or like counters, so they are hidden once per
		// inflated row.
		view.findViewById(R.id.reply_count).setVisibility(View.GONE);
		view.findViewById(R.id.retweet_count).setVisibility(View.GONE);
		view.findViewById(R.id.like_count).setVisibility(View.GONE);

		// The quoted-post stub is inflated for every row, while the multimedia stub inside it is
		// inflated only for the image type. For text-only rows imgCover therefore stays null.
		ViewStub sourceStub = (ViewStub) view.findViewById(R.id.retweet);
		View sourceView = sourceStub.inflate();
		sourceView.setBackgroundResource(R.drawable.retweet_bg);
		vh.txtTweetContent = (ProTextView) sourceView.findViewById(R.id.content);

		int type = getItemViewType(like);
		ViewStub stubMultimedia = (ViewStub) sourceView.findViewById(R.id.multimedia);

		if (type == CONTENT_TYPE_COMMENT_WITH_PIC) {
			stubMultimedia.setLayoutResource(R.layout.image_stub);
			vh.imgCover = (ImageView) stubMultimedia.inflate().findViewById(R.id.image_cover);
		}

		return vh;
	}

	private void attacheCommentData(View convertView, int position, ViewHolder viewHolder, Praise like) {

		SimpleHeadImageLoader.display(viewHolder.imgAvatar, like.getUser().getId());
		viewHolder.txtName.setText(like.getUser().getName());

		// A time that falls on today gets a different background drawable from older times.
		if (Utils.isToday(like.getCreateAt()))
			viewHolder.txtTime.setBackgroundResource(R.drawable.time_today);
		else
			viewHolder.txtTime.setBackgroundResource(R.drawable.time);
		viewHolder.txtTime.setText(Utils.format2WeiboTime(like.getCreateAt()));

		viewHolder.txtComment.setText("赞了你的分享");

		final Tweet sourceTweet = like.getTweet();

		// The quoted text is "author:text"; an author "A" with text "hello" gives "A:hello".
		final String content = sourceTweet.getUser().getName() + ":" + sourceTweet.getText();

		if (sourceTweet instanceof ImageNdTweet) {
			// Only the first image is used. Its middle-size URL is shown in the row, and its
			// original URL is passed to the viewer with the middle URL as the thumbnail.
			final NdImageList imageList = ((ImageNdTweet) sourceTweet).getImage();
			final String imageUrl = imageList.get(0).getMiddleImageUrl();
			final String sourceImageUrl = imageList.get(0).getOriginalImageUrl();

			mImageFetcher.loadImage(imageUrl, viewHolder.imgCover);

			// The listener is set again on every bind, so a recycled row opens the image of the
			// post it now shows.
			viewHolder.imgCover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, TweetSourceImageActivity.class);

					intent.putExtra("url", sourceImageUrl);
					intent.putExtra("thumbnail", imageUrl);

					mContext.startActivity(intent);
				}
			});
		}

		viewHolder.txtTweetContent.setText(Utils.resolveAll(mContext, content));
		viewHolder.txtTweetContent.setMovementMethod(ProTextView.LocalLinkMovementMethod.getInstance_2());
	}

	/**
	 * Caches a row's child views so binding skips findViewById; imgCover is null for rows of the
	 * text-only type.
	 */
	class ViewHolder {
		ImageView imgAvatar;
		TextView txtName;
		TextView txtTime;
		ProTextView txtComment;

		ProTextView txtTweetContent;

		ImageView imgCover;
	}
}
