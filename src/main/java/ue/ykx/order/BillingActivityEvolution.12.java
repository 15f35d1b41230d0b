package ue.ykx.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGiftTypeDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadReturnReasonDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadGiftTypeDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonDetailAsyncTaskResult;
import ue.core.bas.entity.GiftType;
import ue.core.bas.entity.ReturnReason;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;

/**
 * Billing Activity
 */
@NBSInstrumented
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    /**
     * 商品列表
     */
    private PullToRefreshSwipeMenuListView listView;

    /**
     * 退货理由
     */
    private ReturnReason returnReason;
    /**
     * the sales deliveryWarehouse
     */
    private TextView deliveryWarehouseView;

    private String selectedWarehouse;

    /**
     * Set to 1 after page 0 or -1 loads, then raised by pageSize for each later page. For example,
     * two appended pages of 20 take it from 1 to 41.
     */
    private int currentPage2;

    public CommonAdapter<GoodsVo> mBillingAdapter;

    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Cleared after the first list callback, so the empty-history reload in loadingData runs at
     * most once.
     */
    private boolean isFirst = true;

    /**
     * While non-null, loadingData sends no request and only ends the refresh and loading UI.
     */
    private List<GoodsVo> cartGoodsVos;
    /**
     * The order.
     */
    private OrderVo order;

    private GiftType giftType;

    private String mKeyword;

    public FieldFilterParameter[] mParams;

    private GoodsSelectType goodsSelectType = GoodsSelectType.all;

    /**
     * Goods are sorted by code ascending first, then by creation date ascending.
     */
    @SuppressWarnings("unchecked")
    private FieldOrder[] sortOrders = (FieldOrder[]) ArrayUtils.addAll(
            LoadGoodsListAsyncTask.codeAscOrders,
            LoadGoodsListAsyncTask.createDateAscOrders);

    /**
     * 指定交货仓库
     */
    private String deliveryWarehouse;

    private int orderType;
    /**
     * 转库仓库
     */
    private String transferWarehouse;

    /**
     * When true and the order is not a truck sale, the goods query is sent with no warehouse.
     */
    private boolean canOrderAllStock = false;

    /**
     * When true, setShowDeliveryWarehouse keeps the current deliveryWarehouse instead of reading
     * it from the order.
     */
    private boolean deliveryWarehouseFixed = false;

    private String defaultGiftType2 = "\u6807\u51c6";

    private boolean inStockOnly = false;


    /**
     * Builds the warehouse label and may rewrite the order's delivery warehouse. With orderType 41
     * and a non-empty transferWarehouse, that warehouse replaces it. Otherwise a non-empty
     * selectedWarehouse replaces it, but only when a last warehouse is stored. With no delivery
     * warehouse on the order, only the order-kind text is shown, with no parentheses.
     */
    private void setShowDeliveryWarehouse() {
        if (BooleanUtils.isFalse(deliveryWarehouseFixed)) {
            // 从订单中获取指定交货仓库
            deliveryWarehouse = order.getDeliveryWarehouse();
        }

        if (order != null && StringUtils.isNotEmpty(order.getDeliveryWarehouse())) {
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this))) {
                if (isTruckSale()) {
                    // 车销订单
                    deliveryWarehouseView.setText(getString(R.string.truck_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                } else if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != "") {
                    // 转库单则取源仓库
                    order.setDeliveryWarehouse(ObjectUtils.toString(transferWarehouse));
                    deliveryWarehouseView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(transferWarehouse) + ")");
                } else if (StringUtils.isEmpty(selectedWarehouse)) {
                    deliveryWarehouseView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                } else {
                    order.setDeliveryWarehouse(ObjectUtils.toString(selectedWarehouse));
                    deliveryWarehouseView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                }
            } else {
                if (isTruckSale()) {
                    deliveryWarehouseView.setText(getString(R.string.truck_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                } else if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != "") {
                    // 转库单则取源仓库
                    order.setDeliveryWarehouse(ObjectUtils.toString(transferWarehouse));
                    deliveryWarehouseView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(transferWarehouse) + ")");
                } else {
                    deliveryWarehouseView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                }
            }
        } else {
            if (isTruckSale()) {
                deliveryWarehouseView.setText(getString(R.string.truck_sale_order));
            } else {
                deliveryWarehouseView.setText(getString(R.string.visit_sale_order));
            }
        }

    }

    /**
     * The dialog cannot be cancelled, and its only button opens personal settings and finishes
     * this activity. The user cannot stay here without leaving for settings.
     */
    private void showGoSettingDialog(int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.personal_setting);
        builder.setMessage(resId);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.go_setup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(BillingActivityEvolution.this, PersonalSettingActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * loadGiftType
     *
     * @param id
     */
    private void loadGiftType(String id) {
        LoadGiftTypeDetailAsyncTask task = new LoadGiftTypeDetailAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeDetailAsyncTaskResult>() {
            @Override
            public void action(LoadGiftTypeDetailAsyncTaskResult result) {
                // A null result keeps the previous giftType and defaultGiftType2. The preference
                // key is spelled as it stands.
                if (result != null) {
                    giftType = result.getGiftType();
                    defaultGiftType2 = giftType.getType();
                    //保存下载下来的gitftType
                    SharedPreferencesUtils.putString(BillingActivityEvolution.this, "id", "gitf_type", giftType.getType());
                }
            }
        });
        task.execute();
    }

    /**
     * loadReturnReason
     *
     * @param id
     */
    private void loadReturnReason(String id) {
        LoadReturnReasonDetailAsyncTask task = new LoadReturnReasonDetailAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonDetailAsyncTaskResult>() {
            @Override
            public void action(LoadReturnReasonDetailAsyncTaskResult result) {
                if (result != null) {
                    returnReason = result.getReturnReason();
                }
            }
        });
        task.execute();
    }

    /**
     * loadingData pageIndex
     */
    private void loadingData(final int pageIndex) {
        // Cart goods were supplied, so the list is not fetched from the server.
        if (cartGoodsVos != null) {
            listView.onRefreshComplete();
            loadErrorViewManager.hide();
            dismissLoading();
            return;
        }

        // A comma-separated brand string becomes the category filter, e.g. "A,B" gives [A, B]. An
        // empty string leaves goodsCategories null.
        String brands = PrincipalUtils.getLastBrand(this);
        List<String> goodsCategories = null;
        if (StringUtils.isNotEmpty(brands)) {
            goodsCategories = new ArrayList<>();
            String[] brand = brands.split(",");
            if (brand != null && brand.length > 0) {
                for (String a : brand) {
                    goodsCategories.add(a);
                }
            }
        }

        // Uses the same branch order as setShowDeliveryWarehouse, so the queried warehouse matches
        // the label. A non-empty selectedWarehouse is also written into the order here.
        String remoteParam;
        if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
            if (isTruckSale()) {
                remoteParam = order.getDeliveryWarehouse();
            } else if (orderType == 41 && transferWarehouse != "" && StringUtils.isNotEmpty(transferWarehouse)) {
                //转库的情况
                remoteParam = transferWarehouse;
            } else {
                if (StringUtils.isEmpty(selectedWarehouse)) {
                    remoteParam = order.getDeliveryWarehouse();
                } else {
                    order.setDeliveryWarehouse(selectedWarehouse);
                    remoteParam = order.getDeliveryWarehouse();
                }
            }
        } else {
            remoteParam = order.getDeliveryWarehouse();
        }

        // 非车销时可订全部库存，不限定仓库
        if (canOrderAllStock && !isTruckSale()) {
            // Null drops the warehouse condition from the goods query.
            remoteParam = null;
        }


        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, pageIndex,
                goodsCategories, order.getCustomer(), remoteParam, goodsSelectType, mKeyword, inStockOnly,mParams, sortOrders);
        /**
         * 请求网络返回回调
         */
        ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo> callback = new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, pageIndex, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> goodses, int pageSize) {
                // Page 0 or -1 replaces the adapter contents, and any other page appends to them.
                if (pageIndex == 0 || pageIndex == -1) {
                    mBillingAdapter.notifyDataSetChanged(goodses);
                    currentPage2 = 1;
                } else {
                    mBillingAdapter.addItems(goodses);
                    currentPage2 += pageSize;
                }

                // An empty history list on the first load triggers an immediate reload of page 0.
                // Because isFirst is cleared below, that reload's callback will not repeat this
                // step.
                if (CollectionUtils.isEmpty(goodses) && BillingActivityEvolution.this.goodsSelectType == GoodsSelectType.history
                        && isFirst) {
                    initOrderButton(false);
                    loadingData(0);
                }
                //刷新状态
                refreshStatusBar();
                listView.onRefreshComplete();
                // A null list leaves any error view visible.
                if (goodses != null) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
                isFirst = false;

                // Package-promotion goods are removed after being added to the adapter, except on
                // the promotion tab. Removal comes after the refresh, so they never count toward
                // currentPage2 differently.
                if (!GoodsSelectType.promotion.equals(goodsSelectType) && CollectionUtils.isNotEmpty(goodses)) {
                    // Remove package promotion goods
                    for (GoodsVo vo : goodses) {
                        if (vo != null && StringUtils.isNotEmpty(vo.getPackagePromotion())) {
                            mBillingAdapter.removeItem(vo);
                        }
                    }
                }
            }

            @Override
            public void loadError(String message) {
                // Retry always restarts from the first page.
                loadErrorViewManager.show(message, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        };

        task.setAsyncTaskCallback(callback);
        task.execute();
    }


    /**
     * Every listed view is routed to this activity's onClick.
     */
    private void initClick() {
        setViewClickListener(R.id.txt_title, this);
        setViewClickListener(R.id.txt_title_small, this);
        setViewClickListener(R.id.tv_usually_orders, this);
        setViewClickListener(R.id.tv_all, this);
        setViewClickListener(R.id.tv_recommend, this);
        setViewClickListener(R.id.tv_promotion, this);
        setViewClickListener(R.id.tv_yet_record, this);
        setViewClickListener(R.id.tv_in_stock, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_select_order_type, this);
        setViewClickListener(R.id.btn_classify, this);
        setViewClickListener(R.id.tv_finish, this);
        setViewClickListener(R.id.tv_temporary, this);
        setViewClickListener(R.id.iv_menu, this);
        setViewClickListener(R.id.layout_cart, this);
        setViewClickListener(R.id.iv_scan, this);
        setViewClickListener(R.id.txt_discount, this);
        setViewClickListener(R.id.iv_search_result, this);
    }

}
