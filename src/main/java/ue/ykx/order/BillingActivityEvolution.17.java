package ue.ykx.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadEnterpriseUserDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.asynctask.DeleteOrderAsyncTask;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;

/**
 * Activity for editing billing lines. It saves them as one order, or splits them into a sales
 * order (commonType 1) and a return order (commonType 41). It can print after saving and then
 * returns the result to the caller.
 */
@NBSInstrumented
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    private List<OrderDtlVo> orderDetails;
    private List<Record> records;
    private List<OrderDtlVo> addDetailList;
    private List<OrderDtlVo> deletedDtlVos;
    private OrderVo addOrder;
    private OrderVo returnOrder;
    private OrderVo order;
    private List<Billing> billings;
    private Customer customer;
    private Map<String, Object> paramMap;
    /**
     * Static, so it is shared across instances of this activity and outlives any single one.
     */
    private static EnterpriseUserVo currentEnterpriseUser;
    private Map<String, Object> extraMap;
    private int printTarget = 0;
    private MapLocation deliveryLocation;
    private int orderType;
    private List<OrderVo> mixedOrders;
    private boolean addOrderSaved = false;
    private boolean isOffline = false;
    private String selectedWarehouse;
    private String transferWarehouse;
    private View billingContainer;
    private View footerView;

    private void temporaryOrder(boolean isPrint) {
        // Truck-sale orders keep their warehouse. For others, a non-empty transferWarehouse wins
        // on a return order (type 41). Otherwise the selected warehouse is used when a last
        // warehouse exists and one is selected, and the customer's delivery warehouse in every
        // other case.
        if (BooleanUtils.isFalse(order.getIsTruckSale())) {
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (StringUtils.isEmpty(selectedWarehouse)) {
                    if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != null) {
                        order.setDeliveryWarehouse(transferWarehouse);
                    } else {
                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }
                } else {
                    if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != null) {
                        order.setDeliveryWarehouse(transferWarehouse);
                    } else {
                        order.setDeliveryWarehouse(selectedWarehouse);
                    }
                }
            } else {
                if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != null) {
                    order.setDeliveryWarehouse(transferWarehouse);
                } else {
                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
            }
        }

        // Receipt money is reset to zero before every save.
        order.setReceiptMoney(BigDecimal.ZERO);

        List<OrderDtlVo> billingList = OrderUtils.getBillingParameter(billings);
        List<OrderStockDtlVo> recordList = OrderUtils.getRecordParameter(records);

        SaveOrderAsyncTask asyncTask = new SaveOrderAsyncTask(this, order, billingList, recordList, deliveryLocation, null, false, true, false);
        asyncTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(order.getId(), false, true, true, isPrint, order, orderType));
        asyncTask.execute();
        showLoading(R.string.common_save_loading);
    }

    private void saveSplitOrders(boolean isPrint) {
        List<Billing> isDeliveryList = new ArrayList<>();
        // Only lines with commonType 1 go into the sales order here. Lines of any type other than
        // 1 or 41 are saved in neither order.
        for (Billing tempBilling : billings) {
            if (tempBilling.getCommonType() == 1) {
                isDeliveryList.add(tempBilling);
            }
        }
        // Each order is saved only when it has lines, so one or both save tasks may run, possibly
        // at the same time. The trailing 1 or 41 tags which order the callback belongs to.
        if (isDeliveryList.size() > 0) {
            // Skipped for truck sales and for orderType 2. The sales order never uses
            // transferWarehouse.
            if (BooleanUtils.isFalse(addOrder.getIsTruckSale()) && orderType != 2) {
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                    if (StringUtils.isEmpty(selectedWarehouse)) {
                        addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else {
                        addOrder.setDeliveryWarehouse(selectedWarehouse);
                    }
                } else {
                    addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
            }
            addOrder.setReceiptMoney(BigDecimal.ZERO);

            List<OrderDtlVo> billingList = OrderUtils.getBillingParameter(isDeliveryList);
            // Both saves receive the full record list, not a subset split by line type.
            List<OrderStockDtlVo> recordList = OrderUtils.getRecordParameter(records);

            SaveOrderAsyncTask asyncTask = new SaveOrderAsyncTask(this, addOrder, billingList, recordList, deliveryLocation, null, false, true, false);
            asyncTask.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(addOrder.getId(), false, true, true, isPrint, 1));
            asyncTask.execute();
            showLoading(R.string.common_save_loading);
        }

        List<Billing> returnList = new ArrayList<>();
        for (Billing tempBilling : billings) {
            if (tempBilling.getCommonType() == 41) {
                returnList.add(tempBilling);
            }
        }
        if (returnList.size() > 0) {
            if (BooleanUtils.isFalse(returnOrder.getIsTruckSale()) && orderType != 2) {
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                    if (StringUtils.isEmpty(selectedWarehouse)) {
                        returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else {
                        returnOrder.setDeliveryWarehouse(selectedWarehouse);
                    }
                } else {
                    // For the return order, transferWarehouse is considered only when no last
                    // warehouse is stored.
                    if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != null) {
                        returnOrder.setDeliveryWarehouse(transferWarehouse);
                    } else {
                        returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }
                }
            }
            returnOrder.setReceiptMoney(BigDecimal.ZERO);

            List<OrderDtlVo> returnBillingList = OrderUtils.getBillingParameter(returnList);
            List<OrderStockDtlVo> recordList = OrderUtils.getRecordParameter(records);

            SaveOrderAsyncTask asyncTask = new SaveOrderAsyncTask(this, returnOrder, returnBillingList, recordList, deliveryLocation, null, false, true, false);
            asyncTask.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(returnOrder.getId(), false, true, true, isPrint, 41));
            asyncTask.execute();
            showLoading(R.string.common_save_loading);
        }
    }

    private void onBothOrdersSaved(boolean isPrint, boolean isTemporary, boolean cancel, boolean cancelLoad) {
        // Runs only when both addOrderSaved and isOffline are set. Both flags are cleared at the
        // end so the next pair of saves starts from false.
        if (addOrderSaved && isOffline) {
            List<Billing> addList = new ArrayList<>();
            List<Billing> returnList = new ArrayList<>();
            for (Billing billing : billings) {
                // Every line whose commonType is not 1 goes to the return list, not only type 41.
                if (billing.getCommonType() == 1) {
                    addList.add(billing);
                } else {
                    returnList.add(billing);
                }
            }
            if (cancelLoad) {
                ToastUtils.showShort(R.string.temporary_success);
            }

            Intent mixIntent = new Intent();
            // These extra keys match the ones printAndFinish uses for mixed orders.
            mixIntent.putExtra("add_serializable", addOrder);
            mixIntent.putExtra("return_serializable", returnOrder);

            YkxApplication application = (YkxApplication) getApplication();
            // The split line lists are kept on the application object so they remain available
            // after this activity finishes.
            application.setAddBillingsList(addList);
            application.setReturnBillingsList(returnList);

            mixedOrders = new ArrayList<>();
            mixedOrders.add(addOrder);
            mixedOrders.add(returnOrder);

            // Temporary saves never print.
            if (isPrint && !isTemporary) {
                addDetailList = OrderUtils.getBillingParameter(addList);
                deletedDtlVos = OrderUtils.getBillingParameter(returnList);

                application.setAddOrderDtlVoList(addDetailList);
                application.setReturnOrderDetailsList(deletedDtlVos);

                // With a Bluetooth printer, finishing is deferred: the salesman is loaded, a print
                // mode may be chosen, and printAndFinish closes the activity. With no Bluetooth
                // connection and printing disabled, neither branch finishes the activity here.
                if (PrintManager.isBluetoothConnection()) {
                    loadSalesmanByType(2);
                } else {
                    if (PrintManager.isEnable(this)) {
                        // In the print path only types 1 and 41 send the mix broadcast; the
                        // non-print path below also includes type 82.
                        if (orderType == 1 || orderType == 41) {
                            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.mix.finish", (Serializable) mixedOrders);
                        }
                        finishWithResult(mixIntent, true, false);
                    }
                }
            } else {
                if (orderType == 1 || orderType == 41 || orderType == 82) {
                    BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.mix.finish", (Serializable) mixedOrders);
                }

                finishWithResult(mixIntent, false, isTemporary);
            }
            addOrderSaved = false;
            isOffline = false;
        }
    }

    private void loadSalesmanByType(int target) {
        // Stored because printAndFinish reads it only after the asynchronous salesman load and any
        // print-mode selection. 1 is a single order, 2 is a mixed order; any other value loads
        // nothing and never prints.
        printTarget = target;
        if (printTarget == 1) {
            if (order != null) {
                loadSalesmanData(order.getOperator());
            }
        } else if (printTarget == 2) {
            // The sales order's operator takes precedence; the return order's operator is used
            // only when there is no sales order.
            if (addOrder != null) {
                loadSalesmanData(addOrder.getOperator());
            } else if (returnOrder != null) {
                loadSalesmanData(returnOrder.getOperator());
            }
        }
    }

    private void printAndFinish() {
        Intent intent = new Intent();

        if (printTarget == 1) {      // 单笔销售单、退货单
            // The phone is set only when a mobile number is known; otherwise the order keeps its
            // existing value.
            if (currentEnterpriseUser != null && currentEnterpriseUser.getMobile() != null) {
                order.setSalesmanPhone(currentEnterpriseUser.getMobile());
            }
            PrintManager.printOrder(paramMap, order, orderDetails);
            intent.putExtra("serializable", order);
        } else if (printTarget == 2) {   // 混单
            // Prints a combined slip when both orders exist, and otherwise a single slip for
            // whichever one exists.
            if (addOrder != null && returnOrder != null) {
                if (currentEnterpriseUser != null && currentEnterpriseUser.getMobile() != null) {
                    addOrder.setSalesmanPhone(currentEnterpriseUser.getMobile());
                    returnOrder.setSalesmanPhone(currentEnterpriseUser.getMobile());
                }
                PrintManager.printMixOrder(paramMap, addOrder, addDetailList, returnOrder, deletedDtlVos);
            } else if (addOrder != null) {
                if (currentEnterpriseUser != null && currentEnterpriseUser.getMobile() != null) {
                    addOrder.setSalesmanPhone(currentEnterpriseUser.getMobile());
                }
                PrintManager.printOrder(paramMap, addOrder, addDetailList);
            } else if (returnOrder != null) {
                if (currentEnterpriseUser != null && currentEnterpriseUser.getMobile() != null) {
                    returnOrder.setSalesmanPhone(currentEnterpriseUser.getMobile());
                }
                PrintManager.printOrder(paramMap, returnOrder, deletedDtlVos);
            }
            intent.putExtra("add_serializable", addOrder);
            intent.putExtra("return_serializable", returnOrder);
        }

        // Single sales orders (type 1) send the order finish broadcast, and mixed orders of type 1
        // or 41 send the mix finish broadcast. All other cases send the generic update broadcast
        // carrying this intent's orders.
        if (printTarget == 1 && orderType == 1) {
            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
        } else if (printTarget == 2 && (orderType == 1 || orderType == 41)) {
            // mixedOrders is filled in onBothOrdersSaved before the mixed print path is entered.
            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.mix.finish", (Serializable) mixedOrders);
        } else {
            intent.setAction("ue.ykx.broadcast.order.update");
            BroadcastManager.sendBroadcast(intent);
        }
        finishWithResult(intent, false, false);
    }

    public void loadSalesmanData(String userId) {
        LoadEnterpriseUserDetailAsyncTask asyncTask = new LoadEnterpriseUserDetailAsyncTask(this, userId);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserDetailAsyncTaskResult result) {
                // On a null or failed result the previous currentEnterpriseUser is kept. Because
                // the field is static, that value may come from an earlier load. Printing
                // continues either way.
                if (result != null && result.getStatus() == 0) {
                    currentEnterpriseUser = result.getEnterpriseUser();
                }
                continueWithPrintMode();
            }
        });
        asyncTask.execute();
    }

    private void continueWithPrintMode() {
        extraMap = getPrintModeVlaue();
        // No print modes means printing with paramMap null. Any non-empty map opens the selector
        // with request code 165.
        if (extraMap == null || extraMap.size() == 0) {
            paramMap = null;
            printAndFinish();
        } else if (extraMap != null && (extraMap.size() == 1 || extraMap.size() > 1)) {
            startSelector(R.string.title_select_print_mode, "", settingPrintMode(extraMap), 165);
        } else {
            paramMap = null;
            printAndFinish();
        }
    }

    private void startSelector(int titleId, String name, ArrayList<SelectorObject> selector, int type) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleId);
        intent.putExtra("name", name);
        intent.putExtra("selector", selector);
        // The type doubles as the request code, so the returned result can be matched to the
        // selector that produced it.
        intent.putExtra("type", type);
        startActivityForResult(intent, type);
    }

    /**
     * 删除暂存订单
     */
    private void deleteTemporaryOrder(String orderId) {
        showCancelableLoading(R.string.in_process_of_rejected);
        OrderVo param = new OrderVo();
        param.setId(orderId);
        DeleteOrderAsyncTask asyncTask = new DeleteOrderAsyncTask(this, param, true);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // The outcome is only logged; the user sees no message from this callback.
                if (result.getStatus() != 0) {
                    LogUtils.i("暂存订单: ", "删除失败！");
                } else {
                    LogUtils.i("暂存订单: ", "删除成功！");
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * 作废订单
     */
    private void rejectOrder(final OrderVo param) {
        showCancelableLoading(R.string.in_process_of_rejected);
        DeleteOrderAsyncTask asyncTask = new DeleteOrderAsyncTask(this, param, false);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                int status = result.getStatus();
                // Status 0 starts a silent sync. Status 7 shows the rejection-failure message, and
                // every other status goes through the shared handler with code 76.
                if (status != 0) {
                    switch (status) {
                        case 7:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.db_error_rejected_order_fail));
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, 76);
                            break;
                    }
                } else {
                    syncData(false);
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    public void syncData(final boolean notice) {
        // With notice false the sync is silent: no loading dialog is opened and no success toast
        // is shown.
        if (notice) {
            showLoading(R.string.common_sync_data);
        }

        updateLoadingMessage(R.string.common_sync_data_slow);

        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(this, TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"), TableFieldConfiguration.FREQUENT_TABLES);
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                int status = result.getStatus();
                switch (status) {
                    case 0:
                        if (notice) {
                            setLoadingMessage(R.string.common_loading);
                            ToastUtils.showShort(R.string.sync_success);
                        }
                        LogUtils.i("静默同步成功");
                        // After a successful sync the data is reloaded and the price scale cache
                        // is refreshed, so edits use the synced values.
                        loadingData(0);
                        // 刷新数量单价的缓存
                        FieldLengthLimit.loadUnitPriceScale(BillingActivityEvolution.this);
                        break;
                    case 1:
                        dismissLoading();
                        // Failure messages differ depending on whether the sync was requested with
                        // notice.
                        if (notice) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.toast_sync_fail));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.toast_sync_error));
                        }
                        break;
                    case 8:// 登录已失效
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.dialog_login_by_lose_efficacy));
                        break;
                    case 3:// 网络异常
                        dismissLoading();
                        if (notice) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.toast_network_error));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.toast_sync_error));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        syncAsyncTask.execute();
    }

    private void finishWithResult(Intent intent, boolean isPrint, boolean isTemporary) {
        // A temporary save returns here without setting a result or finishing, so the activity
        // stays open. Past this line isTemporary is always false, so "temporary_order" is always
        // written as false.
        if (isTemporary) return;
        intent.putExtra("is_print", isPrint);
        intent.putExtra("order_id", order.getId());
        intent.putExtra("temporary_order", isTemporary);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    private void updateButtonVisibility() {
        if (CollectionUtils.isNotEmpty(billings)) {
            billingContainer.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
        } else {
            billingContainer.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        }

        // For orderType 2 the footer depends only on whether the order is temporary. This
        // overrides the visibility set above, so a temporary order shows the footer even with no
        // lines.
        if (orderType == 2) {
            if (order != null) {
                if (BooleanUtils.isTrue(order.getIsTemporary())) {
                    footerView.setVisibility(View.VISIBLE);
                } else {
                    footerView.setVisibility(View.GONE);
                }
            }
        }
    }

}
