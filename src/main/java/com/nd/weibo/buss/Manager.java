/*
 * Combines two back ends, NdWeiboManager and the sina-side StatusManager, behind one singleton
 * that callers reach through getInstance. Most operations call NdWeiboManager first. When a sina
 * token is bound and a sina id is given, they also call StatusManager, then merge or link the two
 * results before reporting through an NdWeiboListener tagged with a BUSINESSID code. Work runs on
 * new threads or inside StatusManager callbacks. Volatile busy flags, set under this object's
 * monitor, let only one refresh per timeline kind and one "older" load run at a time. getBindState
 * compares the stored token with the last one seen so callers can tell when a timeline needs
 * reloading, and each timeline refresh resets its own state to STATE_NORMAL.
 */
package com.nd.weibo.buss;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.weibo.GlobalSetting;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.sina.manager.StatusManager;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.GeoInfo;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;
import com.nd.weibo.buss.type.WeatherInfo;
import com.weibo.sdk.android.api.WeiboAPI;

import java.util.ArrayList;

public class Manager {
	/**
	 * getInstance replaces this shared instance whenever the signed-in uid differs from the uid it
	 * was built for.
	 */
	private static Manager _instance;
	/**
	 * Token seen at construction or at the previous getBindState call; getBindState compares the
	 * current stored token against it to detect a bind, an unbind or a token change.
	 */
	private Oauth2AccessTokenEx mLastToken;
	/**
	 * Codes returned as the BusinessID of listener callbacks so one listener can tell requests
	 * apart: the 1000s are tweets and timelines, the 2000s comments, the 3000s favorites, 4001 the
	 * user and 5001 the weather; the stub methods report 0 instead.
	 */
	public static final int BUSINESSID_GET_TEETLIST_PUBLIC		= 1000;
	public static final int BUSINESSID_GET_TEETLIST_FRIENDS		= 1001;
	public static final int BUSINESSID_GET_TEETLIST_USER		= 1002;
	public static final int BUSINESSID_GET_TEETINFO				= 1003;
	public static final int BUSINESSID_POST_TEET				= 1004;
	public static final int BUSINESSID_DEL_TEET					= 1005;
	public static final int BUSINESSID_REPOST_TEET				= 1006;
	public static final int BUSINESSID_GET_OLDER_TEETLIST_FRIENDS	= 1007;
	public static final int BUSINESSID_GET_OLDER_TEETLIST_USER		= 1008;
	public static final int BUSINESSID_GET_OLDER_TEETLIST_PUBLIC	= 1009;
	
	public static final int BUSINESSID_GET_COMMENTLIST			= 2001;
	public static final int BUSINESSID_POST_COMMENT				= 2002;
	public static final int BUSINESSID_DEL_COMMENT				= 2003;
	public static final int BUSINESSID_REPLY_COMMENT			= 2004;
	public static final int BUSINESSID_GET_OLDER_COMMENTLIST	= 2005;

	public static final int BUSINESSID_GET_TEETLIST_FAVORITES	= 3001;
	public static final int BUSINESSID_POST_FAVORITES			= 3002;
	public static final int BUSINESSID_DEL_FAVORITES			= 3003;

	public static final int BUSINESSID_GET_USER					= 4001;
	
	public static final int BUSINESSID_GET_WEATHER				= 5001;
	
	/**
	 * Lists merged from both back ends are cut to this many entries before they are reported;
	 * lists from a single back end are passed on as returned.
	 */
	public static final int PAGE_SIZE = 20;

	/**
	 * Values kept per timeline in BindState and returned by getBindState.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_CHANGED = 1;
	public static final int STATE_UNBIND = 2;
	/**
	 * Sina-side manager, set by the constructor, setSinaUid or isSinaWeiBoNotBind once a token
	 * exists, and set back to null by setSinaUid with key 0.
	 */
	private StatusManager sinaWeiboManager = null;
	/**
	 * Set lazily by isSinaWeiBoNotBind when a token appears; only setSinaUid with key 0 clears it
	 * again.
	 */
	private boolean mbIsBind = false;
	private BindState mBindState;
	/**
	 * Busy flags are set under this object's monitor but cleared from worker or callback threads
	 * without it, so volatile makes the clearing write visible to the next caller.
	 */
	private volatile boolean mbIsRefreshingFriends = false;
	private volatile boolean mbIsRefreshingUser = false;
	private volatile boolean mbIsRefreshingPublic = false;
	/**
	 * Shared by every "older" load (public, friends, user and comments), so a running load of one
	 * kind blocks the others.
	 */
	private volatile boolean mbIsGettingMore = false;
	
	private Context mContext;
	/**
	 * Uid captured at construction; getInstance compares it with GlobalSetting to spot a user
	 * switch.
	 */
	private long mUid;
	/**
	 * Non-static inner class, so each Manager owns its own three per-timeline states.
	 */
	public class BindState
	{
		//0:normal 1:changed 2:unbind
		public int bindStateUser = STATE_NORMAL;
		public int bindStateFriends = STATE_NORMAL;
		public int bindStatePublic = STATE_NORMAL;
	}
	
