/*
 * Reads and writes goods records. Local queries run raw SQL on the device database, and
 * findGoodsVos maps each result row into a GoodsVo by column name. The remaining lookups call
 * server endpoints with query parameters built from filters, orders and paging, then parse the
 * JSON reply. Before any local goods query runs, toGoodsFieldFilters turns filters on
 * category_name into category-code prefix matches, so the category choices built by
 * getFieldFilterParameters also match subcategories. Saving and updating build sync records for
 * the goods row and any new images, send them to the server through CoreSynchronizer, and only
 * then write them to the local tables; deleting likewise calls the server before flagging the
 * local row.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.entity.Goods;
import ue.core.bas.entity.GoodsCategory;
import ue.core.bas.entity.Image;
import ue.core.bas.vo.GoodsMoveSelectType;
import ue.core.bas.vo.GoodsOrderInfoVo;
import ue.core.bas.vo.GoodsRecentPriceVo;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.GoodsVoForMove;
import ue.core.biz.entity.OrderDtl;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DateUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.util.UUIDUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.DbException;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.synchronizer.GoodsSynchronizer;
import ue.core.sync.vo.AppSync;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;

/**
 * Dao - 商品
 */
@NBSInstrumented
@SuppressWarnings({"rawtypes", "unchecked"})
public final class GoodsDao extends BaseDao {

	// Group names that getFieldFilterParameters accepts; each name selects one group of filter
	// choices (category, brand or status). The second list leaves out the brand group, for a
	// caller that offers no brand choice.
	public static final List<String> fieldFilterParameterNames = Arrays.asList("goods_category_name", "brand_name", "status");
	public static final List<String> fieldFilterParameterNamesNotBrand = Arrays.asList("goods_category_name", "status");

	// Public so callers can refer to the enabled-status choice directly; the same instance is also
	// the first entry of the status list below.
	public static final FieldFilterParameter enabledStatusFieldFilterParameter = new FieldFilterParameter("status", "goods_status_enabled", null, FieldFilter.eq("status", Goods.Status.enabled, "g"));

	// Fixed order: enabled, waitSales, disabled. This list is returned as-is for the "status"
	// name, so every caller shares it, and because it comes from Arrays.asList it cannot grow or
	// shrink.
	private static final List<FieldFilterParameter> statusFieldFilterParameters = Arrays.asList(
			enabledStatusFieldFilterParameter,
			new FieldFilterParameter("status", "goods_status_waitSales", null, FieldFilter.eq("status", Goods.Status.waitSales, "g")),
			new FieldFilterParameter("status", "goods_status_disabled", null, FieldFilter.eq("status", Goods.Status.disabled, "g")));

	/** 商品表的查询列 */
	private static final String goodsColumns = "g.id, g.create_date, g.code, g.name, g.pinyin_acronym, g.status, g.barcode, g.lu_barcode, g.mid_barcode, g.category_code, g.category_name, g.brand_name, "
			+ "g.spec, g.unit, g.sale_mode, g.enable_multi_unit, g.lu_unit, g.lu_qty, g.mid_unit, g.mid_qty, g.retail_price, g.cost_price, g.fixed_cost, g.min_sale_price, g.max_sale_price, "
			+ "g.enable_price_change, g.header_image, g.header_image_url, g.property1, g.property2, g.property3, g.package_promotion, g.description, g.available_period, g.is_default_gift, g.is_new, g.remark";

	/** 客户最近一次开单（未作废的销售单）的商品明细 */
	private static final String lastOrderDtlClause = " from biz_order_dtl d join biz_order o on d.`order` = o.id and o.is_deleted = 0 and o.is_cancelled = 0 and o.is_return = 0 "
			+ "where d.is_deleted = 0 and d.goods = g.id and o.customer = c.id order by o.order_date desc limit 1 ";

	// Filled by getGoodsSynchronizer on first use and stays null until update needs it.
	private GoodsSynchronizer goodsSynchronizer;

	/**
	 * 查找商品详情
	 */
	public GoodsVo find(String id) throws DbException {
		// Rejects an empty id before any query is built.
		checkNotEmpty(id, "ID is empty.");

		// The is_deleted = 0 condition makes soft-deleted goods look absent, so this method
		// returns null for them just as for unknown ids.
		String sql = "select " + goodsColumns + " from bas_goods g where g.id = ? and g.is_deleted = 0 limit 1";
		List<GoodsVo> goodsVos = findGoodsVos(sql, new String[] { id });
		return goodsVos.isEmpty() ? null : goodsVos.get(0);
	}

	/**
	 * 分页查找商品
	 * 
	 * @param includeDisabled 是否包含停售的商品
	 */
	public List<GoodsVo> findPage(boolean includeDisabled, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException {
		// A page number of 99 is treated the same as no pageable at all; every other page, and a
		// null pageable, pass through unchanged.
		pageable = (pageable != null && pageable.getPage() == 99) ? null : pageable; //分页

		String sql = "select " + goodsColumns + " from bas_goods g where g.is_deleted = 0";
		if (!includeDisabled) {
			// Only the disabled status is excluded, so goods in the waitSales status still appear
			// when includeDisabled is false.
			sql += " and g.status != '" + Goods.Status.disabled + "'";
		}
		// Category filters are rewritten into code-prefix matches first. The clause text and its
		// parameters come back together, and appending the clause after the fixed where keeps its
		// placeholders last, in line with its parameter array.
		SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, toGoodsFieldFilters(fieldFilters), fieldOrders, pageable);
		return findGoodsVos(sql + clause, clause.getParameters());
	}

