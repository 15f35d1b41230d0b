/*
 * Opens the price-category picker. It gets the fragment from the base manager, stores the category
 * list and callback in it, and then shows it. The data must be set before showing, because the
 * fragment reads the list only while building its view.
 */
package ue.ykx.other.goods;

import android.app.Activity;

import java.util.List;

import ue.ykx.util.BaseFragmentManager;

/**
 * 商品价格类别管理器
 */
public class GoodsPriceCategoryManager extends BaseFragmentManager {
    /**
     * 构造函数
     *
     * @param activity 外部Activity
     */
    public GoodsPriceCategoryManager(Activity activity) {
        super(activity);
    }

    /**
     * 显示商品价格类别选择对话框
     *
     * @param callback 回调函数
     */
    public void show(GoodsPriceCategoryFragment.GoodsPriceCategoryCallback callback, List<String> categoryList) {
        GoodsPriceCategoryFragment goodsPriceCategoryFragment = (GoodsPriceCategoryFragment) getFragment(GoodsPriceCategoryFragment.class);
        goodsPriceCategoryFragment.setGoodsPriceCategoryData(categoryList);
        goodsPriceCategoryFragment.setCallback(callback);
        show(goodsPriceCategoryFragment, 33);
    }
}
