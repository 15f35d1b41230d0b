/*
 * Gets goods stock data either from the server over HTTP or from the local SQLite tables. It also
 * builds the selectable filter options that stock screens offer for each filterable field. The
 * server queries take FieldFilter, FieldOrder and Pageable arguments, serialize them to JSON query
 * parameters and parse the returned content. The local queries turn the same filters into a SQL
 * clause and map each cursor row onto an entity by column name. getFieldFilterParameters pulls
 * warehouse, brand and category lists from GoodsDao and WarehouseDao, which are created on first
 * use.
 */
package ue.core.bas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.bas.entity.GoodsCategory;
import ue.core.bas.vo.GoodsAvailablePeriodStockVo;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.biz.entity.GoodsStock;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.DbException;

/**
 * Dao - 商品库存
 *
 */
@NBSInstrumented
public final class GoodsStockDao extends BaseDao {

	/**
	 * Field names for which getFieldFilterParameters can build options on the main stock screen;
	 * each name here is handled by a case in its switch.
	 */
	public final static List<String> fieldFilterParameterNames = Arrays.asList("warehouse", "brand_name", "goods_category_name", "stock_qty");
	/**
	 * Same as the list above but without warehouse.
	 */
	public final static List<String> checkStockfieldFilterParameterNames = Arrays.asList("brand_name", "goods_category_name", "stock_qty");

	/**
	 * Field names for the available-period screen; production_date maps to
	 * timeDateFilterParameters.
	 */
	public final static List<String> fieldFilterParameterNamesForAvailablePeriod = Arrays.asList("production_date", "warehouse", "brand_name", "goods_category_name");

	/**
	 * Field names for the category view; category maps to categoryFilterParameters.
	 */
	public final static List<String> fieldFilterParameterNamesForGoodsCategory = Arrays.asList("warehouse", "category", "brand_name");

	/**
	 * Two fixed options for the stock_qty field: quantity greater than or equal to zero, or
	 * strictly greater than zero.
	 */
	private final static List<FieldFilterParameter> stockQtyFilterParameters = Arrays.asList(
			new FieldFilterParameter("stock_qty", "stock_qty_without_negative", null, FieldFilter.ge("qty", BigDecimal.ZERO, "bgs")),
			new FieldFilterParameter("stock_qty", "stock_qty_without_zero", null, FieldFilter.gt("qty", BigDecimal.ZERO, "bgs"))
	);

	/**
	 * Fixed start and end options for production_date, built on the startDate and endDate fields
	 * with the literal value 0.
	 */
	private final static List<FieldFilterParameter> timeDateFilterParameters = Arrays.asList(
			new FieldFilterParameter("time_date", "start_date", null, FieldFilter.ge("startDate", 0)),
			new FieldFilterParameter("time_date", "end_date", null, FieldFilter.le("endDate", 0))
	);

	/**
	 * Fixed options for the category field; each compares the category field against a string
	 * literal ("1", "2", "3"), using gt, ge and gt respectively.
	 */
	private final static List<FieldFilterParameter> categoryFilterParameters = Arrays.asList(
			new FieldFilterParameter("category", "category_one", null, FieldFilter.gt("category", "1", "bgs")),
			new FieldFilterParameter("category", "category_two", null, FieldFilter.ge("category", "2", "bgs")),
			new FieldFilterParameter("category", "category_three", null, FieldFilter.gt("category", "3", "bgs"))
	);

	/**
	 * 商品
	 */
	private GoodsDao goodsDao;

	/**
	 * 仓库
	 */
	private WarehouseDao warehouseDao;


