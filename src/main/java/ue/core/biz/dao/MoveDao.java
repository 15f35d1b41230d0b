/*
 * Reads, creates and changes move documents, each a header row with outgoing and incoming
 * warehouses plus detail rows of goods, quantities and money. Reads go either to a remote service
 * or to the local SQLite tables biz_move and biz_move_dtl, and local reads skip soft-deleted rows.
 * Update, delete and confirm only call the remote service. Saving splits package-promotion lines
 * into their component goods, converts each line to base units through applyGoodsUnits, sums the
 * header totals and writes header and details in one local transaction. Reading details can do the
 * reverse, folding component rows back into one row per package promotion, and helper DAOs are
 * created lazily and cached in fields.
 */
package ue.core.biz.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.dao.ImageDao;
import ue.core.bas.dao.PackagePromotionDao;
import ue.core.bas.dao.SettingDao;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.PackagePromotion;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.PackagePromotionGoodsDtlVo;
import ue.core.biz.entity.Move;
import ue.core.biz.entity.MoveDtl;
import ue.core.biz.vo.MoveDtlVo;
import ue.core.biz.vo.MoveVo;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.GenerateCodeUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.util.UUIDUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * Extends BaseDao, which supplies the context, getDb, the cursor and transaction helpers, and the
 * generic remote calls getObject, getList and delete2 used below.
 */
@NBSInstrumented
public final class MoveDao extends BaseDao {

    /**
     * Names of the filter groups that getFieldFilterParameters answers. The variant below lacks
     * handlers, the only group whose choices are built by querying enterprise users.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("handlers", "move_date", "status");
    public static final List<String> fieldFilterParameterNamesForSaleman = Arrays.asList("move_date", "status");
    /**
     * Begin and end bounds on move_date, built with ge and le, returned as they are for the
     * move_date group.
     */
    private static final List<FieldFilterParameter> moveDateFilterParameters = Arrays.asList(
            new FieldFilterParameter("move_date", "begin_date", null, FieldFilter.ge("move_date", 0)),
            new FieldFilterParameter("move_date", "end_date", null, FieldFilter.le("move_date", 0))
    );
    /**
     * One equality filter per status, created and finished, returned as they are for the status
     * group.
     */
    private static final List<FieldFilterParameter> statusFilterParameters = Arrays.asList(
            new FieldFilterParameter("status", "move_status_created", null, FieldFilter.eq("status", Move.Status.created)),
            new FieldFilterParameter("status", "move_status_finished", null, FieldFilter.eq("status", Move.Status.finished))
    );

    /**
     * Collaborating DAOs, each null until its lazy getter at the end of the class first creates
     * it.
     */
    private GoodsDao goodsDao;
    private EnterpriseUserDao enterpriseUserDao;
    private SettingDao settingDao;
    private PackagePromotionDao packagePromotionDao;
    private ImageDao imageDao;

