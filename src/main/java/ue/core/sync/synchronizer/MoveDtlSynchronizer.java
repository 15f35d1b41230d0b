/*
 * Binds the base sync logic to biz_move_dtl and adds a lookup of the live detail rows that belong
 * to one move, using an extra query built alongside the base statements.
 */
package ue.core.sync.synchronizer;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.constant.CommonAttributes;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.vo.SyncRecord;

public final class MoveDtlSynchronizer extends BaseSynchronizer {
    protected static final String moveIdNotDeletedClause = " where move = ? and is_deleted = " + CommonAttributes.FALSE;
    /**
     * Set during the base constructor's buildSql call. It must keep no initializer, since an
     * initializer would run afterwards and overwrite the value.
     */
    private String selectByMoveSql;

    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("biz_move_dtl");
    }

    @Override
    public String getTable() {
        return "biz_move_dtl";
    }

    /**
     * Returns null for an empty move id or when there are no live rows. No id list is built.
     */
    public List<SyncRecord> findByMoveId(String moveId) {
        List<SyncRecord> records = null;
        if (StringUtils.isNotEmpty(moveId)) {
            String[] condValues = new String[]{moveId};
            Unpushed unpushed = findUnpushedRecords(selectByMoveSql, condValues, false);
            if (unpushed != null) {
                records = unpushed.getRecords();
            }
        }
        return records;
    }

    @Override
    protected void buildSql() {
        super.buildSql();
        selectByMoveSql = selectPrefix + moveIdNotDeletedClause;
    }
}
