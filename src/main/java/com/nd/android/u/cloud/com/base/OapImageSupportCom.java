package com.nd.android.u.cloud.com.base;

import com.nd.android.u.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user pictures of the OAP server: the face (user/face) and the show photo (user/show),
 * each fetched by uid and replaced by a POST of base64 images for the session's user.
 */
public class OapImageSupportCom extends OapSupportCom
{
	private static final String FACE = "/user/face";
	private static final String SHOW = "/user/show";

	public static String getFaceurl(long uid)
	{
		return OapConfiguration.getOAPServiceUrl() + FACE + "?uid=" + uid;
	}

	public static String getShowurl(long uid)
	{
		return OapConfiguration.getOAPServiceUrl() + SHOW + "?uid=" + uid;
	}

	/** Replaces the user's face: the large image and its small copy. */
	public JSONObject modifyFace(String b64Max, String b64Min) throws HttpException
	{
		return post(FACE, b64Max, b64Min);
	}

	/** Replaces the user's show photo. */
	public JSONObject modifyShow(String b64Max, String b64Min) throws HttpException
	{
		return post(SHOW, b64Max, b64Min);
	}

	private JSONObject post(String path, String b64Max, String b64Min) throws HttpException
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("image", b64Max);
			json.put("image_small", b64Min);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return oapApi.post(OapConfiguration.getOAPServiceUrl() + path, json).asJSONObject();
	}
}
