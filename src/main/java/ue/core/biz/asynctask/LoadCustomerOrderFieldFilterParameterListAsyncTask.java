/*
 * Swaps in OrderDao's customer order filter-parameter names, while the parent task does the
 * loading.
 */
package ue.core.biz.asynctask;

import java.util.List;

import ue.core.biz.dao.OrderDao;

public final class LoadCustomerOrderFieldFilterParameterListAsyncTask
        extends LoadOrderFieldFilterParameterListAsyncTask
{
    @Override
    public List<String> getFieldFilterParameterNames()
    {
        return OrderDao.customerOrderFieldFilterParameterNames;
    }
}
