/*
 * Holds the endpoint addresses and media-type strings for a remote service. Each URL field
 * prefixes a path to SCHEME_AUTHORITY, and many have a matching *_VERSION constant in the
 * application/vnd.<prefix>.<resource>-vN+json form. The URL fields are mutable statics whose
 * initializers run once at class load against the default authority. Calling the constructor with
 * a new scheme-plus-authority overwrites SCHEME_AUTHORITY, derives HOST from it and reassigns the
 * prefixed URL fields with the same paths. All state is static, so an instance carries nothing of
 * its own and the latest constructor call sets the base every reader sees.
 */
package ue.core.common.constant;

/**
 * 访问远程的URL集合类
 */
public class Urls {


    /**
     * Mutable and shared by every reader of the class. It feeds SCHEME_AUTHORITY only once, during
     * class initialization, so reassigning HOST later changes no URL. The constructor overwrites
     * it with its argument minus the scheme prefix, and that remainder keeps any port. After
     * construction HOST can therefore hold host and port together rather than the host alone.
     */
    public static String HOST = "";
    public static String SCHEME = "https";
    /**
     * A compile-time constant used only by the static initializer of SCHEME_AUTHORITY. The
     * constructor replaces SCHEME_AUTHORITY as a whole, so after construction every URL carries
     * whatever port its argument had, or none. PORT then appears in no URL.
     */
    public static final int PORT = 443;
    /**
     * Java runs static initializers in textual order and rejects a simple-name read of a later
     * field in an initializer. This declaration must therefore stay below HOST and SCHEME and
     * above every URL field that concatenates it. Its value is fixed at class load as SCHEME, ://,
     * HOST, a colon and PORT. It is not final so the constructor can replace it, and nothing
     * recomputes it when HOST or SCHEME change.
     */
    public static String SCHEME_AUTHORITY = SCHEME + "://" + HOST + ":" + PORT;

    /**
     * A charset name kept as a string. Because it is a static final String with a constant
     * initializer, the compiler inlines it into the classes that read it, and the constructor
     * never touches it.
     */
    public static final String ENCODING = "UTF-8";

    /**
     * Every *_VERSION constant in the class uses the vendor-tree media-type form: a vnd prefix, a
     * resource token, a -vN version suffix and the +json structured-syntax suffix. These two carry
     * version 2 of the fee token, while the v1 fee constants further down carry -v1. Save and
     * update hold one identical string, but as separate literals either can be changed without
     * affecting the other.
     */
    public static final String FEE_SAVE_VERSION_V2 = "application/vnd.ykx.fee-v2+json";
    public static final String FEE_UPDATE_VERSION_V2 = "application/vnd.ykx.fee-v2+json";
    /**
     * The fee report summary and detail share the report_fee v2 token. They pair with
     * FEE_REPORT_FIND_PAGE_URL_V2 and FEE_DETAIL_REPORT_FIND_PAGE_URL_V2, whose paths match the v1
     * report URLs character for character. Within these constants, the -v2 suffix is the only
     * thing that separates a v2 fee-report request from a v1 one.
     */
    public static final String FEE_REPORT_FIND_PAGE_VERSION_V2 = "application/vnd.ykx.report_fee-v2+json";
    public static final String FEE_DETAIL_REPORT_FIND_PAGE_VERSION_V2 = "application/vnd.ykx.report_fee-v2+json";


    /**
     * Each order action in this group holds the same order-v1 string, as do the order queries
     * declared near HISTORY_PRICE_FIND_PAGE_VERSION. Only ORDER_CAN_TRUCKSALE_UPDATE_VERSION_V1
     * and GOODS_RECENT_PRICE_FIND_LIST_VERSION hold order-v2 instead.
     */
    public static final String ORDER_UPDATE_APPROVE_ORDER_VERSION = "application/vnd.ykx.order-v1+json";
    public static final String ORDER_BACK_WAREHOUSE_VERSION = "application/vnd.ykx.order-v1+json";
    public static final String ORDER_ROLL_BACK_VERSION = "application/vnd.ykx.order-v1+json";
    public static final String ORDER_UPDATE_SHIP_ORDER_VERSION = "application/vnd.ykx.order-v1+json";
    public static final String GET_SIGNED_DIFFERENCE_ORDER_VERSION = "application/vnd.ykx.order-v1+json";
    public static final String ORDER_SETTLE_VERSION = "application/vnd.ykx.order-v1+json";
    public static final String ORDER_DELIVER_VERSION = "application/vnd.ykx.order-v1+json";
    public static final String ORDER_SIGN_VERSION  = "application/vnd.ykx.order-v1+json";
    public static final String COUNT_RECEIVABLE_MONEY_VERSION = "application/vnd.ykx.order-v1+json";
    public static final String ORDER_CAN_TRUCKSALE_UPDATE_VERSION = "application/vnd.ykx.order-v1+json";
    public static final String ORDER_CAN_TRUCKSALE_DELETE_VERSION = "application/vnd.ykx.order-v1+json";


    /**
     * Return and sale reports have separate tokens, report_return and report_sale. report_sale
     * differs by one letter from the report_sales token of SALES_REPORT_FIND_VERSION, so the two
     * families are easy to swap by mistake.
     */
    public static final String RETURN_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_return-v1+json";
    public static final String SALE_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_sale-v1+json";

    /**
     * Pre-receipt and receipt reports have their own tokens, distinct from the pre_receipt and
     * receipt tokens used for the documents themselves.
     */
    public static final String PRE_RECEIPT_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_pre_receipt-v1+json";
    public static final String RECEIPT_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_receipt-v1+json";
    /**
     * Receivable and debt lists carry different tokens, yet both URLs sit under
     * /app/report/customer_receivable_debt. The count endpoint next to them has a third token of
     * its own.
     */
    public static final String CUSTOMER_RECEIVABLE_FIND_PAGE_VERSION = "application/vnd.ykx.report_customer_receivable-v1+json";
    public static final String CUSTOMER_DEBT_FIND_PAGE_VERSION = "application/vnd.ykx.report_customer_debt-v1+json";

    public static final String CUSTOMER_RECEIVABLE_DEBT_COUNT_FIND_VERSION = "application/vnd.ykx.report_customer_receivable_debt_count-v1+json";
    /**
     * These three overdue-account lists share the report_overdue_account v1 string with eight
     * BUSINESS_ANALYSIS_REPORT_* detail constants, so eleven constants hold that one literal.
     * Their URLs end in saleman, customer and orderList under /app/report/overdue_account, with no
     * placeholders.
     */
    public static final String OVERDUE_ACCOUNT_SALEMAN_FIND_PAGE_VERSION = "application/vnd.ykx.report_overdue_account-v1+json";
    public static final String OVERDUE_ACCOUNT_CUSTOMER_FIND_PAGE_VERSION = "application/vnd.ykx.report_overdue_account-v1+json";
    public static final String OVERDUE_ACCOUNT_ORDER_FIND_PAGE_VERSION = "application/vnd.ykx.report_overdue_account-v1+json";
    /**
     * These are the v1 counterparts of FEE_REPORT_FIND_PAGE_VERSION_V2 and
     * FEE_DETAIL_REPORT_FIND_PAGE_VERSION_V2. The v1 and v2 pairs are matched with URLs that
     * differ only in field name, not in path.
     */
    public static final String FEE_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_fee-v1+json";
    public static final String FEE_DETAIL_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_fee-v1+json";
    /**
     * Summary and detail share one string. The detail URL is the fixed path /purchase_rate/brand,
     * with no id placeholder, unlike most detail endpoints in the report block.
     */
    public static final String PURCHASE_RATE_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_purchase_rate-v1+json";
    public static final String PURCHASE_RATE_DETAIL_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_purchase_rate-v1+json";
    /**
     * Factory fee summary and detail share a token. Only the detail URL takes a %s id, placed
     * between factory_fee_report and /detail.
     */
    public static final String FACTORY_FEE_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_factory_fee-v1+json";
    public static final String FACTORY_FEE_DETAIL_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_factory_fee-v1+json";

    /**
     * Same layout as the factory fee pair: one shared token, and a detail URL with a %s id before
     * /detail.
     */
    public static final String INNER_FEE_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_inner_fee-v1+json";
    public static final String INNER_FEE_DETAIL_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_inner_fee-v1+json";

    /**
     * Four constants share the receipt_total token. Their URLs are the root, /daily, /receiptList
     * and /preReceiptList, none of which carries a placeholder.
     */
    public static final String RECEIPT_TOTAL_FIND_PAGE_VERSION = "application/vnd.ykx.report_receipt_total-v1+json";
    public static final String RECEIPT_TOTAL_DAILY_FIND_PAGE_VERSION = "application/vnd.ykx.report_receipt_total-v1+json";
    public static final String RECEIPT_TOTAL_ORDER_FIND_PAGE_VERSION = "application/vnd.ykx.report_receipt_total-v1+json";
    public static final String RECEIPT_TOTAL_PRE_RECEIPT_FIND_PAGE_VERSION = "application/vnd.ykx.report_receipt_total-v1+json";

    /**
     * Four sale-total constants share a token. Only SALE_TOTAL_ORDER_DETAIL_URL takes a %s, placed
     * in the middle of the path before /orderDetail.
     */
    public static final String SALE_TOTAL_DAILY_FIND_PAGE_VERSION = "application/vnd.ykx.report_sale_total-v1+json";
    public static final String SALE_TOTAL_ORDER_FIND_PAGE_VERSION = "application/vnd.ykx.report_sale_total-v1+json";
    public static final String SALE_TOTAL_ORDER_DETAIL_VERSION = "application/vnd.ykx.report_sale_total-v1+json";
    public static final String SALE_TOTAL_FIND_PAGE_VERSION = "application/vnd.ykx.report_sale_total-v1+json";

    /**
     * Three receivable-total constants share a token. Their URLs follow the root, /daily and
     * /orderList pattern of the other total reports, and none takes a placeholder.
     */
    public static final String RECEIVABLE_TOTAL_FIND_PAGE_VERSION = "application/vnd.ykx.report_receivable_total-v1+json";
    public static final String RECEIVABLE_TOTAL_DAILY_FIND_PAGE_VERSION = "application/vnd.ykx.report_receivable_total-v1+json";
    public static final String RECEIVABLE_TOTAL_ORDER_FIND_PAGE_VERSION = "application/vnd.ykx.report_receivable_total-v1+json";

    /**
     * ROUTE_INFO_FIND_VERSION holds the billing_rate token, and its URL is the route_info child of
     * billing_rate_report. Route info therefore goes with the billing-rate family rather than a
     * route token of its own.
     */
    public static final String BILLING_RATE_FIND_PAGE_VERSION = "application/vnd.ykx.report_billing_rate-v1+json";
    public static final String ROUTE_INFO_FIND_VERSION = "application/vnd.ykx.report_billing_rate-v1+json";

    /**
     * Billing totals mirror the sale-total layout. Four constants share a token, and only the
     * order-detail URL takes a %s before /orderDetail.
     */
    public static final String BILLING_TOTAL_FIND_PAGE_VERSION = "application/vnd.ykx.report_billing_total-v1+json";
    public static final String BILLING_TOTAL_DAILY_FIND_PAGE_VERSION = "application/vnd.ykx.report_billing_total-v1+json";
    public static final String BILLING_TOTAL_ORDER_FIND_PAGE_VERSION = "application/vnd.ykx.report_billing_total-v1+json";
    public static final String BILLING_TOTAL_ORDER_DETAIL_VERSION = "application/vnd.ykx.report_billing_total-v1+json";

    /**
     * The token has no report_ prefix, and ACCOUNT_FIND_PAGE_VERSION holds the same string. The
     * matching URLs are /app/account_balance and its /accounts child.
     */
    public static final String ACCOUNT_BALANCE_FIND_PAGE_VERSION = "application/vnd.ykx.account_balance-v1+json";

    /**
     * Target completion and concurrent comparison each have their own token. Their URLs end in
     * target_completion_report and concurrent_comparison_report.
     */
    public static final String TARGET_COMPLETION_FIND_PAGE_VERSION = "application/vnd.ykx.report_target_completion-v1+json";
    public static final String CONCURRENT_COMPARISON_FIND_PAGE_VERSION = "application/vnd.ykx.report_concurrent_comparison-v1+json";
    /**
     * BUSINESS_ANALYSIS_REPORT_VERSION holds the concurrent_comparison token, while its URL is the
     * business_analysis_report root. Its sub-endpoints use the report_overdue_account token
     * instead, so the root and its children carry different media types.
     */
    public static final String BUSINESS_ANALYSIS_REPORT_VERSION = "application/vnd.ykx.report_concurrent_comparison-v1+json";

    /**
     * Proportion and dynamic-pin-ratio stock reports share the report_stock token. Their URLs are
     * the proportion and dynamic_pin_ratio children of /app/report/stock_report.
     */
    public static final String STOCK_PROPORTION_FIND_PAGE_VERSION = "application/vnd.ykx.report_stock-v1+json";
    public static final String STOCK_DPR_FIND_PAGE_VERSION = "application/vnd.ykx.report_stock-v1+json";

    /**
     * The matching URL ends in a single %s segment directly after car_inoutstock_report, so it
     * cannot be used without filling that value.
     */
    public static final String CAR_INOUTSTOCK_FIND_PAGE_VERSION = "application/vnd.ykx.report_car_inoutstock-v1+json";
    /**
     * Although declared among the truck-sale constants, SALE_CUSTOMER_FIND_PAGE_VERSION holds the
     * report_delivery token. Its URL is /app/report/delivery/saleCustomerList, so it belongs with
     * DELIVERY_REPORT_FIND_VERSION.
     */
    public static final String SALE_CUSTOMER_FIND_PAGE_VERSION = "application/vnd.ykx.report_delivery-v1+json";
    /**
     * Six constants share the report_truck_sale string, and their URLs all live under
     * /app/report/truck_sale. The debt and unship lists go one level deeper, at debt/orderList and
     * unship/orderList, and the clear receipts sit at clear/receiptList.
     */
    public static final String SALE_GOODS_FIND_PAGE_VERSION = "application/vnd.ykx.report_truck_sale-v1+json";
    public static final String DEBT_ORDER_FIND_PAGE_VERSION = "application/vnd.ykx.report_truck_sale-v1+json";
    public static final String CLEAR_RECEIPT_FIND_PAGE_VERSION = "application/vnd.ykx.report_truck_sale-v1+json";
    public static final String PRE_RECEIPT_RECEIPT_FIND_PAGE_VERSION = "application/vnd.ykx.report_truck_sale-v1+json";
    public static final String UN_SHIP_FIND_PAGE_VERSION = "application/vnd.ykx.report_truck_sale-v1+json";
    public static final String TRUCK_SALE_REPORT_FIND_VERSION = "application/vnd.ykx.report_truck_sale-v1+json";

    /**
     * A single token and a single URL, goods_sale_total, with no detail variant.
     */
    public static final String GOODS_SALE_TOTAL_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_goods_sale_total-v1+json";

    /**
     * Rank and detail share a token. The detail URL takes a %s id between brand_rank and /detail,
     * the same shape used by the sale-rank and saleman-rank details.
     */
    public static final String BRAND_RANK_FIND_PAGE_VERSION = "application/vnd.ykx.report_brand_rank-v1+json";
    public static final String BRAND_DETAIL_FIND_PAGE_VERSION = "application/vnd.ykx.report_brand_rank-v1+json";

    public static final String SALE_RANK_FIND_PAGE_VERSION = "application/vnd.ykx.report_sale_rank-v1+json";
    public static final String SALE_DETAIL_FIND_PAGE_VERSION = "application/vnd.ykx.report_sale_rank-v1+json";

