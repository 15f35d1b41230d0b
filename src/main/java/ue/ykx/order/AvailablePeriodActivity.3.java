package ue.ykx.order;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.ReturnReason;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;

/**
 * 商品可用期界面
 */
@NBSInstrumented
public class AvailablePeriodActivity extends BaseActivity implements View.OnClickListener {


    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<GoodsStockAvailablePeriod> adapter;
    private NumberKeyboardManager keyboardManager;
    private List<OrderDtlVo> smallDtlList;
    private List<OrderDtlVo> centerOrderDtls;
    private List<OrderDtlVo> bigDtlList;
    private List<OrderDtlVo> smallGiftDtls;
    private List<OrderDtlVo> centerGiftDtls;
    private List<OrderDtlVo> bigGiftDtls;
    private OrderDtlVo bigGiftDtl;
    private OrderDtlVo centerGiftDtl;
    private OrderDtlVo smallGiftDtl;
    private String customerId;
    private String deliveryWarehouse;
    private GoodsVo goods;
    private String goodsId;
    private String currentGoodsId;
    private Billing billing;
    private OrderUtils.OrderGoodsQty goodsQty1;
    private OrderUtils.OrderGoodsQty currentQty;
    private Record record;
    private boolean allowBeyondApQty;//是否允许负库存
    private boolean allowBeyondSaleQty;//是否允许加入超库存导致销售负库存
    private boolean availablePeriodMode;
    private boolean canChangePrice = true;//判断是否可改价
    private boolean isFirst = true;
    private int orderType2;
    private boolean isBillingReturn = false;
    private boolean isReadOnly = false;
    private BigDecimal hundred = new BigDecimal(100);
    private boolean priceChangeByLuQty = false;
    private boolean isModified = false;
    private String approveModifiedPriceControl;
    private boolean isValidated = false;
    private String approveUnnormalPriceControl;
    private EditText bigPriceEdit;
    private EditText centerPriceEdit;
    private EditText partSalePriceEdit;
    private EditText batchInput;
    private EditText bigGiftEditText;
    private EditText centerGiftEditText;
    private EditText fieldInput5;
    private boolean hasPriceType = false;
    private boolean continueAllowed = true;
    private EditText remarkEdit;
    private TextView giftTypeView;
    private String defaultGiftType;
    private String approveGiftControl;
    private ReturnReason returnReason;
    private TextView tipsView;
    private TextView addView;
    private Order.Type orderType;
    private boolean isSaved = false;
    private List<RoleAppPermission> permissions;
    private BigDecimal bigUnitRatio = BigDecimal.ONE;
    private BigDecimal baseRatio = BigDecimal.ONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_period);
        keyboardManager = new NumberKeyboardManager(this);

        // 判断登录账号是否有分配价格控制权限
        permissions = PrincipalUtils.getRoleAppPermissionList();
        // Any role entry whose code equals priceControl clears continueAllowed; null entries and
        // null codes are skipped, and an empty or null list leaves the default true.
        if (CollectionUtils.isNotEmpty(permissions)) {
            for (RoleAppPermission each : permissions) {
                if ((each != null && each.getCode() != null)
                        && each.getCode().equals(RoleAppPermission.Code.priceControl)) {
                    continueAllowed = false;
                }
            }
        }
        // initData writes to addView, tipsView, remarkEdit and the price and gift edits, so the
        // views are set up first and the intent is read second.
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        setTitle(R.string.title_available_period);
        showBackKey();
        createAdapter();
        initListView();
        initViews();
        initClick();
        initEditText();
    }

    private void initData() {
        Intent intent = getIntent();
        orderType2 = intent.getIntExtra("type", -1);
        isBillingReturn = intent.getBooleanExtra("is_billing_return", false);
        // The preference key is read exactly as spelled, so it has to match the key used wherever
        // the gift type is saved.
        defaultGiftType = SharedPreferencesUtils.getString(AvailablePeriodActivity.this, "id", "gitf_type", "");
        isModified = intent.getBooleanExtra("is_Return_Reason", false);
        loadGiftType();
        // A type of 41 takes the same branch as is_billing_return: it shows the return reason row
        // and the add button and switches the tips text.
        if (orderType2 == 41 || isBillingReturn) {
            // 加载退货原因
            loadReturnGoodsReason();
            findViewById(R.id.tr_return_goods_reason).setVisibility(View.VISIBLE);
            addView.setVisibility(View.VISIBLE);
            tipsView.setText(R.string.available_period_return_tips);
        } else {
            addView.setVisibility(View.GONE);
            tipsView.setText(R.string.available_period_tips);
        }

        orderType = (Order.Type) intent.getSerializableExtra("orderType");
        // Without an explicit orderType extra, is_billing_return picks returnOrder and everything
        // else becomes salesOrder, so orderType is never null after this block.
        if (orderType == null) {
            if (isBillingReturn) {
                orderType = Order.Type.returnOrder;
            } else {
                orderType = Order.Type.salesOrder;
            }
        }
        canChangePrice = intent.getBooleanExtra("enable_price_change", true);
        customerId = intent.getStringExtra("customer_id");
        deliveryWarehouse = intent.getStringExtra("delivery_warehouse");
        goods = (GoodsVo) intent.getSerializableExtra("goods");//商品
        record = (Record) intent.getSerializableExtra("record");
        billing = (Billing) intent.getSerializableExtra("billing");
        goodsQty1 = (OrderUtils.OrderGoodsQty) intent.getSerializableExtra("order_goods_qty1");
        currentQty = (OrderUtils.OrderGoodsQty) intent.getSerializableExtra("order_goods_qty2");
        availablePeriodMode = intent.getBooleanExtra("is_truck_sale", false);//判断是否为车销模式
        allowBeyondApQty = intent.getBooleanExtra("is_allow_negative_inventory", false);
        allowBeyondSaleQty = intent.getBooleanExtra("is_allow_sale_negative_inventory", false);
        // 控制是否使用折率
        isReadOnly = intent.getBooleanExtra("is_use_discount_rate", false);
        priceChangeByLuQty = intent.getBooleanExtra("is_price_change_by_lu_qty", false);
        hasPriceType = intent.getBooleanExtra("manual_approve_order_modified_price", false);
        approveModifiedPriceControl = intent.getStringExtra("approve_order_modified_price_control");
        isValidated = intent.getBooleanExtra("manual_approve_order_unnormal_price", false);
        approveUnnormalPriceControl = intent.getStringExtra("approve_order_unnormal_price_control");
        continueAllowed = intent.getBooleanExtra("is_price_control", true);// 判断是否有price权限
        isSaved = intent.getBooleanExtra("manual_approve_order_gift", false);
        approveGiftControl = intent.getStringExtra("approve_order_gift_control");
        returnReason = (ReturnReason) intent.getSerializableExtra("default_return_reason");
        hundred = NumberUtils.toBigDecimal(getIntent().getStringExtra("discount"));
        refreshView();
        // In truck sale mode the sale quantity row is hidden and no available quantity is fetched.
        // A missing warehouse falls back to the last warehouse used.
        if (availablePeriodMode) {
            findViewById(R.id.layout_sale_qty).setVisibility(View.GONE);
            if (StringUtils.isEmpty(deliveryWarehouse)) {
                deliveryWarehouse = PrincipalUtils.getLastWarehouse(this);
            }
        } else {
            findViewById(R.id.layout_sale_qty).setVisibility(View.VISIBLE);
            // ObjectUtils.toString turns a null warehouse into text before the lookup.
            loadAvailableQty(goods.getId(), ObjectUtils.toString(deliveryWarehouse));
        }

        if (goods != null && StringUtils.isNotEmpty(goods.getId())) {
            goodsId = goods.getId();
            loadRecentPrices(customerId);
            currentGoodsId = goods.getId();
            // A zero pack size falls back to 1, so a luQty of 0 gives bigUnitRatio 1, while a
            // luQty of 12 gives 12.
            bigUnitRatio = NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE;
            baseRatio = NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE;
            // Only sales orders load stock rows by available period; return orders just refresh
            // the production dates, since return rows are entered rather than picked from stock.
            if (orderType != null && orderType.equals(Order.Type.salesOrder)) {
                showLoading();
                loadingData();
            } else if (orderType != null && orderType.equals(Order.Type.returnOrder)) {
                refreshProductionDates();
            }
        }
        // isFirst only reads true while the intent is applied above.
        isFirst = false;
        // The remark comes from the first detail present, in this order: big, center and small
        // order rows, then big, center and small gift rows.
        if (billing != null && billing.getOrderDtlBig() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlBig().getRemark()));
        } else if (billing != null && billing.getOrderDtlCenter() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlCenter().getRemark()));
        } else if (billing != null && billing.getOrderDtlSmall() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlSmall().getRemark()));
        } else if (billing != null && billing.getGiftBig() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftBig().getRemark()));
        } else if (billing != null && billing.getGiftCenter() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftCenter().getRemark()));
        } else if (billing != null && billing.getGiftSmall() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftSmall().getRemark()));
        }

        // 显示赠品类型
        if (bigGiftDtl != null && StringUtils.isNotEmpty(bigGiftDtl.getGiftType())) {
            giftTypeView.setText(ObjectUtils.toString(bigGiftDtl.getGiftType()));
        } else if (centerGiftDtl != null && StringUtils.isNotEmpty(centerGiftDtl.getGiftType())) {
            giftTypeView.setText(ObjectUtils.toString(centerGiftDtl.getGiftType()));
        } else if (smallGiftDtl != null && StringUtils.isNotEmpty(smallGiftDtl.getGiftType())) {
            giftTypeView.setText(ObjectUtils.toString(smallGiftDtl.getGiftType()));
        }

        // 控制是否可编辑
        //退货单不做价格控制
        if (orderType2 == 41 || isBillingReturn) {
        } else {
            //判断是否可改价
            if (canChangePrice) {
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_gray);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_gray);
                partSalePriceEdit.setBackgroundResource(R.drawable.et_frame_gray);
                bigPriceEdit.setFocusable(true);
                centerPriceEdit.setFocusable(true);
                partSalePriceEdit.setFocusable(true);
            } else {
                bigPriceEdit.setFocusable(false);
                centerPriceEdit.setFocusable(false);
                partSalePriceEdit.setFocusable(false);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                partSalePriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }

            // Each later block only locks the edits, so any single rule can disable price editing
            // even when enable_price_change is true. Approval control applies only when the flag
            // is set and the control value is exactly "1".
            if (hasPriceType && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
                bigPriceEdit.setFocusable(false);
                centerPriceEdit.setFocusable(false);
                partSalePriceEdit.setFocusable(false);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                partSalePriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }

            //判断是否可以修改单价
            if (BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))) {
                bigPriceEdit.setFocusable(false);
                centerPriceEdit.setFocusable(false);
                partSalePriceEdit.setFocusable(false);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                partSalePriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }

            // The batch input follows the same two locks as the prices, but stays editable in
            // discount rate mode (isReadOnly).
            if ((canChangePrice == false || (hasPriceType && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1"))) && !isReadOnly) {
                batchInput.setBackgroundResource(R.drawable.et_frame_not_edit);
                batchInput.setFocusable(false);
            }
        }
        //赠品需审批控制时，赠品数量不可修改
        if (isSaved && StringUtils.isNotEmpty(approveGiftControl) && approveGiftControl.equals("1")) {
            bigGiftEditText.setBackgroundResource(R.color.gray_text);
            centerGiftEditText.setBackgroundResource(R.color.gray_text);
            fieldInput5.setBackgroundResource(R.color.gray_text);
            bigGiftEditText.setFocusable(false);
            centerGiftEditText.setFocusable(false);
            fieldInput5.setFocusable(false);
        }
        // The discount row is shown only when is_use_discount_rate is set.
        if (isReadOnly) {
            findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_discount).setVisibility(View.GONE);
        }
    }

    private void createAdapter() {
        adapter = new CommonAdapter<GoodsStockAvailablePeriod>(this,
                R.layout.item_available_period) {

            @Override
            public void convert(final int position, ViewHolder holder,
                                final GoodsStockAvailablePeriod goodsStockAvailablePeriod) {
                // Each row is one production date batch. The bound and gift totals below add up
                // every detail line whose production date string equals this row's date.
                String productionDate = goodsStockAvailablePeriod.getProductionDate();
                // A row without a production date shows a fixed placeholder instead of an empty
                // cell.
                holder.setText(R.id.txt_production_date, StringUtils.isEmpty(productionDate) ? "xxxx-xx-xx" : productionDate);
                // Without goods the stock quantity shows as "0" instead of unit text.
                holder.setText(R.id.txt_qty, goods != null ?
                        OrderUtils.getQtyUnitText(goods.getSaleMode(), goodsStockAvailablePeriod.getQty(),
                                goods.getLuQty(), goods.getMidQty(),
                                goods.getLuUnit(), goods.getMidUnit(), goods.getUnit()) : "0");
                // Return rows hide the stock quantity and relabel the bound count as the return
                // count.
                if (orderType != null && orderType.equals(Order.Type.returnOrder)) {
                    holder.getView(R.id.tv_qty).setVisibility(View.GONE);
                    holder.getView(R.id.txt_qty).setVisibility(View.GONE);
                    holder.setText(R.id.tv_bind_num, getString(R.string.return_num_colon));
                } else {
                    holder.getView(R.id.tv_qty).setVisibility(View.VISIBLE);
                    holder.getView(R.id.txt_qty).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_bind_num, getString(R.string.bind_num_colon));
                }
                BigDecimal qty1 = BigDecimal.ZERO;
                BigDecimal qty2 = BigDecimal.ZERO;
                BigDecimal qty3 = BigDecimal.ZERO;
                // qty1, qty2 and qty3 hold big, center and small unit totals. For example, two
                // small lines of 3 and 4 on this date give qty3 = 7. Lines with a null or empty
                // production date never match a row.
                if (CollectionUtils.isNotEmpty(smallDtlList)) {
                    int size = smallDtlList.size();
                    for (int i = 0; i < size; i++) {
                        if (smallDtlList.get(i) != null && StringUtils.isNotEmpty(smallDtlList.get(i).getProductionDate()) && smallDtlList.get(i).getProductionDate().equals(goodsStockAvailablePeriod.getProductionDate())) {
                            qty3 = NumberUtils.add(qty3, smallDtlList.get(i).getSaleQty());
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(centerOrderDtls)) {
                    int size = centerOrderDtls.size();
                    for (int i = 0; i < size; i++) {
                        if (centerOrderDtls.get(i) != null && StringUtils.isNotEmpty(centerOrderDtls.get(i).getProductionDate()) && centerOrderDtls.get(i).getProductionDate().equals(goodsStockAvailablePeriod.getProductionDate())) {
                            qty2 = NumberUtils.add(qty2, centerOrderDtls.get(i).getSaleQty());
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(bigDtlList)) {
                    int size = bigDtlList.size();
                    for (int i = 0; i < size; i++) {
                        if (bigDtlList.get(i) != null && StringUtils.isNotEmpty(bigDtlList.get(i).getProductionDate()) && bigDtlList.get(i).getProductionDate().equals(goodsStockAvailablePeriod.getProductionDate())) {
                            qty1 = NumberUtils.add(qty1, bigDtlList.get(i).getSaleQty());
                        }
                    }
                }
                // The three totals stay per unit and are formatted together instead of being
                // converted to one base quantity.
                holder.setText(R.id.txt_bind_num, OrderUtils.getQtyUnitText2(goods.getSaleMode(), qty1, qty2, qty3,
                        goods.getLuUnit(), goods.getMidUnit(), goods.getUnit()));

                // The totals are reset so the gift sums do not include the order quantities just
                // shown.
                qty1 = BigDecimal.ZERO;
                qty2 = BigDecimal.ZERO;
                qty3 = BigDecimal.ZERO;
                if (CollectionUtils.isNotEmpty(smallGiftDtls)) {
                    int size = smallGiftDtls.size();
                    for (int i = 0; i < size; i++) {
                        if (smallGiftDtls.get(i) != null && StringUtils.isNotEmpty(smallGiftDtls.get(i).getProductionDate()) && smallGiftDtls.get(i).getProductionDate().equals(goodsStockAvailablePeriod.getProductionDate())) {
                            qty3 = NumberUtils.add(qty3, smallGiftDtls.get(i).getSaleQty());
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(centerGiftDtls)) {
                    int size = centerGiftDtls.size();
                    for (int i = 0; i < size; i++) {
                        if (centerGiftDtls.get(i) != null && StringUtils.isNotEmpty(centerGiftDtls.get(i).getProductionDate()) && centerGiftDtls.get(i).getProductionDate().equals(goodsStockAvailablePeriod.getProductionDate())) {
                            qty2 = NumberUtils.add(qty2, centerGiftDtls.get(i).getSaleQty());
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(bigGiftDtls)) {
                    int size = bigGiftDtls.size();
                    for (int i = 0; i < size; i++) {
                        if (bigGiftDtls.get(i) != null && StringUtils.isNotEmpty(bigGiftDtls.get(i).getProductionDate()) && bigGiftDtls.get(i).getProductionDate().equals(goodsStockAvailablePeriod.getProductionDate())) {
                            qty1 = NumberUtils.add(qty1, bigGiftDtls.get(i).getSaleQty());
                        }
                    }
                }
                holder.setText(R.id.txt_gift, OrderUtils.getQtyUnitText2(goods.getSaleMode(), qty1, qty2, qty3,
                        goods.getLuUnit(), goods.getMidUnit(), goods.getUnit()));
            }

        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_available_period);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        // Both pull directions trigger the same listener. Only sales orders reload. Other types
        // end the refresh at once so the indicator does not keep spinning.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                if (orderType != null && orderType.equals(Order.Type.salesOrder)) {
                    showLoading();
                    loadingData();
                } else {
                    listView.onRefreshComplete();
                }
            }

        });
        listView.setAdapter(adapter);
    }

}
