/*
 * Sits between the app's screens and two back ends: the network SDK classes and the local
 * NdWeiboDatabase. Most methods call one SDK, catch its checked exceptions by printing the stack
 * trace, and then return null, false, 0 or an empty list. Timeline and comment methods read the
 * cache first and fetch from the network only when it holds too little, using since/max ids as
 * paging anchors. Many of them then re-read the database, so callers get the merged cached view.
 * Bulk refreshes loop over pages until a short page arrives, and a few methods let WeiBoException
 * or every exception reach the caller.
 */
package com.nd.weibo.buss.nd.manager;

import android.content.Context;
import android.util.Log;

import com.nd.weibo.GlobalSetting;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.nd.sdk.NdClassGroupSdk;
import com.nd.weibo.buss.nd.sdk.NdFlowerSdk;
import com.nd.weibo.buss.nd.sdk.NdHiddenLoveSdk;
import com.nd.weibo.buss.nd.sdk.NdLoginSdk;
import com.nd.weibo.buss.nd.sdk.NdPhoteSdk;
import com.nd.weibo.buss.nd.sdk.NdSocietiesSdk;
import com.nd.weibo.buss.nd.sdk.NdTopicSdk;
import com.nd.weibo.buss.nd.sdk.NdTweetSdk;
import com.nd.weibo.buss.nd.sdk.NdUserSdk;
import com.nd.weibo.buss.nd.sdk.NdWeiQunSdk;
import com.nd.weibo.buss.type.At;
import com.nd.weibo.buss.type.AtList;
import com.nd.weibo.buss.type.AttentionUserInfo;
import com.nd.weibo.buss.type.BlackListPerson;
import com.nd.weibo.buss.type.BuyFlowerResult;
import com.nd.weibo.buss.type.ClassGroupInfo;
import com.nd.weibo.buss.type.ClassGroupList;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.CommonFriendInfo;
import com.nd.weibo.buss.type.DisCountInfo;
import com.nd.weibo.buss.type.GeoInfo;
import com.nd.weibo.buss.type.MemberInfo;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.buss.type.PersonMoreInfo;
import com.nd.weibo.buss.type.PersonThirdInfo;
import com.nd.weibo.buss.type.PicCommentInfo;
import com.nd.weibo.buss.type.PicMoreInfo;
import com.nd.weibo.buss.type.PraiseList;
import com.nd.weibo.buss.type.RecommendPersonInfo;
import com.nd.weibo.buss.type.SignResultInfo;
import com.nd.weibo.buss.type.SocietiesInfo;
import com.nd.weibo.buss.type.TopicTweetList;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;
import com.nd.weibo.buss.type.UserList;
import com.nd.weibo.buss.type.WeiQunInfo;
import com.nd.weibo.buss.type.WeiQunList;
import com.nd.weibo.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance, reached through getInstance, so the cache logic and the two SDK
 * objects are shared by every caller.
 */
public class NdWeiboManager {
	/**
	 * The Context from the first getInstance call; it is passed to every SDK call and to each
	 * NdWeiboDatabase.getInstance lookup below.
	 */
	private Context mContext = null;
    /**
     * Built once in the constructor and used for timeline, mention, reply, comment, like and
     * attachment calls; the other SDK classes are called statically.
     */
    private NdTweetSdk mTweetSdk = null;
    /**
     * Built once in the constructor and used for blacklist, follow, profile, recommendation,
     * sign-in and Sina binding calls.
     */
    private NdUserSdk mUserSdk = null;
   
    /**
     * Created lazily by the first getInstance call and never replaced afterwards.
     */
    private static NdWeiboManager _instance = null;
   
    private NdWeiboManager(Context context){
        mContext = context;        
        mTweetSdk = new NdTweetSdk();
        mUserSdk = new NdUserSdk();
    }
   
    /**
     * Only the first call builds the instance; the context argument of every later call is ignored
     * and the first context stays in use.
     */
    public static NdWeiboManager getInstance(Context context){
        if(_instance == null){
            _instance = new NdWeiboManager(context);
        }
        return _instance;
    }
    
    /**
     * Delegates to the database; after this, any method that reads or writes the cache goes
     * through NdWeiboDatabase.getInstance again.
     */
    public void closeDB()
    {
    	NdWeiboDatabase.getInstance(mContext).closeDB();
    }
    
    /**
     * The Sina token is kept only in the local database; these three methods pass straight through
     * to it.
     */
    public Oauth2AccessTokenEx getSinaBind() {
    	return NdWeiboDatabase.getInstance(mContext).getSinaBind();
	}

	public void setSinaBind(Oauth2AccessTokenEx token) {
		NdWeiboDatabase.getInstance(mContext).setSinaBind(token);
	}
	
