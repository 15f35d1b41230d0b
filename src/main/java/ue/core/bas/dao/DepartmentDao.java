/*
 * Loads the full list of departments from the server in the order the caller asks for.
 */
package ue.core.bas.dao;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.entity.Department;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldOrder;
import ue.core.exception.DbException;

/**
 * 部门数据对象。
 */
public final class DepartmentDao extends BaseDao {

    /**
     * An ascending create_date order that callers can put into the orders array for findList.
     */
    public static FieldOrder createDateAscOrders = FieldOrder.asc("create_date");

    /**
     * 查找部门列表。
     *
     * @return 部门列表
     * @throws DbException
     * @throws HttpException
     */
    public List<Department> findList(FieldOrder[] orders) throws DbException, HttpException {
        String url = Urls.DEPARTMENT_FIND_LIST_URL;
        String contentType = "application/vnd.ykx.department-v1+json";
        // Null filters and a null pageable are passed to getList, so the whole list is requested
        // with no paging.
        return getList(url, contentType, null, orders, null, Department.class);
    }

}
