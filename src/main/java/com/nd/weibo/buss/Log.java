package com.nd.weibo.buss;

/**
 * The micro-blog module's log, written to the Android log.
 */
public class Log
{

	public static void d(String tag, String msg)
	{
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg)
	{
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
