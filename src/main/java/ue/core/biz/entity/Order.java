/*
 * Holds the header of one order as a plain data bean: its code, its Type and Status, party ids,
 * order-level totals, and the shipping, receipt, approval and signature details. Every field is
 * private and is reached only through its getter and setter. No method computes, validates or
 * defaults anything, so agreement between fields (for example, status against the approval fields)
 * is up to callers. Five id fields carry fastjson @JSONField names so their JSON keys end in Id
 * while the Java names do not.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.bas.entity.Customer;
import ue.core.common.entity.SyncEntity;

/**
 * 订单
 * 
 */
public class Order extends SyncEntity {

    /**
     * Nothing in this class enforces an order of these states, so setStatus accepts any value at
     * any time. Renaming a constant changes its name() and reordering constants changes its
     * ordinal(), so any stored or serialized form built from either changes with it.
     */
    static public enum Status {
        rejected,
        created,
        approved,
        shipped,
        signed,
        finished
    }

    /**
     * Document kinds held in the type field. The isReturn and isAllowances flags are separate
     * Boolean fields and are not derived from type here, so nothing keeps them consistent with it.
     */
    static public enum Type {
        beginSalesOrder,
        salesOrder,
        returnOrder,
        allowancesOrder,
        beddingOrder,
        oweGoodsOrder,
        deliveryGoodsOrder,
        seckillGoodsOrder
    }

    /**
     * Fixed so that Java serialization can still read instances written before the class changed.
     * Changing this value makes previously serialized forms fail with InvalidClassException on
     * read.
     */
    private static final long serialVersionUID = 6601554698580261888L;
    /**
     * Public constant naming the storage table for this entity; every piece of code that reads it
     * follows any change made here.
     */
    public static final String TABLE = "biz_order";

    private String code;
    private Type type; // 单据类型
    private Status status; // 状态
    /**
     * Typed by the nested SettleType from Customer, so this class depends on Customer at compile
     * time. The free-form settlement String beside it has no checked link to this value.
     */
    private Customer.SettleType settleType; // 结算类型
    private String settlement; // 结算方式
    private String enterprise; // 所属企业
    /**
     * Stored as a String reference, not as a Customer object, so loading the customer's details is
     * left to callers.
     */
    private String customer; // 经销商

    private Date orderDate; // 下单时间
    @JSONField(name = "operatorId")
    private String operator; // 下单人
    private String operatorName; // 下单人名称
    @JSONField(name = "departmentId")
    private String department; // 所属部门
    /**
     * These flags are boxed Booleans, so null means "never set" and differs from false. Unboxing a
     * null one in an if or an && throws NullPointerException.
     */
    private Boolean isTruckSale; // 是否车销
    private Boolean isReturn; // 是否退货
    private Boolean isAllowances; // 是否折让单

    // 汇总数据
    private BigDecimal totalQty; // 汇总数量
    /**
     * The money totals are BigDecimal and start as null. BigDecimal.equals also compares scale, so
     * 1.0 and 1.00 are not equal; compareTo is the check for equal amounts.
     */
    private BigDecimal totalMoney; // 订货金额
    /**
     * This field is not computed from totalMoney, discountMoney or preferential here; it holds
     * whatever was last set.
     */
    private BigDecimal receivableMoney; // 应收金额
    private BigDecimal totalCost; // 成本
    private BigDecimal discountMoney; // 优惠金额
    private BigDecimal preferential; // 让利
    private BigDecimal preReceiptMoney; // 收款
    private BigDecimal totalVolume;  //总体积
    private BigDecimal totalWeight;  //总重量
    private String remark; //备注

    // 订单属性
    private Boolean isCancelled; // 是否作废
    private Boolean isUpdatedSalePrice; //是否修改销售单价
    private Boolean isOutOfSalePriceRange; //是否超出销售单价范围
    private Boolean hasGift; // 是否有赠品
    /**
     * Integer that stays null until set. Code that increments it has to treat null as a starting
     * count itself, because nothing here defaults it to 0.
     */
    private Integer prints; // 打印次数
    /**
     * Written by both setSourceOrder and setSourceOrderId, which appear further down.
     */
    private String sourceOrder;// 来源订单

