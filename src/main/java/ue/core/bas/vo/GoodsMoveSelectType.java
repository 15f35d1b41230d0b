package ue.core.bas.vo;

/**
 * 商品 移动 选择类型
 */
public enum GoodsMoveSelectType {

    historySale,//历史订货 所有订货
    promotion,//经销商 促销
    all,//订货 所有的商品
    goodsMoveSelectType,//登录用户选择的商品
    signedDifference,//签收差错商品
    returnedGoods;//已退货商品
}
