/*
 * Holds the app's shared constants in one interface, with no logic: string keys that label values
 * passed between screens and services or kept as settings, integer codes that tag requests,
 * results, list display modes, messages and dialog states, and broadcast action names. Callers
 * read the fields directly or implement the interface to use the names unqualified. A sender and a
 * receiver only agree when both use the same constant, so it is the values, not the names, that
 * must stay fixed. Several integer codes share one value, so a code alone does not always tell
 * which case it belongs to.
 */
package ue.ykx.util;

/**
 * Every field here is implicitly public, static and final, and each int or String one is a
 * compile-time constant. The Java compiler copies such values into every class that reads them, so
 * after a value changes, each of those classes must be rebuilt or it keeps using the old number or
 * text.
 */
public interface Common {
    /**
     * Bundle keys
     */
    String TYPE = "type";
    String TAG = "tag";
    String LIST_TYPE = "list_type";
    String SCREEN_KEY = "screen";
    String SCREENING_REQUEST = "screening_req";
    String SCREENING_RESULT = "screening_result";
    String LIST_SIZE = "list_size";
    /**
     * List types
     */

    String LISTTYPE_DELIVERY = "delivery";
    /**
     * Together with the delivery value above, these hold the same text as
     * CUSTOMER_LISTTYPE_DELIVERY and CUSTOMER_LISTTYPE_TRUCK_SALE further down, so comparing a
     * list type against either pair gives the same result only while the texts stay identical.
     */
    String LISTTYPE_TRUCK_SALE = "truckSale";

    /**
     * User operate types
     */

    int ZENO = 0;
    /**
     * The operation codes run from 0 (ZENO) to 9 in steps of one. The values 0, 1 and 2 are also
     * used by the display modes below and by MESSAGE_OBTAIN_WIDGET_INFO and
     * MESSAGE_LOCATION_FOCUS, so code receiving one of these ints has to know from context which
     * group it came from.
     */
    int ADD = 1;
    int UPDATE = 2;
    int DETAILS = 3;
    int DELETE = 4;
    int SAVE = 5;
    int LOAD = 6;
    int INVITE = 7;
    int REMOVE = 8;
    int RESTART = 9;
    int VISIT_SALES_DAILY = 84; //拜访业务日表进入客户
    int AUTO_GOODS_TYPE = 75;//选择自提商品的入口

    /**
     * List view item display mode
     */
    int NORMAL_SCREEN_ITEM_VIEW = 1; //normal,full screen
    /**
     * The three display modes are 0 for group, 1 for normal and 2 for date, so the full-screen
     * mode is 1, not the zero an unset int field would hold.
     */
    int GROUP_SCREEN_ITEM_VIEW = 0; //Compress by category
    int DATE_SCREEN_ITEM_VIEW = 2; //Day Surface
    /**
     * List item paddings and swipe sizes
     */
    int ITEM_PADDING = 12;
    /**
     * These sizes are bare ints with no unit in their type, so the unit is fixed by whichever code
     * reads them.
     */
    int ITEM_PADDING_SIX = 4;
    int SELECT_ITEM_PADDING = 8;
    int SWIPE_WIDTH = 88;
    int SALESMAN_SWIPE_WIDTH = 104;
    int SWIPE_SIZE = 16;
    /**
     * The two price-type codes are 11 and 22. Because 22 is also CUSTOMER_RECEIPTS, the two cannot
     * both be case labels in one switch statement, since Java rejects duplicate case constants.
     */
    int SET_ORDER_GOODS_PRICE_TYPE_ZHENG = 11;
    int SET_ORDER_GOODS_PRICE_TYPE_SAN = 22;
    int SCREEN = 23; //筛选
    int WEIXIN = 25; //微信
    int ALIAPY = 24; //支付宝
    int CUSTOMER_RECEIPTS = 22;//客户收款流水
    int ORDER_RECEIPTS = 21;//订单收款流水

    int NEGOTIATED = 19; //商品价格协议
    int RECEIPTS_DETAILS = 18; //收款详情
    int RECEIVABLE_DETAILS = 17; //应收详情
    /**
     * Report requests
     */

    int OTHER = 14; //Other cost
    /**
     * Report codes 13 to 16 and 26 to 32 sit between other groups, and 15 is CUSTOMER_DETAILS,
     * declared much further down. Before adding a code in this range, check it against the whole
     * interface, not only this block.
     */
    int RECEIPTS = 13; //Collection
    int FEE_DETAILS = 16; //Fee details
    int REQUEST_CUSTOMER = 26;