	/**
	 * Every call replaces the stored context, so later work uses the context of the most recent
	 * caller. Another signed-in user gets a new manager, so the last user's sina side is dropped.
	 */
	public static Manager getInstance(Context context)
	{
		// Example: the instance was built for uid 5 and the current uid is 7, so the StatusManager
		// singleton is cleared and a new Manager is built, which reads uid 7's token.
		if(_instance == null || _instance.mUid != GlobalSetting.getUid(context))
		{
			if(_instance != null) StatusManager.clearInstance();
			_instance = new Manager(context);			
		}
		_instance.mContext = context;
		return _instance;
	}
	private Manager(Context context)
	{
		mContext = context;
		mUid = GlobalSetting.getUid(context);
		mBindState = new BindState();
		// A null token means sina is not bound; the sina manager stays null and mbIsBind false
		// until a token shows up.
		Oauth2AccessTokenEx token = GlobalSetting.getOauth2AccessToken(mContext);
		mLastToken = token;
		if(token != null)
		{
			mbIsBind = true;
			sinaWeiboManager = StatusManager.getInstance(context, token);
		}
	}
	
	public boolean isBindSinaWeiBo()
	{
		return mbIsBind;
		
	}
	
	/**
	 * Reads the stored token, compares it with mLastToken to update all three timeline states at
	 * once, remembers the token, then returns the state for the requested timeline.
	 */
	public int getBindState(int businessId)
	{
		Oauth2AccessTokenEx token = GlobalSetting.getOauth2AccessToken(mContext);
		// When neither token exists, the states are left as they are.
		if(token != null || mLastToken != null)
		{
			// The token disappeared since the last check, so every timeline shows data from a
			// binding that no longer exists.
			if(token == null && mLastToken != null)
			{
				mBindState.bindStateFriends = STATE_UNBIND;
				mBindState.bindStateUser = STATE_UNBIND;
				mBindState.bindStatePublic = STATE_UNBIND;
			}
			else if(token != null && mLastToken == null)
			{
				mBindState.bindStateFriends = STATE_CHANGED;
				mBindState.bindStateUser = STATE_CHANGED;
				mBindState.bindStatePublic = STATE_CHANGED;				
			}
			else
			{
				// Both tokens exist: only a different token string marks a change. The same token
				// leaves earlier states alone. For example, after A then B, all three are CHANGED;
				// a friends refresh resets only friends, and user and public stay CHANGED until
				// their own refreshes.
				if(!token.getToken().equals(mLastToken.getToken()))
				{
					mBindState.bindStateFriends = STATE_CHANGED;
					mBindState.bindStateUser = STATE_CHANGED;
					mBindState.bindStatePublic = STATE_CHANGED;
				}
			}
		}
		// Stored so the next call compares against this token; a second call right after an unbind
		// sees two nulls and keeps STATE_UNBIND.
		mLastToken = token;
		debug("friends=" + mBindState.bindStateFriends + ",user=" 
					+ mBindState.bindStateUser + ",public=" + mBindState.bindStatePublic);
		// The friends id selects the friends state and the public id the public state; any other
		// id falls through to the user state.
		return businessId == BUSINESSID_GET_TEETLIST_FRIENDS ?
							mBindState.bindStateFriends :
								businessId == BUSINESSID_GET_TEETLIST_PUBLIC ?
										mBindState.bindStatePublic : mBindState.bindStateUser;
	}
	
	/**
	 * Stores key through NdWeiboManager, and the local binding changes only if that succeeds. A
	 * nonzero key binds, creating the sina manager from token only if none exists yet. Key 0
	 * unbinds and clears the StatusManager singleton.
	 */
	public boolean setSinaUid(Oauth2AccessTokenEx token, long key)
	{
		boolean ret = NdWeiboManager.getInstance(mContext).setSinaUid(key);
		if(ret)
		{
			mbIsBind = key != 0;
			if(mbIsBind)
			{
				if(sinaWeiboManager == null)
				{
					sinaWeiboManager = StatusManager.getInstance(mContext, token);
				}
			}
			else
			{
				debug("setSinaWeiBoUnbind");
				if(sinaWeiboManager != null)
				{
					StatusManager.clearInstance();
					sinaWeiboManager = null;
				}				
			}
		}
		return ret;
	}
	
	/**
	 * Returns true only when nothing is bound and no token is stored. If a token has appeared
	 * since, it binds lazily and returns false. Once bound, it returns false without rereading the
	 * token.
	 */
	private boolean isSinaWeiBoNotBind()
	{
		boolean ret = true;
		if(!mbIsBind)
		{
			Oauth2AccessTokenEx token = GlobalSetting.getOauth2AccessToken(mContext);
			if(token == null)
			{
				debug("======================SinaWeiBoNotBind");
				return ret;
			}
			sinaWeiboManager = StatusManager.getInstance(mContext, token);
			mbIsBind = true;
		}
		ret = false;
		return ret;
	}
	
	/**
	 * Starts a thread for the public timeline; only the nd list is fetched, with no sina merge.
	 */
	public void getPublicTimeline(final long qid, final boolean force, final NdWeiboListener listener)
	{
		debug("getPublicTimeline,force=" + force);
		new Thread(new Runnable(){
			public void run()
			{
				getPublicTimelineInThread(qid, force, listener);
			}
		}).start();
	}
	
	public void getPublicTimelineInThread(final long qid, final boolean force, final NdWeiboListener listener)
	{
		// The check-and-set runs under the monitor so two threads can't both start; a losing call
		// returns without calling the listener.
		synchronized(this)
		{
			if(mbIsRefreshingPublic)
			{
				debug("threading running");
				return;			
			}
			mbIsRefreshingPublic = true;
		}
		
		if(mBindState == null)
		{
			mBindState = new BindState();
		}
		// Reloading clears any CHANGED or UNBIND mark that getBindState set for this timeline.
		mBindState.bindStatePublic = STATE_NORMAL;
		TweetList ndList = NdWeiboManager.getInstance(mContext).getPublicTweetList(force, qid);
		listener.onComplete(BUSINESSID_GET_TEETLIST_PUBLIC, ndList);
		// Cleared only after the listener returns, so a refresh requested from inside onComplete
		// is dropped.
		mbIsRefreshingPublic = false;
		//only use ND weibo list
	}
	
