/*
 * Wraps the group microblog HTTP endpoints as calls that fetch tweet, comment, mention and praise
 * lists, post and delete tweets and comments, like or unlike a tweet, and upload or delete images
 * and attachments. Each public method builds a fresh NdHttpToolkit bound to one RequireUrl
 * endpoint, posts a list of form name-value pairs, reads the response body from the same toolkit,
 * and then either parses the JSON result object with the matching parser or turns the status into
 * a WeiBoException. Publishing goes through postTopic, which first uploads each local image and
 * attachment one at a time and then sends their server ids along with the topic. The class keeps
 * no fields besides constants, so its methods share no state and can be called in any order.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;

import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.Log;
import com.nd.weibo.buss.http.HttpToolkit;
import com.nd.weibo.buss.nd.parser.json.AtListParser;
import com.nd.weibo.buss.nd.parser.json.CommentListParser;
import com.nd.weibo.buss.nd.parser.json.CommentParser;
import com.nd.weibo.buss.nd.parser.json.ErrorMsgParser;
import com.nd.weibo.buss.nd.parser.json.PraiseListParser;
import com.nd.weibo.buss.nd.parser.json.TweetListParser;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.nd.parser.json.UserListParser;
import com.nd.weibo.buss.type.AtList;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.GeoInfo;
import com.nd.weibo.buss.type.NdType.ErrorMsg;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.PraiseList;
import com.nd.weibo.buss.type.TweetList;
import com.nd.weibo.buss.type.UserList;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only constants; every method opens its own request through a new NdHttpToolkit, so nothing
 * from one call carries over to the next.
 */
public class NdTweetSdk {
    /**
     * Default page size of 20 that the convenience overloads pass as pageSize; the request
     * builders shown never add it to the form, so the server alone decides how many items come
     * back.
     */
    public final static int PAGE_SIZE = 20;

    /**
     * Values sent as the type form field by postTopic: first for an original post, forward for a
     * plain retweet, and reply for both comments and retweets with comment.
     */
    public final static String ACTION_TYPE_FIRST = "first";
    public final static String ACTION_TYPE_FORWARD = "forward";
    public final static String ACTION_TYPE_REPLY = "reply";
    public final static String ACTION_TYPE_BOTH = "both";

