/*
 * Builds, once at class load, the static catalogue of tables the synchronizer pulls. Each table
 * gets a weight group, frequent or infrequent membership, optional history data membership and a
 * column list. The catalogue also records which columns hold image URLs. The static block calls
 * registerTable for each table in turn, and that call appends to the shared arrays and maps, so
 * every array keeps registration order. Callers read the public arrays directly or query by
 * weight, table name or image columns.
 */
package ue.core.sync;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

import ue.core.common.util.HashMapUtils;

/**
 * 同步表格与字段的配置类。
 */
public final class TableFieldConfiguration {

    /**
     * Not instantiable; everything is static.
     */
    private TableFieldConfiguration() {
    }

    /**
     * 基础数据表格的权重。
     */
    public static enum DataWeight {

        /**
         * 全量同步时不按权重同步。
         */
        no,
        /**
         * In a full sync, all low tables go in one call, medium tables in pairs and high tables
         * one per call.
         */
        low,
        medium,
        high

    }

    /**
     * 注册同步表格。
     *
     * @param table       带有完整前缀的表格名（小写）。
     * @param weight      权重。
     * @param historyData 是否加入历史数据表格。
     * @param frequent    是否经常变更需要频繁刷新。
     * @param fields      带有完整前缀的字段名（小写）。
     */
    private static void registerTable(String table, DataWeight weight, boolean historyData, boolean frequent, String... fields) {
        // Every table is appended here whatever its weight or flags, including tables of weight
        // no.
        TABLES = ArrayUtils.add(TABLES, table);

        // ArrayUtils.add returns a new array, so the map entry must be put back on each call. The
        // first table of a weight starts a one-element array.
        String[] tables = tablesByWeight.get(weight);
        tables = tables == null ? new String[]{table} : ArrayUtils.add(tables, table);
        tablesByWeight.put(weight, tables);

        // History membership is independent of frequency.
        if (historyData)
            HISTORY_DATA_TABLES = ArrayUtils.add(HISTORY_DATA_TABLES, table);
        // Each table lands in exactly one of FREQUENT_TABLES and INFREQUENT_TABLES.
        if (frequent)
            FREQUENT_TABLES = ArrayUtils.add(FREQUENT_TABLES, table);
        else
            INFREQUENT_TABLES = ArrayUtils.add(INFREQUENT_TABLES, table);

        // The stored list is the seven common columns followed by the table's own. For example,
        // bas_unit gets id through version, then enterprise, name and remark: ten columns in all.
        fields = ArrayUtils.addAll(commonFields, fields);
        fieldsByTable.put(table, fields);
    }

    /**
     * 同步的表格。
     */
    public static String[] TABLES;

    /**
     * 经常改变、需要频繁从服务器刷新的表格。
     */
    public static String[] FREQUENT_TABLES;

    /**
     * 不经常改变、不需要频繁刷新的表格。
     */
    public static String[] INFREQUENT_TABLES;

    /**
     * These are the tables registered with historyData true, the set a range sync pulls.
     */
    public static String[] HISTORY_DATA_TABLES;
    /**
     * Keyed by all four weights, including no. Missing weights are turned into an empty array by
     * getTables.
     */
    private static final Map<DataWeight, String[]> tablesByWeight;
    /**
     * Maps a table name to its full column list, common columns first.
     */
    private static final Map<String, String[]> fieldsByTable;
    private static final String[] commonFields;
    /**
     * Filled only in the static block, separately from registerTable, so registering a table adds
     * no image columns by itself.
     */
    private static Map<String, String[]> imageFieldsByTable;

