/*
 * Fetches the class-group list for one unit with a GET request. On HTTP_SUCCESS it parses the
 * classes array with ClassGroupListParser. Any other code logs the body, parses it as an error
 * message stamped with the return code, and throws WeiBoException.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;

import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.Log;
import com.nd.weibo.buss.http.HttpToolkit;
import com.nd.weibo.buss.nd.parser.json.ClassGroupListParser;
import com.nd.weibo.buss.nd.parser.json.ErrorMsgParser;
import com.nd.weibo.buss.type.ClassGroupList;
import com.nd.weibo.buss.type.NdType.ErrorMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class NdClassGroupSdk {

	public static ClassGroupList getClassGroupList(Context ctx, int unitid) throws JSONException, WeiBoException {
		
		// unitid is formatted into the get_class_group URL template before the request is built.
		NdHttpToolkit http = new NdHttpToolkit(ctx,String.format(RequireUrl.get_class_group, unitid) );
		
		// 获取班级群列表
		int retCode = http.DoGet();
		String response =  http.getResponse();

        // Every code other than HTTP_SUCCESS takes the error branch, which still expects a JSON
        // body; a non-JSON body surfaces as JSONException rather than WeiBoException.
        if (retCode == HttpToolkit.HTTP_SUCCESS) {
            JSONObject json = new JSONObject(response);
            
            return new ClassGroupListParser().parse(json.getJSONArray("classes"));
        } else {
            Log.e("getClassGroupList",response);
            JSONObject obj = new JSONObject(response);
            ErrorMsg errorMsg =  new ErrorMsgParser().parseMsg(obj);
            // The HTTP return code overwrites whatever code the parsed error message held.
            errorMsg.setCode(retCode);
            
            throw new WeiBoException(retCode,"服务错误", errorMsg);
        }
	}
}