	public void getOlderPublicTimeline(final long qid, final long maxId, final NdWeiboListener listener)
	{
		// The flag is claimed on the caller's thread before the worker starts, so a second call
		// returns at once even if the first worker has not run yet.
		if(!beginGettingMore())
		{
			debug("threading running");
			return;			
		}
		new Thread(new Runnable(){
			public void run()
			{
				TweetList publicList = NdWeiboManager.getInstance(mContext).getOldPublicTweetList(qid, maxId);
				listener.onComplete(BUSINESSID_GET_OLDER_TEETLIST_PUBLIC, publicList);
				mbIsGettingMore = false;
			}}).start();
	}
	
	public void refreshFriendsTimeline(boolean force, final NdWeiboListener listener)
	{
		debug("refreshFriendsTimeline,force=" + force);
		new Thread(new Runnable(){
			public void run()
			{
				refreshFriendsTimelineInThread(force, listener);
			}}).start();
	}
	
	/**
	 * Fetches new nd tweets, then, if bound, fetches the sina friends timeline and reports the
	 * merged, trimmed list.
	 */
	private void refreshFriendsTimelineInThread(boolean force, final NdWeiboListener listener)
	{
		synchronized(this)
		{
			if(mbIsRefreshingFriends)
			{
				debug("threading running");
				return;			
			}
			mbIsRefreshingFriends = true;
		}
		// Start time, used only by the timing logs.
		final long now = System.currentTimeMillis();
		if(mBindState == null)
		{
			mBindState = new BindState();
		}
		mBindState.bindStateFriends = STATE_NORMAL;
		final TweetList ndList = NdWeiboManager.getInstance(mContext).getNewTweetList(force);
		debug("nd used:" + (System.currentTimeMillis() - now));
		if(ndList == null || ndList.size() == 0)
		{
			debug("==============no new nd weibo get");
		}
		if(isSinaWeiBoNotBind())
		{
			// Unbound: the nd list is reported as is, which may be null or empty.
			listener.onComplete(BUSINESSID_GET_TEETLIST_FRIENDS, ndList);
			mbIsRefreshingFriends = false;
		}
		else
		{
			// The busy flag is cleared only in this callback, so further friends refreshes are
			// dropped until StatusManager answers.
			sinaWeiboManager.refreshStatusList_friends(force, new NdWeiboListener(){
				public void onError(int BusinessID, NdWeiboException e)
				{
					listener.onError(BUSINESSID_GET_TEETLIST_FRIENDS, e);	
					mbIsRefreshingFriends = false;
					debug("total used:" + (System.currentTimeMillis() - now));
				}
				public void onComplete(int BusinessID, Object Content)
				{
					TweetList sinaList = (TweetList)Content;
					TweetList result = mergeTweetList(ndList, sinaList);
					if(result != null && result.size() > 0)
					{
						// Merged lists are cut to PAGE_SIZE entries, newest first.
						listener.onComplete(BUSINESSID_GET_TEETLIST_FRIENDS, result.subList(0, PAGE_SIZE));	
					}
					else{
						// An empty merge is reported as null rather than as an empty list.
						listener.onComplete(BUSINESSID_GET_TEETLIST_FRIENDS, null);	
					}
					mbIsRefreshingFriends = false;
					debug("total used:" + (System.currentTimeMillis() - now));
				}});
		}
	}
	
	public void getOlderFriendsTimeline(long timestamp, final NdWeiboListener listener)
	{
		debug("getOlderFriendsTimeline,timestamp=" + timestamp);
		new Thread(new Runnable(){
			public void run()
			{
				getOlderFriendsTimelineInThread(timestamp, listener);
			}}).start();		
	}
	
	/**
	 * The same timestamp bounds both back ends, so the older nd and sina pages cover the same time
	 * range before merging.
	 */
	private void getOlderFriendsTimelineInThread(long timestamp, final NdWeiboListener listener)
	{
		if(!beginGettingMore())
		{
			debug("threading running");
			return;			
		}
		final TweetList ndList = NdWeiboManager.getInstance(mContext).getOldTweetList(timestamp);
		if(isSinaWeiBoNotBind())
		{
			listener.onComplete(BUSINESSID_GET_OLDER_TEETLIST_FRIENDS, ndList);
			mbIsGettingMore = false;
		}
		else
		{
			sinaWeiboManager.getOlderStatusList_friends(timestamp, new NdWeiboListener(){
				public void onError(int BusinessID, NdWeiboException e)
				{
					listener.onError(BUSINESSID_GET_OLDER_TEETLIST_FRIENDS, e);
					mbIsGettingMore = false;
				}
				public void onComplete(int BusinessID, Object Content)
				{
					TweetList sinaList = (TweetList)Content;
					TweetList result = mergeTweetList(ndList, sinaList);
					if(result != null && result.size() > 0)
					{
						listener.onComplete(BUSINESSID_GET_OLDER_TEETLIST_FRIENDS, result.subList(0, PAGE_SIZE));
					}
					else{
						listener.onComplete(BUSINESSID_GET_OLDER_TEETLIST_FRIENDS, null);
					}
					mbIsGettingMore = false;
				}});
		}
	}

	
	public void refreshUserTimeline(final long qid, final long nd_uid, final long sina_uid, boolean force, final NdWeiboListener listener)
	{
		// Without force nothing happens: no thread starts and the listener is not called.
		if(!force)
		{
			return;
		}
		new Thread(new Runnable(){
			public void run()
			{
				refreshUserTimelineInThread(qid, nd_uid, sina_uid, listener);
			}}).start();		
	}
	