    /**
     * A single constant, paired with /app/report/goods_category_sale, which has no placeholder.
     */
    public static final String GOODS_CATEGORY_SALE_FIND_PAGE_VERSION = "application/vnd.ykx.report_goods_category_sale-v1+json";

    /**
     * Three constants share the customer_rank token. The order and gathering URLs each take a %s
     * placed before orderList or gatheringList.
     */
    public static final String CUSTOMER_RANK_FIND_PAGE_VERSION = "application/vnd.ykx.report_customer_rank-v1+json";
    public static final String CUSTOMER_ORDER_FIND_PAGE_VERSION = "application/vnd.ykx.report_customer_rank-v1+json";
    public static final String CUSTOMER_GATHERING_FIND_PAGE_VERSION = "application/vnd.ykx.report_customer_rank-v1+json";

    public static final String SALEMAN_RANK_FIND_PAGE_VERSION = "application/vnd.ykx.report_saleman_rank-v1+json";
    public static final String SALEMAN_DETAIL_FIND_PAGE_VERSION = "application/vnd.ykx.report_saleman_rank-v1+json";

    /**
     * The manage report has one token and one URL, /app/report/manage.
     */
    public static final String MANAGE_REPORT_FIND_VERSION = "application/vnd.ykx.report_manage-v1+json";

    /**
     * Eight business-analysis sub-endpoint types all hold report_overdue_account v1. Their URLs
     * are fixed children of business_analysis_report with no placeholders: detailDisplay,
     * financeList, findOverdueOutReceiptReport, stockList, financeDetailList, stockRateDetail,
     * unsalableDaysDetail and sellDaysDetail.
     */
    public static final String BUSINESS_ANALYSIS_REPORT_DETAIL_VERSION = "application/vnd.ykx.report_overdue_account-v1+json";
    public static final String BUSINESS_ANALYSIS_REPORT_FINANCE_LIST_VERSION = "application/vnd.ykx.report_overdue_account-v1+json";
    public static final String BUSINESS_ANALYSIS_REPORT_FIND_ORR_VERSION = "application/vnd.ykx.report_overdue_account-v1+json";
    public static final String BUSINESS_ANALYSIS_REPORT_STOCK_LISTS_VERSION = "application/vnd.ykx.report_overdue_account-v1+json";
    public static final String BUSINESS_ANALYSIS_REPORT_FINANCE_DETAIL_LISTS_VERSION = "application/vnd.ykx.report_overdue_account-v1+json";
    public static final String BUSINESS_ANALYSIS_REPORT_STOCK_RATE_DETAIL_VERSION = "application/vnd.ykx.report_overdue_account-v1+json";
    public static final String BUSINESS_ANALYSIS_REPORT_UNSALABLE_DAYS_DETAIL_VERSION = "application/vnd.ykx.report_overdue_account-v1+json";
    public static final String BUSINESS_ANALYSIS_REPORT_SELL_DAYS_DETAIL_VERSION = "application/vnd.ykx.report_overdue_account-v1+json";

    /**
     * The behavior and list types are v1, while CUSTOMER_ANALYSIS_FIND_VERSION_V2 is the only
     * constant for the root URL /app/report/customer_analysis. No plain v1 constant exists for
     * that root.
     */
    public static final String CUSTOMER_ANALYSIS_BEHAVIOR_FIND_VERSION = "application/vnd.ykx.report_customer_analysis-v1+json";
    public static final String CUSTOMER_ANALYSIS_FIND_VERSION_V2 = "application/vnd.ykx.report_customer_analysis-v2+json";
    public static final String CUSTOMER_ANALYSIS_FIND_LIST_VERSION = "application/vnd.ykx.report_customer_analysis-v1+json";

    /**
     * The delivery report and its order list share the report_delivery token, which
     * SALE_CUSTOMER_FIND_PAGE_VERSION also holds.
     */
    public static final String DELIVERY_REPORT_FIND_VERSION = "application/vnd.ykx.report_delivery-v1+json";
    public static final String DELIVERY_ORDER_FIND_PAGE_VERSION = "application/vnd.ykx.report_delivery-v1+json";

    /**
     * Total and detail share a token. The detail URL is the total path plus one trailing %s
     * segment, with no /detail suffix.
     */
    public static final String INOUTSTOCK_TOTAL_FIND_PAGE_VERSION = "application/vnd.ykx.report_inoutstock_total-v1+json";
    public static final String INOUTSTOCK_TOTAL_DETAIL_PAGE_VERSION = "application/vnd.ykx.report_inoutstock_total-v1+json";

    /**
     * Six category-analysis constants share one string. Here the token and the URL path both spell
     * category_analyse.
     */
    public static final String CATEGORY_ANALYSIS_COVER_FIND_VERSION = "application/vnd.ykx.report_category_analyse-v1+json";
    public static final String CATEGORY_ANALYSIS_GROW_UP_FIND_VERSION = "application/vnd.ykx.report_category_analyse-v1+json";
    public static final String CATEGORY_ANALYSIS_PROFIT_FIND_VERSION = "application/vnd.ykx.report_category_analyse-v1+json";
    public static final String CATEGORY_ANALYSIS_UNSALABLE_FIND_VERSION = "application/vnd.ykx.report_category_analyse-v1+json";
    public static final String CATEGORY_ANALYSIS_FIND_VERSION = "application/vnd.ykx.report_category_analyse-v1+json";
    public static final String CATEGORY_ANALYSIS_FIND_LIST_VERSION = "application/vnd.ykx.report_category_analyse-v1+json";

    /**
     * Current-capital summary and detail share a token. The detail URL takes a %s before /detail.
     */
    public static final String CUR_CAPITAL_FIND_VERSION = "application/vnd.ykx.report_cur_capital-v1+json";
    public static final String CUR_CAPITAL_DETAIL_FIND_VERSION = "application/vnd.ykx.report_cur_capital-v1+json";

    /**
     * The report_sales token covers the sales report and its detail_list page, both under
     * /app/report/sales.
     */
    public static final String SALES_REPORT_FIND_VERSION = "application/vnd.ykx.report_sales-v1+json";
    public static final String SALES_DETAIL_LIST_FIND_PAGE_VERSION = "application/vnd.ykx.report_sales-v1+json";

    /**
     * For brand, goods and saleman analysis, the tokens spell analysis while the matching URL
     * paths spell analyse. Copying one spelling into the other place produces a different string.
     */
    public static final String BRAND_ANALYSIS_FIND_VERSION = "application/vnd.ykx.report_brand_analysis-v1+json";
    public static final String BRAND_ANALYSIS_FIND_LIST_VERSION = "application/vnd.ykx.report_brand_analysis-v1+json";

    public static final String GOODS_ANALYSIS_FIND_VERSION = "application/vnd.ykx.report_goods_analysis-v1+json";
    public static final String GOODS_ANALYSIS_FIND_LIST_VERSION = "application/vnd.ykx.report_goods_analysis-v1+json";

    public static final String SALEMAN_ANALYSIS_FIND_VERSION = "application/vnd.ykx.report_saleman_analysis-v1+json";
    public static final String SALEMAN_ANALYSIS_FIND_LIST_VERSION = "application/vnd.ykx.report_saleman_analysis-v1+json";

    /**
     * Create, update, approve, delete and confirm share one purchase-v1 string with the three
     * purchase reads below, so changing any one literal affects only its own constant.
     */
    public static final String PURCHASE_SAVE_VERSION = "application/vnd.ykx.purchase-v1+json";
    public static final String PURCHASE_UPDATE_VERSION= "application/vnd.ykx.purchase-v1+json";
    public static final String PURCHASE_APPROVE_VERSION =  "application/vnd.ykx.purchase-v1+json";
    public static final String PURCHASE_DELETE_VERSION =  "application/vnd.ykx.purchase-v1+json";
    public static final String PURCHASE_CONFIRM_VERSION =  "application/vnd.ykx.purchase-v1+json";

    public static final String PURCHASE_FIND_VERSION = "application/vnd.ykx.purchase-v1+json";
    public static final String PURCHASE_DTL_FIND_LIST_VERSION =  "application/vnd.ykx.purchase-v1+json";
    public static final String PURCHASE_FIND_PAGE_VERSION =   "application/vnd.ykx.purchase-v1+json";

    /**
     * Five supplier constants share one string. Their URLs reduce to two distinct paths,
     * /app/supplier and /app/supplier/%s.
     */
    public static final String SUPPLIER_SAVE_VERSION = "application/vnd.ykx.supplier-v1+json";
    public static final String SUPPLIER_DELETE_VERSION = "application/vnd.ykx.supplier-v1+json";
    public static final String SUPPLIER_UPDATE_VERSION = "application/vnd.ykx.supplier-v1+json";
    public static final String SUPPLIER_FIND_PAGE_VERSION =   "application/vnd.ykx.supplier-v1+json";
    public static final String SUPPLIER_FIND_VERSION =   "application/vnd.ykx.supplier-v1+json";

    /**
     * APP_CHECK_VERSION_URL pairs with this constant. Its path holds two app segments followed by
     * version and one %s.
     */
    public static final String APP_CHECK_VERSION_VERSION = "application/vnd.ykx.app-v1+json";


    /**
     * Three commission constants share one token. In the URLs, the TOTAL constant maps to the root
     * path and FIND_LIST maps to /detail; none of the three takes a placeholder.
     */
    public static final String COMMISSION_CALCULATE_DTL_FIND_LIST_VERSION =  "application/vnd.ykx.report_employee_commission_calculate-v1+json";
    public static final String COMMISSION_CALCULATE_FIND_LIST_VERSION =  "application/vnd.ykx.report_employee_commission_calculate-v1+json";
    public static final String COMMISSION_CALCULATE_TOTAL_FIND_LIST_VERSION =  "application/vnd.ykx.report_employee_commission_calculate-v1+json";

    /**
     * Save, update, delete, begin and end share one token. In the URLs, begin and end put the
     * action segment before the %s id, while update and delete end with the id directly.
     */
    public static final String VEHICLE_SCHEDULING_SAVE_VERSION = "application/vnd.ykx.vehicle_scheduling-v1+json";
    public static final String VEHICLE_SCHEDULING_UPDATE_VERSION = "application/vnd.ykx.vehicle_scheduling-v1+json";
    public static final String VEHICLE_SCHEDULING_DELETE_VERSION = "application/vnd.ykx.vehicle_scheduling-v1+json";
    public static final String VEHICLE_SCHEDULING_BEGIN_VERSION = "application/vnd.ykx.vehicle_scheduling-v1+json";
    public static final String VEHICLE_SCHEDULING_END_VERSION = "application/vnd.ykx.vehicle_scheduling-v1+json";

    public static final String VEHICLE_SCHEDULING_FIND_VERSION = "application/vnd.ykx.vehicle_scheduling-v1+json";
    public static final String VEHICLE_SCHEDULING_DTL_FIND_LIST_VERSION = "application/vnd.ykx.vehicle_scheduling-v1+json";
    public static final String VEHICLE_SCHEDULING_FIND_PAGE_VERSION =   "application/vnd.ykx.vehicle_scheduling-v1+json";
    /**
     * The driver and ship-vehicle lists carry the vehicle_scheduling token, and their URLs are
     * fixed children of /app/vehicle_scheduling, without placeholders.
     */
    public static final String DRIVER_FIND_PAGE_VERSION =   "application/vnd.ykx.vehicle_scheduling-v1+json";
    public static final String SHIP_VEHICLE_FIND_PAGE_VERSION =   "application/vnd.ykx.vehicle_scheduling-v1+json";

    /**
     * Delivery-account save uses the fixed path /save with no id, while confirm and cancel each
     * take one trailing %s. Hand-over accounts differ here, since their save URL also takes a %s.
     */
    public static final String DELIVERY_ACCOUNTS_SAVE_VERSION = "application/vnd.ykx.delivery_accounts-v1+json";
    public static final String DELIVERY_ACCOUNTS_CONFIRM_VERSION = "application/vnd.ykx.delivery_accounts-v1+json";
    public static final String DELIVERY_ACCOUNTS_CANCEL_VERSION = "application/vnd.ykx.delivery_accounts-v1+json";
    public static final String DELIVERY_ACCOUNTS_FIND_PAGE_VERSION =   "application/vnd.ykx.delivery_accounts-v1+json";

    /**
     * PRE_RECEIPT_SAVE_VERSION and PRE_RECEIPT_SAVE_VERSION_V2 both pair with the single
     * PRE_RECEIPT_SAVE_URL path, so only the media type tells the two apart.
     */
    public static final String PRE_RECEIPT_SAVE_VERSION =   "application/vnd.ykx.pre_receipt-v1+json";
    public static final String PRE_RECEIPT_SAVE_VERSION_V2 =   "application/vnd.ykx.pre_receipt-v2+json";
    public static final String PRE_RECEIPT_UPDATE_VERSION =   "application/vnd.ykx.pre_receipt-v1+json";
    public static final String PRE_RECEIPT_CONFIRM_VERSION =   "application/vnd.ykx.pre_receipt-v1+json";
    public static final String PRE_RECEIPT_FIND_VERSION =   "application/vnd.ykx.pre_receipt-v1+json";
    public static final String PRE_RECEIPT_FIND_PAGE_VERSION =   "application/vnd.ykx.pre_receipt-v1+json";
    public static final String PRE_RECEIPT_DELETE_VERSION =   "application/vnd.ykx.pre_receipt-v1+json";
    /**
     * The count-balance URL ends in count_balance/%s and takes exactly one value.
     */
    public static final String PRE_RECEIPT_COUNT_BALANCE_VERSION =   "application/vnd.ykx.pre_receipt-v1+json";

    /**
     * Inner pre-receipts use their own inner_pre_receipt token and their own
     * /app/inner_pre_receipt paths, separate from the plain pre_receipt constants.
     */
    public static final String INNER_PRE_RECEIPT_SAVE_VERSION =   "application/vnd.ykx.inner_pre_receipt-v1+json";
    public static final String INNER_PRE_RECEIPT_UPDATE_VERSION =   "application/vnd.ykx.inner_pre_receipt-v1+json";
    public static final String INNER_PRE_RECEIPT_CONFIRM_VERSION =   "application/vnd.ykx.inner_pre_receipt-v1+json";
    public static final String INNER_PRE_RECEIPT_FIND_VERSION =   "application/vnd.ykx.inner_pre_receipt-v1+json";
    public static final String INNER_PRE_RECEIPT_FIND_PAGE_VERSION =   "application/vnd.ykx.inner_pre_receipt-v1+json";
    public static final String INNER_PRE_RECEIPT_DELETE_VERSION =   "application/vnd.ykx.inner_pre_receipt-v1+json";

    /**
     * Seven order-placing constants share one token. The three sub-list URLs each put a %s before
     * goods_dtl, pre_receipt or order.
     */
    public static final String ORDER_PLACING_SAVE_VERSION =   "application/vnd.ykx.order_placing-v1+json";
    public static final String ORDER_PLACING_UPDATE_VERSION =   "application/vnd.ykx.order_placing-v1+json";
    public static final String ORDER_PLACING_FIND_VERSION =   "application/vnd.ykx.order_placing-v1+json";
    public static final String ORDER_PLACING_FIND_PAGE_VERSION =   "application/vnd.ykx.order_placing-v1+json";
    public static final String ORDER_PLACING_GOODS_DETAIL_FIND_PAGE_VERSION =   "application/vnd.ykx.order_placing-v1+json";
    public static final String ORDER_PLACING_PRE_RECEIPT_FIND_PAGE_VERSION =   "application/vnd.ykx.order_placing-v1+json";
    public static final String ORDER_PLACING_ORDER_FIND_PAGE_VERSION =   "application/vnd.ykx.order_placing-v1+json";

