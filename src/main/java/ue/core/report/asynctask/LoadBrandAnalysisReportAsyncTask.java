/*
 * Loads a brand analysis report as one BrandAnalysisVo from doInBackground. loadBrandAnalysis
 * passes the filters and orders given at construction straight to BrandAnalysisDao.find, with no
 * paging. The class also exposes report type names, shared filter templates for dates, brand
 * names, factory and report type, and ascending or descending money orders for callers building
 * those arguments. Database, HTTP and other failures are logged and returned as an error status on
 * the result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadBrandAnalysisReportAsyncTaskResult;
import ue.core.report.dao.BrandAnalysisDao;
import ue.core.report.vo.BrandAnalysisVo;

public final class LoadBrandAnalysisReportAsyncTask extends BaseAsyncTask<LoadBrandAnalysisReportAsyncTaskResult> {

    /**
     * Report type names for callers to pass as filter values.
     */
    public static String ReportType_FactoryFee = "factoryFee";
    public static String ReportType_Saleman = "saleman";
    public static String ReportType_Customer = "customer";
    public static String ReportType_Goods = "goods";
    public static String ReportType_Index = "index";
    public static String ReportType_Efficiency = "efficiency";

    /**
     * 起始日期过滤条件
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");

    /**
     * 结束日期过滤条件
     */
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");


    /**
     * 过滤Brand对应的key。
     */
    public static final FieldFilter brandNamesFieldFilter = FieldFilter.eq("brandNames", null);

    /**
     * Factory filter template created with an empty string value, while the brand names and report
     * type templates start as null.
     */
    public static final FieldFilter factoryFieldFilter = FieldFilter.eq("factory", "");

    /**
     * 过滤REPORT TYPE。
     */
    public static final FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);

    /**
     * Each array holds a single order on the money field. The arrays are shared, so writing into
     * one changes it for every user.
     */
    public static final FieldOrder[] totalMoneyAscOrders = new FieldOrder[]{FieldOrder.asc("money")};
    public static final FieldOrder[] totalMoneyDescOrders = new FieldOrder[]{FieldOrder.desc("money")};


    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;

    /**
     * Both arrays are stored as given, without copying, so changes the caller makes before the
     * task runs reach the query.
     */
    public LoadBrandAnalysisReportAsyncTask(Context context, FieldFilter[] fieldFilters, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = fieldFilters;
        this.orders = orders;
    }


    @Override
    protected Object doInBackground(Object... args) {
        return loadBrandAnalysis();
    }

    protected LoadBrandAnalysisReportAsyncTaskResult loadBrandAnalysis(Void... params) {
        LoadBrandAnalysisReportAsyncTaskResult result;

        final BrandAnalysisDao dao = getDao(BrandAnalysisDao.class);

        try {
            // The whole report comes back as one object, so no JSON parsing happens here.
            BrandAnalysisVo vo = dao.find(fieldFilters, orders);

            result = new LoadBrandAnalysisReportAsyncTaskResult(vo);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading brand analysis report.", ex);
            result = new LoadBrandAnalysisReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading brand analysis report.", ex);
            result = new LoadBrandAnalysisReportAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading brand analysis report.", ex);
            result = new LoadBrandAnalysisReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
