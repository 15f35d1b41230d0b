/*
 * Delivers goods category sales rows plus one count object from an asynchronous load. The
 * two-argument constructor records the success code and stores both references, and the code-only
 * constructor leaves both null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.GoodsCategorySaleVo;

public final class LoadGoodsCategorySaleListAsyncTaskResult extends AsyncTaskResult {
    private List<GoodsCategorySaleVo> goodsCategorySaleVos;
    private CountVo countVo;

    public LoadGoodsCategorySaleListAsyncTaskResult(List<GoodsCategorySaleVo> goodsCategorySaleVos, CountVo countVo) {
        super(AsyncTaskResult.SUCCESS);
        this.goodsCategorySaleVos = goodsCategorySaleVos;
        this.countVo = countVo;
    }

    /**
     * Both getters return null for a result made here.
     */
    public LoadGoodsCategorySaleListAsyncTaskResult (int code) {
        super(code);
    }

    public List<GoodsCategorySaleVo> getGoodsCategorySaleVos() {
        return goodsCategorySaleVos;
    }

    public CountVo getCountVo() {
        return countVo;
    }
}
