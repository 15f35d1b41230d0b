/*
 * Reads, lists and records customer receipts, either from the local SQLite tables or from the
 * server, depending on a remote flag. Local reads map cursor columns by name into ReceiptVo
 * objects, and the filter helpers turn list field names into FieldFilterParameter choices.
 * Recording a receipt takes one of two paths. The boss path posts a ReceiptVo plus order, fee,
 * pre-receipt and location JSON. The sync path has fillSyncParams build SyncRecords for the
 * receipt, customer, orders, order-receipt links and location, posts them, stamps the returned
 * versions and writes them locally. Both paths recompute receipt money and reject amount lists
 * whose two-place totals do not match, and dependent DAOs and synchronizers are created lazily and
 * kept in fields.
 */
package ue.core.biz.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Receipt;
import ue.core.biz.vo.ReceiptVo;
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
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.util.UUIDUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.DbException;
import ue.core.exception.SyncException;
import ue.core.exception.UpdateDirtyDataException;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.synchronizer.CustomerSynchronizer;
import ue.core.sync.synchronizer.OrderSynchronizer;
import ue.core.sync.vo.AppPushResult;
import ue.core.sync.vo.AppSync;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;

/**
 * Relies on context, getDb, closeCursor, getObject, getList, extractContent, checkNotEmpty and
 * throwDbException from BaseDao. Its only instance state is the four lazily created collaborators
 * below.
 */
@NBSInstrumented
public final class ReceiptDao extends BaseDao {

    /**
     * Filter field names for a boss view. Each name is a case in getFieldFilterParameters, and
     * salesman appears only in this list.
     */
    public static final List<String> fieldFilterParameterNamesForBoss = Arrays.asList("salesman",
            "customer_name", "receipt_date", "receipt_type", "status");
    /**
     * Names for one customer's receipt list, so customer_name is left out. Every entry maps to a
     * case in getFieldFilterParameters.
     */
    public static final List<String> customerReceiptFieldFilterParameterNames = Arrays.asList(
            "receipt_date", "receipt_type", "status");
    /**
     * Names for a non-boss list: the boss list without salesman.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("customer_name",
            "receipt_date", "receipt_type", "status");

    /**
     * These collaborators stay null until their getter at the bottom first runs, so code here
     * reads them only through those getters.
     */
    private EnterpriseUserDao enterpriseUserDao;
    private CustomerSynchronizer customerSynchronizer;
    private CustomerDao customerDao;
    private OrderSynchronizer orderSynchronizer;

    /**
     * Fixed date-range options: begin_date gives a >= filter and end_date a <= filter on
     * r.receipt_date, both built here with the value 0. getFieldFilterParameters returns this same
     * list instance to every caller asking for receipt_date.
     */
    private static final List<FieldFilterParameter> dateFilterParameters = Arrays.asList(
            new FieldFilterParameter("receipt_date", "begin_date", null, FieldFilter.ge("receipt_date", 0, "r")),
            new FieldFilterParameter("receipt_date", "end_date", null, FieldFilter.le("receipt_date", 0, "r")));

    /**
     * Fixed status options matching r.status to created or finished. Like the date list, one
     * shared instance is returned for every status lookup.
     */
    private static final List<FieldFilterParameter> statusFilterParameters = Arrays.asList(
            new FieldFilterParameter("status", "created_receipt", null,
                    FieldFilter.eq("status", Receipt.Status.created, "r")),
            new FieldFilterParameter("status", "finished_receipt", null,
                    FieldFilter.eq("status", Receipt.Status.finished, "r")));



