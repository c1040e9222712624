package com.nd.weibo.buss.type;

/**
 * Comments of a tweet, newest first (by createAt), as the lists the managers merge and page.
 */
public class CommentList extends NewestFirstList<Comment, CommentList> {

	private static final long serialVersionUID = -6085233373124839270L;

	@Override
	protected CommentList newList() {
		return new CommentList();
	}
}
