/*
 * Binds the shared synchronizer base to the biz_order_dtl table, with its column list read from
 * TableFieldConfiguration. It adds a lookup of unpushed, non-deleted rows for one order. buildSql
 * builds the lookup query by appending an order filter to the inherited selectPrefix, so
 * findByOrderId works only after buildSql has run.
 */
package ue.core.sync.synchronizer;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.constant.CommonAttributes;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.vo.SyncRecord;

/**
 * 同步订单明细
 */
public final class OrderDtlSynchronizer extends BaseSynchronizer {
    protected static final String orderWhereClause = " where `order` = ? and is_deleted = " + CommonAttributes.FALSE;
    private String orderQuery;

    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("biz_order_dtl");
    }

    /**
     * 根据订单id查询未push的记录
     */
    public List<SyncRecord> findByOrderId(String orderId) {
        List<SyncRecord> result = null;
        if (StringUtils.isNotEmpty(orderId)){
            String[] orderIds = new String[]{orderId};
            // The one-element id array fills the placeholder in the where clause; an empty or null
            // id, or a null lookup, leaves result null.
            Unpushed unpushed = findUnpushedRecords(orderQuery, orderIds, false);
            result = unpushed == null ? null : unpushed.getRecords();
        }
        return result;
    }

    @Override
    protected void buildSql() {
        super.buildSql();
        orderQuery = selectPrefix + orderWhereClause;
    }

    @Override
    public String getTable() {
        return "biz_order_dtl";
    }
}
