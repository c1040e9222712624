/*
 * ArrayList of WeiQunInfo entries that is also marked as a BaseType.
 */
package com.nd.weibo.buss.type;

import java.util.ArrayList;

public class WeiQunList extends ArrayList<WeiQunInfo> implements BaseType {

	private static final long serialVersionUID = -5541859914344533242L;
}