    /**
     * Save, confirm and cancel each pair with a URL that takes one trailing %s. The cancel path
     * segment is cancel_account, not cancel.
     */
    public static final String HAND_OVER_ACCOUNTS_SAVE_VERSION = "application/vnd.ykx.hand_over_accounts-v1+json";
    public static final String HAND_OVER_ACCOUNTS_CONFIRM_VERSION = "application/vnd.ykx.hand_over_accounts-v1+json";
    public static final String HAND_OVER_ACCOUNTS_CANCEL_VERSION = "application/vnd.ykx.hand_over_accounts-v1+json";
    public static final String HAND_OVER_ACCOUNTS_FIND_PAGE_VERSION =   "application/vnd.ykx.hand_over_accounts-v1+json";
    /**
     * One enterprise_user string covers authentication, status changes, reinvite, delete,
     * save-and-invite, paging, update, single lookup and the client-id update.
     */
    public static final String AUTHENTICATE_VERSION =   "application/vnd.ykx.enterprise_user-v1+json";
    public static final String ENTERPRISE_USER_UPDATE_STATUS_VERSION =   "application/vnd.ykx.enterprise_user-v1+json";
    public static final String ENTERPRISE_USER_REINVITE_VERSION =   "application/vnd.ykx.enterprise_user-v1+json";
    public static final String ENTERPRISE_USER_DELETE_VERSION =   "application/vnd.ykx.enterprise_user-v1+json";
    public static final String ENTERPRISE_USER_SAVE_AND_INVITE_VERSION =   "application/vnd.ykx.enterprise_user-v1+json";
    public static final String ENTERPRISE_USER_FIND_PAGE_VERSION =   "application/vnd.ykx.enterprise_user-v1+json";
    public static final String ENTERPRISE_USER_UPDATE_VERSION =   "application/vnd.ykx.enterprise_user-v1+json";
    public static final String ENTERPRISE_USER_FIND_VERSION =   "application/vnd.ykx.enterprise_user-v1+json";
    public static final String UPDATE_GETUI_CLIENT_ID_VERSION =   "application/vnd.ykx.enterprise_user-v1+json";

    /**
     * Find and update share a token, and their URLs are the same /app/enterprise/%s string.
     */
    public static final String ENTERPRISE_FIND_VERSION =   "application/vnd.ykx.enterprise-v1+json";
    public static final String ENTERPRISE_UPDATE_VERSION =   "application/vnd.ykx.enterprise-v1+json";

    public static final String DEPARTMENT_FIND_LIST_VERSION =   "application/vnd.ykx.department-v1+json";

    /**
     * Area list and tree path share a token. Their URLs are /app/area and /app/area/tree_path,
     * neither with a placeholder.
     */
    public static final String AREA_FIND_LIST_VERSION =   "application/vnd.ykx.area-v1+json";
    public static final String AREA_FIND_TREE_PATH_VERSION = "application/vnd.ykx.area-v1+json";

    /**
     * Order queries continue with the order-v1 string: price history, detail pages, receivables,
     * listing and delete.
     */
    public static final String HISTORY_PRICE_FIND_PAGE_VERSION =   "application/vnd.ykx.order-v1+json";
    public static final String MIN_HISTORY_PRICE_FIND_VERSION =   "application/vnd.ykx.order-v1+json";
    public static final String ORDER_DETAIL_FIND_PAGE_VERSION =   "application/vnd.ykx.order-v1+json";
    public static final String RECEIVABLE_MONEY_FIND_PAGE_VERSION =   "application/vnd.ykx.order-v1+json";
    public static final String OWE_ORDER_RECEIVABLE_FIND_PAGE_VERSION =   "application/vnd.ykx.order-v1+json";
    /**
     * Despite the _V1 suffix, this constant holds the order-v2 string, while
     * ORDER_CAN_TRUCKSALE_UPDATE_VERSION holds order-v1. The two matching URL fields have
     * identical paths, so only the media type differs.
     */
    public static final String ORDER_CAN_TRUCKSALE_UPDATE_VERSION_V1 = "application/vnd.ykx.order-v2+json";
    public static final String ORDER_FIND_PAGE_VERSION =   "application/vnd.ykx.order-v1+json";
    public static final String ORDER_DELETE_VERSION =   "application/vnd.ykx.order-v1+json";

    /**
     * From here on, URL fields are non-final so the constructor can replace them. Each initializer
     * is evaluated once, when the class initializes, against the SCHEME_AUTHORITY of that moment.
     * Reading a field before any constructor call therefore yields the default base.
     */
    public static String HAND_OVER_ACCOUNTS_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/hand_over_accounts";
    /**
     * A %s marks a spot to fill in java.util.Formatter style. These hand-over paths place the
     * single %s after the action segment.
     */
    public static String HAND_OVER_ACCOUNTS_SAVE_URL =   SCHEME_AUTHORITY + "/app/hand_over_accounts/save/%s";
    public static String HAND_OVER_ACCOUNTS_CONFIRM_URL =   SCHEME_AUTHORITY + "/app/hand_over_accounts/confirm/%s";
    public static String HAND_OVER_ACCOUNTS_CANCEL_URL =   SCHEME_AUTHORITY + "/app/hand_over_accounts/cancel_account/%s";

    /**
     * Fixed path with no placeholder, and paired with AUTHENTICATE_VERSION.
     */
    public static String AUTHENTICATE_URL = SCHEME_AUTHORITY + "/app/enterprise_user/authenticate";

    /**
     * Two %s placeholders, filled in order. The first follows /enterprise_user/ and the second
     * follows /status/, so swapping the arguments sends the status where the id belongs.
     */
    public static String ENTERPRISE_USER_UPDATE_STATUS_URL = SCHEME_AUTHORITY + "/app/enterprise_user/%s/status/%s";
    public static String ENTERPRISE_USER_REINVITE_URL = SCHEME_AUTHORITY + "/app/enterprise_user/%s/reinvite";
    /**
     * The delete, update and single-find URLs for enterprise users are the same string, so the
     * path alone does not distinguish these three operations.
     */
    public static String ENTERPRISE_USER_DELETE_URL = SCHEME_AUTHORITY + "/app/enterprise_user/%s";
    /**
     * Save-and-invite and find-page share the plain /app/enterprise_user path.
     */
    public static String ENTERPRISE_USER_SAVE_AND_INVITE_URL = SCHEME_AUTHORITY + "/app/enterprise_user";
    public static String ENTERPRISE_USER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/enterprise_user";
    public static String ENTERPRISE_USER_UPDATE_URL =   SCHEME_AUTHORITY + "/app/enterprise_user/%s";
    public static String ENTERPRISE_USER_FIND_URL =   SCHEME_AUTHORITY + "/app/enterprise_user/%s";
    /**
     * A single %s at the end of the path, after getui_client_id.
     */
    public static String UPDATE_GETUI_CLIENT_ID_URL = SCHEME_AUTHORITY + "/app/enterprise_user/getui_client_id/%s";

    /**
     * The find and update URLs are the same string, each with one %s id.
     */
    public static String ENTERPRISE_FIND_URL =   SCHEME_AUTHORITY + "/app/enterprise/%s";
    public static String ENTERPRISE_UPDATE_URL =   SCHEME_AUTHORITY + "/app/enterprise/%s";

    /**
     * A fixed list path with no placeholder.
     */
    public static String DEPARTMENT_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/department";

    /**
     * Area list and tree path have no placeholders, so they are used as-is.
     */
    public static String AREA_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/area";
    public static String AREA_FIND_TREE_PATH_URL = SCHEME_AUTHORITY + "/app/area/tree_path";


    /**
     * Non-final like the other URLs and rebuilt by the constructor. Its media type, SYNC_VERSION,
     * is a final literal beside it.
     */
    public static String SYNC_URL =   SCHEME_AUTHORITY + "/app/sync";
    public static final String SYNC_VERSION =   "application/vnd.ykx.sync-v1+json";

    /**
     * All customer operations hold the customer-v1 string, except ROUTE_FIND_PAGE_VERSION_V2. The
     * route URL is a child of /app/customer, which is why the route types use the customer token.
     */
    public static final String CUSTOMER_FIND_PAGE_BY_VISIT_VERSION =   "application/vnd.ykx.customer-v1+json";
    public static final String ROUTE_FIND_PAGE_VERSION =   "application/vnd.ykx.customer-v1+json";
    public static final String ROUTE_FIND_PAGE_VERSION_V2 =   "application/vnd.ykx.customer-v2+json";
    public static final String CUSTOMER_FIND_PAGE_VERSION =   "application/vnd.ykx.customer-v1+json";
    public static final String CUSTOMER_UPDATE_STATUS_VERSION =   "application/vnd.ykx.customer-v1+json";
    public static final String CUSTOMER_DELETE_VERSION =   "application/vnd.ykx.customer-v1+json";
    public static final String LOAD_CUSTOMER_NAME_SAME_VERSION =   "application/vnd.ykx.customer-v1+json";

    /**
     * Eight goods constants share one string, including MOVE_GOODS_FIND_PAGE_VERSION, whose URL
     * /app/goods/require sits under the goods paths rather than /app/move.
     */
    public static final String GOODS_FIND_PAGE_FOR_DELIVERY_VERSION =   "application/vnd.ykx.goods-v1+json";
    public static final String GOODS_AVAILABLEQTY_FIND_VERSION =   "application/vnd.ykx.goods-v1+json";
    public static final String GOODS_FIND_PAGE_FOR_PURCHASE_VERSION =   "application/vnd.ykx.goods-v1+json";
    public static final String MOVE_GOODS_FIND_PAGE_VERSION =   "application/vnd.ykx.goods-v1+json";
    public static final String GOODS_FIND_PAGE_VERSION =   "application/vnd.ykx.goods-v1+json";
    public static final String GOODS_ORDER_INFO_VERSION =   "application/vnd.ykx.goods-v1+json";
    public static final String GOODS_BRAND_FACTORY_FIND_LIST_VERSION =   "application/vnd.ykx.goods-v1+json";
    public static final String GOODS_DELETE_VERSION =   "application/vnd.ykx.goods-v1+json";

    /**
     * Customer-visit paging shares its token with the other customer-visit constants further down.
     * The three inspection-image constants share the inspection_image token.
     */
    public static final String CUSTOMER_VISIT_FIND_PAGE_VERSION =   "application/vnd.ykx.customer_visit-v1+json";
    public static final String INSPECTION_IMAGE_DETAIL_FIND_PAGE_VERSION =   "application/vnd.ykx.inspection_image-v1+json";
    public static final String INSPECTION_IMAGE_FIND_PAGE_VERSION =   "application/vnd.ykx.inspection_image-v1+json";
    public static final String INSPECTION_IMAGE_FIND_VERSION =   "application/vnd.ykx.inspection_image-v1+json";

    /**
     * Seven check-stock constants share one string. Their URLs follow the same find, page,
     * detail-list, save, update, approve and delete layout as purchase and move.
     */
    public static final String CHECK_STOCK_APPROVE_VERSION =   "application/vnd.ykx.check_stock-v1+json";
    public static final String CHECK_STOCK_DELETE_VERSION =   "application/vnd.ykx.check_stock-v1+json";
    public static final String CHECK_STOCK_FIND_PAGE_VERSION =   "application/vnd.ykx.check_stock-v1+json";
    public static final String CHECK_STOCK_DTL_FIND_LIST_VERSION =   "application/vnd.ykx.check_stock-v1+json";
    public static final String CHECK_STOCK_FIND_VERSION = "application/vnd.ykx.check_stock-v1+json";
    public static final String CHECK_STOCK_SAVE_VERSION =   "application/vnd.ykx.check_stock-v1+json";
    public static final String CHECK_STOCK_UPDATE_VERSION = "application/vnd.ykx.check_stock-v1+json";

    public static final String CUSTOMER_VISIT_DTL_FIND_LIST_VERSION =   "application/vnd.ykx.customer_visit-v1+json";
    public static final String CUSTOMER_VISIT_UPDATE_VERSION =   "application/vnd.ykx.customer_visit-v1+json";
    public static final String CUSTOMER_VISIT_FIND_VERSION =   "application/vnd.ykx.customer_visit-v1+json";
    public static final String CUSTOMER_VISIT_SAVE_VERSION =   "application/vnd.ykx.customer_visit-v1+json";

    /**
     * Save-or-update and paging share a token, and their URLs are the same string.
     */
    public static final String GOODS_NEGOTIATED_PRICE_SAVE_OR_UPDATE_VERSION =   "application/vnd.ykx.goods_negotiated_price-v1+json";
    public static final String GOODS_NEGOTIATED_PRICE_FIND_PAGE_VERSION =   "application/vnd.ykx.goods_negotiated_price-v1+json";

    /**
     * A second order-v2 holder besides ORDER_CAN_TRUCKSALE_UPDATE_VERSION_V1. Its URL lies under
     * /app/order even though the name begins with GOODS.
     */
    public static final String GOODS_RECENT_PRICE_FIND_LIST_VERSION =   "application/vnd.ykx.order-v2+json";

    public static final String ORDER_FIND_VERSION =   "application/vnd.ykx.order-v1+json";

    /**
     * Unlike the other version constants, this one is not final, so any code can reassign it. The
     * constructor never touches it, and because it is not a compile-time constant, readers see its
     * current value at run time.
     */
    public static String RECEIPT_FIND_PAGE_VERSION =   "application/vnd.ykx.receipt-v1+json";
    public static final String RECEIPT_TYPE_FIND_PAGE_VERSION =   "application/vnd.ykx.receipt-v1+json";

    /**
     * Seven move constants share one token. The move-goods lookup uses the goods token and a goods
     * path instead.
     */
    public static final String MOVE_CONFIRM_VERSION = "application/vnd.ykx.move-v1+json";
    public static final String MOVE_DELETE_VERSION = "application/vnd.ykx.move-v1+json";
    public static final String MOVE_UPDATE_VERSION = "application/vnd.ykx.move-v1+json";
    public static final String MOVE_SAVE_VERSION = "application/vnd.ykx.move-v1+json";
    public static final String MOVE_FIND_VERSION = "application/vnd.ykx.move-v1+json";
    public static final String MOVE_FIND_PAGE_VERSION = "application/vnd.ykx.move-v1+json";
    public static final String MOVE_DTL_FIND_LIST_VERSION = "application/vnd.ykx.move-v1+json";

    /**
     * The token is written in camel case, mapLocation, and the URL paths match that spelling.
     * CHECK_TODAY_SIGN_VERSION shares it, and its URL puts the %s before /checkSign.
     */
    public static final String MAPLOCATION_FIND_PAGE_VERSION = "application/vnd.ykx.mapLocation-v1+json";
    public static final String MAPLOCATION_UPDATE_VERSION = "application/vnd.ykx.mapLocation-v1+json";
    public static final String CHECK_TODAY_SIGN_VERSION = "application/vnd.ykx.mapLocation-v1+json";


    /**
     * GOODS_AVAILABLE_PERIOD_STOCK and GOODS_STOCK_AVAILABLE_PERIOD are distinct constants. Their
     * URLs are /goods_stock/available_period and /goods_stock/goods_stock_available_period
     * respectively.
     */
    public static final String GOODS_STOCK_FIND_PAGE_VERSION = "application/vnd.ykx.goods_stock-v1+json";
    public static final String GOODS_AVAILABLE_PERIOD_STOCK_FIND_PAGE_VERSION = "application/vnd.ykx.goods_stock-v1+json";
    public static final String GOODS_STOCK_AVAILABLE_PERIOD_FIND_PAGE_VERSION = "application/vnd.ykx.goods_stock-v1+json";
    public static final String GOODS_STOCK_CORRECTSTOCK_VERSION = "application/vnd.ykx.goods_stock-v1+json";

