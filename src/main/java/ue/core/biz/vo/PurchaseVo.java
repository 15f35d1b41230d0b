/*
 * Adds nothing to its parent except its own serialization version number.
 */
package ue.core.biz.vo;

import ue.core.biz.entity.Purchase;

/**
 * 采购单
 */
public class PurchaseVo extends Purchase {

    private static final long serialVersionUID = 771693386064703991L;
}
