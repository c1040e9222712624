/*
 * Wraps the Sina Weibo SDK's statuses, comments and account APIs behind one shared instance. That
 * instance fetches the friends, user and public timelines and per-tweet comment threads, caches
 * them in static lists and SinaWeiboDatabase tables, and reports results through NdWeiboListener
 * callbacks. Each network call is guarded by isRequestDenied, which checks connectivity and the
 * LimitManager quota for an action type (0 reads, 1 status writes, 2 comment writes). Every SDK
 * callback, on success or failure, then calls addLimitCount with the same type. Paging methods
 * serve slices of cached lists when enough items are stored and otherwise request items older than
 * the oldest cached id.
 */
package com.nd.weibo.buss.sina.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.nd.weibo.GlobalSetting;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.sina.Utils;
import com.nd.weibo.buss.sina.db.SinaWeiboDatabase;
import com.nd.weibo.buss.sina.parser.json.CommentListParser;
import com.nd.weibo.buss.sina.parser.json.CommentParser;
import com.nd.weibo.buss.sina.parser.json.RateLimitStatusParser;
import com.nd.weibo.buss.sina.parser.json.StatusListParser;
import com.nd.weibo.buss.sina.parser.json.StatusParser;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.buss.type.RateLimitStatus;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.CommentsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.WeiboAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton: the constructor is private, so callers must go through getInstance and share the one
 * instance it holds until clearInstance drops it.
 */
public class StatusManager {

	/**
	 * Threshold used only on a first comment load (no cached comments): a reply of 18 or 19
	 * comments exceeds it and triggers one extra getMore request, while 17 or fewer are just
	 * stored.
	 */
	private static final int MIN_SIZE = 17;
	/**
	 * Used both as the count requested from the server and as the width of every page slice handed
	 * to listeners.
	 */
	private static final int PAGE_SIZE = 20;
    
	/**
	 * Lazily created in getInstance and set back to null by clearInstance, which makes the next
	 * getInstance build a fresh instance with new API clients and database.
	 */
	private static StatusManager statusManager = null;

	/**
	 * These lists are static; clearInstance resets them along with dropping the singleton and
	 * the "tweet" table.
	 */
	private static TweetList statusList_friends = new TweetList();
	/**
	 * Holds only the latest public timeline; refreshStatusList_public replaces it wholesale and
	 * nothing pages through it.
	 */
	private static TweetList statusList_public = new TweetList();
	
	/**
	 * Stays null until the rate-limit reply is parsed and assigned on the UI thread. While it is
	 * null or uninitialized, isRequestDenied lets requests through and addLimitCount records
	 * nothing.
	 */
	private LimitManager mLimitManager;
	/**
	 * Assigned by getInstance after construction, so the constructor's first getLimitStatus uses
	 * its own argument and later refetches from isRequestDenied use this field.
	 */
	private Context mContext;
	
	private long mLatestCommentId = 0;

	private StatusesAPI statusesAPI = null;
	private AccountAPI mAccountAPI = null;
	private CommentsAPI commentsAPI = null;
	
	/**
	 * Opened per app user and Sina user, so cached tweets and comments are kept apart by account.
	 */
	private SinaWeiboDatabase mSinaWeiboDatabase;

	/**
	 * Builds all three SDK clients from the same token and starts the asynchronous rate-limit
	 * fetch. It then empties the "tweet_user" and "comment" tables, so user timelines and comment
	 * threads start uncached for each new instance, while the "tweet" table survives until
	 * clearInstance.
	 */
	private StatusManager(Context context, Oauth2AccessTokenEx accessToken) {
		statusesAPI = new StatusesAPI(accessToken);
		commentsAPI = new CommentsAPI(accessToken);
		mAccountAPI = new AccountAPI(accessToken);
		getLimitStatus(context);
		mSinaWeiboDatabase = SinaWeiboDatabase.getInstance(context,
				GlobalSetting.getUid(context), accessToken.getSinaUid());
		mSinaWeiboDatabase.clear("tweet_user");
		mSinaWeiboDatabase.clear("comment");
	}
	