    /**
     * The v2 stock types pair with the same GOODS_STOCK_FIND_PAGE_URL and
     * GOODS_STOCK_CORRECTSTOCK_URL paths as their v1 counterparts.
     */
    public static final String GOODS_STOCK_FIND_PAGE_VERSION_V2 = "application/vnd.ykx.goods_stock-v2+json";
    public static final String GOODS_STOCK_CORRECTSTOCK_VERSION_V2   =   "application/vnd.ykx.goods_stock-v2+json";

    /**
     * The matching URL takes one %s after /image/biz/.
     */
    public static final String IMAGE_FIND_BY_BIZID_VERSION =   "application/vnd.ykx.image-v1+json";

    /**
     * The two payment-channel receipt types, receipt creation, the boss variant, confirm and find
     * all hold the receipt-v1 string, as do the receipt paging and type paging constants declared
     * earlier.
     */
    public static final String ALIPAY_RECEIPT_VERSION =   "application/vnd.ykx.receipt-v1+json";
    public static final String WECHATPAY_RECEIPT_VERSION =   "application/vnd.ykx.receipt-v1+json";
    public static final String RECEIPT_VERSION =   "application/vnd.ykx.receipt-v1+json";
    public static final String RECEIPT_FOR_BOSS_VERSION =   "application/vnd.ykx.receipt-v1+json";
    public static final String RECEIPT_CONFIRM_VERSION =   "application/vnd.ykx.receipt-v1+json";
    public static final String RECEIPT_FIND_VERSION =   "application/vnd.ykx.receipt-v1+json";

    /**
     * Announce-message read-marking and paging use the message token. Their URLs are under
     * /app/announce_message.
     */
    public static final String ANNOUNCE_MESSAGE_UPDATE_READ_VERSION =   "application/vnd.ykx.message-v1+json";
    public static final String ANNOUNCE_MESSAGE_FIND_PAGE_VERSION =   "application/vnd.ykx.message-v1+json";

    /**
     * Notice and enterprise-notice constants share one token. The enterprise URLs insert
     * /enterprise before the optional %s.
     */
    public static final String NOTICE_FIND_VERSION =   "application/vnd.ykx.notice-v1+json";
    public static final String NOTICE_FIND_PAGE_VERSION =   "application/vnd.ykx.notice-v1+json";
    public static final String NOTICE_ENTERPRISE_FIND_VERSION =   "application/vnd.ykx.notice-v1+json";
    public static final String NOTICE_ENTERPRISE_FIND_PAGE_VERSION =   "application/vnd.ykx.notice-v1+json";

    /**
     * Eight borrowing constants share one string. BORROWING_IN_FIND_PAGE_URL is a fixed path,
     * while the find, list, update, delete and confirm URLs each take one %s.
     */
    public static final String BORROWING_FIND_VERSION =   "application/vnd.ykx.borrowing-v1+json";
    public static final String BORROWING_FIND_PAGE_VERSION =   "application/vnd.ykx.borrowing-v1+json";
    public static final String BORROWING_FIND_LIST_VERSION =   "application/vnd.ykx.borrowing-v1+json";
    public static final String BORROWING_IN_FIND_PAGE_VERSION =   "application/vnd.ykx.borrowing-v1+json";
    public static final String BORROWING_SAVE_VERSION =   "application/vnd.ykx.borrowing-v1+json";
    public static final String BORROWING_UPDATE_VERSION =   "application/vnd.ykx.borrowing-v1+json";
    public static final String BORROWING_DELETE_VERSION =   "application/vnd.ykx.borrowing-v1+json";
    public static final String BORROWING_CONFIRM_VERSION =   "application/vnd.ykx.borrowing-v1+json";

    /**
     * Plain fees and inner fees all hold fee-v1. On the URL side, inner-fee paths insert an
     * inner_fee segment after /app/fee, and that segment is the only thing separating them from
     * plain fee paths.
     */
    public static final String FEE_FIND_PAGE_VERSION =   "application/vnd.ykx.fee-v1+json";
    public static final String FEE_COUNT_VERSION = "application/vnd.ykx.fee-v1+json";
    public static final String FEE_FIND_VERSION =   "application/vnd.ykx.fee-v1+json";
    public static final String FEE_UPDATE_STATUS_VERSION =   "application/vnd.ykx.fee-v1+json";
    public static final String FEE_UPDATE_VERSION =   "application/vnd.ykx.fee-v1+json";
    public static final String FEE_SAVE_VERSION =   "application/vnd.ykx.fee-v1+json";
    public static final String FEE_CONFIRM_VERSION = "application/vnd.ykx.fee-v1+json";
    public static final String INNER_FEE_APPROVE_VERSION =   "application/vnd.ykx.fee-v1+json";
    public static final String INNER_FEE_FIND_PAGE_VERSION =   "application/vnd.ykx.fee-v1+json";
    public static final String INNER_FEE_FIND_VERSION = "application/vnd.ykx.fee-v1+json";
    public static final String INNER_FEE_CONFIRM_VERSION =   "application/vnd.ykx.fee-v1+json";
    public static final String INNER_FEE_DELETE_VERSION = "application/vnd.ykx.fee-v1+json";
    public static final String INNER_FEE_SAVE_VERSION =   "application/vnd.ykx.fee-v1+json";
    public static final String INNER_FEE_UPDATE_VERSION = "application/vnd.ykx.fee-v1+json";
    public static final String FEE_DELETE_VERSION = "application/vnd.ykx.fee-v1+json";

    /**
     * Fee and inner-fee categories share the fee_category token. The inner variant's URL appends
     * /inner_fee to the category path.
     */
    public static final String FEE_CATEGORY_FIND_LIST_VERSION =   "application/vnd.ykx.fee_category-v1+json";

    public static final String INNER_FEE_CATEGORY_FIND_LIST_VERSION =   "application/vnd.ykx.fee_category-v1+json";

    /**
     * Eight owe-order-receive constants share one token. The APPROVED URL uses the path segment
     * approve, placed before its %s.
     */
    public static final String OWE_ORDER_RECEIVE_DELETE_VERSION = "application/vnd.ykx.owe_order_receive-v1+json";
    public static final String OWE_ORDER_RECEIVE_CONFIRM_VERSION = "application/vnd.ykx.owe_order_receive-v1+json";
    public static final String OWE_ORDER_RECEIVE_APPROVED_VERSION = "application/vnd.ykx.owe_order_receive-v1+json";
    public static final String OWE_ORDER_RECEIVE_UPDATE_VERSION = "application/vnd.ykx.owe_order_receive-v1+json";
    public static final String OWE_ORDER_RECEIVE_SAVE_VERSION =   "application/vnd.ykx.owe_order_receive-v1+json";
    public static final String OWE_ORDER_RECEIVE_ORDER_FIND_LIST_VERSION =   "application/vnd.ykx.owe_order_receive-v1+json";
    public static final String OWE_ORDER_RECEIVE_FIND_PAGE_VERSION =   "application/vnd.ykx.owe_order_receive-v1+json";
    public static final String OWE_ORDER_RECEIVE_FIND_VERSION =   "application/vnd.ykx.owe_order_receive-v1+json";

    /**
     * Holds the same string as ACCOUNT_BALANCE_FIND_PAGE_VERSION and pairs with the /accounts
     * child path.
     */
    public static final String ACCOUNT_FIND_PAGE_VERSION =   "application/vnd.ykx.account_balance-v1+json";

    /**
     * The first two order URLs here are fixed paths. Most order URLs after them either take a
     * trailing %s id or name a fixed query such as receivable_money.
     */
    public static String GET_SIGNED_DIFFERENCE_ORDER_URL = SCHEME_AUTHORITY + "/app/order/get_signed_difference_order";
    public static String ORDER_BACK_WAREHOUSE_URL = SCHEME_AUTHORITY + "/app/order/order_back_warehouse";
    /**
     * ORDER_FIND_URL and ORDER_DELETE_URL are the same string, one %s at the end.
     */
    public static String ORDER_FIND_URL =   SCHEME_AUTHORITY + "/app/order/%s";
    public static String ORDER_PLACING_SAVE_URL = SCHEME_AUTHORITY + "/app/order_placing";
    public static String ORDER_PLACING_UPDATE_URL = SCHEME_AUTHORITY + "/app/order_placing/%s";
    public static String ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/order";
    /**
     * The %s sits mid-path, between /order/ and /order_dtl, so the id must be formatted in rather
     * than appended.
     */
    public static String ORDER_DETAIL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/order/%s/order_dtl";
    public static String RECEIVABLE_MONEY_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/order/receivable_money";
    public static String COUNT_RECEIVABLE_MONEY_URL =   SCHEME_AUTHORITY + "/app/order/count_receivable_money";
    public static String HISTORY_PRICE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/order/goods_history_price";
    public static String MIN_HISTORY_PRICE_FIND_URL =   SCHEME_AUTHORITY + "/app/order/goods_min_history_price";
    public static String GOODS_RECENT_PRICE_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/order/goods_recent_price";
    public static String OWE_ORDER_RECEIVABLE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/order/owe_order_receivable";
    public static String ORDER_DELETE_URL =   SCHEME_AUTHORITY + "/app/order/%s";
    /**
     * Approve, settle, deliver, sign, ship update and roll back all put the action segment before
     * a single trailing %s id.
     */
    public static String ORDER_UPDATE_APPROVE_ORDER_URL =   SCHEME_AUTHORITY + "/app/order/update_approve_order/%s";
    public static String ORDER_SETTLE_URL =   SCHEME_AUTHORITY + "/app/order/settle/%s";
    public static String ORDER_DELIVER_URL =   SCHEME_AUTHORITY + "/app/order/deliver/%s";
    public static String ORDER_SIGN_URL =   SCHEME_AUTHORITY + "/app/order/sign/%s";
    public static String ORDER_UPDATE_SHIP_ORDER_URL =   SCHEME_AUTHORITY + "/app/order/update_ship_order/%s";
    public static String ORDER_ROLL_BACK_URL =   SCHEME_AUTHORITY + "/app/order/roll_back/%s";
    public static String RECEIPT_FIND_URL =   SCHEME_AUTHORITY + "/app/receipt/%s";
    public static String RECEIPT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/receipt";
    public static String FEE_CATEGORY_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/fee_category";
    public static String FEE_FIND_URL =   SCHEME_AUTHORITY + "/app/fee/%s";

    /**
     * ORDER_CAN_TRUCKSALE_UPDATE_URL and ORDER_CAN_TRUCKSALE_UPDATE_URL_V1 are identical paths
     * with the %s before canTruckSaleUpdate. They are meant to be told apart by their VERSION
     * constants.
     */
    public static String ORDER_CAN_TRUCKSALE_UPDATE_URL =   SCHEME_AUTHORITY + "/app/order/%s/canTruckSaleUpdate";
    public static String ORDER_CAN_TRUCKSALE_UPDATE_URL_V1 =   SCHEME_AUTHORITY + "/app/order/%s/canTruckSaleUpdate";
    public static String ORDER_CAN_TRUCKSALE_DELETE_URL =   SCHEME_AUTHORITY + "/app/order/%s/canTruckSaleDelete";

    /**
     * FEE_FIND_PAGE_URL and FEE_SAVE_URL share the bare /app/fee path.
     */
    public static String FEE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/fee";
    public static String FEE_COUNT_URL =   SCHEME_AUTHORITY + "/app/fee/count";
    public static String FEE_SAVE_URL =   SCHEME_AUTHORITY + "/app/fee";
    public static String FEE_UPDATE_URL =   SCHEME_AUTHORITY + "/app/fee/%s";
    /**
     * Takes two %s values in order: the fee id after /fee/, then the status after /status/.
     */
    public static String FEE_UPDATE_STATUS_URL =   SCHEME_AUTHORITY + "/app/fee/%s/status/%s";
    public static String FEE_CONFIRM_URL =   SCHEME_AUTHORITY + "/app/fee/confirm/%s";
    public static String FEE_DELETE_URL =   SCHEME_AUTHORITY + "/app/fee/%s";
    /**
     * Receipt type paging, receipt creation and the boss variant are fixed paths. Confirm takes
     * one %s id.
     */
    public static String RECEIPT_TYPE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/receipt/type";
    public static String RECEIPT_URL =   SCHEME_AUTHORITY + "/app/receipt";
    public static String RECEIPT_FOR_BOSS_URL =   SCHEME_AUTHORITY + "/app/receipt/boss";
    public static String RECEIPT_CONFIRM_URL =   SCHEME_AUTHORITY + "/app/receipt/confirm/%s";
    /**
     * The two payment-channel receipt URLs are fixed children of /app/receipt with no
     * placeholders.
     */
    public static String ALIPAY_RECEIPT_URL =   SCHEME_AUTHORITY + "/app/receipt/alipay_receipt";
    public static String WECHATPAY_RECEIPT_URL =   SCHEME_AUTHORITY + "/app/receipt/wechatpay_receipt";


    public static String ANNOUNCE_MESSAGE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/announce_message";
    /**
     * These two notice pages live under /mgmt, end in .jhtml and have no VERSION constant. The
     * disclaimer URL below, though under /app, also has none.
     */
    public static String NOTICE_EXIST_URL =   SCHEME_AUTHORITY + "/mgmt/notice/notice_exist.jhtml";
    public static String DELETE_NOTICE_URL =   SCHEME_AUTHORITY + "/mgmt/notice/delete_notice.jhtml";
    public static String DISCLAIMER_URL =   SCHEME_AUTHORITY + "/app/disclaimer/clause";
    /**
     * One %s placed before /read.
     */
    public static String ANNOUNCE_MESSAGE_UPDATE_READ_URL =   SCHEME_AUTHORITY + "/app/announce_message/%s/read";

    /**
     * Supplier find, update and delete share the /app/supplier/%s string. Page and save share
     * /app/supplier.
     */
    public static String SUPPLIER_FIND_URL =   SCHEME_AUTHORITY + "/app/supplier/%s";
    public static String SUPPLIER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/supplier";
    public static String SUPPLIER_SAVE_URL =   SCHEME_AUTHORITY + "/app/supplier";
    public static String SUPPLIER_UPDATE_URL =   SCHEME_AUTHORITY + "/app/supplier/%s";
    public static String SUPPLIER_DELETE_URL =   SCHEME_AUTHORITY + "/app/supplier/%s";

    /**
     * Purchase URLs follow the same layout as move and check-stock: an id path, a page path, a
     * detail list with %s before purchase_dtl, and approve and confirm with the action before the
     * id.
     */
    public static String PURCHASE_FIND_URL =   SCHEME_AUTHORITY + "/app/purchase/%s";
    public static String PURCHASE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/purchase";
    public static String PURCHASE_DTL_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/purchase/%s/purchase_dtl";
    public static String PURCHASE_SAVE_URL =   SCHEME_AUTHORITY + "/app/purchase";
    public static String PURCHASE_UPDATE_URL =   SCHEME_AUTHORITY + "/app/purchase/%s";
    public static String PURCHASE_APPROVE_URL =   SCHEME_AUTHORITY + "/app/purchase/approve/%s";
    public static String PURCHASE_DELETE_URL =   SCHEME_AUTHORITY + "/app/purchase/%s";
    public static String PURCHASE_CONFIRM_URL =   SCHEME_AUTHORITY + "/app/purchase/confirm/%s";

    /**
     * One %s at the end, after /app/app/version/.
     */
    public static String APP_CHECK_VERSION_URL =   SCHEME_AUTHORITY + "/app/app/version/%s";

