/*
 * Adds an isNew flag to InspectionImageDtl, false until setIsNew(true). Being Cloneable, it lets
 * Object.clone copy instances rather than throw.
 */
package ue.core.bas.vo;

import ue.core.bas.entity.InspectionImageDtl;

/**
 * 巡检图片明细 vo
 */
public final class InspectionImageDtlVo extends InspectionImageDtl implements Cloneable {

	private boolean isNew;

	public boolean isNew() {
		return isNew;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}
	
}