    int FEE_CATEGORY = 27; //Fee categories
    int PAYMENT_WAY = 28;
    int GOODS_CATEGORY = 29;
    int GOODS_BRAND = 30;
    int GOODS_STATUS = 31;
    int CUSTOMER_CATEGORY = 32; //客户类别

    /**
     * Customer and order requests
     */

    int ADD_CUSTOMER = 37;
    int ORDER_ADD_CUSTOMER = 38;
    int DEPARTMENT = 39; //部门
    int ROLE = 40; //角色
    int DELIVERY_WAREHOUSE = 42; //Pallet
    int CAR_SALES_WAREHOUSE = 43; //Sales
    int BILLING_RETURN = 41; //Return order
    /**
     * Android returns the request code in onRequestPermissionsResult, and it is the only thing
     * there that tells one permission request from another. These two codes therefore need to
     * differ from each other and from READ_PHONE_STATE_PERMISSIONS (94) and the location codes (79
     * and 80).
     */
    int WRITE_SD_PERMISSIONS = 91; //获取手机SD卡读写权限
    int REQUEST_CODE_ASK_PERMISSIONS = 123;
    int DIALOG_SHOWING = 1260; //对话框显示
    int DIALOG_DISMISSING = 1261; //对话框消失
    int NAVIGATION_REQUEST = 1262;
    int MESSAGE_OBTAIN_WIDGET_INFO = 1;
    int MESSAGE_LOCATION_FOCUS = 2;
    int BILLING_NUM_TIPS = 44; //Single order definition
    /**
     * The date-range codes are not contiguous: TODAY to MONTH are 45 to 47, SEVEN_DAY and DIY_DAY
     * are 73 and 74, and LAST_MONTH, THIS_SEASON and YEAR are 149 to 151. A check such as value >=
     * TODAY && value <= MONTH therefore covers only the first three ranges.
     */
    int TODAY = 45; //Today
    int YESTERDAY = 46; //Yesterday
    int MONTH = 47; //Last 30 days
    int CONCURRENT = 48; //Concurrently allowed
    int ACCOUNT_KEY = 127;//当前选中的帐户
    /**
     * The account codes 152, 153 and 154 are also used elsewhere. MOVE_ORDER_OPERATION and
     * SELECT_AUXILIARY_MARKI_KEY are 152, NORMAL_ORDER_OPERATION is 153 and PRE_RECEIPT_REPORT is
     * 154. These account codes cannot share a switch with those constants.
     */
    int CASH_ACCOUNT = 152;
    int BANK_ACCOUNT = 153;
    int ALL_ACCOUNT = 154;
    int DELIVERY_KEY = 135;//大区 车销区分截款
    int ARREARS = 50; //Allow overdue
    int RECEIVABLE = 49; //应收开关
    int OVERDUE_RECEIVABLE = 70; //超额收款开关
    int SELECTOR_GOODS_WAY = 51; //Commodity inventory delimitation
    int GOODS_BRAND_NAME = 52; //商品标准关键词
    int APPROVED = 53;
    int GOODS_UNIT = 54; //主辅单位
    int LU_GOODS_UNIT = 55; //路单位
    int MID_GOODS_UNIT = 95; //中单位
    int NOT_AUTOMATIC_AUDIT = 56; //不自动审核
    int NOT_PRINT_ORDER_STATUS = 57; //未打印订单状态
    int REQUEST_PLACE_ORDER = 58; //手机一单一结 结示商品列表
    int REQUEST_PLACE_ORDER_UNIT = 59; //手机一单一结 结示商品列表
    int REQUEST_PLACE_ORDER_THREE_UNIT = 78;
    int REQUEST_ORDER_STOCK = 60;
    int RETURN_DEFAULT_WAREHOUSE = 158; //默认退货仓库
    int REQUEST_FINISH = 61; //手动结单
    int REQUEST_FINISH_SINGLE = 611; //一订一单手动结单


    int EDITFIN_MOVE_ORDER_FINISH = 111; //调拨单最终保存

    int REQUEST_SCRAWL = 62; //订单签名是否显示
    int ALLOWANCE = 63; //折让单
    int SCANNIN_GREQUEST_CODE = 64; //扫一扫请求
    int YEAR = 151;
    int CUSTOMER_MORE = 125;
    int SALESMAN = 36; //业务员
    int SETTLE_CUSTOMER = 34; //结算客户
    int SETTLE_WAY = 35; //结算方式
    int PRICE_TYPE = 33; //客户价格
    int ACCOUNT_FOR = 101;


    /**
     * Codes 65 to 72 are spread over this and later blocks: SALE_MODE is 68, OVERDUE_RECEIVABLE is
     * 70 and CAR_SALES_DAILY is 71. The next free number cannot be read off any single block.
     */
    int ORDER_LIST = 65;
    int CUSTOMER_LIST = 66; //客户列表

