package ue.ykx.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.scrawl.ScrawlActivity;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ShoppingCartManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * 订单开单界面
 */
@NBSInstrumented
public class BillingActivity extends BaseActivity implements
        View.OnClickListener,
        EditListHandler.ActionControl {

    /** 重新加载购物车 */
    private static final int ACTION_LOAD = 101;

    /** 用于区分筛选后的数据请求 */
    private String screeningTag = "from_screening";

    /** 订单类型编码 */
    private int orderType;

    private boolean editLocked;
    /** 标记标签切换时的商品快照 */
    private List<GoodsVo> goodsList;
    /** 购物车中的开单明细 */
    private List<Billing> billings;

    /** 标记当前显示的商品列表 */
    private List<GoodsVo> currentGoods;

    /** 选中的参数 */
    private Map<String, Object> paramMap;
    /** 可选的参数，按id存放 */
    private Map<String, Object> extraMap;
    /** 选中参数的id */
    private String deliveryAddress;
    private boolean billingReturn = false;
    /** 标记购物车是否已加载 */
    private boolean cartNotEmpty = false;
    /** 当前选中的标签 */
    private TextView quantityView;
    /** 记录标签 */
    private TextView codeView;
    /** 标记使用折扣率 */
    private boolean useDiscountRate;
    private boolean allowBeyondSaleQty;
    private boolean allowBeyondCarQty;
    private boolean isAutoSelect;
    private String currentWarehouse;
    /** 显示订单标题的view */
    private TextView giftView;
    /** 当前订单 */
    private OrderVo order;
    /** 购物车中的商品id */
    private List<String> goodsIds;

    /** 加载到的促销商品 */
    private List<GoodsVo> filteredGoodsVos;
    /** 已选择的促销活动id */
    private List<String> categoryNames;
    /** 购物车中套餐促销商品的id */
    private List<String> brandNames;

    private PullToRefreshSwipeMenuListView listView;
    private List<Record> filteredRecords;
    private List<Record> records;
    private String mKeyword;
    private TextView previousTab;
    private int savedScrollPosition;
    private boolean recordMode;
    private MapLocation location;

    /** 商品显示类型 */
    private GoodsSelectType[] goodsSelectTypes;

    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;

    private Goods.SaleMode saleMode;

    /** 商品选中的类别 */
    private GoodsSelectType selectType = GoodsSelectType.all;

    /** 商品排序参数 */
    private FieldOrder[] sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);

    private ShoppingCartAdapter shoppingCartAdapter;
    private ShoppingCartManager shoppingCartManager;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    /** 存储查询参数 */
    public FieldFilterParameter[] mParams;

    /** 加载提示管理 */
    private LoadErrorViewManager loadErrorViewManager;

    /** 筛选后的商品加载完成时重新启动购物车 */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Built with the no-argument Handler constructor, so ACTION_LOAD runs on the looper of
            // the thread that created the activity.
            if (msg.what == ACTION_LOAD) {
                startCart(orderType);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onBackKey() {

        // A non-empty cart asks for confirmation first. -1 is RESULT_OK, the same result
        // onBackClick returns.
        if (billings.size() > 0) {
            showExitConfirmDialog();
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("order_id", order.getId());
            setResult(-1, resultIntent);
            finish();
        }
    }

    /**
     * 开始开单
     */
    private void startCart(int aReturnOrderType) {
        // The load runs only while cartNotEmpty is false; later calls only toggle the rate and
        // total rows.
        if (!cartNotEmpty) {
            showCancelableLoading(R.string.common_loading);
            goodsIds = new ArrayList<>();
            // brandNames is reset here because collectPromotionGoodsIds appends to this field and
            // returns it. Without the reset, each restart would add the same ids again.
            brandNames = new ArrayList<>();
            editLocked = false;
        /* 开始初始化操作*/
            if (shoppingCartManager == null) {
                // The manager is built once. The customer, truck-sale flag, return flag and
                // quantity rules are read only at this moment, so later changes to those fields do
                // not reach it.
                shoppingCartManager = new ShoppingCartManager(this, order.getCustomer(),
                        isTruckSale(), billingReturn, allowBeyondCarQty, allowBeyondSaleQty, orderGoodsQtys);
            }

            goodsIds = collectGoodsIds(billings);
            // The returned list is the brandNames field itself, so the assignment stores the same
            // object again.
            brandNames = collectPromotionGoodsIds(billings);
            /* 订单中含套餐促销商品时先加载促销商品，否则直接加载商品*/
            if (brandNames != null && brandNames.size() > 0) {
                loadPromotionGoods(brandNames, null);
            } else {
                loadGoods(goodsIds, null);
            }
            // Set before the asynchronous load finishes, so any later call to startCart, including
            // the one posted through ACTION_LOAD, skips the load and only updates the rate and
            // total rows.
            cartNotEmpty = true;
            resetTab(quantityView);
            updateCartIcon();
        }

        // The rate row is shown only when discount rates are used and the cart is not yet loaded.
        // The total row is shown once the cart is loaded.
        if (useDiscountRate) {
            if (cartNotEmpty) {
                findViewById(R.id.tr_rate).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
            }
        }
        if (cartNotEmpty) {
            findViewById(R.id.tr_total).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_total).setVisibility(View.GONE);
        }
    }

    /**
     * 搜集订单明细里商品id的方法。
     */
    private List<String> collectGoodsIds(List<Billing> aBillings) {
        List<String> goodsIds = new ArrayList<>();

            /* 筛选购物车中的商品id*/
        for (Billing billing : aBillings) {
            goodsIds.add(billing.getGoodsId());
        }
        return goodsIds;
    }
    /**
     * 搜集属于套餐促销的商品Ids
     */
    private List<String> collectPromotionGoodsIds(List<Billing> aBillings) {

            /* 筛选购物车中的商品id*/
        for (Billing _billing : aBillings) {
            // Appends to the brandNames field rather than to a new list. Only lines with a package
            // promotion id count, and one id is added per such line, so a goods id can appear more
            // than once.
            if (StringUtils.isNotEmpty(_billing.getPackagePromotionId())){
                brandNames.add(_billing.getGoodsId());
            }

        }
        return brandNames;
    }

    /**
     * 加载购物车中的促销商品，完成后加载全部商品
     */
    private void loadPromotionGoods(List<String> brandNames, final String screeningTag) {
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(
                this, 99, order.getCustomer(), brandNames, order.getDeliveryWarehouse(), GoodsSelectType.promotion, null, false, null, sortOrders);

        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, 0, selectType != GoodsSelectType.history) {

            @Override
            public void callback(List<GoodsVo> aVos, int aType) {
                if (CollectionUtils.isNotEmpty(aVos)) {
                    filteredGoodsVos = aVos;
                    // Uses the goodsIds field filled by startCart, not a parameter. Cart goods are
                    // loaded from here only when at least one promotion item comes back.
                    loadGoods(goodsIds, screeningTag);
                }
            }
        });
        task.execute();
    }

    /** 加载购物车商品 */
    private void loadGoods(List<String> goodsIds, final String screeningTag) {

        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, 99, order.getCustomer(), goodsIds,
                order.getDeliveryWarehouse(), GoodsSelectType.all, null, false, null, sortOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(BillingActivity.this, 0, selectType != GoodsSelectType.history){

            @Override
            public void callback(List<GoodsVo> aGoodsVos, int aReturnOrderType) {
                if (aGoodsVos != null ) {
                    // A null tag, or any tag other than the screening tag, refreshes the cart
                    // list. Only the screening tag updates the goods list and posts ACTION_LOAD,
                    // so startCart runs again through the handler.
                    if ((null == screeningTag) || (!screeningTag.equals(BillingActivity.this.screeningTag))) {
                        listView.setAdapter(shoppingCartAdapter);
                        listView.setMenuCreator(rightSwipeMenuCreator);
                        shoppingCartAdapter.initGoods(aGoodsVos);
                        shoppingCartAdapter.initParameter(isAutoSelect);
                        shoppingCartAdapter.notifyDataSetChanged(billings);
                    } else {
                        mBillingAdapter.notifyDataSetChanged(aGoodsVos);
                        currentGoods = aGoodsVos;
                        mHandler.sendEmptyMessage(ACTION_LOAD);
                    }
                }
                // Set even when the result is null, so the cart counts as loaded and the loading
                // prompt is dismissed either way.
                cartNotEmpty = true;
                dismissLoading();
            }

            @Override
            public void loadError(String aMsg) {
                loadErrorViewManager.show(aMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        // A retry always passes a null tag, so it fills the cart list even if the
                        // failed request came from screening.
                        loadGoods(BillingActivity.this.goodsIds, null);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /** 切换到记录列表 */
    private void switchToRecordTab() {
        // Nothing happens when the record tab is already the highlighted one.
        if (!codeView.equals(quantityView)) {
            loadErrorViewManager.hide();
            // Must run before highlightTab, because the snapshot records quantityView, the tab
            // highlighted before the switch, as the tab to return to.
            saveGoodsSnapshot();
            recordMode = true;
            filterRecords();
            highlightTab(codeView);
            // 记录模式下禁止点击筛选按钮
            setScreenButtonEnabled(false);
        }
    }

    private void saveGoodsSnapshot() {
        // Only the first snapshot is kept. A null goodsList means none is pending; it is cleared
        // again on restore, on tab change and on tab reset.
        if (goodsList == null) {
            previousTab = quantityView;
            goodsList = new ArrayList<>();
            goodsList.addAll(mBillingAdapter.getItems());
            savedScrollPosition = listView.getFirstVisiblePosition();
        }
    }

    private void restoreGoodsSnapshot() {
        // 恢复筛选按钮可用
        setScreenButtonEnabled(true);

        // With filter parameters in mParams, the list is reloaded from page 0 instead of being
        // restored from the snapshot, and the tab highlight is left unchanged.
        if (mParams == null) {
            highlightTab(previousTab);
            mBillingAdapter.notifyDataSetChanged(goodsList);
            listView.setSelection(savedScrollPosition);
            // The snapshot is dropped once shown, so the next switch to records takes a fresh one.
            goodsList = null;
            savedScrollPosition = 0;
        } else {
            goodsList = null;
            loadingData(0);
        }

    }

    /**
     * 设置筛选按钮是否可用
     */
    private void setScreenButtonEnabled(boolean enabled) {
        OrderButton screenButton = findViewById(R.id.ob_screen);

        // Disabling also removes the click listener, so in record mode the screen button cannot be
        // pressed, not just greyed out.
        if (screenButton != null) {
            if (enabled) {
                screenButton.setBackgroundResource(R.drawable.btn_common_selector);
                screenButton.setOnClickListener(this);
            } else {
                screenButton.setBackgroundResource(R.drawable.btn_not_click_back);
                screenButton.setOnClickListener(null);
            }
        }
    }

    private void selectGoodsTab(TextView currentTab) {
        if (cartNotEmpty) {
            quantityView = findViewById(R.id.txt_num);
        }
        // Picking the tab that is already highlighted does nothing. Once the cart is loaded, the
        // comparison is made against the txt_num view instead.
        if (!currentTab.equals(quantityView)) {
            switch (currentTab.getId()) {
                case R.id.tv_all:
                    selectType = GoodsSelectType.all;
                    sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                    break;
                case R.id.tv_in_stock:
                    selectType = GoodsSelectType.inStock;
                    sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                    break;
                case R.id.tv_promotion:
                    selectType = GoodsSelectType.promotion;
                    // The promotion and history tabs are requested without sort orders. The other
                    // tabs sort by code, then by creation date.
                    sortOrders = null;
                    break;
                case R.id.tv_recommend:
                    selectType = GoodsSelectType.recommend;
                    sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                    break;
                case R.id.tv_usually_orders:
                    selectType = GoodsSelectType.history;
                    sortOrders = null;
                    break;
                default:
                    break;
            }
            goodsList = null;
            recordMode = false;

            highlightTab(currentTab);
            setScreenButtonEnabled(true);

            // 显示加载提示
            showLoading();
            loadingData(0);

        }
    }

    /** 根据可用的商品显示类型初始化选中的标签 */
    private void initSelectedTab() {
        // Array order decides the starting tab. The loop stops at the first all, in-stock,
        // promotion or history entry.
        for (GoodsSelectType _goodsSelectType : Arrays.asList(goodsSelectTypes)) {
            if (GoodsSelectType.all.equals(_goodsSelectType)) {
                selectType = GoodsSelectType.all;
                sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                highlightTab(((TextView) findViewById(R.id.tv_all)));
                setScreenButtonEnabled(true);
                break;
            } else if (GoodsSelectType.inStock.equals(_goodsSelectType)) {
                selectType = GoodsSelectType.inStock;
                sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                highlightTab(((TextView) findViewById(R.id.tv_in_stock)));
                setScreenButtonEnabled(true);
                break;
            } else if (GoodsSelectType.promotion.equals(_goodsSelectType)) {
                selectType = GoodsSelectType.promotion;
                sortOrders = null;
                highlightTab(((TextView) findViewById(R.id.tv_promotion)));
                setScreenButtonEnabled(true);
                break;
            } else if (GoodsSelectType.history.equals(_goodsSelectType)) {
                selectType = GoodsSelectType.history;
                sortOrders = null;
                highlightTab(((TextView) findViewById(R.id.tv_usually_orders)));
                setScreenButtonEnabled(true);
                break;
            } else if (GoodsSelectType.recommend.equals(_goodsSelectType)) {
                selectType = GoodsSelectType.recommend;
                sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                highlightTab((TextView) findViewById(R.id.tv_recommend));
                setScreenButtonEnabled(true);
            }
        }
        // 回到开单模式
        goodsList = null;
        recordMode = false;
        setScreenButtonEnabled(true);
    }

    private void highlightTab(TextView tab) {
        if (tab != null) {
            // Clears the previously highlighted tab before marking the new one. A null tab keeps
            // the current highlight.
            resetTab(this.quantityView);
            tab.setTextColor(getResources().getColor(R.color.order_selected_text));
            tab.setBackgroundResource(R.drawable.btn_select_goods_on);
            quantityView = tab;
        }
    }

    private void resetTab(TextView tab) {
        if (tab != null) {
            tab.setTextColor(getResources().getColor(R.color.common_gray_text));
            tab.setBackgroundResource(R.drawable.btn_select_goods_off);
        }
    }

    @Override
    public void onBackClick(View aView) {
        if (billings.size() > 0) {
            showExitConfirmDialog();
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("order_id", order.getId());
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /** 退出时提示框 */
    private void showExitConfirmDialog() {
        int textResId;
        // Type 41 shows the return-order message; any other type shows the pending-order message.
        textResId = (orderType == 41 ? R.string.dialog_return_order_message : R.string.dialog_pending_order_message);
        new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage(textResId)
                .setCancelable(true)
                .setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("order_id", order.getId());
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                })
                .setNegativeButton(R.string.deny, null)
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 20 and 165 are handled whatever the result code. All other requests are handled
        // only on RESULT_OK with data.
        if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("serializable", order);
                // The billings reach the next screen through the application object, not through
                // the intent.
                YkxApplication application = (YkxApplication)getApplication();
                // 将billings存到全局变量中
                application.setBillingsList(billings);
                finishWithResult(intent, true, false);
            } else {
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                ToastUtils.showShort(R.string.bluetooth_open_failed);
                finish();
            }
        } else if (requestCode == 165) {
            if (data != null) {
                deliveryAddress = data.getStringExtra("id");
                // The id "1" clears paramMap. Any other non-empty id selects the matching extraMap
                // entry, parsed as a JSON object, before printing.
                if ("1".equals(deliveryAddress)) {
                    paramMap = null;
                    printAndFinish();
                } else if (StringUtils.isNotEmpty(deliveryAddress) && extraMap != null && extraMap.size() > 0) {
                    paramMap = JSONObject.parseObject(extraMap.get(deliveryAddress).toString());
                    printAndFinish();
                }
            }
        } else if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                /** 蓝牙设备连接返回 */
                case 10: {
                    Bundle bundle = data.getExtras();
                    String address = bundle.getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                    connectPrinter(address);
                    break;
                }
                case 58: {
                    OrderDtlVo orderDtlVo = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    OrderDtlVo giftVo = (OrderDtlVo) data.getSerializableExtra("gift");

                    // The gift is handled before the order line. A zero quantity removes it, a
                    // null quantity skips it, and saleMode is replaced only when the result
                    // carries one.
                    if (null != giftVo && null != giftVo.getSaleQty()) {
                        if (giftVo.getSaleQty().doubleValue() != 0) {
                            /* 获取选择的单位规格*/
                            Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                            if (saleMode != null) {
                                this.saleMode = saleMode;
                            }
                            setGift(giftVo);
                        } else {
                            removeGift(giftVo);
                        }
                    }

                    if (null != orderDtlVo && orderDtlVo.getSaleQty() != null) {
                        if (orderDtlVo.getSaleQty().doubleValue() != 0) {
                            /* 获取选择的单位规格*/
                            Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                            if (saleMode != null) {
                                this.saleMode = saleMode;
                            }
                            setOrderDtl(orderDtlVo);
                        } else {
                            clearOrderDtl(orderDtlVo);
                        }
                    }

                    shoppingCartAdapter.notifyDataSetChanged(billings);
                    mBillingAdapter.notifyDataSetChanged();
                    break;
                }
                case 59:
                    updateBillingFromIntent(data);
                    break;
                case 60:
                    try {
                        List<Record> tmpRecords = (List<Record>) data.getSerializableExtra("records");
                        // A null or empty list leaves record mode and clears the stored records.
                        if (tmpRecords != null && tmpRecords.size() > 0 ) {

                            /* 保存返回的记录 */
                            records = tmpRecords;

                            if (recordMode) {
                                // 有关键字筛选时更新筛选后的记录
                                if (StringUtils.isNotEmpty(mKeyword) && filteredRecords != null) {
                                    // filteredRecords is refilled with every returned record
                                    // before filterRecords runs with the current keyword.
                                    filteredRecords.clear();
                                    filteredRecords.addAll(tmpRecords);
                                    filterRecords();
                                } else {
                                    refreshRecordAdapter();
                                }
                            } else {
                                records = tmpRecords;
                                if (records.size() > 0) {
                                    // 切换到记录标签
                                    switchToRecordTab();
                                }
                            }
                        } else {
                            // 没有记录时退出记录模式
                            recordMode = false;
                            records.clear();
                            codeView.setBackgroundResource(R.drawable.btn_select_goods_off);
                            codeView.setTextColor(getResources().getColor(R.color.common_gray_text));
                            // The goods snapshot is restored only when the record tab is the
                            // highlighted one.
                            if (codeView.equals(quantityView)) {
                                restoreGoodsSnapshot();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                /** 扫码返回 */
                case 64: {
                    String resultCode1 = data.getStringExtra("result");
                    loadGoodsList(resultCode1);
                    break;
                }
                case 72: {
                    OrderDtlVo orderDtlVo = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    String promotionId = data.getStringExtra("promotion_id");
                    if (StringUtils.isNotEmpty(promotionId)) {

                        if (CollectionUtils.isEmpty(categoryNames)) {
                            categoryNames = new ArrayList<>();
                        }
                        // Each promotion id is kept once, whatever the number of returns.
                        if (!categoryNames.contains(promotionId)) {
                            categoryNames.add(promotionId);
                        }
                    }

                    if (orderDtlVo != null) {
                        if (orderDtlVo.getSaleQty() != null) {
                            if (orderDtlVo.getSaleQty().doubleValue() != 0) {
                                Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                                if (saleMode != null) {
                                    this.saleMode = saleMode;
                                }
                                setOrderDtl(orderDtlVo);
                            } else {
                                clearOrderDtl(orderDtlVo);
                            }
                        }
                    }

                    shoppingCartAdapter.notifyDataSetChanged(billings);
                    mBillingAdapter.notifyDataSetChanged();
                    break;
                }
                /** 选择返回后在标题中显示名称 */
                case 144: {
                    String warehouseName = data.getStringExtra("name");
                    currentWarehouse = warehouseName;
                    if (isTruckSale()) {
                        // The title shows the sale label followed by the warehouse name in
                        // parentheses.
                        giftView.setText(getString(R.string.truck_sale_order) + "(" + ObjectUtils.toString(currentWarehouse) + ")");
                    } else {
                        giftView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(currentWarehouse) + ")");
                    }
                    break;
                }
                case 78:
                    updateBillingFromIntent(data);
                    break;
                case 61: {
                    findViewById(R.id.tv_finish).setEnabled(true);
                    editLocked = false;
                    OrderVo order1 = null;
                    // Which extra holds the order depends on the is_use_new_billing_way1
                    // preference. Without it, a return order arrives under "return_order" and
                    // other types under "add_order".
                    if (SharedPreferencesUtils.getBoolean(this, "user", "is_use_new_billing_way1", false)){
                        order1 = (OrderVo) data.getSerializableExtra("order");
                    } else {
                        if (order != null && order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
                            order1 = (OrderVo) data.getSerializableExtra("return_order");
                        } else {
                            order1 = (OrderVo) data.getSerializableExtra("add_order");
                        }
                    }

                    location = (MapLocation) data.getSerializableExtra("location_key");
                    if (order1 != null) {
                        order = order1;
                        boolean isPrint = data.getBooleanExtra("is_print", false);
                        boolean isSignature = data.getBooleanExtra("is_signature", false);

                        // With a signature, the order is saved only after ScrawlActivity returns
                        // as request 62, and that save never prints, so isPrint is not used on
                        // this path.
                        if (isSignature) {
                            startActivityForResult(ScrawlActivity.class, 62);
                        } else {
                            saveOrder(isPrint);
                        }
                    }

                    break;
                }
                case 62: {
                    findViewById(R.id.tv_finish).setEnabled(true);
                    String path = data.getStringExtra("img_path");
                    // The signature image path has to be on the order before it is saved.
                    order.setSignatureImageUrl(path);
                    saveOrder(false);

                    break;
                }
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED && data != null) {
            findViewById(R.id.tv_finish).setEnabled(true);
            editLocked = false;
            // A cancelled result still unlocks editing and keeps an order sent back under "order".
            OrderVo order1 = (OrderVo) data.getSerializableExtra("order");
            if (order1 != null) {
                order = order1;
            }
        }
        // Runs after every result, including requests that were not handled above.
        mBillingAdapter.notifyDataSetChanged();
    }

    /** 刷新开单明细 */
    private void updateBillingFromIntent(Intent data) {
        showLoading();

        Billing billing = (Billing) data.getSerializableExtra("billing");

        // A null billing, or one without data, changes nothing, but the lists and the total are
        // still refreshed.
        if (billing != null && billing.haveData()) {

            // After the loop, index is the position of the first line with the same goods id, or
            // billings.size() when there is none. The add below then either replaces in place or
            // appends. For example, cart [A, B, C] with B coming back gives index 1: B is removed
            // and the new B is inserted at 1. D gives index 3 and is appended.
            int index = 0;
            boolean found = false;

            for (Billing b : billings) {
                if (StringUtils.equals(b.getGoodsId(), billing.getGoodsId())) {
                    found = true;
                    break;
                }

                index++;
            }

            if (found) {
                billings.remove(index);
            }

            /* 替换同一商品原来的位置,未找到时追加到末尾 */
            billings.add(index >= 0 ? index : 0, billing);
        }

        mBillingAdapter.notifyDataSetChanged();
        shoppingCartAdapter.notifyDataSetChanged(billings);
        calculateTotal();
        dismissLoading();
    }

}
