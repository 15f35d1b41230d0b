/*
 * Serves the dealer customer ranking report, its per-customer order and payment drill-downs, and
 * the option lists for the report's dropdown filters. The three page methods share one pattern.
 * Optional filters, orders and paging become query parameters of a GET sent with the customer_rank
 * media type, and the reply is parsed into a map. The drill-downs put the customer id into their
 * URL templates. getFieldFilterParameters chooses options by field name: it uses the fixed date
 * list, or asks CustomerDao or EnterpriseUserDao, each created on first use and then kept.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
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

/**
 * 经销商客户排名报表Dao
 *
 */
public final class CustomerRankDao extends BaseDao {

    /**
     * Filter names offered when the salesman dropdown is included; each one is a case handled by
     * getFieldFilterParameters.
     */
    public static final List<String> fieldFilterParameterNamesForBoss = Arrays.asList("time_date", "customer_category_name", "salesman");
    /**
     * The same names without "salesman".
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("time_date", "customer_category_name");
    /**
     * Two fixed options sharing the field "time_date": one holds a ge filter on startDate and the
     * other an le filter on endDate, both built with the value 0. The list from Arrays.asList is
     * fixed-size and is returned as is to callers of getFieldFilterParameters.
     */
    private static final List<FieldFilterParameter> dateFilterParameters = Arrays.asList(
            new FieldFilterParameter("time_date", "begin_date", null, FieldFilter.ge("startDate", 0)),
            new FieldFilterParameter("time_date", "end_date", null, FieldFilter.le("endDate", 0))
    );
    /**
     * Set on first use by getEnterpriseUserDao and read only through that getter; customerDao
     * works the same way through getCustomerDao.
     */
    private EnterpriseUserDao enterpriseUserDao;
    private CustomerDao customerDao;

    public CustomerRankDao() {
    }

    /**
     * 分页查找经销商客户排名报表
     * @param fieldFilters 查询条件
     * @param fieldOrders 排序条件
     * @param pageable 分页参数
     * @throws DbException 数据库异常
     * */
    public HashMap<String, Object> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        // Only present arguments become parameters: filters and orders as JSON, and paging as page
        // and rows when pageable is not null.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String response = extractContent(HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.GET, Urls.CUSTOMER_RANK_FIND_PAGE_URL, "application/vnd.ykx.report_customer_rank-v1+json", params));
        return JSONUtils.parseObject(response, HashMap.class);
    }

    /**
     * 分页查找经销商订货统计表（在客户排名基础上）
     * @param id 客户id
     * @param fieldFilters 查询条件
     * @param fieldOrders 排序条件
     * @param pageable 分页参数
     * @throws DbException 数据库异常
     * */
    public HashMap<String, Object> findOrderPage(String id, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        // The id is checked before the URL is built, then fills the format specifier of
        // CUSTOMER_ORDER_FIND_PAGE_URL, so the customer is chosen by path while filters and paging
        // stay in the query string.
        checkNotEmpty(id, "ID is empty.");
        String url = String.format(Urls.CUSTOMER_ORDER_FIND_PAGE_URL, id);
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String response = extractContent(HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_customer_rank-v1+json", params));
        return JSONUtils.parseObject(response, HashMap.class);
    }

    /**
     * 分页查找经销商客户回款统计表（在客户排名基础上）
     * @param id 客户id
     * @param fieldFilters 查询条件
     * @param fieldOrders 排序条件
     * @param pageable 分页参数
     * @throws DbException 数据库异常
     * */
    public HashMap<String, Object> findGatheringPage(String id, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        // Same flow as findOrderPage but against the gathering URL; both send the customer_rank
        // media type and return an untyped map.
        checkNotEmpty(id, "ID is empty.");
        String url = String.format(Urls.CUSTOMER_GATHERING_FIND_PAGE_URL, id);
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String response = extractContent(HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_customer_rank-v1+json", params));
        return JSONUtils.parseObject(response, HashMap.class);
    }

    //列表下拉条件选项
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException, HttpException {
        List<FieldFilterParameter> filterParameterList = null;
        // A switch on a String throws NullPointerException when fieldName is null; a name that
        // matches no case leaves the list null, so an empty list is returned.
        switch (fieldName) {
            case "time_date"://时间
                filterParameterList = dateFilterParameters;
                break;
            case "customer_category_name"://客户类型
                // Each category becomes one option labeled with it, filtering category_name equal
                // to it with the extra argument "c"; for example, categories ["A","B"] give two
                // options labeled A and B.
                List<String> categoryList = getCustomerDao().findCustomerCategoryList();
                if (CollectionUtils.isNotEmpty(categoryList)) {
                    filterParameterList = new ArrayList<>(categoryList.size());
                    for(String category : categoryList) {
                        filterParameterList.add(new FieldFilterParameter(fieldName, null, category, FieldFilter.eq("category_name", category, "c")));
                    }
                }
                break;
            case "salesman"://业务员
                // Users are fetched with incumbencyFilters and sorted by nameAscOrders, and the
                // null pageable requests no paging.
                List<EnterpriseUserVo> vos = getEnterpriseUserDao().findPage(EnterpriseUserDao.incumbencyFilters, EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(vos)) {
                    filterParameterList = new ArrayList<>(vos.size());
                    for(EnterpriseUserVo vo : vos) {
                        // The option is labeled with the user's name but filters the "salesman"
                        // field by the user's id.
                        filterParameterList.add(new FieldFilterParameter(fieldName, null, vo.getName(), FieldFilter.eq(fieldName, vo.getId(), "c")));
                    }
                }
                break;
        }
        // Callers never get null; the fallback from Collections.emptyList cannot be modified.
        return filterParameterList == null ? Collections.emptyList() : filterParameterList;
    }

    /**
     * Resolves the DAO through DaoUtils with this DAO's context on the first call and reuses the
     * same instance afterwards.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null)
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        return enterpriseUserDao;
    }

    private CustomerDao getCustomerDao() {
        if (customerDao == null)
            customerDao = DaoUtils.getInstance(context, CustomerDao.class);
        return customerDao;
    }

}
