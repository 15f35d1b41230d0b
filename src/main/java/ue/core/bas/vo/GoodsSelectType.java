package ue.core.bas.vo;

/**
 * 选择商品类型
 */
public enum GoodsSelectType {

    history,//历史订货 所有订货
    promotion,//经销商 促销
    packagePromotion,//经销商 搭赠
    checked,//经销商 指定
    recommend,//经销商 推荐
    inStock,//经销商 有库存
    all;//订货 所有的商品


}
