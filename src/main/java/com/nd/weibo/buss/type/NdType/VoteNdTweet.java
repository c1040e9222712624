package com.nd.weibo.buss.type.NdType;

/**
 * A tweet that carries a vote.
 */
public class VoteNdTweet extends NdTweet {
}
