/*
 * Receives the filter parameter chosen in the kind classification filter.
 */
package ue.ykx.order.dao.new_screen_fragment;

import ue.core.common.query.FieldFilterParameter;

/**
 * 首页单据类别分类 筛选结果回调接口
 *
 */
public interface OverKindClassifyCallback {

    void kindCallback(FieldFilterParameter parameter);

}
