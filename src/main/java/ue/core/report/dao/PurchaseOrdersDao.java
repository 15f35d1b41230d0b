/*
 * Queries the daily purchase-order summary at three levels: a totals table, a master list, and the
 * detail rows for one id. It also supplies the choices a filter screen can offer for each name in
 * fieldFilterParameterNames. The query methods flatten FieldFilter and FieldOrder objects into
 * plain maps before JSON-encoding them, and find and findList use different filterRules shapes.
 * Purchaser and supplier choices are loaded on demand through lazily created DAOs that share this
 * DAO's context. Status and date choices come from fixed static lists.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.dao.SupplierDao;
import ue.core.bas.entity.Supplier;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.SupplierVo;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;
import ue.core.report.vo.PurchaseOrdersVo;

/**
 * 采购单日汇总表
 */
public class PurchaseOrdersDao extends BaseDao {
	/**
	 * Holds exactly the four names that getFieldFilterParameters has a case for. A name added here
	 * without a matching case yields an empty list.
	 */
	public static final List<String> fieldFilterParameterNames = Arrays.asList("purchaser", "supplier", "purchase_order_date", "status");
	/**
	 * Five status choices, each wrapping an equal filter on status for one PurchaseOrdersVo.Status
	 * value. The list is fixed-size and shared by every caller.
	 */
	private static final List<FieldFilterParameter> statusFilterParameters = Arrays.asList(
			new FieldFilterParameter("status", "today_purchase_status_created", null, FieldFilter.equal("status", PurchaseOrdersVo.Status.created, "")),
			new FieldFilterParameter("status", "today_purchase_status_approved", null, FieldFilter.equal("status", PurchaseOrdersVo.Status.approved, "")),
			new FieldFilterParameter("status", "today_purchase_status_unapproved", null, FieldFilter.equal("status", PurchaseOrdersVo.Status.unapproved, "")),
			new FieldFilterParameter("status", "today_purchase_status_finished", null, FieldFilter.equal("status", PurchaseOrdersVo.Status.finished, "")),
			new FieldFilterParameter("status", "today_purchase_status_discard", null, FieldFilter.equal("status", PurchaseOrdersVo.Status.discard, ""))
	);
	/**
	 * Two date bounds: a greaterorequal filter and a lessorequal filter on purchase_order_date,
	 * both built here with the value 0.
	 */
	private static final List<FieldFilterParameter> dateRangeFilterParameters = Arrays.asList(
			new FieldFilterParameter("purchase_order_date", "purchase_order_datebegin_date", null, FieldFilter.greaterorequal("purchase_order_date", 0, "")),
			new FieldFilterParameter("purchase_order_date", "purchase_order_dateend_date", null, FieldFilter.lessorequal("purchase_order_date", 0, ""))
	);

	private EnterpriseUserDao enterpriseUserDao;
	private SupplierDao supplierDao;