	/**
	 *查询商品库存
	 */
	public HashMap<String, Object> findPage(String type,final GoodsSelectType dimension,  FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
			throws DbException, HttpException {

		// Rewrites the caller's filter objects in place before they are serialized, so the
		// caller's array is changed. A category_name filter becomes a prefix match on
		// category_code: value "0102" turns into category_code like "0102%", which also matches
		// every subcategory code that starts with it.
		if (fieldFilters != null && fieldFilters.length > 0) {
			for (FieldFilter fieldFilter : fieldFilters) {
				if ("category_name".equals(fieldFilter.getField())) {
					String categoryName = (String) fieldFilter.getValue();

					fieldFilter.setField("category_code");
					fieldFilter.setOperator(FieldFilter.Operator.like);
					String categoryCode = categoryName + "%";
					fieldFilter.setValue(categoryCode);
					fieldFilter.setIsAnd(true);
				} else if ("pinyin_acronym".equals(fieldFilter.getField())) {
					// The mnemonic filter is sent in upper case, so "abc" is sent as "ABC". The
					// value must be a non-null String.
					String mnemonic = (String) fieldFilter.getValue();
					fieldFilter.setValue(mnemonic.toUpperCase());
				}
			}
		}

		RequestParams params = new RequestParams();

		// The type argument goes out under the query name dimension, and the enum's name goes out
		// under type.
		if (type != null) {
			params.addQueryStringParameter("dimension", type);
		}

		if (dimension != null) {
			params.addQueryStringParameter("type", dimension.name());
		}
		// Filters and orders are sent as JSON arrays only when they are non-empty. Page and rows
		// are sent only when a Pageable is given, so a null Pageable leaves paging to the server.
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


		// Synchronous GET using the v2 goods_stock media type. The extracted content is parsed
		// into an untyped map, so callers read its keys themselves.
		String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.GOODS_STOCK_FIND_PAGE_URL, "application/vnd.ykx.goods_stock-v2+json", params));
		return JSONUtils.parseObject(content, HashMap.class);
	}

	public List<GoodsAvailablePeriodStockVo> findAvailablePeriodStockPage(String dimension, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
			throws DbException, HttpException {

		// Same in-place rewrite as in findPage: the category name becomes a code prefix.
		if (fieldFilters != null && fieldFilters.length > 0) {
			for (FieldFilter fieldFilter : fieldFilters) {
				if ("category_name".equals(fieldFilter.getField())) {
					String categoryName = (String) fieldFilter.getValue();

					fieldFilter.setField("category_code");
					fieldFilter.setOperator(FieldFilter.Operator.like);
					String categoryCode = categoryName + "%";
					fieldFilter.setValue(categoryCode);
					fieldFilter.setIsAnd(true);
				} else if ("pinyin_acronym".equals(fieldFilter.getField())) {
					String mnemonic = (String) fieldFilter.getValue();
					fieldFilter.setValue(mnemonic.toUpperCase());
				}
			}
		}

		// The dimension string is sent as availablePeriodDate. The response is a JSON array of
		// period stock rows.
		RequestParams params = new RequestParams();
		if (dimension != null) {
			params.addQueryStringParameter("availablePeriodDate", dimension);
		}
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

		String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.GOODS_AVAILABLE_PERIOD_STOCK_FIND_PAGE_URL, "application/vnd.ykx.goods_stock-v1+json", params));
		return JSONUtils.parseArray(content, GoodsAvailablePeriodStockVo.class);
	}

	/**
	 * A null isPeriod throws NullPointerException when it is unboxed. Without paging, the online
	 * branch returns every matching row from the server.
	 */
	public List<GoodsStockAvailablePeriod> findGoodsStockAvailablePeriodList(Boolean isPeriod, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders)
			throws DbException, HttpException {
		// true在线刷新   false 非在线刷新
		if (isPeriod) {
			RequestParams params = new RequestParams();

			if (ArrayUtils.isNotEmpty(fieldFilters)) {
				params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
			}
			if (ArrayUtils.isNotEmpty(fieldOrders)) {
				params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
			}

			String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.GOODS_STOCK_AVAILABLE_PERIOD_FIND_PAGE_URL, "application/vnd.ykx.goods_stock-v1+json", params));
			return JSONUtils.parseArray(content, GoodsStockAvailablePeriod.class);
		} else {
			List<GoodsStockAvailablePeriod> list;
			// Turns the filters and orders into a SQL suffix with bound parameters and no limit.
			// The suffix is appended after the is_deleted = 0 condition, and its values are bound
			// through getParameters.
			SQLClause sqlClause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, fieldFilters, fieldOrders, null);
			String sql = "select gs.id, gs.goods, gs.goods_stock, gs.warehouse, gs.production_date, gs.qty, gs.remark from biz_goods_stock_available_period gs where gs.is_deleted = 0 " + sqlClause;

			Cursor cursor = null;

			try {
				SQLiteDatabase database = getDb();
				String[] parameters = sqlClause.getParameters();
				// query routed through the NBS monitoring agent
				cursor = !(database instanceof SQLiteDatabase) ? database.rawQuery(sql, parameters)
						: NBSSQLiteInstrumentation.rawQuery(database, sql, parameters);

				// A missing or empty cursor gives an empty, modifiable list; null is never
				// returned.
				if (cursor == null || cursor.getCount() <= 0) {
					list = new ArrayList<>(1);
				} else {
					list = new ArrayList<>(cursor.getCount());
					while (cursor.moveToNext()) {
						GoodsStockAvailablePeriod goodsStockAvailablePeriod = new GoodsStockAvailablePeriod();
						// Columns are matched by name, so the order of the select list does not
						// matter, and unknown columns are ignored.
						int columnCount = cursor.getColumnCount();
						for (int i = 0; i < columnCount; i++) {
							String columnName = cursor.getColumnName(i);
							if ("id".equals(columnName)) {
								goodsStockAvailablePeriod.setId(cursor.getString(i));
							} else if ("goods".equals(columnName)) {
								goodsStockAvailablePeriod.setGoods(cursor.getString(i));
							} else if ("goods_stock".equals(columnName)) {
								goodsStockAvailablePeriod.setGoodsStock(cursor.getString(i));
							} else if ("warehouse".equals(columnName)) {
								goodsStockAvailablePeriod.setWarehouse(cursor.getString(i));
							} else if ("production_date".equals(columnName)) {
								goodsStockAvailablePeriod.setProductionDate(cursor.getString(i));
							} else if ("qty".equals(columnName)) {
								// qty is read as a double and then converted to BigDecimal.
								goodsStockAvailablePeriod.setQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
							} else if ("remark".equals(columnName)) {
								goodsStockAvailablePeriod.setRemark(cursor.getString(i));
							}
						}
						list.add(goodsStockAvailablePeriod);
					}
				}
			} catch (RuntimeException e) {
				// Any runtime failure while querying or reading is rethrown as DbException. The
				// finally block closes the cursor on every path.
				throw new DbException(e);
			} finally {
				closeCursor(cursor);
			}
			return list;
		}
	}

	public void correctStock(String id, String warehouseId, String correctStockId, BigDecimal correctStockLuQty, BigDecimal correctStockMidQty, BigDecimal correctStockQty) throws DbException, HttpException {
		// An empty goods id fails before any request is sent. The id is placed into the URL
		// through the format pattern.
		checkNotEmpty(id, "GoodsId is empty.");

		String url = String.format(Urls.GOODS_STOCK_CORRECTSTOCK_URL, id);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("warehouse", warehouseId);
		// Only the correction id and quantities that are non-null are sent, so a null quantity
		// leaves that unit out of the request.
		if (correctStockId != null) {
			params.addQueryStringParameter("correctStockId", correctStockId);
		}
		if (correctStockQty != null) {
			params.addQueryStringParameter("correctStockQty", correctStockQty.toString());
		}
		if (correctStockMidQty != null) {
			params.addQueryStringParameter("correctStockMidQty", correctStockMidQty.toString());
		}
		if (correctStockLuQty != null) {
			params.addQueryStringParameter("correctStockLuQty", correctStockLuQty.toString());
		}
		// The correction is sent as a PUT. The extracted content is not used.
		extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.goods_stock-v2+json", params));
	}

	/**
	 * Builds the choices for one filter field. Warehouse and brand options are equality filters on
	 * that field, each carrying queryString. Category options compare category_name with the
	 * category code, and findPage later rewrites that into a category_code prefix match. A null
	 * fieldName throws NullPointerException in the switch.
	 */
	public List<FieldFilterParameter> getFieldFilterParameters(String fieldName, String queryString) throws DbException, HttpException {
		List<FieldFilterParameter> fieldFilterParameters = null;
		switch (fieldName) {
			case "warehouse":
				List<String> warehouseNames = getWarehouseDao().findList(null);
				if (CollectionUtils.isNotEmpty(warehouseNames)) {
					fieldFilterParameters = new ArrayList<>(warehouseNames.size());
					for (String warehouseName : warehouseNames) {
						fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, warehouseName, FieldFilter.eq(fieldName, warehouseName, queryString)));
					}
				}
				break;
			case "brand_name":
				List<String> brands = getGoodsDao().findGoodsBrandList(null);
				if (CollectionUtils.isNotEmpty(brands)) {
					fieldFilterParameters = new ArrayList<>(brands.size());
					for (String brand : brands) {
						fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, brand, FieldFilter.eq(fieldName, brand, queryString)));
					}
				}
				break;
			case "goods_category_name":
				List<GoodsCategory> allGoodsCategories = getGoodsDao().findGoodsCategoryList(null);
				if (CollectionUtils.isNotEmpty(allGoodsCategories)) {
					fieldFilterParameters = new ArrayList<>(allGoodsCategories.size());
					for (GoodsCategory goodsCategory : allGoodsCategories) {
						fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, goodsCategory.getName(),
								goodsCategory.getId(), goodsCategory.getCode(), FieldFilter.eq("category_name", goodsCategory.getCode(), queryString)));
					}
				}
				break;
			case "stock_qty":
				// These cases return the shared static lists themselves, not copies, so callers
				// must not change them.
				fieldFilterParameters = stockQtyFilterParameters;
				break;
			case "production_date":
				fieldFilterParameters = timeDateFilterParameters;
				break;
			case "category":
				fieldFilterParameters = categoryFilterParameters;
				break;
			default:
				break;
		}
		// Unknown fields, and lookups that return nothing, give an empty immutable list instead of
		// null.
		return fieldFilterParameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
	}

	/**
	 * Created on first use through DaoUtils and cached in the field for later calls.
	 */
	private GoodsDao getGoodsDao() {
		if (goodsDao == null) {
			goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
		}
		return goodsDao;
	}

	private WarehouseDao getWarehouseDao() {
		if (warehouseDao == null) {
			warehouseDao = DaoUtils.getInstance(context, WarehouseDao.class);
		}
		return warehouseDao;
	}

	/**
	 * Local-only stock query. It has the same filter-to-SQL, cursor-mapping and error-wrapping
	 * steps as the offline branch of findGoodsStockAvailablePeriodList.
	 */
	public List<GoodsStock> findGoodsStockList(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) throws DbException, HttpException {
		SQLClause sqlClause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, fieldFilters, fieldOrders, null);
		String sql = "select gs.id, gs.goods, gs.warehouse, gs.qty, gs.remark from biz_goods_stock gs where gs.is_deleted = 0 " + sqlClause;
		List<GoodsStock> list;
		Cursor cursor = null;
		try {
			SQLiteDatabase database = getDb();
			String[] parameters = sqlClause.getParameters();
			// query routed through the NBS monitoring agent
			cursor = !(database instanceof SQLiteDatabase) ? database.rawQuery(sql, parameters)
					: NBSSQLiteInstrumentation.rawQuery(database, sql, parameters);

			if (cursor == null || cursor.getCount() <= 0) {
				list = new ArrayList<>(1);
			} else {
				list = new ArrayList<>(cursor.getCount());

				while (cursor.moveToNext()) {
					GoodsStock goodsStock = new GoodsStock();
					int columnCount = cursor.getColumnCount();
					for (int i = 0; i < columnCount; i++) {
						String columnName = cursor.getColumnName(i);
						if ("id".equals(columnName)) {
							goodsStock.setId(cursor.getString(i));
						} else if ("goods".equals(columnName)) {
							goodsStock.setGoods(cursor.getString(i));
						} else if ("warehouse".equals(columnName)) {
							goodsStock.setWarehouse(cursor.getString(i));
						} else if ("qty".equals(columnName)) {
							goodsStock.setQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("remark".equals(columnName)) {
							goodsStock.setRemark(cursor.getString(i));
						}
					}
					list.add(goodsStock);
				}
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
		return list;
	}
}
