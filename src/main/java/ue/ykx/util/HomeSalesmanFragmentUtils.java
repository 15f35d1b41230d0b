/*
 * Builds the fixed menus of feature entries (FunctionBean objects) for four role lists, each
 * tagged with its own camp string: carSales, promotionSales, logistical_shipper and
 * logistical_whkeeper. Every entry goes through createBean, which fills a new bean field by field.
 * Each list method returns a new ArrayList of new beans on every call, so a caller can change or
 * reorder its copy without affecting later calls. Three more factories make header beans whose
 * camp is "title" and which carry no icon and an empty id.
 */
package ue.ykx.util;

import java.util.ArrayList;
import java.util.List;

import ue.ykx.R;
import ue.ykx.home.bean.FunctionBean;

public class HomeSalesmanFragmentUtils {

    /**
     * Makes a new bean and copies each argument into it through its setter, with no checks. Null
     * or zero values are stored as given, which the header factories below rely on. In every
     * feature entry in this class, id is the decimal text of number, and imageResString is the
     * name of the R.mipmap field passed as imageRes. Keep the two pairs in step when adding or
     * editing an entry, since this method does not check them.
     */
    public static FunctionBean createBean(String name, int imageRes, String imageResString, String id, boolean isUsing, int number, String camp) {
        FunctionBean bean = new FunctionBean();
        bean.setName(name);
        bean.setImageRes(imageRes);
        bean.setImageResString(imageResString);
        bean.setId(id);
        bean.setIsUsing(isUsing);
        bean.setNumber(number);
        bean.setCamp(camp);
        return bean;
    }

    /**
     * Returns 26 entries in insertion order: 11 in the 1001 to 1011 range, 13 in the 2001 to 2013
     * range and 2 in the 3001 to 3002 range. Within the list each id is unique. The same ids recur
     * in the promotionSales list, so any lookup that spans lists needs the camp as well as the id.
     */
    public static List<FunctionBean> createCarSalesItems() {
        List<FunctionBean> items = new ArrayList<>();

        items.add(createBean("拜访计划", R.mipmap.icon_visit, "icon_visit", "1001", true, 1001, "carSales"));
        items.add(createBean("自由打卡", R.mipmap.icon_free_clock, "icon_free_clock", "1002", true, 1002, "carSales"));
        items.add(createBean("巡店拍照", R.mipmap.icon_patrol_photograph, "icon_patrol_photograph", "1003", true, 1003, "carSales"));
        items.add(createBean("客户费用", R.mipmap.icon_fee, "icon_fee", "1004", true, 1004, "carSales"));
        items.add(createBean("内部费用", R.mipmap.icon_inner_fee, "icon_inner_fee", "1005", true, 1005, "carSales"));
        items.add(createBean("订单收款", R.mipmap.icon_receipts, "icon_receipts", "1006", true, 1006, "carSales"));
        items.add(createBean("预订货单", R.mipmap.icon_order_goods, "icon_order_goods", "1007", true, 1007, "carSales"));
        items.add(createBean("同步数据", R.mipmap.icon_sync, "icon_sync", "1008", true, 1008, "carSales"));
        items.add(createBean("车销要货", R.mipmap.icon_car_require_goods, "icon_car_require_goods", "1009", true, 1009, "carSales"));
        items.add(createBean("车销交账", R.mipmap.icon_car_sales_account, "icon_car_sales_account", "1010", true, 1010, "carSales"));
        // One of the entries built with isUsing false. The others in this list are 2003, 2006,
        // 2009, 2012, 2013, 3001 and 3002, so 8 of the 26 entries start off.
        items.add(createBean("预收款项", R.mipmap.icon_unearned_revenue, "icon_unearned_revenue", "1011", false, 1011, "carSales"));

        items.add(createBean("逾期应收", R.mipmap.icon_overdue_receivable, "icon_overdue_receivable", "2001", true, 2001, "carSales"));
        items.add(createBean("客户分析", R.mipmap.icon_customer, "icon_customer", "2002", true, 2002, "carSales"));
        items.add(createBean("销售汇总", R.mipmap.icon_collect_accounts_receivable, "icon_collect_accounts_receivable", "2003", false, 2003, "carSales"));
        items.add(createBean("销售提成", R.mipmap.icon_sales_commissions, "icon_sales_commissions", "2004", true, 2004, "carSales"));
        items.add(createBean("收款汇总", R.mipmap.icon_payment_summary, "icon_payment_summary", "2005", true, 2005, "carSales"));
        items.add(createBean("客户排行", R.mipmap.customer_rank, "customer_rank", "2006", false, 2006, "carSales"));
        items.add(createBean("品牌排行", R.mipmap.icon_brand_ranking, "icon_brand_ranking", "2007", true, 2007, "carSales"));
        items.add(createBean("畅销排行", R.mipmap.icon_sell_rank, "icon_sell_rank", "2008", true, 2008, "carSales"));
        items.add(createBean("员工排行", R.mipmap.icon_counterman_rank, "icon_counterman_rank", "2009", false, 2009, "carSales"));
        // Here 2010 and 2011 are this list's daily report and vehicle stock entries. In the
        // promotionSales list the same two ids hold different entries, so an id does not identify
        // one feature across camps.
        items.add(createBean("车销日报", R.mipmap.icon_car_sales_daily, "icon_car_sales_daily", "2010",true, 2010, "carSales"));
        items.add(createBean("本车库存", R.mipmap.icon_this_car_invoicing, "icon_this_car_invoicing", "2011",true, 2011, "carSales"));
        items.add(createBean("出货汇总", R.mipmap.shipment_collect, "shipment_collect", "2012",false, 2012, "carSales"));
        items.add(createBean("应收汇总", R.mipmap.icon_sales_summary, "icon_sales_summary", "2013",false, 2013, "carSales"));

        items.add(createBean("个人设置", R.mipmap.icon_setting, "icon_setting", "3001", false, 3001, "carSales"));
        items.add(createBean("业务设置", R.mipmap.ye_wu_she_zhi_xxhdpi, "ye_wu_she_zhi_xxhdpi", "3002", false, 3002, "carSales"));
        return items;
    }