	private void refreshUserTimelineInThread(final long qid, final long nd_uid, final long sina_uid, final NdWeiboListener listener)
	{
		synchronized(this)
		{
			if(mbIsRefreshingUser)
			{
				debug("threading running");
				return;			
			}
			mbIsRefreshingUser = true;
		}
		if(mBindState == null)
		{
			mBindState = new BindState();
		}
		mBindState.bindStateUser = STATE_NORMAL;
		debug("refreshUserTimeline,nd_uid=" + nd_uid + ",sina_uid=" + sina_uid);
		final TweetList ndList = NdWeiboManager.getInstance(mContext).getUserTweetList(qid, nd_uid);
		if(!isSinaWeiBoNotBind())
		{
			// A sina_uid of 0 means the user has no sina counterpart, so only nd tweets are
			// reported.
			if(sina_uid != 0)
			{
				sinaWeiboManager.refreshStatusList_user(sina_uid, new NdWeiboListener(){
					public void onError(int BusinessID, NdWeiboException e)
					{
						listener.onError(BUSINESSID_GET_TEETLIST_USER, e);
						mbIsRefreshingUser = false;
					}
					public void onComplete(int BusinessID, Object Content)
					{
						TweetList sinaList = (TweetList)Content;
						TweetList result = mergeTweetList(ndList, sinaList);
						if(result != null && result.size() > 0)
						{
							listener.onComplete(BUSINESSID_GET_TEETLIST_USER, result.subList(0, PAGE_SIZE));							
						}
						else{
							listener.onComplete(BUSINESSID_GET_TEETLIST_USER, null);							
						}
						mbIsRefreshingUser = false;
					}});
			}
			else
			{
				debug("no sina uid input");
				listener.onComplete(BUSINESSID_GET_TEETLIST_USER, ndList);
				mbIsRefreshingUser = false;
			}
		}else{
			listener.onComplete(BUSINESSID_GET_TEETLIST_USER, ndList);
			mbIsRefreshingUser = false;
		}
		
	}
	
	public void getOlderUserTimeline(final long qid, final long uid, final long sina_uid,
								long timestamp, final NdWeiboListener listener)
	{
		new Thread(new Runnable(){
			public void run()
			{
				getOlderUserTimelineInThread(qid, uid, sina_uid, timestamp, listener);
			}}).start();

		
	}
	
	private void getOlderUserTimelineInThread(final long qid, final long uid, final long sina_uid,
			long timestamp, final NdWeiboListener listener)
	{
		// Shares mbIsGettingMore with the other "older" loads, so this returns silently while any
		// of them runs.
		if(!beginGettingMore())
		{
			debug("threading running");
			return;			
		}
		
		debug("getOlderUserTimeline,uid=" + uid + ",timestamp=" + timestamp);
		final TweetList ndList = NdWeiboManager.getInstance(mContext).getOldUserTweetList(qid, uid, timestamp);
		if(!isSinaWeiBoNotBind())
		{
			if(sina_uid != 0)
			{
				sinaWeiboManager.getOlderStatusList_user(sina_uid, timestamp, new NdWeiboListener(){
					public void onError(int BusinessID, NdWeiboException e)
					{
						listener.onError(BUSINESSID_GET_OLDER_TEETLIST_USER, e);
						mbIsGettingMore = false;
					}
					public void onComplete(int BusinessID, Object Content)
					{
						TweetList sinaList = (TweetList)Content;
						TweetList result = mergeTweetList(ndList, sinaList);
						if(result != null && result.size() > 0)
						{
							listener.onComplete(BUSINESSID_GET_OLDER_TEETLIST_USER, result.subList(0, PAGE_SIZE));													
						}
						else{
							listener.onComplete(BUSINESSID_GET_OLDER_TEETLIST_USER, null);													
						}
						mbIsGettingMore = false;
					}});
			}
			else
			{
				debug("no sina uid input");
				listener.onComplete(BUSINESSID_GET_OLDER_TEETLIST_USER, ndList);
				mbIsGettingMore = false;
			}
		}
		else
		{
			listener.onComplete(BUSINESSID_GET_OLDER_TEETLIST_USER, ndList);
			mbIsGettingMore = false;
		}		
	}
	
	public void getTweetInfo(long id, final NdWeiboListener listener)
	{
		// Stub that always reports an error with BusinessID 0.
		listener.onError(0, new NdWeiboException("尚未实现"));
	}
	
	public void repostTweet(final long qid, final long id, final long sinaId, final String content, final WeiboAPI.COMMENTS_TYPE is_comment, final NdWeiboListener listener)
	{
		debug("repostTweet,id=" + id + ",sinaId=" + sinaId);
		// A sinaId of 0 means the tweet has no sina copy; then, or when unbound, the repost goes
		// to nd only.
		if(sinaId == 0 || isSinaWeiBoNotBind())
		{
			new Thread(new Runnable(){
				public void run()
				{
					// The last argument 0 records that no sina repost is linked.
					Tweet ndTweet = NdWeiboManager.getInstance(mContext).retweet(qid, id, content, is_comment.ordinal(), 0);
					listener.onComplete(BUSINESSID_REPOST_TEET, ndTweet);										
				}}).start();
		}
		else
		{
			sinaWeiboManager.repostStatus(sinaId, content, is_comment, new NdWeiboListener() {
				public void onError(int BusinessID, NdWeiboException e)
				{
					listener.onError(BUSINESSID_REPOST_TEET, e);
				}
				
				public void onComplete(int BusinessID, Object Content)
				{
					Tweet tweet = (Tweet)Content;
					// An id of 0 means a sina-only tweet, so the sina repost itself is returned;
					// otherwise the nd retweet records the new sina repost's id.
					if(id != 0)
					{
						Tweet ndTweet = NdWeiboManager.getInstance(mContext).retweet(qid, id, content, is_comment.ordinal(), tweet.getId());
						listener.onComplete(BUSINESSID_REPOST_TEET, ndTweet);						
					}
					else
					{
						listener.onComplete(BUSINESSID_REPOST_TEET, tweet);
					}
				}
			});
		}
	}
	
