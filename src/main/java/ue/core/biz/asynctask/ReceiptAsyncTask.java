/*
 * Records a payment collection from a customer in the background, choosing one of two ReceiptDao
 * paths by pay mode. Cash and transfer go through receipt, and the result is a plain SUCCESS.
 * Every other mode, a null payMode included, goes through receiptByOnlinePay, and the key it
 * returns becomes the result. The constructor only stores its many arguments; all money, detail
 * and location values flow unchanged into whichever DAO call is chosen.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.ReceiptAsyncTaskResult;
import ue.core.biz.dao.ReceiptDao;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Receipt;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 收款异步任务。
 * 
 * 
 */
public final class ReceiptAsyncTask extends BaseAsyncTask<ReceiptAsyncTaskResult> {

	/**
	 * Passed only on the cash and transfer path; receiptByOnlinePay does not take it.
	 */
	private Boolean receiptFlag;
	private String customerId;
	private List<String> orderIds;	
	/**
	 * Order, other and fee detail rows are string-to-string maps, handed to the DAO as given.
	 */
	private List<Map<String,String>> orderDetails;
	private List<Map<String,String>> otherDetails;
	private List<Map<String,String>> feeDetails;
	
	/**
	 * The five amounts are not checked or combined here; the DAO receives each one as a separate
	 * argument.
	 */
	private BigDecimal receiptMoney;
	private BigDecimal receivableMoney;
	private BigDecimal preReceiptMoney;
	private BigDecimal feeMoney;
	private BigDecimal discountMoney;
	
	private Date receiptDate;
	private String type;
	private Receipt.PayMode payMode;
	
	/**
	 * Like receiptFlag, used only on the cash and transfer path.
	 */
	private Map<String, String> payParams;
	private MapLocation mapLocation;
	private String remark;
	
	@Override
	protected Object doInBackground(Object... params) {
		return receipt();
	}
	
	/**
	 * 创建一个收款异步任务。
	 * 
	 * @param context Context。
	 */
	public ReceiptAsyncTask(Context context,Boolean receiptFlag, String customerId, 
			List<Map<String,String>> orderDetails, List<Map<String,String>> feeDetails, List<String> orderIds, List<Map<String,String>> otherDetails, 
			BigDecimal receiptMoney, BigDecimal receivableMoney, BigDecimal preReceiptMoney, BigDecimal feeMoney, BigDecimal discountMoney, 
			Date receiptDate, String type, Receipt.PayMode payMode, Map<String, String> payParams, MapLocation mapLocation, String remark) {
		super(context);
		this.receiptFlag = receiptFlag;
		this.customerId = customerId;
		this.orderDetails = orderDetails;
		this.orderIds = orderIds;
		this.otherDetails = otherDetails;
		this.feeDetails = feeDetails;
		this.receiptMoney = receiptMoney;
		this.receivableMoney = receivableMoney;
		this.preReceiptMoney = preReceiptMoney;
		this.feeMoney = feeMoney;
		this.discountMoney = discountMoney;
		this.receiptDate = receiptDate;
		this.type = type;
		this.payMode = payMode;
		this.payParams = payParams;
		this.mapLocation = mapLocation;
		this.remark = remark;
	}
	
	/**
	 * 执行收款。
	 * 
	 * @param params 不需要参数。
	 */
	protected ReceiptAsyncTaskResult receipt(Void... params) {
		ReceiptDao dao = getDao(ReceiptDao.class);
		ReceiptAsyncTaskResult result;
		try {
			// The enum is compared with ==. For example, payMode cash calls receipt and returns
			// SUCCESS, while any other value, null included, calls receiptByOnlinePay and returns
			// its key.
			if(payMode == Receipt.PayMode.cash || payMode == Receipt.PayMode.transfer )  {
				dao.receipt(receiptFlag, customerId, orderDetails,feeDetails, orderIds,otherDetails, receiptMoney, 
						receivableMoney, preReceiptMoney, feeMoney, discountMoney, receiptDate, type, payMode, payParams, mapLocation, remark);
				result = new ReceiptAsyncTaskResult(AsyncTaskResult.SUCCESS);
			}else {
				String key = dao.receiptByOnlinePay(customerId, orderDetails,feeDetails, orderIds,otherDetails, receiptMoney,
						receivableMoney, preReceiptMoney, feeMoney, discountMoney, receiptDate, type, payMode, mapLocation, remark);
				// On this path the result carries the key string instead of a status code.
				result = new ReceiptAsyncTaskResult(key);
			}
			
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when receipting.", e);
			result = new ReceiptAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when receipting.", e);
			// A network failure here maps to the fixed ERROR_NETWORK status; getErrorStatus is not
			// consulted.
			result = new ReceiptAsyncTaskResult(AsyncTaskResult.ERROR_NETWORK);
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when updating fee.", e);
			result = new ReceiptAsyncTaskResult(AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA);
			// The exception's message is carried back with the dirty-data status.
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when receipting.", e);
			// Any remaining exception gives the generic ERROR, so receipt always returns a result.
			result = new ReceiptAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}
}
