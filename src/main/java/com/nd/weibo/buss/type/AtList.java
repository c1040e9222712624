package com.nd.weibo.buss.type;

import java.util.ArrayList;

/**
 * List of @-mentions of the current user.
 */
public class AtList extends ArrayList<At> {

	private static final long serialVersionUID = 3851447426402866197L;
}