    /**
     * 获得某个公共群的微博列表
     *
     * @throws IOException 网络错误
     * @throws IllegalStateException
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public TweetList getPublicTweetList(Context context, long groupId, long maxId)
            throws IllegalStateException, UnsupportedEncodingException, WeiBoException, IOException, JSONException {
        // The toolkit is bound to the public group list endpoint; httpPost and getResponse must be
        // called on this same instance, in that order, to get the body that matches the status.
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.GET_PUBLIC_TWEET_LIST);

        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
        // The pair item=qun with item_id scopes the query to one group, and id_max is the paging
        // bound, older than this id according to the id_max meaning documented on the other list
        // methods.
        pairList.add(new BasicNameValuePair("item", "qun"));
        pairList.add(new BasicNameValuePair("item_id", String.valueOf(groupId)));
        pairList.add(new BasicNameValuePair("id_max", String.valueOf(maxId)));

        // httpPost returns a status code that is compared with the HttpToolkit constants; the body
        // read next is used by both the success and the error branch.
        int result = httpToolkit.httpPost(pairList);
        String content = httpToolkit.getResponse();

        TweetList tweetList;
        if (result == HttpToolkit.HTTP_SUCCESS) {
            JSONObject root = new JSONObject(content);
            // getJSONObject throws JSONException when the result object is absent, while
            // optJSONArray returns null for a missing topics array, which becomes an empty
            // TweetList instead of an error.
            JSONArray array = root.getJSONObject("result").optJSONArray("topics");
            if (array == null)
                tweetList = new TweetList();
            else
                tweetList = new TweetListParser().parse(array);
        } else if (result == HttpToolkit.HTTP_ERROR) {
            // On HTTP_ERROR the body must be JSON; if it is not, a JSONException escapes instead
            // of a WeiBoException.
            JSONObject root = new JSONObject(content);
            ErrorMsg errorMsg = new ErrorMsgParser().parse(root);
            // The parsed ErrorMsg travels with the exception, and its result text is appended to
            // the server-error message so callers can show it.
            throw new WeiBoException(result, "服务器错误:" + errorMsg.getResult(), errorMsg);
        } else {
            // Any status other than success or HTTP_ERROR throws with only the code; the body is
            // read but never parsed on this path.
            throw new WeiBoException(result, "系统错误");
        }

        return tweetList;
    }

    /**
     * 获得最新微博列表，用于刷新。要求 msgId 是有序的自增长id。
     *
     * @param since 比这个ID更新的微博列表
     * @throws IOException 网络错误
     * @throws IllegalStateException
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public TweetList getNewTweetList(Context context, long since)
            throws IllegalStateException, UnsupportedEncodingException, WeiBoException, IOException, JSONException {
        // Long.MAX_VALUE as the upper bound leaves only id_min in effect: since=500 sends
        // id_min=500 and id_max=9223372036854775807, so everything newer than 500 is requested.
        return getTweetList(context, since, Long.MAX_VALUE, PAGE_SIZE);
    }

    /**
     * 获得老微博列表，用于查看。要求 msgId 是有序的自增长id。
     *
     * @param max 比这个ID更旧的微博列表
     * @throws IOException 网络错误
     * @throws IllegalStateException
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public TweetList getOldTweetList(Context context, long max)
            throws IllegalStateException, UnsupportedEncodingException, WeiBoException, IOException, JSONException {
        // 0 as the lower bound leaves only id_max in effect: max=500 sends id_min=0 and
        // id_max=500, which fetches older items as long as ids grow over time.
        return getTweetList(context, 0, max, PAGE_SIZE);
    }

    /**
     * 获得微博列表。
     *
     * @param sinceId 比这个ID更新的微博列表。
     * @param maxId 比这个ID更旧的微博列表
     * @param pageSize 单次返回的微博条数（不发送给服务器）
     * @throws IOException 网络错误
     * @throws IllegalStateException
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public TweetList getTweetList(Context context, long sinceId, long maxId, int pageSize)
            throws IllegalStateException, UnsupportedEncodingException, WeiBoException, IOException, JSONException {
        // pageSize is accepted but never sent, and there is no group scoping; callers wanting a
        // one-sided range pass 0 or Long.MAX_VALUE the way the two wrappers above do.
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.GET_TWEET_LIST);

        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
        // Both bounds always go out, even when one of them is only a sentinel.
        pairList.add(new BasicNameValuePair("id_min", String.valueOf(sinceId)));
        pairList.add(new BasicNameValuePair("id_max", String.valueOf(maxId)));

        int result = httpToolkit.httpPost(pairList);
        String content = httpToolkit.getResponse();

        TweetList tweetList;
        if (result == HttpToolkit.HTTP_SUCCESS) {
            JSONObject root = new JSONObject(content);
            JSONArray array = root.getJSONObject("result").optJSONArray("topics");
            // As in the group list, a success body without topics yields an empty list, not null,
            // so callers can iterate the result without a check.
            if (array == null)
                tweetList = new TweetList();
            else
                tweetList = new TweetListParser().parse(array);
        } else if (result == HttpToolkit.HTTP_ERROR) {
            JSONObject root = new JSONObject(content);
            ErrorMsg errorMsg = new ErrorMsgParser().parse(root);
            throw new WeiBoException(result, "服务器错误:" + errorMsg.getResult(), errorMsg);
        } else {
            throw new WeiBoException(result, "系统错误");
        }

        return tweetList;
    }

    /**
     * 删除一条微博信息。
     *
     * @throws IOException 网络错误
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws IllegalStateException
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public void deleteTweet(Context context, long msgId)
            throws WeiBoException, IllegalStateException, UnsupportedEncodingException, IOException, JSONException {
        // Deletion returns nothing to parse: on success the method simply returns, and failures
        // use the same HTTP_ERROR versus other-status split as the list calls.
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.DELETE_TWEET);

        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
        // The server-side tweet id goes in the id field; deleteComment uses the same field name
        // against its own endpoint.
        pairList.add(new BasicNameValuePair("id", String.valueOf(msgId)));

        int result = httpToolkit.httpPost(pairList);
        String content = httpToolkit.getResponse();

        if (result == HttpToolkit.HTTP_SUCCESS) {
            return;
        } else if (result == HttpToolkit.HTTP_ERROR) {
            JSONObject root = new JSONObject(content);
            ErrorMsg errorMsg = new ErrorMsgParser().parse(root);
            throw new WeiBoException(result, "服务器错误:" + errorMsg.getResult(), errorMsg);
        } else {
            throw new WeiBoException(result, "系统错误");
        }
    }

    /**
     * 获得某个用户在的某个群的微博列表。
     *
     * @throws IOException 网络错误
     * @throws IllegalStateException
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public TweetList getUserTweetList(Context context, long groupId, long userId, long sinceId)
            throws IllegalStateException, UnsupportedEncodingException, WeiBoException, IOException, JSONException {
        // Fetches one author's topics inside one group, combining the group scoping of the public
        // list with a uid filter.
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.GET_USER_TWEET_LIST);

        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
        pairList.add(new BasicNameValuePair("item", "qun"));
        pairList.add(new BasicNameValuePair("item_id", String.valueOf(groupId)));
        pairList.add(new BasicNameValuePair("uid", String.valueOf(userId)));
        // The sinceId argument is sent as id_max, the same upper bound field that
        // getPublicTweetList fills from its maxId.
        pairList.add(new BasicNameValuePair("id_max", String.valueOf(sinceId)));

        int result = httpToolkit.httpPost(pairList);
        String content = httpToolkit.getResponse();

        TweetList tweetList;
        if (result == HttpToolkit.HTTP_SUCCESS) {
            JSONObject root = new JSONObject(content);
            JSONArray array = root.getJSONObject("result").optJSONArray("topics");
            if (array == null)
                tweetList = new TweetList();
            else
                tweetList = new TweetListParser().parse(array);
        } else if (result == HttpToolkit.HTTP_ERROR) {
            JSONObject root = new JSONObject(content);
            ErrorMsg errorMsg = new ErrorMsgParser().parse(root);
            throw new WeiBoException(result, "服务器错误:" + errorMsg.getResult(), errorMsg);
        } else {
            throw new WeiBoException(result, "系统错误");
        }

        return tweetList;
    }

    /**
     * 获得最老的评论列表，用于初始化和翻页。
     *
     * @param maxId 比这个ID更老的评论列表
     * @throws IOException 网络错误
     * @throws IllegalStateException
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public CommentList getCommentList(Context context, long tweetId, long maxId)
            throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
        // Delegates with PAGE_SIZE, which the four-argument overload accepts but does not send.
        return getCommentList(context, tweetId, maxId, PAGE_SIZE);
    }

    /**
     * 获得最老的评论列表，用于初始化和翻页。
     *
     * @param maxId 比这个ID更老的信息列表
     * @param pageSize 单次返回的条数（不发送给服务器）
     * @throws IOException 网络错误
     * @throws IllegalStateException
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public CommentList getCommentList(Context context, long tweetId, long maxId, int pageSize)
            throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.GET_COMMENT_LIST);

        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
        // id names the tweet whose comments are listed, and id_max pages backward from the oldest
        // comment already loaded.
        pairList.add(new BasicNameValuePair("id", String.valueOf(tweetId)));
        pairList.add(new BasicNameValuePair("id_max", String.valueOf(maxId)));

        int result = httpToolkit.httpPost(pairList);
        // Only the status decides the branch; the body is read before the branch so both paths can
        // use it.
        String content = httpToolkit.getResponse();

        CommentList commentList;
        if (result == HttpToolkit.HTTP_SUCCESS) {
            JSONObject root = new JSONObject(content);
            // Comments are read from result.comments here, while the reply lists further down read
            // result.topics.
            JSONArray array = root.getJSONObject("result").optJSONArray("comments");
            if (array == null) {
                commentList = new CommentList();
            } else {
                commentList = new CommentListParser().parse(array);
                // Stamps every parsed comment with the requested tweetId, so later code can tie
                // each comment to its tweet whatever the parser set from the JSON; the empty-list
                // branch has nothing to stamp.
                for (Comment comment : commentList) {
                    comment.setTweetId(tweetId);
                }
            }
        } else if (result == HttpToolkit.HTTP_ERROR) {
            JSONObject root = new JSONObject(content);
            ErrorMsg errorMsg = new ErrorMsgParser().parse(root);
            throw new WeiBoException(result, "服务器错误:" + errorMsg.getResult(), errorMsg);
        } else {
            throw new WeiBoException(result, "系统错误");
        }

        return commentList;
    }

    /**
     * 删除一条微博的评论信息。
     *
     * @throws IOException 网络错误
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws IllegalStateException
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public void deleteComment(Context context, long msgId)
            throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
        // Same request shape as deleteTweet but against the comment-delete endpoint, so the id
        // must be a comment id rather than a tweet id.
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.DELETE_COMMENT);

        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
        pairList.add(new BasicNameValuePair("id", String.valueOf(msgId)));

        int result = httpToolkit.httpPost(pairList);
        String content = httpToolkit.getResponse();

        if (result == HttpToolkit.HTTP_SUCCESS) {
            return;
        } else if (result == HttpToolkit.HTTP_ERROR) {
            JSONObject root = new JSONObject(content);
            ErrorMsg errorMsg = new ErrorMsgParser().parse(root);
            throw new WeiBoException(result, "服务器错误:" + errorMsg.getResult(), errorMsg);
        } else {
            throw new WeiBoException(result, "系统错误");
        }
    }

    /**
     * 发布一条普通微博信息
     *
     * @param groupId 发布微博的目标群
     * @param content 微博内容
     * @param imageLoc 微博图片的本地存储路径
     * @throws IOException 网络错误
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws IllegalStateException
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public NdTweet postTweet(Context context, long groupId, String content, ArrayList<String> imageLoc, ArrayList<String> attachLoc, GeoInfo location, long sinaId)
            throws IllegalStateException, UnsupportedEncodingException, IOException, WeiBoException, JSONException {
        // An original post: reMsgId 0 keeps totid out of the form and type=first is sent.
        // postTopic returns the raw success body, which is parsed here so the caller gets the
        // created tweet from result.
        String result = postTopic(context, groupId, content, 0, ACTION_TYPE_FIRST, imageLoc, attachLoc, location, sinaId);
        return new TweetParser().parse(new JSONObject(result).getJSONObject("result"));
    }

    /**
     * 转发一条微博信息
     *
     * @param groupId 发布转发微博的目标群
     * @param content 微博内容
     * @param reTweetId 原微博的Id
     * @throws IOException 网络错误
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws IllegalStateException
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public NdTweet retweet(Context context, long groupId, String content, long reTweetId, long sinaId)
            throws IllegalStateException, UnsupportedEncodingException, IOException, WeiBoException, JSONException {
        // A forward carries the original tweet id as totid with type=forward; null image,
        // attachment and location lists skip every upload, so only one request is made.
        String result = postTopic(context, groupId, content, reTweetId, ACTION_TYPE_FORWARD, null, null, null, sinaId);
        return new TweetParser().parse(new JSONObject(result).getJSONObject("result"));
    }

    /**
     * 评论级微博转发一条微博信息
     *
     * @param groupId 发布转发微博的目标群
     * @param content 微博内容
     * @param reTweetId 原微博的Id
     * @throws IOException 网络错误
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws IllegalStateException
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public NdTweet retweetWithComment(Context context, long groupId, String content, long reTweetId, long sinaId)
            throws IllegalStateException, UnsupportedEncodingException, IOException, WeiBoException, JSONException {
        // Sends exactly the same form as postComment, type=reply with totid, but reads the
        // returned result object as a tweet instead of a comment.
        String result = postTopic(context, groupId, content, reTweetId, ACTION_TYPE_REPLY, null, null, null, sinaId);
        return new TweetParser().parse(new JSONObject(result).getJSONObject("result"));
    }

    /**
     * 发布一条评论信息
     *
     * @param groupId 微博目标群
     * @param content 评论内容
     * @param tweetId 微博的Id
     * @throws IOException 网络错误
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws IllegalStateException
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public Comment postComment(Context context, long groupId, String content, long tweetId, long sinaId)
            throws IllegalStateException, UnsupportedEncodingException, IOException, WeiBoException, JSONException {
        // A comment is posted as a reply topic in the group; the only difference from
        // retweetWithComment is that CommentParser builds a Comment from result.
        String result = postTopic(context, groupId, content, tweetId, ACTION_TYPE_REPLY, null, null, null, sinaId);
        return new CommentParser().parse(new JSONObject(result).getJSONObject("result"));
    }

    /**
     * 获得老的提到我的微博列表，用于查看。要求 msgId 是有序的自增长id。
     *
     * @param maxId 比这个ID更旧的微博列表
     * @throws IOException 网络错误
     * @throws IllegalStateException
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public AtList getOldAtList(Context context, long maxId)
            throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
        // Sends only id_max to the mentions endpoint, with no group fields, so mentions are paged
        // backward across all groups.
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.GET_AT_ME_TWEET_LIST);

        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
        pairList.add(new BasicNameValuePair("id_max", String.valueOf(maxId)));

        int result = httpToolkit.httpPost(pairList);
        String content = httpToolkit.getResponse();

        AtList atList;
        if (result == HttpToolkit.HTTP_SUCCESS) {
            JSONObject root = new JSONObject(content);
            // Mentions are read from result.topics and parsed with AtListParser; a missing array
            // gives an empty AtList.
            JSONArray array = root.getJSONObject("result").optJSONArray("topics");
            if (array == null)
                atList = new AtList();
            else
                atList = new AtListParser().parse(array);
        } else if (result == HttpToolkit.HTTP_ERROR) {
            JSONObject root = new JSONObject(content);
            ErrorMsg errorMsg = new ErrorMsgParser().parse(root);
            throw new WeiBoException(result, "服务器错误:" + errorMsg.getResult(), errorMsg);
        } else {
            throw new WeiBoException(result, "系统错误");
        }

        return atList;
    }

    /**
     * 获得新的提到我的微博列表，用于刷新。要求 msgId 是有序的自增长id。
     *
     * @param sinceId 比这个ID更新的微博列表
     * @throws IOException 网络错误
     * @throws IllegalStateException
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public AtList getNewAtList(Context context, long sinceId)
            throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.GET_AT_ME_TWEET_LIST);

        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
        // Only id_min is sent, so the server is asked for mentions newer than sinceId with no
        // upper bound.
        pairList.add(new BasicNameValuePair("id_min", String.valueOf(sinceId)));

        int result = httpToolkit.httpPost(pairList);
        String content = httpToolkit.getResponse();

        AtList atList;
        if (result == HttpToolkit.HTTP_SUCCESS) {
            JSONObject root = new JSONObject(content);
            JSONArray array = root.getJSONObject("result").optJSONArray("topics");
            if (array == null)
                atList = new AtList();
            else
                atList = new AtListParser().parse(array);
        } else if (result == HttpToolkit.HTTP_ERROR) {
            JSONObject root = new JSONObject(content);
            ErrorMsg errorMsg = new ErrorMsgParser().parse(root);
            throw new WeiBoException(result, "服务器错误:" + errorMsg.getResult(), errorMsg);
        } else {
            throw new WeiBoException(result, "系统错误");
        }

        return atList;
    }

    /**
     * 获得提到我的微博列表。
     *
     * @param maxId 比这个ID更旧的微博列表
     * @throws IOException 网络错误
     * @throws IllegalStateException
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public AtList getAtList(Context context, long maxId)
            throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.GET_AT_ME_TWEET_LIST);

        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
        // Builds the same id_max-only request as getOldAtList, so both methods return the same
        // page for the same maxId.
        pairList.add(new BasicNameValuePair("id_max", String.valueOf(maxId)));

        int result = httpToolkit.httpPost(pairList);
        String content = httpToolkit.getResponse();

        AtList atList;
        if (result == HttpToolkit.HTTP_SUCCESS) {
            JSONObject root = new JSONObject(content);
            JSONArray array = root.getJSONObject("result").optJSONArray("topics");
            if (array == null)
                atList = new AtList();
            else
                atList = new AtListParser().parse(array);
        } else if (result == HttpToolkit.HTTP_ERROR) {
            JSONObject root = new JSONObject(content);
            ErrorMsg errorMsg = new ErrorMsgParser().parse(root);
            throw new WeiBoException(result, "服务器错误:" + errorMsg.getResult(), errorMsg);
        } else {
            throw new WeiBoException(result, "系统错误");
        }

        return atList;
    }

    /**
     * 获得最老的消息列表，用于初始化和翻页。
     *
     * @param groupId 群Id
     * @param maxId 比这个ID更旧的微博列表
     * @throws IOException 网络错误
     * @throws IllegalStateException
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public CommentList getOldReplyList(Context context, long groupId, long maxId)
            throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
        // Replies addressed to the user are scoped to one group and paged backward by id_max.
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.GET_COMMENT_LIST_TO_ME);

        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
        pairList.add(new BasicNameValuePair("item", "qun"));
        pairList.add(new BasicNameValuePair("item_id", String.valueOf(groupId)));
        pairList.add(new BasicNameValuePair("id_max", String.valueOf(maxId)));

        int result = httpToolkit.httpPost(pairList);
        String content = httpToolkit.getResponse();

        CommentList commentList;
        if (result == HttpToolkit.HTTP_SUCCESS) {
            JSONObject root = new JSONObject(content);
            // The result is read from topics and parsed as comments; unlike getCommentList, no
            // tweet id is stamped on them.
            JSONArray array = root.getJSONObject("result").optJSONArray("topics");
            if (array == null)
                commentList = new CommentList();
            else
                commentList = new CommentListParser().parse(array);
        } else if (result == HttpToolkit.HTTP_ERROR) {
            JSONObject root = new JSONObject(content);
            ErrorMsg errorMsg = new ErrorMsgParser().parse(root);
            throw new WeiBoException(result, "服务器错误:" + errorMsg.getResult(), errorMsg);
        } else {
            throw new WeiBoException(result, "系统错误");
        }

        return commentList;
    }

    /**
     * 获得新的消息列表，用于刷新。要求 msgId 是有序的自增长id。
     *
     * @param sinceId 比这个ID更新的消息列表
     * @throws IOException 网络错误
     * @throws IllegalStateException
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public CommentList getNewReplyList(Context context, long sinceId)
            throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.GET_COMMENT_LIST_TO_ME);

        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
        // Unlike getOldReplyList, no item or item_id is sent, so the refresh is not limited to one
        // group.
        pairList.add(new BasicNameValuePair("id_min", String.valueOf(sinceId)));

        int result = httpToolkit.httpPost(pairList);
        String content = httpToolkit.getResponse();

        CommentList commentList;
        if (result == HttpToolkit.HTTP_SUCCESS) {
            JSONObject root = new JSONObject(content);
            JSONArray array = root.getJSONObject("result").optJSONArray("topics");
            if (array == null)
                commentList = new CommentList();
            else
                commentList = new CommentListParser().parse(array);
        } else if (result == HttpToolkit.HTTP_ERROR) {
            JSONObject root = new JSONObject(content);
            ErrorMsg errorMsg = new ErrorMsgParser().parse(root);
            throw new WeiBoException(result, "服务器错误:" + errorMsg.getResult(), errorMsg);
        } else {
            throw new WeiBoException(result, "系统错误");
        }

        return commentList;
    }

    /**
     * 发布一条信息的基础方法
     *
     * @param groupId 发布微博的目标群
     * @param content 微博内容
     * @param reMsgId 原微博的Id
     * @param msgType 发布类型
     * @throws IOException 网络错误
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws IllegalStateException
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    private String postTopic(Context context, long groupId, String content, long reMsgId, String msgType,
                             ArrayList<String> imageLoc, ArrayList<String> attachLoc, GeoInfo location, long sinaId)
            throws IllegalStateException, UnsupportedEncodingException, IOException, WeiBoException, JSONException {
        // Uploads run before the topic request because the form needs the server ids. If any
        // upload throws, no topic is posted, and nothing here removes files already uploaded.
        ArrayList<Long> imageId = null;
        // Null and empty lists are both treated as no images, leaving imageId null so the imageid
        // field is skipped below.
        if (imageLoc != null && imageLoc.size() > 0) {
            imageId = uploadImageList(context, imageLoc);
        }

        ArrayList<Long> attachId = null;
        if (attachLoc != null && attachLoc.size() > 0) {
            attachId = uploadAttachList(context, attachLoc);
        }

        // The topic toolkit is created only after all uploads succeed; each upload uses its own
        // toolkit instance.
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.POST_TOPIC);

        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
        pairList.add(new BasicNameValuePair("item", "qun"));
        pairList.add(new BasicNameValuePair("item_id", String.valueOf(groupId)));
        pairList.add(new BasicNameValuePair("content", content));
        // reMsgId 0 marks an original post, so totid is omitted; any other value links the topic
        // to the tweet being forwarded or replied to.
        if (reMsgId != 0)
            pairList.add(new BasicNameValuePair("totid", String.valueOf(reMsgId)));
        if (msgType != null)
            pairList.add(new BasicNameValuePair("type", msgType));
        // sinaId is sent only when it is positive, so 0 or a negative value leaves the field out.
        if (sinaId > 0)
            pairList.add(new BasicNameValuePair("sinaid", String.valueOf(sinaId)));

        if (imageId != null && imageId.size() > 0) {
            // Joins the ids with commas and no trailing separator, appending the first id before
            // the loop: [11, 12, 13] becomes "11,12,13", and a single id becomes just that id.
            StringBuilder sb = new StringBuilder();
            sb.append(imageId.get(0));
            for (int i = 1; i < imageId.size(); ++i)
                sb.append(",").append(String.valueOf(imageId.get(i)));
            pairList.add(new BasicNameValuePair("imageid", sb.toString()));
        }

        if (attachId != null && attachId.size() > 0) {
            // Attachment ids use the same comma join under the attachid field.
            StringBuilder sb = new StringBuilder();
            sb.append(attachId.get(0));
            for (int i = 1; i < attachId.size(); ++i)
                sb.append(",").append(String.valueOf(attachId.get(i)));
            pairList.add(new BasicNameValuePair("attachid", sb.toString()));
        }

        if (location != null) {
            // The location goes out as one JSON string produced by GeoInfo, not as separate
            // fields.
            pairList.add(new BasicNameValuePair("curlocation", location.toJsonString()));
        }

        int result = httpToolkit.httpPost(pairList);
        String output = httpToolkit.getResponse();

        if (result == HttpToolkit.HTTP_SUCCESS) {
            // Returns the raw body rather than a parsed object, so each caller can choose
            // TweetParser or CommentParser for the result object.
            return output;
        } else if (result == HttpToolkit.HTTP_ERROR) {
            JSONObject root = new JSONObject(output);
            ErrorMsg errorMsg = new ErrorMsgParser().parse(root);
            throw new WeiBoException(result, "服务器错误:" + errorMsg.getResult(), errorMsg);
        } else {
            throw new WeiBoException(result, "系统错误");
        }
    }

    /**
     * 上传一批图片
     *
     * @param imageLocList 上传图片的本地地址
     * @throws IOException 网络错误
     * @throws IllegalStateException
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    private ArrayList<Long> uploadImageList(Context context, ArrayList<String> imageLocList)
            throws IllegalStateException, IOException, JSONException, WeiBoException {
        // Uploads one file at a time in list order, so imageId[i] is the server id for
        // imageLocList[i]; the first failure aborts the rest and discards the ids collected so
        // far.
        ArrayList<Long> imageId = new ArrayList<Long>(imageLocList.size());
        for (String imageLoc : imageLocList) {
            long aImageId = uploadImage(context, imageLoc);
            imageId.add(aImageId);
        }
        return imageId;
    }

    /**
     * 上传一张图片
     *
     * @param imageLoc 上传图片的本地地址
     * @throws IOException 网络错误
     * @throws IllegalStateException
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    private long uploadImage(Context context, String imageLoc)
            throws IllegalStateException, IOException, JSONException, WeiBoException {
        // Images are sent with httpUploadImage, which takes the file itself instead of form pairs.
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.UPLOAD_IMAGE);

        File file = new File(imageLoc);
        int result = httpToolkit.httpUploadImage(context, file);
        String content = httpToolkit.getResponse();

        long imageId;
        // A status of 200 counts as success, and the new image id is read from result.id for
        // postTopic to put into imageid.
        if (result == 200) {
            JSONObject root = new JSONObject(content);
            imageId = root.getJSONObject("result").getLong("id");
        } else if (result == HttpToolkit.HTTP_ERROR) {
            JSONObject root = new JSONObject(content);
            ErrorMsg errorMsg = new ErrorMsgParser().parse(root);
            throw new WeiBoException(result, "服务器错误:" + errorMsg.getResult(), errorMsg);
        } else {
            throw new WeiBoException(result, "系统错误");
        }

        return imageId;
    }
    /**
     * 赞一条微博信息的基础方法
     *
     * @param weibo_id 原微博的Id
     * @throws IOException 网络错误
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws IllegalStateException
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public boolean likeWeibo(Context context, long weibo_id)
            throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
        // Sends the tweet id as tid. Success returns true, so the method never returns false and
        // every failure comes back as an exception.
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.LIKE_WEIBO);

        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
        pairList.add(new BasicNameValuePair("tid", String.valueOf(weibo_id)));
        int result = httpToolkit.httpPost(pairList);
        String content = httpToolkit.getResponse();

        if (result == HttpToolkit.HTTP_SUCCESS) {
            return true;
        } else {
            // Unlike the earlier calls, every non-success status, HTTP_ERROR or not, logs the body
            // and parses it with parseMsg; a body that is not JSON therefore raises JSONException
            // instead of WeiBoException.
            Log.e("likeWeibo",content);
            JSONObject root = new JSONObject(content);
            ErrorMsg errorMsg = new ErrorMsgParser().parseMsg(root);
            throw new WeiBoException(result, "服务错误", errorMsg);
        }
    }
    /**
     * 取消赞一条微博信息的基础方法
     *
     * @param weibo_id 原微博的Id
     * @throws IOException 网络错误
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws IllegalStateException
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public boolean notlikeWeibo(Context context, long weibo_id)
            throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
        // Mirrors likeWeibo against the unlike endpoint, with the same return-true-or-throw
        // behaviour.
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.NOTLIKE_WEIBO);

        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
        pairList.add(new BasicNameValuePair("tid", String.valueOf(weibo_id)));
        int result = httpToolkit.httpPost(pairList);
        String content = httpToolkit.getResponse();

        if (result == HttpToolkit.HTTP_SUCCESS) {
            return true;
        } else {
            Log.e("notlikeWeibo",content);
            JSONObject root = new JSONObject(content);
            ErrorMsg errorMsg = new ErrorMsgParser().parseMsg(root);
            throw new WeiBoException(result, "服务错误", errorMsg);
        }
    }

    /**
     * 上传一张附件
     *
     * @param imageLoc 上传附件的本地地址
     * @throws IOException 网络错误
     * @throws IllegalStateException
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public long uploadAttach(Context context, String imageLoc)
            throws IllegalStateException, IOException, JSONException, WeiBoException {
        // Also callable directly; it returns the server id from result.id, the same value
        // uploadAttachList collects for postTopic's attachid field.
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.UPLOAD_ATTACH);
        File file = new File(imageLoc);
        // Attachments are sent with httpUploadAttach, the attachment counterpart of the image
        // upload.
        int result = httpToolkit.httpUploadAttach(context, file);
        String content = httpToolkit.getResponse();

        if (result == HttpToolkit.HTTP_SUCCESS) {
            return new JSONObject(content).getJSONObject("result").getLong("id");
        } else {
            // Error handling follows likeWeibo: the body is logged and parsed with parseMsg for
            // any non-success status.
            Log.e("uploadAttach",content);
            JSONObject root = new JSONObject(content);
            ErrorMsg errorMsg = new ErrorMsgParser().parseMsg(root);
            throw new WeiBoException(result, "服务错误", errorMsg);
        }
    }
    /**
     * Same one-at-a-time, order-preserving behaviour as uploadImageList: the first failure aborts
     * the rest, and ids collected before it are discarded.
     */
    private ArrayList<Long> uploadAttachList(Context context, ArrayList<String> attachLocList)
            throws IllegalStateException, IOException, JSONException, WeiBoException {
        ArrayList<Long> attachId = new ArrayList<Long>(attachLocList.size());
        for (String attachLoc : attachLocList) {
            long aattachId = uploadAttach(context, attachLoc);
            attachId.add(aattachId);
        }
        return attachId;
    }
    /**
     * 删除服务器上的一张附件(删除附件文件)
     *
     * @param AttachId 附件Id
     * @throws IOException 网络错误
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws IllegalStateException
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public long deleteAttach(Context context, long AttachId)
            throws IllegalStateException, IOException, JSONException, WeiBoException {
        // Returns the id it was given on success, so the value is the id that was deleted, not a
        // count or a value from the server.
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.DELETE_ATTACH);
        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
        pairList.add(new BasicNameValuePair("id", String.valueOf(AttachId)));
        // Uses the same id field name as the tweet and comment deletes, against the attachment
        // endpoint.
        int result = httpToolkit.httpPost(pairList);
        String content = httpToolkit.getResponse();

        if (result == HttpToolkit.HTTP_SUCCESS) {
            return AttachId;
        } else {
            Log.e("deleteAttach",content);
            JSONObject root = new JSONObject(content);
            ErrorMsg errorMsg = new ErrorMsgParser().parseMsg(root);
            throw new WeiBoException(result, "服务错误", errorMsg);
        }
    }

    /**
     * 删除服务器上一批附件(删除附件文件)
     *
     * @param AttachIdList 附件Id集合
     * @throws IOException 网络错误
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws IllegalStateException
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public ArrayList<Long> deleteAttachList(Context context,ArrayList<Long> AttachIdList)
            throws IllegalStateException, IOException, JSONException, WeiBoException {
        // Deletes the ids one at a time in list order; a failure throws out of the loop, so a list
        // is only returned when every request succeeded.
        ArrayList<Long> successList = new ArrayList<Long>();
        for (int i=0;i<AttachIdList.size();i++) {
            long successid= deleteAttach(context, AttachIdList.get(i));
            // Only nonzero echoed ids are recorded, so an input id of 0 never appears in the
            // returned list.
            if (0 != successid)
                successList.add(successid);
        }
        return successList;
        }

    /**
     * 获取赞我的微博列表
     * @param count  每页条数
     * @param page   页数
     * @throws IOException 网络错误
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws IllegalStateException
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public PraiseList getLikeMeWeiboList(Context context,int count,int page)
            throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
        // Paging here uses count and page, sent as given, rather than the id bounds the topic
        // lists use.
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.GET_LIKEME_WEIBO);

        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
        pairList.add(new BasicNameValuePair("count", String.valueOf(count)));
        pairList.add(new BasicNameValuePair("page", String.valueOf(page)));
        int result = httpToolkit.httpPost(pairList);
        String content = httpToolkit.getResponse();

        if (result == HttpToolkit.HTTP_SUCCESS) {
            JSONObject root = new JSONObject(content);
            // getJSONArray requires praise_list to exist, so a success body without it throws
            // JSONException instead of giving an empty list as the topic lists do.
            return new PraiseListParser().parse(root.getJSONObject("result").getJSONArray("praise_list"));
        } else {
            Log.e("getLikeMeWeiboList",content);
            JSONObject root = new JSONObject(content);
            ErrorMsg errorMsg = new ErrorMsgParser().parseMsg(root);
            throw new WeiBoException(result, "服务错误", errorMsg);
        }
    }

    /**
     * 获取某条微博的赞用户列表
     * @param tid   微博 ID
     * @param count  每页条数
     * @param page    页码
     * @throws IOException 网络错误
     * @throws UnsupportedEncodingException 不支持的数据编码方式
     * @throws IllegalStateException
     * @throws JSONException 解析JSON数据错误
     * @throws WeiBoException 通信异常
     */
    public UserList getPraiseUserlist(Context context,long tid,int count,int page)
            throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
        // Lists the users who praised one tweet; tid selects the tweet, and count and page step
        // through the users.
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.get_praise_userlit);

        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
        pairList.add(new BasicNameValuePair("tid", String.valueOf(tid)));
        pairList.add(new BasicNameValuePair("count", String.valueOf(count)));
        pairList.add(new BasicNameValuePair("page", String.valueOf(page)));

        int result = httpToolkit.httpPost(pairList);
        String content = httpToolkit.getResponse();

        if (result == HttpToolkit.HTTP_SUCCESS) {
            JSONObject root = new JSONObject(content);
            // Users are read from result.praises with UserListParser; as with praise_list, a
            // missing array throws JSONException.
            return new UserListParser().parse(root.getJSONObject("result").getJSONArray("praises"));
        } else {
            Log.e("getPraiseUserlist",content);
            JSONObject root = new JSONObject(content);
            ErrorMsg errorMsg = new ErrorMsgParser().parseMsg(root);
            throw new WeiBoException(result, "服务错误", errorMsg);
        }
    }
}
