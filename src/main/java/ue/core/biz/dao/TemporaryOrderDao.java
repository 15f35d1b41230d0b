/*
 * Stores, reads and removes held ("temporary") orders in the local SQLite tables
 * biz_temporary_order and biz_temporary_order_dtl. find and findPage map a header row, left-joined
 * with its customer and settlement, into an OrderVo that is flagged as temporary. findOrderDtlList
 * loads detail rows joined with goods data, then folds the rows of each package promotion into one
 * summary line. save expands package lines into goods lines, fills header defaults, and works out
 * each line's money, cost and base-unit quantity and price. It then writes the header and all
 * details in one transaction. delete removes a header and its details in one transaction. Helper
 * DAOs are created lazily and cached in fields.
 */
package ue.core.biz.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.dao.PackagePromotionDao;
import ue.core.bas.dao.SettingDao;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.PackagePromotion;
import ue.core.bas.entity.Setting;
import ue.core.bas.entity.Settlement;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.PackagePromotionGoodsDtlVo;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.util.UUIDUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.DbException;

/**
 * 暂存单Dao
 */
@NBSInstrumented
public final class TemporaryOrderDao extends BaseDao {

	/**
	 * The four helper DAOs start as null and are created on first use by the private getters near
	 * the end of the class. Use those getters; do not read the fields directly.
	 */
	private SettingDao settingDao;

	private CustomerDao customerDao;

	private GoodsDao goodsDao;

	private PackagePromotionDao packagePromotionDao;

	/**
	 * Returns one non-deleted temporary order by id, or null when no such row exists. The left
	 * joins keep the order even when its customer or settlement row is missing or deleted. In that
	 * case customer_name and settlement_deadline come back null.
	 */
	public OrderVo find(String id) throws DbException, HttpException {
		// An empty id fails here, before a database handle is requested.
		checkNotEmpty(id, "ID is empty.");

		// 默认返回null
		OrderVo vo = null;

		Cursor cursor = null;
		try {
			SQLiteDatabase db = getDb();

			// 查询出订单及客户名字
			String sql = "select o.id, o.edit_date, "
					+ "o.enterprise, o.customer, c.name customer_name, o.code, o.order_date, o.type, o.is_return, o.is_allowances, o.is_truck_sale, o.status, o.total_qty, o.total_money, o.receivable_money, "
					+ "o.receipt_money, (o.receivable_money - o.receipt_money) debt_money, "
					+ "o.operator, o.operator_name, o.settle_type, o.settlement, s.deadline settlement_deadline, o.shipper_name, o.ship_vehicle, o.ship_date, "
					+ "o.unapproved_reason, o.source_order, o.delivery_warehouse, o.signature_image, o.signature_image_url, o.preferential, o.pre_receipt_money, o.discount_money, "
					+ "o.remark " + "from biz_temporary_order o "
					+ "left join bas_customer c on o.customer = c.id and c.is_deleted = 0 "
					+ "left join bas_settlement s on o.settlement = s.id and s.is_deleted = 0 "
					+ "where o.id = ? and o.is_deleted = 0 " + "limit 1";

			// Any non-null handle passes this instanceof test, so the query goes through the
			// instrumentation wrapper with the same SQL and bind arguments. The same pattern is
			// used for every statement in this class.
			if (db instanceof SQLiteDatabase) {
				cursor = NBSSQLiteInstrumentation.rawQuery(db,
						sql, new String[] { id });
			} else {
				cursor = db.rawQuery(sql, new String[] { id });
			}

			// moveToNext places the cursor on the first row. Only one row is read, which matches
			// the "limit 1" in the query.
			if (null != cursor && cursor.getCount() > 0 && cursor.moveToNext()) {
				vo = new OrderVo();

				// 是否暂存单
				vo.setIsTemporary(true);

				// Columns are matched by name, so their order in the select list does not matter.
				// A selected column with no branch here is ignored. A new field therefore needs
				// both a select entry and a branch.
				for (int i = 0, count = cursor.getColumnCount(); i < count; i++) {
					String columnName = cursor.getColumnName(i);
					if ("id".equals(columnName)) {
						vo.setId(cursor.getString(i));
					} else if ("edit_date".equals(columnName)) {
						// Dates are stored as long values, which save writes with
						// TypeUtils.toLong.
						vo.setEditDate(TypeUtils.toDate(cursor.getLong(i)));
					} else if ("enterprise".equals(columnName)) {
						vo.setEnterprise(cursor.getString(i));
					} else if ("customer".equals(columnName)) {
						vo.setCustomer(cursor.getString(i));
					} else if ("customer_name".equals(columnName)) {
						vo.setCustomerName(cursor.getString(i));
					} else if ("code".equals(columnName)) {
						vo.setCode(cursor.getString(i));
					} else if ("order_date".equals(columnName)) {
						vo.setOrderDate(TypeUtils.toDate(cursor.getLong(i)));
					} else if ("type".equals(columnName)) {
						// Enums are stored as text, which save writes with TypeUtils.toString, and
						// are converted back here into the named enum type.
						vo.setType(TypeUtils.toEnum(cursor.getString(i),
								Order.Type.class));
					} else if ("is_return".equals(columnName)) {
						// Boolean flags are stored as integers, which save writes with
						// TypeUtils.toInteger.
						vo.setIsReturn(TypeUtils.toBoolean(cursor.getInt(i)));
					} else if ("is_allowances".equals(columnName)) {
						vo.setIsAllowances(TypeUtils.toBoolean(cursor
								.getInt(i)));
					} else if ("is_truck_sale".equals(columnName)) {
						vo.setIsTruckSale(TypeUtils.toBoolean(cursor.getInt(i)));
					} else if ("status".equals(columnName)) {
						vo.setStatus(TypeUtils.toEnum(cursor.getString(i),
								Order.Status.class));
					} else if ("total_qty".equals(columnName)) {
						vo.setTotalQty(TypeUtils.toBigDecimal(cursor
								.getDouble(i)));
					} else if ("total_money".equals(columnName)) {
						vo.setTotalMoney(TypeUtils.toBigDecimal(cursor
								.getDouble(i)));
					} else if ("receivable_money".equals(columnName)) {
						vo.setReceivableMoney(TypeUtils.toBigDecimal(cursor
								.getDouble(i)));
					} else if ("receipt_money".equals(columnName)) {
						vo.setReceiptMoney(TypeUtils.toBigDecimal(cursor
								.getDouble(i)));
					} else if ("debt_money".equals(columnName)) {
						// debt_money is not a stored column. The query computes it as
						// receivable_money minus receipt_money. For example, 100 receivable and 30
						// received gives 70.
						vo.setDebtMoney(TypeUtils.toBigDecimal(cursor
								.getDouble(i)));
					} else if ("operator".equals(columnName)) {
						vo.setOperator(cursor.getString(i));
					} else if ("operator_name".equals(columnName)) {
						vo.setOperatorName(cursor.getString(i));
					} else if ("settle_type".equals(columnName)) {
						vo.setSettleType(TypeUtils.toEnum(cursor.getString(i),
								Customer.SettleType.class));
					} else if ("settlement".equals(columnName)) {
						vo.setSettlement(cursor.getString(i));
					} else if ("settlement_deadline".equals(columnName)) {
						// This comes from the joined settlement row, not from the order itself, so
						// it is null when the settlement is absent.
						vo.setSettlementDeadline(TypeUtils.toEnum(
								cursor.getString(i), Settlement.Deadline.class));
					} else if ("shipper_name".equals(columnName)) {
						vo.setShipperName(cursor.getString(i));
					} else if ("ship_vehicle".equals(columnName)) {
						vo.setShipVehicle(cursor.getString(i));
					} else if ("ship_date".equals(columnName)) {
						vo.setShipDate(TypeUtils.toDate(cursor.getLong(i)));
					} else if ("unapproved_reason".equals(columnName)) {
						vo.setUnapprovedReason(cursor.getString(i));
					} else if ("source_order".equals(columnName)) {
						vo.setSourceOrderId(cursor.getString(i));
					} else if ("delivery_warehouse".equals(columnName)) {
						vo.setDeliveryWarehouse(cursor.getString(i));
					} else if ("signature_image".equals(columnName)) {
						vo.setSignatureImage(cursor.getString(i));
					} else if ("signature_image_url".equals(columnName)) {
						vo.setSignatureImageUrl(cursor.getString(i));
					} else if ("preferential".equals(columnName)) {
						vo.setPreferential(TypeUtils.toBigDecimal(cursor
								.getDouble(i)));
					} else if ("pre_receipt_money".equals(columnName)) {
						vo.setPreReceiptMoney(TypeUtils.toBigDecimal(cursor
								.getDouble(i)));
					} else if ("discount_money".equals(columnName)) {
						vo.setDiscountMoney(TypeUtils.toBigDecimal(cursor
								.getDouble(i)));
					} else if ("remark".equals(columnName)) {
						vo.setRemark(cursor.getString(i));
					}
				}
			}

		} catch (RuntimeException e) {
			// Runtime errors from SQLite or the conversions are rethrown as DbException. The
			// finally block closes the cursor on both the success path and the error path.
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}

		return vo;
	}

