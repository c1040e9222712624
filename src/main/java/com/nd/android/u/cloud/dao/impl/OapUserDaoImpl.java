/*
 * Stores and queries contact rows in the uu_user SQLite table, where each row is keyed by an owner
 * uid and a contact fid, and runs search, count and paging queries that join uu_user with
 * uu_friendrelation, uu_unitrelation and uu_classrelation. Single-row writes call isExists first,
 * then either update the row in place or insert a new one through SqliteTemplate. List writes call
 * db.replace inside one transaction. Two column mappings are used for writing: userAllToValues
 * writes the full profile and friendToValues writes a smaller subset. UserMapper turns rows back
 * into OapUser objects. Most keyword searches trim the key, double its single quotes, escape '/',
 * '%' and '_' with '/' and append LIKE clauses, and each paged search has a count method that
 * wraps the same filter in select count(*) from (... group by fid).
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.dao.OapUserDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.cloud.helper.utils.CommUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for uu_user whose only instance state is one SqliteTemplate. The Query-based methods go
 * through that template, while the raw-SQL search and count methods call
 * UDatabase.getDb(false).rawQuery directly.
 */
public class OapUserDaoImpl implements OapUserDao{

    private  final static String TAG = "OapUserDaoImpl";

    private SqliteTemplate sqliteTemplate;
	
	public OapUserDaoImpl() {
		super();
		sqliteTemplate = new SqliteTemplate();
	}

	@Override
	public long insertUser(OapUser user) {
		// The existence check comes before the insert so that this path never adds a second row
		// for a pair that is already stored.
		if(isExists(user.getUid(), user.getFid())) 
			{
				updateUser(user);
				return -1;
			}
		else 
		{   
			Query query = new Query();
			query.into("uu_user").values(userAllToValues(user));
			return sqliteTemplate.insert(query);
		}
	}

	@Override
	public boolean isExists(long uid,long fid) {
		// Only the _id column is selected, because the method needs just the row count and not the
		// row contents.
		Query query = new Query(UDatabase.getDb(false));
		query.from("uu_user", new String[] {"_id"});
		query.where("fid = ?", fid).where("uid = ?", uid);
		Cursor cursor = query.select();
		// True when at least one row matches both fid and uid. A null cursor gives false.
		boolean res = ((cursor != null&&cursor.getCount()>0));
		cursor.close();
		return res;
	}

	@Override
	public List<OapUser> searchUsers(long uid) {    // 通过 uid 查找该用户所有联系人转化为List 返回。
		Query query = new Query();
		query.from("uu_user", null).where("uid = ?", uid);
		return sqliteTemplate.queryForList(query, new UserMapper());
	}

    @Override
    public List<OapUser> searchUsers(SQLiteDatabase db, long unitid) {
        Query query = new Query();
        query.from("uu_user", null).where("unitid = ?", unitid);
        return sqliteTemplate.queryForList(db, query, new UserMapper());
    }

    @Override
    public List<OapUser> searchUsers(long uid,int unitid) {    // 通过 uid 查找该用户某个组织用户转化为List 返回。
        Query query = new Query();
        query.from("uu_user", null).where("uid = ?", uid)
                    .where("unitid = ?",unitid);
        return sqliteTemplate.queryForList(query, new UserMapper());
    }
	
	@Override
	public void updateUser(OapUser user) {
		updateUser(user, userAllToValues(user));
	}

	/**
	 * update oapuser by fid and uid
	 * @param user
	 * @param values
	 * @return
	 */
	private boolean updateUser(OapUser user,ContentValues values) {
		Query query=new Query();
		query.setTable("uu_user");
		query.where("uid = ?", user.getUid()).
		where("fid = ?", user.getFid()).values(values);
		// Reports true only when SqliteTemplate.upload says more than zero rows changed, so a
		// (uid, fid) pair with no row gives false.
		return sqliteTemplate.upload(query)>0;
	}

	@Override
	public void updateFriend(OapUser user) {
		updateUser(user,friendToValues(user));
	}
	