    /**
     * Serialized as receiptId. receiptMoney below is an independent amount and is not looked up
     * through this reference.
     */
    @JSONField(name = "receiptId")
    private String receipt; // 收货单
    private BigDecimal receiptMoney;// 收款金额

    // 出库数据
    private Date outDate; // 出库时间
    private String deliveryWarehouse; // 出货仓库
    private String shipCode; // 出库编号
    /**
     * Serialized as shipperId. shipperName is set separately and is not kept in step with this id.
     */
    @JSONField(name = "shipperId")
    private String shipper; // 配送员
    private String shipperName; // 配送员名称
    private String shipVehicle; // 配送车辆
    private Date shipDate; // 配送日期

    // 审批数据
    @JSONField(name = "consigneeId")
    private String consignee; // 收货人
    /**
     * The name and the id of the consignee are independent fields; setting one leaves the other
     * unchanged.
     */
    private String consigneeName; // 收货人
    private Date consignDate; // 收货时间
    private Date settleDate; // 结算时间
    private Date preReceiptDate; //预收时间

    private String approver; // 审批人
    private String approverName; // 审批人
    private Date approveDate; // 审批时间
    /**
     * Nothing here clears this text when the status moves away from rejected, so it keeps whatever
     * value was last set.
     */
    private String unapprovedReason; // 驳回原因

    //签名
    private String signatureImage;
    /**
     * Two image values, each with its own URL, are kept as four independent Strings; setting one
     * never updates its partner.
     */
    private String signatureImageUrl;
    private String signaAutographImageUrl;
    private String signaAutographImage;

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Named getIsX rather than isX, so bean introspection and fastjson see a property called
     * isTruckSale, matching the field. The other Boolean getters in this class follow the same
     * pattern.
     */
    public Boolean getIsTruckSale() {
        return isTruckSale;
    }

    public void setIsTruckSale(Boolean isTruckSale) {
        this.isTruckSale = isTruckSale;
    }

    public Boolean getIsReturn() {
        return isReturn;
    }

    public void setIsReturn(Boolean isReturn) {
        this.isReturn = isReturn;
    }

    public Boolean getIsAllowances() {
        return isAllowances;
    }

    public void setIsAllowances(Boolean isAllowances) {
        this.isAllowances = isAllowances;
    }

    public Boolean getIsCancelled() {
        return isCancelled;
    }