    static {
        // The arrays, maps and commonFields must all exist before the first registerTable call,
        // which appends to them and reads commonFields.
        TABLES = new String[]{};
        FREQUENT_TABLES = new String[]{};
        INFREQUENT_TABLES = new String[]{};
        HISTORY_DATA_TABLES = new String[]{};
        tablesByWeight = new HashMap<>(HashMapUtils.bestInitialCapacity(3));
        fieldsByTable = new HashMap<>();
        imageFieldsByTable = new HashMap<>();
        commonFields = new String[]{"id", "is_deleted", "create_date", "edit_date", "creator", "editor", "version"};

        //----------- 基础数据 ------------//

        registerTable("bas_setting", DataWeight.medium, false, true,
                "enterprise", "code", "value", "remark");
        // This is the first low-weight table, so during a full sync it joins the single batched
        // call for all low tables.
        registerTable("bas_enterprise_user_setting", DataWeight.low, false, true,
                "enterprise", "enterprise_user", "role_owners", "code", "value", "remark");
        registerTable("bas_customer", DataWeight.medium, false, true,
                "enterprise", "code", "name", "pinyin_acronym", "status",
                "category_name", "group", "salesman", "salesman_name", "goods_price_category_name",
                "route_code", "route", "settle_type", "settlement", "settle_customer", "settle_date",
                "credit_limit", "credit_days", "debt_bills", "debt_money", "receivable_money",
                "pre_receipt_balance", "trade_money_sum", "discount_rate", "allow_order_online",
                "is_truck_sale", "last_trade_date", "last_trade_money", "last_receipt_date", "last_visit_date",
                "contact_person", "mobile", "phone", "email", "license", "address", "longitude", "dimension",
                "delivery_warehouse", "header_image", "header_image_url",
                "property1", "property2", "property3",
                "remark");
        registerTable("bas_customer_category", DataWeight.low, false, true,
                "enterprise", "name");
        // High-weight tables such as goods and prices are synced one call each during a full sync.
        registerTable("bas_goods", DataWeight.high, false, true,
                "enterprise", "code", "name", "pinyin_acronym", "status",
                "barcode", "lu_barcode", "mid_barcode", "category_code", "category_name", "brand_name",
                "spec", "unit", "sale_mode", "enable_multi_unit", "lu_unit", "lu_qty", "mid_unit", "mid_qty",
                "retail_price", "cost_price", "fixed_cost", "min_sale_price", "max_sale_price", "enable_price_change",
                "header_image", "header_image_url", "property1", "property2", "property3",
                "package_promotion", "description", "available_period", "is_default_gift", "is_new", "remark");
        registerTable("bas_goods_category", DataWeight.low, false, true,
                "enterprise", "code", "name", "parent", "is_leaf");
        registerTable("bas_goods_brand", DataWeight.low, false, true,
                "enterprise", "name", "is_objective");
        registerTable("bas_goods_price_category", DataWeight.low, false, true,
                "enterprise", "name");
        registerTable("bas_warehouse", DataWeight.low, false, true,
                "enterprise", "name", "is_delivery");
        registerTable("bas_unit", DataWeight.low, false, true,
                "enterprise", "name", "remark");

        //----------- 价格体系 ------------//

        registerTable("bas_goods_price", DataWeight.high, false, true,
                "enterprise", "goods", "category_name", "price", "mid_price", "lu_price", "remark");
        registerTable("bas_goods_history_price", DataWeight.high, false, true,
                "enterprise", "goods", "price", "mid_price", "lu_price", "category_name", "customer", "remark");
        registerTable("bas_goods_negotiated_price", DataWeight.high, false, true,
                "enterprise", "customer", "goods", "price", "mid_price", "lu_price", "remark");
        registerTable("bas_time_promotion", DataWeight.medium, false, true,
                "enterprise", "name", "begin_date", "end_date", "type", "enable", "remark");
        registerTable("bas_time_promotion_goods_dtl", DataWeight.medium, false, true,
                "enterprise", "time_promotion", "goods", "price", "mid_price", "lu_price", "remark");
        registerTable("bas_time_promotion_customer_dtl", DataWeight.medium, false, true,
                "enterprise", "time_promotion", "customer", "customer_category", "remark");

        //----------- 巡检照片 ------------//

        registerTable("bas_image", DataWeight.no, false, false,
                "enterprise", "type", "biz_id", "source_url", "large_url", "medium_url", "thumbnail_url", "sort");
        registerTable("bas_inspection_image_category", DataWeight.low, false, true,
                "enterprise", "name", "remark");
        // Weight no with frequent false puts these tables in TABLES and INFREQUENT_TABLES only. A
        // full sync never picks them, because it reads just the low, medium and high groups.
        registerTable("bas_inspection_image", DataWeight.no, false, false,
                "enterprise", "customer", "shooter", "shooter_name", "shoot_date", "remark");
        registerTable("bas_inspection_image_dtl", DataWeight.no, false, false,
                "enterprise", "inspection_image", "category_name", "image", "image_url", "remark");

        //----------- 套餐 ------------//

        registerTable("bas_package_promotion", DataWeight.medium, false, true,
                "enterprise", "name", "begin_date", "end_date", "type", "enable",
                "package_money", "source_money", "remark");
        registerTable("bas_package_promotion_goods_dtl", DataWeight.medium, false, true,
                "enterprise", "package_promotion", "goods", "unit", "qty", "source_price", "price", "money", "is_gift", "remark");
        registerTable("bas_package_promotion_customer_dtl", DataWeight.medium, false, true,
                "enterprise", "package_promotion", "customer", "customer_category", "remark");

        //----------- 配置 ------------//

        registerTable("bas_settlement", DataWeight.low, false, true,
                "enterprise", "name", "deadline", "days", "remark");
        registerTable("bas_enterprise_user_customer_relation", DataWeight.high, false, true,
                "enterprise", "type", "enterprise_user", "customer", "route");
        registerTable("bas_return_reason", DataWeight.low, false, true,
                "enterprise", "reason", "remark");
        registerTable("bas_role_sys_app_permission", DataWeight.medium, false, true,
                "enterprise", "role", "sys_app_permission", "code");
        registerTable("bas_bill_code", DataWeight.low, false, true,
                "enterprise", "type", "prefix", "postfix", "remark");
        registerTable("bas_gift_type", DataWeight.low, false, true,
                "enterprise", "type", "remark");
        registerTable("bas_customer_brand_price", DataWeight.high, false, true,
                "enterprise", "customer", "goods_brand", "price_category", "remark");
        registerTable("bas_home_goods", DataWeight.medium, false, true,
                "enterprise", "type", "goods", "remark");

        //----------- 销售订单 ------------//

        registerTable("biz_order", DataWeight.high, true, true,
                "enterprise", "customer", "code", "order_date", "type", "is_return", "is_allowances",
                "is_cancelled", "status", "total_qty", "total_money", "total_cost", "receivable_money", "receipt_money",
                "is_updated_sale_price", "is_out_of_sale_price_range", "has_gift", "is_truck_sale",
                "operator", "operator_name", "department", "settle_type", "settlement",
                "prints", "receipt", "out_date", "shipper", "shipper_name", "ship_date", "ship_vehicle",
                "approve_date", "approver", "approver_name", "unapproved_reason",
                "source_order", "delivery_warehouse", "pre_receipt_date", "signature_image", "signature_image_url", "signa_autograph_image", "signa_autograph_image_url", "preferential", "pre_receipt_money", "discount_money",
                "total_volume",
                "total_weight",
                "remark");
        // The order, receipt and move tables are the only ones registered with historyData true,
        // so they make up HISTORY_DATA_TABLES in registration order.
        registerTable("biz_order_dtl", DataWeight.high, true, true,
                "enterprise", "order", "goods", "reduce_stock", "is_gift", "sale_unit", "ship_unit",
                "sale_qty", "ship_qty", "sale_price", "price_source", "discount_rate", "money", "original_sale_price",
                "min_sale_price", "max_sale_price", "price", "cost_price", "unapproved_reason", "qty", "unit",
                "delivery_warehouse", "package_promotion", "package_qty", "package_sale_price", "time_promotion", "return_reason", "production_date", "gift_type", "remark");

        registerTable("biz_placing_order_dtl_relation", DataWeight.high, true, true,
                "enterprise", "order_dtl", "order_placing_goods_dtl");
        registerTable("biz_order_stock_dtl", DataWeight.high, true, true,
                "enterprise", "order", "goods", "current_qty", "remark");
        registerTable("biz_order_placing_order", DataWeight.high, true, true,
                "enterprise", "order_placing", "order", "current_return_goods_money");
        registerTable("biz_order_receipt", DataWeight.high, true, true,
                "enterprise", "order", "receipt", "current_receipt_money");
        registerTable("biz_receipt", DataWeight.high, true, true,
                "enterprise", "customer", "code", "status", "receipt_date", "receipt_bills",
                "receipt_money", "receivable_money", "fee_money", "pre_receipt_money", "discount_money",
                "type", "operator", "operator_name", "department", "pay_mode",
                "account", "account_money", "wechat_pay_account", "wechat_pay_money", "alipay_account", "alipay_money",
                "remark");

        //----------- 商品 ------------//

        registerTable("biz_goods_stock", DataWeight.high, false, true,
                "enterprise", "goods", "warehouse", "qty");
        // Stock tables are high weight but not history data, so a range sync leaves them out.
        registerTable("biz_goods_stock_available_period", DataWeight.high, false, true,
                "enterprise", "goods", "goods_stock", "warehouse", "production_date", "qty", "remark");

        //----------- 定位信息 ------------//

        registerTable("biz_map_location", DataWeight.high, false, true,
                "enterprise", "record_date", "type", "source_id", "longitude", "dimension", "location", "remark");

        //----------- 移库单 ------------//

        registerTable("biz_move", DataWeight.high, true, true,
                "enterprise", "warehouse_out", "warehouse_in", "code", "status",
                "move_date", "total_lu_qty", "total_mid_qty", "total_qty", "total_money",
                "operator", "operator_name", "handlers", "handlers_name", "signature_image", "signature_image_url", "remark");
        registerTable("biz_move_dtl", DataWeight.high, true, true,
                "enterprise", "move", "goods", "move_unit", "move_qty", "move_price", "move_money",
                "unit", "qty", "price", "package_promotion", "package_qty", "production_date", "remark");


        //----------- 临时订单 ---------------//

        registerTable("biz_temporary_order", DataWeight.no, false, false);
        // This table is registered with no columns of its own, so getFields returns just the seven
        // common ones.
        registerTable("biz_temporary_order_dtl", DataWeight.no, false, false);


        //----------------------------------- 图片 ------------------------------------//

        imageFieldsByTable.put("biz_order", new String[]{"signature_image_url", "signa_autograph_image_url"});
        // Only these six tables have image columns; getImageFileFields leaves out any other table.
        imageFieldsByTable.put("bas_inspection_image_dtl", new String[]{"image_url"});
        imageFieldsByTable.put("bas_image", new String[]{"source_url", "large_url", "medium_url", "thumbnail_url"});
        imageFieldsByTable.put("bas_customer", new String[]{"header_image_url"});
        imageFieldsByTable.put("bas_goods", new String[]{"header_image_url"});
        imageFieldsByTable.put("biz_move", new String[]{"signature_image_url"});
    }

    public static String[] getTables(DataWeight weight) {
        // A null weight and a weight with no tables both give the shared empty array, so callers
        // can loop without a null check.
        String[] tables = weight == null ? null : tablesByWeight.get(weight);
        return tables == null ? ArrayUtils.EMPTY_STRING_ARRAY : tables;
    }

    /**
     * Returns null for a name that was never registered.
     */
    public static String[] getFields(String table) {
        return fieldsByTable.get(table);
    }

    /**
     * 获取表格的图片文件字段，可以进行多表查询。
     */
    public static Map<String, String[]> getImageFileFields(String... tables) {
        // Null or empty input gives null. Tables without image columns are simply skipped, so the
        // result may be an empty map. For example, asking for biz_order and bas_unit yields one
        // entry, biz_order mapped to its two signature URL columns.
        if (ArrayUtils.isEmpty(tables)) return null;

        // The map is sized for the number of requested tables, the most entries it can hold.
        Map<String, String[]> imageFields = new HashMap<>(HashMapUtils.bestInitialCapacity(tables.length));

        for (String table : tables) {
            String[] fields = imageFieldsByTable.get(table);
            if (fields != null)
                imageFields.put(table, fields);
        }

        return imageFields;
    }

}
