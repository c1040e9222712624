/*
 * Holds values shared between activities in one process-wide instance. These are portrait and
 * show-picture bitmaps, birthday, province, city, tags, Weibo token, refresh token, expiry, uid
 * and nickname, a list of user ids, and a list of open activities. Constant key strings, one of
 * them for gender, are exposed through getters for callers to store these values under. initData
 * clears every value and finishAllActivity closes the tracked activities, but neither calls the
 * other.
 */
package com.nd.android.u.cloud.data;

import android.app.Activity;
import android.graphics.Bitmap;

import com.nd.android.u.cloud.bean.TagInfo;

import java.util.ArrayList;

public class FirstLoginOptionData {
	private static final String TAG = "FirstLoginOptionData";
	private static FirstLoginOptionData instance = new FirstLoginOptionData();

	private final String KEY_PORTRAIT = "keyPortrait";
	private final String KEY_SHOW_PICTURE = "keyShowPicture";
	private final String KEY_BIRTHDAY = "keyBirthday";
	private final String KEY_PROVINCE = "keyProvince";
	private final String KEY_CITY = "keyCity";
	private final String KEY_TAG_LIST = "keyTagList";
	private final String KEY_WEIBO_TOKEN = "keyToken";
	private final String KEY_REFRESH_TOKEN = "keyRefreshToken";
	private final String KEY_EXPIRE_TIME = "keyExpireTime";
	private final String KEY_WEIBO_UID = "keyWeiboUID";
	private final String KEY_WEIBO_NICK_NAME = "keyWeiboNickName";
	private final String KEY_GENDER = "keyGender";
	private Bitmap m_bmPortrait;
	private Bitmap m_bmShowPicture;
	private String m_strBirthday;
	private String m_strProvince;
	private String m_strCity;
	private ArrayList<TagInfo> m_listTag;
	private String m_strWeiboToken;
	private String m_strRefreshToken;
	/**
	 * Zero means no expiry is set, and it is the value initData restores.
	 */
	private long   m_lExpireTime;
	private String m_strWeiboUID;
	private String m_strWeiboNickName;
    private ArrayList<Long> m_listUserID;
    private ArrayList<Activity> m_listActivity;
	
	public FirstLoginOptionData() {
		
	}
	
	public String getPortraitKey() {
		return KEY_PORTRAIT;
	}

	public String getShowPictureKey() {
		return KEY_SHOW_PICTURE;
	}

	public String getBirthdayKey() {
		return KEY_BIRTHDAY;
	}

	public String getProvinceKey() {
		return KEY_PROVINCE;
	}

	public String getCityKey() {
		return KEY_CITY;
	}
	
	public String getTagListKey() {
		return KEY_TAG_LIST;
	}
	
	public String getTokenKey() {
		return KEY_WEIBO_TOKEN;
	}
	
	public String getRefreshTokenKey() {
		return KEY_REFRESH_TOKEN;
	}

	public String getExpireTimeKey() {
		return KEY_EXPIRE_TIME;
	}
	
	public String getWeiboUIDKey() {
		return KEY_WEIBO_UID;
	}
	
	public String getWeiboNickNameKey() {
		return KEY_WEIBO_NICK_NAME;
	}
	
	public String getGengerKey() {
		return KEY_GENDER;
	}
	
	/**
	 * Drops references only. Bitmaps are not recycled and tracked activities are not finished, so
	 * call finishAllActivity first if those screens should close.
	 */
	public void initData() {
		m_bmPortrait = null;
		m_bmShowPicture = null;
		m_strBirthday = null;
		m_strProvince = null;
		m_strCity = null;
		m_listTag = null;
		m_strWeiboToken = null;
		m_strRefreshToken = null;
		m_lExpireTime = 0;
		m_strWeiboUID = null;
		m_strWeiboNickName = null;
		m_listUserID = null;
		m_listActivity = null;
	}

	public void setPortraitBitmap(Bitmap bmPortrait) {
		m_bmPortrait = bmPortrait;
	}

	public Bitmap getPortraitBitmap() {
		return m_bmPortrait;
	}
	
	public void setShowPicture(Bitmap bmShowPicture) {
		m_bmShowPicture = bmShowPicture;
	}

	public Bitmap getShowPicture() {
		return m_bmShowPicture;
	}
	
	public void setBirthday(String strBirthday) {
		m_strBirthday = strBirthday;
	}
	
	public String getBirthday() {
		return m_strBirthday;
	}
	
	public void setProvince(String strProvince) {
		m_strProvince = strProvince;
	}
	
	public String getProvince() {
		return m_strProvince;
	}
	
	public void setCity(String strCity) {
		m_strCity = strCity;
	}
	
	public String getCity() {
		return m_strCity;
	}
	
	public void setTagList(ArrayList<TagInfo> list) {
		m_listTag = list;
	}
	
	/**
	 * Returns the stored list itself, so changes the caller makes to it show up here as well.
	 */
	public ArrayList<TagInfo> getTagList() {
		return m_listTag;
	}

	public void setWeiboToken(String strWeiboToken) {
		m_strWeiboToken = strWeiboToken;
	}
	
	public String getWeiboToken() {
		return m_strWeiboToken;
	}
	
	public void setRefreshToken(String strRefreshToken) {
		m_strRefreshToken = strRefreshToken;
	}
	
	public String getRefreshToken() {
		return m_strRefreshToken;
	}
	
	public void setExpireTime(long lExpireTime) {
		m_lExpireTime = lExpireTime;
	}
	
	public long getExpireTime() {
		return m_lExpireTime;
	}
	
	public void setWeiboUID(String strWeiboUID) {
		m_strWeiboUID = strWeiboUID;
	}
	
	public String getWeiboUID() {
		return m_strWeiboUID;
	}
	
	public void setWeiboNickName(String strWeiboNickName) {
		m_strWeiboNickName = strWeiboNickName;
	}
	
	public String getWeiboNickName() {
		return m_strWeiboNickName;
	}
	
	public void setListUserID(ArrayList<Long> listUserID) {
		m_listUserID = listUserID;
	}
	
	public ArrayList<Long> getListUserID() {
		return m_listUserID;
	}
	
	/**
	 * The list is created on the first add. Duplicates are kept, and removeActivity takes out only
	 * the first matching entry per call.
	 */
	public void addActivity(Activity activity) {
		if (m_listActivity == null) {
			m_listActivity = new ArrayList<Activity>();
		}
		m_listActivity.add(activity);
	}
	
	public void removeActivity(Activity activity) {
		if (m_listActivity != null) {
			m_listActivity.remove(activity);
		}
	}
	
	/**
	 * Calls finish on every tracked activity but leaves them all in the list. They stay referenced
	 * until removeActivity or initData drops them.
	 */
	public void finishAllActivity() {
	    if (m_listActivity != null) {
	    	for(Activity actTemp : m_listActivity) {
	    		actTemp.finish();
	    	}
	    }
	}
	
	/**
	 * The field is built when the class loads, and being private it is never set to null here, so
	 * the lazy branch is only a fallback. The public constructor still lets callers create
	 * separate instances that do not share these values.
	 */
	public static FirstLoginOptionData getInstance() {
		if(instance == null) {
			instance = new FirstLoginOptionData();
		}
		return instance;
	}
}
