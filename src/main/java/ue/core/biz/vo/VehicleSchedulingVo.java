/*
 * Adds plate number, weight, volume and warehouse-switch details to a vehicle scheduling record,
 * all set and read as plain values with no checks.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;

import ue.core.biz.entity.VehicleScheduling;

public final class VehicleSchedulingVo extends VehicleScheduling {

    /**
     * weight and volume are BigDecimals stored as given, with no unit or range enforced here.
     */
    private BigDecimal weight;
    /**
     * switchWarehouse and isSwitchWarehouse are set separately, and nothing here keeps the text
     * consistent with the flag. The Boolean may be null, so unboxing it can throw
     * NullPointerException.
     */
    private String switchWarehouse;
    private Boolean isSwitchWarehouse;
    private String plateNumber;
    private BigDecimal volume;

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

    public BigDecimal getWeight() {
        return weight;
    }

    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }

    public String getSwitchWarehouse() {
        return switchWarehouse;
    }

    public void setSwitchWarehouse(String switchWarehouse) {
        this.switchWarehouse = switchWarehouse;
    }

    public Boolean getIsSwitchWarehouse() {
        return isSwitchWarehouse;
    }

    public void setIsSwitchWarehouse(Boolean isSwitchWarehouse) {
        this.isSwitchWarehouse = isSwitchWarehouse;
    }
}
