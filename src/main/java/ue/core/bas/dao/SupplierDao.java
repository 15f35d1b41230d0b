/*
 * Manages suppliers through remote calls rather than a local table. Each method checks its input
 * and hands off to a BaseDao helper with a supplier URL from Urls and the supplier-v1 JSON media
 * type. save and update first pass optional text fields through TypeUtils.toNullIfEmpty before
 * sending. Filter options for the purchaser field are built from enterprise users fetched through
 * an EnterpriseUserDao that is created on first use.
 */
package ue.core.bas.dao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpException;

import ue.core.bas.entity.Supplier;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.SupplierVo;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

/**
 * 供应商 Data Access Objcet
 */
public final class SupplierDao extends BaseDao {
    /**
     * 字段过滤参数名称
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("purchaser");
    /**
     * 上次往来日期-降序
     */
    public static final FieldOrder[] lastTradeDateDescOrders = new FieldOrder[]{FieldOrder.desc("last_trade_date", "s")};


    /**
     * Created on first use by getEnterpriseUserDao and then reused.
     */
    private EnterpriseUserDao enterpriseUserDao;


    /**
     * 根据供应商ID获取供应商
     *
     * @param id 供应商ID(不能为空)
     * @return 供应商
     * @throws DbException 数据库异常
     */
    public SupplierVo find(final String id) throws DbException, HttpException {
        checkNotEmpty(id, "ID is empty.");
        // The ID is sent to SUPPLIER_FIND_URL and the response is read as a SupplierVo.
        return getObject(Urls.SUPPLIER_FIND_URL, "application/vnd.ykx.supplier-v1+json", id, SupplierVo.class);
    }

    /**
     * 查询供应商分页信息
     *
     * @param filters  查询条件
     * @param orders   排序方式
     * @param pageable 分页信息
     * @return 分页数据
     * @throws DbException 数据库异常
     */
    public List<SupplierVo> findPage(final FieldFilter[] filters, final FieldOrder[] orders, final Pageable pageable) throws DbException, HttpException {
        // Arguments are forwarded unchanged to getList with the supplier find-page URL, and each
        // result item is read as a SupplierVo.
        return getList(Urls.SUPPLIER_FIND_PAGE_URL,
                "application/vnd.ykx.supplier-v1+json", filters, orders, pageable, SupplierVo.class);
    }

    /**
     * 根据字段获取字段过滤参数
     *
     * @param name 字段名称(不能为空)
     * @return 字段过滤参数
     * @throws DbException 数据库异常
     */
    public List<FieldFilterParameter> getFieldFilterParameters(final String name) throws DbException, HttpException {
        List<FieldFilterParameter> fieldFilterParameters = null;
        // Switching on a null name throws NullPointerException. Any name other than purchaser
        // leaves the list null, so an empty list is returned.
        switch (name) {
            case "purchaser":// 采购员
                List<EnterpriseUserVo> enterpriseUsers
                        = getEnterpriseUserDao().findPage(EnterpriseUserDao.purchaserFilters, EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(enterpriseUsers)) {
                    fieldFilterParameters = new ArrayList<>(enterpriseUsers.size());
                    for (EnterpriseUserVo enterpriseUser : enterpriseUsers) {
                        // Each purchaser becomes one option labelled with the user's name, whose
                        // filter is name equals user ID. For example, a user with ID u1 gives
                        // FieldFilter.eq("purchaser", "u1", null).
                        fieldFilterParameters.add(new FieldFilterParameter(name, null, enterpriseUser.getName(),
                                FieldFilter.eq(name, enterpriseUser.getId(), (String) null)));
                    }
                }
                break;
        }
        // An empty result is returned as the immutable Collections.emptyList() rather than null.
        return fieldFilterParameters == null
                ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
    }

    /**
     * 保存供应商
     *
     * @param supplier 供应商
     * @throws AlreadyExistsException 已经存在相同供应商
     * @throws DbException            数据库操作异常
     */
    public void save(final Supplier supplier) throws AlreadyExistsException, DbException, HttpException {
        checkNotNull(supplier, "Supplier is null.");

        DateUtils.now();
        // Optional text fields go through toNullIfEmpty before the insert, so what is sent follows
        // that helper's rule for empty strings.
        supplier.setCode(TypeUtils.toNullIfEmpty(supplier.getCode()));
        // A new supplier always starts with zero debt bills, zero debt money and a zero trade
        // total, whatever the caller set.
        supplier.setDebtBills(0);
        supplier.setDebtMoney(BigDecimal.ZERO);
        supplier.setTradeMoneySum(BigDecimal.ZERO);
        supplier.setContactPerson(TypeUtils.toNullIfEmpty(supplier.getContactPerson()));
        supplier.setMobile(TypeUtils.toNullIfEmpty(supplier.getMobile()));
        supplier.setPhone(TypeUtils.toNullIfEmpty(supplier.getPhone()));
        supplier.setEmail(TypeUtils.toNullIfEmpty(supplier.getEmail()));
        supplier.setAddress(TypeUtils.toNullIfEmpty(supplier.getAddress()));
        supplier.setRemark(TypeUtils.toNullIfEmpty(supplier.getRemark()));

        insert(Urls.SUPPLIER_SAVE_URL, "application/vnd.ykx.supplier-v1+json", supplier);
    }

    /**
     * 更新供应商
     *
     * @param supplier 供应商
     * @throws DbException            数据库操作异常
     */
    public void update(final Supplier supplier) throws DbException, HttpException {
        // An ID is required here, unlike in save.
        checkNotNull(supplier, "Supplier is empty.");
        checkNotEmpty(supplier.getId(), "Supplier ID is empty.");

        // Unlike save, update leaves the debt and trade totals as the caller set them and only
        // passes the optional text fields through toNullIfEmpty.
        supplier.setCode(TypeUtils.toNullIfEmpty(supplier.getCode()));
        supplier.setContactPerson(TypeUtils.toNullIfEmpty(supplier.getContactPerson()));
        supplier.setMobile(TypeUtils.toNullIfEmpty(supplier.getMobile()));
        supplier.setPhone(TypeUtils.toNullIfEmpty(supplier.getPhone()));
        supplier.setEmail(TypeUtils.toNullIfEmpty(supplier.getEmail()));
        supplier.setAddress(TypeUtils.toNullIfEmpty(supplier.getAddress()));
        supplier.setRemark(TypeUtils.toNullIfEmpty(supplier.getRemark()));
        update2(Urls.SUPPLIER_UPDATE_URL, "application/vnd.ykx.supplier-v1+json", supplier);
    }

    /**
     * 删除供应商
     *
     * @param id 供应商ID(不能为空)
     * @throws DbException 数据库操作异常
     */
    public void delete(String id) throws DbException, HttpException {
        checkNotEmpty(id, "ID is empty.");
        // Only the ID is sent to SUPPLIER_DELETE_URL.
        delete2(Urls.SUPPLIER_DELETE_URL, "application/vnd.ykx.supplier-v1+json", id);
    }


    /**
     * Obtains the EnterpriseUserDao through DaoUtils.getInstance with this DAO's context the first
     * time it is needed.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null) {
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        }
        return enterpriseUserDao;
    }
}