	@Override
	public int insertUser(List<OapUser> data) {
		if((data == null)||(data.size() == 0))
		{
			return 0;
		}
		else
		{
			try
			{
				SQLiteDatabase db = UDatabase.getDb(true);
				// With one transaction, either all the replacements are committed or none are.
				// endTransaction in the finally block commits only when setTransactionSuccessful
				// was reached first.
				db.beginTransaction();
				try
				{
				for (OapUser ou : data)
				{
					// db.replace resolves conflicts according to the table's own constraints. It
					// does not call isExists the way the single-row insertUser does.
					db.replace("uu_user", null, userAllToValues(ou));
				}
				db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			}catch (Exception e)
			{
				// Any exception thrown while opening the database, writing or ending the
				// transaction makes the method return 0.
				return 0;
				
			}
			return data.size();
		}
	}

	@Override
	public long insertFriend(OapUser user) {
		if(isExists(user.getUid(), user.getFid())) 
		{
			updateFriend(user);
			return -1;
		}
		else 
		{ 
			Query query = new Query();
			query.into("uu_user").values(friendToValues(user));
			return sqliteTemplate.insert(query);
		}
	}
	
	@Override
	public int insertFriend(List<OapUser> data) {
		if((data == null)||(data.size() == 0))
		{
			return 0;
		}
		else
		{
			try
			{
				SQLiteDatabase db = UDatabase.getDb(true);
				db.beginTransaction();
				try
				{
				for (OapUser ou : data)
				{
					db.replace("uu_user", null, friendToValues(ou));
				}
				db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			}catch (Exception e)
			{
				return 0;
				
			}
			return data.size();
		}
	}
	
	/**
	 * find oap user info exists the tableName using uid and fid..
	 * @param uid
	 * @param fid
	 * @return
	 */
	@Override
	public OapUser findOapUser(long uid, long fid) {
		Query query=new Query();
		query.from("uu_user", null).where("uid = ?", uid).
		where("fid = ?", fid);
		// The result is whatever queryForObject produces from the rows that match both uid and
		// fid.
		return sqliteTemplate.queryForObject(query, new UserMapper());
	}

	/**
	 * Turns the cursor's current row into an OapUser by looking up each column by name. Its 30
	 * columns are the same set that userAllToValues writes.
	 */
	public static final class UserMapper implements RowMapper<OapUser>{

		@Override
		public OapUser mapRow(Cursor cursor, int rowNum) {
			OapUser user=new OapUser();
			// For a null or empty cursor, the method returns a new OapUser with default field
			// values instead of null.
			if(cursor!=null&&cursor.getCount()>0){
				user.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
				user.setFid(cursor.getInt(cursor.getColumnIndex("fid")));
				user.setDepts(cursor.getString(cursor.getColumnIndex("depts")));
				user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				user.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
				user.setJoindate(cursor.getString(cursor.getColumnIndex("joindate")));
				// The column name mobilehone is used exactly as it stands here and in
				// userAllToValues. Any rename has to change both places and the table.
				user.setMobilehone(cursor.getString(cursor.getColumnIndex("mobilehone")));
				user.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				user.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
				user.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
				user.setUap_uid(cursor.getInt(cursor.getColumnIndex("uap_uid")));
				user.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
				user.setUnitid(cursor.getInt(cursor.getColumnIndex("unitid")));
				user.setNote(cursor.getString(cursor.getColumnIndex("note")));
				user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				user.setWorkid(cursor.getString(cursor.getColumnIndex("workid")));
				user.setType(cursor.getInt(cursor.getColumnIndex("type")));
				user.setDuty(cursor.getString(cursor.getColumnIndex("duty")));
				user.setIsactive(cursor.getInt(cursor.getColumnIndex("isactive")));
				user.setSysavatar(cursor.getInt(cursor.getColumnIndex("sysavatar")));
				user.setUnitName(cursor.getString(cursor.getColumnIndex("unitname")));
				user.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
				user.setSite(cursor.getString(cursor.getColumnIndex("site")));
				user.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				user.setFax(cursor.getString(cursor.getColumnIndex("fax")));
				// The address property is stored in the column addr, which is the same name
				// userAllToValues writes.
				user.setAddress(cursor.getString(cursor.getColumnIndex("addr")));
				user.setPostcode(cursor.getString(cursor.getColumnIndex("postcode")));
                user.setSpell1(cursor.getString(cursor.getColumnIndex("spell1")));
                user.setSpell2(cursor.getString(cursor.getColumnIndex("spell2")));
                user.setStudentid(cursor.getString(cursor.getColumnIndex("studentid")));
			}
			return user;
		}
	}

    /**
     * 查询部门成员数量
     */
    public int getCountUserByDepart(long uid, int unitid, int deptid) {
        String sql;
        int cout = 0;
        Query query = new Query();
        sql = String.format(
                "select count(*) as count from %s where %s='%s' and %s='%s'  and %s='%s'",
                "uu_user", "uid", uid,
                "unitid", unitid, "depts", "["
                        + deptid + "]");
        query.from("uu_unit", null);
        Cursor cursor = sqliteTemplate.queryForCursor(query, sql);

        // Returns 0 when there is no cursor or no result row. Otherwise the count comes from the
        // first column.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            cout = cursor.getInt(0);
            cursor.close();
        }

        return cout;
    }

    @Override
    public ArrayList<Long> searchMemberByKey(long uid, String key,int type) {
		key = key.trim();
		String s = key;
		// 单引号转义
		s = s.replace("'", "''");
		Query query = new Query();
		ArrayList<Long> mArrayList=new ArrayList<Long>();
		StringBuffer strbuf=new StringBuffer();

		switch (type) {
		//选择班级成员
		case 1: strbuf.append("select a.fid  from uu_user a ,uu_classrelation b where a.uid=b.uid and a.fid=b.fid  and a.uid='"+uid+"' and b.classid>0 ");break;
		//选择部门成员
		case 2:	strbuf.append("select a.fid  from uu_user a ,uu_unitrelation b where a.uid=b.uid and a.fid=b.fid   and a.uid='"+uid+"' and b.deptid>0 ");break;
		//选择通讯录成员
		case 3:	
			strbuf.append("select  a.fid  from uu_user a left join  uu_unitrelation b on (a.uid=b.uid and a.fid=b.fid) ");
			strbuf.append(" left join uu_classrelation c on (a.uid = c.uid and a.fid=c.fid)  where  a.uid='"+uid+"' ");
			strbuf.append(" and (c.classid>0 or b.deptid>0) ");
			break;
		default:
			break;
		}		

		if (!"".equals(s)) {
			// 特殊字符处理
			if (s.contains("/")) {
				s = s.replaceAll("/", "//");
			}
			if (s.contains("%")) {
				s = s.replaceAll("%", "/%");
			}
			if (s.contains("_")) {
				s = s.replaceAll("_", "/_");
			}
			
			// escape '/' makes LIKE treat '/%' and '/_' as a literal percent and underscore. The
			// surrounding % signs turn the key into a substring match on any of the four name
			// columns.
			strbuf.append(" and ( a.username like'%" + s+ "%' escape '/'");
			strbuf.append(" or  a.note like'%" + s + "%' escape '/'");
			strbuf.append(" or  a.spell1 like'%" + s + "%' escape '/'");
			strbuf.append(" or  a.spell2 like'%" + s + "%' escape '/' )");
			
		}
		// The joins can produce several rows per contact, so grouping by fid leaves one row per
		// contact.
		strbuf.append(" group by a.fid ");
		// When spell1 is null or empty, its length test fails and the sort key becomes 'zzzzzz'.
		// This places those contacts after most lowercase spellings.
		strbuf.append("  order by  (CASE WHEN length(a.spell1)>0  THEN a.spell1 ELSE 'zzzzzz' END) ");
		Cursor cursor = sqliteTemplate.queryForCursor(query, strbuf.toString());
        if(cursor != null && cursor.getCount() > 0){
              cursor.moveToFirst();
              while(!cursor.isAfterLast()){
            	  mArrayList.add(cursor.getLong(cursor.getColumnIndex("fid")));
            	  cursor.moveToNext();
              }
        }
        cursor.close();
    	return mArrayList;
	}
    @Override
    public List<SearchContract> searchContracByKey(long uid, int pageNo,
			int pageSize, String key) {
		key = key.trim();
		String s = key;
		// 单引号转义
		s = s.replace("'", "''");
		List<SearchContract> arrayList = new ArrayList<SearchContract>();
		// Builds SQLite's "offset,count" LIMIT form with a zero-based pageNo. For example, pageNo
		// 2 and pageSize 20 give "40,20", which skips 40 rows and returns 20.
		String limitpar = (pageNo * pageSize) + "," + pageSize;
		StringBuffer strbuf = new StringBuffer();

		strbuf.append("select uu_user.fid as fid,uu_user.uap_uid as uapuid,uu_user.sysavatar as sysavatar,uu_user.note as note,uu_user.username as username,uu_user.signature as signature,uu_friendrelation.fgid as fgid,group_concat(uu_unitrelation.deptid) as deptid,group_concat(uu_classrelation.classid) as classid from uu_user");
		strbuf.append(" left join uu_friendrelation on (uu_user.uid = uu_friendrelation.uid and uu_user.fid = uu_friendrelation.fid)");
		// Because deptid>0 sits in the join condition and not in the where clause, department
		// links that are not positive drop out without removing the user from the results.
		strbuf.append(" left join uu_unitrelation on (uu_user.uid = uu_unitrelation.uid and uu_user.fid=uu_unitrelation.fid and uu_unitrelation.deptid>0)");
		strbuf.append(" left join uu_classrelation on (uu_user.uid = uu_classrelation.uid and uu_user.fid=uu_classrelation.fid)");
		strbuf.append(" where uu_user.uid='" + uid + "'");
		// Keeps only contacts that have a friend group id of zero or more, or at least one
		// department or class link.
		strbuf.append(" and (fgid>=0 or  length(deptid)>0 or length(classid)>0) ");

		if (!"".equals(s)) {
			// 特殊字符处理
			if (s.contains("/")) {
				s = s.replaceAll("/", "//");
			}
			if (s.contains("%")) {
				s = s.replaceAll("%", "/%");
			}
			if (s.contains("_")) {
				s = s.replaceAll("_", "/_");
			}

			strbuf.append(" and ( uu_user.username like'%" + s + "%' escape '/'");
			strbuf.append(" or  uu_user.note like'%" + s + "%' escape '/'");
			strbuf.append(" or  uu_user.spell1 like'%" + s + "%' escape '/'");
			strbuf.append(" or  uu_user.spell2 like'%" + s + "%' escape '/' )");

		}
		strbuf.append(" group by uu_user.fid ");
		strbuf.append("  order by  (CASE WHEN length(uu_user.spell1)>0  THEN uu_user.spell1 ELSE 'zzzzzz' END) ");
		strbuf.append(" limit " + limitpar);
		// This query bypasses SqliteTemplate and runs raw SQL on the database returned by
		// getDb(false).
		Cursor cursor = UDatabase.getDb(false).rawQuery(strbuf.toString(),null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SearchContract mSearchContract = new SearchContract();

				mSearchContract.setFid(cursor.getLong(cursor.getColumnIndex("fid")));
				mSearchContract.setUapuid(cursor.getLong(cursor.getColumnIndex("uapuid")));
				mSearchContract.setSysavatar(cursor.getInt(cursor.getColumnIndex("sysavatar")));
				mSearchContract.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				mSearchContract.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
				// fgid is read as a string so that a missing friend relation, which arrives as
				// null, leaves the field unset. The value "0" is stored as 1, and any other value
				// is parsed as it is, so "3" gives 3.
				String fgid=cursor.getString(cursor.getColumnIndex("fgid"));
				if(fgid!=null){
					if("0".equals(fgid))
						fgid="1";
					mSearchContract.setFgid(CommUtil.parseInt(fgid));
				}
				// deptid and classid are comma-separated lists produced by group_concat, such as
				// "4,7". They are null when the contact has no links of that kind.
				mSearchContract.setDeptid(cursor.getString(cursor.getColumnIndex("deptid")));
				mSearchContract.setClassid(cursor.getString(cursor.getColumnIndex("classid")));
				mSearchContract.setNote(cursor.getString(cursor.getColumnIndex("note")));
				arrayList.add(mSearchContract);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return arrayList;
	}
    
    	//查询好友列表个数
    	@Override
		public int getSearchContracByKeySize(long uid) {
				String countsql;
				int cout = 0;
				countsql="select count(*) from( select uu_user.fid,uu_friendrelation.fgid as fgid,group_concat(uu_unitrelation.deptid) as deptid,group_concat(uu_classrelation.classid) as classid from uu_user left join uu_friendrelation on (uu_user.uid = uu_friendrelation.uid and uu_user.fid = uu_friendrelation.fid) left join  uu_unitrelation on (uu_user.uid = uu_unitrelation.uid and uu_user.fid=uu_unitrelation.fid and uu_unitrelation.deptid>0) left join uu_classrelation on  (uu_user.uid = uu_classrelation.uid and uu_user.fid=uu_classrelation.fid) where uu_user.uid='"+uid+"'  and (fgid>=0 or  length(deptid)>0 or length(classid)>0)  group by uu_user.fid )";
				Cursor cursor = UDatabase.getDb(false).rawQuery(countsql,null);
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					cout = cursor.getInt(0);
					cursor.close();
				}
				return cout ;
		    
		}
		@Override
		public int getSearchContracByKeySize(long uid,String key) {
			key = key.trim();
			String s= key;
			// 单引号转义
			s = s.replace("'", "''");
			
			StringBuffer strbuf = new StringBuffer();
		
			strbuf.append("select count(*) from( select uu_user.fid,uu_friendrelation.fgid as fgid,group_concat(uu_unitrelation.deptid) as deptid,group_concat(uu_classrelation.classid) as classid from uu_user left join uu_friendrelation on (uu_user.uid = uu_friendrelation.uid and uu_user.fid = uu_friendrelation.fid) left join ");
			strbuf.append(" uu_unitrelation on (uu_user.uid = uu_unitrelation.uid and uu_user.fid=uu_unitrelation.fid and uu_unitrelation.deptid>0) left join uu_classrelation on ");
			strbuf.append(" (uu_user.uid = uu_classrelation.uid and uu_user.fid=uu_classrelation.fid) where uu_user.uid='"+uid+"' ");
			strbuf.append(" and (fgid>=0 or  length(deptid)>0 or length(classid)>0)  ");
			
			if(!"".equals(s)){
				// 特殊字符处理
				if(s.contains("/")){
					s = s.replaceAll("/", "//");
				}
				if(s.contains("%")){
					s = s.replaceAll("%", "/%");
				}
				if(s.contains("_")){
					s = s.replaceAll("_", "/_");
				}
				strbuf.append(" and ( uu_user.username like'%"+s+"%' escape '/'");
				strbuf.append(" or  uu_user.note like'%"+s+"%' escape '/'");
				strbuf.append(" or  uu_user.spell1 like'%"+s+"%' escape '/'");
				strbuf.append(" or  uu_user.spell2 like'%"+s+"%' escape '/' )");
				// Both branches end with the same group by and the closing parenthesis of the
				// subquery, so count(*) counts contacts and not joined rows.
				strbuf.append(" group by uu_user.fid )");
			}
			else
				strbuf.append(" group by uu_user.fid )");
			
			String countsql;
			int cout = 0;
			countsql=strbuf.toString();
			Cursor cursor = UDatabase.getDb(false).rawQuery(countsql,null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				cout = cursor.getInt(0);
				cursor.close();
			}
			return cout;
		}
		@Override
		public List<SearchContract> searchContract(long uid, int pageNo,
				int pageSize, String key) {
			key = key.trim();
			String s= key;
			// 单引号转义
			s = s.replace("'", "''");
			List<SearchContract> arrayList=new ArrayList<SearchContract>();
			String limitpar=(pageNo*pageSize)+","+pageSize ;
			StringBuffer strbuf=new StringBuffer();
			
			strbuf.append("select  uu_user.fid as fid,uu_user.sysavatar as sysavatar,uu_user.note as note,uu_user.username as username,uu_user.signature as signature,group_concat(uu_unitrelation.deptid) as deptid,group_concat(uu_classrelation.classid) as classid from uu_user");
			strbuf.append(" left join uu_friendrelation on (uu_user.uid = uu_friendrelation.uid and uu_user.fid = uu_friendrelation.fid)");
			strbuf.append(" left join uu_unitrelation on (uu_user.uid = uu_unitrelation.uid and uu_user.fid=uu_unitrelation.fid and uu_unitrelation.deptid>0)");
			strbuf.append(" left join uu_classrelation on (uu_user.uid = uu_classrelation.uid and uu_user.fid=uu_classrelation.fid)");
			strbuf.append(" where uu_user.uid='"+uid+"'");
			strbuf.append(" and (fgid>=0 or  length(deptid)>0 or length(classid)>0) ");
			
			if(!"".equals(s)){
				// 特殊字符处理
				if(s.contains("/")){
					s = s.replaceAll("/", "//");
				}
				if(s.contains("%")){
					s = s.replaceAll("%", "/%");
				}
				if(s.contains("_")){
					s = s.replaceAll("_", "/_");
				}
				strbuf.append(" and ( uu_user.username like'%"+s+"%' escape '/'");
				strbuf.append(" or  uu_user.note like'%"+s+"%' escape '/'");
				strbuf.append(" or  uu_user.spell1 like'%"+s+"%' escape '/'");
				strbuf.append(" or  uu_user.spell2 like'%"+s+"%' escape '/' )");
				
			}
			strbuf.append(" group by uu_user.fid ");
			strbuf.append(" order by  (CASE WHEN length(uu_user.spell1)>0  THEN uu_user.spell1 ELSE 'zzzzzz' END) ");	
			strbuf.append(" limit "+limitpar);
			Cursor cursor = UDatabase.getDb(false).rawQuery(strbuf.toString(),null);
            if(cursor != null && cursor.getCount() > 0){
            	  cursor.moveToFirst();
                  while(!cursor.isAfterLast()){
                	  SearchContract mSearchContract=new SearchContract();
                 
                	  mSearchContract.setFid(cursor.getLong(cursor.getColumnIndex("fid")));
                	  mSearchContract.setSysavatar(cursor.getInt(cursor.getColumnIndex("sysavatar")));
                	  mSearchContract.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
                	  // The note is preferred as the display name whenever TextHelper reports it
                	  // as non-empty. For example, note "N" with username "U" gives "N", and an
                	  // empty note gives "U".
                	  if(!TextHelper.isEmpty(cursor.getString(cursor.getColumnIndex("note")))){
                		  mSearchContract.setUsername(cursor.getString(cursor.getColumnIndex("note")));
                	  }else{
                		  mSearchContract.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                	  }
                	  arrayList.add(mSearchContract);
                	  cursor.moveToNext();
                  }
            }
            cursor.close();
    		return arrayList;
    
		}
		//查询好友搜索列表个数
		@Override
		public int getsearchContractSize(long uid) {
			String countsql;
			int cout = 0;
			countsql="select count(*) from( select uu_user.fid ,uu_friendrelation.fgid as fgid,group_concat(uu_unitrelation.deptid) as deptid,group_concat(uu_classrelation.classid) as classid from uu_user left join uu_friendrelation on (uu_user.uid = uu_friendrelation.uid and uu_user.fid = uu_friendrelation.fid) left join  uu_unitrelation on (uu_user.uid = uu_unitrelation.uid and uu_user.fid=uu_unitrelation.fid and uu_unitrelation.deptid>0) left join uu_classrelation on  (uu_user.uid = uu_classrelation.uid and uu_user.fid=uu_classrelation.fid) where uu_user.uid='"+uid+"'  and (fgid>=0 or  length(deptid)>0 or length(classid)>0)   group by uu_user.fid )";	
			Cursor cursor = UDatabase.getDb(false).rawQuery(countsql,null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				 cout = cursor.getInt(0);
				 cursor.close();
			}
			return cout;
		}
		@Override
		public int getsearchContractSize(long uid, String key) {
			key = key.trim();
			String s= key;
			// 单引号转义
			s = s.replace("'", "''");
			
			StringBuffer strbuf = new StringBuffer();
		
			strbuf.append("select count(*) from( select uu_user.fid,uu_friendrelation.fgid as fgid,group_concat(uu_unitrelation.deptid) as deptid,group_concat(uu_classrelation.classid) as classid from uu_user left join uu_friendrelation on (uu_user.uid = uu_friendrelation.uid and uu_user.fid = uu_friendrelation.fid) left join ");
			strbuf.append(" uu_unitrelation on (uu_user.uid = uu_unitrelation.uid and uu_user.fid=uu_unitrelation.fid and uu_unitrelation.deptid>0) left join uu_classrelation on ");
			strbuf.append(" (uu_user.uid = uu_classrelation.uid and uu_user.fid=uu_classrelation.fid) where uu_user.uid='"+uid+"' ");
			strbuf.append(" and (fgid>=0 or  length(deptid)>0 or length(classid)>0)  ");
			
			if(!"".equals(s)){
				// 特殊字符处理
				if(s.contains("/")){
					s = s.replaceAll("/", "//");
				}
				if(s.contains("%")){
					s = s.replaceAll("%", "/%");
				}
				if(s.contains("_")){
					s = s.replaceAll("_", "/_");
				}
				strbuf.append(" and ( uu_user.username like'%"+s+"%' escape '/'");
				strbuf.append(" or  uu_user.note like'%"+s+"%' escape '/'");
				strbuf.append(" or  uu_user.spell1 like'%"+s+"%' escape '/'");
				strbuf.append(" or  uu_user.spell2 like'%"+s+"%' escape '/' ) ");
				strbuf.append(" group by uu_user.fid )");
			}
			else
				strbuf.append(" group by uu_user.fid )");
			
			String countsql;
			int cout = 0;
			countsql=strbuf.toString();
			
			
			Cursor cursor = UDatabase.getDb(false).rawQuery(countsql,null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				cout = cursor.getInt(0);
				cursor.close();
			}
			return cout;
		}
		
		@Override
		public List<OapUser> searchUserByKey(long uid, int pageNo,int pageSize, String key) {
			
			key = key.trim();
			String s = key;
			// 单引号转义
			s = s.replace("'", "''");
			String limitpar=(pageNo*pageSize)+","+pageSize ;
			Query query = new Query();
			// Only single quotes are doubled here and there is no escape clause, so a '%' or '_'
			// in the key acts as a LIKE wildcard.
			query.from("uu_user", null).
				where("uid = ?",uid).
				where("(username like '%"+s+"%'  or spell1 like '%"+s+"%' or spell2 like '%"+s+"%' or workid like '%"+s+"%')")
				.limit(limitpar);
			return sqliteTemplate.queryForList(query, new UserMapper());
		}

        @Override
        public List<OapUser> searchUserByKey(long uid, int unitid, String key) {
            key = key.trim();
            String s = key;
            // 单引号转义
            s = s.replace("'", "''");
            Query query = new Query();
            query.from("uu_user", null).
                    where("uid = ?",uid).
                    where("unitid = ?",unitid).
                    where("(username like '%"+s+"%'  or spell1 like '%"+s+"%' or spell2 like '%"+s+"%' or workid like '%"+s+"%')");
            return sqliteTemplate.queryForList(query, new UserMapper());
        }
        //查询组织执成员数量
        public int getCountUserByUnit(long uid, int unitid) {
                String sql;
                int cout = 0;
                Query query = new Query();
                sql = String.format("select count(*) as count from %s where %s='%s' and %s='%s'",
                		"uu_user", "uid",uid,"unitid",unitid);
                query.from("uu_unit", null);
                Cursor cursor = sqliteTemplate.queryForCursor(query, sql);
                
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                		cout = cursor.getInt(0);
                        cursor.close();
                }

                return cout;
        }

