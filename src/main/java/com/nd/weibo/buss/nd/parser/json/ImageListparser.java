/*
 * Converts a topic's image_list array into NdImage entries, each holding an id and three URLs, and
 * writes the same four keys back.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.NdType.NdImage;
import com.nd.weibo.buss.type.NdType.NdImageList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题图片列表（image_list）解析器：每张图的 id 及中图、大图、原图地址
 */
public class ImageListparser extends AbstractArrayParser<NdImage>
{

	@Override
	public NdImageList parse(JSONArray array) throws JSONException
	{
		NdImageList list = new NdImageList();
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject json = array.getJSONObject(i);
			NdImage image = new NdImage();
			// id is optional and becomes 0 when missing, while the three URL keys are required;
			// any one of them absent throws JSONException and the whole list fails.
			image.setId(json.optLong("id"));
			image.setMiddleImageUrl(json.getString("image_middle"));
			image.setLargeImageUrl(json.getString("image_large"));
			image.setOriginalImageUrl(json.getString("image_original"));
			list.add(image);
		}
		return list;
	}

	@Override
	public JSONArray toJSONArray(List<NdImage> group) throws JSONException
	{
		JSONArray array = new JSONArray();
		for (NdImage image : group)
		{
			// Every key parse reads is written, under the same name, so a list round-trips through
			// both methods.
			JSONObject json = new JSONObject();
			json.put("id", image.getId());
			json.put("image_middle", image.getMiddleImageUrl());
			json.put("image_large", image.getLargeImageUrl());
			json.put("image_original", image.getOriginalImageUrl());
			array.put(json);
		}
		return array;
	}
}
