/*
 * Client for the album web service: it builds request URLs, sends them through one shared static
 * HttpComExt, and turns the JSON replies into Image lists, ID lists or raw JSONObjects.
 * Personal-album listing works by paging: a first request reports the overall count, and follow-up
 * requests fetch the remaining ranges. Group-album calls add gid and a checkcode. The checkcode is
 * an MD5 of APPNAME, gid, some call-specific values and CHECKCODE_KEY, and the server checks it
 * against the same values. Most calls take the session id from GlobalVariable's system
 * configuration, so a session must exist before they are useful. Group photo upload is three calls
 * in a fixed order, chained by uploadGImage.
 */
package com.nd.android.u.cloud.com;

import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.ResponseException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册服务接口
 * 参数格式：url 后的参数以 "?key=value" 或 "&key=value" 的格式拼接
 *   &app=appname [应用名称]
 *   &sid=sessionid [登录验证后返回的session id]
 * 群组相册接口的 checkcode 为 md5(appname + gid + 各接口参数 + 校验密钥)
 */
public class AlbumCom {
	/**
	 * Log tag for the Log.v request trace in getAllphotoInfoJson; the other methods print with
	 * System.out instead.
	 */
	private final String TAG = "AlbumCom";

	/**
	 * Sent as the app query parameter and used as the first part of every checkcode, so it must
	 * match what the server expects for this client.
	 */
	public static final String APPNAME = "lteclass";
	// 生成checkcode时使用的校验密钥
	private static final String CHECKCODE_KEY = "YOUR_CHECKCODE_KEY";
	/**
	 * Created when the class loads; getInstance only rebuilds it if the field has become null.
	 */
	private static AlbumCom instance = new AlbumCom();

	/**
	 * Every request in this class goes through this field directly rather than through getOapApi,
	 * so replacing it affects all calls.
	 */
	private static HttpComExt oapApi = new HttpComExt();

	/**
	 * Lazily rebuilds the shared client if the static field is null, and otherwise returns the
	 * existing one.
	 */
	public static HttpComExt getOapApi() {
		if (oapApi == null) {
			oapApi = new HttpComExt();
		}
		return oapApi;
	}

	public static AlbumCom getInstance() {
		if (instance == null) {
			instance = new AlbumCom();
		}
		return instance;
	}

	/**
	 * 日志输出前隐藏url中的sid
	 */
	private static String hideSid(CharSequence url) {
		// The regex replaces everything after "sid=" up to the next '&' or the end. For example
		// "a?x=1&sid=abc&y=2" is logged as "a?x=1&sid=***&y=2".
		return url.toString().replaceAll("sid=[^&]*", "sid=***");
	}

	/**
	 * Starts at offset 0 with a page size of 30, keeps ctime and mtime as filters, and lets
	 * repeatGetAllphotoInfo fetch whatever is left beyond the first page.
	 */
	public ArrayList<Image> getAllPhoto(long uap_uid ,long ctime ,long mtime) throws HttpException  {
		return repeatGetAllphotoInfo(uap_uid,0,30,0,0,0,ctime,mtime);
	}
	
	/**
	 * Fetches one page, then splits the rest (limit_total minus the first page's total) into
	 * follow-up requests through getFixPhoto. Returns null if the first reply is null, and an
	 * empty list if that page is empty.
	 */
	public ArrayList<Image> repeatGetAllphotoInfo(long uap_uid, int start, int pos, int fithumb,
			 int pid, int getcommenturl ,long ctime ,long mtime) throws HttpException {
		
		ArrayList<Image> list=null;
		// Passing false sends short=0, which asks the server for full photo records that
		// Image.setJsonObject can fill from.
		JSONObject json=getAllphotoInfoJson(uap_uid,start,pos,fithumb,pid,getcommenturl,ctime,mtime,false);
		
		if( json != null ){
			list = new ArrayList<Image>();
			// total is the number of entries in this page, and limit_total is the count across all
			// pages; only their difference drives the extra requests.
			int total=JSONObjecthelper.getInt(json, "total");
			int limit_total=JSONObjecthelper.getInt(json, "limit_total");
			
			JSONObject data=JSONObjecthelper.getJSONObject(json, "data");
			// Entries in "data" are keyed by their index as a string, "0" up to total-1, not
			// stored in a JSON array.
			for(int i=0;i<total;i++){
				Image image=new Image();
				JSONObject content = JSONObjecthelper.getJSONObject(data, i+"");
				image.setJsonObject(content); //设置图片内容
				list.add(image);
			}
			
			if(limit_total>total){//判断是否要重复取
				// Worked example with pos 30. If total is 30 and limit_total is 100, the remainder
				// 70 gives count 2 and res 10, so 2 requests are made. If total is 30 and
				// limit_total is 50, count is 0, so it is raised to 1.
				int count=(limit_total-total)/pos;
				int res=(limit_total-total)%pos;
				if(res>pos/2 || count==0)
					count++;
				for(int j=0;j<count;j++){
					// Each step moves start forward by one page size. The last step stretches pos
					// to reach limit_total exactly: in the first example above, the ranges are 30
					// to 59 and then 60 with pos 40.
					start+=pos;
					if(j==count-1)
						pos=limit_total-start;
					ArrayList<Image> listtemp=getFixPhoto(uap_uid, start, pos, fithumb, pid, getcommenturl, ctime, mtime) ;
					// A null reply for one range is skipped, so the result can be shorter than
					// limit_total without raising an error.
					if(listtemp!=null)
						list.addAll(listtemp);
				}
			}
		}else{
			return list;
		}
		return list;
	}

