/*
 * Binds the shared synchronizer base to bas_time_promotion_customer_dtl, with columns read from
 * TableFieldConfiguration. It adds a lookup of unpushed, non-deleted rows for one time promotion.
 * buildSql appends the time_promotion filter to the inherited selectPrefix, so
 * findByTimePromotionId depends on buildSql having run first; until then timePromotionQuery is
 * null.
 */
package ue.core.sync.synchronizer;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.constant.CommonAttributes;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.vo.SyncRecord;

/**
 * 同步限时促销客户
 */
public final class TimePromotionCustomerDtlSynchronizer extends BaseSynchronizer {
    protected static final String timePromotionWhereClause = " where time_promotion = ? and is_deleted = " + CommonAttributes.FALSE;
    private String timePromotionQuery;

    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_time_promotion_customer_dtl");
    }

    /**
     * 根据限时促销Id查询未push的记录
     */
    public List<SyncRecord> findByTimePromotionId(String timePromotionId) {
        List<SyncRecord> result = null;
        if (StringUtils.isNotEmpty(timePromotionId)) {
            // For an id such as "A1", the one-element array ["A1"] fills the placeholder in the
            // where clause; an empty or null id skips the lookup and returns null.
            String[] timePromotionIds = new String[]{timePromotionId};
            // The lookup returns null when no rows match, and result then stays null.
            Unpushed unpushed = findUnpushedRecords(timePromotionQuery, timePromotionIds, false);
            result = unpushed == null ? null : unpushed.getRecords();
        }
        return result;
    }

    @Override
    protected void buildSql() {
        super.buildSql();
        timePromotionQuery = selectPrefix + timePromotionWhereClause;
    }

    @Override
    public String getTable() {
        return "bas_time_promotion_customer_dtl";
    }
}
