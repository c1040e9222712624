/*
 * Reads and writes rows of the uu_userInfo SQLite table as BindUser objects, mostly keyed by uid.
 * Lookups build a Query with table, projection, filter and limit, then pass it with UserInfoMapper
 * or a scalar reader to the shared sqliteTemplate. Writes turn a BindUser into ContentValues
 * through userInfoToValues. insertUserInfo acts as an upsert: it calls isExists first, then either
 * inserts a new row or rewrites the existing one through updateUserInfo. A first insert for one
 * particular unit also stores and dispatches a welcome chat message.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.message.MessageReceiveHandler;
import com.nd.android.u.chat.pro.ReceiveA2AMessagePro;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.dao.UserInfoDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.cloud.db.table.UserInfoTable;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.oap.zxedu.R;

public class UserInfoDAOImpl implements UserInfoDao{
	private static final String TAG="UserInfoDAOImpl";

	/**
	 * Builds a BindUser from the current cursor row by looking each column up by name, so every
	 * name read here must be in the query's projection. The column names match the keys written by
	 * userInfoToValues, so a stored user reads back with the same fields.
	 */
	private static final class UserInfoMapper implements RowMapper<BindUser> {
		
		@Override
		public BindUser mapRow(Cursor cursor, int rowNum) {
			BindUser user;
			// A null or empty cursor gives null instead of a user, so callers of the find methods
			// must handle null when no row matches.
			if(cursor != null && cursor.getCount() > 0) {
				user = new BindUser();
				user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				user.setMobilephone(cursor.getString(cursor.getColumnIndex("mobilephone")));
				user.setType(cursor.getInt(cursor.getColumnIndex("type")));
				user.setWorkid(cursor.getString(cursor.getColumnIndex("workid")));
				user.setStudentid(cursor.getString(cursor.getColumnIndex("studentid")));
				user.setMobilephone(cursor.getString(cursor.getColumnIndex("mobilephone")));
				user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				user.setDuty(cursor.getString(cursor.getColumnIndex("duty")));
				user.setUnitid(cursor.getInt(cursor.getColumnIndex("unitid")));
				user.setUnitname(cursor.getString(cursor.getColumnIndex("unitname")));
				user.setUnitshortname(cursor.getString(cursor.getColumnIndex("unitshortname")));
				user.setUnitcode(cursor.getString(cursor.getColumnIndex("unitcode")));
				user.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
				user.setUap_uid(cursor.getInt(cursor.getColumnIndex("uap_uid")));
				user.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				user.setJoindate(cursor.getString(cursor.getColumnIndex("joindate")));
				user.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
				user.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
				user.setUpdatetime(cursor.getLong(cursor.getColumnIndex("updatetime")));
				user.setFriend_updatetime(cursor.getLong(cursor.getColumnIndex("friend_updatetime")));
				user.setSysavatar(cursor.getInt(cursor.getColumnIndex("sysavatar")));
				user.setGender(cursor.getString(cursor.getColumnIndex("gender")));
				user.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
				user.setBlood(cursor.getString(cursor.getColumnIndex("blood")));
				user.setSite(cursor.getString(cursor.getColumnIndex("site")));
				user.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				user.setFax(cursor.getString(cursor.getColumnIndex("fax")));
				user.setAddr(cursor.getString(cursor.getColumnIndex("addr")));
				user.setPostcode(cursor.getString(cursor.getColumnIndex("postcode")));
				user.setIsadmin(cursor.getInt(cursor.getColumnIndex("isadmin")));
				user.setUnittype(cursor.getInt(cursor.getColumnIndex("unittype")));
				user.setIsgetall(cursor.getInt(cursor.getColumnIndex("isgetall")));
				user.setIsgetextinfo(cursor.getInt(cursor.getColumnIndex("isgetextinfo")));
				user.setReceivegroupmsg(cursor.getInt(cursor.getColumnIndex("receivegroupmsg")));
				user.setDeporcassid(cursor.getInt(cursor.getColumnIndex("deporcassid")));
			}else {
				Log.v(TAG, "user is null");
				user = null;
				
			}
			return user;
		}
		

	}
	
	/**
	 * One template per DAO instance, created in the constructor. Every query here goes through it
	 * except two: isExists selects directly on the handle from UDatabase.getDb(false), and
	 * deletegroupUserInfos runs raw SQL.
	 */
	private SqliteTemplate sqliteTemplate;
	
	public UserInfoDAOImpl() {
		sqliteTemplate = new SqliteTemplate();
	}
	
	@Override
	public BindUser findCurrerUser(String username){
		// Matches on username rather than uid. Because limit(1) has no ordering, only whichever
		// matching row comes first is mapped.
		Query query = new Query();
		query.from("uu_userInfo", UserInfoTable.TABLE_COLUMNS)
		.where("username = ?", username)
		.limit(1);
		return sqliteTemplate.queryForObject(query, new UserInfoMapper());
	}

	@Override
	public long insertUserInfo(BindUser userInfo){
		// The insert result is returned only for a uid not yet stored. An existing uid gets every
		// column overwritten and -1 is returned. The update's boolean is dropped, so -1 does not
		// say whether a row actually changed.
		if(!isExists(userInfo)){
			Query query = new Query();
			query.into("uu_userInfo")
			.values(userInfoToValues(userInfo));
			long result = sqliteTemplate.insert(query);
			// users of unit 96160 get a welcome message from the client service account
			if( userInfo.getUnitid() == 96160) {
				// The same generated id goes on the in-memory message and on the stored row, so
				// both carry one id.
				String generateId = CommUtil.generate(); 
				// Seconds since the epoch, cast to int. For example, a millisecond clock of
				// 1,700,000,000,000 gives 1,700,000,000, which is within int range.
				int timesec = (int) (System.currentTimeMillis() / 1000);
				String content = OapApplication.getContext().getString(R.string.clientservicesug);
				ImsMessage msgimsg = MessageHelper.getMessage(0, 948894L, -1L, timesec, 0L, -948894L, content);
				msgimsg.setGenerateId(generateId);
				// The handler is called only after insertmsg2database returns non-null. A null
				// result leaves the message undispatched.
				Long duration =  ReceiveA2AMessagePro.insertmsg2database(948894L, timesec, content, 0, -948894L, generateId);
				if( duration != null ){
					MessageReceiveHandler.clientMsgHandler(msgimsg);
				}
			}
			return result;
		}else{
			updateUserInfo(userInfo);
			return -1;
		}
		
	}
	
	/**
	 * Maps every BindUser field to its column name. The same map serves both insert and full
	 * update, so a new column has to be added here, in UserInfoMapper and in
	 * UserInfoTable.TABLE_COLUMNS to round-trip.
	 */
	private ContentValues userInfoToValues(BindUser userInfo){
		ContentValues initialValues = new ContentValues();
		initialValues.put("username", userInfo.getUsername());
		initialValues.put("type", userInfo.getType());
		initialValues.put("workid", userInfo.getWorkid());
		initialValues.put("studentid", userInfo.getStudentid());
		initialValues.put("duty", userInfo.getDuty());
		initialValues.put("mobilephone", userInfo.getMobilephone());
		initialValues.put("email", userInfo.getEmail());
		initialValues.put("unitid", userInfo.getUnitid());
		initialValues.put("unitname", userInfo.getUnitname());
		initialValues.put("unitshortname", userInfo.getUnitshortname());
		initialValues.put("unitcode", userInfo.getUnitcode());
		initialValues.put("uid", userInfo.getUid());
		initialValues.put("uap_uid", userInfo.getUap_uid());
		initialValues.put("nickname", userInfo.getNickname());
		initialValues.put("joindate", userInfo.getJoindate());
		initialValues.put("telephone", userInfo.getTelephone());
		initialValues.put("signature", userInfo.getSignature());
		initialValues.put("updatetime", userInfo.getUpdatetime());
		initialValues.put("friend_updatetime", userInfo.getFriend_updatetime());
		initialValues.put("sysavatar", userInfo.getSysavatar());
		initialValues.put("gender", userInfo.getGender());
		initialValues.put("birthday", userInfo.getBirthday());
		initialValues.put("blood", userInfo.getBlood());
		initialValues.put("site", userInfo.getSite());
		initialValues.put("description", userInfo.getDescription());
		initialValues.put("fax", userInfo.getFax());
		initialValues.put("addr", userInfo.getAddr());
		initialValues.put("postcode", userInfo.getPostcode());
		initialValues.put("isadmin", userInfo.getIsadmin());
		initialValues.put("unittype", userInfo.getUnittype());
		initialValues.put("isgetall", userInfo.getIsgetall());
		initialValues.put("isgetextinfo", userInfo.getIsgetextinfo());
		initialValues.put("receivegroupmsg", userInfo.getReceivegroupmsg());
		initialValues.put("deporcassid", userInfo.getDeporcassid());
		return initialValues;

	}
	
	@Override
	public boolean updateUserInfo(long uid, ContentValues newValues) {
		Query query = new Query();
		query.setTable("uu_userInfo")
		.where("uid=?", uid)
		.values(newValues);
		return sqliteTemplate.upload(query) > 0;
	}
	@Override
	public boolean updateUserInfo(BindUser userInfo) {
		return this.updateUserInfo(userInfo.getUid(), userInfoToValues(userInfo));
	}

	@Override
	public boolean isExists(BindUser userInfo) {
		Cursor cursor = null;
		boolean result = false;
		if( userInfo!=null){
			Query query = new Query(UDatabase.getDb(false));
			query.from("uu_userInfo", UserInfoTable.TABLE_COLUMNS)
			.where("uid = ?", userInfo.getUid()); 
			cursor = query.select();
			if(cursor != null && cursor.getCount() > 0) {
				result = true;
			}else {
				result = false;
			}
			
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}

	@Override
	public BindUser findUserInfo(long uid) {
		Query query = new Query();
		query.from("uu_userInfo", UserInfoTable.TABLE_COLUMNS)
		.where("uid = ?", uid)
		.limit(1);
		return sqliteTemplate.queryForObject(query, new UserInfoMapper());
	}

	@Override
	public BindUser findUserInfo(String uidstr) {
		Query query = new Query();
		query.from("uu_userInfo", UserInfoTable.TABLE_COLUMNS)
		.where("uid = ?", uidstr)
		.limit(1);
		return sqliteTemplate.queryForObject(query, new UserInfoMapper());
	}

	@Override
	public boolean deleteUserInfos(long uid) {
		Query query = new Query();
		query.from("uu_userInfo")
		.where("uid=?", uid);
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteUserInfo() {
		Query query = new Query();
		query.from("uu_userInfo");
		return sqliteTemplate.delete(query);
	}
	
	@Override
	public boolean deleteUserInfo(long uid) {
		Query query = new Query();
		query.from("uu_userInfo")
		.where("uid=?", uid);
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean deletegroupUserInfos(String uids) {
		String qSql = "DELETE FROM uu_userInfo WHERE uid  in ("+uids+")";
	    Log.d(TAG, qSql);
        UDatabase.getDb(true).execSQL(qSql);
        return true;
	}
	
	@Override
	public long[] findUpdateTime(long uid) {
		Query query = new Query();
		query.from("uu_userInfo", new String[]{"updatetime","friend_updatetime"})
		.where("uid = ?", uid)
		.orderBy("updatetime DESC")
		.limit(1);
		return sqliteTemplate.queryForLongArray(query);
	}

    @Override
    public long findUserInfoUpdate(long uid) {
    	Query query = new Query();
		query.from("uu_userInfo", new String[]{"updatetime"})
		.where("uid = ?", uid)
		.orderBy("updatetime DESC")
		.limit(1);
		return sqliteTemplate.queryForLong(query);
    }

	@Override
	public int findReceivegroupmsg(long uid) {
		Query query = new Query();
		query.from("uu_userInfo", new String[]{"receivegroupmsg"})
		.where("uid = ?", uid)
		.orderBy("updatetime DESC")
		.limit(1);
		return sqliteTemplate.queryForInt(query);
	}

	@Override
	public long findFriendUpdate(long uid) {
		Query query = new Query();
		query.from("uu_userInfo", new String[]{"friend_updatetime"})
		.where("uid = ?", uid)
		.orderBy("updatetime DESC")
		.limit(1);
		return sqliteTemplate.queryForLong(query);
    }

}
