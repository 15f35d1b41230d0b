/*
 * Remote data access for borrow-in and borrow-out documents over synchronous HTTP. Most methods
 * build a RequestParams carrying a "type" query parameter, send the call through HttpUtils with
 * the borrowing media type, and pass the reply through the inherited extractContent before any
 * JSON parsing. The static lists, filled once in the class initializer, name the fields a filter
 * screen may offer and hold the fixed choices for date and status fields. getFieldFilterParameters
 * maps a field name to its choices, and builds operator choices from a live user query. save and
 * update clean the header and detail objects in place before serialising them.
 */
package ue.core.biz.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.BorrowInOut;
import ue.core.biz.entity.BorrowInOutDtl;
import ue.core.biz.vo.BorrowInOutDtlVo;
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

public final class BorrowInOutDao extends BaseDao {
	/**
	 * Field names offered for borrow-in filtering; each one matches a case in
	 * getFieldFilterParameters, and the ForSaleman variant below leaves out "operator".
	 */
	public static final List<String> borrowInFieldFilterParameterNames;
	public static final List<String> borrowInFieldFilterParameterNamesForSaleman;
	/**
	 * Same as the borrow-in lists but keyed on out_date; the ForSaleman variant again leaves out
	 * "operator".
	 */
	public static final List<String> borrowOutFieldFilterParameterNames;
	public static final List<String> borrowOutFieldFilterParameterNamesForSaleman;
	/**
	 * Fixed date-range choices returned by getFieldFilterParameters; the same list instance is
	 * handed to every caller.
	 */
	private static final List<FieldFilterParameter> outDateFilterParameters;
	private static final List<FieldFilterParameter> inDateFilterParameters;
	private static final List<FieldFilterParameter> statusFilterParameters;
	/**
	 * Created on first use by getEnterpriseUserDao and null until an operator lookup needs it.
	 */
	private EnterpriseUserDao enterpriseUserDao;
	
	static {
		// Arrays.asList returns fixed-size lists, so callers of these public fields get an
		// UnsupportedOperationException on add or remove.
		List<String> list = Arrays.asList("in_date", "operator", "status");
		borrowInFieldFilterParameterNames = list;
		
		list = Arrays.asList("in_date", "status");
		borrowInFieldFilterParameterNamesForSaleman = list;

		list = Arrays.asList("out_date", "operator", "status");
		borrowOutFieldFilterParameterNames = list;
		
		list = Arrays.asList("out_date", "status");
		borrowOutFieldFilterParameterNamesForSaleman = list;
		
		// The two entries differ only in their key and comparison: a ge filter on out_date for the
		// range start and an le filter for the end.
		List<FieldFilterParameter> filterParameters = Arrays.asList(
				new FieldFilterParameter("out_date", "begin_date", null, FieldFilter.ge("out_date", 0)),
				new FieldFilterParameter("out_date", "end_date", null, FieldFilter.le("out_date", 0))
				);
		outDateFilterParameters = filterParameters;
		
		filterParameters = Arrays.asList(
				new FieldFilterParameter("in_date", "begin_date", null, FieldFilter.ge("in_date", 0)),
				new FieldFilterParameter("in_date", "end_date", null, FieldFilter.le("in_date", 0))
				);
		inDateFilterParameters = filterParameters;

		// Status choices map to equality filters on the created and finished values of
		// BorrowInOut.Status.
		filterParameters = Arrays.asList(
				new FieldFilterParameter("status", "borrow_status_created", null, FieldFilter.eq("status", BorrowInOut.Status.created)),
				new FieldFilterParameter("status", "borrow_status_finished", null, FieldFilter.eq("status", BorrowInOut.Status.finished))
				);
		statusFilterParameters = filterParameters;
		
	}
	
	/**
	 * 根据id和类型查找借入借出单，类型：in,out
	 * 
	 * @param id
	 *            借入借出单id
	 * @param type
	 *            借入借出单类型：in,out
	 * @return 查找到的BorrowInOut
	 * @throws DbException
	 *             如果借入借出单未找到或者其它错误
	 * @throws HttpException 
	 */
	public BorrowInOut find(String id, String type) throws DbException, HttpException {
		// The id is checked before String.format places it into the URL template.
		checkNotEmpty(id, "ID is empty.");

		String url = String.format(Urls.BORROWING_FIND_URL, id);
		RequestParams params;
		String json;
		
		params = new RequestParams();
		// type is sent exactly as given; nothing here restricts it to "in" or "out".
		params.addQueryStringParameter("type", type);
		
		// The unwrapped reply text is parsed as one BorrowInOut object.
		json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.borrowing-v1+json", params));
		return JSONUtils.parseObject(json, BorrowInOut.class);
	}

