/*
 * Reads and writes inspection photo records. Each record is a header row in bas_inspection_image
 * with detail rows in bas_inspection_image_dtl, plus one bas_image row per detail whose biz_id is
 * the detail id. The isRemote flag sends reads either to the server through BaseDao's remote
 * helpers or to the local SQLite database. Writes touch only the local database, inside one
 * transaction per call, and update and delete remove rows by setting is_deleted to 1 rather than
 * deleting them. Filter options for the list screen come from getFieldFilterParameters, which
 * draws on the lazily created customer and enterprise-user DAOs.
 */
package ue.core.bas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.entity.Image;
import ue.core.bas.entity.InspectionImage;
import ue.core.bas.entity.InspectionImageDtl;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.InspectionImageDtlVo;
import ue.core.bas.vo.InspectionImageVo;
import ue.core.biz.entity.MapLocation;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.util.UUIDUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

/**
 * 巡检拍照数据访问。
 */
public final class InspectionImageDao extends BaseDao {

    /**
     * Collaborating DAOs stay null until the matching private getter at the end of the class
     * creates and caches them through DaoUtils, so code here reaches them only through those
     * getters.
     */
    private EnterpriseUserDao enterpriseUserDao;
    private CustomerDao customerDao;
    private ImageDao imageDao;

    /**
     * Field names the ordinary list screen can filter on. Each is a case in
     * getFieldFilterParameters, so a name added here needs a matching case there or it yields an
     * empty option list.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("customer_name", "shoot_date");
    /**
     * Same as the list above plus shooter, whose options are the in-office enterprise users;
     * shooter is offered only through this list.
     */
    public static final List<String> fieldFilterParameterNamesForBoss = Arrays.asList("shooter", "customer_name", "shoot_date");
    /**
     * Fixed pair of shoot_date filters, labelled begin_date and end_date, built as a
     * greater-or-equal and a less-or-equal condition on shoot_date. getFieldFilterParameters
     * returns this shared, fixed-size Arrays.asList view as is, so callers must not add or remove
     * entries.
     */
    private static final List<FieldFilterParameter> shootDateFilterParameters = Arrays
            .asList(new FieldFilterParameter[]
                            {
                                    new FieldFilterParameter("shoot_date", "begin_date", null,
                                            FieldFilter.ge("shoot_date", 0)),
                                    new FieldFilterParameter("shoot_date", "end_date", null,
                                            FieldFilter.le("shoot_date", 0))
                            }
            );

    /**
     * 查找指定的巡检拍照。
     */
    public InspectionImageVo find(Boolean isRemote, String id) throws DbException, HttpException {
        // Rejects an empty id before either branch runs. isRemote is a Boolean, so passing null
        // fails with a NullPointerException when it is unboxed.
        checkNotEmpty(id, "ID is empty.");

        if (isRemote) {
            // The remote branch delegates to BaseDao with the inspection_image v1 media type and
            // maps the response to InspectionImageVo.
            return getObject(Urls.INSPECTION_IMAGE_FIND_URL, "application/vnd.ykx.inspection_image-v1+json", id,
                    InspectionImageVo.class);
        } else {
            // When no live row matches, the local branch returns this fresh, empty object rather
            // than null, so callers get an object with a null id for a missing or soft-deleted
            // record.
            InspectionImageVo inspectionImage = new InspectionImageVo();
            Cursor cursor = null;
            try {
                // The left join keeps the header even when its customer row is absent, and
                // customer_name is then null. Soft-deleted headers are excluded, and limit 1 caps
                // the result at one row.
                String sql = "select i.id, i.is_pushed, c.name customer_name, "
                        + "i.shooter_name, i.shoot_date, i.remark from bas_inspection_image i "
                        + "left join bas_customer c on c.id = i.customer where i.is_deleted = 0 and i.id = ? limit 1";
                String[] params = new String[]{id};

                cursor = getDb().rawQuery(sql, params);
                // Columns are matched by name rather than position, so reordering the select list
                // is harmless and any column not named below is ignored.
                if (cursor != null && cursor.getCount() > 0) {
                    inspectionImage = new InspectionImageVo();
                    if (cursor.moveToNext()) {
                        int columnCount = cursor.getColumnCount();
                        for (int i = 0; i < columnCount; i++) {
                            String columnName = cursor.getColumnName(i);

                            if ("id".equals(columnName)) {
                                inspectionImage.setId(cursor.getString(i));
                            } else if ("is_pushed".equals(columnName)) {
                                // is_pushed is stored as an integer and shoot_date as epoch
                                // milliseconds; TypeUtils turns them back into a Boolean and a
                                // Date.
                                inspectionImage.setIsPushed(TypeUtils.toBoolean(cursor.getInt(i)));
                            } else if ("customer_name".equals(columnName)) {
                                inspectionImage.setCustomerName(cursor.getString(i));
                            } else if ("shooter_name".equals(columnName)) {
                                inspectionImage.setShooterName(cursor.getString(i));
                            } else if ("shoot_date".equals(columnName)) {
                                inspectionImage.setShootDate(TypeUtils.toDate(cursor.getLong(i)));
                            } else if ("remark".equals(columnName)) {
                                inspectionImage.setRemark(cursor.getString(i));
                            }
                        }
                    }
                }
            } catch (RuntimeException e) {
                // SQLite failures surface as runtime exceptions and are rewrapped, so callers deal
                // only with the checked DbException. The finally block closes the cursor on both
                // paths.
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }

            return inspectionImage;
        }
    }