    public void setIsCancelled(Boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * A plain assignment with no transition check: moving from finished back to created, for
     * example, is accepted as is.
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    public BigDecimal getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(BigDecimal totalQty) {
        this.totalQty = totalQty;
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(BigDecimal totalCost) {
        this.totalCost = totalCost;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public Boolean getIsUpdatedSalePrice() {
        return isUpdatedSalePrice;
    }

    public void setIsUpdatedSalePrice(Boolean isUpdatedSalePrice) {
        this.isUpdatedSalePrice = isUpdatedSalePrice;
    }
    
    public Boolean getIsOutOfSalePriceRange() {
        return isOutOfSalePriceRange;
    }

    public void setIsOutOfSalePriceRange(Boolean isOutOfSalePriceRange) {
        this.isOutOfSalePriceRange = isOutOfSalePriceRange;
    }

    public Boolean getHasGift() {
        return hasGift;
    }

    public void setHasGift(Boolean hasGift) {
        this.hasGift = hasGift;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public Customer.SettleType getSettleType() {
        return settleType;
    }

    public void setSettleType(Customer.SettleType settleType) {
        this.settleType = settleType;
    }

    public String getSettlement() {
        return settlement;
    }

    public void setSettlement(String settlement) {
        this.settlement = settlement;
    }

    public Integer getPrints() {
        return prints;
    }

    public void setPrints(Integer prints) {
        this.prints = prints;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public Date getOutDate() {
        return outDate;
    }

    public void setOutDate(Date outDate) {
        this.outDate = outDate;
    }

    public String getShipCode() {
        return shipCode;
    }

    public void setShipCode(String shipCode) {
        this.shipCode = shipCode;
    }

    public String getShipper() {
        return shipper;
    }

    public void setShipper(String shipper) {
        this.shipper = shipper;
    }

    public String getShipperName() {
        return shipperName;
    }

    public void setShipperName(String shipperName) {
        this.shipperName = shipperName;
    }

    public String getShipVehicle() {
        return shipVehicle;
    }

    public void setShipVehicle(String shipVehicle) {
        this.shipVehicle = shipVehicle;
    }

    public Date getShipDate() {
        return shipDate;
    }

    public void setShipDate(Date shipDate) {
        this.shipDate = shipDate;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public void setConsigneeName(String consigneeName) {
        this.consigneeName = consigneeName;
    }

    public Date getConsignDate() {
        return consignDate;
    }

    public void setConsignDate(Date consignDate) {
        this.consignDate = consignDate;
    }

    public Date getApproveDate() {
        return approveDate;
    }

    public void setApproveDate(Date approveDate) {
        this.approveDate = approveDate;
    }

    public String getApprover() {
        return approver;
    }

    public void setApprover(String approver) {
        this.approver = approver;
    }

    public String getApproverName() {
        return approverName;
    }

    public void setApproverName(String approverName) {
        this.approverName = approverName;
    }

    public String getUnapprovedReason() {
        return unapprovedReason;
    }

    public void setUnapprovedReason(String unapprovedReason) {
        this.unapprovedReason = unapprovedReason;
    }

    /**
     * The only getter for sourceOrder, so serialization through getters writes this value under
     * the key sourceOrder alone.
     */
    public String getSourceOrder() {
        return this.sourceOrder;
    }

    /**
     * A second setter for the same field as setSourceOrder. To setter-based binders it is a
     * separate, write-only property named sourceOrderId, so input under either key ends up in
     * sourceOrder.
     */
    public void setSourceOrderId(String sourceOrder) {
        this.sourceOrder = sourceOrder;
    }

    public void setSourceOrder(String sourceOrder) {
        this.sourceOrder = sourceOrder;
    }

    public String getDeliveryWarehouse() {
        return deliveryWarehouse;
    }

    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }

    public Date getSettleDate() {
        return settleDate;
    }

    public void setSettleDate(Date settleDate) {
        this.settleDate = settleDate;
    }

    public Date getPreReceiptDate() {
        return preReceiptDate;
    }

    public void setPreReceiptDate(Date preReceiptDate) {
        this.preReceiptDate = preReceiptDate;
    }

    public String getSignatureImage() {
        return signatureImage;
    }

    public void setSignatureImage(String signatureImage) {
        this.signatureImage = signatureImage;
    }

    public String getSignatureImageUrl() {
        return signatureImageUrl;
    }

    public void setSignatureImageUrl(String signatureImageUrl) {
        this.signatureImageUrl = signatureImageUrl;
    }

    public String getSignaAutographImageUrl() {
        return signaAutographImageUrl;
    }

    public void setSignaAutographImageUrl(String signaAutographImageUrl) {
        this.signaAutographImageUrl = signaAutographImageUrl;
    }

    public String getSignaAutographImage() {
        return signaAutographImage;
    }

    public void setSignaAutographImage(String signaAutographImage) {
        this.signaAutographImage = signaAutographImage;
    }
    public BigDecimal getPreferential() {
        return preferential;
    }

    public void setPreferential(BigDecimal preferential) {
        this.preferential = preferential;
    }

    public BigDecimal getPreReceiptMoney() {
        return preReceiptMoney;
    }

    public void setPreReceiptMoney(BigDecimal preReceiptMoney) {
        this.preReceiptMoney = preReceiptMoney;
    }

    public BigDecimal getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(BigDecimal discountMoney) {
        this.discountMoney = discountMoney;
    }

    public BigDecimal getTotalVolume() {
		return totalVolume;
	}

	public void setTotalVolume(BigDecimal totalVolume) {
		this.totalVolume = totalVolume;
	}

	public BigDecimal getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(BigDecimal totalWeight) {
		this.totalWeight = totalWeight;
	}
	
	public String getRemark() {
        return this.remark;
    }
	
	public void setRemark(String remark) {
        this.remark = remark;
    }
}
