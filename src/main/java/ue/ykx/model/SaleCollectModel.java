/*
 * Combines a SaleTotalVo summary with two child lists, objective rows and per-day rows, presented
 * as one flat sequence where all objectives come first and day rows follow. size counts both
 * lists, while saleTotalObjectiveSize and dateSize each count one. The two child getters map a
 * flat position back into the matching list. Summary getters return null for a null summary, and
 * the lists are attached later through their setters.
 */
package ue.ykx.model;

import java.math.BigDecimal;
import java.util.List;

import ue.core.report.vo.SaleTotalDayVo;
import ue.core.report.vo.SaleTotalObjectiveVo;
import ue.core.report.vo.SaleTotalVo;

public class SaleCollectModel {
    private SaleTotalVo saleTotalVo;
    private List<SaleTotalObjectiveVo> saleTotalObjectiveVos;
    private List<SaleTotalDayVo>saleTotalDayVos;

    private boolean succeed;
    private String errorInfoResId;

    public SaleCollectModel(SaleTotalVo saleTotalVo) {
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
     
    public BigDecimal getReceiptMoney() {
        if (saleTotalVo != null) {
            return saleTotalVo.getReceiptMoney();
        }
        return null;
    }
     
    public BigDecimal getObjective() {
        if (saleTotalVo != null) {
            return saleTotalVo.getObjective();
        }
        return null;
    }
     
    public BigDecimal getRate() {
        if (saleTotalVo != null) {
            return saleTotalVo.getRate();
        }
        return null;
    }
    public void setSaleTotalDays(List<SaleTotalDayVo> saleTotalDayVos) {
        this.saleTotalDayVos=saleTotalDayVos;
    }
    public void setSaleTotalObjectives(List<SaleTotalObjectiveVo> saleTotalObjectiveVos) {
        this.saleTotalObjectiveVos=saleTotalObjectiveVos;
    }
    public List<SaleTotalDayVo> getSaleTotalDayVos() {
        return saleTotalDayVos;
    }

    public List<SaleTotalObjectiveVo> getSaleTotalObjectiveVos() {
        return saleTotalObjectiveVos;
    }

    /**
     * Sum of both lists, each counted as 0 when unset; with 3 objectives and 5 days this gives 8
     * flat positions.
     */
    public int size(){
        int size=0;
        if(saleTotalObjectiveVos!=null){
            size=size+saleTotalObjectiveVos.size();
        }
        if(saleTotalDayVos!=null){
            size=size+saleTotalDayVos.size();
        }
            return size;
    }
    public int saleTotalObjectiveSize(){
        int size=0;
        if(saleTotalObjectiveVos!=null){
            size=saleTotalObjectiveVos.size();
        }
        return size;
    }
    /**
     * Counts only the day rows, 0 when none are set.
     */
    public int dateSize(){
        int size=0;
        if(saleTotalDayVos!=null){
            size=saleTotalDayVos.size();
        }
        return size;
    }
     
    /**
     * Takes a flat position below saleTotalObjectiveSize, which is the same as its index in the
     * objective list.
     */
    public SaleTotalObjectiveVo getSaleTotalObjectivesChild(int position) {
        if (saleTotalObjectiveVos != null) {
            return saleTotalObjectiveVos.get(position);
        }
        return null;
    }
     
    /**
     * Subtracts the objective count to turn a flat position into a day index: with 3 objectives,
     * flat position 4 maps to day row 1. Both lists must be set, otherwise null is returned even
     * when day rows exist.
     */
    public SaleTotalDayVo getSaleTotalDayChild(int position) {
        if (saleTotalDayVos != null&&saleTotalObjectiveVos!=null) {
            return saleTotalDayVos.get(position-saleTotalObjectiveSize());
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
