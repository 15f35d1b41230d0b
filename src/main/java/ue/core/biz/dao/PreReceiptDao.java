/*
 * Reads and writes pre-receipt records. Single-record find, save, update, delete and confirm go
 * through URL constants with BaseDao helpers or HttpUtils. findPage and countBalance take a remote
 * flag that picks either a server request or a native SQLite query over biz_pre_receipt joined to
 * bas_customer, aliased p and c. The FieldFilter objects fed to both paths come from
 * getFieldFilterParameters, and its lists qualify columns with alias p so they fit the local SQL.
 * The customer and user DAOs are fetched lazily and cached in fields.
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
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.PreReceipt;
import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.DbException;

/**
 * 预收款单数据库访问层
 */
@NBSInstrumented
public final class PreReceiptDao extends BaseDao {

    /**
     * 列表查询时可选的字段过滤参数名集合
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList(
            "customer_name", "pre_receipt_date", "status");

    /**
     * 老板端列表查询时可选的字段过滤参数名集合
     */
    public static final List<String> fieldFilterParameterNamesForBoss = Arrays.asList(
            "salesman", "customer_name", "pre_receipt_date", "status");

    /**
     * 预收款收款日期筛选字段过滤参数
     */
    private static final List<FieldFilterParameter> preReceiptDateFilterParameters = Arrays.asList(
            new FieldFilterParameter("pre_receipt_date", "begin_date",
                    null, FieldFilter.ge("pre_receipt_date", 0, "p")),
            new FieldFilterParameter("pre_receipt_date", "end_date",
                    null, FieldFilter.le("pre_receipt_date", 0, "p")));

    /**
     * 状态筛选字段过滤参数
     */
    private static final List<FieldFilterParameter> statusFilterParameters = Arrays.asList(
            new FieldFilterParameter("status", "created_receipt",
                    null, FieldFilter.eq("status", PreReceipt.Status.created, "p")),
            new FieldFilterParameter("status", "finished_receipt",
                    null, FieldFilter.eq("status", PreReceipt.Status.finished, "p")));

    /**
     * Filled on first use by getEnterpriseUserDao; null until the salesman filter is requested.
     */
    private EnterpriseUserDao enterpriseUserDao;
    /**
     * Filled on first use by getCustomerDao; null until the customer filter is requested.
     */
    private CustomerDao customerDao;

    /**
     * 根据ID查找预收款单
     *
     * @param id ID
     * @return 预收款单
     * @throws DbException
     * @throws HttpException
     */
    public PreReceiptVo find(String id) throws DbException, HttpException {
        // An empty id fails here before any request.
        checkNotEmpty(id, "ID is empty.");
        // Unlike the list query, find maps the reply to PreReceiptVo and has no local branch.
        return getObject(Urls.PRE_RECEIPT_FIND_URL, "application/vnd.ykx.pre_receipt-v1+json", id, PreReceiptVo.class);
    }

