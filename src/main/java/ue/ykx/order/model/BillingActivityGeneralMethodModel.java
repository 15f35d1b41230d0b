/*
 * Gathers billing-screen actions that work through the controller and view: loading the goods list
 * in the background, opening large images, resolving a goods id to its cart Billing, deciding
 * whether the order is a truck sale and opening the category screening fragment. loadingData
 * builds a LoadGoodsListAsyncTask from the order, the controller's filter, keyword, params and
 * field order, then feeds the result back to the controller as either a replaced list or an
 * appended page. When a first history-filtered load returns nothing, it switches the filter
 * buttons to non-default mode and loads again. The screening fragment's callbacks can replace the
 * cart list and recalculate totals.
 */
package ue.ykx.order.model;

import android.os.Bundle;
import android.view.Gravity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.controller.BillingActivityControllerInterface;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.OrderUtils;
import ue.ykx.view.BillingActivityForMVCInterface;

public class BillingActivityGeneralMethodModel {
    private BillingActivityControllerInterface controller;
    private BaseActivity activity;
    private BillingActivityForMVCInterface view;
    /**
     * Fallback truck-sale flag, used only when the order or its own truck-sale flag is null.
     */
    private boolean isTruckSale = false;

    /**
     * 构造方法
     */
    public BillingActivityGeneralMethodModel(BaseActivity activity, BillingActivityControllerInterface controller, BillingActivityForMVCInterface view) {
        this.activity = activity;
        this.controller = controller;
        this.view = view;
    }