    /**
     * Finds a {@link Move}
     *
     * @param id Move ID
     * @return Move
     * @throws DbException if a local system database access error occurs
     */
    public MoveVo find(Boolean remote, String id) throws DbException, HttpException {
        // An empty id is rejected before either branch, so neither the remote request nor the
        // local query runs with it.
        checkNotEmpty(id, "ID is empty.");

        // When remote is true the service returns the parsed MoveVo; otherwise the local table is
        // read.
        if (remote) {
            final String method = Urls.MOVE_FIND_URL;
            final String mediaType = "application/vnd.ykx.move-v1+json";

            return getObject(method, mediaType, id, MoveVo.class);

        } else {
            Cursor cursor = null;
            MoveVo move = null;
            try {
                SQLiteDatabase db = getDb();
                // Unlike findPage, this query also selects the signature columns and the remark.
                // The limit of 1, together with the id match, yields at most one row.
                String sql = "select m.id, m.is_pushed, m.warehouse_out, m.warehouse_in, m.`code`, m.`status`, m.move_date," +
                        " m.total_lu_qty, m.total_mid_qty, m.total_qty, m.total_money," +
                        " m.operator, m.operator_name, m.handlers, m.handlers_name, m.signature_image, m.signature_image_url, m.remark" +
                        " from biz_move m where m.is_deleted = 0 and m.id = ? limit 1";
                String[] parameters = new String[]{id};

                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, parameters);
                // With no matching row the method returns null rather than an empty MoveVo.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                    move = new MoveVo();
                    // Values are assigned by column name, not position, so reordering the select
                    // list does not break the mapping; columns without a branch are ignored.
                    for (int i = 0, count = cursor.getColumnCount(); i < count; i++) {
                        String columnName = cursor.getColumnName(i);
                        if ("id".equals(columnName)) {
                            move.setId(cursor.getString(i));
                        } else if ("is_pushed".equals(columnName)) {
                            // is_pushed is stored as an integer and turned into a Boolean through
                            // TypeUtils.toBoolean.
                            move.setIsPushed(TypeUtils.toBoolean(cursor.getInt(i)));
                        } else if ("warehouse_out".equals(columnName)) {
                            move.setWarehouseOut(cursor.getString(i));
                        } else if ("warehouse_in".equals(columnName)) {
                            move.setWarehouseIn(cursor.getString(i));
                        } else if ("code".equals(columnName)) {
                            move.setCode(cursor.getString(i));
                        } else if ("status".equals(columnName)) {
                            move.setStatus(TypeUtils.toEnum(cursor.getString(i), Move.Status.class));
                        } else if ("code".equals(columnName)) {
                            move.setCode(cursor.getString(i));
                        } else if ("move_date".equals(columnName)) {
                            // move_date is stored as a long, the same form save writes with
                            // TypeUtils.toLong, and is converted back to a Date.
                            move.setMoveDate(TypeUtils.toDate(cursor.getLong(i)));
                        } else if ("total_lu_qty".equals(columnName)) {
                            // Totals are nullable columns; a SQL null leaves the field null
                            // instead of becoming a number, since getDouble cannot express null.
                            if (!cursor.isNull(i)) {
                                move.setTotalLuQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("total_mid_qty".equals(columnName)) {
                            if (!cursor.isNull(i)) {
                                move.setTotalMidQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("total_qty".equals(columnName)) {
                            if (!cursor.isNull(i)) {
                                move.setTotalQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("total_money".equals(columnName)) {
                            if (!cursor.isNull(i)) {
                                move.setTotalMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("operator".equals(columnName)) {
                            move.setOperator(cursor.getString(i));
                        } else if ("operator_name".equals(columnName)) {
                            move.setOperatorName(cursor.getString(i));
                        } else if ("handlers".equals(columnName)) {
                            move.setHandlers(cursor.getString(i));
                        } else if ("handlers_name".equals(columnName)) {
                            move.setHandlersName(cursor.getString(i));
                        } else if ("signature_image".equals(columnName)) {
                            move.setSignatureImage(cursor.getString(i));
                        } else if ("signature_image_url".equals(columnName)) {
                            move.setSignatureImageUrl(cursor.getString(i));
                        } else if ("remark".equals(columnName)) {
                            move.setRemark(cursor.getString(i));
                        }
                    }
                }
            } catch (RuntimeException e) {
                // Any runtime failure while querying or mapping is rethrown as DbException, and
                // the finally block closes the cursor in every case.
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }

            return move;
        }
    }

    /**
     * Finds a page of {@link Move}s
     *
     * @param filters  Filters
     * @param orders   Orders
     * @param pageable Pagination
     * @return A page of {@link Move}s
     * @throws DbException if a local system database access error occurs
     */
    public List<Move> findPage(Boolean remote, FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        if (remote) {
            final String method = Urls.MOVE_FIND_PAGE_URL;
            final String mediaType = "application/vnd.ykx.move-v1+json";

            // The remote branch hands filters, orders and paging to getList unchanged.
            return getList(method, mediaType, filters, orders, pageable, Move.class);

        } else {
            // The clause is built with the and connector and appended after the soft-delete test.
            // Its bound values come back separately from getParameters and go to rawQuery as
            // arguments rather than being pasted into the SQL.
            SQLClause conditionSQLClause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, filters, orders, pageable);

            Cursor cursor = null;
            List<Move> moves = null;
            try {
                SQLiteDatabase db = getDb();
                // Only the list columns are selected, so signature image, signature URL and remark
                // stay unset on these Move objects.
                String sql = "select m.id, m.is_pushed, m.warehouse_out, m.warehouse_in, m.`code`, m.`status`, m.move_date," +
                        " m.total_lu_qty, m.total_mid_qty, m.total_qty, m.total_money," +
                        " m.operator, m.operator_name, m.handlers, m.handlers_name" +
                        " from biz_move m where m.is_deleted = 0 " + conditionSQLClause;
                String[] parameters = conditionSQLClause.getParameters();

                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, parameters);
                if (cursor != null && cursor.getCount() > 0) {
                    // Sized to the row count, because every row becomes exactly one Move.
                    moves = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Move move = new Move();
                        for (int i = 0, count = cursor.getColumnCount(); i < count; i++) {
                            String columnName = cursor.getColumnName(i);
                            if ("id".equals(columnName)) {
                                move.setId(cursor.getString(i));
                            } else if ("is_pushed".equals(columnName)) {
                                move.setIsPushed(TypeUtils.toBoolean(cursor.getInt(i)));
                            } else if ("warehouse_out".equals(columnName)) {
                                move.setWarehouseOut(cursor.getString(i));
                            } else if ("warehouse_in".equals(columnName)) {
                                move.setWarehouseIn(cursor.getString(i));
                            } else if ("code".equals(columnName)) {
                                move.setCode(cursor.getString(i));
                            } else if ("status".equals(columnName)) {
                                move.setStatus(TypeUtils.toEnum(cursor.getString(i), Move.Status.class));
                            } else if ("code".equals(columnName)) {
                                move.setCode(cursor.getString(i));
                            } else if ("move_date".equals(columnName)) {
                                move.setMoveDate(TypeUtils.toDate(cursor.getLong(i)));
                            } else if ("total_lu_qty".equals(columnName)) {
                                if (!cursor.isNull(i)) {
                                    move.setTotalLuQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("total_mid_qty".equals(columnName)) {
                                if (!cursor.isNull(i)) {
                                    move.setTotalMidQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("total_qty".equals(columnName)) {
                                if (!cursor.isNull(i)) {
                                    move.setTotalQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("total_money".equals(columnName)) {
                                if (!cursor.isNull(i)) {
                                    move.setTotalMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("operator".equals(columnName)) {
                                move.setOperator(cursor.getString(i));
                            } else if ("operator_name".equals(columnName)) {
                                move.setOperatorName(cursor.getString(i));
                            } else if ("handlers".equals(columnName)) {
                                move.setHandlers(cursor.getString(i));
                            } else if ("handlers_name".equals(columnName)) {
                                move.setHandlersName(cursor.getString(i));
                            }
                        }
                        moves.add(move);
                    }
                } else {
                    // No rows yield an empty mutable list, so the local path never returns null.
                    moves = new ArrayList<>(1);
                }
            } catch (RuntimeException e) {
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }

            return moves;
        }
    }

    /**
     * Loads the detail lines of one move, remotely or locally, then by default replaces all lines
     * of each package promotion with one synthetic line for the package. Folding is skipped only
     * when printPackagePromotion is true and the canPrintPackagePromotion setting turns it off.
     * The setting lookups run on both paths.
     */
    public List<MoveDtlVo> findMoveDtlList(Boolean remote, Boolean printPackagePromotion, String moveId) throws DbException, HttpException {

        //订单单据明细
        List<MoveDtlVo> moveDtls = null;

        if (remote) {
            // Only the remote branch checks the id; the local branch runs its query without this
            // check.
            checkNotEmpty(moveId, "ID is empty.");

            final String method = String.format(Urls.MOVE_DTL_FIND_LIST_URL, moveId);
            final String mediaType = "application/vnd.ykx.move-v1+json";

            // GETs the detail list for the move id formatted into the URL, then parses the
            // extracted content into MoveDtlVo objects.
            String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, method, mediaType));
            moveDtls = JSONUtils.parseArray(json, MoveDtlVo.class);

        } else {
            //明细排序方式[0: 按创建时间 1: 按商品编码及条码 default:0]
            String moveDtlSortType = "0";
            // The sort setting is read only for the local query. Any stored value other than 0 or
            // 1 leaves the SQL without an order clause, so rows come in whatever order SQLite
            // returns them.
            Setting setting = getSettingDao().find(Setting.Code.moveDtlSortType);
            if (setting != null && setting.getValue() != null) {
                moveDtlSortType = setting.getStringValue();
            }

            String orderByClause = "";
            if ("0".equals(moveDtlSortType)) {
                orderByClause = " order by md.create_date asc ";
            } else if ("1".equals(moveDtlSortType)) {
                orderByClause = " order by g.code asc, g.barcode asc ";
            }

            Cursor cursor = null;
            try {
                SQLiteDatabase db = getDb();
                // The left join keeps a detail whose goods row is missing or soft-deleted. Its
                // goods columns then come back null, and the null checks below leave those fields
                // unset.
                String sql = "select md.id, md.goods, g.code goods_code, g.barcode goods_barcode, g.lu_barcode, g.mid_barcode," +
                        " g.name goods_name, g.category_name, g.brand_name, g.spec, g.property1, g.property2, g.property3," +
                        " g.header_image_url, g.enable_multi_unit, g.lu_qty, g.lu_unit, g.mid_qty, g.mid_unit, g.unit, g.available_period" +
                        ", md.move_qty, md.move_unit, md.move_price, md.move_money" +
                        ", md.package_promotion, md.package_qty, md.production_date, md.remark" +
                        " from biz_move_dtl md" +
                        " left join bas_goods g on g.id = md.goods and g.is_deleted = 0" +
                        " where md.is_deleted = 0 and md.move = ? " + orderByClause;
                String[] parameters = new String[]{moveId};

                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, parameters);
                if (cursor != null && cursor.getCount() > 0) {
                    moveDtls = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        MoveDtlVo moveDtl = new MoveDtlVo();
                        for (int i = 0, count = cursor.getColumnCount(); i < count; i++) {
                            String columnName = cursor.getColumnName(i);
                            if ("id".equals(columnName)) {
                                moveDtl.setId(cursor.getString(i));
                            } else if ("goods".equals(columnName)) {
                                moveDtl.setGoods(cursor.getString(i));
                            } else if ("move_qty".equals(columnName)) {
                                moveDtl.setMoveQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            } else if ("move_unit".equals(columnName)) {
                                moveDtl.setMoveUnit(cursor.getString(i));
                            } else if ("move_price".equals(columnName)) {
                                if (!cursor.isNull(i)) {
                                    moveDtl.setMovePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("move_money".equals(columnName)) {
                                if (!cursor.isNull(i)) {
                                    moveDtl.setMoveMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("package_promotion".equals(columnName)) {
                                moveDtl.setPackagePromotion(cursor.getString(i));
                            } else if ("package_qty".equals(columnName)) {
                                if (!cursor.isNull(i)) {
                                    moveDtl.setPackageQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("package_promotion".equals(columnName)) {
                                moveDtl.setPackagePromotion(cursor.getString(i));
                            } else if ("package_qty".equals(columnName)) {
                                if (!cursor.isNull(i)) {
                                    moveDtl.setPackageQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("goods_code".equals(columnName)) {
                                moveDtl.setGoodsCode(cursor.getString(i));
                            } else if ("goods_barcode".equals(columnName)) {
                                moveDtl.setGoodsBarcode(cursor.getString(i));
                            } else if ("lu_barcode".equals(columnName)) {
                                moveDtl.setLuBarcode(cursor.getString(i));
                            } else if ("mid_barcode".equals(columnName)) {
                                moveDtl.setMidBarcode(cursor.getString(i));
                            } else if ("goods_name".equals(columnName)) {
                                moveDtl.setGoodsName(cursor.getString(i));
                            } else if ("category_name".equals(columnName)) {
                                moveDtl.setCategoryName(cursor.getString(i));
                            } else if ("brand_name".equals(columnName)) {
                                moveDtl.setBrandName(cursor.getString(i));
                            } else if ("spec".equals(columnName)) {
                                moveDtl.setSpec(cursor.getString(i));
                            } else if ("property1".equals(columnName)) {
                                moveDtl.setProperty1(cursor.getString(i));
                            } else if ("property2".equals(columnName)) {
                                moveDtl.setProperty2(cursor.getString(i));
                            } else if ("property3".equals(columnName)) {
                                moveDtl.setProperty3(cursor.getString(i));
                            } else if ("header_image_url".equals(columnName)) {
                                if (!cursor.isNull(i)) {
                                    // The stored path is made absolute by prefixing
                                    // Urls.SCHEME_AUTHORITY; a null path leaves the field unset.
                                    moveDtl.setHeaderImageUrl(Urls.SCHEME_AUTHORITY + cursor.getString(i));
                                }
                            } else if ("enable_multi_unit".equals(columnName)) {
                                if (!cursor.isNull(i)) {
                                    moveDtl.setEnableMultiUnit(TypeUtils.toBoolean(cursor.getInt(i)));
                                }
                            } else if ("unit".equals(columnName)) {
                                moveDtl.setUnit(cursor.getString(i));
                            } else if ("lu_qty".equals(columnName)) {
                                if (!cursor.isNull(i)) {
                                    moveDtl.setLuQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("lu_unit".equals(columnName)) {
                                moveDtl.setLuUnit(cursor.getString(i));
                            } else if ("mid_qty".equals(columnName)) {
                                if (!cursor.isNull(i)) {
                                    moveDtl.setMidQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("mid_unit".equals(columnName)) {
                                moveDtl.setMidUnit(cursor.getString(i));
                            } else if ("available_period".equals(columnName)) {
                                if (!cursor.isNull(i)) {
                                    moveDtl.setAvailablePeriod(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("production_date".equals(columnName)) {
                                moveDtl.setProductionDate(cursor.getString(i));
                            } else if ("remark".equals(columnName)) {
                                moveDtl.setRemark(cursor.getString(i));
                            }
                        }
                        moveDtls.add(moveDtl);
                    }
                } else {
                    // An immutable empty list; with no lines the folding step below has nothing to
                    // do.
                    moveDtls = Collections.emptyList();
                }
            } catch (RuntimeException e) {
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }
        }

        // Folding stays on unless the caller asked for the print check and the stored setting is
        // present and reads false.
        boolean canPrintPackagePromotion = true;
        if (printPackagePromotion) {
            Setting setting = getSettingDao().find(Setting.Code.canPrintPackagePromotion);
            if (setting != null && setting.getValue() != null) {
                canPrintPackagePromotion = setting.getBooleanValue(true);
            }
        }
        // Lines without a package promotion are copied in their original order. For each promotion
        // id, only its first line produces output: a synthetic line placed where that first line
        // was. Later lines with the same id are dropped.
        if (canPrintPackagePromotion && CollectionUtils.isNotEmpty(moveDtls)) {
            List<MoveDtlVo> newMoveDtls = new ArrayList<>();
            // Ids already handled. The id of a deleted promotion is never added here, so each
            // later line of that promotion looks it up again and is skipped again.
            List<String> tempPackagePromotions = new ArrayList<>();
            for (MoveDtlVo moveDtl : moveDtls) {
                if (StringUtils.isNotBlank(moveDtl.getPackagePromotion())) {

                    String packagePromotionId = moveDtl.getPackagePromotion();
                    if (!tempPackagePromotions.contains(packagePromotionId)) {
                        //查看兼容包信息
                        PackagePromotion packagePromotion = getPackagePromotionDao().find(packagePromotionId);
                        if (packagePromotion == null) {
                            continue;//被删除的兼容包不予处理
                        }

                        //查询兼容包ID对应的商品
                        List<GoodsVo> packagePromotionGoodsList = getGoodsDao().findPage(false, new FieldFilter[]{FieldFilter.eq("package_promotion", packagePromotionId, "g")}, null, null);
                        if (CollectionUtils.isNotEmpty(packagePromotionGoodsList)) {
                            GoodsVo packageGoods = packagePromotionGoodsList.get(0);
                            MoveDtlVo temp = new MoveDtlVo();
                            temp.setMove(moveDtl.getMove());
                            temp.setGoods(packageGoods.getId());
                            temp.setPackagePromotion(packagePromotionId);
                            temp.setPackageQty(moveDtl.getPackageQty());
                            // The package count becomes the line quantity and the package money
                            // becomes its price, in the goods' large unit. For example, packageQty
                            // 2 and packageMoney 15 give moveMoney 30, and a null price counts as
                            // zero.
                            temp.setMoveQty(moveDtl.getPackageQty());
                            temp.setMovePrice(packagePromotion.getPackageMoney());
                            temp.setMoveUnit(packageGoods.getLuUnit());
                            temp.setMoveMoney(temp.getMoveQty().multiply(temp.getMovePrice() != null ? temp.getMovePrice() : BigDecimal.ZERO));
                            temp.setGoodsCode(packageGoods.getCode());
                            temp.setGoodsBarcode(packageGoods.getBarcode());
                            temp.setGoodsName(packageGoods.getName());
                            temp.setBrandName(packageGoods.getBrandName());
                            temp.setCategoryName(packageGoods.getCategoryName());
                            temp.setSpec(packageGoods.getSpec());
                            temp.setProperty1(packageGoods.getProperty1());
                            temp.setProperty2(packageGoods.getProperty2());
                            temp.setProperty3(packageGoods.getProperty3());
                            newMoveDtls.add(temp);
                        }
                        tempPackagePromotions.add(packagePromotionId);
                    }
                } else {
                    newMoveDtls.add(moveDtl);
                }
            }
            // The folded list replaces the loaded one, and the original component lines are not
            // returned.
            moveDtls = newMoveDtls;
        }

        return moveDtls;
    }
    /**
     * Saves a {@link Move}
     * @param move Move
     * @throws DbException if a local system database access error occurs
     */
    public void save(Move move, List<MoveDtl> moveDtlsOfList) throws AlreadyExistsException, DbException, HttpException {
        // Only the header is checked. The detail list is iterated directly, so callers must pass a
        // non-null list.
        checkNotNull(move, "Move is empty.");

        //拆分兼容包
        List<MoveDtl> moveDtls = new ArrayList<>();
        // A line with a package promotion is replaced by one line per component of that promotion,
        // and a promotion without components adds nothing, so its line disappears. For example, 2
        // packages of a promotion whose component is 3 units at price 4 give a line with moveQty
        // 6, packageQty 2 and price 4. Gift components get price 0.
        for (MoveDtl moveDtl : moveDtlsOfList) {
            if (StringUtils.isNotBlank(moveDtl.getPackagePromotion())) {
                List<PackagePromotionGoodsDtlVo> packagePromotionGoodsDtlList = getPackagePromotionDao().findPackagePromotionGoodsDtlList(moveDtl.getPackagePromotion());
                if (CollectionUtils.isNotEmpty(packagePromotionGoodsDtlList)) {
                    for (PackagePromotionGoodsDtlVo dtl : packagePromotionGoodsDtlList) {
                        MoveDtl temp = new MoveDtl();
                        temp.setGoods(dtl.getGoods());
                        temp.setPackagePromotion(moveDtl.getPackagePromotion());
                        temp.setPackageQty(moveDtl.getMoveQty());
                        temp.setMoveUnit(dtl.getUnit());
                        if (!dtl.getIsGift()) {
                            temp.setMovePrice(dtl.getPrice());
                        } else {
                            temp.setMovePrice(BigDecimal.ZERO);//赠品销售价为0
                        }
                        // Component quantity per package times the number of packages ordered on
                        // the original line.
                        temp.setMoveQty(dtl.getQty().multiply(moveDtl.getMoveQty()));
                        moveDtls.add(temp);
                    }
                }
            } else {
                moveDtls.add(moveDtl);
            }
        }

        // One timestamp is shared by the header, every detail and the signature image, and it also
        // becomes the move date.
        Date now = DateUtils.now();

        String id = UUIDUtils.generate();
        move.setId(id);
        move.setIsDeleted(false);
        move.setCreateDateAndEditDate(now);
        // 创建人及编辑人是登录的制单人
        move.setCreatorAndEditor(PrincipalUtils.getName(context));
        move.setEnterprise(PrincipalUtils.getEnterpriseId(context));

        // GenerateCodeUtils is called with table biz_move, column operator and prefix S, and the
        // code it returns is stored as is.
        move.setCode(GenerateCodeUtils.generateCode(context, "biz_move", "operator", "S"));
        move.setMoveDate(now);
        // Every new move starts as created, with the logged-in user as both operator and handler,
        // overwriting whatever the caller set.
        move.setStatus(Move.Status.created);
        move.setOperator(PrincipalUtils.getId(context));
        move.setOperatorName(PrincipalUtils.getName(context));
        move.setHandlers(PrincipalUtils.getId(context));
        move.setHandlersName(PrincipalUtils.getName(context));
        // Empty remarks are stored as null.
        move.setRemark(TypeUtils.toNullIfEmpty(move.getRemark()));

        SQLiteDatabase database = null;
        try {
            database = getDb();
            // All inserts below, including the signature image, go through this one database
            // handle inside one transaction. The finally block ends it, so a failure before
            // setTransactionSuccessful leaves the transaction unmarked.
            database.beginTransaction();

            BigDecimal totalLuQty = BigDecimal.ZERO;
            BigDecimal totalMidQty = BigDecimal.ZERO;
            BigDecimal totalQty = BigDecimal.ZERO;
            BigDecimal totalMoney = BigDecimal.ZERO;
            //明细ID: UUID去掉末三位后拼接从100开始的序号
            String moveDtlId = UUIDUtils.generate();
            // Three trailing characters are cut off and replaced by a sequence number, so the
            // first detail ends in 100, the second in 101 and so on. All details of one move share
            // the prefix, and the suffix keeps them distinct. From the 901st detail on, the suffix
            // grows to four digits.
            moveDtlId = moveDtlId.substring(0, moveDtlId.length() - 3);
            int indexNum = 99;
            for (MoveDtl dtl : moveDtls) {
                indexNum++;
                dtl.setId(moveDtlId + String.valueOf(indexNum));
                dtl.setIsDeleted(false);
                dtl.setCreateDateAndEditDate(now);
                dtl.setCreatorAndEditor(move.getCreator());
                dtl.setEnterprise(move.getEnterprise());
                dtl.setMove(move.getId());
                // Price defaults to zero before money is computed, so moveMoney is always price
                // times quantity; for example, 4 times 6 gives 24. This must run before
                // applyGoodsUnits, which divides moveMoney by the base quantity.
                dtl.setMovePrice((dtl.getMovePrice() != null ? dtl.getMovePrice() : BigDecimal.ZERO));
                dtl.setMoveMoney(dtl.getMovePrice().multiply(dtl.getMoveQty()));
                dtl.setPackagePromotion(TypeUtils.toNullIfEmpty(dtl.getPackagePromotion()));
                dtl.setProductionDate(TypeUtils.toNullIfEmpty(dtl.getProductionDate()));
                dtl.setRemark(TypeUtils.toNullIfEmpty(dtl.getRemark()));

                // Fills unit, qty and price in base units for the insert below, reading the goods
                // row by id on its own.
                applyGoodsUnits(dtl);

                //总金额
                totalMoney = totalMoney.add((dtl.getMoveMoney() != null ? dtl.getMoveMoney() : BigDecimal.ZERO));

                //累加配送单主的总件数，中包件数，小包件数，总金额
                GoodsVo goodsVo = getGoodsDao().find(dtl.getGoods());
                // The goods row must exist and carry a sale mode, since both are dereferenced
                // here.
                Goods.SaleMode saleMode = goodsVo.getSaleMode();
                String tempGoodsUnit = goodsVo.getUnit();
                String tempGoodsMidUnit = goodsVo.getMidUnit();
                String tempGoodsLuUnit = goodsVo.getLuUnit();
                // Multi-unit goods add the quantity to each total whose unit name equals the
                // line's unit; for example, 5 of the large unit adds 5 to totalLuQty. Single-unit
                // goods go by sale mode: entire sales count toward the large-unit total,
                // spare-parts sales toward the base total, and other modes add to neither.
                if (saleMode.equals(Goods.SaleMode.bulkSales) || saleMode.equals(Goods.SaleMode.threeUnitSales) || goodsVo.getEnableMultiUnit()) {
                    if (StringUtils.isNotBlank(tempGoodsUnit) && StringUtils.equals(tempGoodsUnit, dtl.getMoveUnit())) {
                        totalQty = totalQty.add((dtl.getMoveQty() != null ? dtl.getMoveQty() : BigDecimal.ZERO));
                    }
                    if (StringUtils.isNotBlank(tempGoodsMidUnit) && StringUtils.equals(tempGoodsMidUnit, dtl.getMoveUnit()))
                        totalMidQty = totalMidQty.add((dtl.getMoveQty() != null ? dtl.getMoveQty() : BigDecimal.ZERO));
                    if (StringUtils.isNotBlank(tempGoodsLuUnit) && StringUtils.equals(tempGoodsLuUnit, dtl.getMoveUnit())) {
                        totalLuQty = totalLuQty.add((dtl.getMoveQty() != null ? dtl.getMoveQty() : BigDecimal.ZERO));
                    }
                } else {
                    if (saleMode.equals(Goods.SaleMode.entireSales))
                        totalLuQty = totalLuQty.add((dtl.getMoveQty() != null ? dtl.getMoveQty() : BigDecimal.ZERO));
                    if (saleMode.equals(Goods.SaleMode.sparePartsSales))
                        totalQty = totalQty.add((dtl.getMoveQty() != null ? dtl.getMoveQty() : BigDecimal.ZERO));
                }

                // Each detail is inserted as soon as it is complete, while the header insert waits
                // until after the loop because it needs the totals. The row stores both the
                // move-unit figures and the base-unit figures from applyGoodsUnits, with the
                // initial version and is_pushed false.
                String sql = "insert into biz_move_dtl" +
                        " (" +
                        " id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise" +
                        ", move, goods" +
                        ", move_unit, move_qty, move_price, move_money" +
                        ", unit, qty, price" +
                        ", package_promotion, package_qty" +
                        ", production_date, remark" +
                        ") values (" +
                        " ?, ?, ?, ?, ?, ?, ?, ?, ?" +
                        ", ?, ?" +
                        ", ?, ?, ?, ?" +
                        ", ?, ?, ?" +
                        ", ?, ?" +
                        ", ?, ?" +
                        ")";
                Object[] parameters = new Object[] {
                        // id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise
                        dtl.getId(), TypeUtils.toInteger(dtl.getIsDeleted()), TypeUtils.toLong(now), TypeUtils.toLong(now), dtl.getCreator(), dtl.getEditor(), CommonAttributes.INITIAL_VERSION, CommonAttributes.FALSE, dtl.getEnterprise(),
                        dtl.getMove(), dtl.getGoods(),
                        dtl.getMoveUnit(), TypeUtils.toDouble(dtl.getMoveQty()) , TypeUtils.toDouble(dtl.getMovePrice(), null), TypeUtils.toDouble(dtl.getMoveMoney(), null),
                        dtl.getUnit(), TypeUtils.toDouble(dtl.getQty()), TypeUtils.toDouble(dtl.getPrice(), null),
                        dtl.getPackagePromotion(), TypeUtils.toDouble(dtl.getPackageQty(), null),
                        dtl.getProductionDate(), dtl.getRemark()
                };
                if(database instanceof SQLiteDatabase){
                    NBSSQLiteInstrumentation.execSQL(database, sql, parameters);
                }else {
                    database.execSQL(sql, parameters);
                }
            }

            // Totals are set only now, after every detail has been summed; with no lines they are
            // zero, not null.
            move.setTotalLuQty(totalLuQty);
            move.setTotalMidQty(totalMidQty);
            move.setTotalQty(totalQty);
            move.setTotalMoney(totalMoney);

            //签名图片
            if (StringUtils.isNotBlank(move.getSignatureImageUrl())) {
                Image image = new Image();
                String imageId = UUIDUtils.generate();
                image.setId(imageId);
                image.setIsDeleted(false);
                image.setCreateDateAndEditDate(now);
                image.setCreatorAndEditor(move.getCreator());
                image.setEnterprise(move.getEnterprise());
                image.setType(Image.Type.orderSignature);
                image.setBizId(move.getId());
                image.setSourceUrl(move.getSignatureImageUrl());
                getImageDao().save(database, image);
                move.setSignatureImage(imageId);
            }

            String sql = "insert into biz_move" +
                    " (" +
                    " id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise" +
                    ", warehouse_out, warehouse_in, code, status, move_date" +
                    ", total_lu_qty, total_mid_qty, total_qty, total_money" +
                    ", operator, operator_name, handlers, handlers_name" +
                    ", signature_image, signature_image_url, remark" +
                    ") values (" +
                    " ?, ?, ?, ?, ?, ?, ?, ?, ?" +
                    ", ?, ?, ?, ?, ?" +
                    ", ?, ?, ?, ?" +
                    ", ?, ?, ?, ?" +
                    ", ?, ?, ?" +
                    ")";
            // Values are flattened for SQLite: dates to longs, status to its string, booleans to
            // integers, and amounts to doubles, with a null amount kept as null.
            Object[] parameters = new Object[] {
                    // id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise
                    move.getId(), TypeUtils.toInteger(move.getIsDeleted()), TypeUtils.toLong(now), TypeUtils.toLong(now), move.getCreator(), move.getEditor(), CommonAttributes.INITIAL_VERSION, CommonAttributes.FALSE, move.getEnterprise(),
                    move.getWarehouseOut(), move.getWarehouseIn(), move.getCode(), TypeUtils.toString(move.getStatus()), TypeUtils.toLong(move.getMoveDate()),
                    TypeUtils.toDouble(move.getTotalLuQty(), null), TypeUtils.toDouble(move.getTotalMidQty(), null), TypeUtils.toDouble(move.getTotalQty(), null), TypeUtils.toDouble(move.getTotalMoney(), null),
                    move.getOperator(), move.getOperatorName(), move.getHandlers(), move.getHandlersName(),
                    move.getSignatureImage(), move.getSignatureImageUrl(), move.getRemark()
            };

            if(database instanceof SQLiteDatabase){
                NBSSQLiteInstrumentation.execSQL(database, sql, parameters);
            }else {
                database.execSQL(sql, parameters);
            }

            // Reached only when every insert succeeded, so only then is the transaction marked for
            // commit.
            database.setTransactionSuccessful();

        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            endTransaction(database);
        }
    }

    /**
     * 更新配送签单
     * @param move 配送签单
     * @param moveDtlsOfList 配送签单明细
     * @throws DbException
     * @throws HttpException
     * @throws UpdateDirtyDataException
     */
    public void update(Move move, List<MoveDtl> moveDtlsOfList) throws DbException, HttpException, UpdateDirtyDataException, OnhandNumException {
        // Works only against the remote service; nothing is written to the local tables. Empty
        // remarks on the header and details become null before serialization.
        checkNotNull(move, "Move is empty.");
        move.setRemark(TypeUtils.toNullIfEmpty(move.getRemark()));
        // A null or empty detail list skips this loop but is still serialized and sent.
        if(moveDtlsOfList != null && !moveDtlsOfList.isEmpty()){
            for(MoveDtl dtl : moveDtlsOfList){
                dtl.setRemark(TypeUtils.toNullIfEmpty(dtl.getRemark()));
            }
        }

        //原配送单签名图片路径
        String signatureImageUrl = find(true, move.getId()).getSignatureImageUrl();

        //判断签名图片是否更改
        boolean isChanged = false;
        // The image counts as changed only when the new path is non-blank and the stored one is
        // blank or different. For example, stored a.png with new a.png sends no file, while stored
        // blank with new a.png sends it. A blank new path never marks a change.
        if (StringUtils.isNotBlank(move.getSignatureImageUrl())) { //新的签名图片路径不为空
            if (StringUtils.isNotBlank(signatureImageUrl)) { //原签名图片路径不为空
                if (!StringUtils.equals(move.getSignatureImageUrl(), signatureImageUrl)) {
                    isChanged = true;
                }
            } else {
                isChanged = true;
            }
        }

        final String method = String.format(Urls.MOVE_UPDATE_URL, move.getId());
        final String mediaType = "application/vnd.ykx.move-v1+json";
        RequestParams params = new RequestParams();
        // Header and details travel as two JSON body parameters, next to the optional image file.
        String moveJson = JSONUtils.toJSONString(move);
        String moveDtlsJson = JSONUtils.toJSONString(moveDtlsOfList);
        params.addBodyParameter("moveJson", moveJson);
        params.addBodyParameter("moveDtlsJson", moveDtlsJson);
        // The file is attached only if it exists and is readable on the device; otherwise the
        // update is sent without an image.
        if (isChanged && StringUtils.isNotBlank(move.getSignatureImageUrl())) { //新的签名图片有改变 && 新签名图片存在
            File file = new File(move.getSignatureImageUrl());
            if (file.exists() && file.canRead()) {
                params.addBodyParameter("signatureImage", file);
            }
        }
        // POSTs to the update URL built from the move id; the extracted response content is
        // discarded.
        extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, method, mediaType, params));
    }

    /**
     * 删除配送签单
     * @param id
     * @throws DbException
     * @throws HttpException
     * @throws UpdateDirtyDataException
     */
    public void delete(String id) throws DbException, HttpException, UpdateDirtyDataException {
        // Deletion is delegated to BaseDao.delete2 with the move delete URL, and this method
        // touches no local row.
        checkNotEmpty(id, "ID is empty.");

        final String method = Urls.MOVE_DELETE_URL;
        final String mediaType = "application/vnd.ykx.move-v1+json";

        delete2(method, mediaType, id);
    }

    /**
     *确认配送签单
     * @param id
     * @throws DbException
     * @throws HttpException
     * @throws UpdateDirtyDataException
     * @throws OnhandNumException
     */
    public void confirm(String id) throws DbException, HttpException, UpdateDirtyDataException, OnhandNumException {
        // Confirmation happens remotely with a PUT to the URL formatted with the id, and the local
        // tables are not changed here.
        checkNotEmpty(id, "ID is empty.");

        final String method = String.format(Urls.MOVE_CONFIRM_URL, id);
        final String mediaType = "application/vnd.ykx.move-v1+json";

        extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, method, mediaType));
    }

    /**
     * Maps a filter group name to its selectable choices. The result is never null: an unknown
     * name, or a handlers query that finds no users, gives an empty list.
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String paramterName) throws DbException, HttpException {
        List<FieldFilterParameter> fieldFilterParameters;

        switch (paramterName) {
            case "handlers":
                // Handler choices come from one page of up to 1000 enterprise users, selected and
                // sorted with EnterpriseUserDao.incumbencyFilters and nameAscOrders.
                Pageable pageable = new Pageable(0);
                pageable.setRows(1000);

                List<EnterpriseUserVo> enterpriseUserVos = getEnterpriseUserDao().findPage(EnterpriseUserDao.incumbencyFilters, EnterpriseUserDao.nameAscOrders, pageable);
                if (CollectionUtils.isNotEmpty(enterpriseUserVos)) {
                    fieldFilterParameters = new ArrayList<>(enterpriseUserVos.size());
                    for (EnterpriseUserVo enterpriseUserVo : enterpriseUserVos) {
                        // Each user becomes an equality filter on handlers by user id, labelled
                        // with the user's name.
                        fieldFilterParameters.add(new FieldFilterParameter("handlers", null, enterpriseUserVo.getName(), FieldFilter.eq("handlers", enterpriseUserVo.getId())));
                    }
                } else {
                    fieldFilterParameters = null;
                }
                break;
            case "move_date":
                // The static lists are returned shared, not copied.
                fieldFilterParameters = moveDateFilterParameters;
                break;
            case "status":
                fieldFilterParameters = statusFilterParameters;
                break;
            default:
                fieldFilterParameters = null;
                break;
        }

        return fieldFilterParameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
    }

    /**
     * Sets the line's base unit, quantity and price from its move unit. A large-unit line under
     * bulk or three-unit sales, or a mid-unit line under three-unit sales with a mid quantity, is
     * multiplied out, and its price is derived from moveMoney, which therefore must already be
     * set. Every other line keeps its move unit and quantity, with a null price becoming zero. For
     * example, 2 mid units of 6 with money 30 become qty 12.00 and price 2.5000000000.
     */
    private void applyGoodsUnits(MoveDtl moveDtl) throws DbException {
        // Reads the goods by id; the row must exist and carry a sale mode for the branches below.
        GoodsVo goods = getGoodsDao().find(moveDtl.getGoods());
        goods.getEnableMultiUnit();
        Goods.SaleMode saleMode = goods.getSaleMode();
        String moveUnit = moveDtl.getMoveUnit();
        BigDecimal moveQty = moveDtl.getMoveQty();

        String unit = goods.getUnit();
        String midUnit = goods.getMidUnit();
        String luUnit = goods.getLuUnit();
        BigDecimal midQty = goods.getMidQty();
        BigDecimal luQty = goods.getLuQty() != null ? goods.getLuQty() : BigDecimal.ONE;

        // The large-unit test comes first, so if the large and mid unit names are equal, the line
        // is converted with luQty.
        if ((saleMode.equals(Goods.SaleMode.bulkSales) || saleMode.equals(Goods.SaleMode.threeUnitSales))
                && luUnit != null && StringUtils.equals(luUnit, moveUnit)) {
            moveDtl.setUnit(unit);
            // Converts a large-unit line to base units. For example, 3 cases × 24 per case =
            // 72.00, and move money 144 / 72 gives a price of 2.0000000000. The product is rounded
            // half up to two decimals. A null luQty counts as 1; a zero luQty fails in the divide.
            moveDtl.setQty(moveQty.multiply(luQty).setScale(2, BigDecimal.ROUND_HALF_UP));
            moveDtl.setPrice(moveDtl.getMoveMoney().divide(moveDtl.getQty(), 10, BigDecimal.ROUND_HALF_UP));
        } else if (saleMode.equals(Goods.SaleMode.threeUnitSales) && midUnit != null && midQty != null
                && StringUtils.equals(midUnit, moveUnit)) {
            moveDtl.setUnit(unit);
            // midQty is non-null here by the check above; a zero midQty fails in the divide that
            // follows.
            moveDtl.setQty(moveQty.multiply(midQty).setScale(2, BigDecimal.ROUND_HALF_UP));
            moveDtl.setPrice(moveDtl.getMoveMoney().divide(moveDtl.getQty(), 10, BigDecimal.ROUND_HALF_UP));
        } else {
            moveDtl.setUnit(moveUnit);
            moveDtl.setQty(moveQty);
            moveDtl.setPrice((moveDtl.getMovePrice() != null ? moveDtl.getMovePrice() : BigDecimal.ZERO));
        }
    }

    /**
     * Each getter creates its DAO through DaoUtils.getInstance with this DAO's context on the
     * first call and returns the cached instance afterwards.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null) {
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        }

        return enterpriseUserDao;
    }

    private GoodsDao getGoodsDao() {
        if (goodsDao == null) {
            goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
        }

        return goodsDao;
    }

    private PackagePromotionDao getPackagePromotionDao() {
        if (packagePromotionDao == null) {
            packagePromotionDao = DaoUtils.getInstance(context, PackagePromotionDao.class);
        }

        return packagePromotionDao;
    }

    private SettingDao getSettingDao() {
        if (settingDao == null) {
            settingDao = DaoUtils.getInstance(context, SettingDao.class);
        }

        return settingDao;
    }

    /**
     * Used only by save, which hands the returned DAO the database of its open transaction.
     */
    private ImageDao getImageDao() {
        if (imageDao == null) {
            imageDao = DaoUtils.getInstance(context, ImageDao.class);
        }

        return imageDao;
    }
}
