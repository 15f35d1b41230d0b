/*
 * Holds one system parameter per row: `code` says which predefined parameter it is, and `value`
 * keeps its data as text. The typed getters parse that one string when they are called. Each
 * getter without a default returns null or throws on bad text. Each overload that takes a default
 * catches any RuntimeException and returns the default instead. Lists are written by
 * `setObjectsValue`, which joins the elements with `SEPARATOR`, and are read back by
 * `getStringsValue` and `getEnumsValue`, which split on the same separator; both sides must use
 * this one constant for the round trip to work.
 */
package ue.core.bas.entity;

import java.lang.reflect.Array;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.entity.SyncEntity;

/**
 * 系统设置表
 * 记录系统的各项参数，单值存于value字段，多值以SEPARATOR连接后存于value字段
 */
public final class Setting extends SyncEntity {

	private static final long serialVersionUID = 6237944957853961216L;
	/**
	 * Name of the table these rows are stored in, kept next to the entity so callers can refer to
	 * it by constant.
	 */
	public static final String TABLE = "bas_setting";

    /**
     * 系统参数编码，系统参数事先预定义
     */
    public enum Code {
    	/**
    	 * Constants are plain names with no attached data, so adding or renaming one changes the
    	 * set of parameter codes a row can carry.
    	 */
    	allowSalesmanToCudCustomer,
        allowSalesmanToCudGoods,
        allowSalesmanToRGoodsCostPrice,
        allowNegativeInventory,
        allowSaleNegativeInventory,
        autoapproveOrder,
        autoDeliverOrder,//自动发货
        manualApproveOrderModifiedPrice,
        approveOrderModifiedPriceControl,
        manualApproveOrderUnnormalPrice,
        approveOrderUnnormalPriceControl,
        manualApproveOrderGift,
        approveOrderGiftControl,
        manualApproveOrderUnnormalCreditLimit,
        approveOrderUnnormalCreditLimitControl,
        manualApproveOrderUnnormalCreditDays,
        approveOrderUnnormalCreditDaysControl,
        manualApproveOrderUnnormalReceivableMoney,
        manualApproveOrderUnnormalReceivableMoneyRate,
        approveOrderUnnormalReceivableMoneyRateControl,
        approveOrderAvailableQtyControl,
        warnDynamicSales,
        warnDynamicSalesRate,
        warnCashOnHand,
        warnCashOnHandRate,
        warnReceivableMoney,
        warnReceivableMoneyDays,
        notifyPurchase,
        allowPrintOrder,
        allowPrintOrderCreated,
        allowPrintOrderRejected,
        allowPrintOrderApproved,
        allowPrintOrderShipped,
        allowPrintOrderSigned,
        allowPrintOrderFinished,
        unitPriceScale,
        audit,
        placeOrder,
        feeApply,
        printNum,
        customerProperty1,
        customerProperty2,
        customerProperty3,//客户自定义字段1/2/3是否显示;0-隐藏 1-显示 2-必填
        goodsProperty1,
        goodsProperty2,
        goodsProperty3,//商品自定义字段1/2/3是否显示;0-隐藏 1-显示 2-必填
        orderCodePrefix,
        pricePriority,
        appPrintTemplate,//App打印模板
        useDiscountRate,//是否启用折扣率
        priceChangeByluQty,//是否启用价格根据件数变化算法
        allowSalesmanReportProfit,//是否允许销售员上报毛利率
        carRequireHistorySaleDays,
        defaultGoodsPriceCategoryName,//默认商品价格类型
        defaultDeliveryWarehouse,//默认发货仓库
        defaultSettlement,
        carRequirePriceSource,
        requireReturnReason,//要求填写退货原因
        canPrintPackagePromotion,//App打印是否询问打印促销商品
        receiptOrders,//回单要求
        canAppLocation,//App是否定位
        newPricePriority,//价格优先级策略编号
        moveDtlSortType,//商品调拨输入方式
        useAttendanceLocation,//要货签到或者叫货签到是否使用定位
        locationDeviation,//要货签到或者叫货签到最大偏差距离
        internalDistribution,//是否启用内部配送
        goodsCategoryLevels,//app商品分类分几级展示
        canPreReceiptGoodsBrand,//app入账时按品牌回款
        canApplyInnerFeeandApprove,//填写费用申请单前是否需要审批流程
        createCustomerNeedApprove,//新增客户是否需要审核
        canSaleManReceiptUseDiscount,//销售员入账可以打折
        canTruckSaleFee,
        salemanConfirmDeliverMove,//销售员签收可以确认明细的调货数量
        customerRequiredField,//客户必填字段
        canOrderAllStock,//下单页面商品是否可以全部显示
        stockAnalyseDays,//销量区间
        underCostPrice,//App价格低于成本价时控制方式
        underCostPriceControl,
        appCheckStockHideStock,//app盘点时是否可见库存量 (0:不可见 1:可见)
        defaultGiftType,//app下单赠送默认方式
        operationsUnLocationControl,//App上报非当日业务是否进行控制
        defaultReturnWarehouse,//app退货仓库是否启动，为空则不启动
        defaultReturnReason,//app退货原因是否启动，为空则不启动
        lastSalePriceSourceOrderStatus,//app取上次销售价格时取哪些状态的订单
        canAppBillingChangeMold,//app中能否取消单据上的异销
        manualApproveOrderUnnormalPersonalCreditLimit,//单据是否启动人工干预额度比率控制
        approveOrderUnnormalPersonalCreditLimitControl,//单据人工干预额度比率控制
        switchWarehouse,//是否切换仓库库存展示 1-展示所有，0-不展示所有
        intervalParamX,
        intervalParamY,
        intervalParamP,
        intervalParamQ,
        
    }
    