    /**
     * Find, update and delete share /app/pre_receipt/%s. Confirm and count-balance put their
     * action segment before the id.
     */
    public static String PRE_RECEIPT_FIND_URL =   SCHEME_AUTHORITY + "/app/pre_receipt/%s";
    public static String PRE_RECEIPT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/pre_receipt";
    public static String PRE_RECEIPT_SAVE_URL =   SCHEME_AUTHORITY + "/app/pre_receipt";
    public static String PRE_RECEIPT_UPDATE_URL =   SCHEME_AUTHORITY + "/app/pre_receipt/%s";
    public static String PRE_RECEIPT_DELETE_URL =   SCHEME_AUTHORITY + "/app/pre_receipt/%s";
    public static String PRE_RECEIPT_CONFIRM_URL =   SCHEME_AUTHORITY + "/app/pre_receipt/confirm/%s";
    public static String PRE_RECEIPT_COUNT_BALANCE_URL =   SCHEME_AUTHORITY + "/app/pre_receipt/count_balance/%s";


    /**
     * Delivery and purchase goods lookups are fixed paths. Available quantity and order info each
     * take a single trailing %s.
     */
    public static String GOODS_FIND_PAGE_FOR_DELIVERY_URL = SCHEME_AUTHORITY + "/app/goods/deliveryGoodsOrder";
    public static String GOODS_AVAILABLEQTY_FIND_URL = SCHEME_AUTHORITY + "/app/goods/available_qty/%s";
    public static String GOODS_FIND_PAGE_FOR_PURCHASE_URL = SCHEME_AUTHORITY + "/app/goods/purchase";
    /**
     * A move-goods lookup that lives under the goods paths, at /app/goods/require, while the move
     * documents themselves live under /app/move.
     */
    public static String MOVE_GOODS_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/goods/require";
    public static String GOODS_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/goods";
    public static String GOODS_DELETE_URL = SCHEME_AUTHORITY + "/app/goods/%s";
    public static String GOODS_ORDER_INFO_URL = SCHEME_AUTHORITY + "/app/goods/goods_order_info/%s";
    public static String GOODS_BRAND_FACTORY_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/goods/goods_brand/factory";

    /**
     * CUSTOMER_DELETE_URL and CUSTOMER_UPDATE_STATUS_URL are the same string, and the status URL
     * carries no status placeholder. This differs from the enterprise-user and fee status URLs,
     * which take two values.
     */
    public static String CUSTOMER_DELETE_URL = SCHEME_AUTHORITY + "/app/customer/%s";
    public static String CUSTOMER_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/customer";
    public static String CUSTOMER_FIND_PAGE_BY_VISIT_URL = SCHEME_AUTHORITY + "/app/customer/customer_visit";
    public static String CUSTOMER_UPDATE_STATUS_URL = SCHEME_AUTHORITY + "/app/customer/%s";
    public static String ROUTE_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/customer/route";
    public static String LOAD_CUSTOMER_NAME_SAME_URL = SCHEME_AUTHORITY + "/app/customer/find_name_same";

    /**
     * Move URLs: find, update and delete share /app/move/%s, the detail list puts %s before
     * move_dtl, and confirm puts the action first.
     */
    public static String MOVE_FIND_URL =   SCHEME_AUTHORITY + "/app/move/%s";
    public static String MOVE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/move";
    public static String MOVE_DTL_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/move/%s/move_dtl";
    public static String MOVE_SAVE_URL =   SCHEME_AUTHORITY + "/app/move";
    public static String MOVE_UPDATE_URL =   SCHEME_AUTHORITY + "/app/move/%s";
    public static String MOVE_DELETE_URL =   SCHEME_AUTHORITY + "/app/move/%s";
    public static String MOVE_CONFIRM_URL =   SCHEME_AUTHORITY + "/app/move/confirm/%s";

    /**
     * Four goods-stock URLs. Only correctStock takes a %s, and the two available-period paths
     * differ as noted for their VERSION constants.
     */
    public static String GOODS_STOCK_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/goods_stock";
    public static String GOODS_AVAILABLE_PERIOD_STOCK_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/goods_stock/available_period";
    public static String GOODS_STOCK_CORRECTSTOCK_URL = SCHEME_AUTHORITY + "/app/goods_stock/correctStock/%s";
    public static String GOODS_STOCK_AVAILABLE_PERIOD_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/goods_stock/goods_stock_available_period";
    public static String IMAGE_FIND_BY_BIZID_URL = SCHEME_AUTHORITY + "/app/image/biz/%s";
    public static String ACCOUNT_BALANCE_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/account_balance";

    /**
     * The customer-visit find and update URLs are the same /app/customer_visit/%s string. The
     * detail list puts %s before customer_visit_dtl.
     */
    public static String CUSTOMER_VISIT_FIND_URL =   SCHEME_AUTHORITY + "/app/customer_visit/%s";
    public static String CUSTOMER_VISIT_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/customer_visit";
    public static String CUSTOMER_VISIT_DTL_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/customer_visit/%s/customer_visit_dtl";
    public static String CUSTOMER_VISIT_SAVE_URL = SCHEME_AUTHORITY + "/app/customer_visit";
    public static String CUSTOMER_VISIT_UPDATE_URL = SCHEME_AUTHORITY + "/app/customer_visit/%s";
    /**
     * The mapLocation update URL ends in %s, and the check-sign URL puts %s before /checkSign.
     */
    public static String MAPLOCATION_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/mapLocation";
    public static String MAPLOCATION_UPDATE_URL =   SCHEME_AUTHORITY + "/app/mapLocation/%s";
    public static String CHECK_TODAY_SIGN_URL =   SCHEME_AUTHORITY + "/app/mapLocation/%s/checkSign";
    /**
     * The inspection-image detail URL has its %s mid-path, before inspection_image_dtl.
     */
    public static String INSPECTION_IMAGE_FIND_URL = SCHEME_AUTHORITY + "/app/inspection_image/%s";
    public static String INSPECTION_IMAGE_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/inspection_image";
    public static String INSPECTION_IMAGE_DETAIL_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/inspection_image/%s/inspection_image_dtl";

    /**
     * Paging and save-or-update share one path, /app/goods_negotiated_price.
     */
    public static String GOODS_NEGOTIATED_PRICE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/goods_negotiated_price";
    public static String GOODS_NEGOTIATED_PRICE_SAVE_OR_UPDATE_URL =   SCHEME_AUTHORITY + "/app/goods_negotiated_price";
    /**
     * Find, update and delete share /app/check_stock/%s. The detail list puts the id before
     * check_stock_dtl, and approve puts the action before it.
     */
    public static String CHECK_STOCK_FIND_URL = SCHEME_AUTHORITY + "/app/check_stock/%s";
    public static String CHECK_STOCK_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/check_stock";
    public static String CHECK_STOCK_DTL_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/check_stock/%s/check_stock_dtl";
    public static String CHECK_STOCK_SAVE_URL =   SCHEME_AUTHORITY + "/app/check_stock";
    public static String CHECK_STOCK_UPDATE_URL =   SCHEME_AUTHORITY + "/app/check_stock/%s";
    public static String CHECK_STOCK_APPROVE_URL =   SCHEME_AUTHORITY + "/app/check_stock/approve/%s";
    public static String CHECK_STOCK_DELETE_URL =   SCHEME_AUTHORITY + "/app/check_stock/%s";

    /**
     * Owe-order-receive follows the document layout, with the order list under the receive's id at
     * owe_order_receive_order.
     */
    public static String OWE_ORDER_RECEIVE_FIND_URL =   SCHEME_AUTHORITY + "/app/owe_order_receive/%s";
    public static String OWE_ORDER_RECEIVE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/owe_order_receive";
    public static String OWE_ORDER_RECEIVE_ORDER_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/owe_order_receive/%s/owe_order_receive_order";
    public static String OWE_ORDER_RECEIVE_SAVE_URL =   SCHEME_AUTHORITY + "/app/owe_order_receive";
    public static String OWE_ORDER_RECEIVE_UPDATE_URL =   SCHEME_AUTHORITY + "/app/owe_order_receive/%s";
    public static String OWE_ORDER_RECEIVE_APPROVED_URL =   SCHEME_AUTHORITY + "/app/owe_order_receive/approve/%s";
    public static String OWE_ORDER_RECEIVE_CONFIRM_URL =   SCHEME_AUTHORITY + "/app/owe_order_receive/confirm/%s";
    public static String OWE_ORDER_RECEIVE_DELETE_URL =   SCHEME_AUTHORITY + "/app/owe_order_receive/%s";

    /**
     * Inner-fee category and inner-fee paths add the literal inner_fee segment. The inner-fee find
     * URL therefore has the form /app/fee/inner_fee/%s, while the plain fee find is /app/fee/%s.
     */
    public static String INNER_FEE_CATEGORY_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/fee_category/inner_fee";
    public static String INNER_FEE_FIND_URL =   SCHEME_AUTHORITY + "/app/fee/inner_fee/%s";
    public static String INNER_FEE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/fee/inner_fee";
    public static String INNER_FEE_SAVE_URL =   SCHEME_AUTHORITY + "/app/fee/inner_fee";
    public static String INNER_FEE_UPDATE_URL = SCHEME_AUTHORITY + "/app/fee/inner_fee/%s";
    public static String INNER_FEE_APPROVE_URL = SCHEME_AUTHORITY + "/app/fee/inner_fee/approve/%s";
    public static String INNER_FEE_CONFIRM_URL = SCHEME_AUTHORITY + "/app/fee/inner_fee/confirm/%s";
    public static String INNER_FEE_DELETE_URL = SCHEME_AUTHORITY + "/app/fee/inner_fee/%s";

    /**
     * A fixed path under account_balance with no placeholder.
     */
    public static String ACCOUNT_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/account_balance/accounts";

    /**
     * Find, update and delete share /app/vehicle_scheduling/%s. Begin and end put their action
     * before the id.
     */
    public static String VEHICLE_SCHEDULING_FIND_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling/%s";
    public static String VEHICLE_SCHEDULING_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling";
    /**
     * Although this is a vehicle-scheduling detail list, its path segment after the id is
     * order_dtl.
     */
    public static String VEHICLE_SCHEDULING_DTL_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling/%s/order_dtl";
    public static String VEHICLE_SCHEDULING_SAVE_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling";
    public static String VEHICLE_SCHEDULING_UPDATE_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling/%s";
    public static String VEHICLE_SCHEDULING_DELETE_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling/%s";
    public static String VEHICLE_SCHEDULING_BEGIN_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling/begin/%s";
    public static String VEHICLE_SCHEDULING_END_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling/end/%s";
    /**
     * Declared among the vehicle-scheduling URLs but unrelated to them. It pairs with
     * SAVE_APP_ACTIVITY_RECORD_VERSION, whose token is activity_record.
     */
    public static String SAVE_APP_ACTIVITY_RECORD_URL =   SCHEME_AUTHORITY + "/app/app_activity_record/save_activity_record";
    public static String SHIP_VEHICLE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling/ship_vehicle_list";
    public static String DRIVER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling/driver_list";

    /**
     * Delivery-account save is the fixed /save path. Confirm and cancel each take a trailing %s.
     */
    public static String DELIVERY_ACCOUNTS_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/delivery_accounts";
    public static String DELIVERY_ACCOUNTS_SAVE_URL =   SCHEME_AUTHORITY + "/app/delivery_accounts/save";
    public static String DELIVERY_ACCOUNTS_CONFIRM_URL =   SCHEME_AUTHORITY + "/app/delivery_accounts/confirm/%s";
    public static String DELIVERY_ACCOUNTS_CANCEL_URL =   SCHEME_AUTHORITY + "/app/delivery_accounts/cancel/%s";

    /**
     * Order-placing find takes an id, and the three sub-lists each put the id before goods_dtl,
     * pre_receipt or order.
     */
    public static String ORDER_PLACING_FIND_URL =   SCHEME_AUTHORITY + "/app/order_placing/%s";
    public static String ORDER_PLACING_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/order_placing";
    public static String ORDER_PLACING_GOODS_DETAIL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/order_placing/%s/goods_dtl";
    public static String ORDER_PLACING_PRE_RECEIPT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/order_placing/%s/pre_receipt";
    public static String ORDER_PLACING_ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/order_placing/%s/order";

    /**
     * Inner pre-receipt find, update and delete share one %s path, and confirm puts the action
     * first.
     */
    public static String INNER_PRE_RECEIPT_FIND_URL =   SCHEME_AUTHORITY + "/app/inner_pre_receipt/%s";
    public static String INNER_PRE_RECEIPT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/inner_pre_receipt";
    public static String INNER_PRE_RECEIPT_SAVE_URL =   SCHEME_AUTHORITY + "/app/inner_pre_receipt";
    public static String INNER_PRE_RECEIPT_UPDATE_URL =   SCHEME_AUTHORITY + "/app/inner_pre_receipt/%s";
    public static String INNER_PRE_RECEIPT_DELETE_URL =   SCHEME_AUTHORITY + "/app/inner_pre_receipt/%s";
    public static String INNER_PRE_RECEIPT_CONFIRM_URL =   SCHEME_AUTHORITY + "/app/inner_pre_receipt/confirm/%s";

    /**
     * Plain and enterprise notice URLs. The enterprise ones insert /enterprise before the optional
     * id.
     */
    public static String NOTICE_FIND_URL = SCHEME_AUTHORITY + "/app/notice/%s";
    public static String NOTICE_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/notice";
    public static String NOTICE_ENTERPRISE_FIND_URL = SCHEME_AUTHORITY + "/app/notice/enterprise/%s";
    public static String NOTICE_ENTERPRISE_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/notice/enterprise";

    /**
     * BORROWING_FIND_LIST_URL puts the %s before /dtl, while BORROWING_IN_FIND_PAGE_URL is a fixed
     * path with no id.
     */
    public static String BORROWING_FIND_URL = SCHEME_AUTHORITY + "/app/borrowing/%s";
    public static String BORROWING_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/borrowing";
    public static String BORROWING_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/borrowing/%s/dtl";
    public static String BORROWING_IN_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/borrowing/borrow_in_dtl";
    public static String BORROWING_SAVE_URL = SCHEME_AUTHORITY + "/app/borrowing";
    public static String BORROWING_UPDATE_URL = SCHEME_AUTHORITY + "/app/borrowing/%s";
    public static String BORROWING_DELETE_URL = SCHEME_AUTHORITY + "/app/borrowing/%s";
    public static String BORROWING_CONFIRM_URL = SCHEME_AUTHORITY + "/app/borrowing/confirm/%s";

    /**
     * The report index and warehouse-keeper joint report both pair with the report_index token
     * declared near the end of the constants.
     */
    public static String REPORT_FIND_URL =   SCHEME_AUTHORITY + "/app/report";
    public static String REPORT_FOR_WHKEEPER_JOINT_URL =   SCHEME_AUTHORITY + "/app/report/whkeeper_joint";

    /**
     * From here, report URLs sit under /app/report, one subtree per report family. The detail
     * endpoints usually take a %s before /detail, /orderDetail, /orderList or /gatheringList.
     */
    public static String SALE_TOTAL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/sale_total";
    public static String SALE_TOTAL_DAILY_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/sale_total/daily";
    public static String SALE_TOTAL_ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/sale_total/orderList";
    public static String SALE_TOTAL_ORDER_DETAIL_URL =   SCHEME_AUTHORITY + "/app/report/sale_total/%s/orderDetail";

    public static String BILLING_TOTAL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/billing_total";
    public static String BILLING_TOTAL_DAILY_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/billing_total/daily";
    public static String BILLING_TOTAL_ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/billing_total/orderList";
    public static String BILLING_TOTAL_ORDER_DETAIL_URL =   SCHEME_AUTHORITY + "/app/report/billing_total/%s/orderDetail";

