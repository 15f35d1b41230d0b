package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.math.BigDecimal;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.NumberKeyboardManager;

/**
 * Screen for a single goods line billed by available period. It is set up from intent extras; the
 * flags shown here decide which price fields can be edited.
 */
@NBSInstrumented
public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener{

    private boolean billingReturn = false;                                          // 是否退货
    private int billType;                                                           // 开单类型
    private Order.Type orderType;                                                   // 订单类型
    private boolean enablePriceChange = true;                                       // 是否允许调价
    private String customerId;
    private GoodsVo goodsVo;
    private NumberKeyboardManager keyboardManager;
    private String goodsId;
    private boolean isFirst = true;
    private BigDecimal defaultDiscountRate = new BigDecimal(100);                                               // 折扣率
    private Billing billing;
    private OrderDtlVo bigGiftDtl;                                                  // 大包装赠品
    private OrderDtlVo centerGiftDtl;                                               // 中包装赠品
    private OrderDtlVo giftSmallOrderDtl;                                           // 小包装赠品
    private boolean truckSale = false;                                              // 货线销售时
    private boolean useDiscountRate = false;                                        // 使用折扣率
    private boolean priceChangeByLuQty = false;                                     // 按大包装数量调价
    private BigDecimal bigToSmallRatio = BigDecimal.ONE;                            // 大转换小
    private BigDecimal centerToSmallRatio = BigDecimal.ONE;                         // 中转换小
    private boolean manualApproveModifiedPrice = false;                             // 修改单价是否手工审批
    private String modifiedPriceControl;                                            // 修改单价审批控制
    private boolean manualApproveUnnormalPrice = false;                             // 非常规单价是否手工审批
    private String unnormalPriceControl;                                            // 非常规单价控制
    private boolean isPriceControl = true;                                          // 是否价格控制

    private TextView giftTypeView;
    private EditText bigPriceEdit;
    private EditText centerPriceEdit;
    private EditText amountEdit;
    private EditText discountRateEdit;              // 折扣率
    private EditText remarkEdit;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_period_delivery);
        keyboardManager = new NumberKeyboardManager(this);
        // initData writes into views bound here, such as remarkEdit and the price edits, so it
        // must run after initView.
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView(){
        setTitle(R.string.title_available_period);
        showBackKey();

        initTopView();
        initListView();

        bindViews();
        initClick();

        initEditText();
    }

    private void initData() {
        Intent intent = getIntent();
        // An absent extra gives -1, which never equals 41.
        billType = intent.getIntExtra("type", -1);
        billingReturn = intent.getBooleanExtra("is_billing_return", false);

        loadGiftType();

        // Type 41 is handled the same way as the return flag, both here and in the price-lock
        // block below.
        if (billType == 41 || billingReturn) {
            loadReturnGoodsReason();
            findViewById(R.id.tr_return_goods_reason).setVisibility(View.VISIBLE);
        }
        orderType = (Order.Type) intent.getSerializableExtra("orderType");
        // With no orderType extra, the return flag picks between returnOrder and salesOrder.
        if (orderType == null) {
            if (billingReturn) {
                orderType = Order.Type.returnOrder;
            } else {
                orderType = Order.Type.salesOrder;
            }
        }
        enablePriceChange = intent.getBooleanExtra("enable_price_change", true);
        customerId = intent.getStringExtra("customer_id");
        goodsVo = (GoodsVo) intent.getSerializableExtra("goods");
        billing = (Billing) intent.getSerializableExtra("billing");
        truckSale = intent.getBooleanExtra("is_truck_sale", false);
        useDiscountRate = intent.getBooleanExtra("is_use_discount_rate", false);
        priceChangeByLuQty = intent.getBooleanExtra("is_price_change_by_lu_qty", false);
        manualApproveModifiedPrice = intent.getBooleanExtra("manual_approve_order_modified_price", false);
        modifiedPriceControl = intent.getStringExtra("approve_order_modified_price_control");
        manualApproveUnnormalPrice = intent.getBooleanExtra("manual_approve_order_unnormal_price", false);
        unnormalPriceControl = intent.getStringExtra("approve_order_unnormal_price_control");
        isPriceControl = intent.getBooleanExtra("is_price_control", true);

        // This replaces the field's default rate of 100 with the "discount" extra. It happens
        // before refreshView, while the unit ratios are still ONE.
        defaultDiscountRate = NumberUtils.toBigDecimal(getIntent().getStringExtra("discount"));
        refreshView();
        // Without goods or a goods id, the unit ratios stay ONE and no prices or periods are
        // loaded.
        if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getId())) {
            goodsId = goodsVo.getId();
            loadRecentPrices(customerId);                                           //最近价格
            bigToSmallRatio = goodsVo.getLuQty();                                   //大
            centerToSmallRatio = goodsVo.getMidQty();                               //中
            loadAvailablePeriods();                                                 //有效期
        }
        // The loads above run while isFirst is still true. It is cleared only after they have been
        // started.
        isFirst = false;
        // The remark comes from the first detail present, checked in this order: big, center,
        // small, then the big, center and small gifts.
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

        // The gift type comes from the first gift detail with a non-empty type, checked from big
        // to small. If none has one, the view keeps its current text.
        if (bigGiftDtl != null && StringUtils.isNotEmpty(bigGiftDtl.getGiftType())) {
            giftTypeView.setText(ObjectUtils.toString(bigGiftDtl.getGiftType()));
        } else if (centerGiftDtl != null && StringUtils.isNotEmpty(centerGiftDtl.getGiftType())) {
            giftTypeView.setText(ObjectUtils.toString(centerGiftDtl.getGiftType()));
        } else if (giftSmallOrderDtl != null && StringUtils.isNotEmpty(giftSmallOrderDtl.getGiftType())) {
            giftTypeView.setText(ObjectUtils.toString(giftSmallOrderDtl.getGiftType()));
        }
        // Price locking applies only to non-return bills. Return bills keep the fields as the
        // layout defines them.
        if (billType != 41 && !billingReturn) {
            if (enablePriceChange) {
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_gray);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_gray);
                amountEdit.setBackgroundResource(R.drawable.et_frame_gray);
                bigPriceEdit.setFocusable(true);
                centerPriceEdit.setFocusable(true);
                amountEdit.setFocusable(true);
            } else {
                bigPriceEdit.setFocusable(false);
                centerPriceEdit.setFocusable(false);
                amountEdit.setFocusable(false);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                amountEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }
            // These rules run in order, and the later ones can only lock. The price fields stay
            // editable only if all three checks allow it.
            if (manualApproveModifiedPrice && StringUtils.isNotEmpty(modifiedPriceControl) && modifiedPriceControl.equals("1")) {
                bigPriceEdit.setFocusable(false);
                centerPriceEdit.setFocusable(false);
                amountEdit.setFocusable(false);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                amountEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }
            // BooleanUtils.isFalse is true only for Boolean.FALSE, so a null setting leaves the
            // fields as the earlier rules set them.
            if (BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))) {
                bigPriceEdit.setFocusable(false);
                centerPriceEdit.setFocusable(false);
                amountEdit.setFocusable(false);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                amountEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }
            // The discount rate is locked only when discount rate is not in use. The
            // principal-level setting checked above does not take part in this rule.
            if (!enablePriceChange || (manualApproveModifiedPrice && (StringUtils.isNotEmpty(modifiedPriceControl) && modifiedPriceControl.equals("1")))) {
                if (!useDiscountRate) {
                    discountRateEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                    discountRateEdit.setFocusable(false);
                }
            }
        }
        // Row visibility depends only on useDiscountRate, and this holds for returns too.
        if (useDiscountRate) {
            findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_discount).setVisibility(View.GONE);
        }

    }

}
