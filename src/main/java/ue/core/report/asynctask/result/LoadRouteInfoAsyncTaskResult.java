/*
 * Delivers a list of RouteInfoVo as a SUCCESS result; built from an int, it carries only that
 * code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.RouteInfoVo;

/**
 * 路线信息Vo返回信息
 */
public final class LoadRouteInfoAsyncTaskResult extends AsyncTaskResult {
    private List<RouteInfoVo> routeInfoVos;

    public LoadRouteInfoAsyncTaskResult(List<RouteInfoVo> routeInfoVos) {
        super(AsyncTaskResult.SUCCESS);
        this.routeInfoVos = routeInfoVos;
    }

    /**
     * The list is never assigned here, so getRouteInfoVos returns null.
     */
    public LoadRouteInfoAsyncTaskResult(int code) {
        super(code);
    }

    public List<RouteInfoVo> getRouteInfoVos() {
        return routeInfoVos;
    }
}