    public static String RECEIVABLE_TOTAL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/receivable_total";
    public static String RECEIVABLE_TOTAL_DAILY_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/receivable_total/daily";
    public static String RECEIVABLE_TOTAL_ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/receivable_total/orderList";

    public static String RECEIPT_TOTAL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/receipt_total";
    public static String RECEIPT_TOTAL_DAILY_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/receipt_total/daily";
    public static String RECEIPT_TOTAL_ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/receipt_total/receiptList";
    public static String RECEIPT_TOTAL_PRE_RECEIPT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/receipt_total/preReceiptList";

    public static String GOODS_SALE_TOTAL_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/goods_sale_total";

    public static String BRAND_RANK_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/brand_rank";
    public static String BRAND_DETAIL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/brand_rank/%s/detail";

    public static String SALE_RANK_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/sale_rank";
    public static String SALE_DETAIL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/sale_rank/%s/detail";

    public static String GOODS_CATEGORY_SALE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/goods_category_sale";

    public static String CUSTOMER_RANK_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/customer_rank";
    public static String CUSTOMER_ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/customer_rank/%s/orderList";
    public static String CUSTOMER_GATHERING_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/customer_rank/%s/gatheringList";

    public static String SALEMAN_RANK_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/saleman_rank";
    public static String SALEMAN_DETAIL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/saleman_rank/%s/detail";

    public static String FEE_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/fee_report";
    public static String FEE_DETAIL_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/fee_report/%s/detail";
    /**
     * The v2 fee-report URLs repeat the v1 paths exactly. Only the paired *_VERSION_V2 media types
     * differ.
     */
    public static String FEE_REPORT_FIND_PAGE_URL_V2 =   SCHEME_AUTHORITY + "/app/report/fee_report";
    public static String FEE_DETAIL_REPORT_FIND_PAGE_URL_V2 =   SCHEME_AUTHORITY + "/app/report/fee_report/%s/detail";
    public static String FACTORY_FEE_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/factory_fee_report";
    public static String FACTORY_FEE_DETAIL_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/factory_fee_report/%s/detail";

    public static String INNER_FEE_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/inner_fee_report";
    public static String INNER_FEE_DETAIL_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/inner_fee_report/%s/detail";

    /**
     * Four flat report lists with no placeholders.
     */
    public static String RECEIPT_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/receipt_report";
    public static String PRE_RECEIPT_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/pre_receipt_report";
    public static String SALE_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/sale_report";
    public static String RETURN_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/return_report";

    /**
     * Two stock report children under stock_report, each paired with the shared report_stock
     * token.
     */
    public static String STOCK_DPR_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/stock_report/dynamic_pin_ratio";
    public static String STOCK_PROPORTION_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/stock_report/proportion";

    /**
     * Concurrent comparison, target completion, billing rate and route info are fixed paths with
     * no placeholders.
     */
    public static String CONCURRENT_COMPARISON_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/concurrent_comparison_report";
    public static String TARGET_COMPLETION_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/target_completion_report";
    public static String BILLING_RATE_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/billing_rate_report";
    public static String ROUTE_INFO_FIND_URL = SCHEME_AUTHORITY + "/app/report/billing_rate_report/route_info";

    public static String CAR_INOUTSTOCK_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/car_inoutstock_report/%s";

    /**
     * Receivable, debt and count URLs sit under customer_receivable_debt. The overdue-account URLs
     * that follow sit under overdue_account.
     */
    public static String CUSTOMER_RECEIVABLE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/customer_receivable_debt/receivableList";
    public static String CUSTOMER_DEBT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/customer_receivable_debt/debtList";
    public static String CUSTOMER_RECEIVABLE_DEBT_COUNT_FIND_URL =   SCHEME_AUTHORITY + "/app/report/customer_receivable_debt/count";
    public static String OVERDUE_ACCOUNT_SALEMAN_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/overdue_account/saleman";
    public static String OVERDUE_ACCOUNT_CUSTOMER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/overdue_account/customer";
    public static String OVERDUE_ACCOUNT_ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/overdue_account/orderList";

    /**
     * The truck-sale root and five list children. None of these URLs takes a placeholder.
     */
    public static String TRUCK_SALE_REPORT_FIND_URL =   SCHEME_AUTHORITY + "/app/report/truck_sale";
    public static String DEBT_ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/truck_sale/debt/orderList";
    public static String CLEAR_RECEIPT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/truck_sale/clear/receiptList";
    public static String SALE_GOODS_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/truck_sale/saleGoodsList";
    public static String PRE_RECEIPT_RECEIPT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/truck_sale/preReceiptList";
    public static String UN_SHIP_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/truck_sale/unship/orderList";
    public static String MANAGE_REPORT_FIND_URL = SCHEME_AUTHORITY + "/app/report/manage";

    /**
     * The business-analysis root pairs with BUSINESS_ANALYSIS_REPORT_VERSION. The eight fixed
     * child paths below pair with the BUSINESS_ANALYSIS_REPORT_*_VERSION constants.
     */
    public static String BUSINESS_ANALYSIS_REPORT_URL = SCHEME_AUTHORITY + "/app/report/business_analysis_report";
    public static String BUSINESS_ANALYSIS_REPORT_DETAIL_URL = SCHEME_AUTHORITY + "/app/report/business_analysis_report/detailDisplay";
    public static String BUSINESS_ANALYSIS_REPORT_FINANCE_LIST_URL = SCHEME_AUTHORITY + "/app/report/business_analysis_report/financeList";
    public static String BUSINESS_ANALYSIS_REPORT_FIND_ORR_URL = SCHEME_AUTHORITY + "/app/report/business_analysis_report/findOverdueOutReceiptReport";
    public static String BUSINESS_ANALYSIS_REPORT_STOCK_LISTS_URL = SCHEME_AUTHORITY + "/app/report/business_analysis_report/stockList";
    public static String BUSINESS_ANALYSIS_REPORT_FINANCE_DETAIL_LISTS_URL = SCHEME_AUTHORITY + "/app/report/business_analysis_report/financeDetailList";
    public static String BUSINESS_ANALYSIS_REPORT_STOCK_RATE_DETAIL_URL = SCHEME_AUTHORITY + "/app/report/business_analysis_report/stockRateDetail";
    public static String BUSINESS_ANALYSIS_REPORT_UNSALABLE_DAYS_DETAIL_URL = SCHEME_AUTHORITY + "/app/report/business_analysis_report/unsalableDaysDetail";
    public static String BUSINESS_ANALYSIS_REPORT_SELL_DAYS_DETAIL_URL = SCHEME_AUTHORITY + "/app/report/business_analysis_report/sellDaysDetail";

    /**
     * Both purchase-rate URLs are fixed paths. The detail one ends in /brand.
     */
    public static String PURCHASE_RATE_REPORT_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/purchase_rate";
    public static String PURCHASE_RATE_DETAIL_REPORT_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/purchase_rate/brand";


    /**
     * Behavior, root and list URLs for customer analysis. The root pairs with
     * CUSTOMER_ANALYSIS_FIND_VERSION_V2.
     */
    public static String CUSTOMER_ANALYSIS_BEHAVIOR_FIND_URL = SCHEME_AUTHORITY + "/app/report/customer_analysis/behavior";
    public static String CUSTOMER_ANALYSIS_FIND_URL = SCHEME_AUTHORITY + "/app/report/customer_analysis";
    public static String CUSTOMER_ANALYSIS_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/report/customer_analysis/lists";



    /**
     * The TOTAL constant holds the root path, while the plain FIND_LIST constant holds /detail and
     * the DTL constant holds /commission_dtl.
     */
    public static String COMMISSION_CALCULATE_TOTAL_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/report/employee_commission_calculate";
    public static String COMMISSION_CALCULATE_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/report/employee_commission_calculate/detail";
    public static String COMMISSION_CALCULATE_DTL_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/report/employee_commission_calculate/commission_dtl";

    /**
     * Delivery report root and two list children, one of which pairs with
     * SALE_CUSTOMER_FIND_PAGE_VERSION.
     */
    public static String DELIVERY_REPORT_FIND_URL =   SCHEME_AUTHORITY + "/app/report/delivery";
    public static String DELIVERY_ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/delivery/orderList";
    public static String SALE_CUSTOMER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/delivery/saleCustomerList";

    /**
     * The inoutstock-total detail URL appends a single %s directly after the total path.
     */
    public static String INOUTSTOCK_TOTAL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/inoutstock_total";
    public static String INOUTSTOCK_TOTAL_DETAIL_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/inoutstock_total/%s";

    /**
     * Six category-analysis URLs, all fixed paths under category_analyse.
     */
    public static String CATEGORY_ANALYSIS_COVER_FIND_URL = SCHEME_AUTHORITY + "/app/report/category_analyse/cover";
    public static String CATEGORY_ANALYSIS_GROW_UP_FIND_URL = SCHEME_AUTHORITY + "/app/report/category_analyse/grow_up";
    public static String CATEGORY_ANALYSIS_PROFIT_FIND_URL = SCHEME_AUTHORITY + "/app/report/category_analyse/profit";
    public static String CATEGORY_ANALYSIS_UNSALABLE_FIND_URL = SCHEME_AUTHORITY + "/app/report/category_analyse/unsalable";
    public static String CATEGORY_ANALYSIS_FIND_URL = SCHEME_AUTHORITY + "/app/report/category_analyse";
    public static String CATEGORY_ANALYSIS_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/report/category_analyse/lists";

    /**
     * Only the current-capital detail URL takes a %s, placed before /detail.
     */
    public static String CUR_CAPITAL_FIND_URL =   SCHEME_AUTHORITY + "/app/report/cur_capital";
    public static String CUR_CAPITAL_DETAIL_FIND_URL =   SCHEME_AUTHORITY + "/app/report/cur_capital/%s/detail";

    /**
     * The sales report root and its detail_list child, both under /app/report/sales.
     */
    public static String SALES_REPORT_FIND_URL =   SCHEME_AUTHORITY + "/app/report/sales";
    public static String SALES_DETAIL_LIST_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/sales/detail_list";

    /**
     * Brand, goods and saleman analysis each have a root URL and a /lists child, spelled analyse
     * in the path.
     */
    public static String BRAND_ANALYSIS_FIND_URL = SCHEME_AUTHORITY + "/app/report/brand_analyse";
    public static String BRAND_ANALYSIS_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/report/brand_analyse/lists";

    public static String GOODS_ANALYSIS_FIND_URL = SCHEME_AUTHORITY + "/app/report/goods_analyse";
    public static String GOODS_ANALYSIS_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/report/goods_analyse/lists";

    public static String SALEMAN_ANALYSIS_FIND_URL = SCHEME_AUTHORITY + "/app/report/saleman_analyse";
    public static String SALEMAN_ANALYSIS_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/report/saleman_analyse/lists";


    /**
     * The v1 and v2 unapproved-item types both pair with this one URL. Processing uses a separate
     * URL that takes one %s id.
     */
    public static String UNAPPROVED_ITEM_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/unapproved_items";
    public static final String UNAPPROVED_ITEM_FIND_PAGE_VERSION =   "application/vnd.ykx.unapproved_items-v1+json";
    public static final String UNAPPROVED_ITEM_FIND_PAGE_VERSION_V2 =   "application/vnd.ykx.unapproved_items-v2+json";
    public static final String PROCESS_UNAPPROVED_ITEM_VERSION =   "application/vnd.ykx.unapproved_items-v1+json";
    public static String PROCESS_UNAPPROVED_ITEM_URL =   SCHEME_AUTHORITY + "/app/unapproved_items/%s";

    /**
     * A fixed submit path paired with FEEDBACK_SAVE_VERSION.
     */
    public static String FEEDBACK_SAVE_URL =   SCHEME_AUTHORITY + "/app/feedback/submit_feedback";
    public static final String FEEDBACK_SAVE_VERSION =   "application/vnd.ykx.feedback-v1+json";

    /**
     * The auth-code request is a fixed captcha path, and EXPERIENCE_URL is the same path plus one
     * %s. EXPERIENCE_VERSION and EXPERIENCE_GET_AUTH_CODE_VERSION hold the same demo_captcha
     * string.
     */
    public static String EXPERIENCE_GET_AUTH_CODE_URL =   SCHEME_AUTHORITY + "/app/demo/captcha";
    public static final String EXPERIENCE_VERSION =   "application/vnd.ykx.demo_captcha-v1+json";
    public static String EXPERIENCE_URL =   SCHEME_AUTHORITY + "/app/demo/captcha/%s";

    public static final String EXPERIENCE_GET_AUTH_CODE_VERSION =   "application/vnd.ykx.demo_captcha-v1+json";

    /**
     * A /mgmt .jhtml page with no VERSION constant.
     */
    public static String APP_DOWNLOAD_URL =   SCHEME_AUTHORITY + "/mgmt/download_app.jhtml";

    /**
     * The register entry page is absolute and rebuilt by the constructor.
     */
    public static String ENTERPRISE_REGESTER_URL =  SCHEME_AUTHORITY + "/register/index.jhtml";
    /**
     * This and the return path are final, relative and hold no authority. Since no base is
     * embedded in them, constructor calls never alter them.
     */
    public static final String ENTERPRISE_REGESTER_COMPLETE_URL =  "/register/complete.jhtml";
    public static final String ENTERPRISE_REGESTER_RETURN_URL =  "/register/return.jhtml";

    /**
     * The reset entry page is absolute and rebuilt by the constructor. Its completion path below
     * is final and relative.
     */
    public static String PASSWORD_RESET_URL =  SCHEME_AUTHORITY + "/password/index.jhtml";
    public static final String PASSWORD_RESET_COMPLETE_URL =  "/password/complete.jhtml";


    /**
     * Paired with SAVE_APP_ACTIVITY_RECORD_URL, which is declared among the vehicle-scheduling
     * URLs.
     */
    public static final String SAVE_APP_ACTIVITY_RECORD_VERSION =   "application/vnd.ykx.activity_record-v1+json";

    /**
     * REPORT_PURCGASE_ORDER_URL and REPORT_PURCHASE_ORDER_URL are distinct fields with distinct
     * paths, getPurchaseOrders and getPurchaseOrdersReport. Their names differ by one letter, so
     * each must be chosen deliberately.
     */
    public static String REPORT_PURCGASE_ORDER_URL =   SCHEME_AUTHORITY + "/app/report/getPurchaseOrders";
    public static String REPORT_PURCHASE_ORDER_URL =   SCHEME_AUTHORITY + "/app/report/getPurchaseOrdersReport";
    public static String REPORT_PURCHASE_ORDER_DETAILS_URL =   SCHEME_AUTHORITY + "/app/report/getPurchaseOrderDetails";

    /**
     * All five constants here hold the report_index v1 string, covering the report index, the
     * warehouse-keeper joint report and the three purchase-order reports.
     */
    public static final String REPORT_FIND_VERSION =   "application/vnd.ykx.report_index-v1+json";
    public static final String REPORT_FOR_WHKEEPER_JOINT_VERSION =   "application/vnd.ykx.report_index-v1+json";
    public static final String REPORT_PURCGASE_ORDER_VERSION =   "application/vnd.ykx.report_index-v1+json";
    public static final String REPORT_PURCHASE_ORDER_VERSION =   "application/vnd.ykx.report_index-v1+json";
    public static final String REPORT_PURCHASE_ORDER_DETAILS_VERSION =   "application/vnd.ykx.report_index-v1+json";

