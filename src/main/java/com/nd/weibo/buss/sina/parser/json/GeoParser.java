/*
 * Maps geographic info to and from a JSON object, using the same seven keys in both directions.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.type.GeoInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于解析地理信息 json 对象的解析器
 */
public class GeoParser extends AbstractObjParser<GeoInfo> {
	@Override
	public GeoInfo parse(JSONObject jsonobj) throws JSONException {
		GeoInfo geo = new GeoInfo();
		// The opt getters never throw on a missing key: absent coordinates become NaN and absent
		// strings become empty.
		geo.setLongitude(jsonobj.optDouble("longitude"));
		geo.setLatitude(jsonobj.optDouble("latitude"));
		
		geo.setCity(jsonobj.optString("city"));
		geo.setProvince(jsonobj.optString("province"));
		
		geo.setCityName(jsonobj.optString("city_name"));
		geo.setProvinceName(jsonobj.optString("province_name"));
		
		geo.setAddress(jsonobj.optString("address"));
		
		return geo;
	}
	
	/**
	 * 转换成json格式的对象
	 */
	@Override
	public JSONObject toJSONObject(GeoInfo t) throws JSONException {
		JSONObject jsonobj = new JSONObject();
		jsonobj.put("longitude", t.getLongitude());
		jsonobj.put("latitude", t.getLatitude());
		
		// org.json's put with a null value removes the key, so null strings are left out of the
		// output.
		jsonobj.put("city", t.getCity());
		jsonobj.put("province", t.getProvince());
		
		jsonobj.put("city_name", t.getCityName());
		jsonobj.put("province_name", t.getProvinceName());
		
		jsonobj.put("address", t.getAddress());
		return jsonobj;
	}
	
}
