/*
 * Describes one app menu entry for the current user: its id, code, name, URLs, launch package
 * data, display settings, sort order and optional version details. initValueByMenuJson fills the
 * menu fields from a JSON object, and asJsonObject writes most of them back under the same keys.
 * initValueByVerJson fills the version fields separately. equals and hashCode rest on appid and
 * code, while sorting uses seq alone, so two unequal apps can share a rank. getPackageName pulls
 * the pkg value out of the query-style packet_name string.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地OAP应用
 */
public class OapApp implements Comparable<OapApp>,Serializable {	
	
	private static final long serialVersionUID = 2025526925124375276L;
	private long uid;
	
	public int appid;
	public String code;
	public String name;
	public String menutype;		//菜单分类
	public String open_url;		//地址
	public String buss_url;     //模版URL
	public String packet_name;
	public String product_code;
	public String target;	/* 是否在当前窗口打开 - _top */
	public int display;
	public String typename;
	
	
	/**
	 * Set to 1 by initValueByMenuJson; any other value comes only through setIsLocal.
	 */
	public int isLocal = 0;           //是否为本地 = 1 true
	
	public int res = 0 ;              //res.png - id
	
	/**
	 * Boxed as Integer because compareTo calls Integer.compareTo on it; the default 0 lets a
	 * freshly built app be compared.
	 */
	public Integer seq = 0;           //排序 seq
	
	public int isNew = 0;             //是否为新应用 is_new 1 为true
	
	public int syncflag = 0;          //是否移动标识
		
	/**
	 * Version config info.
	 */
	public int ver;				/* 版本号 */
	public String vername;		/* 版本名 */
	public String down_url;		/* 下载地址 */
	public String md5;			/* md5值 */
	public String notes;		/* 版本说明 */
	
	/**
	 * Raw cfg string from the menu JSON; temp holds its parsed sub-object under key "30" when
	 * there is one.
	 */
	private String cfg;         /*可配置信息  for 30*/
	private JSONObject temp = null;
	
	private boolean hasnewver;  //判断是否有新版本

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public void setDisplayType(boolean displayType) {
		this.displayType = displayType;
	}

	/**
	 * Defaults to false, so an app is shown as an icon until setDisplayType changes it.
	 */
	public boolean displayType = false;  //false 为显示图标 	true 为显示列表
	
