/*
 * Text watcher for the pre-receipt deduction amount. Each change is passed through
 * radixPointCheck, converted with NumberUtils.toBigDecimal and handed to
 * ReturnResult.getPreReceiptDeduction. The orders, type, balance and turnover amount are stored
 * and can be replaced through setters, but input uses only the parsed value.
 */
package ue.ykx.order.text_change_listener;

import java.math.BigDecimal;

import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.YkxTextWatcher;

public class PreReceiptDeductionTextChangeListener extends YkxTextWatcher {
    private BigDecimal totalPreBalance;
    private ReturnResult returnResult;
    private OrderVo saleOrder;
    private OrderVo returnOrder;
    private BigDecimal turnOverAmount;
    /**
     * Starts at -1 and is set only by the constructor, because no setter changes it.
     */
    private int type = -1;

    public PreReceiptDeductionTextChangeListener(OrderVo saleOrder, OrderVo returnOrder,  int type, BigDecimal totalPreBalance, BigDecimal turnOverAmount, ReturnResult returnResult){
        this.returnResult = returnResult;
        this.saleOrder = saleOrder;
        this.returnOrder = returnOrder;
        this.type = type;
        this.totalPreBalance = totalPreBalance;
        this.turnOverAmount = turnOverAmount;
    }

    public void setTotalPreBalance(BigDecimal totalPreBalance){
        this.totalPreBalance = totalPreBalance;
    }

    public void setOrders(OrderVo saleOrder,OrderVo returnOrder){
        this.saleOrder = saleOrder;
        this.returnOrder = returnOrder;
    }

    /**
     * Despite its name, this replaces turnOverAmount, the same field the constructor's last amount
     * argument fills.
     */
    public void setNowTotalReceipt(BigDecimal turnOverAmount) {
        this.turnOverAmount = turnOverAmount;
    }


    @Override
    public void input(String s, int i, int i1, int i2) {
        String text = FieldLengthLimit.radixPointCheck(s);
        // returnResult must not be null, since it is called on every change.
        returnResult.getPreReceiptDeduction(NumberUtils.toBigDecimal(text));
    }

    public  interface ReturnResult{
        void getPreReceiptDeduction(BigDecimal preReceiptDeduction);
    }

}