	/**
	 * Single-range fetch used by the paging loop. It reads exactly total indexed entries and does
	 * not look at limit_total.
	 */
	public ArrayList<Image> getFixPhoto(long uap_uid, int start, int pos, int fithumb,
			long pid, int getcommenturl ,long ctime ,long mtime) throws HttpException{
		JSONObject json=getAllphotoInfoJson(uap_uid,start,pos,fithumb,pid,getcommenturl,ctime,mtime,false);
		ArrayList<Image> list=null;
		if( json != null ){
			list = new ArrayList<Image>();
			int total=JSONObjecthelper.getInt(json, "total");
			JSONObject data=JSONObjecthelper.getJSONObject(json, "data");
			for(int i=0;i<total;i++){
				Image image=new Image();
				JSONObject content = JSONObjecthelper.getJSONObject(data, i+"");
				image.setJsonObject(content); //设置图片内容
				list.add(image);
			}
		}
		return list;
	}	
	
	/**
	 * @param uap_uid
	 * @param start
	 * @param pos
	 * @param fithumb
	 * @param pid
	 * @param getcommenturl
	 * @param ctime
	 * @param mtime
	 * @return
	 * @throws HttpException
	 */
	public ArrayList<Image> getAllphotoInfo(long uap_uid, int start, int pos, int fithumb,
			 int pid, int getcommenturl ,long ctime ,long mtime) throws HttpException {

		// Same single-page parsing as getFixPhoto, but with int pid and without any follow-up
		// paging.
		JSONObject json=getAllphotoInfoJson(uap_uid,start,pos,fithumb,pid,getcommenturl,ctime,mtime,false);
		ArrayList<Image> list=null;
		if( json != null ){
			list = new ArrayList<Image>();
			int total=JSONObjecthelper.getInt(json, "total");
			JSONObject data=JSONObjecthelper.getJSONObject(json, "data");
			for(int i=0;i<total;i++){
				Image image=new Image();
				JSONObject content = JSONObjecthelper.getJSONObject(data, i+"");
				image.setJsonObject(content); //设置图片内容
				list.add(image);
			}
		}
		return list;
	}

	/**
	 * 获取个人空间的图片列表
	 * @param uap_uid
	 * @return
	 * @throws HttpException
	 */
	public JSONObject getAllphotoInfoJson(long uap_uid, int start, int pos, int fithumb,
			long pid, int getcommenturl ,long ctime ,long mtime, boolean isReturnId) throws HttpException {
		// The first parameter is joined with '?' and the rest with '&'. uid and start are always
		// sent, while the others depend on their values.
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("photo");

		url.append("?uid=").append(uap_uid);
		url.append("&start=").append(start);
		// A zero or negative value leaves the parameter out, so the server uses its own default;
		// the same holds for fithumb, pid, getcommenturl, ctime and mtime.
		if(pos>0)
			url.append("&pos=").append(pos);
		if(fithumb>0)
			url.append("&fithumb=").append(fithumb);
		if(pid>0)
			url.append("&pid=").append(pid);
		if(getcommenturl>0)
			url.append("&getcommenturl=").append(getcommenturl);
		url.append("&app=").append(APPNAME);
		
		if(ctime>0)
			url.append("&ctime=").append(ctime);
		if(mtime>0)	
			url.append("&mtime=").append(mtime);
		// sid is only added when a system configuration exists. Without it, the request goes out
		// unauthenticated.
		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
		}