	/**
	 * 开单时分页查找商品，带出客户的价格、发货仓库的库存和客户上次的订货
	 * 
	 * @param customer 客户
	 * @param deliveryWarehouse 发货仓库
	 * @param selectType 选择商品类型
	 */
	public List<GoodsVo> findPage(String customer, String deliveryWarehouse, GoodsSelectType selectType, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException {
		pageable = (pageable != null && pageable.getPage() == 99) ? null : pageable; //分页
		// Current time in milliseconds as a string. It fills the promotion date placeholders, so a
		// promotion counts only while begin_date <= now <= end_date.
		String now = String.valueOf(DateUtils.nowMillis());

		// Values must be added in the order their ? marks appear in the final SQL text: the stock
		// warehouse, the customer, the two promotion dates, then any added by selectType, then the
		// filter clause. time_promotion is filled only when no negotiated price matched, even if a
		// promotion row joined.
		List<String> parameters = new ArrayList<>();
		// 价格：协议价，其次促销价，其次客户价格类别的价格
		String sql = "select " + goodsColumns + ", "
				+ "( case when np.id is not null then np.price when tp.id is not null then tp.price when p.id is not null then p.price else g.retail_price end ) price, "
				+ "( case when np.id is not null then np.mid_price when tp.id is not null then tp.mid_price when p.id is not null then p.mid_price end ) mid_price, "
				+ "( case when np.id is not null then np.lu_price when tp.id is not null then tp.lu_price when p.id is not null then p.lu_price end ) lu_price, "
				+ "( case when np.id is not null then '" + OrderDtl.PriceSource.negotiatedPrice + "' when tp.id is not null then '" + OrderDtl.PriceSource.promotionPrice
				+ "' when p.id is not null then '" + OrderDtl.PriceSource.normalPrice + "' else '" + OrderDtl.PriceSource.undefinedPrice + "' end ) price_source, "
				+ "( case when np.id is null then tp.time_promotion end ) time_promotion, "
				+ "ifnull(( select sum(s.qty) from biz_goods_stock s where s.is_deleted = 0 and s.goods = g.id and s.warehouse = ? ), 0) qty, "
				+ "ifnull(( select d.qty" + lastOrderDtlClause + "), 0) order_qty, "
				+ "( select d.discount_rate" + lastOrderDtlClause + ") recent_discount_rate "
				+ "from bas_goods g "
				+ "left join bas_customer c on c.id = ? and c.is_deleted = 0 "
				+ "left join bas_goods_negotiated_price np on np.goods = g.id and np.customer = c.id and np.is_deleted = 0 "
				+ "left join bas_goods_price p on p.goods = g.id and p.category_name = c.goods_price_category_name and p.is_deleted = 0 "
				+ "left join bas_time_promotion_goods_dtl tp on tp.id = ( select td.id from bas_time_promotion_goods_dtl td "
				+ "join bas_time_promotion t on td.time_promotion = t.id and t.is_deleted = 0 and t.enable = 1 and t.begin_date <= ? and t.end_date >= ? "
				+ "where td.is_deleted = 0 and td.goods = g.id and exists ( select 1 from bas_time_promotion_customer_dtl tc where tc.is_deleted = 0 and tc.time_promotion = t.id "
				+ "and ( tc.customer = c.id or tc.customer_category = c.category_name ) ) order by t.begin_date desc limit 1 ) "
				+ "where g.is_deleted = 0 and g.status = '" + Goods.Status.enabled + "'";
		// Binds the first ? inside the stock subquery of the select list. That subquery comes
		// before the customer join in the text, even though the join belongs to the from clause.
		parameters.add(deliveryWarehouse);
		// An unknown or deleted customer leaves every c column null, so the np, p and tp joins
		// find nothing. Price then falls back to retail_price with source undefinedPrice,
		// mid_price and lu_price stay null, and order_qty is 0.
		parameters.add(customer);
		// These two dates bind the promotion window in the tp join. Example: with now = 1000, a
		// promotion with begin_date 900 and end_date 1100 qualifies, and among several qualifying
		// promotions the one with the latest begin_date wins.
		parameters.add(now);
		parameters.add(now);

		if (selectType != null) {
			switch (selectType) {
			case history:
				// history keeps goods that appear in a non-deleted line of any non-deleted,
				// non-cancelled, non-return order of this customer. The subquery relies on the g
				// and c aliases of the main query and adds no placeholder.
				sql += " and exists ( select 1" + lastOrderDtlClause + ")";
				break;
			case promotion:
				// promotion keeps goods whose tp join matched, meaning an active time promotion
				// covers the customer or its category; a negotiated price, if one exists, still
				// decides the price shown.
				sql += " and tp.id is not null";
				break;
			case packagePromotion:
				// packagePromotion keeps goods linked to an enabled package promotion that is
				// inside its date window and lists the customer or its category. Its two date
				// placeholders follow the base four, hence the two adds below.
				sql += " and g.package_promotion in ( select pp.id from bas_package_promotion pp where pp.is_deleted = 0 and pp.enable = 1 and pp.begin_date <= ? and pp.end_date >= ? "
						+ "and exists ( select 1 from bas_package_promotion_customer_dtl pc where pc.is_deleted = 0 and pc.package_promotion = pp.id "
						+ "and ( pc.customer = c.id or pc.customer_category = c.category_name ) ) )";
				parameters.add(now);
				parameters.add(now);
				break;
			case checked:
			case recommend:
				// checked and recommend share one filter: the enum name is compared with
				// bas_home_goods.type, so recommend binds "recommend".
				sql += " and exists ( select 1 from bas_home_goods hg where hg.is_deleted = 0 and hg.goods = g.id and hg.type = ? )";
				parameters.add(selectType.name());
				break;
			case inStock:
				// inStock requires a stock row in the delivery warehouse with qty above zero, so
				// the warehouse is bound a second time for this placeholder.
				sql += " and exists ( select 1 from biz_goods_stock s where s.is_deleted = 0 and s.goods = g.id and s.warehouse = ? and s.qty > 0 )";
				parameters.add(deliveryWarehouse);
				break;
			// Any other type, like a null selectType, adds no condition.
			default:
				break;
			}
		}

		SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, toGoodsFieldFilters(fieldFilters), fieldOrders, pageable);
		// Clause parameters go last because the clause text is appended after everything else.
		if (ArrayUtils.isNotEmpty(clause.getParameters())) {
			Collections.addAll(parameters, clause.getParameters());
		}
		return findGoodsVos(sql + clause, parameters.toArray(ArrayUtils.EMPTY_STRING_ARRAY));
	}