	/**
	 * 根据菜单Json对象字段初始化值
	 * @param json
	 */
	public void initValueByMenuJson(JSONObject json)
	{
		// uid is the current user's id from GlobalVariable, not a field of the JSON.
		uid = GlobalVariable.getInstance().getUid();
		appid = JSONObjecthelper.getInt(json, "appid");
		code = JSONObjecthelper.getString(json, "code");
		name = JSONObjecthelper.getString(json, "name");
		menutype = JSONObjecthelper.getString(json, "menutype");
		open_url  =  JSONObjecthelper.getString(json, "url");
		buss_url  =  JSONObjecthelper.getString(json, "bussurl");
		cfg = JSONObjecthelper.getString(json, "cfg");
		// cfg is parsed only when it is non-null, non-empty and not the literal text "null". In
		// that case packet_name and product_code come from its "30" object; otherwise they come
		// from the top level of json.
		if (cfg != null && !"".equals(cfg) && !cfg.equals("null")) {
			try {
			  temp = new JSONObject(cfg);
			  temp = JSONObjecthelper.getJSONObject(temp, "30");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (temp != null) {
				packet_name = JSONObjecthelper.getString(temp, "packet_name");
				product_code = JSONObjecthelper.getString(temp, "product_code");
			}
		} else {
			packet_name = JSONObjecthelper.getString(json, "packet_name");
			product_code = JSONObjecthelper.getString(json, "product_code");
		}
		target  =  JSONObjecthelper.getString(json, "target");
		display  =  JSONObjecthelper.getInt(json, "display");
		seq  =  JSONObjecthelper.getInt(json, "seq");
		// Marks the app as loaded from the menu, so isLocal becomes 1 whatever the JSON holds.
		isLocal = 1;
	}
	
	/**
	 * oapapp 根据实例对象返回jsonobject
	 * @return null 说明失败
	 */
	public JSONObject asJsonObject() {
		// Keys mirror those read by initValueByMenuJson, for example url for open_url and bussurl
		// for buss_url. cfg is not written, and packet_name and product_code go at the top level.
		// If any put throws, the method returns null instead of a partial object.
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("appid", appid);
			json.put("code", code);
			json.put("name", name);
			json.put("menutype", menutype);
			json.put("url", open_url);
			json.put("bussurl", buss_url);
			json.put("packet_name", packet_name);
			json.put("product_code", product_code);
			json.put("target", target);
			json.put("display", display);
			json.put("seq", seq);
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
	
	public int getDisplay() {
		return display;
	}

	public void setDisplay(int display) {
		this.display = display;
	}
	/**
	 * 根据版本Json对象字段初始化值
	 * @param json
	 */
	public void initValueByVerJson(JSONObject json)
	{
		// Fills only the version fields and leaves the menu fields and hasnewver as they were; the
		// url key here goes to down_url, not open_url.
		ver = JSONObjecthelper.getInt(json, "ver");
		vername = JSONObjecthelper.getString(json, "vername");
		down_url = JSONObjecthelper.getString(json, "url");
		md5 = JSONObjecthelper.getString(json, "md5");
		notes = JSONObjecthelper.getString(json, "notes");
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public int getRes() {
		return res;
	}

	public void setRes(int res) {
		this.res = res;
	}

	public int getIsLocal() {
		return isLocal;
	}

	public void setIsLocal(int isLocal) {
		this.isLocal = isLocal;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMenutype() {
		return menutype;
	}

	public void setMenutype(String menutype) {
		this.menutype = menutype;
	}

	public String getOpen_url() {
		return open_url;
	}

	public void setOpen_url(String open_url) {
		this.open_url = open_url;
	}

	public String getBuss_url() {
		return buss_url;
	}

	public void setBuss_url(String buss_url) {
		this.buss_url = buss_url;
	}

	public String getPacket_name() {
		return packet_name;
	}

	public void setPacket_name(String packet_name) {
		this.packet_name = packet_name;
	}

	public String getProduct_code() {
		return product_code;
	}

	public void setProduct_code(String product_code) {
		this.product_code = product_code;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public String getVername() {
		return vername;
	}

	public void setVername(String vername) {
		this.vername = vername;
	}

	public String getDown_url() {
		return down_url;
	}

	public void setDown_url(String down_url) {
		this.down_url = down_url;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public boolean isHasnewver() {
		return hasnewver;
	}

	public void setHasnewver(boolean hasnewver) {
		this.hasnewver = hasnewver;
	}

	public Integer getSeq() {
		return seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public int getSyncflag() {
		return syncflag;
	}

	public void setSyncflag(int syncflag) {
		this.syncflag = syncflag;
	}

	/**
	 * 获取应用包名
	 * @return
	 */
	public String getPackageName(){
		// Splits packet_name on "&" into key=value pairs and returns the value of the first pair
		// whose key is pkg. For "pkg=a.b&v=2", the first pair splits into pkg and a.b, so a.b is
		// returned. A bare "pkg" with no "=" yields null, as does a string with no pkg key.
		String packageName = null;	
		if( packet_name != null && !"".equals(packet_name)){
			String [] toString = packet_name.split("&");
			for (int i = 0;i < toString.length; i++) {
				String temp = toString[i];
				if(  "".equals(temp) || temp == null)
					continue;
				String[] l = temp.split("=");
				
				if( l[0].equals("pkg") ){
					return l.length > 1 ? l[1] : null;
					
				}
			}
		}
		return packageName;
	}
	
	@Override
	public String toString() {
		return "OapApp [uid=" + uid + ", appid=" + appid + ", code=" + code
				+ ", name=" + name + ", menutype=" + menutype + ", open_url="
				+ open_url + ", buss_url=" + buss_url + ", packet_name="
				+ packet_name + ", product_code=" + product_code + ", target="
				+ target + ", ver=" + ver + ", vername=" + vername
				+ ", down_url=" + down_url + ", md5=" + md5 + ", notes="
				+ notes + "]";
	}

	@Override
	public int compareTo(OapApp another) {
		// Sorts ascending by seq; both apps must have a non-null seq.
		return this.seq.compareTo(another.seq);
	}

	@Override
	public int hashCode() {
		// Combines appid and code, the same two fields equals compares, so equal apps hash alike;
		// a null code counts as 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + appid;
		result = prime * result + ((code == null) ? 0 : code.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so an instance of a subclass never equals a plain OapApp.
		if (getClass() != obj.getClass())
			return false;
		OapApp other = (OapApp) obj;
		if (appid != other.appid)
			return false;
		if (code == null) {
			if (other.code != null)
				return false;
		} else if (!code.equals(other.code))
			return false;
		return true;
	}
}
