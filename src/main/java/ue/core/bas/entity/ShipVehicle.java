/*
 * Plain persistent record of a delivery vehicle belonging to an enterprise, holding its plate
 * number, a `BigDecimal` volume, a principals string and a remark, with unchecked getters and
 * setters.
 */
package ue.core.bas.entity;

import java.math.BigDecimal;

import ue.core.common.entity.BaseEntity;

public final class ShipVehicle extends BaseEntity {
	
	private static final long serialVersionUID = -801865276151854210L;

	/**
	 * Name of the table that stores these vehicle rows.
	 */
	public static final String TABLE = "bas_ship_vehicle";
	
	private String enterprise;
	
	private String plateNumber;
	
	/**
	 * Held as `BigDecimal` so the decimal value is kept exactly as stored; it may be null, since
	 * nothing here sets it.
	 */
	private BigDecimal volume;
	
	/**
	 * Stored as one unparsed string; any splitting into several principals is left to callers.
	 */
	private String principals;

	private String remark;
    
    public String getEnterprise() {
        return enterprise;
    }
    
    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }
    
    public String getPlateNumber() {
        return plateNumber;
    }
    
    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }
    
    public BigDecimal getVolume() {
		return volume;
	}

	public void setVolume(BigDecimal volume) {
		this.volume = volume;
	}

	public String getPrincipals() {
		return principals;
	}

	public void setPrincipals(String principals) {
		this.principals = principals;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
