/*
 * Wraps one PurchaseRateVo summary and an optional list of detail rows, so a list screen can read
 * the summary fields, count the rows and fetch each row by position. Every summary getter returns
 * null while the wrapped summary is null. The succeed flag and errorInfoResId record how loading
 * went.
 */
package ue.ykx.model;

import java.math.BigDecimal;
import java.util.List;

import ue.core.report.vo.PurchaseRateDetailVo;
import ue.core.report.vo.PurchaseRateVo;

public class ProcurementObjectivesModel {
private PurchaseRateVo purchaseRateVo;
private List<PurchaseRateDetailVo> purchaseRateDetailVos;
private boolean succeed;
private String errorInfoResId;
public ProcurementObjectivesModel(PurchaseRateVo purchaseRateVo) {
	this.purchaseRateVo=purchaseRateVo;
}

 
public String getName() {
	if (purchaseRateVo != null) {
		return purchaseRateVo.getName();
	}
	return null;
}
 
public BigDecimal getAdvancePaymentMoney() {
	if (purchaseRateVo != null) {
		return purchaseRateVo.getAdvancePaymentMoney();
	}
	return null;
}
 
public BigDecimal getPurchaseMoney() {
	if (purchaseRateVo != null) {
		return purchaseRateVo.getPurchaseMoney();
	}
	return null;
}
 
public BigDecimal getTotalObjective() {
	if (purchaseRateVo != null) {
		return purchaseRateVo.getTotalObjective();
	}
	return null;
}
 
public BigDecimal getRate() {
	if (purchaseRateVo != null) {
		return purchaseRateVo.getRate();
	}
	return null;
}

public void setPurchaseRateDetailVos(
		List<PurchaseRateDetailVo> purchaseRateDetailVos) {
	this.purchaseRateDetailVos = purchaseRateDetailVos;
}

public List<PurchaseRateDetailVo> getPurchaseRateDetailVos() {
	return purchaseRateDetailVos;
}

/**
 * Counts detail rows, giving 0 rather than failing when no list has been set.
 */
public int size(){
	int size=0;
	if (purchaseRateDetailVos!=null) {
		size=size+purchaseRateDetailVos.size();
	}
	return size;
}

 
/**
 * Returns null only when no list is set; a position outside the list still throws from List.get.
 */
public PurchaseRateDetailVo getPurchaseTotalDayChild(int position) {
	if (purchaseRateDetailVos!=null) {
		return purchaseRateDetailVos.get(position);
	}
	return null;
}
public void setIsSucceed(boolean succeed) {
    this.succeed = succeed;
}

/**
 * False until setIsSucceed is called, since nothing else in the class assigns the field.
 */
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
