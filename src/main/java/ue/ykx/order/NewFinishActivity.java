/*
 * Settles a sale order and a return order together for one customer and returns both to the
 * caller. Either order may be absent; it is then replaced by a new OrderVo flagged as empty.
 * Discount, fee and pre-receipt deduction are written directly into mainOrder() by the text and
 * checkbox listener callbacks, and each callback then calls calculateDebt to redraw the totals
 * against netReceivable(). When a customer is given, an async load refreshes the pre-receipt
 * balance after the views are built. Confirm checks the deductions, normalises both orders in
 * fillOrders and returns them; back returns them without that step.
 */
package ue.ykx.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;

import ue.core.bas.entity.Customer;
import ue.core.biz.asynctask.LoadPreReceiptCountBalanceAsyncTask;
import ue.core.biz.asynctask.result.LoadPreReceiptCountBalanceAsyncTaskResult;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.check_box_listener.FinishPrintCheckBoxListener;
import ue.ykx.order.check_box_listener.FinishSignatureCheckBoxListener;
import ue.ykx.order.check_box_listener.PreReceiptDeductionCheckListner;
import ue.ykx.order.check_box_listener.ReceiptNowCheckBoxListener;
import ue.ykx.order.text_change_listener.DiscountMoneyTextChangeListener;
import ue.ykx.order.text_change_listener.FeeTextChangeListener;
import ue.ykx.order.text_change_listener.PreReceiptDeductionTextChangeListener;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ToastUtils;

/**
 * 完成订单（销售单与退货单一起结算）：确认现收、预收抵扣、折让、费用和备注，选择是否打印、是否电子签名。
 * 结果以 RESULT_OK 返回 "add_order"、"return_order"、"order"（有明细的那张单）、"location_key"、"is_print"、
 * "is_signature"；返回键以 RESULT_CANCELED 带回这些订单。
 */
