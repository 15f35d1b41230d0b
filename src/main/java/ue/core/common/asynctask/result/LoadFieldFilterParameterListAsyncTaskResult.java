/*
 * Result holding the filter parameter list for a field. The list constructor marks it SUCCESS, and
 * the status constructor leaves the list null.
 */
package ue.core.common.asynctask.result;

import java.util.List;

import ue.core.common.query.FieldFilterParameter;

/**
 * 加载字段对应的筛选条件列表的异步任务结果
 */
public final class LoadFieldFilterParameterListAsyncTaskResult extends AsyncTaskResult {

    private List<FieldFilterParameter> fieldFilterParameters;

    public LoadFieldFilterParameterListAsyncTaskResult(List<FieldFilterParameter> fieldFilterParameters) {
        super(SUCCESS);
        this.fieldFilterParameters = fieldFilterParameters;
    }

    public LoadFieldFilterParameterListAsyncTaskResult(int status) {
        super(status);
    }

    /**
     * Returns the reference given to the constructor, or null when the result was built from a
     * status, so check getStatus first.
     */
    public List<FieldFilterParameter> getFieldFilterParameters() {
        return fieldFilterParameters;
    }
}
