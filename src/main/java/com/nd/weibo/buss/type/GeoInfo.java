/*
 * Holds the place attached to a tweet and turns it into JSON text and back. toJsonString writes
 * all eight fields under snake-case keys. parseJsonString reads that text back: it needs both
 * coordinates and takes every other key as optional. A parse that fails partway can leave some
 * fields already overwritten, as noted at the coordinate reads.
 */
package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place attached to a tweet: coordinates, region and address, and the name of the spot picked
 * ("more"). It travels as JSON text (curlocation, the "geo" extras) with GeoParser's keys.
 */
public class GeoInfo implements BaseType {

	private static final long serialVersionUID = -4431770981413376617L;

	/**
	 * Both coordinates read as 0.0 until they are set or parsed.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Every string starts as "", so a new GeoInfo writes each of its keys.
	 */
	private String city = "";
	private String province = "";
	private String cityName = "";
	private String provinceName = "";
	private String address = "";
	private String more = "";

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}

	public String toJsonString() {
		JSONObject obj = new JSONObject();
		try {
			// org.json rejects NaN or infinite doubles with a JSONException, so a coordinate such
			// as Double.NaN sends control to the catch.
			obj.put("latitude", latitude).put("longitude", longitude).put("city", city)
					.put("province", province).put("city_name", cityName).put("province_name", provinceName)
					.put("address", address).put("more", more);
		} catch (JSONException e) {
			// Callers get null, never partial text, and must check for it.
			return null;
		}
		return obj.toString();
	}

	/**
	 * Reads what toJsonString writes; false if the text is not a JSON object with coordinates.
	 */
	public boolean parseJsonString(String jsonStr) {
		try {
			// Text that is not a JSON object throws here, and the method returns false with no
			// field changed.
			JSONObject obj = new JSONObject(jsonStr);
			// getDouble throws when the key is absent or not numeric. A missing latitude returns
			// false before any change, but a missing longitude returns false after latitude is
			// already overwritten.
			latitude = obj.getDouble("latitude");
			longitude = obj.getDouble("longitude");
			// optString gives "" for an absent key, so a successful parse replaces every old
			// string, even those the text leaves out.
			city = obj.optString("city");
			province = obj.optString("province");
			cityName = obj.optString("city_name");
			provinceName = obj.optString("province_name");
			address = obj.optString("address");
			more = obj.optString("more");
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
