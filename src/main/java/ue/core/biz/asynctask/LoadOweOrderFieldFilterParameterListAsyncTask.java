/*
 * Reuses the loading inherited from LoadOrderFieldFilterParameterListAsyncTask and changes only
 * the name list, to OrderDao.oweOrderFieldFilterParameterNames.
 */
package ue.core.biz.asynctask;

import java.util.List;

import ue.core.biz.dao.OrderDao;

/**
 * load field filter parameter list from database.
 */
public final class LoadOweOrderFieldFilterParameterListAsyncTask extends LoadOrderFieldFilterParameterListAsyncTask {

    @Override
    public List<String> getFieldFilterParameterNames() {
        return OrderDao.oweOrderFieldFilterParameterNames;
    }
}
