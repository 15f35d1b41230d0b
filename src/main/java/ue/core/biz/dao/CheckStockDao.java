/*
 * Remote data access for stock-check documents and their detail lines over synchronous HTTP with
 * the check-stock media type. Lookups, paging and deletion go through inherited BaseDao helpers,
 * while detail lists, save, update and approve call HttpUtils directly and pass the reply through
 * extractContent. Static lists, filled once in the class initializer, name the filterable fields
 * and hold the fixed date and status choices. getFieldFilterParameters resolves a field name to
 * choices and queries users or warehouses live for the checker and warehouse fields. save and
 * update clean the header and details in place before serialising them into two form fields.
 */
package ue.core.biz.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.dao.WarehouseDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.CheckStock;
import ue.core.biz.entity.CheckStockDtl;
import ue.core.biz.vo.CheckStockDtlVo;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public final class CheckStockDao extends BaseDao {
	/**
	 * Field names offered for filtering; each matches a case in getFieldFilterParameters, and the
	 * ForSaleman variant leaves out warehouse and checker.
	 */
	public static final List<String> fieldFilterParameterNames;
	public static final List<String> fieldFilterParameterNamesForSaleman;
	private static final List<FieldFilterParameter> checkDateFilterParameters;
	private static final List<FieldFilterParameter> statusFilterParameters;
	/**
	 * The two DAO fields are created on first use by their getters and stay null until a checker
	 * or warehouse lookup needs them.
	 */
	private EnterpriseUserDao enterpriseUserDao;
	private WarehouseDao warehouseDao;
	
	static {
		// Arrays.asList returns fixed-size lists, so callers of these public fields cannot add or
		// remove entries.
		List<String> list = Arrays.asList("check_date", "warehouse", "checker", "status");
		fieldFilterParameterNames = list;
		
		list = Arrays.asList("check_date", "status");
		fieldFilterParameterNamesForSaleman = list;
		
		// A ge filter on check_date marks the range start and an le filter marks the end; this
		// shared instance goes to every caller.
		List<FieldFilterParameter> filterParameters = Arrays.asList(
				new FieldFilterParameter("check_date", "begin_date", null, FieldFilter.ge("check_date", 0)),
				new FieldFilterParameter("check_date", "end_date", null, FieldFilter.le("check_date", 0))
				);
		checkDateFilterParameters = filterParameters;

		// Equality filters on the created and finished values of CheckStock.Status.
		filterParameters = Arrays.asList(
				new FieldFilterParameter("status", "check_stock_status_created", null, FieldFilter.eq("status", CheckStock.Status.created)),
				new FieldFilterParameter("status", "check_stock_status_finished", null, FieldFilter.eq("status", CheckStock.Status.finished))
				);
		statusFilterParameters = filterParameters;
	}
	
	/**
	 * 根据id查找盘点单
	 * 
	 * @param id
	 *            盘点单id
	 * @return 查找到的盘点单
	 * @throws DbException
	 *             如果盘点单未找到或者其它错误
	 * @throws HttpException 
	 */
	public CheckStock find(String id) throws DbException, HttpException {
		checkNotEmpty(id, "ID is empty.");

		// The inherited getObject receives the find URL template and the id, and the reply is
		// parsed into a CheckStock.
		return getObject(Urls.CHECK_STOCK_FIND_URL, "application/vnd.ykx.check_stock-v1+json", id, CheckStock.class);
	}

	/**
	 * 查询分页数据
	 * 
	 * @param ffs 字段过滤条件
	 * @param fos 字段排序条件
	 * @param pageable 分页参数
	 * @return 查询到的CheckStock数据
	 * @throws DbException
	 *             如果连接或者其它错误
	 * @throws HttpException 
	 */
	public List<CheckStock> findPage(FieldFilter[] ffs, FieldOrder[] fos, Pageable pageable) throws DbException, HttpException {
		// No type parameter applies here, so the inherited getList builds the whole query from
		// filters, orders and paging.
		return getList(Urls.CHECK_STOCK_FIND_PAGE_URL, "application/vnd.ykx.check_stock-v1+json", ffs, fos, pageable, CheckStock.class);
	}

	/**
	 * 根据id查找盘点细单列表
	 * 
	 * @param id
	 *            盘点单id
	 * @return 查找到的盘点细单列表
	 * @throws DbException
	 *             如果盘点单未找到或者其它错误
	 * @throws HttpException 
	 */
	public List<CheckStockDtlVo> findCheckStockDtlList(String id) throws DbException, HttpException {
		checkNotEmpty(id, "ID is empty.");

		String json;
		String url = String.format(Urls.CHECK_STOCK_DTL_FIND_LIST_URL, id);
		
		// This overload sends no request parameters; the id in the URL is the only input.
		json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.check_stock-v1+json"));
		return JSONUtils.parseArray(json, CheckStockDtlVo.class);
	}

	/**
	 * 根据字段名获取字段过滤参数
	 * 
	 * @param fieldName 要获取过滤参数的字段名
	 * @return 字段过滤参数或者长度为0的List
	 * @throws DbException
	 *             如果连接或者其它错误
	 * @throws HttpException 
	 */
	public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException, HttpException {
		// Stays null when nothing is found and becomes an empty list at the end; a null fieldName
		// throws NullPointerException at the switch.
		List<FieldFilterParameter> filterParameters = null;

		switch (fieldName) {
		case "check_date":
			filterParameters = checkDateFilterParameters;
			break;
		case "checker":
			// Users are queried on every call with no paging, so the result is not cached between
			// calls.
			List<EnterpriseUserVo> users = getEnterpriseUserDao().findPage(EnterpriseUserDao.incumbencyFilters, EnterpriseUserDao.nameAscOrders, null);
			if (CollectionUtils.isNotEmpty(users)) {
				filterParameters = new ArrayList<>(users.size());
				for (EnterpriseUserVo user : users) {
					// Labels show the user name while the filter matches the checker id.
					FieldFilterParameter filterParameter = new FieldFilterParameter(fieldName, null, user.getName(), FieldFilter.eq("checker", user.getId()));
					filterParameters.add(filterParameter);
				}
			}
			break;
		case "warehouse":
			// findList is called with null, and warehouse names come back as plain strings.
			List<String> warehouseNames = getWarehouseDao().findList(null);
			if (CollectionUtils.isNotEmpty(warehouseNames)) {
				filterParameters = new ArrayList<>(warehouseNames.size());
				for (String warehouseName : warehouseNames) {
					// Unlike checker, the label and the filter value are both the warehouse name;
					// for example, names ["A","B"] give two choices, each an eq filter on
					// warehouse with that name.
					FieldFilterParameter filterParameter = new FieldFilterParameter(fieldName, null, warehouseName, FieldFilter.eq(fieldName, warehouseName));
					filterParameters.add(filterParameter);
				}
			}
			break;
		case "status":
			filterParameters = statusFilterParameters;
			break;
		}
		if (filterParameters == null) {
			filterParameters = Collections.emptyList();
		}
		return filterParameters;
	}

	/**
	 * 保存盘点单
	 * 
	 * @param cs
	 *            要保存的盘点单实体
	 * @param checkStockDtls
	 *            要保存的盘点细单列表
	 * @throws AlreadyExistsException
	 *             如果盘点单编号已经在数据库中存在
	 * @throws DbException
	 *             如果连接或者其它错误
	 * @throws HttpException 
	 */
	public void save(CheckStock cs, List<? extends CheckStockDtl> checkStockDtls) throws AlreadyExistsException,
			DbException, HttpException {
		// A header and a non-empty detail list are required before anything is changed or sent.
		checkNotNull(cs, "CheckStock is empty.");
		checkCollectionNotEmpty(checkStockDtls, "CheckStock details are empty.");
		
		String json;
		String dtlsJson;
		RequestParams params;

		// This mutates the caller's objects: blank remarks become null, and the enterprise
		// references are cleared on the header and on every detail.
		cs.setRemark(TypeUtils.toNullIfEmpty(cs.getRemark()));
		cs.setEnterprise(null);
		if (checkStockDtls != null && !checkStockDtls.isEmpty()) {
			for (CheckStockDtl checkStockDtl : checkStockDtls) {
				checkStockDtl.setRemark(TypeUtils.toNullIfEmpty(checkStockDtl.getRemark()));
				checkStockDtl.setEnterprise(null);
			}
		}
		
		// No query parameters are set; the header and details travel as two separate JSON form
		// fields in the POST body.
		params = new RequestParams();
		json = JSONUtils.toJSONString(cs);
		dtlsJson = JSONUtils.toJSONString(checkStockDtls);
		params.addBodyParameter("checkStockJson", json);
		params.addBodyParameter("checkStockDtlsJson", dtlsJson);
		// The content returned is not used.
		extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, Urls.CHECK_STOCK_SAVE_URL, "application/vnd.ykx.check_stock-v1+json", params));
	}

	/**
	 * 更新盘点单
	 * 
	 * @param cs
	 *            要更新的盘点单实体
	 * @param checkStockDtls
	 *            要保存的盘点细单列表
	 * @throws AlreadyExistsException
	 *             如果盘点单编号已经在数据库中存在
	 * @throws DbException
	 *             如果数据已经被更新，或者单据的状态不处于创建中，或者其它错误
	 * @throws HttpException 
	 * @throws UpdateDirtyDataException 
	 */
	public void update(CheckStock cs, List<? extends CheckStockDtl> checkStockDtls) throws AlreadyExistsException,
			DbException, HttpException, UpdateDirtyDataException {
		checkNotNull(cs, "CheckStock is empty.");
		// The id is also required, because it is formatted into the update URL.
		checkNotNull(cs.getId(), "CheckStock Id is empty.");
		checkCollectionNotEmpty(checkStockDtls, "CheckStock details are empty.");

		RequestParams params;
		String url;
		String json;
		String dtlsJson;

		// The same in-place cleanup as save, so the caller sees the same changes.
		cs.setRemark(TypeUtils.toNullIfEmpty(cs.getRemark()));
		cs.setEnterprise(null);
		if (checkStockDtls != null && !checkStockDtls.isEmpty()) {
			for (CheckStockDtl checkStockDtl : checkStockDtls) {
				checkStockDtl.setRemark(TypeUtils.toNullIfEmpty(checkStockDtl.getRemark()));
				checkStockDtl.setEnterprise(null);
			}
		}

		// The id sits in the URL, and the body carries the same two JSON fields as save.
		url = String.format(Urls.CHECK_STOCK_UPDATE_URL, cs.getId());
		params = new RequestParams();
		json = JSONUtils.toJSONString(cs);
		dtlsJson = JSONUtils.toJSONString(checkStockDtls);
		params.addBodyParameter("checkStockJson", json);
		params.addBodyParameter("checkStockDtlsJson", dtlsJson);
		extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, url, "application/vnd.ykx.check_stock-v1+json", params));
	}

	/**
	 * 根据id删除盘点单
	 * 
	 * @param id
	 *            盘点单id
	 * @throws DbException
	 *             如果盘点单已经删除，或者数据已经被更新，或者其它错误
	 * @throws HttpException 
	 * @throws UpdateDirtyDataException 
	 */
	public void delete(String id) throws DbException, HttpException, UpdateDirtyDataException {
		checkNotEmpty(id, "ID is empty.");

		// The inherited delete2 receives the delete URL template, the media type and the id.
		delete2(Urls.CHECK_STOCK_DELETE_URL, "application/vnd.ykx.check_stock-v1+json", id);
	}

	/**
	 * 审核盘点单
	 * 
	 * @param id
	 *            盘点单id
	 * @throws DbException
	 *             如果盘点单已经删除，或者数据已经被更新，或者其它错误
	 * @throws HttpException 
	 * @throws UpdateDirtyDataException 
	 */
	public void approve(String id) throws DbException, HttpException, UpdateDirtyDataException {
		checkNotEmpty(id, "ID is empty.");

		String url = String.format(Urls.CHECK_STOCK_APPROVE_URL, id);
		// Approval is a PUT on the id-specific URL with no parameters, and any returned content is
		// ignored.
		extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.check_stock-v1+json"));
	}
	
	/**
	 * Created on first use through DaoUtils with this DAO's context, then reused.
	 */
	private EnterpriseUserDao getEnterpriseUserDao() {
		if (enterpriseUserDao == null) {
			enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
		}
		return enterpriseUserDao;
	}
	
	/**
	 * Created on first use, in the same way as the user DAO, for warehouse choices.
	 */
	private WarehouseDao getWarehouseDao() {
		if (warehouseDao == null) {
			warehouseDao = DaoUtils.getInstance(context, WarehouseDao.class);
		}
		return warehouseDao;
	}

}
