/*
 * Turns one static list of table definitions into the local SQLite schema and keeps existing
 * databases in step with that list. table() assembles each entry as the table name, the eight
 * common columns, the table's own columns and a closing is_pushed column. onCreate renders each
 * entry into a create statement plus an index on id. migrate first runs onCreate and then appends
 * any listed column that an existing table lacks, and cleanData deletes the rows of every listed
 * table. Because all three methods walk the same TABLES array, adding a table or column there is
 * enough for new and upgraded databases alike; no method here drops a table or column or changes a
 * column's type.
 */
package ue.core.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * 本地数据库"ykx"的表结构：建表、升级和清除数据。
 * <p>
 * 每张表是同步配置（TableFieldConfiguration）的公共字段和业务字段、本地的 is_pushed 标志，
 * 以及Dao语句用到的其它列；biz_temporary_order(_dtl) 是只在本地保存的暂存单据，
 * biz_pre_receipt 只被查询。
 */
public final class DbBuilder {

	/**
	 * 同步配置的公共字段，每张表都以它们开头，以本地的 is_pushed 标志结束。
	 */
	private static final String[] COMMON_COLUMNS = {
			"`id` text", "`is_deleted` integer", "`create_date` integer", "`edit_date` integer",
			"`creator` text", "`editor` text", "`version` integer", "`enterprise` text"};

	/**
	 * 销售单和暂存单共用的列。
	 */
	private static final String[] ORDER_COLUMNS = {
			"`customer` text", "`code` text", "`order_date` integer", "`type` text", "`is_return` integer",
			"`is_allowances` integer", "`is_cancelled` integer", "`status` text", "`total_qty` real",
			"`total_money` real", "`total_cost` real", "`receivable_money` real", "`receipt_money` real",
			"`is_updated_sale_price` integer", "`is_out_of_sale_price_range` integer", "`has_gift` integer",
			"`is_truck_sale` integer", "`operator` text", "`operator_name` text", "`department` text",
			"`settle_type` text", "`settlement` text", "`prints` integer", "`receipt` text",
			"`out_date` integer", "`shipper` text", "`shipper_name` text", "`ship_date` integer",
			"`ship_vehicle` text", "`approve_date` integer", "`approver` text", "`approver_name` text",
			"`unapproved_reason` text", "`source_order` text", "`delivery_warehouse` text",
			"`pre_receipt_date` integer", "`signature_image` text", "`signature_image_url` text",
			"`signa_autograph_image` text", "`signa_autograph_image_url` text", "`preferential` real",
			"`pre_receipt_money` real", "`discount_money` real", "`total_volume` real", "`total_weight` real",
			"`remark` text", "`settle_date` integer"};

	/**
	 * 销售单明细和暂存单明细共用的列。
	 */
	private static final String[] ORDER_DTL_COLUMNS = {
			"`order` text", "`goods` text", "`reduce_stock` integer", "`is_gift` integer", "`sale_unit` text",
			"`ship_unit` text", "`sale_qty` real", "`ship_qty` real", "`sale_price` real",
			"`price_source` text", "`discount_rate` real", "`money` real", "`original_sale_price` real",
			"`min_sale_price` real", "`max_sale_price` real", "`price` real", "`cost_price` real",
			"`unapproved_reason` text", "`qty` real", "`unit` text", "`delivery_warehouse` text",
			"`package_promotion` text", "`package_qty` real", "`package_sale_price` real",
			"`time_promotion` text", "`return_reason` text", "`production_date` text", "`gift_type` text",
			"`remark` text"};

