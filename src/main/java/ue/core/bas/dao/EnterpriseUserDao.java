/*
 * Manages enterprise user accounts through a remote HTTP service: lookups and paged queries,
 * invitation, update, deletion, status changes, re-invitation, login, experience-account sign-in
 * and push client ID registration. It also supplies the filter option sets used by list screens.
 * Most calls build RequestParams, send them through HttpUtils with the inherited context and a
 * versioned media type, and turn the returned Message into entities or exceptions. Sign-in replies
 * carry each enterprise as embedded JSON, which is unpacked into an ID and a name on every
 * returned value. A customer DAO and a department DAO are created lazily on first use and kept in
 * fields; the customer DAO is reached only after the update request and extractContent have run.
 */
package ue.core.bas.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;
import org.apache.http.entity.StringEntity;

import ue.core.bas.entity.Department;
import ue.core.bas.entity.Enterprise;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.EnterpriseUser.Role;
import ue.core.bas.entity.EnterpriseUser.Status;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.ContextUtils;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.vo.Message;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.LoginException;
import ue.core.getui.ClientInfo;

/**
 * 企业账户相关数据访问类.
 */
public final class EnterpriseUserDao extends BaseDao {

	//************************************************************************************************************
	// 日志标识.

	private static String TAG = "EnterpriseUserDao";

	//************************************************************************************************************
	// 常量定义.

	/** login返回的是VO数组时用到 */
	private static final EnterpriseUserVo[] emptyVos = {};

	/** 字段过滤器参数名. */
	public static final List<String> fieldFilterParameterNames = Arrays.asList("department", "role",
			"enterprise_user_status");

	/** 管理员使用的字段过滤器参数名. */
	public static final List<String> managerFieldFilterParameterNames = Arrays.asList("role", "enterprise_user_status");

	/** 角色字段过滤器参数集 - 字段: role, 字段标题: enterprise_user_role. */
	private static final List<FieldFilterParameter> roleFilterParameters = Arrays.asList(//
			new FieldFilterParameter("role", "enterprise_user_role_boss", null,//
					FieldFilter.eq("role", Role.boss)),//
			new FieldFilterParameter("role", "enterprise_user_role_boss2", null,//
					FieldFilter.eq("role", Role.boss2)),//
			new FieldFilterParameter("role", "enterprise_user_role_boss3", null,//
					FieldFilter.eq("role", Role.boss3)),//
			new FieldFilterParameter("role", "enterprise_user_role_manager", null,//
					FieldFilter.eq("role", Role.manager)),//
			new FieldFilterParameter("role", "enterprise_user_role_manager2", null,//
					FieldFilter.eq("role", Role.manager2)),//
			new FieldFilterParameter("role", "enterprise_user_role_manager3", null,//
					FieldFilter.eq("role", Role.manager3)),//
			new FieldFilterParameter("role", "enterprise_user_role_director", null,//
					FieldFilter.eq("role", Role.director)),//
			new FieldFilterParameter("role", "enterprise_user_role_salesman", null,//
					FieldFilter.eq("role", Role.salesman)),//
			new FieldFilterParameter("role", "enterprise_user_role_factory_salesman", null,//
					FieldFilter.eq("role", Role.factorySalesman)),//
			new FieldFilterParameter("role", "enterprise_user_role_whkeeper", null,//
					FieldFilter.eq("role", Role.whKeeper)),//
			new FieldFilterParameter("role", "enterprise_user_role_purchaser", null,//
					FieldFilter.eq("role", Role.purchaser)),//
			new FieldFilterParameter("role", "enterprise_user_role_logistics", null,//
					FieldFilter.eq("role", Role.logistics)),//
			new FieldFilterParameter("role", "enterprise_user_role_bill_maker", null,//
					FieldFilter.eq("role", Role.billMaker)),//
			new FieldFilterParameter("role", "enterprise_user_role_bill_maker2", null,//
					FieldFilter.eq("role", Role.billMaker2)),//
			new FieldFilterParameter("role", "enterprise_user_role_bill_maker3", null,//
					FieldFilter.eq("role", Role.billMaker3)),//
			new FieldFilterParameter("role", "enterprise_user_role_bill_maker4", null,//
					FieldFilter.eq("role", Role.billMaker4)),//
			new FieldFilterParameter("role", "enterprise_user_role_bill_maker5", null,//
					FieldFilter.eq("role", Role.billMaker5)),//
			new FieldFilterParameter("role", "enterprise_user_role_shipper", null,//
					FieldFilter.eq("role", Role.shipper)),//
			new FieldFilterParameter("role", "enterprise_user_role_accountant", null,//
					FieldFilter.eq("role", Role.accountant)),//
			new FieldFilterParameter("role", "enterprise_user_role_accountant2", null,//
					FieldFilter.eq("role", Role.accountant2)),//
			new FieldFilterParameter("role", "enterprise_user_role_accountant3", null,//
					FieldFilter.eq("role", Role.accountant3)),//
			new FieldFilterParameter("role", "enterprise_user_role_other", null,//
					FieldFilter.eq("role", Role.other)));

