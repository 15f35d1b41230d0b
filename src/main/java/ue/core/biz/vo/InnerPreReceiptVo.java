/*
 * Adds nothing to its parent except its own serialization version number.
 */
package ue.core.biz.vo;

import ue.core.biz.entity.InnerPreReceipt;

/**
 * 内部预收款单
 */
public class InnerPreReceiptVo extends InnerPreReceipt {

    private static final long serialVersionUID = -6664032154712133523L;
}
