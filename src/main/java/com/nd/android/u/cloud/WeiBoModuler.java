/*
 * Static entry points to the weibo module. Each one delegates to the NdWeiboManager singleton,
 * built on the application context from OapApplication. loginSid and setVersion also store a guide
 * flag for the current OAP uid through LoginManager.saveGuideBefore. The blacklist add, delete and
 * read calls return false or null when GlobalVariable has no current user. checkUidIsBlackList and
 * closeDB skip that check.
 */
package com.nd.android.u.cloud;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.BlackListPerson;

import java.util.ArrayList;

/**
 * 微博模块的总入口
 */
public class WeiBoModuler {
	/**
	 * Flag strings appended to the caller's builder: "1" for a first login and "0" otherwise.
	 */
	public final static String sIsFirstLogin = "1";
	public final static String sIsNotFirstLogin = "0";
	
	/**
	 * Always sIsFirstLogin, because nothing in this class reassigns it, so setVersion always sends
	 * "1".
	 */
	private static String alumnus_version = sIsFirstLogin;
	
	/**
	 * 登录微博模块
	 * @param resultIsFirst
	 * @return
	 */
	public static boolean loginSid(StringBuilder resultIsFirst){
		StringBuilder version = new StringBuilder();
		boolean bRet = NdWeiboManager.getInstance(OapApplication.getContext()).loginSid(version);
		if(bRet){
			// A null builder is replaced only locally, so the flag reaches the caller only when
			// the caller passes its own builder.
			if(resultIsFirst == null){
				resultIsFirst = new StringBuilder();
			}
			
			// A server version of "0" counts as a first login: "1" is appended and the guide flag
			// is saved as false. Any other version appends "0" and saves true.
			if(version.toString().equals("0")){
				resultIsFirst.append(sIsFirstLogin);
				LoginManager.saveGuideBefore(OapApplication.getContext() , GlobalVariable.getInstance().getSysconfiguration().getOapUid() , false);
			}else{
				resultIsFirst.append(sIsNotFirstLogin);
				LoginManager.saveGuideBefore(OapApplication.getContext() , GlobalVariable.getInstance().getSysconfiguration().getOapUid() , true);
			}
		}
		return bRet;
	}
	
	public static boolean setVersion(){
		// The guide flag for the current uid is saved as true only when the server call succeeds.
		boolean bRet = NdWeiboManager.getInstance(OapApplication.getContext()).setVersion(alumnus_version);
		if(bRet){
			LoginManager.saveGuideBefore(OapApplication.getContext() , GlobalVariable.getInstance().getSysconfiguration().getOapUid() , true);
		}
		return bRet;
	}
		
	public static void updateWeiboData(){
	}
	
	public static boolean addToBlackList(long nTargeUid){
		if(GlobalVariable.getInstance().getCurrentUser() != null){
			return NdWeiboManager.getInstance(OapApplication.getContext()).addToBlackList(nTargeUid, 0L);
		}else{
			return false;
		}
	}
	
	public static boolean delFromBlackList(long nTargeUid){
		if(GlobalVariable.getInstance().getCurrentUser() != null){
			return NdWeiboManager.getInstance(OapApplication.getContext()).delFromBlackList(nTargeUid, 0L);
		}else{
			return false;
		}
	}
	
	public static ArrayList<BlackListPerson> getBlackListFromLocal(){
		if(GlobalVariable.getInstance().getCurrentUser() != null){
			return NdWeiboManager.getInstance(OapApplication.getContext()).getMyBlackListFromLocal();
		}else{
			return null;
		}
	}
	
	public static boolean checkUidIsBlackList(long nTargeUid){
		return NdWeiboManager.getInstance(OapApplication.getContext()).checkUidIsBlackList(nTargeUid);
	}
	
	public static void closeDB(){
		NdWeiboManager.getInstance(OapApplication.getContext()).closeDB();
	}
}