	/** 状态字段过滤器参数集 - 字段: status, 字段标题: enterprise_user_status. */
	private static final List<FieldFilterParameter> statusFilterParameters = Arrays.asList(//
			new FieldFilterParameter("enterprise_user_status", "enterprise_user_status_incumbency", null,//
					FieldFilter.eq("status", Status.incumbency)),//
			new FieldFilterParameter("enterprise_user_status", "enterprise_user_status_invited", null,//
					FieldFilter.eq("status", Status.invited)),//
			new FieldFilterParameter("enterprise_user_status", "enterprise_user_status_resigned", null,//
					FieldFilter.eq("status", Status.resigned)));

	/** 查询任职中的企业账号信息filters. */
	public static final FieldFilter[] incumbencyFilters = {//
	FieldFilter.eq("status", Status.incumbency), };

	/** 查询在职业务员的filters. */
	public static final FieldFilter[] salesmanFilters = {//
	FieldFilter.eq("status", Status.incumbency), //
			FieldFilter.eq("role", Role.salesman), //
	};

	/** 查询送货员的filters. */
	public static final FieldFilter[] shipperFilters = {//
	FieldFilter.eq("status", Status.incumbency), //
			FieldFilter.eq("role", Role.shipper), //
	};

	/** 查询采购员的filters. */
	public static final FieldFilter[] purchaserFilters = { //
	FieldFilter.eq("status", Status.incumbency), //
	};

	/** 查询时根据姓名升序的orders. */
	public static final FieldOrder[] nameAscOrders = {//
	FieldOrder.asc("name"), //
	};

	//************************************************************************************************************
	// 成员变量定义.

	/** 客户数据访问对象 */
	private CustomerDao customerDao;

	/** 企业部门数据访问对象 */
	private DepartmentDao departmentDao;

	//************************************************************************************************************
	// 外部方法定义.

	/**
	 * 根据ID查询企业账户详情.
	 * 
	 * @param enterpriseUserId 企业账户ID.
	 * @return 企业账户详情.
	 * @throws DbException
	 * @throws HttpException
	 */
	public EnterpriseUserVo find(String enterpriseUserId) throws DbException, HttpException {

		// The ID is checked before anything is sent; the lookup itself is delegated to the
		// inherited getObject together with the find URL and media type.
		checkNotEmpty(enterpriseUserId, "ID is empty.");

		return getObject(Urls.ENTERPRISE_USER_FIND_URL, "application/vnd.ykx.enterprise_user-v1+json",
				enterpriseUserId, EnterpriseUserVo.class);
	}

