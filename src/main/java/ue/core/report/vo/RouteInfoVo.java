package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 拜访轨迹信息
 */
public final class RouteInfoVo implements Serializable {

    /** id */
    private String id;
    /** 客户名 */
    private String name;
    /** 类型 */
    private String type;
    /** 是否拜访 */
    private Boolean ifvisit;
    /** 时间 */
    private Date time;
    /** 当月应收 */
    private BigDecimal receivableMoney;
    /** 收款金额 */
    private BigDecimal receiptMoney;
    /** 费用金额 */
    private BigDecimal feeMoney;
    /** 巡店拍照张数 */
    private Integer photeNum;
    /** 拜访时间 */
    private Date signinDate;
    /** 拜访纬度 */
    private String signinDimension;
    /** 拜访经度 */
    private String signinLongitude;
    /** 拜访详细地址 */
    private String signinLocation;
    /** 下单时间 */
    private Date orderDate;
    /** 下单纬度 */
    private String orderDimension;
    /** 下单经度 */
    private String orderLongitude;
    /** 下单详细地址 */
    private String orderLocation;
    /** 收款时间 */
    private Date receiptDate;
    /** 收款纬度 */
    private String receiptDimension;
    /** 收款经度 */
    private String receiptLongitude;
    /** 收款详细地址 */
    private String receiptLocation;

    /** 申请费用时间 */
    private Date applyDate;
    /** 申请费用纬度 */
    private String feeDimension;
    /** 申请费用经度 */
    private String feeLongitude;
    /** 申请费用详细地址 */
    private String feeLocation;

    /** 巡店时间 */
    private Date shootDate;
    /** 巡店纬度 */
    private String inspectionDimension;
    /** 巡店经度 */
    private String inspectionLongitude;
    /** 巡店详细地址 */
    private String inspectionLocation;

    /** 签到纬度 */
    private String clockDimension;
    /** 签到经度 */
    private String clockLongitude;
    /** 签到详细地址 */
    private String clockLocation;

    /**
     * @return id id
     */
    public String getId() {
        // Each activity has its own time and coordinate fields: sign-in, order, receipt, fee
        // application and inspection. The clock-in coordinates have no matching time field. All of
        // them start as null.
        return id;
    }

    /**
     * @param id id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return name 客户名
     */
    public String getName() {
        return name;
    }

    /**
     * @param name 客户名
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return type 类型
     */
    public String getType() {
        return type;
    }

    /**
     * @param type 类型
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return ifvisit 是否拜访
     */
    public Boolean getIfvisit() {
        // This Boolean can be null, true or false. Unboxing it without a null check throws
        // NullPointerException.
        return ifvisit;
    }

    /**
     * @param ifvisit 是否拜访
     */
    public void setIfvisit(Boolean ifvisit) {
        this.ifvisit = ifvisit;
    }

    /**
     * @return time 时间
     */
    public Date getTime() {
        // This returns the stored Date object itself. Because Date is mutable, changing it through
        // the returned reference changes this object, and the same holds for every Date getter
        // here.
        return time;
    }

    /**
     * @param time 时间
     */
    public void setTime(Date time) {
        // This keeps the caller's Date instance, so later changes the caller makes to it show up
        // here too. The other Date setters behave the same way.
        this.time = time;
    }

    /**
     * @return receivableMoney 当月应收
     */
    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    /**
     * @param receivableMoney 当月应收
     */
    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    /**
     * @return receiptMoney 收款金额
     */
    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    /**
     * @param receiptMoney 收款金额
     */
    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    /**
     * @return feeMoney 费用金额
     */
    public BigDecimal getFeeMoney() {
        return feeMoney;
    }

    /**
     * @param feeMoney 费用金额
     */
    public void setFeeMoney(BigDecimal feeMoney) {
        this.feeMoney = feeMoney;
    }

    /**
     * @return photeNum 巡店拍照张数
     */
    public Integer getPhoteNum() {
        // The photo count is an Integer and starts as null. Zero and null are distinct states.
        return photeNum;
    }

    /**
     * @param photeNum 巡店拍照张数
     */
    public void setPhoteNum(Integer photeNum) {
        this.photeNum = photeNum;
    }

    /**
     * @return signinDate 拜访时间
     */
    public Date getSigninDate() {
        return signinDate;
    }

    /**
     * @param signinDate 拜访时间
     */
    public void setSigninDate(Date signinDate) {
        this.signinDate = signinDate;
    }

    /**
     * @return signinDimension 拜访纬度
     */
    public String getSigninDimension() {
        // Coordinates are held as text, with no parsing, format or range check. A caller needing a
        // number must parse it and handle null or malformed input.
        return signinDimension;
    }

    /**
     * @param signinDimension 拜访纬度
     */
    public void setSigninDimension(String signinDimension) {
        // Latitude and longitude are set separately, and nothing ties them together. Set both, or
        // a point may pair one new value with one old value.
        this.signinDimension = signinDimension;
    }

    /**
     * @return signinLongitude 拜访经度
     */
    public String getSigninLongitude() {
        return signinLongitude;
    }

    /**
     * @param signinLongitude 拜访经度
     */
    public void setSigninLongitude(String signinLongitude) {
        this.signinLongitude = signinLongitude;
    }

    /**
     * @return signinLocation 拜访详细地址
     */
    public String getSigninLocation() {
        return signinLocation;
    }

    /**
     * @param signinLocation 拜访详细地址
     */
    public void setSigninLocation(String signinLocation) {
        this.signinLocation = signinLocation;
    }