	public void postTweet(final long qid, final String content, final String file,
			final ArrayList<String> lstAttachLocList, final GeoInfo geo, final boolean isSync, final NdWeiboListener listener)
	{
		new Thread(new Runnable(){
			public void run()
			{
				postTweetInThread(qid, content, file, lstAttachLocList, geo, isSync, listener);
			}
		}).start();
	}
	
	private void postTweetInThread(final long qid, final String content, final String file,
			final ArrayList<String> lstAttachLocList, final GeoInfo geo, final boolean isSync, final NdWeiboListener listener)
	{
		debug("postTweet,content=" + content + ",isSync=" + isSync);
		if(!isSync)
		{
			// The attachment variant is used when there is a file or an attachment list; otherwise
			// the text-only variant is used.
			if(!TextUtils.isEmpty(file) || lstAttachLocList != null)
			{
				ArrayList<String> imagePath = null;
				// imagePath stays null when file is null, so the attachment list alone is sent.
				if(file != null)
				{
					imagePath  = new ArrayList<String>();
					imagePath.add(file);
				}
				listener.onComplete(BUSINESSID_POST_TEET, NdWeiboManager.getInstance(mContext).postTweet(qid, content, imagePath, lstAttachLocList, geo, 0));
			}
			else{
				listener.onComplete(BUSINESSID_POST_TEET, NdWeiboManager.getInstance(mContext).postTweet(qid, content, geo, 0));
			}
		}
		else if(isSinaWeiBoNotBind())
		{
			// Sync was requested but nothing is bound, so this recurses once with isSync false and
			// posts to nd only.
			postTweetInThread(qid, content, file, lstAttachLocList, geo, false, listener);
		}
		else
		{
			// Sina posts first so the nd post can store the new sina status id; on a sina error
			// the nd post is skipped and only the error is reported.
			sinaWeiboManager.postStatus(content, file, String.valueOf(geo.getLatitude()), 
					String.valueOf(geo.getLongitude()),new NdWeiboListener() {
				public void onError(int BusinessID, NdWeiboException e)
				{
					listener.onError(BUSINESSID_POST_TEET, e);
				}
				
				public void onComplete(int BusinessID, Object Content)
				{
					Tweet tweet = (Tweet)Content;
					if(TextUtils.isEmpty(file))
					{
						listener.onComplete(BUSINESSID_POST_TEET,
								NdWeiboManager.getInstance(mContext).postTweet(qid, content, geo, tweet.getId()));
					}
					else
					{
						ArrayList<String> imagePath  = new ArrayList<String>();
						imagePath.add(file);
						listener.onComplete(BUSINESSID_POST_TEET,
								NdWeiboManager.getInstance(mContext)
								.postTweet(qid, content, imagePath, lstAttachLocList, geo, tweet.getId()));
					}
				}
			});
		}
	}
	
	public void refreshCommentList(final long id, final long id_sina, boolean force, final boolean isOnlySina, final NdWeiboListener listener)
	{
		debug("refreshCommentList,id=" + id + ",id_sina=" + id_sina + ",force=" + force + ",isOnlySina=" + isOnlySina);
		// In sina-only mode, id is itself a sina status id and StatusManager is called from the
		// caller's thread.
		if(isOnlySina)
		{
			if(isSinaWeiBoNotBind())
			{
				// Reported as an error here, unlike the mixed mode, which falls back to nd
				// comments.
				listener.onError(BUSINESSID_GET_COMMENTLIST, new NdWeiboException("sina weibo not bind"));
				return;
			}
			debug("refreshCommentList ony sina,id=" + id);
			sinaWeiboManager.refreshCommentList(id, new NdWeiboListener(){
				public void onError(int BusinessID, NdWeiboException e)
				{
					listener.onError(BUSINESSID_GET_COMMENTLIST, e);
				}
				
				public void onComplete(int BusinessID, Object Content)
				{
					CommentList sinaList = (CommentList)Content;
					printComment(sinaList, "refreshCommentList:sina comment");
					listener.onComplete(BUSINESSID_GET_COMMENTLIST, sinaList);
				}
			});
			return;
		}
		else
		{
			new Thread(new Runnable(){
				public void run()
				{
					refreshCommentListInThread(id, id_sina, force, isOnlySina, listener);
				}}).start();
		}
	}
	