        //删除组织关系
        @Override
        public void deleteUnitRelation(long uid, int unitid) {
            String sql;
            Query query = new Query();
            sql = String.format("UPDATE %s SET %s = '-1',%s= '-1' WHERE %s= %s and %s= %s",
            		"uu_user","unitid","depts",
                    "uid",uid+"",
                    "unitid",unitid+"");
            query.from("uu_unit", null);
            Cursor cursor = sqliteTemplate.queryForCursor(query, sql);
            if (cursor != null) {
                cursor.close();
            }
            
    }
	@Override
	public ArrayList<Long> searchUserByDeptids(long uid,int unitid,
			String depts, int gender) {
		StringBuffer sqlStr = new StringBuffer();
		sqlStr.append("select uu_unitrelation.fid from uu_unitrelation left join uu_user on(uu_unitrelation.uid = uu_user.uid and uu_unitrelation.fid = uu_user.fid) ");
		List<String> deptArgs = new ArrayList<String>();
		if (depts != null) {
			// Each id is trimmed and empty pieces are dropped. For example, "3, 5,,8" gives the
			// values 3, 5 and 8.
			for (String dept : depts.split(",")) {
				String d = dept.trim();
				if (d.length() > 0)
					deptArgs.add(d);
			}
		}
		// One placeholder is built per id, giving "?,?,?" for three ids, and the ids are bound as
		// arguments. With no ids, the clause becomes in( ), which SQLite accepts and which matches
		// no row.
		StringBuffer holders = new StringBuffer();
		for (int i = 0; i < deptArgs.size(); i++) {
			if (i > 0)
				holders.append(",");
			holders.append("?");
		}
		sqlStr.append(" where uu_unitrelation.deptid in( " + holders + ") ");
		sqlStr.append(" and uu_unitrelation.uid = '"+uid+"'");
		sqlStr.append(" and uu_unitrelation.unitid = '"+unitid+"'");
		// A gender of -1 means no gender filter. Any other value must equal uu_user.gender.
		if(gender!=-1)
			sqlStr.append(" and uu_user.gender = '"+gender+"'");
		// The where clause tests uu_user columns, so relation rows with no matching uu_user row
		// drop out even though the join is a left join.
		sqlStr.append(" and uu_user.sysavatar = '0'");
		// random() shuffles the result on every call, so two calls can return the same fids in
		// different orders.
		sqlStr.append(" order by random() ");
		Cursor cursor = UDatabase.getDb(false).rawQuery(sqlStr.toString(),
				deptArgs.toArray(new String[deptArgs.size()]));
		ArrayList<Long> list = new ArrayList<Long>();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(cursor.getLong(0));
				cursor.moveToNext();
			}
		}
		cursor.close();
        return list;
	}
	
	@Override
	public ArrayList<Long> searchSchoolUserByUnitid(long uid, int unitid,int type) {
		ArrayList<Long> fidArray = new ArrayList<Long>();
		StringBuffer sqlStr = new StringBuffer();
		if(type==1){
			sqlStr.append("select fid from uu_user");
			sqlStr.append(" where unitid = "+ unitid+ " ");
			sqlStr.append(" and uid = "+ uid +";");
			Cursor cursor = UDatabase.getDb(false).rawQuery(sqlStr.toString(),null);
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					fidArray.add(cursor.getLong(0));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}else{
			sqlStr.append("select fid from uu_classrelation");
			sqlStr.append(" where uid = "+ uid +";");
			Cursor cursor = UDatabase.getDb(false).rawQuery(sqlStr.toString(),null);
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					fidArray.add(cursor.getLong(0));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return fidArray;
	}

	@Override
	public ArrayList<Long> searchUserByUnitid(long uid, int unitid,int gender) {
		StringBuffer sqlStr = new StringBuffer();
		sqlStr.append("select uu_unitrelation.fid from uu_unitrelation left join uu_user on(uu_unitrelation.uid = uu_user.uid and uu_unitrelation.fid = uu_user.fid) ");
		sqlStr.append(" where uu_unitrelation.unitid = '"+unitid+"' ");
		sqlStr.append(" and uu_unitrelation.uid = '"+uid+"'");
		if(gender!=-1)
			sqlStr.append(" and uu_user.gender = '"+gender+"'");
		sqlStr.append(" and uu_user.sysavatar = '0'");
		sqlStr.append(" order by random() ");
		Cursor cursor = UDatabase.getDb(false).rawQuery(sqlStr.toString(), null);
		ArrayList<Long> list = new ArrayList<Long>();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(cursor.getLong(0));
				cursor.moveToNext();
			}
		}
		cursor.close();
        return list;
	}

	@Override
	public boolean deleteUser(long uid) {
		Query query = new Query();
		query.from("uu_user").where("uid="+uid);
		return sqliteTemplate.delete(query);
	}
	@Override
	public boolean deleteUser(long uid,int unitid) {
		Query query = new Query();
		query.from("uu_user").where("uid="+uid)
				.where("unitid="+unitid);
		return sqliteTemplate.delete(query);
	}
	//过滤好友名单
	@Override
	public List<SearchContract> searchFilterContracByKey(long uid, int pageNo,
			int pageSize, String key,ArrayList<Long> filter) {
		key = key.trim();
		String s= key;
		// 单引号转义
		s = s.replace("'", "''");
		List<SearchContract> arrayList=new ArrayList<SearchContract>();
		String limitpar=(pageNo*pageSize)+","+pageSize ;
		StringBuffer strbuf=new StringBuffer();
		
		strbuf.append("select uu_user.fid as fid,uu_user.uap_uid as uapuid,uu_user.sysavatar as sysavatar,uu_user.note as note,uu_user.username as username,group_concat(uu_unitrelation.deptid) as deptid,group_concat(uu_classrelation.classid) as classid from uu_user");
		strbuf.append(" left join uu_unitrelation on (uu_user.uid = uu_unitrelation.uid and uu_user.fid=uu_unitrelation.fid and uu_unitrelation.deptid>0)");
		strbuf.append(" left join uu_classrelation on (uu_user.uid = uu_classrelation.uid and uu_user.fid=uu_classrelation.fid)");
		strbuf.append(" where uu_user.uid='"+uid+"'");
		strbuf.append(" and (length(deptid)>0 or length(classid)>0) ");
		
		if(filter!=null){
			int j=filter.size();
			if(j>0){
				// The filter ids are written into the SQL as numbers. For example, [5, 9] gives "
				// and uu_user.fid not in (5,9)". A null or empty filter adds nothing.
				strbuf.append(" and uu_user.fid not in (");
				for (int i=0;i<j;i++){
					strbuf.append(filter.get(i));
					if(i==j-1)
						strbuf.append(")");
					else
						strbuf.append(",");
				}
			}
		}
		
		if(!"".equals(s)){
			// 特殊字符处理
			if(s.contains("/")){
				s = s.replaceAll("/", "//");
			}
			if(s.contains("%")){
				s = s.replaceAll("%", "/%");
			}
			if(s.contains("_")){
				s = s.replaceAll("_", "/_");
			}
			strbuf.append(" and ( uu_user.username like'%"+s+"%' escape '/'");
			strbuf.append(" or  uu_user.note like'%"+s+"%' escape '/'");
			strbuf.append(" or  uu_user.spell1 like'%"+s+"%' escape '/'");
			strbuf.append(" or  uu_user.spell2 like'%"+s+"%' escape '/' )");
			
		}
		strbuf.append(" group by uu_user.fid ");
		strbuf.append("  order by  (CASE WHEN length(uu_user.spell1)>0  THEN uu_user.spell1 ELSE 'zzzzzz' END) ");	
		strbuf.append(" limit "+limitpar);
		Cursor cursor = UDatabase.getDb(false).rawQuery(strbuf.toString(),null);
        if(cursor != null && cursor.getCount() > 0){
        	  cursor.moveToFirst();
              while(!cursor.isAfterLast()){
            	  SearchContract mSearchContract=new SearchContract();
            	  mSearchContract.setFid(cursor.getLong(cursor.getColumnIndex("fid")));
            	  mSearchContract.setUapuid(cursor.getLong(cursor.getColumnIndex("uapuid")));
            	  mSearchContract.setSysavatar(cursor.getInt(cursor.getColumnIndex("sysavatar")));
            	  mSearchContract.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            	  mSearchContract.setNote(cursor.getString(cursor.getColumnIndex("note")));
            	  arrayList.add(mSearchContract);
            	  cursor.moveToNext();
              }
        }
        cursor.close();
		return arrayList;
	}

	@Override
	public int getSearchFilterContracByKeySize(long uid,String key,ArrayList<Long> filter) {
		key = key.trim();
		String s= key;
		// 单引号转义
		s = s.replace("'", "''");
		
		StringBuffer strbuf = new StringBuffer();
	
		strbuf.append("select count(*) from( select uu_user.fid,group_concat(uu_unitrelation.deptid) as deptid,group_concat(uu_classrelation.classid) as classid from uu_user left join ");
		strbuf.append(" uu_unitrelation on (uu_user.uid = uu_unitrelation.uid and uu_user.fid=uu_unitrelation.fid and uu_unitrelation.deptid>0) left join uu_classrelation on ");
		strbuf.append(" (uu_user.uid = uu_classrelation.uid and uu_user.fid=uu_classrelation.fid) where uu_user.uid='"+uid+"' ");
		strbuf.append(" and (length(deptid)>0 or length(classid)>0)  ");
		
		if(filter!=null){
			int j=filter.size();
			if(j>0){
				strbuf.append(" and uu_user.fid not in (");
				for (int i=0;i<j;i++){
					strbuf.append(filter.get(i));
					if(i==j-1)
						strbuf.append(")");
					else
						strbuf.append(",");
				}
			}
		}
		
		if(!"".equals(s)){
			// 特殊字符处理
			if(s.contains("/")){
				s = s.replaceAll("/", "//");
			}
			if(s.contains("%")){
				s = s.replaceAll("%", "/%");
			}
			if(s.contains("_")){
				s = s.replaceAll("_", "/_");
			}
			strbuf.append(" and ( uu_user.username like'%"+s+"%' escape '/'");
			strbuf.append(" or  uu_user.note like'%"+s+"%' escape '/'");
			strbuf.append(" or  uu_user.spell1 like'%"+s+"%' escape '/'");
			strbuf.append(" or  uu_user.spell2 like'%"+s+"%' escape '/' )");
			strbuf.append(" group by uu_user.fid )");
		}
		else
			strbuf.append(" group by uu_user.fid )");
		
		String countsql;
		int cout = 0;
		countsql=strbuf.toString();
		
		
		Cursor cursor = UDatabase.getDb(false).rawQuery(countsql,null);
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			cout = cursor.getInt(0);
			cursor.close();
		}
		return cout;
	}
	
	//查询班级的成员列表
	@Override
	public ArrayList<SearchContract> searchClassUser(long unitid, long uid, long classid, int[] type, String key, int page, int size) {
		key = key.trim();
		String s= key;
		// 单引号转义
		s = s.replace("'", "''");
		StringBuffer strbuf = new StringBuffer();
		// A classid of 0 returns every owner row in the unit and ignores both type and the class
		// tables.
		if(classid == 0){
			strbuf.append("select uu_user.username, uu_user.fid from uu_user ");
			strbuf.append(" where uu_user.unitid = " + unitid);
			strbuf.append(" and uu_user.uid = " + uid);
		}else{
			//拼装where条件
			String appendWhere = " uu_classrelation.classid="+ classid;
			String orWhere = "";
			// Builds a chain of type tests joined by or. substring(3) drops the leading " or". For
			// example, types {1, 2} give (uu_classrelation.type = 1 or uu_classrelation.type = 2).
			// An empty array adds no type filter.
			for(int i = 0; i < type.length ; i++){
				orWhere += " or uu_classrelation.type = " + type[i];
			}
			if(orWhere.length() > 0){
				appendWhere += " and (" + orWhere.substring(3) + ")";
			}
			// The trailing " and " is completed by the join condition on fid that is appended
			// after the select.
			appendWhere += " and uu_classrelation.uid = " + uid + " and uu_user.uid = " + uid + " and ";
			
			strbuf.append("select uu_user.username, uu_user.fid from uu_user, uu_classrelation ");
			strbuf.append(" where " + appendWhere);
			strbuf.append(" uu_user.fid = uu_classrelation.fid ");
		}
		
		
		if(!"".equals(s)){
			// 特殊字符处理
			if(s.contains("/")){
				s = s.replaceAll("/", "//");
			}
			if(s.contains("%")){
				s = s.replaceAll("%", "/%");
			}
			if(s.contains("_")){
				s = s.replaceAll("_", "/_");
			}
			strbuf.append(" and ( uu_user.username like'%"+s+"%' escape '/'");
			strbuf.append(" or  uu_user.note like'%"+s+"%' escape '/'");
			strbuf.append(" or  uu_user.spell1 like'%"+s+"%' escape '/'");
			strbuf.append(" or  uu_user.spell2 like'%"+s+"%' escape '/' )");
		}
		
		
		String limit = "";
		// A size of 0 means no limit. Otherwise, for example, page 1 with size 10 gives limit 10
		// offset 10.
		if(size != 0){
			limit =  " limit " + size + " offset " + page * size;
		}
		strbuf.append(limit);
		
		
		ArrayList<SearchContract> list = new ArrayList<SearchContract>();
		Cursor cursor = UDatabase.getDb(false).rawQuery(strbuf.toString(), null);
    	// Columns are read by position, 0 for username and 1 for fid, matching the select order in
    	// both branches. No order by is applied, so rows come back in SQLite's own order.
    	if(cursor != null){
    		cursor.moveToFirst();
    		while (!cursor.isAfterLast()) {
    			SearchContract con = new SearchContract();
    			con.setUsername(cursor.getString(0));
    			con.setFid(cursor.getLong(1));
    			list.add(con);
    			cursor.moveToNext();
			}
        	cursor.close();
        	return list;
    	}
		return list;
	}
	
    /**
     * 返回一个联系人信息
     * 
     * @param user
     * @return
     */
    private ContentValues friendToValues(OapUser user) {
        ContentValues v = new ContentValues();
        v.put("uid", user.getUid());
        v.put("fid", user.getFid());
        v.put("nickname", user.getNickname());
        v.put("signature", user.getSignature());
        v.put("uap_uid", user.getUap_uid());
        v.put("updatetime", user.getUpdatetime());
        v.put("username", user.getUserName());
        v.put("note", user.getNote());
        v.put("spell1", user.getSpell1());
        v.put("spell2", user.getSpell2());
        v.put("sysavatar", user.getSysavatar());
        v.put("sysavatar", user.getSysavatar());
        v.put("isactive", user.getIsactive());
        v.put("unitid", user.getUnitid());
        return v;
    }

    /**
     * 返回一个用户信息
     * 
     * @param user
     * @return
     */
    private ContentValues userAllToValues(OapUser user) {
        ContentValues v = new ContentValues();
        v.put("uid", user.getUid());
        v.put("depts", user.getDepts());
        v.put("email", user.getEmail());
        v.put("fid", user.getFid());

        v.put("gender", user.getGender());
        v.put("joindate", user.getJoindate());
        v.put("mobilehone", user.getMobilehone());

        v.put("nickname", user.getNickname());
        v.put("signature", user.getSignature());
        v.put("telephone", user.getTelephone());
        v.put("uap_uid", user.getUap_uid());

        v.put("unitid", user.getUnitid());
        v.put("updatetime", user.getUpdatetime());

        v.put("username", user.getUserName());
        
        v.put("note", user.getNote());
        
        v.put("workid", user.getWorkid());

        v.put("type", user.getType());
        
        v.put("duty", user.getDuty());
        v.put("isactive", user.getIsactive());
        v.put("sysavatar", user.getSysavatar());
        v.put("unitname", user.getUnitName());
        v.put("birthday", user.getBirthday());
        v.put("site", user.getSite());
        v.put("description", user.getDescription());
        v.put("fax", user.getFax());
        v.put("addr", user.getAddress());
        v.put("postcode", user.getPostcode());
        v.put("spell1", user.getSpell1());
        v.put("spell2", user.getSpell2());
        v.put("studentid", user.getStudentid());
        return v;
    }

}
