/*
 * Text watcher for the fee field that works in the same way as the discount watcher. Each change
 * is passed through radixPointCheck, parsed with NumberUtils.toBigDecimal and handed to
 * ReturnResult.getFee. The orders, amounts and flags set through the constructor and setters are
 * stored alongside, but input does not read them.
 */
package ue.ykx.order.text_change_listener;

import java.math.BigDecimal;

import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.YkxTextWatcher;

public class FeeTextChangeListener extends YkxTextWatcher {
    /**
     * These three flags are Boolean wrappers, so each stays null until its setter is called,
     * unlike the primitive defaults in the discount watcher.
     */
    private Boolean receiptNow;
    private Boolean usePreReceipt;
    private Boolean isOneOpen;
    private BigDecimal totalPreBalance;
    private BigDecimal turnOverAmount;
    private OrderVo saleOrder;
    private OrderVo returnOrder;
    private ReturnResult returnResult;



    /**
     * As in the discount watcher, nowTotalReceipt is stored as turnOverAmount, and returnResult
     * must not be null because every change calls it.
     */
    public FeeTextChangeListener(OrderVo saleOrder, OrderVo returnOrder, BigDecimal nowTotalReceipt, BigDecimal totalPreBalance, ReturnResult returnResult){
        this.saleOrder = saleOrder;
        this.returnOrder = returnOrder;
        this.turnOverAmount = nowTotalReceipt;
        this.returnResult = returnResult;
        this.totalPreBalance = totalPreBalance;
    }

    public void setReceiptNow(boolean receiptNow){
        this.receiptNow = receiptNow;
    }

    /**
     * Despite its name, this sets usePreReceipt and returns nothing.
     */
    public void isUsePreReceipt(boolean usePreReceipt){
        this.usePreReceipt = usePreReceipt;
    }

    public void setIsOneOpen(boolean isOneOpen){
        this.isOneOpen = isOneOpen;
    }

    public void setTotalPreBalance(BigDecimal totalPreBalance){
        this.totalPreBalance = totalPreBalance;
    }

    public void setOrders(OrderVo saleOrder,OrderVo returnOrder){
        this.saleOrder = saleOrder;
        this.returnOrder = returnOrder;
    }

    public void setTurnOverAmount(BigDecimal turnOverAmount) {
        this.turnOverAmount = turnOverAmount;
    }

    @Override
    public void input(String s, int i, int i1, int i2) {
        // The callback receives the value parsed from the checked text.
        String text = FieldLengthLimit.radixPointCheck(s);
        returnResult.getFee(NumberUtils.toBigDecimal(text));
    }

    public  interface ReturnResult{
        void getFee(BigDecimal fee);
    }


}
