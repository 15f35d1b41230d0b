/*
 * Pairs a SaleTotalVo summary, of which only year, month and receivable money are read, with a
 * list of per-day ReceivableTotalDayVo rows. Summary getters return null when the summary is null.
 * Until setReceivableTotalDays supplies a list, size and dateSize return 0 and the child lookup
 * returns null.
 */
package ue.ykx.model;

import java.math.BigDecimal;
import java.util.List;

import ue.core.report.vo.ReceivableTotalDayVo;
import ue.core.report.vo.SaleTotalVo;

public class ReceivableCollectModel {
    private SaleTotalVo saleTotalVo;
    private List<ReceivableTotalDayVo>receivableTotalDayVos;

    private boolean succeed;
    private String errorInfoResId;

    public ReceivableCollectModel(SaleTotalVo saleTotalVo) {
        this.saleTotalVo=saleTotalVo;
    }

     
    public String getYear() {
        if (saleTotalVo != null) {
            return saleTotalVo.getYear();
        }
        return null;
    }
     
    public String getMonth() {
        if (saleTotalVo != null) {
            return saleTotalVo.getMonth();
        }
        return null;
    }
     
    public BigDecimal getReceivableMoney() {
        if (saleTotalVo != null) {
            return saleTotalVo.getReceivableMoney();
        }
        return null;
    }

    public void setReceivableTotalDays(List<ReceivableTotalDayVo> receivableTotalDayVos) {
        this.receivableTotalDayVos=receivableTotalDayVos;
    }

    public List<ReceivableTotalDayVo> getReceivableTotalDayVos() {
        return receivableTotalDayVos;
    }

    /**
     * Both counts read the one day list, so they always agree.
     */
    public int size(){
        int size=0;
        if(receivableTotalDayVos!=null){
            size=size+receivableTotalDayVos.size();
        }
        return size;
    }
    public int dateSize(){
        int size=0;
        if(receivableTotalDayVos!=null){
            size=receivableTotalDayVos.size();
        }
        return size;
    }
     
    /**
     * A non-null list does not guard the index: positions past dateSize minus 1 throw from
     * List.get.
     */
    public ReceivableTotalDayVo getReceivableTotalDayChild(int position) {
        if (receivableTotalDayVos != null) {
            return receivableTotalDayVos.get(position);
        }
        return null;
    }

    public void setIsSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public boolean isSucceed() {
        return succeed;
    }

    /**
     * Stored as given and null until set; nothing here ties it to the succeed flag, so callers set
     * each on its own.
     */
    public void setErrorInfoResId(String errorInfoResId) {
        this.errorInfoResId = errorInfoResId;
    }

    public String getErrorInfoResId() {
        return errorInfoResId;
    }
}
