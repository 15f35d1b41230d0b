/*
 * Loads an order header and its detail lines for display, from either the regular OrderDao or
 * TemporaryOrderDao depending on the temporaryOrder flag. For regular orders, the header is filled
 * in with contact data and the prepaid balance from the matching customer record. For salesman
 * logins outside management mode, it also gets a total profit summed from the detail lines.
 * Temporary orders skip both steps. Every failure, including one from unboxing a null flag, ends
 * as a status in the result.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.bas.vo.CustomerVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.result.LoadOrderDetailAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.biz.dao.TemporaryOrderDao;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

public final class LoadOrderDetailAsyncTask extends BaseAsyncTask<LoadOrderDetailAsyncTaskResult> {

	public LoadOrderDetailAsyncTask(Context context, String orderCode, Boolean mgmtMode, Boolean detailFlag, Boolean temporaryOrder) {
		super(context);
		this.orderCode = orderCode;
		this.mgmtMode = mgmtMode;
		this.detailFlag = detailFlag;
		this.temporaryOrder = temporaryOrder;
	}
	
	private String orderCode;
	private Boolean mgmtMode;
	private Boolean detailFlag = false;
	/**
	 * These initializers are overwritten by the constructor, so passing null leaves the fields
	 * null.
	 */
	private Boolean temporaryOrder = false;
	
	@Override
	protected LoadOrderDetailAsyncTaskResult doInBackground(Void... params) {
		OrderDao orderDao     = getDao(OrderDao.class);
		CustomerDao    customerDao  = getDao(CustomerDao.class);
		TemporaryOrderDao temporaryOrderDao  = getDao(TemporaryOrderDao.class);
		LoadOrderDetailAsyncTaskResult result = null;
		try {
			OrderVo    orderObj    = null;
			List<OrderDtlVo> orderDtlList = null;
			// Comparing the Boolean with false unboxes it, so a null temporaryOrder throws
			// NullPointerException. The generic catch then turns that into AsyncTaskResult.ERROR.
			if(temporaryOrder == false){
				orderObj = orderDao.find(this.mgmtMode, this.orderCode);
				orderDtlList = orderDao.findOrderDtlList(this.mgmtMode, this.detailFlag, this.orderCode);
				if(orderObj != null){
					// The customer lookup runs only when a header was found. trimToEmpty turns
					// null contact fields into empty strings, while the prepaid balance is copied
					// as it is.
					CustomerVo customerObj = customerDao.find(orderObj.getCustomer());
					if(customerObj != null){
						orderObj.setCustomerCode(StringUtils.trimToEmpty(customerObj.getCode()));
						orderObj.setCustomerMobile(StringUtils.trimToEmpty(customerObj.getMobile()));
						orderObj.setCustomerPhone(StringUtils.trimToEmpty(customerObj.getPhone()));
						orderObj.setCustomerAddress(StringUtils.trimToEmpty(customerObj.getAddress()));
						orderObj.setPreReceiptBalance(customerObj.getPreReceiptBalance());
					}
				}
				// Three checks must all pass: not management mode, a login with salesmanApp
				// authorization, and at least one detail line. mgmtMode is unboxed here as well.
				if(this.mgmtMode == false && PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.salesmanApp) && CollectionUtils.isNotEmpty(orderDtlList)){
					BigDecimal totalProfit = BigDecimal.ZERO;
					for(OrderDtlVo orderDtlVo : orderDtlList){
						// A missing profit counts as zero. For example, lines with profits 2.50,
						// null and 1.25 give a total of 3.75.
						totalProfit = totalProfit.add(orderDtlVo.getProfit()!=null?orderDtlVo.getProfit():BigDecimal.ZERO);
					}
					// If find returned null but detail lines exist, this call throws
					// NullPointerException and the result becomes AsyncTaskResult.ERROR.
					orderObj.setTotalProfit(totalProfit);
				}
			} else {
				// The temporary-order branch takes neither mode nor detailFlag, and adds no
				// customer data or profit.
				orderObj = temporaryOrderDao.find(this.orderCode);
				orderDtlList = temporaryOrderDao.findOrderDtlList(this.orderCode);				
			}
			result   = new LoadOrderDetailAsyncTaskResult(orderObj, orderDtlList);
		} catch (final DbException e) {
            LogUtils.e("Encountered a db error when loading order.", e);
            result = new LoadOrderDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (final HttpException e) {
            LogUtils.e("Encountered a network error when loading order.", e);
            result = new LoadOrderDetailAsyncTaskResult(getErrorStatus(e));
        } catch (final Exception e) {
            LogUtils.e("Encountered an unknown error when loading order.", e);
            result = new LoadOrderDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
		return result;
	}
}
