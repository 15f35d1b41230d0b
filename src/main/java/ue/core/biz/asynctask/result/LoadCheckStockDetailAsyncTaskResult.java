/*
 * Carries one stock check header plus its detail lines. The two-argument constructor marks success
 * and stores both as passed. The int constructor records only a result code, so both getters then
 * return null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.CheckStock;
import ue.core.biz.vo.CheckStockDtlVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadCheckStockDetailAsyncTaskResult extends AsyncTaskResult
{
    private CheckStock checkStock;
    /**
     * Supplied by the caller next to the header; nothing here checks that the lines belong to it.
     */
    private List<CheckStockDtlVo> checkStockDtls;

    public LoadCheckStockDetailAsyncTaskResult(CheckStock checkStock, List<CheckStockDtlVo> checkStockDtls)
    {
        super(AsyncTaskResult.SUCCESS);
        this.checkStock = checkStock;
        this.checkStockDtls = checkStockDtls;
    }

    public LoadCheckStockDetailAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }

    public CheckStock getCheckStock() {
        return checkStock;
    }

    public List<CheckStockDtlVo> getCheckStockDtls() {
        return checkStockDtls;
    }
}
