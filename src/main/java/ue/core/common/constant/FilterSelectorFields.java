/*
 * Holds string keys for filter fields and for the values that can be chosen under them, gathered
 * under short headings. Every member of an interface is implicitly public static final, so these
 * are compile-time constants that callers compare against or pass on as identifiers. Many keys
 * share a prefix or a suffix with another key, so a prefix or suffix match can hit more than one
 * of them. Exact equality is case-sensitive, which matters for mixed-case values such as
 * goods_status_waitSales.
 */
package ue.core.common.constant;

/**
 * 筛选列表的字段组。
 */
public interface FilterSelectorFields {

    // 商品分类
    String GOODS_CATEGORY_NAME = "goods_category_name";
    // 商品品牌
    String GOODS_BRAND = "goods_brand";
    /**
     * Not equal to GOODS_BRAND's value, so code matching one key does not match the other.
     */
    String BRAND_NAME = "brand_name";
    // 商品状态
    String GOODS_STATUS_ENABLED = "goods_status_enabled";
    //商品上游状态
    String GOODS_STATUS_WAITSALES = "goods_status_waitSales";
    /**
     * All three goods status values start with goods_status_ and differ only in their last
     * segment, whose case must match exactly.
     */
    String GOODS_STATUS_DISABLED = "goods_status_disabled";
    //商品库存量(无筛选)
    String STOCKQTY = "stock_qty";
    //商品库存量(无负库存)
    String STOCKQTY_WITHOUT_NEGATIVE = "stock_qty_without_negative";
    //商品库存量(无0库存)
    String STOCKQTY_WITHOUT_ZERO = "stock_qty_without_zero";
    //商品库存量(总库存)
    String STOCKQTY_ALL = "stock_qty_all";

    // 审批单据的类型
    String UNAPPROVED_ITEM_TYPE = "unapproved_item_type";
    //客户申请
    String TYPE_CUSTOMERAPPLY = "unapproved_item_type_customer_apply";
    //销售
    String TYPE_SALESORDER = "unapproved_item_type_sales_order";
    //退货
    String TYPE_RETURNORDER = "unapproved_item_type_return_order";
    //补货
    String TYPE_ALLOWANCESORDER = "unapproved_item_type_allowances_order";
    //期初销售
    String TYPE_BEGINSALESORDER = "unapproved_item_type_begin_sales_order";
    //费用申请
    String TYPE_FEEAPPLY = "unapproved_item_type_fee_apply";
    //内部报销
    String TYPE_INNERFEEAPPLY = "unapproved_item_type_inner_fee_apply";

    //审批状态
    String STATUS = "status";
    //待审批
    String STATUS_UNAPPROVED = "unapproved_item_status_unapproved";
    //审批通过
    String STATUS_APPROVED = "unapproved_item_status_approved";
    //申请日期
    String APPLY_DATE = "apply_date";
    /**
     * Holds the same value as APPLY_DATE, so equals cannot tell the two apart, and a string switch
     * cannot use both as case labels.
     */
    String UNAPPROVED_ITEM_DATE = "apply_date";
    //日期类型字段后缀
    String DATE_TYPE_FIELD_SUFIX = "_date";

    //订单状态
    String ORDER_STATUS_CREATED = "order_status_created";
    /**
     * The ORDER_STATUS_ values here and further down, such as consigned, shipped and signed, all
     * share the order_status_ prefix.
     */
    String ORDER_STATUS_APPROVED= "order_status_approved";
    String ORDER_STATUS_REJECTED = "order_status_rejected";
    String ORDER_STATUS_FINISHED = "order_status_finished";
    /**
     * Every constant here whose name ends in _DATE has a value ending in _date, so String.endsWith
     * with DATE_TYPE_FIELD_SUFIX matches it. TIME_DATE and MONTH_DATE also match, while TIME
     * ("time") does not.
     */
    String ORDER_DATE = "order_date";
    //发货报表状态
    String ORDER_STATUS_CONSIGNED = "order_status_consigned";
    String CONSIGN_DATE = "consign_date";
    String SEND_DATE = "send_date";

    //应收账款基础信息
    String ORDER_STATUS_SHIPPED = "order_status_shipped";
    String ORDER_STATUS_SIGNED = "order_status_signed";
    //订单时间
    String TIME_DATE = "time_date";

    //月份
    String MONTH_DATE = "month_date";

    //对账客户
    String CUSTOMER_NAME = "customer_name";
    String CUSTOMER_CATEGORY_NAME = "customer_category_name";

    //未收欠货单
    String ORDER_CATEGORY_OWEGOODS = "order_category_oweGoods";
    String ORDER_CATEGORY_CANCELLED = "order_category_cancelled";

    String ORDER_CATEGORY_RETURNED = "order_category_returned";
    String ORDER_CATEGORY_ALLOWANCED = "order_category_allowanced";

    /**
     * The order_category_ values mix camelCase (oweGoods, deliveryGoods) with lower case
     * (cancelled, returned), so comparisons must use the exact spelling.
     */
    String ORDER_CATEGORY_DELIVERYGOODS = "order_category_deliveryGoods";