    int SELECT = 67;
    int SYNC_CODE = 69;
    int DIY_DAY = 74; //自定义日期
    int SEVEN_DAY = 73; //最近七天

    int COMBINED_PROMOTION_ORDER = 72;
    int FINISHED_GOODS_ORDER = 170; //商品订货组合促销赠品

    /**
     * This block uses every code from 129 to 147 except 135, which is DELIVERY_KEY declared above.
     * The next value, 148, is taken twice further down, by PRE_AUTOMATIC_DOWNLOAD_TIME and
     * PLACE_PURCHASE_KEY.
     */
    int SIGN = 129;//签收商品订单
    int SELECT_OWE_ORDER_RECEIVE = 130; //选择欠货订单商品计算金额
    int SELECT_CAR_KEY = 131;//选择车辆
    int SELECT_DRIVER_KEY = 132;//选择司机
    int SELECT_SHIP_KEY = 133;//选择押运员
    int VEHICLE_SCHEDULING_KEY = 134;//车辆排单
    int SHIPPED_GOODS_ORDER = 136;//配货商品订单
    int RETURN_GOODS_ORDER_CONFIRM = 137; //退货订单确认
    int WAREHOUSE_OUT_KEY = 138;
    int WAREHOUSE_IN_KEY = 139;
    int GIFT_TYPE_LIST = 140;//选择赠品计算金额
    int ORDER_GOODS_KEY = 141;//销售订单详细界面传递订单商品对象 订单类型 计算金额
    int TO_BE_CONFIRMED_ALLOCATION = 142;//调拨单－待确认分配
    int TO_BE_PUT_INTO_STORAGE_ORDER = 143;//调拨单订单－待入库订单
    int RETURN_WAREHOUSE = 144;
    int WAREHOUSE_KEY = 145;
    int RECORD_AUDIO = 146;//录音功能
    int PURCHASE_WAREHOUSE = 147;
    /**
     * SUPPLIER and COODS_PRODUCT are both 158, and so is RETURN_DEFAULT_WAREHOUSE above. Any code
     * that branches on the request code takes the same branch for all three, and they cannot be
     * separate case labels.
     */
    int SUPPLIER = 158;//供应商列表
    int COODS_PRODUCT = 158;
    int COODS_GIFT = 159;
    int MANUFACTURERS = 160;//生产厂商
    int PRICE_SELECT_TYPE = 93; //价格选择方式
    int CHECK_STOCK_WAREHOUSE_KEY = 103;
    int CAR_SALES_DAILY = 71;
    int NORMAL_ORDER_OPERATION = 153;
    int MOVE_ORDER_OPERATION = 152;
    int PROJECT_BILL = 155;
    int PROJECT_STOCK = 156;
    int PROJECT_RECEIPTS = 157;
    /**
     * PRE_RECEIPT_CUSTOMER and GOODS_SALE_COLLECT both equal 89, so a returned code of 89 does not
     * by itself show which of the two started the request.
     */
    int PRE_RECEIPT_CUSTOMER = 89;
    int GOODS_SALE_COLLECT = 89; //商品销售统计
    int GOODS_SALE_LIST = 90;
    int PRE_SELECT_DELAYED_TIME = 92; //延迟备货时间
    int PRE_AUTOMATIC_DOWNLOAD_TIME = 148;//自动下载时间
    int READ_PHONE_STATE_PERMISSIONS = 94; //读写手机状态和身份权限
    int ADD_AND_RETURN = 96;
    int CUSTOMER_ANALYSIS_REPORT = 97;
    int BILLING_PR = 98;
    int PURITY_PROFITS = 99;
    int TODAY_SHIPPED = 100;
    int PRE_RECEIPT_CONFIRM = 77;
    int REJECTED = 76;
    int REQUEST_ACCESS_COARSE_LOCATION = 79;
    int REQUEST_ACCESS_FINE_LOCATION = 80;
    int SHOW_GOODS_FORMAT = 81;
    int OWE_GOODS_ORDER = 82;
    int RETURN_GOODS_REASON = 83;
    int SCROLL_LOADING_MORE_DEFAULT = 85;
    int SCROLL_LOADING_MORE_CLASS_ONE = 86;
    int SCROLL_LOADING_MORE_CLASS_TWO = 87;
    int PRE_RECEIPT_REPORT = 154; // 当前车单收款

    /**
     * intent between activities, activities and services, or services among services
     */

