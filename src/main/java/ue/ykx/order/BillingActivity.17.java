package ue.ykx.order;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadEnterpriseUserDetailAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Image;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.DeleteOrderAsyncTask;
import ue.core.biz.asynctask.LoadisExistNotPushedOrderAsyncTask;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.asynctask.result.LoadisExistNotPushedOrderAsyncTaskResult;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    /**
     * Order type that, like 1 and 41, sends the finish broadcast after a plain save.
     */
    private static final int NOT_SWIP_CAR_SAFES=82;

    /**
     * Compared against both orderType and billingType.
     */
    private static final int RETURN_ORDER_TYPE = 2;

    private static final int CAR_ORDER_SALE = 1;

    /** 业务员信息 */
    private static EnterpriseUserVo enterpriseUser=null;

    private int billingType = 0;

    /**
     * Read by refreshStatusBar to show the total row, and cleared after each list refresh.
     */
    private boolean cartNotEmpty = false;

    private TextView badgeView;

    private TextView nameView;
    /** 订单商品数的view */
    private TextView billingCountView;
    /** 商品总金额的view */
    private TextView totalMoneyView;

    /** listview的高度阀值(判断软键盘是否显示) */
    private int listHeightThreshold;

    private View finishView;

    private View rightPanelView;

    private String temporaryWarehouse;

    private PullToRefreshSwipeMenuListView listView;

    private OrderVo order;

    private Customer customer;

    /**
     * Default auto-save step when the temporary_commodity preference is empty.
     */
    private static final int PAGER_SIZE = 20;

    private TextView quantityView;

    /** Drawer是否打开 */
    private boolean drawerOpen;

    private static final String SERIALIZABLE = "serializable";

    private NewScreenFragmentEdit editScreenFragment;

    private String defaultReturnWarehouse;

    private boolean useDiscountRate;

    /**
     * Starts at 1 and grows by one after each auto-save in refreshStatusBar.
     */
    private int pageIndex = 1;

    /**
     * 0 finishes directly after printing; setPostSaveStep sets 1 after a Bluetooth save.
     */
    private int afterPrintAction = 0;

    private Boolean fromCarSales = false;

    public DrawerLayout mDrawerLayout;


    public  CommonAdapter<GoodsVo> mBillingAdapter = null;

    private Map<String, Object> paramMap;

    private ArrayList<SelectorObject> selectorList;

    private Map<String, Object> extraMap;

    private MapLocation location;

    private List<Billing> billings = null;

    private List<Record> records = null;

    private List<OrderDtlVo> orderDtlVos;


    private void temporaryOrder(boolean isTemporary) {
        // A warehouse is only chosen for non-truck sales. Truck sales keep whatever delivery
        // warehouse the order already has.
        if (BooleanUtils.isFalse(order.getIsTruckSale())) {
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (StringUtils.isEmpty(temporaryWarehouse)) {
                    // For order type 41 a non-empty default return warehouse takes precedence.
                    // Otherwise the customer's delivery warehouse is used when no temporary
                    // warehouse was picked.
                    if ((orderType == 41) && StringUtils.isNotEmpty(defaultReturnWarehouse)
                            && defaultReturnWarehouse != null) {
                        order.setDeliveryWarehouse(defaultReturnWarehouse);
                    } else {
                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }
                } else {
                    if ((orderType == 41) && StringUtils.isNotEmpty(defaultReturnWarehouse)
                            && defaultReturnWarehouse != "") {
                        order.setDeliveryWarehouse(defaultReturnWarehouse);
                    } else {
                        order.setDeliveryWarehouse(temporaryWarehouse);
                    }
                }
            } else {
                // With no last warehouse recorded, the order keeps its current delivery warehouse
                // unless the type-41 rule applies.
                if ((orderType == 41) && StringUtils.isNotEmpty(defaultReturnWarehouse)
                        && defaultReturnWarehouse != "") {
                    order.setDeliveryWarehouse(defaultReturnWarehouse);
                } else {
                    order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                }
            }
        }

        // Receipt money is reset to zero on every temporary save.
        order.setReceiptMoney(BigDecimal.ZERO);
        List<OrderDtlVo> dtls = OrderUtils.getBillingParameter(billings);
        List<OrderStockDtlVo> stocks = OrderUtils.getRecordParameter(records);
        SaveOrderAsyncTask task = new SaveOrderAsyncTask(this, order, dtls, stocks, location, null, false, true,
                fromCarSales);
        // The id is captured here, before the save runs. On success the callback deletes the
        // temporary order under that id.
        task.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(order.getId(), false, true, true, isTemporary));
        task.execute();
        showLoading(R.string.common_save_loading);
    }

    /**
     * Zero means finish straight after printing; any other value routes through finishWithResult
     * with the finish or update broadcast. Printing itself waits for the salesman load.
     */
    private void setPostSaveStep(int nextStep) {
        this.afterPrintAction = nextStep;
        if (order != null) {
            loadSalesmanData(order.getOperator()); //加载业务员
        }
    }

    private int orderType;

    private void printAndFinish() {
            // The salesman phone is copied only when the last lookup produced one.
            if(null != enterpriseUser && null!=enterpriseUser.getMobile()){
                order.setSalesmanPhone(enterpriseUser.getMobile());
            }
            PrintManager.printOrder(paramMap, order, orderDtlVos);
            Intent resultIntent = new Intent();
            if (afterPrintAction == 0) {
                dismissLoading();
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                this.finish();
            } else {
                if (orderType == CAR_ORDER_SALE) {
                    BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                } else {
                    resultIntent.setAction("ue.ykx.broadcast.order.update");
                    BroadcastManager.sendBroadcast(resultIntent);
                }
                finishWithResult(resultIntent, false, false);
            }
    }

    public void loadSalesmanData(String salesmanId) {
        LoadEnterpriseUserDetailAsyncTask task = new LoadEnterpriseUserDetailAsyncTask(this,salesmanId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserDetailAsyncTaskResult result) {
                if (result != null && result.getStatus() == 0) {
                    enterpriseUser = result.getEnterpriseUser();
                }
               // Printing goes on whether or not the salesman load succeeded. On failure
               // enterpriseUser keeps whatever an earlier load left, since it is static and shared
               // by every instance.
               proceedToPrint();

            }
        });
        task.execute();

    }



    private void proceedToPrint() {
        extraMap = getPrintModeVlaue();
        // With no print modes configured, printing runs with no extra parameters.
        if (extraMap == null || extraMap.size() == 0) {
            paramMap = null;
            printAndFinish();
        } else {
            if (extraMap != null && (extraMap.size() == 1 || extraMap.size() > 1)) {
                // Any non-empty print-mode map asks the user to pick. The choice returns through
                // onActivityResult with request code 0xA5, which also travels as the "type" extra.
                openSelector(R.string.title_select_print_mode, "", settingPrintMode(extraMap), 0xA5);
            } else {
                paramMap = null;
                printAndFinish();
            }
        }
    }

    private void openSelector(int titleRes, String selectTitle, ArrayList<SelectorObject> selectorList,
                              int selectorSwitch) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleRes);
        intent.putExtra("name", selectTitle);
        intent.putExtra("selector", selectorList);
        intent.putExtra("type", selectorSwitch);
        startActivityForResult(intent, selectorSwitch);
    }

    /**
     * 删除暂存的订单
     *
     * @param id
     */
    private void deleteTemporaryOrder(String id) {
        showCancelableLoading(R.string.in_process_of_rejected);
        // This local order shadows the field. Only the id is set, and the field is not touched.
        OrderVo order = new OrderVo();
        order.setId(id);

        DeleteOrderAsyncTask deleteOrderAsyncTask = new DeleteOrderAsyncTask(this, order, true);
        deleteOrderAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
                // The outcome is only logged; nothing on screen changes and no retry happens.
                if (result.getStatus() != 0) {
                    LogUtils.i("暂存订单: ", "删除失败！");
                } else {
                    LogUtils.i("暂存订单: ", "删除成功！");
                }
            }
        });
        deleteOrderAsyncTask.execute();
    }

    private void finishWithResult(Intent result, boolean isPrint, boolean isTemporaryOrder) {
        // A temporary save neither sets a result nor finishes, so the activity stays open for more
        // editing.
        if (isTemporaryOrder) {
            return;
        }

        result.putExtra("is_print", isPrint);
        result.putExtra("order_id", order.getId());
        result.putExtra("temporary_order", isTemporaryOrder);

        this.setResult(RESULT_OK, result);
        this.finish();
    }


    private void updateFooterVisibility() {
        // Finish and right panels show only when there are billing lines. For return orders the
        // right panel then follows whether the order is temporary.
        if (CollectionUtils.isNotEmpty(billings)) {

        finishView.setVisibility(View.VISIBLE);
        rightPanelView.setVisibility(View.VISIBLE);}else {
            finishView.setVisibility(View.GONE);
            rightPanelView.setVisibility(View.GONE);
        }

        if (orderType == RETURN_ORDER_TYPE || billingType == RETURN_ORDER_TYPE) {
            if (order != null) {
                if (order != null) {
                    if (BooleanUtils.isTrue(order.getIsTemporary())) {
                        rightPanelView.setVisibility(View.VISIBLE);
                    } else {
                        rightPanelView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void refreshStatusBar() {
        BigDecimal bigCount = BigDecimal.ZERO;
        BigDecimal smallCount = BigDecimal.ZERO;
        BigDecimal centerCount = BigDecimal.ZERO;
        int cartCount = 0;
        for (Billing billing : billings) {
            if (billing.haveOrderDtl() || billing.haveGift()) {
                // Counts lines, not units: a line with only a gift still counts once.
                cartCount++;
                if (billing.getOrderDtlBig() != null) {
                    bigCount = NumberUtils.add(bigCount, billing.getOrderDtlBig().getSaleQty());
                }
                if (billing.getGiftBig() != null) {
                    bigCount = NumberUtils.add(bigCount, billing.getGiftBig().getSaleQty());
                }
                if (billing.getOrderDtlCenter() != null) {
                    centerCount = NumberUtils.add(centerCount, billing.getOrderDtlCenter().getSaleQty());
                }
                if (billing.getGiftCenter() != null) {
                    centerCount = NumberUtils.add(centerCount, billing.getGiftCenter().getSaleQty());
                }
                if (billing.getOrderDtlSmall() != null) {
                    smallCount = NumberUtils.add(smallCount, billing.getOrderDtlSmall().getSaleQty());
                }
                if (billing.getGiftSmall() != null) {
                    smallCount = NumberUtils.add(smallCount, billing.getGiftSmall().getSaleQty());
                }
            }
        }

        if (cartCount > 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(cartCount + "");
        } else {
            badgeView.setVisibility(View.GONE);
        }
        billingCountView.setText(cartCount + "");
        // The middle unit is shown only when non-zero. With no middle units, the text has only the
        // 整 and 散 parts.
        StringBuilder stringBuilder = new StringBuilder().append("整:")
                .append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigCount))
                .append(NumberUtils.isNotZero(centerCount)
                        ? " 中:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerCount) : "")
                .append("  散:").append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallCount));
        nameView.setText(ObjectUtils.toString(stringBuilder.toString()));
        totalMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney()));

        int tempPageSize = 0;
        String temporaryCommodity = SharedPreferencesUtils.getString(this, "user", "temporary_commodity", "");
        if (StringUtils.isNotEmpty(temporaryCommodity)) {
            // The temporary_commodity preference overrides the page size and must hold an integer
            // string; Integer.parseInt throws otherwise.
            tempPageSize = Integer.parseInt(temporaryCommodity);
        } else {
            tempPageSize = PAGER_SIZE;
        }

        // Auto-saves the order each time the line count reaches the next multiple of the page
        // size. With the default 20 and pageIndex 1 the save fires at 20 lines; pageIndex then
        // becomes 2, so the next save waits for 40. Return orders auto-save only while the order
        // is temporary.
        if ((billingType != RETURN_ORDER_TYPE && cartCount >= tempPageSize * pageIndex)
                || (billingType == RETURN_ORDER_TYPE && order != null && BooleanUtils.isTrue(order.getIsTemporary())
                && cartCount >= tempPageSize * pageIndex)) {
            // Passing false means no "saved" toast. The callback is built with finishAfterSave
            // true, so finishWithResult returns early and the screen stays open.
            temporaryOrder(false);
            pageIndex++;
        }

        if (cartNotEmpty) {
            findViewById(R.id.tr_total).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_total).setVisibility(View.GONE);
        }
    }

    /**
     * 加载商品图片并大图展示
     *
     * @param imageBuinessID
     */
    private void loadGoodsImages(String imageBuinessID) {
        LoadImageListAsyncTask task = new LoadImageListAsyncTask(this, true, imageBuinessID);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != 0) {
                        AsyncTaskUtils.handleMessage(BillingActivity.this, result, 6, null);
                    } else {
                        List<String> urls = new ArrayList<>();
                        List<Image> images = result.getImageList();
                        if (CollectionUtils.isNotEmpty(images)) {
                            ArrayList<String> imageUrls = new ArrayList<>();
                            for (int i = 0, count = images.size(); i < count; i++) {
                                String imageSrcUrl = images.get(i).getSourceUrl();
                                // Images without a source URL are skipped. If none are left, the
                                // user gets the no-image toast instead of the viewer.
                                if (StringUtils.isNotEmpty(imageSrcUrl))
                                    imageUrls.add(imageSrcUrl);
                            }

                            if (CollectionUtils.isNotEmpty(imageUrls)) {
                                selectLargeImage(imageUrls);
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.no_image_data));
                            }
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.no_image_data));
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_fail));
                }

                // Reached on every path, so the loading indicator is always dismissed.
                dismissLoading();
            }
        });

        task.execute();
    }

    private void selectLargeImage(ArrayList<String> imageUrls) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("goods_image_url", imageUrls);
        startActivityForResult(SelectGoodsImageActivity.class, bundle);
    }

    @Override
    public boolean obtainWidgetInfo() {
        if (listView.getHeight() != 0 && listHeightThreshold == 0) {
            // Recorded once, at the first non-zero height: a list 1000 px high gives a threshold
            // of 900. Returning false reports that this call only measured.
            listHeightThreshold = (int) (listView.getHeight() * 0.9);
            return false;
        }

        return true;
    }

    @Override
    public boolean isInputStatus() {
        // Once the list shrinks below 90% of its first height, the soft keyboard is treated as
        // showing. Before measuring, the threshold is 0 and this is always false.
        return listView.getHeight() < listHeightThreshold;
    }



    @Override
    public void onBackPressed() {
        // An open right drawer consumes the back press. Otherwise the exit dialog shows only when
        // there are billing lines; with none, the order id is returned with RESULT_OK.
        if (mDrawerLayout.aL(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            drawerOpen = false;
        } else {
            if (billings != null && billings.size() > 0) {
                showExitConfirmDialog();
            } else {
                Intent intent = new Intent();
                intent.putExtra("order_id", order.getId());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void refreshBillingList() {
        if (cartNotEmpty) {
            listView.setAdapter(mBillingAdapter);
            listView.setMenuCreator(mSwipeMenuCreator);
            mBillingAdapter.notifyDataSetChanged();
            // Must run before cartNotEmpty is cleared, because refreshStatusBar reads it to show
            // the total row.
            refreshStatusBar();
            cartNotEmpty = false;
            initEditText();
            highlightTab(quantityView);
        }
        updateCartIcon();
        if (useDiscountRate) {
            if (cartNotEmpty) {
                findViewById(R.id.tr_rate).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 判断点击位置，若点击位置为输入框，则不隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only while the drawer is open and only on ACTION_DOWN. The event always goes on to
        // super, so touches still reach their targets.
        if (drawerOpen) {

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View view = getCurrentFocus();
                if (editScreenFragment.isHideInput(view, ev)) {
                    editScreenFragment.hideSoftInput(view.getWindowToken());
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void loadCarSalesWarehouse(){

        LoadWarehouseListAsyncTask asyncTask = new LoadWarehouseListAsyncTask(this,null);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseListAsyncTaskResult result) {
                // On failure selectorList is left as it was. On success it is replaced, and an
                // empty warehouse list gives an empty selector list.
                if(result.getStatus() != 0){
                    AsyncTaskUtils.handleMessage(BillingActivity.this, result, 6);
                }else {
                    List<String> warehouseList = result.getWarehouses();
                    selectorList = new ArrayList<SelectorObject>();
                    if(CollectionUtils.isNotEmpty(warehouseList)){
                        for (int i = 0, count = warehouseList.size(); i < count; i++){
                            SelectorObject object = new SelectorObject();
                            object.setName(warehouseList.get(i));
                            selectorList.add(object);
                        }
                    }
                }
            }
        });
        asyncTask.execute();
    }

    private void checkNotPushedOrders(){
        LoadisExistNotPushedOrderAsyncTask asyncTask=new LoadisExistNotPushedOrderAsyncTask(this);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadisExistNotPushedOrderAsyncTaskResult>() {
            @Override
            public void action(LoadisExistNotPushedOrderAsyncTaskResult result) {
                if (result != null && result.getStatus() == 0) {
                    // An unsynced car-sale order that used prepayment deduction blocks new orders,
                    // and confirming the dialog closes this screen. A null or failed result lets
                    // the user carry on.
                    if (BooleanUtils.isTrue(result.getisExistNotPushedOrder())) {
                        DialogUtils.showDialog_l(getContext(), R.string.tips, "订单列表存在未同步，且使用了预收抵扣的车销订单，" +
                                "必须先同步此类订单后，才可以下单。", new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }
                }
            }
        });
        asyncTask.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each lifecycle override wraps the super call with the instrumentation hooks.
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Flags fixed per save: printRequested and finishAfterSave pick the success path,
     * deleteTemporary removes the temporary order by orderId, and showTemporarySuccess shows the
     * saved toast.
     */
    private class EditOrderAsyncTaskCallback implements AsyncTaskCallback {

        private boolean printRequested;
        private boolean finishAfterSave;
        private boolean deleteTemporary;
        private String orderId;
        private boolean showTemporarySuccess;

        public EditOrderAsyncTaskCallback(String orderId, boolean printRequested, boolean finishAfterSave,
                                          boolean deleteTemporary, boolean showTemporarySuccess) {
            this.orderId = orderId;
            this.printRequested = printRequested;
            this.finishAfterSave = finishAfterSave;
            this.deleteTemporary = deleteTemporary;
            this.showTemporarySuccess = showTemporarySuccess;
        }

        @Override
        public void action(AsyncTaskResult result) {
            int status = result.getStatus();
            switch (status) {
                case 0:

                    if (deleteTemporary) {
                        deleteTemporaryOrder(orderId);
                    }

                    if (showTemporarySuccess) {
                        ToastUtils.showShort(R.string.temporary_success);
                    }

                    Intent data = new Intent();
                    data.putExtra(SERIALIZABLE, order);
                    YkxApplication application = (YkxApplication) getApplication();
                    // The billing list is stored on the application before any branch finishes the
                    // activity.
                    application.setBillingsList(billings);

                    // Printing is only attempted when the save is not a finishing one. Over
                    // Bluetooth the print waits for the salesman lookup. Otherwise, if printing is
                    // enabled, the screen closes with is_print true. If neither holds, nothing
                    // further happens and the screen stays open.
                    if (printRequested && !finishAfterSave) {
                                if (PrintManager.isBluetoothConnection()) {
                                    orderDtlVos = OrderUtils.getBillingParameter(billings);
                                        setPostSaveStep(1);
                                } else if (PrintManager.isEnable(BillingActivity.this)) {

                                    if (orderType == CAR_ORDER_SALE || orderType == 41) {
                                        BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                                    }

                                    finishWithResult(data, true, false);
                                }
                    } else {
                        // Order types 1, 41 and 82 announce the finished order before closing;
                        // other types only return the result.
                        if (orderType == CAR_ORDER_SALE || orderType == 41 || orderType == NOT_SWIP_CAR_SAFES) {
                            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                        }

                        finishWithResult(data, false, finishAfterSave);
                    }

                    break;
                // Status 6 gets its own dirty-data message; every other non-zero status goes
                // through the shared handler with code 5.
                case 6:
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.update_dirty_data_error));
                    break;
                default:
                    AsyncTaskUtils.handleMessage(BillingActivity.this, result, 5);
                    break;
            }
            // Runs for every status, so the loading indicator never outlives the callback.
            BillingActivity.this.dismissLoading();
        }

    }


}
