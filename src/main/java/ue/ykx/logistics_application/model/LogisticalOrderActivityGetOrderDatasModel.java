/*
 * Builds the query inputs for a logistics order list screen and runs the matching asynchronous
 * load for the screen's current type string, then feeds each page of results back through the
 * controller. setParames and createDateFieldFilter prepare filters ahead of time: the first stores
 * them in the parameters field and the controller, the second in the controller only. loadingData
 * reads those filters together with keyword, sort order, page and flags from the controller on
 * every call. loadingData then picks one of several task/callback pairs by type, and each callback
 * either replaces the list (page 0) or appends to it (later pages) and advances the controller's
 * page counter. synchronizationData runs a sync task and then reloads from page 0.
 */
package ue.ykx.logistics_application.model;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.biz.asynctask.LoadDeliveryAccountsListAsyncTask;
import ue.core.biz.asynctask.LoadMoveListAsyncTask;
import ue.core.biz.asynctask.LoadOrderListAsyncTask;
import ue.core.biz.asynctask.LoadOweOrderReceivableListAsyncTask;
import ue.core.biz.asynctask.LoadPurchaseListAsyncTask;
import ue.core.biz.asynctask.LoadReceiptListAsyncTask;
import ue.core.biz.asynctask.LoadVehicleSchedulingListAsyncTask;
import ue.core.biz.asynctask.result.LoadDeliveryAccountsListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadMoveListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOweOrderReceivableListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadPurchaseListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadReceiptListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadVehicleSchedulingListAsyncTaskResult;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.biz.entity.Move;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.Purchase;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.biz.vo.ReceiptVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadDeliveryOrderListAsyncTask;
import ue.core.report.asynctask.LoadSaleCustomerListAsyncTask;
import ue.core.report.asynctask.LoadSaleGoodsListAsyncTask;
import ue.core.report.asynctask.result.LoadDeliveryOrderListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleCustomerListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleGoodsListAsyncTaskResult;
import ue.core.report.vo.SaleCustomerVo;
import ue.core.report.vo.SaleGoodsVo;
import ue.core.report.vo.SaleTotalOrderVo;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalOrderActivityControllerInterface;
import ue.ykx.logistics_application.view.LogisticalOrderActivityInterface;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

public class LogisticalOrderActivityGetOrderDatasModel {
    /**
     * Receiver filter array used only by the owe-order branch, rebuilt on each load of that
     * branch; it either wraps the shared static receiver filter or is reset to null.
     */
    private FieldFilter[] oweFieldFilters = null;
    /**
     * Filter parameters built by setParames and passed to most list tasks; they stay null until
     * setParames has assigned them, so loadingData should run after setParames for status or date
     * filters to apply.
     */
    private FieldFilterParameter[] parameters;
    /**
     * The activity supplies the intent extras, the current principal id and the loading indicator;
     * the controller holds paging, keyword and adapter state; the view only receives the
     * refresh-completed signal.
     */
    private BaseActivity activity;
    private LogisticalOrderActivityControllerInterface mController;
    private LogisticalOrderActivityInterface activityView;
    /**
     * Both values are re-read from the launching intent at the start of every loadingData call, so
     * they always reflect the current intent extras rather than any earlier value.
     */
    private String salemanId;
    private String isFinish;

    /**
     * Only stores collaborators; nothing is loaded until loadingData or synchronizationData is
     * called.
     */
    public LogisticalOrderActivityGetOrderDatasModel(BaseActivity activity, LogisticalOrderActivityControllerInterface controller, LogisticalOrderActivityInterface activityView) {
        this.activity = activity;
        mController = controller;
        this.activityView = activityView;
    }

