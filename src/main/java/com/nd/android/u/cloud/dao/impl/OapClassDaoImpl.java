/*
 * Stores a user's classes in uu_class, keyed by uid and classid, through a SqliteTemplate built in
 * the constructor. insertOapClass acts as an upsert: it asks isExists, then either inserts the
 * classToValues row or updates the row with the same key. The list version repeats that for each
 * element. The existence checks and the course query go straight to UDatabase.getDb(false) and
 * read their own cursors, while the other reads are mapped by OapClassMapper. getCourseClasses
 * joins uu_class with uu_classrelation in raw SQL to build display names.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.dao.OapClassDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.ArrayList;
import java.util.List;

public class OapClassDaoImpl implements OapClassDao{
private SqliteTemplate sqliteTemplate;
	
	public OapClassDaoImpl(){
		super();
		sqliteTemplate = new SqliteTemplate();
	}
	
	@Override
	public boolean deleteOapClass(final long uid, final int classid){
		final Query query = new Query();
		query.from("uu_class", new String[]{"_id"});
		query.where("classid = ?", classid)
			.where("uid = ?", String.valueOf(uid));
		
		return sqliteTemplate.delete(query);
	}
	
	@Override
	public boolean deleteOapClass(final long uid){
		final Query query = new Query();
		query.from("uu_class", new String[]{"_id"});
		query.where("uid = ?", String.valueOf(uid));
		return sqliteTemplate.delete(query);
	}
	
	@Override
	public long insertOapClass(final OapClass cls){
		// Stays -1 when the class already existed and was updated instead of inserted.
		long newId = -1;
		
		if(!isExists(cls.getUid(), cls.getClassid())){
			final Query query = new Query();
			query.into("uu_class").values(classToValues(cls));
			newId = sqliteTemplate.insert(query);
		}else{
			updateOapClass(cls);
		}
		
		return newId;
	}
	
	/**
	 * This overload is chosen when the second argument is an int. A long argument selects the gid
	 * version below, so a classid held in a long variable would be checked against gid and gid1
	 * instead.
	 */
	@Override
	public boolean isExists(final long uid, final int classid){

		final Query query = new Query(UDatabase.getDb(false));
		query.from("uu_class", new String[]{"_id"});
		query.where("classid = ?", String.valueOf(classid))
			.where("uid = ?", String.valueOf(uid));
		
		final Cursor cursor = query.select();
		boolean flag = false;
		if(null != cursor && cursor.getCount() > 0){
			flag = true;
		} 
		cursor.close();
		return flag;
	}
	
	
	/**
	 * Matches a class of the user whose gid or gid1 equals the given value. Example: gid 7 matches
	 * rows with gid 7 or with gid1 7.
	 */
	@Override
	public boolean isExists(final long uid, final long gid){

		final Query query = new Query(UDatabase.getDb(false));
		query.from("uu_class", new String[]{"_id"});
		query.where("gid = " + gid + " or gid1 = " + gid)
			.where("uid = ?", String.valueOf(uid));
		
		final Cursor cursor = query.select();
		boolean flag = false;
		if(null != cursor && cursor.getCount() > 0){
			flag = true;
		} 
		cursor.close();
		return flag;
	}
	
	@Override
	public List<OapClass> searchOapClasss(final long uid){
		final Query query = new Query();
		// Results are sorted by classid in ascending order.
		query.from("uu_class", null).where("uid = ?", String.valueOf(uid)).orderBy("classid ASC ");
		final List<OapClass> list = sqliteTemplate.queryForList(query, new OapClassMapper());
		
		return list;
		
	}
	
	
	@Override
	public List<String> getCourseClasses(long uid) {
		List<String> list = null;
		StringBuffer strbuf = new StringBuffer();
		// Only relations of type 2 are joined, and only where both uid and fid equal the given
		// user. fid is matched to uu_class.uid and classid to classid. Example: a class named 3A
		// linked to course name Math yields one entry, 3A-Math followed by the fixed suffix.
		strbuf.append("SELECT uu_class.classname||'-'||uu_classrelation.course_name||'老师' as name from  uu_classrelation, uu_class where uu_classrelation.uid='"+uid+"'");
		strbuf.append(" and uu_classrelation.fid='"+uid+"' and type=2  and uu_classrelation.fid=uu_class.uid and  uu_classrelation.classid=uu_class.classid");
		Log.i("OapClassDaoImpl", String.format("[stbuf]=%s",strbuf.toString()));
		final Cursor cursor = UDatabase.getDb(false).rawQuery(strbuf.toString(), null);
		// Returns null, not an empty list, when no row matches.
		if(cursor != null && cursor.getCount()>0){
			list = new ArrayList<String>();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				String classname = cursor.getString(cursor.getColumnIndex("name"));
				list.add(classname);
			}
		}
			
		cursor.close();
		return list;
	}


	@Override
	public void updateOapClass(final OapClass cls){
		// The boolean result of the private overload is dropped here.
		updateOapClass(cls, classToValues(cls));
	}
	private boolean updateOapClass(final OapClass cls, final ContentValues newValues){
		final Query query = new Query();

		// Uses setTable instead of from. The row is matched by uid and classid, the same key that
		// isExists(uid, classid) checks.
		query.setTable("uu_class");
		query.where("uid = ?", cls.getUid())
					.where("classid = ?", cls.getClassid())
					.values(newValues);
		
		return sqliteTemplate.upload(query) > 0;
	}
	
	/**
	 * The keys must match the column names that OapClassMapper reads back.
	 */
	private ContentValues classToValues(final OapClass cls){
		final ContentValues v = new ContentValues();
		v.put("uid", cls.getUid());
		v.put("classid", cls.getClassid());
		v.put("classname", cls.getClassname());
		v.put("gid", cls.getGid());
		v.put("gid1", cls.getGid1());
		
		v.put("shortname", cls.getShortname());
		v.put("updatetime", cls.getUpdatetime());
		v.put("unitid", cls.getUnitid());
		v.put("usercount", cls.getUsercount());
		v.put("typeid", cls.getTypeid());
		
		return v;
	}


	@Override
	public void insertOapClass(final List<OapClass> clsList) {
		// A null or empty list does nothing; otherwise each class goes through the same existence
		// check and then an insert or update.
		if(null != clsList && clsList.size() != 0){
			for(OapClass cls : clsList ){
				insertOapClass(cls);
			}
		}

	}
	
	// Latest updatetime of the user's classes, 0 when none is found.
	@Override
	public int getMaxUpdatetime(long uid) {
		int maxupdatetime = 0;
		final Query query = new Query();
		// Example: uid 42 gives the query select max(updatetime) as maxupdatetime from uu_class
		// where uid='42'.
		final String querySql = String.format("select max(%s) as maxupdatetime from %s where %s='%s'", 
				"updatetime", "uu_class",
				"uid", uid);
		query.from("uu_class", null);
		final Cursor cursor= sqliteTemplate.queryForCursor(query, querySql);
		if (null != cursor && cursor.moveToFirst()) {
			// The maximum is read from column 0 as an int.
			maxupdatetime = cursor.getInt(0);
			cursor.close();
		}
		return maxupdatetime;
	}
	
	@Override
	public OapClass searchOapClasss(long uid, int classid) {
		final Query query = new Query();
		// Matches both uid and classid, the same key the upsert uses.
		query.from("uu_class", null).where("uid = ?", uid).where("classid = ?", classid);
		final OapClass oapClass = sqliteTemplate.queryForObject(query, new OapClassMapper());
		return oapClass;
	}
	

	@Override
	public OapClass searchOapClasss(int classid) {
		final Query query = new Query();
		// Filters by classid alone, so if several users share a classid, the object returned comes
		// from whichever row queryForObject maps.
		query.from("uu_class", null).where("classid = ?", classid);
		final OapClass oapClass = sqliteTemplate.queryForObject(query, new OapClassMapper());
		return oapClass;
	}
	
	
	/**
	 * Converts the current row by column name. A null or empty cursor yields an OapClass with
	 * default values, not null.
	 */
	private static final class OapClassMapper implements RowMapper<OapClass>{
		@Override
		public OapClass mapRow(final Cursor cursor, int rowNum) {
			final OapClass cls = new OapClass();
			if(cursor != null && cursor.getCount()>0){
				cls.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
				cls.setClassid(cursor.getInt(cursor.getColumnIndex("classid")));
				cls.setClassname(cursor.getString(cursor.getColumnIndex("classname")));
				cls.setGid(cursor.getLong(cursor.getColumnIndex("gid")));
				cls.setGid1(cursor.getLong(cursor.getColumnIndex("gid1")));
				
				cls.setShortname(cursor.getString(cursor.getColumnIndex("shortname")));
				cls.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
				cls.setUnitid(cursor.getInt(cursor.getColumnIndex("unitid")));
				cls.setUsercount(cursor.getInt(cursor.getColumnIndex("usercount")));
				cls.setTypeid(cursor.getInt(cursor.getColumnIndex("typeid")));
			}
			return cls;
		}
	}

}
