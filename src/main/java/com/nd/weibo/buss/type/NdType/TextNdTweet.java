package com.nd.weibo.buss.type.NdType;

/**
 * A plain text tweet.
 */
public class TextNdTweet extends NdTweet {
}
