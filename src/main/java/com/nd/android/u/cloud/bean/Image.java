/*
 * Represents one picture with its user, group, thumbnail URLs and timestamps. It is filled either
 * through its constructors and setters or by one of three JSON loaders, chosen by where the data
 * comes from. setJsonObject and setExistJsonObject build both thumbnail URLs from the host part of
 * file_url and the picture id. setGroupAlbumJsonObject instead takes the URLs from its caller. The
 * object can be sent between Android components as a Parcel and can also be Java-serialized.
 */
package com.nd.android.u.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.android.u.chat.image.ImageManager;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

public class Image implements Parcelable, Serializable {
	
	private static final long serialVersionUID = -1369448827482743261L;
	
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
	 * means changing both methods. file_url is not part of the parcel, so an Image rebuilt here
	 * has file_url null.
	 */
	public static final Creator<Image> CREATOR = new Creator<Image>() 
	{
		public Image createFromParcel(Parcel in) 
		{			
			Image imageMsg = new Image();
			imageMsg.uid = in.readLong();
			imageMsg.nav_cnt = in.readInt();
			imageMsg.url_160 = in.readString();
			imageMsg.url_480 = in.readString();
			imageMsg.file_dna = in.readString();
			imageMsg.imageId = in.readLong();
			imageMsg.create_time = in.readString();
			imageMsg.update_time = in.readString();
			imageMsg.gid = in.readLong();
			imageMsg.create_uid = in.readLong();
			return imageMsg;
		}
		public Image[] newArray(int size) {return new Image[size];}
	};
	
	String url_160 = null;
	String url_480 = null;
	long uid;
	String file_dna = null;				// 图片点播的唯一标识
	int nav_cnt;						// 收藏次数
	long imageId;						// 图片ID
	String create_time;					// 创建时间
	String update_time;					// 更新时间
	long gid;							// 群ID
	long create_uid;					// 创建人ID
	String file_url;					// 图片的URL
	
	public Image(long userId, String url1 , String url2)
	{
		this.uid = userId;
		this.url_160 = url1;
		this.url_480 = url2;
	}

	public Image(long userId, String url1)
	{
		this.uid = userId;
		this.url_160 = url1;
	}
	
	public Image()
	{
		super();
	}
	
	/**
	 * Returns true only when this object's file_dna and url_160 are both non-null and match the
	 * other image's values. If either is null on this side, the result is false.
	 */
	public boolean equals(Object o)
	{
		if(o instanceof Image)
		{
			Image ime = (Image)o;
			
			if( (file_dna != null && file_dna.equals(ime.getFile_dna()) ) && ( url_160 != null && url_160.equals(ime.getUrl_160()) ) )
			{
				return true;
			}
			return false;

		};
		return false;
		
	}
	
	/**
	 * 设置class 通过json object
	 * @param json
	 */
	public void setJsonObject(JSONObject json)
	{
		uid = JSONObjecthelper.getLong(json, "user_id");
		imageId = JSONObjecthelper.getLong(json, "pic_id");
		nav_cnt = JSONObjecthelper.getInt(json, "nav_cnt");
		file_url = JSONObjecthelper.getString(json, "file_url");
		file_dna = JSONObjecthelper.getString(json, "file_dna");
		create_time = JSONObjecthelper.getString(json, "create_time");
		update_time = JSONObjecthelper.getString(json, "update_time");
		// create_uid is copied from the user id read above rather than from a key of its own.
		create_uid = uid;
		
		String domain = "";
		if (!TextHelper.isEmpty(file_url)) {
			int index = file_url.indexOf("/", file_url.indexOf("://") + 3);
			domain = file_url.substring(0, index);
		}

		/**
		 *  生成 url：
		 */
		url_160 = domain + "/thumb/" + imageId + "_160.jpg?NullPic=1&app=" + "lteclass";
		// Both URLs follow one pattern: with imageId 42, url_160 ends in /thumb/42_160.jpg and
		// this one ends in /thumb/42_480.jpg, each followed by the same fixed query string.
		url_480 = domain + "/thumb/" + imageId + "_480.jpg?NullPic=1&app=" + "lteclass";
	}
	
