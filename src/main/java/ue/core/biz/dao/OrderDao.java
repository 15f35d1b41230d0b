package ue.core.biz.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.BillCodeDao;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.dao.ImageDao;
import ue.core.bas.dao.PackagePromotionDao;
import ue.core.bas.dao.SettingDao;
import ue.core.bas.entity.BillCode;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.PackagePromotion;
import ue.core.bas.entity.Route;
import ue.core.bas.entity.Setting;
import ue.core.bas.entity.Settlement;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.bas.vo.PackagePromotionGoodsDtlVo;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.biz.entity.OrderReceipt;
import ue.core.biz.entity.OrderStockDtl;
import ue.core.biz.entity.PlacingOrderDtlRelation;
import ue.core.biz.entity.Receipt;
import ue.core.biz.vo.HistoryPriceVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderPlacingGoodsDtlVo;
import ue.core.biz.vo.OrderPlacingVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.ReceivableMoneyVo;
import ue.core.biz.vo.SignedDifferenceOrderVO;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.GenerateCodeUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.util.UUIDUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.SyncException;
import ue.core.exception.UpdateDirtyDataException;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.synchronizer.OrderDtlSynchronizer;
import ue.core.sync.synchronizer.OrderPlacingOrderSynchronizer;
import ue.core.sync.synchronizer.OrderSynchronizer;
import ue.core.sync.vo.AppSync;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;

/**
 * 销售单DAO
 * 
 */
@NBSInstrumented
public final class OrderDao extends BaseDao {

	/** 过滤属性参数名称 */
	public static final List<String> fieldFilterParameterNames = Arrays.asList("customer_name", "customer_category_name", "order_date", "status", "category_name");
	/** (某一客户)订单管理过滤属性参数名称 */
	public static final List<String> customerOrderFieldFilterParameterNames = Arrays.asList("order_date", "status", "category_name");
	/** 回款管理过滤属性参数名称 */
	public static final List<String> receivableMoneyFieldFilterParameterNames = Arrays.asList("order_date", "ship_date");
	/** 欠货管理过滤属性参数名称 */
	public static final List<String> oweOrderFieldFilterParameterNames = Arrays.asList("customer_name", "route", "order_date");

	/**
	 * Matches orders that still carry a balance, where receivable_money minus receipt_money is not
	 * zero: receivable 100 with receipt 100 is excluded, receivable 100 with receipt 0 is kept.
	 * The expression names the alias o, so it only fits queries that alias biz_order as o, as
	 * find, findPage and the receivable queries do. It is public and is also reused as one of the
	 * category choices below.
	 */
	public static final FieldFilterParameter debtOrderFieldFilterParameter = new FieldFilterParameter("category_name", "order_category_indebted", null, 
			FieldFilter.ne("(" + "o.receivable_money" + " - " + "o.receipt_money" + ")", 0));

	/** 过滤属性参数 */
	private static final List<FieldFilterParameter> orderDateFilterParameters = Arrays.asList(
			new FieldFilterParameter("order_date", "begin_date", null, FieldFilter.ge("order_date", 0, "o")),
			new FieldFilterParameter("order_date", "end_date", null, FieldFilter.le("order_date", 0, "o")));
	/**
	 * One choice per order status, each comparing o.status with the enum constant.
	 * getFieldFilterParameters hands out this single list instance for the name status, so every
	 * caller shares it.
	 */
	private static final List<FieldFilterParameter> statusFilterParameters = Arrays.asList(
			new FieldFilterParameter("status", "order_status_created", null, FieldFilter.eq("status", Order.Status.created, "o")),
			new FieldFilterParameter("status", "order_status_rejected", null, FieldFilter.eq("status", Order.Status.rejected, "o")),
			new FieldFilterParameter("status", "order_status_approved", null, FieldFilter.eq("status", Order.Status.approved, "o")),
			new FieldFilterParameter("status", "order_status_shipped", null, FieldFilter.eq("status", Order.Status.shipped, "o")),
			new FieldFilterParameter("status", "order_status_signed", null, FieldFilter.eq("status", Order.Status.signed, "o")),
			new FieldFilterParameter("status", "order_status_finished", null, FieldFilter.eq("status", Order.Status.finished, "o")));
	/**
	 * Category choices mix flag columns (is_return, is_allowances and is_cancelled compared with
	 * CommonAttributes.TRUE), the balance filter above and order types. Each is an independent
	 * equality filter, so one order can satisfy several categories at once.
	 */
	private static final List<FieldFilterParameter> categoryNameFilterParameters = Arrays.asList(
			new FieldFilterParameter("category_name", "order_category_returned", null, FieldFilter.eq("is_return", CommonAttributes.TRUE, "o")),
			new FieldFilterParameter("category_name", "order_category_allowanced", null, FieldFilter.eq("is_allowances", CommonAttributes.TRUE, "o")),
			debtOrderFieldFilterParameter,
			new FieldFilterParameter("category_name", "order_category_cancelled", null, FieldFilter.eq("is_cancelled", CommonAttributes.TRUE, "o")),
			new FieldFilterParameter("category_name", "order_category_oweGoods", null, FieldFilter.eq("type", Order.Type.oweGoodsOrder, "o")),
			new FieldFilterParameter("category_name", "order_category_deliveryGoods", null, FieldFilter.eq("type", Order.Type.deliveryGoodsOrder, "o")));
	/**
	 * Begin and end bounds on o.ship_date, built with ge and le so both ends are inclusive. This
	 * has the same shape as the order_date pair and is handed out unchanged by
	 * getFieldFilterParameters for the name ship_date.
	 */
	private static final List<FieldFilterParameter> shipDateFilterParameters = Arrays.asList(
			new FieldFilterParameter("ship_date", "begin_date", null, FieldFilter.ge("ship_date", 0, "o")),
			new FieldFilterParameter("ship_date", "end_date", null, FieldFilter.le("ship_date", 0, "o")));

	/**
	 * Each collaborator in this group stays null until its private getter first creates it and
	 * caches it through DaoUtils.getInstance or CoreSynchronizer.getSynchronizer. Code in this
	 * class should reach them through those getters, because reading a field directly before its
	 * getter has run finds null.
	 */
	private SettingDao settingDao;
	private CustomerDao customerDao;
	private PackagePromotionDao packagePromotionDao;
	private GoodsDao goodsDao;
	private ImageDao imageDao;
	private OrderPlacingDao orderPlacingDao;
	private BillCodeDao billCodeDao;
	private OrderSynchronizer orderSynchronizer;
	private OrderDtlSynchronizer orderDtlSynchronizer;
	private OrderPlacingOrderSynchronizer orderPlacingOrderSynchronizer;

	/**
	 * 根据ID查找
	 * 
	 * @param remote
	 *            是否是从远程取得
	 * @param id
	 *            ID
	 * @return 销售单
	 */
	public OrderVo find(Boolean remote, String id) throws DbException, HttpException {
		// The id check runs before either branch, so an empty id reaches neither the server nor
		// the database.
		checkNotEmpty(id, "ID is empty.");

		// remote is unboxed here, so a null flag throws NullPointerException. True fetches the
		// order from the server by id; false reads the local copy.
		if (remote) {
			return getObject(Urls.ORDER_FIND_URL, "application/vnd.ykx.order-v1+json", id, OrderVo.class);
		}

		// The left joins keep the order even when its customer or settlement row is missing or
		// soft-deleted; customer_name and settlement_deadline then come back NULL. debt_money and
		// total_profit are computed in SQL as receivable minus receipt and receivable minus
		// total_cost. For example, receivable 100, receipt 30 and cost 70 give a debt of 30 and a
		// profit of 30.
		String sql = "select o.id, o.create_date, o.creator, o.edit_date, o.editor, o.is_pushed, o.enterprise, o.customer, c.name customer_name, o.code, o.order_date, o.type, o.is_return, o.is_allowances, o.is_truck_sale, o.status, o.total_qty, o.total_money, o.receivable_money, o.receipt_money, (o.receivable_money - o.receipt_money) debt_money, (o.receivable_money - o.total_cost) total_profit, o.operator, o.operator_name, o.settle_type, o.settlement, s.deadline settlement_deadline, o.out_date, o.shipper, o.shipper_name, o.ship_vehicle, o.ship_date, o.unapproved_reason, o.source_order, o.delivery_warehouse, o.signature_image, o.signature_image_url,o.signa_autograph_image_url, o.signa_autograph_image, o.preferential, o.pre_receipt_money, o.discount_money, o.total_volume, o.total_weight, o.remark from biz_order o left join bas_customer c on o.customer = c.id and c.is_deleted = 0 left join bas_settlement s on o.settlement = s.id and s.is_deleted = 0 where o.id = ? and o.is_deleted = 0 limit 1";

		OrderVo orderVo = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getDb();
			String[] selectionArgs = new String[] {id};
			cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);