	private void refreshCommentListInThread(final long id, final long id_sina, boolean force, final boolean isOnlySina, final NdWeiboListener listener)
	{
		// An id_sina of zero or less means the status has no sina copy, so only nd comments are
		// fetched.
		if(id_sina <= 0)
		{
			debug("refreshCommentList only nd weibo,id=" + id);			
			listener.onComplete(BUSINESSID_GET_COMMENTLIST, NdWeiboManager.getInstance(mContext).getNewCommentList(id));			
		}
		else
		{
			debug("refreshCommentList sync,id=" + id + ",id_sina=" + id_sina);			
			final CommentList ndList = NdWeiboManager.getInstance(mContext).getNewCommentList(id);				
			if(isSinaWeiBoNotBind())
			{
				listener.onComplete(BUSINESSID_GET_COMMENTLIST, ndList);
			}
			else {
				sinaWeiboManager.refreshCommentList(id_sina, new NdWeiboListener(){
					public void onError(int BusinessID, NdWeiboException e)
					{
						listener.onError(BUSINESSID_GET_COMMENTLIST, e);
					}
					public void onComplete(int BusinessID, Object Content)
					{
						CommentList sinaList = (CommentList)Content;
						// Merged newest first and trimmed to PAGE_SIZE, as in the timeline
						// refreshes.
						CommentList result = mergeCommentList(ndList, sinaList);
						if(result != null && result.size() > 0)
						{
							listener.onComplete(BUSINESSID_GET_COMMENTLIST, result.subList(0, PAGE_SIZE));
						}
						else{
							listener.onComplete(BUSINESSID_GET_COMMENTLIST, null);
						}					}});
			}
		}
	}
	
	public void getFavoriteList(int count, int page, final NdWeiboListener listener)
	{
		// This and the next two favorite methods are stubs that report an error with BusinessID 0.
		listener.onError(0, new NdWeiboException("尚未实现"));
	}
	
	public void postFavoriteList(long id, final NdWeiboListener listener)
	{
		listener.onError(0, new NdWeiboException("尚未实现"));
	}
	
	public void delFavoriteList(long id, final NdWeiboListener listener)
	{
		listener.onError(0, new NdWeiboException("尚未实现"));
	}
	
