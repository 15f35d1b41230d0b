/*
 * Wraps a list of SaleCustomerVo as a SUCCESS result, or holds only a status code when built from
 * an int.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.SaleCustomerVo;

public final class LoadSaleCustomerListAsyncTaskResult extends AsyncTaskResult {
    private List<SaleCustomerVo> saleCustomerVos;

    public LoadSaleCustomerListAsyncTaskResult(List<SaleCustomerVo> saleCustomerVos) {
        super(AsyncTaskResult.SUCCESS);
        this.saleCustomerVos = saleCustomerVos;
    }

    /**
     * saleCustomerVos stays null, so its getter returns null after this constructor.
     */
    public LoadSaleCustomerListAsyncTaskResult(int code) {
        super(code);
    }

    public List<SaleCustomerVo> getSaleCustomerVos() {
        return saleCustomerVos;
    }
}
