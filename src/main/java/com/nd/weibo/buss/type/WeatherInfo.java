package com.nd.weibo.buss.type;

/**
 * Today's weather for a city: a description, the temperature range and the kind of weather (sunny,
 * cloudy, rain, snow, dust) that picks its icon.
 */
public class WeatherInfo {
	public String city = "";
	public String description = "";
	public String temperature = "";
	public String type = "";
}
