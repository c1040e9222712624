/*
 * Keeps app entries in the uu_app table, using the same row layout, key and upsert logic as the
 * uu_myapp store. Rows are identified by uid, appid and code. insertOapApp calls isExists before
 * choosing updateOapApp or insertOapAppInfo. All work goes through one SqliteTemplate made in the
 * constructor, except isExists, which selects directly on UDatabase.getDb(false). appToValues and
 * OapAppMapper share column names, so both must change together, and the searches here apply no
 * syncflag filter.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.dao.OapAppDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;
import java.util.Vector;

public class OapAppDaoImpl implements OapAppDao{
	private SqliteTemplate sqliteTemplate;
	
	public OapAppDaoImpl(){
		super();
		sqliteTemplate = new SqliteTemplate();
	}
	
	@Override
	public boolean deleteOapApp(final long uid, final int appid){
		// Matches on appid and uid only, so entries with different codes under the same appid are
		// all removed.
		final Query query = new Query();
		query.from("uu_app", null);
		query.where("appid = ?", String.valueOf(appid))
			.where("uid = ?", String.valueOf(uid));
		
		return sqliteTemplate.delete(query);
	}
	
	@Override
	public boolean deleteOapApp(final long uid){
		// Removes every uu_app row of the user; the uid is concatenated into the condition instead
		// of being bound as a parameter.
		final Query query = new Query();
		query.from("uu_app", null);
		query.where("uid = " + uid);
		return sqliteTemplate.delete(query);
	}
	
	@Override
	public boolean deleteOapApp(final long uid, final int appid, final String code){
		final Query query = new Query();
		query.from("uu_app", null);
		query.where("appid = ?", appid)
				.where("uid = ?", String.valueOf(uid))
						.where("code = ?", String.valueOf(code));
				
		return sqliteTemplate.delete(query);
	}
	
	@Override
	public OapApp findOapApp(final long uid, final int appid, final String code){
		final Query query = new Query();
		query.from("uu_app", null)
				.where("uid = ?", uid)
						.where("appid = ?", appid)
								.where("code = ?", code);
		final OapApp oapApp = sqliteTemplate.queryForObject(query, new OapAppMapper());
		return oapApp;
	}
	
	@Override
	public long insertOapAppInfo(final OapApp app){
		final Query query = new Query();
		// Inserts without checking for an existing row with the same key; insertOapApp is the path
		// that keeps one row per uid, appid and code.
		query.into("uu_app").values(appToValues(app));
		return  sqliteTemplate.insert(query);
	}
	@Override
	public void insertOapApp(final OapApp app){
		// Example: an app whose key already has a row is written by updateOapApp, and an app with
		// a new key is written by insertOapAppInfo. A null app is ignored.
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
		// Nothing happens for a null or empty list; otherwise each element is upserted one at a
		// time, in list order.
		if(null != appList && appList.size() != 0){
			for(OapApp oapapp : appList ){
				insertOapApp(oapapp);
			}
		}
	}
	
	@Override
	public boolean isExists(final long uid, final int appid, final String code){

		final Query query = new Query(UDatabase.getDb(false));
		query.from("uu_app", null);
		query.where("appid = ?", String.valueOf(appid))
			.where("uid = ?", String.valueOf(uid))
				.where("code = ?", code);
		
		// The cursor is only counted, so any number of matching rows above zero gives true.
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
		// Returns every row of the user, whatever its syncflag holds.
		query.from("uu_app", null)
					.where("uid = ?", String.valueOf(uid));
		
		final Vector<OapApp> list = sqliteTemplate.queryForVector(query, new OapAppMapper());
		return list;
		
	}
	
	@Override
	public Integer getOapAppVer(long uid, int appid, String code) {
		final Query query = new Query();
		query.from("uu_app", null)
				.where("uid = ?", String.valueOf(uid))
						.where("appid = ?", String.valueOf(appid))
								.where("code = ?", code);
		final OapApp oapApp = sqliteTemplate.queryForObject(query, new OapAppMapper());
		// -1 signals that no row matched; otherwise the stored ver is returned.
		return (oapApp != null)? oapApp.getVer() : -1;
	}
	
	@Override
	public boolean updateOapApp(final OapApp app){
		final Query query = new Query();

		query.from("uu_app", null);
		// The row is found by its uid, appid and code key. Every column from appToValues is then
		// written back, including that key.
		query.where("uid = ?", String.valueOf(app.getUid()))
					.where("appid = ?", String.valueOf(app.appid))
						.where("code = ?", String.valueOf(app.getCode()))
								.values(appToValues(app));
		
		// A positive result from upload is reported as true; zero yields false.
		return sqliteTemplate.upload(query) > 0;
	}
	
	/**
	 * The url, bussurl and downurl columns hold the open_url, buss_url and down_url fields, and
	 * OapAppMapper reads back the same names.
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
		query.from("uu_app", null)
					.where("uid = ?", String.valueOf(uid))
					.where("menutype = ?", menutype);
		
		final Vector<OapApp> list = sqliteTemplate.queryForVector(query, new OapAppMapper());
		return list;
	}
	
	
	/**
	 * Reads the current cursor row into a new OapApp. A null or empty cursor gives an OapApp with
	 * only default values, never null.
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