    /**
     * 数据加载
     */
    public void loadingData(int pageNum) {
        // All query inputs are pulled from the controller at call time, so changes made there
        // (keyword, field filters, sort) take effect on the next load without touching this class.
        String keyword = mController.getKeyword();
        boolean isTemporary = mController.getIsTemporary();
        FieldOrder[] fieldOrder = mController.getFieldOrder();
        boolean isShowError = mController.getIsShowError();
        // Only the receipt, move and default order branches pass this online flag to their tasks.
        final boolean getOrderOnline = mController.isGetOrderOnline();
        final LoadErrorViewManager loadErrorViewManager = mController.getLoadErrorViewManager();
        // Captured once when the request starts; the callbacks that add amount to it use this
        // snapshot, not the page value at callback time.
        final int currentPage = mController.getPage();
        String type = mController.getType();
        FieldFilter[] fieldFilters = mController.getFieldFilters();
        // Current logged-in user id, used as the default user for the delivery and sale list
        // queries when no is_finish extra is present.
        final String id = PrincipalUtils.getId(activity);
        salemanId = activity.getIntent().getStringExtra("saleman_id");
        isFinish = activity.getIntent().getStringExtra("is_finish");
        // Both owe-order types share one task; the receiver filter is applied only when the screen
        // was opened with both extras.
        if (type.equals("yi_ling_yong_qian_dan") || type.equals("wei_shou_kaun_qian_dan_from_daily")) {
            // Requires both extras to be non-empty; with only is_finish present the query runs
            // without a receiver filter.
            if (StringUtils.isNotEmpty(isFinish) && StringUtils.isNotEmpty(salemanId)) {
                // Writes into a static filter object owned by the task class, so the salesman id
                // persists on that shared instance after this call.
                LoadOweOrderReceivableListAsyncTask.receiverIdFieldFilter.setValue(salemanId);
                oweFieldFilters = new FieldFilter[1];
                oweFieldFilters[0] = LoadOweOrderReceivableListAsyncTask.receiverIdFieldFilter;
            } else {
                oweFieldFilters = null;
            }
            // Uses the parameters field rather than the controller's field filters; the owe
            // filters travel as a separate argument.
            LoadOweOrderReceivableListAsyncTask task = new LoadOweOrderReceivableListAsyncTask(activity, pageNum, keyword, parameters, oweFieldFilters, fieldOrder);
            task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadOweOrderReceivableListAsyncTaskResult, OrderVo>(activity, pageNum, isShowError) {
                @Override
                public void callback(List list, int amount) {
                    if (CollectionUtils.isNotEmpty(list)) {
                        // Page 0 replaces the adapter data and resets the counter to 1; any later
                        // page appends and moves the counter forward by amount.
                        if (pageNum == 0) {
                            mController.notifyListViewAdapterDatas(list);
                            mController.setPage(1);
                        } else {
                            mController.addListViewAdapterDatas(list);
                            // Example: currentPage 3 and a callback amount of 1 gives page 4 for
                            // the next request.
                            mController.setPage(currentPage + amount);
                        }
                    } else {
                        // An empty first page clears the list by passing null; an empty later page
                        // leaves existing rows and the page counter unchanged.
                        if (pageNum == 0) {
                            mController.notifyListViewAdapterDatas(null);
                        }
                    }
                    // Loading is dismissed and the pull-to-refresh ends on both the filled and
                    // empty paths.
                    activity.dismissLoading();
                    activityView.setListViewOnRefreshCompleted();
                }

                @Override
                public void loadError(String createDialog) {
                    // The error view's retry button restarts from page 0 with the loading
                    // indicator shown, discarding the current paging.
                    loadErrorViewManager.show(createDialog, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            activity.showLoading();
                            loadingData(0);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    // Ends the refresh spinner even on failure so the list is not left in the
                    // refreshing state.
                    activityView.setListViewOnRefreshCompleted();
                }
            });
            task.execute();
        } else if (type.equals("jin_ri_qian_shou") || type.equals("dai_qian_shou_ding_dan_from_daily") ||
                type.equals("jin_ri_qian_shou_from_daily") || type.equals("jin_ri_tui_huo_from_daily") ||
                type.equals("jin_ri_song_huo") || type.equals("jin_ri_pei_song") ||
                type.equals("jin_ri_tui_huo")) {
            // Maps each accepted type to a delivery status string; every type named in the
            // condition above has a case, so the value is never left null here.
            String deliveryStatus = null;
            switch (type) {
                case "jin_ri_song_huo":
                case "jin_ri_pei_song":
                    deliveryStatus = "ship";
                    break;
                case "jin_ri_qian_shou":
                case "jin_ri_qian_shou_from_daily":
                    deliveryStatus = "sign";
                    break;
                case "jin_ri_tui_huo":
                case "jin_ri_tui_huo_from_daily":
                    deliveryStatus = "return";
                    break;
                case "dai_qian_shou_ding_dan_from_daily":
                    deliveryStatus = "unSign";
                    break;
            }
            //带有 is_finish 时按传入的业务员 id 查询，否则按当前登录用户 id 查询
            String userId;
            if (StringUtils.isNotEmpty(isFinish)) {
                userId = salemanId;
            } else {
                userId = id;
            }
            // This branch passes the controller's field filters, which setParames fills with
            // today's range for three of these types; the trailing argument is null.
            LoadDeliveryOrderListAsyncTask task = new LoadDeliveryOrderListAsyncTask(activity, pageNum, keyword,
                    deliveryStatus, userId, fieldFilters, null);
            task.setAsyncTaskCallback(new AsyncTaskCallback<LoadDeliveryOrderListAsyncTaskResult>() {
                @Override
                public void action(LoadDeliveryOrderListAsyncTaskResult result) {
                    // A null result shows a toast; a non-success status falls through without a
                    // message, and both paths still dismiss loading.
                    if (result != null) {
                        switch (result.getStatus()) {
                            case AsyncTaskResult.SUCCESS:
                                List<SaleTotalOrderVo> vos = result.getSaleTotalOrderVos();
                                if (CollectionUtils.isNotEmpty(vos)) {
                                    if (pageNum == 0) {
                                        // Delivery lists go to their own adapter methods, separate
                                        // from the generic order list adapter.
                                        mController.notifyJinRiSongHuo(vos);
                                        mController.setPage(1);
                                    } else {
                                        mController.addJinRiSongHuoListViewAdapterDatas(vos);
                                        // Unlike the snapshot-plus-amount rule, this branch sets
                                        // the page to pageNum + 1, e.g. requesting page 2 leaves
                                        // the counter at 3.
                                        mController.setPage(pageNum + 1);
                                    }
                                } else {
                                    if (pageNum == 0) {
                                        mController.notifyJinRiSongHuo(null);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        ToastUtils.showLocation("无法加载数据,请稍后重试");
                    }
                    // Runs for every outcome, so the loading dialog and refresh state are always
                    // closed once the task reports back.
                    activity.dismissLoading();
                    activityView.setListViewOnRefreshCompleted();
                }
            });
            task.execute();
        } else if (type.equals("jin_ri_shou_Kuan")) {
            // The receipt task takes the online flag but no sort-independent error flag; its
            // callback is built without isShowError.
            LoadReceiptListAsyncTask task = new LoadReceiptListAsyncTask(activity, pageNum, keyword, getOrderOnline, parameters, fieldOrder);
            task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadReceiptListAsyncTaskResult, ReceiptVo>(activity, pageNum) {

                @Override
                public void callback(List<ReceiptVo> receiptVos, int amount) {
                    if (CollectionUtils.isNotEmpty(receiptVos)) {
                        if (pageNum == 0) {
                            mController.notifyJinRiShouKuanListViewAdapter(receiptVos);
                            mController.setPage(1);
                        } else {
                            mController.addJinRiShouKuanListViewAdapter(receiptVos);
                            // Same snapshot rule as the owe-order branch: next page equals
                            // currentPage plus amount.
                            mController.setPage(currentPage + amount);
                        }
                    } else {
                        if (pageNum == 0) {
                            mController.notifyJinRiShouKuanListViewAdapter(null);
                        }
                    }
                    activity.dismissLoading();
                    activityView.setListViewOnRefreshCompleted();
                }

                @Override
                public void loadError(String createDialog) {
                    // Retry reloads page 0; this error path leaves the refresh-completed call to
                    // the retry or success path.
                    loadErrorViewManager.show(createDialog, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            activity.showLoading();
                            loadingData(0);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            });
            task.execute();
        } else if (type.equals("pei_song_jiao_zhang")) {
            // Delivery accounts use a plain callback, so success, null and other statuses are
            // handled inline as in the delivery order branch.
            LoadDeliveryAccountsListAsyncTask task = new LoadDeliveryAccountsListAsyncTask(activity, pageNum, keyword, parameters, fieldOrder);
            task.setAsyncTaskCallback(new AsyncTaskCallback<LoadDeliveryAccountsListAsyncTaskResult>() {
                @Override
                public void action(LoadDeliveryAccountsListAsyncTaskResult result) {
                    if (result != null) {
                        switch (result.getStatus()) {
                            case AsyncTaskResult.SUCCESS:
                                List<DeliveryAccounts> deliveryAccounts = result.getDeliveryAccounts();
                                if (CollectionUtils.isNotEmpty(deliveryAccounts)) {
                                    if (pageNum == 0) {
                                        mController.notifyPeiSongJiaoZhang(deliveryAccounts);
                                        mController.setPage(1);
                                    } else {
                                        mController.addPeiSongJiaoZhang(deliveryAccounts);
                                        // Page advances by pageNum + 1, matching the delivery
                                        // order branch rather than the amount-based branches.
                                        mController.setPage(pageNum + 1);
                                    }
                                } else {
                                    if (pageNum == 0) {
                                        mController.notifyPeiSongJiaoZhang(null);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        ToastUtils.showLocation("无法加载数据,请稍后重试");
                    }
                    activity.dismissLoading();
                    activityView.setListViewOnRefreshCompleted();
                }
            });
            task.execute();
        } else if (type.equals("che_liang_diao_du")) {
            // The vehicle scheduling callback uses the amount-based paging and also ends the
            // refresh on error.
            LoadVehicleSchedulingListAsyncTask task = new LoadVehicleSchedulingListAsyncTask(activity, pageNum, keyword, parameters, fieldOrder);
            task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadVehicleSchedulingListAsyncTaskResult, VehicleSchedulingVo>(activity, pageNum) {

                @Override
                public void callback(List vehicleSchedulingVos, int amount) {
                    if (CollectionUtils.isNotEmpty(vehicleSchedulingVos)) {
                        if (pageNum == 0) {
                            mController.notifyCheLiangDiaoDuListViewAdapterDatas(vehicleSchedulingVos);
                            mController.setPage(1);
                        } else {
                            mController.addCheLinagDiaoDuListViewAdapterDatas(vehicleSchedulingVos);
                            mController.setPage(currentPage + amount);
                        }
                    } else {
                        if (pageNum == 0) {
                            mController.notifyCheLiangDiaoDuListViewAdapterDatas(null);
                        }
                    }
                    activity.dismissLoading();
                    activityView.setListViewOnRefreshCompleted();
                }

                @Override
                public void loadError(String createDialog) {
                    loadErrorViewManager.show(createDialog, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            activity.showLoading();
                            loadingData(0);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    activityView.setListViewOnRefreshCompleted();
                }
            });
            task.execute();
        } else if (type.equals("dai_ru_ku_ding_dan")) {
            // The purchase task receives the parameters built by setParames, such as the approved
            // purchase status filter.
            LoadPurchaseListAsyncTask task = new LoadPurchaseListAsyncTask(activity, pageNum, keyword, parameters, fieldOrder);
            task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadPurchaseListAsyncTaskResult, PurchaseVo>(activity, pageNum, isShowError) {
                @Override
                public void callback(List<PurchaseVo> purchaseVos, int amount) {
                    if (CollectionUtils.isNotEmpty(purchaseVos)) {
                        if (pageNum == 0) {
                            mController.notifyDaiRuKuDingDanListViewAdapterDatas(purchaseVos);
                            mController.setPage(1);
                        } else {
                            mController.addDaiRuKuDingDanListViewAdapterDatas(purchaseVos);
                            mController.setPage(currentPage + amount);
                        }
                    } else {
                        if (pageNum == 0) {
                            mController.notifyDaiRuKuDingDanListViewAdapterDatas(null);
                        }
                    }
                    activity.dismissLoading();
                    activityView.setListViewOnRefreshCompleted();
                }

                @Override
                public void loadError(String createDialog) {
                    loadErrorViewManager.show(createDialog, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            activity.showLoading();
                            loadingData(0);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            });
            task.execute();
        } else if (type.equals("dai_que_ren_diao_bo")) {
            // The online flag is the second constructor argument here, ahead of the page number.
            LoadMoveListAsyncTask task = new LoadMoveListAsyncTask(activity, getOrderOnline, pageNum, keyword, parameters, fieldOrder);
            task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadMoveListAsyncTaskResult, Move>(activity, pageNum) {
                @Override
                public void callback(List<Move> moves, int amount) {
                    if (CollectionUtils.isNotEmpty(moves)) {
                        if (pageNum == 0) {
                            mController.notifyDaiQueRenDiaoBoListViewAdapterDatas(moves);
                            mController.setPage(1);
                        } else {
                            mController.addDaiQueRenDiaoBoListViewAdapterDatas(moves);
                            mController.setPage(currentPage + amount);
                        }
                    } else {
                        if (pageNum == 0) {
                            mController.notifyDaiQueRenDiaoBoListViewAdapterDatas(null);
                        }
                    }
                    activity.dismissLoading();
                    activityView.setListViewOnRefreshCompleted();
                }

                @Override
                public void loadError(String createDialog) {
                    loadErrorViewManager.show(createDialog, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            activity.showLoading();
                            loadingData(0);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            });
            task.execute();
        } else if (type.equals("qian_shou_ke_hu_qing_dan")) {
            // Same user choice as the delivery branch: a non-empty is_finish selects the intent's
            // salesman id even if that extra is empty.
            String userId = "";
            if (StringUtils.isNotEmpty(isFinish)) {
                userId = salemanId;
            } else {
                userId = id;
            }
            // The list type comes from the controller and is passed alongside both the parameters
            // and the date field filters from createDateFieldFilter.
            String listType = mController.getListType();
            final LoadSaleCustomerListAsyncTask task = new LoadSaleCustomerListAsyncTask(activity, pageNum, keyword,
                    userId, listType, parameters, fieldFilters, fieldOrder);
            task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadSaleCustomerListAsyncTaskResult, SaleCustomerVo>
                    (activity, pageNum, isShowError) {
                @Override
                public void callback(List<SaleCustomerVo> saleCustomerVos, int amount) {
                    // No emptiness check here: whatever list arrives, possibly empty, is handed to
                    // the adapter on page 0 and appended on later pages.
                    if (pageNum == 0) {
                        mController.notifyQianShouKeHuAdapter(saleCustomerVos);
                        mController.setPage(1);
                    } else {
                        mController.addQianShouKeHuAdapter(saleCustomerVos);
                        // Uses pageNum plus amount instead of the captured currentPage, e.g. page
                        // 2 with amount 1 sets the counter to 3.
                        mController.setPage(pageNum + amount);
                    }
                    activity.dismissLoading();
                    activityView.setListViewOnRefreshCompleted();
                }
            });
            task.execute();
        } else if (type.equals("qian_shou_shang_pin_qing_dan")) {
            // The goods list mirrors the customer list branch, with its own task and adapter
            // methods.
            String userId = "";
            if (StringUtils.isNotEmpty(isFinish)) {
                userId = salemanId;
            } else {
                userId = id;
            }
            String listType = mController.getListType();
            final LoadSaleGoodsListAsyncTask task = new LoadSaleGoodsListAsyncTask(activity, pageNum, keyword,
                    userId, listType, parameters, fieldFilters, fieldOrder);
            task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadSaleGoodsListAsyncTaskResult, SaleGoodsVo>
                    (activity, pageNum, isShowError) {
                @Override
                public void callback(List<SaleGoodsVo> saleGoodsVos, int amount) {
                    if (pageNum == 0) {
                        mController.notifyQianShouShangPinAdapter(saleGoodsVos);
                        mController.setPage(1);
                    } else {
                        mController.addQianShouShangPinAdapter(saleGoodsVos);
                        mController.setPage(pageNum + amount);
                    }
                    activity.dismissLoading();
                    activityView.setListViewOnRefreshCompleted();
                }
            });
            task.execute();
        } else {
            // Any type not matched above, including dai_shou_kuan_ding_dan and
            // dai_fa_huo_ding_dan, loads the generic order list with the temporary flag and status
            // parameters.
            LoadOrderListAsyncTask task = new LoadOrderListAsyncTask(activity, pageNum, keyword, getOrderOnline, isTemporary, parameters, fieldOrder);
            task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadOrderListAsyncTaskResult, OrderVo>(activity, pageNum, isShowError) {
                @Override
                public void callback(List<OrderVo> vos, int amount) {
                    if (CollectionUtils.isNotEmpty(vos)) {
                        if (pageNum == 0) {
                            mController.notifyListViewAdapterDatas(vos);
                            mController.setPage(1);
                        } else {
                            mController.addListViewAdapterDatas(vos);
                            mController.setPage(currentPage + amount);
                        }
                    } else {
                        if (pageNum == 0) {
                            mController.notifyListViewAdapterDatas(null);
                        }
                    }
                    activity.dismissLoading();
                    activityView.setListViewOnRefreshCompleted();
                }

                @Override
                public void loadError(String createDialog) {
                    loadErrorViewManager.show(createDialog, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            activity.showLoading();
                            loadingData(0);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            });
            task.execute();
        }
        // Runs right after the task starts, before its callback, so only the first load can use a
        // false error flag; every later load passes true.
        mController.setShowError(true);
    }

    /**
     * 创建参数
     */
    public void setParames(String type) {
        // Parameters are built only when the controller has none, so filters chosen earlier are
        // kept across reloads.
        parameters = mController.getParames();
        if (parameters == null || parameters.length == 0) {
            // Placeholder parameters; the selection chain below relies on these defaults having an
            // empty display name so they are skipped when a type leaves them unset.
            FieldFilterParameter parameter1 = new FieldFilterParameter();
            parameter1.setCacheClassNumber(0);
            parameter1.setCacheParentCode("");
            FieldFilterParameter parameter2 = new FieldFilterParameter();
            parameter2.setCacheClassNumber(0);
            parameter2.setCacheParentCode("");
            FieldFilter beginFieldFilter;
            FieldFilter endFieldFilter;
            FieldFilterParameter startDateParameter = new FieldFilterParameter();
            FieldFilter startFieldFilter;
            FieldFilterParameter endDateParameter = new FieldFilterParameter();
            FieldFilter endDateFieldFilter;
            // parameter3 is only ever replaced for dai_shou_kuan_ding_dan and is only used in the
            // three-element branch below.
            FieldFilterParameter parameter3 = new FieldFilterParameter();
            switch (type) {
                case "dai_shou_kuan_ding_dan":
                    parameter1 = new FieldFilterParameter("status", "order_status_finished", "对账",
                            FieldFilter.eq("status", Order.Status.finished, "o"));
                    // Matches orders whose receivable minus received money is non-zero.
                    parameter2 = new FieldFilterParameter("category_name", "order_category_indebted", "欠款单",
                            FieldFilter.ne("(o.receivable_money - o.receipt_money)", 0));
                    // Matches orders whose delivery_accounts_id is null on alias o.
                    parameter3 = new FieldFilterParameter("accounts_id", "delivery_accounts_id", "已交账",
                            FieldFilter.isNull("delivery_accounts_id", "o"));
                    break;
                case "dai_qian_shou_ding_dan":
                    parameter1 = new FieldFilterParameter("status", "order_status_shipped", "发货",
                            FieldFilter.eq("status", Order.Status.shipped, "o"));
                    break;
                case "dai_fa_huo_ding_dan":
                    // Built field by field instead of with the convenience constructor, producing
                    // a status equals approved filter on alias o.
                    parameter1 = new FieldFilterParameter();
                    parameter1.setCacheClassNumber(0);
                    parameter1.setCacheIsSelected(false);
                    parameter1.setCacheParentCode("");
                    parameter1.setDisplayCode("order_status_approved");
                    parameter1.setDisplayName("审核");
                    FieldFilter field1 = new FieldFilter();
                    field1.setField("status");
                    field1.setIsSubquery(false);
                    field1.setOperator(FieldFilter.Operator.eq);
                    field1.setTableAlias("o");
                    field1.setValue(Order.Status.approved);
                    parameter1.setFieldFilters(new FieldFilter[]{field1});
                    parameter1.setSpreaded(false);
                    parameter1.setName("status");
                    // Restricts to rows where is_return is not 1, pairing the approved status with
                    // non-return orders.
                    parameter2 = new FieldFilterParameter("category_name", "order_category_sale_order", "销售单",
                            FieldFilter.ne("is_return", 1, "o"));
                    break;
                case "return_order":
                    parameter2 = new FieldFilterParameter("category_name", "order_category_returned", "退货单",
                            FieldFilter.eq("is_return", 1, "o"));
                    break;
                // These two types add no parameters here; their date limits come from
                // createDateFieldFilter instead.
                case "qian_shou_ke_hu_qing_dan":
                    break;
                case "qian_shou_shang_pin_qing_dan":
                    break;
                case "jin_ri_shou_Kuan":
                    // Builds a today window on receipt_date: a ge filter at today's first second
                    // and an le filter at the last second.
                    beginFieldFilter = new FieldFilter();
                    beginFieldFilter.setField("receipt_date");
                    beginFieldFilter.setOperator(FieldFilter.Operator.ge);
                    beginFieldFilter.setIsSubquery(false);
                    // The bound is stored as epoch milliseconds from the Date, not as the Date
                    // itself.
                    beginFieldFilter.setValue(DateUtils.getFirstSecondOfToday().getTime());
                    startDateParameter = new FieldFilterParameter();
                    startDateParameter.setDisplayCode("receipt_datebegin_date");
                    startDateParameter.setName("receipt_date");
                    startDateParameter.setDisplayName("今天");
                    startDateParameter.setFieldFilters(new FieldFilter[]{beginFieldFilter});
                    endFieldFilter = new FieldFilter();
                    endFieldFilter.setField("receipt_date");
                    endFieldFilter.setOperator(FieldFilter.Operator.le);
                    endFieldFilter.setIsSubquery(false);
                    endFieldFilter.setValue(DateUtils.getLastSecondOfToday().getTime());
                    endDateParameter = new FieldFilterParameter();
                    endDateParameter.setDisplayCode("receipt_dateend_date");
                    endDateParameter.setName("receipt_date");
                    // Only the start parameter gets a display name, so the end parameter carries
                    // its filter without its own label.
                    endDateParameter.setFieldFilters(new FieldFilter[]{endFieldFilter});
                    break;
                case "jin_ri_song_huo":
                case "jin_ri_qian_shou":
                case "jin_ri_tui_huo":
                    // Today's range goes into the controller's field filters, which the delivery
                    // branch reads; parameters stay null for these types.
                    FieldFilter oweOrdersFilter[] = DateUtils.getTodayFieldFilter();
                    mController.setFieldFilters(oweOrdersFilter);
                    break;
                // Same today window as jin_ri_shou_Kuan, built into the second set of local
                // variables.
                case "wei_shou_kaun_qian_dan_from_daily":
                    startFieldFilter = new FieldFilter();
                    startFieldFilter.setField("receipt_date");
                    startFieldFilter.setOperator(FieldFilter.Operator.ge);
                    startFieldFilter.setIsSubquery(false);
                    startFieldFilter.setValue(DateUtils.getFirstSecondOfToday().getTime());
                    startDateParameter = new FieldFilterParameter();
                    startDateParameter.setDisplayCode("receipt_datebegin_date");
                    startDateParameter.setName("receipt_date");
                    startDateParameter.setDisplayName("今天");
                    startDateParameter.setFieldFilters(new FieldFilter[]{startFieldFilter});
                    endDateFieldFilter = new FieldFilter();
                    endDateFieldFilter.setField("receipt_date");
                    endDateFieldFilter.setOperator(FieldFilter.Operator.le);
                    endDateFieldFilter.setIsSubquery(false);
                    endDateFieldFilter.setValue(DateUtils.getLastSecondOfToday().getTime());
                    endDateParameter = new FieldFilterParameter();
                    endDateParameter.setDisplayCode("receipt_dateend_date");
                    endDateParameter.setName("receipt_date");
                    endDateParameter.setFieldFilters(new FieldFilter[]{endDateFieldFilter});
                    break;
                case "dai_ru_ku_ding_dan":
                    parameter1 = new FieldFilterParameter("status", "purchase_status_approved", "审批",
                            FieldFilter.eq("status", Purchase.Status.approved, "p"));
                    break;
                case "dai_que_ren_tui_dan":
                    // The status set depends on the user's last role: shipper sees created or
                    // approved, whKeeper only approved; any other role leaves parameter1 at its
                    // default.
                    switch (PrincipalUtils.getLastRole(activity)) {
                        case shipper:
                            parameter1 = new FieldFilterParameter("status", "order_status_approved", "审核",
                                    FieldFilter.in("status", new Order.Status[]{Order.Status.created, Order.Status.approved},
                                            "o"));
                            break;
                        case whKeeper:
                            parameter1 = new FieldFilterParameter("status", "order_status_approved", "审核",
                                    FieldFilter.eq("status", Order.Status.approved, "o"));
                            break;
                    }
                    // Always added for this type, so with an unmatched role the chain below yields
                    // only this return-order parameter.
                    parameter2 = new FieldFilterParameter("category_name", "order_category_returned", "退货单",
                            FieldFilter.eq("is_return", 1, "o"));
                    break;
                case "dai_que_ren_diao_bo":
                    // Uses the order status enum value for created with no table alias.
                    parameter1 = new FieldFilterParameter("status", "move_status_created", "申请",
                            FieldFilter.eq("status", Order.Status.created));
                    break;
            }
            // Chooses the array by which display names are set, in priority order. Example:
            // dai_qian_shou_ding_dan sets only parameter1, so the result is that single parameter.
            if (StringUtils.isNotEmpty(parameter1.getDisplayName()) && StringUtils.isNotEmpty(parameter2.getDisplayName())
                    && StringUtils.isNotEmpty(parameter3.getDisplayName()) && StringUtils.isNotEmpty(type) && type.equals("dai_shou_kuan_ding_dan")) {
                parameters = new FieldFilterParameter[]{parameter1, parameter2, parameter3};
            } else if (StringUtils.isNotEmpty(parameter1.getDisplayName()) && StringUtils.isNotEmpty(parameter2.getDisplayName())) {
                parameters = new FieldFilterParameter[]{parameter1, parameter2};
            } else if (StringUtils.isNotEmpty(parameter1.getDisplayName())) {
                parameters = new FieldFilterParameter[]{parameter1};
            } else if (StringUtils.isNotEmpty(parameter2.getDisplayName())) {
                parameters = new FieldFilterParameter[]{parameter2};
            } else if (type.equals("jin_ri_shou_Kuan") || type.equals("wei_shou_kaun_qian_dan_from_daily")) {
                parameters = new FieldFilterParameter[]{startDateParameter, endDateParameter};
            } else {
                // Types with no parameters, such as the today delivery types and the two list
                // types, end with null.
                parameters = null;
            }
            // Stored in the controller so the next setParames call sees a non-empty array and
            // keeps it.
            mController.setParams(parameters);
        }
    }

    /**
     * 创建时间参数
     */
    public void createDateFieldFilter(Date startDate, Date endDate) {
        // Only the two sale list types get date filters; any other type leaves the controller's
        // filters unchanged.
        String type = mController.getType();
        switch (type) {
            case "qian_shou_ke_hu_qing_dan":
                // Sets the dates on static filter objects owned by the task class, then hands
                // those same instances to the controller for the next loadingData call.
                LoadSaleCustomerListAsyncTask.startDateFieldFilter.setValue(startDate);
                LoadSaleCustomerListAsyncTask.endDateFieldFilter.setValue(endDate);
                mController.setFieldFilters(new FieldFilter[]{LoadSaleCustomerListAsyncTask.startDateFieldFilter,
                        LoadSaleCustomerListAsyncTask.endDateFieldFilter});
                break;
            case "qian_shou_shang_pin_qing_dan":
                LoadSaleGoodsListAsyncTask.startDateFieldFilter.setValue(startDate);
                LoadSaleGoodsListAsyncTask.endDateFieldFilter.setValue(endDate);
                mController.setFieldFilters(new FieldFilter[]{LoadSaleGoodsListAsyncTask.startDateFieldFilter,
                        LoadSaleGoodsListAsyncTask.endDateFieldFilter});
                break;
        }
    }

    /**
     *  获取更新数据
     */
    public void synchronizationData() {
        // Syncs the order, inspection image and image tables' image fields along with the frequent
        // table set.
        SyncAsyncTask task = new SyncAsyncTask(activity, TableFieldConfiguration.getImageFileFields("biz_order",
                "bas_inspection_image_dtl", "bas_image"), TableFieldConfiguration.FREQUENT_TABLES);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                loadingData(0);
                activity.dismissLoading();
            }
        });
        task.execute();
    }
}
