/*
 * Stores user album images in the uu_album SQLite table through SqliteTemplate and Query. Images
 * become ContentValues in albumToValues and are read back by AlbumMapper, or by AlbumIdMapper when
 * only imageId is needed. Bulk insert goes through insertOrUpdateImage, which rewrites a row
 * matching uid, thumburl and largeurl instead of adding a duplicate, while insertImage inserts
 * without checking. Bulk delete loops over deleteImage one id at a time.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.dao.AlbumDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;

public class AlbumDAOImpl implements AlbumDao {
	/**
	 * Runs the inserts, updates, deletes and mapped reads; the isExists checks bypass it and
	 * select directly.
	 */
	private SqliteTemplate sqliteTemplate=new SqliteTemplate();
	private static final String TAG = "AlbumDAOImpl";
	
	/**
	 * Maps one cursor row to an Image; on an empty cursor it returns a blank Image rather than
	 * null.
	 */
	private static final class AlbumMapper implements RowMapper<Image>{
		@Override
		public Image mapRow(Cursor cursor, int rowNum) {
			Image img = new Image();
			if (null != cursor && cursor.getCount() > 0) {
                img.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
                img.setUrl_160(cursor.getString(cursor.getColumnIndex("thumburl")));
                img.setUrl_480(cursor.getString(cursor.getColumnIndex("largeurl")));
                img.setNav_cnt(cursor.getInt(cursor.getColumnIndex("navcnt")));
                img.setFile_dna(cursor.getString(cursor.getColumnIndex("file_dna")));
                img.setImageId(cursor.getLong(cursor.getColumnIndex("imageId")));
                img.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
                img.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
            }
			return img;
		}

	}
	
	@Override
	public long insertAlbum(List<Image> albumList) {
	    // A null list returns -1; otherwise each image is inserted or updated and 1 is returned
	    // whatever the single results were, so an empty list also yields 1.
	    if( albumList != null )
        {
            // 插入或更新图片信息
            for( Image fr : albumList )
            {
            	insertOrUpdateImage( fr );
            }
            return 1;
        }
        return -1;
	}
	
	/**
	 * Returns the new row id on insert but -1 after an update, so -1 alone does not mean failure.
	 */
	public long insertOrUpdateImage( Image image )
    {
        long af = -1L;
        // 判断是否存在相同的信息
        if( !isExists( image ) )
        {
            Query query = new Query();
    		query.into("uu_album").values(albumToValues(image));
    		af = sqliteTemplate.insert(query);
        }
        else
        {
            // 更新
        	updateAlbum(image);
        }
        return af;
    }

	@Override
	public long insertImage(Image image) {
		Query query = new Query();
		query.into("uu_album").values(albumToValues(image));
		return sqliteTemplate.insert(query);
	}

	/**
     * 是否存在相同的
     */
    public boolean isExists( Image image )
    {
        // Matches on uid, thumburl and largeurl together, the same key updateAlbum uses, so a row
        // found here is the one the update rewrites.
        Query query = new Query( UDatabase.getDb( false ) );
        query.from( "uu_album", new String[] { "_id" } ).where( "uid = ?", image.getUid() ).where( "thumburl = ? ", image.getUrl_160() )
        .where("largeurl = ? ", image.getUrl_480());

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
    public boolean isExists( String file_dna, long uid )
    {
        Query query = new Query( UDatabase.getDb( false ) );
        // Checks uid and file_dna, unlike isExists(Image), which ignores file_dna.
        query.from( "uu_album", new String[] { "_id" } ).where( "uid = ?", uid ).where( "file_dna = ? ", file_dna );
        Cursor cursor = query.select();
        boolean result = false;
        if( cursor != null && cursor.getCount() > 0 )
        {
            result = true;
        }
        cursor.close();
        return result;
    }

    public boolean updateAlbum(Image image) {
		return updateAlbum(albumToValues( image ));
	}

	@Override
	public Image findImage(String file_dna) {
		Query query=new Query();
		// Searches across all users, skips rows whose thumburl is empty or null, and keeps the
		// first match only.
		query.from( "uu_album",null ).where( "file_dna = ?",file_dna ).where(" length(thumburl)>0").limit(1);
		Image im = sqliteTemplate.queryForObject(query, new AlbumMapper());
		return im;
	}
	
	@Override
	public List<Image> findAlbum(long uid) {
		Query query=new Query();
		// Ordered by imageId descending, so higher ids come first.
		query.from( "uu_album",null ).where( "uid = ?", uid ).orderBy("imageId DESC");
		List<Image> list = sqliteTemplate.queryForList(query,new AlbumMapper());
		return list;
	}

	@Override
	public boolean deleteAlbum(long uid) {
		Query query=new Query();
		query.from( "uu_album",new String[]{"_id"} );
		query.where("uid = ?", uid);
		return sqliteTemplate.delete(query);
	}
	
	@Override
    public boolean deleteAlbum(long uid, String file_dna) {
        Query query = new Query();
        query.from( "uu_album",new String[]{"_id"} );
        query.where("uid = ?", uid).where( "file_dna = ?",file_dna );
        return sqliteTemplate.delete(query);
    }

	public boolean updateAlbum(ContentValues newValues) {
		Query query = new Query();
		// Rows are keyed by the uid, thumburl and largeurl inside newValues, so an image whose URL
		// changed misses its old row; true means upload reported a count above zero.
		query.setTable("uu_album").values(newValues).where("uid = ?", newValues.getAsLong("uid"))
				.where("thumburl = ?", newValues.getAsString("thumburl")).where("largeurl = ?", newValues.getAsString("largeurl"));
		return sqliteTemplate.upload(query) > 0;
	}

	/**
	 * 设置相册
	 * @param image
	 */
	private ContentValues albumToValues(Image image) {
		// These keys are the column names AlbumMapper reads back, so renaming one side alone
		// breaks the round trip.
		ContentValues v = new ContentValues();
		v.put("uid", image.getUid());
		v.put("thumburl", image.getUrl_160());
		v.put("largeurl", image.getUrl_480());
		v.put("navcnt", image.getNav_cnt());
		v.put("file_dna", image.getFile_dna());
		v.put("imageId", image.getImageId());
		v.put("create_time", image.getCreateTime());
		v.put("update_time", image.getUpdateTime());
		return v;
	}

	/**
	 * 返回最大更新时间
	 * 
	 * @param uid
	 */
	@Override
	public long getMaxUpdateTime(long uid) {
		// The highest update_time is found by sorting descending and keeping one row, whose value
		// queryForLong returns.
		Query query = new Query();
		query.from("uu_album", new String[] { "update_time" })
				.where("uid = ?", uid)
				.orderBy("update_time DESC").limit(1);

		return sqliteTemplate.queryForLong(query);
	}

	@Override
	public boolean deleteImage(long pic_id,long uid) {
		Query query=new Query();
		query.from("uu_album",null)
     		 .where("imageId = ?",pic_id)
     		 .where("uid = ?",uid);
		return sqliteTemplate.delete(query);
	}

	@Override
	public long deleteImages(long uid,List<Long> idList) {
		// A null list returns -1; otherwise 1, whatever each deleteImage call returned.
		if (idList!=null) {
			for(long id:idList){
				deleteImage(id, uid);
			}
			return 1;
		}else{
			return -1;
		}
	}
	
	/**
	 * Reads only imageId, giving 0 when the cursor is empty.
	 */
	private static final class AlbumIdMapper implements RowMapper<Long>{
		@Override
		public Long mapRow(Cursor cursor, int rowNum) {
			long id=0l;
			if (null != cursor && cursor.getCount() > 0) {
            	id = cursor.getLong(cursor.getColumnIndex("imageId"));
            }
			return id;
		}
		
	}

	@Override
	public List<Long> getImageIds(long uid) {
		Query query=new Query();
		query.from( "uu_album" ,new String[]{"imageId"}).where("uid = ?",uid).orderBy("imageId DESC");
		List<Long> list = sqliteTemplate.queryForList(query, new AlbumIdMapper());
		return list;
	}

}
