/*
 * Changes the logged-in user's password through the shared login component. On success it stores
 * the new password on the global user record, both RSA-encrypted and as an MD5 digest.
 */
package com.nd.android.u.cloud.business;

import android.content.Context;
import android.util.Log;

import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.NdLoginComFun;
import com.nd.rj.common.login.entity.UserInfo;

public class UapUserPro {

	private Context mContext;
	private static final String TAG = "UapUserPro";
	
	/**
	 * Created lazily by the first getInstance call, so the context from that first call is the one
	 * kept.
	 */
	private static UapUserPro instance;
	
	private UapUserPro(Context context)
	{
		// Holding the application context rather than the caller's context ties this instance to
		// the application's lifetime.
		mContext = context.getApplicationContext();
	}
	
	public static UapUserPro getInstance(Context context)
	{
		if(instance == null)
			instance = new UapUserPro(context);
		return instance;
	}
	
	/**
	 * 修改密码，调用则需要捕获异常
	 * @return
	 * @throws ComException
	 */
	public boolean changeUserPwd(String oldpwd,String newpwd,String cfmpwd) throws ComException
	{
		long   uid = 0;
		String sid = "";
		// Without a configured user, uid 0 and an empty session id are sent to the login
		// component.
		UserInfo user = GlobalVariable.getInstance().getSysconfiguration();
		if(user != null){
			uid = user.getUapUid();
			sid = user.getSessionId();
		}else{
			Log.e(TAG, "changeUserPwd user is null");
			
		}
		
		StringBuilder errmsg = new StringBuilder();
		
    	int ireturn = LoginPro.getInstance(mContext).changeUserPwd(uid,sid,oldpwd,newpwd,cfmpwd,errmsg);
    	
    	// A nonzero return code becomes a ComException carrying the message collected in errmsg.
    	// Otherwise the method always returns true.
    	if(ireturn != 0)
    		throw new ComException(ireturn, errmsg.toString());
    	else
    	{
    		boolean bret = true;
    		// 使用RSA公钥（模数、指数）加密新密码
    		user.setUserPass(NdLoginComFun.RSAEncrypt(
    				newpwd,
    				"ECBC644F598318E42CA7ED92497BFB8019D4C166B62A60D0E83E73321FC6CE8596421F981545CAF93EE8231CA4D544BEBF0A6AEA3F9305A6ED675C96A4CA87A9",
    				"10001"));
        	user.setUserPassMd5(NdLoginComFun.Md5Digest(newpwd));
    		
    		// Writes the updated user back to the global configuration so later reads see the new
    		// password fields.
    		GlobalVariable.getInstance().setSysconfiguration(user);
        	
    		return bret;
    	}
	}
}
