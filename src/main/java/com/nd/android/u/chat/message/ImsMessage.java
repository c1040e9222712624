package com.nd.android.u.chat.message;

import android.media.MediaPlayer;

import com.nd.android.u.chat.ChatConfiguration;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chat message, sent or received: one-to-one (isGroupMsg 0) or in a group (1, with the
 * group's key, type and message type). Its body (data) is what travels and is stored: the text,
 * an audio file's url, or for an app message (type 100) a JSON object with appid, code, bussid and
 * text. Times are in seconds.
 */
public class ImsMessage {
	/** 0 one-to-one, 1 group. */
	public int isGroupMsg;
	private int type;
	private long fromUid;
	private long toUid;
	private long msgid;
	private int time;
	private String data;
	private String generateId;
	private int extraflag;
	private String groupKey;
	private int groupType;
	private int groupMsgType;
	private boolean classType;
	private int approvalType;
	private int approvalResult;
	private String audioUrl;
	private String audioFileName;
	private boolean uploadFault;

	public void setIsGroupMsg(int isGroupMsg) {
		this.isGroupMsg = isGroupMsg;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getFromUid() {
		return fromUid;
	}

	public void setFromUid(long fromUid) {
		this.fromUid = fromUid;
	}

	public long getToUid() {
		return toUid;
	}

	public void setToUid(long toUid) {
		this.toUid = toUid;
	}

	/** The other party of a one-to-one message: the receiver of what the user sent. */
	public long getFriendId() {
		return fromUid == ChatConfiguration.mUid ? toUid : fromUid;
	}

	public long getMsgid() {
		return msgid;
	}

	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/** What the user reads: the text, or an app message's "text". */
	public String getText() {
		if (type == 100) {
			JSONObject json = json();
			return json == null ? data : json.optString("text", json.optString("content"));
		}
		return data;
	}

	public int getAppid() {
		JSONObject json = json();
		return json == null ? 0 : json.optInt("appid");
	}

	public String getCode() {
		JSONObject json = json();
		return json == null ? "" : json.optString("code");
	}

	/** The app's own id of the matter the message is about. */
	public String getBussid() {
		JSONObject json = json();
		return json == null ? "" : json.optString("bussid");
	}

	public String getGenerateId() {
		return generateId;
	}

	public void setGenerateId(String generateId) {
		this.generateId = generateId;
	}

	/** 0 ok, 32768 the send failed, -1 the upload failed. */
	public int getExtraflag() {
		return extraflag;
	}

	public void setExtraflag(int extraflag) {
		this.extraflag = extraflag;
	}

	public String getGroupKey() {
		return groupKey;
	}

	public void setGroupKey(String groupKey) {
		this.groupKey = groupKey;
	}

	/** The group's id: its key as a number, 0 for a key that is none (the unit's "<unit>-u"). */
	public long getGid() {
		try {
			return groupKey == null ? 0 : Long.parseLong(groupKey);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public int getGroupMsgType() {
		return groupMsgType;
	}

	public void setGroupMsgType(int groupMsgType) {
		this.groupMsgType = groupMsgType;
	}

	/** For a department-type group: whether it is a class. */
	public boolean isClassType() {
		return classType;
	}

	public void setClassType(boolean classType) {
		this.classType = classType;
	}

	public int getApprovalType() {
		return approvalType;
	}

	public void setApprovalType(int approvalType) {
		this.approvalType = approvalType;
	}

	public int getApprovalResult() {
		return approvalResult;
	}

	public void setApprovalResult(int approvalResult) {
		this.approvalResult = approvalResult;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getAudioFileName() {
		return audioFileName;
	}

	public void setAudioFileName(String audioFileName) {
		this.audioFileName = audioFileName;
	}

	/** The length of the audio file in seconds (rounded up). */
	public int getDuration() throws IOException {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(audioFileName);
			player.prepare();
			return (player.getDuration() + 999) / 1000;
		} finally {
			player.release();
		}
	}

	public void setUploadFault(boolean uploadFault) {
		this.uploadFault = uploadFault;
	}

	private JSONObject json() {
		try {
			return data == null ? null : new JSONObject(data);
		} catch (JSONException e) {
			return null;
		}
	}

	/** The body, as sent and stored. */
	@Override
	public String toString() {
		return data == null ? "" : data;
	}
}