    String OBJECT = "object";
    /**
     * These are keys for extras and arguments. A value put under one of them must be read back
     * under the same constant and with the matching getter type. A Bundle or Intent getter for a
     * key that was never put returns null or the supplied default rather than failing.
     */
    String STATUS = "status";
    String SELECTOR = "selector";
    String CODE = "code";
    String CUSTOMER = "customer";
    String ORDINARY_CUSTOMER = "ordinary_customer";
    String SALEMAN_NAME = "saleman_name";
    String SALEMAN_ID = "saleman_id";
    String ID = "id";
    String GOODS = "goods";
    String GOODS_ID = "goods_id";
    String GIFT = "gift";
    String USER = "user";
    String BILLING = "billing";
    String SERIALIZABLE = "serializable";
    String RECORD = "record";
    String RECORDS = "records";
    String SIGNIN_SUCCEED = "sign_in_succeed";
    String SIGNOUT_SUCCEED = "sign_out_succeed";
    String ORDER = "order";
    String ORERATOR_ID = "operator_id";
    String ORERATOR_NAME = "orerator_name";
    String BORROW_ID = "borrow_id";
    String NAME = "name";
    String CATEGORY_ANALYSIS = "category_analysis";
    String BRAND_DIALYSIS = "brand_dialysis";
    String FEE_REPORT_DETAILS = "fee_report_details";
    String FEE_REPORT_DETAILS_KEY = "fee_report_details_key";
    String WEI_XIN = "paid_by_weChat";
    String WEI_XIN_ID = "wei_xin_id";
    String ZHI_FU_BAO = "paid_by_aliPay";
    String ZHI_FU_BAO_ID = "zhi_fu_bao_id";
    String CASH = "paid_bay_cash";
    String CUSTOMER_NAME = "customer_name";
    String CUSTOMER_ID = "customer_id";
    String SUPPLIER_ID = "supplier_id";
    String SUPPLIER_NAME = "supplier_name";
    String BORROW_TYPE = "borrow_type";
    String CASH_ID = "cash_id";
    String DEBT_KEY = "debt_key";
    String RECEIVABLE_KEY = "receivable_key";
    String OVERDUE_RECEIVABLE_KEY = "overdue_receivable_key";
    String BRAND_DETAIL = "brand_detail";
    String GOODS_CATEGORY_NAME = "goods_category_name";
    String GOODS_CATEGORY_CODE = "goods_category_code";

    /**
     * BroadcastReceiver action
     */

    String BROADCAST_ADD_CUSTOMER = "ue.ykx.broadcast.add.customer";
    /**
     * Every action string starts with ue.ykx.broadcast. An IntentFilter matches an action only by
     * its exact string, so the sender and the receiver must use the same constant for a broadcast
     * to arrive.
     */
    String BROADCAST_ADD_ORDER_FINISH = "ue.ykx.broadcast.add.order.finish";
    String BROADCAST_RETURN_ORDER_FINISH = "ue.ykx.broadcast.return.order.finish";
    String BROADCAST_ORDER_FINISH = "ue.ykx.broadcast.order.finish";
    /**
     * The text of this action ends in order.mix.finish. Searching the code for the words in the
     * constant's name will not find its string.
     */
    String BROADCAST_TWO_ORDER_FINISH = "ue.ykx.broadcast.order.mix.finish";
    String BROADCAST_SHOW_FRAGMENT = "ue.ykx.broadcast.show.fragment";
    String BROADCAST_HIDE_FRAGMENT = "ue.ykx.broadcast.hide.fragment";
    String BROADCAST_ORDER_UPDATE = "ue.ykx.broadcast.order.update";
    String BROADCAST_ADD_SUPPLIER = "ue.ykx.broadcast.add.supplier";
    String BROADCAST_UPDATE_SUPPLIER = "ue.ykx.broadcast.update.supplier";
    String BROADCAST_SWITCH_ALL_CUSTOMER = "ue.ykx.broadcast.switch.all.customer";
    String BROADCAST_ADD_FEE = "ue.ykx.broadcast.add.fee";
    String BROADCAST_ADD_GOODS = "ue.ykx.broadcast.add.goods";

    String TITLE = "title";
    String DEPARTMENT_ID = "department_id";

