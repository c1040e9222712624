/*
 * Maps Image beans to rows of uu_group_album and back. Inserts write ContentValues directly to the
 * writable database, replacing on conflict. Queries and deletes are Query objects run by a
 * SqliteTemplate, and ImageMapper turns each cursor row into an Image. The batch insert and delete
 * loop over the single-row calls, one statement per item.
 */
package com.nd.android.u.cloud.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.dao.GroupAlbumDao;
import com.nd.android.u.cloud.db.Query;
import com.nd.android.u.cloud.db.RowMapper;
import com.nd.android.u.cloud.db.SqliteTemplate;
import com.nd.android.u.cloud.db.UDatabase;

import java.util.List;

/**
 * uu_group_album: the photos of the group albums, newest id first.
 */
public class GroupAlbumDaoImpl implements GroupAlbumDao {
	private SqliteTemplate sqliteTemplate = new SqliteTemplate();

	/**
	 * Columns are looked up by name, so queries using this mapper must select every column;
	 * findImages does so by passing null as the column list.
	 */
	private static final class ImageMapper implements RowMapper<Image> {
		@Override
		public Image mapRow(Cursor cursor, int rowNum) {
			Image img = new Image();
			img.setImageId(cursor.getLong(cursor.getColumnIndex("imageId")));
			img.setCreateUid(cursor.getLong(cursor.getColumnIndex("creator_uid")));
			img.setGid(cursor.getLong(cursor.getColumnIndex("gid")));
			// The 160 URL is stored as thumburl and the 480 URL as largeurl; insertImage uses the
			// same pairing, so both must change together.
			img.setUrl_160(cursor.getString(cursor.getColumnIndex("thumburl")));
			img.setUrl_480(cursor.getString(cursor.getColumnIndex("largeurl")));
			img.setFile_dna(cursor.getString(cursor.getColumnIndex("file_dna")));
			img.setNav_cnt(cursor.getInt(cursor.getColumnIndex("navcnt")));
			img.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
			img.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
			return img;
		}
	}

	/** A photo already stored (same imageId) is replaced. */
	@Override
	public long insertImage(Image image) {
		ContentValues v = new ContentValues();
		v.put("imageId", image.getImageId());
		v.put("creator_uid", image.getCreateUid());
		v.put("gid", image.getGid());
		v.put("thumburl", image.getUrl_160());
		v.put("largeurl", image.getUrl_480());
		v.put("file_dna", image.getFile_dna());
		v.put("navcnt", image.getNav_cnt());
		v.put("create_time", image.getCreateTime());
		v.put("update_time", image.getUpdateTime());
		// Returns the new row id, or -1 if the insert fails.
		return UDatabase.getDb(true).insertWithOnConflict("uu_group_album", null, v,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public void insertImages(List<Image> images) {
		// Each photo is its own insert, so a failure partway leaves the earlier photos stored.
		for (Image image : images) {
			insertImage(image);
		}
	}

	@Override
	public List<Image> findImages(long gid) {
		Query query = new Query();
		// Uses the same order as getImageIds, so ids and photos from the two calls line up.
		query.from("uu_group_album", null).where("gid = ?", gid).orderBy("imageId DESC");
		return sqliteTemplate.queryForList(query, new ImageMapper());
	}

	@Override
	public List<Long> getImageIds(long gid) {
		Query query = new Query();
		query.from("uu_group_album", new String[] { "imageId" }).where("gid = ?", gid).orderBy("imageId DESC");
		return sqliteTemplate.queryForList(query, new RowMapper<Long>() {
			@Override
			public Long mapRow(Cursor cursor, int rowNum) {
				// Column 0 is imageId, the only column selected.
				return cursor.getLong(0);
			}
		});
	}

	@Override
	public long getMaxUpdateTime(long gid) {
		Query query = new Query();
		// The largest update_time is found by sorting descending and keeping one row; queryForLong
		// reads that single value as a long.
		query.from("uu_group_album", new String[] { "update_time" }).where("gid = ?", gid)
				.orderBy("update_time DESC").limit(1);
		return sqliteTemplate.queryForLong(query);
	}

	@Override
	public boolean deleteImage(long gid, long imageId) {
		Query query = new Query();
		// Both gid and imageId are matched, so only the photo in that group's album is removed.
		query.from("uu_group_album", null).where("gid = ?", gid).where("imageId = ?", imageId);
		return sqliteTemplate.delete(query);
	}

	@Override
	public void deleteImages(long gid, List<Long> idList) {
		// One delete per id, each through deleteImage with the same gid.
		for (Long id : idList) {
			deleteImage(gid, id);
		}
	}
}
