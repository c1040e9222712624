/*
 * Keeps app-wide settings in uu_commonsettinconfig with no id or user filter: isExists only asks
 * whether the table has any row. CommonSettingConfig objects become ContentValues in
 * commonSettingConfigToValues and are read back by CommonSettingConfigMapper, so both must use the
 * same column names. insertCommonSettingConfig and findinitCommonSettingConfig insert when the
 * table is empty and otherwise update or read the existing row. Updates run with no where
 * condition.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.CommonSettingConfig;
import com.nd.android.u.cloud.dao.CommonSettingConfigDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.cloud.db.table.CommonSettingConfigTable;

public class CommonSettingConfigDAOImpl implements CommonSettingConfigDao{
	
	/**
	 * Runs inserts, updates and mapped reads; isExists selects through its own Query instead.
	 */
	private SqliteTemplate sqliteTemplate=new SqliteTemplate();
	private static final String TAG = "CommonSetttingConfigDAOImpl";
    
    /**
     * Fills a CommonSettingConfig from the current row; on an empty cursor the object keeps its
     * constructor defaults.
     */
    private static final class CommonSettingConfigMapper implements RowMapper<CommonSettingConfig>{

        @Override
        public CommonSettingConfig mapRow( Cursor cursor, int rowNum )
        {
            CommonSettingConfig userSystemConfig = new CommonSettingConfig();
            
            if( null != cursor && cursor.getCount() > 0 ){
                userSystemConfig.setLandscape_mode( cursor.getInt( cursor.getColumnIndex( "Landscape_mode" ) ) );
                userSystemConfig.setTouchVibrate( cursor.getInt( cursor.getColumnIndex( "touchVibrate" ) ) );
                userSystemConfig.setSilent( cursor.getInt( cursor.getColumnIndex( "silent" ) ) );
                userSystemConfig.setPopup_reminder( cursor.getInt( cursor.getColumnIndex( "popup_reminder" ) ) );
                userSystemConfig.setRecmsg_background( cursor.getInt( cursor.getColumnIndex( "recmsg_background" ) ) );
                userSystemConfig.setNewmsg_notification( cursor.getInt( cursor.getColumnIndex( "newmsg_notification" ) ) );
                userSystemConfig.setReceivestart_hour( cursor.getInt( cursor.getColumnIndex( "receivestarthour" ) ) );
                userSystemConfig.setReceivestart_minute( cursor.getInt( cursor.getColumnIndex( "receivestartminute" ) ) );
                userSystemConfig.setReceiveend_hour( cursor.getInt( cursor.getColumnIndex( "receiveendhour" ) ) );
                userSystemConfig.setReceiveedn_minute( cursor.getInt( cursor.getColumnIndex( "receiveednminute" ) ) );

            }
            return userSystemConfig;
        }
        
    }

	@Override
	public long insertCommonSettingConfig(CommonSettingConfig userSystemConfig) {
		// Returns the new row id when inserting, or -1 when the existing row was updated instead.
		long af = -1L;
		// 判断是否存在相同的信息
		if (!isExists() ) {
			Query query = new Query();
			query.into("uu_commonsettinconfig").values(commonSettingConfigToValues(userSystemConfig));
			af = sqliteTemplate.insert(query);
		} else {
			// 更新
			updateCommonSettingConfig(userSystemConfig);
		}
		return af;
	}
	
    /**
     * True when the table holds at least one row of any content, which is how the callers here
     * choose between inserting and updating or reading.
     */
    public boolean isExists()
    {
        Query query = new Query( UDatabase.getDb( false ) );
        query.from( "uu_commonsettinconfig", new String[] { "_id" } );
        Cursor cursor = query.select();
        boolean result = false;
        if( cursor != null && cursor.getCount() > 0 )
        {
            result = true;
        }
        cursor.close();
        return result;
    }

	@Override
	public CommonSettingConfig findCommonSettingConfig() {
	    Query query=new Query();
    	// limit(1) takes whichever row comes first, as no ordering is given.
    	query.from("uu_commonsettinconfig", CommonSettingConfigTable.TABLE_COLUMNS).limit(1);
    	return sqliteTemplate.queryForObject(query, new CommonSettingConfigMapper());
	}
	
	/**
     * 如果不存在，先插入默认配置
     */
	@Override
	public CommonSettingConfig findinitCommonSettingConfig(){
	    // When the table is empty a default-constructed config is inserted and returned as is, so
	    // the caller gets the values just stored; the insert's row id is discarded.
	    CommonSettingConfig userSystemConfig;
	    if( !isExists() )
	    {
        	userSystemConfig = new CommonSettingConfig();
        	Query query=new Query();
        	query.into("uu_commonsettinconfig").values(commonSettingConfigToValues(userSystemConfig));
        	sqliteTemplate.insert(query);
	    }
	    else
	    {
        	Query query=new Query();
        	query.from("uu_commonsettinconfig", CommonSettingConfigTable.TABLE_COLUMNS).limit(1);
        	userSystemConfig= sqliteTemplate.queryForObject(query, new CommonSettingConfigMapper());
	    }
        return userSystemConfig;
	}

    @Override
    public boolean updateCommonSettingConfig( CommonSettingConfig userSystemConfig )
    {
        return updateCommonSettingConfig(commonSettingConfigToValues(userSystemConfig));
    }
	
    /**
     * No where condition is set, so the values apply to the table as a whole rather than one
     * chosen row; true when upload reports a count above zero.
     */
    public boolean updateCommonSettingConfig( ContentValues newValues )
    {
        Query query = new Query();
        query.setTable( "uu_commonsettinconfig" ).values( newValues );
        return sqliteTemplate.upload( query ) > 0;
    }
    

	// 设置值
	private ContentValues commonSettingConfigToValues(CommonSettingConfig userSystemConfig){
		// Every field is written, so an update overwrites all ten settings, not only the changed
		// ones.
		ContentValues v = new ContentValues();
		v.put("Landscape_mode", userSystemConfig.getLandscape_mode());
		v.put("touchVibrate", userSystemConfig.getTouchVibrate());
		v.put("silent", userSystemConfig.getSilent());
		v.put("popup_reminder", userSystemConfig.getPopup_reminder());
		v.put("recmsg_background", userSystemConfig.getRecmsg_background());
		v.put("newmsg_notification", userSystemConfig.getNewmsg_notification());
		v.put("receivestarthour", userSystemConfig.getReceivestart_hour());
		v.put("receivestartminute", userSystemConfig.getReceivestart_minute());
		v.put("receiveendhour", userSystemConfig.getReceiveend_hour());
		v.put("receiveednminute", userSystemConfig.getReceiveedn_minute());
		return v;
	}

}