    /**
     * Operating routines
     */
    String SELECT_VALUE = "select_value";
    String MNUM = "mnum";
    String NUM = "num";
    String COUNT = "cuont";
    String CLICKNUM = "click_num";
    String BILLINGS = "billings";
    String ORDER_GOODS_QTY1 = "order_goods_qty1";
    String ORDER_GOODS_QTY2 = "order_goods_qty2";
    String PARENT = "parent";
    String GOODSPRICECATEGORY = "goodsPriceCategory";
    String NEW_SCREEN_FRAGMENT = "new_screen_fragment";
    String VISIT = "visit";
    String IS_CHECKED = "is_checked";
    String ORDER_STOCK_DTLS = "order_stock_dtls";
    String ORDER_STOCK_DTL = "order_stock_dtl";
    String POSITION = "position";
    String WAREHOUSE = "warehouse";
    String WAREHOUSE_IN = "warehouse_in";
    String BILLING_GOODS_QUANTITY_CHANGE = "billing_goods_quantity_change";
    String ORDER_MONEY = "money";
    String IS_REC = "is_rec";
    String IS_RECEIPT = "is_receipt";
    String IS_FINISH = "is_finish";
    String IS_SAVE = "is_save";
    String IS_ORDER_PLACING = "is_order_placing";
    String PRINT_NUM = "print_num";
    String IS_TRUCK_SALE = "is_truck_sale";
    String IS_FIRST_SHOW_GOODS_CODE = "is_first_show_goods_code";
    String GIFTS = "gifts";
    String DETAILSOBJECT = "detailsobject";
    String ORDER_RECORD_DATE = "order_record_date";
    String ORDER_CREATE_DATE = "order_create_date";
    String CREATE_DATE = "create_date";


    /**
     * -1 is also the value of Android's Activity.RESULT_OK, so either constant matches a standard
     * successful result. RESULT_SCREEN at -2 falls outside the platform's predefined results (-1
     * for OK, 0 for canceled and 1 as the first user value), so it cannot collide with them.
     */
    int RESULT_OK = -1;
    int RESULT_SCREEN = -2;
    int RESULT_OPEN_GPS = 167;
    String BILLING_EVO = "billingEvo";
    String GOODS_BRANDS = "goods_brands";
    String IS_ACCOUNT_PRINT = "is_account_print";
    String PRICE_PRIORITY_TYPE = "price_priority_type";
    String IS_ALLOW_GET_LOCATION = "is_allow_get_location";
    /**
     * Int codes are mixed into this mostly-string block. Each field's type, not its position,
     * shows whether it is a request code or a key.
     */
    int HOME_SELESMAN_FRAGMENT = 124;
    String ENTERPRISE_ARRAY = "enterprise_array";
    String CAR_SALES_CUSTOMER = "car_sales_customer";
    String IMG_PATH = "img_path";
    String CHECK_STOCK = "check_stock";
    String CHECK_STOCK_DTLS = "check_stock_dtls";
    String THIS_RODER_GOODS_MONEY = "this_order_goods_money";
    String THIS_QTY_MONEY = "this_qty_money";
    String THIS_DELIVERY_ORDER = "this_delivery_order";
    String UNFILLED_ORDER = "unfilled_order";
    String TIME_DIFFERENCE = "time_difference";
    String ORDER_NUM = "order_num";
    String ORDER_DTL = "order_dtl";
    String ORDER_DTLS = "order_dtls";
    String ADD_ORDER_DTLS = "add_order_dtls";
    String ORDER_ID = "order_id";
    String ORDER_GOODS_ID = "order_goods_id";
    String PURCHASE = "purchase";
    String PURCHASE_ORDER_ID = "purchase_order_id";
    String ADD_ORDER_ID = "add_order_id";
    String ADD_ORDER = "add_order";
    String ADD_SERIALIZABLE = "add_serializable";
    String RETURN_ORDER = "return_order";
    String RETURN_ORDER_DTLS = "return_order_dtls";
    int FROM_HOME_FRAGMENT = 122801;
    String RETURN_ORDER_ID = "return_order_id";
    String RETURN_SERIALIZABLE = "return_serializable";
    String ORDER_GOODS_LIST = "order_goods_list";
    String ORDER_PLACING = "order_placing";
    String IS_PRICE_CONTROL = "is_price_control";
    String MOVE_ORDER = "move_order";
    String MOVE = "move";
    String MOVE_DTLS = "move_dtls";
    String IS_ALLOW_NEGATIVE_INVENTORY = "is_allow_negative_inventory";
    String IS_ALLOW_SALE_NEGATIVE_INVENTORY = "is_allow_sale_negative_inventory";

    String BORROWINOUT = "borrowinout";
    String BORROWINOUT_DTLS = "borrowinout_dtls";
    String BORROWING = "borrowing";

