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
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;

/**
 * 下单界面
 */
@NBSInstrumented
public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    public FieldFilterParameter[] mParams;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    private String temporaryWarehouse;
    private OrderVo order;
    private String deliveryWarehouse;
    private String currentWarehouse;
    private String defaultReturnWarehouse;
    private int orderType;

    private boolean isFirst = true;

    private Customer customer;
    private PullToRefreshSwipeMenuListView listView;
    private List<GoodsVo> goodsList;
    private LoadErrorViewManager loadErrorViewManager;
    private int pageIndex2;
    private String mKeyword;

    private GoodsSelectType selectType = GoodsSelectType.all;
    private FieldOrder[] sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);

    private boolean canOrderAllStock = false;
    private boolean hasAssignedWarehouse = false;
    private TextView giftView;

    private int billingSource = 0;

    /**
     * Sets the title label to the truck-sale or visit-sale caption, appending the warehouse in
     * use, and may replace the order's delivery warehouse with the default return or temporary
     * warehouse.
     */
    private void setShowDeliveryWarehouse() {
        //是否已经分配了库存
        if (BooleanUtils.isFalse(hasAssignedWarehouse)) {
            // Until a warehouse has been assigned, deliveryWarehouse takes the order's value
            // before any override below.
            deliveryWarehouse = order.getDeliveryWarehouse();
        }
        if (order != null && StringUtils.isNotEmpty(order.getDeliveryWarehouse())) {
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivity.this))) {
                if (isTruckSale()) {
                    giftView.setText(getString(R.string.truck_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                } else if (billingSource == 1 && orderType == 41 && StringUtils.isNotEmpty(defaultReturnWarehouse)
                        && defaultReturnWarehouse != "") {
                    order.setDeliveryWarehouse(ObjectUtils.toString(defaultReturnWarehouse));
                    giftView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(defaultReturnWarehouse) + ")");
                } else if (!StringUtils.isEmpty(temporaryWarehouse) && orderType != 2) {
                    // Type 41 keeps the order's own warehouse even when a temporary warehouse is
                    // set; other types, except 2, switch to the temporary one.
                    if (orderType == 41) {
                        order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                        giftView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                    } else {
                        order.setDeliveryWarehouse(ObjectUtils.toString(temporaryWarehouse));
                        giftView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(temporaryWarehouse) + ")");
                    }
                } else {
                    giftView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                }
            } else {
                if (isTruckSale()) {
                    giftView.setText(getString(R.string.truck_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                } else if (billingSource == 1 && orderType == 41 && StringUtils.isNotEmpty(defaultReturnWarehouse)
                        && defaultReturnWarehouse != "") {
                    order.setDeliveryWarehouse(ObjectUtils.toString(defaultReturnWarehouse));
                    giftView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(defaultReturnWarehouse) + ")");
                } else if (billingSource == 1) {
                    // This shows the customer's warehouse but leaves the order's delivery
                    // warehouse unchanged.
                    giftView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(customer.getDeliveryWarehouse()) + ")");
                } else {
                    giftView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                }
            }
            // Runs after the branches above so currentWarehouse holds any override they applied.
            currentWarehouse = order.getDeliveryWarehouse();
        } else {
            if (isTruckSale()) {
                giftView.setText(getString(R.string.truck_sale_order));
            } else {
                giftView.setText(getString(R.string.visit_sale_order));
            }
        }
    }

    private void showGoSettingDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.personal_setting);
        builder.setMessage(id);
        // The dialog can't be dismissed, so its only exit is the settings screen, which also
        // finishes this activity.
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.go_setup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(BillingActivity.this, PersonalSettingActivity.class);
                BillingActivity.this.startActivity(intent);
                BillingActivity.this.finish();
            }
        });
        builder.create().show();
    }

    private void loadingData(final int loadType) {
        // Once goodsList is set, no request is made; this only ends the refresh, error and loading
        // indicators.
        if (goodsList != null) {
            listView.onRefreshComplete();
            loadErrorViewManager.hide();
            dismissLoading();
            return;
        }

        String lastBrand = PrincipalUtils.getLastBrand(this);
        List<String> params = null;
        // An empty saved brand string leaves params null, so no brand filter is sent.
        if (StringUtils.isNotEmpty(lastBrand)) {
            params = new ArrayList<>();
            String[] brands = lastBrand.split(",");
            if (brands != null && brands.length > 0) {
                for (String brand : brands) {
                    params.add(brand);
                }
            }
        }
        String warehouse = order.getDeliveryWarehouse();
        // With permission to order all stock, non-truck sales query every warehouse; truck sales
        // stay limited to the order's warehouse.
        if (canOrderAllStock && !isTruckSale()) {
            warehouse = null;
        }
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, loadType, params, order.getCustomer(),
                warehouse, selectType, mKeyword, false, mParams, sortOrders);

        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, loadType, selectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> data, int loadedSize) {
                // Types 0 and -1 replace the list and restart the offset at 1; other loads append
                // and advance it by the loaded count, e.g. 1 plus 20 gives 21.
                if (loadType == 0 || loadType == -1) {
                    mBillingAdapter.notifyDataSetChanged(data);
                    pageIndex2 = 1;
                } else {
                    mBillingAdapter.addItems(data);
                    pageIndex2 = pageIndex2 + loadedSize;
                }

                // An empty first history load triggers one reload with type 0; the reload's
                // callback runs after isFirst is cleared below, so this cannot repeat.
                if (CollectionUtils.isEmpty(data) && selectType == GoodsSelectType.history && isFirst) {
                    initOrderButton(false);
                    loadingData(0);
                }
                refreshStatusBar();
                listView.onRefreshComplete();

                // A null result leaves any error view in place.
                if (data != null) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
                isFirst = false;

                // Package-promotion goods are dropped from every tab except promotion. They are
                // removed after pageIndex2 has already counted them, so the offset still matches
                // the number of rows the server returned.
                if (!selectType.equals(GoodsSelectType.promotion) && CollectionUtils.isNotEmpty(data)) {
                    //移除套餐促销商品
                    for (GoodsVo vo : data) {
                        if (vo != null && StringUtils.isNotEmpty(vo.getPackagePromotion())) {
                            mBillingAdapter.removeItem(vo);
                        }
                    }
                }
            }

            @Override
            public void loadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // A retry always reloads from the first page.
                        showLoading();
                        loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();

    }

    private void initClick() {
        setViewClickListener(R.id.txt_title, this);//点击仓库
        setViewClickListener(R.id.txt_title_small, this);//点击仓库
        setViewClickListener(R.id.tv_usually_orders, this);//常订
        setViewClickListener(R.id.tv_all, this);//全部
        setViewClickListener(R.id.tv_promotion, this);//促销
        setViewClickListener(R.id.tv_recommend, this);//推荐
        setViewClickListener(R.id.tv_yet_record, this);//新品
        setViewClickListener(R.id.tv_in_stock, this);//有货
        setViewClickListener(R.id.ob_screen, this);//筛选
        setViewClickListener(R.id.ob_select_order_type, this);//选择订单类型
        setViewClickListener(R.id.btn_classify, this);//品牌筛选
        setViewClickListener(R.id.tv_finish, this);//完成
        setViewClickListener(R.id.tv_temporary, this);//修改临时仓库
        setViewClickListener(R.id.iv_menu, this);//菜单
        setViewClickListener(R.id.layout_cart, this);//购物车
        setViewClickListener(R.id.iv_scan, this);//扫一扫
        setViewClickListener(R.id.txt_discount, this);//折扣
        setViewClickListener(R.id.iv_search_result, this);//搜索
        setViewClickListener(R.id.iv_back, this);//返回
    }

}