    /**
     * @return orderDimension 下单纬度
     */
    public String getOrderDimension() {
        return orderDimension;
    }

    /**
     * @param orderDimension 下单纬度
     */
    public void setOrderDimension(String orderDimension) {
        this.orderDimension = orderDimension;
    }

    /**
     * @return orderLongitude 下单经度
     */
    public String getOrderLongitude() {
        return orderLongitude;
    }

    /**
     * @param orderLongitude 下单经度
     */
    public void setOrderLongitude(String orderLongitude) {
        this.orderLongitude = orderLongitude;
    }

    /**
     * @return orderLocation 下单详细地址
     */
    public String getOrderLocation() {
        return orderLocation;
    }

    /**
     * @param orderLocation 下单详细地址
     */
    public void setOrderLocation(String orderLocation) {
        this.orderLocation = orderLocation;
    }

    /**
     * @return receiptDimension 收款纬度
     */
    public String getReceiptDimension() {
        // Receipt coordinates follow the same rule: they are free text, with latitude and
        // longitude set independently.
        return receiptDimension;
    }

    /**
     * @param receiptDimension 收款纬度
     */
    public void setReceiptDimension(String receiptDimension) {
        this.receiptDimension = receiptDimension;
    }

    /**
     * @return receiptLongitude 收款经度
     */
    public String getReceiptLongitude() {
        return receiptLongitude;
    }

    /**
     * @param receiptLongitude 收款经度
     */
    public void setReceiptLongitude(String receiptLongitude) {
        this.receiptLongitude = receiptLongitude;
    }

    /**
     * @return receiptLocation 收款详细地址
     */
    public String getReceiptLocation() {
        return receiptLocation;
    }

    /**
     * @param receiptLocation 收款详细地址
     */
    public void setReceiptLocation(String receiptLocation) {
        this.receiptLocation = receiptLocation;
    }

    /**
     * @return feeDimension 申请费用纬度
     */
    public String getFeeDimension() {
        return feeDimension;
    }

    /**
     * @param feeDimension 申请费用纬度
     */
    public void setFeeDimension(String feeDimension) {
        this.feeDimension = feeDimension;
    }

    /**
     * @return feeLongitude 申请费用经度
     */
    public String getFeeLongitude() {
        return feeLongitude;
    }

    /**
     * @param feeLongitude 申请费用经度
     */
    public void setFeeLongitude(String feeLongitude) {
        this.feeLongitude = feeLongitude;
    }

    /**
     * @return feeLocation 申请费用详细地址
     */
    public String getFeeLocation() {
        return feeLocation;
    }

    /**
     * @param feeLocation 申请费用详细地址
     */
    public void setFeeLocation(String feeLocation) {
        this.feeLocation = feeLocation;
    }

    /**
     * @return inspectionDimension 巡店纬度
     */
    public String getInspectionDimension() {
        return inspectionDimension;
    }

    /**
     * @param inspectionDimension 巡店纬度
     */
    public void setInspectionDimension(String inspectionDimension) {
        this.inspectionDimension = inspectionDimension;
    }

    /**
     * @return inspectionLongitude 巡店经度
     */
    public String getInspectionLongitude() {
        return inspectionLongitude;
    }

    /**
     * @param inspectionLongitude 巡店经度
     */
    public void setInspectionLongitude(String inspectionLongitude) {
        this.inspectionLongitude = inspectionLongitude;
    }

    /**
     * @return inspectionLocation 巡店详细地址
     */
    public String getInspectionLocation() {
        return inspectionLocation;
    }

    /**
     * @param inspectionLocation 巡店详细地址
     */
    public void setInspectionLocation(String inspectionLocation) {
        this.inspectionLocation = inspectionLocation;
    }

    /**
     * @return orderDate 下单时间
     */
    public Date getOrderDate() {
        // Order time is a Date here, while SaleDetailVo keeps its order date as a String.
        return orderDate;
    }

    /**
     * @param orderDate 下单时间
     */
    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    /**
     * @return receiptDate 收款时间
     */
    public Date getReceiptDate() {
        return receiptDate;
    }

    /**
     * @param receiptDate 收款时间
     */
    public void setReceiptDate(Date receiptDate) {
        this.receiptDate = receiptDate;
    }

    /**
     * @return applyDate 申请费用时间
     */
    public Date getApplyDate() {
        return applyDate;
    }

    /**
     * @param applyDate 申请费用时间
     */
    public void setApplyDate(Date applyDate) {
        this.applyDate = applyDate;
    }

    /**
     * @return shootDate 巡店时间
     */
    public Date getShootDate() {
        return shootDate;
    }

    /**
     * @param shootDate 巡店时间
     */
    public void setShootDate(Date shootDate) {
        this.shootDate = shootDate;
    }

    /**
     * @return clockDimension 签到纬度
     */
    public String getClockDimension() {
        // The clock-in fields have coordinates and an address but no time of their own.
        return clockDimension;
    }

    /**
     * @param clockDimension 签到纬度
     */
    public void setClockDimension(String clockDimension) {
        this.clockDimension = clockDimension;
    }

    /**
     * @return clockLongitude 签到经度
     */
    public String getClockLongitude() {
        return clockLongitude;
    }

    /**
     * @param clockLongitude 签到经度
     */
    public void setClockLongitude(String clockLongitude) {
        this.clockLongitude = clockLongitude;
    }

    /**
     * @return clockLocation 签到详细地址
     */
    public String getClockLocation() {
        return clockLocation;
    }

    /**
     * @param clockLocation 签到详细地址
     */
    public void setClockLocation(String clockLocation) {
        this.clockLocation = clockLocation;
    }


}