    String ACCOUNTS_DATE = "accounts_date";
    String CHE_LIANG_DIAO_DU = "che_liang_diao_du";
    String JIN_RI_SHOU_KUAN = "jin_ri_shou_Kuan";
    String JIN_RI_QIAN_SHOU = "jin_ri_qian_shou";
    String JIN_RI_RU_KU = "jin_ri_ri_ku";
    String JIN_RI_PEI_SONG = "jin_ri_pei_song";
    String JIN_RI_FA_HUO = "jin_ri_fa_huo";
    String JIN_RI_SONG_HUO = "jin_ri_song_huo";
    String JIN_RI_TUI_HUO = "jin_ri_tui_huo";
    String JIN_RI_TI_CHENG = "jin_ri_ti_cheng";
    String JIN_RI_DIAO_BO = "jin_ri_diao_bo";
    String SUM_RECEIPT_MONEY = "sum_receipt_money";
    String PEI_SONG_RI_BAO = "pei_song_ri_bao";
    String QIAN_SHOU_SHANG_PIN_QING_DAN = "qian_shou_shang_pin_qing_dan";
    String QIAN_SHOU_KE_HU_QIANG_DAN = "qian_shou_ke_hu_qing_dan";
    String PEI_SONG_JIAO_ZHANG = "pei_song_jiao_zhang";
    String YI_LING_YONG_QIAN_DAN = "yi_ling_yong_qian_dan";
    String DAI_FA_HUO_DING_DAN = "dai_fa_huo_ding_dan";
    String DAI_QUE_REN_TUI_DAN = "dai_que_ren_tui_dan";
    String DAI_QIAN_SHOU_DING_DAN = "dai_qian_shou_ding_dan";
    String DAI_RU_KU_DING_DAN = "dai_ru_ku_ding_dan";
    String DAI_QUE_REN_DIAO_BO = "dai_que_ren_diao_bo";
    String DAI_SHOU_KUAN_DING_DAN = "dai_shou_kuan_ding_dan";
    String CAN_TRUCK_SALE_FEE = "can_truck_sale_fee";
    String AUTO_GOODS_TYPE_VALUE = "auto_goods_type_value";
    String SHIPMENT = "shipment";
    String COMMISSION_DTL = "commission_dtl";
    String TOTAL_PROFIT = "total_profit";

    String IS_OPEN_THE_GIFT = "is_open_the_gift";

    String PRE_ORDER_GOODS_CODE = "pre_order_goods_code";//预订商品列表界面传递参数
    int PRE_EDIT_ORDER_GOODS_CODE = 169;//预订商品列表－编辑商品参数

    String IS_OPEN_THE_GIFT_NUM = "is_open_the_gift_num";//赠品个数选择标记
    String ACCOUNT = "account";

    String CLASSIFY_NAME = "classify_name";
    String FIRST_TIME_OPEN_PRICE = "first_time_open_price";
    String LAST_TIME_USER_NAME = "last_time_user_name";
    String LOGIN_AUTHORIZATION = "login_authorization";
    String PERSONAL_SETTING = "personal_setting";
    String START_DATE_VALUE = "start_date_value";
    String END_DATE_VALUE = "end_date_value";
    String IS_PRINT = "is_print";
    String DAI_QIAN_SHOU_DING_DAN_FROM_DAILY = "dai_qian_shou_ding_dan_from_daily";
    String JIN_RI_QIAN_SHOU_FROM_DAILY = "jin_ri_qian_shou_from_daily";
    String JIN_RI_TUI_HUO_FROM_DAILY = "jin_ri_tui_huo_from_daily";
    String WEI_SHOU_KUAN_QIAN_DAN_FROM_DAILY = "wei_shou_kaun_qian_dan_from_daily";
    String PRICE_SOURCE = "price_source";//定义零售价还是定义批发价字段
    String DEFAULT_RETURN_REASON = "default_return_reason";
    String CUSTOMER_INVENTORY = "customer_inventory";//客户库存明细
    String GOOD_STATUS = "good_status";//客户库存明细商品上下架状态
    String BRAND_NAME = "brand_name";//商品分类中的商品标准
    String IF_ON_LINE = "if_on_line";//商品是否上架
    String GOODS_ANALYSIS = "goods_analysis";//商品分析
    String IS_SALE_COLLECT = "is_sale_collect";
    String IS_COSTPRIC = "is_costPrice";
    String NEED_TO_COMPARE_WITH_STOCK = "need_to_compare_with_stock";
    String CATEGORY_STOCK = "category_stock";                                 //商品分区存分析
    String PRICE = "price";                                                   //选择商品后的确认价格
    String DELIVERY_WAREHOUSE_2 = "delivery_warehouse";       //自动检测没有车销仓库
    String IS_MIX_UPDATA = "is_mix_updata";
    String BEGIN_DATE = "begin_date";
    String START_DATE = "start_date";
    String END_DATE = "end_date";
    String STARTMONTH = "start_month";
    String ENDMONTH = "end_month";
    String VILUE = "vilue";
    /**
     * This names the GBK character encoding. Passing it to String.getBytes(String) or new
     * String(byte[], String) throws UnsupportedEncodingException on a runtime that lacks that
     * charset.
     */
    String GBK = "GBK";

