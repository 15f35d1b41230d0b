package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 角色安卓程序权限。
 */
public final class RoleAppPermission extends SyncEntity {

    /**
     * Grants one app permission code to one role within an enterprise.
     */
    private static final long serialVersionUID = 5224365826237640171L;

    /** 表名 */
    public static final String TABLE = "bas_role_sys_app_permission";
    
    /** 安卓权限编码 */
    public enum Code {
        /**
         * Constants are matched by name in stored rows, so renaming, removing or misspelling one,
         * for example availablePeriodAjust, breaks rows that already hold it.
         */
        approvedItems,//已审批的项目。
        goods,//产品管理。
        goodsPrice,//商品的库存等信息。
        timePromotion,//限时促销。
        fee,//费用。
        customerVisit,//客户巡访。
        inspectionImage,//巡店照片。
        enterpriseUser,//公司人员。
        customer,//客户管理，包括客户、联系人的添加。
        supplier,//供货商的添加。
        billing,//对账。
        /**
         * A narrower variant of billing that limits reconciliation to the current user's own
         * records.
         */
        billingOnlyMy,//对账，只能查看自己的。
        order,//下单。
        receipt,//收款。
        preReceipt,//预收款。
        /**
         * The truck-sale internal form of preReceipt; the two are granted independently.
         */
        innerPreReceipt,//车销预收款（内部预收款）。
        handOverAccounts,//交账。
        move,//移库。
        goodsStock,//库存状况。
        stockCorrect,//调整仓库所有商品库存。
        availablePeriodStock,//批次库存。
        checkStock,//隔天盘点。
        personalSetting,//个人设置、路线设置等。
        businessSetting,//业务配置（司机和营业员，启用默认仓库等）。
        applyStore,//申请开通商店
        oweOrderReceive,//核销单。
        innerFee,//内部费用。
        vehicleScheduling,//车销调度
        availablePeriodAjust,//调整仓库单个商品明细批次的库存。
        stockWarning,//库存预警。
        deliveryDaily,//发车日报。
        deliveryAccounts,//发车运费
        oweOrderManage,//核销单管理。
        salesManSale,//营业员销售
        borrowing,//出借记录
        clock,//打卡
        enterpriseSetting,//企业系统设置。

        /**
         * Constants from here on gate report screens rather than business operations.
         */
        reportIndex,// 报表首页
        todaySale,// 今日销售
        workSummary,// 工作总结
        todayPurchase,// 今日采购
        currentMoney,// 实时资金
        targetCompletion,// 目标完成情况
        concurrentComparison,// 同期对比
        monthSale,// 月度销售趋势

        report,// 分析报表
        manageReport,// 经营报表
        manageSale,// 销售记录
        manageOther,// 其他入成细目
        manageCash,// 现金日流水
        salesReport,// 营销报表
        overdueAccounts,// 超期应收应退
        feeReport,// 费用报表
        customerFeeReport,// 市场费用
        innerFeeReport,// 内部费用
        factoryFeeReport,// 厂家费用
        customerAnalysis,// 客户分析
        salemanAnalysis,// 营业员分析
        categoryAnalysis,// 商品分类分析
        brandAnalysis,// 品牌分析
        goodsAnalysis,// 商品分析
        stockAnalysis,// 库存分析
        brandRank,// 品牌排行
        saleRank,// 销售排行
        customerRank,// 客户排行
        salemanRank,// 营业员排行
        purchaseRate,// 进货达成率
        saleTotal,// 销售汇总
        receiptTotal,// 收款汇总
        receivableTotal,// 应收明细
        goodsSaleTotal,//商品销售汇总
        goodsCategorySale,// 商品分类销售汇总
        inOutStockTotal,// 出入库汇总
        carInoutStock,// 车销出入库汇总
        truckSale,// 车销报表
        monthlyAnalyse, // 月度数据分析报表
        /**
         * The last three codes govern visibility of profit, cost price and floor price data.
         */
        profit,//我的利润
        costPrice,//进价
        priceControl//底价
    }

    /**
     * 公司ID
     */
    private String enterprise;

    /**
     * Uses the Role enum of EnterpriseUser, one role per row, unlike the bit-flag roleOwners field
     * in EnterpriseUserSetting.
     */
    private EnterpriseUser.Role role;

    /**
     * 安卓权限系统应用号。包括码与名。名如：查看已审核项目等。
     */
    private String sysAppPermission;

    /**
     * 中心注册的安卓权限编码。
     */
    private Code code;

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public EnterpriseUser.Role getRole() {
        return role;
    }

    public void setRole(EnterpriseUser.Role role) {
        this.role = role;
    }

    public String getSysAppPermission() {
        return sysAppPermission;
    }

    public void setSysAppPermission(String sysAppPermission) {
        this.sysAppPermission = sysAppPermission;
    }

    public Code getCode() {
        return code;
    }

    public void setCode(Code code) {
        this.code = code;
    }

}
