/*
 * Receives the filter parameter chosen in the brand classification filter.
 */
package ue.ykx.order.dao.new_screen_fragment;

import ue.core.common.query.FieldFilterParameter;

/**
 * 首页单据品牌分类 筛选结果回调接口
 *
 */
public interface OverBrandClassifyCallback {
    void brandCallback(FieldFilterParameter parameter);
}