    /**
     * Joins list elements inside `value`. An element that itself contains this three-character
     * sequence is split into extra elements when read back.
     */
    public static final String SEPARATOR = "*&*";
    
	/**
	 * Identifies which predefined parameter this row holds; `value` is interpreted according to it
	 * by the caller.
	 */
	private Code code;

    /**
     * Single source for every typed getter; nothing is cached, so each getter call re-parses it.
     */
    private String value;
    
    private Integer sort;

    private String enterprise;
    
    private String remark;
    
    public String getEnterprise() {
        return enterprise;
    }
    
    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

	public Code getCode() {
        return code;
    }

    public void setCode(Code code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns the raw text untrimmed, including blank strings, unlike the numeric getters, which
	 * trim first.
	 */
	public String getStringValue() {
        return this.value;
    }
	
	/**
	 * Only null triggers the default; an empty or blank string is returned as is.
	 */
	public String getStringValue(String defaultValue) {
		return this.value != null ? this.value : defaultValue;
	}

    /**
     * Trims, then accepts "true"/"yes" and "false"/"no" in any letter case, plus the exact digits
     * "1" and "0". Any other text, a blank value or null gives null. For example, " YES " gives
     * true and "2" gives null.
     */
    public Boolean getBooleanValue() {
        if (StringUtils.isNotBlank(this.value)) {
            String temp = this.value.trim();
            if ("true".equalsIgnoreCase(temp) || "yes".equalsIgnoreCase(temp) || "1".equals(temp)) {
                return true;
            } else if ("false".equalsIgnoreCase(temp) || "no".equalsIgnoreCase(temp) || "0".equals(temp)) {
                return false;
            }
        }
        return null;
    }
    
    /**
     * The default replaces only the null result, which covers both an unset value and unrecognised
     * text such as "maybe".
     */
    public Boolean getBooleanValue(Boolean defaultValue) {
    	Boolean booleanValue = getBooleanValue();
        if (booleanValue != null) {
        	return booleanValue;
        } else {
        	return defaultValue;
        }
	}
    
    /**
     * Blank or null gives null. Text that is not a number, or is outside -128..127, makes
     * parseByte throw NumberFormatException. For example, " 200 " is trimmed to "200" and then
     * overflows.
     */
    public Byte getByteValue() {
        return StringUtils.isNotBlank(this.value) ? Byte.parseByte(this.value.trim()) : null;
    }
    
    /**
     * Catching the exception turns malformed or overflowing text into the default, the same as an
     * unset value. For example, "200" with default 5 gives 5.
     */
    public Byte getByteValue(Byte defaultValue) {
    	Byte byteValue = null;
    	try {
			byteValue = getByteValue();
		} catch (RuntimeException e) {
		}
    	if (byteValue != null) {
			return byteValue;
		} else {
			return defaultValue;
		}
	}

    /**
     * Same contract as the byte getter, with range -32768..32767; out-of-range or non-numeric text
     * throws NumberFormatException.
     */
    public Short getShortValue() {
        return StringUtils.isNotBlank(this.value) ? Short.parseShort(this.value.trim()) : null;
    }
    
    public Short getShortValue(Short defaultValue) {
    	Short shortValue = null;
    	try {
			shortValue = getShortValue();
		} catch (RuntimeException e) {
		}
    	if (shortValue != null) {
			return shortValue;
		} else {
			return defaultValue;
		}
	}
    
    /**
     * Trims before parsing, so " 42 " gives 42. A decimal such as "4.2" throws
     * NumberFormatException because parseInt accepts only whole numbers.
     */
    public Integer getIntegerValue() {
        return StringUtils.isNotBlank(this.value) ? Integer.parseInt(this.value.trim()) : null;
    }

    /**
     * Parse failures and unset values both yield the default; a caller cannot tell them apart.
     */
    public Integer getIntegerValue(Integer defaultValue) {
    	Integer integerValue = null;
    	try {
			integerValue = getIntegerValue();
		} catch (RuntimeException e) {
		}
    	if (integerValue != null) {
			return integerValue;
		} else {
			return defaultValue;
		}
	}
    
    /**
     * Same contract as the integer getter, over the 64-bit range.
     */
    public Long getLongValue() {
        return StringUtils.isNotBlank(this.value) ? Long.parseLong(this.value.trim()) : null;
    }

    public Long getLongValue(Long defaultValue) {
    	Long longValue = null;
    	try {
			longValue = getLongValue();
		} catch (RuntimeException e) {
		}
    	if (longValue != null) {
			return longValue;
		} else {
			return defaultValue;
		}
	}

    /**
     * Trims and uses Float.parseFloat. Blank gives null; unparseable text throws
     * NumberFormatException.
     */
    public Float getFloatValue() {
        return StringUtils.isNotBlank(this.value) ? Float.parseFloat(this.value.trim()) : null;
    }

    public Float getFloatValue(Float defaultValue) {
    	Float floatValue = null;
    	try {
			floatValue = getFloatValue();
		} catch (RuntimeException e) {
		}
    	if (floatValue != null) {
			return floatValue;
		} else {
			return defaultValue;
		}
	}
    
    /**
     * Trims and uses Double.parseDouble. Blank gives null; unparseable text throws
     * NumberFormatException.
     */
    public Double getDoubleValue() {
        return StringUtils.isNotBlank(this.value) ? Double.parseDouble(this.value.trim()) : null;
    }

    public Double getDoubleValue(Double defaultValue) {
    	Double doubleValue = null;
    	try {
			doubleValue = getDoubleValue();
		} catch (RuntimeException e) {
		}
    	if (doubleValue != null) {
			return doubleValue;
		} else {
			return defaultValue;
		}
	}
    
    /**
     * Throws IllegalArgumentException when the class is null or not an enum. Otherwise it compares
     * the untrimmed value with each constant's toString() case-sensitively, so " audit" with a
     * leading space, or "Audit", finds nothing and null is returned.
     */
    @SuppressWarnings("unchecked")
    public <T> T getEnumValue(Class<T> enumClass) {
        if (enumClass == null || !Enum.class.isAssignableFrom(enumClass)) {
            throw new IllegalArgumentException("The first argument must be Class of a enum.");
        }
    	
    	Object[] enumConstants = enumClass.getEnumConstants();
    	if (StringUtils.isNotBlank(this.value)) {
    		String t = this.value;
    		for (Object o : enumConstants) {
				if (t.equals(o.toString())) {
					return (T) o;
				}
			}
		}
    	return null;
    }

    /**
     * The caught exception includes the IllegalArgumentException for a non-enum class, so a bad
     * class silently yields the default as well.
     */
    public <T> T getEnumValue(Class<T> enumClass, T defaultValue) {
    	T value = null;
		try {
			value = getEnumValue(enumClass);
		} catch (RuntimeException e) {
		}
    	if (value == null) {
			return defaultValue;
		} else {
			return value;	
		}
	}
    
	/**
	 * Uses the same separator that setObjectsValue writes with, so a list stored by that method
	 * reads back element by element.
	 */
	public String[] getStringsValue() {
		// Splits on the whole separator and drops empty tokens, so "a*&**&*b" yields ["a","b"];
		// a null value yields null.
		return StringUtils.splitByWholeSeparator(this.value, SEPARATOR);
	}
    
	/**
	 * Falls back only when the split returns null, which happens for a null value. An empty string
	 * gives an empty array, not the defaults.
	 */
	public String[] getStringsValue(String[] defaultValues) {
    	String[] values = null;
		try {
			values = getStringsValue();
		} catch (RuntimeException e) {
		}
    	if (values != null) {
			return values;
		} else {
			return defaultValues;
		}
	}

    /**
     * A blank or null value gives null. Otherwise the value is split into names, and an array of
     * the enum's own component type is built with one slot per name. Each slot is filled with the
     * constant whose toString() equals the name exactly, and a name with no match leaves its slot
     * null. For example, "A*&*X" with no constant X gives [A, null].
     */
    @SuppressWarnings("unchecked")
    public <T> T[] getEnumsValue(Class<T> enumClass) {
    	if (enumClass == null || !enumClass.isAssignableFrom(Enum.class) && !Enum.class.isAssignableFrom(enumClass)) {
            throw new IllegalArgumentException("The first argument must be Class of a enum.");
        }
    	
    	Object[] values = null;
    	if (StringUtils.isNotBlank(this.value)) {
    		String[] names = getStringsValue();
    		int length = names.length;
    		// Array.newInstance gives the array the runtime component type enumClass, so the final
    		// cast to T[] yields a real array of that enum type.
    		values = (Object[]) Array.newInstance(enumClass, length);
    		T[] enumConstants = null;
    		String t = null;
    		for (int i = 0; i < length; i++) {
    			enumConstants = enumClass.getEnumConstants();
        		t = names[i];
				for (T o : enumConstants) {
					if (t.equals(o.toString())) {
						values[i] = o;
						break;
					}
				}
    		}
		}
    	return (T[]) values;
    }
    
    @SuppressWarnings("unchecked")
    public <T> T[] getEnumsValue(Class<T> enumClass, T[] defaultValues) {
    	Object[] values = null;
		try {
			values = getEnumsValue(enumClass);
		} catch (RuntimeException e) {
		}
    	if (values != null) {
    		// any unresolved name falls back to the defaults
    		for (Object o : values) {
				if (o == null) {
					return defaultValues;
				}
			}
		} else {
			return defaultValues;
		}
		return (T[]) values;
    }
    
    /**
     * A null argument leaves the current value untouched rather than clearing it. Any other object
     * is stored through its toString().
     */
    public void setObjectValue(Object object) {
    	if (object != null) {
    		this.value = object.toString();
		}
    }

    /**
     * Stores a list in the format the list getters split on. For example, ("a", 1) is stored as
     * "a*&*1" and reads back as ["a", "1"].
     */
    public void setObjectsValue(Object... objects) {
    	// A null or zero-length argument clears the value to null, so the getters then report it
    	// as unset.
    	if (ArrayUtils.isEmpty(objects)) {
    		this.value = null;
    		return;
		}
		this.value = StringUtils.join(objects, SEPARATOR);
    }
    
}