	/**
	 * 查找开单商品可选的价格：客户价格类别的价格、协议价、促销价和上次售价，每种一条
	 * 
	 * @param customerId 客户
	 * @param goodsId 商品
	 */
	public List<GoodsVo> findGoodsPrices(String customerId, String goodsId, FieldFilter[] fieldFilters) throws DbException, HttpException {
		// Only goodsId is checked. An empty or unknown customerId fails the inner join on
		// bas_customer in every source query, so the result is then an empty list.
		checkNotEmpty(goodsId, "Goods ID is empty.");
		String now = String.valueOf(DateUtils.nowMillis());

		List<GoodsVo> goodsVos = new ArrayList<>();
		// Four queries run in turn and their rows are joined in this order: category price,
		// negotiated price, promotion price, last price. A source with no matching row adds
		// nothing.
		goodsVos.addAll(findGoodsPrices(OrderDtl.PriceSource.normalPrice, "x.price, x.mid_price, x.lu_price, null time_promotion",
				"join bas_goods_price x on x.goods = g.id and x.category_name = c.goods_price_category_name and x.is_deleted = 0", null, customerId, goodsId, fieldFilters));
		goodsVos.addAll(findGoodsPrices(OrderDtl.PriceSource.negotiatedPrice, "x.price, x.mid_price, x.lu_price, null time_promotion",
				"join bas_goods_negotiated_price x on x.goods = g.id and x.customer = c.id and x.is_deleted = 0", null, customerId, goodsId, fieldFilters));
		// The promotion source joins every enabled promotion in its window that names the customer
		// or its category, with no limit, so it adds one row per such promotion. Its two ? marks
		// are passed as joinParameters.
		goodsVos.addAll(findGoodsPrices(OrderDtl.PriceSource.promotionPrice, "x.price, x.mid_price, x.lu_price, x.time_promotion",
				"join bas_time_promotion_goods_dtl x on x.goods = g.id and x.is_deleted = 0 join bas_time_promotion t on x.time_promotion = t.id and t.is_deleted = 0 and t.enable = 1 "
						+ "and t.begin_date <= ? and t.end_date >= ? and exists ( select 1 from bas_time_promotion_customer_dtl tc where tc.is_deleted = 0 and tc.time_promotion = t.id "
						+ "and ( tc.customer = c.id or tc.customer_category = c.category_name ) )", new String[] { now, now }, customerId, goodsId, fieldFilters));
		// The last price takes only the newest history row for this goods and customer, ordered by
		// create_date.
		goodsVos.addAll(findGoodsPrices(OrderDtl.PriceSource.lastPrice, "x.price, x.mid_price, x.lu_price, null time_promotion",
				"join bas_goods_history_price x on x.id = ( select h.id from bas_goods_history_price h where h.is_deleted = 0 and h.goods = g.id and h.customer = c.id order by h.create_date desc limit 1 )",
				null, customerId, goodsId, fieldFilters));
		return goodsVos;
	}

	// Runs one price-source query. The source enum is written as a literal price_source column,
	// priceColumns supply the price, mid_price, lu_price and time_promotion columns that
	// findGoodsVos fills, and priceJoin is an inner join, so a goods with no price of this kind
	// returns no row.
	private List<GoodsVo> findGoodsPrices(OrderDtl.PriceSource priceSource, String priceColumns, String priceJoin, String[] joinParameters, String customerId, String goodsId,
			FieldFilter[] fieldFilters) throws DbException {
		String sql = "select " + goodsColumns + ", '" + priceSource + "' price_source, " + priceColumns + " from bas_goods g "
				+ "join bas_customer c on c.id = ? and c.is_deleted = 0 " + priceJoin + " where g.id = ? and g.is_deleted = 0";
		// No ordering or paging is passed, so the clause carries only filters.
		SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, toGoodsFieldFilters(fieldFilters), null, null);

