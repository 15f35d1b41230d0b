/*
 * Sends owe order receive records and their detail orders to and from the server. Every call
 * builds its URL from a Urls constant and uses the same v1 media type. Reads go through the
 * BaseDao helpers getObject and getList, or parse a JSON array for the detail list. Save and
 * update first blank out empty remarks and clear enterprise on the header and on each detail, then
 * post both as two JSON form fields. Filter options for list screens come from
 * getFieldFilterParameters: fixed static lists for date and status, and a receiver list built from
 * EnterpriseUserDao, which is obtained lazily and cached.
 */
package ue.core.biz.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.OweOrderReceive;
import ue.core.biz.entity.OweOrderReceiveOrder;
import ue.core.biz.vo.OweOrderReceiveOrderVo;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 欠单收货数据库访问层
 */
public final class OweOrderReceiveDao extends BaseDao {

    /**
     * 列表查询时可选的字段过滤参数名集合
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList(
            "receive_date", "receiver", "status");

    /**
     * 业务员列表查询时可选的字段过滤参数名集合
     */
    public static final List<String> fieldFilterParameterNamesForSaleman = Arrays.asList(
            "receive_date", "status");

    /**
     * 收货日期筛选字段过滤参数
     */
    private static final List<FieldFilterParameter> receiveDateFilterParameters = Arrays.asList(
            new FieldFilterParameter("receive_date", "begin_date",
                    null, FieldFilter.ge("receive_date", 0)),
            new FieldFilterParameter("receive_date", "end_date",
                    null, FieldFilter.le("receive_date", 0)));

    /**
     * 状态筛选字段过滤参数
     */
    private static final List<FieldFilterParameter> statusFilterParameters = Arrays.asList(
            new FieldFilterParameter("status", "owe_order_receive_status_created",
                    null, FieldFilter.eq("status", OweOrderReceive.Status.created)),
            new FieldFilterParameter("status", "owe_order_receive_status_approved",
                    null, FieldFilter.eq("status", OweOrderReceive.Status.approved)),
            new FieldFilterParameter("status", "owe_order_receive_status_finished",
                    null, FieldFilter.eq("status", OweOrderReceive.Status.finished)));

    /**
     * Stays null until getEnterpriseUserDao first needs it, so read it only through that getter.
     */
    private EnterpriseUserDao enterpriseUserDao;

    /**
     * 根据ID查找欠单收货
     *
     * @param id ID
     * @return 欠单收货
     * @throws DbException
     * @throws HttpException
     */
    public OweOrderReceive find(String id) throws DbException, HttpException {
        // A missing id is rejected before any request is sent; delete, approve and confirm open
        // with the same guard.
        checkNotEmpty(id, "ID is empty.");
        // The find URL, the media type and the id are handed to BaseDao.getObject, which maps the
        // reply to OweOrderReceive.
        return getObject(Urls.OWE_ORDER_RECEIVE_FIND_URL, "application/vnd.ykx.owe_order_receive-v1+json", id, OweOrderReceive.class);
    }

