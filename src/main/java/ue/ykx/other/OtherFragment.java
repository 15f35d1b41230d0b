/*
 * Builds the "other functions" menu screen: it inflates a grid of entries, binds each to one click
 * handler, and hides or shows entries based on the logged-in role's app permission codes and on
 * whether the login is authorised for the customer app. When the view is created, the permission
 * list is loaded into a field and applied, and `firstInit` is cleared. `refreshView` later
 * re-reads the list and re-applies visibility only after that first pass. Clicks start the
 * matching screen. The car-sales stock request runs an async settings lookup first and only opens
 * its screen if a truck-sale warehouse is configured and the salesman has a last-used warehouse.
 */
package ue.ykx.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.me.accountfor.SalesmanAccountForListActivity;
import ue.ykx.order.OweOrderReceiveListActivity;
import ue.ykx.other.carrequiregoods.CarRequireGoodsActivity;
import ue.ykx.other.carsalesdaily.CarSalesRoutesPlaybackActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;
import ue.ykx.other.customercheck.CustomerCheckListActivity;
import ue.ykx.other.fee.FeeManageActivity;
import ue.ykx.other.fee.InsideFeeActivity;
import ue.ykx.other.goods.GoodsListActivity;
import ue.ykx.other.goods.GoodsPriceActivity;
import ue.ykx.other.goods.GoodsStockInventoryListActivity;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.ordergoods.OrderGoodsListActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.other.promotion.PromotionActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.other.visit.VisitPlanListActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ToastUtils;

/**
 * Fragment hosted inside a BaseActivity. It is its own click listener for every menu entry, so
 * `onClick` dispatches purely on the clicked view's id.
 */