	/**
	 * 查询采购单日汇总表 (总计表格)
	 */
	public HashMap<String, Object> find(String roleDimension, FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
		RequestParams params = new RequestParams();
		if(StringUtils.isNotBlank(roleDimension)) {
			params.addQueryStringParameter("roleDimension", roleDimension);
		}
		if(ArrayUtils.isNotEmpty(filters)) {
			// Each filter becomes its own one-entry map from field to value, and the operator is
			// dropped. For example, an equal filter on status becomes a single map keyed status
			// holding that value. Two filters on the same field give two separate maps.
			List<Map<String, Object>> filterRuleList = new ArrayList<Map<String, Object>>();
			for(FieldFilter filter : filters) {
				Map<String, Object> filterRule = new HashMap<String, Object>();
				filterRule.put(filter.getField(), filter.getValue());
				filterRuleList.add(filterRule);
			}
			params.addQueryStringParameter("filterRules", JSONUtils.toJSONString(filterRuleList));
		}
		if(ArrayUtils.isNotEmpty(orders)) {
			// Each order keeps field, direction and tableAlias under those fixed keys. findList
			// encodes orders the same way.
			List<Map<String, Object>> orderList = new ArrayList<Map<String, Object>>();
			for(FieldOrder order : orders) {
				Map<String, Object> orderRule = new HashMap<String, Object>();
				orderRule.put("field", order.getField());
				orderRule.put("direction", order.getDirection());
				orderRule.put("tableAlias", order.getTableAlias());
				orderList.add(orderRule);
			}
			params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orderList));
		}
		if(pageable != null) {
			params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
			params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
		}

		return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
			Urls.REPORT_PURCHASE_ORDER_URL, "application/vnd.ykx.report_index-v1+json", params)), HashMap.class);
	}

	/**
	 * 查询采购单日汇总表(主表)
	 */
	public HashMap<String, Object> findList(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
		RequestParams params = new RequestParams();
		if(ArrayUtils.isNotEmpty(filters)) {
			List<Map<String, Object>> filterRuleList = new ArrayList<Map<String, Object>>();
			for(FieldFilter filter : filters) {
				Map<String, Object> filterRule = new HashMap<String, Object>();
				// A status rule carries field and value plus multiple set to the string "true",
				// with no op, so any operator on a status filter is ignored. Every other field
				// keeps its operator under op.
				if ("status".equals(filter.getField())) {
					filterRule.put("field", filter.getField());
					filterRule.put("value", filter.getValue());
					filterRule.put("multiple", "true");
				} else {
					filterRule.put("field", filter.getField());
					filterRule.put("op", filter.getOperator());
					filterRule.put("value", filter.getValue());
				}
				filterRuleList.add(filterRule);
			}
			params.addQueryStringParameter("filterRules", JSONUtils.toJSONString(filterRuleList));
		}
		if(ArrayUtils.isNotEmpty(orders)) {
			List<Map<String, Object>> orderList = new ArrayList<Map<String, Object>>();
			for(FieldOrder order : orders) {
				Map<String, Object> orderRule = new HashMap<String, Object>();
				orderRule.put("field", order.getField());
				orderRule.put("direction", order.getDirection());
				orderRule.put("tableAlias", order.getTableAlias());
				orderList.add(orderRule);
			}
			params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orderList));
		}
		if(pageable != null) {
			params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
			params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
		}

		// Sends to REPORT_PURCGASE_ORDER_URL, a different constant from the one find uses, with
		// the same media type string.
		return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
				Urls.REPORT_PURCGASE_ORDER_URL, "application/vnd.ykx.report_index-v1+json", params)), HashMap.class);
	}

	/**
	 * 查询采购单日汇总表（子表）
	 */
	public HashMap<String, Object> findListDetail(String id, Pageable pageable) throws DbException, HttpException {
		RequestParams params = new RequestParams();
		// A blank id is left out rather than rejected, so the request then goes out with paging
		// only.
		if (StringUtils.isNotBlank(id)) {
			params.addQueryStringParameter("id", id);
		}
		if (pageable != null) {
			params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
			params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
		}

		return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
				Urls.REPORT_PURCHASE_ORDER_DETAILS_URL,
				"application/vnd.ykx.report_index-v1+json", params)), HashMap.class);
	}

	/**
	 * 获取查询参数列表
	 */
	public List<FieldFilterParameter> getFieldFilterParameters(final String fieldFilterParameterName) throws DbException, HttpException {
		List<FieldFilterParameter> fieldFilterParameters = null;
		// A switch on a String throws NullPointerException when the name is null. An unknown name
		// matches no case and leaves the result null, which becomes the empty list.
		switch (fieldFilterParameterName) {
			case "purchaser":
				// Purchasers come from one EnterpriseUserDao page built with its purchaserFilters,
				// nameAscOrders and new Pageable(0). Each purchaser becomes a choice labelled by
				// name, whose filter is eq on operator with the purchaser's id.
				List<EnterpriseUserVo> purchasers = getEnterpriseUserDao().findPage(EnterpriseUserDao.purchaserFilters, EnterpriseUserDao.nameAscOrders, new Pageable(0));
				if(CollectionUtils.isNotEmpty(purchasers)) {
					fieldFilterParameters = new ArrayList<FieldFilterParameter>(purchasers.size());
					for(EnterpriseUserVo purchaser : purchasers) {
						fieldFilterParameters.add(new FieldFilterParameter(fieldFilterParameterName, null, purchaser.getName(), FieldFilter.eq("operator", purchaser.getId(), (String) null)));
					}
				}
				break;
			case "supplier":
				// Suppliers are read with no filters and no pageable, ordered by
				// lastTradeDateDescOrders. Each supplier maps to a choice labelled by name with an
				// eq filter on supplier and its id.
				List<SupplierVo> suppliers = getSupplierDao().findPage(null,SupplierDao.lastTradeDateDescOrders,null);
				if(CollectionUtils.isNotEmpty(suppliers)) {
					fieldFilterParameters = new ArrayList<FieldFilterParameter>(suppliers.size());
					for(Supplier supplier : suppliers) {
						fieldFilterParameters.add(new FieldFilterParameter(fieldFilterParameterName, null, supplier.getName(), FieldFilter.eq("supplier", supplier.getId(), (String) null)));
					}
				}
				break;
			case "purchase_order_date":
				// The static lists are returned themselves, not copies, so a caller that sets an
				// element changes that list for every later call.
				fieldFilterParameters = dateRangeFilterParameters;
				break;
			case "status":
				fieldFilterParameters = statusFilterParameters;
				break;
		}

		// An empty or null lookup result leaves the variable null, so callers always get a list,
		// possibly the immutable empty one.
		return fieldFilterParameters == null ? Collections.< FieldFilterParameter > emptyList() : fieldFilterParameters;
	}


	/**
	 * Creates the EnterpriseUserDao once through DaoUtils with this DAO's context and reuses it on
	 * later calls, as getSupplierDao does for SupplierDao.
	 */
	private EnterpriseUserDao getEnterpriseUserDao() {
		if(enterpriseUserDao == null) {
			enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
		}
		return enterpriseUserDao;
	}

	private SupplierDao getSupplierDao() {
		if(supplierDao == null){
			supplierDao = DaoUtils.getInstance(context, SupplierDao.class);
		}
		return supplierDao;
	}
}
