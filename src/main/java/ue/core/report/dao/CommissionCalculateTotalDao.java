/*
 * Fetches employee commission calculations at three levels: a total list, a per-month detail list,
 * and the lines of one commission scheme within a month. Each method sends GET parameters to its
 * own URL under one shared media type and parses the extracted body into an untyped HashMap. The
 * month is passed as a Date and sent as its millisecond value. The salesman ID is optional in
 * every method and goes out under the key salemanId.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;

public final class CommissionCalculateTotalDao extends BaseDao {

    /**
     * 查询所有提成计算列表
     * 
     * @param saleManId
     *            业务员ID
     * @return 提成计算总列表
     * @throws DbException
     * @throws HttpException
     */
    public HashMap<String, Object> findPage(String saleManId) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // A null or empty ID leaves the salemanId parameter out entirely.
        if (StringUtils.isNotEmpty(saleManId)) {
            params.addQueryStringParameter("salemanId", saleManId);
        }
        String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.COMMISSION_CALCULATE_TOTAL_FIND_LIST_URL,
                "application/vnd.ykx.report_employee_commission_calculate-v1+json", params));
        return JSONUtils.parseObject(content, HashMap.class);
    }

    /**
     * 查询员工提成计算总列表的详细列表
     * 
     * @param date
     *            日期
     * @param saleManId
     * @return 员工提成计算总列表的详细列表
     * @throws DbException
     * @throws HttpException
     */
    public HashMap<String, Object> findDetailList(Date date, String saleManId) throws DbException, HttpException {
        // The month is required, and it is checked before date.getTime() is called below.
        checkNotNull(date, "Month is empty.");
        RequestParams params = new RequestParams();
        // Date.getTime() gives milliseconds since the epoch, so a Date holding 1500 ms is sent as
        // "1500". Only this number is sent, with no time zone or month boundary.
        params.addQueryStringParameter("month", String.valueOf(date.getTime()));
        if (StringUtils.isNotEmpty(saleManId)) {
            params.addQueryStringParameter("salemanId", saleManId);
        }
        String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.COMMISSION_CALCULATE_FIND_LIST_URL,
                "application/vnd.ykx.report_employee_commission_calculate-v1+json", params));
        return JSONUtils.parseObject(content, HashMap.class);
    }

    /**
     * 查询员工提成计算总单条明细数据列表
     * 
     * @param commissionId
     *            提成方案ID
     * @param date
     *            日期
     * @param saleManId
     * @param orderType
     *            单据类型
     * @return 员工提成计算总的明细列表
     * @throws DbException
     * @throws HttpException
     */
    public HashMap<String, Object> findCommissionDtl(String commissionId, Date date, String saleManId, String orderType)
            throws DbException, HttpException {
        checkNotNull(date, "Month is empty.");
        // Only null is checked, so an empty commissionId passes and is still sent.
        checkNotNull(commissionId, "CommissionId is empty.");

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("commissionId", commissionId);
        params.addQueryStringParameter("month", String.valueOf(date.getTime()));
        if (StringUtils.isNotEmpty(saleManId)) {
            params.addQueryStringParameter("salemanId", saleManId);
        }
        if (StringUtils.isNotEmpty(orderType)) {
            // The order type is sent under the key type, and only when it is non-empty.
            params.addQueryStringParameter("type", orderType);
        }
        String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.COMMISSION_CALCULATE_DTL_FIND_LIST_URL,
                "application/vnd.ykx.report_employee_commission_calculate-v1+json", params));
        // As with the other two methods, callers read the returned map by key.
        return JSONUtils.parseObject(content, HashMap.class);
    }
}
