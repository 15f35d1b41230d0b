/*
 * Reads and writes map location records through both the server and the local SQLite database.
 * findPage and update hand the work to BaseDao helpers against server URLs. checkTodaySign either
 * asks the server or reads the newest non-deleted local row for a source and type, then tests its
 * record date against today's bounds. save_image posts the record as JSON with an optional image
 * file. save builds a sync record, pushes it through CoreSynchronizer, and then writes the same
 * table into the local database. The write methods stamp or normalize fields on the caller's
 * entity in place, so callers see those changes after the call.
 */
package ue.core.biz.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.entity.MapLocation;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DateUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.util.UUIDUtils;
import ue.core.common.vo.Message;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.vo.AppSync;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;

@NBSInstrumented
public final class MapLocationDao extends BaseDao
{
  /**
   * Passes the filters, orders and paging straight to BaseDao.getList, which queries the server's
   * map location page URL with the mapLocation v1 media type and parses each item into a
   * MapLocation.
   */
  public List<MapLocation> findPage(final FieldFilter[] ffArray, final FieldOrder[] foArray, final Pageable pageable) throws DbException, HttpException
  {
    return getList(Urls.MAPLOCATION_FIND_PAGE_URL, "application/vnd.ykx.mapLocation-v1+json", ffArray, foArray, pageable, MapLocation.class);
  }

  /**
   * @param type      can be a type of {@link MapLocation.Type}
   * @return mapLocationId if signed, or "0" for not signed.
   */
  public String checkTodaySign(final Boolean fromRemoteDb, final String sourceId, final MapLocation.Type type) throws DbException, HttpException
  {
    // sourceId is required on both paths, and fromRemoteDb is unboxed, so it must be non-null. On
    // the local path type must also be non-null, because the query binds type.name().
    checkNotEmpty(sourceId, "sourceId is empty.");

    if (fromRemoteDb)
    {
      final String url = String.format(Urls.CHECK_TODAY_SIGN_URL, sourceId);

      RequestParams params = new RequestParams();
      // The type query parameter is sent only when a type is given; otherwise the request carries
      // no type.
      if (null != type)
        params.addQueryStringParameter("type", type.name());

      Message json = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.mapLocation-v1+json", params);
      // The server's content is parsed as a JSON string and returned as is, so the remote answer
      // is not compared with today's bounds here.
      return JSONUtils.parseObject(extractContent(json), String.class);
    }
    else
    {
      MapLocation mapLocation = null;
      Cursor cursor = null;

      try
      {
        // Soft-deleted rows are excluded. Newest-first ordering makes the first row the latest
        // record for this source and type, which is the only one the loop below reads.
        final String sql = "select m.id, m.enterprise, m.record_date, m.type, m.source_id, m.longitude, m.dimension, m.location" +
                " from biz_map_location m" +
                " where m.is_deleted = 0" +
                " and m.source_id = ?" +
                " and m.type = ?" +
                " order by m.record_date desc";

        SQLiteDatabase db = getDb();
        String[] selectionArgs = new String[]{sourceId, type.name()};
        // db is typed as SQLiteDatabase, so this test holds for every non-null db, and the query
        // goes through the NBS instrumentation wrapper.
        if (!(db instanceof SQLiteDatabase))
        {
          cursor = db.rawQuery(sql, selectionArgs);
        }
        else
        {
          cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
        }

        if (null != cursor)
        {
          if (cursor.getCount() > 0)
          {
            while (cursor.moveToNext())
            {
              mapLocation = new MapLocation();
              // Columns are matched by name, not position, so reordering the select list does not
              // break the mapping; record_date is stored as a long and converted back to a Date.
              for (int i = 0, count = cursor.getColumnCount(); i < count; i++)
              {
                final String fieldName = cursor.getColumnName(i);
                if ("id".equals(fieldName))
                  mapLocation.setId(cursor.getString(i));
                else if ("enterprise".equals(fieldName))
                  mapLocation.setEnterprise(cursor.getString(i));
                else if ("record_date".equals(fieldName))
                  mapLocation.setRecordDate(TypeUtils.toDate(cursor.getLong(i)));
                else if ("type".equals(fieldName))
                  mapLocation.setType(TypeUtils.toEnum(cursor.getString(i), MapLocation.Type.class));
                else if ("source_id".equals(fieldName))
                  mapLocation.setSourceId(cursor.getString(i));
                else if ("longitude".equals(fieldName))
                  mapLocation.setLongitude(cursor.getString(i));
                else if ("dimension".equals(fieldName))
                  mapLocation.setDimension(cursor.getString(i));
                else if ("location".equals(fieldName))
                  mapLocation.setLocation(cursor.getString(i));
              }
              // Stops after the first row, so older records for the same source and type never
              // replace the newest one.
              break;
            }
          }
        }
      }
      catch (RuntimeException e)
      {
        // Runtime failures from the query or mapping surface as DbException; the finally block
        // still closes the cursor either way.
        throw new DbException(e);
      }
      finally
      {
        closeCursor(cursor);
      }

      // "0" is the not-signed result. It is kept when no row matched or when the latest row falls
      // outside today. For example, a row recorded at 09:15 today returns its id, while one
      // recorded yesterday at 23:59 is before today's first second and yields "0".
      String mapLocationId = "0";
      if (null != mapLocation)
      {
        Long recordTime = mapLocation.getRecordDate().getTime();
        Long todayStartTime = DateUtils.getFirstSecondOfToday().getTime();
        Long todayEndTime = DateUtils.getLastSecondOfToday().getTime();
        if (null != recordTime && recordTime >= todayStartTime && recordTime <= todayEndTime)
          mapLocationId = mapLocation.getId();
      }

      return mapLocationId;
    }
  }

