package com.nd.android.u.cloud.view.widge.waterfall;

/** What a photo-wall cell shows: the user, its place in the wall and its width. */
public class FlowTag {
	private long uid;
	private int flowId;
	private int itemWidth;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}
}