	/**
	 * Returns one page of non-deleted temporary orders. SQLUtils turns the filters, orders and
	 * paging into extra SQL text plus bind parameters. The result is never null: it is empty when
	 * nothing matches.
	 */
	public List<OrderVo> findPage(FieldFilter[] filters, FieldOrder[] orders,
			Pageable pageable) throws DbException, HttpException {
		// 暂存单主表与关联表查询
		SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(
				SQLUtils.Connector.and, filters, orders, pageable);

		// This selects fewer columns than find; edit date, enterprise, shipping, signature and
		// remark fields are left unset. The clause text is appended right after the fixed
		// condition, so it must supply its own leading space and connector.
		String sql = "select o.id, o.customer, c.name customer_name, o.code, o.order_date, o.type, o.is_return, o.is_allowances, o.is_truck_sale, "
				+ "o.status, o.total_qty, o.total_money, o.receivable_money, o.receipt_money, (o.receivable_money - o.receipt_money) debt_money, "
				+ "o.operator, o.operator_name, o.settle_type, o.settlement, o.source_order, s.deadline settlement_deadline "
				+ "from biz_temporary_order o "
				+ "left join bas_customer c on o.customer = c.id and c.is_deleted = 0 "
				+ "left join bas_settlement s on o.settlement = s.id and s.is_deleted = 0 "
				+ "where o.is_deleted = 0" + clause.toString();

		Cursor cursor = null;
		try {
			SQLiteDatabase db = getDb();

			if (db instanceof SQLiteDatabase) {
				cursor = NBSSQLiteInstrumentation.rawQuery(db,
						sql, clause.getParameters());
			} else {
				cursor = db.rawQuery(sql, clause.getParameters());
			}

			List<OrderVo> orderVoList = null;
			// Each row becomes a new OrderVo marked as temporary, and rows are added in cursor
			// order, which is the order given by the FieldOrder entries.
			if (null != cursor && cursor.getCount() > 0) {
				orderVoList = new ArrayList<OrderVo>(cursor.getCount());

				OrderVo vo;
				while (cursor.moveToNext()) {
					vo = new OrderVo();
					// 暂存单
					vo.setIsTemporary(true);

					for (int i = 0, count = cursor.getColumnCount(); i < count; i++) {
						String columnName = cursor.getColumnName(i);
						if ("id".equals(columnName)) {
							vo.setId(cursor.getString(i));
						} else if ("customer".equals(columnName)) {
							vo.setCustomer(cursor.getString(i));
						} else if ("customer_name".equals(columnName)) {
							vo.setCustomerName(cursor.getString(i));
						} else if ("code".equals(columnName)) {
							vo.setCode(cursor.getString(i));
						} else if ("order_date".equals(columnName)) {
							vo.setOrderDate(TypeUtils.toDate(cursor.getLong(i)));
						} else if ("type".equals(columnName)) {
							vo.setType(TypeUtils.toEnum(cursor.getString(i),
									Order.Type.class));
						} else if ("is_return".equals(columnName)) {
							vo.setIsReturn(TypeUtils.toBoolean(cursor
									.getInt(i)));
						} else if ("is_allowances".equals(columnName)) {
							vo.setIsAllowances(TypeUtils.toBoolean(cursor
									.getInt(i)));
						} else if ("is_truck_sale".equals(columnName)) {
							vo.setIsTruckSale(TypeUtils.toBoolean(cursor
									.getInt(i)));
						} else if ("status".equals(columnName)) {
							vo.setStatus(TypeUtils.toEnum(cursor.getString(i),
									Order.Status.class));
						} else if ("total_qty".equals(columnName)) {
							vo.setTotalQty(TypeUtils.toBigDecimal(cursor
									.getDouble(i)));
						} else if ("total_money".equals(columnName)) {
							vo.setTotalMoney(TypeUtils.toBigDecimal(cursor
									.getDouble(i)));
						} else if ("receivable_money".equals(columnName)) {
							vo.setReceivableMoney(TypeUtils.toBigDecimal(cursor
									.getDouble(i)));
						} else if ("receipt_money".equals(columnName)) {
							vo.setReceiptMoney(TypeUtils.toBigDecimal(cursor
									.getDouble(i)));
						} else if ("debt_money".equals(columnName)) {
							vo.setDebtMoney(TypeUtils.toBigDecimal(cursor
									.getDouble(i)));
						} else if ("operator".equals(columnName)) {
							vo.setOperator(cursor.getString(i));
						} else if ("operator_name".equals(columnName)) {
							vo.setOperatorName(cursor.getString(i));
						} else if ("settle_type".equals(columnName)) {
							vo.setSettleType(TypeUtils.toEnum(
									cursor.getString(i),
									Customer.SettleType.class));
						} else if ("settlement".equals(columnName)) {
							vo.setSettlement(cursor.getString(i));
						} else if ("source_order".equals(columnName)) {
							vo.setSourceOrderId(cursor.getString(i));
						} else if ("settlement_deadline".equals(columnName)) {
							vo.setSettlementDeadline(TypeUtils.toEnum(
									cursor.getString(i),
									Settlement.Deadline.class));
						}
					}
					orderVoList.add(vo);
				}

			} else {
				// When there are no rows, a new mutable list is returned instead of null, so
				// callers may add to it.
				orderVoList = new ArrayList<OrderVo>(1);

			}

			return orderVoList;

		} catch (RuntimeException e) {
			// Wrapped the same way as in find; the cursor is closed in finally whether or not the
			// list was returned.
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Loads the non-deleted detail rows of one temporary order, together with goods data from a
	 * left join. Package-promotion rows are then replaced by one summary line per promotion. The
	 * column `order` is quoted with backticks because ORDER is an SQL keyword.
	 */
	public List<OrderDtlVo> findOrderDtlList(String orderId)
			throws DbException, HttpException {
		checkNotEmpty(orderId, "ID is empty.");

		Cursor cursor = null;
		List<OrderDtlVo> orderDtls = null;

		try {
			SQLiteDatabase db = getDb();

			// 查询详单以及关联的商品信息
			String sql = "select d.id, d.goods, d.is_gift, d.sale_unit, d.sale_qty, d.sale_price, d.discount_rate, d.money, d.original_sale_price, d.min_sale_price, "
					+ "d.max_sale_price, d.cost_price, d.delivery_warehouse, d.package_promotion, d.package_qty, d.return_reason, "
					+ "d.production_date, d.gift_type, d.remark, g.code goods_code, g.barcode, g.lu_barcode, g.mid_barcode, "
					+ "g.name goods_name, g.sale_mode, g.category_name, g.brand_name, g.spec, "
					+ "g.property1, g.property2, g.property3, g.header_image_url, g.enable_multi_unit, g.lu_unit, g.mid_unit, g.unit, "
					+ "g.retail_price, g.available_period "
					+ "from biz_temporary_order_dtl d "
					+ "left join bas_goods g on d.goods = g.id and g.is_deleted = 0 "
					+ "where d.is_deleted = 0 and d.`order` = ?";

			if (db instanceof SQLiteDatabase) {
				cursor = NBSSQLiteInstrumentation.rawQuery(db,
						sql, new String[] { orderId });
			} else {
				cursor = db.rawQuery(sql, new String[] { orderId });
			}

			if (null == cursor || cursor.getCount() < 1) {
				// This empty list cannot be modified. The package-folding step below is skipped
				// because CollectionUtils.isNotEmpty is false, so this list is what the caller
				// gets.
				orderDtls = Collections.emptyList();

			} else {
				orderDtls = new ArrayList<OrderDtlVo>(cursor.getCount());

				OrderDtlVo vo;
				while (cursor.moveToNext()) {
					vo = new OrderDtlVo();

					// Same name-based column mapping as in find. Goods columns follow the detail
					// columns, and goods columns are null when the goods row is missing or
					// deleted.
					for (int i = 0, count = cursor.getColumnCount(); i < count; i++) {
						String name = cursor.getColumnName(i);
						if ("id".equals(name)) {
							vo.setId(cursor.getString(i));
						} else if ("goods".equals(name)) {
							vo.setGoods(cursor.getString(i));
						} else if ("is_gift".equals(name)) {
							vo.setIsGift(TypeUtils.toBoolean(cursor.getInt(i)));
						} else if ("sale_unit".equals(name)) {
							vo.setSaleUnit(cursor.getString(i));
						} else if ("sale_qty".equals(name)) {
							vo.setSaleQty(TypeUtils.toBigDecimal(cursor
									.getDouble(i)));
						} else if ("sale_price".equals(name)) {
							vo.setSalePrice(TypeUtils.toBigDecimal(cursor
									.getDouble(i)));
						} else if ("discount_rate".equals(name)) {
							// Android's getDouble returns 0 for SQL NULL. The isNull guard keeps
							// the field null instead, so callers can tell "not set" apart from
							// zero. The same guard is used for the other optional numbers below.
							if (!cursor.isNull(i)) {
								vo.setDiscountRate(TypeUtils.toBigDecimal(cursor
										.getDouble(i)));
							}
						} else if ("money".equals(name)) {
							vo.setMoney(TypeUtils.toBigDecimal(cursor
									.getDouble(i)));
						} else if ("original_sale_price".equals(name)) {
							if (!cursor.isNull(i)) {
								vo.setOriginalSalePrice(TypeUtils
										.toBigDecimal(cursor.getDouble(i)));
							}
						} else if ("min_sale_price".equals(name)) {
							if (!cursor.isNull(i)) {
								vo.setMinSalePrice(TypeUtils.toBigDecimal(cursor
										.getDouble(i)));
							}
						} else if ("max_sale_price".equals(name)) {
							if (!cursor.isNull(i)) {
								vo.setMaxSalePrice(TypeUtils.toBigDecimal(cursor
										.getDouble(i)));
							}
						} else if ("cost_price".equals(name)) {
							if (!cursor.isNull(i)) {
								vo.setCostPrice(TypeUtils.toBigDecimal(cursor
										.getDouble(i)));
							}
						} else if ("delivery_warehouse".equals(name)) {
							vo.setDeliveryWarehouse(cursor.getString(i));
						} else if ("package_promotion".equals(name)) {
							vo.setPackagePromotion(cursor.getString(i));
						} else if ("package_qty".equals(name)) {
							if (!cursor.isNull(i)) {
								vo.setPackageQty(TypeUtils.toBigDecimal(cursor
										.getDouble(i)));
							}
						} else if ("return_reason".equals(name)) {
							vo.setReturnReason(cursor.getString(i));
						} else if ("production_date".equals(name)) {
							vo.setProductionDate(cursor.getString(i));
						} else if ("gift_type".equals(name)) {
							vo.setGiftType(cursor.getString(i));
						} else if ("remark".equals(name)) {
							vo.setRemark(cursor.getString(i));
						}
						// 商品
						else if ("goods_code".equals(name)) {
							vo.setGoodsCode(cursor.getString(i));
						} else if ("barcode".equals(name)) {
							vo.setBarcode(cursor.getString(i));
						} else if ("lu_barcode".equals(name)) {
							vo.setLuBarcode(cursor.getString(i));
						} else if ("mid_barcode".equals(name)) {
							vo.setMidBarcode(cursor.getString(i));
						} else if ("goods_name".equals(name)) {
							vo.setGoodsName(cursor.getString(i));
						} else if ("sale_mode".equals(name)) {
							vo.setSaleMode(TypeUtils.toEnum(cursor.getString(i),
									Goods.SaleMode.class));
						} else if ("category_name".equals(name)) {
							vo.setCategoryName(cursor.getString(i));
						} else if ("brand_name".equals(name)) {
							vo.setBrandName(cursor.getString(i));
						} else if ("spec".equals(name)) {
							vo.setSpec(cursor.getString(i));
						} else if ("property1".equals(name)) {
							vo.setProperty1(cursor.getString(i));
						} else if ("property2".equals(name)) {
							vo.setProperty2(cursor.getString(i));
						} else if ("property3".equals(name)) {
							vo.setProperty3(cursor.getString(i));
						} else if ("header_image_url".equals(name)) {
							if (!cursor.isNull(i)) {
								// Only the path is stored. It is prefixed with
								// Urls.SCHEME_AUTHORITY to form the image URL, and stays null when
								// no image is stored.
								vo.setHeaderImageUrl(Urls.SCHEME_AUTHORITY
										+ cursor.getString(i));
							}
						} else if ("enable_multi_unit".equals(name)) {
							if (!cursor.isNull(i)) {
								vo.setEnableMultiUnit(TypeUtils
										.toBoolean(cursor.getInt(i)));
							}
						} else if ("lu_unit".equals(name)) {
							vo.setLuUnit(cursor.getString(i));
						} else if ("mid_unit".equals(name)) {
							vo.setMidUnit(cursor.getString(i));
						} else if ("unit".equals(name)) {
							vo.setUnit(cursor.getString(i));
						} else if ("retail_price".equals(name)) {
							if (!cursor.isNull(i)) {
								vo.setRetailPrice(TypeUtils.toBigDecimal(cursor
										.getDouble(i)));
							}
						} else if ("available_period".equals(name)) {
							if (!cursor.isNull(i)) {
								vo.setAvailablePeriod(TypeUtils
										.toBigDecimal(cursor.getDouble(i)));
							}
						}
					}

					orderDtls.add(vo);
				}
			}

		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}

		// Rewrites the list. Rows without a package promotion are kept as they are, in their
		// original order. Each distinct promotion id yields at most one summary line, placed where
		// its first row appeared, and all of its other rows are dropped.
		if (CollectionUtils.isNotEmpty(orderDtls)) {

			List<OrderDtlVo> orderDtlVoList = new ArrayList<OrderDtlVo>();
			List<String> promotionIds = new ArrayList<String>();
			for (OrderDtlVo dtl : orderDtls) {
				if (StringUtils.isNotBlank(dtl.getPackagePromotion())) {
					String promotionId = dtl.getPackagePromotion();
					// promotionIds records promotions that have already been handled. This is what
					// drops the second and later rows of the same promotion.
					if (!promotionIds.contains(promotionId)) {
						PackagePromotion packagePromotion = getPackagePromotionDao()
								.find(promotionId);
						// The id is not recorded when the promotion is missing. Each later row
						// with that id repeats this lookup and is skipped too, so none of its rows
						// reach the result.
						if (packagePromotion == null) {
							continue;
						}
						// Goods are filtered on package_promotion using the "g" alias. Only the
						// first matching goods row supplies the code, names, units and id shown on
						// the summary line.
						List<GoodsVo> goodsVos = getGoodsDao().findPage(false,
								new FieldFilter[] { FieldFilter.eq("package_promotion", promotionId,
										"g") }, null, null);
						if (CollectionUtils.isNotEmpty(goodsVos)) {
							GoodsVo goodsVo = goodsVos.get(0);
							OrderDtlVo orderDtlV = new OrderDtlVo();
							orderDtlV.setOrder(dtl.getOrder());
							orderDtlV.setGoods(goodsVo.getId());
							orderDtlV.setPackagePromotion(promotionId);
							orderDtlV.setPackageQty(dtl.getPackageQty());
							// The summary line's quantity is the package count taken from the
							// first row of the promotion. Its price is the promotion's package
							// money, and its unit is the goods' large unit.
							orderDtlV.setSaleQty(dtl.getPackageQty());
							orderDtlV
									.setSalePrice(packagePromotion
											.getPackageMoney());
							orderDtlV.setSaleUnit(goodsVo.getLuUnit());
							orderDtlV
									.setDiscountRate(dtl.getDiscountRate() == null ? CommonAttributes.ONE_HUNDRED
											: dtl.getDiscountRate());
							// The money is quantity times price times discount rate, divided by
							// 100, to 2 decimals, rounded half up. A null price counts as zero,
							// and a missing rate counts as 100. For example, 2 packages at 30.00
							// with rate 90 gives 2 × 30 × 90 / 100 = 54.00.
							orderDtlV.setMoney(orderDtlV
									.getSaleQty()
									.multiply(
											orderDtlV.getSalePrice() != null ? orderDtlV
													.getSalePrice()
													: BigDecimal.ZERO)
									.multiply(orderDtlV.getDiscountRate())
									.divide(CommonAttributes.ONE_HUNDRED,
											2,
											RoundingMode.HALF_UP));
							orderDtlV.setIsGift(false);

							orderDtlV.setGoodsCode(goodsVo.getCode());
							orderDtlV.setBarcode(goodsVo.getBarcode());
							orderDtlV.setGoodsName(goodsVo.getName());
							orderDtlV.setBrandName(goodsVo.getBrandName());
							orderDtlV.setCategoryName(goodsVo.getCategoryName());
							orderDtlV.setSpec(goodsVo.getSpec());
							orderDtlV.setProperty1(goodsVo.getProperty1());
							orderDtlV.setProperty2(goodsVo.getProperty2());
							orderDtlV.setProperty3(goodsVo.getProperty3());
							orderDtlV.setLuUnit(goodsVo.getLuUnit());
							orderDtlV.setUnit(goodsVo.getUnit());
							orderDtlVoList.add(orderDtlV);
						}
						// The id is recorded even when no goods matched. The promotion then
						// contributes no line at all, and its later rows are still skipped.
						promotionIds.add(promotionId);
					}

				} else {
					// Any row whose package promotion is null or blank is passed through
					// unchanged.
					orderDtlVoList.add(dtl);
				}
			}
			orderDtls = orderDtlVoList;
		}

		return orderDtls;
	}

	/**
	 * Creates a new temporary order with a fresh id from the given header and details. The header
	 * must be non-null with a non-null type, and there must be at least one detail. Both
	 * receivable and receipt money must be non-null because they are compared below.
	 */
	public void save(Order order, List<? extends OrderDtl> orderDtls)
			throws DbException {
		checkNotNull(order, "Order is empty.");
		checkCollectionNotEmpty(orderDtls, "Order details are empty.");

		// A receipt is allowed only when it is zero or exactly equals the receivable amount. For
		// example, with 100 receivable, a receipt of 0 or 100 passes, but 40 throws.
		if (BigDecimal.ZERO.compareTo(order.getReceiptMoney()) != 0
				&& order.getReceivableMoney().compareTo(order.getReceiptMoney()) != 0) {
			throwDbException("Partial receipting is not supported.");
		}
		// 打包明细
		List<OrderDtl> dtlList = new ArrayList<OrderDtl>();
		// A package line carries the number of packages in its saleQty. It is replaced by one line
		// per goods item in the promotion definition. For example, 3 packages of a promotion item
		// with qty 2 give a sale qty of 6. When the promotion has no goods lines, the package line
		// is dropped completely.
		for (OrderDtl dtl : orderDtls) {
			if (StringUtils.isNotBlank(dtl.getPackagePromotion())) {
				List<PackagePromotionGoodsDtlVo> packagePromotionGoodsDtls = getPackagePromotionDao()
						.findPackagePromotionGoodsDtlList(
								dtl.getPackagePromotion());
				if (CollectionUtils.isNotEmpty(packagePromotionGoodsDtls)) {
					for (PackagePromotionGoodsDtlVo dtlV : packagePromotionGoodsDtls) {
						OrderDtl orderDtl = new OrderDtl();

						orderDtl.setGoods(dtlV.getGoods());
						// 套餐ID
						orderDtl.setPackagePromotion(dtl.getPackagePromotion());
						// 套餐数量
						orderDtl.setPackageQty(dtl.getSaleQty());
						// 套餐价格
						orderDtl.setPackageSalePrice(dtl.getSalePrice());

						orderDtl.setIsGift(dtlV.getIsGift());
						orderDtl.setSaleUnit(dtlV.getUnit());
						// Each expanded line uses the item's own unit and price from the promotion
						// definition. The package price is kept separately in packageSalePrice,
						// and the package line's discount rate is copied to every item.
						orderDtl.setSalePrice(dtlV.getPrice());
						// 销售数量是包数*商品数量
						orderDtl.setSaleQty(dtlV.getQty().multiply(
								dtl.getSaleQty()));
						orderDtl.setDiscountRate(dtl.getDiscountRate());
						// The expanded lines start with a ship quantity equal to their sale
						// quantity, and their price source is marked as promotionPrice.
						orderDtl.setShipQty(orderDtl.getSaleQty());
						orderDtl.setPriceSource(OrderDtl.PriceSource.promotionPrice);
						orderDtl.setOriginalSalePrice(dtlV.getSourcePrice());
						orderDtl.setMinSalePrice(dtlV.getMinSalePrice());
						orderDtl.setMaxSalePrice(dtlV.getMaxSalePrice());
						orderDtl.setRemark(dtlV.getRemark());
						dtlList.add(orderDtl);
					}
				}
			} else {
				// Plain lines are the caller's own objects. The ids, money, cost and unit values
				// set later in this method therefore also appear on the caller's detail objects.
				dtlList.add(dtl);
			}
		}

		// From here on, only the expanded list is used. The caller's list itself is not modified.
		orderDtls = dtlList;

		// 创建的日期
		Date now = DateUtils.now();
		// 订单id
		String orderId = UUIDUtils.generate();

		// The header gets a new UUID, creation and edit timestamps of now, the current principal
		// as creator, editor and enterprise, and an order date of now.
		order.setId(orderId);
		order.setIsDeleted(false);
		order.setCreateDateAndEditDate(now);
		order.setCreatorAndEditor(PrincipalUtils.getName(context));
		order.setEnterprise(PrincipalUtils.getEnterpriseId(context));
		// 订单日期就是现在
		order.setOrderDate(now);

		// 根据单据类型初始化一些字段属性
		switch (order.getType()) {
		// The type decides the flags. Only returnOrder sets isReturn to true, and only
		// allowancesOrder sets isAllowances to true. For any other type, both flags keep the
		// values the caller set. isReturn is negated per line below, so it must not be null.
		case beginSalesOrder: {
			order.setIsAllowances(false);
			// 新增的期初销售单默认为非退货单
			order.setIsReturn(false);
			break;
		}
		case salesOrder: {
			order.setIsAllowances(false);
			// 新增的销售单默认为非退货单
			order.setIsReturn(false);
			break;
		}
		case returnOrder: {
			order.setIsAllowances(false);
			// 新增的退货单为退货单
			order.setIsReturn(true);
			break;
		}
		case allowancesOrder: {
			order.setIsAllowances(true);
			// 新增的折让单为非退货单
			order.setIsReturn(false);
			break;
		}
		case oweGoodsOrder: {
			order.setIsAllowances(false);
			order.setIsReturn(false);
			break;
		}
		default:
			break;
		}

		// Every new order starts as not cancelled and with status created. The truck-sale block
		// below may move it to approved or finished.
		order.setIsCancelled(false);

		// 订单初始状态为已创建
		order.setStatus(Order.Status.created);
		// 录单人
		if (StringUtils.isBlank(order.getOperator())) {
			order.setOperator(PrincipalUtils.getId(context));
		}
		// 录单人名称
		if (StringUtils.isBlank(order.getOperatorName())) {
			order.setOperatorName(PrincipalUtils.getName(context));
		}

		// The settle type and settlement are always re-read from the customer record, replacing
		// whatever the caller set on the order.
		order.setSettleType(getCustomerDao().findSettleType(
				order.getCustomer()));
		order.setSettlement(getCustomerDao().findSettlement(
				order.getCustomer()));

		// Blank texts are stored as null, and the three optional amounts default to zero, so these
		// header columns hold either NULL or a real value.
		order.setSourceOrderId(TypeUtils.toNullIfEmpty(order.getSourceOrder()));
		order.setPreferential(order.getPreferential() == null ? BigDecimal.ZERO
				: order.getPreferential());
		order.setPreReceiptMoney(order.getPreReceiptMoney() == null ? BigDecimal.ZERO
				: order.getPreReceiptMoney());
		order.setDiscountMoney(order.getDiscountMoney() == null ? BigDecimal.ZERO
				: order.getDiscountMoney());

		order.setRemark(TypeUtils.toNullIfEmpty(order.getRemark()));

		// A newly stored order always starts with a print count of zero.
		order.setPrints(0);

		// A missing truck-sale flag becomes false. For a truck sale, oweGoodsOrder moves to
		// approved; every other type moves to finished, with settle and out dates of now. When the
		// flag is false, the status stays created.
		if (order.getIsTruckSale() == null) {
			order.setIsTruckSale(false);
		} else if (BooleanUtils.isTrue(order.getIsTruckSale())) {
			if (order.getType().equals(Order.Type.oweGoodsOrder)) {
				order.setStatus(Order.Status.approved);
			} else {
				order.setStatus(Order.Status.finished);
				order.setSettleDate(now);
				order.setOutDate(now);
			}
		}

		SQLiteDatabase db = null;

		try {
			db = getDb();
			// All detail inserts and the header insert run in one transaction, so either all of
			// them are stored or none are.
			db.beginTransaction();

			// 主表
			BigDecimal totalQty = BigDecimal.ZERO;
			BigDecimal totalMoney = BigDecimal.ZERO;
			BigDecimal totalCost = BigDecimal.ZERO;

			// id生成参数
			String dtlIdPrefix;
			// Detail ids share the first part of a new UUID (its last three characters removed)
			// and end in a counter that starts at 100. The counter is pre-incremented from 99, so
			// ids keep the same length for the first 900 lines (100 to 999).
			int dtlIdSuffix = 99;
			{
				String tmpId = UUIDUtils.generate();
				dtlIdPrefix = tmpId.substring(0, tmpId.length() - 3);// 生成dtlId用的参数
			}

			// 各种状态标识字段的判断标志
			boolean containsEditedPrice = false;
			boolean containsPriceOutOfRange = false;
			boolean containsGift = false;

			for (OrderDtl dtl : orderDtls) {
				dtl.setId(dtlIdPrefix + (++dtlIdSuffix));
				dtl.setIsDeleted(false);
				dtl.setCreateDateAndEditDate(now);
				dtl.setCreatorAndEditor(order.getCreator());
				dtl.setEnterprise(order.getEnterprise());
				dtl.setOrder(orderId);
				// Lines of a return order are marked not to reduce stock; all other lines reduce
				// it.
				dtl.setReduceStock(!order.getIsReturn());

				// 金额
				BigDecimal money = BigDecimal.ZERO;
				// Gift lines always get zero money. Other lines get sale price times sale
				// quantity, and the discount rate is applied only when it is set and differs from
				// 100.
				if (BooleanUtils.isNotTrue(dtl.getIsGift())) {
					money = dtl.getSalePrice().multiply(dtl.getSaleQty());

					BigDecimal discountRate = dtl.getDiscountRate();
					if (null != discountRate
							&& CommonAttributes.ONE_HUNDRED
									.compareTo(discountRate) != 0) {
						// Dividing by 100 always ends in a finite decimal, so this exact divide
						// cannot fail. For example, 3 × 12.50 = 37.50, and with rate 80 the result
						// is 37.50 × 80 / 100 = 30.00.
						money = money.multiply(discountRate).divide(
								CommonAttributes.ONE_HUNDRED);
					}
				}

				dtl.setMoney(money);

				// 可能为空字符串，处理下
				dtl.setPackagePromotion(TypeUtils.toNullIfEmpty(dtl.getPackagePromotion()));
				dtl.setReturnReason(TypeUtils.toNullIfEmpty(dtl.getReturnReason()));
				dtl.setProductionDate(TypeUtils.toNullIfEmpty(dtl.getProductionDate()));
				dtl.setGiftType(TypeUtils.toNullIfEmpty(dtl.getGiftType()));
				dtl.setRemark(TypeUtils.toNullIfEmpty(dtl.getRemark()));

				// 如果启用审核和发货功能，则在保存时填入成本价,如果是车销直销的单子直接填入成本价
				// 计算单据详单的成本单价
				Setting autoapproveOrderSetting = getSettingDao().find(
						Setting.Code.autoapproveOrder);
				Setting autoDeliverOrderSetting = getSettingDao().find(
						Setting.Code.autoDeliverOrder);
				// The empty branch keeps whatever cost price the line already had. Expanded
				// package lines have none. Cost is looked up when the order is a truck sale, or
				// when both the autoapprove and autoDeliver settings exist and are true. Both
				// settings are read again for every line.
				if (!BooleanUtils.isTrue(order.getIsTruckSale())
						&& (autoapproveOrderSetting == null
								|| !autoapproveOrderSetting.getBooleanValue(false) || autoDeliverOrderSetting == null
								|| !autoDeliverOrderSetting.getBooleanValue(false))) {
				} else {
					Goods goods = getGoodsDao().find(dtl.getGoods());
					BigDecimal costPrice = goods.getCostPrice() != null ? goods.getCostPrice() : BigDecimal.ZERO;

					// For bulkSales and threeUnitSales goods, the goods cost is divided by luQty
					// (1 when unset) to get a base-unit cost, to 6 places. For example, 24 with
					// luQty 12 gives 2.000000. The goods must exist and have a sale mode.
					if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales) || 
							goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {

						costPrice = costPrice.divide(
								(goods.getLuQty() != null ? goods.getLuQty()
										: BigDecimal.ONE),
										6,
										RoundingMode.HALF_UP);
					}
					dtl.setCostPrice(costPrice);
				}

				// This must run after money is set. The base-unit price it derives in the
				// multi-unit branches is money divided by base quantity.
				convertToShipUnit(dtl);

				// 总数量
				totalQty = totalQty.add(dtl.getSaleQty());
				// 总金额
				totalMoney = totalMoney.add(dtl.getMoney());
				// 总成本
				if (dtl.getCostPrice() != null) {
					// totalQty adds sale-unit quantities, while total cost multiplies the cost by
					// the base-unit qty set by convertToShipUnit. Lines without a cost price are
					// left out of the total cost.
					totalCost = totalCost.add(dtl.getCostPrice().multiply(dtl.getQty()));
				}
				// 是否修改售价
				if (!containsEditedPrice && (BooleanUtils.isTrue(dtl.getIsGift()) || dtl.getOriginalSalePrice() == null || dtl.getOriginalSalePrice().compareTo(dtl.getSalePrice()) == 0)) {
					// Once a line sets this flag, it stays true. It becomes true for any non-gift
					// line whose original price is known and differs from its sale price.
					containsEditedPrice = false;
				} else {
					containsEditedPrice = true;
				}
				// 是否超出售价区间
				if (containsPriceOutOfRange
						|| (dtl.getMinSalePrice() != null && dtl.getSalePrice()
								.compareTo(dtl.getMinSalePrice()) < 0)
						|| (dtl.getMaxSalePrice() != null && dtl.getSalePrice()
								.compareTo(dtl.getMaxSalePrice()) > 0)) {
					// This flag also stays true once set. It is true for any line whose sale price
					// is below its minimum or above its maximum; a null bound is not checked.
					containsPriceOutOfRange = true;
				} else {
					containsPriceOutOfRange = false;
				}
				// 是否包含赠品
				if (containsGift || BooleanUtils.isTrue(dtl.getIsGift())) {
					// This flag stays true once any gift line has been seen.
					containsGift = true;
				} else {
					containsGift = false;
				}

				// Ship unit and ship quantity are written from the sale unit and sale quantity.
				// The base-unit values go into unit, qty and price. A null discount rate is stored
				// as 100, and the other optional numbers are stored as NULL when unset.
				String sql = "insert into biz_temporary_order_dtl ( id, is_deleted, create_date, edit_date, creator, editor, enterprise, `order`, goods, reduce_stock, is_gift, sale_unit, ship_unit, sale_qty, ship_qty, sale_price, price_source, qty, unit, discount_rate, money, original_sale_price, min_sale_price, max_sale_price, price, cost_price, delivery_warehouse, package_promotion, package_qty, package_sale_price, return_reason, production_date, gift_type, remark ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
				Object[] objects = new Object[] {
						dtl.getId(),
						TypeUtils.toInteger(dtl.getIsDeleted()),
						TypeUtils.toLong(now),
						TypeUtils.toLong(now),
						dtl.getCreator(),
						dtl.getEditor(),
						dtl.getEnterprise(),
						dtl.getOrder(),
						dtl.getGoods(),
						TypeUtils.toInteger(dtl.getReduceStock()),
						TypeUtils.toInteger(dtl.getIsGift()),
						dtl.getSaleUnit(),
						dtl.getSaleUnit(),
						TypeUtils.toDouble(dtl.getSaleQty()),
						TypeUtils.toDouble(dtl.getSaleQty()),
						TypeUtils.toDouble(dtl.getSalePrice()),
						TypeUtils.toString(dtl.getPriceSource()),
						TypeUtils.toDouble(dtl.getQty()),
						dtl.getUnit(),
						dtl.getDiscountRate() == null ? CommonAttributes.ONE_HUNDRED
								: dtl.getDiscountRate(),
						TypeUtils.toDouble(dtl.getMoney()),
						TypeUtils.toDouble(dtl.getOriginalSalePrice(), null),
						TypeUtils.toDouble(dtl.getMinSalePrice(), null),
						TypeUtils.toDouble(dtl.getMaxSalePrice(), null),
						TypeUtils.toDouble(dtl.getPrice(), null),
						TypeUtils.toDouble(dtl.getCostPrice(), null),
						order.getDeliveryWarehouse(),
						dtl.getPackagePromotion(),
						TypeUtils.toDouble(dtl.getPackageQty(), null),
						TypeUtils.toDouble(dtl.getPackageSalePrice(), null), 
						dtl.getReturnReason(), 
						dtl.getProductionDate(),
						dtl.getGiftType(), 
						dtl.getRemark() };

				if (db instanceof SQLiteDatabase) {
					NBSSQLiteInstrumentation.execSQL(db,
							sql, objects);
				} else {
					db.execSQL(sql, objects);
				}
			}
			// 修改后的总数量
			checkInRange(totalQty, "Total qty is out of range.");
			// 修改后的总金额
			checkInRange(totalMoney, "Total money is out of range.");
			// 修改后的总成本
			checkInRange(totalCost, "Total cost is out of range.");

			order.setTotalQty(totalQty);
			order.setTotalMoney(totalMoney);
			order.setTotalCost(totalCost);
			order.setIsUpdatedSalePrice(containsEditedPrice);
			order.setIsOutOfSalePriceRange(containsPriceOutOfRange);
			order.setHasGift(containsGift);

			// The edit date column is written from the create date, and the totals are the values
			// summed in the loop above.
			String sql = "insert into biz_temporary_order ( id, is_deleted, create_date, edit_date, creator, editor, enterprise, customer, code, order_date, settle_date, out_date, type, is_return, is_allowances, is_cancelled, status, total_qty, total_money, total_cost, receivable_money, receipt_money, is_updated_sale_price, is_out_of_sale_price_range, has_gift, is_truck_sale, operator, operator_name, settle_type, settlement, prints, receipt, source_order, delivery_warehouse, signature_image, signature_image_url, preferential, pre_receipt_money, discount_money, remark ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			Object[] objects = new Object[] {
					orderId,
					TypeUtils.toInteger(order.getIsDeleted()),
					TypeUtils.toLong(order.getCreateDate()),
					TypeUtils.toLong(order.getCreateDate()),
					order.getCreator(),
					order.getEditor(),
					order.getEnterprise(),
					order.getCustomer(),
					order.getCode(),
					TypeUtils.toLong(order.getOrderDate()),
					TypeUtils.toLong(order.getSettleDate()),
					TypeUtils.toLong(order.getOutDate()),
					TypeUtils.toString(order.getType()),
					TypeUtils.toInteger(order.getIsReturn()),
					TypeUtils.toInteger(order.getIsAllowances()),
					TypeUtils.toInteger(order.getIsCancelled()),
					TypeUtils.toString(order.getStatus()),
					TypeUtils.toDouble(totalQty),
					TypeUtils.toDouble(totalMoney),
					TypeUtils.toDouble(totalCost),
					TypeUtils.toDouble(order.getReceivableMoney()),
					TypeUtils.toDouble(order.getReceiptMoney()),
					TypeUtils.toInteger(order.getIsUpdatedSalePrice()),
					TypeUtils.toInteger(order.getIsOutOfSalePriceRange()),
					TypeUtils.toInteger(order.getHasGift()),
					TypeUtils.toInteger(order.getIsTruckSale()),
					order.getOperator(), 
					order.getOperatorName(), 
					TypeUtils.toString(order.getSettleType()),
					order.getSettlement(),
					order.getPrints(),
					order.getReceipt(),
					order.getSourceOrder(),
					order.getDeliveryWarehouse(), 
					order.getSignatureImage(), 
					order.getSignatureImageUrl(),
					order.getPreferential(),
					order.getPreReceiptMoney(),
					order.getDiscountMoney(), 
					order.getRemark() };

			if (db instanceof SQLiteDatabase) {
				NBSSQLiteInstrumentation.execSQL(db,
						sql, objects);
			} else {
				db.execSQL(sql, objects);
			}

			// This is reached only after every insert has run. An exception skips it, so the
			// transaction that ends in finally is not committed.
			db.setTransactionSuccessful();

		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			endTransaction(db);
		}
	}

