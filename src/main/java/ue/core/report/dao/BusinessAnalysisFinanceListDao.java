/*
 * Supplies the overdue-account report and the choices for its filter fields. Three methods send
 * optional filters, orders, paging and a customer id by synchronous HTTP GET, pass the reply
 * through extractContent and parse it into a BusinessAnalysisFinanceListVo.
 * getFieldFilterParameters builds the selectable values for the two names in
 * fieldFilterParameterNames. Customer categories come from the local SQLite table through
 * findCustomerCategoryList. Salesmen come from an EnterpriseUserDao that is created lazily on
 * first use.
 */
package ue.core.report.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;
import ue.core.report.vo.BusinessAnalysisFinanceListVo;

@NBSInstrumented
public class BusinessAnalysisFinanceListDao extends BaseDao {
    // region 静态元素
    public static final List<String> fieldFilterParameterNames = Arrays.asList("customer_category_name", "salesman");
    /**
     * Created on the first call to getEnterpriseUserDao and reused afterwards.
     */
    private EnterpriseUserDao enterpriseUserDao;

    // endregion
    // region 功能

    public BusinessAnalysisFinanceListVo find(FieldFilter[] fieldFilters) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        String result = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.BUSINESS_ANALYSIS_REPORT_FINANCE_LIST_URL, "application/vnd.ykx.report_overdue_account-v1+json", params));
        return JSONUtils.parseObject(result, BusinessAnalysisFinanceListVo.class);
    }

    /**
     * Returns the same type as the filter-only find, but targets a different URL and adds optional
     * orders and paging.
     */
    public BusinessAnalysisFinanceListVo find(Pageable pageable, FieldFilter[] fieldFilters, FieldOrder[] orders) throws DbException, HttpException {

        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(orders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String result = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.BUSINESS_ANALYSIS_REPORT_FIND_ORR_URL, "application/vnd.ykx.report_overdue_account-v1+json", params));
        return JSONUtils.parseObject(result, BusinessAnalysisFinanceListVo.class);
    }

    // 逾期欠款明细 报表列表
    public BusinessAnalysisFinanceListVo findFinanceDetail(Pageable pageable, String customerId, FieldFilter[] fieldFilters, FieldOrder[] orders) throws DbException, HttpException {
        RequestParams params = new RequestParams();

        // isNotBlank drops a null, empty or whitespace-only customer id, so such a value adds no
        // parameter.
        if (StringUtils.isNotBlank(customerId))
            params.addQueryStringParameter("customerId", customerId);
        if (ArrayUtils.isNotEmpty(orders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String result = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.BUSINESS_ANALYSIS_REPORT_FINANCE_DETAIL_LISTS_URL, "application/vnd.ykx.report_overdue_account-v1+json", params));
        return JSONUtils.parseObject(result, BusinessAnalysisFinanceListVo.class);
    }

    // endregion

    // region 查询相关

    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException, HttpException {
        // 过滤器参数
        List<FieldFilterParameter> filterParameters;
        // A null fieldName makes this switch throw NullPointerException, because a Java string
        // switch does not accept null. An unknown name falls to default and returns an empty list.
        switch (fieldName) {
            case "customer_category_name":   // 客户类别
                // Categories are read from the local database rather than from the server, so the
                // choices reflect what is stored locally.
                List<String> categorys = findCustomerCategoryList();
                if (CollectionUtils.isNotEmpty(categorys)) {
                    filterParameters = new ArrayList<FieldFilterParameter>(categorys.size());
                    for (String category : categorys) {
                        // The filter targets category_name while the parameter keeps the caller's
                        // name; e.g. category A gives a parameter named customer_category_name,
                        // shown as A, with filter category_name eq A.
                        String filterFieldName = "category_name";
                        filterParameters.add(new FieldFilterParameter(fieldName, null, category,
                                FieldFilter.eq(filterFieldName, category, (String) null)));
                    }
                } else
                    filterParameters = null;
                break;
            case "salesman":   // 销售主管
                // Users are loaded with the shared incumbencyFilters and nameAscOrders and no
                // paging, so the salesman choices follow that filter and ordering.
                List<EnterpriseUserVo> employees = getEnterpriseUserDao().findPage(EnterpriseUserDao.incumbencyFilters, EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(employees)) {
                    filterParameters = new ArrayList<FieldFilterParameter>(employees.size());
                    for (EnterpriseUserVo employee : employees) {
                        String filterFieldName = fieldName;
                        // The display text is the employee name, but the filter compares the
                        // salesman field with the employee id.
                        filterParameters.add(new FieldFilterParameter(fieldName, null, employee.getName(),
                                FieldFilter.eq(filterFieldName, employee.getId(), (String) null)));
                    }
                } else
                    filterParameters = null;
                break;
            default:
                filterParameters = null;
                break;
        }
        // Empty sources and unknown names leave filterParameters null, and this line turns null
        // into an empty list, so callers never receive null.
        return filterParameters != null ? filterParameters : Collections.<FieldFilterParameter>emptyList();

    }

    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null) enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        return enterpriseUserDao;
    }


    /**
     * 查询客户类别列表
     *
     * @return 字符串 List 集合，无数据时返回空集合
     * @throws DbException
     */
    public List<String> findCustomerCategoryList() throws DbException {
        List<String> list;
        // Rows flagged is_deleted are excluded, and there is no ORDER BY, so names come back in
        // whatever order SQLite returns.
        String sql = "select name from bas_customer_category where is_deleted = 0 ";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDb();
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            // A null cursor or zero rows yields Collections.emptyList(), which cannot be modified.
            // Otherwise the list is sized to the row count and filled from the first column.
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<String>(cursor.getCount());
                while (cursor.moveToNext())
                    list.add(cursor.getString(0));
            } else
                list = Collections.emptyList();
        } catch (RuntimeException e) {
            // Any RuntimeException from opening the database or reading the cursor is rethrown as
            // the declared DbException.
            throw new DbException(e);
        } finally {
            // Runs on success and on failure, so the cursor is released even when DbException is
            // thrown.
            closeCursor(cursor);
        }
        return list;
    }
    // endregion
}
