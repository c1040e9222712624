package com.nd.weibo.buss.type;

import java.util.ArrayList;

/**
 * Tweets newest first (by createAt), as the lists the managers merge and page: a timeline
 * (TweetList) or a tweet's comments (CommentList, L the list's own type).
 */
public abstract class NewestFirstList<T extends Tweet, L extends NewestFirstList<T, L>> extends ArrayList<T>
		implements BaseType {

	private static final long serialVersionUID = 1L;

	/** Newer than every tweet in the list. */
	public static final int POS_NEWEST = -1;
	/** Older than every tweet in the list. */
	public static final int POS_OLDEST = -5;
	/** Already in the list. */
	public static final int POS_EXISTS = -9;

	/**
	 * Where a tweet goes in this newest-first list: POS_EXISTS if one of the same source with its
	 * id is already here, POS_NEWEST or POS_OLDEST past either end, else the index to insert at.
	 */
	public int getAddPosOfItem(T tweet) {
		for (T t : this) {
			if (t.getId() == tweet.getId() && t.isOnlySina() == tweet.isOnlySina()) {
				return POS_EXISTS;
			}
		}
		if (isEmpty() || tweet.getCreateAt() >= get(0).getCreateAt()) {
			return POS_NEWEST;
		}
		if (tweet.getCreateAt() < get(size() - 1).getCreateAt()) {
			return POS_OLDEST;
		}
		int i = 0;
		while (get(i).getCreateAt() > tweet.getCreateAt()) {
			i++;
		}
		return i;
	}

	/**
	 * Drops the Sina copy (id sinaId) of the ND tweet nd, which the list already shows.
	 */
	public void deleteById(long sinaId, T nd) {
		removeItemByID(sinaId);
	}

	public void removeItemByID(long id) {
		int index = indexOfTweet(id);
		if (index >= 0) {
			remove(index);
		}
	}

	/**
	 * The id of the first tweet created at or before the timestamp, or -1.
	 */
	public long getTweetIDByTimestamp(long timestamp) {
		for (T t : this) {
			if (t.getCreateAt() <= timestamp) {
				return t.getId();
			}
		}
		return -1;
	}

	public int indexOfTweet(long id) {
		for (int i = 0; i < size(); i++) {
			if (get(i).getId() == id) {
				return i;
			}
		}
		return -1;
	}

	/** An empty list of this kind. */
	protected abstract L newList();

	/**
	 * A copy of the range, cut to the list's end: subList(0, 20) of 5 tweets gives those 5.
	 */
	@Override
	public L subList(int fromIndex, int toIndex) {
		L list = newList();
		int to = Math.min(toIndex, size());
		if (fromIndex < to) {
			list.addAll(super.subList(fromIndex, to));
		}
		return list;
	}
}