	/**
	 * Deletes the header row and all of its detail rows, physically rather than through the
	 * is_deleted flag, in one transaction. An id with no rows deletes nothing and raises no error.
	 */
	public void delete(String orderId) throws DbException {
		checkNotEmpty(orderId, "ID is empty.");

		SQLiteDatabase db = null;
		try {
			db = getDb();
			db.beginTransaction();

			String sql = "delete from biz_temporary_order where id = ?";

			if (db instanceof SQLiteDatabase) {
				NBSSQLiteInstrumentation.execSQL(db,
						sql, new Object[] { orderId });
			} else {
				db.execSQL(sql, new Object[] { orderId });
			}

			sql = "delete from biz_temporary_order_dtl where `order` = ? ";

			if (db instanceof SQLiteDatabase) {
				NBSSQLiteInstrumentation.execSQL(db,
						sql, new Object[] { orderId });
			} else {
				db.execSQL(sql, new Object[] { orderId });
			}

			// Both deletes are committed together, or neither is when an exception leaves this
			// line unreached.
			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			endTransaction(db);
		}
	}

	/**
	 * 获取CustomerDao对象
	 */
	private CustomerDao getCustomerDao() {
		// The helper DAO is created through DaoUtils with this DAO's context on the first call,
		// then reused for the life of this instance. The other three getters below follow the same
		// pattern.
		if (null == customerDao) {
			customerDao = DaoUtils.getInstance(context, CustomerDao.class);
		}
		return customerDao;
	}