		// Values are bound in text order: the customer in the c join, then joinParameters inside
		// priceJoin, then goodsId in the where, then the filter clause. For the promotion source
		// this gives [customerId, now, now, goodsId].
		List<String> parameters = new ArrayList<>();
		parameters.add(customerId);
		if (joinParameters != null) {
			Collections.addAll(parameters, joinParameters);
		}
		parameters.add(goodsId);
		if (ArrayUtils.isNotEmpty(clause.getParameters())) {
			Collections.addAll(parameters, clause.getParameters());
		}
		return findGoodsVos(sql + clause, parameters.toArray(ArrayUtils.EMPTY_STRING_ARRAY));
	}

	/**
	 * 查找商品单位名称列表
	 */
	public List<String> findUnitList() throws DbException {
		// Units come back in creation order; with no rows the result is an immutable empty list
		// from findStrings.
		return findStrings("select name from bas_unit where is_deleted = 0 order by create_date", null);
	}

	/**
	 * 查找商品品牌名称列表
	 */
	public List<String> findGoodsBrandList(FieldFilter[] fieldFilters) throws DbException {
		// These filters are used as given, not rewritten, because they apply to bas_goods_brand
		// columns. The LOCALIZED collation sorts names by the device locale.
		SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, fieldFilters, null, null);
		return findStrings("select name from bas_goods_brand where is_deleted = 0" + clause + " order by name collate localized", clause.getParameters());
	}

	/**
	 * 按商品查找品牌名称列表：在售商品用到的品牌
	 */
	public List<String> findGoodsBrandListByGoods(FieldFilter[] fieldFilters) throws DbException {
		// Only enabled goods with a non-null brand count, and distinct returns each brand once.
		// Category filters become code-prefix matches, as in the goods queries.
		SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, toGoodsFieldFilters(fieldFilters), null, null);
		return findStrings("select distinct g.brand_name from bas_goods g where g.is_deleted = 0 and g.status = '" + Goods.Status.enabled + "' and g.brand_name is not null"
				+ clause + " order by g.brand_name collate localized", clause.getParameters());
	}

	/**
	 * 查找商品分类列表
	 * 
	 * @param parent 上级分类ID，为空时查找第一级分类
	 */
	public List<GoodsCategory> findGoodsCategoryList(String parent) throws DbException {
		String sql = "select id, code, name, parent, is_leaf from bas_goods_category where is_deleted = 0";
		String[] parameters = null;
		// A null or an empty parent both select the top level; otherwise only direct children, one
		// level down, are returned.
		if (StringUtils.isEmpty(parent)) {
			sql += " and parent is null";
		} else {
			sql += " and parent = ?";
			parameters = new String[] { parent };
		}
		sql += " order by code";

		List<GoodsCategory> goodsCategories;
		Cursor cursor = null;
		try {
			cursor = NBSSQLiteInstrumentation.rawQuery(getDb(), sql, parameters);
			// A null or empty cursor gives a new mutable empty list, unlike findStrings and
			// findGoodsVos, which return an immutable one.
			if (cursor != null && cursor.getCount() > 0) {
				goodsCategories = new ArrayList<>(cursor.getCount());
				while (cursor.moveToNext()) {
					GoodsCategory goodsCategory = new GoodsCategory();
					int columnCount = cursor.getColumnCount();
					// Columns are matched by name, so the order of the select list does not
					// matter; is_leaf is stored as an integer and turned into a boolean.
					for (int i = 0; i < columnCount; i++) {
						String column = cursor.getColumnName(i);
						if ("id".equals(column)) {
							goodsCategory.setId(cursor.getString(i));
						} else if ("code".equals(column)) {
							goodsCategory.setCode(cursor.getString(i));
						} else if ("name".equals(column)) {
							goodsCategory.setName(cursor.getString(i));
						} else if ("parent".equals(column)) {
							goodsCategory.setParent(cursor.getString(i));
						} else if ("is_leaf".equals(column)) {
							goodsCategory.setIsLeaf(TypeUtils.toBoolean(cursor.getInt(i)));
						}
					}
					goodsCategories.add(goodsCategory);
				}
			} else {
				goodsCategories = new ArrayList<>();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
		return goodsCategories;
	}

	// Builds the selectable filter choices for one group name. A name outside the three cases
	// gives an immutable empty list, and a null name throws NullPointerException from the string
	// switch.
	public List<FieldFilterParameter> getFieldFilterParameters(String fieldFilterParameterName) throws DbException {
		List<FieldFilterParameter> fieldFilterParameters = null;
		switch (fieldFilterParameterName) {
		case "goods_category_name": {
			// Only first-level categories are offered. Each choice filters category_name by the
			// category's code, not its name, and toGoodsFieldFilters later turns that into a
			// category_code prefix match, so choosing code 01 also matches goods under 0101.
			List<GoodsCategory> goodsCategories = findGoodsCategoryList(null);
			if (CollectionUtils.isNotEmpty(goodsCategories)) {
				fieldFilterParameters = new ArrayList<>(goodsCategories.size());
				for (GoodsCategory goodsCategory : goodsCategories) {
					// 按分类编码前缀过滤，见 toGoodsFieldFilters
					fieldFilterParameters.add(new FieldFilterParameter(fieldFilterParameterName, null, goodsCategory.getName(), goodsCategory.getId(), goodsCategory.getCode(),
							FieldFilter.eq("category_name", goodsCategory.getCode(), "g")));
				}
			}
		}
			break;

		case "brand_name": {
			// Brands come from the brand table with no filter, so brands that no goods uses are
			// offered too; each choice is an exact match on brand_name.
			List<String> brands = findGoodsBrandList(null);
			if (CollectionUtils.isNotEmpty(brands)) {
				fieldFilterParameters = new ArrayList<>(brands.size());
				for (String brand : brands) {
					fieldFilterParameters.add(new FieldFilterParameter(fieldFilterParameterName, null, brand, FieldFilter.eq(fieldFilterParameterName, brand, "g")));
				}
			}
		}
			break;

		case "status":
			// The shared static list is returned, not a copy.
			fieldFilterParameters = statusFieldFilterParameters;
			break;

		}
		// The list is null when a query found nothing or the name matched no case; callers always
		// receive a non-null list.
		if (fieldFilterParameters == null) {
			fieldFilterParameters = Collections.emptyList();
		}
		return fieldFilterParameters;
	}

	/************************* REST Operations *************************/

	/**
	 * 查找配送单可选的商品
	 */
	public List<GoodsVo> findPageForDeliveryGoodsOrder(String deliveryWarehouse, String[] deliveryWarehouses, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
			throws DbException, HttpException {
		// The server lookups below send only non-empty arguments as query parameters. Filters are
		// sent as given, without the local category rewrite, and the page-99 rule of the local
		// findPage does not apply to them.
		RequestParams params = new RequestParams();
		if (StringUtils.isNotEmpty(deliveryWarehouse)) {
			params.addQueryStringParameter("deliveryWarehouse", deliveryWarehouse);
		}
		if (ArrayUtils.isNotEmpty(deliveryWarehouses)) {
			// Several warehouses go as one comma-joined value, so ["w1","w2"] becomes "w1,w2".
			params.addQueryStringParameter("deliveryWarehouses", StringUtils.join(deliveryWarehouses, ","));
		}
		addQueryParameters(params, fieldFilters, fieldOrders, pageable);
		// extractContent takes the body out of the reply message, and parseArray maps it to
		// GoodsVo objects; failures surface as the declared DbException or HttpException.
		String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.GOODS_FIND_PAGE_FOR_DELIVERY_URL, Urls.GOODS_FIND_PAGE_FOR_DELIVERY_VERSION, params));
		return JSONUtils.parseArray(content, GoodsVo.class);
	}

	/**
	 * 查找采购（借入）可选的商品，带出仓库的库存
	 */
	public List<GoodsVo> findPageForPurchase(String warehouse, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
		RequestParams params = new RequestParams();
		if (StringUtils.isNotEmpty(warehouse)) {
			params.addQueryStringParameter("warehouse", warehouse);
		}
		addQueryParameters(params, fieldFilters, fieldOrders, pageable);
		// Same request pattern as above, with only the warehouse as an extra parameter.
		String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.GOODS_FIND_PAGE_FOR_PURCHASE_URL, Urls.GOODS_FIND_PAGE_FOR_PURCHASE_VERSION, params));
		return JSONUtils.parseArray(content, GoodsVo.class);
	}

	/**
	 * 查找移库（车销要货、返仓）可选的商品，带出库存
	 */
	public List<GoodsVoForMove> findPageForMove(Boolean includeIncoming, GoodsMoveSelectType selectType, String businessNo, Boolean isReturn, Boolean includeZeroStock, String warehouse,
			String customerName, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
		RequestParams params = new RequestParams();
		// Boolean flags are sent as "true" or "false" only when not null; a null omits the
		// parameter entirely.
		if (includeIncoming != null) {
			params.addQueryStringParameter("includeIncoming", includeIncoming.toString());
		}
		if (selectType != null) {
			// The enum is sent by its name under the key "type".
			params.addQueryStringParameter("type", selectType.name());
		}
		if (StringUtils.isNotEmpty(businessNo)) {
			params.addQueryStringParameter("businessNo", businessNo);
		}
		if (isReturn != null) {
			params.addQueryStringParameter("isReturn", isReturn.toString());
		}
		if (includeZeroStock != null) {
			params.addQueryStringParameter("includeZeroStock", includeZeroStock.toString());
		}
		if (StringUtils.isNotEmpty(warehouse)) {
			params.addQueryStringParameter("warehouse", warehouse);
		}
		if (StringUtils.isNotEmpty(customerName)) {
			params.addQueryStringParameter("customerName", customerName);
		}
		addQueryParameters(params, fieldFilters, fieldOrders, pageable);
		// The reply is parsed into GoodsVoForMove, not GoodsVo.
		String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.MOVE_GOODS_FIND_PAGE_URL, Urls.MOVE_GOODS_FIND_PAGE_VERSION, params));
		return JSONUtils.parseArray(content, GoodsVoForMove.class);
	}

	/**
	 * 查找商品在仓库的可用库存，结果中的 availableQty 为可用数量
	 * 
	 * @param goodsId 商品
	 * @param orderId 修改中的单据，它占用的数量算作可用
	 * @param warehouse 仓库
	 * @param productionDate 生产日期（批次），可空
	 */
	public HashMap<String, Object> findGoodsAvailableQty(String goodsId, String orderId, String warehouse, String productionDate) throws DbException, HttpException {
		checkNotEmpty(goodsId, "Goods ID is empty.");
		RequestParams params = new RequestParams();
		if (StringUtils.isNotEmpty(orderId)) {
			params.addQueryStringParameter("orderId", orderId);
		}
		if (StringUtils.isNotEmpty(warehouse)) {
			params.addQueryStringParameter("warehouse", warehouse);
		}
		if (StringUtils.isNotEmpty(productionDate)) {
			params.addQueryStringParameter("productionDate", productionDate);
		}
		// The goods id is placed into the URL template, so it becomes part of the path rather than
		// a query parameter.
		String url = String.format(Urls.GOODS_AVAILABLEQTY_FIND_URL, goodsId);
		String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, Urls.GOODS_AVAILABLEQTY_FIND_VERSION, params));
		return JSONUtils.parseObject(content, HashMap.class);
	}

	/**
	 * 查找单据中商品的信息：可用库存、最近售价等
	 * 
	 * @param goodsId 商品
	 * @param orderId 单据
	 * @param customerId 客户
	 * @param warehouse 仓库
	 * @param productionDate 生产日期（批次），可空
	 */
	public GoodsOrderInfoVo findGoodsOrderInfo(String goodsId, String orderId, String customerId, String warehouse, String productionDate) throws DbException, HttpException {
		checkNotEmpty(goodsId, "Goods ID is empty.");
		RequestParams params = new RequestParams();
		if (StringUtils.isNotEmpty(orderId)) {
			params.addQueryStringParameter("orderId", orderId);
		}
		if (StringUtils.isNotEmpty(customerId)) {
			params.addQueryStringParameter("customerId", customerId);
		}
		if (StringUtils.isNotEmpty(warehouse)) {
			params.addQueryStringParameter("warehouse", warehouse);
		}
		if (StringUtils.isNotEmpty(productionDate)) {
			params.addQueryStringParameter("productionDate", productionDate);
		}
		// Same pattern: the goods id goes in the path, and the other arguments go as query
		// parameters only when non-empty.
		String url = String.format(Urls.GOODS_ORDER_INFO_URL, goodsId);
		String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, Urls.GOODS_ORDER_INFO_VERSION, params));
		return JSONUtils.parseObject(content, GoodsOrderInfoVo.class);
	}

	/**
	 * 查找商品的近期售价
	 * 
	 * @param recentOnly 只要最近一次的价格
	 */
	public List<GoodsRecentPriceVo> findGoodsRecentPriceList(Boolean recentOnly, List<String> goodsIds, String customerId) throws DbException, HttpException {
		RequestParams params = new RequestParams();
		if (recentOnly != null) {
			params.addQueryStringParameter("recentOnly", recentOnly.toString());
		}
		if (CollectionUtils.isNotEmpty(goodsIds)) {
			// Ids are joined with commas into one parameter; a null or empty list sends none.
			params.addQueryStringParameter("goodsIds", StringUtils.join(goodsIds, ","));
		}
		if (StringUtils.isNotEmpty(customerId)) {
			params.addQueryStringParameter("customerId", customerId);
		}
		String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.GOODS_RECENT_PRICE_FIND_LIST_URL, Urls.GOODS_RECENT_PRICE_FIND_LIST_VERSION, params));
		return JSONUtils.parseArray(content, GoodsRecentPriceVo.class);
	}

	/**
	 * 查找品牌厂家列表
	 */
	public List<String> findGoodsBrandFactoryList() throws DbException, HttpException {
		// This request carries no parameters; the reply is parsed as a list of strings.
		String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.GOODS_BRAND_FACTORY_FIND_LIST_URL, Urls.GOODS_BRAND_FACTORY_FIND_LIST_VERSION));
		return JSONUtils.parseArray(content, String.class);
	}

	/**
	 * 添加商品和它的图片：先同步到服务器，再写入本地
	 */
	public void save(Goods goods, List<Image> images) throws DbException, HttpException {
		checkNotNull(goods, "Goods is null.");

		// One timestamp serves the create and edit dates of the goods and of every new image
		// record, so they match exactly.
		Date now = DateUtils.now();
		// A new UUID is always assigned, replacing any id the caller set. The caller's goods
		// object is changed in place and keeps the new id and audit fields afterwards.
		String goodsId = UUIDUtils.generate();
		goods.setId(goodsId);
		goods.setIsDeleted(false);
		goods.setCreateDate(now);
		goods.setEditDate(now);
		goods.setCreator(PrincipalUtils.getName(context));
		// Editor is set from the creator before toImageRecords runs, because image records take
		// both creator and editor from goods.getEditor().
		goods.setEditor(goods.getCreator());
		goods.setEnterprise(PrincipalUtils.getEnterpriseId(context));

		// Sized by the configured field count of bas_goods; keys are column names, the same ones
		// goodsColumns reads back.
		SyncRecord goodsRecord = new SyncRecord(TableFieldConfiguration.getFields("bas_goods").length);
		goodsRecord.put("id", goodsId);
		goodsRecord.put("is_deleted", CommonAttributes.FALSE);
		goodsRecord.put("create_date", TypeUtils.toLong(now));
		goodsRecord.put("edit_date", TypeUtils.toLong(now));
		goodsRecord.put("creator", goods.getCreator());
		goodsRecord.put("editor", goods.getEditor());
		goodsRecord.put("version", CommonAttributes.INITIAL_VERSION);
		// The record is marked pushed before the sync call in push.
		goodsRecord.put("is_pushed", CommonAttributes.TRUE);
		goodsRecord.put("enterprise", goods.getEnterprise());
		putGoodsFields(goodsRecord, goods);

		// Server sync runs before the local write inside push, so if it throws, nothing is written
		// locally.
		push(goodsRecord, toImageRecords(goods, images, now));
	}

	/**
	 * 修改商品，新加的图片（没有ID的）一并添加
	 */
	public void update(Goods goods, List<Image> images) throws DbException, HttpException {
		checkNotNull(goods, "Goods is null.");
		String goodsId = goods.getId();
		checkNotEmpty(goodsId, "Goods ID is empty.");

		Date now = DateUtils.now();
		// Only the edit date and editor are refreshed; creator, create date and enterprise keep
		// their stored values.
		goods.setEditDate(now);
		goods.setEditor(PrincipalUtils.getName(context));

		// The stored record is loaded and changed field by field, so columns that putGoodsFields
		// does not write keep their stored values.
		SyncRecord goodsRecord = getGoodsSynchronizer().find(goodsId);
		if (goodsRecord == null) {
			throwDbException("The updating goods does not exist.");
		}
		// cover replaces edit_date, and its returned earlier value, cast to Long, is kept as
		// previous_edit_date. Example: stored 1000 and now 2000 give edit_date 2000 and
		// previous_edit_date 1000.
		goodsRecord.put("previous_edit_date", (Long) goodsRecord.cover("edit_date", TypeUtils.toLong(now)));
		goodsRecord.cover("editor", goods.getEditor());
		goodsRecord.cover("is_pushed", CommonAttributes.TRUE);
		putGoodsFields(goodsRecord, goods);

		// Only images without an id become new records. Images already stored are not sent again,
		// and none are removed here.
		push(goodsRecord, toImageRecords(goods, images, now));
	}

	/**
	 * 删除商品：先在服务器删除，再在本地删除
	 */
	public void delete(String goodsId) throws DbException, HttpException {
		checkNotEmpty(goodsId, "ID is empty.");
		// The server delete runs first; if it throws, the local row is left as it was. Locally the
		// row is only flagged deleted with a new edit date and editor, so queries that filter on
		// is_deleted = 0 stop returning it.
		delete2(Urls.GOODS_DELETE_URL, Urls.GOODS_DELETE_VERSION, goodsId);
		execSQL("update bas_goods set is_deleted = ?, edit_date = ?, editor = ? where id = ?", CommonAttributes.TRUE, DateUtils.nowMillis(), PrincipalUtils.getName(context), goodsId);
	}

	/************************* REST Operations *************************/

	/**
	 * 商品的业务字段写入同步记录
	 */
	private void putGoodsFields(SyncRecord record, Goods goods) {
		// Writes the editable columns under their table names: enums as strings, booleans as
		// integers and decimals as doubles, the same forms findGoodsVos reads back with getString,
		// getInt and getDouble. Both save and update call this, so a column added here reaches
		// both.
		record.put("code", goods.getCode());
		record.put("name", goods.getName());
		record.put("pinyin_acronym", goods.getPinyinAcronym());
		record.put("status", TypeUtils.toString(goods.getStatus()));
		record.put("barcode", goods.getBarcode());
		record.put("lu_barcode", goods.getLuBarcode());
		record.put("mid_barcode", goods.getMidBarcode());
		record.put("category_code", goods.getCategoryCode());
		record.put("category_name", goods.getCategoryName());
		record.put("brand_name", goods.getBrandName());
		record.put("spec", goods.getSpec());
		record.put("unit", goods.getUnit());
		record.put("sale_mode", TypeUtils.toString(goods.getSaleMode()));
		record.put("enable_multi_unit", TypeUtils.toInteger(goods.getEnableMultiUnit()));
		record.put("lu_unit", goods.getLuUnit());
		record.put("lu_qty", TypeUtils.toDouble(goods.getLuQty(), null));
		record.put("mid_unit", goods.getMidUnit());
		record.put("mid_qty", TypeUtils.toDouble(goods.getMidQty(), null));
		record.put("retail_price", TypeUtils.toDouble(goods.getRetailPrice(), null));
		record.put("cost_price", TypeUtils.toDouble(goods.getCostPrice(), null));
		record.put("fixed_cost", TypeUtils.toDouble(goods.getFixedCost(), null));
		record.put("min_sale_price", TypeUtils.toDouble(goods.getMinSalePrice(), null));
		record.put("max_sale_price", TypeUtils.toDouble(goods.getMaxSalePrice(), null));
		record.put("enable_price_change", TypeUtils.toInteger(goods.getEnablePriceChange()));
		record.put("header_image", goods.getHeaderImage());
		record.put("header_image_url", goods.getHeaderImageUrl());
		record.put("property1", goods.getProperty1());
		record.put("property2", goods.getProperty2());
		record.put("property3", goods.getProperty3());
		record.put("package_promotion", goods.getPackagePromotion());
		record.put("description", goods.getDescription());
		record.put("available_period", TypeUtils.toDouble(goods.getAvailablePeriod(), null));
		record.put("is_default_gift", TypeUtils.toInteger(goods.getIsDefaultGift()));
		record.put("is_new", TypeUtils.toInteger(goods.getIsNew()));
		record.put("remark", goods.getRemark());
	}

	/**
	 * 没有ID的图片作为商品的新图片
	 */
	private List<SyncRecord> toImageRecords(Goods goods, List<Image> images, Date now) {
		// The result is never null, and an empty list makes push send the goods table alone.
		// Example: images [a stored image with an id, null, a new image] give one record.
		List<SyncRecord> imageRecords = new ArrayList<>();
		if (images != null) {
			for (Image image : images) {
				// Skipping images that already have an id keeps stored images from being
				// duplicated when update passes the full image list.
				if (image == null || StringUtils.isNotEmpty(image.getId())) {
					continue;
				}
				SyncRecord imageRecord = new SyncRecord(TableFieldConfiguration.getFields("bas_image").length);
				// Each new image gets its own fresh UUID.
				imageRecord.put("id", UUIDUtils.generate());
				imageRecord.put("is_deleted", CommonAttributes.FALSE);
				imageRecord.put("create_date", TypeUtils.toLong(now));
				imageRecord.put("edit_date", TypeUtils.toLong(now));
				imageRecord.put("creator", goods.getEditor());
				imageRecord.put("editor", goods.getEditor());
				imageRecord.put("version", CommonAttributes.INITIAL_VERSION);
				imageRecord.put("is_pushed", CommonAttributes.TRUE);
				imageRecord.put("enterprise", PrincipalUtils.getEnterpriseId(context));
				imageRecord.put("type", TypeUtils.toString(image.getType()));
				// biz_id links the image to this goods, so the goods id must already be set when
				// this runs.
				imageRecord.put("biz_id", goods.getId());
				imageRecord.put("source_url", image.getSourceUrl());
				// sort is copied as given, without checks or renumbering.
				imageRecord.put("sort", image.getSort());
				imageRecords.add(imageRecord);
			}
		}
		return imageRecords;
	}

	/**
	 * 商品和图片记录同步到服务器，成功后写入本地
	 */
	private void push(SyncRecord goodsRecord, List<SyncRecord> imageRecords) throws DbException, HttpException {
		// Sized for the two tables it can hold: bas_goods and bas_image.
		SyncTable table = new SyncTable(2);
		table.put("bas_goods", Arrays.asList(goodsRecord));
		// Image file fields cover only bas_goods unless new images exist; in that case the
		// bas_image fields are included too, matching the tables present in the sync table.
		Map imageFileFields = TableFieldConfiguration.getImageFileFields("bas_goods");
		if (!imageRecords.isEmpty()) {
			table.put("bas_image", imageRecords);
			imageFileFields = TableFieldConfiguration.getImageFileFields("bas_goods", "bas_image");
		}

		AppSync appSync = new AppSync(table, null);
		// updateLocalDbBySyncTable is reached only when sync returns normally, and it writes the
		// same table that was sent.
		CoreSynchronizer.sync(context, appSync, imageFileFields);
		CoreSynchronizer.updateLocalDbBySyncTable(context, table);
	}

	// Filters and orders are JSON-encoded into single parameters; empty arrays send nothing, and
	// page and rows are sent only when a pageable is given.
	private void addQueryParameters(RequestParams params, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) {
		if (ArrayUtils.isNotEmpty(fieldFilters)) {
			params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
		}
		if (ArrayUtils.isNotEmpty(fieldOrders)) {
			params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
		}
		if (pageable != null) {
			params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
			params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
		}
	}

	/**
	 * 本地查询用的过滤条件：分类名称的过滤改为按分类编码前缀匹配（下级分类的编码以上级编码开头）。
	 * 调用方的过滤条件对象常是共用的静态对象，所以替换成新对象而不修改它们。
	 */
	private static FieldFilter[] toGoodsFieldFilters(FieldFilter[] fieldFilters) {
		// A null or empty array is returned as the same reference.
		if (ArrayUtils.isEmpty(fieldFilters)) {
			return fieldFilters;
		}
		// The copy is shallow: replacing entries in the new array leaves the caller's array and
		// any shared filter objects unchanged.
		FieldFilter[] goodsFieldFilters = fieldFilters.clone();
		for (int i = 0; i < goodsFieldFilters.length; i++) {
			FieldFilter fieldFilter = goodsFieldFilters[i];
			// Example: a filter category_name = "01" becomes category_code like "01%" on alias g,
			// which matches codes "01" and "0102". Filters on other fields, null entries and null
			// values pass through unchanged.
			if (fieldFilter != null && "category_name".equals(fieldFilter.getField()) && fieldFilter.getValue() != null) {
				FieldFilter categoryFilter = FieldFilter.like("category_code", fieldFilter.getValue() + "%", "g");
				// The replacement is always marked as an and-condition.
				categoryFilter.setIsAnd(true);
				goodsFieldFilters[i] = categoryFilter;
			}
		}
		return goodsFieldFilters;
	}

	// Reads only the first column of each row as a string. With no rows the result is an immutable
	// empty list, so callers must not add to it.
	private List<String> findStrings(String sql, String[] parameters) throws DbException {
		List<String> strings;
		Cursor cursor = null;
		try {
			cursor = NBSSQLiteInstrumentation.rawQuery(getDb(), sql, parameters);
			if (cursor != null && cursor.getCount() > 0) {
				strings = new ArrayList<>(cursor.getCount());
				while (cursor.moveToNext()) {
					strings.add(cursor.getString(0));
				}
			} else {
				strings = Collections.emptyList();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
		return strings;
	}

	/**
	 * 执行商品查询，按列名读出商品视图对象
	 */
	private List<GoodsVo> findGoodsVos(String sql, String[] parameters) throws DbException {
		// Shared by every local goods query; the caller supplies the full SQL and its bind values
		// in placeholder order.
		List<GoodsVo> goodsVos;
		Cursor cursor = null;
		try {
			cursor = NBSSQLiteInstrumentation.rawQuery(getDb(), sql, parameters);
			if (cursor != null && cursor.getCount() > 0) {
				goodsVos = new ArrayList<>(cursor.getCount());
				while (cursor.moveToNext()) {
					GoodsVo goodsVo = new GoodsVo();
					int columnCount = cursor.getColumnCount();
					for (int i = 0; i < columnCount; i++) {
						String column = cursor.getColumnName(i);
						// A SQL NULL leaves the field at GoodsVo's default; for example,
						// recent_discount_rate stays unset when the customer never ordered the
						// goods.
						if (cursor.isNull(i)) {
							continue;
						}
						// Matching by column name lets one mapper serve every query here, whether
						// it selects only goodsColumns or also price, stock and order columns;
						// unknown columns are ignored.
						if ("id".equals(column)) {
							goodsVo.setId(cursor.getString(i));
						} else if ("create_date".equals(column)) {
							// create_date is stored as milliseconds and turned into a Date.
							goodsVo.setCreateDate(TypeUtils.toDate(cursor.getLong(i)));
						} else if ("code".equals(column)) {
							goodsVo.setCode(cursor.getString(i));
						} else if ("name".equals(column)) {
							goodsVo.setName(cursor.getString(i));
						} else if ("pinyin_acronym".equals(column)) {
							goodsVo.setPinyinAcronym(cursor.getString(i));
						} else if ("status".equals(column)) {
							goodsVo.setStatus(TypeUtils.toEnum(cursor.getString(i), Goods.Status.class));
						} else if ("barcode".equals(column)) {
							goodsVo.setBarcode(cursor.getString(i));
						} else if ("lu_barcode".equals(column)) {
							goodsVo.setLuBarcode(cursor.getString(i));
						} else if ("mid_barcode".equals(column)) {
							goodsVo.setMidBarcode(cursor.getString(i));
						} else if ("category_code".equals(column)) {
							goodsVo.setCategoryCode(cursor.getString(i));
						} else if ("category_name".equals(column)) {
							goodsVo.setCategoryName(cursor.getString(i));
						} else if ("brand_name".equals(column)) {
							goodsVo.setBrandName(cursor.getString(i));
						} else if ("spec".equals(column)) {
							goodsVo.setSpec(cursor.getString(i));
						} else if ("unit".equals(column)) {
							goodsVo.setUnit(cursor.getString(i));
						} else if ("sale_mode".equals(column)) {
							goodsVo.setSaleMode(TypeUtils.toEnum(cursor.getString(i), Goods.SaleMode.class));
						} else if ("enable_multi_unit".equals(column)) {
							goodsVo.setEnableMultiUnit(TypeUtils.toBoolean(cursor.getInt(i)));
						} else if ("lu_unit".equals(column)) {
							goodsVo.setLuUnit(cursor.getString(i));
						} else if ("lu_qty".equals(column)) {
							// Numeric columns are read as double and then converted, so each
							// BigDecimal carries the double's value.
							goodsVo.setLuQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("mid_unit".equals(column)) {
							goodsVo.setMidUnit(cursor.getString(i));
						} else if ("mid_qty".equals(column)) {
							goodsVo.setMidQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("retail_price".equals(column)) {
							goodsVo.setRetailPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("cost_price".equals(column)) {
							goodsVo.setCostPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("fixed_cost".equals(column)) {
							goodsVo.setFixedCost(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("min_sale_price".equals(column)) {
							goodsVo.setMinSalePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("max_sale_price".equals(column)) {
							goodsVo.setMaxSalePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("enable_price_change".equals(column)) {
							goodsVo.setEnablePriceChange(TypeUtils.toBoolean(cursor.getInt(i)));
						} else if ("header_image".equals(column)) {
							goodsVo.setHeaderImage(cursor.getString(i));
						} else if ("header_image_url".equals(column)) {
							// 本地保存的是相对路径
							goodsVo.setHeaderImageUrl(Urls.SCHEME_AUTHORITY + cursor.getString(i));
						} else if ("property1".equals(column)) {
							goodsVo.setProperty1(cursor.getString(i));
						} else if ("property2".equals(column)) {
							goodsVo.setProperty2(cursor.getString(i));
						} else if ("property3".equals(column)) {
							goodsVo.setProperty3(cursor.getString(i));
						} else if ("package_promotion".equals(column)) {
							goodsVo.setPackagePromotion(cursor.getString(i));
						} else if ("description".equals(column)) {
							goodsVo.setDescription(cursor.getString(i));
						} else if ("available_period".equals(column)) {
							goodsVo.setAvailablePeriod(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("is_default_gift".equals(column)) {
							goodsVo.setIsDefaultGift(TypeUtils.toBoolean(cursor.getInt(i)));
						} else if ("is_new".equals(column)) {
							goodsVo.setIsNew(TypeUtils.toBoolean(cursor.getInt(i)));
						} else if ("remark".equals(column)) {
							goodsVo.setRemark(cursor.getString(i));
						} else if ("price".equals(column)) {
							goodsVo.setPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("mid_price".equals(column)) {
							goodsVo.setMidPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("lu_price".equals(column)) {
							goodsVo.setLuPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("price_source".equals(column)) {
							goodsVo.setPriceSource(TypeUtils.toEnum(cursor.getString(i), OrderDtl.PriceSource.class));
						} else if ("time_promotion".equals(column)) {
							goodsVo.setTimePromotion(cursor.getString(i));
						} else if ("qty".equals(column)) {
							goodsVo.setQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("order_qty".equals(column)) {
							goodsVo.setOrderQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("recent_discount_rate".equals(column)) {
							goodsVo.setRecentDiscountRate(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						}
					}
					goodsVos.add(goodsVo);
				}
			} else {
				// No rows, or a null cursor, give an immutable empty list.
				goodsVos = Collections.emptyList();
			}
		} catch (RuntimeException e) {
			// As in the other readers, runtime errors are wrapped in DbException and the cursor is
			// closed in finally.
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
		return goodsVos;
	}

	private GoodsSynchronizer getGoodsSynchronizer() {
		// Looked up once by table name and cast; later calls on this dao reuse the same instance.
		if (goodsSynchronizer == null) {
			goodsSynchronizer = (GoodsSynchronizer) CoreSynchronizer.getSynchronizer(context, "bas_goods");
		}
		return goodsSynchronizer;
	}

}
