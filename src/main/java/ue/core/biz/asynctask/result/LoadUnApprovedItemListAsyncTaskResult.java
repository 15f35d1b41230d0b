/*
 * Holds the outcome of loading unapproved documents and goods: a status code alone, or SUCCESS
 * with the item list. The class is not final.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.UnApprovedItemVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 未审核单据和商品
 */
public class LoadUnApprovedItemListAsyncTaskResult extends AsyncTaskResult {

    public LoadUnApprovedItemListAsyncTaskResult(int code) {
        super(code);
    }

    public LoadUnApprovedItemListAsyncTaskResult(List<UnApprovedItemVo> unApprovedItemVos) {
        super(AsyncTaskResult.SUCCESS);
        this.unApprovedItemVos = unApprovedItemVos;
    }

    // 单据和商品列表
    private List<UnApprovedItemVo> unApprovedItemVos;

    /**
     * Returns the list as passed in, or null when the result was built from a code.
     */
    public List<UnApprovedItemVo> getUnApprovedItemVos() {
        return unApprovedItemVos;
    }
}