	/**
	 * 根据查询条件分页查询企业账户.
	 * 
	 * @param fieldFilters VO对象字段查询参数.
	 * @param fieldOrders VO对象字段排序参数.
	 * @param pageable 分页参数.
	 * @return 企业账户集合.
	 * @throws DbException
	 * @throws HttpException
	 */
	public List<EnterpriseUserVo> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
			throws DbException, HttpException {

		// Filters, orders and paging go to getList unchanged; none of them is checked here, so
		// null arguments reach getList as they are.
		return getList(Urls.ENTERPRISE_USER_FIND_PAGE_URL, "application/vnd.ykx.enterprise_user-v1+json",
				fieldFilters, fieldOrders, pageable, EnterpriseUserVo.class);
	}

	/**
	 * 保存企业账户并邀请.
	 * <p/>
	 * 账户状态被设为已邀请, 保存成功后将服务器返回的ID设置到账户中.
	 * 
	 * @param remote 邀请的企业账户.
	 * @throws DbException
	 * @throws HttpException
	 * @throws AlreadyExistsException
	 */
	public void saveAndInvite(EnterpriseUser remote) throws DbException, HttpException, AlreadyExistsException {

		checkNotNull(remote, "Enterprise user is null.");

		// Status and enterprise are overwritten on the caller's own object, so the passed entity
		// stays marked invited with no enterprise even if the request then fails.
		remote.setStatus(Status.invited);
		remote.setEnterprise(null);

		RequestParams requestParams = new RequestParams();
		// The body is the whole entity serialized to JSON and sent as a UTF-8 string entity.
		String jsonData = JSONUtils.toJSONString(remote);
		try {
			requestParams.setBodyEntity(new StringEntity(jsonData, "UTF-8"));
		} catch (UnsupportedCharsetException e1) {
			// 忽略
		}

		// Synchronous POST; status 103 is tested before extractContent so that an existing account
		// surfaces as AlreadyExistsException carrying the mobile number and the server's text.
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.POST,
				Urls.ENTERPRISE_USER_SAVE_AND_INVITE_URL, "application/vnd.ykx.enterprise_user-v1+json", requestParams);

		// 103: 账户已存在
		if (message != null && message.getStatus() == 103) {
			throw new AlreadyExistsException(remote.getMobile(), message.getContent());
		}

		// The extracted content is taken as the new account ID; an empty value leaves the entity's
		// ID as it was, e.g. null for a freshly built entity.
		String id = extractContent(message);