    /**
     * Has the same 26 ids and the same grouping as the carSales list, but every bean carries camp
     * "promotionSales". Compared with that list, slots 2010 and 2011 differ and 3002 starts with
     * isUsing true instead of false.
     */
    public static List<FunctionBean> createPromotionSalesItems() {
        List<FunctionBean> items = new ArrayList<>();

        items.add(createBean("拜访计划", R.mipmap.icon_visit, "icon_visit", "1001", true, 1001, "promotionSales"));
        items.add(createBean("自由打卡", R.mipmap.icon_free_clock, "icon_free_clock", "1002", true, 1002, "promotionSales"));
        items.add(createBean("巡店拍照", R.mipmap.icon_patrol_photograph, "icon_patrol_photograph", "1003", true, 1003, "promotionSales"));
        items.add(createBean("客户费用", R.mipmap.icon_fee, "icon_fee", "1004", true, 1004, "promotionSales"));
        items.add(createBean("内部费用", R.mipmap.icon_inner_fee, "icon_inner_fee", "1005", true, 1005, "promotionSales"));
        items.add(createBean("订单收款", R.mipmap.icon_receipts, "icon_receipts", "1006", true, 1006, "promotionSales"));
        items.add(createBean("预订货单", R.mipmap.icon_order_goods, "icon_order_goods", "1007", true, 1007, "promotionSales"));
        items.add(createBean("同步数据", R.mipmap.icon_sync, "icon_sync", "1008", true, 1008, "promotionSales"));
        items.add(createBean("车销要货", R.mipmap.icon_car_require_goods, "icon_car_require_goods", "1009", true, 1009, "promotionSales"));
        items.add(createBean("车销交账", R.mipmap.icon_car_sales_account, "icon_car_sales_account", "1010", true, 1010, "promotionSales"));
        items.add(createBean("预收款项", R.mipmap.icon_unearned_revenue, "icon_unearned_revenue", "1011", false, 1011, "promotionSales"));

        items.add(createBean("逾期应收", R.mipmap.icon_overdue_receivable, "icon_overdue_receivable", "2001", true, 2001, "promotionSales"));
        items.add(createBean("客户分析", R.mipmap.icon_customer, "icon_customer", "2002", true, 2002, "promotionSales"));
        items.add(createBean("销售汇总", R.mipmap.icon_collect_accounts_receivable, "icon_collect_accounts_receivable", "2003", false, 2003, "promotionSales"));
        items.add(createBean("销售提成", R.mipmap.icon_sales_commissions, "icon_sales_commissions", "2004", true, 2004, "promotionSales"));
        items.add(createBean("收款汇总", R.mipmap.icon_payment_summary, "icon_payment_summary", "2005", true, 2005, "promotionSales"));
        items.add(createBean("客户排行", R.mipmap.customer_rank, "customer_rank", "2006", false, 2006, "promotionSales"));
        items.add(createBean("品牌排行", R.mipmap.icon_brand_ranking, "icon_brand_ranking", "2007", true, 2007, "promotionSales"));
        items.add(createBean("畅销排行", R.mipmap.icon_sell_rank, "icon_sell_rank", "2008", true, 2008, "promotionSales"));
        items.add(createBean("员工排行", R.mipmap.icon_counterman_rank, "icon_counterman_rank", "2009", false, 2009, "promotionSales"));
        // This list's 2010 slot is an entry not present in carSales. The car-sales daily report
        // moves to 2011, taking the place of the vehicle stock entry.
        items.add(createBean("访销日报", R.mipmap.icon_visit_pin_daily, "icon_visit_pin_daily", "2010",true, 2010, "promotionSales"));
        items.add(createBean("车销日报", R.mipmap.icon_car_sales_daily, "icon_car_sales_daily", "2011",true, 2011, "promotionSales"));
        items.add(createBean("出货汇总", R.mipmap.shipment_collect, "shipment_collect", "2012",false, 2012, "promotionSales"));
        items.add(createBean("应收汇总", R.mipmap.icon_sales_summary, "icon_sales_summary", "2013",false, 2013, "promotionSales"));

        items.add(createBean("个人设置", R.mipmap.icon_setting, "icon_setting", "3001", false,3001, "promotionSales"));
        // Unlike the carSales list, this entry is on by default. Of the 26 entries here, 8 start
        // with isUsing false: 1011, 2003, 2006, 2009, 2012, 2013 and 3001, plus none other than
        // those seven and... correction, seven entries start off, since 3002 is now on.
        items.add(createBean("业务设置", R.mipmap.ye_wu_she_zhi_xxhdpi, "ye_wu_she_zhi_xxhdpi", "3002", true, 3002, "promotionSales"));  // 业务设置
        return items;
    }

