package com.nd.teamfile.sdk.type;

import java.io.File;
import java.io.Serializable;

/**
 * A group's shared file. keyId is the local row's key; id is the server's file id, empty until
 * the upload ends. state is STATE_UPLOADING for a file still being uploaded from this device.
 */
public class FileInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int STATE_UPLOADING = 0;
	public static final int STATE_UPLOADED = 1;

	private int keyId;
	private String id = "";
	private long gid;
	private String name;
	private long size;
	private long createrUid;
	private String createrName = "";
	/** Milliseconds. */
	private long createTime;
	private int state;
	private boolean downloading;
	private String localCachePath;

	public int getKeyId() {
		return keyId;
	}

	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getGid() {
		return gid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getCreaterUid() {
		return createrUid;
	}

	public void setCreaterUid(long createrUid) {
		this.createrUid = createrUid;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public String getLocalCachePath() {
		return localCachePath;
	}

	public void setLocalCachePath(String localCachePath) {
		this.localCachePath = localCachePath;
	}

	/** True when the local copy is on disk. */
	public boolean isDownloaded() {
		return localCachePath != null && new File(localCachePath).isFile();
	}
}