			// Only the first row is mapped. With no matching live order the method returns null,
			// not an empty vo.
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
				orderVo = new OrderVo();
				int columnCount = cursor.getColumnCount();
				// Columns are matched by name, not by position, so the select list can be
				// reordered freely. A selected column with no branch below is ignored, and a
				// branch whose column is not selected never fires.
				for (int i = 0; i < columnCount; i++) {
					String columnName = cursor.getColumnName(i);
					if ("id".equals(columnName)) {
						orderVo.setId(cursor.getString(i));
					} else if ("create_date".equals(columnName)) {
						// Dates are stored as integers and rebuilt with TypeUtils.toDate, which
						// mirrors the TypeUtils.toLong conversion that save uses when it writes
						// them.
						orderVo.setCreateDate(TypeUtils.toDate(cursor.getLong(i)));
					} else if ("creator".equals(columnName)) {
						orderVo.setCreator(cursor.getString(i));
					} else if ("edit_date".equals(columnName)) {
						orderVo.setEditDate(TypeUtils.toDate(cursor.getLong(i)));
					} else if ("editor".equals(columnName)) {
						orderVo.setEditor(cursor.getString(i));
					} else if ("is_pushed".equals(columnName)) {
						// Boolean flags are stored as integers and turned back into Booleans by
						// TypeUtils.toBoolean.
						orderVo.setIsPushed(TypeUtils.toBoolean(cursor.getInt(i)));
					} else if ("enterprise".equals(columnName)) {
						orderVo.setEnterprise(cursor.getString(i));
					} else if ("customer".equals(columnName)) {
						orderVo.setCustomer(cursor.getString(i));
					} else if ("customer_name".equals(columnName)) {
						orderVo.setCustomerName(cursor.getString(i));
					} else if ("code".equals(columnName)) {
						orderVo.setCode(cursor.getString(i));
					} else if ("order_date".equals(columnName)) {
						orderVo.setOrderDate(TypeUtils.toDate(cursor.getLong(i)));
					} else if ("type".equals(columnName)) {
						orderVo.setType(TypeUtils.toEnum(cursor.getString(i), Order.Type.class));
					} else if ("is_return".equals(columnName)) {
						orderVo.setIsReturn(TypeUtils.toBoolean(cursor.getInt(i)));
					} else if ("is_allowances".equals(columnName)) {
						orderVo.setIsAllowances(TypeUtils.toBoolean(cursor.getInt(i)));
					} else if ("is_truck_sale".equals(columnName)) {
						orderVo.setIsTruckSale(TypeUtils.toBoolean(cursor.getInt(i)));
					} else if ("status".equals(columnName)) {
						orderVo.setStatus(TypeUtils.toEnum(cursor.getString(i), Order.Status.class));
					} else if ("total_qty".equals(columnName)) {
						// Quantities and amounts are read with getDouble before they become
						// BigDecimal, so each BigDecimal reflects the double read from the column.
						orderVo.setTotalQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
					} else if ("total_money".equals(columnName)) {
						orderVo.setTotalMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
					} else if ("receivable_money".equals(columnName)) {
						orderVo.setReceivableMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
					} else if ("receipt_money".equals(columnName)) {
						orderVo.setReceiptMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
					} else if ("debt_money".equals(columnName)) {
						orderVo.setDebtMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
					} else if ("total_profit".equals(columnName)) {
						orderVo.setTotalProfit(TypeUtils.toBigDecimal(cursor.getDouble(i)));
					} else if ("operator".equals(columnName)) {
						orderVo.setOperator(cursor.getString(i));
					} else if ("operator_name".equals(columnName)) {
						orderVo.setOperatorName(cursor.getString(i));
					} else if ("settle_type".equals(columnName)) {
						// settle_type and settlement_deadline hold enum names as text, and
						// TypeUtils.toEnum maps them back to Customer.SettleType and
						// Settlement.Deadline.
						orderVo.setSettleType(TypeUtils.toEnum(cursor.getString(i), Customer.SettleType.class));
					} else if ("settlement".equals(columnName)) {
						orderVo.setSettlement(cursor.getString(i));
					} else if ("settlement_deadline".equals(columnName)) {
						orderVo.setSettlementDeadline(TypeUtils.toEnum(cursor.getString(i), Settlement.Deadline.class));
					} else if ("out_date".equals(columnName)) {
						orderVo.setOutDate(TypeUtils.toDate(cursor.getLong(i)));
					} else if ("shipper".equals(columnName)) {
						orderVo.setShipper(cursor.getString(i));
					} else if ("shipper_name".equals(columnName)) {
						orderVo.setShipperName(cursor.getString(i));
					} else if ("ship_vehicle".equals(columnName)) {
						orderVo.setShipVehicle(cursor.getString(i));
					} else if ("ship_date".equals(columnName)) {
						orderVo.setShipDate(TypeUtils.toDate(cursor.getLong(i)));
					} else if ("unapproved_reason".equals(columnName)) {
						orderVo.setUnapprovedReason(cursor.getString(i));
					} else if ("source_order".equals(columnName)) {
						// The source_order column is exposed on the vo as sourceOrderId.
						orderVo.setSourceOrderId(cursor.getString(i));
					} else if ("delivery_warehouse".equals(columnName)) {
						orderVo.setDeliveryWarehouse(cursor.getString(i));
					} else if ("signature_image".equals(columnName)) {
						orderVo.setSignatureImage(cursor.getString(i));
					} else if ("signature_image_url".equals(columnName)) {
						orderVo.setSignatureImageUrl(cursor.getString(i));
					} else if ("signa_autograph_image_url".equals(columnName)) {
						orderVo.setSignaAutographImageUrl(cursor.getString(i));
					} else if ("signa_autograph_image".equals(columnName)) {
						orderVo.setSignaAutographImage(cursor.getString(i));
					} else if ("preferential".equals(columnName)) {
						orderVo.setPreferential(TypeUtils.toBigDecimal(cursor.getDouble(i)));
					} else if ("pre_receipt_money".equals(columnName)) {
						orderVo.setPreReceiptMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
					}  else if ("discount_money".equals(columnName)) {
						orderVo.setDiscountMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
					} else if ("total_volume".equals(columnName)) {
						orderVo.setTotalVolume(TypeUtils.toBigDecimal(cursor.getDouble(i)));
					} else if ("total_weight".equals(columnName)) {
						orderVo.setTotalWeight(TypeUtils.toBigDecimal(cursor.getDouble(i)));
					} else if ("remark".equals(columnName)) {
						orderVo.setRemark(cursor.getString(i));
					}
				}
			}
			return orderVo;
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
	}
	
	/**
	 * Reports whether any local order is still unpushed (is_pushed 0) while carrying a non-zero
	 * pre_receipt_money; finding one such row is enough.
	 */
	public Boolean isExistNotPushedOrder() throws DbException{
		Cursor cursor = null;
		String sql = "select code from biz_order where is_pushed = 0 and  pre_receipt_money != 0";
		Boolean flag = false;
		try {
			SQLiteDatabase db = getDb();
			cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				// The loop returns on its first pass, so at most one row is read. flag stays false
				// when the cursor is null or empty.
				while (cursor.moveToNext()) {
					flag = true;
					return flag;
				}
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
		return flag;
	}

	/**
	 * 查找分页
	 * 
	 * @param remote
	 *            是否是从远程取得
	 * @param fieldFilters
	 *            过滤属性
	 * @param fieldOrders
	 *            排序属性
	 * @param forVehicleScheduling
	 * 			   是否用于排车
	 * @param pageable
	 *            分页信息
	 * @return 销售单
	 */
	public List<OrderVo> findPage(Boolean remote, Boolean forVehicleScheduling, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
		// On the remote path each optional argument becomes a query-string parameter only when it
		// is present: filters and orders as JSON, paging as page and rows. The reply body is
		// parsed as an OrderVo array. forVehicleScheduling is used only here and has no effect on
		// the local query.
		if (remote) {
			RequestParams requestParams = new RequestParams();
			if (forVehicleScheduling != null) {
				requestParams.addQueryStringParameter("isForVehicleScheduling", forVehicleScheduling.toString());
			}
			if (ArrayUtils.isNotEmpty(fieldFilters)) {
				requestParams.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
			}
			if (ArrayUtils.isNotEmpty(fieldOrders)) {
				requestParams.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
			}
			if (pageable != null) {
				requestParams.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
				requestParams.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
			}
			String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.ORDER_FIND_PAGE_URL, "application/vnd.ykx.order-v1+json", requestParams));
			return JSONUtils.parseArray(content, OrderVo.class);
		}

		// The clause is built from the same filters, orders and paging and joined to the fixed
		// condition with and. Filters must use the query's aliases o, c or s, as the static filter
		// parameters do.
		SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, fieldFilters, fieldOrders, pageable);

		String sql = "select o.id, o.is_pushed, o.customer, c.name customer_name, o.code, o.order_date, o.type, o.is_return, o.is_allowances, o.is_truck_sale, o.status, o.total_qty, o.total_money, o.receivable_money, o.receipt_money, (o.receivable_money - o.receipt_money) debt_money, o.operator, o.operator_name, o.settle_type, o.settlement, o.source_order, s.deadline settlement_deadline from biz_order o left join bas_customer c on o.customer = c.id and c.is_deleted = 0 left join bas_settlement s on o.settlement = s.id and s.is_deleted = 0 where o.is_deleted = 0" + clause;

		List<OrderVo> orderVos;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getDb();
			// Placeholder values come from the clause in the order it emitted them, which matches
			// the ? marks it appended.
			String[] selectionArgs = clause.getParameters();
			cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);

			if (cursor != null && cursor.getCount() > 0) {
				orderVos = new ArrayList<OrderVo>(cursor.getCount());
				while (cursor.moveToNext()) {
					OrderVo orderVo = new OrderVo();
					int columnCount = cursor.getColumnCount();
					for (int i = 0; i < columnCount; i++) {
						String columnName = cursor.getColumnName(i);
						if ("id".equals(columnName)) {
							orderVo.setId(cursor.getString(i));
						} else if ("is_pushed".equals(columnName)) {
							orderVo.setIsPushed(TypeUtils.toBoolean(cursor.getInt(i)));
						} else if ("customer".equals(columnName)) {
							orderVo.setCustomer(cursor.getString(i));
						} else if ("customer_name".equals(columnName)) {
							orderVo.setCustomerName(cursor.getString(i));
						} else if ("code".equals(columnName)) {
							orderVo.setCode(cursor.getString(i));
						} else if ("order_date".equals(columnName)) {
							orderVo.setOrderDate(TypeUtils.toDate(cursor.getLong(i)));
						} else if ("type".equals(columnName)) {
							orderVo.setType(TypeUtils.toEnum(cursor.getString(i), Order.Type.class));
						} else if ("is_return".equals(columnName)) {
							orderVo.setIsReturn(TypeUtils.toBoolean(cursor.getInt(i)));
						} else if ("is_allowances".equals(columnName)) {
							orderVo.setIsAllowances(TypeUtils.toBoolean(cursor.getInt(i)));
						} else if ("is_truck_sale".equals(columnName)) {
							orderVo.setIsTruckSale(TypeUtils.toBoolean(cursor.getInt(i)));
						} else if ("status".equals(columnName)) {
							orderVo.setStatus(TypeUtils.toEnum(cursor.getString(i), Order.Status.class));
						} else if ("total_qty".equals(columnName)) {
							orderVo.setTotalQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("total_money".equals(columnName)) {
							orderVo.setTotalMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("receivable_money".equals(columnName)) {
							orderVo.setReceivableMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("receipt_money".equals(columnName)) {
							orderVo.setReceiptMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("debt_money".equals(columnName)) {
							orderVo.setDebtMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("operator".equals(columnName)) {
							orderVo.setOperator(cursor.getString(i));
						} else if ("operator_name".equals(columnName)) {
							orderVo.setOperatorName(cursor.getString(i));
						} else if ("settle_type".equals(columnName)) {
							orderVo.setSettleType(TypeUtils.toEnum(cursor.getString(i), Customer.SettleType.class));
						} else if ("settlement".equals(columnName)) {
							orderVo.setSettlement(cursor.getString(i));
						} else if ("source_order".equals(columnName)) {
							orderVo.setSourceOrderId(cursor.getString(i));
						} else if ("settlement_deadline".equals(columnName)) {
							orderVo.setSettlementDeadline(TypeUtils.toEnum(cursor.getString(i), Settlement.Deadline.class));
						}
					}
					orderVos.add(orderVo);
				}
			} else {
				// No rows give a new mutable list rather than Collections.emptyList, unlike
				// several other finders in this class, so callers may add to the result.
				orderVos = new ArrayList<OrderVo>(1);
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
		return orderVos;
	}

	/**
	 * 看销签差客户
	 */
	public List<SignedDifferenceOrderVO> loadSignedDifferenceOrderVO(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)throws HttpException, DbException{
		
		// This always asks the server; there is no local branch. Filter, order and paging
		// parameters are added only when given, as in the remote branch of findPage.
		RequestParams requestParams = new RequestParams();
		if (ArrayUtils.isNotEmpty(fieldFilters)) {
			requestParams.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
		}
		if (ArrayUtils.isNotEmpty(fieldOrders)) {
			requestParams.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
		}
		if (pageable != null) {
			requestParams.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
			requestParams.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
		}
		String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.GET_SIGNED_DIFFERENCE_ORDER_URL, "application/vnd.ykx.order-v1+json", requestParams));
		// Every boolean "true"/"false" value in the response becomes 1/0 before parsing.
		content = content.replaceAll(":\\s*true(?=\\s*[,}\\]])", ":1");
		// For example, {"a": true,"b":false} becomes {"a":1,"b":0}. The lookahead requires the
		// literal to be followed by a comma, brace or bracket, so text such as :trueValue is left
		// alone.
		content = content.replaceAll(":\\s*false(?=\\s*[,}\\]])", ":0");
		
		return JSONUtils.parseArray(content, SignedDifferenceOrderVO.class);
	}
	
	/**
	 * 销售单批量回仓
	 */
	public void orderBackWarehouse(List<String> ids)throws HttpException, DbException{
		// Every id is followed by a comma, so [a, b] is sent as "a,b,". A null or empty list still
		// sends the ids parameter, as an empty string.
		RequestParams requestParams = new RequestParams();
		StringBuffer sb = new StringBuffer();
		if(CollectionUtils.isNotEmpty(ids))
			for(String id : ids)
				sb.append(id+",");
		requestParams.addQueryStringParameter("ids", sb.toString());
		
		// The reply content is discarded; the call is made for its effect on the server, and
		// nothing local changes.
		extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.ORDER_BACK_WAREHOUSE_URL, "application/vnd.ykx.order-v1+json", requestParams));
	}
	
	/**
	 * 回款查找分页
	 * 
	 * @param remote
	 *            是否是从远程取得
	 * @param fieldFilters
	 *            过滤属性
	 * @param fieldOrders
	 *            排序属性
	 * @param pageable
	 *            分页信息
	 * @return 回款
	 */
	public List<ReceivableMoneyVo> findReceivableMoneyPage(Boolean remote, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
		//取得设置项
		Setting setting = getSettingDao().find(Setting.Code.receiptOrders);
		// When the receiptOrders setting holds "2", paging is forced to page 0 with 500 rows
		// before either branch, replacing whatever the caller asked for. pageable must then be
		// non-null.
		if (setting != null && StringUtils.isNotBlank(setting.getValue())) {
			if (StringUtils.equals("2", setting.getStringValue())) {
				pageable.setPage(0);
				pageable.setRows(500);
			}
		}
		if (remote) {
			// Remote results come from the inherited getList, with the same filters and the paging
			// that may have been overridden above.
			return getList(Urls.RECEIVABLE_MONEY_FIND_PAGE_URL, "application/vnd.ykx.order-v1+json", fieldFilters, fieldOrders, pageable, ReceivableMoneyVo.class);
		}

		// Only orders matching OrderVo.IS_RECEIVABLE_WHERE_CLAUSE are listed. That condition is
		// joined with and to the live-row check, and the caller's clause is appended after it.
		String sql = "select o.id, o.code, o.order_date, o.customer, c.name customer_name, o.receivable_money, o.receipt_money, (o.receivable_money - o.receipt_money) debt_money, o.ship_date, o.is_truck_sale from biz_order o left join bas_customer c on o.customer = c.id and c.is_deleted = 0 where o.is_deleted = 0 and " + OrderVo.IS_RECEIVABLE_WHERE_CLAUSE;

		SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, fieldFilters, fieldOrders, pageable);

		sql += clause;

		List<ReceivableMoneyVo> receivableMoneyVos;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getDb();
			String[] selectionArgs = clause.getParameters();
			cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);

			if (cursor != null && cursor.getCount() > 0) {
				receivableMoneyVos = new ArrayList<ReceivableMoneyVo>(cursor.getCount());
				while (cursor.moveToNext()) {
					ReceivableMoneyVo receivableMoneyVo = new ReceivableMoneyVo();
					int columnCount = cursor.getColumnCount();
					for (int i = 0; i < columnCount; i++) {
						String columnName = cursor.getColumnName(i);
						if ("id".equals(columnName)) {
							// The vo names differ from the columns: id becomes orderId, code
							// becomes orderCode and customer becomes customerId.
							receivableMoneyVo.setOrderId(cursor.getString(i));
						} else if ("code".equals(columnName)) {
							receivableMoneyVo.setOrderCode(cursor.getString(i));
						} else if ("order_date".equals(columnName)) {
							receivableMoneyVo.setOrderDate(TypeUtils.toDate(cursor.getLong(i)));
						} else if ("customer".equals(columnName)) {
							receivableMoneyVo.setCustomerId(cursor.getString(i));
						} else if ("customer_name".equals(columnName)) {
							receivableMoneyVo.setCustomerName(cursor.getString(i));
						} else if ("receivable_money".equals(columnName)) {
							receivableMoneyVo.setReceivableMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("receipt_money".equals(columnName)) {
							receivableMoneyVo.setReceiptMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("debt_money".equals(columnName)) {
							receivableMoneyVo.setDebtMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("ship_date".equals(columnName)) {
							receivableMoneyVo.setShipDate(TypeUtils.toDate(cursor.getLong(i)));
						} else if ("is_truck_sale".equals(columnName)) {
							receivableMoneyVo.setIsTruckSale(TypeUtils.toBoolean(cursor.getInt(i)));
						}
					}
					receivableMoneyVos.add(receivableMoneyVo);
				}
			} else {
				// No rows give the immutable Collections.emptyList, so callers must not add to
				// this result.
				receivableMoneyVos = Collections.emptyList();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
		return receivableMoneyVos;
	}

	/**
	 * 应收欠款总额统计
	 * 
	 * @param remote
	 *            是否是从远程取得
	 * @param fieldFilters
	 *            过滤属性
	 * @return 回款
	 */
	public BigDecimal countReceivableMoneyPage(Boolean remote, FieldFilter[] fieldFilters) throws DbException, HttpException {
		// Remote: only filters are sent, since a total needs no ordering or paging. The reply's
		// debtMoney entry is cast to BigDecimal, and a missing map or entry gives zero.
		if (remote) {
			RequestParams requestParams = new RequestParams();
			if (ArrayUtils.isNotEmpty(fieldFilters)) {
				requestParams.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
			}
			String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.COUNT_RECEIVABLE_MONEY_URL, "application/vnd.ykx.order-v1+json", requestParams));
			BigDecimal debtMoney = BigDecimal.ZERO;
			Map<String, Object> debtMoneyMap = JSONUtils.parseObject(content, HashMap.class);
			if (debtMoneyMap != null && debtMoneyMap.get("debtMoney")!=null) {
				debtMoney = (BigDecimal) debtMoneyMap.get("debtMoney");
			}
			return debtMoney;
		}

		BigDecimal debtMoney = BigDecimal.ZERO;

		String sql = "select sum(o.receivable_money - o.receipt_money) debt_money from biz_order o left join bas_customer c on o.customer = c.id and c.is_deleted = 0 where o.is_deleted = 0 and " + OrderVo.IS_RECEIVABLE_WHERE_CLAUSE;
		// Orders and paging are passed as null, so the clause carries only filter conditions and
		// the sum covers every matching order.
		SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, fieldFilters, null, null);
		sql += clause;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getDb();
			String[] selectionArgs = clause.getParameters();
			cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
				// SUM over no rows is NULL, which reads as a null string and leaves the result at
				// zero. Reading the value as text and building the BigDecimal from it avoids going
				// through getDouble.
				if (StringUtils.isNotBlank(cursor.getString(0))) {
					debtMoney = new BigDecimal(cursor.getString(0));
				}
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
		return debtMoney;
	}

	/**
	 * 根据销售单ID查找销售单明细
	 * 
	 * @param remote
	 *            是否是从远程取得
	 * @param checkPrintSetting 
	 * 			  是否需要根据设置来决定是否要打印赠品明细              
	 * @param id
	 *            ID
	 * @return 销售单明细
	 */
	public List<OrderDtlVo> findOrderDtlList(Boolean remote, Boolean checkPrintSetting,String id) throws DbException, HttpException {
		checkNotEmpty(id, "ID is empty.");

		List<OrderDtlVo> orderDtlVos;
		Cursor cursor = null;
		// Remote: the id is formatted into the detail URL and the whole reply is parsed as
		// OrderDtlVo. The package-promotion collapsing below still runs on the result.
		if (remote) {
			String tempUrl = String.format(Urls.ORDER_DETAIL_FIND_PAGE_URL, id);
			String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, tempUrl, "application/vnd.ykx.order-v1+json"));
			orderDtlVos = JSONUtils.parseArray(content, OrderDtlVo.class);
		}else{
			// Goods columns come through a left join, so a detail whose goods row is missing or
			// deleted still appears, with those fields NULL.
			String sql = "select d.id, d.goods, d.is_gift, d.sale_unit, d.ship_unit, d.sale_qty, d.ship_qty, d.sale_price, d.discount_rate, d.money, d.original_sale_price, d.min_sale_price, d.max_sale_price, d.qty," +
	                "d.price, d.cost_price, d.delivery_warehouse, d.package_promotion, d.package_qty, d.time_promotion, d.return_reason, d.production_date, d.gift_type,d.price_source, d.remark, g.code goods_code, g.barcode, g.lu_barcode, g.mid_barcode, g.name goods_name, g.sale_mode, g.category_name, g.brand_name, g.spec, g.property1, g.property2, g.property3, g.header_image_url, g.enable_multi_unit, g.lu_unit, g.mid_unit, g.unit, g.retail_price, g.available_period "; 
					// profit is computed in one of two ways. With the salesmanApp authorization it
					// uses the goods' fixed_cost, divided down to a base unit by lu_qty for
					// bulkSales and threeUnitSales: money 100, qty 24, fixed_cost 48 and lu_qty 12
					// give 100 - 24*48/12 = 4, and a NULL fixed_cost gives 0. Otherwise profit is
					// money minus cost_price * qty, so 100 - 3.5*24 = 16, and a NULL cost_price
					// leaves profit equal to money.
					if (PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.salesmanApp)) {
						sql +=", ifnull((case when g.fixed_cost is null then 0 else d.money end) - (case when g.fixed_cost is null then 0 else d.qty * g.fixed_cost/(case when g.sale_mode = 'bulkSales' or g.sale_mode = 'threeUnitSales' then ifnull(g.lu_qty, 1) else 1 end) end) ,0) as profit";  
			        }else{
						sql += ", d.money - (ifnull(d.cost_price * d.qty, 0)) profit";
					}
						// order is an SQL keyword, hence the backticks around d.`order`.
						sql += " from biz_order_dtl d left join bas_goods g on d.goods = g.id and g.is_deleted = 0 where d.is_deleted = 0 and d.`order` = ?";
					cursor = null;
					try {
						SQLiteDatabase db = getDb();
						String[] selectionArgs = new String[] {id};
						cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
			
						if (cursor != null && cursor.getCount() > 0) {
							orderDtlVos = new ArrayList<OrderDtlVo>(cursor.getCount());
							while (cursor.moveToNext()) {
								OrderDtlVo orderDtlVo = new OrderDtlVo();
								int columnCount = cursor.getColumnCount();
								for (int i = 0; i < columnCount; i++) {
									String columnName = cursor.getColumnName(i);
									if ("id".equals(columnName)) {
										orderDtlVo.setId(cursor.getString(i));
									} else if ("goods".equals(columnName)) {
										orderDtlVo.setGoods(cursor.getString(i));
									} else if ("is_gift".equals(columnName)) {
										orderDtlVo.setIsGift(TypeUtils.toBoolean(cursor.getInt(i)));
									} else if ("sale_unit".equals(columnName)) {
										orderDtlVo.setSaleUnit(cursor.getString(i));
									} else if ("ship_unit".equals(columnName)) {
										orderDtlVo.setShipUnit(cursor.getString(i));
									} else if ("sale_qty".equals(columnName)) {
										orderDtlVo.setSaleQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
									} else if ("ship_qty".equals(columnName)) {
										// The isNull guards on ship_qty and the other optional
										// columns keep a NULL column as a null field instead of
										// converting whatever getDouble returns for it.
										if (!cursor.isNull(i)) {
											orderDtlVo.setShipQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
										}
									} else if ("sale_price".equals(columnName)) {
										orderDtlVo.setSalePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
									} else if ("discount_rate".equals(columnName)) {
										if (!cursor.isNull(i)) {
											orderDtlVo.setDiscountRate(TypeUtils.toBigDecimal(cursor.getDouble(i)));
										}
									} else if ("money".equals(columnName)) {
										orderDtlVo.setMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
									} else if ("original_sale_price".equals(columnName)) {
										if (!cursor.isNull(i)) {
											orderDtlVo.setOriginalSalePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
										}
									} else if ("min_sale_price".equals(columnName)) {
										if (!cursor.isNull(i)) {
											orderDtlVo.setMinSalePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
										}
									} else if ("max_sale_price".equals(columnName)) {
										if (!cursor.isNull(i)) {
											orderDtlVo.setMaxSalePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
										}
									} else if ("qty".equals(columnName)) {
										orderDtlVo.setQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
									} else if ("price".equals(columnName)) {
										if (!cursor.isNull(i)) {
											orderDtlVo.setPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
										}
									} else if ("cost_price".equals(columnName)) {
										if (!cursor.isNull(i)) {
											orderDtlVo.setCostPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
										}
									} else if ("delivery_warehouse".equals(columnName)) {
										orderDtlVo.setDeliveryWarehouse(cursor.getString(i));
									} else if ("package_promotion".equals(columnName)) {
										orderDtlVo.setPackagePromotion(cursor.getString(i));
									} else if ("package_qty".equals(columnName)) {
										if (!cursor.isNull(i)) {
											orderDtlVo.setPackageQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
										}
									} else if ("time_promotion".equals(columnName)) {
										orderDtlVo.setTimePromotion(cursor.getString(i));
									} else if ("return_reason".equals(columnName)) {
										orderDtlVo.setReturnReason(cursor.getString(i));
									} else if ("production_date".equals(columnName)) {
										orderDtlVo.setProductionDate(cursor.getString(i));
									} else if ("gift_type".equals(columnName)) {
										orderDtlVo.setGiftType(cursor.getString(i));
									}else if ("price_source".equals(columnName)) {
										orderDtlVo.setPriceSource(TypeUtils.toEnum(cursor.getString(i), OrderDtl.PriceSource.class));
									} else if ("remark".equals(columnName)) {
										orderDtlVo.setRemark(cursor.getString(i));
									} else if ("goods_code".equals(columnName)) {
										orderDtlVo.setGoodsCode(cursor.getString(i));
									} else if ("barcode".equals(columnName)) {
										orderDtlVo.setBarcode(cursor.getString(i));
									} else if ("lu_barcode".equals(columnName)) {
										orderDtlVo.setLuBarcode(cursor.getString(i));
									} else if ("mid_barcode".equals(columnName)) {
										orderDtlVo.setMidBarcode(cursor.getString(i));
									} else if ("goods_name".equals(columnName)) {
										orderDtlVo.setGoodsName(cursor.getString(i));
									} else if ("sale_mode".equals(columnName)) {
										orderDtlVo.setSaleMode(TypeUtils.toEnum(cursor.getString(i), Goods.SaleMode.class));
									} else if ("category_name".equals(columnName)) {
										orderDtlVo.setCategoryName(cursor.getString(i));
									} else if ("brand_name".equals(columnName)) {
										orderDtlVo.setBrandName(cursor.getString(i));
									} else if ("spec".equals(columnName)) {
										orderDtlVo.setSpec(cursor.getString(i));
									} else if ("property1".equals(columnName)) {
										orderDtlVo.setProperty1(cursor.getString(i));
									} else if ("property2".equals(columnName)) {
										orderDtlVo.setProperty2(cursor.getString(i));
									} else if ("property3".equals(columnName)) {
										orderDtlVo.setProperty3(cursor.getString(i));
									} else if ("header_image_url".equals(columnName)) {
										if (!cursor.isNull(i)) {
											// Stored image paths get Urls.SCHEME_AUTHORITY
											// prepended to form the full URL; a NULL path stays
											// null.
											orderDtlVo.setHeaderImageUrl(Urls.SCHEME_AUTHORITY + cursor.getString(i));
										}
									} else if ("enable_multi_unit".equals(columnName)) {
										if (!cursor.isNull(i)) {
											orderDtlVo.setEnableMultiUnit(TypeUtils.toBoolean(cursor.getInt(i)));
										}
									} else if ("lu_unit".equals(columnName)) {
										orderDtlVo.setLuUnit(cursor.getString(i));
									} else if ("mid_unit".equals(columnName)) {
										orderDtlVo.setMidUnit(cursor.getString(i));
									} else if ("unit".equals(columnName)) {
										orderDtlVo.setUnit(cursor.getString(i));
									} else if ("retail_price".equals(columnName)) {
										if (!cursor.isNull(i)) {
											orderDtlVo.setRetailPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
										}
									} else if ("available_period".equals(columnName)) {
										if (!cursor.isNull(i)) {
											orderDtlVo.setAvailablePeriod(TypeUtils.toBigDecimal(cursor.getDouble(i)));
										}
									} else if ("profit".equals(columnName)) {
										 if (!cursor.isNull(i)) {
											 orderDtlVo.setProfit(TypeUtils.toBigDecimal(cursor.getDouble(i)));
										 }
									 }	
								}
								orderDtlVos.add(orderDtlVo);
							}
						} else {
							// With no detail rows the result is an immutable empty list, and the
							// collapsing step below has nothing to do.
							orderDtlVos = Collections.emptyList();
						}
					} catch (RuntimeException e) {
						throw new DbException(e);
					} finally {
						closeCursor(cursor);
					}
		}
	
		// Package lines are collapsed by default. The canPrintPackagePromotion setting is read
		// only when checkPrintSetting is true, and a missing setting or value keeps the default.
		// checkPrintSetting is unboxed, so it must not be null.
		Boolean canPrintPackagePromotion = true;
		if (checkPrintSetting) {
			Setting setting = getSettingDao().find(Setting.Code.canPrintPackagePromotion);	
			if (setting != null && setting.getValue() != null) {
				canPrintPackagePromotion = setting.getBooleanValue(true);
			}
		 }
		
		// When collapsing is on, every detail that carries a package promotion is replaced by one
		// synthetic line per promotion id, placed where that promotion's first line was, and plain
		// lines keep their positions. The result is a new list; orderDtlVos itself is left
		// untouched.
		if (canPrintPackagePromotion && CollectionUtils.isNotEmpty(orderDtlVos)) {
			List<OrderDtlVo> newOrderDtlVos = new ArrayList<OrderDtlVo>();
			List<String> existPackagePromotion = new ArrayList<String>();
			for (OrderDtlVo tempOrderDtlVo : orderDtlVos) {
				if (StringUtils.isNotBlank(tempOrderDtlVo.getPackagePromotion())) {
					String promotionId = tempOrderDtlVo.getPackagePromotion();
					// existPackagePromotion records the promotions already turned into a line, so
					// later child lines of the same promotion are dropped instead of being added
					// again.
					if (!existPackagePromotion.contains(promotionId)) {
						PackagePromotion packagePromotion = getPackagePromotionDao().find(promotionId);
						// If the promotion no longer exists, continue skips recording its id, so
						// each later line of that promotion repeats the lookup and is dropped as
						// well; none of them reach the result.
						if (packagePromotion!=null) {
							//随便取一个商品
							List<GoodsVo> goodsVos = getGoodsDao().findPage(false, new FieldFilter[]{FieldFilter.eq("package_promotion", promotionId, "g")}, null, null);
							// Any one goods of the promotion supplies the code, name, units and
							// other display fields. If the promotion has no goods, no line is
							// produced, yet its id is still recorded, so all of its lines
							// disappear from the result.
							if (CollectionUtils.isNotEmpty(goodsVos)) {
								GoodsVo goodsVo = goodsVos.get(0);
								OrderDtlVo packageOrderDtlVo = new OrderDtlVo();
								packageOrderDtlVo.setOrder(tempOrderDtlVo.getOrder());
								packageOrderDtlVo.setGoods(goodsVo.getId());
								packageOrderDtlVo.setPackagePromotion(promotionId);
								packageOrderDtlVo.setPackageQty(tempOrderDtlVo.getPackageQty());//组合赠促耗用数量
								packageOrderDtlVo.setSaleQty(tempOrderDtlVo.getPackageQty());
								packageOrderDtlVo.setSalePrice(packagePromotion.getPackageMoney());//组合价格
								packageOrderDtlVo.setSaleUnit(goodsVo.getLuUnit());
								
								// Shipped quantity is scaled from the first child line to package
								// units. With packageQty 2, child saleQty 6 and child shipQty 3
								// the result is 2*3/6 = 1.00, rounded half-up to two places. A
								// missing shipQty or a zero child saleQty gives 0.
								BigDecimal shipQty = tempOrderDtlVo.getShipQty();
								if (shipQty == null || tempOrderDtlVo.getSaleQty().compareTo(BigDecimal.ZERO)==0) {
									packageOrderDtlVo.setShipQty(BigDecimal.ZERO);
								}else{
									packageOrderDtlVo.setShipQty(tempOrderDtlVo.getPackageQty().multiply(shipQty).divide(tempOrderDtlVo.getSaleQty(),2, RoundingMode.HALF_UP));
								}
								packageOrderDtlVo.setShipUnit(goodsVo.getLuUnit());
								// A missing discount rate is taken as 100, meaning no discount.
								packageOrderDtlVo.setDiscountRate(tempOrderDtlVo.getDiscountRate() ==null ? CommonAttributes.ONE_HUNDRED : tempOrderDtlVo.getDiscountRate());
								// money is saleQty * package price * discount / 100, to two
								// places, and it is recomputed from shipQty when shipQty is
								// non-zero. For example, package price 50, shipQty 1 and discount
								// 90 give 45.00 instead of the 90.00 that saleQty 2 would give.
								BigDecimal money = packageOrderDtlVo.getSaleQty().multiply(packageOrderDtlVo.getSalePrice() !=null ? packageOrderDtlVo.getSalePrice() : BigDecimal.ZERO).multiply(packageOrderDtlVo.getDiscountRate()).divide(CommonAttributes.ONE_HUNDRED, 2, BigDecimal.ROUND_HALF_UP);
								if (packageOrderDtlVo.getShipQty()!=null && packageOrderDtlVo.getShipQty().compareTo(BigDecimal.ZERO) != 0) {
									money = packageOrderDtlVo.getShipQty().multiply(packageOrderDtlVo.getSalePrice() !=null ? packageOrderDtlVo.getSalePrice() : BigDecimal.ZERO).multiply(packageOrderDtlVo.getDiscountRate()).divide(CommonAttributes.ONE_HUNDRED, 2, BigDecimal.ROUND_HALF_UP).setScale(2, BigDecimal.ROUND_HALF_UP);
								}
								packageOrderDtlVo.setMoney(money);//组合办商品实际金额=数量*salePrice*组合促销折扣/100
								// Once money is fixed, the shown discount is reset to 100, so the
								// synthetic line's rate no longer reflects the discount already
								// folded into money.
								packageOrderDtlVo.setDiscountRate(new BigDecimal(100));
								packageOrderDtlVo.setOriginalSalePrice(packagePromotion.getPackageMoney());//组合原价
								packageOrderDtlVo.setIsGift(false);//设置不是赠品
								
								packageOrderDtlVo.setGoodsCode(goodsVo.getCode());
								packageOrderDtlVo.setBarcode(goodsVo.getBarcode());
								packageOrderDtlVo.setGoodsName(goodsVo.getName());
								packageOrderDtlVo.setBrandName(goodsVo.getBrandName());
								packageOrderDtlVo.setCategoryName(goodsVo.getCategoryName());
								packageOrderDtlVo.setSpec(goodsVo.getSpec());
								packageOrderDtlVo.setProperty1(goodsVo.getProperty1());
								packageOrderDtlVo.setProperty2(goodsVo.getProperty2());
								packageOrderDtlVo.setProperty3(goodsVo.getProperty3());
								packageOrderDtlVo.setLuUnit(goodsVo.getLuUnit());
								packageOrderDtlVo.setUnit(goodsVo.getUnit());
								newOrderDtlVos.add(packageOrderDtlVo);
							}
						}else{
							continue;
						}
						existPackagePromotion.add(promotionId);
					}
				}else{
					newOrderDtlVos.add(tempOrderDtlVo);
				}
			}
			return newOrderDtlVos;
		}
		// This return is reached when collapsing is off or there are no details; the list comes
		// back exactly as it was loaded.
		return orderDtlVos;
	}

	public List<OrderVo> findOweOrderReceivablePage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
		// Server only; there is no local query for owe-order receivables.
		return getList(Urls.OWE_ORDER_RECEIVABLE_FIND_PAGE_URL, "application/vnd.ykx.order-v1+json", fieldFilters, fieldOrders, pageable, OrderVo.class);
	}

	/**
	 * 根据订单ID查找出货安排单明细关联销售单中间表
	 * 
	 * @param remote
	 *            是否是从远程取得
	 * @param id
	 *            ID
	 * @return 中间表
	 */
	public List<OrderPlacingOrder> findOrderPlacingOrder(Boolean remote, String id) throws DbException, HttpException {
		checkNotEmpty(id, "ID is empty.");

		List<OrderPlacingOrder> orderPlacingOrders;
		// The remote branch fetches nothing and returns null, not an empty list, so callers
		// passing true must handle null.
		if (remote) {
			orderPlacingOrders = null;
		} else {
			// The inner join drops links whose order is deleted or cancelled. Here o is the link
			// table biz_order_placing_order and oo is the order, which supplies code, order_date,
			// status, receivable_money and operator_name.
			String sql = "select o.id, o.enterprise, o.order_placing, o.`order`, o.current_return_goods_money, oo.`code`, oo.order_date, oo.`status`, oo.receivable_money, oo.operator_name from biz_order_placing_order o join biz_order oo on oo.id = o.`order` and oo.is_deleted = 0 and oo.is_cancelled = 0 where o.is_deleted = 0 and o.`order` = ? ";

			Cursor cursor = null;
			try {
				SQLiteDatabase db = getDb();
				String[] selectionArgs = new String[] {id};
				cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);

				if (cursor != null && cursor.getCount() > 0) {
					orderPlacingOrders = new ArrayList<OrderPlacingOrder>(cursor.getCount());
					while (cursor.moveToNext()) {
						OrderPlacingOrder orderPlacingOrderVo = new OrderPlacingOrder();
						int columnCount = cursor.getColumnCount();
						for (int i = 0; i < columnCount; i++) {
							String columnName = cursor.getColumnName(i);
							if ("id".equals(columnName)) {
								orderPlacingOrderVo.setId(cursor.getString(i));
							} else if ("order_placing".equals(columnName)) {
								orderPlacingOrderVo.setOrderPlacing(cursor.getString(i));
							} else if ("order".equals(columnName)) {
								orderPlacingOrderVo.setOrder(cursor.getString(i));
							} else if ("current_return_goods_money".equals(columnName)) {
								orderPlacingOrderVo.setCurrentReturnGoodsMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
							} else if ("code".equals(columnName)) {
								orderPlacingOrderVo.setCode(cursor.getString(i));
							} else if ("order_date".equals(columnName)) {
								orderPlacingOrderVo.setOrderDate(TypeUtils.toDate(cursor.getLong(i)));
							} else if ("status".equals(columnName)) {
								orderPlacingOrderVo.setStatus(TypeUtils.toEnum(cursor.getString(i), Order.Status.class));
							} else if ("receivable_money".equals(columnName)) {
								orderPlacingOrderVo.setReceivableMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
							} else if ("operator_name".equals(columnName)) {
								orderPlacingOrderVo.setOperatorName(cursor.getString(i));
							}
						}
						orderPlacingOrders.add(orderPlacingOrderVo);
					}
				} else {
					// An empty result gives a mutable list.
					orderPlacingOrders = new ArrayList<OrderPlacingOrder>(1);
				}
			} catch (RuntimeException e) {
				throw new DbException(e);
			} finally {
				closeCursor(cursor);
			}
		}
		return orderPlacingOrders;
	}

	/**
	 * 查找过滤属性参数
	 * 
	 * @param fieldFilterParameterName
	 *            过滤属性参数名称
	 * @return 过滤属性参数
	 */
	public List<FieldFilterParameter> getFieldFilterParameters(String fieldFilterParameterName) throws DbException, HttpException {
		List<FieldFilterParameter> fieldFilterParameters = null;
		// Switching on a String throws NullPointerException for a null name. An unknown name falls
		// to default and ends as an empty list.
		switch (fieldFilterParameterName) {
			case "customer_name" :
				// Customer choices come from CustomerDao, which is told to build its filters
				// against alias o.
				fieldFilterParameters = getCustomerDao().findCustomerFieldFilterParameters(fieldFilterParameterName, "o");
				break;
			case "customer_category_name" :
				// One equality filter on c.category_name is built per customer category, and the
				// category text is both the displayed value and the filter value. With no
				// categories the result is empty.
				List<String> customerCategoryNames = getCustomerDao().findCustomerCategoryList();
				if (CollectionUtils.isNotEmpty(customerCategoryNames)) {
					fieldFilterParameters = new ArrayList<FieldFilterParameter>(customerCategoryNames.size());
					for (String customerCategoryName : customerCategoryNames) {
						fieldFilterParameters.add(new FieldFilterParameter(fieldFilterParameterName, null, customerCategoryName, FieldFilter.eq("category_name", customerCategoryName, "c")));
					}
				}
				break;
			case "order_date" :
				// The fixed lists are returned as the shared static instances, not as copies.
				fieldFilterParameters = orderDateFilterParameters;
				break;
			case "status" :
				fieldFilterParameters = statusFilterParameters;
				break;
			case "category_name" :
				fieldFilterParameters = categoryNameFilterParameters;
				break;
			case "ship_date" :
				fieldFilterParameters = shipDateFilterParameters;
				break;
			case "route" :
				// Routes become equality filters on c.route, keyed by route name. With no routes
				// the result is an empty mutable list.
				List<Route> routes = getCustomerDao().findCustomerRouteList(null, null, null, null, null);
				if (CollectionUtils.isEmpty(routes)) {
					fieldFilterParameters = new ArrayList<FieldFilterParameter>(1);
				} else {
					fieldFilterParameters = new ArrayList<FieldFilterParameter>(routes.size() + 1);
					for (Route route : routes) {
						fieldFilterParameters.add(new FieldFilterParameter(fieldFilterParameterName, null, route.getName(), FieldFilter.eq(fieldFilterParameterName, route.getName(), "c")));
					}
				}
				break;
			default:
				break;
		}
		// A null from any case becomes an immutable empty list, so callers never receive null.
		return fieldFilterParameters == null ? Collections.<FieldFilterParameter> emptyList() : fieldFilterParameters;
	}

	/**
	 * 新建保存
	 * 
	 * @param order
	 *            销售单
	 * @param orderDtls
	 *            销售单明细
	 * @param orderPlacingOrders
	 *            出货安排
	 * @param checkAvailableQty 
	 * 			  是否需要做可销库存的校验 
	 */
	public void save(Order order, List<? extends OrderDtl> orderDtls, List<? extends OrderStockDtl> orderStockDtls, MapLocation location, List<OrderPlacingOrder> orderPlacingOrders, List<OrderPlacingGoodsDtlVo> placingGoodsDtls, Boolean checkAvailableQty) throws DbException, OnhandNumException, HttpException {
		// Preconditions: the order must be non-null and have at least one detail line.
		checkNotNull(order, "Order is empty.");
		checkCollectionNotEmpty(orderDtls, "Order details are empty.");
		// Receipts are all-or-nothing against the amounts the caller supplied. Receipt 0, or
		// receipt equal to receivable, passes; receivable 100 with receipt 40 is rejected. Both
		// values must be non-null, and receivable is recomputed from the lines later.
		if (!(BigDecimal.ZERO.compareTo(order.getReceiptMoney()) == 0 || order.getReceivableMoney().compareTo(order.getReceiptMoney()) == 0)) {
			throwDbException("Partial receipting is not supported.");
		}

		// newOrderDtl and packagePromotionPrices grow in step, with one price entry per detail
		// added. That lets index i in the later loop pair each detail with its package money, or
		// with null.
		List<OrderDtl> newOrderDtl = new ArrayList<OrderDtl>();
		List<BigDecimal> packagePromotionPrices = new ArrayList<BigDecimal>();
		// 如果促销品为套头促销，则拆分为子赠品与商品进行提交
		for (OrderDtl tempOrderDtl : orderDtls) {
			if (StringUtils.isNotBlank(tempOrderDtl.getPackagePromotion())) {
				// A promotion line is replaced by one line per child goods of the promotion. If
				// the promotion has no children, the line is dropped and nothing is added to
				// either list, so the two lists stay aligned.
				List<PackagePromotionGoodsDtlVo> packagePromotionGoodsDtlVos = getPackagePromotionDao().findPackagePromotionGoodsDtlList(tempOrderDtl.getPackagePromotion());
				if (CollectionUtils.isNotEmpty(packagePromotionGoodsDtlVos)) {
					for (PackagePromotionGoodsDtlVo packagePromotionGoodsDtlVo : packagePromotionGoodsDtlVos) {
						OrderDtl tempPackageOrderDtl = new OrderDtl();
						// Each child's money is its share of the package, scaled by packages sold
						// and by the discount: share 10, saleQty 3 and discount 90 give
						// 10*3*90/100 = 27. Dividing by 100 always terminates, so the unscaled
						// divide cannot throw.
						packagePromotionPrices.add(NumberUtils.multiply(packagePromotionGoodsDtlVo.getMoney().multiply(tempOrderDtl.getSaleQty()), tempOrderDtl.getDiscountRate()).divide(CommonAttributes.ONE_HUNDRED));
						
						tempPackageOrderDtl.setGoods(packagePromotionGoodsDtlVo.getGoods());
						tempPackageOrderDtl.setPackagePromotion(tempOrderDtl.getPackagePromotion());
						tempPackageOrderDtl.setPackageQty(tempOrderDtl.getSaleQty());//组合赠促耗用数量
						tempPackageOrderDtl.setPackageSalePrice(tempOrderDtl.getSalePrice());//组合价格单价
						tempPackageOrderDtl.setIsGift(packagePromotionGoodsDtlVo.getIsGift());
						tempPackageOrderDtl.setSaleUnit(packagePromotionGoodsDtlVo.getUnit());
						tempPackageOrderDtl.setSalePrice(packagePromotionGoodsDtlVo.getPrice());
						// Child quantity is the per-package qty times packages sold, for example 2
						// per package * 3 packages = 6, and shipped quantity starts equal to it.
						tempPackageOrderDtl.setSaleQty(packagePromotionGoodsDtlVo.getQty().multiply(tempOrderDtl.getSaleQty()));
						tempPackageOrderDtl.setDiscountRate(tempOrderDtl.getDiscountRate());
						tempPackageOrderDtl.setShipQty((tempPackageOrderDtl.getSaleQty()));
						tempPackageOrderDtl.setPriceSource(OrderDtl.PriceSource.promotionPrice);
						tempPackageOrderDtl.setOriginalSalePrice(packagePromotionGoodsDtlVo.getPrice());
						tempPackageOrderDtl.setMinSalePrice(packagePromotionGoodsDtlVo.getMinSalePrice());
						tempPackageOrderDtl.setMaxSalePrice(packagePromotionGoodsDtlVo.getMaxSalePrice());
						tempPackageOrderDtl.setRemark(packagePromotionGoodsDtlVo.getRemark());
						newOrderDtl.add(tempPackageOrderDtl);
					}
				}
			}else{
				packagePromotionPrices.add(null);
				newOrderDtl.add(tempOrderDtl);
			}
			
		}
		// From here on orderDtls means the expanded list. The caller's list object is not
		// modified, but the plain lines kept from it are the caller's own objects and receive ids
		// and amounts below.
		orderDtls = newOrderDtl;

		Date now = DateUtils.now();
		String orderId = null;
		// A caller-supplied id is kept only when it is a valid UUID; otherwise a new one is
		// generated.
		if (StringUtils.isNotBlank(order.getId()) && UUIDUtils.isUUID(order.getId())) {
			orderId = order.getId();
		} else {
			orderId = UUIDUtils.generate();
		}
		order.setId(orderId);
		order.setIsDeleted(false);
		order.setCreateDateAndEditDate(now);
		// Creator, editor and enterprise come from the logged-in principal and replace any caller
		// values.
		order.setCreatorAndEditor(PrincipalUtils.getName(context));
		order.setEnterprise(PrincipalUtils.getEnterpriseId(context));
		// 取得订单号前缀参数值
		Setting setting = getSettingDao().find(Setting.Code.orderCodePrefix);
		//订单号前缀
		String[] ordercodePrefixes = setting.getStringsValue();
		// The orderCodePrefix setting must exist, because getStringsValue is called on it
		// directly. The loop breaks after its first pass, so only the first prefix gains the S:
		// ["A","B"] becomes ["SA","B"]. With no prefixes configured the array is just ["S"].
		if (ArrayUtils.isNotEmpty(ordercodePrefixes)) {
			for (int i = 0; i < ordercodePrefixes.length; i++) {
				ordercodePrefixes[i] = "S" + ordercodePrefixes[i];
				break;
			}
		}else{
			ordercodePrefixes = new String[1];
			ordercodePrefixes[0] = "S";
		}
		//销售单销售单格式为(订单号前缀+销售单前缀)
		if (order.getType().equals(Order.Type.salesOrder)) {
			// Sales orders append the sale bill-code prefix to the first prefix, and return orders
			// append the saleBack prefix; for example "S" plus "XS" gives "SXS". Other types, or a
			// blank bill-code prefix, leave it unchanged.
			BillCode billCode = getBillCodeDao().findByType(BillCode.Type.sale);
			if(billCode != null && StringUtils.isNotBlank(billCode.getPrefix()))
			ordercodePrefixes[0] = ordercodePrefixes[0] + billCode.getPrefix();
		}
		
		//销售订单退货格式为(订单号前缀+销售单退货前缀)
		else if (order.getType().equals(Order.Type.returnOrder)) {
			BillCode billCode = getBillCodeDao().findByType(BillCode.Type.saleBack);
			if(billCode != null && StringUtils.isNotBlank(billCode.getPrefix()))
			ordercodePrefixes[0] = ordercodePrefixes[0] + billCode.getPrefix();
		}
		
		// The code is produced by GenerateCodeUtils, called with the table name biz_order, the
		// column name operator and these prefixes.
		order.setCode(GenerateCodeUtils.generateCode(context, "biz_order", "operator", ordercodePrefixes));

		// The order date is always the save time, overriding any value from the caller.
		order.setOrderDate(now);

		// Only allowancesOrder sets isAllowances to true and only returnOrder sets isReturn to
		// true. A type outside these cases leaves both flags as the caller supplied them.
		switch (order.getType()) {
			case beginSalesOrder :
				order.setIsAllowances(false);
				order.setIsReturn(false);
				break;
			case salesOrder :
				order.setIsAllowances(false);
				order.setIsReturn(false);
				break;
			case returnOrder :
				order.setIsAllowances(false);
				order.setIsReturn(true);
				break;
			case allowancesOrder :
				order.setIsAllowances(true);
				order.setIsReturn(false);
				break;
			case oweGoodsOrder :
				order.setIsAllowances(false);
				order.setIsReturn(false);
				break;
			case deliveryGoodsOrder :
				order.setIsAllowances(false);
				order.setIsReturn(false);
				break;
			default:
				break;
		}
		// A new order starts uncancelled and in created status, unless the truck-sale rule below
		// changes the status.
		order.setIsCancelled(false);
		order.setStatus(Order.Status.created);

		if (StringUtils.isBlank(order.getOperator())) {
			order.setOperator(PrincipalUtils.getId(context));
		}
		if (StringUtils.isBlank(order.getOperatorName())) {
			order.setOperatorName(PrincipalUtils.getName(context));
		}

		// Settle type and settlement are taken from the customer record, not from the caller.
		order.setSettleType(getCustomerDao().findSettleType(order.getCustomer()));
		order.setSettlement(getCustomerDao().findSettlement(order.getCustomer()));
		// Blank optional strings on the order are stored as NULL rather than as empty text.
		order.setSourceOrderId(TypeUtils.toNullIfEmpty(order.getSourceOrder()));
		// Missing preferential, pre-receipt and discount amounts default to zero, and the receipt
		// below subtracts them.
		order.setPreferential(order.getPreferential() == null ? BigDecimal.ZERO : order.getPreferential());
		order.setPreReceiptMoney(order.getPreReceiptMoney() == null ? BigDecimal.ZERO : order.getPreReceiptMoney());
		order.setDiscountMoney(order.getDiscountMoney() == null ? BigDecimal.ZERO : order.getDiscountMoney());
		order.setShipper(TypeUtils.toNullIfEmpty(order.getShipper()));
		order.setShipperName(TypeUtils.toNullIfEmpty(order.getShipperName()));
		order.setRemark(TypeUtils.toNullIfEmpty(order.getRemark()));
		order.setPrints(0);
		// A truck sale skips the usual workflow: an oweGoodsOrder starts approved, and every other
		// type starts finished with settle and out dates set to now. A null flag is stored as
		// false.
		if (order.getIsTruckSale() == null) {
			order.setIsTruckSale(false);
		}else{
			if (BooleanUtils.isTrue(order.getIsTruckSale())) {
				//销售开单直接确认收货
				if (order.getType().equals(Order.Type.oweGoodsOrder)) {
					order.setStatus(Order.Status.approved);
				}else{
					order.setStatus(Order.Status.finished);
					order.setSettleDate(now);
					order.setOutDate(now);
				}
			}
		}

		// Everything below runs in one transaction. Any exception skips setTransactionSuccessful,
		// so endTransaction in finally rolls back every insert and update made up to that point.
		SQLiteDatabase db = null;
		try {
			db = getDb();
			db.beginTransaction();

			BigDecimal totalQty = BigDecimal.ZERO;
			BigDecimal totalMoney = BigDecimal.ZERO;
			BigDecimal totalCost = BigDecimal.ZERO;

			// Detail ids and relation ids share a suffix. Each prefix is a UUID minus its last
			// three characters, and the suffix counts up from 100, so the first detail gets
			// prefix1 + "100" and its relation gets prefix2 + "100".
			int uuidSuffix = 99;
			String uuidPrefix1 = UUIDUtils.generate();
			uuidPrefix1 = uuidPrefix1.substring(0, uuidPrefix1.length() - 3);
			String uuidPrefix2 = UUIDUtils.generate();
			uuidPrefix2 = uuidPrefix2.substring(0, uuidPrefix2.length() - 3);
			boolean isNotUpdatedSalePrice = false;
			boolean isOutOfSalePriceRange = false;
			boolean hasGift = false;
			for (int i = 0; i < orderDtls.size(); i++) {
				OrderDtl orderDtl = orderDtls.get(i);
				
				uuidSuffix++;
				String orderDtlId = uuidPrefix1 + String.valueOf(uuidSuffix);
				String orderPlacingOrderId = uuidPrefix2 + String.valueOf(uuidSuffix);
				orderDtl.setId(orderDtlId);
				orderDtl.setIsDeleted(false);
				orderDtl.setCreateDateAndEditDate(now);
				orderDtl.setCreatorAndEditor(order.getCreator());
				orderDtl.setEnterprise(order.getEnterprise());
				orderDtl.setOrder(orderId);
				// Stock is marked reducible on every line except on return orders.
				orderDtl.setReduceStock(!order.getIsReturn());
				// Gift lines keep money 0. Other lines take salePrice * saleQty, rounded to two
				// places only when a discount other than 100 applies: 12.5 * 4 = 50, which becomes
				// 47.50 at discount 95.
				BigDecimal orderMoney = BigDecimal.ZERO;
				// XXX 赠品的单价是否允许录入
				if (BooleanUtils.isNotTrue(orderDtl.getIsGift())) {
					orderMoney = orderDtl.getSalePrice().multiply(orderDtl.getSaleQty());
					BigDecimal discountRate = orderDtl.getDiscountRate();
					if (discountRate == null || CommonAttributes.ONE_HUNDRED.compareTo(discountRate) == 0) {
						// 什么也不做
					} else {
						orderMoney = orderMoney.multiply(discountRate).divide(CommonAttributes.ONE_HUNDRED).setScale(2, BigDecimal.ROUND_HALF_UP);
					}
				}
				// Package children replace that amount with their precomputed share from
				// packagePromotionPrices, rounded to two places.
				if (StringUtils.isNotBlank(orderDtl.getPackagePromotion()) && packagePromotionPrices.get(i)!=null) {
					orderMoney = packagePromotionPrices.get(i).setScale(2, BigDecimal.ROUND_HALF_UP);
				}
				orderDtl.setMoney(orderMoney);

				// Blank optional strings on the line are stored as NULL, not as empty text.
				orderDtl.setPackagePromotion(TypeUtils.toNullIfEmpty(orderDtl.getPackagePromotion()));
				orderDtl.setTimePromotion(TypeUtils.toNullIfEmpty(orderDtl.getTimePromotion()));
				orderDtl.setReturnReason(TypeUtils.toNullIfEmpty(orderDtl.getReturnReason()));
				orderDtl.setProductionDate(TypeUtils.toNullIfEmpty(orderDtl.getProductionDate()));
				orderDtl.setGiftType(TypeUtils.toNullIfEmpty(orderDtl.getGiftType()));
				orderDtl.setRemark(TypeUtils.toNullIfEmpty(orderDtl.getRemark()));
				
				// Only return orders may hold negative quantities; a negative saleQty on any other
				// type aborts the save.
				if (!(order.getType().equals(Order.Type.returnOrder) || BigDecimal.ZERO.compareTo(orderDtl.getSaleQty())<=0)) {
					throwDbException("非退货单商品数量为负数!.");
				}
				
				// The goods record is loaded for each line, and its sale mode and large-unit count
				// drive cost, unit conversion and the quantity total.
				GoodsVo goodsVo = getGoodsDao().find(orderDtl.getGoods());
				Goods.SaleMode saleMode = goodsVo.getSaleMode();
				BigDecimal luQty = goodsVo.getLuQty() != null ? goodsVo.getLuQty() : BigDecimal.ONE;
				
				// Allowances orders are not given a cost price here. Other types copy the goods
				// cost, divided down to one base unit for bulkSales and threeUnitSales: cost 60
				// per large unit with luQty 12 gives 5.000000.
				if (!order.getType().equals(Order.Type.allowancesOrder)) {
					BigDecimal costPrice = BigDecimal.ZERO;
					if (goodsVo.getCostPrice() !=null) {
						costPrice = goodsVo.getCostPrice();
					}
					
					if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales) || goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
						costPrice = costPrice.divide(goodsVo.getLuQty() != null ? goodsVo.getLuQty() : BigDecimal.ONE, 6, BigDecimal.ROUND_HALF_UP);
					}
					orderDtl.setCostPrice(costPrice);
				}
				// applyUnitAndPrice needs money to be set already. It fills unit, qty and price,
				// which the totals and the insert below read.
				applyUnitAndPrice(orderDtl, goodsVo);

				
				// Total quantity counts large units for bulk and three-unit goods and sale units
				// otherwise. 24 base units with luQty 12 add 2.0000, while a plain item sold as 5
				// adds 5.
				if(saleMode.equals(Goods.SaleMode.threeUnitSales) || saleMode.equals(Goods.SaleMode.bulkSales)){
					totalQty = totalQty.add(orderDtl.getQty().divide(luQty, 4, BigDecimal.ROUND_HALF_UP));
				}else{
					totalQty = totalQty.add(orderDtl.getSaleQty()); 
				}
				
				totalMoney = totalMoney.add(orderDtl.getMoney());
				if (orderDtl.getCostPrice() != null) {
					// Cost is accumulated per base unit: a cost price of 5 times qty 24 adds 120.
					totalCost = totalCost.add(orderDtl.getCostPrice().multiply(orderDtl.getQty()));
				}
				 
				// Once this flag is true it stays true. A line sets it when the line is not a
				// gift, has an original sale price, and its sale price differs from that original.
				// The result is stored as is_updated_sale_price and adds the 【改价】 unapproved
				// reason.
				if (!isNotUpdatedSalePrice && (BooleanUtils.isTrue(orderDtl.getIsGift()) || orderDtl.getOriginalSalePrice() == null || orderDtl.getOriginalSalePrice().compareTo(orderDtl.getSalePrice()) == 0)) {
					isNotUpdatedSalePrice = false;
				} else {
					isNotUpdatedSalePrice = true;
				}

				// This flag also stays true once set. A line sets it when its sale price is below
				// its minimum or above its maximum; a missing bound is not checked.
				if (!isOutOfSalePriceRange && (orderDtl.getMinSalePrice() == null || orderDtl.getSalePrice().compareTo(orderDtl.getMinSalePrice()) >= 0) && (orderDtl.getMaxSalePrice() == null || orderDtl.getSalePrice().compareTo(orderDtl.getMaxSalePrice()) <= 0)) {
					isOutOfSalePriceRange = false;
				} else {
					isOutOfSalePriceRange = true;
				}

				// This flag becomes true as soon as one line is a gift and stays true.
				if (!hasGift && BooleanUtils.isNotTrue(orderDtl.getIsGift())) {
					hasGift = false;
				} else {
					hasGift = true;
				}

				// The values must follow the insert's column order exactly. saleUnit fills both
				// sale_unit and ship_unit, saleQty fills both sale_qty and ship_qty, a missing
				// discount rate is stored as 100, version starts at INITIAL_VERSION and is_pushed
				// starts at false.
				Object[] parameterValues = new Object[] {
					orderDtlId, TypeUtils.toInteger(orderDtl.getIsDeleted()), TypeUtils.toLong(now), TypeUtils.toLong(now), orderDtl.getCreator(), orderDtl.getEditor(), CommonAttributes.INITIAL_VERSION, CommonAttributes.FALSE, orderDtl.getEnterprise(), orderDtl.getOrder(), orderDtl.getGoods(), TypeUtils.toInteger(orderDtl.getReduceStock()), TypeUtils.toInteger(orderDtl.getIsGift()), orderDtl.getSaleUnit(), orderDtl.getSaleUnit(), TypeUtils.toDouble(orderDtl.getSaleQty()), TypeUtils.toDouble(orderDtl.getSaleQty()),
						
							TypeUtils.toDouble(orderDtl.getSalePrice()), TypeUtils.toString(orderDtl.getPriceSource()), TypeUtils.toDouble(orderDtl.getQty()), orderDtl.getUnit(), orderDtl.getDiscountRate() == null ? CommonAttributes.ONE_HUNDRED : orderDtl.getDiscountRate(), TypeUtils.toDouble(orderDtl.getMoney()),
						TypeUtils.toDouble(orderDtl.getOriginalSalePrice(), null), TypeUtils.toDouble(orderDtl.getMinSalePrice(), null), TypeUtils.toDouble(orderDtl.getMaxSalePrice(), null), TypeUtils.toDouble(orderDtl.getPrice(), null), TypeUtils.toDouble(orderDtl.getCostPrice(), null), order.getDeliveryWarehouse(), orderDtl.getPackagePromotion(), TypeUtils.toDouble(orderDtl.getPackageQty(), null), TypeUtils.toDouble(orderDtl.getPackageSalePrice(),null), orderDtl.getTimePromotion(), orderDtl.getReturnReason(),
						orderDtl.getProductionDate(),
					orderDtl.getGiftType(), orderDtl.getRemark()};
				String sql = "insert into biz_order_dtl ( id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise, `order`, goods, reduce_stock, is_gift, sale_unit, ship_unit, sale_qty, ship_qty, sale_price, price_source, qty, unit, discount_rate, money, original_sale_price, min_sale_price, max_sale_price, price, cost_price, delivery_warehouse, package_promotion, package_qty, package_sale_price, time_promotion, return_reason, production_date, gift_type, remark ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
				NBSSQLiteInstrumentation.execSQL(db, sql, parameterValues);

				// A link to a placing-order goods detail is written only when placing orders were
				// given and the line names a placing detail. placingGoodsDtls must then be
				// non-null.
				if (CollectionUtils.isNotEmpty(orderPlacingOrders) && StringUtils.isNotBlank(orderDtl.getPlacingDtlId())) {
					PlacingOrderDtlRelation orderPlacingOrderDtl = new PlacingOrderDtlRelation();
					// 取得出货安排单明细
					for (int j = 0; j < placingGoodsDtls.size(); j++) {
						OrderPlacingGoodsDtlVo orderPlacingGoodsDtlVo = placingGoodsDtls.get(j);
						// The placing detail is matched by id. The loop does not stop at a match,
						// so the last match wins.
						if (StringUtils.equals(orderPlacingGoodsDtlVo.getId(), orderDtl.getPlacingDtlId())) {
							orderPlacingOrderDtl.setOrderPlacingGoodsDtl(orderPlacingGoodsDtlVo.getId());
							orderPlacingOrderDtl.setOrderDtl(orderDtl.getId());
						}
					}

					if (StringUtils.isNotBlank(orderPlacingOrderDtl.getOrderPlacingGoodsDtl())) {
						orderPlacingOrderDtl.setIsDeleted(false);
						//判断是不是销售开单单据，如果是，则需要对运输开单明细的实退进行更新
						if (CollectionUtils.isNotEmpty(orderPlacingOrders) && BooleanUtils.isTrue(order.getIsTruckSale())) {
							// For truck sales the first placing order is reloaded for each linked
							// line. This line's qty and money are added to the matching goods
							// detail's return quantity and return money, with null counting as 0.
							// The whole placing order is then written back with its goods split
							// into gift and non-gift lists; details whose gift flag is null go
							// into neither list.
							OrderPlacingVo orderPlacingVo = getOrderPlacingDao().find(orderPlacingOrders.get(0).getOrderPlacing());
							if (orderPlacingVo != null) {
								List<OrderPlacingGoodsDtlVo> orderPlacingGoodsDtlVos = orderPlacingDao.findGoodsDtlList(orderPlacingOrders.get(0).getOrderPlacing());
								 List<OrderPlacingGoodsDtlVo> goodsDtlVos = new ArrayList<OrderPlacingGoodsDtlVo>();
								 List<OrderPlacingGoodsDtlVo> goodsGiftDtlVos = new ArrayList<OrderPlacingGoodsDtlVo>();
								if (CollectionUtils.isNotEmpty(orderPlacingGoodsDtlVos)) {
									for (OrderPlacingGoodsDtlVo tempgoodsDtlVo : orderPlacingGoodsDtlVos) {
										//先找出赠品和非赠品，方便判断保存上传
										if (BooleanUtils.isTrue(tempgoodsDtlVo.getGift())) {
											goodsGiftDtlVos.add(tempgoodsDtlVo);
										}
										if (BooleanUtils.isFalse(tempgoodsDtlVo.getGift())) {
											goodsDtlVos.add(tempgoodsDtlVo);
										}
										if (StringUtils.equals(orderPlacingOrderDtl.getOrderPlacingGoodsDtl(), tempgoodsDtlVo.getId())) {
											if (tempgoodsDtlVo.getReturnQty() == null) {
												tempgoodsDtlVo.setReturnQty(BigDecimal.ZERO);
											}
											if (tempgoodsDtlVo.getReturnMoney() == null) {
												tempgoodsDtlVo.setReturnMoney(BigDecimal.ZERO);
											}
											
											tempgoodsDtlVo.setReturnQty(tempgoodsDtlVo.getReturnQty().add(orderDtl.getQty()));
											tempgoodsDtlVo.setReturnMoney(tempgoodsDtlVo.getReturnMoney().add(orderDtl.getMoney()));
										}
									}
								}
								//更新实退
								orderPlacingDao.update(orderPlacingVo, goodsDtlVos, goodsGiftDtlVos);
							}
							
							
						}
					}

					// 保存出货安排单明细与销售单明细的关联
					parameterValues = new Object[] {
						orderPlacingOrderId, TypeUtils.toInteger(orderPlacingOrderDtl.getIsDeleted()), TypeUtils.toLong(now), TypeUtils.toLong(now), orderDtl.getCreator(), orderDtl.getEditor(), CommonAttributes.INITIAL_VERSION, CommonAttributes.FALSE, orderDtl.getEnterprise(), orderPlacingOrderDtl.getOrderPlacingGoodsDtl(), orderPlacingOrderDtl.getOrderDtl() };
					// The relation insert runs whether or not a matching placing detail was found.
					sql = "insert into biz_placing_order_dtl_relation ( id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise,order_placing_goods_dtl,order_dtl  ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					NBSSQLiteInstrumentation.execSQL(db, sql, parameterValues);
				}
			}

			// Stock detail rows are inserted with fresh random UUIDs. Only the order link, the
			// audit fields and the remark are added to them.
			if (CollectionUtils.isNotEmpty(orderStockDtls)) {
				for (OrderStockDtl orderStockDtl : orderStockDtls) {
					String tempOrderStockDtlId = UUIDUtils.generate();
					orderStockDtl.setId(tempOrderStockDtlId);
					orderStockDtl.setIsDeleted(false);
					orderStockDtl.setCreateDateAndEditDate(now);
					orderStockDtl.setCreatorAndEditor(order.getCreator());
					orderStockDtl.setEnterprise(order.getEnterprise());
					orderStockDtl.setOrder(orderId);
					orderStockDtl.setRemark(TypeUtils.toNullIfEmpty(orderStockDtl.getRemark()));
					Object[] parameterValues = new Object[] {
						tempOrderStockDtlId, TypeUtils.toInteger(orderStockDtl.getIsDeleted()), TypeUtils.toLong(now), TypeUtils.toLong(now), orderStockDtl.getCreator(), orderStockDtl.getEditor(), CommonAttributes.INITIAL_VERSION, CommonAttributes.FALSE, orderStockDtl.getEnterprise(), orderStockDtl.getOrder(), orderStockDtl.getGoods(), TypeUtils.toDouble(orderStockDtl.getCurrentQty()), orderStockDtl.getRemark() };
					String sql = "insert into biz_order_stock_dtl ( id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise, `order`, goods, current_qty, remark ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
					NBSSQLiteInstrumentation.execSQL(db, sql, parameterValues);
				}
			}

			// The range checks run after the detail inserts but still inside the transaction, so a
			// failure here undoes those inserts.
			checkInRange(totalQty, "Total qty is out of range.");
			checkInRange(totalMoney, "Total money is out of range.");
			checkInRange(totalCost, "Total cost is out of range.");

			order.setTotalQty(totalQty);
			order.setTotalMoney(totalMoney);
			// Receivable is total money rounded half-up to two places, for example 47.50 + 27 =
			// 74.50. Any receivable passed in by the caller is replaced.
			order.setReceivableMoney(totalMoney.setScale(2,  BigDecimal.ROUND_HALF_UP));
			order.setTotalCost(totalCost);
			order.setIsUpdatedSalePrice(isNotUpdatedSalePrice);
			if (isNotUpdatedSalePrice) {
				order.setUnapprovedReason("【改价】");
			}
			order.setIsOutOfSalePriceRange(isOutOfSalePriceRange);
			order.setHasGift(hasGift);
			// A signature URL becomes an Image row, saved through ImageDao on this same db, and
			// its id is stored as the order's signature_image.
			if (order.getSignatureImageUrl() != null) {
				Image image = new Image();
				String tempImageId = UUIDUtils.generate();
				image.setId(tempImageId);
				image.setIsDeleted(false);
				image.setCreateDateAndEditDate(now);
				image.setCreatorAndEditor(order.getCreator());
				image.setEnterprise(order.getEnterprise());
				image.setType(Image.Type.orderSignature);
				image.setBizId(orderId);
				image.setSourceUrl(order.getSignatureImageUrl());
				this.getImageDao().save(db, image);
				order.setSignatureImage(tempImageId);
			}

			// deliveryWarehouse and operator are among the required fields, so an order without a
			// warehouse gets neither a receipt nor a stock change, even when it is a truck sale.
			if (order.getIsDeleted() == null || order.getCustomer() == null || order.getOrderDate() == null || order.getIsCancelled() == null || order.getIsReturn() == null || order.getStatus() == null || order.getReceivableMoney() == null || order.getReceiptMoney() == null || order.getOperator() == null || order.getDeliveryWarehouse() == null) {
				// 必填字段不全时跳过收款与库存处理
			} else if (BooleanUtils.isTrue(order.getIsTruckSale())) {
				//如果用户有填收款金额，收款金额以应收金额为准
				Boolean isReceipt = false;
				// Any non-zero receipt is reset to the recomputed receivable, so a receipt that
				// matched the caller's receivable remains a full payment.
				if (order.getReceiptMoney() !=null && order.getReceiptMoney().compareTo(BigDecimal.ZERO) != 0) {
					order.setReceiptMoney(order.getReceivableMoney());
				}
				
				//单据的应收款不为0并且跟收款相等的时候才产生收款单
				if (order.getReceivableMoney().compareTo(BigDecimal.ZERO) != 0 && order.getReceivableMoney().compareTo(order.getReceiptMoney()) == 0) {
					// A receipt document is written only when receivable is non-zero and fully
					// paid; otherwise the order stays as debt.
					isReceipt = true;
					// now is refreshed here, so the receipt and every later timestamp in this save
					// (customer dates, location, placing links) use this later time. The order row
					// keeps its create date.
					now = DateUtils.now();
					Receipt receipt = new Receipt();
					String id = UUIDUtils.generate();
					receipt.setId(id);
					receipt.setIsDeleted(false);
					receipt.setCreateDateAndEditDate(now);
					receipt.setCreatorAndEditor(PrincipalUtils.getName(context));
					receipt.setEnterprise(PrincipalUtils.getEnterpriseId(context));
					receipt.setCustomer(order.getCustomer());
					// Receipt codes come from GenerateCodeUtils for biz_receipt, with no prefix
					// array, unlike the order code.
					receipt.setCode(GenerateCodeUtils.generateCode(context, "biz_receipt", "operator"));
					// XXX 状态在提交以后在修改,是否需要加同步操作
					receipt.setStatus(Receipt.Status.created);
					receipt.setReceiptDate(now);
					receipt.setReceiptBills(1);
					receipt.setReceivableMoney(order.getReceiptMoney());
					receipt.setFeeMoney(order.getPreferential() == null ? BigDecimal.ZERO : order.getPreferential());
					receipt.setPreReceiptMoney(order.getPreReceiptMoney() == null ? BigDecimal.ZERO : order.getPreReceiptMoney());
					receipt.setDiscountMoney(order.getDiscountMoney() == null ? BigDecimal.ZERO : order.getDiscountMoney());
					
					// Cash received is the paid amount less the preferential fee, the discount and
					// the pre-receipt: 100 - 5 - 2 - 10 = 83.
					receipt.setReceiptMoney(order.getReceiptMoney().subtract(receipt.getFeeMoney()).subtract(receipt.getDiscountMoney()).subtract(receipt.getPreReceiptMoney()));
					receipt.setOperator(PrincipalUtils.getId(context));
					receipt.setOperatorName(PrincipalUtils.getName(context));
					// These automatic receipts always use the cash pay mode.
					receipt.setPayMode(Receipt.PayMode.cash);

					// The order row, inserted last, points to this receipt.
					order.setReceipt(id);
					// 保存收款单
					Object[] parameterValues = new Object[] {
						receipt.getId(), TypeUtils.toInteger(receipt.getIsDeleted()), TypeUtils.toLong(now), TypeUtils.toLong(now), receipt.getCreator(), receipt.getEditor(), CommonAttributes.INITIAL_VERSION, CommonAttributes.FALSE, receipt.getEnterprise(), receipt.getCustomer(), receipt.getCode(), TypeUtils.toString(receipt.getStatus()), TypeUtils.toLong(receipt.getReceiptDate()), TypeUtils.toInteger(receipt.getReceiptBills()), TypeUtils.toDouble(receipt.getReceiptMoney()), TypeUtils.toDouble(receipt.getReceivableMoney()), TypeUtils.toDouble(receipt.getFeeMoney()), TypeUtils.toDouble(receipt.getPreReceiptMoney()), TypeUtils.toDouble(receipt.getDiscountMoney()),
								TypeUtils.toString(receipt.getPayMode()), receipt.getOperator(), receipt.getOperatorName(), receipt.getRemark() };
					String sql = "insert into biz_receipt ( id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise, customer, code, status, receipt_date, receipt_bills, receipt_money, receivable_money, fee_money, pre_receipt_money, discount_money, pay_mode, operator, operator_name ,remark ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					NBSSQLiteInstrumentation.execSQL(db, sql, parameterValues);

					// 保存销售单和收款单的中间表
					OrderReceipt orderReceipt = new OrderReceipt();
					// The link table records the receipt against this order, carrying the full
					// receipt amount.
					orderReceipt.setId(UUIDUtils.generate());
					orderReceipt.setIsDeleted(false);
					orderReceipt.setCreateDateAndEditDate(now);
					orderReceipt.setCreatorAndEditor(PrincipalUtils.getName(context));
					orderReceipt.setEnterprise(PrincipalUtils.getEnterpriseId(context));
					orderReceipt.setOrder(orderId);
					orderReceipt.setReceipt(id);
					orderReceipt.setCurrentReceiptMoney(order.getReceiptMoney());
					parameterValues = new Object[] {
						orderReceipt.getId(), TypeUtils.toInteger(orderReceipt.getIsDeleted()), TypeUtils.toLong(now), TypeUtils.toLong(now), orderReceipt.getCreator(), orderReceipt.getEditor(), CommonAttributes.INITIAL_VERSION, CommonAttributes.FALSE, orderReceipt.getEnterprise(), orderReceipt.getOrder(), orderReceipt.getReceipt(), TypeUtils.toDouble(orderReceipt.getCurrentReceiptMoney()) };
					sql = "insert into biz_order_receipt ( id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise, `order`, receipt, current_receipt_money) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					NBSSQLiteInstrumentation.execSQL(db, sql, parameterValues);
				}
				Integer debtBills = 1; // 欠款单数
				BigDecimal debtMoney = BigDecimal.ZERO; // 欠款金额
				BigDecimal tradeMoneySum = BigDecimal.ZERO; // 交易额
				BigDecimal receivableMoney = BigDecimal.ZERO; // 应收额
				// Customer deltas: a paid order adds only to the trade total, while an unpaid one
				// also adds one debt bill and its receivable to debt_money and receivable_money.
				// For an unpaid 74.50: debt_bills +1, debt_money +74.50, receivable_money +74.50
				// and trade_money_sum +74.50.
				if (isReceipt) {
					debtBills = 0; // 欠款单数
					debtMoney = BigDecimal.ZERO; // 欠款金额
					tradeMoneySum = order.getReceivableMoney(); // 交易额
				}else{
					debtBills = 1; // 欠款单数
					debtMoney = order.getReceivableMoney(); // 欠款金额
					tradeMoneySum = order.getReceivableMoney(); // 交易额
					receivableMoney = order.getReceivableMoney(); // 应收额
				}
				// 更新客户相关字段
				Object[] parameterValues = new Object[] {
					debtBills, debtMoney, receivableMoney, tradeMoneySum, TypeUtils.toLong(now), TypeUtils.toLong(now), order.getCustomer() };
				
				// last_trade_date and last_receipt_date are both set to now, whether or not a
				// receipt was made.
				String sql = "update bas_customer set debt_bills = debt_bills + ?, debt_money = debt_money + ?, receivable_money = receivable_money + ?, trade_money_sum = trade_money_sum + ?, last_trade_date = ?, last_receipt_date = ? where id = ?";

				NBSSQLiteInstrumentation.execSQL(db, sql, parameterValues);
				
				//欠货单不会更新库存
				if (!order.getType().equals(Order.Type.oweGoodsOrder)) {
					// Owe-goods orders leave stock untouched. For every other type, each line is
					// deducted from biz_goods_stock for the order's warehouse.
					for(OrderDtl orderDtl : orderDtls){
							// Lines with no goods or no warehouse are skipped. The allowances
							// check that follows is order-level, so an allowances order skips
							// every line.
							if (order.getDeliveryWarehouse() == null || orderDtl.getGoods() == null) {
								continue;
							}
							//赠促不处理
							if(order.getIsAllowances()) continue;
							// 根据设置项,如果未勾选允许销售库存负库存，当前仓库库存不足则报错
							Setting allowNegativeInventorySetting = this.getSettingDao().find(Setting.Code.allowNegativeInventory);
							// The allowNegativeInventory setting is read again for every line, and
							// a missing setting or value means false.
							Boolean allowNegativeInventory = false;
							if (allowNegativeInventorySetting != null && allowNegativeInventorySetting.getValue() != null) {
								allowNegativeInventory = allowNegativeInventorySetting.getBooleanValue(false);
							}
							// Returns, and stores that allow negative stock, subtract qty with no
							// check, so a return line with qty -3 adds 3 back.
							if (order.getIsReturn()||allowNegativeInventory) {
								//退货单或允许负库存时直接扣减库存
								parameterValues = new Object[] {
										TypeUtils.toDouble(orderDtl.getQty().negate()), orderDtl.getGoods(), order.getDeliveryWarehouse() };
								sql = "update biz_goods_stock set qty = qty + ? where is_deleted = 0 and goods = ? and warehouse = ?";
								execSQL(sql,parameterValues);
							}else{
								// Otherwise the warehouse row is read first. A missing row, or
								// on-hand qty short of the line (5 on hand for 6 ordered), throws
								// OnhandNumException, which aborts the transaction and rolls back
								// the whole save.
								String sqlAvailableQty = "select qty from biz_goods_stock where is_deleted = 0 and goods = ? and warehouse = ?";
								String[] parameterValuesAvailableQty = new String[]{orderDtl.getGoods(), order.getDeliveryWarehouse()};
								BigDecimal availableQty = null;
								Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, sqlAvailableQty, parameterValuesAvailableQty);
								try {
									if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
										availableQty = TypeUtils.toBigDecimal(cursor.getDouble(0));
									}
								} finally {
									closeCursor(cursor);
								}
								if (availableQty == null || availableQty.subtract(orderDtl.getQty()).compareTo(BigDecimal.ZERO) < 0) {
									Goods goods = getGoodsDao().find(orderDtl.getGoods());
									throw new OnhandNumException(goods.getName()+"库存量不足!");
								}
								
								parameterValues = new Object[] {
										TypeUtils.toDouble(orderDtl.getQty().negate()), orderDtl.getGoods(), order.getDeliveryWarehouse() };
								sql = "update biz_goods_stock set qty = qty + ? where is_deleted = 0 and goods = ? and warehouse = ?";
								execSQL(sql, parameterValues);
							}
					}
				}
			}else{
				// Non-truck orders only check stock, and only when checkAvailableQty is true, the
				// order is not allowances and it has a warehouse; nothing is deducted.
				if (BooleanUtils.isTrue(checkAvailableQty) && !order.getIsAllowances() && StringUtils.isNotBlank(order.getDeliveryWarehouse())) {
					for(OrderDtl orderDtl : orderDtls){
						if (orderDtl.getGoods() == null) {
							continue;
						}
						Map<String, Object> resultMap = new HashMap<String, Object>();
						// When the lookup fails, resultMap stays empty and that line is not
						// checked. An available quantity below the line's qty throws
						// OnhandNumException and rolls back the save.
						try {
							resultMap = getGoodsDao().findGoodsAvailableQty(orderDtl.getGoods(), null, order.getDeliveryWarehouse(), null);
						} catch (HttpException e) {
							//此处取网络数据如异常，只需忽略
						}
						if(resultMap!=null && resultMap.get("availableQty")!=null){
							BigDecimal availableQty = new BigDecimal(resultMap.get("availableQty").toString());
							if (availableQty.subtract(orderDtl.getQty()).compareTo(BigDecimal.ZERO)<0) {
								Goods goods = getGoodsDao().find(orderDtl.getGoods());
								throw new OnhandNumException(goods.getName()+"可销库存不足!");
							}
						}
					}
				}
			}

			// The location is stored only when both longitude and dimension are non-blank.
			if (location != null && StringUtils.isNotBlank(location.getLongitude()) && StringUtils.isNotBlank(location.getDimension())) {
				location.setId(UUIDUtils.generate());
				location.setIsDeleted(false);
				location.setCreateDateAndEditDate(now);
				location.setCreatorAndEditor(order.getCreator());
				location.setEnterprise(order.getEnterprise());
				location.setRecordDate(now);
				// The location is tagged as an order location, with the order id as its source.
				location.setType(MapLocation.Type.order);
				location.setSourceId(orderId);
				location.setLocation(TypeUtils.toNullIfEmpty(location.getLocation()));
				// 保存位置
				String sql = "insert into biz_map_location ( id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise, record_date, type, source_id, longitude, dimension, location) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				Object[] parameterValues = new Object[] {
					location.getId(), TypeUtils.toInteger(location.getIsDeleted()), TypeUtils.toLong(now), TypeUtils.toLong(now), location.getCreator(), location.getEditor(), CommonAttributes.INITIAL_VERSION, CommonAttributes.FALSE, location.getEnterprise(), TypeUtils.toLong(location.getRecordDate()), TypeUtils.toString(location.getType()), location.getSourceId(), location.getLongitude(), location.getDimension(), location.getLocation() };

				NBSSQLiteInstrumentation.execSQL(db, sql, parameterValues);
			}

			// Delivery-goods orders are linked to each placing order, with the order's receivable
			// recorded as current_return_goods_money.
			if (order.getType().equals(Order.Type.deliveryGoodsOrder) && CollectionUtils.isNotEmpty(orderPlacingOrders)) {
				for (OrderPlacingOrder orderPlacingOrder : orderPlacingOrders) {
					String tempOrderPlacingOrderId = UUIDUtils.generate();
					orderPlacingOrder.setId(tempOrderPlacingOrderId);
					orderPlacingOrder.setIsDeleted(false);
					orderPlacingOrder.setCreateDateAndEditDate(now);
					orderPlacingOrder.setCreatorAndEditor(order.getCreator());
					orderPlacingOrder.setEnterprise(order.getEnterprise());
					orderPlacingOrder.setOrder(orderId);
					orderPlacingOrder.setCurrentReturnGoodsMoney(order.getReceivableMoney());
					Object[] parameterValues = new Object[] {
						tempOrderPlacingOrderId, TypeUtils.toInteger(orderPlacingOrder.getIsDeleted()), TypeUtils.toLong(now), TypeUtils.toLong(now), orderPlacingOrder.getCreator(), orderPlacingOrder.getEditor(), CommonAttributes.INITIAL_VERSION, CommonAttributes.FALSE, orderPlacingOrder.getEnterprise(), orderPlacingOrder.getOrderPlacing(), orderPlacingOrder.getOrder(), TypeUtils.toDouble(orderPlacingOrder.getCurrentReturnGoodsMoney()) };
					String sql = "insert into biz_order_placing_order ( id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise, order_placing, `order`, current_return_goods_money ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
					NBSSQLiteInstrumentation.execSQL(db, sql, parameterValues);
				}
			}

			// The order row is inserted last, after its details, receipt and stock changes.
			// edit_date is given the create date, and the totals are the values computed above.
			Object[] parameterValues = new Object[] {
				orderId, TypeUtils.toInteger(order.getIsDeleted()), TypeUtils.toLong(order.getCreateDate()), TypeUtils.toLong(order.getCreateDate()), order.getCreator(), order.getEditor(), CommonAttributes.INITIAL_VERSION, CommonAttributes.FALSE, order.getEnterprise(), order.getCustomer(), order.getCode(), TypeUtils.toLong(order.getOrderDate()), TypeUtils.toLong(order.getSettleDate()), TypeUtils.toLong(order.getOutDate()), TypeUtils.toString(order.getType()), TypeUtils.toInteger(order.getIsReturn()), TypeUtils.toInteger(order.getIsAllowances()), TypeUtils.toInteger(order.getIsCancelled()), TypeUtils.toString(order.getStatus()), TypeUtils.toDouble(totalQty), TypeUtils.toDouble(totalMoney), TypeUtils.toDouble(totalCost), TypeUtils.toDouble(order.getReceivableMoney()), TypeUtils.toDouble(order.getReceiptMoney()), TypeUtils.toInteger(order.getIsUpdatedSalePrice()), TypeUtils.toInteger(order.getIsOutOfSalePriceRange()), TypeUtils.toInteger(order.getHasGift()), TypeUtils.toInteger(order.getIsTruckSale()),
					order.getOperator(), order.getOperatorName(), TypeUtils.toString(order.getSettleType()), order.getSettlement(), order.getPrints(), order.getReceipt(), order.getShipper(), order.getShipperName(), order.getSourceOrder(), order.getDeliveryWarehouse(), order.getSignatureImage(), order.getSignatureImageUrl(), 
					order.getPreferential(), order.getPreReceiptMoney(), order.getDiscountMoney(), order.getUnapprovedReason(), order.getRemark() };
			String sql = "insert into biz_order ( id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise, customer, code, order_date, settle_date, out_date, type, is_return, is_allowances, is_cancelled, status, total_qty, total_money, total_cost, receivable_money, receipt_money, is_updated_sale_price, is_out_of_sale_price_range, has_gift, is_truck_sale, operator, operator_name, settle_type, settlement, prints, receipt, shipper, shipper_name, source_order, delivery_warehouse, signature_image, signature_image_url, preferential, pre_receipt_money, discount_money, unapproved_reason, remark ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?)";
			NBSSQLiteInstrumentation.execSQL(db, sql, parameterValues);

			// Marking success here is what lets endTransaction commit; any earlier exception
			// leaves it unset.
			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			endTransaction(db);
		}
	}

	/**
	 * Recomputes the order and its lines as save does, then writes the changes into the stored
	 * sync records of the order, its details and its placing links. It pushes those records to the
	 * server and only afterwards applies them, with a customer adjustment, to the local database,
	 * so a push failure leaves local data unchanged.
	 */
	public void update(Order order, List<OrderDtlVo> orderDtlVos) throws DbException, HttpException, SyncException, UpdateDirtyDataException {
		checkNotNull(order, "Order is empty.");
		checkCollectionNotEmpty(orderDtlVos, "Order details are empty.");
		// The same all-or-nothing receipt rule as in save, applied to the caller's values.
		if (!(BigDecimal.ZERO.compareTo(order.getReceiptMoney()) == 0 || order.getReceivableMoney().compareTo(order.getReceiptMoney()) == 0)) {
			throwDbException("Partial receipting is not supported.");
		}

		// 增加验证，如果状态不是"已创建"则不允许编辑
		if ((order.getIsTruckSale() != null && order.getStatus()!=null && !order.getIsTruckSale() && !order.getStatus().equals(Order.Status.created)) || 
				(order.getIsCancelled() !=null && order.getIsCancelled())) {
			// A non-truck-sale order may be edited only while it is created, and a cancelled order
			// may not be edited at all; truck sales of any status pass. A null truck-sale flag or
			// status skips the status part of the test.
			throw new UpdateDirtyDataException("您编辑的数据已被修改,请同步并刷新数据!");
		}
		// This is the same expansion as in save. Child lines are built without ids, so they count
		// as new lines below, and any stored detail record not matched by id is soft-deleted.
		List<OrderDtlVo> newOrderDtl = new ArrayList<OrderDtlVo>();
		List<BigDecimal> packagePromotionPrices = new ArrayList<BigDecimal>();
		// 如果促销品为套头促销，则拆分为子赠品与商品进行提交
		for (OrderDtlVo tempOrderDtl : orderDtlVos) {
			if (StringUtils.isNotBlank(tempOrderDtl.getPackagePromotion())) {
				List<PackagePromotionGoodsDtlVo> packagePromotionGoodsDtlVos = getPackagePromotionDao().findPackagePromotionGoodsDtlList(tempOrderDtl.getPackagePromotion());
				if (CollectionUtils.isNotEmpty(packagePromotionGoodsDtlVos)) {
					for (PackagePromotionGoodsDtlVo packagePromotionGoodsDtlVo : packagePromotionGoodsDtlVos) {
						OrderDtlVo tempPackageOrderDtl = new OrderDtlVo();
						packagePromotionPrices.add(NumberUtils.multiply(packagePromotionGoodsDtlVo.getMoney().multiply(tempOrderDtl.getSaleQty()), tempOrderDtl.getDiscountRate()).divide(CommonAttributes.ONE_HUNDRED));
						
						tempPackageOrderDtl.setGoods(packagePromotionGoodsDtlVo.getGoods());
						tempPackageOrderDtl.setPackagePromotion(tempOrderDtl.getPackagePromotion());
						tempPackageOrderDtl.setPackageQty(tempOrderDtl.getSaleQty());//组合赠促耗用数量
						tempPackageOrderDtl.setPackageSalePrice(tempOrderDtl.getSalePrice());//组合价格单价
						tempPackageOrderDtl.setIsGift(packagePromotionGoodsDtlVo.getIsGift());
						tempPackageOrderDtl.setSaleUnit(packagePromotionGoodsDtlVo.getUnit());
						tempPackageOrderDtl.setSalePrice(packagePromotionGoodsDtlVo.getPrice());
						tempPackageOrderDtl.setSaleQty(packagePromotionGoodsDtlVo.getQty().multiply(tempOrderDtl.getSaleQty()));
						tempPackageOrderDtl.setDiscountRate(tempOrderDtl.getDiscountRate());
						tempPackageOrderDtl.setShipQty((tempPackageOrderDtl.getSaleQty()));
						tempPackageOrderDtl.setPriceSource(OrderDtl.PriceSource.promotionPrice);
						tempPackageOrderDtl.setOriginalSalePrice(packagePromotionGoodsDtlVo.getPrice());
						tempPackageOrderDtl.setMinSalePrice(packagePromotionGoodsDtlVo.getMinSalePrice());
						tempPackageOrderDtl.setMaxSalePrice(packagePromotionGoodsDtlVo.getMaxSalePrice());
						tempPackageOrderDtl.setRemark(packagePromotionGoodsDtlVo.getRemark());
						newOrderDtl.add(tempPackageOrderDtl);
					}
				}
			}else{
				packagePromotionPrices.add(null);
				newOrderDtl.add(tempOrderDtl);
			}
		}
		orderDtlVos = newOrderDtl;

		Date now = DateUtils.now();
		long nowLong = TypeUtils.toLong(now);

		String orderId = order.getId();

		order.setEditor(PrincipalUtils.getName(context));
		order.setEnterprise(PrincipalUtils.getEnterpriseId(context));
		order.setIsCancelled(false);
		if (StringUtils.isBlank(order.getOperator())) {
			order.setOperator(PrincipalUtils.getId(context));
		}
		if (StringUtils.isBlank(order.getOperatorName())) {
			order.setOperatorName(PrincipalUtils.getName(context));
		}
		order.setPreferential(order.getPreferential() == null ? BigDecimal.ZERO : order.getPreferential());
		order.setPreReceiptMoney(order.getPreReceiptMoney() == null ? BigDecimal.ZERO : order.getPreReceiptMoney());
		order.setDiscountMoney(order.getDiscountMoney() == null ? BigDecimal.ZERO : order.getDiscountMoney());
		order.setRemark(TypeUtils.toNullIfEmpty(order.getRemark()));
		if (order.getIsTruckSale() == null) {
			order.setIsTruckSale(false);
		}
		
		// With nothing received, the order's receipt link is dropped.
		if (BigDecimal.ZERO.compareTo(order.getReceiptMoney()) == 0) {
			order.setReceipt(null);
		}

		BigDecimal totalQty = BigDecimal.ZERO;
		BigDecimal totalMoney = BigDecimal.ZERO;
		BigDecimal totalCost = BigDecimal.ZERO;

		// New lines, those without an id, get this prefix plus a suffix counting up from 100, are
		// marked isNew and reduceStock, and take the editor as creator. Existing lines keep their
		// ids.
		String uuidPrefix = UUIDUtils.generate();
		uuidPrefix = uuidPrefix.substring(0, uuidPrefix.length() - 3);

		boolean isNotUpdatedSalePrice = false;
		boolean isOutOfSalePriceRange = false;
		boolean hasGift = false;
		int uuidSuffix = 99;
		for (int i = 0; i < orderDtlVos.size(); i++) {
			OrderDtlVo orderDtlVo = orderDtlVos.get(i);
			
			if (orderDtlVo != null && orderDtlVo.getId() == null) {
				uuidSuffix++;
				orderDtlVo.setId(uuidPrefix + String.valueOf(uuidSuffix));
				orderDtlVo.setCreateDate(now);
				orderDtlVo.setCreator(order.getEditor());
				orderDtlVo.setReduceStock(true);
				orderDtlVo.setIsNew(true);
			}
			// Every line, old or new, is marked live and stamped with the editor and now.
			orderDtlVo.setIsDeleted(false);
			orderDtlVo.setEditDate(now);
			orderDtlVo.setEditor(order.getEditor());
			orderDtlVo.setEnterprise(order.getEnterprise());
			orderDtlVo.setOrder(orderId);
			
			// Money, cost, unit conversion, totals and flags follow the same rules as in save,
			// with the same worked figures.
			BigDecimal orderMoney = BigDecimal.ZERO;
			// XXX 赠品的单价是否允许录入
			if (BooleanUtils.isNotTrue(orderDtlVo.getIsGift())) {
				orderMoney = orderDtlVo.getSalePrice().multiply(orderDtlVo.getSaleQty());
				BigDecimal discountRate = orderDtlVo.getDiscountRate();
				if (discountRate == null || CommonAttributes.ONE_HUNDRED.compareTo(discountRate) == 0) {
					// 什么也不做
				} else {
					orderMoney = orderMoney.multiply(discountRate).divide(CommonAttributes.ONE_HUNDRED).setScale(2, BigDecimal.ROUND_HALF_UP);
				}
			}
			if (StringUtils.isNotBlank(orderDtlVo.getPackagePromotion()) && packagePromotionPrices.get(i)!=null) {
				orderMoney = packagePromotionPrices.get(i).setScale(2, BigDecimal.ROUND_HALF_UP);
			}
			orderDtlVo.setMoney(orderMoney);

			orderDtlVo.setPackagePromotion(TypeUtils.toNullIfEmpty(orderDtlVo.getPackagePromotion()));
			orderDtlVo.setTimePromotion(TypeUtils.toNullIfEmpty(orderDtlVo.getTimePromotion()));
			orderDtlVo.setReturnReason(TypeUtils.toNullIfEmpty(orderDtlVo.getReturnReason()));
			orderDtlVo.setProductionDate(TypeUtils.toNullIfEmpty(orderDtlVo.getProductionDate()));
			orderDtlVo.setGiftType(TypeUtils.toNullIfEmpty(orderDtlVo.getGiftType()));
			orderDtlVo.setRemark(TypeUtils.toNullIfEmpty(orderDtlVo.getRemark()));
			
			if (!(order.getType().equals(Order.Type.returnOrder) || BigDecimal.ZERO.compareTo(orderDtlVo.getSaleQty())<=0)) {
				throwDbException("非退货单商品数量为负数!.");
			}
			
			GoodsVo goodsVo = getGoodsDao().find(orderDtlVo.getGoods());
			Goods.SaleMode saleMode = goodsVo.getSaleMode();
			BigDecimal luQty = goodsVo.getLuQty() != null ? goodsVo.getLuQty() : BigDecimal.ONE;
			
			if (!order.getType().equals(Order.Type.allowancesOrder)) {
				BigDecimal costPrice = BigDecimal.ZERO;
				if (goodsVo.getCostPrice() !=null) {
					costPrice = goodsVo.getCostPrice();
				}
				
				if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales) || goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
					costPrice = costPrice.divide(goodsVo.getLuQty() != null ? goodsVo.getLuQty() : BigDecimal.ONE, 6, BigDecimal.ROUND_HALF_UP);
				}
				orderDtlVo.setCostPrice(costPrice);
			}
			applyUnitAndPrice(orderDtlVo, goodsVo);
			
			if(saleMode.equals(Goods.SaleMode.threeUnitSales) || saleMode.equals(Goods.SaleMode.bulkSales)){
				totalQty = totalQty.add(orderDtlVo.getQty().divide(luQty, 4, BigDecimal.ROUND_HALF_UP));
			}else{
				totalQty = totalQty.add(orderDtlVo.getSaleQty());
			}
			totalMoney = totalMoney.add(orderDtlVo.getMoney());
			if (orderDtlVo.getCostPrice() != null) {
				totalCost = totalCost.add(orderDtlVo.getCostPrice().multiply(orderDtlVo.getQty()));
			}

			if (!isNotUpdatedSalePrice && (BooleanUtils.isTrue(orderDtlVo.getIsGift()) || orderDtlVo.getOriginalSalePrice() == null || orderDtlVo.getOriginalSalePrice().compareTo(orderDtlVo.getSalePrice()) == 0)) {
				isNotUpdatedSalePrice = false;
			} else {
				isNotUpdatedSalePrice = true;
			}

			if (!isOutOfSalePriceRange && (orderDtlVo.getMinSalePrice() == null || orderDtlVo.getSalePrice().compareTo(orderDtlVo.getMinSalePrice()) >= 0) && (orderDtlVo.getMaxSalePrice() == null || orderDtlVo.getSalePrice().compareTo(orderDtlVo.getMaxSalePrice()) <= 0)) {
				isOutOfSalePriceRange = false;
			} else {
				isOutOfSalePriceRange = true;
			}

			// hasGift becomes true once any line is a gift.
			if (BooleanUtils.isTrue(orderDtlVo.getIsGift())) {
				hasGift = true;
			}
		}

		checkInRange(totalQty, "Total qty is out of range.");
		checkInRange(totalMoney, "Total money is out of range.");
		checkInRange(totalCost, "Total cost is out of range.");

		order.setTotalQty(totalQty);
		order.setTotalMoney(totalMoney);
		order.setReceivableMoney(totalMoney.setScale(2,  BigDecimal.ROUND_HALF_UP));
		
		//车销单已填收款金额时，收款金额等于应收金额
		if (BooleanUtils.isTrue(order.getIsTruckSale()) && order.getReceiptMoney() !=null && order.getReceiptMoney().compareTo(BigDecimal.ZERO) != 0) {
			// A truck sale with a non-zero receipt has its receipt reset to the recomputed
			// receivable.
			order.setReceiptMoney(order.getReceivableMoney());
		}
		
		order.setTotalCost(totalCost);
		order.setIsUpdatedSalePrice(isNotUpdatedSalePrice);
		order.setIsOutOfSalePriceRange(isOutOfSalePriceRange);
		order.setHasGift(hasGift);

		// The stored records of the order and its details are the base of the edit. A missing
		// order, or one with no details, aborts before anything is sent.
		SyncRecord orderSyncRecord = getOrderSynchronizer().find(orderId);
		if (orderSyncRecord == null) {
			throwDbException("The updating order does not exist.");
		}
		List<SyncRecord> orderDtlSyncRecords = getOrderDtlSynchronizer().findByOrderId(orderId);
		if (CollectionUtils.isEmpty(orderDtlSyncRecords)) {
			throwDbException("The updating order does not contain any order details.");
		}

		// This is the change in receivable, old minus new, taken before the record is overwritten:
		// 120 stored and 100 now give 20. The stored value must be a Double for the cast.
		double debtMoney = TypeUtils.toBigDecimal((Double) orderSyncRecord.get("receivable_money")).subtract(order.getReceivableMoney()).doubleValue();

		// The URL is compared with the stored one before the record changes, so a different or
		// newly added signature triggers a new image record.
		boolean isSignatureChanged = !StringUtils.equals(order.getSignatureImageUrl(), (String) orderSyncRecord.get("signature_image_url"));

		// The caller's loaded edit date is written first and then replaced by now; the value that
		// the second cover returns is kept under previous_edit_date.
		if (order.getEditDate() != null) {
			orderSyncRecord.cover("edit_date", TypeUtils.toLong(order.getEditDate()));
		}
		orderSyncRecord.put("previous_edit_date", (Long) orderSyncRecord.cover("edit_date", nowLong));
		orderSyncRecord.cover("editor", order.getEditor());
		orderSyncRecord.cover("total_qty", TypeUtils.toDouble(totalQty));
		orderSyncRecord.cover("total_money", TypeUtils.toDouble(totalMoney));
		orderSyncRecord.cover("receivable_money", TypeUtils.toDouble(order.getReceivableMoney()));
		orderSyncRecord.cover("receipt_money", TypeUtils.toDouble(order.getReceiptMoney()));
		orderSyncRecord.cover("total_cost", TypeUtils.toDouble(order.getTotalCost()));
		orderSyncRecord.cover("is_updated_sale_price", TypeUtils.toInteger(isNotUpdatedSalePrice));
		orderSyncRecord.cover("is_out_of_sale_price_range", TypeUtils.toInteger(isOutOfSalePriceRange));
		orderSyncRecord.cover("has_gift", TypeUtils.toInteger(hasGift));
		orderSyncRecord.cover("is_truck_sale", TypeUtils.toInteger(order.getIsTruckSale()));
		orderSyncRecord.cover("operator", order.getOperator());
		orderSyncRecord.cover("operator_name", order.getOperatorName());
		orderSyncRecord.cover("delivery_warehouse", order.getDeliveryWarehouse());
		orderSyncRecord.cover("preferential", TypeUtils.toDouble(order.getPreferential()));
		orderSyncRecord.cover("pre_receipt_money", TypeUtils.toDouble(order.getPreReceiptMoney()));
		orderSyncRecord.cover("discount_money", TypeUtils.toDouble(order.getDiscountMoney()));
		orderSyncRecord.cover("remark", order.getRemark());
		// For truck sales the receipt link is cleared when receivable is zero or receipt differs
		// from it, which matches the condition under which save creates a receipt.
		if (BooleanUtils.isTrue(order.getIsTruckSale())) {
			//应收金额为0或收款金额与应收金额不相等时，收款单置空
			if (order.getReceivableMoney().compareTo(BigDecimal.ZERO) == 0 || order.getReceivableMoney().compareTo(order.getReceiptMoney()) != 0) {
				orderSyncRecord.cover("receipt", null);
			}
		}

		// Each stored detail is matched by id to a non-new line and overwritten from it; a stored
		// detail with no match is soft-deleted through is_deleted. package_promotion and
		// price_source are not rewritten for matched lines.
		for (SyncRecord orderDtlSyncRecord : orderDtlSyncRecords) {
			String id = (String) orderDtlSyncRecord.get("id");

			boolean isMatched = false;
			for (OrderDtlVo orderDtlVo : orderDtlVos) {
				if (!orderDtlVo.isNew() && id.equals(orderDtlVo.getId())) {
					orderDtlSyncRecord.cover("sale_unit", orderDtlVo.getSaleUnit());
					orderDtlSyncRecord.cover("ship_unit", orderDtlVo.getSaleUnit());
					orderDtlSyncRecord.cover("qty", TypeUtils.toDouble(orderDtlVo.getQty()));
					orderDtlSyncRecord.cover("unit", orderDtlVo.getUnit());
					orderDtlSyncRecord.cover("price", TypeUtils.toDouble(orderDtlVo.getPrice()));
					orderDtlSyncRecord.cover("sale_qty", TypeUtils.toDouble(orderDtlVo.getSaleQty()));
					orderDtlSyncRecord.cover("ship_qty", TypeUtils.toDouble(orderDtlVo.getSaleQty()));
					orderDtlSyncRecord.cover("sale_price", TypeUtils.toDouble(orderDtlVo.getSalePrice()));
					orderDtlSyncRecord.cover("discount_rate", TypeUtils.toDouble(orderDtlVo.getDiscountRate()));
					orderDtlSyncRecord.cover("money", TypeUtils.toDouble(orderDtlVo.getMoney()));
					orderDtlSyncRecord.cover("original_sale_price", TypeUtils.toDouble(orderDtlVo.getOriginalSalePrice(), null));
					orderDtlSyncRecord.cover("min_sale_price", TypeUtils.toDouble(orderDtlVo.getMinSalePrice(), null));
					orderDtlSyncRecord.cover("max_sale_price", TypeUtils.toDouble(orderDtlVo.getMaxSalePrice(), null));
					orderDtlSyncRecord.cover("cost_price", TypeUtils.toDouble(orderDtlVo.getCostPrice(), null));
					orderDtlSyncRecord.cover("delivery_warehouse", order.getDeliveryWarehouse());
					orderDtlSyncRecord.cover("package_qty", TypeUtils.toDouble(orderDtlVo.getPackageQty(), null));
					orderDtlSyncRecord.cover("package_sale_price", TypeUtils.toDouble(orderDtlVo.getPackageSalePrice(), null));
					orderDtlSyncRecord.cover("time_promotion", orderDtlVo.getTimePromotion());
					orderDtlSyncRecord.cover("return_reason", orderDtlVo.getReturnReason());
					orderDtlSyncRecord.cover("production_date", orderDtlVo.getProductionDate());
					orderDtlSyncRecord.cover("gift_type", orderDtlVo.getGiftType());
					orderDtlSyncRecord.cover("remark", orderDtlVo.getRemark());

					isMatched = true;
					break;
				}
			}
			if (!isMatched) {
				orderDtlSyncRecord.cover("is_deleted", CommonAttributes.TRUE);
			}
		}
		// New lines become new sync records, appended to the same list so that one push carries
		// updates, deletions and inserts. enterprise is copied from the stored order record.
		for(OrderDtlVo tempOrderDtlVo : orderDtlVos){
			if (tempOrderDtlVo.isNew()) {
				SyncRecord syncRecord = new SyncRecord();
				syncRecord.put("id", tempOrderDtlVo.getId());
				syncRecord.put("is_deleted", CommonAttributes.FALSE);
				syncRecord.put("create_date", nowLong);
				syncRecord.put("edit_date", nowLong);
				syncRecord.put("creator", tempOrderDtlVo.getCreator());
				syncRecord.put("editor", tempOrderDtlVo.getEditor());
				syncRecord.put("version", CommonAttributes.INITIAL_VERSION);
				syncRecord.put("is_pushed", CommonAttributes.TRUE);
				syncRecord.put("enterprise", orderSyncRecord.get("enterprise"));
				syncRecord.put("order", orderId);
				syncRecord.put("goods", tempOrderDtlVo.getGoods());
				syncRecord.put("reduce_stock", TypeUtils.toInteger(tempOrderDtlVo.getReduceStock()));
				syncRecord.put("is_gift", TypeUtils.toInteger(tempOrderDtlVo.getIsGift()));
				syncRecord.put("sale_unit", tempOrderDtlVo.getSaleUnit());
				syncRecord.put("ship_unit", tempOrderDtlVo.getSaleUnit());
				syncRecord.put("qty", TypeUtils.toDouble(tempOrderDtlVo.getQty()));
				syncRecord.put("unit", tempOrderDtlVo.getUnit());
				syncRecord.put("price", TypeUtils.toDouble(tempOrderDtlVo.getPrice()));
				syncRecord.put("sale_qty", TypeUtils.toDouble(tempOrderDtlVo.getSaleQty()));
				syncRecord.put("ship_qty", TypeUtils.toDouble(tempOrderDtlVo.getSaleQty()));
				syncRecord.put("sale_price", TypeUtils.toDouble(tempOrderDtlVo.getSalePrice()));
				syncRecord.put("price_source", TypeUtils.toString(tempOrderDtlVo.getPriceSource()));
				syncRecord.put("discount_rate", TypeUtils.toDouble(tempOrderDtlVo.getDiscountRate()));
				syncRecord.put("money", TypeUtils.toDouble(tempOrderDtlVo.getMoney()));
				syncRecord.put("original_sale_price", TypeUtils.toDouble(tempOrderDtlVo.getOriginalSalePrice(), null));
				syncRecord.put("min_sale_price", TypeUtils.toDouble(tempOrderDtlVo.getMinSalePrice(), null));
				syncRecord.put("max_sale_price", TypeUtils.toDouble(tempOrderDtlVo.getMaxSalePrice(), null));
				syncRecord.put("cost_price", TypeUtils.toDouble(tempOrderDtlVo.getCostPrice(), null));
				syncRecord.put("delivery_warehouse", order.getDeliveryWarehouse());
				syncRecord.put("package_promotion", tempOrderDtlVo.getPackagePromotion());
				syncRecord.put("package_qty", TypeUtils.toDouble(tempOrderDtlVo.getPackageQty(), null));
				syncRecord.put("package_sale_price", TypeUtils.toDouble(tempOrderDtlVo.getPackageSalePrice(), null));
				syncRecord.put("time_promotion", tempOrderDtlVo.getTimePromotion());
				syncRecord.put("return_reason", tempOrderDtlVo.getReturnReason());
				syncRecord.put("production_date", tempOrderDtlVo.getProductionDate());
				syncRecord.put("gift_type", tempOrderDtlVo.getGiftType());
				syncRecord.put("remark", tempOrderDtlVo.getRemark());
				orderDtlSyncRecords.add(syncRecord);
			}
		}
		SyncRecord imageSyncRecord = null;
		// A changed signature gets a new bas_image record, and the order record is pointed at its
		// id and at the new URL.
		if (isSignatureChanged) {
			imageSyncRecord = new SyncRecord();
			String id = UUIDUtils.generate();
			imageSyncRecord.put("id", id);
			imageSyncRecord.put("is_deleted", CommonAttributes.FALSE);
			imageSyncRecord.put("create_date", nowLong);
			imageSyncRecord.put("edit_date", nowLong);
			imageSyncRecord.put("creator", order.getEditor());
			imageSyncRecord.put("editor", order.getEditor());
			imageSyncRecord.put("version", CommonAttributes.INITIAL_VERSION);
			imageSyncRecord.put("is_pushed", CommonAttributes.TRUE);
			imageSyncRecord.put("enterprise", order.getEnterprise());
			imageSyncRecord.put("type", Image.Type.orderSignature);
			imageSyncRecord.put("biz_id", order.getId());
			imageSyncRecord.put("source_url", order.getSignatureImageUrl());

			orderSyncRecord.cover("signature_image", id);
			orderSyncRecord.cover("signature_image_url", order.getSignatureImageUrl());
		}
		
		// Placing links are fetched for every order, but only delivery-goods orders require them
		// and get current_return_goods_money reset to the new receivable. For other types, any
		// links the lookup returns are still included unchanged in the push.
		List<SyncRecord> placingOrderSyncRecords = getOrderPlacingOrderSynchronizer().findByOrderId(orderId);
		if (order.getType().equals(Order.Type.deliveryGoodsOrder)) {
			if (CollectionUtils.isEmpty(placingOrderSyncRecords)) {
				throwDbException("The updating order does not contain any order placing orders.");
			}
			
			for (SyncRecord placingOrderSyncRecord : placingOrderSyncRecords) {
				placingOrderSyncRecord.cover("current_return_goods_money", order.getReceivableMoney());
			}
		}
		
		// The sync table groups records by table name. Image file fields are configured only when
		// an image record is present; otherwise fields stays null.
		SyncTable syncTable = new SyncTable(5);
		syncTable.put("biz_order", Arrays.asList(orderSyncRecord));
		syncTable.put("biz_order_dtl", orderDtlSyncRecords);
		Map fields = null;
		if (imageSyncRecord != null) {
			syncTable.put("bas_image", Arrays.asList(imageSyncRecord));
			fields = TableFieldConfiguration.getImageFileFields("biz_order", "bas_image");
		}
		if (placingOrderSyncRecords!=null) {
			syncTable.put("biz_order_placing_order", placingOrderSyncRecords);
		}
		AppSync appSync = new AppSync(syncTable, null);
		// The server push happens before any local write, so if it throws, the local database
		// keeps its old data.
		CoreSynchronizer.sync(context, appSync, fields);

		SQLiteDatabase db = null;
		try {
			db = SQLiteOpenHelper.getDb();
			db.beginTransaction();

			// The same sync table is applied locally, inside one transaction together with the
			// customer update.
			CoreSynchronizer.updateLocalDbBySyncTable(context, db, syncTable);

			String sql = "update bas_customer set ";
			Object[] parameterValues = null;
			// Only a change in receivable touches the customer totals. trade_money_sum drops by
			// the old-minus-new difference (120 to 100 subtracts 20), and a non-return order whose
			// receivable became 0 also gives up one debt bill. debt_money and receivable_money are
			// not adjusted here.
			if (debtMoney != 0) {
				if (BooleanUtils.isFalse(order.getIsReturn()) && BigDecimal.ZERO.compareTo(order.getReceivableMoney()) == 0) {
					sql += "debt_bills = debt_bills - 1, ";
				}
				sql += "trade_money_sum = trade_money_sum - ?, ";
				parameterValues = new Object[3];
				parameterValues[0] = debtMoney;
			} else {
				parameterValues = new Object[2];
			}
			sql += "last_trade_date = ? where id = ?";
			// The last two values are written to the end of the array, so they line up whether it
			// has 2 or 3 slots.
			parameterValues[parameterValues.length - 2] = TypeUtils.toLong(now);
			parameterValues[parameterValues.length - 1] = order.getCustomer();

			NBSSQLiteInstrumentation.execSQL(db, sql, parameterValues);

			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			// Runtime failures become DbException; the transaction then ends without success and
			// the local changes roll back.
			throw new DbException("Encountered an error when updating local data.", e);
		} finally {
			SQLiteOpenHelper.endTransaction(db);
		}
	}

	public void updateApprovedOrder(Order order, List<OrderDtlVo> orderDtlVos) throws DbException, HttpException, SyncException, UpdateDirtyDataException {
		// order must be non-null, because its id is read first.
		checkNotEmpty(order.getId(), "ID is empty.");
		checkCollectionNotEmpty(orderDtlVos, "Order details are empty.");
		if (CollectionUtils.isNotEmpty(orderDtlVos)) {
			for (OrderDtlVo orderDtlVo : orderDtlVos) {
				// Each detail's enterprise is cleared and a blank remark is turned into null
				// before serialization, and these changes remain on the caller's objects.
				orderDtlVo.setEnterprise(null);
				orderDtlVo.setRemark(TypeUtils.toNullIfEmpty(orderDtlVo.getRemark()));
			}
		}

		String tempUrl = String.format(Urls.ORDER_UPDATE_APPROVE_ORDER_URL, order.getId());
		RequestParams requestParams = new RequestParams();
		// The order and its details travel as JSON body fields of a POST; nothing is written to
		// the local database here.
		requestParams.addBodyParameter("orderJson", JSONUtils.toJSONString(order));
		requestParams.addBodyParameter("orderDtlJson", JSONUtils.toJSONString(orderDtlVos));
		extractContent(HttpUtils.sendSyncReturnMessageForSync(context, HttpRequest.HttpMethod.POST, tempUrl, "application/vnd.ykx.order-v1+json", requestParams));
	}

	public void updateShipOrder(String id, List<OrderDtlVo> orderDtlVos) throws DbException, HttpException, SyncException, UpdateDirtyDataException {
		checkNotEmpty(id, "ID is empty.");
		checkCollectionNotEmpty(orderDtlVos, "Order details are empty.");
		if (CollectionUtils.isNotEmpty(orderDtlVos)) {
			for (OrderDtlVo orderDtlVo : orderDtlVos) {
				orderDtlVo.setEnterprise(null);
				orderDtlVo.setRemark(TypeUtils.toNullIfEmpty(orderDtlVo.getRemark()));
			}
		}
		String tempUrl = String.format(Urls.ORDER_UPDATE_SHIP_ORDER_URL, id);
		RequestParams requestParams = new RequestParams();
		// Only the details are sent; the order is identified by the id formatted into the URL.
		requestParams.addBodyParameter("orderDtlJson", JSONUtils.toJSONString(orderDtlVos));
		extractContent(HttpUtils.sendSyncReturnMessageForSync(context, HttpRequest.HttpMethod.POST, tempUrl, "application/vnd.ykx.order-v1+json", requestParams));
	}

	public void delete(OrderVo orderVo) throws DbException, HttpException, UpdateDirtyDataException, OnhandNumException {
		checkNotEmpty(orderVo.getId(), "ID is empty.");

		String tempUrl = String.format(Urls.ORDER_DELETE_URL, orderVo.getId());
		RequestParams requestParams = new RequestParams();
		// The whole order vo is serialized as JSON into a query parameter of the DELETE request;
		// no local row is removed here.
		requestParams.addQueryStringParameter("order", JSONUtils.toJSONString(orderVo));
		extractContent(HttpUtils.sendSyncReturnMessageForSync(context, HttpRequest.HttpMethod.DELETE, tempUrl, "application/vnd.ykx.order-v1+json", requestParams));
	}

	public void deliver(String id) throws DbException, HttpException, UpdateDirtyDataException, OnhandNumException {
		checkNotEmpty(id, "ID is empty.");

		String tempUrl = String.format(Urls.ORDER_DELIVER_URL, id);
		// A PUT with only the id in the URL; the reply content is extracted and discarded.
		extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, tempUrl, "application/vnd.ykx.order-v1+json"));
	}

	public void settle(String id) throws DbException, HttpException, UpdateDirtyDataException, OnhandNumException {
		checkNotEmpty(id, "ID is empty.");

		String tempUrl = String.format(Urls.ORDER_SETTLE_URL, id);
		// Same shape as deliver: a PUT with the id in the URL and no local change.
		extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, tempUrl, "application/vnd.ykx.order-v1+json"));
	}

	public void sign(String id) throws DbException, HttpException, UpdateDirtyDataException {
		checkNotEmpty(id, "ID is empty.");

		String tempUrl = String.format(Urls.ORDER_SIGN_URL, id);
		// Signs without an image, sending a POST with no parameters.
		extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, tempUrl, "application/vnd.ykx.order-v1+json", null));
	}

	public void sign(String id, String signatureImageUrl) throws DbException, HttpException, UpdateDirtyDataException {
		checkNotEmpty(id, "ID is empty.");

		String tempUrl = String.format(Urls.ORDER_SIGN_URL, id);
		RequestParams requestParams = new RequestParams();
		if (StringUtils.isNotBlank(signatureImageUrl)) {
			// signatureImageUrl is a local file path. The file is attached as imageUrl only when
			// it exists and can be read; otherwise the POST goes out without it.
			File file = new File(signatureImageUrl);
			if (file.exists() && file.canRead()) {
				requestParams.addBodyParameter("imageUrl", file);
			}
		}
		extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, tempUrl, "application/vnd.ykx.order-v1+json", requestParams));
	}

	public void rollBack(String id, String type) throws DbException, HttpException, UpdateDirtyDataException {
		checkNotEmpty(id, "ID is empty.");

		String tempUrl = String.format(Urls.ORDER_ROLL_BACK_URL, id);
		RequestParams requestParams = new RequestParams();
		// A null type sends no status parameter.
		if (type != null) {
			requestParams.addQueryStringParameter("status", type);
		}
		extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, tempUrl, "application/vnd.ykx.order-v1+json", requestParams));
	}

	public String canTruckSaleUpdate(String id) throws DbException, HttpException {
		checkNotEmpty(id, "ID is empty.");

		String tempUrl = String.format(Urls.ORDER_CAN_TRUCKSALE_UPDATE_URL_V1, id);
		// This request asks for the v2 media type, unlike most others here. The reply is parsed as
		// a single JSON string and returned.
		String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, tempUrl, "application/vnd.ykx.order-v2+json"));
		return JSONUtils.parseObject(content, String.class);
	}

	public String canTruckSaleDelete(String id) throws DbException, HttpException {
		checkNotEmpty(id, "ID is empty.");

		String tempUrl = String.format(Urls.ORDER_CAN_TRUCKSALE_DELETE_URL, id);
		String content = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, tempUrl, "application/vnd.ykx.order-v1+json"));
		// The reply is parsed as a JSON string and returned to the caller unchanged.
		return JSONUtils.parseObject(content, String.class);
	}

	/**
	 * Each getter in this group creates its DAO or synchronizer on the first call and caches it in
	 * the matching field, with no locking.
	 */
	private CustomerDao getCustomerDao() {
		if (customerDao == null) {
			customerDao = DaoUtils.getInstance(context, CustomerDao.class);
		}
		return customerDao;
	}

	private GoodsDao getGoodsDao() {
		if (goodsDao == null) {
			goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
		}
		return goodsDao;
	}

	private OrderPlacingDao getOrderPlacingDao() {
		if (orderPlacingDao == null) {
			orderPlacingDao = DaoUtils.getInstance(context, OrderPlacingDao.class);
		}
		return orderPlacingDao;
	}

	private SettingDao getSettingDao() {
		if (settingDao == null) {
			settingDao = DaoUtils.getInstance(context, SettingDao.class);
		}
		return settingDao;
	}

	private ImageDao getImageDao() {
		if (imageDao == null) {
			imageDao = DaoUtils.getInstance(context, ImageDao.class);
		}
		return imageDao;
	}

	private BillCodeDao getBillCodeDao() {
		if (billCodeDao == null) {
			billCodeDao = DaoUtils.getInstance(context, BillCodeDao.class);
		}
		return billCodeDao;
	}

	private PackagePromotionDao getPackagePromotionDao() {
		if (packagePromotionDao == null) {
			packagePromotionDao = DaoUtils.getInstance(context, PackagePromotionDao.class);
		}
		return packagePromotionDao;
	}

	private OrderSynchronizer getOrderSynchronizer() {
		if (orderSynchronizer == null) {
			// Synchronizers are looked up by table name and cast to the concrete type expected for
			// that table.
			orderSynchronizer = (OrderSynchronizer) CoreSynchronizer.getSynchronizer(context, "biz_order");
		}
		return orderSynchronizer;
	}

	private OrderDtlSynchronizer getOrderDtlSynchronizer() {
		if (orderDtlSynchronizer == null) {
			orderDtlSynchronizer = (OrderDtlSynchronizer) CoreSynchronizer.getSynchronizer(context, "biz_order_dtl");
		}
		return orderDtlSynchronizer;
	}

	private OrderPlacingOrderSynchronizer getOrderPlacingOrderSynchronizer() {
		if (orderPlacingOrderSynchronizer == null) {
			orderPlacingOrderSynchronizer = (OrderPlacingOrderSynchronizer) CoreSynchronizer.getSynchronizer(context, "biz_order_placing_order");
		}
		return orderPlacingOrderSynchronizer;
	}

	/**
	 * Converts a line from its sale unit to the goods' base unit, setting unit, qty and a
	 * per-base-unit price before discount. money must already be set.
	 */
	private void applyUnitAndPrice(OrderDtl orderDtl, GoodsVo goodsVo) throws DbException {
		Goods.SaleMode saleMode = goodsVo.getSaleMode();
		String saleUnit = orderDtl.getSaleUnit();
		BigDecimal saleQty = orderDtl.getSaleQty();
		String baseUnit = goodsVo.getUnit();
		String mediumUnit = goodsVo.getMidUnit();
		String largeUnit = goodsVo.getLuUnit();
		BigDecimal mediumUnitQty = goodsVo.getMidQty();
		BigDecimal largeUnitQty = goodsVo.getLuQty() != null ? goodsVo.getLuQty() : BigDecimal.ONE;
		
		//折扣率为空或为0时默认为100
		if (!NumberUtils.isNotZero(orderDtl.getDiscountRate())) {
			// A null or zero discount becomes 100, and that change stays on the line, where the
			// caller writes it.
			orderDtl.setDiscountRate(CommonAttributes.ONE_HUNDRED);
		}

		// Bulk and three-unit goods sold in the large unit are converted through luQty: 2 units
		// with luQty 12 give qty 24.00. Price is money / qty to ten places with the discount
		// undone, so money 47.50 at discount 95 gives 47.50/24 ≈ 1.9791666667, then /95*100 ≈
		// 2.0833.
		if (saleMode.equals(Goods.SaleMode.bulkSales) || saleMode.equals(Goods.SaleMode.threeUnitSales)) {
			if (largeUnit != null && StringUtils.equals(largeUnit, saleUnit)) {
				orderDtl.setUnit(baseUnit);
				orderDtl.setQty(saleQty.multiply(largeUnitQty).setScale(2, BigDecimal.ROUND_HALF_UP));
				
				BigDecimal price;
				// A gift line has money 0, so its price comes out as 0.
				price = orderDtl.getMoney().divide(orderDtl.getQty(), 10, BigDecimal.ROUND_HALF_UP);
				BigDecimal discountRate = orderDtl.getDiscountRate();
				if (discountRate == null || CommonAttributes.ONE_HUNDRED.compareTo(discountRate) == 0) {
					//什么也不做
				}else{
					price = price.divide(orderDtl.getDiscountRate(), 10, BigDecimal.ROUND_HALF_UP).multiply(CommonAttributes.ONE_HUNDRED);
				}
				orderDtl.setPrice(price);
				return;
			}

			// Only three-unit goods use the medium unit, and only when both midUnit and midQty are
			// set; the arithmetic is the same as in the large-unit case, with midQty in place of
			// luQty.
			if (saleMode.equals(Goods.SaleMode.threeUnitSales) && mediumUnit != null && mediumUnitQty != null && StringUtils.equals(mediumUnit, saleUnit)) {
				orderDtl.setUnit(baseUnit);
				orderDtl.setQty(saleQty.multiply(mediumUnitQty).setScale(2, BigDecimal.ROUND_HALF_UP));
				
				BigDecimal price;
				price = orderDtl.getMoney().divide(orderDtl.getQty(), 10, BigDecimal.ROUND_HALF_UP);
				BigDecimal discountRate = orderDtl.getDiscountRate();
				if (discountRate == null || CommonAttributes.ONE_HUNDRED.compareTo(discountRate) == 0) {
					//什么也不做
				}else{
					price = price.divide(orderDtl.getDiscountRate(), 10, BigDecimal.ROUND_HALF_UP).multiply(CommonAttributes.ONE_HUNDRED);
				}
				orderDtl.setPrice(price);
				return;
			}

		}
		
		// Any other case, including a sale in the base unit, keeps the sale unit, quantity and
		// price unchanged.
		orderDtl.setUnit(saleUnit);
		orderDtl.setQty(saleQty);
		orderDtl.setPrice(orderDtl.getSalePrice());
	}
	
	/**
	 * 查找客户历史价格分页
	 * 
	 * @param remote
	 *            是否是从远程取得
	 * @param fieldFilters
	 *            过滤属性
	 * @param fieldOrders
	 *            排序属性
	 * @param pageable
	 *            分页信息
	 * @return 客户历史价格
	 */
	public List<HistoryPriceVo> findHistoryPricePage(Boolean remote, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
		// The remote path uses the inherited getList with the same arguments.
		if (remote) {
			return getList(Urls.HISTORY_PRICE_FIND_PAGE_URL, "application/vnd.ykx.order-v1+json", fieldFilters, fieldOrders, pageable, HistoryPriceVo.class);
		}

		SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, fieldFilters, fieldOrders, pageable);

		// The order conditions sit in the left join's on clause. A detail whose order is created,
		// returned, allowance, cancelled or deleted therefore still appears, with the o columns
		// NULL, unless a caller filter on an o column removes it.
		String sql = "select o.order_date, d.price_source, d.sale_price, d.sale_qty, d.sale_unit, d.money from biz_order_dtl d left join biz_order o on d.`order` = o.id and o.is_deleted = 0 and o.is_allowances = 0 and o.is_cancelled = 0 and o.is_return = 0 and o.status != 'created' where d.is_deleted = 0 " + clause;

		List<HistoryPriceVo> historyPriceVos;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getDb();
			String[] selectionArgs = clause.getParameters();
			cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);

			if (cursor != null && cursor.getCount() > 0) {
				historyPriceVos = new ArrayList<HistoryPriceVo>(cursor.getCount());
				while (cursor.moveToNext()) {
					HistoryPriceVo historyPriceVo = new HistoryPriceVo();
					int columnCount = cursor.getColumnCount();
					for (int i = 0; i < columnCount; i++) {
						String columnName = cursor.getColumnName(i);
						if ("order_date".equals(columnName)) {
							historyPriceVo.setOrderDate(TypeUtils.toDate(cursor.getLong(i)));
					} else if ("price_source".equals(columnName)) {
						historyPriceVo.setPriceSource(TypeUtils.toEnum(cursor.getString(i), OrderDtl.PriceSource.class));
						} else if ("sale_price".equals(columnName)) {
							historyPriceVo.setSalePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("sale_qty".equals(columnName)) {
							historyPriceVo.setSaleQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("sale_unit".equals(columnName)) {
							historyPriceVo.setSaleUnit(cursor.getString(i));
						}else if ("money".equals(columnName)) {
							historyPriceVo.setMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} 
					}
					historyPriceVos.add(historyPriceVo);
				}
			} else {
				// When nothing matches, the result is an immutable empty list.
				historyPriceVos = Collections.emptyList();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
		return historyPriceVos;
	}
	
	/**
	 * 查找最低历史价格
	 * 
	 * @param remote
	 *            是否是从远程取得
	 * @param filters
	 *            过滤属性
	 * @return 最低历史价格
	 */
	public BigDecimal findMinHistoryPrice(Boolean remote, FieldFilter[] filters) throws DbException, HttpException {
		if (remote) {
			// The remote path uses queryObject with filters only and parses the reply as
			// BigDecimal.
			return queryObject(Urls.MIN_HISTORY_PRICE_FIND_URL, "application/vnd.ykx.order-v1+json", filters, null, null, BigDecimal.class);
		}

		// Only a where clause is built, since ordering and paging mean nothing for a MIN.
		SQLClause clause = SQLUtils.toWhereClause(SQLUtils.Connector.and, filters);

		// Same join as findHistoryPricePage; the minimum is taken over d.sale_price of every row
		// the filters keep.
		String sql = "select min(d.sale_price) as min_price from biz_order_dtl d left join biz_order o on d.`order` = o.id and o.is_deleted = 0 and o.is_allowances = 0 and o.is_cancelled = 0 and o.is_return = 0 and o.status != 'created' where d.is_deleted = 0 " + clause;

		BigDecimal minHistoryPrice = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getDb();
			String[] selectionArgs = clause.getParameters();
			cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
				// MIN over no rows is NULL, which is left as null.
				if (!cursor.isNull(0)) {
					minHistoryPrice = TypeUtils.toBigDecimal(cursor.getDouble(0));
				}
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
		return minHistoryPrice;
	}
	
	

	/**
	 * 获取指定状态之后的状态字符串
	 * 
	 * @param status
	 * @return
	 */
	public String[] getBeginStatusStrings(Order.Status status) {
		// Collects the names of every status declared at or after the given one, in declaration
		// order, so the result depends entirely on the enum's constant order. A null status throws
		// NullPointerException.
		List<String> statusStrings = new ArrayList<String>(Order.Status.values().length);
		for (Order.Status tempStatus : Order.Status.values()) {
			if (tempStatus.ordinal() >= status.ordinal()) {
				statusStrings.add(tempStatus.toString());
			}
		}
		// Passing the shared empty array lets toArray allocate a String[] of the right size.
		return statusStrings.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
	}
}