	/**
	 * 表名，后面跟着各列的定义。
	 */
	private static final String[][] TABLES = {
			table("bas_setting", "`code` text", "`value` text", "`remark` text"),
			table("bas_enterprise_user_setting", "`enterprise_user` text", "`role_owners` integer",
					"`code` text", "`value` text", "`remark` text"),
			table("bas_customer", "`code` text", "`name` text", "`pinyin_acronym` text", "`status` text",
					"`category_name` text", "`group` text", "`salesman` text", "`salesman_name` text",
					"`goods_price_category_name` text", "`route_code` text", "`route` text",
					"`settle_type` text", "`settlement` text", "`settle_customer` text",
					"`settle_date` integer", "`credit_limit` real", "`credit_days` integer",
					"`debt_bills` integer", "`debt_money` real", "`receivable_money` real",
					"`pre_receipt_balance` real", "`trade_money_sum` real", "`discount_rate` real",
					"`allow_order_online` integer", "`is_truck_sale` integer", "`last_trade_date` integer",
					"`last_trade_money` real", "`last_receipt_date` integer", "`last_visit_date` integer",
					"`contact_person` text", "`mobile` text", "`phone` text", "`email` text", "`license` text",
					"`address` text", "`longitude` text", "`dimension` text", "`delivery_warehouse` text",
					"`header_image` text", "`header_image_url` text", "`property1` text", "`property2` text",
					"`property3` text", "`remark` text"),
			table("bas_customer_category", "`name` text"),
			table("bas_goods", "`code` text", "`name` text", "`pinyin_acronym` text", "`status` text",
					"`barcode` text", "`lu_barcode` text", "`mid_barcode` text", "`category_code` text",
					"`category_name` text", "`brand_name` text", "`spec` text", "`unit` text",
					"`sale_mode` text", "`enable_multi_unit` integer", "`lu_unit` text", "`lu_qty` real",
					"`mid_unit` text", "`mid_qty` real", "`retail_price` real", "`cost_price` real",
					"`fixed_cost` real", "`min_sale_price` real", "`max_sale_price` real",
					"`enable_price_change` integer", "`header_image` text", "`header_image_url` text",
					"`property1` text", "`property2` text", "`property3` text", "`package_promotion` text",
					"`description` text", "`available_period` real", "`is_default_gift` integer",
					"`is_new` integer", "`remark` text"),
			table("bas_goods_category", "`code` text", "`name` text", "`parent` text", "`is_leaf` integer"),
			table("bas_goods_brand", "`name` text", "`is_objective` integer"),
			table("bas_goods_price_category", "`name` text", "`remark` text"),
			table("bas_warehouse", "`name` text", "`is_delivery` integer", "`remark` text"),
			table("bas_unit", "`name` text", "`remark` text"),
			table("bas_goods_price", "`goods` text", "`category_name` text", "`price` real",
					"`mid_price` real", "`lu_price` real", "`remark` text"),
			table("bas_goods_history_price", "`goods` text", "`price` real", "`mid_price` real",
					"`lu_price` real", "`category_name` text", "`customer` text", "`remark` text"),
			table("bas_goods_negotiated_price", "`customer` text", "`goods` text", "`price` real",
					"`mid_price` real", "`lu_price` real", "`remark` text"),
			table("bas_time_promotion", "`name` text", "`begin_date` integer", "`end_date` integer",
					"`type` text", "`enable` integer", "`remark` text"),
			table("bas_time_promotion_goods_dtl", "`time_promotion` text", "`goods` text", "`price` real",
					"`mid_price` real", "`lu_price` real", "`remark` text"),
			table("bas_time_promotion_customer_dtl", "`time_promotion` text", "`customer` text",
					"`customer_category` text", "`remark` text"),
			table("bas_image", "`type` text", "`biz_id` text", "`source_url` text", "`large_url` text",
					"`medium_url` text", "`thumbnail_url` text", "`sort` integer", "`remark` text"),
			table("bas_inspection_image_category", "`name` text", "`remark` text"),
			table("bas_inspection_image", "`customer` text", "`shooter` text", "`shooter_name` text",
					"`shoot_date` integer", "`remark` text"),
			table("bas_inspection_image_dtl", "`inspection_image` text", "`category_name` text",
					"`image` text", "`image_url` text", "`remark` text"),
			table("bas_package_promotion", "`name` text", "`begin_date` integer", "`end_date` integer",
					"`type` text", "`enable` integer", "`package_money` real", "`source_money` real",
					"`remark` text"),
			table("bas_package_promotion_goods_dtl", "`package_promotion` text", "`goods` text",
					"`unit` text", "`qty` real", "`source_price` real", "`price` real", "`money` real",
					"`is_gift` integer", "`remark` text"),
			table("bas_package_promotion_customer_dtl", "`package_promotion` text", "`customer` text",
					"`customer_category` text", "`remark` text"),
			table("bas_settlement", "`name` text", "`deadline` text", "`days` integer", "`remark` text"),
			table("bas_enterprise_user_customer_relation", "`type` text", "`enterprise_user` text",
					"`customer` text", "`route` text"),
			table("bas_return_reason", "`reason` text", "`remark` text"),
			table("bas_role_sys_app_permission", "`role` text", "`sys_app_permission` text", "`code` text"),
			table("bas_bill_code", "`type` text", "`prefix` text", "`postfix` text", "`remark` text"),
			table("bas_gift_type", "`type` text", "`remark` text"),
			table("bas_customer_brand_price", "`customer` text", "`goods_brand` text",
					"`price_category` text", "`remark` text"),
			table("bas_home_goods", "`type` text", "`goods` text", "`remark` text"),
			table("biz_order", ORDER_COLUMNS),
			table("biz_order_dtl", ORDER_DTL_COLUMNS),
			table("biz_placing_order_dtl_relation", "`order_dtl` text", "`order_placing_goods_dtl` text"),
			table("biz_order_stock_dtl", "`order` text", "`goods` text", "`current_qty` real", "`remark` text"),
			table("biz_order_placing_order", "`order_placing` text", "`order` text",
					"`current_return_goods_money` real"),
			table("biz_order_receipt", "`order` text", "`receipt` text", "`current_receipt_money` real"),
			table("biz_receipt", "`customer` text", "`code` text", "`status` text", "`receipt_date` integer",
					"`receipt_bills` integer", "`receipt_money` real", "`receivable_money` real",
					"`fee_money` real", "`pre_receipt_money` real", "`discount_money` real", "`type` text",
					"`operator` text", "`operator_name` text", "`department` text", "`pay_mode` text",
					"`account` text", "`account_money` real", "`wechat_pay_account` text",
					"`wechat_pay_money` real", "`alipay_account` text", "`alipay_money` real", "`remark` text"),
			table("biz_goods_stock", "`goods` text", "`warehouse` text", "`qty` real", "`remark` text"),
			table("biz_goods_stock_available_period", "`goods` text", "`goods_stock` text",
					"`warehouse` text", "`production_date` text", "`qty` real", "`remark` text"),
			table("biz_map_location", "`record_date` integer", "`type` text", "`source_id` text",
					"`longitude` text", "`dimension` text", "`location` text", "`remark` text"),
			table("biz_move", "`warehouse_out` text", "`warehouse_in` text", "`code` text", "`status` text",
					"`move_date` integer", "`total_lu_qty` real", "`total_mid_qty` real", "`total_qty` real",
					"`total_money` real", "`operator` text", "`operator_name` text", "`handlers` text",
					"`handlers_name` text", "`signature_image` text", "`signature_image_url` text",
					"`remark` text"),
			table("biz_move_dtl", "`move` text", "`goods` text", "`move_unit` text", "`move_qty` real",
					"`move_price` real", "`move_money` real", "`unit` text", "`qty` real", "`price` real",
					"`package_promotion` text", "`package_qty` real", "`production_date` text", "`remark` text"),
			table("biz_temporary_order", ORDER_COLUMNS),
			table("biz_temporary_order_dtl", ORDER_DTL_COLUMNS),
			table("biz_pre_receipt", "`customer` text", "`code` text", "`status` text",
					"`pre_receipt_date` integer", "`pre_receipt_money` real", "`balance` real",
					"`operator` text", "`operator_name` text")
	};

