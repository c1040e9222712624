/*
 * Handles one post or repost request for each start command: it reads the tweet fields from the
 * Intent extras, sends them through the shared Manager, and stops itself once the callback reports
 * the outcome. A status-bar message is shown when the request starts and replaced on success or
 * failure, and the result message is then cleared right away. Only a successful original post is
 * announced to the rest of the app, as a local ACTION_POST_TWEET broadcast.
 */
package com.nd.android.u.weibo.buss;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.type.GeoInfo;
import com.weibo.sdk.android.api.WeiboAPI;

import java.util.ArrayList;

public class PostTweetService extends Service {
    protected static final String TAG = "PostTweetService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (null != intent) {
            // Missing numeric extras default to 0; when both retweet IDs are 0 the request is an
            // original post, and any nonzero ID makes it a repost.
            long qid = intent.getLongExtra("qid", 0);
            long retweetId = intent.getLongExtra("retweet_id", 0);
            long retweetSinaId = intent.getLongExtra("retweet_sina_id", 0);
            String content = intent.getStringExtra("content");
            String filePath = intent.getStringExtra("file_path");
            boolean isOnlySina = intent.getBooleanExtra("is_only_sina", false);
            String attachPath = intent.getStringExtra("attach_path");
            // The attachment list holds at most the single path from attach_path, and it stays
            // null when that extra is absent.
            ArrayList<String> lstAttachLocList = null;
            if (null != attachPath) {
                lstAttachLocList = new ArrayList<String>();
                lstAttachLocList.add(attachPath);
            }

            String geoStr = intent.getStringExtra("geo");
            GeoInfo geo = null;
            // Geo data is parsed from a JSON string only when the string is present and non-empty;
            // otherwise geo stays null.
            if (!TextUtils.isEmpty(geoStr)) {
                geo = new GeoInfo();
                geo.parseJsonString(geoStr);
            }

            postOrReTweet(qid, retweetId, retweetSinaId, content, filePath,
                    lstAttachLocList, geo, isOnlySina);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void postOrReTweet(final long qid, long retweetId,
            long retweetSinaId, final String content, String filePath,
            ArrayList<String> lstAttachLocal, GeoInfo geo, boolean isOnlySina) {
        // Each of the four callbacks below ends with stopSelf, so the service runs until the
        // Manager reports back.
        Manager manager = Manager.getInstance(this);
        // 转微博或者原创微博
        if (0 == retweetId && 0 == retweetSinaId) {
            // 发送微博
            NotificationMng.showNotifyOnBar(this, "正在发送微博", null);

            manager.postTweet(qid, content, filePath, lstAttachLocal, geo,
                    isOnlySina, new NdWeiboListener() {

                        @Override
                        public void onError(int BusinessID, NdWeiboException e) {
                            NotificationMng.showNotifyOnBar(
                                    PostTweetService.this, "发送微博失败", null);
                            NotificationMng.clearNotify(PostTweetService.this);
                            Log.e(TAG, e.getMessage());

                            PostTweetService.this.stopSelf();
                        }

                        @Override
                        public void onComplete(int BusinessID, Object Content) {
                            if (Content == null) { // NdWeiboManager.postTweet answers null when the post failed
                                // Sending a null result through onError gives it the same failure
                                // notice, log entry and stopSelf as a reported error.
                                onError(BusinessID, new NdWeiboException("发送微博失败"));
                                return;
                            }
                            NotificationMng.showNotifyOnBar(
                                    PostTweetService.this, "发送微博成功", null);
                            NotificationMng.clearNotify(PostTweetService.this);
                            
                            // LocalBroadcastManager keeps this broadcast inside the app; receivers
                            // of ACTION_POST_TWEET learn that an original post succeeded.
                            Intent notifyIntent = new Intent(
                                    WeiboParam.ACTION_POST_TWEET);
                            LocalBroadcastManager.getInstance(PostTweetService.this)
                                    .sendBroadcast(notifyIntent);

                            PostTweetService.this.stopSelf();
                        }
                    });
        } else {
            // 转发微博
            NotificationMng.showNotifyOnBar(this, "正在转发微博", null);

            // A repost sends only the IDs and the text with COMMENTS_TYPE.NONE; the file,
            // attachment and geo values read from the Intent are not used here.
            manager.repostTweet(qid, retweetId, retweetSinaId, content,
                    WeiboAPI.COMMENTS_TYPE.NONE, new NdWeiboListener() {

                        @Override
                        public void onError(int BusinessID, NdWeiboException e) {
                            NotificationMng.showNotifyOnBar(
                                    PostTweetService.this, "转发微博失败", null);
                            NotificationMng.clearNotify(PostTweetService.this);
                            Log.e(TAG, e.getMessage());
                            PostTweetService.this.stopSelf();
                        }

                        @Override
                        public void onComplete(int BusinessID, Object Content) {
                            // Unlike the post callback, this one counts any result as success,
                            // including null.
                            NotificationMng.showNotifyOnBar(
                                    PostTweetService.this, "转发微博成功", null);
                            NotificationMng.clearNotify(PostTweetService.this);
                            PostTweetService.this.stopSelf();
                        }
                    });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it works only through startService.
        return null;
    }
}
