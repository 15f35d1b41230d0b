/*
 * Extends Route with a single customerNum value, stored and returned unchanged by its accessor
 * pair.
 */
package ue.core.bas.vo;

import ue.core.bas.entity.Route;

public final class CustomerRouteVo extends Route {
    private Integer customerNum;

    public Integer getCustomerNum() {
        return customerNum;
    }

    public void setCustomerNum(Integer customerNum) {
        this.customerNum = customerNum;
    }

}
