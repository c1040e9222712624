/*
 * Shows a list of tweets as recycled list rows, each laid out by a content type chosen from the
 * tweet's class, its forwarded tweet and its medium-size picture URL. For each new row view,
 * createViewHolder inflates the layout stubs for that type, and for forwards it builds a nested
 * holder for the source tweet by calling itself. bindData then fills the holder and calls itself
 * on the nested holder, so the forwarded tweet is drawn inside the same row. All rows read the
 * shared mTweetList, which setData, addTweetList, deleteTweet and setLike change in place. Like
 * clicks change the tweet at once and then send the change to the server through LikeAsyncTask.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.buss.PauseableFileDownloader;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.android.u.weibo.util.Utils;
import com.nd.android.u.weibo.widget.ProTextView;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.sina.parser.json.StatusParser;
import com.nd.weibo.buss.type.NdType.ImageNdTweet;
import com.nd.weibo.buss.type.NdType.MusicNdTweet;
import com.nd.weibo.buss.type.NdType.NdAttach;
import com.nd.weibo.buss.type.NdType.NdImageList;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.NdType.TextNdTweet;
import com.nd.weibo.buss.type.NdType.VideoNdTweet;
import com.nd.weibo.buss.type.NdType.VoteNdTweet;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;
import com.nd.weibo.buss.type.User;
import com.nd.weibo.buss.type.WeiQunInfo;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TweetListAdapterBase extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    /**
     * Used only for the avatars of Sina-only tweets; the other avatars go through
     * SimpleHeadImageLoader.
     */
    ImageFetcher mAvatarFetcher;
    /**
     * Loads the image and video covers into imgCover.
     */
    ImageFetcher mImageFetcher;
    /**
     * Starts as an empty list, so the count and item lookups work before any data is set.
     */
    private TweetList mTweetList;

    /**
     * When true, each bound row fills txtSourceQunName with the group name, or with the current
     * user's unit name when no group info is found.
     */
    private boolean mIsQunNameShow = false;

    /**
     * The type ids must stay within 0 to BASE_CONTENT_TYPE_COUNT - 1, because ListView uses them
     * as indexes into its recycle bins.
     */
    public static final int CONTENT_TYPE_FORWARD_WITH_TEXT = 0;
    public static final int CONTENT_TYPE_FORWARD_WITH_IMAGE = 1;
    public static final int CONTENT_TYPE_FORWARD_WITH_VIDEO = 2;
    public static final int CONTENT_TYPE_TEXT = 3;
    public static final int CONTENT_TYPE_VIDEO = 4;
    public static final int CONTENT_TYPE_VOTE = 5;
    public static final int CONTENT_TYPE_IMAGE = 6;
    public static final int CONTENT_TYPE_LONG_TEXT = 7;
    public static final int CONTENT_TYPE_MUSIC = 8;

    public static final int BASE_CONTENT_TYPE_COUNT = 9;

    public TweetListAdapterBase(Context context, ImageFetcher avatarFetcher, ImageFetcher imageFetcher) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mAvatarFetcher = avatarFetcher;
        this.mImageFetcher = imageFetcher;
        mTweetList = new TweetList();
    }

	@Override
	public int getCount() {
	    return mTweetList == null ? 0 : mTweetList.size();
	}

	@Override
	public Object getItem(int position) {
		return isTweetListEmpty() ? null : mTweetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
	    // The type comes from the tweet alone, so rows for tweets of the same type share recycled
	    // views.
	    Tweet tweet = (Tweet) getItem(position);
		return getItemViewType(tweet);
	}
	
	@Override
	public int getViewTypeCount() {
		return BASE_CONTENT_TYPE_COUNT;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Tweet tweet = (Tweet) getItem(position);
        CommomViewHolder holder;
        // A new row is built for the tweet it first shows. Reuse is still correct because ListView
        // only hands back a convertView of the same view type, so the stubs already inflated
        // match.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.weibo_list_item, null);
            holder = createViewHolder(convertView, tweet);
            convertView.setTag(holder);
        }
        holder = (CommomViewHolder) convertView.getTag();
        
        // false marks the top-level tweet, so avatar, name, time, counts and buttons are bound,
        // not only the text.
        bindData(convertView, holder, position, tweet, false);
        
        return convertView;
    }
    
    public TweetList getData() {
        return mTweetList;
    }
    
    /**
     * A null list is ignored and the old list stays. The given list is kept by reference, so later
     * changes to it show in the adapter.
     */
    public void setData(TweetList tweetList) {
        if (null != tweetList) {
            this.mTweetList = tweetList;
        }
    }
    
    /**
     * Only the first tweet with a matching id is removed. Returning right after remove keeps the
     * iterator from advancing over a changed list.
     */
    public void deleteTweet(long id) {
        if (mTweetList == null || mTweetList.isEmpty())
            return;
        
        Iterator<Tweet> iterator = mTweetList.iterator();
        while (iterator.hasNext()) {
            Tweet t = iterator.next();
            if (t.getId() == id) {
                mTweetList.remove(t);
                return;
            }
        }
    }

    public void setQunNameShow(boolean b) {
        mIsQunNameShow = b;
    }
    
    /** tweetList is empty */
    public boolean isTweetListEmpty() {
        return mTweetList == null || mTweetList.isEmpty();
    }
    
    /**add data for mTweetList*/
    public void addTweetList(TweetList tweets){
        // Appends to the current list. Only when there is no list does it adopt the given one as
        // it is.
        if(null!=mTweetList){
            mTweetList.addAll(tweets);
        }else{
            mTweetList = tweets;
        }
    }
    
    /**get the last item*/
    public Object getLastItem(){
        return mTweetList.size() > 0 ? mTweetList.get(mTweetList.size() - 1) : null;
    }
    
    /** 绑定数据 */
    private void bindData(View convertView, CommomViewHolder holder, int position, final Tweet tweet, final boolean retweet) {
        if (retweet) {
            String content = (tweet.getUser() != null) ? ("@" + tweet.getUser().getName() + ":" + tweet.getText()) : tweet.getText();
            // The content view's tag carries the group id of the forwarded tweet, which is always
            // cast to NdTweet here.
            holder.txtContent.setTag(Long.valueOf(((NdTweet)tweet).getQId()));
            holder.txtContent.setText(Utils.resolveAll(mContext, content));
            holder.txtContent.setMovementMethod(ProTextView.LocalLinkMovementMethod.getInstance_2());
        }
        else {
            // Sina-only tweets load the avatar URL through the avatar fetcher, and a tap opens the
            // user's mobile web profile in WebViewActivity, with the user name as the title.
            if (tweet.isOnlySina()) { //如果是强互转发到web，点击头像进入web的个人详情
                if (!TextUtils.isEmpty(tweet.getUser().getAvatar())) {
                    mAvatarFetcher.loadImage(tweet.getUser().getAvatar(), holder.imgAvatar);
                }

                holder.imgAvatar.setOnClickListener(new View.OnClickListener() { //跳转到webview
                    @Override
                    public void onClick(View v) {
                        String url = "http://m.weibo.cn/u/" + tweet.getUser().getId();
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_RETURN, false);
                        intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, url);
                        intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, tweet.getUser().getName());
                        mContext.startActivity(intent);
                    }
                });
            }
            else { //如果是个人微博或者是微群微博
                User u = tweet.getUser();
                if (null == u || null == holder) {
                	Log.e("TweetListAdapter", null == u ? "user is null" : "viewHolder is null");
                }
                
                // A tweet without a cached user shows the default face and opens no profile.
                SimpleHeadImageLoader.display(holder.imgAvatar, null == u ? 0 : u.getId());

                holder.imgAvatar.setOnClickListener(null == u ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TweetProfileActivity.class);
                        // A group id is passed only for "qun" items; any other item sends 0.
                        intent.putExtra("uid", tweet.getUser().getId());
                        if (((NdTweet)tweet).getItem().equals("qun"))
                            intent.putExtra("qid", ((NdTweet)tweet).getQId());
                        else
                            intent.putExtra("qid", 0);
                        mContext.startActivity(intent);
                    }
                });
            }

            holder.txtName.setText(null == tweet.getUser() ? "" : tweet.getUser().getName());
            //如果是微群微博就保存微群id
            if ("qun".equals(((NdTweet)tweet).getItem())) {
                holder.txtContent.setTag(Long.valueOf(((NdTweet)tweet).getQId()));
            }
            else {
                holder.txtContent.setTag(Long.valueOf(0L));
            }
            holder.txtContent.setText(Utils.resolveAll(mContext, tweet.getText()));
            holder.txtContent.setMovementMethod(ProTextView.LocalLinkMovementMethod.getInstance_2());
            
            // Tweets created today get a different time background.
            if (Utils.isToday(tweet.getCreateAt())) {
                holder.txtTime.setBackgroundResource(R.drawable.time_today);    
            }
            else {
                holder.txtTime.setBackgroundResource(R.drawable.time);
            }
            holder.txtTime.setText(Utils.format2WeiboTime(tweet.getCreateAt()));
            // Both branches set the icon because a recycled view may still show the last row's
            // like state.
            if (tweet.isAttitude()) {
                holder.btnLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_press, 0, 0, 0);
            }
            else {
                holder.btnLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_background, 0, 0, 0);
            }
            
            if (mIsQunNameShow) {
                WeiQunInfo wqInfo = Utils.getWeiqunInfo(mContext, ((NdTweet)tweet).getQId());
                if (wqInfo != null)
                    holder.txtSourceQunName.setText(wqInfo.getName());   
                else
                    holder.txtSourceQunName.setText(GlobalVariable.getInstance().getCurrentUser().getUnitname());
            }
                
            // Each count is formatted into its string resource on every bind.
            holder.btnLike.setText(mContext.getString(R.string.like_count_label, tweet.getAttitudesCount()));
            holder.btnReply.setText(mContext.getString(R.string.comment_count, tweet.getCommentCount()));
            holder.btnForward.setText(mContext.getString(R.string.retweet_count_label, tweet.getRetweetCount()));
            holder.btnReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCommentListActivity(tweet);
                }
            });
            holder.btnForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRetweetActivity(tweet);
                }
            });
            holder.btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tweet, the icon and the count change at once, and then the request goes
                    // out. onPostExecute does nothing, so the screen keeps the new state whatever
                    // the server returns. For example, a liked tweet with 5 likes shows 4 and
                    // sends ACTION_UNLIKE.
                    int action = 0;
                    if (tweet.isAttitude()) {
                        tweet.setAttitude(false);
                        ((Button)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_background, 0, 0, 0);
                        tweet.setAttitudesCount(tweet.getAttitudesCount() - 1);
                        ((TextView)v).setText(mContext.getString(R.string.like_count_label, tweet.getAttitudesCount()));
                        action = LikeAsyncTask.ACTION_UNLIKE;
                    }
                    else {
                        tweet.setAttitude(true);
                        ((Button)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_press, 0, 0, 0);
                        tweet.setAttitudesCount(tweet.getAttitudesCount() + 1);
                        ((TextView)v).setText(mContext.getString(R.string.like_count_label, tweet.getAttitudesCount()));
                        action = LikeAsyncTask.ACTION_LIKE;
                    }
                    new LikeAsyncTask(tweet.getId(), action).execute();
                }
            });
        }
        
        // In the nested call `tweet` is the source tweet, so its own type picks the cover to load.
        // imgCover exists only when createViewHolder inflated an image or video stub for that
        // holder.
        int type = getItemViewType(tweet);
        if (type == CONTENT_TYPE_IMAGE) {
            String thumbnail;
            String url;
            // An ImageNdTweet shows its first image's middle-size URL and opens the original size.
            // Other tweets use their own thumbnail and original picture fields. The overlay is
            // hidden either way.
            if (tweet instanceof ImageNdTweet) {
                NdImageList imageList = ((ImageNdTweet) tweet).getImage();
                holder.imgOverlay.setVisibility(View.GONE);
                thumbnail = imageList.get(0).getMiddleImageUrl();
                url = imageList.get(0).getOriginalImageUrl();
            }
            else {
                holder.imgOverlay.setVisibility(View.GONE);
                thumbnail = tweet.getThumbnail();
                url = tweet.getOrginalPic();
            }

            mImageFetcher.loadImage(thumbnail, holder.imgCover);
            // A tap opens TweetSourceImageActivity with both URLs, so it can show the thumbnail
            // while the full image loads.
            holder.imgCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(mContext, TweetSourceImageActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("thumbnail", thumbnail);
                    mContext.startActivity(intent);
                }
            });
        } else if (type == CONTENT_TYPE_VIDEO) {
            // A tap sends the video URL as an ACTION_VIEW intent, leaving the choice of app to the
            // system.
            String videoImg = ((VideoNdTweet)tweet).getVideoImg();
            mImageFetcher.loadImage(videoImg, holder.imgCover);
            holder.imgCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoNdTweet vidoeTweet = (VideoNdTweet) tweet;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vidoeTweet.getVideoUrl()));
                    mContext.startActivity(intent);
                }
            });
        }

        if (tweet instanceof NdTweet) {
            final NdTweet ndTweet = (NdTweet) tweet;
            // Only the first attachment is shown, and only when the tweet has one.
            if (ndTweet.getAttachList() != null && !ndTweet.getAttachList().isEmpty()) { //Attachment
                holder.btnAttachment.setVisibility(View.VISIBLE);
                final NdAttach attachment = ndTweet.getAttachList().get(0);
                holder.btnAttachment.setText(attachment.getAttachName());
                holder.btnAttachment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The attachment name is joined to the download cache folder. If the
                        // canonical path lands outside that folder, for example with a name like
                        // "../x", the tap does nothing.
                        String downloadDir = PauseableFileDownloader.getDownloadCacheDir();
                        File file = new File(downloadDir, attachment.getAttachName());
                        if (!isInsideDir(new File(downloadDir, "."), file)) {
                            return;
                        }
                        // A file already downloaded is opened directly. Otherwise
                        // AttachmentDownloadActivity gets its name, URL and size.
                        if (file.exists()) {
                            Utils.openFile(mContext, file.getPath());
                        }
                        else {
                            Intent intent = new Intent(mContext, AttachmentDownloadActivity.class);
                            intent.putExtra("name", attachment.getAttachName());
                            intent.putExtra("url", attachment.getAttachUrl());
                            intent.putExtra("size", attachment.getAttachSize());
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
            else {
                // Hidden explicitly so a recycled view does not show the last row's attachment.
                holder.btnAttachment.setVisibility(View.GONE);
            }
        }
        
        // Only the forward types have a nested holder, and those types mean getRetweet() is not
        // null. The recursion draws the source tweet inside the same row.
        if (holder.sourceViewHolder != null) {
            Tweet sourceTweet = tweet.getRetweet();
            bindData(convertView, holder.sourceViewHolder, position, sourceTweet, true);
        } 
    }
    
    /**
     * Compares canonical paths, which resolve ".." and symlinks. The trailing separator stops
     * "/a/dl" from matching "/a/dlx/f". The caller passes dir/"." so its canonical path is the
     * folder itself. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Forwards are checked first. A forwarded video gives FORWARD_WITH_VIDEO; a forwarded
     * ImageNdTweet, or a forward whose source has a medium-size picture URL, gives
     * FORWARD_WITH_IMAGE; any other forward gives FORWARD_WITH_TEXT. TextNdTweet is tested before
     * the picture URL, so a text tweet with a picture stays TEXT. Any unmatched class also falls
     * back to TEXT.
     */
    protected int getItemViewType(Tweet tweet) {
        if (tweet.getRetweet() != null) {
            if (tweet.getRetweet() instanceof VideoNdTweet) {
                return CONTENT_TYPE_FORWARD_WITH_VIDEO;
            }
            return (tweet.getRetweet() instanceof ImageNdTweet || !TextUtils.isEmpty(tweet.getRetweet().getBmiddlePic())) ? CONTENT_TYPE_FORWARD_WITH_IMAGE : CONTENT_TYPE_FORWARD_WITH_TEXT;
        }
        if (tweet instanceof TextNdTweet) {
            return CONTENT_TYPE_TEXT;
        }
        else if (tweet instanceof ImageNdTweet || !TextUtils.isEmpty(tweet.getBmiddlePic())) {
            return CONTENT_TYPE_IMAGE;
        } else if (tweet instanceof MusicNdTweet) {
            return CONTENT_TYPE_MUSIC;
        } else if (tweet instanceof VideoNdTweet) {
            return CONTENT_TYPE_VIDEO;
        } else if (tweet instanceof VoteNdTweet) {
            return CONTENT_TYPE_VOTE;
        }
        return CONTENT_TYPE_TEXT; 
    }
    
    /**
     * modify tweet list data
     * @param id
     * @param isAttention
     */
    public void setLike(long id, boolean isAttention){
        // Only the first tweet with the id changes, and the count moves by one either way. Rows
        // show the change only when they are bound again.
        for(int i = 0; i< mTweetList.size();i++){
            if(mTweetList.get(i).getId()==id){
                Tweet item = mTweetList.get(i);
                item.setAttitude(isAttention);
                if(isAttention){
                    item.setAttitudesCount(item.getAttitudesCount()+1);
                }else{
                    item.setAttitudesCount(item.getAttitudesCount()-1);
                }
                return;
            }
        }
    }
    
    /** create user view holder
     * @param convertView view
     * @param tweet bean
     * @return view holder
     * */
    protected CommomViewHolder createViewHolder(View convertView, Tweet tweet){
        // View holder design pattern
        CommomViewHolder holder = new CommomViewHolder();
        // Runs once for each new row view. ViewStub.inflate replaces the stub in its parent and
        // cannot run twice, which is why stubs are inflated here and not in bindData.
        holder.imgAvatar = (ImageView) convertView.findViewById(R.id.avatar);
        holder.txtName = (TextView) convertView.findViewById(R.id.name);
        holder.txtTime = (TextView) convertView.findViewById(R.id.time);
        holder.txtContent = (ProTextView) convertView.findViewById(R.id.content);
        ViewStub stub_multimedia = (ViewStub) convertView.findViewById(R.id.multimedia);
        // 初始化视图组合
        int type = getItemViewType(tweet);
        // Only image and video types inflate a cover stub. For every other type the stub stays
        // empty and imgCover stays null.
        if (type == CONTENT_TYPE_IMAGE) {
            stub_multimedia.setLayoutResource(R.layout.image_stub);
            View view = stub_multimedia.inflate();
            holder.imgCover = (ImageView) view.findViewById(R.id.image_cover);
            holder.imgOverlay = (ImageView) view.findViewById(R.id.image_overlay);
        }
        else if (type == CONTENT_TYPE_VIDEO) {
            stub_multimedia.setLayoutResource(R.layout.video_stub);
            View view = stub_multimedia.inflate();
            holder.imgCover = (ImageView) view.findViewById(R.id.video_cover);
        }
        holder.btnLike = (Button) convertView.findViewById(R.id.like_count);
        holder.btnReply = (Button) convertView.findViewById(R.id.reply_count);
        holder.btnForward = (Button) convertView.findViewById(R.id.retweet_count);
        holder.txtSourceQunName = (TextView) convertView.findViewById(R.id.qun_name); //所属微群
        holder.btnAttachment = (Button) convertView.findViewById(R.id.file_attachment); //文件附件
        // 视图组合
        if (type == TweetListAdapterBase.CONTENT_TYPE_FORWARD_WITH_TEXT 
                || type == TweetListAdapterBase.CONTENT_TYPE_FORWARD_WITH_IMAGE
                || type == TweetListAdapterBase.CONTENT_TYPE_FORWARD_WITH_VIDEO) {
            // The nested holder looks up its views inside the inflated retweet area, using the
            // source tweet's own type. The recursion stops at a source tweet that has no forward
            // of its own.
            ViewStub stub_retweet = (ViewStub) convertView.findViewById(R.id.retweet);
            View view = stub_retweet.inflate();
            view.setBackgroundResource(R.drawable.retweet_bg);
            CommomViewHolder sourceViewHolder = createViewHolder(view, tweet.getRetweet());
            holder.sourceViewHolder = sourceViewHolder;
        }
        return holder;
    }
    
    /**
     * NdTweets with a positive id are serialised by TweetParser and sent with tweet_type 0. Other
     * tweets with a positive id use StatusParser and tweet_type 1. Ids of 0 or below open nothing,
     * and a JSONException is printed without opening the screen.
     */
    private void startCommentListActivity(Tweet tweet) {
        if (null != tweet) {
            if (tweet.getId() > 0 && tweet instanceof NdTweet) {
                try {
                    JSONObject object = new TweetParser().toJSONObject((NdTweet)tweet);
                    String strJson = object.toString();
                    Intent intent = new Intent(mContext, CommentListActivity.class);
                    intent.putExtra("tweet", strJson);
                    intent.putExtra("tweet_from_sina_only", tweet.isOnlySina());
                    intent.putExtra("tweet_type", 0);
                    mContext.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if (tweet.getId() > 0) {
                try {
                    JSONObject object = new StatusParser().toJSONObject(tweet);
                    String strJson = object.toString();
                    Intent intent = new Intent(mContext, CommentListActivity.class);
                    intent.putExtra("tweet", strJson);
                    intent.putExtra("tweet_from_sina_only", tweet.isOnlySina());
                    intent.putExtra("tweet_type", 1);
                    mContext.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private void startRetweetActivity(Tweet tweet) {
        if (null != tweet) {
            Intent intent = new Intent(mContext, TweetComposeActivity.class);
            long ndId = 0L;
            long sinaId = 0L;
            if (tweet.isOnlySina()) {
                sinaId = tweet.getId();
            }
            else {
                ndId = tweet.getId();
                sinaId = tweet.getSinaId();
            }
            intent.putExtra("retweet_id", ndId);
            intent.putExtra("retweet_sina_id", sinaId);
            if (tweet.getRetweet() != null) {
                String content = "//@" + tweet.getUser().getName() + " " + tweet.getText();
                intent.putExtra("content", content);
            }
            mContext.startActivity(intent);
        }
    }

    /**
     * Sends a like or unlike for one tweet id off the main thread. Any action other than
     * ACTION_LIKE is sent as an unlike, and a WeiBoException gives false.
     */
    private class LikeAsyncTask extends AsyncTask<Void, Void, Boolean>{
        public static final int ACTION_LIKE = 0;
        public static final int ACTION_UNLIKE = 1;
        private long id;
        private int action;
        public LikeAsyncTask(long id, int action) {
            this.id = id;
            this.action = action;
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {
            NdWeiboManager ndWeiboManager = NdWeiboManager.getInstance(mContext);
            Boolean result = false;
            try {
                if (action == ACTION_LIKE) {
                    result = ndWeiboManager.likeWeibo(id);
                }
                else {
                    result = ndWeiboManager.notlikeWeibo(id);
                }
            } catch (WeiBoException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }
}
