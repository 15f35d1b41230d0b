/*
 * Saves an order and its detail lines through OrderDao and returns every outcome as an
 * AsyncTaskResult instead of throwing. The constructor that is used decides which fields are set.
 * runUpdate then uses updateType to pick one of three DAO calls: a plain update, a shipping update
 * keyed by shipOrderNo, or an approval update. Each caught exception type maps to its own error
 * result. A dirty-data failure also re-syncs the related tables before the result is returned.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.dao.OrderDao;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.OutOfRangeException;
import ue.core.exception.SyncException;
import ue.core.exception.UpdateDirtyDataException;
import ue.core.sync.SyncService;

@SuppressWarnings("unchecked")
public final class UpdateOrderAsyncTask extends BaseAsyncTask<AsyncTaskResult> {
	
	private Order order;
	private List<OrderDtlVo> orderDtls;
	/**
	 * Only the shipping branch reads this; the other constructors leave it null.
	 */
	private String shipOrderNo;
	/**
	 * A null or blank value selects the plain update; any other value is compared with the two
	 * constants below.
	 */
	private String updateType;
	
	public static String UPDATE_TYPE_SHIP = "updateShipOrder";
	public static String UPDATE_TYPE_APPROVE = "updateApprovedOrder";

	/**
	 * Leaves updateType null, so runUpdate takes the draft-save path with order and orderDtls.
	 */
	public UpdateOrderAsyncTask(Context context, Order order, List<OrderDtlVo> orderDtls) {
		super(context);
		this.order = order;
		this.orderDtls = orderDtls;
	}
	
	/**
	 * Leaves order null and pairs with UPDATE_TYPE_SHIP, whose branch reads shipOrderNo instead of
	 * order.
	 */
	public UpdateOrderAsyncTask(Context context, String shipOrderNo, List<OrderDtlVo> orderDtls,String updateType) {
		super(context);
		this.shipOrderNo = shipOrderNo;
		this.orderDtls = orderDtls;
		this.updateType  = updateType;
	}
	
	public UpdateOrderAsyncTask(Context context, Order order, List<OrderDtlVo> orderDtls,String updateType) {
		super(context);
		this.order = order;
		this.orderDtls = orderDtls;
		this.updateType  = updateType;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		// params are passed on, but runUpdate never reads them.
		return runUpdate(params);
	}

	protected AsyncTaskResult runUpdate(Void... params) {
		AsyncTaskResult result = null;
		OrderDao dao = this.getDao(OrderDao.class);
		try {
			if(StringUtils.isBlank(updateType)){//-- 更新单据（指保存草稿单据行为）
				// Goods are synced before the update, so if the sync throws, dao.update is skipped
				// and the matching catch below sets the result.
				SyncService.sync(context, "bas_goods");//-- 保存前先同步商品
				dao.update(this.order, this.orderDtls);
				result = AsyncTaskResult.success();
			}else{
				if(UPDATE_TYPE_SHIP.equals(this.updateType)){//-- 物流出货行为
					dao.updateShipOrder(this.shipOrderNo, this.orderDtls);
					result = AsyncTaskResult.success();
				}else if(UPDATE_TYPE_APPROVE.equals(this.updateType)){//-- 审核单据行为
					dao.updateApprovedOrder(order, orderDtls);
					result = AsyncTaskResult.success();
				}
			}
		} catch (OutOfRangeException e) {
			LogUtils.e("Encountered a out of range error when updating order.", e);
			result = AsyncTaskResult.errorOutOfRange();
		}  catch (DbException e) {
			LogUtils.e("Encountered a db error when updating order.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when updating order.", e);
			result = new AsyncTaskResult(this.getErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			try {
				// A failed re-sync is only logged, so the caller still gets the dirty-data result
				// carrying the original exception's message.
				SyncService.sync(context,"biz_order","biz_order_dtl","biz_order_stock_dtl","bas_customer",
						"biz_receipt","biz_goods_stock","bas_image");// -- 数据已过期时重新同步相关表
			} catch (Exception syncError) {
				LogUtils.e("Encountered an error when re-syncing after a update dirty error.", syncError);
			}
			LogUtils.e("Encountered a update dirty error when updating order.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			// Passes the DAO's explanation to the caller; the db, network, out-of-range and
			// generic results carry no message.
			result.setMessage(e.getMessage());
		}  catch (OnhandNumException e) {
			LogUtils.e("Encountered a onhand num error when updating move.", e);
			result = AsyncTaskResult.errorOnhandNum();
			result.setMessage(e.getMessage());
		} catch (SyncException e) {
			LogUtils.e("Encountered an unknown error when updating order.", e);
			result = AsyncTaskResult.error();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when updating order.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}
}