	public void deleteSinaToken(Oauth2AccessTokenEx token) {
		NdWeiboDatabase.getInstance(mContext).deleteSinaToken(token);
	}
    /*
     * 使用sid登录
     * */
    public boolean loginSid(StringBuilder return_version){
    	// bret keeps false when any listed exception is thrown, so a login that failed to run and
    	// a login the server refused both return false. return_version is passed on unchanged to
    	// NdLoginSdk.loginSid.
    	boolean bret = false;
    	try {
    		bret = NdLoginSdk.loginSid(mContext,return_version);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
    	return bret;
    }
    
    /*
     * 设置版本
     */
    public boolean setVersion(String alumnusVersion){
    	// Same error handling as loginSid: a thrown exception and a refusal both give false.
    	boolean bret = false;
    	try {
    		bret = NdLoginSdk.setVersion(mContext,alumnusVersion);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
    	return bret;
    }
    
    /*
     * 获取公共主页列表,优先取本地的，force为true时强制从网络获取
     */
    public TweetList getPublicTweetList(boolean force , long ts) {

    	try
        {
            // Cache-first read. When force is false and the cache for ts holds at least one tweet,
            // that list is returned and no request is made. Otherwise the newest page is fetched,
            // and only after the fetch succeeds is the cache cleared and refilled.
            NdWeiboDatabase db = NdWeiboDatabase.getInstance(mContext);
            TweetList list = null;
            if(!force)
            {              
                list =  db.getPublicTweetList(ts);
                if(list != null && list.size() > 0)
                {              
                    return list;
                }
            }
            // Long.MAX_VALUE fills the paging-id position where getOldPublicTweetList passes a
            // real tweet id, so this call starts from the top of the list.
            list = mTweetSdk.getPublicTweetList(mContext,ts,Long.MAX_VALUE);
            // The clear runs before the store, so after a fetch the public cache holds only this
            // page and nothing from earlier fetches. A fetch that throws skips both lines and
            // leaves the cache as it was.
            db.clearPublicTweetList();
            db.setPublicTweetList(list);
            return list;
        }
    	catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
        // Reached only through a caught exception; callers must handle null.
        return null;
    }
    
    /*
     * 获取公共主页更多列表
     */
    public TweetList getOldPublicTweetList(long ts , long id) {
           
        try
        {
            // Paging to older public tweets goes to the network only. The result is not written to
            // the cache, so getPublicTweetList(false, ts) still returns only the first page.
            return mTweetSdk.getPublicTweetList(mContext,ts,id); 
        }
    	catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return null;
    } 
    
    
    /*
     * 获取个人微博列表，从网络获取并存入本地
     */
    public TweetList getUserTweetList(long ts , long uid) {
          
        try 
        {
        	// Long.MAX_VALUE as the paging id asks for the newest page of this user's tweets.
        	TweetList list = mTweetSdk.getUserTweetList(mContext,ts,uid,Long.MAX_VALUE);
        	// A full page may leave a gap between the new tweets and the
        	// cached older ones, so the cached list for this uid is cleared first. A shorter page
        	// is added on top of what is already cached.
        	if(list != null && list.size() >= NdTweetSdk.PAGE_SIZE)
        	{
        		//大于一页清除旧数据
        		NdWeiboDatabase.getInstance(mContext).clearUserTweetList(uid);
        	}
        	if(list != null)
        	{
        		NdWeiboDatabase.getInstance(mContext).addUserTweetList(uid, list);
        	}
        	// Returns the page as fetched, not the database view, unlike getOldUserTweetList,
        	// which always re-reads the cache.
        	return list; 
        }
    	catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
        return null;
    }
    
    /*
     * 取个人微博旧列表，本地不够时，从网络拉取
     */
    public TweetList getOldUserTweetList(long ts , long uid , long tweetID){
       // Reads the cached tweets of uid older than tweetID. Fewer than 20 counts as a short page,
       // for example 12 cached older tweets, and triggers a network fill.
       TweetList list = NdWeiboDatabase.getInstance(mContext).getOlderUserTweetList(uid, tweetID);
       if(list == null || list.size() < 20){
    	   TweetList netList = null;
    	   // The last cached tweet of this uid is the anchor. With no cache at all the fetch
    	   // starts from the top (Long.MAX_VALUE); otherwise it asks for tweets below that tweet's
    	   // id, so the fill extends the cache downward.
    	   Tweet lastData = NdWeiboDatabase.getInstance(mContext).getLastUserTweetList(uid);
    	   try { 
    		   if(lastData == null)
    		   {
    			   netList = mTweetSdk.getUserTweetList(mContext,ts,uid,Long.MAX_VALUE);
    		   }
    		   else
    		   {
    			   netList = mTweetSdk.getUserTweetList(mContext,ts,uid,lastData.getId());
    		   } 
    		   // Only a non-null page is added, and nothing is cleared here, so older pages
    		   // accumulate under uid.
    		   if(netList != null)
    		   {
    			   NdWeiboDatabase.getInstance(mContext).addUserTweetList(uid, netList);
    		   } 
    	   }
    	   catch (IllegalStateException e) {
    		   e.printStackTrace();
    	   } catch (UnsupportedEncodingException e) {
    		   e.printStackTrace();
    	   } catch (WeiBoException e) {
    		   e.printStackTrace();
    	   } catch (IOException e) {
    		   e.printStackTrace();
    	   } catch (JSONException e) {
    		   e.printStackTrace();
    	   }  
       } 
       // Always re-reads the cache, even when the fetch threw. A network failure still returns
       // whatever older tweets were cached, possibly null or empty.
       return NdWeiboDatabase.getInstance(mContext).getOlderUserTweetList(uid, tweetID);
    }
    
    
    /*
     * 获取首页微博列表，优先取本地,force 为 true时强制从网络获取
     */
    public TweetList getNewTweetList(boolean force) {
         
    	// Home timeline read that always ends by returning the database view (tweets between 0 and
    	// Long.MAX_VALUE), never the raw network page.
    	TweetList list = null;
    	if(force)
    	{
    		// A forced refresh fetches first and then clears the cache. A fetch that fails throws
    		// before the clear, so the cached home timeline is kept.
    		try {
    			// Page size 20 matches the short-page threshold used below and in getOldTweetList.
    			list = mTweetSdk.getTweetList(mContext, 0, Long.MAX_VALUE, 20);
    			NdWeiboDatabase.getInstance(mContext).clearTweet();
    			NdWeiboDatabase.getInstance(mContext).setTweetList(list);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		// Runs whether the fetch succeeded or not, so a failed forced refresh shows the
    		// previous cache.
    		list = NdWeiboDatabase.getInstance(mContext).getTweetList(0, Long.MAX_VALUE);
    	}
    	else
    	{
    		// Without force, a cache of 20 or more tweets is returned as is; a shorter cache is
    		// topped up with newer tweets.
    		list = NdWeiboDatabase.getInstance(mContext).getTweetList(0, Long.MAX_VALUE);
    		if(list == null || list.size() < 20){		  
    			TweetList netList = null;
    			// Element 0 of the cached list becomes the since id. For example, 5 cached tweets
    			// with the first id 1000 lead to getTweetList(1000, Long.MAX_VALUE). An empty or
    			// null cache uses since id 0.
    			if(list != null && list.size() != 0)
    			{
    				Tweet tweet;
        	        tweet= list.get(0);
        			netList = getNewNetTweetList(tweet.getId());
    			}
    			else
    			{
    				netList = getNewNetTweetList(0);
    			}
    			// netList is never null, because getTweetList returns an empty TweetList on
    			// failure, so a failed fetch stores an empty list here.
    			NdWeiboDatabase.getInstance(mContext).setTweetList(netList); 
    	    }
    		 // Re-read so that the newly stored tweets and the cached ones come back as one list.
    		 list = NdWeiboDatabase.getInstance(mContext).getTweetList(0, Long.MAX_VALUE);
    	}
        return list;
    }
    
    
    /*
     * 取首页旧数据，本地不够时从网络拉取
     */
    public TweetList getOldTweetList(long tweetID) {
           
    	// Cached home tweets with ids up to tweetID. Fewer than 20 triggers a network fill below
    	// the oldest cached tweet.
    	TweetList list = NdWeiboDatabase.getInstance(mContext).getTweetList(0, tweetID);
        if(list == null || list.size() < 20){      
            
        	//find oldest tweet
        	Tweet tweet;
        	tweet= NdWeiboDatabase.getInstance(mContext).getOldestTweet();
        	// With no cached tweet at all, the fill starts from the top (max id Long.MAX_VALUE);
        	// otherwise the oldest cached id is the max id. For example, oldest id 400 gives
        	// getTweetList(0, 400).
        	if(tweet == null)
        	{
        		list = getOldNetTweetList(Long.MAX_VALUE);
        	}
        	else
        	{
        		list = getOldNetTweetList(tweet.getId());
        	}
            
            // The fetched page goes into the same cache that getNewTweetList fills; on failure it
            // is an empty list, not null.
            NdWeiboDatabase.getInstance(mContext).setTweetList(list); 
        }
        
       // The final read uses the caller's tweetID, not the anchor, so the result is the page the
       // caller asked for.
       return NdWeiboDatabase.getInstance(mContext).getTweetList(0, tweetID);
    }
    
    
   /*
    * 获取旧的微博列表，tweetID 是分页的起始
    */
    private TweetList getOldNetTweetList(long tweetID) 
    {
    	// Since id 0 and the given max id: the older-page direction.
    	return getTweetList(0, tweetID);
    }
    
    
    /*
     * 获取新的微博列表，tweetID 是分页的起始ID
     */
    private TweetList getNewNetTweetList(long tweetID ) 
    {
    	// The given since id and Long.MAX_VALUE as max id: the newer-page direction.
    	return getTweetList(tweetID,Long.MAX_VALUE);
    }
    
    /*
     * 根据分页字段获取微博列表，失败时返回空列表
     */
    private TweetList getTweetList(long sinceID,long maxID)
    {
    	// Fixed page size of 20. Unlike most methods here, it returns an empty TweetList instead
    	// of null on failure, so every caller can pass the result to the database without a null
    	// check.
    	try {
            return mTweetSdk.getTweetList(mContext,sinceID,maxID,20);
        } 
    	catch (IllegalStateException e) {
			e.printStackTrace();
	    } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}  
		return new TweetList();
    }
    
    /*
     * 发微博不带图片
     */
    public Tweet postTweet(long myoapid , String body , GeoInfo geoInfo , long time_ms) { 
    	// The text-only form passes null for both image and attachment-location lists.
    	return postTweet(myoapid,body,null,null,geoInfo,time_ms);
    }
    
    /*
     * 发微博带图片
     */
    public Tweet postTweet(long myoapid , String body , ArrayList<String>imagePath,
    		               ArrayList<String>lstAttachLocList,GeoInfo geoInfo , long time_ms) { 
           
        try 
        {
            // The new tweet is cached only when the SDK returns one. It goes into the public list,
            // and also into a topic list when the body contains a topic.
            NdTweet tweet = mTweetSdk.postTweet(mContext,myoapid,body,imagePath,lstAttachLocList,geoInfo,time_ms);
            if(tweet != null)
            {
                NdWeiboDatabase.getInstance(mContext).setPublicTweet(tweet);
                //加入话题列表
                String topic = StringUtil.getMatchTopic(body);
                // getMatchTopic is expected to return a non-null string; a non-empty match files
                // the tweet under that topic for myoapid, so getFollowingTopicList sees it without
                // a fetch.
                if(topic.length()>0)
                {
                    NdWeiboDatabase.getInstance(mContext).setTopicTweetList(new TopicTweetList(myoapid, topic, tweet));
                }
            }
            return tweet;
        }
    	catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}  
        return null;
    }    
    
    /*
     * 转发，0为不带评论转发，1为带评论转发
     */
    public Tweet retweet(long myoapid , long id , String body , int isComment,long time_ms) {
            
    	try 
        { 
    		NdTweet tweet = null;
    		// isComment chooses the SDK call. Any value other than 0 or 1 makes no request and the
    		// method returns null.
    		if(isComment == 0)
    		{
    			tweet = mTweetSdk.retweet(mContext,myoapid,body,id,time_ms);
    		}
    		else if(isComment == 1)
    		{
    			tweet = mTweetSdk.retweetWithComment(mContext,myoapid,body,id,time_ms);
    		}
            // A successful retweet is cached like a new post, and the topic is taken from the
            // retweet's own body.
            if(tweet != null)
            {
                NdWeiboDatabase.getInstance(mContext).setPublicTweet(tweet);
                //加入话题列表
                String topic = StringUtil.getMatchTopic(body);
                if(topic.length()>0)
                {
                    NdWeiboDatabase.getInstance(mContext).setTopicTweetList(new TopicTweetList(myoapid, topic, tweet));
                } 
            }
            return tweet;
        }
    	catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}  
         return null;
    }
    
    
    //拉取新的在我列表，并判断是否有未读的在我
    public boolean hasNewAt(){
    	// The newest cached mention is the since id for the fetch. Its id comes from the tweet it
    	// carries, or from the comment when the tweet is null; with no cache it stays 0.
    	At at = NdWeiboDatabase.getInstance(mContext).getLastAt();
    	long lastID = 0;
    	if(at != null ){
    		if(at.getTweet() != null){
        		
        		lastID = at.getTweet().getId();
        	}
        	else{
        		lastID = at.getComment().getId(); //评论的时候，评论的id是at id
        	}
    	} 
    	// getNewAtList returns null on failure, and that null is still handed to setAtList below.
    	AtList list = getNewAtList(lastID);
    	// More than 20 new mentions means the fetched page may not reach the cached ones, so the
    	// cache is cleared first. Exactly 20 does not clear; for example, 25 new mentions replace
    	// the cache while 20 are added on top.
    	if(list != null && list.size() > 20){
    		//大于20清除旧数据
    		NdWeiboDatabase.getInstance(mContext).clearAt();
    	}
    	NdWeiboDatabase.getInstance(mContext).setAtList(list);
    	// The unread answer comes from the database after the store, so it covers both the new and
    	// the cached mentions.
    	return NdWeiboDatabase.getInstance(mContext).HasNotReadAtList();
    }
    //获取在我列表，优先取本地，force为true时强制从网络获取
	public AtList getAtList(boolean force) {
		// Cache-first: without force, a non-empty cache read from the top is returned with no
		// request.
		AtList list = null;
		if(!force) {
			list = NdWeiboDatabase.getInstance(mContext).getAtList(Long.MAX_VALUE);
			if(list != null && list.size() > 0) return list;
		}
		// Resolves to the private getAtList(long) overload, the newest page; a successful page
		// goes through updateAtList, not setAtList as in hasNewAt.
		list = getAtList(Long.MAX_VALUE);
		if(list != null) {
			NdWeiboDatabase.getInstance(mContext).updateAtList(list);
		}
		return list;
	}
	
