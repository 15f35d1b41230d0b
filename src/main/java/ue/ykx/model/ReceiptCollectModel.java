/*
 * Wraps a ReceiptTotalVo summary together with per-day ReceiptTotalDayVo rows, so a screen can
 * read one period's receipt totals and then step through its days by position. Each summary getter
 * forwards to the wrapped object and returns null when the model was constructed with null. The
 * day list is attached afterwards through setReceiptTotalDays. Until then size and dateSize report
 * 0 and child lookups return null. The succeed flag and errorInfoResId carry the outcome of the
 * load.
 */
package ue.ykx.model;

import java.math.BigDecimal;
import java.util.List;

import ue.core.report.vo.ReceiptTotalDayVo;
import ue.core.report.vo.ReceiptTotalVo;

public class ReceiptCollectModel {
    private ReceiptTotalVo receiptTotalVo;
    private List<ReceiptTotalDayVo>receiptTotalDayVos;
    private boolean succeed;
    private String errorInfoResId;

    public ReceiptCollectModel(ReceiptTotalVo receiptTotalVo) {
        this.receiptTotalVo=receiptTotalVo;
    }

     
    public String getYear() {
        if (receiptTotalVo != null) {
            return receiptTotalVo.getYear();
        }
        return null;
    }
     
    public String getMonth() {
        if (receiptTotalVo != null) {
            return receiptTotalVo.getMonth();
        }
        return null;
    }
     
    public BigDecimal getReceiptMoney() {
        if (receiptTotalVo != null) {
            return receiptTotalVo.getReceiptMoney();
        }
        return null;
    }
     
    public BigDecimal getFeeMoney() {
        if (receiptTotalVo != null) {
            return receiptTotalVo.getFeeMoney();
        }
        return null;
    }
     
    public BigDecimal getReceivableMoney() {
        if (receiptTotalVo != null) {
            return receiptTotalVo.getReceivableMoney();
        }
        return null;
    }
     
    public BigDecimal getPreReceiptMoney() {
        if (receiptTotalVo != null) {
            return receiptTotalVo.getPreReceiptMoney();
        }
        return null;
    }
     
    public BigDecimal getPreReceiptBalance() {
        if (receiptTotalVo != null) {
            return receiptTotalVo.getPreReceiptBalance();
        }
        return null;
    }
    public BigDecimal getPreReceiptDiscount() {
        if (receiptTotalVo != null) {
            return receiptTotalVo.getPreReceiptDiscount();
        }
        return null;
    }

     
    /**
     * Exposed as the receipt discount but read from the summary's getDiscountMoney value.
     */
    public BigDecimal getReceiptDiscount() {
        if (receiptTotalVo != null) {
            return receiptTotalVo.getDiscountMoney();
        }
        return null;
    }
    public void setReceiptTotalDays(List<ReceiptTotalDayVo> receiptTotalDayVos) {
        this.receiptTotalDayVos=receiptTotalDayVos;
    }
    public List<ReceiptTotalDayVo> getReceiptTotalDayVos() {
        return receiptTotalDayVos;
    }

    /**
     * Returns the same count as dateSize, since the day rows are the only child list; an unset
     * list counts as 0.
     */
    public int size(){
        int size=0;
        if(receiptTotalDayVos!=null){
            size=size+receiptTotalDayVos.size();
        }
        return size;
    }
    public int dateSize(){
        int size=0;
        if(receiptTotalDayVos!=null){
            size=receiptTotalDayVos.size();
        }
        return size;
    }
     
    /**
     * Position indexes the day list directly, so it must lie between 0 and dateSize minus 1 or
     * List.get throws.
     */
    public ReceiptTotalDayVo getReceiptTotalDayChild( int position) {
        if (receiptTotalDayVos != null) {
            return receiptTotalDayVos.get(position);
        }
        return null;
    }
    /**
     * Stays false unless set, so a model that is built but never marked reads as not succeeded.
     */
    public void setIsSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setErrorInfoResId(String errorInfoResId) {
        this.errorInfoResId = errorInfoResId;
    }

    public String getErrorInfoResId() {
        return errorInfoResId;
    }
}
