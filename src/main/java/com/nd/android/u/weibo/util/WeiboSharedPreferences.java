package com.nd.android.u.weibo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The micro-blog screens' saved settings (the cached circle list "weiqun_list", the chosen circle
 * "current_weiqun_id"); cleared when the user signs out.
 */
public class WeiboSharedPreferences
{
    private static final String PREF_NAME = "weibo_preferences";

    private final SharedPreferences mPreferences;

    private WeiboSharedPreferences(Context context)
    {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static WeiboSharedPreferences getInstance(Context context)
    {
        return new WeiboSharedPreferences(context);
    }

    /** The value, or null when none is saved. */
    public String getString(String key)
    {
        return mPreferences.getString(key, null);
    }

    public void addString(String key, String value)
    {
        mPreferences.edit().putString(key, value).commit();
    }

    public long getLong(String key, long defValue)
    {
        return mPreferences.getLong(key, defValue);
    }

    public void addLong(String key, long value)
    {
        mPreferences.edit().putLong(key, value).commit();
    }

    public void clear()
    {
        mPreferences.edit().clear().commit();
    }
}
