/*
 * Wraps the server endpoints for internal pre-receipt records: lookup by ID, paged listing, save,
 * update, delete and confirm, all under the inner_pre_receipt-v1 media type. On save the entity
 * gets status created, a salesman defaulted to the signed-in user when blank, and a defaulted
 * salesman name. Both save and update normalize the remark and clear the enterprise, then send the
 * JSON as an entityJson query-string parameter. getFieldFilterParameters maps the names in the
 * public lists to filter options. It uses static date and status lists and builds a live salesman
 * list through a lazily created EnterpriseUserDao.
 */
package ue.core.biz.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.InnerPreReceipt;
import ue.core.biz.vo.InnerPreReceiptVo;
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
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 内部预收款数据存取接口
 */
public final class InnerPreReceiptDao extends BaseDao {

    /**
     * Each name here and in the list below has a case in getFieldFilterParameters; both lists have
     * a fixed size because they come from Arrays.asList.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("pre_receipt_date",
            "status");

    /**
     * Adds salesman in front of the other two names, so only callers using this list get the
     * user-based option.
     */
    public static final List<String> fieldFilterParameterNamesForBoss = Arrays.asList("salesman",
            "pre_receipt_date", "status");

    /**
     * Matched by the pre_receipt_date case; its options carry the field name
     * inner_pre_receipt_date, with begin_date as a greater-or-equal bound and end_date as a
     * less-or-equal bound, each built with the value 0.
     */
    private static final List<FieldFilterParameter> preReceiptDateFilterParameters = Arrays.asList(
            new FieldFilterParameter("inner_pre_receipt_date", "begin_date", null, FieldFilter.ge(
                    "inner_pre_receipt_date", 0, "p")),
            new FieldFilterParameter("inner_pre_receipt_date", "end_date", null, FieldFilter.le(
                    "inner_pre_receipt_date", 0, "p")));

    /**
     * Only two statuses are offered, created and finished; save always writes the first.
     */
    private static final List<FieldFilterParameter> statusFilterParameters = Arrays.asList(
            new FieldFilterParameter("status", "created_receipt", null,
                    FieldFilter.eq("status", InnerPreReceipt.Status.created, "p")),
            new FieldFilterParameter("status", "finished_receipt", null,
                    FieldFilter.eq("status", InnerPreReceipt.Status.finished, "p")));

    private EnterpriseUserDao enterpriseUserDao;

    /**
     * 向服务器请求内部预收款信息
     *
     * @param id 预收款ID
     * @return 加载到的内部预收款信息
     * @throws DbException 如果内部预收款ID为空或数据访问失败
     * @throws HttpException 如果服务器通信错误
     */
    public InnerPreReceiptVo find(String id) throws DbException, HttpException {
        // An empty ID fails validation before any request is built.
        checkNotEmpty(id, "ID is empty.");
        return getObject(Urls.INNER_PRE_RECEIPT_FIND_URL,
                "application/vnd.ykx.inner_pre_receipt-v1+json", id, InnerPreReceiptVo.class);
    }

    /**
     * 向服务器请求分页内部预收款信息
     *
     * @param filters 字段过滤
     * @param orders 字段排序
     * @param pageable 分页信息
     * @return 分页内部预收款信息
     * @throws DbException 如果数据访问失败
     * @throws HttpException 如果服务器通信错误
     */
    public List<InnerPreReceiptVo> findPage(FieldFilter[] filters, FieldOrder[] orders,
                                            Pageable pageable) throws DbException, HttpException {
        return getList(Urls.INNER_PRE_RECEIPT_FIND_PAGE_URL,
                "application/vnd.ykx.inner_pre_receipt-v1+json", filters, orders, pageable,
                InnerPreReceiptVo.class);
    }