    /**
     * 查找预收款单集合
     *
     * @param remote   是否远程查询
     * @param filters  字段过滤条件
     * @param orders   排序
     * @param pageable 分页信息
     * @return 预收款单集合
     * @throws DbException
     * @throws HttpException
     */
    public List<PreReceiptVo> findPage(Boolean remote, FieldFilter[] filters, FieldOrder[] orders, Pageable pageable)
            throws DbException, HttpException {
        // remote is a Boolean that is unboxed here, so a null value throws NullPointerException
        // before either branch runs.
        if (remote) {
            // The server path receives the same filters, orders and pageable as the local one, so
            // one set of filters serves both.
            return getList(Urls.PRE_RECEIPT_FIND_PAGE_URL, "application/vnd.ykx.pre_receipt-v1+json", filters,
                    orders, pageable, PreReceiptVo.class);
        } else {
            // One SQLClause supplies both the SQL text appended after the fixed where and the
            // matching bind parameters, which keeps the text and the values in step.
            SQLClause whereAnOrderAndLimitClause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and,
                    filters, orders, pageable);

            // Soft-deleted receipts are excluded in the where. The customer condition sits inside
            // the left join, so a receipt whose customer is missing or deleted is still listed,
            // with a null customer_name.
            String nativeQuerySql = "select p.id, p.customer, p.`code`, p.`status`, p.pre_receipt_date, p.pre_receipt_money, " +
                    "p.balance, p.operator, p.operator_name, c.name customer_name from biz_pre_receipt p " +
                    "left join bas_customer c on p.customer = c.id and c.is_deleted = 0 " +
                    "where p.is_deleted = 0" + whereAnOrderAndLimitClause;

            Cursor cursor = null;
            List<PreReceiptVo> preReceiptVoList;
            try {
                SQLiteDatabase db = getDb();
                // These values bind to the placeholders in the appended clause, in the order the
                // clause produced them.
                String[] parameters = whereAnOrderAndLimitClause.getParameters();
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(nativeQuerySql, parameters);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, nativeQuerySql, parameters);
                }
                // A null or empty cursor yields Collections.emptyList(), which is immutable, so
                // callers must copy it before adding rows.
                if (cursor != null && cursor.getCount() > 0) {
                    preReceiptVoList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        PreReceiptVo preReceiptVo = new PreReceiptVo();
                        // Columns are matched by name, not position, so the select list can be
                        // reordered freely. Renaming a column or alias, for example customer_name,
                        // would leave that property unset without any error.
                        int columnCount = cursor.getColumnCount();
                        for (int i = 0; i < columnCount; ++i) {
                            String columnName = cursor.getColumnName(i);
                            if ("id".equals(columnName)) {
                                preReceiptVo.setId(cursor.getString(i));
                            } else if ("customer".equals(columnName)) {
                                preReceiptVo.setCustomer(cursor.getString(i));
                            } else if ("code".equals(columnName)) {
                                preReceiptVo.setCode(cursor.getString(i));
                            } else if ("status".equals(columnName)) {
                                // Status text is mapped to the enum. The date is read as a long
                                // and converted by TypeUtils.toDate. Money and balance are read as
                                // doubles before becoming BigDecimal, so they pass through double
                                // precision.
                                preReceiptVo.setStatus(TypeUtils.toEnum(cursor.getString(i), PreReceipt.Status.class));
                            } else if ("pre_receipt_date".equals(columnName)) {
                                preReceiptVo.setPreReceiptDate(TypeUtils.toDate(cursor.getLong(i)));
                            } else if ("pre_receipt_money".equals(columnName)) {
                                preReceiptVo.setPreReceiptMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            } else if ("balance".equals(columnName)) {
                                preReceiptVo.setBalance(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            } else if ("operator".equals(columnName)) {
                                preReceiptVo.setOperator(cursor.getString(i));
                            } else if ("operator_name".equals(columnName)) {
                                preReceiptVo.setOperatorName(cursor.getString(i));
                            } else if ("customer_name".equals(columnName)) {
                                preReceiptVo.setCustomerName(cursor.getString(i));
                            }
                        }
                        preReceiptVoList.add(preReceiptVo);
                    }
                } else {
                    preReceiptVoList = Collections.emptyList();
                }
            } catch (RuntimeException e) {
                // Any runtime failure from the database or the cursor is wrapped in DbException;
                // the finally block closes the cursor on both the success and the failure path.
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }
            return preReceiptVoList;
        }
    }

    /**
     * 查找指定客户的预收款余额
     *
     * @param remote     是否远程查询
     * @param customerId 客户ID
     * @return 指定客户的预收款余额
     * @throws DbException
     * @throws HttpException
     */
    public BigDecimal countBalance(Boolean remote, String customerId, FieldFilter[] filters)
            throws DbException, HttpException {
        // Starts at zero, so a missing remote value or a NULL local sum both return zero rather
        // than null.
        BigDecimal balance = BigDecimal.ZERO;
        Cursor cursor = null;
        // customerId is used only by the remote branch and filters only by the local one, so a
        // local caller must put the customer condition into filters itself.
        if (remote) {
            String url = String.format(Urls.PRE_RECEIPT_COUNT_BALANCE_URL, customerId);
            String responseJson = extractContent(
                    HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.pre_receipt-v1+json", null));
            // A null parse result leaves the zero default in place.
            BigDecimal bt = JSONUtils.parseObject(responseJson, BigDecimal.class);
            if (bt != null) {
                balance = bt;
            }
        } else {
            // Null orders and pageable leave the clause with only its where conditions.
            SQLClause whereAnOrderAndLimitClause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and,
                    filters, null, null);

            // A sum over no matching rows gives one row holding NULL, so getString returns null
            // and zero is returned. With matching balances of 30 and 20, the string parses to a
            // BigDecimal equal to 50.
            String nativeQuerySql = "select sum(p.balance) balance from biz_pre_receipt p " +
                    "left join bas_customer c on p.customer = c.id and c.is_deleted = 0 " +
                    "where p.is_deleted = 0 " + whereAnOrderAndLimitClause;
            try {
                SQLiteDatabase db = getDb();
                String[] parameters = whereAnOrderAndLimitClause.getParameters();
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(nativeQuerySql, parameters);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, nativeQuerySql, parameters);
                }
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToNext()) {
                        String str = cursor.getString(0);
                        if (StringUtils.isNotBlank(str)) {
                            balance = new BigDecimal(str);
                        }
                    }
                }
            } catch (RuntimeException e) {
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }
        }
        return balance;
    }

    /**
     * 查找用于字段筛选的筛选参数集合
     *
     * @param fieldName 字段名
     * @return 筛选参数集合
     * @throws DbException
     * @throws HttpException
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName)
            throws DbException, HttpException {
        List<FieldFilterParameter> fieldFilterParameters = null;
        // A null fieldName throws NullPointerException in the String switch; an unknown name
        // leaves the list null, which becomes an empty list at the end.
        switch (fieldName) {
            case "salesman"://业务员
                // Uses the salesman filters from EnterpriseUserDao. Each parameter shows the
                // user's name but filters p.operator by the user's id, so picking a salesman
                // matches receipts that user operated.
                List<EnterpriseUserVo> users = getEnterpriseUserDao().findPage(
                        EnterpriseUserDao.salesmanFilters, EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(users)) {
                    fieldFilterParameters = new ArrayList<>(users.size());
                    for (EnterpriseUserVo user : users) {
                        fieldFilterParameters.add(new FieldFilterParameter(fieldName,
                                null, user.getName(), FieldFilter.eq("operator", user.getId(), "p")));
                    }
                }
                break;
            case "customer_name"://客户
                // Building the customer options is left to CustomerDao; the alias p is passed so
                // its filters fit the local query.
                fieldFilterParameters = getCustomerDao().findCustomerFieldFilterParameters(fieldName, "p");
                break;
            case "pre_receipt_date"://收款时间
                // The shared static lists are returned directly. They are fixed-size Arrays.asList
                // lists and must not be changed by callers.
                fieldFilterParameters = preReceiptDateFilterParameters;
                break;
            case "status"://状态
                fieldFilterParameters = statusFilterParameters;
                break;
        }
        // Collections.emptyList() is immutable.
        return fieldFilterParameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
    }

    /**
     * 新建预收款单（保存到服务器端）
     *
     * @param preReceipt    预收款单
     * @param orderPlacings 订货预留单ID 可以为null
     * @throws DbException
     * @throws HttpException
     */
    public void save(PreReceipt preReceipt, String orderPlacings) throws DbException, HttpException {
        checkNotNull(preReceipt, "PreReceipt is empty.");

        // Status is forced to created, and the operator id and name are taken from PrincipalUtils
        // for this context, overwriting whatever the caller set.
        preReceipt.setStatus(PreReceipt.Status.created);
        preReceipt.setOperator(PrincipalUtils.getId(context));
        preReceipt.setOperatorName(PrincipalUtils.getName(context));
        preReceipt.setRemark(TypeUtils.toNullIfEmpty(preReceipt.getRemark()));
        // Blank remarks become null and enterprise is cleared on the caller's object before it is
        // serialized.
        preReceipt.setEnterprise(null);

        RequestParams requestParams = new RequestParams();
        // The entity is sent as a query string parameter rather than a body field, and with the v2
        // media type, unlike the v1 used by the other calls here.
        requestParams.addQueryStringParameter("entityJson", JSONUtils.toJSONString(preReceipt));
        // orderPlacingId is added only when it is not blank, so a null, empty or whitespace-only
        // value sends no parameter.
        if (StringUtils.isNotBlank(orderPlacings)) {
            requestParams.addQueryStringParameter("orderPlacingId", orderPlacings);
        }
        String responseBody = extractContent(HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.POST, Urls.PRE_RECEIPT_SAVE_URL,
                "application/vnd.ykx.pre_receipt-v2+json", requestParams));
        // A non-empty reply body is taken as the new record's id and written back, so callers can
        // read preReceipt.getId() after save. An empty reply leaves the id unchanged.
        if (StringUtils.isNotEmpty(responseBody)) {
            preReceipt.setId(responseBody);
        }
    }

    /**
     * 更新预收款单
     *
     * @param preReceipt 预收款单
     * @throws DbException
     * @throws HttpException
     */
    public void update(PreReceipt preReceipt) throws DbException, HttpException {
        checkNotNull(preReceipt, "PreReceipt is empty.");
        // The id is required because update2 targets an existing record.
        checkNotEmpty(preReceipt.getId(), "PreReceipt ID is empty.");

        // Only the remark is normalized here; unlike save, status, operator and enterprise are
        // left as the caller set them.
        preReceipt.setRemark(TypeUtils.toNullIfEmpty(preReceipt.getRemark()));
        update2(Urls.PRE_RECEIPT_UPDATE_URL, "application/vnd.ykx.pre_receipt-v1+json", preReceipt);
    }

    /**
     * 删除预收款单
     *
     * @param id ID
     * @throws DbException
     * @throws HttpException
     */
    public void delete(String id) throws DbException, HttpException {
        checkNotEmpty(id, "ID is empty.");
        // delete2 receives the URL template and the id rather than a formatted URL.
        delete2(Urls.PRE_RECEIPT_DELETE_URL, "application/vnd.ykx.pre_receipt-v1+json", id);
    }

    /**
     * 确认预收款
     *
     * @param id ID
     * @throws DbException
     * @throws HttpException
     */
    public void confirm(String id) throws DbException, HttpException {
        checkNotEmpty(id, "ID is empty.");
        // The id fills the confirm template, and a bodyless PUT is sent; the reply is passed
        // through extractContent and not used.
        String URL = String.format(Urls.PRE_RECEIPT_CONFIRM_URL, id);
        extractContent(
                HttpUtils.sendSyncReturnMessage(
                        context, HttpRequest.HttpMethod.PUT, URL, "application/vnd.ykx.pre_receipt-v1+json"));
    }

    private CustomerDao getCustomerDao() {
        // Created on the first customer filter request and cached for later calls.
        if (customerDao == null) {
            customerDao = DaoUtils.getInstance(context, CustomerDao.class);
        }
        return customerDao;
    }

    private EnterpriseUserDao getEnterpriseUserDao() {
        // Created on the first salesman filter request and cached for later calls.
        if (enterpriseUserDao == null) {
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        }
        return enterpriseUserDao;
    }
}
