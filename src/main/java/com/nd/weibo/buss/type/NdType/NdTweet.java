/*
 * Extends the base tweet with content-type, media, group and read-state fields. It keeps the
 * attachment and praise lists in two forms: a JSON array string and a parsed object. The string is
 * the stored form: each list getter re-parses it on every call, and each list setter serializes
 * the given list back into it.
 */
package com.nd.weibo.buss.type.NdType;

import android.text.TextUtils;

import com.nd.weibo.buss.nd.parser.json.AttachListParser;
import com.nd.weibo.buss.nd.parser.json.UserListParser;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.UserList;

import org.json.JSONArray;
import org.json.JSONException;

public class NdTweet extends Tweet {
	/**
	 * 空间Item
	 */
	public static final String CONT_API = "api";
	/**
	 * 群组Item
	 */
	public static final String CONST_QUN = "qun";

	public static final String CONTENT_TYPE_TEXT = "text";
	public static final String CONTENT_TYPE_IMAGE = "image";
	public static final String CONTENT_TYPE_MUSIC = "music";
	public static final String CONTENT_TYPE_VIDEO = "video";
	public static final String CONTENT_TYPE_VOTE = "vote";
	public static final String CONTENT_TYPE_LONG_TEXT = "longtopic";
	private long unitId;
	String contentType;
	long mediaId;
	String data1;
	String data2;
	String data3;
	String data4;
	String data5;
	/**
	 * New tweets are tagged CONST_QUN until setItem replaces the tag; CONT_API is the other value
	 * declared here.
	 */
	String item = CONST_QUN;

	long qid;

	/**
	 * This cache is overwritten by every getAttachList call, so it reflects attachListStr and not
	 * necessarily the last list passed to setAttachList.
	 */
	NdAttachList attachList;
	String attachListStr;
	UserList praiseList;
	String praiseListStr;
	private boolean mIsRead = false;

	public boolean isIsRead() {
		return mIsRead;
	}

	public void setIsRead(boolean mIsRead) {
		this.mIsRead = mIsRead;
	}

	public long getUnitId() {
		return unitId;
	}

	public void setUnitId(long unitId) {
		this.unitId = unitId;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public long getMediaId() {
		return mediaId;
	}

	public void setMediaId(long mediaId) {
		this.mediaId = mediaId;
	}

	public String getData1() {
		return data1;
	}

	public void setData1(String data1) {
		this.data1 = data1;
	}

	public String getData2() {
		return data2;
	}

	public void setData2(String data2) {
		this.data2 = data2;
	}

	public String getData3() {
		return data3;
	}

	public void setData3(String data3) {
		this.data3 = data3;
	}

	public String getData4() {
		return data4;
	}

	public void setData4(String data4) {
		this.data4 = data4;
	}

	public String getData5() {
		return data5;
	}

	public void setData5(String data5) {
		this.data5 = data5;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public long getQId() {
		return qid;
	}

	public void setQId(long qunId) {
		this.qid = qunId;
	}

	public String getAttachListStr() {
		return attachListStr;
	}

	public void setAttachListStr(String attachListStr) {
		this.attachListStr = attachListStr;
	}

	/**
	 * Parses attachListStr afresh on each call, so a caller that needs the list repeatedly should
	 * keep the result. A null or empty string yields null. Malformed JSON prints the stack trace
	 * and returns whatever list was cached before, which may be null.
	 */
	public NdAttachList getAttachList() {

		try {
			if (!TextUtils.isEmpty(getAttachListStr())) {
				attachList = new AttachListParser().parse(new JSONArray(
						getAttachListStr()));
			} else {
				attachList = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return attachList;

	}

	/**
	 * Stores the list and writes its JSON form into attachListStr; a null list stores an empty
	 * string, so the getter later returns null. If serialization throws, the string keeps its old
	 * text, and the next getAttachList replaces this list with the parse of that old text.
	 */
	public void setAttachList(NdAttachList attachList) {
		this.attachList = attachList;
		try {
			if (attachList != null) {
				setAttachListStr(new AttachListParser().toJSONArray(
						attachList).toString());
			} else {
				setAttachListStr("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getPraiseListStr() {
		return praiseListStr;
	}

	public void setPraiseListStr(String praiseListStr) {
		this.praiseListStr = praiseListStr;
	}

	/**
	 * Follows the same parse-on-read rules as getAttachList, using UserListParser on
	 * praiseListStr.
	 */
	public UserList getPraiseList() {
		try {
			if (!TextUtils.isEmpty(getPraiseListStr())) {
				praiseList = new UserListParser().parse(new JSONArray(
						getPraiseListStr()));
			} else {
				praiseList = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return praiseList;
	}

	/**
	 * Follows the same write-through rules as setAttachList; a null list clears praiseListStr to
	 * an empty string.
	 */
	public void setPraiseList(UserList praiseList) {
		this.praiseList = praiseList;
		try {
			if (praiseList != null) {
				setPraiseListStr(new UserListParser().toJSONArray(praiseList)
						.toString());
			} else {
				setPraiseListStr("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