	/**
	 * Both arguments matter only on the first call; later calls return the existing instance and
	 * ignore them, so changing accounts needs clearInstance first.
	 */
	public static StatusManager getInstance(Context context,
			Oauth2AccessTokenEx accessToken) {
		if (statusManager == null) {
			statusManager = new StatusManager(context, accessToken);
			statusManager.mContext = context;
		}
		return statusManager;
	}
	
	/**
	 * Does nothing when no instance exists. Otherwise it empties the "tweet" table and both static
	 * lists, so the next refresh of the friends timeline starts with since_id 0.
	 */
	public static void clearInstance() {
		if (statusManager != null) {
			statusManager.mSinaWeiboDatabase.clear("tweet");
			statusManager = null;
			statusList_friends = new TweetList();
			statusList_public = new TweetList();
		}
	}
	
	/**
	 * Asynchronous and silent on failure: IO errors, API errors and parse errors are all dropped,
	 * leaving mLimitManager unset so the next guarded request calls this again.
	 */
	private void getLimitStatus(final Context context) {
		mAccountAPI.rateLimitStatus(new RequestListener() {

			@Override
			public void onIOException(IOException arg0) {
			}

			@Override
			public void onError(WeiboException arg0) {
			}

			@Override
			public void onComplete(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// 解析返回的内容
					Log.d("debug", response );
					final RateLimitStatus rateLimitStatus = new RateLimitStatusParser()
							.parse(jsonObject);
					((Activity)context).runOnUiThread(new Runnable(){

						@Override
						public void run() {
							// The assignment runs on the UI thread, so mLimitManager is filled in
							// only after that thread processes this Runnable.
							mLimitManager = LimitManager.getInstance();
							mLimitManager.setRateLimitStatus(rateLimitStatus);
							Log.d("debug", "LimitManager instance is created" );
						}
					});
				} catch (Exception e) {
				}
			}
		});

	}

	public void refreshStatusList_friends(boolean isNetAbaliable, final NdWeiboListener listener) {
		// A non-null listener just receives an empty list
		if (listener != null) {
			listener.onComplete(0, new TweetList());
			return;
		}
		if(!isNetAbaliable){
			// Offline, the in-memory friends list is replaced by what the "tweet" table holds,
			// which is the list saved by the last successful refresh.
			statusList_friends = mSinaWeiboDatabase.getList();
			if(statusList_friends.size() == 0){
				Log.d("debug", "============no local data for refreshStatusList_friends");
			} else {
				Log.d("debug", "============local data for refreshStatusList_friends get");
			}
			listener.onComplete(0, statusList_friends);
			return;
		}
		if (isRequestDenied(0, listener)) {
			return;
		}
		
		// A since_id of 0 puts no lower bound on the request; otherwise only statuses newer than
		// the cached head are asked for.
		long latest_id = 0;
		if (!statusList_friends.isEmpty()) {
			latest_id = statusList_friends.get(0).getId();
		}
		Log.d("debug", "refreshStatusList_friends latestID=" + latest_id);
		statusesAPI.friendsTimeline(latest_id, 0, PAGE_SIZE, 1, false,
				WeiboAPI.FEATURE.ALL, false, new RequestListener() {
					@Override
					public void onIOException(IOException e) {
						listener.onError(0, new NdWeiboException(e.getMessage(),
								e.getCause()));
						addLimitCount(0);
					}

					@Override
					public void onError(WeiboException e) {
						listener.onError(0, new NdWeiboException(e.getMessage(),
								e.getCause()));
						addLimitCount(0);
					}

					@Override
					public void onComplete(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// 解析返回的内容
							JSONArray arrayStatuses = jsonObject.getJSONArray("statuses");
							TweetList new_list = new StatusListParser().parse(arrayStatuses);
							if (new_list.size() > 0) {
								// New statuses go in front so get(0) stays the newest id, which
								// becomes the since_id of the next refresh.
								statusList_friends.addAll(0, new_list);
							}
							// The table is emptied and the whole merged list re-inserted, so the
							// "tweet" table mirrors statusList_friends after each successful
							// refresh.
							mSinaWeiboDatabase.clear("tweet");
							int result = mSinaWeiboDatabase.insertTweetList(statusList_friends);
							if (result >= 0) {
								Log.d("debug", "insert list error:" + result);
							}
							listener.onComplete(0, statusList_friends);
						} catch (JSONException e) {
							listener.onError(0, new NdWeiboException(e));
						}
						// Counted once whether parsing succeeded or failed, because the request
						// itself reached the server either way.
						addLimitCount(0);
					}

				});
	}
	
	/**
	 * The timestamp marks the last item the caller already shows; the next page starts just after
	 * it. With 50 cached items and that item at index 19, pageName is 20 and 30 items remain, so
	 * items 20 to 39 return without a request. With 35 cached items only 15 remain, so older
	 * statuses are fetched first.
	 */
	public void getOlderStatusList_friends(final long timestamp, final NdWeiboListener listener) {
		// A non-null listener just receives an empty list
		if (listener != null) {
			listener.onComplete(0, new TweetList());
			return;
		}
		// With nothing cached, Long.MAX_VALUE as max_id leaves the request without an upper bound,
		// so it returns the newest page.
		long maxId = Long.MAX_VALUE;
		int pageName = 0;
		if (!statusList_friends.isEmpty()) {
			long statusID = statusList_friends.getTweetIDByTimestamp(timestamp);
			pageName = statusList_friends.indexOfTweet(statusID) + 1;
			if (statusList_friends.size() - pageName >= PAGE_SIZE) {
				listener.onComplete(0, statusList_friends.subList(pageName, pageName + PAGE_SIZE));
				return;
			} else {
				// One below the oldest cached id keeps the server from returning that status
				// again.
				maxId = statusList_friends.get(statusList_friends.size() -1).getId() - 1;
				Log.d("debug", "statusID=" + statusID + ",maxID=" + maxId);
			}
		}
		// Final copy of the page start for the callback, which returns the slice from here after
		// the older statuses are appended.
		final int i = pageName;
		if (isRequestDenied(0, listener)) {
			return;
		}
		statusesAPI.friendsTimeline(0, maxId, PAGE_SIZE, 1, false, WeiboAPI.FEATURE.ALL,
				false, new RequestListener() {
					@Override
					public void onIOException(IOException e) {
						listener.onError(0, new NdWeiboException(e.getMessage(),
								e.getCause()));
						addLimitCount(0);
					}

					@Override
					public void onError(WeiboException e) {
						listener.onError(0, new NdWeiboException(e.getMessage(),
								e.getCause()));
						addLimitCount(0);
					}

					@Override
					public void onComplete(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							TweetList new_statuses = new StatusListParser()
									.parse(jsonObject.getJSONArray("statuses"));
							statusList_friends.addAll(new_statuses);
							if (statusList_friends.size() > 0) {
								listener.onComplete(0,
										statusList_friends.subList(i, i + PAGE_SIZE));
							} else {
								// A null result signals that even after the request there is
								// nothing cached to page through.
								listener.onComplete(0, null);
							}
							
						} catch (JSONException e) {
							listener.onError(0, new NdWeiboException(e));
						}
						addLimitCount(0);
					}

				});
	}
	
	/**
	 * Unlike the friends timeline, the user's timeline is read fresh from the "tweet_user" table
	 * on each call rather than held in memory.
	 */
	public void refreshStatusList_user(final long uid, final NdWeiboListener listener) {
		if (isRequestDenied(0, listener)) {
			return;
		}
		
		long latest_id = 0;
		final TweetList statusList_user = mSinaWeiboDatabase.getUserTweetList(uid);
		if (!statusList_user.isEmpty()) {
			latest_id = statusList_user.get(0).getId();
		}
		statusesAPI.userTimeline(uid, latest_id, 0, PAGE_SIZE, 1, false,
				WeiboAPI.FEATURE.ALL, false, new RequestListener() {
					@Override
					public void onIOException(IOException e) {
						listener.onError(0, new NdWeiboException(e.getMessage(),
								e.getCause()));
						addLimitCount(0);
					}

					@Override
					public void onError(WeiboException e) {
						listener.onError(0, new NdWeiboException(e.getMessage(),
								e.getCause()));
						addLimitCount(0);
					}

					@Override
					public void onComplete(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// 解析返回的内容
							JSONArray arrayStatuses = jsonObject
									.getJSONArray("statuses");
							TweetList new_list = new StatusListParser()
									.parse(arrayStatuses);
							int newListSize = new_list.size();
							if (newListSize > 0) {
								statusList_user.addAll(0, new_list);
							}
							// Only the newest PAGE_SIZE statuses survive: the stored rows for this
							// uid are replaced by this slice, so older pages have to be fetched
							// again by getOlderStatusList_user.
							new_list = statusList_user.subList(0, PAGE_SIZE);
							mSinaWeiboDatabase.clearUserTweetlistByUid(uid);
							mSinaWeiboDatabase.insertTweetList(new_list, 0, "tweet_user", uid);
							listener.onComplete(0, new_list);
						} catch (JSONException e) {
							listener.onError(0, new NdWeiboException(e));
						}
						addLimitCount(0);
					}
				});
	}

	/**
	 * Works like getOlderStatusList_friends but on the stored per-user list. An empty store is
	 * returned at once, before the network or quota check, so nothing can be paged until
	 * refreshStatusList_user has stored statuses.
	 */
	public void getOlderStatusList_user(final long uid,final long timestamp, final NdWeiboListener listener) {
		final TweetList statusList_user = mSinaWeiboDatabase.getUserTweetList(uid);
		Log.d("debug", "uid="+uid+",get old data from user_tweetlist:"+statusList_user.size());
		if ((statusList_user.size()) == 0) {
			listener.onComplete(0, statusList_user);
			return;
		}
		if (isRequestDenied(0, listener)) {
			return;
		}
		long statusID = statusList_user.getTweetIDByTimestamp(timestamp);
		final int index = statusList_user.indexOfTweet(statusID) + 1;
		long maxId;
		if (statusList_user.size() - index >= PAGE_SIZE) {
			listener.onComplete(0, statusList_user.subList(index, index + PAGE_SIZE));
			return;
		} else {
			maxId = statusList_user.get(statusList_user.size()-1).getId() - 1;
			Log.d("debug", "statusID="+statusID + ",maxId=" + maxId + ",real uid=" + uid);
		}
		statusesAPI.userTimeline(uid, 0, maxId, PAGE_SIZE, 1, false,
				WeiboAPI.FEATURE.ALL, false, new RequestListener() {
					@Override
					public void onIOException(IOException e) {
						listener.onError(0, new NdWeiboException(e.getMessage(),
								e.getCause()));
						addLimitCount(0);
					}

					@Override
					public void onError(WeiboException e) {
						listener.onError(0, new NdWeiboException(e.getMessage(),
								e.getCause()));
						addLimitCount(0);
					}

					@Override
					public void onComplete(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							TweetList new_statuses = new StatusListParser()
									.parse(jsonObject.getJSONArray("statuses"));
							if (new_statuses.size() > 0) {
								statusList_user.addAll(new_statuses);
								// Older statuses are appended to the stored rows without clearing
								// them, so the table grows with each page fetched here.
								mSinaWeiboDatabase .insertTweetList(new_statuses, 0, "tweet_user", uid);
							}
							listener.onComplete(0, statusList_user.subList(index, index + PAGE_SIZE));
						} catch (JSONException e) {
							listener.onError(0, new NdWeiboException(e));
						}
						addLimitCount(0);
					}

				});
	}

	/**
	 * No since_id, cache or database is involved; each successful call replaces statusList_public
	 * with the newest page.
	 */
	public void refreshStatusList_public(final NdWeiboListener listener) {
		if (isRequestDenied(0, listener)) {
			return;
		}
		
		statusesAPI.publicTimeline(PAGE_SIZE, 1, false, new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				listener.onError(0, new NdWeiboException(e.getMessage(),
						e.getCause()));
				addLimitCount(0);
			}

			@Override
			public void onError(WeiboException e) {
				listener.onError(0, new NdWeiboException(e.getMessage(),
						e.getCause()));
				addLimitCount(0);
			}

			@Override
			public void onComplete(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// 解析返回的内容
					JSONArray arrayStatuses = jsonObject
							.getJSONArray("statuses");
					statusList_public = new StatusListParser()
							.parse(arrayStatuses);
					listener.onComplete(0, statusList_public);
				} catch (JSONException e) {
					listener.onError(0, new NdWeiboException(e));
				}
				addLimitCount(0);
			}

		});
	}

	/**
	 * Counted as action type 1. The posted status is put at the front of statusList_friends so it
	 * shows without a refresh, but it is not written to the "tweet" table.
	 */
	public void postStatus(String content, String file, String lat,
			String lon, final NdWeiboListener listener) {
		if (isRequestDenied(1, listener)) {
			return;
		}
		
		RequestListener reqListener = new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				listener.onError(0, new NdWeiboException(e.getMessage(),
						e.getCause()));
				addLimitCount(1);
			}

			@Override
			public void onError(WeiboException e) {
				listener.onError(0, new NdWeiboException(e.getMessage(),
						e.getCause()));
				addLimitCount(1);
			}

			@Override
			public void onComplete(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					Tweet new_status = new StatusParser().parse(jsonObject);
					statusList_friends.add(0, new_status);
					listener.onComplete(0, new_status);
				} catch (JSONException e) {
					listener.onError(0, new NdWeiboException(e));
				}
				addLimitCount(1);
			}
		};

		// A null or empty file path sends a text-only update; any other value uploads that file
		// with the status.
		if (file == null || file.equals("")) {
			statusesAPI.update(content, lat, lon, reqListener);
		} else {
			statusesAPI.upload(content, file, lat, lon, reqListener);
		}
	}

	/**
	 * Same flow as postStatus: the repost returned by the server goes to the front of the
	 * in-memory friends list only.
	 */
	public void repostStatus(long id, String content, WeiboAPI.COMMENTS_TYPE is_comment, final NdWeiboListener listener) {
		if (isRequestDenied(1, listener)) {
			return;
		}
		
		RequestListener reqListener = new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				listener.onError(0, new NdWeiboException(e.getMessage(),
						e.getCause()));
				addLimitCount(1);
			}

			@Override
			public void onError(WeiboException e) {
				listener.onError(0, new NdWeiboException(e.getMessage(),
						e.getCause()));
				addLimitCount(1);
			}

			@Override
			public void onComplete(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					Tweet new_status = new StatusParser().parse(jsonObject);
					statusList_friends.add(0, new_status);
					listener.onComplete(0, new_status);
				} catch (JSONException e) {
					listener.onError(0, new NdWeiboException(e));
				}
				addLimitCount(1);
			}
		};

		statusesAPI.repost(id, content, is_comment, reqListener);
	}

	/**
	 * The id to remove comes from the parsed response rather than the argument, and only the
	 * in-memory friends list is updated.
	 */
	public void delStatus(long id, final NdWeiboListener listener) {
		if (isRequestDenied(1, listener)) {
			return;
		}
		
		RequestListener reqListener = new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				listener.onError(0, new NdWeiboException(e.getMessage(),
						e.getCause()));
				addLimitCount(1);
			}

			@Override
			public void onError(WeiboException e) {
				listener.onError(0, new NdWeiboException(e.getMessage(),
						e.getCause()));
				addLimitCount(1);
			}

			@Override
			public void onComplete(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					Tweet status = new StatusParser().parse(jsonObject);
					statusList_friends.removeItemByID(status.getId());
					listener.onComplete(0, status);
				} catch (JSONException e) {
					listener.onError(0, new NdWeiboException(e));
				}
				
				addLimitCount(1);
			}
		};

		this.statusesAPI.destroy(id, reqListener);
	}
	
	/**
	 * Loads the stored thread and asks for comments newer than its head. A reply of exactly
	 * PAGE_SIZE replaces the cached comments outright, and a smaller reply is prepended. On a
	 * first load (head id 0) that returns 18 or 19 comments, getMore fetches the next older page
	 * before anything is stored. The merged thread then replaces the stored rows, and the first
	 * PAGE_SIZE go to the listener.
	 */
	public void refreshCommentList(final long id, final NdWeiboListener listener) {
		if (isRequestDenied(0, listener)) {
			return;
		}
		final CommentList commentList = mSinaWeiboDatabase.getCommentList(id);
		Log.d("debug", "local commentlist for " + id + ":" + commentList.size());
		// This instance field is overwritten on every call; the callback reads a per-call copy to
		// tell a first load from an incremental one.
		mLatestCommentId = 0;
		if (!commentList.isEmpty()) {
			mLatestCommentId = commentList.get(0).getId();
		}
		// Captured so the callback tests the value this call sent, even if a later call overwrites
		// the field first.
		final long latestCommentId = mLatestCommentId;
		commentsAPI.show(id, mLatestCommentId, 0, PAGE_SIZE, 1,
				WeiboAPI.AUTHOR_FILTER.ALL, new RequestListener() {
					@Override
					public void onIOException(IOException e) {
						listener.onError(0, new NdWeiboException(e.getMessage(),
								e.getCause()));
						addLimitCount(0);
					}

					@Override
					public void onError(WeiboException e) {
						listener.onError(0, new NdWeiboException(e.getMessage(),
								e.getCause()));
						addLimitCount(0);
					}

					@Override
					public void onComplete(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// 解析返回的内容
							CommentList new_comments = new CommentListParser().parse(jsonObject.getJSONArray("comments"));
							if (!new_comments.isEmpty()) {
								int size = new_comments.size();
								// A full page is not merged with older cached comments; the cache
								// keeps only these PAGE_SIZE comments.
								if (size == PAGE_SIZE) {
									commentList.clear();
									commentList.addAll(new_comments);
								}else if (latestCommentId == 0 && size > MIN_SIZE) {
									printComment(new_comments, "get commentlist first time:");
									// This request is counted here because the return below skips
									// the count at the end of the callback; getMore counts its own
									// request.
									addLimitCount(0);
									getMore(id, 0, new_comments.get(size - 1).getId(), listener, new_comments);
									return;
								} else {
									commentList.addAll(0, new_comments);
								}
								// The stored rows for this tweet are replaced by the merged
								// commentList.
								mSinaWeiboDatabase.clearCommentByTweetId(id);
								mSinaWeiboDatabase.insertCommentList(commentList, id);
							}
							// An empty reply leaves the stored rows untouched and still returns
							// the first page of the cached thread.
							listener.onComplete(0, commentList.subList(0, PAGE_SIZE));
						} catch (JSONException e) {
							listener.onError(0, new NdWeiboException(e));
						}
						addLimitCount(0);
					}

				});
	}
	
	/**
	 * Completes a first comment load. It requests comments older than the last one of the first
	 * batch, appends them, replaces the stored thread for the tweet with the combined list, and
	 * returns its first PAGE_SIZE. For example, 18 comments whose last id is 500 lead to a request
	 * with max_id 499.
	 */
	private void getMore(final long id,long since_id,long max_id,final NdWeiboListener listener,final CommentList commentListFirstTime) {
		Log.d("debug", "getmore:id="+id+",since_id="+since_id+",max_id="+max_id);
		if (isRequestDenied(0, listener)) {
			return;
		}
		commentsAPI.show(id, 0, max_id - 1, PAGE_SIZE, 1, WeiboAPI.AUTHOR_FILTER.ALL,
				new RequestListener() {
					@Override
					public void onIOException(IOException e) {
						listener.onError(0, new NdWeiboException(e.getMessage(),
								e.getCause()));
						addLimitCount(0);
					}

					@Override
					public void onError(WeiboException e) {
						listener.onError(0, new NdWeiboException(e.getMessage(),
								e.getCause()));
						addLimitCount(0);
					}

					@Override
					public void onComplete(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// 解析返回的内容
							CommentList new_comments = new CommentListParser()
									.parse(jsonObject.getJSONArray("comments"));
							// An empty reply still stores and returns the first batch, so the
							// first-load result does not depend on this request finding older
							// comments.
							if (new_comments != null && new_comments.size() > 0) {
								commentListFirstTime.addAll(new_comments);
							}
							mSinaWeiboDatabase.clearCommentByTweetId(id);
							mSinaWeiboDatabase.insertCommentList(commentListFirstTime, id);
							listener.onComplete(0,
									commentListFirstTime.subList(0, PAGE_SIZE));
						} catch (JSONException e) {
							listener.onError(0, new NdWeiboException(e));
						}
						addLimitCount(0);
					}

				});
	}
	
	/**
	 * Pages through the stored comment thread with the same index arithmetic as the timelines. An
	 * empty store returns at once without a request, so refreshCommentList must have stored
	 * comments first.
	 */
	public void getOlderCommentList(final long id, final long timestamp, final NdWeiboListener listener) {
		final CommentList commentList = mSinaWeiboDatabase.getCommentList(id);
		if (commentList.size() == 0) {
			listener.onComplete(0, commentList);
			return;
		}
		long commentID = commentList.getTweetIDByTimestamp(timestamp);
		final int index = commentList.indexOfTweet(commentID) + 1;
		Log.d("debug", "total size="+commentList.size()+",index="+index);
		// Enough stored comments after the caller's position means the page is served locally,
		// before any network or quota check.
		if (commentList.size() - index >= PAGE_SIZE) {
			listener.onComplete(0, commentList.subList(index, index + PAGE_SIZE));
			return;
		}
		if (isRequestDenied(0, listener)) {
			return;
		}
		
		long oldest_id = 0;
		if (!commentList.isEmpty()) {
			// One below the oldest stored comment id, so the request returns only comments older
			// than anything cached.
			oldest_id = commentList.get(commentList.size() - 1).getId() - 1;
		}
		Log.d("debug", "index="+index+",oldestID=" + oldest_id + ",id=" + id +",timestamp="+timestamp);
		commentsAPI.show(id, 0, oldest_id, PAGE_SIZE, 1, WeiboAPI.AUTHOR_FILTER.ALL,
				new RequestListener() {
					@Override
					public void onIOException(IOException e) {
						listener.onError(0, new NdWeiboException(e.getMessage(),
								e.getCause()));
						addLimitCount(0);
					}

					@Override
					public void onError(WeiboException e) {
						listener.onError(0, new NdWeiboException(e.getMessage(),
								e.getCause()));
						addLimitCount(0);
					}

					@Override
					public void onComplete(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// 解析返回的内容
							CommentList new_comments = new CommentListParser()
									.parse(jsonObject
											.getJSONArray("comments"));
							if (new_comments != null && new_comments.size() > 0) {
								commentList.addAll(new_comments);
								// Only the new comments are inserted, appended to the rows already
								// stored for this tweet.
								mSinaWeiboDatabase.insertCommentList(new_comments, id);
							}
							listener.onComplete(0,
									commentList.subList(index, index + PAGE_SIZE));
						} catch (JSONException e) {
							listener.onError(0, new NdWeiboException(e));
						}
						addLimitCount(0);
					}

				});
	}

	/**
	 * Counted as action type 2, like every comment write; the new comment is returned to the
	 * listener but not added to any cached thread.
	 */
	public void postComment(String content, long id, boolean comment_ori,
			final NdWeiboListener listener) {
		if (isRequestDenied(2, listener)) {
			return;
		}
		commentsAPI.create(content, id, comment_ori, new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				listener.onError(0, new NdWeiboException(e.getMessage(),
						e.getCause()));
				addLimitCount(2);
			}

			@Override
			public void onError(WeiboException e) {
				listener.onError(0, new NdWeiboException(e.getMessage(),
						e.getCause()));
				addLimitCount(2);
			}

			@Override
			public void onComplete(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					Comment new_comment = new CommentParser().parse(jsonObject);
					listener.onComplete(0, new_comment);
				} catch (JSONException e) {
					listener.onError(0, new NdWeiboException(e));
				}
				addLimitCount(2);
			}

		});
	}

	/**
	 * The deleted comment parsed from the reply is passed on; stored comment rows are left as they
	 * are.
	 */
	public void delComment(long cid, final NdWeiboListener listener) {
		if (isRequestDenied(2, listener)) {
			return;
		}
		commentsAPI.destroy(cid, new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				listener.onError(0, new NdWeiboException(e.getMessage(),
						e.getCause()));
				addLimitCount(2);
			}

			@Override
			public void onError(WeiboException e) {
				listener.onError(0, new NdWeiboException(e.getMessage(),
						e.getCause()));
				addLimitCount(2);
			}

			@Override
			public void onComplete(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					Comment comment = new CommentParser().parse(jsonObject);
					listener.onComplete(0, comment);
				} catch (JSONException e) {
					listener.onError(0, new NdWeiboException(e));
				}
				addLimitCount(2);
			}
		});
	}

	/**
	 * Replies to comment cid on status id; the two flags are passed straight to the SDK, and the
	 * result is not cached.
	 */
	public void replyComment(long cid, long id, String content,
			boolean without_mention, boolean comment_ori,
			final NdWeiboListener listener) {
		if (isRequestDenied(2, listener)) {
			return;
		}
		commentsAPI.reply(cid, id, content, without_mention, comment_ori,
				new RequestListener() {
					@Override
					public void onIOException(IOException e) {
						listener.onError(0, new NdWeiboException(e.getMessage(),
								e.getCause()));
						addLimitCount(2);
					}

					@Override
					public void onError(WeiboException e) {
						listener.onError(0, new NdWeiboException(e.getMessage(),
								e.getCause()));
						addLimitCount(2);
					}

					@Override
					public void onComplete(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							Comment comment = new CommentParser()
									.parse(jsonObject);
							listener.onComplete(0, comment);
						} catch (JSONException e) {
							listener.onError(0, new NdWeiboException(e));
						}
						addLimitCount(2);
					}
				});
	}

	/**
	 * Debug logging only; lists at most PAGE_SIZE entries with their time, id and Sina id.
	 */
	private void printComment(CommentList list, String name) {
		if (list == null || list.size() == 0) {
			Log.d("debug", name + " empty");
			return;
		}
		int min = Math.min(list.size(), PAGE_SIZE);
		Log.d("debug", name + " commentlist is follow:");
		for (int i = 0; i < min; i++) {
			Log.d("debug", "NO" + i + ":" + list.get(i).getCreateAt() +",id="+list.get(i).getId()+",sina_id="+list.get(i).getId_sina());
		}
		Log.d("debug", name + " commentlist end===============================");
	}
	
	/**
	 * Returns true only after it has already reported the error to the listener, so callers just
	 * return. The order matters: with no network the request is refused before the quota is looked
	 * at. With unknown limits, a refetch starts and the request is allowed.
	 */
	private boolean isRequestDenied(int actionType, NdWeiboListener listener) {

		if (!Utils.isNetAvailable(mContext)) {
			listener.onError(0, new NdWeiboException("网络连接不可用"));
			return true;
		}
		
		if (mLimitManager == null || !mLimitManager.isInitialized()) {
			getLimitStatus(mContext);
			return false;
		}
		
		// Checked only once limits are known; actionType picks which quota applies (0 reads, 1
		// status writes, 2 comment writes, as the callers use them).
		if (mLimitManager.isLimitExceeded(actionType)) {
			listener.onError(0, new NdWeiboException("新浪微博接口访问次数达到上限，请稍候再试"));
			return true;
		}
		
		return false;
	}

	/**
	 * Requests finished before the rate-limit reply arrived are not counted, so the local count
	 * can lag behind what the server has already recorded.
	 */
	private void addLimitCount(int actionType) {
		if (mLimitManager == null || !mLimitManager.isInitialized()) {
			return;
		}
		
		mLimitManager.add(actionType);
	}

}
