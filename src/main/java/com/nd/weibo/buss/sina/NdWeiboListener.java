package com.nd.weibo.buss.sina;

/**
 * Receives the result of an asynchronous micro-blog call, tagged with the business id of the call.
 */
public interface NdWeiboListener {

	public void onComplete(int businessId, Object content);

	public void onError(int businessId, NdWeiboException e);
}