	/**
	 * 获取GoodsDao对象
	 */
	private GoodsDao getGoodsDao() {
		if (null == goodsDao) {
			goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
		}
		return goodsDao;
	}

	/**
	 * 获取SettingDao对象
	 */
	private SettingDao getSettingDao() {
		if (null == settingDao) {
			settingDao = DaoUtils.getInstance(context, SettingDao.class);
		}
		return settingDao;
	}

	/**
	 * 获取PackagePromotionDao对象
	 */
	private PackagePromotionDao getPackagePromotionDao() {
		if (null == packagePromotionDao) {
			packagePromotionDao = DaoUtils.getInstance(context, PackagePromotionDao.class);
		}
		return packagePromotionDao;
	}

	/**
	 * 按销售单位换算出基本单位的数量和单价
	 */
	private void convertToShipUnit(OrderDtl orderDtl) throws DbException {
		// 获取商品数据
		GoodsVo goods = getGoodsDao().find(orderDtl.getGoods());

		goods.getEnableMultiUnit();
		// 销售方式
		Goods.SaleMode saleMode = goods.getSaleMode();

		// 记录下该明细的销售单位和数量
		String saleUnit = orderDtl.getSaleUnit();
		// The detail's sale unit is compared with the goods' large and middle units to decide
		// whether the quantity must be restated in the base unit.
		BigDecimal saleQty = orderDtl.getSaleQty();

		String baseUnit = goods.getUnit();
		String midUnit = goods.getMidUnit();
		String luUnit = goods.getLuUnit();

		BigDecimal midQty = goods.getMidQty();
		// A null luQty counts as 1, so a large-unit sale without a factor keeps its quantity. No
		// default exists for midQty, so the middle-unit branch requires it to be set.
		BigDecimal luQty = goods.getLuQty() != null ? goods.getLuQty() : BigDecimal.ONE;

		// Sold in the large unit: qty and price are restated in the base unit. For bulkSales and
		// threeUnitSales this uses luQty, which defaults to 1 when it is not set.
		if ((saleMode.equals(Goods.SaleMode.bulkSales) || saleMode
				.equals(Goods.SaleMode.threeUnitSales)) && luUnit != null
				&& StringUtils.equals(luUnit, saleUnit)) {
			orderDtl.setUnit(baseUnit);

			// Base quantity is the sale quantity times the large-unit factor, rounded half up to
			// two decimals.
			orderDtl.setQty(saleQty.multiply(luQty).setScale(2, BigDecimal.ROUND_HALF_UP));

			// The base-unit price is taken from the line money instead of the sale price, to 10
			// places, rounded half down. For example, 2 cases with luQty 12 and money 48 give qty
			// 24.00 and price 2. A gift line has zero money and so gets a zero price.
			BigDecimal price = orderDtl.getMoney().divide(orderDtl.getQty(),
					10, RoundingMode.HALF_DOWN);
			BigDecimal discountRate = orderDtl.getDiscountRate();
			// The discount is undone, so the stored price is the undiscounted base price. For
			// example, money 38.40 for 24 units gives 1.6, and at rate 80 this becomes 1.6 / 80 ×
			// 100 = 2.
			if (null != discountRate
					&& CommonAttributes.ONE_HUNDRED.compareTo(discountRate) != 0) {
				price = price.divide(orderDtl.getDiscountRate(), 10,
						RoundingMode.HALF_DOWN).multiply(
						CommonAttributes.ONE_HUNDRED);
			}

			orderDtl.setPrice(price);

		} else if (saleMode.equals(Goods.SaleMode.threeUnitSales)
				&& midUnit != null && midQty != null
				&& StringUtils.equals(midUnit, saleUnit)) {
			// Middle-unit sale, for threeUnitSales goods only: the quantity and price are restated
			// the same way, using midQty as the factor.
			orderDtl.setUnit(baseUnit);

			// Same scale-2 rule as the large-unit branch, rounded half up.
			orderDtl.setQty(saleQty.multiply(midQty).setScale(2, BigDecimal.ROUND_HALF_UP));
			BigDecimal price = orderDtl.getMoney().divide(orderDtl.getQty(),
					10, RoundingMode.HALF_DOWN);
			BigDecimal discountRate = orderDtl.getDiscountRate();
			if (null != discountRate
					&& CommonAttributes.ONE_HUNDRED.compareTo(discountRate) != 0) {
				price = price.divide(orderDtl.getDiscountRate(), 10,
						RoundingMode.HALF_DOWN).multiply(
						CommonAttributes.ONE_HUNDRED);
			}

			orderDtl.setPrice(price);

		} else {
			// In every other case (base-unit sales, single-unit modes, or units that don't match),
			// the sale unit, quantity and sale price are copied unchanged. Here gift lines keep
			// their sale price.
			orderDtl.setUnit(saleUnit);

			orderDtl.setQty(saleQty);

			orderDtl.setPrice(orderDtl.getSalePrice());
		}
	}

}
