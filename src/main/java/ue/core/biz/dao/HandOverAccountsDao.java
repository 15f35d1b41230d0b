/*
 * Client for the server's hand-over-accounts endpoints: paged listing, save, confirm and cancel.
 * Each sends synchronously with the hand_over_accounts v1 media type and passes the reply Message
 * to BaseDao's extractContent, whose content is not kept. Save and confirm put their optional
 * values into query-string parameters only when they are present. getFieldFilterParameters offers
 * one salesman filter choice per enterprise user, fetched through an EnterpriseUserDao created
 * lazily on first use.
 */
package ue.core.biz.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;

/**
 * 交帐
 */
public class HandOverAccountsDao extends BaseDao {

	// Field filter parameters
	public static final List<String> fieldFilterParameterNames = Arrays.asList("salesman");

	private static final List<FieldFilterParameter> lastHandOverDateFilterParameters = Arrays.asList(
			new FieldFilterParameter("last_hand_over_date", "begin_date", null, FieldFilter.ge("last_hand_over_date", 0)),
			new FieldFilterParameter("last_hand_over_date", "end_date", null, FieldFilter.le("last_hand_over_date", 0)));

	/**
	 * Null until getEnterpriseUserDao first runs.
	 */
	private EnterpriseUserDao enterpriseUserDao;

	/**
	 * 查找交帐单分页列表.
	 *
	 * @throws DbException
	 */
	public List<HandOverAccounts> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {

		return getList(Urls.HAND_OVER_ACCOUNTS_FIND_PAGE_URL, "application/vnd.ykx.hand_over_accounts-v1+json", fieldFilters, fieldOrders, pageable, HandOverAccounts.class);
	}

	/**
	 * The salesman id goes into the URL, and every other argument is optional. Only a null
	 * accountList is omitted, so an empty list is still sent, serialised by JSONUtils. Fee ids are
	 * joined with commas, e.g. {"1","2"} becomes "1,2".
	 */
	public void save(String userId, Long endDate, Boolean isConfirm, List<Map<String, String>> accountList, String[] feeIds) throws DbException, HttpException {

		checkNotEmpty(userId, "salesmanID is empty.");

		String url = String.format(Urls.HAND_OVER_ACCOUNTS_SAVE_URL, userId);
		RequestParams params = new RequestParams();

		if (endDate != null) {
			params.addQueryStringParameter("endDate", endDate.toString());
		}

		if (isConfirm != null) {
			params.addQueryStringParameter("isConfirm", isConfirm.toString());
		}
		if (accountList != null) {
			params.addQueryStringParameter("accountJson", JSONUtils.toJSONString(accountList));
		}
		if (feeIds != null && feeIds.length > 0) {
			params.addQueryStringParameter("innerFeeids", StringUtils.join(feeIds, ","));
		}

		Message message = HttpUtils.sendSyncReturnMessageForSync(context, HttpMethod.POST, url, "application/vnd.ykx.hand_over_accounts-v1+json", params);
		extractContent(message);
	}

	/**
	 * Takes the statement id instead of a user id and has no isConfirm flag; the other parameters
	 * follow the same presence rules as save.
	 */
	public void confirm(String handOverAccountsId, Long endDate, List<Map<String, String>> accountList, String[] feeIds) throws DbException, HttpException {

		checkNotEmpty(handOverAccountsId, "handOverAccountsId is empty.");

		String url = String.format(Urls.HAND_OVER_ACCOUNTS_CONFIRM_URL, handOverAccountsId);
		RequestParams params = new RequestParams();

		if (endDate != null) {
			params.addQueryStringParameter("endDate", endDate.toString());
		}
		if (accountList != null) {
			params.addQueryStringParameter("accountJson", JSONUtils.toJSONString(accountList));
		}
		if (feeIds != null && feeIds.length > 0) {
			params.addQueryStringParameter("innerFeeids", StringUtils.join(feeIds, ","));
		}

		Message message = HttpUtils.sendSyncReturnMessageForSync(context, HttpMethod.POST, url, "application/vnd.ykx.hand_over_accounts-v1+json", params);
		extractContent(message);
	}

	/**
	 * Sends a PUT with no parameters; the id in the URL selects the statement.
	 */
	public void cancelAccount(String handOverAccountsId) throws DbException, HttpException {

		checkNotEmpty(handOverAccountsId, "ID is empty.");

		String url = String.format(Urls.HAND_OVER_ACCOUNTS_CANCEL_URL, handOverAccountsId);
		Message message = HttpUtils.sendSyncReturnMessageForSync(context, HttpMethod.PUT, url, "application/vnd.ykx.hand_over_accounts-v1+json", null);
		extractContent(message);
	}

	/**
	 * A null fieldName throws NullPointerException from the String switch, and any name other than
	 * "salesman" returns an immutable empty list. Users come from salesmanFilters, sorted by name
	 * and unpaged. Each user filters the "salesman" field by their id.
	 */
	public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException, HttpException {

		List<FieldFilterParameter> fieldFilterParameters = null;

		switch (fieldName) {
		case "salesman":
			List<EnterpriseUserVo> enterpriseUsers = getEnterpriseUserDao().findPage(EnterpriseUserDao.salesmanFilters, EnterpriseUserDao.nameAscOrders, null);
			if (CollectionUtils.isNotEmpty(enterpriseUsers)) {
				fieldFilterParameters = new ArrayList<>(enterpriseUsers.size());
				for (EnterpriseUserVo eu : enterpriseUsers) {
					fieldFilterParameters.add(new FieldFilterParameter(fieldName, null,
							eu.getName(), FieldFilter.eq("salesman", eu.getId(), (String) null)));
				}
			}
			break;
		}
		return fieldFilterParameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
	}

	/**
	 * Created once from the shared context and reused on later calls.
	 */
	private EnterpriseUserDao getEnterpriseUserDao() {
		if (enterpriseUserDao == null) {
			enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
		}
		return enterpriseUserDao;
	}
}
