/*
 * Adds two warehouse strings to a stock-move entity, each stored and returned unchanged. Both stay
 * null until set, and nothing checks that they differ or name real warehouses.
 */
package ue.core.biz.vo;

import ue.core.biz.entity.Move;

/**
 * 移库单及车销仓库信息
 */
public class MoveVo extends Move {

    private static final long serialVersionUID = -5686106769657091217L;

    private String carWarehouse; // 车辆仓库
    private String saleManWarehouse; // 业务员仓库

    public String getCarWarehouse() {
        return carWarehouse;
    }

    public void setCarWarehouse(String carWarehouse) {
        this.carWarehouse = carWarehouse;
    }

    public String getSaleManWarehouse() {
        return saleManWarehouse;
    }

    public void setSaleManWarehouse(String saleManWarehouse) {
        this.saleManWarehouse = saleManWarehouse;
    }
}
