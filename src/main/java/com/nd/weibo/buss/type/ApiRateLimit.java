package com.nd.weibo.buss.type;

/**
 * One Sina rate limit: its name, how many calls the period allows and how many remain, when the period ends ("yyyy-MM-dd HH:mm:ss", in seconds from now) and its unit ("HOURS" or "DAYS").
 */
public class ApiRateLimit {

	private String name = "";
	private int limit;
	private int remain;
	private String exceedTime = "";
	private long remainSecond;
	private String limitTimeUnit = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getRemain() {
		return remain;
	}

	public void setRemain(int remain) {
		this.remain = remain;
	}

	public String getExceedTime() {
		return exceedTime;
	}

	public void setExceedTime(String exceedTime) {
		this.exceedTime = exceedTime;
	}

	public long getRemainSecond() {
		return remainSecond;
	}

	public void setRemainSecond(long remainSecond) {
		this.remainSecond = remainSecond;
	}

	public String getLimitTimeUnit() {
		return limitTimeUnit;
	}

	public void setLimitTimeUnit(String limitTimeUnit) {
		this.limitTimeUnit = limitTimeUnit;
	}
}
