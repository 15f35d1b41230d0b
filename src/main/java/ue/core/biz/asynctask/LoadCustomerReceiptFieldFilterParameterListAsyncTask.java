/*
 * Swaps in ReceiptDao's customer receipt filter-parameter names, while the parent task does the
 * loading.
 */
package ue.core.biz.asynctask;

import java.util.List;

import ue.core.biz.dao.ReceiptDao;

public final class LoadCustomerReceiptFieldFilterParameterListAsyncTask
        extends LoadReceiptFieldFilterParameterListAsyncTask
{
    @Override
    public List<String> getFieldFilterParameterNames()
    {
        return ReceiptDao.customerReceiptFieldFilterParameterNames;
    }
}
