/*
 * Stores a user's app entries in the uu_myapp table. Each DAO instance builds its own
 * SqliteTemplate, and each operation describes its table, filters and values with a Query object.
 * A row is identified by uid, appid and code together. insertOapApp turns that key into an upsert:
 * it calls isExists, then either updateOapApp or insertOapAppInfo. appToValues and OapAppMapper
 * convert an OapApp to a row and back using the same column names, so a column added to one must
 * be added to the other. The searches split rows by syncflag: searchOapApps keeps values of 0 and
 * above, and searchUnSyncApp keeps every value other than 0.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.dao.MyAppDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;
import java.util.Vector;

public class MyAppDaoImpl implements MyAppDao{
	private SqliteTemplate sqliteTemplate;
	
	public MyAppDaoImpl(){
		super();
		sqliteTemplate = new SqliteTemplate();
	}
	
	@Override
	public boolean deleteOapApp(final long uid, final int appid){
		// Matches on appid and uid only, so entries with the same appid but different codes are
		// all removed together.
		final Query query = new Query();
		query.from("uu_myapp", null);
		query.where("appid = ?", String.valueOf(appid))
			.where("uid = ?", String.valueOf(uid));
		
		return sqliteTemplate.delete(query);
	}
	
	@Override
	public boolean deleteOapApp(final long uid){
		// Deletes every uu_myapp row of the user; the uid is written straight into the condition
		// instead of being bound as a parameter.
		final Query query = new Query();
		query.from("uu_myapp", null);
		query.where("uid = " + uid);
		return sqliteTemplate.delete(query);
	}
	
	@Override
	public boolean deleteOapApp(final long uid, final int appid, final String code){
		final Query query = new Query();
		query.from("uu_myapp", null);
		query.where("appid = ?", appid)
				.where("uid = ?", String.valueOf(uid))
						.where("code = ?", String.valueOf(code));
				
		return sqliteTemplate.delete(query);
	}
	
	@Override
	public OapApp findOapApp(final long uid, final int appid, final String code){
		final Query query = new Query();
		query.from("uu_myapp", null)
				.where("uid = ?", uid)
						.where("appid = ?", appid)
								.where("code = ?", code);
		final OapApp oapApp = sqliteTemplate.queryForObject(query, new OapAppMapper());
		return oapApp;
	}
	
	@Override
	public long insertOapAppInfo(final OapApp app){
		final Query query = new Query();
		// Writes a row without checking for an existing one; callers that want one row per uid,
		// appid and code should go through insertOapApp.
		query.into("uu_myapp").values(appToValues(app));
		return  sqliteTemplate.insert(query);
	}
	@Override
	public void insertOapApp(final OapApp app){
		// A null app is ignored. Otherwise a row with the same uid, appid and code is overwritten,
		// so saving one app twice still leaves a single row.
		if(null != app){
			if(isExists(app.getUid(), app.getAppid(), app.getCode())){
				updateOapApp(app);
			}else{
				insertOapAppInfo(app);
			}
		}
	}
	
	@Override
	public void insertOapApp(final  List<OapApp> appList){
		// A null or empty list does nothing. Null elements are skipped by the single-app version,
		// and each element costs one lookup plus one write.
		if(null != appList && appList.size() != 0){
			for(OapApp oapapp : appList ){
				insertOapApp(oapapp);
			}
		}
	}
	
	@Override
	public boolean isExists(final long uid, final int appid, final String code){

		// Unlike the other methods, this builds the Query on the database from
		// UDatabase.getDb(false) and reads the cursor itself, counting matches instead of mapping
		// them.
		final Query query = new Query(UDatabase.getDb(false));
		query.from("uu_myapp", null);
		query.where("appid = ?", String.valueOf(appid))
			.where("uid = ?", String.valueOf(uid))
				.where("code = ?", code);
		
		final Cursor cursor = query.select();
		boolean flag = false;
		if(null != cursor && cursor.getCount() > 0){
			flag = true;
		} 
		cursor.close();
		return flag;
	}
	
	@Override
	public Vector<OapApp> searchOapApps(final long uid){
		final Query query = new Query();
		// Example: rows with syncflag 1 or 0 are returned, while a row with syncflag -1 is not.
		query.from("uu_myapp", null)
					.where("uid = ?", String.valueOf(uid))
					.where("syncflag >= ?", "0");
		
		final Vector<OapApp> list = sqliteTemplate.queryForVector(query, new OapAppMapper());
		return list;
		
	}
	
	@Override
	public Integer getOapAppVer(long uid, int appid, String code) {
		final Query query = new Query();
		query.from("uu_myapp", null)
				.where("uid = ?", String.valueOf(uid))
						.where("appid = ?", String.valueOf(appid))
								.where("code = ?", code);
		final OapApp oapApp = sqliteTemplate.queryForObject(query, new OapAppMapper());
		// -1 stands for no matching row, so callers can compare the result against a known version
		// number.
		return (oapApp != null)? oapApp.getVer() : -1;
	}
	
	@Override
	public boolean updateOapApp(final OapApp app){
		final Query query = new Query();

		query.from("uu_myapp", null);
		// The row is selected by the same uid, appid and code key that isExists uses. Every column
		// from appToValues is then rewritten, including the key columns themselves.
		query.where("uid = ?", String.valueOf(app.getUid()))
					.where("appid = ?", String.valueOf(app.appid))
						.where("code = ?", String.valueOf(app.getCode()))
								.values(appToValues(app));
		
		// Only a positive result from upload counts as success, so an update that matches no row
		// returns false.
		return sqliteTemplate.upload(query) > 0;
	}
	
	/**
	 * Column names here must match those read in OapAppMapper. open_url is stored as url, buss_url
	 * as bussurl and down_url as downurl.
	 */
	private ContentValues appToValues(final OapApp app){
		final ContentValues v = new ContentValues();
		v.put("uid", app.getUid());
		v.put("appid", app.getAppid());
		v.put("code", app.getCode());
		v.put("name", app.getName());
		v.put("menutype", app.getMenutype());
		v.put("url", app.getOpen_url());
		v.put("bussurl",app.getBuss_url());
		v.put("packet_name", app.getPacket_name());
		v.put("product_code", app.getProduct_code());
		v.put("target",app.getTarget());
		v.put("display",app.getDisplay());
		v.put("seq",app.getSeq());
		v.put("isnew",app.getIsNew());
		v.put("syncflag",app.getSyncflag());
		v.put("ver",app.getVer());
		
		v.put("vername",app.getVername());
		v.put("downurl",app.getDown_url());
		v.put("md5",app.getMd5());
		v.put("notes",app.getNotes());
		
		return v;
	}

	@Override
	public Vector<OapApp> searchOapApps(long uid, String menutype) {
		final Query query = new Query();
		// Adds a menutype filter on top of the same syncflag-not-negative rule as the one-argument
		// search.
		query.from("uu_myapp", null)
					.where("uid = ?", String.valueOf(uid))
					.where("menutype = ?", menutype)
					.where("syncflag >= ?", "0");
		
		final Vector<OapApp> list = sqliteTemplate.queryForVector(query, new OapAppMapper());
		return list;
	}
	

	@Override
	public Vector<OapApp> searchUnSyncApp(long uid) {
		final Query query = new Query();
		// Example: rows with syncflag 1 or -1 are returned and a row with 0 is not, so negative
		// rows appear here but not in searchOapApps.
		query.from("uu_myapp", null)
					.where("uid = ?", String.valueOf(uid))
					.where("syncflag <> ?", "0");
		
		final Vector<OapApp> list = sqliteTemplate.queryForVector(query, new OapAppMapper());
		return list;
	}
	
	
	/**
	 * Builds an OapApp from the cursor's current row, reading each column by name. A null or empty
	 * cursor gives an OapApp left at its default field values, not null.
	 */
	private static final class OapAppMapper implements RowMapper<OapApp>{
		@Override
		public OapApp mapRow(final Cursor cursor, int rowNum) {
			final OapApp oapApp = new OapApp();
			if(cursor != null && cursor.getCount()>0){
				oapApp.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
				oapApp.setAppid(cursor.getInt(cursor.getColumnIndex("appid")));
				oapApp.setCode(cursor.getString(cursor.getColumnIndex("code")));
				oapApp.setName(cursor.getString(cursor.getColumnIndex("name")));
				oapApp.setMenutype(cursor.getString(cursor.getColumnIndex("menutype")));
				oapApp.setOpen_url(cursor.getString(cursor.getColumnIndex("url")));
				oapApp.setBuss_url(cursor.getString(cursor.getColumnIndex("bussurl")));
				oapApp.setPacket_name(cursor.getString(cursor.getColumnIndex("packet_name")));
				oapApp.setProduct_code(cursor.getString(cursor.getColumnIndex("product_code")));
				oapApp.setTarget(cursor.getString(cursor.getColumnIndex("target")));
				oapApp.setDisplay(cursor.getInt(cursor.getColumnIndex("display")));
				oapApp.setSeq(cursor.getInt(cursor.getColumnIndex("seq")));
				oapApp.setIsNew(cursor.getInt(cursor.getColumnIndex("isnew")));
				oapApp.setSyncflag(cursor.getInt(cursor.getColumnIndex("syncflag")));
				oapApp.setVer(cursor.getInt(cursor.getColumnIndex("ver")));
				
				oapApp.setVername(cursor.getString(cursor.getColumnIndex("vername")));
				oapApp.setDown_url(cursor.getString(cursor.getColumnIndex("downurl")));
				oapApp.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
				oapApp.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
			}
			return oapApp;
		}
	}
}