  /**
   * Stamps the entity with network time, the current user as creator and editor, and the record
   * date, then posts it. The enterprise set here is cleared again before serializing, so it stays
   * null on the caller's object afterwards.
   */
  public void save_image(final MapLocation mapLocation) throws DbException, HttpException
  {
    checkNotNull(mapLocation, "mapLocation is empty.");

    final Date date = DateUtils.getNetTime();

    mapLocation.setIsDeleted(false);
    mapLocation.setCreateDateAndEditDate(date);
    mapLocation.setCreatorAndEditor(PrincipalUtils.getName(context));
    mapLocation.setEnterprise(PrincipalUtils.getEnterpriseId(context));
    mapLocation.setRecordDate(date);

    // Blank location and remark become null before serialization.
    mapLocation.setLocation(TypeUtils.toNullIfEmpty(mapLocation.getLocation()));
    mapLocation.setRemark(TypeUtils.toNullIfEmpty(mapLocation.getRemark()));

    // The enterprise id is not sent to the server.
    mapLocation.setEnterprise(null);

    final RequestParams params = new RequestParams();
    String mapLocationJson = JSONUtils.toJSONString(mapLocation);

    if (StringUtils.isNotBlank(mapLocationJson))
    {
      params.addBodyParameter("mapLocationJson", mapLocationJson);
    }

    // The image is attached only when the path is non-blank and the file exists and is readable;
    // otherwise the record is posted without an image and no error is raised.
    if (StringUtils.isNotBlank(mapLocation.getImageUrl()))
    {
      final File file = new File(mapLocation.getImageUrl());
      if (file.exists() && file.canRead())
        params.addBodyParameter("mapLocationImageFile", file);
    }

    // The POST goes to the same URL constant that findPage reads from, with the record and the
    // optional file as multipart body parameters.
    Message json = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, Urls.MAPLOCATION_FIND_PAGE_URL, "application/vnd.ykx.mapLocation-v1+json", params);
    // The response content is taken as the new record id and is applied only when non-empty;
    // otherwise the entity keeps whatever id it had.
    String mapLocationId = extractContent(json);
    if (StringUtils.isNotEmpty(mapLocationId))
      mapLocation.setId(mapLocationId);
  }

  /**
   * Unlike save_image, the id is generated locally as a UUID before anything is sent, so the
   * caller's entity carries its id even if the sync later fails.
   */
  public void save(final MapLocation mapLocation) throws AlreadyExistsException, DbException, HttpException
  {
    checkNotNull(mapLocation, "MapLocation is null.");

    final Date date = DateUtils.getNetTime();

    // 生成mapLocationId
    final String mapLocationId = UUIDUtils.generate();
    mapLocation.setId(mapLocationId);
    mapLocation.setIsDeleted(false);
    mapLocation.setCreateDateAndEditDate(date);
    mapLocation.setCreatorAndEditor(PrincipalUtils.getName(context));
    mapLocation.setEnterprise(PrincipalUtils.getEnterpriseId(context));
    mapLocation.setRecordDate(date);
    mapLocation.setLocation(TypeUtils.toNullIfEmpty(mapLocation.getLocation()));
    mapLocation.setRemark(TypeUtils.toNullIfEmpty(mapLocation.getRemark()));

    final String tableName = "biz_map_location";
    // The configured field list only sizes the record; the columns actually written are the ones
    // put below.
    final String[] fields = TableFieldConfiguration.getFields(tableName);

    SyncRecord syncRecord = new SyncRecord(fields.length);
    syncRecord.put("id", mapLocationId);
    // The boolean is stored as an integer, matching the is_deleted = 0 test in checkTodaySign.
    syncRecord.put("is_deleted", TypeUtils.toInteger(mapLocation.getIsDeleted()));

    // Create and edit dates share the same millisecond value, and editor repeats creator, because
    // both were set from the same values above.
    final Long time = TypeUtils.toLong(date);
    syncRecord.put("create_date", time);
    syncRecord.put("edit_date", time);
    syncRecord.put("creator", mapLocation.getCreator());
    syncRecord.put("editor", mapLocation.getCreator());
    syncRecord.put("version", CommonAttributes.INITIAL_VERSION);
    syncRecord.put("is_pushed", CommonAttributes.TRUE);

    syncRecord.put("enterprise", mapLocation.getEnterprise());
    syncRecord.put("record_date", mapLocation.getRecordDate());
    syncRecord.put("type", TypeUtils.toString(mapLocation.getType()));
    syncRecord.put("source_id", mapLocation.getSourceId());
    syncRecord.put("longitude", mapLocation.getLongitude());
    syncRecord.put("dimension", mapLocation.getDimension());
    syncRecord.put("location", mapLocation.getLocation());
    syncRecord.put("remark", mapLocation.getRemark());

    // Wraps the single record in a one-table SyncTable and an AppSync for CoreSynchronizer.
    final SyncTable syncTable = new SyncTable(1);
    syncTable.put(tableName, Arrays.asList(syncRecord));
    final AppSync appSync = new AppSync(syncTable, null);

    // The sync runs before the local write. If it throws, the local database is never updated, so
    // no local row exists for a record that was not synced.
    CoreSynchronizer.sync(context, appSync, null);

    CoreSynchronizer.updateLocalDbBySyncTable(context, syncTable);
  }

  public void update(final MapLocation mapLocation) throws DbException, HttpException
  {
    checkNotNull(mapLocation, "MapLocation is null.");
    // Only the id is checked; blank location becomes null before update2 sends the entity to the
    // update URL.
    checkNotEmpty(mapLocation.getId(), "MapLocation ID is empty.");

    mapLocation.setLocation(TypeUtils.toNullIfEmpty(mapLocation.getLocation()));

    update2(Urls.MAPLOCATION_UPDATE_URL, "application/vnd.ykx.mapLocation-v1+json", mapLocation);
  }
}
