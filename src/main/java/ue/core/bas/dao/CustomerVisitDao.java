/*
 * Reads and writes customer visit records and their detail lines through the server's endpoints,
 * and builds the choices a filter screen can offer for the salesman and visit_date fields. Both
 * save and update can rebuild the detail list from routes: for each route they ask CustomerDao for
 * its customers and create one detail line per customer, copying in the visit's ID and date. The
 * visit and its details are then posted as two JSON form fields. EnterpriseUserDao and CustomerDao
 * are created on first use and kept in fields for later calls.
 */
package ue.core.bas.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.CustomerVisit;
import ue.core.bas.entity.CustomerVisitDtl;
import ue.core.bas.vo.CustomerVisitDtlVo;
import ue.core.bas.vo.CustomerVisitVo;
import ue.core.bas.vo.EnterpriseUserVo;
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
import ue.core.common.vo.Message;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

/**
 * 客户拜访数据对象。
 */
public final class CustomerVisitDao extends BaseDao {

	/**
	 * The filter fields that getFieldFilterParameters can answer. Each entry matches one of its
	 * switch cases.
	 */
	public static final List<String> fieldFilterParameterNames = Arrays.asList("salesman", "visit_date");
	/**
	 * The same list without salesman, leaving visit_date as the only field.
	 */
	public static final List<String> fieldFilterParameterNamesForSaleman = Arrays.asList("visit_date");
	/**
	 * Fixed begin and end choices for visit_date: one filter uses ge and the other le, each built
	 * with 0 as its value. This same list instance is returned for every visit_date request.
	 */
	private static final List<FieldFilterParameter> visitDateFilterParameters = Arrays.asList(
			new FieldFilterParameter("visit_date", "begin_date", null, FieldFilter.ge("visit_date", 0)),
			new FieldFilterParameter("visit_date", "end_date", null, FieldFilter.le("visit_date", 0)));

	/**
	 * Both DAO fields start as null and are filled by their getters below, so read them only
	 * through those getters.
	 */
	private EnterpriseUserDao enterpriseUserDao;
	private CustomerDao customerDao;

	/**
	 * 获取客户拜访记录。
	 *
	 * @param id 客户拜访记录ID
	 * @return 客户拜访记录视图对象
	 * @throws DbException
	 * @throws HttpException
	 */
	public CustomerVisitVo find(String id) throws DbException, HttpException {
		checkNotEmpty(id, "ID is empty.");

		String url = Urls.CUSTOMER_VISIT_FIND_URL;
		String contentType = "application/vnd.ykx.customer_visit-v1+json";
		return getObject(url, contentType, id, CustomerVisitVo.class);
	}