    String TIME_DATA = "time_date";
    int LAST_MONTH = 149;
    int THIS_SEASON = 150;
    int CUSTOMER_DETAILS = 15;
    String CUSTOMER_DEBT = "customer_debt";
    String CUSTOMER_ORDER = "customer_order";
    String CUSTOMER_RECEIVABLE = "customer_receivable";
    String IS_MIX_BILLING = "isMixBilling";
    String IS_SINGLE_BILLING = "isSingleBilling";
    String PROMOTION_SALES = "promotionSales";

    String LOAD_TYPE = "load_type";
    int GIFT_TYPE = 128;

    String SEARCH_DELAYED_TIME = "delayed_time";
    String SEARCH_AUTOMATIC_DOWNLOAD_TIME = "automatic_download_time";
    int PLACE_PURCHASE_KEY = 148;
    String SEARCH_DELAYED_TIME_SELECT = "delayed_time_select";
    String SEARCH_AUTOMATIC_DOWNLOAD_TIME_SELECT = "automatic_download_time_select";
    /**
     * Each approval setting comes as a pair: a MANUAL_APPROVE_ key and an APPROVE_..._CONTROL key
     * with the same middle part. There are pairs for credit days, credit limit, price, gift and
     * modified price, and a new rule needs both keys.
     */
    String MANUAL_APPROVE_ORDER_UNNORMAL_CREDIT_DAYS = "manual_approve_order_unnormal_credit_days";
    String APPROVE_ORDER_UNNORMAL_CREDIT_DAYS_CONTROL = "approve_order_unnormal_credit_days_control";
    String MANUAL_APPROVE_ORDER_UNNORMAL_CREDIT_LIMIT = "manual_approve_order_unnormal_credit_limit";
    String APPROVE_ORDER_UNNORMAL_CREDIT_LIMIT_CONTROL = "approve_order_unnormal_credit_limit_control";
    String MANUAL_APPROVE_ORDER_UNNORMAL_PRICE = "manual_approve_order_unnormal_price";
    String APPROVE_ORDER_UNNORMAL_PRICE_CONTROL = "approve_order_unnormal_price_control";
    String MANUAL_APPROVE_ORDER_GIFT = "manual_approve_order_gift";
    String APPROVE_ORDER_GIFT_CONTROL = "approve_order_gift_control";
    String MANUAL_APPROVE_ORDER_MODIFIED_PRICE = "manual_approve_order_modified_price";
    String APPROVE_ORDER_MODIFIED_PRICE_CONTROL = "approve_order_modified_price_control";
    String LOGISTICAL_ORDER_ID = "logistical_order_id";
    String LOGISTICAL_SHIPPER = "logistical_shipper";
    String LOGISTICAL_WHKEEPER = "logistical_whkeeper";
    String PRECISION = "precision";
    String IS_BILLING_RETURN = "is_billing_return";
    int SELECT_AUXILIARY_MARKI_KEY = 152;
    String FIELD_FILTER = "feild_filter";
    String FIELD_FILTER_PAREAMETER = "field_filter_parameter";
    String DATE_FIELD_FILTERS = "date_field_filters";
    int TEMPORARY_DELIVERY_WAREHOUSE_KEY = 102;
    /**
     * These are compile-time constants with the same text as the LISTTYPE_ pair above. Java
     * interns equal constant strings, so even == comparisons between the two pairs succeed, though
     * equals is still the check that works for strings read back from a Bundle or built at run
     * time.
     */
    String CUSTOMER_LISTTYPE_DELIVERY = "delivery";
    String CUSTOMER_LISTTYPE_TRUCK_SALE = "truckSale";
    /**
     * This has the same text as DELIVERY_WAREHOUSE_2. A value stored under either key is found
     * under the other, and putting both into one Bundle or one settings store leaves only the
     * value written last.
     */
    String CAR_SALES_WAREHOUSE_KEY = "delivery_warehouse";
    String DEFAULT_RETURN_WAREHOUSE = "default_return_warehouse";
    String ENABLE_PRICE_CHANGE = "enable_price_change";
    String CAN_SALE_MAN_RECEIPT_USE_DISCOUNT = "can_sale_man_receipt_use_discount";
    String DAILY_BILLING = "daily_billing";
    String TEMPORARY_ORDER = "temporary_order";
    String TEMPORARY_COMMODITY = "temporary_commodity";
    String RECEIPT_TYPE = "receipt_type";
    String IS_SIGNATURE = "is_signature";
    String ADD_BILLINGS = "add_billings";
    String RETURN_BILLINGS = "return_billings";
    String INSIDE_TYPE = "inside_type";
    String CAR_SALES = "carSales";
    String TEMPORARY_DELIVERY_WAREHOUSE = "temporary_delivery_warehouse";
    String INSIDE_FEE_SCREEN = "inside_fee_screen";
    String LOCATION_KEY = "location_key";
    String MAPLOCATION = "mapLocation";
    String PRE_RECEIPT_TYPE = "pre_receipt_type";
    String PRE_RECEIPT_ID = "pre_receipt_id";
    String NEW_SCREEN_FRAGMENT_COLON = "new_screen_fragment_colon";
    String SET_ORDER_GOODS_PRICE_TYPE_SELECT = "set_order_goods_price_type_select";
    String IS_SHOW_THE_GOODS_IMAGE = "is_show_the_goods_image";
    String IS_SHOW_THE_GOODS_FORMAT = "is_show_the_goods_format";
    String IS_SHOW_COST_PRICE = "is_show_cost_price";
    String IS_CLASSIFICATION_CHOOSE = "isClassificationChoose";
    String ORDER_SAL_PRICE = "sal_price";
    String ORDER_SAL_QTY = "sal_qty";
    String GOODS_IMAGE_URL = "goods_image_url";
    String SALE_TOTAL_ORDER = "sale_total_order";
    String SALE_TOTAL_DAY = "sale_total_day";
    String RECEIVABLE_TOTAL_DAY = "receivable_total_day";
    String RECEIPT_TOTAL_DAY = "receipt_total_day";
    String DIMENSION = "dimension";
    /**
     * The stored key text is is_use_new_billing_way1. Any value already saved under this key is
     * found only by that text, so renaming the constant is harmless, but changing the string makes
     * earlier saved values unreachable.
     */
    String IS_USE_OLD_BILLING_WAY = "is_use_new_billing_way1";
    String GOODS_NAME = "goods_name";
    String PROPERTY_1 = "property1";
    String PROPERTY_2 = "property2";
    String PROPERTY_3 = "property3";
    /**
     * Indexes 0, 1 and 2 give PROPERTY_1 to PROPERTY_3, so PROPERTYS[i] is the key property
     * followed by i + 1, and any loop over it runs exactly three times. Unlike the other fields
     * this is an array, not a compile-time constant, so it is created when the interface is
     * initialized rather than copied into callers.
     */
    String[] PROPERTYS = {PROPERTY_1, PROPERTY_2, PROPERTY_3};
    String IS_PRINT_GOODS_INFO = "is_print_goods_info";
    String DISCOUNT = "discount";
    String IS_USE_DISCOUNT_RATE = "is_use_discount_rate";
    String QR_CODE_URL = "qr_code_url";
    String IS_DEFAULT_BIG_NUM_PRINT = "is_default_big_num_print";
    String IS_SHOW_LOCATION_MESSAGE = "is_show_location_message";
    int PRINT_MODE = 165;
    String RANK_TYPE = "rank_type";
    String GOODS_CATEGORYLEVES = "goods_categoryLeves";
    int SALE_MODE = 68;
    String SELECTOR_TYPE = "selector_type";
    String PROMOTION_ID = "promotion_id";
    String SALEMAN_DETAIL = "saleman_detail";
    String SALESMAN_KEY = "salesman";
    String IS_RETURN_REASON = "is_Return_Reason";
    String NOT_USED_MONEY = "not_used_money";
    String ACCOUNT_NUMBER = "account_number";
    String IS_PRICE_CHANGE_BY_LU_QTY = "is_price_change_by_lu_qty";
    String ORDER_TYPE_AND_ID = "order_id_and_type";
    String ISAPPCHECKSTOCKHIDESTOCK = "is_app_check_stock_hide_stock";
    String SET_ORDER_GOODS_PRICE_TYPE = "set_order_goods_price_type";
    String IS_CAN_ORDER_ALL_STOCK = "is_can_order_all_stock";
    String IS_CAN_APP_BILLING_CHANGE_MOLD = "is_can_app_billing_change_mold";
    /**
     * GIFT_TYPE (128) is an int request code and GIFTTYPE is a string key, so one cannot stand in
     * for the other despite the similar names. The key text is the literal gitf_type, and both
     * writer and reader must use this constant to match it.
     */
    String GIFTTYPE = "gitf_type";
}
