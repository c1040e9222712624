/*
 * Sends add and remove "face praise" requests to the configured weibo server as GET URLs. Each URL
 * carries the session id and whichever of tuid, pid and fuid are set, and the result is true only
 * when the reply's "code" is 200.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞操作接口
 */
public class PraiseCom{
    /**
     * Read once when the class loads, so a later change to the configured URL is not picked up.
     */
    public final static String SERVERURL = Configuration.getWEIBO_URL();
    public final static String FACEPRAISEADD = "interf.php?code=facepraiseadd";
    private final static String FACEPRAISEDEL = "interf.php?code=facepraisedel";
    
    public PraiseCom()
    {
    }
    /**
     * 赞
     */
    public boolean facepraiseadd(long tuid,long fuid,long pid) throws HttpException
    {
        boolean bret = false;
        final StringBuffer strBuf = new StringBuffer();
        
        strBuf.append(SERVERURL);
        strBuf.append(FACEPRAISEADD);
        
        // Without a logged-in session configuration no request is sent and the result is false.
        if (GlobalVariable.getInstance().getSysconfiguration() == null)
            return bret;
        
        strBuf.append("&sid="+GlobalVariable.getInstance().getSysconfiguration().getSessionId());
        // Both -1 and 0 mean "not given", and the parameter is left out. Example: tuid 5, pid 9,
        // fuid 0 appends "&tuid=5&pid=9".
        if(tuid != -1 && tuid != 0){
        	strBuf.append("&tuid="+tuid);
        }
        if(pid != -1 && pid != 0){
        	strBuf.append("&pid="+pid);
        }
        if(fuid != -1 && fuid != 0){
        	strBuf.append("&fuid="+fuid);
        }
       
        
        JSONObject json =  new HttpComExt().get(strBuf.toString()).asJSONObject();
        try
		{
			// A reply without "code", or with any other value, leaves the result false.
			if(json.has("code") && json.getInt("code") == 200){
				bret = true;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
        return bret;
    } 
    
    /**
     * del赞
     */
    public boolean facepraisedel(long tuid,long fuid,long pid) throws HttpException
    {
        // Builds the same query as facepraiseadd, against the delete code.
        boolean bret = false;
        final StringBuffer strBuf = new StringBuffer();
        
        strBuf.append(SERVERURL);
        strBuf.append(FACEPRAISEDEL);
        
        if (GlobalVariable.getInstance().getSysconfiguration() == null)
            return bret;
        
        strBuf.append("&sid="+GlobalVariable.getInstance().getSysconfiguration().getSessionId());
        if(tuid != -1 && tuid != 0){
        	strBuf.append("&tuid="+tuid);
        }
        if(pid != -1 && pid != 0){
        	strBuf.append("&pid="+pid);
        }
        if(fuid != -1 && fuid != 0){
        	strBuf.append("&fuid="+fuid);
        }
        
        JSONObject json =  new HttpComExt().get(strBuf.toString()).asJSONObject();
        try
		{
			if(json.has("code") && json.getInt("code") == 200){
				bret = true;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
        return bret;
    }
}