public class NewFinishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Neither order is null after initData; an absent one becomes a new OrderVo with its empty
     * flag set.
     */
    private OrderVo addOrder;
    private OrderVo returnOrder;
    /**
     * True when the caller says so or the order extra was missing. These flags choose the main
     * order and which receivables netReceivable adds.
     */
    private boolean addOrderIsEmpty;
    private boolean returnOrderIsEmpty;
    private Customer customer;
    private MapLocation mapLocation;
    private boolean isTruckSale;
    private boolean canUseDiscount;
    private boolean canUseFee;
    /**
     * Read from "type", defaulting to 1, and only passed on to the checkbox and pre-receipt
     * listeners.
     */
    private int operationType;
    /**
     * Starts as the customer's stored balance plus ownPreReceipt, and is replaced when the async
     * balance load succeeds.
     */
    private BigDecimal totalPreBalance;
    /**
     * Holds the main order's existing deduction when that order already has an id, and null
     * otherwise.
     */
    private BigDecimal ownPreReceipt;

    private boolean receiptNow;
    private boolean usePreReceipt;
    private boolean isPrint;
    private boolean isSignature;

    /**
     * Both listeners are kept as fields because each one's callbacks call into the other.
     */
    private ReceiptNowCheckBoxListener receiptNowListener;
    private PreReceiptDeductionCheckListner preReceiptListener;

    private CheckBox preReceiptCheckBox;
    private EditText preReceiptEdit;
    private EditText discountEdit;
    private EditText feeEdit;
    private EditText remarksEdit;
    private TextView receiptMoneyText;
    private TextView debtMoneyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_finish);
        initData();
        initView();
        // Runs after initView so the receipt and debt views exist. Without a customer, the balance
        // stays as computed in initData.
        calculateDebt();
        if (customer != null) {
            loadPreReceiptBalance(customer.getId());
        }
    }

    private void initData() {
        Intent intent = getIntent();
        addOrder = (OrderVo) intent.getSerializableExtra("add_order");
        returnOrder = (OrderVo) intent.getSerializableExtra("return_order");
        addOrderIsEmpty = intent.getBooleanExtra("ADD_ORDER_IS_EMPTY", false);
        returnOrderIsEmpty = intent.getBooleanExtra("RETURN_ORDER_IS_EMPTY", false);
        customer = (Customer) intent.getSerializableExtra("customer");
        mapLocation = (MapLocation) intent.getSerializableExtra("mapLocation");
        isTruckSale = intent.getBooleanExtra("is_truck_sale", false);
        canUseDiscount = intent.getBooleanExtra("can_sale_man_receipt_use_discount", false);
        canUseFee = intent.getBooleanExtra("can_truck_sale_fee", false);
        operationType = intent.getIntExtra("type", 1);
        if (addOrder == null) {
            addOrder = new OrderVo();
            addOrderIsEmpty = true;
        }
        if (returnOrder == null) {
            returnOrder = new OrderVo();
            returnOrderIsEmpty = true;
        }
        // Adding back the order's own earlier deduction makes it available again when editing. For
        // example, a stored balance of 100 and an earlier deduction of 40 give 140.
        ownPreReceipt = mainOrder().getId() != null ? mainOrder().getPreReceiptMoney() : null;
        totalPreBalance = NumberUtils.add(customer != null ? customer.getPreReceiptBalance() : null, ownPreReceipt);
        // Receipt-now starts checked only for truck sales where either order already carries a
        // nonzero receipt.
        receiptNow = isTruckSale && (NumberUtils.isNotZero(addOrder.getReceiptMoney()) || NumberUtils.isNotZero(returnOrder.getReceiptMoney()));
    }

    /** 折让、费用、预收抵扣记在有明细的主单上：有销售明细时为销售单，否则为退货单 */
    private OrderVo mainOrder() {
        // If both flags are true, this still returns returnOrder, which is then the empty
        // placeholder.
        return addOrderIsEmpty ? returnOrder : addOrder;
    }

    private void initView() {
        setTitle(R.string.dialog_title_finished_order);
        showBackKey();
        TextView confirmView = (TextView) findViewById(R.id.tv_all);
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setText(R.string.confirm);
        setViewClickListener(R.id.tv_all, this);

        ((TextView) findViewById(R.id.txt_customer_name)).setText(customer != null
                ? customer.getName() : mainOrder().getCustomerName());
        findViewById(R.id.layout_add_order).setVisibility(addOrderIsEmpty ? View.GONE : View.VISIBLE);
        findViewById(R.id.layout_return_order).setVisibility(returnOrderIsEmpty ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.txt_add_order_money)).setText(NumberFormatUtils.formatToGroupDecimal(addOrder.getReceivableMoney()));
        ((TextView) findViewById(R.id.txt_return_order_money)).setText(NumberFormatUtils.formatToGroupDecimal(returnOrder.getReceivableMoney()));
        ((TextView) findViewById(R.id.txt_receivable_money)).setText(NumberFormatUtils.formatToGroupDecimal(netReceivable()));
        ((TextView) findViewById(R.id.txt_pre_receipt_balance)).setText(NumberFormatUtils.formatToGroupDecimal(totalPreBalance));
        receiptMoneyText = (TextView) findViewById(R.id.txt_receipt_money);
        debtMoneyText = (TextView) findViewById(R.id.txt_debt_money);
        remarksEdit = (EditText) findViewById(R.id.et_remarks);
        remarksEdit.setText(StringUtils.defaultString(mainOrder().getRemark()));

        // 只有车销单在开单时产生收款单，访销单不显示收款
        findViewById(R.id.layout_receipt).setVisibility(isTruckSale ? View.VISIBLE : View.GONE);
        // The money edits must exist before the checkboxes are set up, because the checkbox code
        // and callbacks call showMoney and setEnabled on them.
        initMoneyEdits();
        initReceiptCheckBoxes();
        initPrintAndSignature();
    }

    private void initMoneyEdits() {
        discountEdit = (EditText) findViewById(R.id.et_discount_money);
        // The watchers are added before showMoney runs at the end of this method, so the initial
        // values pass through these watchers too.
        discountEdit.addTextChangedListener(new DiscountMoneyTextChangeListener(addOrder, returnOrder, netReceivable(),
                totalPreBalance, new DiscountMoneyTextChangeListener.ReturnResult() {
            @Override
            public void getDiscount(BigDecimal discount) {
                // Each amount is stored only on the main order; the other order keeps whatever it
                // had.
                mainOrder().setDiscountMoney(discount);
                calculateDebt();
            }
        }));
        feeEdit = (EditText) findViewById(R.id.et_fee);
        feeEdit.addTextChangedListener(new FeeTextChangeListener(addOrder, returnOrder, netReceivable(), totalPreBalance,
                new FeeTextChangeListener.ReturnResult() {
            @Override
            public void getFee(BigDecimal fee) {
                mainOrder().setPreferential(fee);
                calculateDebt();
            }
        }));
        preReceiptEdit = (EditText) findViewById(R.id.et_pre_receipt_deduction);
        preReceiptEdit.addTextChangedListener(new PreReceiptDeductionTextChangeListener(addOrder, returnOrder, operationType,
                totalPreBalance, netReceivable(), new PreReceiptDeductionTextChangeListener.ReturnResult() {
            @Override
            public void getPreReceiptDeduction(BigDecimal preReceiptDeduction) {
                mainOrder().setPreReceiptMoney(preReceiptDeduction);
                calculateDebt();
            }
        }));
        // A zero amount is shown as an empty field rather than "0".
        showMoney(discountEdit, mainOrder().getDiscountMoney());
        showMoney(feeEdit, mainOrder().getPreferential());
        showMoney(preReceiptEdit, mainOrder().getPreReceiptMoney());
    }

    private void initReceiptCheckBoxes() {
        preReceiptListener = new PreReceiptDeductionCheckListner(operationType, true, receiptNow, addOrder, returnOrder,
                new PreReceiptDeductionCheckListner.ReturnResult() {
            @Override
            public void isChecked(boolean flag) {
                usePreReceipt = flag;
            }

            @Override
            public void isOneOpenUpdata(boolean flag) {
            }

            @Override
            public void needToSetPreReceiptDeduction(boolean flag) {
                // Prefills the deduction when the listener reports that one is needed.
                if (flag) {
                    fillPreReceiptDeduction();
                }
            }

            @Override
            public void usePreReceiptDeduction(boolean flag) {
                preReceiptEdit.setEnabled(flag);
            }

            @Override
            public void setOrderPreReceiptMoney(BigDecimal price, BigDecimal otherPrice) {
                setOrdersPreReceiptMoney(price, otherPrice);
            }

            @Override
            public void calculateDebt() {
                NewFinishActivity.this.calculateDebt();
            }

            @Override
            public void reloadOrders() {
                showMoney(preReceiptEdit, mainOrder().getPreReceiptMoney());
            }

            @Override
            public void isFirstOpen(boolean flag) {
                // receiptNowListener is assigned only after this object is built. That is fine
                // because this runs only when the checkbox changes, after setup.
                receiptNowListener.setIstFirstOpen(flag);
            }

            @Override
            public void setOrderReceiptMoeny(BigDecimal price, BigDecimal otherPrice) {
                addOrder.setReceiptMoney(price);
                returnOrder.setReceiptMoney(otherPrice);
            }
        });
        receiptNowListener = new ReceiptNowCheckBoxListener(operationType, true, addOrder, returnOrder, totalPreBalance,
                new ReceiptNowCheckBoxListener.ReturnResult() {
            @Override
            public void needSetPreReceiptDeduction(boolean flag) {
                if (flag) {
                    fillPreReceiptDeduction();
                }
            }

            @Override
            public void isChecked(boolean flag) {
                // Keeps receiptNow and the pre-receipt listener in step, and enables the
                // pre-receipt checkbox only while collecting now with a nonzero balance.
                receiptNow = flag;
                preReceiptListener.setIsNowReceipt(flag);
                preReceiptCheckBox.setEnabled(flag && NumberUtils.isNotZero(totalPreBalance));
            }

            @Override
            public void usetDiscountMoney(boolean flag) {
                // Each row shows only when receipt-now is on and the matching permission was
                // granted.
                findViewById(R.id.tr_discount_money).setVisibility(flag && canUseDiscount ? View.VISIBLE : View.GONE);
            }

            @Override
            public void useFee(boolean flag) {
                findViewById(R.id.tr_fee).setVisibility(flag && canUseFee ? View.VISIBLE : View.GONE);
            }

            @Override
            public void usePreReceiptDeduction(boolean flag) {
                preReceiptCheckBox.setChecked(flag);
            }

            @Override
            public void setOrderReceiptMoney(BigDecimal easys, BigDecimal counts) {
                addOrder.setReceiptMoney(easys);
                returnOrder.setReceiptMoney(counts);
            }

            @Override
            public void setOrderDiscountMoney(BigDecimal easys, BigDecimal counts) {
                addOrder.setDiscountMoney(easys);
                returnOrder.setDiscountMoney(counts);
                showMoney(discountEdit, mainOrder().getDiscountMoney());
            }

            @Override
            public void setOrderPreferential(BigDecimal easys, BigDecimal counts) {
                addOrder.setPreferential(easys);
                returnOrder.setPreferential(counts);
                showMoney(feeEdit, mainOrder().getPreferential());
            }

            @Override
            public void calculateDebt() {
                NewFinishActivity.this.calculateDebt();
            }

            @Override
            public void setOrderPreReceiptMoney(BigDecimal easys, BigDecimal counts) {
                setOrdersPreReceiptMoney(easys, counts);
            }
        });

        preReceiptCheckBox = (CheckBox) findViewById(R.id.cb_pre_receipt_deduction);
        // Starts checked when the main order already has a deduction. It is set before the
        // listener is attached, so no callback fires here.
        preReceiptCheckBox.setChecked(NumberUtils.isNotZero(mainOrder().getPreReceiptMoney()));
        preReceiptCheckBox.setEnabled(receiptNow && NumberUtils.isNotZero(totalPreBalance));
        // Synced by hand because the listener that normally sets usePreReceipt is not attached
        // yet.
        usePreReceipt = preReceiptCheckBox.isChecked();
        preReceiptEdit.setEnabled(usePreReceipt);
        preReceiptCheckBox.setOnCheckedChangeListener(preReceiptListener);

        CheckBox receiptNowCheckBox = (CheckBox) findViewById(R.id.cb_receipt_now);
        receiptNowCheckBox.setChecked(receiptNow);
        // Visibility is applied directly because setChecked above ran before receiptNowListener
        // was attached.
        findViewById(R.id.tr_discount_money).setVisibility(receiptNow && canUseDiscount ? View.VISIBLE : View.GONE);
        findViewById(R.id.tr_fee).setVisibility(receiptNow && canUseFee ? View.VISIBLE : View.GONE);
        receiptNowCheckBox.setOnCheckedChangeListener(receiptNowListener);
    }

    private void initPrintAndSignature() {
        ((CheckBox) findViewById(R.id.cb_finish_print)).setOnCheckedChangeListener(new FinishPrintCheckBoxListener(
                new FinishPrintCheckBoxListener.GetChecked() {
            @Override
            public void getChecked(boolean isChecked) {
                isPrint = isChecked;
            }
        }));
        ((CheckBox) findViewById(R.id.cb_finish_signature)).setOnCheckedChangeListener(new FinishSignatureCheckBoxListener(
                new FinishSignatureCheckBoxListener.GetChecked() {
            @Override
            public void getChecked(boolean isChecked) {
                isSignature = isChecked;
            }
        }));
    }

    /** 预收余额取客户此刻的余额（开单前的收款可能已抵扣过），与收款界面相同，修改单据时加上本单原有的抵扣；显示、可否勾选和抵扣上限都用它 */
    private void loadPreReceiptBalance(String customerId) {
        LoadPreReceiptCountBalanceAsyncTask task = new LoadPreReceiptCountBalanceAsyncTask(this, customerId, true, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadPreReceiptCountBalanceAsyncTaskResult>() {
            @Override
            public void action(LoadPreReceiptCountBalanceAsyncTaskResult result) {
                if (result != null) {
                    // A failed load is reported through AsyncTaskUtils. A null result is ignored,
                    // and in both cases totalPreBalance keeps its earlier value.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(NewFinishActivity.this, result, Common.LOAD);
                    } else {
                        // Rounds to two places with ties going down. For example, a balance of
                        // 60.125 with no own deduction becomes 60.12.
                        totalPreBalance = NumberUtils.add(result.getcBalance(), ownPreReceipt).setScale(2, BigDecimal.ROUND_HALF_DOWN);
                        // The receipt-now listener holds its own copy of the balance, so it is
                        // given the new value.
                        receiptNowListener.setTotalPreBalance(totalPreBalance);
                        ((TextView) findViewById(R.id.txt_pre_receipt_balance)).setText(NumberFormatUtils.formatToGroupDecimal(totalPreBalance));
                        preReceiptCheckBox.setEnabled(receiptNow && NumberUtils.isNotZero(totalPreBalance));
                    }
                }
            }
        });
        task.execute();
    }

    /** 预收抵扣默认取预收余额与净应收（低于零取零）中较小者 */
    private void fillPreReceiptDeduction() {
        // The deduction is capped by the smaller amount. For example, balance 50 and receivable
        // 120 give 50; balance 200 gives 120; a receivable of -30 gives 0.
        BigDecimal receivable = netReceivable().max(BigDecimal.ZERO);
        BigDecimal deduction = totalPreBalance.compareTo(receivable) < 0 ? totalPreBalance : receivable;
        mainOrder().setPreReceiptMoney(deduction);
        showMoney(preReceiptEdit, deduction);
    }

    private void setOrdersPreReceiptMoney(BigDecimal addMoney, BigDecimal returnMoney) {
        addOrder.setPreReceiptMoney(addMoney);
        returnOrder.setPreReceiptMoney(returnMoney);
        // Only the main order's value is shown, because the edit represents the main order.
        showMoney(preReceiptEdit, mainOrder().getPreReceiptMoney());
    }

    private void showMoney(EditText editText, BigDecimal money) {
        editText.setText(NumberUtils.isNotZero(money) ? NumberFormatUtils.formatToDecimal(money) : "");
    }

    /** 销售单应收加上退货单应收（退货单应收为负） */
    private BigDecimal netReceivable() {
        // An empty order adds null instead of its receivable. For example, a sale of 200 and a
        // return of -50 give 150.
        return NumberUtils.add(addOrderIsEmpty ? null : addOrder.getReceivableMoney(),
                returnOrderIsEmpty ? null : returnOrder.getReceivableMoney());
    }

    /** 现收时实收 = 应收 - 折让 - 费用 - 预收抵扣，欠款为零；否则全部记为欠款 */
    private void calculateDebt() {
        // Does nothing until initView has looked up the total views.
        if (receiptMoneyText == null) {
            return;
        }
        BigDecimal receivable = netReceivable();
        if (receiptNow) {
            OrderVo main = mainOrder();
            // Only the main order's deductions count. For example, receivable 150 with discount
            // 10, fee 5 and pre-receipt 50 shows receipt 85 and debt 0.
            BigDecimal deductions = NumberUtils.add(NumberUtils.add(main.getDiscountMoney(), main.getPreferential()),
                    main.getPreReceiptMoney());
            receiptMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(receivable.subtract(deductions)));
            debtMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO));
        } else {
            receiptMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO));
            debtMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(receivable));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_all) {
            OrderVo main = mainOrder();
            if (receiptNow) {
                BigDecimal deductions = NumberUtils.add(NumberUtils.add(main.getDiscountMoney(), main.getPreferential()),
                        main.getPreReceiptMoney());
                // Deductions may not exceed the receivable floored at zero. For example, 160
                // against 150 is rejected with a toast.
                if (deductions.compareTo(netReceivable().max(BigDecimal.ZERO)) > 0) {
                    ToastUtils.showLong(R.string.a15_toast_deduction_over_receivable);
                    return;
                }
                // The deduction may not exceed the available balance. For example, a deduction of
                // 80 against a balance of 60 is rejected.
                if (NumberUtils.add(main.getPreReceiptMoney(), BigDecimal.ZERO).compareTo(totalPreBalance) > 0) {
                    ToastUtils.showLong(R.string.a15_toast_pre_receipt_over_balance);
                    return;
                }
            }
            fillOrders();
            Intent data = resultData();
            data.putExtra("location_key", mapLocation);
            data.putExtra("is_print", isPrint);
            data.putExtra("is_signature", isSignature);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void fillOrders() {
        // The same remark is written to both orders, including an empty one.
        String remark = remarksEdit.getText().toString();
        addOrder.setRemark(remark);
        returnOrder.setRemark(remark);
        if (!receiptNow) {
            // Without receipt-now, all four money fields are zeroed on both orders.
            for (OrderVo order : new OrderVo[]{addOrder, returnOrder}) {
                order.setReceiptMoney(BigDecimal.ZERO);
                order.setDiscountMoney(BigDecimal.ZERO);
                order.setPreferential(BigDecimal.ZERO);
                order.setPreReceiptMoney(BigDecimal.ZERO);
            }
        } else {
            // 现收即收全额：预收抵扣、折让和费用都从收款中扣减，收款金额本身等于应收
            addOrder.setReceiptMoney(addOrder.getReceivableMoney());
            // Each order's receipt is set to its own receivable, so a return order's receipt
            // follows its receivable.
            returnOrder.setReceiptMoney(returnOrder.getReceivableMoney());
            // Only the main order's amounts are cleared when the permission or the pre-receipt
            // checkbox is off.
            if (!canUseDiscount) {
                mainOrder().setDiscountMoney(BigDecimal.ZERO);
            }
            if (!canUseFee) {
                mainOrder().setPreferential(BigDecimal.ZERO);
            }
            if (!usePreReceipt) {
                mainOrder().setPreReceiptMoney(BigDecimal.ZERO);
            }
        }
    }

    private Intent resultData() {
        Intent data = new Intent();
        data.putExtra("add_order", addOrder);
        data.putExtra("return_order", returnOrder);
        // "order" is the same object as either "add_order" or "return_order", not a separate
        // order.
        data.putExtra("order", mainOrder());
        return data;
    }

    @Override
    public void onBackClick(View view) {
        onBackKey();
    }

    @Override
    public void onBackKey() {
        // fillOrders is skipped, but the amounts the callbacks already wrote into the main order
        // still go back with it.
        setResult(RESULT_CANCELED, resultData());
        finish();
    }
}
