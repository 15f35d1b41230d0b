/*
 * Wraps the server endpoints for internal fee records: lookup by ID, paged listing, category
 * names, save, update, approve, confirm and delete, each sent with a versioned vendor media type
 * through BaseDao helpers or HttpUtils. Before save or update, the caller's entity is changed in
 * place: an empty remark is normalized, the enterprise is cleared, and on save the status is
 * forced to created. The entity is then serialized to JSON and posted, and a non-empty save reply
 * becomes its ID. getFieldFilterParameters turns each name in the two public name lists into
 * selectable filter options. Some options come from static lists; others come from live server
 * data fetched through lazily created EnterpriseUserDao and GoodsDao instances.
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
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.entity.InnerFeeCategory;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.InnerFee;
import ue.core.biz.vo.InnerFeeVo;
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
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 内部费用数据存取接口
 */
public final class InnerFeeDao extends BaseDao {

    /**
     * Holds the same names as fieldFilterParameterNames with enterprise_user added in front, and
     * each one has a case in getFieldFilterParameters. The list comes from Arrays.asList, so it
     * has a fixed size and callers cannot add or remove names.
     */
    public static final List<String> fieldFilterParameterNamesForBoss = Arrays.asList("enterprise_user",
            "apply_date", "status", "inner_fee_category_name", "goods_brand");

    public static final List<String> fieldFilterParameterNames = Arrays.asList("apply_date",
            "status", "inner_fee_category_name", "goods_brand");

    /**
     * Set only by getEnterpriseUserDao on first use, so only the enterprise_user filter causes it
     * to be created; both lazy DAO fields are read only through their getters.
     */
    private EnterpriseUserDao enterpriseUserDao;
    private GoodsDao goodsDao;

    /**
     * 向服务器请求内部费用信息
     *
     * @param id 费用ID
     * @return 加载到的内部费用信息
     * @throws DbException 如果内部费用ID为空或数据访问失败
     * @throws HttpException 如果服务器通信错误
     */
    public InnerFeeVo find(String id) throws DbException, HttpException {
        // Validation runs before any request is built, so an empty ID never reaches the server.
        checkNotEmpty(id, "ID is empty.");
        return getObject(Urls.INNER_FEE_FIND_URL,
                "application/vnd.ykx.fee-v1+json", id, InnerFeeVo.class);
    }