    /**
     * Returns 12 entries with ids 4001 to 4012, each tagged "logistical_shipper", and every one
     * with isUsing true. These ids do not overlap the sales lists. Some icons are shared with
     * them, for example the patrol photo icon at 4006 and the daily report icon at 4007, so an
     * icon does not identify an entry.
     */
    public static List<FunctionBean> createShipperLogisticsItems() {
        List<FunctionBean> items = new ArrayList<>();

        items.add(createBean("订单收款", R.mipmap.ding_dan_shou_kuan_xxhdpi, "ding_dan_shou_kuan_xxhdpi", "4001", true, 4001, "logistical_shipper"));
        items.add(createBean("订单退货", R.mipmap.tui_huo_128px, "tui_huo_128px", "4002", true, 4002, "logistical_shipper"));
        items.add(createBean("员工缴款", R.mipmap.icon_employee_contributions, "icon_employee_contributions", "4003", true, 4003, "logistical_shipper"));

        items.add(createBean("配送费用", R.mipmap.pei_song_fei_yong_xxhdpi, "pei_song_fei_yong_xxhdpi", "4004", true, 4004, "logistical_shipper"));
        items.add(createBean("配送提成", R.mipmap.icon_shipping_fees, "icon_shipping_fees", "4005", true, 4005, "logistical_shipper"));
        items.add(createBean("巡店拍照", R.mipmap.icon_patrol_photograph, "icon_patrol_photograph", "4006", true, 4006, "logistical_shipper"));

        items.add(createBean("配送日报", R.mipmap.icon_car_sales_daily, "icon_car_sales_daily", "4007", true, 4007, "logistical_shipper"));
        items.add(createBean("配送交账", R.mipmap.pei_song_jiao_zhang_xxhdpi, "pei_song_jiao_zhang_xxhdpi", "4008", true, 4008, "logistical_shipper"));
        items.add(createBean("欠单管理", R.mipmap.qian_dan_guan_li_xxhdpi, "qian_dan_guan_li_xxhdpi", "4009", true, 4009, "logistical_shipper"));

        // Uses the same icon as the carSales stock entry 2011 but has its own id, 4010. Code that
        // matches on id will keep the two apart.
        items.add(createBean("本车进销存", R.mipmap.icon_this_car_invoicing, "icon_this_car_invoicing", "4010", true, 4010, "logistical_shipper"));
        items.add(createBean("商品返仓", R.mipmap.shang_pin_hui_zong_xxhdpi, "shang_pin_hui_zong_xxhdpi", "4011", true, 4011, "logistical_shipper"));  // 商品返仓

        items.add(createBean("业务设置", R.mipmap.ye_wu_she_zhi_xxhdpi, "ye_wu_she_zhi_xxhdpi", "4012", true, 4012, "logistical_shipper"));  // 业务设置

        return items;
    }

