/*
 * Collects the payment details for one order and returns the filled order to the caller. onCreate
 * reads the intent extras, builds the views and shows the first receipt and debt totals. After
 * that, the receipt-now checkbox and the discount and fee text listeners each update a field and
 * call calculateDebt to redraw the two totals. Confirm checks the deductions, writes them into the
 * order through fillOrder and finishes with the result. Back finishes without writing the form
 * into the order.
 */
package ue.ykx.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;

import ue.core.bas.entity.Customer;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.check_box_listener.FinishPrintCheckBoxListener;
import ue.ykx.order.check_box_listener.FinishSignatureCheckBoxListener;
import ue.ykx.order.text_change_listener.DiscountMoneyTextChangeListener;
import ue.ykx.order.text_change_listener.FeeTextChangeListener;
import ue.ykx.util.ToastUtils;

/**
 * 完成订单（新开单流程）：确认单张订单的收款、优惠、费用和备注，选择是否打印、是否电子签名。
 * 结果以 RESULT_OK 返回 "order"、"location_key"、"is_print"、"is_signature"；返回键以 RESULT_CANCELED 带回 "order"。
 */
public class FinishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Never null once initData has run, because a missing extra is replaced by a new OrderVo.
     */
    private OrderVo order;
    private Customer customer;
    private MapLocation mapLocation;
    /**
     * These three flags come from intent extras and default to false when the caller omits them.
     */
    private boolean isTruckSale;
    private boolean canUseDiscount;
    private boolean canUseFee;

    /**
     * Drives which receipt rows are visible, how calculateDebt splits receipt from debt, and what
     * fillOrder writes.
     */
    private boolean receiptNow;
    private boolean isPrint;
    private boolean isSignature;
    /**
     * Discount and fee are kept here, not in the order, until fillOrder copies them on confirm.
     */
    private BigDecimal discountMoney = BigDecimal.ZERO;
    private BigDecimal feeMoney = BigDecimal.ZERO;

    private CheckBox receiptNowCheckBox;
    private EditText discountEdit;
    private EditText feeEdit;
    private EditText remarksEdit;
    private TextView receiptMoneyText;
    private TextView debtMoneyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        // initView must run before calculateDebt, because calculateDebt writes into text views
        // that initView looks up.
        initData();
        initView();
        calculateDebt();
    }

    private void initData() {
        Intent intent = getIntent();
        order = (OrderVo) intent.getSerializableExtra("order");
        customer = (Customer) intent.getSerializableExtra("customer");
        mapLocation = (MapLocation) intent.getSerializableExtra("mapLocation");
        isTruckSale = intent.getBooleanExtra("is_truck_sale", false);
        canUseDiscount = intent.getBooleanExtra("can_sale_man_receipt_use_discount", false);
        canUseFee = intent.getBooleanExtra("can_truck_sale_fee", false);
        // Falling back to an empty order lets the getters below run when no "order" extra was
        // passed.
        if (order == null) {
            order = new OrderVo();
        }
        // 已有收款（如修改订单）时默认现收
        receiptNow = isTruckSale && NumberUtils.isNotZero(order.getReceiptMoney());
        // Existing discount and fee are loaded only in the receipt-now case; otherwise both stay
        // at zero.
        if (receiptNow) {
            discountMoney = NumberUtils.add(order.getDiscountMoney(), BigDecimal.ZERO);
            feeMoney = NumberUtils.add(order.getPreferential(), BigDecimal.ZERO);
        }
    }

    private void initView() {
        setTitle(R.string.dialog_title_finished_order);
        showBackKey();
        TextView confirmView = (TextView) findViewById(R.id.tv_all);
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setText(R.string.confirm);
        setViewClickListener(R.id.tv_all, this);

        ((TextView) findViewById(R.id.txt_customer_name)).setText(customer != null
                ? customer.getName() : order.getCustomerName());
        ((TextView) findViewById(R.id.txt_total_money)).setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney()));
        ((TextView) findViewById(R.id.txt_receivable_money)).setText(NumberFormatUtils.formatToGroupDecimal(order.getReceivableMoney()));
        receiptMoneyText = (TextView) findViewById(R.id.txt_receipt_money);
        debtMoneyText = (TextView) findViewById(R.id.txt_debt_money);

        remarksEdit = (EditText) findViewById(R.id.et_remarks);
        remarksEdit.setText(StringUtils.defaultString(order.getRemark()));

        // 只有车销单在开单时产生收款单，访销单不显示收款
        findViewById(R.id.layout_receipt).setVisibility(isTruckSale ? View.VISIBLE : View.GONE);
        receiptNowCheckBox = (CheckBox) findViewById(R.id.cb_receipt_now);
        // The state is set before the listener is attached, so the initial value does not clear
        // the edits or recalculate.
        receiptNowCheckBox.setChecked(receiptNow);
        receiptNowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                receiptNow = isChecked;
                // Unchecking blanks both edits, so checking again starts from empty fields.
                if (!isChecked) {
                    discountEdit.setText("");
                    feeEdit.setText("");
                }
                updateReceiptViews();
                calculateDebt();
            }
        });

        discountEdit = (EditText) findViewById(R.id.et_discount_money);
        // The text is set before the watcher is added, so the prefilled value does not reach the
        // listener's callback.
        discountEdit.setText(NumberUtils.isNotZero(discountMoney) ? NumberFormatUtils.formatToDecimal(discountMoney) : "");
        // Passes this order, no second order, the receivable, and zero in the slot that
        // NewFinishActivity fills with totalPreBalance.
        discountEdit.addTextChangedListener(new DiscountMoneyTextChangeListener(order, null, order.getReceivableMoney(),
                BigDecimal.ZERO, new DiscountMoneyTextChangeListener.ReturnResult() {
            @Override
            public void getDiscount(BigDecimal discount) {
                discountMoney = discount;
                calculateDebt();
            }
        }));
        feeEdit = (EditText) findViewById(R.id.et_fee);
        feeEdit.setText(NumberUtils.isNotZero(feeMoney) ? NumberFormatUtils.formatToDecimal(feeMoney) : "");
        feeEdit.addTextChangedListener(new FeeTextChangeListener(order, null, order.getReceivableMoney(),
                BigDecimal.ZERO, new FeeTextChangeListener.ReturnResult() {
            @Override
            public void getFee(BigDecimal fee) {
                feeMoney = fee;
                calculateDebt();
            }
        }));
        // Applies the row visibility once for the initial receiptNow, since the checkbox listener
        // has not fired.
        updateReceiptViews();

        // isPrint and isSignature start false and change only through these two listeners.
        CheckBox printCheckBox = (CheckBox) findViewById(R.id.cb_finish_print);
        printCheckBox.setOnCheckedChangeListener(new FinishPrintCheckBoxListener(new FinishPrintCheckBoxListener.GetChecked() {
            @Override
            public void getChecked(boolean isChecked) {
                isPrint = isChecked;
            }
        }));
        CheckBox signatureCheckBox = (CheckBox) findViewById(R.id.cb_finish_signature);
        signatureCheckBox.setOnCheckedChangeListener(new FinishSignatureCheckBoxListener(new FinishSignatureCheckBoxListener.GetChecked() {
            @Override
            public void getChecked(boolean isChecked) {
                isSignature = isChecked;
            }
        }));
    }

    /**
     * 折让与费用只在现收时可填，且各自受权限控制
     */
    private void updateReceiptViews() {
        findViewById(R.id.tr_discount_money).setVisibility(receiptNow && canUseDiscount ? View.VISIBLE : View.GONE);
        findViewById(R.id.tr_fee).setVisibility(receiptNow && canUseFee ? View.VISIBLE : View.GONE);
    }

    /**
     * 现收时收款金额为应收全额（实收 = 应收 - 折让 - 费用），否则全部记为欠款
     */
    private void calculateDebt() {
        // The receivable goes through NumberUtils.add with zero before the subtract below.
        BigDecimal receivable = NumberUtils.add(order.getReceivableMoney(), BigDecimal.ZERO);
        if (receiptNow) {
            // A deduction counts only when its permission is on. For example, receivable 500,
            // discount 20 and fee 30 show receipt 450 and debt 0; with canUseDiscount false the
            // receipt shows 470.
            BigDecimal cash = receivable.subtract(NumberUtils.add(canUseDiscount ? discountMoney : BigDecimal.ZERO,
                    canUseFee ? feeMoney : BigDecimal.ZERO));
            receiptMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(cash));
            debtMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO));
        } else {
            receiptMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO));
            debtMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(receivable));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_all) {
            // Compares discount plus fee with the receivable floored at zero. For example,
            // receivable 100 with discount 30 and fee 80 gives 110 > 100, so a toast is shown and
            // nothing is returned. A negative receivable floors to 0, so any positive deduction is
            // rejected.
            if (receiptNow && NumberUtils.add(discountMoney, feeMoney).compareTo(NumberUtils.add(order.getReceivableMoney(), BigDecimal.ZERO).max(BigDecimal.ZERO)) > 0) {
                ToastUtils.showLong(R.string.a15_toast_deduction_over_receivable);
                return;
            }
            fillOrder();
            Intent data = new Intent();
            data.putExtra("order", order);
            // The location goes back under "location_key", although it arrived under
            // "mapLocation".
            data.putExtra("location_key", mapLocation);
            data.putExtra("is_print", isPrint);
            data.putExtra("is_signature", isSignature);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void fillOrder() {
        order.setRemark(remarksEdit.getText().toString());
        if (receiptNow) {
            // The receipt is recorded as the full receivable, and discount and fee are stored
            // beside it. A deduction whose permission is off is saved as zero even if its field
            // holds a value.
            order.setReceiptMoney(order.getReceivableMoney());
            order.setDiscountMoney(canUseDiscount ? discountMoney : BigDecimal.ZERO);
            order.setPreferential(canUseFee ? feeMoney : BigDecimal.ZERO);
        } else {
            order.setReceiptMoney(BigDecimal.ZERO);
            order.setDiscountMoney(BigDecimal.ZERO);
            order.setPreferential(BigDecimal.ZERO);
        }
        // This flow never deducts from pre-receipts, so the pre-receipt amount is always reset to
        // zero.
        order.setPreReceiptMoney(BigDecimal.ZERO);
    }

    @Override
    public void onBackClick(View view) {
        onBackKey();
    }

    @Override
    public void onBackKey() {
        // fillOrder is not called here, so the order goes back without the remark or money typed
        // on this screen.
        Intent data = new Intent();
        data.putExtra("order", order);
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
