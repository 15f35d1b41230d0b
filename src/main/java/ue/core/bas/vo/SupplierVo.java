package ue.core.bas.vo;

import ue.core.bas.entity.Supplier;

/**
 * 供应商 vo
 */
public final class SupplierVo extends Supplier {

}
