/*
 * Client-side access to purchases held by a remote service, with every request tagged with the
 * purchase-v1 media type. Lookups return parsed view objects: one purchase by id, a filtered and
 * paged list, or the detail lines of a purchase. save and update clean up the header and each
 * detail line in place, then post both as JSON body fields. approve and confirm send a PUT with
 * the id in the URL, and delete hands off to BaseDao. getFieldFilterParameters supplies the
 * options for three filter names, fetching the purchaser options live through an EnterpriseUserDao
 * that is created on first use.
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
import ue.core.biz.entity.Purchase;
import ue.core.biz.entity.PurchaseDtl;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.biz.vo.PurchaseVo;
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
import ue.core.common.vo.Message;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.UpdateDirtyDataException;

public class PurchaseDao extends BaseDao {

    /**
     * Filter names that getFieldFilterParameters answers; each one matches a case in its switch.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList(
            "purchase_date",
            "purchaser",
            "status");

    /**
     * One option per date bound, both on the purchase_date column under table alias p, with the
     * value 0 passed as shown.
     */
    private static final List<FieldFilterParameter> purchaseDateFilterParameters = Arrays.asList(
            new FieldFilterParameter("purchase_date", "begin_date", null, FieldFilter.ge("purchase_date", 0, "p")),
            new FieldFilterParameter("purchase_date", "end_date", null, FieldFilter.le("purchase_date", 0, "p"))
    );

    /**
     * One option for each of the three Purchase.Status values listed, all on the status column
     * under alias p.
     */
    private static final List<FieldFilterParameter> statusFilterParameters = Arrays.asList(
            new FieldFilterParameter("status", "purchase_status_created", null, FieldFilter.eq("status", Purchase.Status.created, "p")),
            new FieldFilterParameter("status", "purchase_status_approved", null, FieldFilter.eq("status", Purchase.Status.approved, "p")),
            new FieldFilterParameter("status", "purchase_status_finished", null, FieldFilter.eq("status", Purchase.Status.finished, "p"))
    );

    /**
     * Null until getEnterpriseUserDao first runs, then reused for the life of this DAO.
     */
    private EnterpriseUserDao enterpriseUserDao;

    public PurchaseVo find(String id) throws DbException, HttpException {
        // Stops a blank id before any request is sent.
        checkNotEmpty(id, "ID is empty.");
        return getObject(Urls.PURCHASE_FIND_URL, "application/vnd.ykx.purchase-v1+json", id, PurchaseVo.class);
    }

    public List<PurchaseVo> findPage(FieldFilter[] fieldFilters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        return getList(Urls.PURCHASE_FIND_PAGE_URL, "application/vnd.ykx.purchase-v1+json", fieldFilters, orders, pageable, PurchaseVo.class);
    }

    public List<PurchaseDtlVo> findPurchaseDtlList(String purchaseId) throws DbException, HttpException {
        checkNotEmpty(purchaseId, "ID is empty.");

        // The purchase id fills the placeholder in the detail-list URL pattern.
        String url = String.format(Urls.PURCHASE_DTL_FIND_LIST_URL, purchaseId);

        Message res = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.purchase-v1+json");
        String content = extractContent(res);

        // The whole response content is parsed as a JSON array of detail view objects.
        return JSONUtils.parseArray(content, PurchaseDtlVo.class);
    }

    /**
     * For purchase_date and status, returns the shared static lists, which are fixed-size because
     * they come from Arrays.asList. For purchaser, builds a new list on each call from a remote
     * user lookup. An unknown name, or a lookup that returns nothing, gives an empty list, never
     * null. A null name throws NullPointerException from the string switch.
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String name) throws DbException, HttpException {
        List<FieldFilterParameter> fieldFilterParameters = null;
        switch (name) {
            case "purchase_date":
                fieldFilterParameters = purchaseDateFilterParameters;
                break;
            case "purchaser":
                // 查询采购员，构造筛选条件
                List<EnterpriseUserVo> users = getEnterpriseUserDao().findPage(EnterpriseUserDao.purchaserFilters, EnterpriseUserDao.nameAscOrders, null);
                // A null or empty user list leaves the result null, which the return turns into an
                // empty list.
                if (CollectionUtils.isNotEmpty(users)) {
                    fieldFilterParameters = new ArrayList<>(users.size());
                    for (EnterpriseUserVo user : users) {
                        // Each option shows the user's name and filters the operator column by the
                        // user's id with no table alias; the null is cast to String to pick that
                        // overload. For example, two purchasers give two options, one per id.
                        fieldFilterParameters.add(new FieldFilterParameter(name, null, user.getName(), FieldFilter.eq("operator", user.getId(), (String) null)));
                    }
                }
                break;
            case "status":
                fieldFilterParameters = statusFilterParameters;
                break;
        }
        return fieldFilterParameters != null ? fieldFilterParameters : Collections.<FieldFilterParameter>emptyList();
    }

    /**
     * Both arguments are changed in place, so the caller sees the cleared remarks and enterprise
     * after the call.
     */
    public void save(Purchase purchase, List<? extends PurchaseDtl> dtls) throws AlreadyExistsException, DbException, HttpException {
        checkNotNull(purchase, "Purchase is empty.");
        checkCollectionNotEmpty(dtls, "Purchase details are empty.");

        // A remark is passed through TypeUtils.toNullIfEmpty before serialising.
        purchase.setRemark(TypeUtils.toNullIfEmpty(purchase.getRemark()));
        // The enterprise is cleared on the header and on every detail line before the JSON is
        // built.
        purchase.setEnterprise(null);
        if (CollectionUtils.isNotEmpty(dtls)) {
            for (PurchaseDtl dtl : dtls) {
                dtl.setRemark(TypeUtils.toNullIfEmpty(dtl.getRemark()));
                dtl.setEnterprise(null);
            }
        }

        RequestParams params = new RequestParams();

        String purchaseJson = JSONUtils.toJSONString(purchase);
        String purchaseDtlsJson = JSONUtils.toJSONString(dtls);
        // The header is sent as one JSON object and the details as one JSON array, in separate
        // form fields.
        params.addBodyParameter("purchaseJson", purchaseJson);
        params.addBodyParameter("purchaseDtlJson", purchaseDtlsJson);

        Message res = HttpUtils.sendSyncReturnMessageForSync(context, HttpRequest.HttpMethod.POST, Urls.PURCHASE_SAVE_URL, "application/vnd.ykx.purchase-v1+json", params);
        // The returned content is discarded; extractContent is called only for its handling of the
        // response.
        extractContent(res);
    }

    /**
     * Works the same way as save, but also needs an id, which goes into the update URL rather than
     * only into the body.
     */
    public void update(Purchase purchase, List<? extends PurchaseDtl> dtls) throws AlreadyExistsException, DbException, HttpException, UpdateDirtyDataException {
        checkNotNull(purchase, "Purchase is empty.");
        checkNotNull(purchase.getId(), "Purchase Id is empty.");
        checkCollectionNotEmpty(dtls, "Purchase details are empty.");

        purchase.setRemark(TypeUtils.toNullIfEmpty(purchase.getRemark()));
        purchase.setEnterprise(null);
        if (CollectionUtils.isNotEmpty(dtls)) {
            for (PurchaseDtl dtl : dtls) {
                dtl.setRemark(TypeUtils.toNullIfEmpty(dtl.getRemark()));
                dtl.setEnterprise(null);
            }
        }

        // A null id is rejected above, so the URL never holds a missing id.
        String url = String.format(Urls.PURCHASE_UPDATE_URL, purchase.getId());

        RequestParams params = new RequestParams();
        String purchaseJson = JSONUtils.toJSONString(purchase);
        String purchaseDtlJson = JSONUtils.toJSONString(dtls);
        params.addBodyParameter("purchaseJson", purchaseJson);
        params.addBodyParameter("purchaseDtlJson", purchaseDtlJson);
        Message res = HttpUtils.sendSyncReturnMessageForSync(context, HttpRequest.HttpMethod.POST, url, "application/vnd.ykx.purchase-v1+json", params);
        extractContent(res);
    }

    /**
     * Validates the id, then relies on BaseDao.delete2 with the purchase URL and media type.
     */
    public void delete(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkNotEmpty(id, "ID is empty.");

        delete2(Urls.PURCHASE_DELETE_URL, "application/vnd.ykx.purchase-v1+json", id);
    }

    public void approve(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkNotEmpty(id, "ID is empty.");

        // The id fills the placeholder in the approve URL; the PUT carries no body.
        String url = String.format(Urls.PURCHASE_APPROVE_URL, id);

        Message res = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.purchase-v1+json");
        extractContent(res);
    }

    /**
     * Same request shape as approve against the confirm URL; unlike approve, it also declares
     * OnhandNumException.
     */
    public void confirm(String id) throws DbException, HttpException, UpdateDirtyDataException, OnhandNumException {
        checkNotEmpty(id, "ID is empty.");

        String url = String.format(Urls.PURCHASE_CONFIRM_URL, id);

        Message res = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.purchase-v1+json");
        extractContent(res);
    }

    /**
     * Creates the user DAO through DaoUtils with this DAO's context on the first call, and returns
     * the cached one after that.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null) {
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        }
        return enterpriseUserDao;
    }

}
