/*
 * Manages customer records across a local SQLite store and a remote server. Most reads run raw SQL
 * against bas_customer and copy cursor columns by name onto Customer or CustomerVo objects. Some
 * reads instead send a synchronous HTTP GET and parse the JSON content of the returned Message
 * when a server flag is set. save and update first ask the server for a similar-name check, then
 * build SyncRecord rows, push them with CoreSynchronizer.sync, and apply the same SyncTable
 * locally. Helper DAOs and the customer synchronizer are created lazily and cached in fields.
 * Every cursor is closed in a finally block, and RuntimeExceptions from the database are rethrown
 * as DbException.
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
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.Route;
import ue.core.bas.entity.Setting;
import ue.core.bas.entity.Settlement;
import ue.core.bas.vo.CustomerRouteVo;
import ue.core.bas.vo.CustomerSelectType;
import ue.core.bas.vo.CustomerVo;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.util.UUIDUtils;
import ue.core.common.vo.Message;
import ue.core.common.vo.SQLClause;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.synchronizer.CustomerSynchronizer;
import ue.core.sync.vo.AppSync;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;

/**
 * Customer data access object
 * 
 */
@NBSInstrumented
@SuppressWarnings({"rawtypes", "unchecked"})
public final class CustomerDao extends BaseDao {

	// The four filter-parameter names that getFieldFilterParameters recognises, one for each of
	// its case labels. Any other name yields an empty list there.
	public static final List<String> fieldFilterParameterNames = Arrays.asList("customer_category_name", "goods_price_category_name", "salesman", "route");

	// Cached collaborators. Each one is null until its private getter first creates it through
	// DaoUtils.getInstance, and is reused after that.
	private GoodsPriceDao goodsPriceDao;
	private EnterpriseUserDao enterpriseUserDao;
	private SettingDao settingDao;

	// Loaded on first use by getCustomerSynchronizer. update and updateCustomerSalesman use it to
	// fetch the stored SyncRecord of a customer before covering fields on it.
	private CustomerSynchronizer customerSynchronizer;

