/*
 * Wraps a CurCapitalVo account summary with at most one CurCapitalDetailVo, offering the same size
 * and positional-child calls as the list-backed report models. Summary getters forward account id,
 * name, receipt, payment, balance and account type, each null when the summary is null. The detail
 * is stored and read through the setPurchaseRateDetailVos and getPurchaseRateDetailVos pair even
 * though it holds a single object.
 */
package ue.ykx.model;

import java.math.BigDecimal;

import ue.core.bas.entity.Account;
import ue.core.report.vo.CurCapitalDetailVo;
import ue.core.report.vo.CurCapitalVo;

public class SumOfMoneyReportModel {
    private CurCapitalVo curCapitalVo;
    private CurCapitalDetailVo curCapitalDetailVo;
    private boolean succeed;
    private String errorInfoResId;
    public SumOfMoneyReportModel(CurCapitalVo curCapitalVo) {
        this.curCapitalVo=curCapitalVo;
    }

     
    public String getAccountId() {
        if (curCapitalVo != null) {
            return curCapitalVo.getAccountId();
        }
        return null;
    }
     
    public String getName() {
        if (curCapitalVo != null) {
            return curCapitalVo.getName();
        }
        return null;
    }
     
    public BigDecimal getReceiptMoney() {
        if (curCapitalVo != null) {
            return curCapitalVo.getReceiptMoney();
        }
        return null;
    }
     
    public BigDecimal getPayMoney() {
        if (curCapitalVo != null) {
            return curCapitalVo.getPayMoney();
        }
        return null;
    }
     
    public BigDecimal getBalance() {
        if (curCapitalVo != null) {
            return curCapitalVo.getBalance();
        }
        return null;
    }
     
    /**
     * Returns the summary's Account.Type, null when no summary is wrapped.
     */
    public Account.Type getType() {
        if (curCapitalVo != null) {
            return curCapitalVo.getType();
        }
        return null;
    }

    public void setPurchaseRateDetailVos(CurCapitalDetailVo curCapitalDetailVo) {
        this.curCapitalDetailVo=curCapitalDetailVo;
    }

    public CurCapitalDetailVo getPurchaseRateDetailVos() {
        return curCapitalDetailVo;
    }

    /**
     * Yields 1 when a detail is set and 0 otherwise, so a caller iterating by size makes at most
     * one child request.
     */
    public int size(){
        int size=0;
        if(curCapitalDetailVo!=null){
            size=size+1;
        }
        return size;
    }
    /**
     * The position argument is not read: any position returns the single detail, or null when none
     * is set.
     */
    public CurCapitalDetailVo getPurchaseTotalDayChild( int position) {
        if (curCapitalDetailVo != null) {
            return curCapitalDetailVo;
        }
        return null;
    }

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
