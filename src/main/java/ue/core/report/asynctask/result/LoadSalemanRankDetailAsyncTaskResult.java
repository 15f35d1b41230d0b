/*
 * Carries three lists from one load, SalemanDetailVo rows, SalemanDetailObjectiveVo rows and
 * CountVo entries, marked SUCCESS. The int constructor carries only a status code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SalemanDetailObjectiveVo;
import ue.core.report.vo.SalemanDetailVo;

public final class LoadSalemanRankDetailAsyncTaskResult extends AsyncTaskResult {
    private List<SalemanDetailVo> salemanDetailVos;
    private List<SalemanDetailObjectiveVo> salemanDetailObjectiveVos;
    private List<CountVo> countVos;

    /**
     * Arguments are stored in the order given: detail rows, objective rows, then counts. The three
     * element types differ, so a swapped argument fails to compile.
     */
    public LoadSalemanRankDetailAsyncTaskResult(List<SalemanDetailVo> salemanDetailVos,List<SalemanDetailObjectiveVo> salemanDetailObjectiveVos, List<CountVo> countVos) {
        super(AsyncTaskResult.SUCCESS);
        this.salemanDetailVos = salemanDetailVos;
        this.salemanDetailObjectiveVos=salemanDetailObjectiveVos;
        this.countVos = countVos;
    }

    /**
     * None of the three lists is set, so every getter returns null.
     */
    public LoadSalemanRankDetailAsyncTaskResult(int code) {
        super(code);
    }

    public List<SalemanDetailVo> getSalemanDetailVos() {
        return salemanDetailVos;
    }

    public List<SalemanDetailObjectiveVo>getSalemanDetailObjectiveVos(){return salemanDetailObjectiveVos;}

    public List<CountVo> getCountVos(){
        return this.countVos;
    }
}
