/*
 * Lists items awaiting approval from a remote service and sends approval actions on them. findPage
 * uses the unapproved_items-v2 media type, while process uses v1. getFieldFilterParameters serves
 * four filter names from static option lists. The applicant name is the exception: its options are
 * built from a live salesman lookup through an EnterpriseUserDao created on first use. Every
 * static option qualifies its column with table alias rs.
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
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.vo.UnApprovedItemVo;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;

public class UnApprovedItemDao extends BaseDao {

    /**
     * Filter names that getFieldFilterParameters answers, one per case in its switch.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList(
            "applicant",
            "unapproved_item_type",
            "status",
            "apply_date");

    /**
     * A public ready-made unapproved-status option; it writes the alias into the column string
     * rs.status instead of passing it as a separate argument.
     */
    public static final FieldFilterParameter unApprovedItemFieldFilterParameter = new FieldFilterParameter("status", "unapproved_item_status_unapproved", null, FieldFilter.eq("rs.status", "unApproved"));

    /**
     * Used for the applicant lookup: passes status with EnterpriseUser.Status.invited to
     * FieldFilter.ne and role with Role.salesman to FieldFilter.eq.
     */
    public static final FieldFilter[] salesmanFilters = new FieldFilter[]{
            FieldFilter.ne("status", EnterpriseUser.Status.invited),
            FieldFilter.eq("role", EnterpriseUser.Role.salesman)
    };

    /**
     * One option per bound on apply_date under alias rs, with the value 0 passed as shown.
     */
    private static final List<FieldFilterParameter> applyDateFilterParameters = Arrays.asList(
            new FieldFilterParameter("apply_date", "begin_date", null, FieldFilter.ge("apply_date", 0,"rs")),
            new FieldFilterParameter("apply_date", "end_date", null, FieldFilter.le("apply_date", 0, "rs"))
    );

    /**
     * Two status options, approved and unApproved, on the status column under alias rs.
     */
    private static final List<FieldFilterParameter> statusFilterParameters = Arrays.asList(
            new FieldFilterParameter("status", "unapproved_item_status_approved", null, FieldFilter.eq("status", UnApprovedItemVo.Status.approved, "rs")),
            new FieldFilterParameter("status", "unapproved_item_status_unapproved", null, FieldFilter.eq("status", UnApprovedItemVo.Status.unApproved, "rs"))
    );

    /**
     * One option for each of the seven UnApprovedItemVo.Type values listed, all on the type column
     * under alias rs.
     */
    private static final List<FieldFilterParameter> typeFilterParameters = Arrays.asList(
            new FieldFilterParameter("unapproved_item_type", "unapproved_item_type_begin_sales_order", null, FieldFilter.eq("type", UnApprovedItemVo.Type.beginSalesOrder, "rs")),
            new FieldFilterParameter("unapproved_item_type", "unapproved_item_type_sales_order", null, FieldFilter.eq("type", UnApprovedItemVo.Type.salesOrder, "rs")),
            new FieldFilterParameter("unapproved_item_type", "unapproved_item_type_return_order", null, FieldFilter.eq("type", UnApprovedItemVo.Type.returnOrder, "rs")),
            new FieldFilterParameter("unapproved_item_type", "unapproved_item_type_allowances_order", null, FieldFilter.eq("type", UnApprovedItemVo.Type.allowancesOrder, "rs")),
            new FieldFilterParameter("unapproved_item_type", "unapproved_item_type_fee_apply", null, FieldFilter.eq("type", UnApprovedItemVo.Type.feeApply, "rs")),
            new FieldFilterParameter("unapproved_item_type", "unapproved_item_type_inner_fee_apply", null, FieldFilter.eq("type", UnApprovedItemVo.Type.innerFeeApply, "rs")),
            new FieldFilterParameter("unapproved_item_type", "unapproved_item_type_customer_apply", null, FieldFilter.eq("type", UnApprovedItemVo.Type.customerApply, "rs"))
    );

    /**
     * Filled lazily by getEnterpriseUserDao and reused after that.
     */
    private EnterpriseUserDao enterpriseUserDao;

    public List<UnApprovedItemVo> findPage(FieldFilter[] fieldFilters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        return getList(Urls.UNAPPROVED_ITEM_FIND_PAGE_URL, "application/vnd.ykx.unapproved_items-v2+json", fieldFilters, orders, pageable, UnApprovedItemVo.class);
    }

    /**
     * Static lists are shared and fixed-size. An unknown name, or an applicant lookup that returns
     * nothing, gives an empty list. A null name throws NullPointerException.
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String name) throws DbException, HttpException {
        List<FieldFilterParameter> fieldFilterParameters = null;
        switch (name) {
            case "apply_date":
                fieldFilterParameters = applyDateFilterParameters;
                break;
            case "unapproved_item_type":
                fieldFilterParameters = typeFilterParameters;
                break;
            case "status":
                fieldFilterParameters = statusFilterParameters;
                break;
            case "applicant":
                List<EnterpriseUserVo> users = getEnterpriseUserDao().findPage(salesmanFilters, EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(users)) {
                    fieldFilterParameters = new ArrayList<>(users.size());
                    for (EnterpriseUserVo user : users) {
                        // Filters the applicant column by the user's name, not by id. So if two
                        // salesmen share a name, say two named Li, they produce two identical
                        // options that match the same rows.
                        fieldFilterParameters.add(new FieldFilterParameter(name, null, user.getName(), FieldFilter.eq(name, user.getName(),"rs")));
                    }
                }
                break;
        }
        return fieldFilterParameters != null ? fieldFilterParameters : Collections.<FieldFilterParameter>emptyList();
    }

    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null) {
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        }
        return enterpriseUserDao;
    }

    /**
     * Sends a PUT carrying the item type and action name as form fields. A null type throws
     * NullPointerException at type.name(), and the id is not checked for emptiness.
     */
    public void process(String id, UnApprovedItemVo.Type type, String actionName) throws DbException, HttpException {
        String urlForamt = Urls.PROCESS_UNAPPROVED_ITEM_URL;
        // The id is put into the pattern, and the result is formatted again with the id. If the
        // pattern has one placeholder, the second pass changes nothing, because String.format
        // ignores extra arguments.
        String url = String.format(String.format(urlForamt, id), id);
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", type.name());
        params.addBodyParameter("actionName", actionName);
        Message res = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.unapproved_items-v1+json", params);
        extractContent(res);
    }

}
