/*
 * Carries the Route entities from a list load; building it from a list marks SUCCESS, while
 * building it from an int forwards that code and leaves routes null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.Route;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load routes list asynctask.
 */
public final class LoadRoutesListAsyncTaskResult extends AsyncTaskResult {

    private List<Route> routes;

    public LoadRoutesListAsyncTaskResult(List<Route> routes) {
        super(AsyncTaskResult.SUCCESS);
        this.routes = routes;
    }

    public LoadRoutesListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public List<Route> getRoutes() {
        return routes;
    }
}
