/*
 * Groups the images shown under one date heading, with year and "today" flags.
 */
package com.nd.android.u.cloud.bean;

import java.util.ArrayList;

public class GroupImageList {
	
	public ArrayList<Image> imageList = null;		// 图片列表
	public boolean isToday = false;					// 判断是否“今天”
	public int year;								// 日期：年
	public String time;								// 日期：月-日
	
}
