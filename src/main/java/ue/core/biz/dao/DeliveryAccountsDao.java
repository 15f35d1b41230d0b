/*
 * Wraps the server's delivery-reconciliation endpoints for paged listing, save, confirm and
 * cancel. Each write call builds RequestParams from the given entity or id and sends it
 * synchronously with the delivery_accounts v1 media type. It then passes the returned Message to
 * BaseDao's extractContent. Before serialising, save and confirm change the caller's entity in
 * place: a blank remark becomes null and the enterprise is cleared. getFieldFilterParameters
 * builds salesman filter choices from enterprise users, fetched through a second DAO that DaoUtils
 * creates on first use.
 */
package ue.core.biz.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.DeliveryAccounts;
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
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 送货对账
 */
public final class DeliveryAccountsDao extends BaseDao {

	/**
	 * The only field name for which getFieldFilterParameters can return entries; any other name
	 * yields an empty list.
	 */
	public static final List<String> fieldFilterParameterNames = Arrays.asList("salesman");
	
	/**
	 * Null until getEnterpriseUserDao first runs, so read it only through that getter.
	 */
	private EnterpriseUserDao enterpriseUserDao;
	
	/**
	 * 查找对账单分页列表.
	 * @throws DbException 
	 */
	public List<DeliveryAccounts> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, 
			Pageable pageable) throws DbException, HttpException {
		
		return getList(Urls.DELIVERY_ACCOUNTS_FIND_PAGE_URL, "application/vnd.ykx.delivery_accounts-v1+json", 
				fieldFilters, fieldOrders, pageable, DeliveryAccounts.class);
	}
	
	/**
	 * Every optional argument is sent only when present: a null isConfirm and null or zero-length
	 * id arrays are left out of the request. Ids are joined with commas, so {"a","b"} is sent as
	 * "a,b". The returned content is not kept, so the entity gets no id back.
	 */
	public void save(DeliveryAccounts deliveryAccounts, Boolean isConfirm, String[] feeIds, String preReceiptIds[]) throws 
			DbException, HttpException, UpdateDirtyDataException {
		
		checkNotNull(deliveryAccounts, "DeliveryAccounts is empty.");
		
		// Forced before serialising, so any status the caller set is overwritten and a new
		// statement always starts as created.
		deliveryAccounts.setStatus(DeliveryAccounts.Status.created);
		deliveryAccounts.setRemark(TypeUtils.toNullIfEmpty(deliveryAccounts.getRemark()));
		deliveryAccounts.setEnterprise(null);
		
		RequestParams params = new RequestParams();
		
		String deliveryAccountsJson = JSONUtils.toJSONString(deliveryAccounts);
		if (StringUtils.isNotBlank(deliveryAccountsJson)) {
			params.addQueryStringParameter("deliveryAccountsJson", deliveryAccountsJson);
		}
		
		if (isConfirm != null) {
			params.addQueryStringParameter("isConfirm", isConfirm.toString());
		}
		if (feeIds != null && feeIds.length > 0) {
			params.addQueryStringParameter("innerFeeids", StringUtils.join(feeIds, ","));
		}
		// Pre-receipt ids are sent only by save; confirm has no such argument.
		if (preReceiptIds != null && preReceiptIds.length > 0)
		{
			params.addQueryStringParameter("innerPreReceiptIds", StringUtils.join(preReceiptIds, ","));
		}
		
		 Message message = HttpUtils.sendSyncReturnMessageForSync(context, HttpMethod.POST, Urls.DELIVERY_ACCOUNTS_SAVE_URL, 
				 "application/vnd.ykx.delivery_accounts-v1+json", params);
		 extractContent(message);
	}

	/**
	 * Unlike save, this needs an existing id, which goes into the confirm URL, and it leaves the
	 * entity's status as the caller set it. It sends the same optional isConfirm and fee-id
	 * parameters.
	 */
	public void confirm(DeliveryAccounts deliveryAccounts, Boolean isConfirm,  String[] feeIds) throws 
			DbException, HttpException, UpdateDirtyDataException {
		
		checkNotNull(deliveryAccounts, "DeliveryAccounts is empty.");
		checkNotEmpty(deliveryAccounts.getId(), "deliveryAccountsId is empty.");
		
		deliveryAccounts.setRemark(TypeUtils.toNullIfEmpty(deliveryAccounts.getRemark()));
		deliveryAccounts.setEnterprise(null);
		
		RequestParams params = new RequestParams();
		String url = String.format(Urls.DELIVERY_ACCOUNTS_CONFIRM_URL, deliveryAccounts.getId());
		String deliveryAccountsJson = JSONUtils.toJSONString(deliveryAccounts);
		if (StringUtils.isNotBlank(deliveryAccountsJson)) {
			params.addQueryStringParameter("deliveryAccountsJson", deliveryAccountsJson);
		}
		
		if (isConfirm != null) {
			params.addQueryStringParameter("isConfirm", isConfirm.toString());
		}
		if (feeIds != null && feeIds.length > 0) {
			params.addQueryStringParameter("innerFeeids", StringUtils.join(feeIds, ","));
		}
		
		 Message message = HttpUtils.sendSyncReturnMessageForSync(context, HttpMethod.POST, url,
				 "application/vnd.ykx.delivery_accounts-v1+json", params);
		 extractContent(message);
	}
	
	/**
	 * Sends a PUT with no parameters; the id in the URL alone says which statement to cancel.
	 */
	public void cancel(String deliveryAccountsId) throws DbException, HttpException, UpdateDirtyDataException {
		
		checkNotEmpty(deliveryAccountsId, "ID is empty.");
		
		String url = String.format(Urls.DELIVERY_ACCOUNTS_CANCEL_URL, deliveryAccountsId);
		Message message = HttpUtils.sendSyncReturnMessageForSync(context, HttpMethod.PUT, url,
				"application/vnd.ykx.delivery_accounts-v1+json", null);
		extractContent(message);
	}
	
	/**
	 * Switching on a String throws NullPointerException when fieldName is null. For "salesman",
	 * users matching incumbencyFilters are fetched unpaged, sorted by name. Each user becomes one
	 * choice labelled with their name that filters the "operator" field by that user's id.
	 */
	public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) 
			throws DbException, HttpException {
		
		List<FieldFilterParameter> fieldFilterParameters = null;
		
		switch (fieldName) {
			case "salesman":
				List<EnterpriseUserVo> enterpriseUsers = getEnterpriseUserDao().findPage(
						EnterpriseUserDao.incumbencyFilters, 
						EnterpriseUserDao.nameAscOrders, null);
				if (CollectionUtils.isNotEmpty(enterpriseUsers)) {
					fieldFilterParameters = new ArrayList<>(enterpriseUsers.size());
					for (EnterpriseUserVo eu : enterpriseUsers) {
						fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, 
								eu.getName(), FieldFilter.eq("operator", eu.getId(), (String) null)));
					}
				}
				break;
		}
		// The empty result is an immutable shared list, so callers must not add to it.
		return fieldFilterParameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
	}
	
	private EnterpriseUserDao getEnterpriseUserDao() {
		if (enterpriseUserDao == null) {
			enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
		}
		return enterpriseUserDao;
	}
}
