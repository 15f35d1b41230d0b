/*
 * Text watcher for the discount amount field. Each change is passed through
 * FieldLengthLimit.radixPointCheck, converted with NumberUtils.toBigDecimal and handed to
 * ReturnResult.getDiscount. The orders, receipt flags and amounts are kept through the constructor
 * and setters, but input reports only the parsed number.
 */
package ue.ykx.order.text_change_listener;

import java.math.BigDecimal;

import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.YkxTextWatcher;

public class DiscountMoneyTextChangeListener extends YkxTextWatcher{
    /**
     * receiptNow starts false and isOneOpen starts true, while usePreReceipt is a primitive and
     * starts false.
     */
    private boolean receiptNow = false;
    private boolean usePreReceipt;
    private boolean isOneOpen = true;
    private OrderVo saleOrder;
    private OrderVo returnOrder;
    private BigDecimal turnOverAmount;
    private BigDecimal nowReceipt;
    private BigDecimal totalPreBalance;
    ReturnResult returnResult;



    /**
     * returnResult must not be null, since input calls it on every text change.
     */
    public DiscountMoneyTextChangeListener(OrderVo saleOrder, OrderVo returnOrder, BigDecimal nowTotalReceipt, BigDecimal totalPreBalance, ReturnResult returnResult){
        this.saleOrder = saleOrder;
        this.returnOrder = returnOrder;
        // The nowTotalReceipt argument is stored as turnOverAmount.
        this.turnOverAmount = nowTotalReceipt;
        this.totalPreBalance = totalPreBalance;
        this.returnResult = returnResult;
    }

    public void setReceiptNow(Boolean flag){
        this.receiptNow= flag;
    }

    public void setUsePreReceipt(Boolean usePreReceipt){
        this.usePreReceipt = usePreReceipt;
    }

    public void setIsOneOpen(boolean isOneOpen){
        this.isOneOpen = isOneOpen;
    }

    public void setOrders(OrderVo saleOrder,OrderVo returnOrder){
        this.saleOrder = saleOrder;
        this.returnOrder = returnOrder;

    }

    public void setNowReceipt(BigDecimal nowReceipt){
        this.nowReceipt = nowReceipt;
    }



    @Override
    public void input(String s, int i, int i1, int i2) {
        // The raw text goes through radixPointCheck before parsing, so the callback gets the
        // number parsed from the checked text rather than from the raw input.
        String text = FieldLengthLimit.radixPointCheck(s);
        returnResult.getDiscount(NumberUtils.toBigDecimal(text));
    }

    public  interface ReturnResult{
        public void getDiscount(BigDecimal discount);
    }


}