	/**
	 * Only static methods are offered, so instances are not needed.
	 */
	private DbBuilder() {
	}

	/**
	 * 一张表的定义：表名、公共字段、业务列和 is_pushed 标志。
	 */
	private static String[] table(String name, String... columns) {
		// One slot for the name and one for is_pushed come on top of the common and business
		// columns. For bas_setting that is 1 + 8 + 3 + 1 = 13 entries: the name at index 0, common
		// columns at 1 to 8, code, value and remark at 9 to 11, and is_pushed at 12. This runs
		// during the static initialiser of TABLES, so COMMON_COLUMNS, ORDER_COLUMNS and
		// ORDER_DTL_COLUMNS must stay declared above TABLES, or they would still be null here.
		String[] table = new String[COMMON_COLUMNS.length + columns.length + 2];
		table[0] = name;
		System.arraycopy(COMMON_COLUMNS, 0, table, 1, COMMON_COLUMNS.length);
		// Business columns begin right after the common ones. biz_order and biz_temporary_order
		// pass the same ORDER_COLUMNS array, so a column added there appears in both tables, and
		// the same holds for the two detail tables.
		System.arraycopy(columns, 0, table, 1 + COMMON_COLUMNS.length, columns.length);
		table[table.length - 1] = "`is_pushed` integer";
		return table;
	}