    /**
     * 根据条件分页查找欠单收货
     *
     * @param filters  字段过滤条件
     * @param orders   排序
     * @param pageable 分页信息
     * @return 欠单收货集合
     * @throws DbException
     * @throws HttpException
     */
    public List<OweOrderReceive> findPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable)
            throws DbException, HttpException {
        // There is no local query path here: filters, orders and pageable go unchanged to getList,
        // so filters should be built from the names in the public name lists.
        return getList(Urls.OWE_ORDER_RECEIVE_FIND_PAGE_URL, "application/vnd.ykx.owe_order_receive-v1+json", filters,
                orders, pageable, OweOrderReceive.class);
    }

    /**
     * 查找欠单收货单据集合
     *
     * @param id ID
     * @return 欠单收货单据集合
     * @throws DbException
     * @throws HttpException
     */
    public List<OweOrderReceiveOrderVo> findOweOrderReceiveOrderList(String id)
            throws DbException, HttpException {
        checkNotEmpty(id, "ID is empty.");
        // The id is placed into the template's %s slot with String.format; the reply is a JSON
        // array, parsed into OweOrderReceiveOrderVo objects.
        String url = String.format(Urls.OWE_ORDER_RECEIVE_ORDER_FIND_LIST_URL, id);
        String responseJson = extractContent(
                HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.owe_order_receive-v1+json"));
        return JSONUtils.parseArray(responseJson, OweOrderReceiveOrderVo.class);
    }

    /**
     * 查找用于字段筛选的筛选参数集合
     *
     * @param fieldName 字段名
     * @return 筛选参数集合
     * @throws DbException
     * @throws HttpException
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException, HttpException {
        // Stays null for an unknown field name or when no users are found; both cases become an
        // empty list at the end.
        List<FieldFilterParameter> fieldFilterParameters = null;
        // A switch on a String throws NullPointerException for a null fieldName, so callers must
        // pass a real name, such as one from the public lists.
        switch (fieldName) {
            case "receiver"://收货人
                // One parameter is built per user returned under the incumbency filters, sorted by
                // name. Each one shows the user's name and filters receiver by that user's id, so
                // three users give three parameters.
                List<EnterpriseUserVo> users = getEnterpriseUserDao().findPage(
                        EnterpriseUserDao.incumbencyFilters, EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(users)) {
                    fieldFilterParameters = new ArrayList<>(users.size());
                    for (EnterpriseUserVo user : users) {
                        fieldFilterParameters.add(new FieldFilterParameter(fieldName,
                                null, user.getName(), FieldFilter.eq("receiver", user.getId())));
                    }
                }
                break;
            case "receive_date"://收货日期
                // The shared static lists are returned directly. They come from Arrays.asList, so
                // callers cannot add or remove entries, and any change to one affects every later
                // caller.
                fieldFilterParameters = receiveDateFilterParameters;
                break;
            case "status"://状态
                fieldFilterParameters = statusFilterParameters;
                break;
        }
        // Collections.emptyList() is immutable, so callers must copy the result before adding to
        // it.
        return fieldFilterParameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
    }

    /**
     * 新建欠单收货
     *
     * @param oweOrderReceive              欠单收货
     * @param oweOrderReceiveOrders 欠单收货单据明细集合
     * @throws AlreadyExistsException
     * @throws DbException
     * @throws HttpException
     */
    public void save(OweOrderReceive oweOrderReceive, List<? extends OweOrderReceiveOrder> oweOrderReceiveOrders)
            throws AlreadyExistsException, DbException, HttpException {
        // Both checks run before the inputs are touched, so an empty detail list fails without
        // changing the header.
        checkNotNull(oweOrderReceive, "OweOrderReceive is empty.");
        checkCollectionNotEmpty(oweOrderReceiveOrders, "OweOrderReceive details are empty.");

        // Blank remarks become null and enterprise is set to null on the caller's own objects
        // before serialization; the objects stay changed after the call returns.
        oweOrderReceive.setRemark(TypeUtils.toNullIfEmpty(oweOrderReceive.getRemark()));
        oweOrderReceive.setEnterprise(null);

        if (oweOrderReceiveOrders != null && !oweOrderReceiveOrders.isEmpty()) {
            for (OweOrderReceiveOrder oweOrderReceiveOrder : oweOrderReceiveOrders) {
                oweOrderReceiveOrder.setRemark(TypeUtils.toNullIfEmpty(oweOrderReceiveOrder.getRemark()));
                oweOrderReceiveOrder.setEnterprise(null);
            }
        }

        // Header and details travel as two form body fields of one POST, each holding a JSON
        // string, so the server gets both in a single request.
        RequestParams params = new RequestParams();
        String oweOrderReceiveJson = JSONUtils.toJSONString(oweOrderReceive);
        String oweOrderReceiveOrdersJson = JSONUtils.toJSONString(oweOrderReceiveOrders);

        params.addBodyParameter("oweOrderReceiveJson", oweOrderReceiveJson);
        params.addBodyParameter("oweOrderReceiveOrdersJson", oweOrderReceiveOrdersJson);

        // The reply goes through extractContent and is then dropped; no id is copied back onto
        // oweOrderReceive here.
        extractContent(HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.POST, Urls.OWE_ORDER_RECEIVE_SAVE_URL,
                "application/vnd.ykx.owe_order_receive-v1+json", params));
    }

    /**
     * 更新欠单收货
     *
     * @param oweOrderReceive 欠单收货
     * @throws AlreadyExistsException
     * @throws DbException
     * @throws HttpException
     * @throws UpdateDirtyDataException
     */
    public void update(OweOrderReceive oweOrderReceive, List<? extends OweOrderReceiveOrder> oweOrderReceiveOrders)
            throws AlreadyExistsException, DbException, HttpException, UpdateDirtyDataException {
        checkNotNull(oweOrderReceive, "OweOrderReceive is empty.");
        // The id must be present because it is formatted into the update URL below.
        checkNotNull(oweOrderReceive.getId(), "OweOrderReceive Id is empty.");
        checkCollectionNotEmpty(oweOrderReceiveOrders, "OweOrderReceive order are empty.");

        // Same normalization as save: blank remarks become null, and enterprise is cleared on the
        // header and on each detail.
        oweOrderReceive.setRemark(TypeUtils.toNullIfEmpty(oweOrderReceive.getRemark()));
        oweOrderReceive.setEnterprise(null);

        if (oweOrderReceiveOrders != null && !oweOrderReceiveOrders.isEmpty()) {
            for (OweOrderReceiveOrder oweOrderReceiveOrder : oweOrderReceiveOrders) {
                oweOrderReceiveOrder.setRemark(TypeUtils.toNullIfEmpty(oweOrderReceiveOrder.getRemark()));
                oweOrderReceiveOrder.setEnterprise(null);
            }
        }

        // Unlike save, the target record is named by id in the URL, while the body carries the
        // same two JSON fields; the method is still POST.
        String url = String.format(Urls.OWE_ORDER_RECEIVE_UPDATE_URL, oweOrderReceive.getId());
        RequestParams params = new RequestParams();
        String oweOrderReceiveJson = JSONUtils.toJSONString(oweOrderReceive);
        String oweOrderReceiveOrdersJson = JSONUtils.toJSONString(oweOrderReceiveOrders);
        params.addBodyParameter("oweOrderReceiveJson", oweOrderReceiveJson);
        params.addBodyParameter("oweOrderReceiveOrdersJson", oweOrderReceiveOrdersJson);
        extractContent(HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.POST, url,
                "application/vnd.ykx.owe_order_receive-v1+json", params));
    }

    /**
     * 删除欠单收货
     *
     * @param id ID
     * @throws DbException
     * @throws HttpException
     * @throws UpdateDirtyDataException
     */
    public void delete(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkNotEmpty(id, "ID is empty.");
        // delete2 receives the URL template and the id rather than a formatted URL.
        delete2(Urls.OWE_ORDER_RECEIVE_DELETE_URL, "application/vnd.ykx.owe_order_receive-v1+json", id);
    }

    /**
     * 审批欠单收货
     *
     * @param id ID
     * @throws DbException
     * @throws HttpException
     * @throws UpdateDirtyDataException
     */
    public void approve(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkNotEmpty(id, "ID is empty.");
        // Approve and confirm each send a bodyless PUT to a URL built from the id; only the URL
        // template differs.
        String url = String.format(Urls.OWE_ORDER_RECEIVE_APPROVED_URL, id);
        extractContent(HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.owe_order_receive-v1+json"));
    }

    /**
     * 确认欠单收货
     *
     * @param id ID
     * @throws DbException
     * @throws HttpException
     * @throws UpdateDirtyDataException
     */
    public void confirm(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkNotEmpty(id, "ID is empty.");
        String url = String.format(Urls.OWE_ORDER_RECEIVE_CONFIRM_URL, id);
        extractContent(HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.owe_order_receive-v1+json"));
    }

    private EnterpriseUserDao getEnterpriseUserDao() {
        // Created on the first call and cached in the field, so later receiver lookups reuse the
        // same instance.
        if (enterpriseUserDao == null) {
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        }
        return enterpriseUserDao;
    }
}
