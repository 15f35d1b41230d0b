/*
 * Binds the shared synchronizer base to biz_order_receipt, with columns read from
 * TableFieldConfiguration. It adds a lookup of unpushed, non-deleted rows for one order. buildSql
 * appends the order filter to the inherited selectPrefix, so orderQuery stays null until buildSql
 * has run.
 */
package ue.core.sync.synchronizer;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.constant.CommonAttributes;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.vo.SyncRecord;

/**
 * 订单和收款单关联同步
 */
public final class OrderReceiptSynchronizer extends BaseSynchronizer {
    protected static final String orderWhereClause = " where `order` = ? and is_deleted = " + CommonAttributes.FALSE;
    private String orderQuery;

    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("biz_order_receipt");
    }

    /**
     * 根据订单id查询未push的记录
     */
    public List<SyncRecord> findByOrderId(String orderId) {
        if (StringUtils.isNotEmpty(orderId)){
            String[] orderIds = new String[]{orderId};
            // The single id fills the placeholder in the where clause; a null lookup or an empty
            // id ends in a null return.
            if (findUnpushedRecords(orderQuery, orderIds, false) != null) {
                return findUnpushedRecords(orderQuery, orderIds, false).getRecords();
            }
        }
        return null;
    }

    @Override
    protected void buildSql() {
        super.buildSql();
        orderQuery = selectPrefix + orderWhereClause;
    }

    @Override
    public String getTable() {
        return "biz_order_receipt";
    }
}
