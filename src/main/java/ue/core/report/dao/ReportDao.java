/*
 * Fetches the report menu's headline figures and a paged warehouse-keeper report. The first call
 * takes no parameters and parses the response into a ReportVo; the second builds filter, order and
 * paging parameters and returns the extracted content as an unparsed string. Both use the
 * report-index vendor media type.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;
import ue.core.report.vo.ReportVo;

/**
 * Final and stateless beyond the context inherited from BaseDao.
 */
public final class ReportDao extends BaseDao {

    /**
     * 跳转到报表菜单统计页面
     *
     * @return 返回报表指标
     */
    public ReportVo find() throws DbException, HttpException {
        // The variant of sendSyncReturnMessage without a RequestParams argument is used, so no
        // query string is sent.
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.GET,
                Urls.REPORT_FIND_URL,
                "application/vnd.ykx.report_index-v1+json")), ReportVo.class);
    }

    public String findWhkeeperJoint(String type, FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // type is checked only for null here; an empty type passes the check and is then left out
        // of the query by the test below.
        checkNotNull(type, "type is null");
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(type)) {
            params.addQueryStringParameter("type", type);
        }
        if (ArrayUtils.isNotEmpty(filters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
        }
        if (ArrayUtils.isNotEmpty(orders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        // Returns the extracted content as a raw string and leaves parsing to the caller, unlike
        // every other method in these DAOs.
        return extractContent(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.GET,
                Urls.REPORT_FOR_WHKEEPER_JOINT_URL,
                "application/vnd.ykx.report_index-v1+json", params));
    }
}