    /**
     * 向服务器请求分页内部费用信息
     *
     * @param filters 字段过滤
     * @param orders 字段排序
     * @param pageable 分页信息
     * @return 分页内部费用信息
     * @throws DbException 如果数据访问失败
     * @throws HttpException 如果服务器通信错误
     */
    public List<InnerFeeVo> findPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable)
            throws DbException, HttpException {
        return getList(Urls.INNER_FEE_FIND_PAGE_URL,
                "application/vnd.ykx.fee-v1+json", filters, orders, pageable, InnerFeeVo.class);
    }

    /**
     * 向服务器请求内部费用分类名称
     *
     * @return 加载到的内部费用分类名称，如果没有则返回空列表
     * @throws DbException 如果数据访问失败
     * @throws HttpException 如果服务器通信错误
     */
    public List<String> findInnerFeeCategoryList() throws DbException, HttpException {
        // Passes no filters, orders or paging, so the category endpoint is asked for its full list
        // under the fee_category media type rather than the fee one.
        final List<InnerFeeCategory> categories = getList(Urls.INNER_FEE_CATEGORY_FIND_LIST_URL,
                "application/vnd.ykx.fee_category-v1+json", null, null, null,
                InnerFeeCategory.class);
        // CollectionUtils.isEmpty also treats a null reply as empty, so callers always get a list;
        // the returned empty list is immutable.
        if (CollectionUtils.isEmpty(categories)) {
            return Collections.emptyList();
        }
        // Keeps the server's order and copies names unchecked, so a category with a null name adds
        // a null entry.
        final List<String> categoryNames = new ArrayList<>(categories.size());
        for (final InnerFeeCategory category : categories) {
            categoryNames.add(category.getName());
        }
        return categoryNames;
    }

    /**
     * 根据指定的内部费用字段过滤参数名获取内部费用字段过滤参数列表
     *
     * @param fieldName 内部费用字段过滤参数名
     * @return 指定的内部费用字段过滤参数名对应的可选的条件列表
     * @throws DbException 如果数据访问失败
     * @throws HttpException 如果服务器通信错误
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName)
            throws DbException, HttpException {
        List<FieldFilterParameter> filterParameters = null;
        // Switching on a null fieldName throws NullPointerException; an unknown name matches no
        // case, leaves filterParameters null and ends in the empty list.
        switch (fieldName) {
            case "enterprise_user":
                // Users matching salesmanFilters come back sorted by name with null paging; each
                // becomes an option labelled with the user's name that filters enterprise_user by
                // the user's ID, using the two-argument eq form.
                final List<EnterpriseUserVo> enterpriseUsers = getEnterpriseUserDao().findPage(
                        EnterpriseUserDao.salesmanFilters, EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(enterpriseUsers)) {
                    filterParameters = new ArrayList<>(enterpriseUsers.size());
                    for (final EnterpriseUserVo euv : enterpriseUsers) {
                        filterParameters.add(new FieldFilterParameter(fieldName, null, euv.getName(),
                                FieldFilter.eq("enterprise_user", euv.getId())));
                    }
                }
                break;
            case "apply_date":
                // Returns the shared static list itself rather than a copy, so every caller gets
                // the same fixed-size list and the same FieldFilter objects.
                filterParameters = applyDateFilterParameters;
                break;
            case "status":
                filterParameters = statusFilterParameters;
                break;
            case "inner_fee_category_name":
                // This makes a second server round trip, and each option is an exact-match filter
                // on the field inner_category_name for that category name.
                final List<String> innerFeeCategoryNames = findInnerFeeCategoryList();
                if (CollectionUtils.isNotEmpty(innerFeeCategoryNames)) {
                    filterParameters = new ArrayList<>(innerFeeCategoryNames.size());
                    for (final String innerFeeCategoryName : innerFeeCategoryNames) {
                        filterParameters.add(new FieldFilterParameter(fieldName, null,
                                innerFeeCategoryName, FieldFilter.eq("inner_category_name",
                                        innerFeeCategoryName, "f")));
                    }
                }
                break;
            case "goods_brand":
                // Brand names come from GoodsDao with a null argument, and each brand becomes an
                // exact-match filter on goods_brand_name.
                final List<String> goodsBrands = getGoodsDao().findGoodsBrandList(null);
                if (CollectionUtils.isNotEmpty(goodsBrands)) {
                    filterParameters = new ArrayList<>(goodsBrands.size());
                    for (final String goodsBrand : goodsBrands) {
                        filterParameters.add(new FieldFilterParameter(fieldName, null,
                                goodsBrand, FieldFilter.eq("goods_brand_name", goodsBrand, "f")));
                    }
                }
                break;
        }
        // filterParameters is null here only when no case matched or a live lookup returned
        // nothing; both cases yield an immutable empty list.
        return filterParameters == null ? Collections.<FieldFilterParameter>emptyList()
                : filterParameters;
    }

    /**
     * 向服务器保存内部费用
     *
     * @param innerFee 要保存的内部费用
     * @throws DbException 如果内部费用为空或数据访问失败
     * @throws HttpException 如果服务器通信错误
     */
    public void save(InnerFee innerFee) throws DbException, HttpException {
        checkNotNull(innerFee, "InnerFee is empty.");

        // The status is forced to created on every save, whatever the caller set, so a new fee
        // always starts as created.
        innerFee.setStatus(InnerFee.Status.created);

        // This and the next change are made on the caller's object before serialization. They stay
        // in place after the call, even if the request fails.
        innerFee.setRemark(TypeUtils.toNullIfEmpty(innerFee.getRemark()));

        // The enterprise is cleared before the JSON is built, so it is never part of the saved
        // payload.
        innerFee.setEnterprise(null);

        final RequestParams requestParams = new RequestParams();
        final String innerFeeJson = JSONUtils.toJSONString(innerFee);
        // If serialization gives a blank result, the POST goes out with no innerFeeJson parameter
        // at all.
        if (StringUtils.isNotBlank(innerFeeJson)) {
            requestParams.addBodyParameter("innerFeeJson", innerFeeJson);
        }

        // The content of the save endpoint's reply is taken as the new record's ID.
        final String responseContent = extractContent(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.POST, Urls.INNER_FEE_SAVE_URL,
                "application/vnd.ykx.fee-v1+json", requestParams));
        // An empty reply leaves the existing ID untouched; for example, a fee whose ID was null
        // still has a null ID.
        if (StringUtils.isNotEmpty(responseContent)) {
            innerFee.setId(responseContent);
        }
    }

    /**
     * 向服务器更新内部费用信息
     *
     * @param innerFee 要更新的内部费用信息
     * @throws DbException 如果内部费用或其ID为空或数据访问失败
     * @throws HttpException 如果服务器通信错误
     * @throws UpdateDirtyDataException 如果更新的是脏数据
     */
    public void update(InnerFee innerFee) throws DbException, HttpException,
            UpdateDirtyDataException {
        checkNotNull(innerFee, "InnerFee is empty.");
        // Unlike save, an ID is required because it is formatted into INNER_FEE_UPDATE_URL. The
        // status is also left as the caller set it.
        checkNotEmpty(innerFee.getId(), "Fee ID is empty.");

        innerFee.setRemark(TypeUtils.toNullIfEmpty(innerFee.getRemark()));

        innerFee.setEnterprise(null);

        final String url = String.format(Urls.INNER_FEE_UPDATE_URL, innerFee.getId());
        final RequestParams requestParams = new RequestParams();

        final String innerFeeJson = JSONUtils.toJSONString(innerFee);
        if (StringUtils.isNotBlank(innerFeeJson)) {
            requestParams.addBodyParameter("innerFeeJson", innerFeeJson);
        }

        // The reply content is discarded, but extractContent still processes the response, so any
        // exception it raises reaches the caller.
        extractContent(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.POST, url, "application/vnd.ykx.fee-v1+json", requestParams));
    }

    /**
     * 向服务器请求审核内部费用信息
     *
     * @param id 费用ID
     * @throws DbException 如果内部费用ID为空或数据访问失败
     * @throws HttpException 如果服务器通信错误
     * @throws UpdateDirtyDataException 如果更新的是脏数据
     */
    public void approve(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkNotEmpty(id, "ID is empty.");

        // The ID is formatted into the URL, and the PUT carries no parameters or entity body.
        final String url = String.format(Urls.INNER_FEE_APPROVE_URL, id);

        extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url,
                "application/vnd.ykx.fee-v1+json"));
    }

    /**
     * 向服务器请求确认内部费用信息
     *
     * @param id 费用ID
     * @throws DbException 如果内部费用ID为空或数据访问失败
     * @throws HttpException 如果服务器通信错误
     * @throws UpdateDirtyDataException 如果更新的是脏数据
     */
    public void confirm(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkNotEmpty(id, "ID is empty.");

        // Same request shape as approve; only the URL template differs.
        final String url = String.format(Urls.INNER_FEE_CONFIRM_URL, id);

        extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url,
                "application/vnd.ykx.fee-v1+json"));
    }

    /**
     * 向服务器请求删除指定ID的内部费用
     *
     * @param id 内部费用ID
     * @throws DbException 如果内部费用ID为空或数据访问失败
     * @throws HttpException 如果服务器通信错误
     * @throws UpdateDirtyDataException 如果更新的是脏数据
     */
    public void delete(String id) throws DbException, HttpException,
            UpdateDirtyDataException {
        checkNotEmpty(id, "ID is empty.");
        // Hands the base URL and the ID separately to BaseDao.delete2 rather than formatting the
        // URL here as update does.
        delete2(Urls.INNER_FEE_DELETE_URL, "application/vnd.ykx.fee-v1+json", id);
    }

    /**
     * Two options for apply_date: begin_date maps to a greater-or-equal filter and end_date to a
     * less-or-equal filter, each built with the value 0. Static fields are initialized when the
     * class loads, so methods declared above them can use them.
     */
    private static final List<FieldFilterParameter> applyDateFilterParameters = Arrays.asList(
            new FieldFilterParameter("apply_date", "begin_date", null,
                    FieldFilter.ge("apply_date", 0, "f")),
            new FieldFilterParameter("apply_date", "end_date", null,
                    FieldFilter.le("apply_date", 0, "f")));

    /**
     * One exact-match option per status, created, approved and finished, in that order; save
     * always writes the first of these.
     */
    private static final List<FieldFilterParameter> statusFilterParameters = Arrays.asList(
            new FieldFilterParameter("status", "inner_fee_status_created", null,
                    FieldFilter.eq("status", InnerFee.Status.created, "f")),
            new FieldFilterParameter("status", "inner_fee_status_approved", null,
                    FieldFilter.eq("status", InnerFee.Status.approved, "f")),
            new FieldFilterParameter("status", "inner_fee_status_finished", null,
                    FieldFilter.eq("status", InnerFee.Status.finished, "f")));

    /**
     * On the first call, fetches the DAO from DaoUtils with this DAO's context, then reuses it on
     * later calls.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null) {
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        }
        return enterpriseUserDao;
    }

    /**
     * Same lazy pattern for GoodsDao; only the goods_brand filter calls it.
     */
    private GoodsDao getGoodsDao() {
        if (goodsDao == null) {
            goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
        }
        return goodsDao;
    }
}
