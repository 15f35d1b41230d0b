/*
 * Holds a list of SaleReportVo rows plus one SaleReportCountVo, both supplied together by the
 * success constructor. Built from an int, it carries only that status code and no data.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.SaleReportCountVo;
import ue.core.report.vo.SaleReportVo;

public final class LoadSaleReportAsyncTaskResult extends AsyncTaskResult {
    private List<SaleReportVo>  saleReportVos;
    private SaleReportCountVo saleReportCountVo;
    public LoadSaleReportAsyncTaskResult(List<SaleReportVo> saleReportVos,SaleReportCountVo saleReportCountVo) {
        super(AsyncTaskResult.SUCCESS);
        this.saleReportVos = saleReportVos;
        this.saleReportCountVo=saleReportCountVo;
    }

    /**
     * Leaves saleReportVos and saleReportCountVo null, so both getters return null.
     */
    public LoadSaleReportAsyncTaskResult(int code) {
        super(code);
    }

    public List<SaleReportVo> getSaleReportVos() {
        return saleReportVos;
    }
    public SaleReportCountVo getSaleReportCountVo(){
        return this.saleReportCountVo;
    }

}
