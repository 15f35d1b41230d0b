/*
 * Saves a sales order on a background thread, either as a full order through OrderDao or as a
 * temporary (暂存) order through TemporaryOrderDao, and can start an upload afterwards. The
 * constructor fixes all inputs. doInBackground picks the DAO from the temporary flag, sets success
 * once the save returns, and only then calls SyncService.sync if syncAfterSave is set. Failures
 * are logged and mapped to AsyncTaskResult codes; a DbException whose cause is OnhandNumException
 * is reported separately as a stock-quantity error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.biz.dao.OrderDao;
import ue.core.biz.dao.TemporaryOrderDao;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.biz.entity.OrderStockDtl;
import ue.core.biz.vo.OrderPlacingGoodsDtlVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.OutOfRangeException;
import ue.core.sync.SyncService;

/**
 * 保存销售单.
 */
public final class SaveOrderAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    private Order order;
    /**
     * The wildcard lists let callers pass subclasses of the detail entities; they are not copied.
     */
    private List<? extends OrderDtl> orderDtls;
    private List<? extends OrderStockDtl> stockDtls;
    private MapLocation mapLocation;
    private List<OrderPlacingOrder> placingOrders;
    private List<OrderPlacingGoodsDtlVo> placingGoodsDtls;
    /**
     * When true, the listed tables are uploaded after a successful save; when false, nothing is
     * synced here.
     */
    private boolean syncAfterSave;
    /** 是否保存为暂存单. */
    private Boolean temporary = false;
    /**
     * Only the full-order save path reads this flag; the temporary path ignores it.
     */
    private Boolean stockCheck = false;

    public SaveOrderAsyncTask(Context context,
                              Order order,
                              List<? extends OrderDtl> orderDtls,
                              List<? extends OrderStockDtl> stockDtls,
                              MapLocation mapLocation,
                              List<OrderPlacingOrder> placingOrders,
                              List<OrderPlacingGoodsDtlVo> placingGoodsDtls,
                              boolean syncAfterSave, Boolean temporary, Boolean stockCheck) {
        super(context);
        this.order = order;
        this.orderDtls = orderDtls;
        this.stockDtls = stockDtls;
        this.mapLocation = mapLocation;
        this.placingOrders = placingOrders;
        this.placingGoodsDtls = placingGoodsDtls;
        this.syncAfterSave = syncAfterSave;
        this.temporary = temporary;
        this.stockCheck = stockCheck;
    }

    /**
     * Same as the constructor above but without placing goods details. placingGoodsDtls therefore
     * stays null, and null is what reaches OrderDao.save.
     */
    public SaveOrderAsyncTask(Context context,
                              Order order,
                              List<? extends OrderDtl> orderDtls,
                              List<? extends OrderStockDtl> stockDtls,
                              MapLocation mapLocation,
                              List<OrderPlacingOrder> placingOrders,
                              boolean syncAfterSave, Boolean temporary, Boolean stockCheck) {
        super(context);
        this.order = order;
        this.orderDtls = orderDtls;
        this.stockDtls = stockDtls;
        this.mapLocation = mapLocation;
        this.placingOrders = placingOrders;
        this.syncAfterSave = syncAfterSave;
        this.temporary = temporary;
        this.stockCheck = stockCheck;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        AsyncTaskResult result;

        // 初始化主DAO
        OrderDao dao = getDao(OrderDao.class);
        // Both DAOs are fetched up front, though only one is used, depending on temporary.
        TemporaryOrderDao temporaryDao = getDao(TemporaryOrderDao.class);

        try {
            // 保存销售单
            if (!temporary) {
                dao.save(order, orderDtls, stockDtls, mapLocation, placingOrders, placingGoodsDtls, stockCheck);
            } else {
                // The temporary save takes only the header and detail lines; stock details,
                // location, placing orders, placing goods details and stockCheck are not passed.
                temporaryDao.save(order, orderDtls);
            }
            result = AsyncTaskResult.success();

            // Runs only after the save has returned. If sync throws, the catch blocks below
            // replace the success result, so the caller sees an error even though the order was
            // saved.
            if (syncAfterSave) {
                // 上传数据
                SyncService.sync(context, "biz_order",
                    "biz_order_dtl", "biz_order_stock_dtl", "bas_customer", "biz_receipt",
                    "biz_goods_stock", "biz_order_placing_order");
            }
        } catch (OutOfRangeException e) {
            // 超出范围
            LogUtils.e("Encountered a out of range error when saving order.", e);
            result = AsyncTaskResult.errorOutOfRange();
        } catch (DbException e) {
            // 本地数据库错误，区分库存数量不足
            Throwable cause = e.getCause();
            if (cause != null && cause instanceof OnhandNumException) {
                LogUtils.e("Encountered a onhand num error when saving order.", e);
                result = AsyncTaskResult.errorOnhandNum();
                result.setMessage(e.getMessage());
            } else {
                LogUtils.e("Encountered a db error when saving order.", e);
                result = AsyncTaskResult.errorDb();
                // Unlike most sibling tasks, the database error here keeps the exception message.
                result.setMessage(e.getMessage());
            }
        } catch (Exception e) {
            // 其他错误
            LogUtils.e("Encountered an unknown error when saving order.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }

}