	// Loads one non-deleted customer with its settlement deadline and a resolved settle-customer
	// name, or returns null when no such row exists. The settle_customer_name expression uses the
	// customer's own name when settle_customer equals its id, as save and update set by default.
	// Otherwise it looks up the name of another non-deleted customer, which is null when none
	// matches.
	public CustomerVo find(String id) throws DbException {
		// Rejects an empty id before any query is built, so the single bind argument below always
		// has a value.
		checkNotEmpty(id, "ID is empty.");

		Cursor cursor = null;
		CustomerVo customerVo = null;
		try {
			cursor = getDb().rawQuery("select c.id, c.create_date, c.edit_date, c.code, c.name, c.status, c.category_name, c.goods_price_category_name, c.settle_type, c.route_code, c.route, c.settlement, s.deadline settlement_deadline, c.settle_customer, c.credit_limit, c.credit_days, " +
					"c.debt_bills, c.debt_money, c.receivable_money, c.pre_receipt_balance, c.trade_money_sum, c.discount_rate, c.is_truck_sale, c.last_trade_date, c.last_trade_money, c.last_receipt_date, c.last_visit_date, c.contact_person, c.mobile, c.phone, c.email, c.license, c.address, c.longitude, " +
					"c.dimension, c.delivery_warehouse, c.salesman, c.salesman_name, c.header_image_url, c.remark, ( case when c.id = c.settle_customer then c.name else ( select sc.name from bas_customer sc " +
					"where sc.id = c.settle_customer and sc.is_deleted = 0 limit 1 ) end ) settle_customer_name from bas_customer c left join bas_settlement s on c.settlement = s.id and s.is_deleted = 0 " +
					" where c.id = ? and c.is_deleted = 0 limit 1", new String[] { id });
			// The value object is created only when a row came back, so a missing or deleted id
			// leaves customerVo null for the caller.
			if ((cursor != null) && (cursor.getCount() > 0)) {
				customerVo = new CustomerVo();
				if (cursor.moveToNext()) {
					int columnCount = cursor.getColumnCount();
					// Columns are matched by name rather than position, so the order of the select
					// list does not matter. A selected column with no branch here is silently
					// ignored.
					for (int i = 0; i < columnCount; i++) {
						String column = cursor.getColumnName(i);
						if ("id".equals(column)) {
							customerVo.setId(cursor.getString(i));
						} else if ("create_date".equals(column)) {
							// Dates are stored as epoch-millisecond longs and turned back into
							// Date objects through TypeUtils.toDate.
							customerVo.setCreateDate(TypeUtils.toDate(cursor.getLong(i)));
						} else if ("edit_date".equals(column)) {
							customerVo.setEditDate(TypeUtils.toDate(cursor.getLong(i)));
						} else if ("code".equals(column)) {
							customerVo.setCode(cursor.getString(i));
						} else if ("name".equals(column)) {
							customerVo.setName(cursor.getString(i));
						} else if ("status".equals(column)) {
							customerVo.setStatus(TypeUtils.toEnum(cursor.getString(i), Customer.Status.class));
						} else if ("category_name".equals(column)) {
							customerVo.setCategoryName(cursor.getString(i));
						} else if ("goods_price_category_name".equals(column)) {
							customerVo.setGoodsPriceCategoryName(cursor.getString(i));
						} else if ("settle_type".equals(column)) {
							customerVo.setSettleType(TypeUtils.toEnum(cursor.getString(i), Customer.SettleType.class));
						} else if ("route_code".equals(column)) {
							customerVo.setRouteCode(cursor.getString(i));
						} else if ("route".equals(column)) {
							customerVo.setRoute(cursor.getString(i));
						} else if ("settlement".equals(column)) {
							customerVo.setSettlement(cursor.getString(i));
						} else if ("settlement_deadline".equals(column)) {
							customerVo.setSettlementDeadline(TypeUtils.toEnum(cursor.getString(i), Settlement.Deadline.class));
						} else if ("settle_customer".equals(column)) {
							customerVo.setSettleCustomer(cursor.getString(i));
						} else if ("credit_limit".equals(column)) {
							customerVo.setCreditLimit(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("credit_days".equals(column)) {
							customerVo.setCreditDays(cursor.getInt(i));
						} else if ("debt_bills".equals(column)) {
							customerVo.setDebtBills(cursor.getInt(i));
						} else if ("debt_money".equals(column)) {
							customerVo.setDebtMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("receivable_money".equals(column)) {
							customerVo.setReceivableMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("pre_receipt_balance".equals(column)) {
							// Only pre_receipt_balance is checked for SQL NULL, so a missing
							// balance stays unset on the object. The other money columns are
							// always read through getDouble.
							if (!cursor.isNull(i)) {
								customerVo.setPreReceiptBalance(TypeUtils.toBigDecimal(cursor.getDouble(i)));
							}
						} else if ("trade_money_sum".equals(column)) {
							customerVo.setTradeMoneySum(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("discount_rate".equals(column)) {
							customerVo.setDiscountRate(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("is_truck_sale".equals(column)) {
							customerVo.setIsTruckSale(TypeUtils.toBoolean(cursor.getInt(i)));
						} else if ("last_trade_date".equals(column)) {
							customerVo.setLastTradeDate(TypeUtils.toDate(cursor.getLong(i)));
						} else if ("last_trade_money".equals(column)) {
							customerVo.setLastTradeMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("last_receipt_date".equals(column)) {
							customerVo.setLastReceiptDate(TypeUtils.toDate(cursor.getLong(i)));
						} else if ("last_visit_date".equals(column)) {
							customerVo.setLastVisitDate(TypeUtils.toDate(cursor.getLong(i)));
						} else if ("contact_person".equals(column)) {
							customerVo.setContactPerson(cursor.getString(i));
						} else if ("mobile".equals(column)) {
							customerVo.setMobile(cursor.getString(i));
						} else if ("phone".equals(column)) {
							customerVo.setPhone(cursor.getString(i));
						} else if ("email".equals(column)) {
							customerVo.setEmail(cursor.getString(i));
						} else if ("license".equals(column)) {
							customerVo.setLicense(cursor.getString(i));
						} else if ("address".equals(column)) {
							customerVo.setAddress(cursor.getString(i));
						} else if ("longitude".equals(column)) {
							customerVo.setLongitude(cursor.getString(i));
						} else if ("dimension".equals(column)) {
							customerVo.setDimension(cursor.getString(i));
						} else if ("delivery_warehouse".equals(column)) {
							customerVo.setDeliveryWarehouse(cursor.getString(i));
						} else if ("salesman".equals(column)) {
							customerVo.setSalesman(cursor.getString(i));
						} else if ("salesman_name".equals(column)) {
							customerVo.setSalesmanName(cursor.getString(i));
						} else if ("header_image_url".equals(column)) {
							if (!cursor.isNull(i)) {
								// The stored image path is prefixed with Urls.SCHEME_AUTHORITY
								// before it is exposed. update compares an incoming URL against
								// this same prefixed form to decide whether the image changed.
								customerVo.setHeaderImageUrl(Urls.SCHEME_AUTHORITY + cursor.getString(i));
							}
						} else if ("remark".equals(column)) {
							customerVo.setRemark(cursor.getString(i));
						} else if ("settle_customer_name".equals(column)) {
							customerVo.setSettleCustomerName(cursor.getString(i));
						}
					}
				}
			}
		} catch (RuntimeException e) {
			// Database failures surface as the checked DbException; the cursor is still closed by
			// the finally block.
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
		return customerVo;
	}

	/**
	 * 根据名称以及负责人信息查询相似的收货单位
	 * 
	 * @param customerName 名称 
	 * @param descriptionString 负责人名称(用顿号分隔)
	 */
	public Message loadCustomerNameSame(String customerName, String[] descriptionString, String customerId) throws HttpException {
		// Asks the server whether a customer with a similar name and salesman already exists. save
		// passes a null customerId, and update passes the customer's own id.
		RequestParams requestParams = new RequestParams();
		StringBuffer salemanName = new StringBuffer();
		// Each salesman name is followed by a comma, so {"A", "B"} becomes "A,B,". A null or empty
		// array sends an empty string.
		if (ArrayUtils.isNotEmpty(descriptionString)) {
			for (String name : descriptionString) {
				salemanName.append(name);
				salemanName.append(",");
			}
		}
		requestParams.addQueryStringParameter("name", customerName);
		requestParams.addQueryStringParameter("customerId", customerId);
		requestParams.addQueryStringParameter("salemanName", salemanName.toString());
		// The call is synchronous. The caller inspects the returned Message status, and save and
		// update treat status 103 as a duplicate.
		return HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.LOAD_CUSTOMER_NAME_SAME_URL, "application/vnd.ykx.customer-v1+json", requestParams);
	}

	/**
	 * 改变状态
	 * 
	 * @param id 收货单位id
	 */
	public Message updateCustomerStatus(String id) throws HttpException {
		RequestParams requestParams = new RequestParams();
		// Every "%s" in the status URL is replaced with the id, and the id is also sent again as a
		// query parameter.
		String url = Urls.CUSTOMER_UPDATE_STATUS_URL.replace("%s", id);
		requestParams.addQueryStringParameter("id", id);
		return HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, url, "application/vnd.ykx.customer-v1+json", requestParams);
	}

	// Returns one page of customers for the given select type. For "all", the list comes from the
	// server when forceFromServer is true, and otherwise from the local table filtered by
	// salesman, negotiated prices and the supplied filters. For "customerVisit", it always comes
	// from the server. A select type matched by neither case leaves the result null.
	public List<Customer> findPage(Boolean forceFromServer, String loginUserId, CustomerSelectType selectType, boolean forceFromServerNegotiated, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders,
			Pageable pageable) throws DbException, HttpException {
		// Pinyin acronym filters are upper-cased in place before either path runs, which changes
		// the caller's FieldFilter objects. The value must be a String, or the cast fails.
		if (ArrayUtils.isNotEmpty(fieldFilters)) {
			for (FieldFilter fieldFilter : fieldFilters) {
				if ("pinyin_acronym".equals(fieldFilter.getField())) {
					fieldFilter.setValue(((String) fieldFilter.getValue()).toUpperCase());
				}
			}
		}
		List<Customer> customers = null;
		switch (selectType) {
		case all: {
			// forceFromServer is unboxed here, so it must not be null for the "all" select type.
			if (forceFromServer) {
				RequestParams requestParams = new RequestParams();
				if (StringUtils.isNotBlank(loginUserId)) {
					requestParams.addQueryStringParameter("salesmanId", loginUserId);
				}
				// The negotiated-price flag is always sent, as "true" or "false". Filters, orders
				// and paging are added only when present.
				requestParams.addQueryStringParameter("onlyGoodsNegotiatedPriceCustomer", forceFromServerNegotiated ? "true" : "false");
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
				Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.CUSTOMER_FIND_PAGE_URL, "application/vnd.ykx.customer-v1+json", requestParams);
				// The message content is parsed as a JSON array of Customer objects.
				customers = JSONUtils.parseArray(extractContent(message), Customer.class);
			} else {
				List<Object> parameters = new ArrayList<>();
				// The base query excludes deleted and disabled customers. Each later condition
				// starts with "and" so it can be appended directly.
				String customerSql = "select id, create_date, edit_date, name, status, category_name, `group`, salesman, salesman_name, goods_price_category_name, credit_limit, credit_days, debt_bills, debt_money, receivable_money, pre_receipt_balance, trade_money_sum, " +
						"discount_rate, is_truck_sale, last_trade_date, last_trade_money, last_receipt_date, last_visit_date, contact_person, mobile, license, address, longitude, dimension, delivery_warehouse, " +
						"header_image_url from bas_customer where is_deleted = 0 and status != 'disabled' ";
				if (forceFromServerNegotiated) {
					// Keeps only customers that have at least one non-deleted negotiated goods
					// price row. The group by makes each customer id appear once in the subquery.
					customerSql = customerSql + " and id in ( select customer from bas_goods_negotiated_price where is_deleted = 0 group by customer )";
				}
				if (StringUtils.isNotBlank(loginUserId)) {
					// A customer belongs to the login user when they are its salesman or are
					// linked through the enterprise-user relation table. This adds two
					// placeholders.
					customerSql = customerSql + " and ( salesman = ? or id in ( select customer from bas_enterprise_user_customer_relation where is_deleted = 0 and enterprise_user = ? )) ";
				}
				// SQLUtils builds the remaining filter conditions, order by and limit. These are
				// appended after the fixed conditions, together with their own bind parameters.
				SQLClause whereAndOrderAndLimitClause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, fieldFilters, fieldOrders, pageable);
				customerSql = customerSql + whereAndOrderAndLimitClause;
				// The login id is added twice, before the clause parameters, because its two
				// placeholders appear earlier in the SQL. For example, user "u1" plus one filter
				// value "x" gives the bind list ["u1", "u1", "x"].
				if (StringUtils.isNotBlank(loginUserId)) {
					parameters.add(loginUserId);
					parameters.add(loginUserId);
				}
				if (ArrayUtils.isNotEmpty(whereAndOrderAndLimitClause.getParameters())) {
					Collections.addAll(parameters, whereAndOrderAndLimitClause.getParameters());
				}

				Cursor customerCursor = null;
				try {
					// Every collected parameter must be a String, because List.toArray into a
					// String array throws ArrayStoreException otherwise. That RuntimeException is
					// then rethrown as DbException.
					customerCursor = getDb().rawQuery(customerSql, parameters.toArray(ArrayUtils.EMPTY_STRING_ARRAY));
					if ((customerCursor != null) && (customerCursor.getCount() > 0)) {
						// The list is sized to the row count up front. An empty result instead
						// returns the immutable Collections.emptyList, so callers must not add to
						// it.
						customers = new ArrayList<>(customerCursor.getCount());
						while (customerCursor.moveToNext()) {
							Customer customer = new Customer();
							int columnCount = customerCursor.getColumnCount();
							for (int i = 0; i < columnCount; i++) {
								String column = customerCursor.getColumnName(i);
								if ("id".equals(column)) {
									customer.setId(customerCursor.getString(i));
								} else if ("create_date".equals(column)) {
									customer.setCreateDate(TypeUtils.toDate(customerCursor.getLong(i)));
								} else if ("edit_date".equals(column)) {
									customer.setEditDate(TypeUtils.toDate(customerCursor.getLong(i)));
								} else if ("name".equals(column)) {
									customer.setName(customerCursor.getString(i));
								} else if ("status".equals(column)) {
									customer.setStatus(TypeUtils.toEnum(customerCursor.getString(i), Customer.Status.class));
								} else if ("category_name".equals(column)) {
									customer.setCategoryName(customerCursor.getString(i));
								} else if ("group".equals(column)) {
									// The column is selected as `group`, quoted because it is an
									// SQL keyword, but the cursor reports its name without the
									// backticks.
									customer.setGroup(customerCursor.getString(i));
								} else if ("salesman".equals(column)) {
									customer.setSalesman(customerCursor.getString(i));
								} else if ("salesman_name".equals(column)) {
									customer.setSalesmanName(customerCursor.getString(i));
								} else if ("goods_price_category_name".equals(column)) {
									customer.setGoodsPriceCategoryName(customerCursor.getString(i));
								} else if ("credit_limit".equals(column)) {
									customer.setCreditLimit(TypeUtils.toBigDecimal(customerCursor.getDouble(i)));
								} else if ("credit_days".equals(column)) {
									customer.setCreditDays(customerCursor.getInt(i));
									customer.setCreditDays(customerCursor.getInt(i));
								} else if ("debt_bills".equals(column)) {
									customer.setDebtBills(customerCursor.getInt(i));
								} else if ("debt_money".equals(column)) {
									customer.setDebtMoney(TypeUtils.toBigDecimal(customerCursor.getDouble(i)));
								} else if ("receivable_money".equals(column)) {
									customer.setReceivableMoney(TypeUtils.toBigDecimal(customerCursor.getDouble(i)));
								} else if ("pre_receipt_balance".equals(column)) {
									if (!customerCursor.isNull(i)) {
										customer.setPreReceiptBalance(TypeUtils.toBigDecimal(customerCursor.getDouble(i)));
									}
								} else if ("trade_money_sum".equals(column)) {
									customer.setTradeMoneySum(TypeUtils.toBigDecimal(customerCursor.getDouble(i)));
								} else if ("discount_rate".equals(column)) {
									customer.setDiscountRate(TypeUtils.toBigDecimal(customerCursor.getDouble(i)));
								} else if ("is_truck_sale".equals(column)) {
									customer.setIsTruckSale(TypeUtils.toBoolean(customerCursor.getInt(i)));
								} else if ("last_trade_date".equals(column)) {
									customer.setLastTradeDate(TypeUtils.toDate(customerCursor.getLong(i)));
								} else if ("last_trade_money".equals(column)) {
									customer.setLastTradeMoney(TypeUtils.toBigDecimal(customerCursor.getDouble(i)));
								} else if ("last_receipt_date".equals(column)) {
									customer.setLastReceiptDate(TypeUtils.toDate(customerCursor.getLong(i)));
								} else if ("last_visit_date".equals(column)) {
									customer.setLastVisitDate(TypeUtils.toDate(customerCursor.getLong(i)));
								} else if ("contact_person".equals(column)) {
									customer.setContactPerson(customerCursor.getString(i));
								} else if ("mobile".equals(column)) {
									customer.setMobile(customerCursor.getString(i));
								} else if ("license".equals(column)) {
									customer.setLicense(customerCursor.getString(i));
								} else if ("address".equals(column)) {
									customer.setAddress(customerCursor.getString(i));
								} else if ("longitude".equals(column)) {
									customer.setLongitude(customerCursor.getString(i));
								} else if ("dimension".equals(column)) {
									customer.setDimension(customerCursor.getString(i));
								} else if ("delivery_warehouse".equals(column)) {
									customer.setDeliveryWarehouse(customerCursor.getString(i));
								} else if ("header_image_url".equals(column)) {
									if (!customerCursor.isNull(i)) {
										// The stored image path gets the same
										// Urls.SCHEME_AUTHORITY prefix as in find.
										customer.setHeaderImageUrl(Urls.SCHEME_AUTHORITY + customerCursor.getString(i));
									}
								}
							}
							customers.add(customer);
						}
					} else {
						customers = Collections.emptyList();
					}
				} catch (RuntimeException e) {
					throw new DbException(e);
				} finally {
					closeCursor(customerCursor);
				}
			}
		}
			break;

		case customerVisit:
			// Visit-based paging always goes to the server through getList. It ignores
			// forceFromServer, loginUserId and the negotiated flag.
			customers = getList(Urls.CUSTOMER_FIND_PAGE_BY_VISIT_URL, "application/vnd.ykx.customer-v1+json", fieldFilters, fieldOrders, pageable, Customer.class);
			break;

		}

		return customers;
	}

	// Reads one page of local, non-deleted and non-disabled customers on a given route. It
	// optionally limits them to those the login user owns or is linked to. There is no server
	// path.
	public List<Customer> findPageByRoute(String route, String loginUserId, FieldOrder[] fieldOrders, Pageable pageable) throws DbException {
		List<Customer> customers;
		List<Object> parameters = new ArrayList<>();
		String customerSql = "select id, create_date, name, status, category_name, `group`, salesman, salesman_name, goods_price_category_name, route_code, route, credit_days, debt_bills, debt_money, " +
				"receivable_money, trade_money_sum, discount_rate, is_truck_sale, last_trade_date, contact_person, mobile, license, address, delivery_warehouse, header_image_url from bas_customer where is_deleted = 0 and status != 'disabled' ";
		if (StringUtils.isNotBlank(loginUserId)) {
			customerSql = customerSql + " and ( salesman = ? or id in ( select customer from bas_enterprise_user_customer_relation where is_deleted = 0 and enterprise_user = ? )) ";
		}
		// The route becomes an equality filter so SQLUtils can place it in the where clause with
		// its own bind parameter, after any caller-supplied ordering and paging.
		FieldFilter fieldFilter = FieldFilter.eq("route", route);
		SQLClause whereAndOrderAndLimitClause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, new FieldFilter[] { fieldFilter }, fieldOrders, pageable);
		customerSql = customerSql + whereAndOrderAndLimitClause;
		// The login id goes in twice, ahead of the route parameter, to match the order of
		// placeholders in the SQL.
		if (StringUtils.isNotBlank(loginUserId)) {
			parameters.add(loginUserId);
			parameters.add(loginUserId);
		}
		if (ArrayUtils.isNotEmpty(whereAndOrderAndLimitClause.getParameters())) {
			Collections.addAll(parameters, whereAndOrderAndLimitClause.getParameters());
		}

		Cursor customerCursor = null;
		try {
			customerCursor = getDb().rawQuery(customerSql, parameters.toArray(ArrayUtils.EMPTY_STRING_ARRAY));
			if ((customerCursor != null) && (customerCursor.getCount() > 0)) {
				customers = new ArrayList<>(customerCursor.getCount());
				while (customerCursor.moveToNext()) {
					Customer customer = new Customer();
					int columnCount = customerCursor.getColumnCount();
					for (int i = 0; i < columnCount; i++) {
						String column = customerCursor.getColumnName(i);
						if ("id".equals(column)) {
							customer.setId(customerCursor.getString(i));
						} else if ("create_date".equals(column)) {
							customer.setCreateDate(TypeUtils.toDate(customerCursor.getLong(i)));
						} else if ("name".equals(column)) {
							customer.setName(customerCursor.getString(i));
						} else if ("status".equals(column)) {
							customer.setStatus(TypeUtils.toEnum(customerCursor.getString(i), Customer.Status.class));
						} else if ("category_name".equals(column)) {
							customer.setCategoryName(customerCursor.getString(i));
						} else if ("group".equals(column)) {
							customer.setGroup(customerCursor.getString(i));
						} else if ("salesman".equals(column)) {
							customer.setSalesman(customerCursor.getString(i));
						} else if ("salesman_name".equals(column)) {
							customer.setSalesmanName(customerCursor.getString(i));
						} else if ("goods_price_category_name".equals(column)) {
							customer.setGoodsPriceCategoryName(customerCursor.getString(i));
						} else if ("route_code".equals(column)) {
							customer.setRouteCode(customerCursor.getString(i));
						} else if ("route".equals(column)) {
							customer.setRoute(customerCursor.getString(i));
						} else if ("credit_days".equals(column)) {
							customer.setCreditDays(customerCursor.getInt(i));
						} else if ("debt_bills".equals(column)) {
							customer.setDebtBills(customerCursor.getInt(i));
						} else if ("debt_money".equals(column)) {
							customer.setDebtMoney(TypeUtils.toBigDecimal(customerCursor.getDouble(i)));
						} else if ("receivable_money".equals(column)) {
							customer.setReceivableMoney(TypeUtils.toBigDecimal(customerCursor.getDouble(i)));
						} else if ("trade_money_sum".equals(column)) {
							customer.setTradeMoneySum(TypeUtils.toBigDecimal(customerCursor.getDouble(i)));
						} else if ("discount_rate".equals(column)) {
							customer.setDiscountRate(TypeUtils.toBigDecimal(customerCursor.getDouble(i)));
						} else if ("is_truck_sale".equals(column)) {
							customer.setIsTruckSale(TypeUtils.toBoolean(customerCursor.getInt(i)));
						} else if ("last_trade_date".equals(column)) {
							customer.setLastTradeDate(TypeUtils.toDate(customerCursor.getLong(i)));
						} else if ("contact_person".equals(column)) {
							customer.setContactPerson(customerCursor.getString(i));
						} else if ("mobile".equals(column)) {
							customer.setMobile(customerCursor.getString(i));
						} else if ("license".equals(column)) {
							customer.setLicense(customerCursor.getString(i));
						} else if ("address".equals(column)) {
							customer.setAddress(customerCursor.getString(i));
						} else if ("delivery_warehouse".equals(column)) {
							customer.setDeliveryWarehouse(customerCursor.getString(i));
						} else if ("header_image_url".equals(column)) {
							if (!customerCursor.isNull(i)) {
								customer.setHeaderImageUrl(Urls.SCHEME_AUTHORITY + customerCursor.getString(i));
							}
						}
					}
					customers.add(customer);
				}
			} else {
				customers = Collections.emptyList();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(customerCursor);
		}
		return customers;
	}

	// Builds one filter option per enabled, non-deleted customer, sorted by name with localized
	// collation. Each option shows the customer name, and its filter matches the "customer" field
	// against the customer id, passing filterFieldName through to FieldFilter.eq.
	public List<FieldFilterParameter> findCustomerFieldFilterParameters(String fieldFilterParameterName, String filterFieldName) throws DbException {
		List<FieldFilterParameter> fieldFilterParameters;
		Cursor customerCursor = null;
		try {
			// Only id and name are selected, so the loop reads them by fixed position 0 and 1.
			customerCursor = getDb().rawQuery("select id, name from bas_customer where is_deleted = 0 and status != 'disabled' order by name collate localized", null);
			if ((customerCursor != null) && (customerCursor.getCount() > 0)) {
				fieldFilterParameters = new ArrayList<>(customerCursor.getCount());
				while (customerCursor.moveToNext()) {
					String customerId = customerCursor.getString(0);
					String customerName = customerCursor.getString(1);
					fieldFilterParameters.add(new FieldFilterParameter(fieldFilterParameterName, null, customerName, FieldFilter.eq("customer", customerId, filterFieldName)));
				}
			} else {
				fieldFilterParameters = Collections.emptyList();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(customerCursor);
		}
		return fieldFilterParameters;
	}

	// Returns the names of all non-deleted customer categories in database order.
	// getFieldFilterParameters turns each name into a category filter option.
	public List<String> findCustomerCategoryList() throws DbException {
		List<String> customerCategoryList;
		Cursor customerCategoryCursor = null;
		try {
			customerCategoryCursor = NBSSQLiteInstrumentation.rawQuery(getDb(), "select name from bas_customer_category where is_deleted = 0 ", null);
			if ((customerCategoryCursor != null) && (customerCategoryCursor.getCount() > 0)) {
				customerCategoryList = new ArrayList<>(customerCategoryCursor.getCount());
				while (customerCategoryCursor.moveToNext()) {
					customerCategoryList.add(customerCategoryCursor.getString(0));
				}
			} else {
				customerCategoryList = Collections.emptyList();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(customerCategoryCursor);
		}
		return customerCategoryList;
	}

	// Returns routes either from the server page endpoint or from the local customer table. A null
	// or false forceFromServerRoute means the local path is used.
	public List<Route> findCustomerRouteList(Boolean forceFromServerRoute, String enterpriseId, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
		if ((forceFromServerRoute != null) && forceFromServerRoute) {
			RequestParams requestParams = new RequestParams();
			if (StringUtils.isNotBlank(enterpriseId)) {
				// On the server path, enterpriseId is sent as "parentId" and this call uses the v2
				// media type.
				requestParams.addQueryStringParameter("parentId", enterpriseId);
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
			Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.ROUTE_FIND_PAGE_URL, "application/vnd.ykx.customer-v2+json", requestParams);
			return JSONUtils.parseArray(extractContent(message), Route.class);
		} else {
			List<Route> routeList;
			Cursor routeCursor = null;
			try {
				// The local path derives routes from customers: each distinct non-null route name
				// of a non-deleted customer, including disabled ones. Only the name is filled on
				// each Route.
				routeCursor = NBSSQLiteInstrumentation.rawQuery(getDb(), "select distinct c.route from bas_customer c where c.is_deleted = 0 and c.route is not null ", null);
				if ((routeCursor != null) && (routeCursor.getCount() > 0)) {
					routeList = new ArrayList<>(routeCursor.getCount());
					while (routeCursor.moveToNext()) {
						Route route = new Route();
						route.setName(routeCursor.getString(0));
						routeList.add(route);
					}
				} else {
					routeList = Collections.emptyList();
				}
			} catch (RuntimeException e) {
				throw new DbException(e);
			} finally {
				closeCursor(routeCursor);
			}
			return routeList;
		}
	}

	// Returns routes with the number of customers on each. It reads them from the server or counts
	// them locally. Here enterpriseId is treated as a salesman id in both paths.
	public List<CustomerRouteVo> findCustomerRouteAndQuantityList(Boolean forceFromServerRoute, String enterpriseId) throws DbException, HttpException {
		List<CustomerRouteVo> routeList;
		if ((forceFromServerRoute != null) && forceFromServerRoute) {
			RequestParams requestParams = new RequestParams();
			if (StringUtils.isNotBlank(enterpriseId)) {
				requestParams.addQueryStringParameter("salesmanId", enterpriseId);
			}
			// Asks the same route endpoint as findCustomerRouteList, with isByCustomer=true, and
			// parses the result as CustomerRouteVo rather than Route.
			requestParams.addQueryStringParameter("isByCustomer", "true");
			Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.ROUTE_FIND_PAGE_URL, "application/vnd.ykx.customer-v2+json", requestParams);
			return JSONUtils.parseArray(extractContent(message), CustomerRouteVo.class);
		} else {
			// The salesman condition and its two placeholders are included only when enterpriseId
			// is not blank. The rawQuery branch below must use the same test so the placeholder
			// count matches the bind arguments.
			String sql = "select c.route, count(c.id) as customer_num from bas_customer c where c.is_deleted = 0 and c.status != 'disabled' " + (StringUtils.isNotBlank(enterpriseId) ? " and ( salesman = ? or id in ( select customer from bas_enterprise_user_customer_relation where is_deleted = 0 and enterprise_user = ? )) " : " ") + " and c.route is not null group by c.route ";
			Cursor routeCursor = null;
			try {
				// With no enterpriseId the SQL has no placeholders, so null arguments are passed.
				// Otherwise the id fills both salesman placeholders.
				if (StringUtils.isBlank(enterpriseId)) {
					routeCursor = NBSSQLiteInstrumentation.rawQuery(getDb(), sql, null);
				} else {
					routeCursor = NBSSQLiteInstrumentation.rawQuery(getDb(), sql, new String[] { enterpriseId, enterpriseId });
				}
				if ((routeCursor != null) && (routeCursor.getCount() > 0)) {
					routeList = new ArrayList<>(routeCursor.getCount());
					while (routeCursor.moveToNext()) {
						CustomerRouteVo customerRouteVo = new CustomerRouteVo();
						customerRouteVo.setName(routeCursor.getString(0));
						// customer_num is the per-route count. For example, three enabled
						// customers on route "North" give one entry with name "North" and
						// customerNum 3.
						customerRouteVo.setCustomerNum(routeCursor.getInt(1));
						routeList.add(customerRouteVo);
					}
				} else {
					routeList = Collections.emptyList();
				}
			} catch (RuntimeException e) {
				throw new DbException(e);
			} finally {
				closeCursor(routeCursor);
			}
			return routeList;
		}
	}

	// Returns the settle type of an enabled, non-deleted customer. It returns null when the id
	// matches no such row, including when the customer is disabled.
	public Customer.SettleType findSettleType(String customerId) throws DbException {
		Customer.SettleType settleType = null;
		Cursor settleTypeCursor = null;
		try {
			settleTypeCursor = NBSSQLiteInstrumentation.rawQuery(getDb(), "select settle_type from bas_customer where id = ? and is_deleted = 0 and status != 'disabled' limit 1",
					new String[] { customerId });
			if ((settleTypeCursor != null) && (settleTypeCursor.getCount() > 0)) {
				if (settleTypeCursor.moveToNext()) {
					settleType = TypeUtils.toEnum(settleTypeCursor.getString(0), Customer.SettleType.class);
				}
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(settleTypeCursor);
		}
		return settleType;
	}

	// Unlike findSettleType, this query has no status condition, so a disabled customer's
	// settlement id is still returned.
	public String findSettlement(String customerId) throws DbException {
		String settlement = null;
		Cursor settlementCursor = null;
		try {
			settlementCursor = NBSSQLiteInstrumentation.rawQuery(getDb(), "select settlement from bas_customer where id = ? and is_deleted = 0 limit 1", new String[] { customerId });
			if ((settlementCursor != null) && (settlementCursor.getCount() > 0)) {
				if (settlementCursor.moveToNext()) {
					settlement = settlementCursor.getString(0);
				}
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(settlementCursor);
		}
		return settlement;
	}

	// Builds the selectable filter options for one of the names in fieldFilterParameterNames. The
	// name must not be null, because a String switch on null throws NullPointerException. An
	// unknown name falls through to the empty list at the end.
	public List<FieldFilterParameter> getFieldFilterParameters(String fieldFilterParameterName) throws DbException, HttpException {
		List<FieldFilterParameter> fieldFilterParameters = null;
		switch (fieldFilterParameterName) {
		case "customer_category_name": {
			List<String> customerCategoryNames = findCustomerCategoryList();
			if (CollectionUtils.isNotEmpty(customerCategoryNames)) {
				fieldFilterParameters = new ArrayList<>(customerCategoryNames.size());
				for (String customerCategoryName : customerCategoryNames) {
					// The option is named customer_category_name, but its filter matches the
					// category_name column.
					fieldFilterParameters.add(new FieldFilterParameter(fieldFilterParameterName, null, customerCategoryName, FieldFilter.eq("category_name", customerCategoryName, new String[] { null })));
				}
			}
		}
			break;

		case "goods_price_category_name": {
			List<String> goodsPriceCategoryNames = getGoodsPriceDao().findGoodsPriceCategoryList();
			// When there are no goods price categories this case returns an empty mutable list,
			// not the immutable empty list used by the other empty cases.
			if (CollectionUtils.isEmpty(goodsPriceCategoryNames)) {
				fieldFilterParameters = new ArrayList<>(1);
			} else {
				fieldFilterParameters = new ArrayList<>(goodsPriceCategoryNames.size() + 1);
				for (String goodsPriceCategoryName : goodsPriceCategoryNames) {
					fieldFilterParameters.add(new FieldFilterParameter(fieldFilterParameterName, null, goodsPriceCategoryName, FieldFilter.eq(fieldFilterParameterName, goodsPriceCategoryName, new String[] { null })));
				}
			}
		}
			break;

		case "salesman": {
			// Options come from the enterprise-user DAO using its incumbency filter and
			// name-ascending order. Each option shows the user's name and filters by the user's
			// id.
			List<EnterpriseUserVo> salesmanUsers = getEnterpriseUserDao().findPage(EnterpriseUserDao.incumbencyFilters, EnterpriseUserDao.nameAscOrders, null);
			if (CollectionUtils.isNotEmpty(salesmanUsers)) {
				fieldFilterParameters = new ArrayList<>(salesmanUsers.size());
				for (EnterpriseUserVo salesman : salesmanUsers) {
					fieldFilterParameters.add(new FieldFilterParameter(fieldFilterParameterName, null, salesman.getName(), FieldFilter.eq(fieldFilterParameterName, salesman.getId(), new String[] { null })));
				}
			}
		}
			break;

		case "route": {
			// Passing null for the server flag selects the local path of findCustomerRouteList, so
			// route options are the distinct route names found in local customers.
			List<Route> customerRouteList = findCustomerRouteList(null, null, null, null, null);
			if (CollectionUtils.isEmpty(customerRouteList)) {
				fieldFilterParameters = new ArrayList<>(1);
			} else {
				fieldFilterParameters = new ArrayList<>(customerRouteList.size() + 1);
				for (Route route : customerRouteList) {
					fieldFilterParameters.add(new FieldFilterParameter(fieldFilterParameterName, null, route.getName(), FieldFilter.eq(fieldFilterParameterName, route.getName(), new String[] { null })));
				}
			}
		}
			break;

		}
		// Category and salesman cases leave the list null when their source is empty, and so does
		// an unrecognized name. All of these become the immutable empty list here.
		if (fieldFilterParameters == null) {
			fieldFilterParameters = Collections.emptyList();
		}
		return fieldFilterParameters;
	}

	// Creates a new customer. It checks the name against the server, fills ids, audit fields,
	// status and default amounts, builds a bas_customer record and an optional bas_image record,
	// pushes both to the server, and then writes them into the local database.
	public void save(Customer customer) throws AlreadyExistsException, DbException, HttpException {
		checkNotNull(customer, "Customer is null.");

		Message message = null;
		// A null getSalesmanName is sent as no salesman. Split on the enumeration
		// comma always yields at least one element, so in practice this only checks that the name
		// is non-empty.
		if (StringUtils.isNotEmpty(customer.getName()) && (customer.getSalesmanName() == null || ArrayUtils.isNotEmpty(customer.getSalesmanName().split("、")))) {
			// The salesman names are split on the enumeration comma and sent as an array. A null
			// salesman name sends an empty salesman list to the server check.
			message = loadCustomerNameSame(customer.getName(), customer.getSalesmanName() == null ? null : customer.getSalesmanName().split("、"), null);
		}
		// Status 103 from the similar-name check aborts the save with the server's message
		// content. When the name is empty no check is made, message stays null and the save
		// proceeds.
		if (message != null && message.getStatus() == 103) {
			throw new AlreadyExistsException(message.getContent());
		}

		// One timestamp is used for both create and edit dates on the customer and on the image
		// record, so all these fields match.
		Date date = DateUtils.now();
		String customerId = UUIDUtils.generate();

		customer.setId(customerId);
		customer.setIsDeleted(false);
		customer.setCreateDateAndEditDate(date);
		customer.setCreatorAndEditor(PrincipalUtils.getName(context));
		customer.setEnterprise(PrincipalUtils.getEnterpriseId(context));

		// A customer without a settle customer settles for itself, which is the case find reports
		// by using the customer's own name as settle_customer_name.
		if (customer.getSettleCustomer() == null) {
			customer.setSettleCustomer(customerId);
		}

		// New customers start as "created" only when the createCustomerNeedApprove setting exists
		// and is true. A missing setting or a false value makes them "enabled" straight away.
		Setting createCustomerNeedApproveSetting = getSettingDao().find(Setting.Code.createCustomerNeedApprove);
		if ((createCustomerNeedApproveSetting == null) || !BooleanUtils.isTrue(createCustomerNeedApproveSetting.getBooleanValue(false))) {
			customer.setStatus(Customer.Status.enabled);
		} else {
			customer.setStatus(Customer.Status.created);
		}

		// Credit and balance figures are always reset to zero for a new customer, whatever the
		// caller set. The discount rate defaults to CommonAttributes.ONE_HUNDRED only when it was
		// not given.
		customer.setCreditLimit(BigDecimal.ZERO);
		customer.setCreditDays(0);
		customer.setDebtBills(0);
		customer.setDebtMoney(BigDecimal.ZERO);
		customer.setReceivableMoney(BigDecimal.ZERO);
		customer.setTradeMoneySum(BigDecimal.ZERO);
		customer.setDiscountRate(customer.getDiscountRate() == null ? CommonAttributes.ONE_HUNDRED : customer.getDiscountRate());
		customer.setAllowOrderOnline(false);

		// Optional text fields pass through TypeUtils.toNullIfEmpty before they are stored. The
		// header image URL result decides below whether an image record is created.
		customer.setContactPerson(TypeUtils.toNullIfEmpty(customer.getContactPerson()));
		customer.setRouteCode(TypeUtils.toNullIfEmpty(customer.getRouteCode()));
		customer.setRoute(TypeUtils.toNullIfEmpty(customer.getRoute()));
		customer.setMobile(TypeUtils.toNullIfEmpty(customer.getMobile()));
		customer.setPhone(TypeUtils.toNullIfEmpty(customer.getPhone()));
		customer.setEmail(TypeUtils.toNullIfEmpty(customer.getEmail()));
		customer.setLicense(TypeUtils.toNullIfEmpty(customer.getLicense()));
		customer.setAddress(TypeUtils.toNullIfEmpty(customer.getAddress()));
		customer.setLongitude(TypeUtils.toNullIfEmpty(customer.getLongitude()));
		customer.setDimension(TypeUtils.toNullIfEmpty(customer.getDimension()));
		customer.setHeaderImageUrl(TypeUtils.toNullIfEmpty(customer.getHeaderImageUrl()));
		customer.setRemark(TypeUtils.toNullIfEmpty(customer.getRemark()));

		// The record is pre-sized to the number of configured bas_customer fields, and its keys
		// are the table's column names.
		String[] customerFields = TableFieldConfiguration.getFields("bas_customer");
		SyncRecord customerRecord = new SyncRecord(customerFields.length);

		customerRecord.put("id", customerId);
		customerRecord.put("is_deleted", TypeUtils.toInteger(customer.getIsDeleted()));
		customerRecord.put("create_date", TypeUtils.toLong(date));
		customerRecord.put("edit_date", TypeUtils.toLong(date));
		customerRecord.put("creator", customer.getCreator());
		// On creation the editor is the same user as the creator.
		customerRecord.put("editor", customer.getCreator());
		customerRecord.put("version", CommonAttributes.INITIAL_VERSION);
		// is_pushed and the initial version are set as for any locally created sync row.
		customerRecord.put("is_pushed", CommonAttributes.TRUE);
		customerRecord.put("enterprise", customer.getEnterprise());
		customerRecord.put("code", customer.getCode());
		customerRecord.put("name", customer.getName());
		customerRecord.put("status", TypeUtils.toString(customer.getStatus()));
		customerRecord.put("category_name", customer.getCategoryName());
		customerRecord.put("goods_price_category_name", customer.getGoodsPriceCategoryName());
		customerRecord.put("route_code", customer.getRouteCode());
		customerRecord.put("route", customer.getRoute());
		customerRecord.put("settle_type", TypeUtils.toString(customer.getSettleType()));
		customerRecord.put("settlement", customer.getSettlement());
		customerRecord.put("settle_customer", customer.getSettleCustomer());
		customerRecord.put("credit_limit", customer.getCreditLimit());
		customerRecord.put("credit_days", customer.getCreditDays());
		customerRecord.put("debt_bills", customer.getDebtBills());
		customerRecord.put("debt_money", TypeUtils.toDouble(customer.getDebtMoney()));
		customerRecord.put("receivable_money", TypeUtils.toDouble(customer.getReceivableMoney()));
		customerRecord.put("trade_money_sum", TypeUtils.toDouble(customer.getTradeMoneySum()));
		customerRecord.put("discount_rate", TypeUtils.toDouble(customer.getDiscountRate()));
		customerRecord.put("allow_order_online", TypeUtils.toInteger(customer.getAllowOrderOnline()));
		customerRecord.put("is_truck_sale", TypeUtils.toInteger(customer.getIsTruckSale()));
		customerRecord.put("contact_person", customer.getContactPerson());
		customerRecord.put("mobile", customer.getMobile());
		customerRecord.put("phone", customer.getPhone());
		customerRecord.put("email", customer.getEmail());
		customerRecord.put("license", customer.getLicense());
		customerRecord.put("address", customer.getAddress());
		customerRecord.put("longitude", customer.getLongitude());
		customerRecord.put("dimension", customer.getDimension());
		customerRecord.put("delivery_warehouse", customer.getDeliveryWarehouse());
		customerRecord.put("salesman", customer.getSalesman());
		customerRecord.put("salesman_name", customer.getSalesmanName());
		customerRecord.put("header_image_url", customer.getHeaderImageUrl());
		customerRecord.put("remark", customer.getRemark());

		SyncRecord imageRecord = null;
		// An image row is added only when a header image URL remains after normalization. Its id
		// is stored in the customer's header_image column, and its biz_id points back to the
		// customer.
		if (customer.getHeaderImageUrl() != null) {
			String[] imageFields = TableFieldConfiguration.getFields("bas_image");
			imageRecord = new SyncRecord(imageFields.length);
			String imageId = UUIDUtils.generate();
			imageRecord.put("id", imageId);
			imageRecord.put("is_deleted", CommonAttributes.FALSE);
			imageRecord.put("create_date", TypeUtils.toLong(date));
			imageRecord.put("edit_date", TypeUtils.toLong(date));
			imageRecord.put("creator", customer.getEditor());
			imageRecord.put("editor", customer.getEditor());
			imageRecord.put("version", CommonAttributes.INITIAL_VERSION);
			imageRecord.put("is_pushed", CommonAttributes.TRUE);
			imageRecord.put("enterprise", customer.getEnterprise());
			// The image type marks the row as a customer image. The source_url is the URL exactly
			// as the caller supplied it.
			imageRecord.put("type", Image.Type.customer);
			imageRecord.put("biz_id", customer.getId());
			imageRecord.put("source_url", customer.getHeaderImageUrl());
			customerRecord.put("header_image", imageId);
		}

		// The table holds at most two entries: bas_customer and, when there is an image,
		// bas_image.
		SyncTable table = new SyncTable(2);
		table.put("bas_customer", Arrays.asList(customerRecord));
		Map imageFileFields = null;
		if (imageRecord != null) {
			table.put("bas_image", Arrays.asList(imageRecord));
			// Image file fields are looked up only when an image row exists. Otherwise null is
			// passed to sync.
			imageFileFields = TableFieldConfiguration.getImageFileFields("bas_customer", "bas_image");
		}

		AppSync appSync = new AppSync(table, null);
		// The server sync runs before the local write. If sync throws, the local database is not
		// changed by this method.
		CoreSynchronizer.sync(context, appSync, imageFileFields);
		CoreSynchronizer.updateLocalDbBySyncTable(context, table);
	}

	// Updates an existing customer. It loads its stored SyncRecord, covers the editable fields,
	// decides whether a new header image row is needed, handles coordinates specially, and then
	// syncs to the server and writes locally in the same order as save. Credit and balance figures
	// are not touched.
	public void update(Customer customer, Boolean clearCoordinates) throws AlreadyExistsException, DbException, HttpException {
		checkNotNull(customer, "Customer is null.");

		String customerId = customer.getId();
		checkNotEmpty(customerId, "Customer ID is empty.");

		Message message = null;
		if (StringUtils.isNotEmpty(customer.getName()) && (customer.getSalesmanName() == null || ArrayUtils.isNotEmpty(customer.getSalesmanName().split("、")))) {
			// Unlike save, the customer's own id is sent, so the server check can tell the
			// customer apart from others with a similar name.
			message = loadCustomerNameSame(customer.getName(), customer.getSalesmanName() == null ? null : customer.getSalesmanName().split("、"), customer.getId());
		}
		if (message != null && message.getStatus() == 103) {
			throw new AlreadyExistsException(message.getContent());
		}

		Date date = DateUtils.now();
		customer.setEditDate(date);
		customer.setEditor(PrincipalUtils.getName(context));

		// As in save, a missing settle customer defaults to the customer itself.
		if (customer.getSettleCustomer() == null) {
			customer.setSettleCustomer(customerId);
		}

		customer.setDiscountRate(customer.getDiscountRate() == null ? CommonAttributes.ONE_HUNDRED : customer.getDiscountRate());

		customer.setContactPerson(TypeUtils.toNullIfEmpty(customer.getContactPerson()));
		customer.setMobile(TypeUtils.toNullIfEmpty(customer.getMobile()));
		customer.setRouteCode(TypeUtils.toNullIfEmpty(customer.getRouteCode()));
		customer.setRoute(TypeUtils.toNullIfEmpty(customer.getRoute()));
		customer.setPhone(TypeUtils.toNullIfEmpty(customer.getPhone()));
		customer.setEmail(TypeUtils.toNullIfEmpty(customer.getEmail()));
		customer.setLicense(TypeUtils.toNullIfEmpty(customer.getLicense()));
		customer.setAddress(TypeUtils.toNullIfEmpty(customer.getAddress()));
		customer.setLongitude(TypeUtils.toNullIfEmpty(customer.getLongitude()));
		customer.setDimension(TypeUtils.toNullIfEmpty(customer.getDimension()));
		customer.setHeaderImageUrl(TypeUtils.toNullIfEmpty(customer.getHeaderImageUrl()));
		customer.setRemark(TypeUtils.toNullIfEmpty(customer.getRemark()));

		// The stored record is the base for the update. When no record exists, throwDbException is
		// called with a not-found message.
		SyncRecord customerRecord = getCustomerSynchronizer().find(customerId);
		if (customerRecord == null) {
			throwDbException("The updating customer does not exist.");
		}

		String imageUrlBefore = customerRecord.get("header_image_url") != null ? (String) customerRecord.get("header_image_url") : null;
		// A new image is needed only when the incoming URL is not blank and either there was no
		// previous image or the URL differs from Urls.SCHEME_AUTHORITY plus the stored path. For
		// example, stored "p/a.jpg" and incoming SCHEME_AUTHORITY + "p/a.jpg" gives false. A blank
		// incoming URL also gives false, leaving the stored image untouched.
		boolean flag = StringUtils.isNotBlank(customer.getHeaderImageUrl()) ? (StringUtils.isNotBlank(imageUrlBefore) ? !StringUtils.equals(customer.getHeaderImageUrl(), Urls.SCHEME_AUTHORITY + imageUrlBefore) : true) : false;

		// The value cover returns for edit_date is saved as previous_edit_date alongside the new
		// edit date.
		customerRecord.put("previous_edit_date", (Long) customerRecord.cover("edit_date", TypeUtils.toLong(date)));
		customerRecord.cover("editor", customer.getEditor());
		customerRecord.cover("is_pushed", CommonAttributes.TRUE);
		customerRecord.cover("code", customer.getCode());
		customerRecord.cover("name", customer.getName());
		customerRecord.cover("status", TypeUtils.toString(customer.getStatus()));
		customerRecord.cover("category_name", customer.getCategoryName());
		customerRecord.cover("goods_price_category_name", customer.getGoodsPriceCategoryName());
		customerRecord.cover("route_code", customer.getRouteCode());
		customerRecord.cover("route", customer.getRoute());

		customerRecord.cover("settle_type", TypeUtils.toString(customer.getSettleType()));
		customerRecord.cover("settlement", customer.getSettlement());
		customerRecord.cover("settle_customer", customer.getSettleCustomer());

		customerRecord.cover("contact_person", customer.getContactPerson());

		customerRecord.cover("discount_rate", TypeUtils.toDouble(customer.getDiscountRate()));

		customerRecord.cover("is_truck_sale", TypeUtils.toInteger(customer.getIsTruckSale()));

		customerRecord.cover("mobile", customer.getMobile());
		customerRecord.cover("phone", customer.getPhone());
		customerRecord.cover("email", customer.getEmail());
		customerRecord.cover("license", customer.getLicense());
		customerRecord.cover("address", customer.getAddress());
		customerRecord.cover("delivery_warehouse", customer.getDeliveryWarehouse());
		customerRecord.cover("salesman", customer.getSalesman());
		customerRecord.cover("salesman_name", customer.getSalesmanName());
		customerRecord.cover("remark", customer.getRemark());
		
		// The longitude and dimension stored before this update are read here, before anything
		// covers them.
		Object longitudeValue = customerRecord.get("longitude");
		String longitudeBefore = null;
		if (longitudeValue != null) {
			longitudeBefore = (String) longitudeValue;
		} 
		Object dimensionValue = customerRecord.get("dimension");
		String dimensionBefore = null;
		if (dimensionValue != null) {
			dimensionBefore = (String) dimensionValue;
		}
		// Incoming coordinates are written only when the record has neither longitude nor
		// dimension. Once either is set, ordinary updates leave both unchanged.
		if (longitudeBefore == null && dimensionBefore == null) {
			customerRecord.cover("longitude", customer.getLongitude());
			customerRecord.cover("dimension", customer.getDimension());
		}
		// Clearing runs after the copy above, so clearCoordinates=true always leaves both
		// coordinates null. The next update with coordinates can then write them again.
		if (BooleanUtils.isTrue(clearCoordinates)) {
			customerRecord.cover("longitude", null);
			customerRecord.cover("dimension", null);
		}

		SyncRecord imageRecord = null;
		if (flag) {
			if (customer.getHeaderImageUrl() != null) {
				imageRecord = new SyncRecord();
				String imageId = UUIDUtils.generate();
				imageRecord.put("id", imageId);
				imageRecord.put("is_deleted", CommonAttributes.FALSE);
				imageRecord.put("create_date", TypeUtils.toLong(date));
				imageRecord.put("edit_date", TypeUtils.toLong(date));
				imageRecord.put("creator", customer.getEditor());
				imageRecord.put("editor", customer.getEditor());
				imageRecord.put("version", CommonAttributes.INITIAL_VERSION);
				imageRecord.put("is_pushed", CommonAttributes.TRUE);
				imageRecord.put("enterprise", PrincipalUtils.getEnterpriseId(context));
				imageRecord.put("type", Image.Type.customer);
				imageRecord.put("biz_id", customer.getId());
				imageRecord.put("source_url", customer.getHeaderImageUrl());
				// The customer record is pointed at the new image id and at the incoming URL.
				customerRecord.cover("header_image", imageId);
				customerRecord.cover("header_image_url", customer.getHeaderImageUrl());
			} else {
				customerRecord.cover("header_image", null);
				customerRecord.cover("header_image_url", null);
			}
		}

		// As in save, the table holds the customer record and, only when a new image was built,
		// its bas_image row with the matching image file fields.
		SyncTable table = new SyncTable(2);
		table.put("bas_customer", Arrays.asList(customerRecord));
		Map imageFileFields = null;
		if (imageRecord != null) {
			table.put("bas_image", Arrays.asList(imageRecord));
			imageFileFields = TableFieldConfiguration.getImageFileFields("bas_customer", "bas_image");
		}

		AppSync appSync = new AppSync(table, null);
		// Server sync comes first, so a failed sync leaves the local row as it was.
		CoreSynchronizer.sync(context, appSync, imageFileFields);
		CoreSynchronizer.updateLocalDbBySyncTable(context, table);
	}

	// Deletes a customer on the server through delete2. It then marks the local row as deleted by
	// setting is_deleted, edit date and editor, without removing the row.
	public void delete(String customerId) throws DbException, HttpException {
		checkNotEmpty(customerId, "ID is empty.");
		delete2(Urls.CUSTOMER_DELETE_URL, "application/vnd.ykx.customer-v1+json", customerId);
		// The bind arguments follow the placeholders in order: deleted flag, current time in
		// milliseconds, current user name, then the customer id.
		Object[] bindArgs = new Object[] { CommonAttributes.TRUE, DateUtils.nowMillis(), PrincipalUtils.getName(context), customerId };
		if (!((Object) this instanceof SQLiteDatabase)) {
			execSQL("update bas_customer set is_deleted = ?, edit_date = ?, editor = ? where id = ?", bindArgs);
		} else {
			NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) this, "update bas_customer set is_deleted = ?, edit_date = ?, editor = ? where id = ?", bindArgs);
		}
	}

	// Reassigns customers to a salesman in the local database only; no server sync is made. A null
	// list does nothing. Otherwise every customer currently assigned to this salesman loses the
	// assignment first, and then each listed customer is assigned to them. For example, if A and B
	// belonged to the salesman and the ids are [B, C], then A ends up unassigned and B and C are
	// assigned.
	public void updateCustomerSalesman(EnterpriseUser salesman, List<String> customerIds) throws DbException {
		checkNotNull(salesman, "EnterpriseUser is null.");
		if (customerIds != null) {
			// The salesman id is the last bind argument, matching the where clause that selects
			// the currently assigned customers.
			Object[] bindArgs = new Object[] { DateUtils.nowMillis(), PrincipalUtils.getName(context), salesman.getId() };
			if (!((Object) this instanceof SQLiteDatabase)) {
				execSQL("update bas_customer set edit_date = ?, editor = ?, salesman_name = null, salesman = null where salesman = ?", bindArgs);
			} else {
				NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) this, "update bas_customer set edit_date = ?, editor = ?, salesman_name = null, salesman = null where salesman = ?", bindArgs);
			}
			// An empty list stops after the clearing step, so it removes every assignment of this
			// salesman.
			if (customerIds.size() > 0) {
				List<SyncRecord> customerRecords = new ArrayList<>();
				for (String customerId : customerIds) {
					SyncRecord customerRecord = getCustomerSynchronizer().find(customerId);
					// An unknown id calls throwDbException. The bulk clear above has already run
					// by then.
					if (customerRecord == null) {
						throwDbException("The updating customer does not exist.");
					}

					// Each record gets its own current time, and the value cover returns for
					// edit_date is kept as previous_edit_date, as in update.
					customerRecord.put("previous_edit_date", (Long) customerRecord.cover("edit_date", TypeUtils.toLong(DateUtils.now())));
					customerRecord.cover("editor", PrincipalUtils.getName(context));
					customerRecord.cover("is_pushed", CommonAttributes.TRUE);
					customerRecord.cover("salesman", salesman.getId());
					customerRecord.cover("salesman_name", salesman.getName());

					customerRecords.add(customerRecord);
				}

				// Only the local database is written from this table.
				SyncTable table = new SyncTable(1);
				table.put("bas_customer", customerRecords);
				CoreSynchronizer.updateLocalDbBySyncTable(context, table);
			}
		}
	}

	// Returns one entry per enabled, non-deleted customer rather than distinct routes. Null routes
	// are included, and the list is sorted with localized collation. For example, three customers
	// on "East" give "East" three times.
	public List<String> findAllCustomerRoutesList() throws DbException {
		List<String> routesList;
		Cursor routeCursor = null;
		try {
			routeCursor = NBSSQLiteInstrumentation.rawQuery(getDb(), "select route from bas_customer where is_deleted = 0 and status != 'disabled' order by route collate localized", null);
			if ((routeCursor != null) && (routeCursor.getCount() > 0)) {
				routesList = new ArrayList<>(routeCursor.getCount());
				while (routeCursor.moveToNext()) {
					routesList.add(routeCursor.getString(0));
				}
			} else {
				routesList = Collections.emptyList();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(routeCursor);
		}
		return routesList;
	}

	// Created on first use through DaoUtils.getInstance with this DAO's context.
	// getFieldFilterParameters uses it for goods price categories.
	private GoodsPriceDao getGoodsPriceDao() {
		if (goodsPriceDao == null) {
			goodsPriceDao = DaoUtils.getInstance(context, GoodsPriceDao.class);
		}
		return goodsPriceDao;
	}

	// Created on first use. getFieldFilterParameters uses it to list salesmen.
	private EnterpriseUserDao getEnterpriseUserDao() {
		if (enterpriseUserDao == null) {
			enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
		}
		return enterpriseUserDao;
	}

	// Created on first use. save uses it to read the approval setting for new customers.
	private SettingDao getSettingDao() {
		if (settingDao == null) {
			settingDao = DaoUtils.getInstance(context, SettingDao.class);
		}
		return settingDao;
	}

	// Fetched from CoreSynchronizer under the bas_customer table name and cast to
	// CustomerSynchronizer, so the synchronizer registered for that table must be of this type.
	private CustomerSynchronizer getCustomerSynchronizer() {
		if (customerSynchronizer == null) {
			customerSynchronizer = (CustomerSynchronizer) CoreSynchronizer.getSynchronizer(context, "bas_customer");
		}
		return customerSynchronizer;
	}

}