	public AtList getOldAtList(long minID) {
		AtList atlist = null;
		// Cached mentions at or below minID are used when present; the network is asked only when
		// there are none.
		atlist = NdWeiboDatabase.getInstance(mContext).getAtList(minID);
		try {
			if (atlist == null || atlist.size() == 0) {
				// The fetched older mentions are returned but not written to the cache. Failure
				// leaves atlist as the empty or null cache result.
				atlist = mTweetSdk.getOldAtList(mContext,minID);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return atlist;
	}

	/* 
	 * 获取在我列表
	 */
	private AtList getAtList(long maxID) {

		// Null on any caught exception; getAtList(boolean) checks for it before storing.
		try {
			return mTweetSdk.getAtList(mContext, maxID);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		 
		return null;
	}
	
	/* 
	 * 获取新的在我列表
	 */
	private AtList getNewAtList(long sinceID) {
		// sinceID 0 is what hasNewAt passes when nothing is cached. Null on failure.
		try {
			return mTweetSdk.getNewAtList(mContext, sinceID);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		 
		return null;
	}
    
    //拉取新的回复我列表，并判断是否有未读的回复
    public boolean hasNewReply(){
    	// Same pattern as hasNewAt: the newest cached reply id is the since id (0 with no cache).
    	// More than 20 new replies clears the reply cache first, and the unread flag is read from
    	// the database afterwards.
    	long lastID = 0;
    	Comment comment = NdWeiboDatabase.getInstance(mContext).getLastReply();
    	if(comment != null){
    		lastID = comment.getId();
    	}
    	CommentList list = getNewReplyList(lastID);
        if(list != null && list.size() > 20){
        	//大于20清除旧数据
    		NdWeiboDatabase.getInstance(mContext).clearReply();
    	}
        NdWeiboDatabase.getInstance(mContext).setReplyList(list);
    	return NdWeiboDatabase.getInstance(mContext).HasNotReadCommentList();
    }
    
    
    /*
     * 获取回复我列表，force为true时先从网络拉取新的回复；本地为空时从网络获取
     */
    public CommentList getReplyList(boolean force) {
        
        // With force, new replies are pulled and stored first, using the same clear-above-20 rule
        // as hasNewReply.
        if(force){
        	long lastID = 0;
        	Comment comment = NdWeiboDatabase.getInstance(mContext).getLastReply();
        	if(comment != null){
        		lastID = comment.getId();
        	}
        	CommentList list = getNewReplyList(lastID);
            if(list != null && list.size() > 20){
            	//大于20清除旧数据
        		NdWeiboDatabase.getInstance(mContext).clearReply();
        	}
            NdWeiboDatabase.getInstance(mContext).setReplyList(list);
        }
        // The cache is then read from the top whether or not force was set, so a forced call
        // returns the merged database view.
        CommentList list = NdWeiboDatabase.getInstance(mContext).getReplyList(Long.MAX_VALUE);
        // An empty cache falls back to a full fetch from id 0; that network list is returned
        // directly and may be null when the fetch failed.
        if(list == null || list.size() == 0){
        	list = getNewReplyList(0);
        	NdWeiboDatabase.getInstance(mContext).setReplyList(list);
        }
        return list;
    }
    
    /*
     * 本地没有时，从网络补取
     */
    public CommentList getOldReplyList(long ts , long id) {
    	 
    	// Cached replies for the paging id come first; only an empty result goes to the network,
    	// and the fetched page is not stored. ts is used only for the network call.
    	CommentList list = NdWeiboDatabase.getInstance(mContext).getReplyList(id);
    	try {
			if(list == null || list.size() ==0){
				
				list = mTweetSdk.getOldReplyList(mContext,ts,id);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		} 
        return list;
    }    
    /*
     * 获取新的回复列表 id是起始id
     */
    private CommentList getNewReplyList(long id) {
       
    	// Null on failure, which hasNewReply and getReplyList still pass on to setReplyList.
    	try {
			return mTweetSdk.getNewReplyList(mContext,id);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		} 
		 
		return null;
    }    
    
   /*
    * 获取微博的最新评论列表，优先取本地
    */
    public CommentList getNewCommentList(long id) {
         
    	// Returns the cached comments of tweet id when any exist; otherwise the newest page is
    	// fetched, which getCommentList also writes to the cache.
    	CommentList list = NdWeiboDatabase.getInstance(mContext).getCommentList(id, 0, Long.MAX_VALUE);
    	if(list == null || list.size() == 0)
    	{
    		list = getCommentList(id,Long.MAX_VALUE);
    	}
        
        return list;
    }
    
    /*
     * 获取老的评论列表，以maxid为起始
     */
    public CommentList getOldCommentList(long id,long maxID) {
           
    	// Cached comments of tweet id up to maxID. Fewer than 20 triggers a fetch below the oldest
    	// cached comment of that tweet, or from the top when none is cached.
    	CommentList list = NdWeiboDatabase.getInstance(mContext).getCommentList(id, 0, maxID);
        if(list == null || list.size() < 20){
       
        	//find oldest comment
        	Comment oldestComment = null;
        	oldestComment = NdWeiboDatabase.getInstance(mContext).getOldestComment(id);
        	if(oldestComment == null)
        	{
        		// The return value is not used; this call matters only because getCommentList
        		// writes a non-empty page to the cache, which the re-read below picks up.
        		getCommentList(id,Long.MAX_VALUE);
        	}
        	else
        	{
        		getCommentList(id,oldestComment.getId());
        	}
        	// The re-read uses the caller's maxID, so the result is never taken straight from the
        	// network.
        	list = NdWeiboDatabase.getInstance(mContext).getCommentList(id, 0, maxID);
        }
        
        return list;
    }
    
    /*
     * 根据微博id 和 分页字段获取评论列表
     */
    private  CommentList getCommentList(long id,long maxID ) {
        try {
        	// maxID is the paging anchor: Long.MAX_VALUE for the newest page, or an oldest cached
        	// comment id for older ones.
        	CommentList commentList = mTweetSdk.getCommentList(mContext,id,maxID);
        	// Empty or null pages are not stored; the return can be an empty list on success or
        	// null after a caught exception.
        	if(commentList != null && commentList.size() > 0)
        	{
        		NdWeiboDatabase.getInstance(mContext).setCommentList(commentList);
        	}
        	return commentList;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		} 
		return null;
    }    
    
    
    /*
     * 删除微博
     */
    public boolean deleteTweet(long tweetid ) { 
         
        try {
        	// The network delete runs first; the local row goes only if it returned without
        	// throwing, so true means neither step threw.
        	mTweetSdk.deleteTweet(mContext,tweetid);
        	NdWeiboDatabase.getInstance(mContext).deleteTweet(tweetid);
        	return true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return false;
    }
    
    /*
     * 删除评论
     */
     public boolean deleteComment(long commentid ) {
        
         try {
        	 // Same order as deleteTweet: the server first, then the cached comment.
        	 mTweetSdk.deleteComment(mContext,commentid);
        	 NdWeiboDatabase.getInstance(mContext).deleteComment(commentid);
         	return true;
 		} catch (IllegalStateException e) {
 			e.printStackTrace();
 		} catch (UnsupportedEncodingException e) {
 			e.printStackTrace();
 		} catch (WeiBoException e) {
 			e.printStackTrace();
 		} catch (IOException e) {
 			e.printStackTrace();
 		} catch (JSONException e) {
 			e.printStackTrace();
 		} 
 		return false;
     }
     
     /*
      * 发表评论
      */
      public Comment postComment(long myoapid , long tweetID , String content ,long time_ms) {
           
         try {
	 		// The SDK takes the content before the tweet id. The new comment is not added to the
	 		// cache, so getNewCommentList keeps showing the cached list until it is fetched again.
	 		return mTweetSdk.postComment(mContext,myoapid,content,tweetID,time_ms);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
 		return null;
      }
      
      /*
       * 回复评论，与发表评论使用同一接口
       */
      public Comment replyComment(long myoapid , long tweetID , String content,long time_ms) {
            
    	  // Same call as postComment, so a reply is posted as an ordinary comment on tweetID.
    	  return postComment(myoapid, tweetID, content,time_ms);
       }
       
      /*
       * 增加黑名单
       */
      public boolean addToBlackList(long uid,long containerID){
    	  boolean bret = false;
          try {
          	// The SDK fills idlist with ids for the added entries; these are copied into the
          	// BlackListPerson objects after a successful call.
          	ArrayList<Integer> idlist = new ArrayList<Integer>();
          	ArrayList<BlackListPerson> uidlist = new ArrayList<BlackListPerson>();
          	BlackListPerson person = new BlackListPerson();
          	person.uid = uid;
          	uidlist.add(person);
          	bret = mUserSdk.addToBlackList(mContext,uidlist,containerID,idlist);
          	if(bret == true)
          	{           		 
          		// Pairs persons and ids by index and stops at the shorter list. For example, one
          		// person and idlist [77] gives person.id = 77, status 1, and myoapid set to the
          		// current uid. An empty idlist assigns nothing.
          		for(int i=0,j=0;i<uidlist.size() && j < idlist.size();i++,j++)
          		{
          			uidlist.get(i).id = idlist.get(j);
          			uidlist.get(i).status = 1;
          			uidlist.get(i).myoapid = GlobalSetting.getUid(mContext);
          		}
          		// Only the user's own blacklist (containerID 0) is mirrored locally; entries of
          		// other containers are not stored.
          		if(containerID == 0) {
          			//自己的黑名单需要存本地数据库
          			NdWeiboDatabase.getInstance(mContext).setBlackList(uidlist);
          		}
          		
          	}  
          } catch (IllegalStateException e) {
  			e.printStackTrace();
  		} catch (UnsupportedEncodingException e) {
  			e.printStackTrace();
  		} catch (IOException e) {
  			e.printStackTrace();
  		} catch (JSONException e) {
  			e.printStackTrace();
  		} catch (WeiBoException e) {
  			e.printStackTrace();
  		} 
          return bret;
      }
      
      /*
       * 删除黑名单
       */
      public boolean delFromBlackList(long uid,long containerID){
    	  boolean bret = false;
          try {
          	ArrayList<Integer> idlist = new ArrayList<Integer>();
          	ArrayList<BlackListPerson> uidlist = new ArrayList<BlackListPerson>();
          	BlackListPerson person = new BlackListPerson();
          	person.uid = uid;
          	uidlist.add(person);
          	// Same flow as addToBlackList, but each returned entry gets status 0 and is written
          	// with setBlackList rather than deleted, so the stored status records the removal.
          	bret = mUserSdk.delFromBlackList(mContext,uidlist,containerID,idlist);
          	if(bret == true)
          	{
          		for(int i=0,j=0;i<uidlist.size() && j < idlist.size();i++,j++)
          		{
          			uidlist.get(i).id = idlist.get(j);
          			uidlist.get(i).status = 0;
          			uidlist.get(i).myoapid = GlobalSetting.getUid(mContext);
          		}
          		if(containerID == 0) {
          			//自己的黑名单需要存本地数据库
          			NdWeiboDatabase.getInstance(mContext).setBlackList(uidlist);
          		}
          		
          	} 
          } catch (IllegalStateException e) {
  			e.printStackTrace();
  		} catch (UnsupportedEncodingException e) {
  			e.printStackTrace();
  		} catch (IOException e) {
  			e.printStackTrace();
  		} catch (JSONException e) {
  			e.printStackTrace();
  		} catch (WeiBoException e) {
  			e.printStackTrace();
  		}            
          return bret;
      }
     
      /*
       * 更新黑名单列表，不管是自己（contanerid=0）还是合集（containerid!=0）
       * localPageLen: 0 从头获取，1 获取比本地更旧的，2 获取比本地更新的
       */
      public ArrayList<BlackListPerson> getBlackListFromNet(long containerID,int pagesize,int pageno, int localPageLen){        
    	  ArrayList<BlackListPerson> listResult = null;
    	  // Mode 1 sends the smallest locally stored blacklist id as id_max (older entries), mode 2
    	  // the largest one as id_min (newer entries). Modes 0 and any other value send two empty
    	  // strings. The local min and max are read for the current user's uid, whatever
    	  // containerID is.
    	  switch(localPageLen){
    	  case 0:
    		  {
	    		  try {
					listResult = mUserSdk.getBlackListFromNet(mContext,containerID,pagesize,pageno,"","");
	    		} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (WeiBoException e) {
					e.printStackTrace();
				}
    		  }
    		   break;
    	  case 1:
    		  { 
	    		  try {
					listResult = mUserSdk.getBlackListFromNet(mContext,containerID,pagesize,pageno,String.valueOf(NdWeiboDatabase.getInstance(mContext).getBlackListMinID(GlobalSetting.getUid(mContext))),"");
	    		} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (WeiBoException e) {
					e.printStackTrace();
				}
    		  }
    		  break;
    	  case 2:
    		  {
				try {
					listResult = mUserSdk.getBlackListFromNet(mContext,containerID,pagesize,pageno,"",String.valueOf(NdWeiboDatabase.getInstance(mContext).getBlackListMaxID(GlobalSetting.getUid(mContext))));
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (WeiBoException e) {
					e.printStackTrace();
				}
    		  }
    		   break;
    	  default:
    		  {
	    		  try {
					listResult = mUserSdk.getBlackListFromNet(mContext,containerID,pagesize,pageno,"","");
	    		} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (WeiBoException e) {
					e.printStackTrace();
				} 
    		  }
    		   break;
    	  }        
          // Only the own blacklist (containerID 0) is stored, and only when the page is non-empty;
          // the page is returned either way, or null after a caught exception.
          if(containerID==0) {
          	//自己的黑名单需要存本地数据库
          	if(listResult != null && listResult.size() > 0) {
          		NdWeiboDatabase.getInstance(mContext).setBlackList(listResult); 
          	}
          }          
          return listResult;
      }  
      
      /*
       * 获取本地黑名单列表
       */
      public ArrayList<BlackListPerson> getMyBlackListFromLocal(){
    	  return NdWeiboDatabase.getInstance(mContext).getBlackList(GlobalSetting.getUid(mContext));
      }
      
      /*
       * 整体刷新我的黑名单,靠本地是不是有数据的方式来区分是第一页加载还是翻下一页
       */
      public void updateMyBlackListFromNet(){
    	  ArrayList<BlackListPerson> listResult = null;
    	  ArrayList<BlackListPerson> listLocal = getMyBlackListFromLocal();
    	  // Mode 2 (newer than the local maximum) when anything is cached locally, otherwise mode
    	  // 0 from the start.
    	  int localPageLen = (listLocal != null && listLocal.size() > 0)?2:0;
    	  // Pages of 20 from page 1 until a page is null or not full. For example, 45 new entries
    	  // arrive as 20, 20 and 5 over three calls. In mode 2 each call re-reads the local
    	  // maximum id, which the previous page has just raised.
    	  for(int i=1;;i++){
    		  listResult = getBlackListFromNet(0,20,i,localPageLen);   
              if(listResult == null || listResult.size() != 20) {
            	  break;
              }
    	  }  
    	  return;  
      }
      
      /*
       * 检查uid是否是合集或者我的黑名单
       */
      public boolean checkUidIsBlackList(long uid){
    	  // Checked against the local database for the current uid only; no request is made, so it
    	  // reflects the last stored blacklist.
    	  return NdWeiboDatabase.getInstance(mContext).checkUidIsBlackList(uid, GlobalSetting.getUid(mContext));
      }
      
      /*
       * 获取合集列表,从本地
       */
      public ArrayList<SocietiesInfo> getSocietiesFromLocal(int flag){
    	  // An empty name prefix is what this method passes; searchSocietiesFromLocal passes the
    	  // caller's prefix to the same query.
    	  return NdWeiboDatabase.getInstance(mContext).getSocietiesInfoList(flag,"");
      }
    
      public ArrayList<SocietiesInfo> searchSocietiesFromLocal(int flag,String socieNamePre){
    	  return NdWeiboDatabase.getInstance(mContext).getSocietiesInfoList(flag,socieNamePre);
      }
      
      /*
       * 全量更新合集列表，出错时保留本地列表
       */
      public void updateAllSocietiesFromNet(){
    	  ArrayList<SocietiesInfo> listResult = null;
    	  ArrayList<SocietiesInfo> alllist = new ArrayList<SocietiesInfo>();
    	  int page = 1;
    	  // Pages of 30 are gathered in memory and written in one call after the loop. For
    	  // example, 65 collections arrive as 30, 30 and 5 and are written as 65; a null page ends
    	  // the loop and writes what was gathered so far, possibly nothing.
    	  while(true){
    		  try { 
    				listResult =  NdSocietiesSdk.getAllSocieties(mContext, 30, page, 0);
    		   } catch (IllegalStateException e) {
    			e.printStackTrace();
    			// On an exception the method returns at once and the stored list is left as it
    			// was.
    			return;
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    				return;
    			} catch (IOException e) {
    				e.printStackTrace();
    				return;
    			} catch (JSONException e) {
    				e.printStackTrace();
    				return;
    			} catch (WeiBoException e) {
    				e.printStackTrace();
    				return;
    			}
    		  if(listResult == null) {
    			  break;
    		  }
    		  alllist.addAll(listResult); 
    		  if(listResult.size() != 30) {
    			  break;
    		  }
    		  page++;
    	  }
    	  NdWeiboDatabase.getInstance(mContext).setSocietiesInfoList(alllist);   
      }
      
      /*
       * 退合集
       */
      public boolean quitSocieties(long sid){
    	  boolean bret = false;
          try {
        	 // The local row is changed only when the server call returns true.
        	 bret =  NdSocietiesSdk.quitSocieties(mContext, sid);
        	 if(bret == true) {
        		  NdWeiboDatabase.getInstance(mContext).quitSociety(sid); 
        	 }
         } catch (IllegalStateException e) {
 			e.printStackTrace();
 			} catch (UnsupportedEncodingException e) {
 				e.printStackTrace();
 			} catch (IOException e) {
 				e.printStackTrace();
 			} catch (JSONException e) {
 				e.printStackTrace();
 			} catch (WeiBoException e) {
 				e.printStackTrace();
 			}  
         return bret;
      }
      
      /*
       * 获取合集成员 从网络
       */
      public ArrayList<MemberInfo> getSocietyMembers(long sid){
    	  ArrayList<MemberInfo> alllist = new ArrayList<MemberInfo>();
          try {
        	  ArrayList<MemberInfo> listResult = null;
        	  // Pages of 30 from page 1 until a short or null page. alllist sits outside the try,
        	  // so an exception midway still returns the members collected so far. Nothing is
        	  // cached.
        	  for(int i=1;;i++){
        		  listResult = NdSocietiesSdk.getSocietyMembers(mContext, 30, i, sid);
        		  if(listResult != null ){
        			  alllist.addAll(listResult); 
        		       if(listResult.size() < 30) {
        		    	  break;
        		       }  
        		  }
        		  else {//如果中途失败 则停止
        			  break;
        		  }    		  
        	  }
         } catch (IllegalStateException e) {
 			e.printStackTrace();
     	  } catch (UnsupportedEncodingException e) {
 			e.printStackTrace();
     	  } catch (IOException e) {
     			e.printStackTrace();
     	  } catch (JSONException e) {
     			e.printStackTrace();
     	  } catch (WeiBoException e) {
 			e.printStackTrace();
     	  }  
         return alllist;
      }
      
      /*
       * 第三方信息
       */
      public PersonThirdInfo getPersonThirdInfo(long uid){
    	  PersonThirdInfo info = null;
    	  try {
    		  // Network only: null after a caught exception or when the SDK returns none.
    		  info = mUserSdk.getPersonThirdInfo(mContext,uid);
    	  } catch (IllegalStateException e) {
				e.printStackTrace();
		  } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		  } catch (IOException e) {
				e.printStackTrace();
		  } catch (JSONException e) {
				e.printStackTrace();
		  } catch (WeiBoException e) {
				e.printStackTrace();
		  }  
    	  return info;
      }
      
      /*
       * 修改第三方信息
       */
      public boolean changePersonThirdInfo(PersonThirdInfo info){
    	  boolean bret = false;
    	  try {
    		  // This overload takes the info object, the next one a JSONObject; both return false
    		  // on caught exceptions.
    		  bret = mUserSdk.changePersonThirdInfo(mContext,info);
    	  } catch (IllegalStateException e) {
				e.printStackTrace();
		  } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		  } catch (IOException e) {
				e.printStackTrace();
		  } catch (JSONException e) {
				e.printStackTrace();
		  } catch (WeiBoException e) {
				e.printStackTrace();
		  }  
    	  return bret;
      }
      /*
       * 修改第三方信息
       */
      public boolean changePersonThirdInfo(JSONObject info){
    	  boolean bret = false;
    	  try {
    		  bret = mUserSdk.changePersonThirdInfo(mContext,info);
    	  } catch (IllegalStateException e) {
				e.printStackTrace();
		  } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		  } catch (IOException e) {
				e.printStackTrace();
		  } catch (JSONException e) {
				e.printStackTrace();
		  } catch (WeiBoException e) {
				e.printStackTrace();
		  }  
    	  return bret;
      }
      
      /*
       * 关注
       */
      public boolean follow(long uid) throws WeiBoException{
    	  // Wraps the single uid in a one-element list for the batch call.
    	  ArrayList<Long> uidlist = new ArrayList<Long>();
    	  uidlist.add(uid);
    	  return follow(uidlist);
      }
      
      /*
       * 批量关注 自己关注成功后需要存本地数据库
       */
      public boolean follow(ArrayList<Long> uidlist) throws WeiBoException{
    	  boolean bret = false;
          try {         	 
        	 // The SDK fills list with the affected users; on success they are stored under the
        	 // current uid. WeiBoException is not caught here and reaches the caller, while the
        	 // other exceptions give false.
        	 ArrayList<AttentionUserInfo> list = new ArrayList<AttentionUserInfo>();
        	 bret =  mUserSdk.follow(mContext,uidlist,list);
        	 if(bret == true) {        		
              	NdWeiboDatabase.getInstance(mContext).setAttentionUserList(list,GlobalSetting.getUid(mContext));
        	 }
         } catch (IllegalStateException e) {
 			e.printStackTrace();
 			} catch (UnsupportedEncodingException e) {
 				e.printStackTrace();
 			} catch (IOException e) {
 				e.printStackTrace();
 			} catch (JSONException e) {
 				e.printStackTrace();
 			} 
         return bret;
      }
      
      /*
       * 取消关注
       */
      public boolean unFollow(long uid) throws WeiBoException{
    	  // Wraps the single uid in a one-element list for the batch call.
    	  ArrayList<Long> uidlist = new ArrayList<Long>();
    	  uidlist.add(uid);
    	  return unFollow(uidlist);
      }
      
      /*
       * 批量取消关注 成功后更新本地数据库
       */
      public boolean unFollow(ArrayList<Long> uidlist) throws WeiBoException{
    	  boolean bret = false;
          try {         	 
        	 ArrayList<AttentionUserInfo> list = new ArrayList<AttentionUserInfo>();
        	 // Same flow as follow: the records returned by the SDK are written with
        	 // setAttentionUserList, and WeiBoException reaches the caller.
        	 bret =  mUserSdk.unFollow(mContext,uidlist,list);
        	 if(bret == true) {  
              	NdWeiboDatabase.getInstance(mContext).setAttentionUserList(list,GlobalSetting.getUid(mContext));
        	 }
         } catch (IllegalStateException e) {
 			e.printStackTrace();
 			} catch (UnsupportedEncodingException e) {
 				e.printStackTrace();
 			} catch (IOException e) {
 				e.printStackTrace();
 			} catch (JSONException e) {
 				e.printStackTrace();
 			} 
         return bret;
      }
      
      /*
       * 获取关注和粉丝列表,从网络上
       */
      public ArrayList<AttentionUserInfo> getAttentionListFromNet(int attentype,long uid,int pagesize,int pageno,int localPageLen){  
    	  ArrayList<AttentionUserInfo> listResult = null;
    	  // attentype 1 asks for the following list and any other value for followers. Mode 1
    	  // sends the local minimum id as the last string argument and mode 2 the local maximum as
    	  // the first. These positions are the reverse of getBlackListFromNet. The local bounds
    	  // are read per attentype, whatever uid is.
    	  switch(localPageLen){
    	  case 0:
    		  {
    			  try {
    				  if(attentype == 1) {
    					  listResult = mUserSdk.getFollowingList(mContext,uid,pagesize,pageno,"","");
    				  }
    				  else {
    					  listResult = mUserSdk.getFollowerList(mContext,uid,pagesize,pageno,"",""); 
    				  }
 	    		  } catch (IllegalStateException e) {
 					e.printStackTrace();
 				  } catch (UnsupportedEncodingException e) {
 					e.printStackTrace();
 				  } catch (IOException e) {
 					e.printStackTrace();
 				  } catch (JSONException e) {
 					e.printStackTrace();
 				  } catch (WeiBoException e) {
 					e.printStackTrace();
 				  }
    		  } 
    		  break;
    	  case 1:
    		  {
    			  try {
	    			  if(attentype == 1) {
						listResult = mUserSdk.getFollowingList(mContext,uid,pagesize,pageno,"",String.valueOf(NdWeiboDatabase.getInstance(mContext).getAttentionUserListMinID(attentype)));
	    			  }
	    			  else {
	    				listResult = mUserSdk.getFollowerList(mContext,uid,pagesize,pageno,"",String.valueOf(NdWeiboDatabase.getInstance(mContext).getAttentionUserListMinID(attentype))); 
	    			  }
	    		  } catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (WeiBoException e) {
					e.printStackTrace();
				}
    		  }
    		  break;
    	  case 2:
    		  {
				try {
					if(attentype == 1) {
						listResult = mUserSdk.getFollowingList(mContext,uid,pagesize,pageno,String.valueOf(NdWeiboDatabase.getInstance(mContext).getAttentionUserListMaxID(attentype)),"");
					}
					else {
						listResult = mUserSdk.getFollowerList(mContext,uid,pagesize,pageno,String.valueOf(NdWeiboDatabase.getInstance(mContext).getAttentionUserListMaxID(attentype)),"");
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (WeiBoException e) {
					e.printStackTrace();
				}
    		  }
    		  break;
    	  default:
    		  {
	    			  try {
	    				  if(attentype == 1) {
	   					      listResult = mUserSdk.getFollowingList(mContext,uid,pagesize,pageno,"","");
	    				  }
	    				  else {
	    					  listResult = mUserSdk.getFollowerList(mContext,uid,pagesize,pageno,"","");  
	    				  }
	     		  } catch (IllegalStateException e) {
	 					e.printStackTrace();
	 				  } catch (UnsupportedEncodingException e) {
	 					e.printStackTrace();
	 				  } catch (IOException e) {
	 					e.printStackTrace();
	 				  } catch (JSONException e) {
	 					e.printStackTrace();
	 				  } catch (WeiBoException e) {
	 					e.printStackTrace();
	 				  } 
    		  } 
    		  break;
    	  }
          // Pages are cached only when uid is the current user and the page is non-empty; pages
          // for anyone else are just returned.
          if(uid==GlobalSetting.getUid(mContext)) {
          	//存本地数据库 
          	if(listResult != null && listResult.size() > 0) {
          		NdWeiboDatabase.getInstance(mContext).setAttentionUserList(listResult,GlobalSetting.getUid(mContext)); 
          	}
          }          
          return listResult;
      }
      
      public ArrayList<AttentionUserInfo> getFollowingList(){
    	  // attentype 1 is the following list here, matching the getFollowingList branch in
    	  // getAttentionListFromNet; 2 is the follower list.
    	  return NdWeiboDatabase.getInstance(mContext).getAttentionUserList(1,false,false,0,0);
      }
      
      public ArrayList<AttentionUserInfo> getFollowerList(){
    	  return NdWeiboDatabase.getInstance(mContext).getAttentionUserList(2,false,false,0,0);
      }
      
      public ArrayList<AttentionUserInfo> searchFollowingList(String namePre){
    	  return NdWeiboDatabase.getInstance(mContext).searchAttentionUserList(1,namePre,false,0,0);
      }
      
      public ArrayList<AttentionUserInfo> searchFollowingList(int gender){
    	  return NdWeiboDatabase.getInstance(mContext).searchAttentionUserList(1,gender);
      }
      
      /*
       * 随机获取指定数量的我关注的列表
       */
      public ArrayList<AttentionUserInfo> getAtListByRand(int count){
    	  // Same query as getFollowingList but with both flags set and count passed through.
    	  return NdWeiboDatabase.getInstance(mContext).getAttentionUserList(1,true,true,count,0);
      }
      
      /*
       * 整体刷新我的关注或者粉丝 ,需要靠本地数据库有没有数据来标识是第一页加载 还是 下一页
       */
      public void updateMyAttentionUserList(int attentype){
    	  ArrayList<AttentionUserInfo> listResult = null;
    	  // An empty local list for attentype selects mode 0, otherwise mode 2. Pages of 20 are
    	  // then pulled until a page is null or not full, each stored by getAttentionListFromNet
    	  // since the uid is the current user's.
    	  ArrayList<AttentionUserInfo> listLocal = NdWeiboDatabase.getInstance(mContext).getAttentionUserList(attentype,true,false,0,0);
    	  int localPageLen = (listLocal != null && listLocal.size() > 0)?2:0;
    	  for(int i=1;;i++){
    		  listResult = getAttentionListFromNet(attentype,GlobalSetting.getUid(mContext),20,i,localPageLen);   
              if(listResult == null || listResult.size() != 20) {
            	  break;
              }
    	  }  
      }
      
      /*
       * 检查UID是否在我的关注列表
       */
      public boolean checkUidIsMyFolling(long uid){
    	  // Local check against the following list (type 1) only.
    	  return  NdWeiboDatabase.getInstance(mContext).checkUidIsInAttention(uid,1);
      }
      
      /*
       * 获取优惠活动列表
       */
      public ArrayList<DisCountInfo> getDisCount(){
    	  ArrayList<DisCountInfo> list = null;
    	  try {
				// Null after a caught exception.
				list = NdFlowerSdk.getDisCount(mContext);
		  } catch (IllegalStateException e) {
				e.printStackTrace();
		  } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		  } catch (IOException e) {
				e.printStackTrace();
		  } catch (JSONException e) {
				e.printStackTrace();
		  } catch (WeiBoException e) {
				e.printStackTrace();
		  } 
		  return list;
      }
      
      /*
       * 买花
       */
      public BuyFlowerResult buyFlower(int number) throws WeiBoException{
    	  BuyFlowerResult bfresult = null;
    	  try {
				// NumberFormatException is caught as well, and WeiBoException is left to reach the
				// caller; null means a caught failure.
				bfresult = NdFlowerSdk.buyFlower(mContext,number);
		  }catch (NumberFormatException e) {
			  e.printStackTrace();
		  }catch (IllegalStateException e) {
				e.printStackTrace();
		  } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		  } catch (IOException e) {
				e.printStackTrace();
		  } catch (JSONException e) {
				e.printStackTrace();
		  } 
		  return bfresult;
      }
      
      /*
       * 获取随机推荐用户
       */
      public  ArrayList<RecommendPersonInfo> getRecommend(){
    	    ArrayList<RecommendPersonInfo> recpersonlist = null;
         	try {
               // Network only; null after a caught exception.
               recpersonlist = mUserSdk.getRecommend(mContext);
         	} catch (IllegalStateException e) {
    		    e.printStackTrace();
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (JSONException e) {
    			e.printStackTrace();
    		} catch (WeiBoException e) {
    			e.printStackTrace();
    		}   
    		return recpersonlist;
      }
      
      /*
       * 获取共同好友
       */
      public ArrayList<CommonFriendInfo> getCommonFriend(int pageno, int pagesize){
    	    ArrayList<CommonFriendInfo> cfilist = null;
       	    try {
       		  // Network only; pageno and pagesize are passed straight through.
       		  cfilist = mUserSdk.getCommonFriend(mContext,pageno,pagesize);
     		} catch (IllegalStateException e) {
     			e.printStackTrace();
     		} catch (UnsupportedEncodingException e) {
     			e.printStackTrace();
     		} catch (IOException e) {
     			e.printStackTrace();
     		} catch (JSONException e) {
     			e.printStackTrace();
     		} catch (WeiBoException e) {
     			e.printStackTrace();
     		} 
    		return cfilist;
      }
      
      /*
       * 签到
       */
      public SignResultInfo sign() throws WeiBoException{
    	  SignResultInfo ret = null;
    	  try {
    		  // WeiBoException reaches the caller; other failures give null.
    		  ret = mUserSdk.sign(mContext);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	  return ret;
      }
      
      /*
       * 获取用户详细信息
       */
      public PersonMoreInfo getPersonMoreInfo(long uid) {
    	    PersonMoreInfo personinfo = null;
          	try {
          		// Network only; no profile is cached here.
          		personinfo = mUserSdk.getPersonMoreInfo(mContext,uid);
        	} catch (IllegalStateException e) {
        		e.printStackTrace();
    		}catch (UnsupportedEncodingException e) {
        			e.printStackTrace();
    		}catch (IOException e) {
        			e.printStackTrace();
    		}catch (JSONException e) {
        			e.printStackTrace();
    		}catch (WeiBoException e) {
    			e.printStackTrace();
    		}
          	return personinfo; 
      }
      
      /*
       * 送花
       */
      public int sendFlower(long tuid ,int number) throws WeiBoException{
    	  int ret = 0;
    	  try {
			// Returns 0 after a caught IOException, URISyntaxException or JSONException;
			// WeiBoException reaches the caller.
			ret = NdFlowerSdk.sendFlower(mContext,tuid,number);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	  return ret;
      }
      
      /*
       * 加图片评论
       */
      public PicCommentInfo addPhotoComment(String pid,String comment){
    	  PicCommentInfo pci = null;
    	  try {
			// The photo methods below call NdPhoteSdk directly and cache nothing; failures give
			// null or false.
			pci = NdPhoteSdk.addPhotoComment(mContext, pid, comment);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
    	  return pci;
      }
      
      /*
       * 某张图片评论列表
       */
      public ArrayList<PicCommentInfo> getPhotoComment(String pid, int pagesize, int pageno,String tmin,String tmax){
    	    ArrayList<PicCommentInfo> alllist = null;
    	    try {
			alllist = NdPhoteSdk.getPhotoComment(mContext, pid, pagesize, pageno, tmin, tmax);
		  } catch (IllegalStateException e) {
			e.printStackTrace();
		  } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		  } catch (IOException e) {
			e.printStackTrace();
		  } catch (JSONException e) {
			e.printStackTrace();
		  } catch (WeiBoException e) {
			e.printStackTrace();
		  }
    	    return alllist;
      }
      
      /*
       * 删除图片
       */
      public boolean delPhoto(String pid){
    	  boolean bret = false;
    	  try {
			bret = NdPhoteSdk.delPhoto(mContext, pid);
		  } catch (IllegalStateException e) {
			e.printStackTrace();
		  } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		  } catch (IOException e) {
			e.printStackTrace();
		  } catch (JSONException e) {
			e.printStackTrace();
		  } catch (WeiBoException e) {
			e.printStackTrace();
		  }
    	  return bret;
      }
      
      /*
       * 获取图片信息
       */
      public ArrayList<PicMoreInfo> getPhotoInfo(ArrayList<String>pidlist){
    	  ArrayList<PicMoreInfo> alllist = null;
    	  try {
			alllist = NdPhoteSdk.getPhotoInfo(mContext, pidlist);
		  } catch (IllegalStateException e) {
			e.printStackTrace();
		  } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		  } catch (IOException e) {
			e.printStackTrace();
		  } catch (JSONException e) {
			e.printStackTrace();
		  } catch (WeiBoException e) {
			e.printStackTrace();
		  }
    	  return alllist;
      }
      /*
       * 创建合集
       */
      public SocietiesInfo createSociety(long myoapid, long sid,String sname){
    	   SocietiesInfo info = null;
    	   try {
    	        // The returned collection is stored locally only if the SDK call did not throw.
    	        info = NdSocietiesSdk.createSociety(mContext,myoapid,sid,sname);
    	        NdWeiboDatabase.getInstance(mContext).setSocietiesInfo(info);
    	   } catch (IllegalStateException e) {
    			e.printStackTrace();
    	   } catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    	   } catch (IOException e) {
    		    e.printStackTrace();
    	   } catch (JSONException e) {
    			e.printStackTrace();
    	   } catch (WeiBoException e) {
    			e.printStackTrace();
    	   }
    	   return info;
      }
      
      /*
       * 绑定sina id
       */
      public boolean setSinaUid(long sid){
    	  boolean bret = false;
    	  try {
			// False after a caught exception; the binding is not recorded locally here.
			bret =  mUserSdk.setSinaUid(mContext,sid);
		  } catch (IllegalStateException e) {
			e.printStackTrace();
		  } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		  } catch (IOException e) {
			e.printStackTrace();
		  } catch (JSONException e) {
			e.printStackTrace();
		  } catch (WeiBoException e) {
			e.printStackTrace();
		  }
    	  return bret;
      }
      
      //获取偷偷喜欢的列表
      public  JSONObject getMyHiddenLoveInfos() throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException{
    	  // The hidden-love methods catch nothing: every exception from NdHiddenLoveSdk reaches
    	  // the caller.
    	  return NdHiddenLoveSdk.getMyHiddenLoveInfos(mContext);
      }
      
      //获取喜欢我的信息
      public  JSONObject getHiddenLoveMeInfos() throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException{
    	  return NdHiddenLoveSdk.getHiddenLoveMeInfos(mContext);
      }
      
      //有多少人喜欢我
      public int getHiddenLoveMeCount() throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException{
    	  JSONObject json = getHiddenLoveMeInfos();
    	  // getInt throws JSONException when the response has no integer "total", and that
    	  // exception propagates.
    	  return json.getInt("total");
      }
      
      //删除偷偷喜欢
      public boolean delHiddenLove(long uid) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException{
    	  return NdHiddenLoveSdk.delHiddenLove(mContext, uid);
      }
      
      //增加偷偷喜欢
      public boolean addHiddenLove(long uid) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException{
    	  return NdHiddenLoveSdk.addHiddenLove(mContext, uid);
      }
      
      /*
       * 获取我的微群列表
       */
      public WeiQunList getMyWeiQunList(boolean fromServer,int classID) throws WeiBoException{
    	  WeiQunList weiqunlist = null;
    	  // Cache-first: a null or empty local list falls back to the server; classID is used only
    	  // on the server path.
    	  if(fromServer == false){
    		  weiqunlist = NdWeiboDatabase.getInstance(mContext).getMyWeiQunList();
    		  if(weiqunlist == null || weiqunlist.size() <= 0){
    			  weiqunlist = getMyWeiQunListFromServer(classID);    			  
    		  }
    	  }  
    	  else{
    		  weiqunlist = getMyWeiQunListFromServer(classID);
    	  }
    	  return weiqunlist;
      }
      
      /*
       * 分页从服务器获取我的微群列表
       */
      public WeiQunList getMyWeiQunListFromServer(int classID) throws WeiBoException{
    	  WeiQunList listResult = null;
    	  WeiQunList alllist = new WeiQunList();
    	  try { 
    		  // Groups are gathered in pages of 30 until a null or short page. An exception midway
    		  // leaves alllist with the pages already read; WeiBoException reaches the caller.
    		  for(int i=1;;i++){
    			  listResult = NdWeiQunSdk.getMyWeiQunList(mContext,i,30);
    			  if(listResult != null && listResult.size() > 0) {
    				  alllist.addAll(listResult); 
    			  }  
    			  if(listResult == null || listResult.size() < 30) {
    				  break;
    			  }  
    		  } 
    		  if(alllist.size() > 0){
    			  // Class data for classID fills in fields of each group; without any class data
    			  // nothing is stored locally, but the groups are still returned.
    			  ClassGroupList classlist = NdClassGroupSdk.getClassGroupList(mContext, classID);
    			  if(classlist != null && classlist.size() > 0){
    				  // Each group is matched to the first class entry with the same class id.
    				  // Category 5 takes getGid, 6 takes getGid1, and any other category only
    				  // logs. The founder uid is set for every match.
    				  for(int i=0;i<alllist.size();i++){
    					  WeiQunInfo weiqunInfo = alllist.get(i);
    					  for(int j = 0;j < classlist.size();j++){
    						  ClassGroupInfo classinfo = classlist.get(j);
    						  if(classinfo.getClassid() == weiqunInfo.getClassId()){
    							  if(weiqunInfo.getCategory() == 5){//班级微群
    								  weiqunInfo.setGid(classinfo.getGid());
    							  }
    							  else if(weiqunInfo.getCategory() == 6){//班组微群
    								  weiqunInfo.setGid(classinfo.getGid1());
    							  }  
    							  else{
    								  Log.e("getMyWeiQunListFromServer","category err : " +weiqunInfo.getCategory());  
    							  }
    							  weiqunInfo.setFounderUid(classinfo.getCreatorId());//设置创建人
    							  break;
    						  } 
    					  } 
    				  }
    				  // Stored only on this path, after enrichment; the store call sits inside the
    				  // class-list check.
    				  NdWeiboDatabase.getInstance(mContext).setMyWeiQunList(alllist);  
    			  } 
    		  }
    	  } catch (IllegalStateException e) {
    		  e.printStackTrace();
    	  } catch (UnsupportedEncodingException e) {
    		  e.printStackTrace();
    	  } catch (IOException e) {
    		  e.printStackTrace();
    	  } catch (JSONException e) {
    		  e.printStackTrace();
    	  }   		  
    	  return alllist;
      }
      
      //获取微群微博列表,直接从本地
      public WeiQunList getWeiQunWeibo(long classID){
    	  // Read from the local database only; nothing here fetches group tweets.
    	  return NdWeiboDatabase.getInstance(mContext).getWeiQunWeibo(classID);
      }
      
      /*
       * 获取微群信息
       */
      public WeiQunInfo getWeiQunInfo(long gid) throws WeiBoException{
    	  WeiQunInfo weiquninfo = null;
        	 try {
        		 // WeiBoException reaches the caller; other failures give null.
        		 weiquninfo = NdWeiQunSdk.getWeiQunInfo(mContext,gid);
    		  } catch (IllegalStateException e) {
    				e.printStackTrace();
    		  } catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    		  } catch (IOException e) {
    				e.printStackTrace();
    		  } catch (JSONException e) {
    				e.printStackTrace();
    		  } 
        	 return weiquninfo;
      }
      
      //给微博点赞
      public boolean likeWeibo(long tid) throws WeiBoException{
    	    boolean bret = false;
        	try {
        		// The cached like state of tid changes only after the server confirms with true;
        		// WeiBoException reaches the caller.
        		bret = mTweetSdk.likeWeibo(mContext,tid);
        		if(bret == true){
        			NdWeiboDatabase.getInstance(mContext).setLikeAttitudeInfo(tid,true);
        		}
        	} catch (IllegalStateException e) {
    			e.printStackTrace();
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (JSONException e) {
    			e.printStackTrace();
    		} 
    		return bret;
      }
      
      //给微博取消赞
      public boolean notlikeWeibo(long tid) throws WeiBoException{
    	   boolean bret = false;
       	   try {
       		  // Same as likeWeibo but clears the cached like state.
       		  bret = mTweetSdk.notlikeWeibo(mContext,tid);
       		  if(bret == true){
       			  NdWeiboDatabase.getInstance(mContext).setLikeAttitudeInfo(tid,false);
          	  }
       	 } catch (IllegalStateException e) {
			e.printStackTrace();
		 } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		 } catch (IOException e) {
			e.printStackTrace();
		 } catch (JSONException e) {
			e.printStackTrace();
		 } 
		 return bret;
      }
      
      //获取关注话题列表
      public TweetList getFollowingTopicList(boolean fromServer,long myoapid, String topic, long ts) throws WeiBoException {
    	  TweetList list = null;
          try
    	  {
    		  // Unless fromServer, a non-empty cached topic list is returned. Otherwise the
    		  // fetched list is stored and then re-read, so the result also holds topic tweets
    		  // that postTweet or retweet cached. If the cache was empty and the fetch then
    		  // throws, that empty list is returned.
    		  if(fromServer == false){
    			  list = NdWeiboDatabase.getInstance(mContext).getTopicTweetList(myoapid, topic);
    			  if(list != null && list.isEmpty() == false){
    				  return list;
    			  }    			  
    		  } 
    		  list = NdTopicSdk.getFollowingTopicList(mContext, myoapid, topic, ts);
    		  if(list != null){
    			  NdWeiboDatabase.getInstance(mContext).setTopicTweetList(new TopicTweetList(myoapid,topic,list));
    			  list = NdWeiboDatabase.getInstance(mContext).getTopicTweetList(myoapid, topic);
    		  }    
    		  return list; 
    	 }
    	 catch (IllegalStateException e) {
    		e.printStackTrace();
    	 } catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    	 } catch (IOException e) {
    			e.printStackTrace();
    	 } catch (JSONException e) {
    		e.printStackTrace();
    	 }
    	 return list; 
      }
      
      public ArrayList<Long> deleteAttachList(long tid,ArrayList<Long> idList) throws WeiBoException{
    	  ArrayList<Long> successidList = new ArrayList<Long>();
    	  try {
        	  // Returns the ids the SDK reports as deleted; after a caught exception it returns
        	  // the empty list made above. The local cache is not touched.
        	  successidList = mTweetSdk.deleteAttachList(mContext,idList);
          } catch (IllegalStateException e) {
      			e.printStackTrace();
      	  } catch (IOException e) {
      			e.printStackTrace();
      	  } catch (JSONException e) {
      			e.printStackTrace();
      	  } 
          return successidList;
      }
      
      public PraiseList getLikeMeWeiboList(boolean fromServer,int pagesize,int pageno) throws WeiBoException{
    	  PraiseList list = null;  
    	  // Only a null local result falls back to the server; an empty cached list is returned as
    	  // is.
    	  if(fromServer == false){
    		  list = NdWeiboDatabase.getInstance(mContext).getLikeMeTweet(pagesize, pageno);
    		  if(list == null){
    			  list = getLikeMeWeiboListFromServer(pagesize,pageno);
    		  }
    	  }
    	  else{
    		  list = getLikeMeWeiboListFromServer(pagesize,pageno);
    	  }
    	  return list;
      }
      
      public PraiseList getLikeMeWeiboListFromServer(int pagesize,int pageno) throws WeiBoException{
    	  try {
        	  // Every fetched page is written to the cache before it is returned; null after a
        	  // caught exception.
        	  PraiseList list = mTweetSdk.getLikeMeWeiboList(mContext,pagesize,pageno);
        	  NdWeiboDatabase.getInstance(mContext).setLikeMeTweetList(list); 
        	  return list;
          } catch (IllegalStateException e) {
      			e.printStackTrace();
      	  } catch (IOException e) {
      			e.printStackTrace();
      	  } catch (JSONException e) {
      			e.printStackTrace();
      	  }  
    	  return null;
      }
      
      //把评论全部设置成已读
      public void setCommentListAllAreRead() {
    	  // The read-state methods below only delegate to the database and make no request.
    	  NdWeiboDatabase.getInstance(mContext).setCommentListAllAreRead();
      }
      
      //判断是否有没读的评论我的
      public boolean HasNotReadCommentList() {
    	  return NdWeiboDatabase.getInstance(mContext).HasNotReadCommentList();
      }
      
      //设当前登录用户所有的在我列表已读
      public void setAtListAllAreRead() {
    	  NdWeiboDatabase.getInstance(mContext).setAtListAllAreRead();
      }
      
      //判断当前登录用户有没未读的在我这
      public boolean HasNotReadAtList() {
    	  return NdWeiboDatabase.getInstance(mContext).HasNotReadAtList();
      }
      
      //把赞我全部设置成已读
      public void setLikeMeListAllAreRead() {
    	  NdWeiboDatabase.getInstance(mContext).setLikeMeListAllAreRead();
      }
      
      //判断当前登录用户有没未读的赞我这
      public boolean HasNotReadLikeMeList() {
    	  return NdWeiboDatabase.getInstance(mContext).HasNotReadLikeMeList();
      }
      
      public UserList getPraiseLatest3list(Context context ,long tid) throws WeiBoException{
    	  try {
    		  // Asks for page 1 with 3 users and caches them for tid. The store uses the context
    		  // argument, while the request uses mContext.
    		  UserList ulist = mTweetSdk.getPraiseUserlist(mContext,tid,3,1);
    		  NdWeiboDatabase.getInstance(context).setPraiseList(tid, ulist);
    		  return ulist;
    	  } catch (IllegalStateException e) {
      			e.printStackTrace();
      	  } catch (IOException e) {
      			e.printStackTrace();
      	  } catch (JSONException e) {
      			e.printStackTrace();
      	  }  
    	  return null;
      }
      
      /**
       * Marks comments, mentions and likes as read together, so all three unread checks then
       * report nothing new.
       */
      public void setAllMessageRead(){
    	 setCommentListAllAreRead();
    	 setAtListAllAreRead();
    	 setLikeMeListAllAreRead();
      }
}