    String ORDER_CATEGORY_INDEBTED = "order_category_indebted";
    String SHOOT_DATE = "shoot_date";

    //欠货收货单
    String OWE_ORDER_RECEIVE_STATUS_CREATED = "owe_order_receive_status_created";
    String PURCHASER = "purchaser";
    String OWE_ORDER_RECEIVE_STATUS_FINISHED = "owe_order_receive_status_finished";
    String OWE_ORDER_RECEIVE_STATUS_APPROVED = "owe_order_receive_status_approved";
    String RECEIVE_DATE = "receive_date";

    /**
     * Each role value starts with enterprise_user_role_, which also begins the value of
     * ENTERPRISE_USER_BILL_MAKER even though its name lacks ROLE.
     */
    String ENTERPRISE_USER_ROLE_BOSS = "enterprise_user_role_boss";
    String ENTERPRISE_USER_ROLE_MANAGER = "enterprise_user_role_manager";
    String ENTERPRISE_USER_ROLE_DIRECTOR = "enterprise_user_role_director";
    String ENTERPRISE_USER_ROLE_LOGISTICS = "enterprise_user_role_logistics";
    String ENTERPRISE_USER_ROLE_ACCOUNTANT = "enterprise_user_role_accountant";
    String ENTERPRISE_USER_BILL_MAKER = "enterprise_user_role_bill_maker";
    String ENTERPRISE_USER_ROLE_SHIPPER = "enterprise_user_role_shipper";
    String ENTERPRISE_USER_ROLE_WHKEEPER = "enterprise_user_role_whkeeper";
    String ENTERPRISE_USER_ROLE_FACTORY_SALESMAN = "enterprise_user_role_factory_salesman";
    String ENTERPRISE_USER_ROLE_CUSTOMER = "enterprise_user_role_customer";
    String ENTERPRISE_USER_ROLE_SALESMAN = "enterprise_user_role_salesman";
    String ENTERPRISE_USER_ROLE_PURCHASER = "enterprise_user_role_purchaser";
    String ENTERPRISE_USER_ROLE_OTHER = "enterprise_user_role_other";

    /**
     * The three status values below are this value followed by an underscore and one more word, so
     * they all share its prefix.
     */
    String ENTERPRISE_USER_STATUS = "enterprise_user_status";
    String ENTERPRISE_USER_STATUS_INCUMBENCY = "enterprise_user_status_incumbency";
    String ENTERPRISE_USER_STATUS_RESIGNED = "enterprise_user_status_resigned";
    String ENTERPRISE_USER_STATUS_INVITED = "enterprise_user_status_invited";

    /**
     * The value is a prefix of every role and status value above, so a startsWith check on it
     * matches all of them.
     */
    String ENTERPRISE_USER = "enterprise_user";
    /**
     * The numbered variants (bill_maker2 to bill_maker5, boss2, boss3, manager2, manager3,
     * accountant2, accountant3) are separate strings. Each begins with the value of its unnumbered
     * counterpart, so a prefix match on the base value also catches the variants.
     */
    String ENTERPRISE_USER_BILL_MAKER2 = "enterprise_user_role_bill_maker2";
    String ENTERPRISE_USER_BILL_MAKER3 =  "enterprise_user_role_bill_maker3";
    String ENTERPRISE_USER_BILL_MAKER4 =  "enterprise_user_role_bill_maker4";

    /**
     * Short keys such as this one, STATUS and CATEGORY carry no group prefix, so nothing in the
     * value ties them to one group.
     */
    String ROLE="role";
    //活动筛选
    String PRINCIPALS= "principals";
    String BEGIN_DATE= "begin_date";
    String END_DATE= "end_date";
    //印鉴申请
    String APPLICANT = "applicant";
    String CATEGORY_NAME = "category_name";
    String ENTERPRISE_USER_ROLE_MANAGER2 = "enterprise_user_role_manager2";
    String ENTERPRISE_USER_ROLE_BOSS2 = "enterprise_user_role_boss2";
    String PAY_DATE = "pay_date";
    String ENTERPRISE_USER_ROLE_BOSS3 =  "enterprise_user_role_boss3";
    String ENTERPRISE_USER_ROLE_MANAGER3 =  "enterprise_user_role_manager3";
    String ENTERPRISE_USER_ROLE_ACCOUNTANT2 ="enterprise_user_role_accountant2";
    String NOTICE_DATE ="notice_date";
    //单据审核
    String CATEGORY ="category";
    /**
     * category_one, category_two and category_three, along with category_name above, all begin
     * with CATEGORY's value followed by an underscore.
     */
    String CATEGORY_ONE ="category_one";
    String CATEGORY_TWO ="category_two";
    //活动完成度筛选
    String ENTERPRISE_USER_ROLE_ACCOUNTANT3 ="enterprise_user_role_accountant3";
    String FINISHED_RECEIPT = "finished_receipt";
    String RECEIPT_DATE = "receipt_date";
    String CREATED_RECEIPT = "created_receipt";
    String CATEGORY_THREE = "category_three";
    String ENTERPRISE_USER_BILL_MAKER5 = "enterprise_user_role_bill_maker5";
    //费用分类
    String INNER_FEE_CATEGORY_NAME = "inner_fee_category_name";
    /**
     * fee_category_name is a suffix of inner_fee_category_name, so an endsWith check on it matches
     * both.
     */
    String FEE_CATEGORY_NAME = "fee_category_name";
    //费用审核状态
    String FEE_STATUS_CREATED =  "fee_status_created";
    String FEE_STATUS_APPROVED=  "fee_status_approved";
    String FEE_STATUS_UNAPPROVED ="fee_status_unapproved";
    String FEE_STATUS_DISCARD=  "fee_status_discard";
    String FEE_STATUS_PAID= "fee_status_paid";
    String FEE_STATUS_RECEIVED=  "fee_status_received";

