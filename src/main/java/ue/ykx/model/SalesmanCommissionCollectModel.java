/*
 * Wraps a CommissionCalculateTotalVo summary and a list of EmployeeCommissionCalculate entries for
 * display by position. The period is read three ways: getYeard and getMonthd as Strings, and
 * getMonth as a java.sql.Date. Each is forwarded from the summary and is null when the summary is
 * null. The entry list is set afterwards; before that both counts are 0 and the child getter
 * returns null.
 */
package ue.ykx.model;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import ue.core.biz.entity.EmployeeCommissionCalculate;
import ue.core.report.vo.CommissionCalculateTotalVo;

public class SalesmanCommissionCollectModel {
    private CommissionCalculateTotalVo commissionCalculateTotalVo;
    private List<EmployeeCommissionCalculate>employeeCommissionCalculates;
    private boolean succeed;
    private String errorInfoResId;

    public SalesmanCommissionCollectModel(CommissionCalculateTotalVo commissionCalculateTotalVo) {
        this.commissionCalculateTotalVo=commissionCalculateTotalVo;
    }

     
    public String getYeard() {
        if (commissionCalculateTotalVo != null) {
            return commissionCalculateTotalVo.getYeard();
        }
        return null;
    }
     
    public String getMonthd() {
        if (commissionCalculateTotalVo != null) {
            return commissionCalculateTotalVo.getMonthd();
        }
        return null;
    }
     
    /**
     * Returns java.sql.Date, matching the import, which is a subclass of java.util.Date.
     */
    public Date getMonth() {
        if (commissionCalculateTotalVo != null) {
            return commissionCalculateTotalVo.getMonth();
        }
        return null;
    }
     
    /**
     * Actual and calculated commission are separate summary values read as they are; nothing here
     * derives one from the other.
     */
    public BigDecimal getActualCommission() {
        if (commissionCalculateTotalVo != null) {
            return commissionCalculateTotalVo.getActualCommission();
        }
        return null;
    }
     
    public BigDecimal getCalculateCommission() {
        if (commissionCalculateTotalVo != null) {
            return commissionCalculateTotalVo.getCalculateCommission();
        }
        return null;
    }

    public void setEmployeeCommissionCalculate(List<EmployeeCommissionCalculate> employeeCommissionCalculates) {
        this.employeeCommissionCalculates=employeeCommissionCalculates;
    }

    public List<EmployeeCommissionCalculate> getEmployeeCommissionCalculate() {
        return employeeCommissionCalculates;
    }

    /**
     * size and dateSize both count the entry list, giving 0 while it is unset.
     */
    public int size(){
        int size=0;
        if(employeeCommissionCalculates!=null){
            size=size+employeeCommissionCalculates.size();
        }
            return size;
    }
    public int dateSize(){
        int size=0;
        if(employeeCommissionCalculates!=null){
            size=employeeCommissionCalculates.size();
        }
        return size;
    }

    /**
     * Position indexes the entry list directly and must be within 0 to size minus 1.
     */
    public EmployeeCommissionCalculate getEmployeeCommissionCalculateChild( int position) {
        if (employeeCommissionCalculates != null) {
            return employeeCommissionCalculates.get(position);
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
