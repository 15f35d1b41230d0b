/*
 * Builds, fills and shows two picker fragments, one for customer routes and one for goods
 * categories, using the fragment lookup and show/hide inherited from BaseFragmentManager. Each
 * show overload fetches the fragment by its class and pushes in the caller's callback, the
 * screen-button flag, the preselected code (and name where given) and a type. It then displays the
 * fragment and keeps it in a field. hide(true) also cancels the route fragment that was shown most
 * recently.
 */
package ue.ykx.util;

import android.app.Activity;

import ue.ykx.customer.SelectRouteFragment;
import ue.ykx.other.goods.SelectGoodsCategoryFragment;

/**
 * 常用选择弹窗
 */
public class CommonSelectManager extends BaseFragmentManager{

    /** 客户路线选择弹窗 */
    private SelectRouteFragment routeFragment;

    /** 货品分类选择弹窗 */
    private SelectGoodsCategoryFragment goodsCategoryFragment;

    /** 界面上是否存在筛选按钮 */
    private boolean isShowScreen = true;

    public CommonSelectManager(Activity activity){
        super(activity);
    }

    /**
     * isShowScreen is fixed when the manager is built and is passed to every fragment shown
     * afterwards; the one-argument constructor leaves it true.
     */
    public CommonSelectManager(Activity activity, boolean isShowScreen){
        super(activity);
        this.isShowScreen = isShowScreen;
    }

    /**
     * 带数据的路线
     */
    public void show(SelectRouteFragment.SelectRouteCallback callback, String selectRouteCode, int type) {
        routeFragment = (SelectRouteFragment) getFragment(SelectRouteFragment.class);
        routeFragment.setCallback(callback);
        routeFragment.setIsShowScreen(isShowScreen);
        routeFragment.setSelectRouteCode(selectRouteCode);
        routeFragment.setType(type);
        show(routeFragment);
    }

    /**
     * Works like the three-argument route overload, but also preselects the route by name through
     * setmSelectRouteName.
     */
    public void show(SelectRouteFragment.SelectRouteCallback callback, String selectRouteCode, String selectRouteName, int type) {
        routeFragment = (SelectRouteFragment) getFragment(SelectRouteFragment.class);
        routeFragment.setCallback(callback);
        routeFragment.setIsShowScreen(isShowScreen);
        routeFragment.setSelectRouteCode(selectRouteCode);
        routeFragment.setmSelectRouteName(selectRouteName);
        routeFragment.setType(type);
        show(routeFragment);
    }

    /**
     * 带数据的货品分类
     */
    public void show(SelectGoodsCategoryFragment.SelectGoodsCategoryCallback callback, String selectGoodsCategoryCode, String selectGoodsCategoryName, int type) {
        // Each call replaces goodsCategoryFragment with the result of this lookup, so the field
        // holds only the most recently shown category picker.
        goodsCategoryFragment = (SelectGoodsCategoryFragment) getFragment(SelectGoodsCategoryFragment.class);
        goodsCategoryFragment.setCallback(callback);
        goodsCategoryFragment.setIsShowScreen(isShowScreen);
        goodsCategoryFragment.setSelectGoodsCategoryCode(selectGoodsCategoryCode);
        goodsCategoryFragment.setmSelectGoodsCategoryName(selectGoodsCategoryName);
        goodsCategoryFragment.setType(type);
        show(goodsCategoryFragment);
    }

    @Override
    public void hide(boolean cancel) {
        super.hide(cancel);
        // Only the route fragment gets a cancel call; a goods-category fragment that was shown is
        // hidden by super.hide and is not cancelled.
        if(cancel) {
            if(routeFragment != null) {
                routeFragment.cancel();
            }
        }
    }
}