	/**
	 * 老师、家长既有花名册图片
	 * @param json
	 * @param cuid
	 */
	public void setExistJsonObject(JSONObject json, long cuid)
	{
		// Works like setJsonObject, except that the user id comes from cuid instead of the JSON,
		// and cuid also becomes create_uid.
		uid = cuid;
		imageId = JSONObjecthelper.getLong(json, "pic_id");
		nav_cnt = JSONObjecthelper.getInt(json, "nav_cnt");
		file_url = JSONObjecthelper.getString(json, "file_url");
		file_dna = JSONObjecthelper.getString(json, "file_dna");
		create_time = JSONObjecthelper.getString(json, "create_time");
		update_time = JSONObjecthelper.getString(json, "update_time");
		create_uid = uid;
		
		String domain = "";
		if (!TextHelper.isEmpty(file_url)) {
			int index = file_url.indexOf("/", file_url.indexOf("://") + 3);
			domain = file_url.substring(0, index);
		}

		/**
		 *  生成 url：
		 */
		url_160 = domain + "/thumb/" + imageId + "_160.jpg?NullPic=1&app=" + "lteclass";
		url_480 = domain + "/thumb/" + imageId + "_480.jpg?NullPic=1&app=" + "lteclass";
	}
	
	/**
	 * 群相册中的图片
	 * @param json
	 * @param url1
	 * @param url2
	 */
	public void setGroupAlbumJsonObject(JSONObject json, String url1, String url2)
	{
		// Leaves uid, file_dna, file_url and gid untouched, so they keep whatever values were set
		// earlier.
		imageId = JSONObjecthelper.getLong(json, "pic_id");
		create_time = JSONObjecthelper.getString(json, "create_time");
		// update_time mirrors create_time because only the creation time is read here.
		update_time = create_time;
		url_160 = url1;
		// A missing large URL falls back to the small one, so url_480 is non-null whenever url1
		// is.
		if (url2 == null) {
			url_480 = url1;
		} else {
			url_480 = url2;
		}
		nav_cnt = JSONObjecthelper.getInt(json, "nav_cnt");
		create_uid = JSONObjecthelper.getLong(json, "creator_uid");
	}

	/**
	 * 返回160尺寸的url
	 */
	public String getUrl() {
		// Both branches return url_160, so the result is null exactly when url_160 is null.
		if (url_160 == null)
			return url_160;

		return url_160;
	}

	/**
	 * 根据url_160，返回该url生成的文件名称
	 */
	public String getFileName() {
		// The name is computed from url_160 alone, so changing url_160 changes the file name.
		return ImageManager.getMd5(url_160);
	}

	public String getUrl_160() {
		return url_160;
	}

	public String getUrl_480() {
		return url_480;
	}

	public long getUid() {
		return uid;
	}

	public int getNav_cnt() {
		return nav_cnt;
	}

	public void setNav_cnt(int nav_cnt) {
		this.nav_cnt = nav_cnt;
	}

	public void setUrl_160(String url_160) {
		this.url_160 = url_160;
	}

	public void setUrl_480(String url_480) {
		this.url_480 = url_480;
	}
	
	public String getFile_dna() {
		return file_dna;
	}

	public void setFile_dna(String file_dna) {
		this.file_dna = file_dna;
	}
	
	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getImageId() {
		return imageId;
	}

	public void setImageId(long imageId) {
		this.imageId = imageId;
	}
	
	public void setCreateTime(String create_time) {
		this.create_time = create_time;
	}
	
	public void setUpdateTime(String update_time) {
		this.update_time = update_time;
	}
	
	public void setGid(long gid) {
		this.gid = gid;
	}
	
	public String getCreateTime() {
		return create_time;
	}
	
	public String getUpdateTime() {
		return update_time;
	}
	
	public long getGid() {
		return gid;
	}
	
	public long getCreateUid() {
		return create_uid;
	}
	
	public void setCreateUid(long create_uid) {
		this.create_uid = create_uid;
	}

	@Override
	public String toString() {
		// Leaves out the timestamps, gid and create_uid.
		return "Image [uid=" + uid + ", url_160=" + url_160 + ", url_480="
				+ url_480 + ", nav_cnt=" + nav_cnt + ", imageId=" + imageId
				+ ", file_url=" + file_url + " file_dna=" + file_dna + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeLong(uid);
		dest.writeInt(nav_cnt);
		dest.writeString(url_160);
		dest.writeString(url_480);
		dest.writeString(file_dna);
		dest.writeLong(imageId);
		dest.writeString(create_time);
		dest.writeString(update_time);
		dest.writeLong(gid);
		dest.writeLong(create_uid);
	}
}
