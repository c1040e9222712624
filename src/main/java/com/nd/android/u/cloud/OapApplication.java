/*
 * Sets up process-wide state when the app starts. onCreate runs init, which opens the database,
 * keeps the application context and three image cache managers in static fields, and calls several
 * singletons' getInstance so they are built early. init then installs crash collection, starts
 * ReceiveMessageService, resets a group of stored preference keys and points the login clients at
 * the configured service URLs. ChatModulerParam is initialised only after all of that. Other
 * classes read the shared objects through the static getters, which return null until onCreate has
 * run.
 */
package com.nd.android.u.cloud;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.utils.RegexUtils;
import com.nd.android.u.cloud.business.service.SynLoadUnitNodeService;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.cache.AppCornerMarkCacheManager;
import com.nd.android.u.cloud.cache.GroupCacheManager;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.cloud.manager.OapLoginManager;
import com.nd.android.u.cloud.service.ReceiveMessageService;
import com.nd.android.u.image.AppIconProfileImageCacheManager;
import com.nd.android.u.image.ProfileHeadImageCacheManager;
import com.nd.android.u.image.ProfileUserShowImageCacheManager;
import com.nd.crashcollection.lib.CrashHandler;
import com.nd.crashcollection.lib.UploadCrashInfoService;
import com.nd.rj.common.login.communication.uapCom;

public class OapApplication extends Application {
    public static final String TAG = "OapApplication";

    private static UDatabase mDatabase;

    private static Context mContext;

    private static ProfileHeadImageCacheManager 		mProfileHeadImageCacheManager;
    
    private static AppIconProfileImageCacheManager 		mProfileIconImageCacheManager;
    
    private static ProfileUserShowImageCacheManager 		mProfileUserShowImageCacheManager;
    
    /**
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.init();
        
        // Runs after init, so mContext is already set when it is passed here.
        ChatModulerParam.initParam(mContext);
    }

    /**
     * @see android.app.Application#onLowMemory()
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * @see android.app.Application#onTerminate()
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void init() {
        mDatabase = UDatabase.getInstance(this);
        mContext = getApplicationContext();

        mProfileHeadImageCacheManager = new ProfileHeadImageCacheManager();
        
        mProfileIconImageCacheManager = new AppIconProfileImageCacheManager();
        
        mProfileUserShowImageCacheManager = new ProfileUserShowImageCacheManager();
        // These getInstance calls are made only so that each singleton is created now, on the main
        // thread during application start.
        AppCornerMarkCacheManager.getInstance();
        UserCacheManager.getInstance();
        GroupCacheManager.getInstance();
        SynObtainService.getInstance();
        SynLoadUnitNodeService.getInstance();

		initCrashCollection();
		
		// 后台启动服务
		Intent intent = new Intent(mContext, ReceiveMessageService.class);
		// The message service is started on every process start, before any user has logged in.
		this.startService(intent);
		
		// Every launch overwrites these keys, so values from a previous run are not kept: uid
		// becomes -1, username becomes empty, and the three flags are set back to true.
		SharedPreferenceHelper.getInstance(mContext).saveLongKey("uid", -1L);
		SharedPreferenceHelper.getInstance(mContext).saveKey("username", "");
		SharedPreferenceHelper.getInstance(mContext).saveBooleanKey("isgetappinfo", true);
		SharedPreferenceHelper.getInstance(mContext).saveBooleanKey("checkupgrade", true);
		SharedPreferenceHelper.getInstance(mContext).saveBooleanKey("isshow", true);
        
    	// Service URLs are set last, after the preference reset.
    	OapLoginManager.getInstance().setOapComUrl(mContext , Configuration.OUTOAPSERVICEURL);
    	uapCom.getInstance(mContext).setBaseHttpUrl(Configuration.getUapServiceUrl());
    }

    /**
     * 初始化应用异常收集模块
     */
	public void initCrashCollection() {
		// Crash collection is installed only when SUGGESTPRODID is numeric. Otherwise no
		// CrashHandler is set up and no app code is registered with UploadCrashInfoService.
		if (RegexUtils.isNumeric(Configuration.SUGGESTPRODID)) {
			UploadCrashInfoService.setAppCode(Configuration.OAP_APPID);
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(getApplicationContext());
		}
	}
	
	/**
	 * Returns the application context stored by init, or null if called before onCreate.
	 */
	public static Context getContext(){
		return mContext;
	}

	/**
	 * @return the mProfileHeadImageCacheManager
	 */
	public static ProfileHeadImageCacheManager getmProfileHeadImageCacheManager() {
		return mProfileHeadImageCacheManager;
	}
	
	/**
	 * @return the mProfileIconImageCacheManager
	 */
	public static AppIconProfileImageCacheManager getmProfileIconImageCacheManager() {
		return mProfileIconImageCacheManager;
	}
	
	/**
	 * @return the mDatabase
	 */
	public static UDatabase getuDatabase() {
		return mDatabase;
	}
	
	/**
	 * @return the mProfileUserShowImageCacheManager
	 */
	public static ProfileUserShowImageCacheManager getmProfileUserShowImageCacheManager() {
		return mProfileUserShowImageCacheManager;
	}
	

}
