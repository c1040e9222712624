/*
 * Holds one skill tag of a user and lets it travel both as Serializable and as an Android
 * Parcelable; it can also be built from a server JSON object.
 */
package com.nd.android.u.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 个人特长标签 (uu_ability 的一行).
 */
public class TagInfo implements Serializable, Parcelable {
	private static final long serialVersionUID = 1L;

	private long uid;
	private int tagid;
	private String tagname;

	/**
	 * createFromParcel reads uid, tagid and tagname in exactly the order writeToParcel writes
	 * them; changing either side alone would misread every value after the change.
	 */
	public static final Creator<TagInfo> CREATOR = new Creator<TagInfo>() {
		public TagInfo createFromParcel(Parcel in) {
			TagInfo tag = new TagInfo();
			tag.uid = in.readLong();
			tag.tagid = in.readInt();
			tag.tagname = in.readString();
			return tag;
		}

		public TagInfo[] newArray(int size) {
			return new TagInfo[size];
		}
	};

	public TagInfo() {
	}

	/**
	 * Only tagid and tagname come from the JSON; uid stays 0 until setUid.
	 */
	public TagInfo(JSONObject json) {
		tagid = JSONObjecthelper.getInt(json, "tagid");
		tagname = JSONObjecthelper.getString(json, "tagname");
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(uid);
		dest.writeInt(tagid);
		dest.writeString(tagname);
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getTagid() {
		return tagid;
	}

	public void setTagid(int tagid) {
		this.tagid = tagid;
	}

	public String getTagname() {
		return tagname;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}

	/** The tag screens show a tag by its name. */
	@Override
	public String toString() {
		// A tag whose name was never set yields null here.
		return tagname;
	}
}