    /**
     * 查找满足指定条件的巡检拍照。
     */
    public List<InspectionImageVo> findPage(Boolean isRemote, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable
            pageable) throws DbException, HttpException {
        if (isRemote) {
            // Remote paging passes the filters, orders and page straight to BaseDao.getList; the
            // SQL below is not involved.
            return getList(Urls.INSPECTION_IMAGE_FIND_PAGE_URL, "application/vnd.ykx.inspection_image-v1+json", fieldFilters,
                    fieldOrders, pageable, InspectionImageVo.class);
        } else {
            // The generated clause uses the and connector because it is appended after the fixed
            // where i.is_deleted = 0. Filter field names must therefore carry the i alias, as the
            // shooter and customer filters built in this class do.
            SQLClause sqlClause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, fieldFilters, fieldOrders, pageable);
            // image_count is a correlated subquery that counts only the non-deleted details of
            // each header, so a header whose details were all removed shows 0.
            String sql = "select i.id, i.is_pushed, i.customer, c.name customer_name, i.shoot_date, "
                    + "ifnull(( select count(1) from bas_inspection_image_dtl where is_deleted = 0 and inspection_image = i.id ), 0) "
                    + "image_count from bas_inspection_image i left join bas_customer c on c.id = i.customer where i.is_deleted = 0 "
                    + sqlClause;
            Cursor cursor = null;
            List<InspectionImageVo> inspectionImages;
            try {
                // The positional values collected while building the clause are bound here, so
                // filter values never go into the SQL text itself.
                cursor = getDb().rawQuery(sql, sqlClause.getParameters());
                if (cursor != null && cursor.getCount() > 0) {
                    // The list is sized to the row count up front and gets one VO per row, in
                    // cursor order, which is the order fieldOrders asked for.
                    inspectionImages = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        InspectionImageVo inspectionImage = new InspectionImageVo();
                        int columnCount = cursor.getColumnCount();
                        for (int i = 0; i < columnCount; i++) {
                            String columnName = cursor.getColumnName(i);
                            if ("id".equals(columnName)) {
                                inspectionImage.setId(cursor.getString(i));
                            } else if ("is_pushed".equals(columnName)) {
                                inspectionImage.setIsPushed(TypeUtils.toBoolean(cursor.getInt(i)));
                            } else if ("customer".equals(columnName)) {
                                inspectionImage.setCustomer(cursor.getString(i));
                            } else if ("customer_name".equals(columnName)) {
                                inspectionImage.setCustomerName(cursor.getString(i));
                            } else if ("shoot_date".equals(columnName)) {
                                inspectionImage.setShootDate(TypeUtils.toDate(cursor.getLong(i)));
                            } else if ("image_count".equals(columnName)) {
                                inspectionImage.setImageCount(cursor.getInt(i));
                            }
                        }
                        inspectionImages.add(inspectionImage);
                    }
                } else {
                    // With no rows the result is the immutable empty list, so callers must copy it
                    // before adding items.
                    inspectionImages = Collections.emptyList();
                }
            } catch (RuntimeException e) {
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }
            return inspectionImages;
        }
    }

    /**
     * 查找指定巡检拍照的详情。
     */
    public List<InspectionImageDtlVo> findInspectionImageDtlList(Boolean isRemote, String inspectionImageId) throws DbException, HttpException {
        checkNotEmpty(inspectionImageId, "ID is empty.");

        List<InspectionImageDtlVo> inspectionImageDtls;
        if (isRemote) {
            // The header id is put into the URL template with String.format. The synchronous GET
            // response body is then parsed as a JSON array of detail VOs.
            String url = String.format(Urls.INSPECTION_IMAGE_DETAIL_FIND_PAGE_URL, inspectionImageId);
            String entity = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url,
                    "application/vnd.ykx.inspection_image-v1+json"));
            inspectionImageDtls = JSONUtils.parseArray(entity, InspectionImageDtlVo.class);
        } else {
            Cursor cursor = null;
            try {
                // Only the non-deleted details of the given header are read, and with no order by
                // their order is whatever SQLite returns.
                String sql = "select i.id, i.category_name, i.image, i.image_url, i.remark from bas_inspection_image_dtl i "
                        + "where i.is_deleted = 0 and i.inspection_image = ?";
                String[] params = {inspectionImageId};
                cursor = getDb().rawQuery(sql, params);
                if (cursor != null && cursor.getCount() > 0) {
                    inspectionImageDtls = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        InspectionImageDtlVo inspectionImageDtl = new InspectionImageDtlVo();
                        int columnCount = cursor.getColumnCount();
                        for (int i = 0; i < columnCount; i++) {
                            String columnName = cursor.getColumnName(i);
                            if ("id".equals(columnName)) {
                                inspectionImageDtl.setId(cursor.getString(i));
                            } else if ("category_name".equals(columnName)) {
                                inspectionImageDtl.setCategoryName(cursor.getString(i));
                            } else if ("image".equals(columnName)) {
                                inspectionImageDtl.setImage(cursor.getString(i));
                            } else if ("image_url".equals(columnName)) {
                                String imageUrl = cursor.getString(i);
                                // A stored path that begins with the SD card directory is kept as
                                // a local file path. Any other value is treated as a server path
                                // and prefixed with the server scheme and authority, so the
                                // returned URL can be loaded either way.
                                if (!imageUrl.startsWith(CommonAttributes.SD_CARD_DIRECTORY)) {
                                    imageUrl = Urls.SCHEME_AUTHORITY + imageUrl;
                                }
                                inspectionImageDtl.setImageUrl(imageUrl);
                            } else if ("remark".equals(columnName)) {
                                inspectionImageDtl.setRemark(cursor.getString(i));
                            }
                        }
                        inspectionImageDtls.add(inspectionImageDtl);
                    }
                } else {
                    // An empty result is the shared immutable empty list, as in findPage.
                    inspectionImageDtls = Collections.emptyList();
                }
            } catch (RuntimeException e) {
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }
        }
        return inspectionImageDtls;
    }

    /**
     * 查找巡检拍照的明细分类。
     */
    public List<String> findInspectionImageCategoryList() throws DbException {
        List<String> inspectionImageCategories;
        Cursor cursor = null;
        try {
            // Category names come back in creation order, oldest first; only column 0 is read
            // because the select has a single column.
            String sql = "select name from bas_inspection_image_category where is_deleted = 0 order by create_date asc ";
            cursor = getDb().rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                inspectionImageCategories = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    inspectionImageCategories.add(cursor.getString(0));
                }
            } else {
                inspectionImageCategories = Collections.emptyList();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }

        return inspectionImageCategories;
    }

    /**
     * 查找指定字段的过滤参数。
     *
     * @param fieldName 字段名。
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException, HttpException {
        List<FieldFilterParameter> fieldFilterParameters = null;
        // A switch on a String throws a NullPointerException for a null fieldName. Unknown names
        // fall to default and end up as the empty list.
        switch (fieldName) {
            case "shooter":
                // Shooter options come from the enterprise users that pass the incumbency filters,
                // sorted by name and not paged. Each option shows the user's name and filters
                // i.shooter equal to that user's id.
                List<EnterpriseUserVo> enterpriseUsers = getEnterpriseUserDao().findPage(EnterpriseUserDao.incumbencyFilters,
                        EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(enterpriseUsers)) {
                    fieldFilterParameters = new ArrayList<>(enterpriseUsers.size());
                    for (EnterpriseUserVo enterpriseUser: enterpriseUsers) {
                        fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, enterpriseUser.getName(),
                                FieldFilter.eq(fieldName, enterpriseUser.getId(), "i")));
                    }
                }
                break;
            case "customer_name":
                // Customer options are delegated to CustomerDao with the same i alias that
                // findPage queries use.
                fieldFilterParameters = getCustomerDao().findCustomerFieldFilterParameters(fieldName, "i");
                break;
            case "shoot_date":
                // Returns the shared static pair directly, not a copy.
                fieldFilterParameters = shootDateFilterParameters;
                break;
            default:
                break;
        }
        // Null means no case produced options: no users, an unknown name or a null from
        // CustomerDao. It becomes an empty list so callers never receive null.
        if (fieldFilterParameters == null) {
            fieldFilterParameters = Collections.emptyList();
        }
        return fieldFilterParameters;
    }

    /**
     * 保存巡检拍照。
     *
     * @param inspectionImage 将要保存的巡检拍照。
     * @param inspectionImageDetails 将要保存的巡检拍照详情集。
     */
    public void save(InspectionImage inspectionImage, List<? extends InspectionImageDtl> inspectionImageDetails,
                     MapLocation mapLocation) throws DbException, AlreadyExistsException {
        // Requires a header and at least one detail; both checks run before any field is changed
        // or the database is opened.
        checkNotNull(inspectionImage, "InspectionImage is empty.");
        checkCollectionNotEmpty(inspectionImageDetails, "InspectionImage details are empty.");

        // One timestamp from DateUtils.getNetTime serves as the shoot date and as the create and
        // edit time of every header, detail, image and location row this call writes.
        Date now = DateUtils.getNetTime();
        SQLiteDatabase db = null;
        // The header id is generated first because each detail's inspection_image and the
        // location's source_id need it before the header row itself is inserted.
        String inspectionImageId = UUIDUtils.generate();

        inspectionImage.setId(inspectionImageId);
        inspectionImage.setIsDeleted(false);
        inspectionImage.setCreateDateAndEditDate(now);
        // Creator and editor are the current principal's name, and enterprise and shooter also
        // come from the principal. The creator and enterprise are then copied onto every child row
        // below.
        inspectionImage.setCreatorAndEditor(PrincipalUtils.getName(context));
        inspectionImage.setEnterprise(PrincipalUtils.getEnterpriseId(context));
        inspectionImage.setShootDate(now);
        inspectionImage.setShooter(PrincipalUtils.getId(context));
        try {
            db = getDb();
            // Everything up to setTransactionSuccessful forms one transaction, including image
            // rows saved through ImageDao with the same db. If any statement throws, the success
            // mark is never set, so ending the transaction in finally rolls back every row written
            // so far.
            db.beginTransaction();
            String imageId;
            for (InspectionImageDtl inspectionImageDtl : inspectionImageDetails) {
                String inspectionImageDtlId = inspectionImageDtl.getId();
                // A detail that already carries a valid UUID keeps it; otherwise it gets a new
                // one. Despite its name, imageId holds the detail id, which becomes the image
                // row's biz_id.
                if (UUIDUtils.isUUID(inspectionImageDtlId)) {
                    imageId = inspectionImageDtlId;
                } else {
                    imageId = UUIDUtils.generate();
                    inspectionImageDtl.setId(imageId);
                }
                inspectionImageDtl.setIsDeleted(false);
                inspectionImageDtl.setCreateDateAndEditDate(now);
                inspectionImageDtl.setCreatorAndEditor(inspectionImage.getCreator());
                inspectionImageDtl.setEnterprise(inspectionImage.getEnterprise());
                inspectionImageDtl.setInspectionImage(inspectionImageId);
                // Blank remarks are stored as null.
                inspectionImageDtl.setRemark(TypeUtils.toNullIfEmpty(inspectionImageDtl.getRemark()));

                // Each detail gets its own new bas_image row of type inspection, with the detail's
                // image URL as its source URL. The image's id is then stored in the detail's image
                // column, so the image must be saved before the detail insert below.
                Image image = new Image();
                String id = UUIDUtils.generate();
                image.setId(id);
                image.setIsDeleted(false);
                image.setCreateDateAndEditDate(now);
                image.setCreatorAndEditor(inspectionImage.getCreator());
                image.setEnterprise(inspectionImage.getEnterprise());
                image.setType(Image.Type.inspection);
                image.setBizId(imageId);
                image.setSourceUrl(inspectionImageDtl.getImageUrl());

                getImageDao().save(db, image);

                inspectionImageDtl.setImage(id);

                // Values follow the column order of the insert below. New rows start at the
                // initial version with is_pushed set to the false constant, and dates are written
                // as epoch milliseconds.
                Object[] params = new Object[]{
                        imageId, TypeUtils.toInteger(inspectionImageDtl.getIsDeleted()),
                        TypeUtils.toLong(now), TypeUtils.toLong(now),
                        inspectionImageDtl.getCreator(), inspectionImageDtl.getEditor(), CommonAttributes.INITIAL_VERSION,
                        CommonAttributes.FALSE, inspectionImageDtl.getEnterprise(), inspectionImageDtl.getInspectionImage(),
                        inspectionImageDtl.getCategoryName(), inspectionImageDtl.getImage(), inspectionImageDtl.getImageUrl(),
                        inspectionImageDtl.getRemark()
                };
                String sql = "insert into bas_inspection_image_dtl ( id, is_deleted, create_date, edit_date, "
                        + "creator, editor, version, is_pushed, enterprise, inspection_image, category_name, image, image_url, remark ) "
                        + "values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
                db.execSQL(sql, params);
            }

            // A location row is written only when a location is supplied and both longitude and
            // dimension are non-blank. For example, a longitude with an empty dimension skips this
            // whole block and the photo is saved without a location.
            if (mapLocation != null && StringUtils.isNotBlank(mapLocation.getLongitude()) &&
                    StringUtils.isNotBlank(mapLocation.getDimension())) {
                mapLocation.setId(UUIDUtils.generate());
                mapLocation.setIsDeleted(false);
                mapLocation.setCreateDateAndEditDate(now);
                mapLocation.setCreatorAndEditor(inspectionImage.getCreator());
                mapLocation.setEnterprise(inspectionImage.getEnterprise());
                mapLocation.setRecordDate(now);
                // The inspectionImage type plus source_id tie the location to this header; the
                // type is stored in its string form.
                mapLocation.setType(MapLocation.Type.inspectionImage);
                mapLocation.setSourceId(inspectionImageId);
                mapLocation.setLocation(TypeUtils.toNullIfEmpty(mapLocation.getLocation()));

                Object[] params = new Object[]{
                        mapLocation.getId(), TypeUtils.toInteger(mapLocation.getIsDeleted()),
                        TypeUtils.toLong(now), TypeUtils.toLong(now),
                        mapLocation.getCreator(), mapLocation.getEditor(), CommonAttributes.INITIAL_VERSION,
                        CommonAttributes.FALSE, mapLocation.getEnterprise(), TypeUtils.toLong(mapLocation.getRecordDate()),
                        TypeUtils.toString(mapLocation.getType()),
                        mapLocation.getSourceId(), mapLocation.getLongitude(), mapLocation.getDimension(),
                        mapLocation.getLocation()
                };
                String sql = "insert into biz_map_location ( id, is_deleted, create_date, edit_date, "
                        + "creator, editor, version, is_pushed, enterprise, record_date, type, source_id, "
                        + "longitude, dimension, location) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                db.execSQL(sql, params);
            }

            // The header is inserted last, after all details and the optional location, still
            // inside the same transaction, so either all of these rows are committed or none are.
            String sql = "insert into bas_inspection_image ( id, is_deleted, create_date, edit_date, "
                    + "creator, editor, version, is_pushed, enterprise, customer, shooter, shooter_name, "
                    + "shoot_date, remark ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
            Object[] params = new Object[]{
                    inspectionImageId, TypeUtils.toInteger(inspectionImage.getIsDeleted()),
                    TypeUtils.toLong(now), TypeUtils.toLong(now),
                    inspectionImage.getCreator(), inspectionImage.getEditor(), CommonAttributes.INITIAL_VERSION,
                    CommonAttributes.FALSE, inspectionImage.getEnterprise(), inspectionImage.getCustomer(),
                    inspectionImage.getShooter(), inspectionImage.getShooterName(), TypeUtils.toLong(inspectionImage.getShootDate()),
                    inspectionImage.getRemark()
            };
            db.execSQL(sql, params);

            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * 更新巡检拍照。
     *
     * @param inspectionImage        将要更新的巡检拍照。
     * @param inspectionImageDetails 将要更新的巡检拍照详情集。
     */
    public void update(InspectionImage inspectionImage, List<InspectionImageDtlVo> inspectionImageDetails) throws DbException,
            AlreadyExistsException, HttpException {
        checkNotNull(inspectionImage, "InspectionImage is empty.");
        checkCollectionNotEmpty(inspectionImageDetails, "InspectionImage details are empty.");

        // Unlike save, the edit time here comes from DateUtils.now.
        Date now = DateUtils.now();
        SQLiteDatabase db = null;
        // The caller's header must already carry the id of an existing record, because every
        // lookup and update below uses it.
        String inspectionImageId = inspectionImage.getId();

        inspectionImage.setEditDate(now);
        // Editor, shooter and shooter name are all replaced with the current principal, so whoever
        // edits a record becomes its shooter.
        inspectionImage.setEditor(PrincipalUtils.getName(context));
        inspectionImage.setEnterprise(PrincipalUtils.getEnterpriseId(context));
        inspectionImage.setShooter(PrincipalUtils.getId(context));
        inspectionImage.setShooterName(PrincipalUtils.getName(context));
        inspectionImage.setRemark(TypeUtils.toNullIfEmpty(inspectionImage.getRemark()));
        // This pass runs before any database access. A detail with a null id is treated as new: it
        // gets a fresh UUID, a creation time, a creator and the isNew flag, so a later loop
        // inserts it. Every detail, new or old, gets the edit stamp, enterprise, header link and
        // normalised remark.
        for (InspectionImageDtlVo inspectionImageDtl : inspectionImageDetails) {
            if (inspectionImageDtl.getId() == null) {
                inspectionImageDtl.setId(UUIDUtils.generate());
                inspectionImageDtl.setCreateDate(now);
                inspectionImageDtl.setCreator(inspectionImage.getEditor());
                inspectionImageDtl.setIsNew(true);
            }
            inspectionImageDtl.setIsDeleted(false);
            inspectionImageDtl.setEditDate(now);
            inspectionImageDtl.setEditor(inspectionImage.getEditor());
            inspectionImageDtl.setEnterprise(inspectionImage.getEnterprise());
            inspectionImageDtl.setInspectionImage(inspectionImageId);
            inspectionImageDtl.setRemark(TypeUtils.toNullIfEmpty(inspectionImageDtl.getRemark()));
        }

        // The current header and its details are read from the local database, outside the
        // transaction that starts below.
        InspectionImage originalInspectionImage = find(false, inspectionImageId);
        if (originalInspectionImage == null) {
            throwDbException("The updating inspectionImage does not exist.");
        }

        List<InspectionImageDtlVo> originalInspectionImageDetails = findInspectionImageDtlList(false, inspectionImageId);
        // A record with no live detail is reported through throwDbException, as is a missing
        // header above.
        if (CollectionUtils.isEmpty(originalInspectionImageDetails)) {
            throwDbException("The updating inspectionImage does not contain any inspectionImage details.");
        }

        try {
            db = getDb();
            db.beginTransaction();
            // Only the editable header fields are copied onto the loaded original, which then
            // supplies the values for the final header update.
            originalInspectionImage.setEditDate(inspectionImage.getEditDate());
            originalInspectionImage.setEditor(inspectionImage.getEditor());
            originalInspectionImage.setEnterprise(inspectionImage.getEnterprise());
            originalInspectionImage.setShooter(inspectionImage.getShooter());
            originalInspectionImage.setShooterName(inspectionImage.getShooterName());
            originalInspectionImage.setRemark(inspectionImage.getRemark());

            // Each original detail is looked up by id among the submitted non-new ones, a nested
            // scan. Example: originals A and B, submitted A with a changed remark and a new X. A
            // is updated, B is soft-deleted with its image, and X is inserted in the next loop.
            for (InspectionImageDtlVo originalInspectionImageDetail : originalInspectionImageDetails) {
                String originalId = originalInspectionImageDetail.getId();

                boolean existed = false;
                for (InspectionImageDtlVo newInspectionImageDetail : inspectionImageDetails) {
                    // New details are skipped because their freshly generated ids cannot match an
                    // original.
                    if (!newInspectionImageDetail.isNew() && originalId.equals(newInspectionImageDetail.getId())) {
                        originalInspectionImageDetail.setEditor(originalInspectionImage.getEditor());
                        originalInspectionImageDetail.setRemark(newInspectionImageDetail.getRemark());

                        // A kept detail changes only its edit time, editor, remark and is_pushed;
                        // its category, image and URL stay as stored.
                        Object[] params = new Object[]{
                                TypeUtils.toLong(now), originalInspectionImageDetail.getEditor(),
                                CommonAttributes.FALSE, originalInspectionImageDetail.getRemark(), originalId
                        };
                        String sql = "update bas_inspection_image_dtl set edit_date = ?, editor = ?, is_pushed = ?, "
                                + "remark = ? where id = ?";
                        execSQL(sql, params);
                        existed = true;
                        break;
                    }
                }

                // 提交的详情中已不存在的原详情及其图片标记为删除
                if (!existed) {
                    // One two-value array serves both statements, since a detail's id is also the
                    // biz_id of its bas_image row, as set in save and in the insert loop below.
                    Object[] params = new Object[]{
                            TypeUtils.toLong(now), originalInspectionImageDetail.getId()
                    };
                    String sql = "update bas_inspection_image_dtl set is_deleted = 1, edit_date = ? where id = ?";
                    db.execSQL(sql, params);

                    sql = "update bas_image set is_deleted = 1, edit_date = ? where biz_id = ?";
                    db.execSQL(sql, params);
                }
            }

            // This pass inserts only details flagged isNew, each with its own new image row, the
            // same way save does. Submitted details that are not new but match no original id are
            // neither updated nor inserted.
            for (InspectionImageDtlVo newInspectionImageDetail : inspectionImageDetails) {
                boolean isNew = newInspectionImageDetail.isNew();
                if (isNew) {
                    Image image = new Image();
                    String id = UUIDUtils.generate();
                    image.setId(id);
                    image.setIsDeleted(false);
                    image.setCreateDateAndEditDate(now);
                    image.setCreatorAndEditor(inspectionImage.getCreator());
                    image.setEnterprise(inspectionImage.getEnterprise());
                    image.setType(Image.Type.inspection);
                    image.setBizId(newInspectionImageDetail.getId());
                    image.setSourceUrl(newInspectionImageDetail.getImageUrl());

                    getImageDao().save(db, image);

                    newInspectionImageDetail.setImage(id);

                    Object[] params = new Object[]{
                            newInspectionImageDetail.getId(), TypeUtils.toInteger(newInspectionImageDetail.getIsDeleted()),
                            TypeUtils.toLong(now), TypeUtils.toLong(now),
                            newInspectionImageDetail.getCreator(), newInspectionImageDetail.getEditor(), CommonAttributes.INITIAL_VERSION,
                            CommonAttributes.FALSE, newInspectionImageDetail.getEnterprise(),
                            newInspectionImageDetail.getInspectionImage(), newInspectionImageDetail.getCategoryName(),
                            newInspectionImageDetail.getImage(), newInspectionImageDetail.getImageUrl(),
                            newInspectionImageDetail.getRemark()
                    };
                    String sql = "insert into bas_inspection_image_dtl ( id, is_deleted, create_date, edit_date, "
                            + "creator, editor, version, is_pushed, enterprise, inspection_image, category_name, "
                            + "image, image_url, remark ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
                    db.execSQL(sql, params);
                }
            }

            // The header update runs last. It resets is_pushed to the false constant and writes
            // the edit stamp, shooter and remark from the original merged above.
            String sql = "update bas_inspection_image set edit_date = ?, editor = ?, is_pushed = ?, shooter = ?, shooter_name = ?, "
                    + "remark = ? where id = ?";
            Object[] args = new Object[]{
                    TypeUtils.toLong(now), originalInspectionImage.getEditor(), CommonAttributes.FALSE,
                    originalInspectionImage.getShooter(), originalInspectionImage.getShooterName(),
                    originalInspectionImage.getRemark(), inspectionImageId
            };
            execSQL(sql, args);

            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * 删除巡检拍照。
     *
     * @param id 将要删除的巡检拍照ID。
     */
    public void delete(String id) throws DbException {
        checkNotEmpty(id, "Id is empty.");

        // One millisecond timestamp is bound directly as edit_date in all three statements.
        Long now = DateUtils.nowMillis();
        SQLiteDatabase db = null;
        try {
            db = getDb();
            db.beginTransaction();
            // Deletion is soft: the header, its details and their images are marked deleted, with
            // is_pushed reset to 0, in one transaction.
            String sql = "update bas_inspection_image set is_deleted = 1, edit_date = ?, is_pushed = 0 where id = ?";
            db.execSQL(sql, new Object[]{now, id});

            sql = "update bas_inspection_image_dtl set is_deleted = 1, edit_date = ?, is_pushed = 0 where inspection_image = ?";
            db.execSQL(sql, new Object[]{now, id});

            // Images are found through this header's detail ids. The subquery does not filter on
            // is_deleted, so images of details soft-deleted earlier are marked again, and running
            // it after the detail update does not change which rows it selects.
            sql = "update bas_image set is_deleted = 1, edit_date = ?, is_pushed = 0 where biz_id in "
                    + "(select i.id from bas_inspection_image_dtl i where i.inspection_image = ?)";
            db.execSQL(sql, new Object[]{now, id});

            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * Created on first use with this DAO's context and cached in the field; later calls reuse the
     * same instance.
     */
    private CustomerDao getCustomerDao() {
        if (customerDao == null) {
            customerDao = DaoUtils.getInstance(context, CustomerDao.class);
        }
        return customerDao;
    }

    /**
     * Lazily created and cached the same way; both save and update pass their open db to it so
     * image rows join their transaction.
     */
    private ImageDao getImageDao() {
        if (imageDao == null) {
            imageDao = DaoUtils.getInstance(context, ImageDao.class);
        }
        return imageDao;
    }

    /**
     * Lazily created and cached the same way; only the shooter filter options use it.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null) {
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        }
        return enterpriseUserDao;
    }
}
