package com.nd.android.u.chat.bean;

/**
 * An image the user collected in chats (uu_collect): its file. The list of them ends with the
 * "add" tile (IsAdd), which opens the picker.
 */
public class CollectImage {
	private long uid;
	private String fileName;
	private boolean add;

	public boolean IsAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
