/*
 * Holds the details of a circle as plain properties: its ids, category, name and description,
 * founder, counters, location, flags and activity text. Nothing here parses JSON, so every value
 * comes in through a setter. The founder is held twice, as founderUid and founderName and again
 * inside founderInfo. Nothing here keeps the two in step, so setting one leaves the other as it
 * was.
 */
package com.nd.weibo.buss.type;

/**
 * A micro-blog circle (a class or parents' circle of a unit, or a plain one) the user belongs to.
 */
public class WeiQunInfo implements BaseType {

	private static final long serialVersionUID = -8148745402637640395L;

	/**
	 * The four ids are longs and read as 0 until they are set.
	 */
	private long unitid;
	private long qid;
	private long gid;
	private long classId;
	private int category;
	/**
	 * Text fields start as "", so their getters return "" rather than null until a setter stores
	 * something else.
	 */
	private String name = "";
	private String icon = "";
	private String desc = "";
	/**
	 * Setting founderUid or founderName does not change founderInfo, and setting founderInfo does
	 * not change these two.
	 */
	private long founderUid;
	private String founderName = "";
	private int level;
	private int credits;
	private String province = "";
	private String city = "";
	/**
	 * joinType, gviewPerm and closed are kept as raw ints. This class gives no meaning to their
	 * values.
	 */
	private int joinType;
	private int gviewPerm;
	/**
	 * The member and topic counts are plain ints set from outside; nothing here updates them when
	 * members or topics change.
	 */
	private int memberNum;
	private int topicNum;
	private int closed;
	/**
	 * The theme id is kept as a String, unlike the long ids above.
	 */
	private String qunThemeId = "";
	private String postIp = "";
	/**
	 * The last activity stays as the text it was given; nothing here turns it into a time.
	 */
	private String lastActivity = "";
	private String iconFile = "";
	/**
	 * Unlike the string fields, founderInfo starts as null and stays null until setFounderInfo is
	 * called, so readers must check for null.
	 */
	private WeiQunFounderInfo founderInfo;

	public long getUnitid() {
		return unitid;
	}

	public void setUnitid(long unitid) {
		this.unitid = unitid;
	}

	public long getQid() {
		return qid;
	}

	public void setQid(long qid) {
		this.qid = qid;
	}

	public long getGid() {
		return gid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getFounderUid() {
		return founderUid;
	}

	public void setFounderUid(long founderUid) {
		this.founderUid = founderUid;
	}

	public String getFounderName() {
		return founderName;
	}

	public void setFounderName(String founderName) {
		this.founderName = founderName;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getCredits() {
		return credits;
	}

	public void setCredits(int credits) {
		this.credits = credits;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getJoinType() {
		return joinType;
	}

	public void setJoinType(int joinType) {
		this.joinType = joinType;
	}

	public int getGviewPerm() {
		return gviewPerm;
	}

	public void setGviewPerm(int gviewPerm) {
		this.gviewPerm = gviewPerm;
	}

	public int getMemberNum() {
		return memberNum;
	}

	public void setMemberNum(int memberNum) {
		this.memberNum = memberNum;
	}

	public int getTopicNum() {
		return topicNum;
	}

	public void setTopicNum(int topicNum) {
		this.topicNum = topicNum;
	}

	public int getClosed() {
		return closed;
	}

	public void setClosed(int closed) {
		this.closed = closed;
	}

	public String getQunThemeId() {
		return qunThemeId;
	}

	public void setQunThemeId(String qunThemeId) {
		this.qunThemeId = qunThemeId;
	}

	public String getPostIp() {
		return postIp;
	}

	public void setPostIp(String postIp) {
		this.postIp = postIp;
	}

	public String getLastActivity() {
		return lastActivity;
	}

	public void setLastActivity(String lastActivity) {
		this.lastActivity = lastActivity;
	}

	public String getIconFile() {
		return iconFile;
	}

	public void setIconFile(String iconFile) {
		this.iconFile = iconFile;
	}

	public WeiQunFounderInfo getFounderInfo() {
		return founderInfo;
	}

	/**
	 * The given object is stored as it is, not copied, so later changes to it show through
	 * getFounderInfo.
	 */
	public void setFounderInfo(WeiQunFounderInfo founderInfo) {
		this.founderInfo = founderInfo;
	}
}