    /**
     * Returns 7 entries with ids 5001 to 5007, each tagged "logistical_whkeeper". The first five
     * start enabled, and the last two (5006 and 5007) start with isUsing false.
     */
    public static List<FunctionBean> createWhKeeperLogisticsItems() {
        List<FunctionBean> items = new ArrayList<>();

        items.add(createBean("车辆调度", R.mipmap.che_xiao_yao_huo, "che_xiao_yao_huo", "5001", true, 5001, "logistical_whkeeper"));
        items.add(createBean("商品调拨", R.mipmap.shang_pin_hui_zong_xxhdpi, "shang_pin_hui_zong_xxhdpi", "5002", true, 5002, "logistical_whkeeper"));
        items.add(createBean("库存盘点", R.mipmap.today_receipt_and_billing, "today_receipt_and_billing", "5003", true, 5003, "logistical_whkeeper"));
        items.add(createBean("商品库存", R.mipmap.icon_check_stock, "icon_check_stock", "5004", true, 5004, "logistical_whkeeper"));

        items.add(createBean("效期库存", R.mipmap.icon_car_sales_warehouse, "icon_car_sales_warehouse", "5005", true, 5005, "logistical_whkeeper"));
        items.add(createBean("效期调整", R.mipmap.icon_sale, "icon_sale", "5006", false, 5006, "logistical_whkeeper"));

        items.add(createBean("库存预警", R.mipmap.icon_today_shipped_new, "icon_today_shipped_new", "5007", false, 5007, "logistical_whkeeper"));

        return items;
    }

    /**
     * Copies the fresh car-sales list into another new ArrayList. The result holds the same 26
     * bean objects, in the same order, that this call's createCarSalesItems just built.
     */
    public static List<FunctionBean> getAllCarSalesFunctions() {
        List<FunctionBean> functions = new ArrayList<>();
        functions.addAll(createCarSalesItems());
        return functions;
    }

    /**
     * Copies the promotion-sales list the same way, returning its 26 newly built beans in their
     * original order.
     */
    public static List<FunctionBean> getAllPromotionSalesFunctions() {
        List<FunctionBean> functions = new ArrayList<>();
        functions.addAll(createPromotionSalesItems());
        return functions;
    }

    /**
     * Header entry that uses the sentinel values imageRes 0, imageResString null, id "" and number
     * 0, with camp "title". Code that reads these beans should check the camp before using the
     * icon or id, since null and 0 here are not real resources.
     */
    public static FunctionBean createFunctionTypeBean() {
        return createBean("功能类", 0, null, "", false, 0, "title");
    }

    /**
     * Header bean built the same way as the one above, with the same sentinel fields and camp
     * "title". It differs only in its name text.
     */
    public static FunctionBean createReportTypeBean() {
        return createBean("报表类", 0, null, "", false, 0, "title");
    }

    /**
     * Third header bean, again with camp "title", no icon and an empty id. Each call returns a new
     * instance.
     */
    public static FunctionBean createSettingTypeBean() {
        return createBean("设置类", 0, null, "", false, 0, "title");
    }
}
