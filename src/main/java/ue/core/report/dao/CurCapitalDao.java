/*
 * Fetches account reconciliation data. find sends optional JSON filters and parses the body as a
 * list of CurCapitalVo. findDetail puts a reconciliation ID into the URL and parses one
 * CurCapitalDetailVo. Both send GET under the same media type and keep no state between calls.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;
import ue.core.report.vo.CurCapitalDetailVo;
import ue.core.report.vo.CurCapitalVo;

public final class CurCapitalDao extends BaseDao {

    /**
     * 查询往来对账
     * 
     * @param fieldFilters
     *            列表属性过滤
     * @return 列表
     * @throws HttpException
     * @throws DbException
     */
    public List<CurCapitalVo> find(FieldFilter[] fieldFilters) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // A null or empty filter array sends no fieldFilters parameter.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        Message responseContent = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.CUR_CAPITAL_FIND_URL, "application/vnd.ykx.report_cur_capital-v1+json", params);
        // The body is parsed as a JSON array, one CurCapitalVo per element.
        return JSONUtils.parseArray(extractContent(responseContent), CurCapitalVo.class);
    }

    /*
     * 查询往来对账详细列表接口
     */
    public CurCapitalDetailVo findDetail(String curCapitalId, FieldFilter[] fieldFilters) throws DbException,
            HttpException {
        // The ID goes into the URL template through String.format rather than as a query
        // parameter, and it is not checked here first.
        String url = String.format(Urls.CUR_CAPITAL_DETAIL_FIND_URL, curCapitalId);
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        Message responseContent = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url,
                "application/vnd.ykx.report_cur_capital-v1+json", params);
        // A single detail object is parsed here, not a list.
        return JSONUtils.parseObject(extractContent(responseContent), CurCapitalDetailVo.class);
    }
}
