/*
 * Loads the images attached to a business record, either from the local bas_image table or from
 * the server, and inserts image rows into the local table. In offline reads, stored URL paths are
 * prefixed with the server's scheme and authority.
 */
package ue.core.bas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.entity.Image;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * Dao - 图片
 *
 */
@NBSInstrumented
public final class ImageDao extends BaseDao {

	/**
	 * A null isOnline throws NullPointerException when it is unboxed. bizId must be non-empty in
	 * both branches.
	 */
	public List<Image> findList(Boolean isOnline, String bizId) throws DbException, HttpException {
		checkNotEmpty(bizId, "ID is empty.");

		if (!isOnline) {
			List<Image> list = new ArrayList<>();

			Cursor cursor = null;

			try {
				SQLiteDatabase database = getDb();
				String sql = " select id, type, biz_id, source_url, large_url, medium_url, thumbnail_url, remark from bas_image where is_deleted = 0 and biz_id = ? ";
				String[] argArray = {bizId};
				// query routed through the NBS monitoring agent
				cursor = !(database instanceof SQLiteDatabase) ? database.rawQuery(sql, argArray)
						: NBSSQLiteInstrumentation.rawQuery(database, sql, argArray);
				if (cursor == null || cursor.getCount() <= 0) {
					// With no rows the method returns an immutable empty list, so callers cannot
					// add to it.
					list = Collections.emptyList();
				} else {
					while (cursor.moveToNext()) {
						Image image = new Image();
						int columnCount = cursor.getColumnCount();
						for (int i = 0; i < columnCount; i++) {
							String columnName = cursor.getColumnName(i);
							if ("id".equals(columnName)) {
								image.setId(cursor.getString(i));
							} else if ("type".equals(columnName)) {
								// The stored type text must match an Image.Type constant exactly.
								// Otherwise valueOf throws, and that failure is rethrown below as
								// DbException.
								image.setType(Image.Type.valueOf(cursor.getString(i)));
							} else if ("biz_id".equals(columnName)) {
								image.setBizId(cursor.getString(i));
							} else if ("source_url".equals(columnName)) {
								// Null URL columns leave the field unset. Other values are stored
								// as paths and prefixed, so a stored "img/1.jpg" becomes
								// Urls.SCHEME_AUTHORITY + "img/1.jpg".
								if (!cursor.isNull(i)) {
									image.setSourceUrl(Urls.SCHEME_AUTHORITY + cursor.getString(i));
								}
							} else if ("large_url".equals(columnName)) {
								if (!cursor.isNull(i)) {
									image.setLargeUrl(Urls.SCHEME_AUTHORITY + cursor.getString(i));
								}
							} else if ("medium_url".equals(columnName)) {
								if (!cursor.isNull(i)) {
									image.setMediumUrl(Urls.SCHEME_AUTHORITY + cursor.getString(i));
								}
							} else if ("thumbnail_url".equals(columnName)) {
								if (!cursor.isNull(i)) {
									image.setThumbnailUrl(Urls.SCHEME_AUTHORITY + cursor.getString(i));
								}
							} else if ("remark".equals(columnName)) {
								image.setRemark(cursor.getString(i));
							}
						}
						list.add(image);
					}
				}
			} catch (RuntimeException e) {
				throw new DbException(e);
			} finally {
				closeCursor(cursor);
			}
			return list;
		} else {
			// bizId is put into the URL pattern, and the server returns a JSON array of images.
			String url = String.format(Urls.IMAGE_FIND_BY_BIZID_URL, bizId);

			String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.image-v1+json"));
			return JSONUtils.parseArray(content, Image.class);
		}
	}

	/**
	 * The caller passes in the database, so this insert can run inside the caller's transaction.
	 * version is always written as INITIAL_VERSION and is_pushed as FALSE, whatever the image
	 * holds. The 17 placeholders match the 17 values in the array in order.
	 */
	public void save(SQLiteDatabase database, Image image) {
		String sql = "insert into bas_image ( id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise, type, biz_id, source_url, large_url, medium_url, thumbnail_url, sort, remark ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
		Object[] argArray = new Object[]{
				image.getId(),
				TypeUtils.toInteger(image.getIsDeleted()),
				TypeUtils.toLong(image.getCreateDate()),
				TypeUtils.toLong(image.getEditDate()),
				image.getCreator(),
				image.getEditor(),
				CommonAttributes.INITIAL_VERSION,
				CommonAttributes.FALSE,
				image.getEnterprise(),
				image.getType(),
				image.getBizId(),
				image.getSourceUrl(),
				image.getLargeUrl(),
				image.getMediumUrl(),
				image.getThumbnailUrl(),
				image.getSort(),
				image.getRemark(),
		};
		// statement routed through the NBS monitoring agent
		if (!(database instanceof SQLiteDatabase)) {
			database.execSQL(sql, argArray);
		} else {
			NBSSQLiteInstrumentation.execSQL(database, sql, argArray);
		}
	}

}
