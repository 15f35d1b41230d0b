/*
 * Adds nothing to its parent except its own serialization version number.
 */
package ue.core.biz.vo;

import ue.core.biz.entity.InnerFee;

/**
 * 内部费用单
 */
public class InnerFeeVo extends InnerFee {

    private static final long serialVersionUID = -5631851467665056241L;
}