    /**
     * Switches every prefixed URL to a new base. The instance holds no fields of its own, so
     * construction matters only for its effect on the shared statics. Version constants, ENCODING,
     * SCHEME, PORT and the relative completion paths stay as they are. Each call replaces the
     * previous base for all readers, and calling it again with the same argument produces the same
     * values.
     */
    public Urls(String schemeAuthority){
        // This assignment must come first: each line after it reads SCHEME_AUTHORITY. Moving it
        // later would leave the earlier assignments built on the previous base.
        SCHEME_AUTHORITY = schemeAuthority;
        HOST = SCHEME_AUTHORITY.replaceAll(SCHEME + "://","");
        // The statements from here on repeat each field's initializer path against the new base. A
        // URL field added above also needs a line here; otherwise it keeps the class-load base
        // after construction. The assignments are independent of one another, since each reads
        // only SCHEME_AUTHORITY, so their order does not matter.
        AUTHENTICATE_URL = SCHEME_AUTHORITY + "/app/enterprise_user/authenticate";
        UPDATE_GETUI_CLIENT_ID_URL = SCHEME_AUTHORITY + "/app/enterprise_user/getui_client_id/%s";
        SYNC_URL = SCHEME_AUTHORITY + "/app/sync";
        CUSTOMER_DELETE_URL = SCHEME_AUTHORITY + "/app/customer/%s";
        CUSTOMER_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/customer";
        CUSTOMER_FIND_PAGE_BY_VISIT_URL = SCHEME_AUTHORITY + "/app/customer/customer_visit";
        CUSTOMER_UPDATE_STATUS_URL = SCHEME_AUTHORITY + "/app/customer/%s";
        ROUTE_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/customer/route";
        CUSTOMER_VISIT_FIND_URL = SCHEME_AUTHORITY + "/app/customer_visit/%s";
        LOAD_CUSTOMER_NAME_SAME_URL = SCHEME_AUTHORITY + "/app/customer/find_name_same";
        CUSTOMER_VISIT_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/customer_visit";
        CUSTOMER_VISIT_DTL_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/customer_visit/%s/customer_visit_dtl";
        CUSTOMER_VISIT_SAVE_URL = SCHEME_AUTHORITY + "/app/customer_visit";
        CUSTOMER_VISIT_UPDATE_URL = SCHEME_AUTHORITY + "/app/customer_visit/%s";
        // Goods URLs are rebuilt with the same paths as their declarations, including the fixed
        // delivery, purchase and brand-factory lookups.
        GOODS_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/goods";
        GOODS_DELETE_URL = SCHEME_AUTHORITY + "/app/goods/%s";
        GOODS_AVAILABLEQTY_FIND_URL = SCHEME_AUTHORITY + "/app/goods/available_qty/%s";
        GOODS_FIND_PAGE_FOR_DELIVERY_URL = SCHEME_AUTHORITY + "/app/goods/deliveryGoodsOrder";
        GOODS_FIND_PAGE_FOR_PURCHASE_URL = SCHEME_AUTHORITY + "/app/goods/purchase";
        GOODS_ORDER_INFO_URL = SCHEME_AUTHORITY + "/app/goods/goods_order_info/%s";
        GOODS_BRAND_FACTORY_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/goods/goods_brand/factory";
        ENTERPRISE_FIND_URL =   SCHEME_AUTHORITY + "/app/enterprise/%s";
        ENTERPRISE_UPDATE_URL =   SCHEME_AUTHORITY + "/app/enterprise/%s";
        ENTERPRISE_USER_FIND_URL =   SCHEME_AUTHORITY + "/app/enterprise_user/%s";
        ENTERPRISE_USER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/enterprise_user";
        ENTERPRISE_USER_SAVE_AND_INVITE_URL = SCHEME_AUTHORITY + "/app/enterprise_user";
        ENTERPRISE_USER_UPDATE_URL =   SCHEME_AUTHORITY + "/app/enterprise_user/%s";
        ENTERPRISE_USER_UPDATE_STATUS_URL = SCHEME_AUTHORITY + "/app/enterprise_user/%s/status/%s";
        ENTERPRISE_USER_REINVITE_URL = SCHEME_AUTHORITY + "/app/enterprise_user/%s/reinvite";
        ENTERPRISE_USER_DELETE_URL = SCHEME_AUTHORITY + "/app/enterprise_user/%s";
        DEPARTMENT_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/department";
        AREA_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/area";
        AREA_FIND_TREE_PATH_URL = SCHEME_AUTHORITY + "/app/area/tree_path";
        // The order block is rebuilt here. The mid-path %s of the detail URL and the action-first
        // layout of approve, deliver, settle, sign, ship update and roll back are preserved.
        ORDER_FIND_URL = SCHEME_AUTHORITY + "/app/order/%s";
        ORDER_PLACING_SAVE_URL = SCHEME_AUTHORITY + "/app/order_placing";
        GET_SIGNED_DIFFERENCE_ORDER_URL = SCHEME_AUTHORITY + "/app/order/get_signed_difference_order";
        ORDER_BACK_WAREHOUSE_URL = SCHEME_AUTHORITY + "/app/order/order_back_warehouse";
        ORDER_PLACING_UPDATE_URL = SCHEME_AUTHORITY + "/app/order_placing/%s";
        ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/order";
        ORDER_DETAIL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/order/%s/order_dtl";
        RECEIVABLE_MONEY_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/order/receivable_money";
        COUNT_RECEIVABLE_MONEY_URL =   SCHEME_AUTHORITY + "/app/order/count_receivable_money";
        OWE_ORDER_RECEIVABLE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/order/owe_order_receivable";
        HISTORY_PRICE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/order/goods_history_price";
        MIN_HISTORY_PRICE_FIND_URL =   SCHEME_AUTHORITY + "/app/order/goods_min_history_price";
        GOODS_RECENT_PRICE_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/order/goods_recent_price";
        ORDER_DELETE_URL =   SCHEME_AUTHORITY + "/app/order/%s";
        ORDER_UPDATE_APPROVE_ORDER_URL =   SCHEME_AUTHORITY + "/app/order/update_approve_order/%s";
        ORDER_DELIVER_URL =   SCHEME_AUTHORITY + "/app/order/deliver/%s";
        ORDER_SETTLE_URL =   SCHEME_AUTHORITY + "/app/order/settle/%s";
        ORDER_SIGN_URL =   SCHEME_AUTHORITY + "/app/order/sign/%s";
        ORDER_UPDATE_SHIP_ORDER_URL =   SCHEME_AUTHORITY + "/app/order/update_ship_order/%s";
        ORDER_ROLL_BACK_URL =   SCHEME_AUTHORITY + "/app/order/roll_back/%s";
        // Both can-truck-sale update fields get the same path again, so they stay identical after
        // construction.
        ORDER_CAN_TRUCKSALE_UPDATE_URL =   SCHEME_AUTHORITY + "/app/order/%s/canTruckSaleUpdate";
        ORDER_CAN_TRUCKSALE_UPDATE_URL_V1 = SCHEME_AUTHORITY + "/app/order/%s/canTruckSaleUpdate";
        ORDER_CAN_TRUCKSALE_DELETE_URL = SCHEME_AUTHORITY + "/app/order/%s/canTruckSaleDelete";
        RECEIPT_FIND_URL =   SCHEME_AUTHORITY + "/app/receipt/%s";
        RECEIPT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/receipt";
        RECEIPT_TYPE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/receipt/type";
        FEE_CATEGORY_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/fee_category";
        FEE_FIND_URL =   SCHEME_AUTHORITY + "/app/fee/%s";
        FEE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/fee";
        FEE_COUNT_URL =   SCHEME_AUTHORITY + "/app/fee/count";
        FEE_SAVE_URL =   SCHEME_AUTHORITY + "/app/fee";
        FEE_UPDATE_URL =   SCHEME_AUTHORITY + "/app/fee/%s";
        FEE_UPDATE_STATUS_URL =   SCHEME_AUTHORITY + "/app/fee/%s/status/%s";
        FEE_CONFIRM_URL =   SCHEME_AUTHORITY + "/app/fee/confirm/%s";
        FEE_DELETE_URL =   SCHEME_AUTHORITY + "/app/fee/%s";
        RECEIPT_URL =   SCHEME_AUTHORITY + "/app/receipt";
        RECEIPT_FOR_BOSS_URL =   SCHEME_AUTHORITY + "/app/receipt/boss";
        RECEIPT_CONFIRM_URL =   SCHEME_AUTHORITY + "/app/receipt/confirm/%s";
        ALIPAY_RECEIPT_URL =   SCHEME_AUTHORITY + "/app/receipt/alipay_receipt";
        WECHATPAY_RECEIPT_URL =   SCHEME_AUTHORITY + "/app/receipt/wechatpay_receipt";
        ANNOUNCE_MESSAGE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/announce_message";
        ANNOUNCE_MESSAGE_UPDATE_READ_URL =   SCHEME_AUTHORITY + "/app/announce_message/%s/read";
        SUPPLIER_FIND_URL =   SCHEME_AUTHORITY + "/app/supplier/%s";
        SUPPLIER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/supplier";
        SUPPLIER_SAVE_URL =   SCHEME_AUTHORITY + "/app/supplier";
        SUPPLIER_UPDATE_URL =   SCHEME_AUTHORITY + "/app/supplier/%s";
        SUPPLIER_DELETE_URL =   SCHEME_AUTHORITY + "/app/supplier/%s";
        PURCHASE_FIND_URL =   SCHEME_AUTHORITY + "/app/purchase/%s";
        PURCHASE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/purchase";
        PURCHASE_DTL_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/purchase/%s/purchase_dtl";
        PURCHASE_SAVE_URL =   SCHEME_AUTHORITY + "/app/purchase";
        PURCHASE_UPDATE_URL =   SCHEME_AUTHORITY + "/app/purchase/%s";
        PURCHASE_APPROVE_URL =   SCHEME_AUTHORITY + "/app/purchase/approve/%s";
        PURCHASE_DELETE_URL =   SCHEME_AUTHORITY + "/app/purchase/%s";
        PURCHASE_CONFIRM_URL =   SCHEME_AUTHORITY + "/app/purchase/confirm/%s";
        // The version-check URL keeps its doubled app segment and trailing %s.
        APP_CHECK_VERSION_URL =   SCHEME_AUTHORITY + "/app/app/version/%s";
        HAND_OVER_ACCOUNTS_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/hand_over_accounts";
        HAND_OVER_ACCOUNTS_SAVE_URL =   SCHEME_AUTHORITY + "/app/hand_over_accounts/save/%s";
        HAND_OVER_ACCOUNTS_CONFIRM_URL =   SCHEME_AUTHORITY + "/app/hand_over_accounts/confirm/%s";
        HAND_OVER_ACCOUNTS_CANCEL_URL =   SCHEME_AUTHORITY + "/app/hand_over_accounts/cancel_account/%s";
        PRE_RECEIPT_FIND_URL =   SCHEME_AUTHORITY + "/app/pre_receipt/%s";
        PRE_RECEIPT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/pre_receipt";
        PRE_RECEIPT_SAVE_URL =   SCHEME_AUTHORITY + "/app/pre_receipt";
        PRE_RECEIPT_UPDATE_URL = SCHEME_AUTHORITY + "/app/pre_receipt/%s";
        PRE_RECEIPT_DELETE_URL = SCHEME_AUTHORITY + "/app/pre_receipt/%s";
        PRE_RECEIPT_CONFIRM_URL =   SCHEME_AUTHORITY + "/app/pre_receipt/confirm/%s";
        PRE_RECEIPT_COUNT_BALANCE_URL =   SCHEME_AUTHORITY + "/app/pre_receipt/count_balance/%s";
        // The move-goods lookup is rebuilt under /app/goods/require, not under /app/move.
        MOVE_GOODS_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/goods/require";
        MOVE_FIND_URL =   SCHEME_AUTHORITY + "/app/move/%s";
        MOVE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/move";
        MOVE_DTL_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/move/%s/move_dtl";
        MOVE_SAVE_URL =   SCHEME_AUTHORITY + "/app/move";
        MOVE_UPDATE_URL =   SCHEME_AUTHORITY + "/app/move/%s";
        MOVE_DELETE_URL =   SCHEME_AUTHORITY + "/app/move/%s";
        MOVE_CONFIRM_URL =   SCHEME_AUTHORITY + "/app/move/confirm/%s";
        GOODS_STOCK_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/goods_stock";
        GOODS_AVAILABLE_PERIOD_STOCK_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/goods_stock/available_period";
        GOODS_STOCK_CORRECTSTOCK_URL = SCHEME_AUTHORITY + "/app/goods_stock/correctStock/%s";
        GOODS_STOCK_AVAILABLE_PERIOD_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/goods_stock/goods_stock_available_period";
        ACCOUNT_BALANCE_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/account_balance";
        IMAGE_FIND_BY_BIZID_URL = SCHEME_AUTHORITY + "/app/image/biz/%s";
        MAPLOCATION_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/mapLocation";
        MAPLOCATION_UPDATE_URL =   SCHEME_AUTHORITY + "/app/mapLocation/%s";
        CHECK_TODAY_SIGN_URL =   SCHEME_AUTHORITY + "/app/mapLocation/%s/checkSign";
        INSPECTION_IMAGE_FIND_URL = SCHEME_AUTHORITY + "/app/inspection_image/%s";
        INSPECTION_IMAGE_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/inspection_image";
        INSPECTION_IMAGE_DETAIL_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/inspection_image/%s/inspection_image_dtl";
        GOODS_NEGOTIATED_PRICE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/goods_negotiated_price";
        GOODS_NEGOTIATED_PRICE_SAVE_OR_UPDATE_URL =   SCHEME_AUTHORITY + "/app/goods_negotiated_price";
        CHECK_STOCK_FIND_URL = SCHEME_AUTHORITY + "/app/check_stock/%s";
        CHECK_STOCK_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/check_stock";
        CHECK_STOCK_DTL_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/check_stock/%s/check_stock_dtl";
        CHECK_STOCK_SAVE_URL =   SCHEME_AUTHORITY + "/app/check_stock";
        CHECK_STOCK_UPDATE_URL =   SCHEME_AUTHORITY + "/app/check_stock/%s";
        CHECK_STOCK_APPROVE_URL =   SCHEME_AUTHORITY + "/app/check_stock/approve/%s";
        CHECK_STOCK_DELETE_URL =   SCHEME_AUTHORITY + "/app/check_stock/%s";
        OWE_ORDER_RECEIVE_FIND_URL =   SCHEME_AUTHORITY + "/app/owe_order_receive/%s";
        OWE_ORDER_RECEIVE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/owe_order_receive";
        OWE_ORDER_RECEIVE_ORDER_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/owe_order_receive/%s/owe_order_receive_order";
        OWE_ORDER_RECEIVE_SAVE_URL =   SCHEME_AUTHORITY + "/app/owe_order_receive";
        OWE_ORDER_RECEIVE_UPDATE_URL =   SCHEME_AUTHORITY + "/app/owe_order_receive/%s";
        OWE_ORDER_RECEIVE_APPROVED_URL =   SCHEME_AUTHORITY + "/app/owe_order_receive/approve/%s";
        OWE_ORDER_RECEIVE_CONFIRM_URL =   SCHEME_AUTHORITY + "/app/owe_order_receive/confirm/%s";
        OWE_ORDER_RECEIVE_DELETE_URL =   SCHEME_AUTHORITY + "/app/owe_order_receive/%s";
        INNER_FEE_CATEGORY_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/fee_category/inner_fee";
        INNER_FEE_FIND_URL =   SCHEME_AUTHORITY + "/app/fee/inner_fee/%s";
        INNER_FEE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/fee/inner_fee";
        INNER_FEE_SAVE_URL =   SCHEME_AUTHORITY + "/app/fee/inner_fee";
        INNER_FEE_UPDATE_URL = SCHEME_AUTHORITY + "/app/fee/inner_fee/%s";
        INNER_FEE_APPROVE_URL = SCHEME_AUTHORITY + "/app/fee/inner_fee/approve/%s";
        INNER_FEE_CONFIRM_URL = SCHEME_AUTHORITY + "/app/fee/inner_fee/confirm/%s";
        INNER_FEE_DELETE_URL = SCHEME_AUTHORITY + "/app/fee/inner_fee/%s";
        ACCOUNT_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/account_balance/accounts";
        // Vehicle scheduling, including the order_dtl detail path and the driver and ship-vehicle
        // lists, is rebuilt here. The activity-record URL declared in that block is rebuilt later,
        // with the page URLs.
        VEHICLE_SCHEDULING_FIND_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling/%s";
        VEHICLE_SCHEDULING_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling";
        VEHICLE_SCHEDULING_DTL_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling/%s/order_dtl";
        VEHICLE_SCHEDULING_SAVE_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling";
        VEHICLE_SCHEDULING_UPDATE_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling/%s";
        VEHICLE_SCHEDULING_DELETE_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling/%s";
        VEHICLE_SCHEDULING_BEGIN_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling/begin/%s";
        VEHICLE_SCHEDULING_END_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling/end/%s";
        SHIP_VEHICLE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling/ship_vehicle_list";
        DRIVER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/vehicle_scheduling/driver_list";
        DELIVERY_ACCOUNTS_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/delivery_accounts";
        DELIVERY_ACCOUNTS_SAVE_URL =   SCHEME_AUTHORITY + "/app/delivery_accounts/save";
        DELIVERY_ACCOUNTS_CONFIRM_URL =   SCHEME_AUTHORITY + "/app/delivery_accounts/confirm/%s";
        DELIVERY_ACCOUNTS_CANCEL_URL =   SCHEME_AUTHORITY + "/app/delivery_accounts/cancel/%s";
        ORDER_PLACING_FIND_URL =   SCHEME_AUTHORITY + "/app/order_placing/%s";
        ORDER_PLACING_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/order_placing";
        ORDER_PLACING_GOODS_DETAIL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/order_placing/%s/goods_dtl";
        ORDER_PLACING_PRE_RECEIPT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/order_placing/%s/pre_receipt";
        ORDER_PLACING_ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/order_placing/%s/order";
        INNER_PRE_RECEIPT_FIND_URL =   SCHEME_AUTHORITY + "/app/inner_pre_receipt/%s";
        INNER_PRE_RECEIPT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/inner_pre_receipt";
        INNER_PRE_RECEIPT_SAVE_URL =   SCHEME_AUTHORITY + "/app/inner_pre_receipt";
        INNER_PRE_RECEIPT_UPDATE_URL =   SCHEME_AUTHORITY + "/app/inner_pre_receipt/%s";
        INNER_PRE_RECEIPT_DELETE_URL =   SCHEME_AUTHORITY + "/app/inner_pre_receipt/%s";
        INNER_PRE_RECEIPT_CONFIRM_URL =   SCHEME_AUTHORITY + "/app/inner_pre_receipt/confirm/%s";
        NOTICE_FIND_URL = SCHEME_AUTHORITY + "/app/notice/%s";
        NOTICE_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/notice";
        NOTICE_ENTERPRISE_FIND_URL = SCHEME_AUTHORITY + "/app/notice/enterprise/%s";
        NOTICE_ENTERPRISE_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/notice/enterprise";
        BORROWING_FIND_URL = SCHEME_AUTHORITY + "/app/borrowing/%s";
        BORROWING_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/borrowing";
        BORROWING_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/borrowing/%s/dtl";
        BORROWING_IN_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/borrowing/borrow_in_dtl";
        BORROWING_SAVE_URL = SCHEME_AUTHORITY + "/app/borrowing";
        BORROWING_UPDATE_URL = SCHEME_AUTHORITY + "/app/borrowing/%s";
        BORROWING_DELETE_URL = SCHEME_AUTHORITY + "/app/borrowing/%s";
        BORROWING_CONFIRM_URL = SCHEME_AUTHORITY + "/app/borrowing/confirm/%s";
        // Report URLs are rebuilt under /app/report with the same subtree layout as their
        // declarations.
        REPORT_FIND_URL =   SCHEME_AUTHORITY + "/app/report";
        REPORT_FOR_WHKEEPER_JOINT_URL =   SCHEME_AUTHORITY + "/app/report/whkeeper_joint";
        SALE_TOTAL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/sale_total";
        SALE_TOTAL_DAILY_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/sale_total/daily";
        SALE_TOTAL_ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/sale_total/orderList";
        SALE_TOTAL_ORDER_DETAIL_URL =   SCHEME_AUTHORITY + "/app/report/sale_total/%s/orderDetail";
        BILLING_TOTAL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/billing_total";
        BILLING_TOTAL_DAILY_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/billing_total/daily";
        BILLING_TOTAL_ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/billing_total/orderList";
        BILLING_TOTAL_ORDER_DETAIL_URL =   SCHEME_AUTHORITY + "/app/report/billing_total/%s/orderDetail";
        RECEIVABLE_TOTAL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/receivable_total";
        RECEIVABLE_TOTAL_DAILY_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/receivable_total/daily";
        RECEIVABLE_TOTAL_ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/receivable_total/orderList";
        RECEIPT_TOTAL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/receipt_total";
        RECEIPT_TOTAL_DAILY_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/receipt_total/daily";
        RECEIPT_TOTAL_ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/receipt_total/receiptList";
        RECEIPT_TOTAL_PRE_RECEIPT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/receipt_total/preReceiptList";
        GOODS_SALE_TOTAL_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/goods_sale_total";
        BRAND_RANK_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/brand_rank";
        BRAND_DETAIL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/brand_rank/%s/detail";
        SALE_RANK_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/sale_rank";
        SALE_DETAIL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/sale_rank/%s/detail";
        GOODS_CATEGORY_SALE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/goods_category_sale";
        CUSTOMER_RANK_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/customer_rank";
        CUSTOMER_ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/customer_rank/%s/orderList";
        CUSTOMER_GATHERING_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/customer_rank/%s/gatheringList";
        SALEMAN_RANK_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/saleman_rank";
        SALEMAN_DETAIL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/saleman_rank/%s/detail";
        // The v1 and v2 fee-report fields are rebuilt to the same paths. The version constants
        // still separate them.
        FEE_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/fee_report";
        FEE_DETAIL_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/fee_report/%s/detail";
        FEE_REPORT_FIND_PAGE_URL_V2 =   SCHEME_AUTHORITY + "/app/report/fee_report";
        FEE_DETAIL_REPORT_FIND_PAGE_URL_V2 =   SCHEME_AUTHORITY + "/app/report/fee_report/%s/detail";
        FACTORY_FEE_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/factory_fee_report";
        FACTORY_FEE_DETAIL_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/factory_fee_report/%s/detail";
        INNER_FEE_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/inner_fee_report";
        INNER_FEE_DETAIL_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/inner_fee_report/%s/detail";
        RECEIPT_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/receipt_report";
        PRE_RECEIPT_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/pre_receipt_report";
        SALE_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/sale_report";
        RETURN_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/return_report";
        STOCK_DPR_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/stock_report/dynamic_pin_ratio";
        STOCK_PROPORTION_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/stock_report/proportion";
        CONCURRENT_COMPARISON_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/concurrent_comparison_report";
        TARGET_COMPLETION_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/target_completion_report";
        BILLING_RATE_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/billing_rate_report";
        ROUTE_INFO_FIND_URL = SCHEME_AUTHORITY + "/app/report/billing_rate_report/route_info";
        CAR_INOUTSTOCK_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/car_inoutstock_report/%s";
        CUSTOMER_RECEIVABLE_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/customer_receivable_debt/receivableList";
        CUSTOMER_DEBT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/customer_receivable_debt/debtList";
        CUSTOMER_RECEIVABLE_DEBT_COUNT_FIND_URL =   SCHEME_AUTHORITY + "/app/report/customer_receivable_debt/count";
        OVERDUE_ACCOUNT_SALEMAN_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/overdue_account/saleman";
        OVERDUE_ACCOUNT_CUSTOMER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/overdue_account/customer";
        OVERDUE_ACCOUNT_ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/overdue_account/orderList";
        TRUCK_SALE_REPORT_FIND_URL =   SCHEME_AUTHORITY + "/app/report/truck_sale";
        DEBT_ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/truck_sale/debt/orderList";
        CLEAR_RECEIPT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/truck_sale/clear/receiptList";
        SALE_GOODS_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/truck_sale/saleGoodsList";
        PRE_RECEIPT_RECEIPT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/truck_sale/preReceiptList";
        UN_SHIP_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/truck_sale/unship/orderList";
        MANAGE_REPORT_FIND_URL = SCHEME_AUTHORITY + "/app/report/manage";
        // The business-analysis root and its eight fixed children.
        BUSINESS_ANALYSIS_REPORT_URL = SCHEME_AUTHORITY + "/app/report/business_analysis_report";
        BUSINESS_ANALYSIS_REPORT_DETAIL_URL = SCHEME_AUTHORITY + "/app/report/business_analysis_report/detailDisplay";
        BUSINESS_ANALYSIS_REPORT_FINANCE_LIST_URL = SCHEME_AUTHORITY + "/app/report/business_analysis_report/financeList";
        BUSINESS_ANALYSIS_REPORT_FIND_ORR_URL = SCHEME_AUTHORITY + "/app/report/business_analysis_report/findOverdueOutReceiptReport";
        BUSINESS_ANALYSIS_REPORT_STOCK_LISTS_URL = SCHEME_AUTHORITY + "/app/report/business_analysis_report/stockList";
        BUSINESS_ANALYSIS_REPORT_FINANCE_DETAIL_LISTS_URL = SCHEME_AUTHORITY + "/app/report/business_analysis_report/financeDetailList";
        BUSINESS_ANALYSIS_REPORT_STOCK_RATE_DETAIL_URL = SCHEME_AUTHORITY + "/app/report/business_analysis_report/stockRateDetail";
        BUSINESS_ANALYSIS_REPORT_UNSALABLE_DAYS_DETAIL_URL = SCHEME_AUTHORITY + "/app/report/business_analysis_report/unsalableDaysDetail";
        BUSINESS_ANALYSIS_REPORT_SELL_DAYS_DETAIL_URL = SCHEME_AUTHORITY + "/app/report/business_analysis_report/sellDaysDetail";
        PURCHASE_RATE_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/purchase_rate";
        PURCHASE_RATE_DETAIL_REPORT_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/purchase_rate/brand";
        CUSTOMER_ANALYSIS_BEHAVIOR_FIND_URL =  SCHEME_AUTHORITY + "/app/report/customer_analysis/behavior";
        CUSTOMER_ANALYSIS_FIND_URL =   SCHEME_AUTHORITY + "/app/report/customer_analysis";
        CUSTOMER_ANALYSIS_FIND_LIST_URL =  SCHEME_AUTHORITY + "/app/report/customer_analysis/lists";
        COMMISSION_CALCULATE_TOTAL_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/report/employee_commission_calculate";
        COMMISSION_CALCULATE_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/report/employee_commission_calculate/detail";
        COMMISSION_CALCULATE_DTL_FIND_LIST_URL =   SCHEME_AUTHORITY + "/app/report/employee_commission_calculate/commission_dtl";
        DELIVERY_REPORT_FIND_URL =   SCHEME_AUTHORITY + "/app/report/delivery";
        DELIVERY_ORDER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/delivery/orderList";
        SALE_CUSTOMER_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/delivery/saleCustomerList";
        INOUTSTOCK_TOTAL_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/inoutstock_total";
        INOUTSTOCK_TOTAL_DETAIL_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/inoutstock_total/%s";
        CATEGORY_ANALYSIS_COVER_FIND_URL =  SCHEME_AUTHORITY + "/app/report/category_analyse/cover";
        CATEGORY_ANALYSIS_GROW_UP_FIND_URL =  SCHEME_AUTHORITY + "/app/report/category_analyse/grow_up";
        CATEGORY_ANALYSIS_PROFIT_FIND_URL = SCHEME_AUTHORITY + "/app/report/category_analyse/profit";
        CATEGORY_ANALYSIS_UNSALABLE_FIND_URL = SCHEME_AUTHORITY + "/app/report/category_analyse/unsalable";
        CATEGORY_ANALYSIS_FIND_URL =  SCHEME_AUTHORITY + "/app/report/category_analyse";
        CATEGORY_ANALYSIS_FIND_LIST_URL =  SCHEME_AUTHORITY + "/app/report/category_analyse/lists";
        CUR_CAPITAL_FIND_URL =   SCHEME_AUTHORITY + "/app/report/cur_capital";
        CUR_CAPITAL_DETAIL_FIND_URL =   SCHEME_AUTHORITY + "/app/report/cur_capital/%s/detail";
        SALES_REPORT_FIND_URL =   SCHEME_AUTHORITY + "/app/report/sales";
        SALES_DETAIL_LIST_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/report/sales/detail_list";
        BRAND_ANALYSIS_FIND_URL = SCHEME_AUTHORITY + "/app/report/brand_analyse";
        BRAND_ANALYSIS_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/report/brand_analyse/lists";
        GOODS_ANALYSIS_FIND_URL = SCHEME_AUTHORITY + "/app/report/goods_analyse";
        GOODS_ANALYSIS_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/report/goods_analyse/lists";
        SALEMAN_ANALYSIS_FIND_URL = SCHEME_AUTHORITY + "/app/report/saleman_analyse";
        SALEMAN_ANALYSIS_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/report/saleman_analyse/lists";
        // Unapproved items, feedback and experience URLs.
        UNAPPROVED_ITEM_FIND_PAGE_URL =   SCHEME_AUTHORITY + "/app/unapproved_items";
        PROCESS_UNAPPROVED_ITEM_URL =   SCHEME_AUTHORITY + "/app/unapproved_items/%s";
        FEEDBACK_SAVE_URL =   SCHEME_AUTHORITY + "/app/feedback/submit_feedback";
        EXPERIENCE_GET_AUTH_CODE_URL =   SCHEME_AUTHORITY + "/app/demo/captcha";
        EXPERIENCE_URL =   SCHEME_AUTHORITY + "/app/demo/captcha/%s";
        // Page URLs outside the main API, under /mgmt, /register and /password, get the new base
        // too. The relative completion and return paths are final and stay unchanged.
        APP_DOWNLOAD_URL =   SCHEME_AUTHORITY + "/mgmt/download_app.jhtml";
        ENTERPRISE_REGESTER_URL =  SCHEME_AUTHORITY + "/register/index.jhtml";
        PASSWORD_RESET_URL =  SCHEME_AUTHORITY + "/password/index.jhtml";
        NOTICE_EXIST_URL =   SCHEME_AUTHORITY + "/mgmt/notice/notice_exist.jhtml";
        DELETE_NOTICE_URL =   SCHEME_AUTHORITY + "/mgmt/notice/delete_notice.jhtml";
        DISCLAIMER_URL =   SCHEME_AUTHORITY + "/app/disclaimer/clause";
        SAVE_APP_ACTIVITY_RECORD_URL =   SCHEME_AUTHORITY + "/app/app_activity_record/save_activity_record";
        // Last rebuilt fields: the three purchase-order report URLs, which share the report_index
        // version.
        REPORT_PURCGASE_ORDER_URL =   SCHEME_AUTHORITY + "/app/report/getPurchaseOrders";
        REPORT_PURCHASE_ORDER_URL =   SCHEME_AUTHORITY + "/app/report/getPurchaseOrdersReport";
        REPORT_PURCHASE_ORDER_DETAILS_URL =   SCHEME_AUTHORITY + "/app/report/getPurchaseOrderDetails";
    }
}
