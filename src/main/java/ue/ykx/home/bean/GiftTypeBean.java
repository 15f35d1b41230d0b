/*
 * Gift-type record that adds a name and three BigDecimal quantities, big, center and small, to the
 * fields inherited from SyncEntity; every value stays null until its setter is called and none is
 * checked.
 */
package ue.ykx.home.bean;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * 赠品类型实体类
 */
public class GiftTypeBean extends SyncEntity {
  private String name;
  private BigDecimal bigNum;
  private BigDecimal centerNum;
  private BigDecimal smallNum;


  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public BigDecimal getBigNum() {
    return bigNum;
  }

  public void setBigNum(BigDecimal bigNum) {
    this.bigNum = bigNum;
  }

  public BigDecimal getCenterNum() {
    return centerNum;
  }

  public void setCenterNum(BigDecimal centerNum) {
    this.centerNum = centerNum;
  }

  public BigDecimal getSmallNum() {
    return smallNum;
  }

  public void setSmallNum(BigDecimal smallNum) {
    this.smallNum = smallNum;
  }
}