    /**
     * 加载商品数据
     *
     * @param operation 加载数据判断标记
     */
    public void loadingData(final int operation) {
        // The last brand setting is a comma-separated string; for example "a,b" becomes the list
        // [a, b]. An empty value leaves brandList null, which is passed on to the task as is.
        String brand = PrincipalUtils.getLastBrand(activity);
        List<String> brandList = null;
        if (StringUtils.isNotEmpty(brand)) {
            brandList = new ArrayList<>();
            String[] brands = brand.split(",");
            if (brands != null && brands.length > 0) {
                for (String b : brands) {
                    brandList.add(b);
                }
            }
        }
        OrderVo order = controller.getOrder();
        GoodsSelectType goodsSelectType = controller.getmGoodsSelectType();
        // Captured before the task runs, because setIsFirst(false) in the callback changes the
        // controller's value afterwards.
        final boolean isFirst = controller.getIsFirst();
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(activity, operation, brandList, order.getCustomer(), order.getDeliveryWarehouse(), goodsSelectType, controller.getKeyword(),
                false, controller.getParams(), controller.getFieldOrder());
        LogUtils.i("当前时间(开始加载商品数据)： " + DateUtils.now().getTime());
        // The third argument passes whether the current filter is something other than history.
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this.activity, operation, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> data, int count) {
                LogUtils.i("当前时间(返回商品数据)： " + DateUtils.now().getTime());
                // Operations 0 and -1 replace the list and reset the page to 1; any other
                // operation appends the data and advances the page by the returned count.
                if (operation == 0 || operation == -1) {//上拉下拉刷新
                    controller.notifyGoodsListViewDataSetChanged(data);
                    controller.setPage(1);
                } else {//滚动刷新
                    controller.addItemsToGoodsListView(data);
                    int page = controller.getPage();
                    controller.setPage(page + count);
                }
                //logic代码判断，如果通过查询订单的数据的method查询时dataList.size()==0则返回所有商品
                if (CollectionUtils.isEmpty(data) && goodsSelectType == GoodsSelectType.history && isFirst) {
                    controller.initOrderButton(false);
                    loadingData(0);
                }
                controller.refreshStatusBar();
                view.listViewOnRefreshComplete();
                //判断load的data有值，说明页面不是空白，则隐藏错误页面
                if (data != null) {
                    // Only a non-null result hides the error view; an empty list still counts as a
                    // successful load.
                    view.hideErrorView();
                }
                activity.dismissLoading();
                controller.setIsFirst(false);
                // Outside the promotion filter, goods carrying a package promotion are removed
                // from the list after it has been filled.
                if (!goodsSelectType.equals(GoodsSelectType.promotion)) {
                    if (CollectionUtils.isNotEmpty(data)) {
                        for (GoodsVo g : data) {
                            if (g != null) {
                                if (StringUtils.isNotEmpty(g.getPackagePromotion())) {
                                    controller.removeGoodsListViewItem(g);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void loadError(String errMsg) {
                // The tag tells the error view which load failed.
                view.showErrorView(errMsg, "loadingGoodsData");
            }
        });
        task.execute();
    }

    /**
     * 显示商品大图
     *
     * @param urls 商品大图地址
     */
    public void selectLageImage(ArrayList<String> urls) {
        Bundle bundle = new Bundle();
        // The image URLs travel to SelectGoodsImageActivity under the key goods_image_url.
        bundle.putStringArrayList("goods_image_url", urls);
        activity.startActivityForResult(SelectGoodsImageActivity.class, bundle);
    }

    /**
     * 判断是否为车销
     */
    public boolean getIsTruckSale() {
        // The order's own truck-sale flag wins when present; otherwise the flag set through
        // setIsTruckSale is used.
        OrderVo order = controller.getOrder();
        if (order != null) {
            if (order.getIsTruckSale() != null) {
                return BooleanUtils.isTrue(order.getIsTruckSale());
            } else {
                return isTruckSale;
            }
        } else {
            return isTruckSale;
        }
    }

    /**
     * 根据商品ID查询对应的billing
     *
     * @param goodsId 商品ID
     * @return 查询到的billing
     */
    public Billing getBilling(String goodsId) {
        Billing billing = findBillingByGoodsId(goodsId);
        // Never returns null; when no match is found, a new empty Billing is returned and is not
        // added to the billings list.
        return billing == null ? new Billing() : billing;
    }

    /**
     * 根据商品ID在billings查询对应的billing
     *
     * @param goodsId 商品ID
     * @return 查询到的billing
     */
    private Billing findBillingByGoodsId(String goodsId) {
        List<Billing> billings = controller.getBillings();
        // Returns the first match. StringUtils.equals treats two nulls as equal, so a null goodsId
        // matches a billing whose goods id is null.
        for (Billing billing : billings) {
            if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
                return billing;
            }
        }
        return null;
    }

    /**
     * 设置是否为车销
     *
     * @param isTruckSale 是否为车销标记
     */
    public void setIsTruckSale(boolean isTruckSale) {
        this.isTruckSale = isTruckSale;
    }

    /**
     * 按商品分类显示筛选界面
     */
    public void getGoodsByClassify() {
        String category = controller.getGoodsCategoryLeves();
        // The same screen fragment is cast to both fragment types; only the NewScreenFragmentEdit
        // reference is used below.
        final NewScreenFragmentEdit fragment = (NewScreenFragmentEdit) controller.getScreenFragment();
        NewScreenFragmentColon colonFragment = (NewScreenFragmentColon) controller.getScreenFragment();
        Customer customer = controller.getCustomer();
        String deliverWarehouse = controller.getDeliverWarehouse();
        OrderVo order = controller.getOrder();
        OrderUtils.OrderGoodsQty[] orderGoodsQties = controller.getOrderGoodsQtys();
        List<Record> records = controller.getRecords();
        boolean isTruckSale = controller.getIsTruckSale();
        final int type = controller.getType();
        BigDecimal minQtyAmount = controller.getDiscount();
        boolean isAllowNegativeInventory = controller.getIsAllowNegativeInventory();
        boolean isAllowSaleNegativeInventory = controller.getIsAllowSaleNegativeInventory();
        boolean billingGoodsQuantityChange = controller.getBillingGoodsQuantityChange();
        boolean isRequireReturnReason = controller.getIsRequireReturnReason();
        boolean isPriceControl = controller.getIsPriceControl();
        final List<Billing> billings = controller.getBillings();
        boolean isManualApproveUnnormal = controller.getManualApproveOrderUnnormalPrice();
        String approveOrderUnnormalPriceControl = controller.getApproveOrderUnnormalPriceControl();
        int intCategory = -1;
        // Switching on a String throws NullPointerException when category is null; any value other
        // than "0" or "1" leaves intCategory at -1.
        switch (category) {
            case "0":
                intCategory = 0;
                break;
            case "1":
                intCategory = 1;
                break;
            default:
                break;
        }
        // Only category level "0" opens the screening fragment; levels 1 and other values do
        // nothing.
        switch (intCategory) {
            case 0:
                controller.showFragment("new_screen_fragment");
                FieldOrder[] codeAndCreateDateFieldOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                // Stored on the controller as well as passed to the fragment, so later list loads
                // use the same code-then-create-date order.
                controller.setFieldOrder(codeAndCreateDateFieldOrders);
                // Ids of the goods already in the cart, with empty ids skipped, are passed to the
                // fragment.
                List<String> gbGoodsList = new ArrayList<>();
                for (Billing gb : billings) {
                    if (StringUtils.isNotEmpty(gb.getGoodsId())) {
                        gbGoodsList.add(gb.getGoodsId());
                    }
                }
                fragment.setParameters(customer.getId(), deliverWarehouse, codeAndCreateDateFieldOrders, order, null,
                        orderGoodsQties, gbGoodsList, billings, records, isTruckSale, 153,
                        type, customer, isAllowNegativeInventory,
                        isAllowSaleNegativeInventory, minQtyAmount, type == 2, billingGoodsQuantityChange,
                        "isSingleBilling", false, isRequireReturnReason, isManualApproveUnnormal, approveOrderUnnormalPriceControl, isPriceControl, null);
                fragment.execute();
                // The callback is attached after execute(), so the fragment must deliver its
                // results asynchronously for them to reach this listener.
                fragment.setCallback(new NewScreenFragmentEdit.ScreenCallback() {
                    @Override
                    public void returnScreenResult(List goodsList) {
                        // A null result leaves both the select type and the list unchanged.
                        if (goodsList != null) {
                            controller.setGoodsSelectTypeByClassifysResult();
                            //重新设置商品列表，通知商品列表数据改变
                            controller.notifyGoodsListViewDataSetChanged(goodsList);
                        }
                    }

                    @Override
                    public void returnBackClick() {
                        view.closeDrawer(Gravity.RIGHT);
                        controller.setIsScreening(false);
                    }

                    @Override
                    public void returnSpecialList(List uiGbList, List uiGiftList) {
                        //重新设置购物车列表
                        billings.clear();
                        if (uiGbList != null) {
                            if (uiGbList.size() > 0) {
                                billings.addAll(uiGbList);
                                controller.startCart(type);
                            }
                        }
                        // Totals are recalculated even when the cart ended up empty, and the list
                        // is refreshed with null data.
                        controller.calculateTotal();
                        controller.notifyGoodsListViewDataSetChanged(null);
                        view.closeDrawer(Gravity.RIGHT);
                        controller.setIsScreening(false);
                    }

                    @Override
                    public void returnIsClick(boolean isClick) {

                    }

                    @Override
                    public void returnIsUnite(boolean isUnite) {

                    }

                });
                break;
            case 1:
                break;
            default:
                break;
        }
    }

    /**
     * 显示数量键盘
     */
    public void showNumberKeyboard(Billing billing, GoodsVo goods) {

    }

    public Billing getBillingToBig(String goodsId, Object newValue) {
        return null;
    }

    public Billing getBillingToCenter(String goodsId, Object newValue) {
        return null;
    }

    public Billing getBillingToSmall(String goodsId, Object newValue) {
        return null;
    }

    /**
     * 临时保存订单
     */
    public void temporaryOrder(boolean deleteCreate) {

    }

    /**
     * 显示双维度键盘
     *
     * @param billing billing对象
     * @param gdd     GoodsVo对象
     */
    public void showDoubleKeyboard(Billing billing, GoodsVo gdd) {

    }

    /**
     * 显示三维度键盘
     *
     * @param billing billing对象
     * @param gdd     GoodsVo对象
     */
    public void showThreeKeyboard(Billing billing, GoodsVo gdd) {

    }
}
