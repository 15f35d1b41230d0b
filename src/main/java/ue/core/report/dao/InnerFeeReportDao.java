/*
 * Fetches the internal fee summary report and its per-name detail pages, and supplies fixed
 * date-range choices for filtering. findPage and findDetailPage build a GET query from optional
 * JSON-serialized filters and orders plus page and rows. They send it synchronously with the same
 * vendor media type and parse the extracted content into a map or a list of FeeDetailReportVo.
 * getFieldFilterParameters matches only the apply_date name and otherwise returns an empty list.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;
import ue.core.report.vo.FeeDetailReportVo;

/**
 * 内部费用汇总表
 */
public final class InnerFeeReportDao extends BaseDao {
    public InnerFeeReportDao() {
        super();
    }

    /**
     * 查找列表参数键值对集合。
     *
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("applys_date");

    /**
     * Both entries use apply_date for name and label; one is a ge filter on startDate, the other a
     * le filter on endDate, and the fixed-size list is shared by every caller.
     */
    private static final List<FieldFilterParameter> applyDateFilterParameters = Arrays.asList(
            new FieldFilterParameter(
                    "apply_date",
                    "apply_date",
                    null,
                    FieldFilter.ge("startDate", 0)
            ), new FieldFilterParameter(
                    "apply_date",
                    "apply_date",
                    null,
                    FieldFilter.le("endDate", 0)
            ));

    /**
     * 内部费用汇总表
     *
     * @param fieldFilters 过滤器
     * @param fieldOrders  排序
     * @param pageable     分页请求数据
     */
    public HashMap<String, Object> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {

        RequestParams params = new RequestParams();

        // Null or empty arrays add no parameter.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }

        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }

        // page and rows are sent only together, and only when a Pageable is given.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        // The call blocks until the reply arrives; the extracted content is parsed as a generic
        // HashMap.
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.INNER_FEE_REPORT_FIND_PAGE_URL, "application/vnd.ykx.report_inner_fee-v1+json", params)), HashMap.class);
    }

    /**
     * 内部费用单据明细表
     */
    public List<FeeDetailReportVo> findDetailPage(String name, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {

        // The name is substituted into the URL template with String.format rather than sent as a
        // query parameter.
        String requestUrl = String.format(Urls.INNER_FEE_DETAIL_REPORT_FIND_PAGE_URL, name);

        RequestParams params = new RequestParams();

        // Filters, orders and paging follow the same rules as in findPage.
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

        // Same media type as findPage, but the content is parsed as a JSON array of
        // FeeDetailReportVo.
        return JSONUtils.parseArray(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, requestUrl, "application/vnd.ykx.report_inner_fee-v1+json", params)), FeeDetailReportVo.class);
    }

    /**
     * 查找参数列表。
     *
     * @param fieldName 字段名。
     * @throws DbException
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException {
        List<FieldFilterParameter> list = null;

        // A null fieldName throws NullPointerException from the string switch; only the exact
        // string apply_date selects the date entries.
        switch (fieldName) {
            case "apply_date":
                list = applyDateFilterParameters;

                break;
        }

        // Callers get either the shared fixed-size list or an immutable empty list, never null.
        return list == null ? Collections.<FieldFilterParameter>emptyList() : list;
    }
}
