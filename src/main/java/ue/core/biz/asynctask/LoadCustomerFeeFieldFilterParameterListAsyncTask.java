/*
 * Picks the fee filter-parameter names for the customer fee screen while reusing the parent's fee
 * loading: factory salesmen get the NotBrand customer list, everyone else the full customer list.
 */
package ue.core.biz.asynctask;

import java.util.List;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.biz.dao.FeeDao;
import ue.core.common.util.PrincipalUtils;

public final class LoadCustomerFeeFieldFilterParameterListAsyncTask extends LoadFeeFieldFilterParameterListAsyncTask
{
    @Override
    public List<String> getFieldFilterParameterNames()
    {
        if (EnterpriseUser.Role.factorySalesman.equals(PrincipalUtils.getLastRole(context)))
        {
            return FeeDao.fieldFilterParameterNamesForCustomerNotBrand;
        }
        else
        {
            return FeeDao.fieldFilterParameterNamesForCustomer;
        }
    }
}
