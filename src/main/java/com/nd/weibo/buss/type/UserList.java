package com.nd.weibo.buss.type;

import java.util.ArrayList;

/**
 * List of users, e.g. the people who liked a tweet.
 */
public class UserList extends ArrayList<User> {

	private static final long serialVersionUID = -1783621367426437245L;
}