    /**
     * 根据指定的内部预收款字段过滤参数名获取内部预收款字段过滤参数列表
     *
     * @param fieldName 内部预收款字段过滤参数名
     * @return 指定的内部预收款字段过滤参数名对应的可选的条件列表
     * @throws DbException 如果数据访问失败
     * @throws HttpException 如果服务器通信错误
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName)
            throws DbException, HttpException {
        List<FieldFilterParameter> filterParameters = null;
        // A null fieldName throws NullPointerException from the switch; an unknown name falls
        // through and returns the immutable empty list.
        switch (fieldName) {
            case "salesman":
                // Users come from incumbencyFilters sorted by name with null paging. Each becomes
                // an option named after the user that filters salesman by the user's ID.
                final List<EnterpriseUserVo> salesmen = getEnterpriseUserDao().findPage(
                        EnterpriseUserDao.incumbencyFilters, EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(salesmen)) {
                    filterParameters = new ArrayList<>(salesmen.size());
                    for (EnterpriseUserVo salesman : salesmen) {
                        filterParameters.add(new FieldFilterParameter(fieldName, null,
                                salesman.getName(),
                                FieldFilter.eq("salesman", salesman.getId(), "p")));
                    }
                }
                break;
            case "pre_receipt_date":
                // The shared static lists are returned as they are, not copied.
                filterParameters = preReceiptDateFilterParameters;
                break;
            case "status":
                filterParameters = statusFilterParameters;
                break;
        }
        return filterParameters == null ? Collections.<FieldFilterParameter>emptyList()
                : filterParameters;
    }

    /**
     * 向服务器保存内部预收款
     *
     * @param innerPreReceipt 要保存的内部预收款
     * @throws DbException 如果内部预收款为空或数据访问失败
     * @throws HttpException 如果服务器通信错误
     */
    public void save(InnerPreReceipt innerPreReceipt) throws DbException, HttpException {
        checkNotNull(innerPreReceipt, "InnerPreReceipt is empty.");

        // The status is forced to created whatever the caller set.
        innerPreReceipt.setStatus(InnerPreReceipt.Status.created);

        // This defaulting must run before the name check below. For example, with both fields
        // blank, the salesman becomes the current user's ID, the equality then holds, and the name
        // is filled with the current user's name.
        if (StringUtils.isBlank(innerPreReceipt.getSalesman())) {
            innerPreReceipt.setSalesman(PrincipalUtils.getId(context));
        }

        // The name defaults to the signed-in user's name only when the salesman is that user.
        if (StringUtils.isBlank(innerPreReceipt.getSalesmanName())
                && StringUtils.equals(innerPreReceipt.getSalesman(), PrincipalUtils.getId(context))) {
            innerPreReceipt.setSalesmanName(PrincipalUtils.getName(context));
        }

        // This and the next change alter the caller's object before serialization, so the cleared
        // enterprise is never sent and stays null afterwards.
        innerPreReceipt.setRemark(TypeUtils.toNullIfEmpty(innerPreReceipt.getRemark()));

        innerPreReceipt.setEnterprise(null);

        final RequestParams requestParams = new RequestParams();
        // Unlike the fee DAO, the JSON goes in as a query-string parameter, and it is added on
        // every call without a blank check.
        requestParams.addQueryStringParameter("entityJson", JSONUtils.toJSONString(innerPreReceipt));

        final String responseContent = extractContent(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.POST, Urls.INNER_PRE_RECEIPT_SAVE_URL,
                "application/vnd.ykx.inner_pre_receipt-v1+json", requestParams));
        // A non-empty reply becomes the new ID; an empty one leaves the ID as it was.
        if (StringUtils.isNotEmpty(responseContent)) {
            innerPreReceipt.setId(responseContent);
        }
    }

    /**
     * 向服务器更新内部预收款信息
     *
     * @param innerPreReceipt 要更新的内部预收款信息
     * @throws DbException 如果内部预收款或其ID为空或数据访问失败
     * @throws HttpException 如果服务器通信错误
     * @throws UpdateDirtyDataException 如果更新的是脏数据
     */
    public void update(InnerPreReceipt innerPreReceipt) throws DbException, HttpException,
            UpdateDirtyDataException {
        checkNotNull(innerPreReceipt, "InnerPreReceipt is empty.");
        // The ID is required because it is formatted into the update URL. Status and salesman are
        // not changed on update.
        checkNotEmpty(innerPreReceipt.getId(), "InnerPreReceipt ID is empty.");

        innerPreReceipt.setRemark(TypeUtils.toNullIfEmpty(innerPreReceipt.getRemark()));

        innerPreReceipt.setEnterprise(null);

        final String url = String.format(Urls.INNER_PRE_RECEIPT_UPDATE_URL, innerPreReceipt.getId());
        final RequestParams requestParams = new RequestParams();
        // Sends the same entityJson query-string parameter as save.
        requestParams.addQueryStringParameter("entityJson", JSONUtils.toJSONString(innerPreReceipt));
        // The reply content is discarded, but extractContent still processes the response, so any
        // exception it raises reaches the caller.
        extractContent(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.POST, url, "application/vnd.ykx.inner_pre_receipt-v1+json",
                requestParams));
    }

    /**
     * 向服务器请求删除指定ID的内部预收款
     *
     * @param id 内部预收款ID
     * @throws DbException 如果内部预收款ID为空或数据访问失败
     * @throws HttpException 如果服务器通信错误
     * @throws UpdateDirtyDataException 如果更新的是脏数据
     */
    public void delete(String id) throws DbException, HttpException,
            UpdateDirtyDataException {
        checkNotEmpty(id, "ID is empty.");
        // Passes the base URL and ID separately to BaseDao.delete2.
        delete2(Urls.INNER_PRE_RECEIPT_DELETE_URL,
                "application/vnd.ykx.inner_pre_receipt-v1+json", id);
    }

    /**
     * 向服务器请求确认指定ID的内部预收款信息
     *
     * @param id 内部预收款ID
     * @throws DbException 如果内部预收款ID为空或数据访问失败
     * @throws HttpException 如果服务器通信错误
     * @throws UpdateDirtyDataException 如果更新的是脏数据
     */
    public void confirm(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkNotEmpty(id, "ID is empty.");

        // The ID goes into the URL, and the PUT carries no entity or parameters.
        final String url = String.format(Urls.INNER_PRE_RECEIPT_CONFIRM_URL, id);

        extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url,
                "application/vnd.ykx.inner_pre_receipt-v1+json"));
    }

    /**
     * Created on the first call with this DAO's context and reused afterwards; only the salesman
     * filter needs it.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null) {
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        }
        return enterpriseUserDao;
    }
}
