/*
 * Pairs a list of SalesReportDetailListVo rows with a list of CountVo entries in one SUCCESS
 * result. Built from an int, it carries only that code and no data.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SalesReportDetailListVo;

public final class LoadSalesReportDetailListAsyncTaskResult extends AsyncTaskResult {
    private List<SalesReportDetailListVo> salesReportDetailListVos;
    private List<CountVo> countVos;

    public LoadSalesReportDetailListAsyncTaskResult(List<SalesReportDetailListVo> salesReportDetailListVos, List<CountVo> countVos) {
        super(AsyncTaskResult.SUCCESS);
        this.salesReportDetailListVos = salesReportDetailListVos;
        this.countVos = countVos;
    }

    /**
     * Both lists stay null, so getSalesReportDetailListVos and getCountVos return null after this
     * constructor.
     */
    public LoadSalesReportDetailListAsyncTaskResult(int code) {
        super(code);
    }

    public List<SalesReportDetailListVo> getSalesReportDetailListVos() {
        return salesReportDetailListVos;
    }

    public List<CountVo> getCountVos() {
        return countVos;
    }

}
