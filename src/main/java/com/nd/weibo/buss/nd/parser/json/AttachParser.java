/*
 * Maps one attachment between JSON and NdAttach using the same seven keys both ways. parse
 * requires every key except attach_url, which it only logs when absent, while toJSONObject writes
 * all seven.
 */
package com.nd.weibo.buss.nd.parser.json;

import android.util.Log;

import com.nd.weibo.buss.type.NdType.NdAttach;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附件解析器
 * 
 *
 */
public class AttachParser extends AbstractObjParser<NdAttach>
{

	@Override
	public NdAttach parse(JSONObject json) throws JSONException
	{
		NdAttach att = new NdAttach();
		
		att.setId(json.getLong("id"));
		
		att.setAttachImg(json.getString("attach_img"));
		att.setAttachName(json.getString("attach_name"));
		att.setAttachScore(json.getInt("attach_score"));
		att.setAttachDown(json.getInt("attach_down"));
		att.setAttachSize(json.getString("attach_size"));
		
		// When attach_url is missing the setter is not called, so the attachment keeps its default
		// URL and the raw JSON is logged at info level.
		if (json.has("attach_url"))
			att.setAttachUrl(json.getString("attach_url"));
		else
			Log.i("AttachParser", "json no attach_url : " + json.toString());
		
		return att;
	}

	@Override
	public JSONObject toJSONObject(NdAttach t) throws JSONException
	{
		JSONObject json = new JSONObject();
		
		json.put("id", t.getId());
		
		json.put("attach_img", t.getAttachImg());
		json.put("attach_name", t.getAttachName());
		json.put("attach_score", t.getAttachScore());
		json.put("attach_down", t.getAttachDown());
		json.put("attach_size", t.getAttachSize());
		// org.json drops a key whose value is null, so a null URL yields no attach_url key, which
		// parse tolerates.
		json.put("attach_url", t.getAttachUrl());
		
		return json;
	}

}