    /**
     * Loads one receipt by id, either as JSON from the server or from the local join of
     * biz_receipt and bas_customer. checkNotEmpty rejects an empty id before either path. Returns
     * null when no live local row matches.
     */
    public ReceiptVo find(Boolean remote, String id) throws DbException, HttpException {
        checkNotEmpty(id, "ID is empty.");

        // Remote path: the server object is fetched by id with the receipt media type, and no
        // local lookup happens.
        if (remote) {
            return getObject(Urls.RECEIPT_FIND_URL, "application/vnd.ykx.receipt-v1+json",
                    id, ReceiptVo.class);
        }

        // vo stays null unless the query returns a row, which is how callers tell a missing
        // receipt apart.
        ReceiptVo vo = null;
        Cursor c = null;
        try {
            final SQLiteDatabase db = getDb();
            final String[] args = new String[]{id};
            // The left join keeps receipts whose customer is missing or soft-deleted. Such rows
            // come back with a null customer_name instead of being dropped.
            String sql = "select r.id, r.customer, r.code, r.status, " +
                    "r.receipt_date, r.receipt_bills, r.receipt_money, r.receivable_money, " +
                    "r.fee_money, r.discount_money, r.pre_receipt_money, " +
                    "r.type, r.operator_name, r.account, r.account_money, " +
                    "r.wechat_pay_account, r.wechat_pay_money, r.alipay_account, " +
                    "r.alipay_money, " +
                    "r.remark, " +
                    "c.name customer_name from biz_receipt r " +
                    "left join bas_customer c on r.customer = c.id and c.is_deleted = 0 ";
            sql += "where r.id = ? ";
            // Soft-deleted receipts are excluded, and limit 1 means at most one row can be mapped
            // below.
            sql += "and r.is_deleted = 0 limit 1";

            // The id is bound through args rather than concatenated into the SQL text.
            c = NBSSQLiteInstrumentation.rawQuery(db, sql, args);

            if (c != null && c.getCount() > 0) {
                vo = new ReceiptVo();
                // Only the first row is read. Columns are matched by name, not position, so
                // reordering the select list is harmless, but a new column needs both a select
                // entry and a branch here.
                if (c.moveToNext()) {
                    String name;
                    int columnCount = c.getColumnCount();
                    for (int i = 0; i < columnCount; i++) {
                        name = c.getColumnName(i);
                        if ("id".equals(name)) {
                            vo.setId(c.getString(i));
                        } else if ("customer".equals(name)) {
                            vo.setCustomer(c.getString(i));
                        } else if ("code".equals(name)) {
                            vo.setCode(c.getString(i));
                        } else if ("status".equals(name)) {
                            // The stored text is turned back into a Receipt.Status through
                            // TypeUtils.toEnum.
                            vo.setStatus(TypeUtils.toEnum(c.getString(i), Receipt.Status.class));
                        } else if ("receipt_date".equals(name)) {
                            // receipt_date holds the long that fillSyncParams writes from
                            // DateUtils.nowMillis, read back with getLong and converted to a Date.
                            vo.setReceiptDate(TypeUtils.toDate(c.getLong(i)));
                        } else if ("receipt_bills".equals(name)) {
                            vo.setReceiptBills(c.getInt(i));
                        } else if ("receipt_money".equals(name)) {
                            // Money columns are read as double and then converted to BigDecimal,
                            // so they carry double precision rather than exact decimal text.
                            vo.setReceiptMoney(TypeUtils.toBigDecimal(c.getDouble(i)));
                        } else if ("receivable_money".equals(name)) {
                            vo.setReceivableMoney(TypeUtils.toBigDecimal(c.getDouble(i)));
                        } else if ("fee_money".equals(name)) {
                            vo.setFeeMoney(TypeUtils.toBigDecimal(c.getDouble(i)));
                        } else if ("pre_receipt_money".equals(name)) {
                            vo.setPreReceiptMoney(TypeUtils.toBigDecimal(c.getDouble(i)));
                        } else if ("discount_money".equals(name)) {
                            vo.setDiscountMoney(TypeUtils.toBigDecimal(c.getDouble(i)));
                        } else if ("type".equals(name)) {
                            vo.setType(c.getString(i));
                        } else if ("operator_name".equals(name)) {
                            vo.setOperatorName(c.getString(i));
                        } else if ("account".equals(name)) {
                            vo.setAccount(c.getString(i));
                        } else if ("account_money".equals(name)) {
                            // The three payment-account amounts are skipped when the column is
                            // NULL. In that case the vo keeps its default instead of receiving a
                            // converted number.
                            if (!c.isNull(i)) {
                                vo.setAccountMoney(TypeUtils.toBigDecimal(c.getDouble(i)));
                            }
                        } else if ("wechat_pay_account".equals(name)) {
                            vo.setWechatPayAccount(c.getString(i));
                        } else if ("wechat_pay_money".equals(name)) {
                            if (!c.isNull(i)) {
                                vo.setWechatPayMoney(TypeUtils.toBigDecimal(c.getDouble(i)));
                            }
                        } else if ("alipay_account".equals(name)) {
                            vo.setAlipayAccount(c.getString(i));
                        } else if ("alipay_money".equals(name)) {
                            if (!c.isNull(i)) {
                                vo.setAlipayMoney(TypeUtils.toBigDecimal(c.getDouble(i)));
                            }
                        } else if ("customer_name".equals(name)) {
                            vo.setCustomerName(c.getString(i));
                        } else if ("remark".equals(name)) {
                            vo.setRemark(c.getString(i));
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(c);
        }

        return vo;
    }


    /**
     * Lists one page of receipts, either remotely through the paging endpoint or locally. The
     * local path appends the where, order and limit clause that SQLUtils builds from filters,
     * orders and pageable, joined with and.
     */
    public List<ReceiptVo> findPage(Boolean remote, FieldFilter[] filters, FieldOrder[] orders,
                                    Pageable pageable) throws DbException, HttpException {
        if (remote) {
            return getList(Urls.RECEIPT_FIND_PAGE_URL, Urls.RECEIPT_FIND_PAGE_VERSION,
                    filters, orders, pageable, ReceiptVo.class);
        }

        final SQLClause sqlClause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and,
                filters, orders, pageable);
        // Selects fewer columns than find: pre-receipt money, payment accounts and remark are not
        // loaded for list rows.
        String sql = "select r.id, r.customer, r.code, r.status, " +
                "r.receipt_date, r.receipt_bills, r.receipt_money, r.receivable_money, " +
                "r.fee_money, r.discount_money, " +
                "r.type, r.operator_name, " +
                "c.name customer_name from biz_receipt r " +
                "left join bas_customer c on r.customer = c.id and c.is_deleted = 0 ";
        // The clause's string form is concatenated right after the soft-delete condition. Its
        // placeholders are bound from getParameters in the same order.
        sql += "where r.is_deleted = 0" + sqlClause;

        Cursor c = null;
        List<ReceiptVo> list;
        try {
            final SQLiteDatabase db = getDb();
            final String[] args = sqlClause.getParameters();
            c = NBSSQLiteInstrumentation.rawQuery(db, sql, args);

            // Both a null cursor and zero rows lead to the empty-list branch.
            if (c != null && c.getCount() > 0) {
                String name;
                // The list is sized to the row count, and each row becomes a new ReceiptVo filled
                // by the same name-based dispatch as find.
                list = new ArrayList<>(c.getCount());

                while (c.moveToNext()) {
                    ReceiptVo vo = new ReceiptVo();
                    int columnCount = c.getColumnCount();
                    for (int i = 0; i < columnCount; i++) {
                        name = c.getColumnName(i);
                        if ("id".equals(name)) {
                            vo.setId(c.getString(i));
                        } else if ("customer".equals(name)) {
                            vo.setCustomer(c.getString(i));
                        } else if ("code".equals(name)) {
                            vo.setCode(c.getString(i));
                        } else if ("status".equals(name)) {
                            vo.setStatus(TypeUtils.toEnum(c.getString(i), Receipt.Status.class));
                        } else if ("receipt_date".equals(name)) {
                            vo.setReceiptDate(TypeUtils.toDate(c.getLong(i)));
                        } else if ("receipt_bills".equals(name)) {
                            vo.setReceiptBills(c.getInt(i));
                        } else if ("receipt_money".equals(name)) {
                            vo.setReceiptMoney(TypeUtils.toBigDecimal(c.getDouble(i)));
                        } else if ("receivable_money".equals(name)) {
                            vo.setReceivableMoney(TypeUtils.toBigDecimal(c.getDouble(i)));
                        } else if ("fee_money".equals(name)) {
                            vo.setFeeMoney(TypeUtils.toBigDecimal(c.getDouble(i)));
                        } else if ("discount_money".equals(name)) {
                            vo.setDiscountMoney(TypeUtils.toBigDecimal(c.getDouble(i)));
                        } else if ("type".equals(name)) {
                            vo.setType(c.getString(i));
                        } else if ("operator_name".equals(name)) {
                            vo.setOperatorName(c.getString(i));
                        } else if ("customer_name".equals(name)) {
                            vo.setCustomerName(c.getString(i));
                        }
                    }
                    list.add(vo);
                }
            } else {
                // No rows gives an immutable empty list, never null, so callers must not add to
                // the result.
                list = Collections.emptyList();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(c);
        }


        return list;
    }


    /**
     * Returns the distinct receipt type labels. Remotely, the server's JSON array is parsed.
     * Locally, types are grouped and ordered by how many live receipts use each, most frequent
     * first.
     */
    public List<String> findTypeList(Boolean remote) throws DbException, HttpException {
        if (remote) {
            HttpRequest.HttpMethod httpMethod = HttpRequest.HttpMethod.GET;
            String url = Urls.RECEIPT_TYPE_FIND_PAGE_URL;
            String mediaType = "application/vnd.ykx.receipt-v1+json";

            String json = extractContent(HttpUtils.sendSyncReturnMessage(context, httpMethod, url, mediaType));
            return JSONUtils.parseArray(json, String.class);
        }

        // Stays null when the local query returns no rows, unlike findPage, which returns an empty
        // list.
        List<String> list = null;
        Cursor c = null;
        try {
            final SQLiteDatabase db = getDb();
            // Example: with type A on three receipts and type B on one, the result is A then B.
            // NULL types are excluded by the SQL, and blank text is dropped in the loop below.
            String sql = "select type from biz_receipt where is_deleted = 0 and type is not null group by type order by count(1) desc";
            c = NBSSQLiteInstrumentation.rawQuery(db, sql, null);

            if (c != null && c.getCount() > 0) {
                list = new ArrayList<>(c.getCount());

                while (c.moveToNext()) {
                    String type = c.getString(0);
                    if (StringUtils.isNotBlank(type)) {
                        list.add(type);
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(c);
        }

        return list;
    }



    /**
     * Builds the selectable filter options for one field name. Unknown names and empty lookups
     * give an empty list, never null. fieldName must be non-null, since switching on a null String
     * throws NullPointerException.
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName)
            throws DbException, HttpException {
        List<FieldFilterParameter> list = null;

        switch (fieldName) {
            case "customer_name":
                // Customer options come from CustomerDao and are built against the r alias that
                // the receipt queries use.
                list = getCustomerDao().findCustomerFieldFilterParameters(fieldName, "r");
                break;
            case "receipt_date":
                list = dateFilterParameters;
                break;
            case "status":
                list = statusFilterParameters;
                break;
            case "receipt_type":
                // Type options always come from the server, whatever mode the list itself runs in.
                // Each type becomes an equality filter on r.type, labelled with the type text.
                List<String> types = findTypeList(true);
                if (CollectionUtils.isNotEmpty(types)) {
                    list = new ArrayList<>(types.size());
                    for (String type : types) {
                        list.add(new FieldFilterParameter(fieldName, null, type,
                                FieldFilter.eq("type", type, "r")));
                    }
                }
                break;
            case "salesman":
                // Salesmen are listed with EnterpriseUserDao's salesman filters, in name order,
                // without paging. Each option shows the user's name but filters r.operator by the
                // user's id.
                List<EnterpriseUserVo> salesMans = getEnterpriseUserDao()
                        .findPage(EnterpriseUserDao.salesmanFilters,
                                EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(salesMans)) {
                    list = new ArrayList<>(salesMans.size());
                    for (EnterpriseUserVo enterpriseUserVo : salesMans) {
                        list.add(new FieldFilterParameter(fieldName, null, enterpriseUserVo.getName(),
                                FieldFilter.eq("operator", enterpriseUserVo.getId(), "r")));
                    }
                }
                break;
            default:
                break;
        }

        // A null list, from an empty lookup or an unknown name, is replaced by an immutable empty
        // list.
        return list == null ? Collections.<FieldFilterParameter>emptyList() : list;
    }


    /**
     * Records a receipt. With remoteReceipt true, the boss path posts everything to the server and
     * changes nothing locally. Otherwise fillSyncParams builds the sync records and request, the
     * server is called, and the same records are written to the local database. The receiptMoney
     * argument is not passed to the boss path, and fillSyncParams replaces it with a recomputed
     * value.
     */
    public void receipt(Boolean remoteReceipt, String customerId,
                        List<Map<String, String>> orders,
                        List<Map<String, String>> preReceipts, List<String> feeIds, List<Map<String, String>> fees,
                        BigDecimal receiptMoney, BigDecimal receivableMoney, BigDecimal preReceiptMoney,
                        BigDecimal feeMoney, BigDecimal discountMoney, Date onlinePayDate,
                        String onlinePayType, Receipt.PayMode payMode, Map<String, String> accounts,
                        MapLocation location, String remark) throws DbException, HttpException, UpdateDirtyDataException {
        if (remoteReceipt) {
            submitBossReceipt(customerId, orders, preReceipts, fees, receivableMoney,
                    preReceiptMoney, feeMoney, discountMoney, onlinePayType, payMode, accounts,
                    location, remark);
        } else {
            RequestParams params = new RequestParams();
            // table is filled by fillSyncParams, keyed by table name. It is serialized into the
            // request and later applied to the local database, so both sides see the same records.
            final SyncTable table = new SyncTable(6);
            fillSyncParams(params, table, customerId, orders, preReceipts, feeIds, fees,
                    receiptMoney, receivableMoney, preReceiptMoney, feeMoney, discountMoney, onlinePayDate,
                    onlinePayType, payMode, accounts, location, remark);

            // The push result maps table names to the versions the server assigned to the pushed
            // records.
            final AppPushResult appPushResult = CoreSynchronizer.sync(context, HttpRequest.HttpMethod.POST,
                    Urls.RECEIPT_URL, "application/vnd.ykx.receipt-v1+json", params).getAppPushResult();

            // Each record is stamped with its table's returned version before the local write, so
            // local rows carry the server version. A null or empty result leaves INITIAL_VERSION
            // on every record.
            if (MapUtils.isNotEmpty(appPushResult)) {
                for (Map.Entry<String, List<SyncRecord>> entry : table.entrySet()) {
                    final Long version = appPushResult.get(entry.getKey());
                    for (SyncRecord record : entry.getValue()) {
                        record.cover("version", version);
                    }
                }
            }

            // Runs only after the server call, so the rows written locally include the versions
            // stamped above.
            CoreSynchronizer.updateLocalDbBySyncTable(context, table);
        }
    }

    /**
     * Starts an online-payment receipt. It builds the same sync payload as the offline path but
     * without accounts, posts it to the endpoint chosen by payMode, and returns the extracted
     * response content.
     */
    public String receiptByOnlinePay(String customerId,
                                     List<Map<String, String>> orders,
                                     List<Map<String, String>> preReceipts, List<String> feeIds, List<Map<String, String>> fees,
                                     BigDecimal receiptMoney, BigDecimal receivableMoney, BigDecimal preReceiptMoney,
                                     BigDecimal feeMoney, BigDecimal discountMoney, Date onlinePayDate,
                                     String onlinePayType, Receipt.PayMode payMode,
                                     MapLocation location, String remark) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // This table only feeds the request JSON; nothing in this method writes it to the local
        // database.
        final SyncTable table = new SyncTable(3);
        fillSyncParams(params, table, customerId, orders, preReceipts, feeIds, fees,
                receiptMoney, receivableMoney, preReceiptMoney, feeMoney, discountMoney, onlinePayDate,
                onlinePayType, payMode, null, location, remark);

        HttpRequest.HttpMethod httpMethod = HttpRequest.HttpMethod.POST;
        String url = null;
        String mediaType = null;
        // Only the alipay and wechatpay modes set url and mediaType; for any other mode both are
        // passed on as null.
        if (payMode == Receipt.PayMode.alipay) {
            url = Urls.ALIPAY_RECEIPT_URL;
            mediaType = "application/vnd.ykx.receipt-v1+json";
        } else if (payMode == Receipt.PayMode.wechatpay) {
            url = Urls.WECHATPAY_RECEIPT_URL;
            mediaType = "application/vnd.ykx.receipt-v1+json";
        }

        return extractContent(HttpUtils.sendSyncReturnMessage(context, httpMethod, url, mediaType, params));
    }

    /**
     * Builds every sync record for one receipt into table and adds the request body parameters to
     * params. Order, pre-receipt and fee amounts are checked against their totals, and the
     * customer's and each order's money fields are updated in memory. All checks and conversions
     * run before the first parameter is added, so a failed check leaves params untouched.
     */
    private void fillSyncParams(RequestParams params, SyncTable table, String customerId,
                                List<Map<String, String>> orders,
                                List<Map<String, String>> preReceipts, List<String> feeIds, List<Map<String, String>> fees,
                                BigDecimal receiptMoney, BigDecimal receivableMoney, BigDecimal preReceiptMoney,
                                BigDecimal feeMoney, BigDecimal discountMoney, Date onlinePayDate,
                                String onlinePayType, Receipt.PayMode payMode, Map<String, String> accounts,
                                MapLocation location, String remark) throws DbException,
            HttpException, UpdateDirtyDataException {
        // One timestamp is shared by every record's create, edit, receipt and location dates, so
        // all rows of one receipt agree.
        Long now = DateUtils.nowMillis();
        String userId = PrincipalUtils.getId(context);
        String userName = PrincipalUtils.getName(context);
        String enterpriseId = PrincipalUtils.getEnterpriseId(context);
        // The new receipt id links the receipt row, the detail rows, each order's receipt field,
        // the location source and the receiptId request parameter. The receiptMoney argument is
        // then replaced by receivable minus pre-receipt, fee and discount, each null counted as
        // zero; for example 100 - 20 - 5 - 3 gives 72.
        String receiptId = UUIDUtils.generate();

        // If receiptMoney not equals the value which was returned by client,
        // please update receipt value.
        receiptMoney = receivableMoney.subtract(preReceiptMoney == null ? BigDecimal.ZERO : preReceiptMoney)
                .subtract(feeMoney == null ? BigDecimal.ZERO : feeMoney).subtract(discountMoney == null ? BigDecimal.ZERO : discountMoney);

        // The configured biz_receipt field count only sizes the record; the stored keys are the
        // ones put below.
        String[] fields = TableFieldConfiguration.getFields("biz_receipt");
        SyncRecord receipt = new SyncRecord(fields.length);
        receipt.put("id", receiptId);
        receipt.put("is_deleted", CommonAttributes.FALSE);
        receipt.put("create_date", now);
        receipt.put("edit_date", now);
        receipt.put("creator", userName);
        receipt.put("editor", userName);
        receipt.put("version", CommonAttributes.INITIAL_VERSION);
        receipt.put("is_pushed", CommonAttributes.TRUE);
        receipt.put("enterprise", enterpriseId);
        receipt.put("customer", customerId);
        receipt.put("code", GenerateCodeUtils.generateCode(context, "biz_receipt",
                "operator", "S"));
        receipt.put("status", TypeUtils.toString(Receipt.Status.created));
        receipt.put("receipt_date", now);
        // receipt_bills counts the orders settled by this receipt, and is zero when none are
        // given.
        receipt.put("receipt_bills", CollectionUtils.isNotEmpty(orders) ? orders.size() : 0);
        receipt.put("receipt_money", receiptMoney);
        receipt.put("receivable_money", receivableMoney);
        receipt.put("fee_money", feeMoney);
        receipt.put("pre_receipt_money", preReceiptMoney);
        receipt.put("discount_money", discountMoney);
        receipt.put("type", onlinePayType);
        receipt.put("operator", userId);
        receipt.put("operator_name", userName);
        receipt.put("pay_mode", TypeUtils.toString(payMode));
        receipt.put("remark", remark);
        // Account values are copied as the raw strings from the map. With a null map these columns
        // are simply not put.
        if (accounts != null) {
            receipt.put("account", accounts.get("account"));
            receipt.put("account_money", accounts.get("accountMoney"));
            receipt.put("wechat_pay_account", accounts.get("wechatPayAccount"));
            receipt.put("wechat_pay_money", accounts.get("wechatPayMoney"));
            receipt.put("alipay_account", accounts.get("alipayAccount"));
            receipt.put("alipay_money", accounts.get("alipayMoney"));
        }

        // The customer row is loaded through its synchronizer so its balances can be reduced and
        // pushed together with the receipt. A missing customer stops the receipt through
        // throwDbException.
        SyncRecord customer = getCustomerSynchronizer().find(customerId);
        if (customer == null) {
            throwDbException("The customer does not exist.");
        }
        // Balances are reduced for the whole receipt: debt_bills drops by the order count, and
        // debt_money and receivable_money each drop by the full receivableMoney. For example,
        // debt_money 500 with receivableMoney 100 becomes 400, stored back as a double.
        customer.cover("last_receipt_date", now);
        customer.cover("debt_bills", TypeUtils.toInteger(customer.get("debt_bills")) - (CollectionUtils.isNotEmpty(orders) ? orders.size() : 0));
        customer.cover("debt_money",
                TypeUtils.toDouble(TypeUtils
                        .toBigDecimal(TypeUtils.toDouble(customer.get("debt_money")).doubleValue())
                        .subtract(receivableMoney)));
        customer.cover("receivable_money",
                TypeUtils.toDouble(TypeUtils
                        .toBigDecimal(TypeUtils.toDouble(customer.get("receivable_money")).doubleValue())
                        .subtract(receivableMoney)));

        List<SyncRecord> orderList = new ArrayList<>();
        List<SyncRecord> receiptDetailList = new ArrayList<>();

        // Each requested order is checked against its open balance, credited, and linked to the
        // receipt by a new biz_order_receipt row.
        if (CollectionUtils.isNotEmpty(orders)) {
            orderList = new ArrayList<>(orders.size());
            receiptDetailList = new ArrayList<>(orders.size());
            BigDecimal usedMoney = BigDecimal.ZERO;
            for (Map<String, String> map : orders) {
                SyncRecord order = getOrderSynchronizer().find(String.valueOf(map.get("id")));
                // Order and map values pass through String.valueOf before NumberUtils parses them,
                // so numeric and text values are handled alike.
                BigDecimal order_receipt_money = NumberUtils.toBigDecimal(String.valueOf(order.get("receipt_money")));
                BigDecimal order_receivable_money = NumberUtils.toBigDecimal(String.valueOf(order.get("receivable_money")));
                BigDecimal order_receipt = NumberUtils.toBigDecimal(String.valueOf(map.get("current_receipt_money")));

                // Open balance is receivable minus already received. Example: receivable 200 with
                // 150 received leaves 50, so a request of 60 fails the absolute-value comparison
                // and raises UpdateDirtyDataException. Stale local data therefore cannot credit an
                // order beyond its balance, and negative amounts are compared the same way.
                BigDecimal currentReceivableMoney = order_receivable_money.subtract(order_receipt_money);
                if (currentReceivableMoney.abs().compareTo(order_receipt.abs()) < 0) {
                    throw new UpdateDirtyDataException("您编辑的数据已被修改,请同步并刷新数据!");
                }

                // The order's received money grows by this receipt's amount, and the order is
                // pointed at this receipt's id.
                order.cover("receipt_money", TypeUtils.toDouble(NumberUtils.add(order_receipt_money, order_receipt)));
                order.cover("receipt", receiptId);
                // Only when exactly one order is settled are the receipt's pre-receipt, fee and
                // discount totals added onto that order, with fee going into the preferential
                // column. With several orders these totals stay on the receipt only. Missing order
                // values count as zero.
                if (orders.size() <= 1) {
                    BigDecimal pre_receipt_money = order.get("pre_receipt_money") != null ?
                            NumberUtils.toBigDecimal(String.valueOf(order.get("pre_receipt_money"))) : BigDecimal.ZERO;
                    BigDecimal discount_money = order.get("discount_money") != null ?
                            NumberUtils.toBigDecimal(String.valueOf(order.get("discount_money"))) : BigDecimal.ZERO;
                    BigDecimal preferential = order.get("preferential") != null ?
                            NumberUtils.toBigDecimal(String.valueOf(order.get("preferential"))) : BigDecimal.ZERO;

                    // 更新预收金额
                    // 更新折让
                    order.cover("pre_receipt_money", pre_receipt_money.add(preReceiptMoney == null ? BigDecimal.ZERO : preReceiptMoney));
                    order.cover("preferential", preferential.add(feeMoney == null ? BigDecimal.ZERO : feeMoney));
                    order.cover("discount_money", discount_money.add(discountMoney == null ? BigDecimal.ZERO : discountMoney));
                }

                orderList.add(order);

                // Each detail row records which order this receipt paid and how much, stored as a
                // double.
                String[] fieldsOrderReceipt = TableFieldConfiguration.getFields("biz_order_receipt");
                SyncRecord receiptDetail = new SyncRecord(fieldsOrderReceipt.length);
                receiptDetail.put("id", UUIDUtils.generate());
                receiptDetail.put("is_deleted", CommonAttributes.FALSE);
                receiptDetail.put("create_date", now);
                receiptDetail.put("edit_date", now);
                receiptDetail.put("creator", userName);
                receiptDetail.put("editor", userName);
                receiptDetail.put("version", CommonAttributes.INITIAL_VERSION);
                receiptDetail.put("is_pushed", CommonAttributes.TRUE);
                receiptDetail.put("enterprise", enterpriseId);
                receiptDetail.put("order", String.valueOf(map.get("id")));
                receiptDetail.put("receipt", receiptId);
                receiptDetail.put("current_receipt_money",
                        TypeUtils.toDouble(order_receipt));

                receiptDetailList.add(receiptDetail);

                // usedMoney sums the per-order amounts for the total check after the loop.
                usedMoney = usedMoney.add(order_receipt);
            }
            // The sum is rounded half-down to two places, and compareTo ignores scale. For
            // example, 33.333 + 33.333 + 33.334 = 100.000 becomes 100.00 and matches a
            // receivableMoney of 100, while a sum of 99.99 stops the receipt.
            if (usedMoney.setScale(2, BigDecimal.ROUND_HALF_DOWN).compareTo(receivableMoney) != 0) {
                throwDbException("receivableMoney.");
            }
        }

        // Pre-receipts are only validated and forwarded as JSON; no pre-receipt records are built
        // here.
        BigDecimal usedPreReceiptMoney = BigDecimal.ZERO;
        String preReceiptListJson = null;
        if (CollectionUtils.isNotEmpty(preReceipts)) {
            for (Map<String, String> map : preReceipts) {
                usedPreReceiptMoney = usedPreReceiptMoney.add(
                        NumberUtils.toBigDecimal(String.valueOf(map.get("current_pre_receipt_money"))));
            }
            // When entries are given, a null preReceiptMoney is rejected before the total is
            // compared.
            if (preReceiptMoney == null) {
                throwDbException("PreReceiptMoney.");
            }
            // The same two-place check as for orders applies: entries of 10.00 and 5.00 require a
            // preReceiptMoney of 15.
            if (usedPreReceiptMoney.setScale(2, BigDecimal.ROUND_HALF_DOWN).compareTo(preReceiptMoney) != 0) {
                throwDbException("PreReceiptMoney.");
            }
            preReceiptListJson = JSONUtils.toJSONString(preReceipts);
        }

        BigDecimal usedFeeMoney = BigDecimal.ZERO;
        String feeListJson = null;
        // Fees follow the same pattern: current_fee_money values are summed, matched against
        // feeMoney at two places, and forwarded as feeJson.
        if (CollectionUtils.isNotEmpty(fees)) {
            for (Map<String, String> map : fees) {
                usedFeeMoney = usedFeeMoney.add(NumberUtils.toBigDecimal(String.valueOf(map.get("current_fee_money"))));
            }
            if (feeMoney == null) {
                throwDbException("feeMoney is null.");
            }
            if (usedFeeMoney.setScale(2, BigDecimal.ROUND_HALF_DOWN).compareTo(feeMoney) != 0) {
                throwDbException("feeMoney.");
            }
            feeListJson = JSONUtils.toJSONString(fees);
        }

        SyncRecord recordMapLocation = null;
        // A location record is built only when both longitude and dimension are non-blank. It
        // refers back to the receipt through source_id and the receipt type.
        if (location != null &&
                StringUtils.isNotBlank(location.getLongitude()) &&
                StringUtils.isNotBlank(location.getDimension())) {
            String[] fieldsLocation = TableFieldConfiguration.getFields("biz_map_location");
            recordMapLocation = new SyncRecord(fieldsLocation.length);
            recordMapLocation.put("id", UUIDUtils.generate());
            recordMapLocation.put("is_deleted", CommonAttributes.FALSE);
            recordMapLocation.put("create_date", now);
            recordMapLocation.put("edit_date", now);
            recordMapLocation.put("creator", userName);
            recordMapLocation.put("editor", userName);
            recordMapLocation.put("version", CommonAttributes.INITIAL_VERSION);
            recordMapLocation.put("is_pushed", CommonAttributes.TRUE);
            recordMapLocation.put("enterprise", enterpriseId);
            recordMapLocation.put("record_date", now);
            recordMapLocation.put("type", TypeUtils.toString(MapLocation.Type.receipt));
            recordMapLocation.put("source_id", receiptId);
            recordMapLocation.put("longitude", location.getLongitude());
            recordMapLocation.put("dimension", location.getDimension());
            recordMapLocation.put("location", location.getLocation());
        }

        // These entries decide what is pushed and later written locally. Receipt and customer are
        // always included, orders and their detail rows only when orders were given, and location
        // only when it was built.
        table.put("biz_receipt", Arrays.asList(receipt));
        table.put("bas_customer", Arrays.asList(customer));
        if (CollectionUtils.isNotEmpty(orders)) {
            table.put("biz_order", orderList);
            table.put("biz_order_receipt", receiptDetailList);
        }
        if (recordMapLocation != null) {
            table.put("biz_map_location", Arrays.asList(recordMapLocation));
        }

        // The table is wrapped in AppSync with a null second argument before serializing. A null
        // JSON result raises SyncException, so no request is built without data.
        String dataJson = JSONUtils.toJSONString(new AppSync(table, null));
        if (dataJson == null) {
            throw new SyncException("Encountered an error when converting order and order details to json.");
        }

        // jsonData carries the records. The other parameters carry the user id, each fee id as a
        // repeated feeIds value, fee and pre-receipt JSON when present, and the receipt id.
        params.addBodyParameter("jsonData", dataJson);
        params.addBodyParameter("enterpriseUserId", userId);
        if (CollectionUtils.isNotEmpty(feeIds)) {
            for (String feeId :feeIds) {
                params.addBodyParameter("feeIds", feeId);
            }
        }
        if (StringUtils.isNotBlank(feeListJson)) {
            params.addBodyParameter("feeJson", feeListJson);
        }
        params.addBodyParameter("receiptId", receiptId);
        if (StringUtils.isNotBlank(preReceiptListJson)) {
            params.addBodyParameter("preReceiptsJson", preReceiptListJson);
        }
    }

    /**
     * Posts a boss-path receipt without touching local data. It builds a ReceiptVo instead of sync
     * records, leaves the enterprise empty, rounds and checks the per-order amounts, checks
     * pre-receipt and fee totals as fillSyncParams does, and sends each part as its own JSON body
     * parameter.
     */
    private void submitBossReceipt(String customerId,
                                   List<Map<String, String>> orders, List<Map<String, String>> preReceipts,
                                   List<Map<String, String>> fees, BigDecimal receivableMoney, BigDecimal preReceiptMoney, BigDecimal feeMoney,
                                   BigDecimal discountMoney, String onlinePayType, Receipt.PayMode payMode, Map<String, String> accounts,
                                   MapLocation location, String remark)
            throws DbException, HttpException, UpdateDirtyDataException {
        Date now = DateUtils.now();
        String receiptId = UUIDUtils.generate();
        // Same formula as the sync path: 100 receivable minus 20 pre-receipt, 5 fee and 3 discount
        // gives 72. Null parts count as zero, but receivableMoney itself must be non-null here.
        BigDecimal receiptMoney = receivableMoney.subtract(preReceiptMoney == null ? BigDecimal.ZERO : preReceiptMoney)
                .subtract(feeMoney == null ? BigDecimal.ZERO : feeMoney)
                .subtract(discountMoney == null ? BigDecimal.ZERO : discountMoney);

        final ReceiptVo receipt  = new ReceiptVo();
        receipt.setId(receiptId);
        receipt.setCustomer(customerId);
        receipt.setStatus(Receipt.Status.created);
        receipt.setReceiptDate(now);
        receipt.setReceiptBills(CollectionUtils.isNotEmpty(orders) ? orders.size() : 0);
        receipt.setReceiptMoney(receiptMoney);
        receipt.setReceivableMoney(receivableMoney);
        receipt.setFeeMoney(feeMoney);
        receipt.setPreReceiptMoney(preReceiptMoney);
        receipt.setDiscountMoney(discountMoney);
        receipt.setType(onlinePayType);
        receipt.setPayMode(payMode);
        receipt.setRemark(remark);
        receipt.setEnterprise(null);

        // String.valueOf turns a missing account name into the text null. Each money value is set
        // only when its key is present.
        if (accounts != null) {
            receipt.setAccount(String.valueOf(accounts.get("account")));
            if (accounts.get("accountMoney") != null) {
                receipt.setAccountMoney(NumberUtils.toBigDecimal(String.valueOf(accounts.get("accountMoney"))));
            }
            receipt.setWechatPayAccount(String.valueOf(accounts.get("wechatPayAccount")));
            if (accounts.get("wechatPayMoney") != null) {
                receipt.setWechatPayMoney(NumberUtils.toBigDecimal(String.valueOf(accounts.get("wechatPayMoney"))));
            }
            receipt.setAlipayAccount(String.valueOf(accounts.get("alipayAccount")));
            if (accounts.get("alipayMoney") != null) {
                receipt.setAlipayMoney(NumberUtils.toBigDecimal(String.valueOf(accounts.get("alipayMoney"))));
            }
        }

        // usedMoney collects the rounded order amounts.
        BigDecimal usedMoney = BigDecimal.ZERO;
        String orderListJson = null;
        if (CollectionUtils.isNotEmpty(orders)) {
            // Each order amount is rounded half-up to two places and written back into the
            // caller's map, so the posted ordersJson and the caller both see the rounded text; for
            // example 33.335 becomes 33.34.
            for (Map<String, String> orderReceipt : orders) {
                BigDecimal current_receipt_money = NumberUtils.toBigDecimal(
                        String.valueOf(orderReceipt.get("current_receipt_money"))).setScale(2, BigDecimal.ROUND_HALF_UP);
                usedMoney = usedMoney.add(current_receipt_money);

                orderReceipt.put("current_receipt_money", current_receipt_money.toString());

            }

            if (receivableMoney == null) {
                throwDbException("receivableMoney is null.");
            }
            // The rounded sum is compared with receivableMoney after the same two-place rounding
            // as the sync path.
            if (usedMoney.setScale(2, BigDecimal.ROUND_HALF_DOWN).compareTo(receivableMoney) != 0) {
                throwDbException("receivableMoney.");
            }

            // The order maps are sent as given, with their rounded amounts, for the server to
            // apply; no order records are built on this path.
            orderListJson = JSONUtils.toJSONString(orders);
        }

        BigDecimal usedPreReceiptMoney = BigDecimal.ZERO;
        String preReceiptListJson = null;
        if (CollectionUtils.isNotEmpty(preReceipts)) {
            for (Map<String, String> map : preReceipts) {
                usedPreReceiptMoney = usedPreReceiptMoney.add(
                        NumberUtils.toBigDecimal(String.valueOf(map.get("current_pre_receipt_money"))));
            }
            if (preReceiptMoney == null) {
                throwDbException("PreReceiptMoney.");
            }
            if (usedPreReceiptMoney.setScale(2, BigDecimal.ROUND_HALF_DOWN).compareTo(preReceiptMoney) != 0) {
                throwDbException("PreReceiptMoney.");
            }
            preReceiptListJson = JSONUtils.toJSONString(preReceipts);
        }

        BigDecimal usedFeeMoney = BigDecimal.ZERO;
        String feeListJson = null;
        if (CollectionUtils.isNotEmpty(fees)) {
            for (Map<String, String> map : fees) {
                usedFeeMoney = usedFeeMoney.add(NumberUtils.toBigDecimal(String.valueOf(map.get("current_fee_money"))));
            }
            if (feeMoney == null) {
                throwDbException("feeMoney is null.");
            }
            if (usedFeeMoney.setScale(2, BigDecimal.ROUND_HALF_DOWN).compareTo(feeMoney) != 0) {
                throwDbException("feeMoney.");
            }
            feeListJson = JSONUtils.toJSONString(fees);
        }

        String locationJson = null;
        if (location != null &&
                StringUtils.isNotBlank(location.getLongitude()) &&
                StringUtils.isNotBlank(location.getDimension())) {
            // The caller's location object is stamped with the time and the receipt type before
            // serialization, so it is changed in place.
            location.setRecordDate(now);
            location.setType(MapLocation.Type.receipt);
            locationJson = JSONUtils.toJSONString(location);
        }

        // Each JSON part is added only when non-blank, so the order, fee, pre-receipt and location
        // parts are omitted when their input was empty.
        RequestParams params = new RequestParams();
        String receiptJson = JSONUtils.toJSONString(receipt);
        if (StringUtils.isNotBlank(receiptJson)) {
            params.addBodyParameter("receiptJson", receiptJson);
        }
        if (StringUtils.isNotBlank(orderListJson)) {
            params.addBodyParameter("ordersJson", orderListJson);
        }
        if (StringUtils.isNotBlank(feeListJson)) {
            params.addBodyParameter("feeJson", feeListJson);
        }
        if (StringUtils.isNotBlank(preReceiptListJson)) {
            params.addBodyParameter("preReceiptsJson", preReceiptListJson);
        }
        if (StringUtils.isNotBlank(locationJson)) {
            params.addBodyParameter("mapLocationJson", locationJson);
        }
        HttpRequest.HttpMethod httpMethod = HttpRequest.HttpMethod.POST;
        String url = Urls.RECEIPT_FOR_BOSS_URL;
        String mediaType = "application/vnd.ykx.receipt-v1+json";
        extractContent(HttpUtils.sendSyncReturnMessage(context, httpMethod, url, mediaType, params));
    }

    /**
     * Confirms a receipt on the server with a PUT to the confirm URL formatted with the id; local
     * rows are not changed by this method.
     */
    public void confirm(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkNotEmpty(id, "ID is empty.");

        HttpRequest.HttpMethod httpMethod = HttpRequest.HttpMethod.PUT;
        String url = String.format(Urls.RECEIPT_CONFIRM_URL, id);
        String mediaType = "application/vnd.ykx.receipt-v1+json";
        extractContent(HttpUtils.sendSyncReturnMessage(context, httpMethod, url, mediaType));
    }

    /**
     * Created on first use through DaoUtils and reused afterwards.
     */
    private CustomerDao getCustomerDao() {
        if (customerDao == null) {
            customerDao = DaoUtils.getInstance(context, CustomerDao.class);
        }
        return customerDao;
    }

    /**
     * Looked up from CoreSynchronizer by table name and cast; a synchronizer of another type for
     * bas_customer would throw ClassCastException here.
     */
    private CustomerSynchronizer getCustomerSynchronizer() {
        if (customerSynchronizer == null) {
            customerSynchronizer = (CustomerSynchronizer) CoreSynchronizer.getSynchronizer(context, "bas_customer");
        }
        return customerSynchronizer;
    }

    /**
     * Looked up by the biz_order table name and cast, the same way as the customer synchronizer,
     * then cached.
     */
    private OrderSynchronizer getOrderSynchronizer() {
        if (orderSynchronizer == null) {
            orderSynchronizer = (OrderSynchronizer) CoreSynchronizer.getSynchronizer(context, "biz_order");
        }
        return orderSynchronizer;
    }

    /**
     * Created on first use through DaoUtils and cached for the salesman filter options.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null) {
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        }
        return enterpriseUserDao;
    }
}