	/**
	 * 分页查询客户拜访记录。
	 *
	 * @param fieldFilters 查询条件
	 * @param fieldOrders  排序方式
	 * @param pageable     分页信息
	 * @return 客户拜访记录视图对象列表
	 * @throws DbException
	 * @throws HttpException
	 */
	public List<CustomerVisitVo> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders,
	                                      Pageable pageable) throws DbException, HttpException {
		String url = Urls.CUSTOMER_VISIT_FIND_PAGE_URL;
		String contentType = "application/vnd.ykx.customer_visit-v1+json";
		return getList(url, contentType, fieldFilters, fieldOrders, pageable, CustomerVisitVo.class);
	}

	/**
	 * 查找客户拜访记录明细。
	 *
	 * @param customerVisitId 客户拜访记录ID
	 * @return 客户拜访记录明细视图对象列表
	 * @throws DbException
	 * @throws HttpException
	 */
	public List<CustomerVisitDtlVo> findCustomerVisitDtlList(String customerVisitId) throws DbException, HttpException {
		checkNotEmpty(customerVisitId, "ID is empty.");

		// Unlike find, this method puts the ID into the URL template and parses the reply content
		// as a JSON array of detail view objects.
		String url = String.format(Urls.CUSTOMER_VISIT_DTL_FIND_LIST_URL, customerVisitId);
		String contentType = "application/vnd.ykx.customer_visit-v1+json";
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, contentType);
		String content = extractContent(message);
		return JSONUtils.parseArray(content, CustomerVisitDtlVo.class);
	}

	/**
	 * 保存客户拜访记录。
	 *
	 * @param customerVisit 客户拜访记录
	 * @throws org.apache.http.HttpException
	 */
	public void save(CustomerVisit customerVisit, List<CustomerVisitDtl> dtlList, List<String> routeList, String customer)
			throws AlreadyExistsException, DbException, HttpException {
		checkNotNull(customerVisit, "CustomerVisit is empty.");
		List<CustomerVisitDtl> tempList = new ArrayList<>();
		// When routes are given, the caller's dtlList is discarded and replaced with lines built
		// from each route's customers. If no route yields any customers, an empty list is sent.
		// Example: route A with 2 customers and route B with 3 give 5 lines.
		if (CollectionUtils.isNotEmpty(routeList)) {
			for (String route : routeList) {
				// The customer argument is passed unchanged to the lookup for every route.
				List<Customer> customerList = getCustomerDao().findPageByRoute(route, customer, null, null);
				if (CollectionUtils.isNotEmpty(customerList)) {
					for (Customer per : customerList) {
						CustomerVisitDtl customerVisitDtl = new CustomerVisitDtl();
						customerVisitDtl.setCustomer(per.getId());
						customerVisitDtl.setRoute(route);
						customerVisitDtl.setCustomerVisit(customerVisit.getId());
						customerVisitDtl.setVisitDate(customerVisit.getVisitDate());
						tempList.add(customerVisitDtl);
					}
				}
			}
			dtlList = tempList;
		}

		// Empty remarks become null before serialisation. The enterprise is cleared on the visit
		// and on each detail line.
		customerVisit.setRemark(TypeUtils.toNullIfEmpty(customerVisit.getRemark()));
		customerVisit.setEnterprise(null);

		// When no routes are given, dtlList may be null; it is then serialised with no remark
		// cleanup.
		if (dtlList != null && !dtlList.isEmpty()) {
			for (CustomerVisitDtl customerVisitDtl : dtlList) {
				customerVisitDtl.setEnterprise(null);
				customerVisitDtl.setRemark(TypeUtils.toNullIfEmpty(customerVisitDtl.getRemark()));
			}
		}

		RequestParams params = new RequestParams();
		String customerVisitJson = JSONUtils.toJSONString(customerVisit);
		String customerVisitDtlsJson = JSONUtils.toJSONString(dtlList);
		params.addBodyParameter("customerVisitJson", customerVisitJson);
		params.addBodyParameter("customerVisitDtlsJson", customerVisitDtlsJson);

		String url = Urls.CUSTOMER_VISIT_SAVE_URL;
		String contentType = "application/vnd.ykx.customer_visit-v1+json";
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, url, contentType, params);

		// Status 103 is treated as a duplicate. It is raised as AlreadyExistsException carrying
		// the reply content, before extractContent sees the message.
		if (message != null && message.getStatus() == 103) {
			throw new AlreadyExistsException(message.getContent());
		}

		// On success, the reply content is taken as the visit ID and written back onto the passed
		// object. An empty reply leaves the object's ID unchanged.
		String id = extractContent(message);
		if (StringUtils.isNotEmpty(id)) {
			customerVisit.setId(id);
		}
	}

	/**
	 * Uses the same route expansion and remark cleanup as save, but keeps the enterprise fields
	 * and puts the visit ID into the URL. It has no status 103 branch and writes no ID back.
	 */
	public void update(CustomerVisit customerVisitVo, List<CustomerVisitDtl> dtlList, List<String> routeList, String customer)
			throws AlreadyExistsException, DbException, HttpException {
		checkNotNull(customerVisitVo, "CustomerVisit is empty.");
		List<CustomerVisitDtl> tempList = new ArrayList<>();

		if (CollectionUtils.isNotEmpty(routeList)) {
			for (String route : routeList) {
				List<Customer> customerList = getCustomerDao().findPageByRoute(route, customer, null, null);
				if (CollectionUtils.isNotEmpty(customerList)) {
					for (Customer per : customerList) {
						CustomerVisitDtl customerVisitDtl = new CustomerVisitDtl();
						customerVisitDtl.setCustomer(per.getId());
						customerVisitDtl.setRoute(route);
						customerVisitDtl.setCustomerVisit(customerVisitVo.getId());
						customerVisitDtl.setVisitDate(customerVisitVo.getVisitDate());
						tempList.add(customerVisitDtl);
					}
				}
			}
			dtlList = tempList;
		}

		customerVisitVo.setRemark(TypeUtils.toNullIfEmpty(customerVisitVo.getRemark()));
		if (dtlList != null && !dtlList.isEmpty()) {
			for (CustomerVisitDtl customerVisitDtl : dtlList) {
				customerVisitDtl.setRemark(TypeUtils.toNullIfEmpty(customerVisitDtl.getRemark()));
			}
		}
		// The URL is built from the visit's own ID, so that ID must be set before calling.
		String url = String.format(Urls.CUSTOMER_VISIT_UPDATE_URL, customerVisitVo.getId());
		RequestParams params = new RequestParams();
		String customerVisitJson = JSONUtils.toJSONString(customerVisitVo);
		String customerVisitDtlsJson = JSONUtils.toJSONString(dtlList);
		params.addBodyParameter("customerVisitJson", customerVisitJson);
		params.addBodyParameter("customerVisitDtlsJson", customerVisitDtlsJson);

		String contentType = "application/vnd.ykx.customer_visit-v1+json";
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST,
				url, contentType, params);
		extractContent(message);
	}

	/**
	 * Returns the filter choices for one field name. Any other field name, or an empty salesman
	 * list, gives an empty list.
	 */
	public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException, HttpException {
		List<FieldFilterParameter> parameterList = null;
		// A switch on a String throws NullPointerException when fieldName is null.
		switch (fieldName) {
			case "salesman":
				// Loads the salesmen with EnterpriseUserDao's salesman filters and name order, and
				// with no paging.
				List<EnterpriseUserVo> salesmanList = getEnterpriseUserDao().findPage(
						EnterpriseUserDao.salesmanFilters, EnterpriseUserDao.nameAscOrders, null
				);
				if (CollectionUtils.isNotEmpty(salesmanList)) {
					parameterList = new ArrayList<>(salesmanList.size());
					for (EnterpriseUserVo enterpriseUserVo : salesmanList) {
						// Each salesman becomes one choice labelled with their name, whose filter
						// is an equality on salesman with their ID. Example: a user with ID u1
						// yields eq("salesman", u1).
						FieldFilterParameter parameter = new FieldFilterParameter(
								fieldName, null, enterpriseUserVo.getName(), FieldFilter.eq(fieldName, enterpriseUserVo.getId())
						);
						parameterList.add(parameter);
					}
				}
				break;
			case "visit_date":
				parameterList = visitDateFilterParameters;
				break;
		}
		// Collections.emptyList is immutable, and the visit_date result is the shared fixed list,
		// so callers must not modify either.
		return parameterList == null ? Collections.<FieldFilterParameter>emptyList() : parameterList;
	}

	/**
	 * The instance is obtained from DaoUtils with this DAO's context on the first call and reused
	 * on every later call.
	 */
	private EnterpriseUserDao getEnterpriseUserDao() {
		if (enterpriseUserDao == null) {
			enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
		}
		return enterpriseUserDao;
	}

	private CustomerDao getCustomerDao() {
		if (customerDao == null) {
			customerDao = DaoUtils.getInstance(context, CustomerDao.class);
		}
		return customerDao;
	}

}