		if (StringUtils.isNotEmpty(id)) {
			remote.setId(id);
		}
	}

	/**
	 * 更新企业账户信息.
	 * <p/>
	 * 注: 传入客户ID集合时, 同时更新这些客户的业务员.
	 * 
	 * @param enterpriseUser 被更新的员工账户.
	 * @param mobileCustomerIds 关联的客户ID集合.
	 * @throws DbException
	 * @throws HttpException
	 */
	public void update(EnterpriseUser enterpriseUser, List<String> mobileCustomerIds) throws DbException,
			HttpException {
		// Both the object and its ID are required because the ID is put into the update URL by
		// String.format.
		checkNotNull(enterpriseUser, "Enterprise user is null.");
		checkNotEmpty(enterpriseUser.getId(), "Enterprise user ID is empty.");

		// As in saveAndInvite, the enterprise is cleared on the caller's object before it is
		// serialized into the PUT body.
		enterpriseUser.setEnterprise(null);

		String url = String.format(Urls.ENTERPRISE_USER_UPDATE_URL, enterpriseUser.getId());

		RequestParams requestParams = new RequestParams();
		String jsonData = JSONUtils.toJSONString(enterpriseUser);
		try {
			requestParams.setBodyEntity(new StringEntity(jsonData, "UTF-8"));
		} catch (UnsupportedCharsetException e1) {
			// 忽略
		}

		// The customer IDs travel as a JSON array string in the customerIds query parameter, e.g.
		// ["c1","c2"]; a null list omits the parameter, while an empty list still sends [] and
		// still triggers the local customer update below.
		if (mobileCustomerIds != null) {
			requestParams.addQueryStringParameter("customerIds", JSONUtils.toJSONString(mobileCustomerIds));
		}

		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.PUT, url,
				"application/vnd.ykx.enterprise_user-v1+json", requestParams);

		// The returned content is not used; the call is kept for its handling of the server reply.
		extractContent(message);

		// This local customer update runs after extractContent, so it happens only when the server
		// accepted the update.
		if (mobileCustomerIds != null) {
			getCustomerDao().updateCustomerSalesman(enterpriseUser, mobileCustomerIds);
		}
	}

	/**
	 * 删除指定ID的企业账户.
	 * 
	 * @param enterpriseUserId 企业账户ID.
	 * @throws DbException
	 * @throws HttpException
	 */
	public void delete(String enterpriseUserId) throws DbException, HttpException {

		checkNotEmpty(enterpriseUserId, "ID is empty.");

		delete2(Urls.ENTERPRISE_USER_DELETE_URL, "application/vnd.ykx.enterprise_user-v1+json", enterpriseUserId);
	}

	/**
	 * 登录.
	 * 
	 * @param mobile 手机号.
	 * @param password 密码, 未加密的.
	 * @return 登录账户信息, 如果有多个企业时, 返回多个用户信息.
	 * @throws DbException
	 * @throws HttpException
	 * @throws LoginException
	 */
	public EnterpriseUserVo[] login(String mobile, String password) throws DbException, HttpException,
			LoginException {

		// Both credentials must be non-empty; the password is sent as given in the form body,
		// together with the device IMEI and the push client ID.
		checkNotEmpty(mobile, "Mobile is empty.");
		checkNotEmpty(password, "Password is empty.");

		// refresh is called on the context before the request is built, as in the two
		// experience-account methods below.
		HttpUtils.refresh(context);

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("mobile", mobile);
		requestParams.addBodyParameter("password", password);
		requestParams.addBodyParameter("imei", ContextUtils.getImei(context));
		requestParams.addBodyParameter("getuiClientId", ClientInfo.getClientId());

		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.POST, Urls.AUTHENTICATE_URL,
				"application/vnd.ykx.enterprise_user-v1+json", requestParams);

		// A missing reply or any non-zero status becomes a bare LoginException with no server
		// text, unlike experience, which passes the content along.
		if (message == null || message.getStatus() != 0) {
			throw new LoginException();
		}

		String json = message.getContent();

		// Stays null when the reply content is empty, so a successful status with no body gives
		// callers null rather than an empty array.
		EnterpriseUserVo[] enterpriseUserVos = null;

		if (StringUtils.isNotEmpty(json)) {

			// 有多个信息
			if (json.startsWith("[")) {

				// A leading "[" selects list parsing for several enterprises; otherwise the
				// content is read as one object. An empty or null parsed list counts as a failed
				// login.
				List<EnterpriseUserVo> enterpriseUserVoList = JSONUtils.parseArray(json, EnterpriseUserVo.class);

				if (CollectionUtils.isEmpty(enterpriseUserVoList)) {
					throw new LoginException();
				}

				// Passing the zero-length shared array makes toArray allocate a new array of the
				// list's size, so the static emptyVos is never filled.
				enterpriseUserVos = enterpriseUserVoList.toArray(emptyVos);
			}
			// 只有一个信息
			else {

				EnterpriseUserVo enterpriseUserVo = JSONUtils.parseObject(json, EnterpriseUserVo.class);

				if (enterpriseUserVo == null) {
					throw new LoginException();
				}

				// Wrapping the single value keeps the return type uniform: one enterprise gives a
				// one-element array.
				enterpriseUserVos = new EnterpriseUserVo[] { enterpriseUserVo };
			}

			// enterprise属性中是企业的Json, 解析后分别保存企业ID和企业名称
			for (EnterpriseUserVo euv : enterpriseUserVos) {

				// Each value's enterprise field holds the enterprise as JSON text; it is parsed
				// and replaced by the enterprise ID, with the name copied to enterpriseName, e.g.
				// {"id":"e1","name":"Shop"} becomes enterprise "e1" and enterpriseName "Shop".
				Enterprise enterprise = JSONUtils.parseObject(euv.getEnterprise(), Enterprise.class);
				euv.setEnterprise(enterprise.getId());
				euv.setEnterpriseName(enterprise.getName());
			}
		}

		return enterpriseUserVos;
	}

	/**
	 * 发送体验账号验证码.
	 * 
	 * @param mobile 手机号码.
	 * @throws DbException
	 * @throws HttpException
	 */
	public void sendExperienceCaptcha(String mobile) throws DbException, HttpException {

		checkNotEmpty(mobile, "Mobile is empty.");

		HttpUtils.refresh(context);

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("mobile", mobile);

		// Uses the demo captcha media type rather than the enterprise user one; a missing or
		// non-zero reply is reported as a plain DbException.
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.POST, Urls.EXPERIENCE_GET_AUTH_CODE_URL,
				"application/vnd.ykx.demo_captcha-v1+json", requestParams);

		if (message == null || message.getStatus() != 0) {
			throw new DbException();
		}
	}

	/**
	 * 体验账号认证, 取得账号数据.
	 * <p/>
	 * 返回内容为账号Json字符串的集合.
	 * 
	 * @param mobile 手机号码.
	 * @param captcha 验证码.
	 * @return 账号数据集合.
	 * @throws DbException
	 * @throws HttpException
	 * @throws LoginException
	 */
	public List<EnterpriseUserVo> experience(String mobile, String captcha) throws DbException, HttpException,
			LoginException {

		checkNotEmpty(mobile, "Mobile is empty.");
		checkNotEmpty(captcha, "captcha is empty.");

		// The list is returned even when the reply content is empty, so this method yields an
		// empty list where login yields null.
		List<EnterpriseUserVo> values = new ArrayList<EnterpriseUserVo>(2);

		HttpUtils.refresh(context);

		// The captcha is substituted into the URL template, while the mobile number goes in the
		// form body.
		String uri = String.format(Urls.EXPERIENCE_URL, captcha);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("mobile", mobile);

		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.POST, uri,
				"application/vnd.ykx.demo_captcha-v1+json", requestParams);

		if (message == null || message.getStatus() != 0) {
			// When a reply exists, its content becomes the exception message; otherwise the
			// message is null.
			throw new LoginException(message == null ? null : message.getContent());
		}

		String json = message.getContent();

		if (StringUtils.isNotEmpty(json)) {

			// The reply is a JSON array of strings, each of which is itself the JSON of one
			// account, so parsing happens twice: first the array, then each element.
			List<String> userStrings = JSONUtils.parseArray(json, String.class);
			if (userStrings == null) {
				throw new LoginException(json);
			}

			for (String userString : userStrings) {
				EnterpriseUserVo euv = JSONUtils.parseObject(userString, EnterpriseUserVo.class);
				// Same unpacking of the embedded enterprise JSON as in login, turning it into an
				// ID and a name.
				Enterprise enterprise = JSONUtils.parseObject(euv.getEnterprise(), Enterprise.class);
				euv.setEnterprise(enterprise.getId());
				euv.setEnterpriseName(enterprise.getName());

				values.add(euv);
			}
		}

		return values;
	}

	/**
	 * 更新推送客户端标识.
	 * <p/>
	 * 注: 异步发送, 结果只记录日志.
	 * 
	 * @param clientId 客户端ID.
	 */
	public void updateGetuiClientId(String clientId) {

		// Unlike the other methods there is no argument check; the client ID is put into the URL
		// template as given.
		String uri = String.format(Urls.UPDATE_GETUI_CLIENT_ID_URL, clientId);

		// The callback runs after the request completes, not inside this method; success logs the
		// response body, failure logs the message and exception, and nothing reaches the caller.
		RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(TAG, responseInfo.result);
			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException e, String msg) {
				LogUtils.e(TAG, msg, e);
			}
		};

		HttpUtils.send(context, HttpMethod.PUT, uri, "application/vnd.ykx.enterprise_user-v1+json", requestCallBack);
	}

	/**
	 * 更新企业账户状态.
	 * 
	 * @param enterpriseUserId 企业账户ID.
	 * @param status 企业账户状态.
	 * @throws DbException
	 * @throws HttpException
	 */
	public void updateStatus(String enterpriseUserId, Status status) throws DbException, HttpException {

		checkNotEmpty(enterpriseUserId, "ID is empty.");

		// The ID and the status, in that order, fill the URL template; only the ID is checked.
		String uri = String.format(Urls.ENTERPRISE_USER_UPDATE_STATUS_URL, enterpriseUserId, status);
		extractContent(HttpUtils.sendSyncReturnMessage(context, HttpMethod.PUT, uri,
				"application/vnd.ykx.enterprise_user-v1+json"));
	}

	/**
	 * 重新邀请企业用户.
	 * 
	 * @param enterpriseUserId 企业用户ID.
	 * @throws DbException
	 * @throws HttpException
	 */
	public void reinvite(String enterpriseUserId) throws DbException, HttpException {

		checkNotEmpty(enterpriseUserId, "ID is empty.");

		// Same PUT pattern as updateStatus, with only the ID in the URL; the reply content is not
		// used.
		String uri = String.format(Urls.ENTERPRISE_USER_REINVITE_URL, enterpriseUserId);
		extractContent(HttpUtils.sendSyncReturnMessage(context, HttpMethod.PUT, uri,
				"application/vnd.ykx.enterprise_user-v1+json"));
	}

	/**
	 * 根据字段名取得字段过滤器参数集, 无对应参数时返回空集合.
	 */
	public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException, HttpException {

		List<FieldFilterParameter> ffps = null;

		// A null fieldName makes the String switch throw NullPointerException.
		switch (fieldName) {

			case "department":
				// Departments are read in ascending creation-date order, so the options keep that
				// order. Each department yields one option with a null title key, the department
				// name as display text, and a name-equality filter built with the extra argument
				// "d".
				FieldOrder[] fieldOrders = new FieldOrder[] { DepartmentDao.createDateAscOrders };
				List<Department> departments = getDepartmentDao().findList(fieldOrders);
				if (CollectionUtils.isNotEmpty(departments)) {
					ffps = new ArrayList<FieldFilterParameter>(departments.size());
					for (Department d : departments) {
						String departmentName = d.getName();
						ffps.add(new FieldFilterParameter(fieldName, null, departmentName, FieldFilter.eq("name",
								departmentName, "d")));
					}
				}
				break;

			case "role":
				// The shared static lists are returned directly; they come from Arrays.asList, so
				// callers cannot add or remove entries.
				ffps = roleFilterParameters;
				break;

			case "enterprise_user_status":
				ffps = statusFilterParameters;
				break;

			default:
				break;
		}

		// Unknown field names and an empty department list both end here, giving an immutable
		// empty list instead of null.
		if (ffps == null) {
			ffps = Collections.emptyList();
		}

		return ffps;
	}

	//************************************************************************************************************
	// 内部方法定义.
	
	private CustomerDao getCustomerDao() {
		// Created on first use through DaoUtils with this DAO's context, then reused on later
		// calls.
		if (customerDao == null) {
			customerDao = DaoUtils.getInstance(context, CustomerDao.class);
		}
		return customerDao;
	}
	
	/**
	 * Lazily creates and caches the department DAO the same way getCustomerDao does for customers.
	 */
	private DepartmentDao getDepartmentDao() {
		if (departmentDao == null) {
			departmentDao = DaoUtils.getInstance(context, DepartmentDao.class);
		}
		return departmentDao;
	}
}