		// short=9 asks for compact ID records, which repeatGetAllphotoId and getFixPhotoId read
		// pic_id from. short=0 asks for full records.
		if(isReturnId){
			url.append("&short=9");
		}else{
			url.append("&short=0");
		}
		// The URL is logged with the session id masked by hideSid.
		Log.v(TAG,"url:"+hideSid(url));
		// A failed request surfaces as the HttpException declared by this method.
		return oapApi.get(url.toString()).asJSONObject();
	}

	/**
	 * 请求获取当前用户默认相册的ID信息
	 * 
	 * @param uap_uid
	 * @return
	 * @throws HttpException
	 */
	public JSONObject getDefaultAlbumIdJson(long uap_uid) throws HttpException {
		StringBuilder url = new StringBuilder();
		// Asks for the default album with album_default=5, with app and an optional sid.
		url.append(Configuration.getAlbumServiceUrl()).append("album?album_default=5");

		url.append("&app=").append(APPNAME);
		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
		}
		return oapApi.get(url.toString()).asJSONObject();
	}

	/**
	 * 获得当前用户默认相册ID
	 * 
	 * @param uap_uid
	 * @return
	 * @throws HttpException
	 */
	public String getDefaultAlbumId(long uap_uid) throws HttpException {
		String albumId=null;
		JSONObject json=getDefaultAlbumIdJson(uap_uid);
		
		if(json != null){
			// Returns null when the reply is null; otherwise the album_id string comes from
			// JSONObjecthelper.
			albumId = JSONObjecthelper.getString(json, "album_id");
		}

		return albumId;
	}
	
	/**
	 * 上传图片，创建一个上传文件请求(photo)
	 * 接口：/photo
	 * 方法：POST
	 * 说明：http post 方法，json格式，用于获取上传ID upload_id
	 *    
	 *    file_dna , 文件的Hash值
	 *    album_id , 相册ID
	 *    file_size, 文件的大小
	 * 
	 * @throws JSONException 
	 */
	public JSONObject requestUpload(String file_dna,String album_id,String upload_file_name,int file_size) throws JSONException,HttpException {
		// This URL has no other query parameters, so sid is joined with '?'. When there is no
		// configuration, the URL has no query string at all.
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("photo");

		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			url.append("?sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
		}
		
		// The file description travels in the JSON POST body, not in the URL. The reply is
		// expected to carry the upload_id that uploadImage and sendUploadEnd take.
		JSONObject inputjson = new JSONObject();
		
		inputjson.put("file_dna", file_dna);
		inputjson.put("album_id", album_id);
		inputjson.put("upload_file_name", upload_file_name);
		inputjson.put("file_size" , file_size);
		
		return oapApi.post(url.toString(),inputjson).asJSONObject();
	
	}

	/**
	 * 上传图片数据
	 * 接口：/upload/:upload_id?offset=offset_start&flen=file_len
	 * 方法：http post 方法,传送二进制图片数据
	 * 说明：flen 文件的大小
	 *    offset_start 本次上传数据在文件中的起始位置
	 * 
	 * @throws JSONException 
	 */
	public void uploadImage(String upload_id,long offset_start,long file_len,byte[] b) throws JSONException,HttpException {
		
		// Sends a block of raw bytes for an upload_id. offset gives where this block starts in the
		// file and flen gives the full file length, so a caller can send a file in several calls
		// at increasing offsets.
		StringBuilder url = new StringBuilder();
		
		url.append(Configuration.getAlbumServiceUrl()).append("upload/");
		url.append(upload_id);
		url.append("?offset=").append(offset_start);
		url.append("&flen=").append(file_len);

		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
		}
		
		// dopost sends the byte array itself as the body; nothing is read back here.
		oapApi.dopost(url.toString(),b);
		
	}
	
	/**
	 * 上传图片后：通知云图片服务器导入图片
	 */
	public JSONObject sendUploadEnd(String upload_id,int flen,int createcomment) throws HttpException {
		// Final step after the bytes are sent: a POST with no body asks the server to import the
		// upload. flen and createcomment are passed in the query.
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("upload/");
		url.append(upload_id);
		url.append("?flen=").append(flen);
		url.append("&createcomment=").append(createcomment);
		if (GlobalVariable.getInstance().getSysconfiguration() != null) {
			url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
		}
		
		return oapApi.post(url.toString(),null).asJSONObject();
	}
	
	 /**
		 * 删除图片
		 * @param pid
		 */
		public void delPhoto(long pid) throws HttpException {
			
			// The photo id is part of the path, and the request uses the HTTP DELETE method, not
			// POST.
			StringBuilder url = new StringBuilder();
			url.append(Configuration.getAlbumServiceUrl()).append("photo/");
			url.append(pid);
			if(GlobalVariable.getInstance().getSysconfiguration() != null){
				url.append("?sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
			}	
				
			oapApi.delete (url.toString());
		}
		
	/**
	 * 获取该用户所有photo的id
	 * @param uap_uid
	 * @return
	 */
	public ArrayList<Long> getPhotoIds(long uap_uid) throws HttpException {
		// Same paging as getAllPhoto but collects only pic_id values. ctime and mtime are zero, so
		// those filters are left out.
		return repeatGetAllphotoId(uap_uid,0,30,0,0,0,0,0);
	}
	
	/**
	 * 重复获取该用户photo的id
	 * @param uap_uid
	 * @param start
	 * @param pos
	 * @param fithumb
	 * @param pid
	 * @param getcommenturl
	 * @param ctime
	 * @param mtime
	 * @return
	 * @throws HttpException
	 */
	public ArrayList<Long> repeatGetAllphotoId(long uap_uid, int start, int pos, int fithumb,
			 int pid, int getcommenturl ,long ctime ,long mtime) throws HttpException {
		
		ArrayList<Long> list=null;
		// true sends short=9, so each entry is read only for its pic_id.
		JSONObject json=getAllphotoInfoJson(uap_uid,start,pos,fithumb,pid,getcommenturl,ctime,mtime,true);
		
		if( json != null ){
			list = new ArrayList<Long>();
			int total=JSONObjecthelper.getInt(json, "total");
			int limit_total=JSONObjecthelper.getInt(json, "limit_total");
			
			JSONObject data=JSONObjecthelper.getJSONObject(json, "data");
			for(int i=0;i<total;i++){
				JSONObject content = JSONObjecthelper.getJSONObject(data, i+"");
				// Each indexed entry becomes one Long in page order.
				list.add(JSONObjecthelper.getLong(content, "pic_id")); //设置id
			}
			
			if(limit_total>total){//判断是否要重复取
				// Uses the same count and remainder split as repeatGetAllphotoInfo. For example,
				// total 30 and limit_total 100 with pos 30 leads to ranges starting at 30 and 60,
				// the last one with pos 40.
				int count=(limit_total-total)/pos;
				int res=(limit_total-total)%pos;
				if(res>pos/2 || count==0)
					count++;
				for(int j=0;j<count;j++){
					start+=pos;
					if(j==count-1)
						pos=limit_total-start;
					ArrayList<Long> listtemp=getFixPhotoId(uap_uid, start, pos, fithumb, pid, getcommenturl, ctime, mtime) ;
					if(listtemp!=null)
						list.addAll(listtemp);
				}
			}
		}else{
			return list;
		}
		return list;
	}

	/**
	 * 获取特定分段的photo的id
	 * @param uap_uid
	 * @param start
	 * @param pos
	 * @param fithumb
	 * @param pid
	 * @param getcommenturl
	 * @param ctime
	 * @param mtime
	 * @return
	 * @throws HttpException
	 */
	private ArrayList<Long> getFixPhotoId(long uap_uid, int start, int pos,
			int fithumb, int pid, int getcommenturl, long ctime, long mtime) throws HttpException {
		// ID version of getFixPhoto, also sending short=9.
		JSONObject json=getAllphotoInfoJson(uap_uid,start,pos,fithumb,pid,getcommenturl,ctime,mtime,true);
		ArrayList<Long> list=null;
		if( json != null ){
			list = new ArrayList<Long>();
			int total=JSONObjecthelper.getInt(json, "total");
			JSONObject data=JSONObjecthelper.getJSONObject(json, "data");
			for(int i=0;i<total;i++){
				JSONObject content = JSONObjecthelper.getJSONObject(data, i+"");
				list.add(JSONObjecthelper.getLong(content, "pic_id")); //设置id
			}
		}
		return list;
	}
	
/******  群组相册 ************************************************************
 * 添加群组相册
 * 接口：/galbum/create?app=appname&sid=sessionid&gid=gid&checkcode=checkcode
 * 方法：POST
 * 说明：checkcode = md5(appname + gid + 校验密钥)
 *      gid , 说明具体哪一个组操作该接口 
 * 返回相册ID，失败时返回 -1
 */
	public long addGAlbum(String albumName , String albumDesc , String gid) throws JSONException,ResponseException,HttpException {
		//生成导入md5串
		String app=APPNAME;
		// The checkcode for creating an album covers only the app name and gid; the album name and
		// description are not part of it.
		String ckcmd5=Utils.md5(app+gid+CHECKCODE_KEY);
		JSONObject inputjson=new JSONObject();
		inputjson.put("album_name", albumName);
		inputjson.put("album_desc", albumDesc);
	
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("galbum/create?app="+APPNAME);
		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
		}	
		url.append("&gid=").append(gid);
		url.append("&checkcode=").append(ckcmd5);
		// Album name and description go in the JSON body, and gid and checkcode go in the query.
		JSONObject json=oapApi.post(url.toString(),inputjson).asJSONObject();
		// Logged after the request with sid masked.
		System.out.println("addGroupAlbum url:"+hideSid(url));
		// A null reply gives -1. A reply without album_id makes org.json's getLong throw a
		// JSONException instead of returning -1.
		if( json != null ){
			System.out.println("addGroupAlbum:"+json.getLong("album_id"));
		return json.getLong("album_id");
		}else{
		return -1;
		}
	}

	/**
	 * 删除群相册
	 * 接口：/galbum/del?app=appname&sid=sessionid&gid=gid&checkcode=checkcode
	 * 方法：POST
	 * 说明：checkcode = md5(appname + gid + album_id + 校验密钥)
	 *      gid , 说明具体哪一个组操作该接口
	 *      album_id , 删除的相册id 
	 * @throws HttpException
	 */
	public void delGALbum(String album_id , String gid) throws JSONException, HttpException {
		//生成导入md5串
		String app=APPNAME;
		// Unlike create, the checkcode for delete also includes album_id, placed between gid and
		// the key, so the string concatenation order has to stay as it is.
		String ckcmd5 = Utils.md5(app + gid + album_id
				+ CHECKCODE_KEY);
		JSONObject inputjson = new JSONObject();
		inputjson.put("album_id", album_id);
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append(
				"galbum/del?app=" + APPNAME);
		if (GlobalVariable.getInstance().getSysconfiguration() != null) {
			url.append("&sid=").append(
					GlobalVariable.getInstance().getSysconfiguration()
							.getSessionId());
		}
		url.append("&gid=").append(gid);
		url.append("&checkcode=").append(ckcmd5);
		System.out.println("del url==============="+hideSid(url));
		// The reply is not read, so success is only signalled by the absence of an HttpException.
		oapApi.post(url.toString(),inputjson) ;
		System.out.println("delGroupAlbum url:"+hideSid(url));

	}
	
	/**
	 * 获取群组的第一个相册ID，没有时返回 -1
	 * 接口：/galbum/info?app=appname&sid=sessionid&gid=gid&checkcode=checkcode&start=0&pos=1&category=category
		方法：Get
		说明：checkcode = md5(appname + gid + 校验密钥)
		     start 从第多少个
		     pos 数量
	 */
	public long getFirstGAlbumID(String gid , int category) throws ResponseException,HttpException, JSONException {
		String app=APPNAME;
		// The info query uses the same app-plus-gid checkcode as album creation.
		String ckcmd5=Utils.md5(app+gid+CHECKCODE_KEY);
	
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("galbum/info?app="+APPNAME);
		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
		}	
		url.append("&gid=").append(gid);
		url.append("&checkcode=").append(ckcmd5);
		// start=0 and pos=1 request exactly one album, the first in the server's order for the
		// given category.
		url.append("&start=0&pos=1");
		url.append("&category=").append(category);
		JSONObject json=oapApi.get(url.toString()).asJSONObject();
		
		long id=-1;
		if( json != null ){
			System.out.println("total GroupAlbum:"+json.getLong("total"));
			// Returns -1 unless total is positive and entry "0" exists under data. getLong throws
			// a JSONException if total or album_id is missing.
			Long total=json.getLong("total");
			if(total>0){
				JSONObject data=JSONObjecthelper.getJSONObject(json, "data");
				if(data!=null){
					JSONObject content = JSONObjecthelper.getJSONObject(data, 0+"");
					if(content!=null){
						System.out.println("GroupAlbumID:"+content.getLong("album_id"));
						id=content.getLong("album_id");
					}
				}
			}
		}
		return id;	
	}
	
	/*******
	 * GroupPhoto
	 *		群组相册里，图片上传
	 */
	
	/**
	 * /gphoto/upload1?app=appname&sid=sessionid&gid=gid&checkcode=checkcode
	 * gid , 说明具体哪一个组操作该接口
	 * 机能：共三次接口调用的第1 次：通知服务器要上传文件
	 * 传递：原图文件hash值，所属相册id，要上传的图片的名称，图片说明，图片的大小
	 */
	private JSONObject uploadGImage1(String file_dna,String album_id,String pic_title,String pic_desc,int file_size, String gid) throws JSONException,ResponseException,HttpException {
		//生成导入md5串
		String app=APPNAME;
		// The checkcode for step 1 covers gid, file_dna and album_id, in that order.
		String ckcmd5=Utils.md5(app+gid+file_dna+album_id+CHECKCODE_KEY);

		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("gphoto/upload1?app="+APPNAME);
		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
		}	
		url.append("&gid=").append(gid);
		url.append("&checkcode=").append(ckcmd5);
		JSONObject inputjson = new JSONObject();
		inputjson.put("file_dna", file_dna);
		inputjson.put("album_id", album_id);
		inputjson.put("pic_title", pic_title);
		inputjson.put("pic_desc", pic_desc);
		inputjson.put("file_size" , file_size);
		
		// The reply is returned unchanged; uploadGImage looks in it for upload_id.
		JSONObject json=oapApi.post(url.toString(),inputjson).asJSONObject();
		
		return json;
	}
	
	/**
	 * /gphoto/upload2?app=appname&sid=sessionid&gid=gid&upload_id=upload_id&checkcode=checkcode
	 * gid , 说明具体哪一个组操作该接口
	 * 机能：共三次接口调用的第2 次：把要上传的图片文件内容放到post包中发送到云存储服务器
	 */
	private void uploadGImage2(String upload_id,String gid,byte[] b) throws HttpException {
		//生成导入md5串
		String app=APPNAME;
		// From step 2 on, the checkcode covers upload_id instead of the file fields, so steps 2
		// and 3 need the id returned by step 1.
		String ckcmd5=Utils.md5(app+gid+upload_id+CHECKCODE_KEY);

		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("gphoto/upload2?app="+APPNAME);
		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
		}	
		url.append("&gid=").append(gid);
		url.append("&upload_id=").append(upload_id);
		url.append("&checkcode=").append(ckcmd5);
		
		
		// Posts the whole image as one byte body; there is no offset or chunking here, unlike
		// uploadImage.
		oapApi.dopost(url.toString(),b);
	}
	
	/**
	 * /gphoto/upload3?app=appname&sid=sessionid&gid=gid&upload_id=upload_id&checkcode=checkcode
	 * gid , 说明具体哪一个组操作该接口
	 * 机能：共三次接口调用的第3 次：通知云图片服务器导入图片
	 * 传递：要导入什么图片upload_id
	 */
	private JSONObject uploadGImage3(String upload_id , String gid) throws HttpException,JSONException {
		//生成导入md5串
		String app=APPNAME;
		// Same checkcode formula as step 2, with the same upload_id.
		String ckcmd5=Utils.md5(app+gid+upload_id+CHECKCODE_KEY);

		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("gphoto/upload3?app="+APPNAME);
		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
		}	
		url.append("&gid=").append(gid);
		url.append("&upload_id=").append(upload_id);
		url.append("&checkcode=").append(ckcmd5);
			
		// A POST with no body triggers the import, and its reply is the result of the whole
		// upload.
		JSONObject json=oapApi.post(url.toString(),null).asJSONObject();
		
		return json;
	}

	/**
	 * 上傳圖片3個階段方法封裝為一個
	 */
	public JSONObject uploadGImage(String file_dna,String album_id,String pic_title,String pic_desc,int file_size, 
			String gid , byte[] b)throws ResponseException, JSONException, HttpException {
		// Returns null when step 1 gives no reply. It returns step 1's reply when that reply has
		// no upload_id or an empty one. Otherwise steps 2 and 3 run in order and step 3's reply is
		// returned.
		JSONObject json = null;
		JSONObject imageinfo = uploadGImage1 (file_dna,  album_id,  pic_title,  pic_desc,  file_size, gid);
		if (imageinfo == null){
			json = null;
		} else {
				// Step 3 only makes sense after step 2 has sent the bytes under the same
				// upload_id, so both run only when a non-empty id was issued.
				if(imageinfo.has("upload_id")){
					String upload_id = imageinfo.getString("upload_id");
					if (upload_id == null || "".equals(upload_id)) {
						json = imageinfo;
					} else {
						uploadGImage2 (upload_id, gid, b);
						json = uploadGImage3 (upload_id , gid);
					}
				} else {
					json = imageinfo;
				}
			}
		return json;
	}
	
	/**
	 * 获取图片信息
	 * /gphoto/info?app=appname&sid=sessionid&gid=gid&album_id=album_id&pic_id=pic_id&checkcode=checkcode
	 * gid , 说明具体哪一个组操作该接口
	 * 传递二选一：album_id 相册id，pic_id 图片id
	 * @throws IOException 
	 */
	public ArrayList<Image> getGPhotoInfo(String gid,String album_id,String pic_id,String time , String start , 
			String pos , boolean isGetAll) throws HttpException, IOException {
		ArrayList<Image> list = null;
		//生成导入md5串
		String app=APPNAME;
		// The listing checkcode covers only app and gid, so adding filters such as album_id does
		// not change it.
		String ckcmd5=Utils.md5(app+gid+CHECKCODE_KEY);

		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("gphoto/info?app="+APPNAME);
		String sid = "";
		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			sid = GlobalVariable.getInstance().getSysconfiguration().getSessionId();
		}	
		// The sid parameter is always added here, even when no configuration exists, in which case
		// its value is empty.
		url.append("&sid=").append(sid);
		url.append("&gid=").append(gid);
		// album_id takes precedence. pic_id is sent only when album_id is null, and with both null
		// the listing covers the whole group.
		if (album_id != null) {
			url.append("&album_id=").append(album_id);
		} else if (pic_id != null) {
			url.append("&pic_id=").append(pic_id);
		}
		url.append("&checkcode=").append(ckcmd5);
		if (time != null) {
			url.append("&time=").append(time );
		}
		// begin mirrors start, defaulting to 0. end is the page size, defaulting to 20 when pos is
		// null. Either string throws a NumberFormatException if it is not numeric.
		int begin=0;
		if(start!=null){
			url.append("&start=").append(start);
			begin=Integer.parseInt(start);
		}
		int end=20;
		if(pos!=null){
			url.append("&pos=").append(pos);
			end=Integer.parseInt(pos);
		}
		
		JSONObject json=oapApi.get(url.toString()).asJSONObject();
		int total=JSONObjecthelper.getInt(json, "total");
		// When total is 0 the method returns null, not an empty list.
		if(total!=0){
			list = new ArrayList<Image>();
			
			int count;
			// count is the smaller of the page size and what remains after begin. For example,
			// total 45 and begin 40 give count 5, while begin 0 gives count 20.
			if(total-begin>end){
				count=end;
			}else{
				count=total-begin;
			}
			for(int i=0;i<count;i++){
				Image image=new Image();
				JSONObject data=JSONObjecthelper.getJSONObject(json, "data");
				JSONObject content = JSONObjecthelper.getJSONObject(data, i+"");
				// Thumbnail entries "0" and "3" are each turned into a signed URL by getGPhotoURL
				// and passed to the Image as its two URLs.
				JSONObject thumb = JSONObjecthelper.getJSONObject(content, "thumb");
				JSONObject json_url = JSONObjecthelper.getJSONObject(thumb, "0");
				String url_160 = getGPhotoURL(gid, JSONObjecthelper.getString(json_url, "url"), JSONObjecthelper.getString(json_url, "type"));
				json_url = JSONObjecthelper.getJSONObject(thumb, "3");
				String url_480 = getGPhotoURL(gid, JSONObjecthelper.getString(json_url, "url"), JSONObjecthelper.getString(json_url, "type"));;
				image.setGroupAlbumJsonObject(content,url_160,url_480); //设置图片内容
				// gid must be numeric text here, or Long.parseLong throws a NumberFormatException.
				image.setGid(Long.parseLong(gid));
				list.add(image);
			}
			// With isGetAll set, the method calls itself from begin plus count using the default
			// page size. For example, total 45 gives pages starting at 0, 20 and 40 that return
			// 20, 20 and 5 items.
			if(isGetAll){
				if(begin+count<total){
					ArrayList<Image> al=getGPhotoInfo(gid, album_id, pic_id, time, String.valueOf(begin+count), null, isGetAll);
					if(al!=null)
						list.addAll(al);
				}
			}
		}
		return list;
	}
	
	public String getGPhotoURL(String gid,String url , String type)throws IOException, HttpException {
		// Returns an empty string when the URL is null, empty or has no pic_id, so no checkcode is
		// made without a picture id.
		if(url==null||"".compareTo(url)==0||!url.contains("pic_id")){
			return "";
		}
		//生成导入md5串
		String app=APPNAME;
		String str=null;
		String pid=null;
		if(url.contains("pic_id")){
			// pid is the text after the first '=' that follows "pic_id", up to the next '&' or the
			// end. For example, "a?pic_id=12&type=1" gives "12".
			str=url.substring(url.indexOf("pic_id"));
			if(str.contains("&")){
				pid=str.substring(str.indexOf("=")+1,str.indexOf("&"));
			}else{
				pid=str.substring(str.indexOf("=")+1);
			}
		}
		// Any existing type parameter is moved to the end with the new value. For example,
		// "a?pic_id=12&type=1&w=2" with type 3 becomes "a?pic_id=12&w=2&type=3".
		if(url.contains("type")){
			str=url.substring(url.indexOf("type"));
			if(str.contains("&")){
				url=url.substring(0, url.indexOf("type"))+str.substring(str.indexOf("&")+1)+"&type="+type;
			}else{
				url=url.substring(0, url.indexOf("type"))+"type="+type;
			}
		}else{
			url=url+"&type="+type;
		}

		// The signature covers the extracted pid and the new type, so changing either part of the
		// URL afterwards would make it fail the server's check.
		String ckcmd5=Utils.md5(app+gid+pid+type+CHECKCODE_KEY);

		StringBuilder sb = new StringBuilder();
		sb.append(url);
		sb.append("&gid=").append(gid);
		sb.append("&checkcode=").append(ckcmd5);
	
		return sb.toString();
	}
	/**
	 * 删除图片  
	 * /gphoto/del?app=appname&sid=sessionid&gid=gid&checkcode=checkcode
	 * gid , 说明具体哪一个组操作该接口
	 * album_id 为空时使用群组的第一个相册
	 * @throws ResponseException 
	 */
	public void delGPhoto(String gid,String album_id,String pic_id,int category) throws JSONException,ResponseException,HttpException {
		// When album_id is null, the group's first album for the category is used. If there is
		// none (the id is not positive), the method returns without sending a request.
		if(album_id==null){
			long id=getFirstGAlbumID(gid,category);
			if(id>0)
				album_id=String.valueOf(id);
			else
				return;
		}
		//生成导入md5串
		String app=APPNAME;
		// The checkcode covers both album_id and pic_id, and both values are sent again in the
		// JSON body.
		String ckcmd5=Utils.md5(app+gid+album_id+pic_id+CHECKCODE_KEY);

		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("gphoto/del?app="+APPNAME);
		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
		}	
		url.append("&gid=").append(gid);
		url.append("&checkcode=").append(ckcmd5);
		
		JSONObject inputjson=new JSONObject();
		inputjson.put("album_id",album_id);
		inputjson.put("pic_id",pic_id);
		
		// The reply is ignored; a failure only shows up as an HttpException.
		oapApi.post(url.toString(),inputjson);
	}

	/**
	 * 获取群组里的全部图片的ID
	 * /gphoto/info?app=appname&sid=sessionid&gid=gid&album_id=album_id&checkcode=checkcode&short=9
	 * gid , 说明具体哪一个组操作该接口
	 * 可选：album_id 相册id
	 */
	public ArrayList<Long> getGPhotoIds(String gid,String album_id,String time , String start ,
			String pos , boolean isGetAll) throws HttpException, IOException  {
		//生成导入md5串
		String app=APPNAME;
		// Uses the same app-plus-gid checkcode as getGPhotoInfo, and sid is always added, even
		// when empty.
		String ckcmd5=Utils.md5(app+gid+CHECKCODE_KEY);

		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("gphoto/info?app="+APPNAME);
		String sid = "";
		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			sid=GlobalVariable.getInstance().getSysconfiguration().getSessionId();
		}	
		url.append("&sid=").append(sid);
		url.append("&gid=").append(gid);
		if(album_id!=null){
			url.append("&album_id=").append(album_id);
		}
		url.append("&checkcode=").append(ckcmd5);
		if (time != null) {
			url.append("&time=").append(time );
		}
		// short=9 asks for compact records that carry pic_id.
		url.append("&short=").append("9");
		int begin=0;
		if(start!=null){
			url.append("&start=").append(start);
			begin=Integer.parseInt(start);
		}
		int end=20;
		if(pos!=null){
			url.append("&pos=").append(pos);
			end=Integer.parseInt(pos);
		}
		
		JSONObject json=oapApi.get(url.toString()).asJSONObject();
		// Unlike getGPhotoInfo, this always builds a list, so a total of 0 gives an empty list
		// rather than null.
		ArrayList<Long> list=new ArrayList<Long>();
		int total=JSONObjecthelper.getInt(json, "total");
		int count;
		// count is the smaller of the page size and total minus begin. The recursion below then
		// continues from begin plus count until total is reached.
		if(total-begin>end){
			count=end;
		}else{
			count=total-begin;
		}
		for(int i=0;i<count;i++){
			JSONObject data=JSONObjecthelper.getJSONObject(json, "data");
			JSONObject content = JSONObjecthelper.getJSONObject(data, i+"");
			long id = JSONObjecthelper.getLong(content, "pic_id");
			list.add(id);
		}
		
		if(isGetAll){
			if(begin+count<total){
				ArrayList<Long> al=getGPhotoIds(gid, album_id, time, String.valueOf(begin+count), null, isGetAll);
				if(al!=null)
					list.addAll(al);
			}
		}
		return list;
	}
	
	
	/***###########################################################################
	  *
	 *  点赞的接口
	 */
	/**
	 * 群组点赞接口
	 * /gpliked/add?app=appname&sid=sessionid&gid=gid&pic_id=pic_id&checkcode=checkcode
	 * @param gid
	 * @param pid
	 */
	public void doGLike(String gid,String pid) throws HttpException {
		//生成导入md5串
		String app=APPNAME;
		// The like, unlike, liked and count calls all sign app, gid and pid in that order.
		String ckcmd5=Utils.md5(app+gid+pid+CHECKCODE_KEY);
		
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("gpliked/add?app="+APPNAME);
		String sid = "";
		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			sid=GlobalVariable.getInstance().getSysconfiguration().getSessionId();
		}	
		url.append("&sid=").append(sid);
		url.append("&gid=").append(gid);
		url.append("&pic_id=").append(pid);
		url.append("&checkcode=").append(ckcmd5);
		
		// The like is sent as a GET, and the reply is not read.
		oapApi.get(url.toString());
	}
	/**
	 * 判断群组里当前用户是否点赞了 返回 0/1
	 * 接口：/gpliked/liked?app=appname&sid=sessionid&gid=gid&pic_id=pic_id&checkcode=checkcode
	 * @param gid
	 * @param pid
	 * @return
	 * @throws HttpException
	 */
	public boolean IsGLike(String gid,String pid) throws HttpException {
		//生成导入md5串
		String app=APPNAME;
		String ckcmd5=Utils.md5(app+gid+pid+CHECKCODE_KEY);
		
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("gpliked/liked?app="+APPNAME);
		String sid = "";
		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			sid=GlobalVariable.getInstance().getSysconfiguration().getSessionId();
		}	
		url.append("&sid=").append(sid);
		url.append("&gid=").append(gid);
		url.append("&pic_id=").append(pid);
		url.append("&checkcode=").append(ckcmd5);
		
		// Any non-zero liked value counts as liked; 0 counts as not liked.
		int liked=JSONObjecthelper.getInt(oapApi.get(url.toString()).asJSONObject(), "liked");
		
		return liked==0?false:true;
	}
	/**
	 * 群组内去点赞接口
	 * /gpliked/del?app=appname&sid=sessionid&gid=gid&pic_id=pic_id&checkcode=checkcode
	 * @param gid
	 * @param pid
	 * @throws HttpException
	 */
	public void doGUnlike(String gid,String pid) throws HttpException {
		//生成导入md5串
		String app=APPNAME;
		// Removes the like with the same checkcode and parameters as doGLike; only the path
		// differs.
		String ckcmd5=Utils.md5(app+gid+pid+CHECKCODE_KEY);
		
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("gpliked/del?app="+APPNAME);
		String sid = "";
		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			sid=GlobalVariable.getInstance().getSysconfiguration().getSessionId();
		}	
		url.append("&sid=").append(sid);
		url.append("&gid=").append(gid);
		url.append("&pic_id=").append(pid);
		url.append("&checkcode=").append(ckcmd5);
		
		oapApi.get(url.toString());
	}
	/**
	 * 获得群组图片的点赞数
	 * 接口：/gpliked/count?app=appname&sid=sessionid&gid=gid&pic_id=pic_id&checkcode=checkcode
	 * @param gid
	 * @param pid
	 * @throws HttpException
	 */
	public JSONObject getGLikeCount(String gid, String pid) throws HttpException {
		//生成导入md5串
		String app=APPNAME;
		String ckcmd5=Utils.md5(app+gid+pid+CHECKCODE_KEY);
		
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("gpliked/count?app="+APPNAME);
		String sid = "";
		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			sid=GlobalVariable.getInstance().getSysconfiguration().getSessionId();
		}	
		url.append("&sid=").append(sid);
		url.append("&gid=").append(gid);
		url.append("&pic_id=").append(pid);
		url.append("&checkcode=").append(ckcmd5);
		
		// The raw JSON reply is returned, and the caller reads the count field from it.
		return oapApi.get(url.toString()).asJSONObject();
	}
}