    //内部费用审核状态
    String INNER_FEE_STATUS_CREATED = "inner_fee_status_created";
    /**
     * Each inner_fee_status_ value ends with the matching fee_status_ value, the same overlap as
     * the two category keys.
     */
    String INNER_FEE_STATUS_FINISHED = "inner_fee_status_finished";
    String INNER_FEE_STATUS_APPROVED = "inner_fee_status_approved";

    String  CHECKER = "checker";
    String  CHECK_DATE ="check_date";

    //发货单仓位审核状态
    String SHIP_DATE = "ship_date";
    String OPERATOR = "operator";
    String OUT_DATE = "out_date";
    String DRIVER ="driver";
    String ROUTE = "route";

    //调库申请报表状态
    String MOVE_STATUS_CREATED = "move_status_created";
    String MOVE_STATUS_FINISHED = "move_status_finished";
    String MOVE_DATE = "move_date";

    //借用状态
    String BORROW_STATUS_CREATED = "borrow_status_created";
    String BORROW_STATUS_FINISHED = "borrow_status_finished";

    //盘点状态
    String CHECK_STOCK_STATUS_CREATED = "check_stock_status_created";
    String CHECK_STOCK_STATUS_FINISHED = "check_stock_status_finished";

    //申请部门
    String DEPARTMENT= "department";
    /**
     * The constant is named RECEIVE but its value is receiver, and only the value takes part in
     * comparisons.
     */
    String RECEIVE= "receiver";
    String SALESMAN = "salesman";
    String WAREHOUSE = "warehouse";
    String HANDLERS = "handlers";

    String INNER_PRE_RECEIPT_DATE  ="inner_pre_receipt_date";

    //推广时间
    String TIME = "time";
    /**
     * The value is purchase_order_date, which is not equal to PURCHASE_DATE's purchase_date, so
     * the two date keys do not match each other.
     */
    String TODAY_PURCHASER_DATE = "purchase_order_date";

    //调出门店采购日期类型
    String PURCHASE_DATE = "purchase_date";

    //调出门店采购单据状态
    String PURCHASE_STATUS_CREATED = "purchase_status_created";
    String PURCHASE_STATUS_FINISHED = "purchase_status_finished";
    String PURCHASE_STATUS_APPROVED = "purchase_status_approved";
    String PURCHASE_STATUS_STOCKEDIN = "purchase_status_stockedIn";
    String SUPPLIER = "supplier";
    String IN_DATE = "in_date";

    //调进门店销售
    String SHOOTER = "shooter";

    //调出门店采购单据状态
    String TODAY_PURCHASE_STATUS_CREATED = "today_purchase_status_created";
    /**
     * Each today_purchase_status_ value ends with the corresponding purchase_status_ value above.
     * For example, endsWith with purchase_status_created also matches
     * today_purchase_status_created.
     */
    String TODAY_PURCHASE_STATUS_FINISHED = "today_purchase_status_finished";
    String TODAY_PURCHASE_STATUS_APPROVED = "today_purchase_status_approved";
    String TODAY_PURCHASE_STATUS_UNAPPROVED = "today_purchase_status_unapproved";
    String TODAY_PURCHASE_STATUS_DISCARD = "today_purchase_status_discard";

    String GOODS_PRICE_CATEGORY_NAME = "goods_price_category_name";

    String PRODUCTION_DATE= "production_date";
    String NEGOTIATED_PRICE= "negotiated_price";
    String LAST_HAND_OVER_DATE = "last_hand_over_date";
    String VISIT_DATE ="visit_date";
    String PACKAGE_PROMOTION_TYPE= "package_promotion_type";
    String TIME_PROMOTION_TYPE= "time_promotion_type";
    /**
     * start_date and begin_date are different strings, so a filter keyed on START_DATE does not
     * read values stored under BEGIN_DATE.
     */
    String START_DATE= "start_date";
    String RECEIPT_TYPE = "receipt_type";
    //到期日期
    String PRE_RECEIPT_DATE = "pre_receipt_date";
}
