/*
 * Narrows its superclass's goods filter parameter names by dropping the "status" entry, and leaves
 * the loading to inherited code.
 */
package ue.core.bas.asynctask;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表加载字段过滤条件异步任务
 */
public final class LoadGoodsFieldFilterParameterListAsyncTask extends LoadGoodsFieldFilterParameterListForGoodsAsyncTask {

    /**
     * 不含status的字段过滤条件名，首次使用时生成
     */
    private static List<String> fieldFilterParameterNames;

    @Override
    public List<String> getFieldFilterParameterNames() {
        // The list is held in a static field, so all instances share the one copy.
        if (fieldFilterParameterNames == null) {
            List<String> fieldFilterParamNames = super.getFieldFilterParameterNames();
            fieldFilterParameterNames = new ArrayList<String>(fieldFilterParamNames.size());
            for (String fieldFilterParamName : fieldFilterParamNames) {
                // equals is called on the constant, so a null name in the source list is kept
                // instead of throwing; kept names stay in source order.
                if (!"status".equals(fieldFilterParamName)) fieldFilterParameterNames.add(fieldFilterParamName);
            }
        }
        return fieldFilterParameterNames;
    }


}