@NBSInstrumented
public class OtherFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    /**
     * Trace unit used by the performance instrumentation library that wraps the lifecycle
     * callbacks below; nothing in this class reads or writes it.
     */
    public NBSTraceUnit _nbs_trace;
    /**
     * 是否是第一次运行
     */
    private boolean firstInit = true;
    /**
     * Permission list applied on the last pass. `refreshView` compares a freshly fetched list to
     * it by reference to decide whether visibility must be recomputed.
     */
    private List<RoleAppPermission> rolePermissions;
    /**
     * Host activity, cast once in `onCreateView`; used for reading the salesman id and name when
     * the route playback screen is opened.
     */
    private BaseActivity baseActivity;

    /**
     * Today's date as a ten-character year-month-day string, fixed when the view is created rather
     * than when an entry is clicked.
     */
    private String currentDate;

    /**
     * Inflated layout kept so that `initEvent` and `refreshView` can change entry visibility after
     * `onCreateView` returns.
     */
    private View rootView;
    /**
     * Only ever set to true, on the route playback click, just before it is put into that screen's
     * bundle as "isRFA".
     */
    private boolean playbackRequested = false;

    /**
     * Wraps the real work in instrumentation begin/end calls. The inflated view must exist before
     * the helper steps run, because each of them looks up child views in `rootView`.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.other.OtherFragment", container);
        rootView = inflater.inflate(R.layout.fragment_other, container, false);
        // Captured once per view creation. If the fragment stays alive past midnight, the playback
        // screen still receives the creation day.
        currentDate = DateFormatUtils.format(DateUtils.now(), FastDateFormat.getInstance("yyyy-MM-dd"));
        // Cast without a check; the fragment assumes its host is a BaseActivity.
        baseActivity = (BaseActivity) getActivity();
        // Order matters here: `initData` fills `rolePermissions` before `initEvent` reads it.
        // `initEvent` also runs last so that its clearing of `firstInit` marks the view as fully
        // set up for `refreshView`.
        initData();
        hideCustomerAppViews(rootView);
        bindClickListeners(rootView);
        initEvent();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.other.OtherFragment");
        return rootView;
    }

    /**
     * Stores the role's app permissions as returned by PrincipalUtils. The result may be null or
     * empty, and `initEvent` then changes nothing.
     */
    private void initData() {
        rolePermissions = PrincipalUtils.getRoleAppPermissionList();
    }

    /**
     * Hides a fixed set of entries and icons when the login is authorised for the customer app.
     * Setting GONE on an already hidden view has no effect, so calling this again from
     * `refreshView` is harmless.
     */
    private void hideCustomerAppViews(View rootView) {

        // When the customer-app check is false, nothing is touched and visibility is left as the
        // layout and the permission passes set it.
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.customerApp)) {
            rootView.findViewById(R.id.layout_promotion).setVisibility(View.GONE);//促销活动
            rootView.findViewById(R.id.layout_receipts).setVisibility(View.GONE);//收款
            rootView.findViewById(R.id.layout_visit).setVisibility(View.GONE);//客户拜访
            rootView.findViewById(R.id.layout_patrol_photograph).setVisibility(View.GONE);//巡查拍照
            rootView.findViewById(R.id.layout_customer_check).setVisibility(View.GONE);//客户盘点
            rootView.findViewById(R.id.iv_goods_price).setVisibility(View.GONE);//商品价格表
            rootView.findViewById(R.id.iv_fee).setVisibility(View.GONE);//费用支出
            rootView.findViewById(R.id.iv_patrol_photograph).setVisibility(View.GONE);//巡查拍照
            rootView.findViewById(R.id.iv__customer_check).setVisibility(View.GONE);//客户盘点
            rootView.findViewById(R.id.layout_staff_pay).setVisibility(View.GONE);//员工记账

        }
    }

    /**
     * Every entry that `onClick` handles is registered here. An id added to `onClick` without a
     * matching line here would never receive clicks.
     */
    private void bindClickListeners(View rootView) {
        setViewClickListener(R.id.layout_goods, rootView, this);//商品信息
        setViewClickListener(R.id.layout_goods_price, rootView, this);//商品价格表
        setViewClickListener(R.id.layout_promotion, rootView, this);//促销活动
        setViewClickListener(R.id.layout_order_goods_list, rootView, this);//订货商品清单
        setViewClickListener(R.id.layout_fee, rootView, this);//费用支出
        setViewClickListener(R.id.layout_inside_fee, rootView, this);//内部费用支出
        setViewClickListener(R.id.layout_staff_pay, rootView, this);//员工记账
        setViewClickListener(R.id.layout_receipts, rootView, this);//收款
        setViewClickListener(R.id.layout_pre_receipt, rootView, this);//预约单
        setViewClickListener(R.id.layout_sale_commission, rootView, this);
        setViewClickListener(R.id.layout_visit, rootView, this);//客户拜访
        setViewClickListener(R.id.layout_patrol_photograph, rootView, this);//巡查拍照
        setViewClickListener(R.id.layout_customer_check, rootView, this);//客户盘点
        setViewClickListener(R.id.layout_stock_inventory, rootView, this);//库存盘点
        setViewClickListener(R.id.layout_owe_order_receive, rootView, this);//欠单领货
        setViewClickListener(R.id.layout_borrowing, rootView, this);//借货管理

        // Customer check is hidden unconditionally, after its listener is set, and neither
        // permission pass ever makes it visible again. Its click case in `onClick` can therefore
        // only run if some other code shows the view.
        rootView.findViewById(R.id.iv__customer_check).setVisibility(View.GONE);//隐藏客户盘点功能
        rootView.findViewById(R.id.layout_customer_check).setVisibility(View.GONE);//隐藏客户盘点功能

        // Registered without a visibility rule, so the old car-sales request entry is shown or
        // hidden only by the layout itself.
        setViewClickListener(R.id.layout_car_require_goods, rootView, this);
        setViewClickListener(R.id.layout_new_car_require_goods, rootView, this);//新版车销申请入库
        setViewClickListener(R.id.layout_car_sales_account_for, rootView, this);//车销交接账
        setViewClickListener(R.id.layout_work_playback, rootView, this);//车销走访定位
        setViewClickListener(R.id.layout_free_clock, rootView, this);//外出打卡

    }

    /**
     * First visibility pass. Each permission code present in the list hides its matching entry;
     * codes not in the switch are ignored. Apart from the new car-sales request entry, this pass
     * only ever hides entries and never shows them, because it relies on the layout's initial
     * state. Example: the list [goods, fee] hides the goods and fee entries, sets the new
     * car-sales request entry VISIBLE because no `move` code is present, and leaves every other
     * entry as inflated.
     */
    private void initEvent() {
        // A null or empty list skips the whole pass, leaving the layout as inflated, but
        // `firstInit` is still cleared below.
        if ((rolePermissions != null) && (rolePermissions.size() > 0)) {
            boolean hideGoodsFlag = false;
            boolean hideGoodsPriceFlag = false;
            boolean hidePromotionFlag = false;
            boolean hideVisitFlag = false;
            boolean hidePatrolFlag = false;
            boolean hideMoveFlag = false;
            boolean hideFeeFlag = false;
            boolean hideInnerFeeFlag = false;
            boolean hideReceiptFlag = false;
            boolean hidePreReceiptFlag = false;
            boolean hideOweFlag = false;
            boolean hideWorkSummaryFlag = false;
            boolean hideStockFlag = false;
            boolean hideHandOverFlag = false;
            boolean hideClockFlag = false;
            boolean hideBorrowingFlag = false;//借货管理

            // Flags collect across the whole list first, so duplicate codes are harmless and the
            // order of permissions does not matter.
            for (RoleAppPermission rolePermission : rolePermissions) {

                // Switches on an enum value; a permission whose code is null would throw here.
                switch (rolePermission.getCode()) {
                    case goods:
                        hideGoodsFlag = true;
                        break;
                    case handOverAccounts:
                        hideHandOverFlag = true;
                        break;
                    case goodsPrice:
                        hideGoodsPriceFlag = true;
                        break;
                    case timePromotion:
                        hidePromotionFlag = true;
                        break;
                    case customerVisit:
                        hideVisitFlag = true;
                        break;
                    case inspectionImage:
                        hidePatrolFlag = true;
                        break;
                    case move:
                        hideMoveFlag = true;
                        break;
                    case fee:
                        hideFeeFlag = true;
                        break;
                    case innerFee:
                        hideInnerFeeFlag = true;
                        break;
                    case receipt:
                        hideReceiptFlag = true;
                        break;
                    case preReceipt:
                        hidePreReceiptFlag = true;
                        break;
                    case oweOrderReceive:
                        hideOweFlag = true;
                        break;
                    case workSummary:
                        hideWorkSummaryFlag = true;
                        break;
                    case checkStock:
                        hideStockFlag = true;
                        break;
                    case clock:
                        hideClockFlag = true;
                        break;
                    case borrowing:
                        hideBorrowingFlag = true;
                        break;
                    default:
                        break;

                }
            }

            // Each flag maps to exactly one entry id; this mapping must stay identical to the one
            // in `refreshView`, or the first pass and later refreshes will disagree.
            if (hideGoodsFlag) {
                setViewVisibity(R.id.layout_goods, rootView, View.GONE);
            }
            if (hideGoodsPriceFlag) {
                setViewVisibity(R.id.layout_goods_price, rootView, View.GONE);
            }
            if (hidePromotionFlag) {
                setViewVisibity(R.id.layout_promotion, rootView, View.GONE);
            }
            if (hideVisitFlag) {
                setViewVisibity(R.id.layout_visit, rootView, View.GONE);
            }
            if (hidePatrolFlag) {
                setViewVisibity(R.id.layout_patrol_photograph, rootView, View.GONE);
            }
            // The only entry this pass sets explicitly in both directions, so its state does not
            // depend on the layout default once the list is non-empty.
            if (hideMoveFlag) {
                setViewVisibity(R.id.layout_new_car_require_goods, rootView, View.GONE);
            } else {
                setViewVisibity(R.id.layout_new_car_require_goods, rootView, View.VISIBLE);
            }
            if (hideFeeFlag) {
                setViewVisibity(R.id.layout_fee, rootView, View.GONE);
            }
            if (hideInnerFeeFlag) {
                setViewVisibity(R.id.layout_inside_fee, rootView, View.GONE);
            }
            if (hideReceiptFlag) {
                setViewVisibity(R.id.layout_receipts, rootView, View.GONE);
            }
            if (hidePreReceiptFlag) {
                setViewVisibity(R.id.layout_pre_receipt, rootView, View.GONE);
            }
            if (hideOweFlag) {
                setViewVisibity(R.id.layout_owe_order_receive, rootView, View.GONE);
            }
            if (hideWorkSummaryFlag) {
                setViewVisibity(R.id.layout_work_playback, rootView, View.GONE);
            }
            if (hideStockFlag) {
                setViewVisibity(R.id.layout_stock_inventory, rootView, View.GONE);
            }
            if (hideHandOverFlag) {
                setViewVisibity(R.id.layout_car_sales_account_for, rootView, View.GONE);
            }
            if (hideClockFlag) {
                setViewVisibity(R.id.layout_free_clock, rootView, View.GONE);
            }
            if (hideBorrowingFlag) {
                setViewVisibity(R.id.layout_borrowing, rootView, View.GONE);
            }
        }
        // Cleared even when the list was null or empty, which lets `refreshView` run from then on
        // because `rootView` is set by this point.
        firstInit = false;
    }

    /**
     * Dispatches on view id, wrapped in instrumentation enter/exit calls so that every path,
     * including ids with no matching case, reaches the exit call.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // A fresh Intent is built on every click but used only by the cases that call `setClass`
        // on it; the other cases go through the fragment's class-based `startActivity` helper.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.layout_goods://商品信息
                startActivity(GoodsListActivity.class);
                break;
            case R.id.layout_goods_price://商品价格表
                startActivity(GoodsPriceActivity.class);
                break;
            case R.id.layout_promotion://促销活动
                startActivity(PromotionActivity.class);
                break;
            case R.id.layout_order_goods_list://订货商品清单
                intent.setClass(getActivity(), OrderGoodsListActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_fee://费用支出
                intent.setClass(getActivity(), FeeManageActivity.class);
                // Passes the integer extra "type" to the fee screen; its meaning is defined by
                // that screen.
                intent.putExtra("type", 14);
                startActivity(intent);
                break;
            case R.id.layout_inside_fee://内部费用支出
                intent.setClass(getActivity(), InsideFeeActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_staff_pay://员工记账
                startActivity(StaffPayActivity.class);
                break;
            case R.id.layout_borrowing://借货管理
                // Borrowing management opens only when the current salesman has a non-empty
                // last-used warehouse; otherwise a long toast is shown and nothing is opened.
                if (BooleanUtils.isTrue(hasLastWarehouse())) {
                    startActivity(BorrowingManagementListActivity.class);
                } else {
                    ToastUtils.showLong("车销业务员才能进入！");
                }
                break;
            case R.id.layout_receipts:// 收款
                startActivity(ReceiptsListActivity.class);
                break;
            case R.id.layout_pre_receipt: // 预约单
                startActivity(PreReceiptListActivity.class);
                break;
            // Commission has no visibility rule in either permission pass, so it stays as
            // inflated.
            case R.id.layout_sale_commission: // 销售提成.
                startActivity(SalesmanSaleCommissionActivity.class);
                break;
            case R.id.layout_visit: // 客户拜访
                startActivity(VisitPlanListActivity.class);
                break;
            case R.id.layout_patrol_photograph: // 巡查拍照
                startActivity(PatrolPhotographActivity.class);
                break;
            case R.id.layout_customer_check: // 客户盘点
                startActivity(CustomerCheckListActivity.class);
                break;
            case R.id.layout_stock_inventory: // 库存盘点
                startActivity(GoodsStockInventoryListActivity.class);
                break;
            case R.id.layout_owe_order_receive: // 欠单领货
                startActivity(OweOrderReceiveListActivity.class);
                break;
            // Does not open a screen directly: the warehouse setting is loaded asynchronously and
            // the callback decides whether to open it, show a setup dialog, or show a toast.
            case R.id.layout_car_require_goods: // 申请车上商品入库
                loadCarSalesWarehouseDetails();
                break;
            case R.id.layout_work_playback: //车销走访定位
                // Set before building the bundle, so "isRFA" is always true for this screen.
                playbackRequested = true;
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRFA", playbackRequested);
                // Salesman id and name are read through the host activity cast in `onCreateView`.
                bundle.putString("saleman_id", PrincipalUtils.getId(baseActivity));
                bundle.putString("name", PrincipalUtils.getName(baseActivity));
                // Converted with ObjectUtils.toString so that the bundle gets a String form of the
                // date captured at view creation.
                bundle.putString("begin_date", ObjectUtils.toString(currentDate));
                startActivity(CarSalesRoutesPlaybackActivity.class, bundle);
                break;
            case R.id.layout_free_clock: //外出打卡
                startActivity(FreeClockActivity.class);
                break;
            case R.id.layout_new_car_require_goods://新版车销申请入库
                startActivity(MoveOrderListActivity.class);
                break;
            case R.id.layout_car_sales_account_for://车销交接账
                startActivity(SalesmanAccountForListActivity.class);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 判断当前的业务员是否有仓库。
     */
    private boolean hasLastWarehouse() {
        // True only for a non-empty warehouse string; StringUtils.isNotEmpty treats null and ""
        // alike as having no warehouse.
        return StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(getActivity()));
    }

    /**
     * Looks up the enterprise user setting for the truck-sale warehouse and, in the callback,
     * picks one of four outcomes. A failed or null result gives a "loading failed" toast. An empty
     * value opens the car-sale setup dialog. A non-empty value with a salesman warehouse opens the
     * request screen. A non-empty value without a salesman warehouse gives a short toast.
     */
    public void loadCarSalesWarehouseDetails() {
        // The setting code selects which enterprise user setting is fetched; the task receives the
        // activity as its context.
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(getActivity(), EnterpriseUserSetting.Code.truckSaleWarehouse);
        // The callback must be attached before `execute` below, or the result would have no
        // handler.
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                // A null result is handled the same as a failed status, with the same loading-fail
                // message built from the activity and resource id.
                if (result != null) {
                    // Only the SUCCESS status reaches the setting value; any other status stops
                    // with the toast.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                    } else {
                        String value = result.getEnterpriseUserSetting()
                                .getValue();
                        // An empty or null setting value means no truck-sale warehouse is
                        // configured, so the setup dialog is shown instead of the request screen.
                        if (StringUtils.isEmpty(value)) {
                            DialogUtils.setupCarSale(getActivity());
                        } else {
                            //如果不为空了。
                            //还需要判断当前车销业务员是否有仓库
                            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(getActivity())) && StringUtils.isNotEmpty(value)) {
                                // The configured warehouse value is handed to the request screen
                                // under "delivery_warehouse".
                                Bundle bundle = new Bundle();
                                bundle.putString("delivery_warehouse", value);
                                startActivity(CarRequireGoodsActivity.class, bundle);
                            } else {
                                // The short toast with the "salesman has no warehouse" string is
                                // shown when the setting exists but the salesman has no last-used
                                // warehouse.
                                ToastUtils.showShort(R.string.this_saleman_no_warehouse);
                            }
                        }
                    }
                } else {
                    // Reached when the task delivers a null result.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }
            }
        });
        // Starts the task; the callback runs later, so this method returns before any screen or
        // toast appears.
        task.execute();
    }

    /**
     * Public hook that re-applies permission visibility after the view exists. Unlike `initEvent`,
     * every mapped entry is set explicitly to GONE or VISIBLE, so entries hidden earlier can
     * reappear when permissions change.
     */
    public void refreshView() {
        // Does nothing until `initEvent` has cleared `firstInit`, which guards against touching
        // `rootView` before `onCreateView` has run.
        if (!firstInit) {
            // Re-fetched on every call, so the result reflects whatever PrincipalUtils holds at
            // that moment.
            List<RoleAppPermission> rolePermissions2 = PrincipalUtils.getRoleAppPermissionList();
            if (rolePermissions2 != null) {
                // Compares list identity, not contents: the same list object skips recomputation,
                // while a different object with equal contents is recomputed anyway, which is
                // harmless because the outcome is the same.
                if (rolePermissions2 != rolePermissions) {//判断权限是否有修改
                    // A non-empty new list recomputes every flag from scratch; an empty one falls
                    // through to showing every mapped entry.
                    if (rolePermissions2.size() > 0) {
                        boolean hideGoodsFlag = false;
                        boolean hideHandOverFlag = false;
                        boolean hideGoodsPriceFlag = false;
                        boolean hidePromotionFlag = false;
                        boolean hideVisitFlag = false;
                        boolean hidePatrolFlag = false;
                        boolean hideMoveFlag = false;
                        boolean hideFeeFlag = false;
                        boolean hideInnerFeeFlag = false;
                        boolean hideReceiptFlag = false;
                        boolean hidePreReceiptFlag = false;
                        boolean hideOweFlag = false;
                        boolean hideWorkSummaryFlag = false;
                        boolean hideStockFlag = false;
                        boolean hideClockFlag = false;
                        boolean hideBorrowingFlag = false;//借货管理
                        for (RoleAppPermission rolePermission : rolePermissions2) {
                            switch (rolePermission.getCode()) {
                                case goods:
                                    hideGoodsFlag = true;
                                    break;
                                case handOverAccounts:
                                    hideHandOverFlag = true;
                                    break;
                                case goodsPrice:
                                    hideGoodsPriceFlag = true;
                                    break;
                                case timePromotion:
                                    hidePromotionFlag = true;
                                    break;
                                case customerVisit:
                                    hideVisitFlag = true;
                                    break;
                                case inspectionImage:
                                    hidePatrolFlag = true;
                                    break;
                                case move:
                                    hideMoveFlag = true;
                                    break;
                                case fee:
                                    hideFeeFlag = true;
                                    break;
                                case innerFee:
                                    hideInnerFeeFlag = true;
                                    break;
                                case receipt:
                                    hideReceiptFlag = true;
                                    break;
                                case preReceipt:
                                    hidePreReceiptFlag = true;
                                    break;
                                case oweOrderReceive:
                                    hideOweFlag = true;
                                    break;
                                case workSummary:
                                    hideWorkSummaryFlag = true;
                                    break;
                                case checkStock:
                                    hideStockFlag = true;
                                    break;
                                case clock:
                                    hideClockFlag = true;
                                    break;
                                case borrowing:
                                    hideBorrowingFlag = true;
                                    break;
                                default:
                                    break;

                            }
                        }

                        // Each entry receives GONE when its code is present and VISIBLE otherwise.
                        // Example: moving from [goods] to [fee] shows goods again and hides fee.
                        if (hideGoodsFlag) {
                            setViewVisibity(R.id.layout_goods, rootView, View.GONE);
                        } else {
                            setViewVisibity(R.id.layout_goods, rootView, View.VISIBLE);
                        }

                        if (hideHandOverFlag) {
                            setViewVisibity(R.id.layout_car_sales_account_for, rootView, View.GONE);
                        } else {
                            setViewVisibity(R.id.layout_car_sales_account_for, rootView, View.VISIBLE);
                        }

                        if (hideGoodsPriceFlag) {
                            setViewVisibity(R.id.layout_goods_price, rootView, View.GONE);
                        } else {
                            setViewVisibity(R.id.layout_goods_price, rootView, View.VISIBLE);
                        }

                        if (hidePromotionFlag) {
                            setViewVisibity(R.id.layout_promotion, rootView, View.GONE);

                        } else {
                            setViewVisibity(R.id.layout_promotion, rootView, View.VISIBLE);

                        }

                        if (hideVisitFlag) {
                            setViewVisibity(R.id.layout_visit, rootView, View.GONE);
                        } else {
                            setViewVisibity(R.id.layout_visit, rootView, View.VISIBLE);
                        }

                        if (hidePatrolFlag) {
                            setViewVisibity(R.id.layout_patrol_photograph, rootView, View.GONE);
                        } else {
                            setViewVisibity(R.id.layout_patrol_photograph, rootView, View.VISIBLE);
                        }

                        if (hideMoveFlag) {
                            setViewVisibity(R.id.layout_new_car_require_goods, rootView, View.GONE);
                        } else {
                            setViewVisibity(R.id.layout_new_car_require_goods, rootView, View.VISIBLE);
                        }

                        if (hideFeeFlag) {
                            setViewVisibity(R.id.layout_fee, rootView, View.GONE);
                        } else {
                            setViewVisibity(R.id.layout_fee, rootView, View.VISIBLE);
                        }

                        if (hideInnerFeeFlag) {
                            setViewVisibity(R.id.layout_inside_fee, rootView, View.GONE);
                        } else {
                            setViewVisibity(R.id.layout_inside_fee, rootView, View.VISIBLE);
                        }

                        if (hideReceiptFlag) {
                            setViewVisibity(R.id.layout_receipts, rootView, View.GONE);
                        } else {
                            setViewVisibity(R.id.layout_receipts, rootView, View.VISIBLE);
                        }

                        if (hidePreReceiptFlag) {
                            setViewVisibity(R.id.layout_pre_receipt, rootView, View.GONE);
                        } else {
                            setViewVisibity(R.id.layout_pre_receipt, rootView, View.VISIBLE);
                        }

                        if (hideOweFlag) {
                            setViewVisibity(R.id.layout_owe_order_receive, rootView, View.GONE);
                        } else {
                            setViewVisibity(R.id.layout_owe_order_receive, rootView, View.VISIBLE);
                        }

                        if (hideWorkSummaryFlag) {
                            setViewVisibity(R.id.layout_work_playback, rootView, View.GONE);
                        } else {
                            setViewVisibity(R.id.layout_work_playback, rootView, View.VISIBLE);
                        }

                        if (hideStockFlag) {
                            setViewVisibity(R.id.layout_stock_inventory, rootView, View.GONE);
                        } else {
                            setViewVisibity(R.id.layout_stock_inventory, rootView, View.VISIBLE);
                        }

                        if (hideClockFlag) {
                            setViewVisibity(R.id.layout_free_clock, rootView, View.GONE);
                        } else {
                            setViewVisibity(R.id.layout_free_clock, rootView, View.VISIBLE);
                        }
                        if (hideBorrowingFlag) {
                            setViewVisibity(R.id.layout_borrowing, rootView, View.GONE);
                        } else {
                            setViewVisibity(R.id.layout_borrowing, rootView, View.VISIBLE);
                        }
                    } else {
                        // An empty list has no codes, so every permission-controlled entry is made
                        // visible; customer check and staff pay are not in this set and keep their
                        // state.
                        setViewVisibity(R.id.layout_goods, rootView, View.VISIBLE);
                        setViewVisibity(R.id.layout_goods_price, rootView, View.VISIBLE);
                        setViewVisibity(R.id.layout_promotion, rootView, View.VISIBLE);
                        setViewVisibity(R.id.layout_visit, rootView, View.VISIBLE);
                        setViewVisibity(R.id.layout_patrol_photograph, rootView, View.VISIBLE);
                        setViewVisibity(R.id.layout_new_car_require_goods, rootView, View.VISIBLE);
                        setViewVisibity(R.id.layout_fee, rootView, View.VISIBLE);
                        setViewVisibity(R.id.layout_inside_fee, rootView, View.VISIBLE);
                        setViewVisibity(R.id.layout_receipts, rootView, View.VISIBLE);
                        setViewVisibity(R.id.layout_pre_receipt, rootView, View.VISIBLE);
                        setViewVisibity(R.id.layout_owe_order_receive, rootView, View.VISIBLE);
                        setViewVisibity(R.id.layout_car_sales_account_for, rootView, View.VISIBLE);
                        setViewVisibity(R.id.layout_work_playback, rootView, View.VISIBLE);
                        setViewVisibity(R.id.layout_stock_inventory, rootView, View.VISIBLE);
                        setViewVisibity(R.id.layout_free_clock, rootView, View.VISIBLE);
                        setViewVisibity(R.id.layout_borrowing, rootView, View.VISIBLE);
                    }

                }
                // Stored only on the non-null path, so a null fetch leaves the previous list in
                // place and the next non-null list is compared against that.
                rolePermissions = rolePermissions2;
            } else {
                // A null list is treated like an empty one: every permission-controlled entry is
                // shown.
                setViewVisibity(R.id.layout_goods, rootView, View.VISIBLE);
                setViewVisibity(R.id.layout_goods_price, rootView, View.VISIBLE);
                setViewVisibity(R.id.layout_promotion, rootView, View.VISIBLE);
                setViewVisibity(R.id.layout_visit, rootView, View.VISIBLE);
                setViewVisibity(R.id.layout_patrol_photograph, rootView, View.VISIBLE);
                setViewVisibity(R.id.layout_new_car_require_goods, rootView, View.VISIBLE);
                setViewVisibity(R.id.layout_fee, rootView, View.VISIBLE);
                setViewVisibity(R.id.layout_inside_fee, rootView, View.VISIBLE);
                setViewVisibity(R.id.layout_receipts, rootView, View.VISIBLE);
                setViewVisibity(R.id.layout_pre_receipt, rootView, View.VISIBLE);
                setViewVisibity(R.id.layout_owe_order_receive, rootView, View.VISIBLE);
                setViewVisibity(R.id.layout_car_sales_account_for, rootView, View.VISIBLE);
                setViewVisibity(R.id.layout_work_playback, rootView, View.VISIBLE);
                setViewVisibity(R.id.layout_stock_inventory, rootView, View.VISIBLE);
                setViewVisibity(R.id.layout_free_clock, rootView, View.VISIBLE);
                setViewVisibity(R.id.layout_borrowing, rootView, View.VISIBLE);
            }
            // Re-applied last because the VISIBLE calls above may have reshown promotion,
            // receipts, visit or patrol entries that must stay hidden for a customer-app login.
            hideCustomerAppViews(rootView);
        }
    }

    /**
     * Starts instrumentation tracing for this fragment before the superclass setup and closes the
     * create phase after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    /**
     * Reports the pause and whether the fragment is visible to the instrumentation session before
     * the normal pause handling.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    /**
     * Brackets the superclass resume with instrumentation begin and end calls keyed by the class
     * name.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.other.OtherFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.other.OtherFragment");
    }

    /**
     * Brackets the superclass start with instrumentation start and end calls keyed by the class
     * name.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.other.OtherFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.other.OtherFragment");
    }

}