	/**
	 * Merges sina comments into the nd list (see mergeTweetList, which follows the same steps),
	 * ordered by getCreateAt. Sina entries already mirrored by an nd comment through getId_sina
	 * are dropped first.
	 */
	private CommentList mergeCommentList(CommentList ndList, CommentList sinaList)
	{
		// result aliases ndList, so a non-empty nd list is edited in place and returned.
		CommentList result = ndList;
		if(sinaList != null && sinaList.size() != 0)
		{
			int size_sina = sinaList.size();
			if(size_sina > 0)
			{
				if(result == null)
				{
					result = new CommentList();
				}
				if(result.size() <= 0)
				{
					result.addAll(sinaList);
				}
				else
				{
					// The first entry is taken as the newest, so both lists are expected newest
					// first.
					long timestamp_max = result.get(0).getCreateAt();
					filterSinaComment(ndList, sinaList);
					size_sina = sinaList.size();//may be change,compute again
					// Every sina entry was already mirrored by an nd comment, so the nd list is
					// returned unchanged.
					if(size_sina == 0) return ndList;
					// The oldest sina entry is not newer than the newest nd entry, so the lists
					// overlap in time and are interleaved one entry at a time; otherwise the whole
					// sina list is newer and is put in front.
					if(sinaList.get(size_sina - 1).getCreateAt() <= timestamp_max)
					{
						for(int i=0; i<size_sina; i++)
						{
							Comment sinaComment = sinaList.get(i);
							int addPos = result.getAddPosOfItem(sinaComment);
							// -5: older than all, -9: already present, -1: newer than all
							if(addPos == -5)
							{
								// Once one sina entry is older than every nd entry, the rest,
								// being older still, are appended in order.
								result.addAll(sinaList.subList(i, size_sina));
								break;
							}
							else if(addPos == -9) continue;
							else if(addPos == -1)
							{
								result.add(0, sinaComment);
							}
							else result.add(addPos, sinaComment);
						}
					}
					else{
						result.addAll(0, sinaList);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Removes from the sina list each entry whose id an nd comment records in getId_sina; an id of
	 * 0 means the nd comment has no sina copy.
	 */
	private void filterSinaComment(CommentList ndComment, CommentList sinaComment)
	{
		int len = ndComment.size();
		for(int i=0; i<len; i++)
		{
			Comment comment = ndComment.get(i);
			long sinaID = comment.getId_sina();
			if(sinaID != 0)
			{
				sinaComment.deleteById(sinaID, comment);
			}
		}
	}
	
	/**
	 * Returns sinaList when nd is null or empty, and ndList (possibly null) when sina is null or
	 * empty. Otherwise it drops sina tweets mirrored by nd tweets, then either prepends or
	 * interleaves the remaining sina tweets by getCreateAt. Example: nd times 100, 80, 60 and sina
	 * times 150, 120 give 150, 120, 100, 80, 60.
	 */
	private TweetList mergeTweetList(TweetList ndList, TweetList sinaList)
	{
		TweetList result = ndList;
		if(sinaList != null && sinaList.size() != 0)
		{
			int size_sina = sinaList.size();
			if(size_sina > 0)
			{
				if(result == null)
				{
					result = new TweetList();
				}
				if(result.size() <= 0)
				{
					result.addAll(sinaList);
				}
				else
				{
					long timestamp_max = result.get(0).getCreateAt();
					filterSinaWeiBo(ndList, sinaList);
					size_sina = sinaList.size();
					if(size_sina == 0) return ndList;				
					// Example: nd newest 100 and sina oldest 70 go down the interleave path; sina
					// oldest 120 goes to the prepend branch.
					if(sinaList.get(size_sina - 1).getCreateAt() <= timestamp_max)
					{
						for(int i=0; i<size_sina; i++)
						{
							Tweet sinaTweet = sinaList.get(i);
							int addPos = result.getAddPosOfItem(sinaTweet);
							// -5: older than all, -9: already present, -1: newer than all
							if(addPos == -5)
							{
								result.addAll(sinaList.subList(i, size_sina));
								break;
							}
							else if(addPos == -9) continue;
							else if(addPos == -1)
							{
								result.add(0, sinaTweet);
							}
							else result.add(addPos, sinaTweet);
						}
					}
					else{
						result.addAll(0, sinaList);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Matches by getSinaId on each nd tweet; nd tweets with sina id 0 remove nothing.
	 */
	private void filterSinaWeiBo(TweetList ndWeiBo, TweetList sinaWeiBo)
	{
		int len = ndWeiBo.size();
		for(int i=0; i<len; i++)
		{
			Tweet tweet = ndWeiBo.get(i);
			long sinaID = tweet.getSinaId();
			if(sinaID != 0)
			{
				sinaWeiBo.deleteById(sinaID, tweet);
			}
		}
	}
	
	public void getOlderCommentList(final long id, final long id_sina, final boolean isOnlySina, final long timestamp, final NdWeiboListener listener)
	{
		// Claimed before any branch, so every path below, including error callbacks, must clear
		// mbIsGettingMore.
		if(!beginGettingMore())
		{
			debug("thread running");
			return;			
		}
		debug("getOlderCommentList,id=" + id + ",id_sina=" + id_sina + ",isOnlySina=" + isOnlySina);
		if(isOnlySina)
		{
			// In sina-only mode, id is the sina status id and the call runs on the caller's
			// thread.
			sinaWeiboManager.getOlderCommentList(id, timestamp, new NdWeiboListener(){
				public void onError(int BusinessID, NdWeiboException e)
				{
					listener.onError(BUSINESSID_GET_OLDER_COMMENTLIST, e);
					mbIsGettingMore = false;
				}
				public void onComplete(int BusinessID, Object Content)
				{
					CommentList sinaList = (CommentList)Content;
					printComment(sinaList, "getOlderCommentList:sina comment");
					listener.onComplete(BUSINESSID_GET_OLDER_COMMENTLIST, sinaList);
					mbIsGettingMore = false;
				}});
		}
		else
		{
			if(id_sina <= 0)
			{
				new Thread(new Runnable(){
					public void run()
					{
						CommentList list = NdWeiboManager.getInstance(mContext).getOldCommentList(id, timestamp);
						printComment(list, "getOlderCommentList:nd comment");
						listener.onComplete(BUSINESSID_GET_OLDER_COMMENTLIST, list);
						mbIsGettingMore = false;
					}}).start();
			}
			else
			{
				new Thread(new Runnable(){
					public void run()
					{
						final CommentList ndList = NdWeiboManager.getInstance(mContext).getOldCommentList(id, timestamp);	
						printComment(ndList, "getOlderCommentList:nd comment");
						// The older nd page is fetched first, so when unbound it is still reported
						// without a sina merge.
						if(isSinaWeiBoNotBind() )
						{
							listener.onComplete(BUSINESSID_GET_OLDER_COMMENTLIST, ndList);
							mbIsGettingMore = false;
						}
						else
						{
							sinaWeiboManager.getOlderCommentList(id_sina, timestamp, new NdWeiboListener(){
								public void onError(int BusinessID, NdWeiboException e)
								{
									listener.onError(BUSINESSID_GET_OLDER_COMMENTLIST, e);
									mbIsGettingMore = false;
								}
								public void onComplete(int BusinessID, Object Content)
								{
									CommentList sinaList = (CommentList)Content;
									printComment(sinaList, "getOlderCommentList:sina comment");
									CommentList result = mergeCommentList(ndList, sinaList);
									printComment(result, "getOlderCommentList:merged comment");
									if(result != null && result.size() > 0)
									{
										listener.onComplete(BUSINESSID_GET_OLDER_COMMENTLIST, result.subList(0, PAGE_SIZE));
									}
									else{
										listener.onComplete(BUSINESSID_GET_OLDER_COMMENTLIST, null);
									}
									mbIsGettingMore = false;
								}});
						}
					}}).start();
			}
		}
	}
	
	public void postComment(final long qid,final String content, final long id, final long id_sina, final boolean isOnlySina, final boolean comment_ori, final NdWeiboListener listener)
	{
		// In sina-only mode, id is a sina status id. Otherwise the comment goes to nd, and also to
		// sina when the status has a sina copy and sina is bound.
		debug("postComment,id=" + id + ",id_sina=" + id_sina + ",isOnlySinae=" + isOnlySina);
		if(!isOnlySina)
		{
			// No sina copy of the status: the nd comment is posted with sina id 0.
			if(id_sina <= 0)
			{
				new Thread(new Runnable(){
					public void run()
					{
						listener.onComplete(BUSINESSID_POST_COMMENT,
								NdWeiboManager.getInstance(mContext).postComment(qid, id, content, 0));
					}}).start();
			}
			else if(isSinaWeiBoNotBind())
			{
				new Thread(new Runnable(){
					public void run()
					{
						listener.onComplete(BUSINESSID_POST_COMMENT,
								NdWeiboManager.getInstance(mContext).postComment(qid, id, content, 0));
					}}).start();

			}
			else {
				// Sina posts first so the nd comment can store the sina comment id; a sina error
				// skips the nd post.
				sinaWeiboManager.postComment(content, id_sina, comment_ori, new NdWeiboListener(){
					public void onError(int BusinessID, NdWeiboException e)
					{
						listener.onError(BUSINESSID_POST_COMMENT, e);
					}
					public void onComplete(int BusinessID, Object Content)
					{
						Comment comment = (Comment)Content;
						listener.onComplete(BUSINESSID_POST_COMMENT,
								NdWeiboManager.getInstance(mContext).postComment(qid, id, content, comment.getId()));
					}});				
			}
		}
		else
		{
			sinaWeiboManager.postComment(content, id, comment_ori, new NdWeiboListener(){
				public void onError(int BusinessID, NdWeiboException e)
				{
					listener.onError(BUSINESSID_POST_COMMENT, e);
				}
				public void onComplete(int BusinessID, Object Content)
				{
					// The sina result is passed on unchanged.
					listener.onComplete(BUSINESSID_POST_COMMENT, Content);
				}});
		}
	}

	public void delComment(final long cid, final long cid_sina, final boolean isOnlySina, final NdWeiboListener listener)
	{
		if(!isOnlySina)
		{
			// The nd delete runs on the caller's thread, and its result is reported before the
			// sina delete starts; the sina outcome is ignored, so the listener sees only the nd
			// result.
			listener.onComplete(BUSINESSID_DEL_COMMENT,
					NdWeiboManager.getInstance(mContext).deleteComment(cid));
			if(cid_sina > 0 && !isSinaWeiBoNotBind())
			{
				sinaWeiboManager.delComment(cid_sina, new NdWeiboListener(){
					public void onError(int BusinessID, NdWeiboException e)
					{
						//do nothing
					}
					public void onComplete(int BusinessID, Object Content)
					{
						//do nothing
					}});				
			}
		}
		else
		{
			// In sina-only mode, only the sina delete runs and its comment or error is reported.
			sinaWeiboManager.delComment(cid_sina, new NdWeiboListener(){
				public void onError(int BusinessID, NdWeiboException e)
				{
					listener.onError(BUSINESSID_DEL_COMMENT, e);
				}
				public void onComplete(int BusinessID, Object Content)
				{
					Comment comment = (Comment)Content;
					listener.onComplete(BUSINESSID_DEL_COMMENT, comment);
				}});
		}
	}
	
	public void replyComment(final long qid, final long cid, final long id, final long cid_sina, final long id_sina,
			final boolean isOnlySina, final String comment, final boolean without_mention, final boolean comment_ori, final NdWeiboListener listener)
	{
		debug("replyComment,cid=" + cid + ",cid_sina=" + cid_sina + ",id=" + id + ",id_sina=" + id_sina + ",isOnlySina=" + isOnlySina);
		if(!isOnlySina)
		{
			new Thread(new Runnable(){
				public void run()
				{
					// The nd reply is reported first, then mirrored to sina when a sina comment id
					// exists and sina is bound; the sina outcome is ignored.
					listener.onComplete(BUSINESSID_REPLY_COMMENT,
							NdWeiboManager.getInstance(mContext).replyComment(qid, cid, comment, 0));

					if(cid_sina > 0 && !isSinaWeiBoNotBind())
					{
						sinaWeiboManager.replyComment(cid_sina, id_sina, comment, without_mention, comment_ori, new NdWeiboListener(){
							public void onError(int BusinessID, NdWeiboException e)
							{
								//do nothing
							}
							public void onComplete(int BusinessID, Object Content)
							{
								//do nothing
							}});
					}
				}}).start();

		}
		else
		{
			// In sina-only mode, cid and id are sina ids and only the sina result is reported.
			sinaWeiboManager.replyComment(cid, id, comment, without_mention, comment_ori, new NdWeiboListener(){
				public void onError(int BusinessID, NdWeiboException e)
				{
					listener.onError(BUSINESSID_REPLY_COMMENT, e);
				}
				public void onComplete(int BusinessID, Object Content)
				{
					Comment comment = (Comment)Content;
					listener.onComplete(BUSINESSID_REPLY_COMMENT, comment);
				}});
		}
	}

	public void getWeather(Context context, final NdWeiboListener listener)
	{
		new Thread(new Runnable(){
			public void run()
			{
				WeatherManager manager = new WeatherManager(mContext);
				WeatherInfo weatherInfo = new WeatherInfo();
				// A nonzero result is treated as a string resource id for the error text; zero
				// means weatherInfo was filled in.
				int result = manager.getWeatherInfo(context, weatherInfo);
				if(result != 0)
				{
					String msg = "unknow exception";
					try{
						// If the lookup fails, the fallback message is kept.
						msg = mContext.getString(result);
					}
					catch(Exception e)
					{}
					listener.onError(BUSINESSID_GET_WEATHER, new NdWeiboException(msg));
				}
				else
				{
					listener.onComplete(BUSINESSID_GET_WEATHER, weatherInfo);
				}
			}}).start();
	}
	
	private void debug(String msg)
	{
		Log.d("debug", msg);
	}
	
	/**
	 * Synchronized test-and-set on the same monitor as the refresh checks; true means the caller
	 * now owns mbIsGettingMore and must clear it when its load ends.
	 */
	private synchronized boolean beginGettingMore()
	{
		if(mbIsGettingMore) return false;
		mbIsGettingMore = true;
		return true;
	}
	
	private void printComment(CommentList list,String name)
	{
		if(list == null || list.size() == 0)
		{
			Log.d("debug", name + " empty");
			return;
		}
		// Logs at most 20 entries, matching PAGE_SIZE.
		int size = Math.min(list.size(), 20);
		Log.d("debug", name + " commentlist is follow:");
		for(int i=0; i<size; i++)
		{
			Log.d("debug", "NO" + i + ":" + list.get(i).getCreateAt() + ",id=" + list.get(i).getId() + ",sina_id=" + list.get(i).getId_sina());
		}
		Log.d("debug", name + " commentlist end===============================");
	}
	
}
