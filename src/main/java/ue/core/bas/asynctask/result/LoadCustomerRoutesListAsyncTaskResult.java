/*
 * Carries CustomerRouteVo entries from a route-loading task. They are set only by the success
 * constructor; the error constructor records the code and nothing else.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.CustomerRouteVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载客户线路列表任务结果
 */
public final class LoadCustomerRoutesListAsyncTaskResult extends AsyncTaskResult{

    private List<CustomerRouteVo> customerRouteVos;

    public LoadCustomerRoutesListAsyncTaskResult(List<CustomerRouteVo> customerRouteVos) {

        super(AsyncTaskResult.SUCCESS);

        this.customerRouteVos = customerRouteVos;
    }

    public LoadCustomerRoutesListAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * The getter name differs from the field name, but it returns customerRouteVos, which is null
     * on failure.
     */
    public List<CustomerRouteVo> getCustomerRoutes() {

        return this.customerRouteVos;
    }
}
