package com.nd.weibo.buss;

import android.content.Context;

import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;
import com.nd.weibo.buss.http.HttpToolkit;
import com.nd.weibo.buss.nd.sdk.RequireUrl;
import com.nd.weibo.buss.type.WeatherInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Today's weather for the current user's home city, from the micro-blog server
 * (interf.php?code=weather).
 */
public class WeatherManager
{

	private static final String URL = RequireUrl.BASE_URL + "interf.php?code=weather";

	private Context mContext;

	public WeatherManager(Context context)
	{
		mContext = context;
	}

	/**
	 * Fills info and returns 0, or returns the id of the string that says what went wrong.
	 */
	public int getWeatherInfo(Context context, WeatherInfo info)
	{
		HttpToolkit http = new HttpToolkit(mContext, URL + "&uid=" + GlobalSetting.getUid(context));
		int code = http.DoGet();
		if (code != HttpToolkit.HTTP_SUCCESS)
		{
			return code == 0 || code >= 600 ? R.string.error_get_weather : R.string.error_get_weather_unknow;
		}
		try
		{
			JSONObject data = new JSONObject(http.getResponse()).getJSONObject("data");
			info.city = data.getString("city");
			info.description = data.getString("weather");
			info.temperature = data.getString("temp");
			info.type = data.getString("type");
			return 0;
		}
		catch (JSONException e)
		{
			return R.string.error_get_weather_json;
		}
	}
}