	/**
	 * 建立所有表格。
	 */
	public static void onCreate(SQLiteDatabase db) {
		for (String[] table : TABLES) {
			// Names are wrapped in backticks because several table and column names, such as group
			// and order, are SQLite keywords; each column entry already carries its own backticks.
			StringBuilder sql = new StringBuilder("create table if not exists `").append(table[0]).append("` ( ");
			for (int i = 1; i < table.length; i++) {
				// A separator goes before every definition except the first, so the list has no
				// leading or trailing comma.
				if (i > 1) {
					sql.append(", ");
				}
				sql.append(table[i]);
			}
			// The result reads like create table if not exists `bas_unit` ( `id` text, ..., `name`
			// text, `remark` text, `is_pushed` integer ). Only column names and types are
			// declared, with no primary key or other constraint.
			db.execSQL(sql.append(" )").toString());
			// Each table gets an index on id named idx_<table>_id. Both statements use if not
			// exists, so running onCreate on a database that already has them changes nothing,
			// which migrate relies on.
			db.execSQL("create index if not exists `idx_" + table[0] + "_id` on `" + table[0] + "` ( `id` )");
		}
	}

	/**
	 * 把旧版本的数据库升级到当前结构：补建缺少的表格和列，保留已有的数据。
	 */
	public static void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Creating tables first means any table new to this version already exists with all its
		// columns before the column check runs, so the check finds nothing missing for it.
		onCreate(db);
		for (String[] table : TABLES) {
			Set<String> columns = new HashSet<>();
			Cursor cursor = db.rawQuery("pragma table_info(`" + table[0] + "`)", null);
			try {
				int nameIndex = cursor.getColumnIndex("name");
				while (cursor.moveToNext()) {
					columns.add(cursor.getString(nameIndex));
				}
			} finally {
				// Closed in finally so the cursor is released even if reading fails.
				cursor.close();
			}
			for (int i = 1; i < table.length; i++) {
				// Takes the text between the first two backticks. For "`is_pushed` integer" the
				// second backtick is at index 10, giving substring(1, 10) = "is_pushed". Every
				// definition must therefore start with a backticked name; otherwise indexOf
				// returns -1 and substring throws.
				String column = table[i].substring(1, table[i].indexOf('`', 1));
				// Only columns missing by name are added. An existing column keeps its old type
				// even if the definition here differs.
				if (!columns.contains(column)) {
					// SQLite appends the new column at the end of the table, and existing rows
					// read NULL in it because no default is given.
					db.execSQL("alter table `" + table[0] + "` add column " + table[i]);
				}
			}
		}
	}

	/**
	 * 清除数据：清空所有表格。
	 */
	public static void cleanData(SQLiteDatabase db) {
		// All deletes share one transaction, so either every table is emptied or, if any delete
		// throws, none is.
		db.beginTransaction();
		try {
			for (String[] table : TABLES) {
				// Only rows are removed; tables, columns and indexes stay, so the database needs
				// no rebuild afterwards.
				db.execSQL("delete from `" + table[0] + "`");
			}
			// Marked successful only after the loop finishes; endTransaction without this mark
			// rolls every delete back.
			db.setTransactionSuccessful();
		} finally {
			// Always ends the transaction, committing or rolling back depending on the mark above.
			db.endTransaction();
		}
	}

}
