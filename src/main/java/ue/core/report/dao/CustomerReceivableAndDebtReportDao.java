package ue.core.report.dao;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.exception.DbException;
import ue.core.report.vo.CustomerReceivableAndDebtReportCountVo;
import ue.core.report.vo.CustomerReceivableAndDebtReportVo;

/**
 * 经销商应收、欠款统计报表Dao
 *
 */
public class CustomerReceivableAndDebtReportDao extends BaseDao {

    /**
     * 根据查询条件分页查找 经销商应收统计
     *
     * @param filters 查询条件
     * @param orders  排序条件
     * @param pageable  分页参数
     * @throws DbException 数据库异常
     */
    public List<CustomerReceivableAndDebtReportVo> findReceivablePage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // Paging and JSON parsing are delegated to BaseDao.getList, which maps the response to a
        // list of the given type.
        return getList(Urls.CUSTOMER_RECEIVABLE_FIND_PAGE_URL, "application/vnd.ykx.report_customer_receivable-v1+json", filters, orders, pageable, CustomerReceivableAndDebtReportVo.class);
    }

    /**
     * 根据查询条件分页查找 经销商欠款统计
     *
     * @param filters 查询条件
     * @param orders  排序条件
     * @param pageable  分页参数
     * @throws DbException 数据库异常
     */
    public List<CustomerReceivableAndDebtReportVo> findDebtPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        return getList(Urls.CUSTOMER_DEBT_FIND_PAGE_URL, "application/vnd.ykx.report_customer_debt-v1+json", filters, orders, pageable, CustomerReceivableAndDebtReportVo.class);
    }

    /**
     * 根据查询条件查找 经销商应收、欠款统计 总数
     *
     * @param filters 查询条件
     * @throws DbException 数据库异常
     */
    public CustomerReceivableAndDebtReportCountVo getCustomerReceivableAndDebtReportCount(FieldFilter[] filters) throws DbException, HttpException {
        // The count is the first element of the list; an empty response makes get(0) throw
        // IndexOutOfBoundsException.
        return getList(Urls.CUSTOMER_RECEIVABLE_DEBT_COUNT_FIND_URL, "application/vnd.ykx.report_customer_receivable_debt_count-v1+json", filters, null, null, CustomerReceivableAndDebtReportCountVo.class).get(0);
    }

}