	/**
	 * 查询分页数据，类型：in,out
	 * 
	 * @param type
	 *            借入借出单类型：in,out
	 * @return 查询到的借入借出单实体
	 * @throws DbException
	 *             如果连接或者其它错误
	 * @throws HttpException 
	 */
	public List<BorrowInOut> findPage(String type, FieldFilter[] ffs, FieldOrder[] fos, Pageable pageable)
			throws DbException, HttpException {
		String json;
		RequestParams params;
		
		// The query string is built by hand here so that type can travel alongside the filters,
		// orders and paging.
		params = new RequestParams();
		params.addQueryStringParameter("type", type);
		// ArrayUtils.isNotEmpty is false for both null and zero-length arrays, so in either case
		// the parameter is left out.
		if (ArrayUtils.isNotEmpty(ffs)) {
			params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(ffs));
		}
		if (ArrayUtils.isNotEmpty(fos)) {
			params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fos));
		}
		// With a null pageable, no page or rows values are sent; with page 2 and 20 rows, the
		// query carries page=2 and rows=20.
		if (pageable != null) {
			params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
			params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
		}
		
		json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.BORROWING_FIND_PAGE_URL, "application/vnd.ykx.borrowing-v1+json", params));
		return JSONUtils.parseArray(json, BorrowInOut.class);
	}

	/**
	 * 根据id查找借入借出单细单列表，类型：in,out
	 * 
	 * @param id
	 *            借入借出单id
	 * @param type
	 *            借入借出单类型：in,out
	 * @return 查找到的借入借出单细单列表
	 * @throws DbException
	 *             如果借入借出单未找到或者其它错误
	 * @throws HttpException 
	 */
	public List<BorrowInOutDtlVo> findBorrowInOutDtlList(String id, String type) throws DbException, HttpException {
		// Same request shape as find, but the reply is parsed as an array of detail rows.
		checkNotEmpty(id, "ID is empty.");

		String url = String.format(Urls.BORROWING_FIND_LIST_URL, id);
		RequestParams params;
		String json;
		
		params = new RequestParams();
		params.addQueryStringParameter("type", type);
		
		json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.borrowing-v1+json", params));
		return JSONUtils.parseArray(json, BorrowInOutDtlVo.class);
	}

	/**
	 * 查询分页数据，类型：in
	 * 
	 * @param ffs 字段过滤条件
	 * @param fos 字段排序条件
	 * @return 查询到的借入单细单数据
	 * @throws DbException
	 *             如果连接或者其它错误
	 * @throws HttpException 
	 */
	public List<BorrowInOutDtlVo> findBorrowInPage(FieldFilter[] ffs, FieldOrder[] fos, Pageable pageable)
			throws DbException, HttpException {
		// No type parameter is sent; the borrow-in URL and the inherited getList handle filters,
		// orders and paging.
		return getList(Urls.BORROWING_IN_FIND_PAGE_URL, "application/vnd.ykx.borrowing-v1+json", ffs, fos, pageable,
				BorrowInOutDtlVo.class);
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
		// Stays null when no choices are found; it is swapped for an empty list at the end, so
		// callers never receive null.
		List<FieldFilterParameter> filterParameters = null;

		// Switching on a null String throws NullPointerException, and an unknown name matches no
		// case, so it yields an empty list.
		switch (fieldName) {
		case "out_date":
			filterParameters = outDateFilterParameters;
			break;
		case "in_date":
			filterParameters = inDateFilterParameters;
			break;
		case "operator":
			// Users are queried again on every call with the user DAO's incumbencyFilters and
			// nameAscOrders and no paging, so the whole result is used.
			List<EnterpriseUserVo> users = getEnterpriseUserDao().findPage(EnterpriseUserDao.incumbencyFilters, EnterpriseUserDao.nameAscOrders, null);
			// A null or empty user result leaves filterParameters null, which becomes an empty
			// list below.
			if (CollectionUtils.isNotEmpty(users)) {
				filterParameters = new ArrayList<>(users.size());
				for (EnterpriseUserVo user : users) {
					// Each choice is labelled with the user name but filters on the user id; for
					// example, three users give three choices in query order.
					FieldFilterParameter filterParameter = new FieldFilterParameter(fieldName, null, user.getName(), FieldFilter.eq("operator", user.getId()));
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
	 * 保存借入或者借出单，类型：in,out
	 * 
	 * @param type 借入借出单类型：in,out
	 * @param bio
	 *            要保存的借入借出单实体
	 * @param bioDtls
	 *            要保存的借入借出单细单列表
	 * @throws AlreadyExistsException
	 *             如果借入借出单编号已经在数据库中存在
	 * @throws DbException
	 *             如果连接或者其它错误
	 * @throws HttpException 
	 */
	public void save(String type, BorrowInOut bio, List<? extends BorrowInOutDtlVo> bioDtls) throws AlreadyExistsException,
			DbException, HttpException {
		// Both the header and a non-empty detail list are required before anything is changed or
		// sent.
		checkNotNull(bio, "BorrowInOut is empty.");
		checkCollectionNotEmpty(bioDtls, "BorrowInOut details are empty.");

		String borrowJson;
		String borrowDtlsJson;
		RequestParams params;
		
		// This mutates the caller's objects: afterwards a blank remark reads as null, and the
		// enterprise reference is null on the header and on every detail.
		bio.setRemark(TypeUtils.toNullIfEmpty(bio.getRemark()));
		bio.setEnterprise(null);
		if (bioDtls != null && !bioDtls.isEmpty()) {
			// The loop variable can be BorrowInOutDtl only because BorrowInOutDtlVo is a subtype
			// of it.
			for (BorrowInOutDtl bioDtl : bioDtls) {
				bioDtl.setRemark(TypeUtils.toNullIfEmpty(bioDtl.getRemark()));
				bioDtl.setEnterprise(null);
			}
		}

		// type goes in the query string, while the header and details travel as two separate JSON
		// form fields in the POST body.
		params = new RequestParams();
		params.addQueryStringParameter("type", type);
		borrowJson = JSONUtils.toJSONString(bio);
		borrowDtlsJson = JSONUtils.toJSONString(bioDtls);
		params.addBodyParameter("borrowJson", borrowJson);
		params.addBodyParameter("borrowDtlsJson", borrowDtlsJson);
		// The content returned by extractContent is not used.
		extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, Urls.BORROWING_SAVE_URL, "application/vnd.ykx.borrowing-v1+json", params));
	}

	/**
	 * 更新借入借出单，类型：in,out
	 * 
	 * @param type 借入借出单类型：in,out
	 * @param bio
	 *            要更新的借入借出单实体
	 * @param bioDtls
	 *            要保存的借入借出单细单列表
	 * @throws AlreadyExistsException
	 *             如果借入借出单编号已经在数据库中存在
	 * @throws DbException
	 *             如果数据已经被更新，或者单据的状态不处于创建中，或者其它错误
	 * @throws HttpException 
	 * @throws UpdateDirtyDataException 
	 */
	public void update(String type, BorrowInOut bio, List<? extends BorrowInOutDtlVo> bioDtls) throws AlreadyExistsException,
			DbException, HttpException, UpdateDirtyDataException {
		checkNotNull(bio, "BorrowInOut is empty.");
		// An update also needs the header id, because the id is placed into the update URL.
		checkNotNull(bio.getId(), "BorrowInOut Id is empty.");
		checkCollectionNotEmpty(bioDtls, "BorrowInOut details are empty.");

		RequestParams params;
		String url;
		String json;
		String dtlsJson;

		// The same in-place cleanup as save, so the caller's objects are changed in the same way.
		bio.setRemark(TypeUtils.toNullIfEmpty(bio.getRemark()));
		bio.setEnterprise(null);
		if (bioDtls != null && !bioDtls.isEmpty()) {
			for (BorrowInOutDtl bioDtl : bioDtls) {
				bioDtl.setRemark(TypeUtils.toNullIfEmpty(bioDtl.getRemark()));
				bioDtl.setEnterprise(null);
			}
		}

		// The id sits in the URL, while the body carries the same two JSON fields as save.
		url = String.format(Urls.BORROWING_UPDATE_URL, bio.getId());
		params = new RequestParams();
		params.addQueryStringParameter("type", type);
		json = JSONUtils.toJSONString(bio);
		dtlsJson = JSONUtils.toJSONString(bioDtls);
		params.addBodyParameter("borrowJson", json);
		params.addBodyParameter("borrowDtlsJson", dtlsJson);
		extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, url, "application/vnd.ykx.borrowing-v1+json", params));
	}

	/**
	 * 根据id删除借入或者借出单，类型：in,out
	 * 
	 * @param id
	 *            借入借出单id
	 * @param type 借入借出单类型：in,out
	 * @throws DbException
	 *             如果借入借出单已经删除，或者数据已经被更新，或者其它错误
	 * @throws HttpException 
	 * @throws UpdateDirtyDataException 
	 */
	public void deleteBorrow(String id, String type) throws DbException, HttpException, UpdateDirtyDataException {
		checkNotEmpty(id, "ID is empty.");

		String url = String.format(Urls.BORROWING_DELETE_URL, id);
		RequestParams params;
		
		params = new RequestParams();
		params.addQueryStringParameter("type", type);
		
		// Deletion uses HTTP DELETE with only type as a parameter, and any returned content is
		// ignored.
		extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.DELETE, url, "application/vnd.ykx.borrowing-v1+json", params));
	}

	/**
	 * 确认借入或者借出单，类型：in,out
	 * 
	 * @param id
	 *            借入借出单id
	 * @param type 借入借出单类型：in,out
	 * @throws DbException
	 *             如果借入借出单已经删除，或者数据已经被更新，或者其它错误
	 * @throws HttpException 
	 * @throws UpdateDirtyDataException 
	 */
	public void confirm(String id, String type) throws DbException, HttpException, UpdateDirtyDataException {
		checkNotEmpty(id, "ID is empty.");

		String url = String.format(Urls.BORROWING_CONFIRM_URL, id);
		RequestParams params;
		
		params = new RequestParams();
		params.addQueryStringParameter("type", type);
		
		// Confirmation uses HTTP PUT on the id-specific URL with only type as a parameter.
		extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.borrowing-v1+json", params));
	}
	
	/**
	 * Created on first use through DaoUtils with this DAO's context, then reused for later
	 * operator lookups.
	 */
	private EnterpriseUserDao getEnterpriseUserDao() {
		if (enterpriseUserDao == null) {
			enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
		}
		return enterpriseUserDao;
	}
}
