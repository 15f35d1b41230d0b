/*
 * Drives a logistics order-list screen whose behaviour is chosen by a string type key taken from
 * the launching Intent. The constructor reads cost-price permission. processIntent then stores the
 * key here and in the controller and, per key, sets the title, adapter, swipe menu, default sort,
 * date filters and button visibility. The search, item-click, pull-to-refresh, sort, filter,
 * swipe-menu and new-order handlers all branch on that same key. Every reload goes through the
 * controller's getOrderDatas, with page 0 after each reset. The controller and the view share the
 * adapters and menu pairs built here. createListViewAdapter and createSlipLeftMenu must run before
 * processIntent, because processIntent installs those fields and null ones would be passed as they
 * are. processIntent must have stored a key before any handler that switches on it fires.
 */
package ue.ykx.logistics_application.model;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.CancelDeliveryAccountsAsyncTask;
import ue.core.biz.asynctask.ConfirmMoveAsyncTask;
import ue.core.biz.asynctask.ConfirmPurchaseAsyncTask;
import ue.core.biz.asynctask.DeleteVehicleSchedulingAsyncTask;
import ue.core.biz.asynctask.DeliverOrderAsyncTask;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.LoadMoveFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadMoveListAsyncTask;
import ue.core.biz.asynctask.LoadOrderFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadOrderListAsyncTask;
import ue.core.biz.asynctask.LoadOweOrderReceivableFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadOweOrderReceivableListAsyncTask;
import ue.core.biz.asynctask.LoadPurchaseFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadPurchaseListAsyncTask;
import ue.core.biz.asynctask.LoadReceiptFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadReceiptListAsyncTask;
import ue.core.biz.asynctask.LoadVehicleSchedulingFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadVehicleSchedulingListAsyncTask;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.biz.entity.Move;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.Purchase;
import ue.core.biz.entity.VehicleScheduling;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.biz.vo.ReceiptVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadDeliveryOrderListAsyncTask;
import ue.core.report.asynctask.LoadSaleCustomerListAsyncTask;
import ue.core.report.asynctask.LoadSaleGoodsListAsyncTask;
import ue.core.report.vo.SaleCustomerVo;
import ue.core.report.vo.SaleGoodsVo;
import ue.core.report.vo.SaleTotalOrderVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.logistics_application.controller.LogisticalOrderActivityControllerInterface;
import ue.ykx.logistics_application.view.LogisticalDailyActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivityInterface;
import ue.ykx.logistics_application.view.LogisticalOrderDetailActivity;
import ue.ykx.logistics_application.view.NewLogisticalOrderDetailsActivity;
import ue.ykx.logistics_application.view.VehicleSchedulingActivity;
import ue.ykx.order.BillingActivity;
import ue.ykx.other.move.MoveOrderDetailsActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.other.receipts.ReceiptsDetailsActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.supplier.PurchaseDetailsActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.view.OrderButton;

/**
 * Holds no data of its own beyond the adapters, menu pairs and flags below; the controller keeps
 * the page, type, keyword, filters and sort order, and the view owns the widgets, so each handler
 * here reads state from one and pushes changes to the other.
 */
public class LogisticalOrderActivityGeneralMethodModel {

    /**
     * Shared by every order-based type: it is the view's first adapter, the default source for
     * item clicks and swipe menus, and the list that receivable, return-order, shipped and
     * owe-order menus index into by row position.
     */
    private CommonAdapter<OrderVo> orderAdapter;

    private CommonAdapter<VehicleSchedulingVo> vehicleSchedulingAdapter;
    private CommonAdapter<PurchaseVo> purchaseAdapter;

    private CommonAdapter<Move> moveAdapter;

    /**
     * Keeps the list state (type, page, filters, sort, keyword) and performs the actual loading;
     * every refresh here is a call into it.
     */
    private LogisticalOrderActivityControllerInterface mController;
    /**
     * Screen callbacks used to set titles, swap adapters, install swipe menus and show or hide
     * buttons.
     */
    private LogisticalOrderActivityInterface view;

    /**
     * Used as the Context for adapters, tasks and toasts, and to start the detail, billing and
     * receipt screens.
     */
    BaseActivity activity;

    private CommonAdapter<SaleTotalOrderVo> saleTotalOrderAdapter;

    private CommonAdapter<ReceiptVo> receiptAdapter;

    private CommonAdapter<DeliveryAccounts> deliveryAccountsAdapter;

    private CommonAdapter<SaleCustomerVo> saleCustomerAdapter;
    private CommonAdapter<SaleGoodsVo> saleGoodsAdapter;

    private SearchKeyWordListener searchKeyWordListener;

    /**
     * Null until processIntent stores the Intent's "type" extra; Java throws NullPointerException
     * when a switch runs on a null String, so the click, refresh, sort and menu handlers rely on
     * processIntent having run.
     */
    private String mType;
    /**
     * Sent as the "is_billing_return" extra whenever a return bill is opened from a swipe menu.
     */
    private String billingReturnType = "return";
    /**
     * Overwritten from PrincipalUtils on each return-bill menu click, so its starting value only
     * matters before the first such click.
     */
    private boolean billingReturnEnabled = true;

    private SwipeMenuCreator mSwipeMenuCreator;

    /**
     * Taken from the controller in the constructor; selectCustomerForBilling shows the customer
     * picker through it.
     */
    private SelectCustomerManager selectCustomerManager;

    /**
     * Starts false as a field default. It is passed as the last argument to the customer picker
     * and also decides whether a picked customer keeps its truck-sale flag.
     */
    private boolean onlyMyBilling;
    private SwipeMenuCreator vehicleSchedulingMenuCreator;
    private SwipeMenuListView.OnMenuItemClickListener vehicleSchedulingMenuItemClickListener;

    private SwipeMenuCreator peiSongJiaoZhangMenuCreator;
    private SwipeMenuListView.OnMenuItemClickListener peiSongJiaoZhangMenuItemClickListener;

    private SwipeMenuCreator todayDeliveryMenuCreator;
    private SwipeMenuListView.OnMenuItemClickListener todayDeliveryMenuItemClickListener;

    private SwipeMenuCreator todaySignMenuCreator;
    private SwipeMenuListView.OnMenuItemClickListener todaySignMenuItemClickListener;
    private SwipeMenuCreator purchaseConfirmMenuCreator;
    private SwipeMenuListView.OnMenuItemClickListener purchaseConfirmMenuItemClickListener;

    private SwipeMenuCreator moveConfirmMenuCreator;
    private SwipeMenuListView.OnMenuItemClickListener moveConfirmMenuItemClickListener;

    private SwipeMenuCreator receivableOrderMenuCreator;
    private SwipeMenuListView.OnMenuItemClickListener receivableOrderMenuItemClickListener;

    private SwipeMenuCreator oweOrderMenuCreator;
    private SwipeMenuListView.OnMenuItemClickListener oweOrderMenuItemClickListener;

    private SwipeMenuCreator returnOrderMenuCreator;
    private SwipeMenuListView.OnMenuItemClickListener returnOrderMenuItemClickListener;

    private SwipeMenuCreator shippedOrderMenuCreator;
    private SwipeMenuListView.OnMenuItemClickListener shippedOrderMenuItemClickListener;

    /**
     * General order swipe listener; processIntent replaces it on the view for types that install
     * their own pair.
     */
    private SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener;

    /**
     * Read only by the purchase adapter to show or hide the money block; the constructor sets it
     * from the role permissions.
     */
    private boolean showCostPrice = true;

    /**
     * The controller must already hold its SelectCustomerManager, because that manager is copied
     * here once and not fetched again.
     */
    public LogisticalOrderActivityGeneralMethodModel(BaseActivity activity
            , LogisticalOrderActivityControllerInterface mController
            , LogisticalOrderActivityInterface view) {
        this.activity = activity;
        this.mController = mController;
        this.view = view;
        selectCustomerManager = mController.getSelectCustomerManager();

        // Any permission entry with code costPrice turns the purchase money block off; a list
        // without such an entry leaves the default true.
        List<RoleAppPermission> list = PrincipalUtils.getRoleAppPermissionList();
        if (CollectionUtils.isNotEmpty(list) && list.size() > 0) {
            for (RoleAppPermission item : list) {
                if (item.getCode().equals(RoleAppPermission.Code.costPrice)) {
                    showCostPrice = false;
                }
            }
        } else {
            // Reached when the permission list is null or empty, so no permission data means cost
            // figures are shown.
            showCostPrice = true;
        }
    }

    /**
     * Each keyword change is stored in the controller first and then triggers a reload from page
     * 0, so the new keyword is in place when the load starts and results always restart at the
     * top.
     */
    public void createEditTextViewTextChangeListener() {
        searchKeyWordListener = new SearchKeyWordListener(activity) {
            @Override
            public void searchKeyWord(String keyCode) {
                mController.setmKeyword(keyCode);
                getOrderDatas(0);

                // A null or empty keyword hides the clear button; any text shows it.
                if (keyCode != null && keyCode.length() > 0) {
                    view.setCleanEditTextsTextButtonVisibility(View.VISIBLE);
                } else {
                    view.setCleanEditTextsTextButtonVisibility(View.GONE);
                }
            }
        };
        view.setEditTextViewTextChangeListener(searchKeyWordListener);
    }


    /**
     * Builds nine row adapters, one per kind of record the screen can list. Several reuse the same
     * order-row layout and relabel its captions, so the captions a row shows depend on which
     * adapter filled it.
     */
    public void createListViewAdapter() {
        // Order rows use OrderVo; receivable orders get a highlighted customer name and date, and
        // the rest get black or gray names depending on whether a customer name exists.
        orderAdapter = new CommonAdapter<OrderVo>(activity, R.layout.item_select_owe_order_receive_order_list) {
            @Override
            public void convert(int position, ViewHolder holder, OrderVo orderVo) {
                holder.setText(R.id.txt_customer_name, ObjectUtils.toString(orderVo.getCustomerName()));
                holder.setText(R.id.txt_order_date, DateFormatUtils.format(orderVo.getOrderDate()));
                holder.setText(R.id.txt_status, Utils.getOrderStatus(activity, orderVo.getStatus()));
                // The push flag is set on the adapter's own item before Utils.addTag builds the
                // code text from it, so the change stays on the list data and not only on the
                // rendered row.
                orderVo.setIsPushed(true);
                holder.setText(R.id.txt_order_code, Utils.addTag(activity, orderVo));
                holder.setText(R.id.txt_salesman_name, ObjectUtils.toString(orderVo.getOperatorName()));

                // Both money columns use grouped decimal formatting; ObjectUtils.toString guards
                // the name against null, but the amounts go straight to the formatter.
                holder.setText(R.id.txt_turnover_amount
                        , NumberFormatUtils.formatToGroupDecimal(orderVo.getReceivableMoney()));
                holder.setText(R.id.txt_debt_money
                        , NumberFormatUtils.formatToGroupDecimal(orderVo.getDebtMoney()));
                if (orderVo.isReceivable()) {
                    holder.setTextColor(R.id.txt_customer_name, activity.getResources().getColor(R.color.num_text));
                    holder.setTextColor(R.id.txt_order_date, activity.getResources().getColor(R.color.num_text));

                } else {
                    // A non-receivable order with an empty customer name shows the name field in
                    // gray, which sets apart rows with no customer.
                    if (StringUtils.isNotEmpty(orderVo.getCustomerName())) {
                        holder.setTextColor(R.id.txt_customer_name, activity.getResources().getColor(R.color.common_text_black));
                    } else {
                        holder.setTextColor(R.id.txt_customer_name, activity.getResources().getColor(R.color.gray_text));
                    }
                    holder.setTextColor(R.id.txt_order_date, activity.getResources().getColor(R.color.common_gray_text));

                }
            }
        };

        // Vehicle-scheduling rows show plate, principals, driver and three timestamps; the status
        // goes through toString, so each item needs a non-null status.
        vehicleSchedulingAdapter = new CommonAdapter<VehicleSchedulingVo>(activity
                , R.layout.item_select_che_liang_diao_du_list) {
            @Override
            public void convert(int position, ViewHolder holder, VehicleSchedulingVo item) {
                holder.setText(R.id.txt_order_code, item.getCode());
                holder.setText(R.id.txt_che_pai_hao, item.getPlateNumber());
                holder.setText(R.id.txt_pei_song_yuan, item.getPrincipals());
                holder.setText(R.id.txt_deliver_driver, item.getDriver());
                holder.setText(R.id.txt_status, Utils.getVehicleSchedulingStatus(activity, item.getStatus().toString()));
                // The departure and return rows are hidden when their date is null, so a
                // scheduling that has not started shows only the send time.
                if (item.getBeginDate() != null) {
                    holder.setVisibility(R.id.tr_chu_che_shi_jian, View.VISIBLE);
                    holder.setText(R.id.txt_chu_che_shi_jian, DateFormatUtils.format(item.getBeginDate()
                            , DateFormatUtils.yyyyMmDdHhMm));
                } else {
                    holder.setVisibility(R.id.tr_chu_che_shi_jian, View.GONE);
                }
                if (item.getEndDate() != null) {
                    holder.setVisibility(R.id.tr_shou_che_shi_jian, View.VISIBLE);
                    holder.setText(R.id.txt_shou_che_shi_jian, DateFormatUtils.format(item.getEndDate()
                            , DateFormatUtils.yyyyMmDdHhMm));
                } else {
                    holder.setVisibility(R.id.tr_shou_che_shi_jian, View.GONE);
                }
                holder.setText(R.id.txt_pai_che_shi_jian, DateFormatUtils.format(item.getSendDate()
                        , DateFormatUtils.yyyyMmDdHhMm));
                // In temporary mode the status column is hidden for every row.
                if (mController.getIsTemporary()) {
                    holder.getView(R.id.txt_status).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.txt_status).setVisibility(View.VISIBLE);
                }
            }
        };

        // Purchase rows reuse the order layout: the customer-name field carries the operator name,
        // and the operator row is hidden.
        purchaseAdapter = new CommonAdapter<PurchaseVo>(activity, R.layout.item_select_owe_order_receive_order_list) {
            @Override
            public void convert(int position, ViewHolder holder, PurchaseVo item) {
                holder.setText(R.id.txt_customer_name, item.getOperatorName());
                holder.setText(R.id.txt_order_date, DateFormatUtils.format(item.getPurchaseDate()));
                holder.setText(R.id.txt_status, Utils.getDaiRuKuOrderStatus(activity, item.getStatus()));
                holder.setText(R.id.txt_order_code, item.getCode());
                holder.setVisibility(R.id.tr_operator, View.GONE);
                // The centre block holding payable and debt money appears only when showCostPrice
                // is true, that is, when no costPrice permission was found.
                if (BooleanUtils.isTrue(showCostPrice)) {
                    holder.setVisibility(R.id.layout_center, View.VISIBLE);

                } else {
                    holder.setVisibility(R.id.layout_center, View.GONE);
                }
                holder.setText(R.id.txt_turnover_amount
                        , NumberFormatUtils.format(item.getPayableMoney()));
                holder.setText(R.id.txt_debt_money
                        , NumberFormatUtils.format(item.getDebtMoney()));
            }
        };

        // Move rows show code, date, warehouses, money and a mixed-unit quantity string built
        // below.
        moveAdapter = new CommonAdapter<Move>(activity, R.layout.item_move_order_list) {
            @Override
            public void convert(int position, ViewHolder holder, Move move) {
                holder.setText(R.id.txt_salesman_name, Utils.addMoveOrderTag(activity, move));
                holder.setText(R.id.txt_code, move.getCode());
                holder.setDate(R.id.txt_date, move.getMoveDate());
                // Each nonzero quantity part is appended with its unit suffix, in the order large,
                // middle, loose. For example, 2 large, 0 middle and 5 loose gives "2整5散", and all
                // three zero leaves the string empty so "0" is shown.
                String total = "";
                if (NumberUtils.isNotZero(move.getTotalLuQty())) {
                    total = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(move.getTotalLuQty()) + "整";
                }
                if (NumberUtils.isNotZero(move.getTotalMidQty())) {
                    total = total + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(move.getTotalMidQty()) + "中";
                }
                if (NumberUtils.isNotZero(move.getTotalQty())) {
                    total = total + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(move.getTotalQty()) + "散";
                }
                holder.setText(R.id.txt_total, StringUtils.isNotEmpty(total) ? total : "0");
                holder.setText(R.id.txt_total_money, move.getTotalMoney());
                holder.setText(R.id.txt_status, Utils.getMoveOrderStatus(activity, move.getStatus()));
                holder.setText(R.id.txt_warehouse_out, move.getWarehouseOut());
                holder.setText(R.id.txt_warehouse_in, move.getWarehouseIn());
            }
        };

        // Rows for delivered or signed order summaries; the order date is printed through
        // ObjectUtils.toString and not through a date formatter, and the debt caption is hidden.
        saleTotalOrderAdapter = new CommonAdapter<SaleTotalOrderVo>(activity
                , R.layout.item_select_owe_order_receive_order_list) {
            @Override
            public void convert(int position, ViewHolder holder, SaleTotalOrderVo item) {
                holder.setText(R.id.txt_customer_name, ObjectUtils.toString(item.getCustomerName()));
                holder.setText(R.id.txt_order_date, ObjectUtils.toString(item.getOrderDate()));
                holder.setText(R.id.txt_status, Utils.getOrderStatus(activity, item.getStatus()));
                holder.setText(R.id.txt_order_code, item.getCode());
                holder.setText(R.id.txt_salesman_name, item.getOperatorName());

                holder.setText(R.id.txt_turnover_amount
                        , NumberFormatUtils.formatToGroupDecimal(item.getReceivableMoney()));
                holder.setVisibility(R.id.tv_qian_kuan, View.GONE);
            }
        };


        // Receipt rows relabel the shared layout: the code, salesman, turnover and debt fields now
        // hold receipt code, receipt money, operator and fee.
        receiptAdapter = new CommonAdapter<ReceiptVo>(activity, R.layout.item_select_owe_order_receive_order_list) {
            @Override
            public void convert(int position, ViewHolder holder, ReceiptVo item) {
                // With no customer name, the row shows the unknown-customer string in gray in
                // place of a blank.
                if (StringUtils.isNotEmpty(item.getCustomerName())) {
                    holder.setTextColor(R.id.txt_customer_name, activity.getColorValue(R.color.common_text_black));
                    holder.setText(R.id.txt_customer_name, item.getCustomerName());
                } else {
                    holder.setTextColor(R.id.txt_customer_name, activity.getColorValue(R.color.gray_text));
                    holder.setText(R.id.txt_customer_name, activity.getString(R.string.unknown_customer));
                }
                holder.setDate(R.id.txt_order_date, item.getReceiptDate());
                holder.setText(R.id.txt_status, Utils.getReceiptStatus(activity, item.getStatus()));
                holder.setText(R.id.tv_order_code, R.string.receipts_order_colon);
                holder.setText(R.id.txt_order_code, item.getCode());
                holder.setText(R.id.tv_salesman_name, R.string.receipt_money_colon);
                holder.setText(R.id.txt_salesman_name, item.getReceiptMoney());
                holder.setText(R.id.tv_turnover_amount, R.string.receipt_person_colon);
                holder.setText(R.id.txt_turnover_amount, item.getOperatorName());
                holder.setText(R.id.tv_qian_kuan, R.string.fee_colon);
                holder.setText(R.id.txt_debt_money, item.getFeeMoney());
            }
        };

        // Delivery-account rows show operator, status, accounts time to the minute and the
        // received money under the paid-in caption.
        deliveryAccountsAdapter = new CommonAdapter<DeliveryAccounts>(activity
                , R.layout.item_salesman_account_for_list) {
            @Override
            public void convert(int position, ViewHolder holder, DeliveryAccounts item) {
                holder.setText(R.id.txt_salesman_name, item.getOperatorName());
                holder.setText(R.id.txt_status, Utils.getDeliveryAccountsStatus(activity, item.getStatus()));
                holder.setText(R.id.txt_account_for_date, DateFormatUtils.format(item.getAccountsDate(), DateFormatUtils.yyyyMmDdHhMm));
                holder.setText(R.id.tv_amount, R.string.actual_pay_in_money_colon);
                holder.setText(R.id.txt_account_for_money, NumberFormatUtils.formatToGroupDecimal(item.getReceiptMoney()));
            }
        };

        // Customer summary rows put signed, returned and received money into the order-layout
        // fields, with the captions overwritten in code.
        saleCustomerAdapter = new CommonAdapter<SaleCustomerVo>(activity
                , R.layout.item_select_owe_order_receive_order_list) {
            @Override
            public void convert(int position, ViewHolder holder, SaleCustomerVo item) {
                holder.setText(R.id.txt_customer_name, ObjectUtils.toString(item.getName()));
                holder.setText(R.id.tv_order_code, "签收金额:");
                holder.setText(R.id.txt_order_code, NumberFormatUtils.formatToGroupDecimal(item.getReceivableMoney()));
                holder.setText(R.id.tv_salesman_name, "退货金额:");
                holder.setText(R.id.txt_salesman_name, NumberFormatUtils.formatToGroupDecimal(item.getReturnMoney()));
                holder.setText(R.id.tv_turnover_amount, "收款金额");
                holder.setText(R.id.txt_turnover_amount, NumberFormatUtils.formatToGroupDecimal(item.getReceiptMoney()));
                holder.setVisibility(R.id.tv_qian_kuan, View.GONE);
            }
        };

        // Goods rows show the header image, name, barcode and code.
        saleGoodsAdapter = new CommonAdapter<SaleGoodsVo>(activity, R.layout.item_goods_list) {
            @Override
            public void convert(int position, ViewHolder holder, SaleGoodsVo item) {
                // The default goods icon is set first, and then the header image URI, keyed by
                // item id, is requested for the same view.
                holder.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_goods_default);
                holder.setImageUri(R.id.iv_icon_goods, item.getHeaderImageUrl(), item.getId());//头图片链接
                holder.setText(R.id.txt_goods_name, item.getName());
                holder.setText(R.id.txt_goods_barcode, item.getBarcode());
                // The code is wrapped in brackets only when non-empty, so a missing code leaves
                // the field blank and not "[]".
                if (StringUtils.isNotEmpty(item.getCode())) {
                    holder.setText(R.id.txt_goods_code, "[" + ObjectUtils.toString(item.getCode()) + "]");
                } else {
                    holder.setText(R.id.txt_goods_code, ObjectUtils.toString(item.getCode()));
                }
                if (StringUtils.isNotEmpty(item.getSpec())) {
                    String name = "/" + item.getSpec();
                }
            }
        };

        // The view starts on the order adapter; processIntent may swap it for the adapter its type
        // needs.
        view.setListViewAdapter(orderAdapter);
        // Every adapter is also handed to the controller, so a load can fill whichever list the
        // current type uses.
        mController.setListViewAdapter(orderAdapter);
        mController.setCheLiangDiaoDuAdapter(vehicleSchedulingAdapter);
        mController.setDaiRuKuDingDanAdapter(purchaseAdapter);
        mController.setDaiQueRenDiaoBoAdapter(moveAdapter);
        mController.setJinRiSongHuoAdapter(saleTotalOrderAdapter);
        mController.setJinRiShouKuanAdapter(receiptAdapter);
        mController.setPeiSongJiaoZhangAdapter(deliveryAccountsAdapter);
        mController.setQianShouKeHuAdapter(saleCustomerAdapter);
        mController.setQianShouShangPinAdapter(saleGoodsAdapter);
    }

    /**
     * Tapping a row opens the detail screen for the current type; the adapter read depends on
     * mType, so the adapter on screen and the one read here must match.
     */
    public void createListViewOnItemClickListener() {
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The NBS enter and exit calls bracket the whole handler, so the exit call must
                // stay after the switch.
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                Bundle bundle = new Bundle();
                // The list always starts with mType; only the che_liang_diao_du branch puts it
                // into the bundle, as "order_id_and_type" with the id appended.
                ArrayList<String> orderIdAndType = new ArrayList<>();
                orderIdAndType.add(mType);
                // Types not named in a case, such as the *_from_daily and sale-list types, fall
                // through the switch and open nothing.
                switch (mType) {
                    case "yi_ling_yong_qian_dan":
                    case "dai_qian_shou_ding_dan":
                    case "dai_shou_kuan_ding_dan":
                    case "return_order":
                        // A null item from the adapter produces a toast and not a crash.
                        OrderVo orderVo = orderAdapter.getItem(position);
                        if (orderVo != null) {
                            openOrderDetail(orderVo.getId());
                        } else {
                            ToastUtils.showLong("未获取到订单数据");
                        }
                        break;
                    // The delivery-account screen gets its amounts, accounts, status and date as
                    // Intent extras and is started without a result code, so returning from it
                    // does not reach this screen's result handling.
                    case "pei_song_jiao_zhang":
                        DeliveryAccounts deliveryAccounts = deliveryAccountsAdapter.getItem(position);
                        String id = deliveryAccounts.getId();
                        orderIdAndType.add(id);

                        Intent intent = new Intent();
                        intent.putExtra("type", mType);
                        intent.putExtra("id", id);
                        Date accountsDate = deliveryAccounts.getAccountsDate();

                        intent.putExtra("paid_bay_cash", deliveryAccounts.getCashMoney());
                        intent.putExtra("paid_by_weChat", deliveryAccounts.getWechatMoney());
                        intent.putExtra("paid_by_aliPay", deliveryAccounts.getAlipayMoney());
                        intent.putExtra("cash_id", deliveryAccounts.getAccount());
                        intent.putExtra("wei_xin_id", deliveryAccounts.getWechatAccount());
                        intent.putExtra("zhi_fu_bao_id", deliveryAccounts.getAlipayAccount());
                        intent.putExtra("status", deliveryAccounts.getStatus());
                        intent.putExtra("accounts_date", accountsDate);
                        intent.setClass(activity, LogisticalDailyActivity.class);
                        activity.startActivity(intent);
                        break;
                    // The detail screen receives the two-element list [mType, scheduling id] in
                    // place of a plain id extra.
                    case "che_liang_diao_du":
                        orderIdAndType.add(vehicleSchedulingAdapter.getItem(position).getId());
                        bundle.putStringArrayList("order_id_and_type", orderIdAndType);
                        activity.startActivityForResult(LogisticalOrderDetailActivity.class, bundle);
                        break;
                    // Purchase details are opened with Common.APPROVED as the request code.
                    case "dai_ru_ku_ding_dan":
                        bundle.putString("id", purchaseAdapter.getItem(position).getId());
                        activity.startActivityForResult(PurchaseDetailsActivity.class, bundle, Common.APPROVED);
                        break;
                    // Both pending-order types open the same detail screen in online mode; they
                    // differ only in request code, Common.APPROVED here and 135 below.
                    case "dai_que_ren_tui_dan":
                        bundle.putString("id", orderAdapter.getItem(position).getId());
                        bundle.putBoolean("if_on_line", true);
                        activity.startActivityForResult(NewLogisticalOrderDetailsActivity.class, bundle, Common.APPROVED);
                        break;
                    case "dai_fa_huo_ding_dan":
                        bundle.putString("id", orderAdapter.getItem(position).getId());
                        bundle.putBoolean("if_on_line", true);
                        activity.startActivityForResult(NewLogisticalOrderDetailsActivity.class, bundle, 135);
                        break;
                    case "dai_que_ren_diao_bo":
                        Move move = moveAdapter.getItem(position);
                        if (move != null) {
                            openMoveDetail(move.getId());
                        } else {
                            ToastUtils.showLong("未获取到调拨单数据");
                        }
                        break;
                    // These two types list SaleTotalOrderVo items, which processIntent installs
                    // through saleTotalOrderAdapter, so the row must be read from that adapter and
                    // not orderAdapter.
                    case "jin_ri_song_huo":
                    case "jin_ri_qian_shou":
                        SaleTotalOrderVo item = saleTotalOrderAdapter.getItem(position);
                        if (item != null) {
                            openOrderDetail(item.getId());
                        } else {
                            ToastUtils.showLong("未获取到订单数据");
                        }
                        break;
                    // Receipt details open in online mode, and the receipt comes from
                    // receiptAdapter.
                    case "jin_ri_shou_Kuan":
                        ReceiptVo vo = receiptAdapter.getItem(position);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("id", vo.getId());
                        bundle1.putBoolean("if_on_line", true);
                        activity.startActivityForResult(ReceiptsDetailsActivity.class, bundle1);
                        break;
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        };
        view.setListViewOnItemClickListener(listener);
    }

    /**
     * Order details always use request code 0 and carry the controller's temporary flag, so the
     * detail screen knows whether the order is a temporary one.
     */
    private void openOrderDetail(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putBoolean("temporary_order", mController.getIsTemporary());
        activity.startActivityForResult(NewLogisticalOrderDetailsActivity.class, bundle, 0);
    }

    /**
     * Move details take only the id and use request code 0.
     */
    private void openMoveDetail(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        activity.startActivityForResult(MoveOrderDetailsActivity.class, bundle, 0);
    }

    /**
     * Pull-down always reloads from page 0; pull-up loads the controller's current page.
     */
    public void createListViewMotionListener() {
        PullToRefreshBase.OnRefreshListener2 onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getOrderDatas(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The two sale-list types just end the refresh animation on pull-up, so those
                // lists are never paged this way.
                int page = mController.getPage();
                switch (mType) {
                    case "qian_shou_ke_hu_qing_dan"://签收客户清单
                    case "qian_shou_shang_pin_qing_dan"://签收商品清单
                        view.setListViewOnRefreshCompleted();
                        break;
                    default:
                        getOrderDatas(page);
                        break;
                }
            }
        };
        view.setListViewOnRefreshListener2(onRefreshListener);
        // Reaching the last row also loads the controller's current page, with no exception for
        // the two sale-list types.
        PullToRefreshBase.OnLastItemVisibleListener listener = new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                int page = mController.getPage();
                getOrderDatas(page);
            }
        };
        view.setListLastItemVisibleListener(listener);
    }

    /**
     * Single entry point for reloading; callers pass 0 after a change to keyword, sort or filter
     * so results restart from the first page.
     */
    public void getOrderDatas(int page) {
        mController.getOrderDatas(page);
    }

    /**
     * The view builds the error-view manager, and the controller keeps it to show load failures.
     */
    public void createLoadErrorViewManager() {
        LoadErrorViewManager loadErroViewManager = view.createLoadErrorViewManager();
        mController.setmLoadErroViewManager(loadErroViewManager);
    }

    /**
     * Starting a new record depends on mType: a delivery account, a vehicle scheduling, or, by
     * default, a bill for a chosen customer.
     */
    public void createNewOrder() {

        switch (mType) {
            case "pei_song_jiao_zhang":
                // Only the first row is checked. If it is still in created status a new account is
                // refused; otherwise its accounts date, or null when there is no row, is passed to
                // the new-account screen.
                DeliveryAccounts deliveryAccounts = deliveryAccountsAdapter.getItem(0);
                if (deliveryAccounts != null && deliveryAccounts.getStatus() != null
                        && deliveryAccounts.getStatus().equals(DeliveryAccounts.Status.created)) {
                    ToastUtils.showLong("您有未确认交账单，请联系后勤人员确认后，才可新增交账单。");
                } else {
                    Date accountsDate = deliveryAccounts != null ? deliveryAccounts.getAccountsDate() : null;
                    Intent intent = new Intent();
                    intent.putExtra("accounts_date", accountsDate);
                    intent.putExtra("type", mType);
                    intent.putExtra("is_save", true);
                    intent.setClass(activity, LogisticalDailyActivity.class);
                    activity.startActivity(intent);
                }
                break;
            // Vehicle scheduling is created in its own screen with request code 1.
            case "che_liang_diao_du":
                activity.startActivityForResult(VehicleSchedulingActivity.class, 1);
                break;
            default:
                // Customer-app logins get a short toast, and billing does not start.
                if (PrincipalUtils.isLoginAuthorizationIn(activity, LoginAuthorization.customerApp)) {
                    // 缺少客户端接口
                    ToastUtils.showShort("缺少客户端接口");
                } else {
                    // Scans the role permissions for billingOnlyMy and stops at the first match;
                    // null entries and entries without a code are skipped.
                    List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
                    if (CollectionUtils.isNotEmpty(roleAppPermissionList)) {
                        for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
                            if (roleAppPermission != null && roleAppPermission.getCode() != null) {
                                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.billingOnlyMy)) {
                                    onlyMyBilling = false;
                                    break;
                                }
                            }
                        }
                    }
                    // Online, the server's hand-over record is checked before billing; offline,
                    // that check is skipped and the customer picker opens directly.
                    if (NetworkUtils.isAvailable(activity)) {
                        checkHandOverAccounts();
                    } else {
                        selectCustomerForBilling();
                    }
                }
        }
    }

    /**
     * The sort panel animation is created on first use from the view's animation view, list and
     * sort button, then stored back in the controller so later calls toggle the same instance.
     */
    public void paiXu() {
        OrderViewAnimation orderViewAnimation = mController.getOrderViewAnimation();
        if (orderViewAnimation == null) {
            View animationView = view.getAnimationView();
            PullToRefreshSwipeMenuListView listView = view.getListView();
            View paiXuButton = view.getPaiXuButton();
            orderViewAnimation = new OrderViewAnimation(animationView, listView, (OrderButton) paiXuButton);
        }
        orderViewAnimation.switchVisility();
        mController.setOrderViewAnimation(orderViewAnimation);

    }

    /**
     * Opens the filter panel for the current type, using a loader class that supplies that type's
     * filter options; types without a case open nothing.
     */
    public void shaiXuan() {
        // The type is read from the controller, which processIntent set to the same value as
        // mType.
        String type = mController.getType();
        final FieldFilterParameter[] filterParameters = mController.getParames();
        final ScreenManager screenManager = mController.getScreenManager();
        switch (type) {
            case "dai_qian_shou_ding_dan":
            case "dai_shou_kuan_ding_dan":
            case "dai_que_ren_tui_dan":
                screenManager.show(LoadOrderFieldFilterParameterListAsyncTask.class, filterParameters
                        , new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult result) {
                                // The list reloads from page 0 only when a result exists and its
                                // parameters differ from the ones the panel opened with, so
                                // closing the panel unchanged costs no request.
                                if (result != null && !screenManager.compare(result.getParams(), filterParameters)) {
                                    mController.setParams(result.getParams());
                                    activity.showLoading();
                                    mController.getOrderDatas(0);
                                }
                            }
                        });
                break;
            case "yi_ling_yong_qian_dan":
                screenManager.show(LoadOweOrderReceivableFieldFilterParameterListAsyncTask.class, filterParameters
                        , new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult result) {
                                if (result != null && !screenManager.compare(result.getParams(), filterParameters)) {
                                    mController.setParams(result.getParams());
                                    activity.showLoading();
                                    mController.getOrderDatas(0);
                                }
                            }
                        });
                break;
            // Purchase filters pass request code 143 to the panel, and the same code tells
            // appendDefaultFilters which default status filter to add.
            case "dai_ru_ku_ding_dan":
                screenManager.show(LoadPurchaseFieldFilterParameterListAsyncTask.class
                        , filterParameters, 143
                        , new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                                /*判断用户是否改变了筛选项*/
                        if (result != null && !screenManager.compare(result.getParams(), filterParameters)) {
                            // The chosen filters are stored with a default status filter appended
                            // when the user picked none, so the list keeps a status restriction.
                            mController.setParams(
                                    appendDefaultFilters(result.getParams(), 143));
                            activity.showLoading();
                            mController.getOrderDatas(0);
                        }
                    }
                });
                break;
            case "dai_que_ren_diao_bo":
                // Move filters use code 142 in the same way, for the move default status.
                screenManager.show(LoadMoveFieldFilterParameterListAsyncTask.class
                        , filterParameters, 142
                        , new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        /*判断用户是否改变了筛选项*/
                        if (result != null && !screenManager.compare(result.getParams(), filterParameters)) {
                            mController.setParams(appendDefaultFilters(result.getParams(), 142));
                            activity.showLoading();
                            mController.getOrderDatas(0);
                        }
                    }
                });
                break;
            // Vehicle-scheduling filters use the common pattern with no default appended.
            case "che_liang_diao_du":
                screenManager.show(LoadVehicleSchedulingFieldFilterParameterListAsyncTask.class
                        , filterParameters, new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult result) {
                                if (result != null && !screenManager.compare(result.getParams(), filterParameters)) {
                                    mController.setParams(result.getParams());
                                    activity.showLoading();
                                    mController.getOrderDatas(0);
                                }
                            }
                        });
                break;
            case "jin_ri_shou_Kuan":
                screenManager.show(LoadReceiptFieldFilterParameterListAsyncTask.class
                        , filterParameters, new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult result) {
                                mController.setParams(result.getParams());
                                activity.showLoading();
                                mController.getOrderDatas(0);
                            }
                        });
                break;
        }
    }

    /**
     * Returns a new array holding every given parameter, null entries included, plus one default
     * status parameter when none is named "status". Code 143 adds purchase approved on alias "p";
     * code 142 adds created; any other code adds nothing.
     */
    private FieldFilterParameter[] appendDefaultFilters(FieldFilterParameter[] params, int RequestCode) {
        List<FieldFilterParameter> fieldFilterParameterList = new ArrayList<>();
        boolean flag = false;
        // A null or empty array simply yields only the default, or an empty array for an unknown
        // code.
        if (params != null && params.length > 0) {
            for (FieldFilterParameter item : params) {
                fieldFilterParameterList.add(item);
                if (item != null && StringUtils.isNotEmpty(item.getName())
                        && item.getName().equals("status")) {
                    flag = true;
                }
            }
        }
        // Example: for code 142 with params [dateFilter], no "status" is found, so the result is
        // [dateFilter, status=created]. If params already held a "status" entry, the result would
        // be an unchanged copy.
        if (!flag) {
            if (RequestCode == 143) {
                FieldFilterParameter fieldFilterParameter = new FieldFilterParameter("status"
                        , "purchase_status_approved", "审批"
                        , FieldFilter.eq("status", Purchase.Status.approved, "p"));
                fieldFilterParameterList.add(fieldFilterParameter);
            } else if (RequestCode == 142) {
                FieldFilterParameter fieldFilterParameter = new FieldFilterParameter("status"
                        , "move_status_created", "申请"
                        , FieldFilter.eq("status", Order.Status.created));
                fieldFilterParameterList.add(fieldFilterParameter);
            }
        }
        // The array is sized to the list, so toArray fills it exactly and returns it.
        return fieldFilterParameterList.toArray(new FieldFilterParameter[fieldFilterParameterList.size()]);
    }

    /**
     * Applies a date sort in the direction the sort button's checked state shows, sets the
     * matching arrow icon, then reloads from page 0 with the loading indicator.
     */
    public void startPaiXu() {
        OrderButton riQiPaiXuOrderButton = view.getRiQiPaiXuOrderButton();
        int img;
        if (riQiPaiXuOrderButton.isChecked()) {//由大到小
            img = R.mipmap.arrow_desc;
            // The sort order changes only when the button is the order-date button; any other
            // button just gets the arrow and the reload.
            if (riQiPaiXuOrderButton.getId() == R.id.ob_order_date) {
                if (mType.equals("che_liang_diao_du")) {
                    mController.setFieldOrder(LoadVehicleSchedulingListAsyncTask.sendDateDescOrders);
                } else if (mType.equals("dai_ru_ku_ding_dan")) {
                    mController.setFieldOrder(LoadPurchaseListAsyncTask.createDateDescOrders);
                } else if (mType.equals("dai_que_ren_diao_bo")) {
                    mController.setFieldOrder(LoadMoveListAsyncTask.moveDateDescOrders);
                } else if (mType.equals("jin_ri_shou_Kuan")) {
                    mController.setFieldOrder(LoadReceiptListAsyncTask.receiptDateDescOrders);
                } else if (mType.equals("qian_shou_shang_pin_qing_dan")) {
                    mController.setFieldOrder(LoadSaleGoodsListAsyncTask.codeDescOrders);
                } else if (mType.equals("yi_ling_yong_qian_dan")) {
                    mController.setFieldOrder(LoadOweOrderReceivableListAsyncTask.orderDateDescOrders);
                } else {
                    mController.setFieldOrder(LoadOrderListAsyncTask.orderDateDescOrders);
                }
            }
            // The checked state is written back unchanged, so the next call sorts in the same
            // direction until the button itself toggles.
            riQiPaiXuOrderButton.setChecked(true);
        } else {//由小到大
            img = R.mipmap.arrow_asc;
            if (riQiPaiXuOrderButton.getId() == R.id.ob_order_date) {
                if (mType.equals("che_liang_diao_du")) {
                    mController.setFieldOrder(LoadVehicleSchedulingListAsyncTask.sendDateAscOrders);
                } else if (mType.equals("dai_ru_ku_ding_dan")) {
                    mController.setFieldOrder(LoadPurchaseListAsyncTask.createDateAscOrders);
                } else if (mType.equals("dai_que_ren_diao_bo")) {
                    mController.setFieldOrder(LoadMoveListAsyncTask.moveDateAscOrders);
                } else if (mType.equals("jin_ri_shou_Kuan")) {
                    mController.setFieldOrder(LoadReceiptListAsyncTask.receiptDateAscOrders);
                } else if (mType.equals("qian_shou_shang_pin_qing_dan")) {
                    mController.setFieldOrder(LoadSaleGoodsListAsyncTask.codeAscOrders);
                } else if (mType.equals("yi_ling_yong_qian_dan")) {
                    mController.setFieldOrder(LoadOweOrderReceivableListAsyncTask.orderDateAscOrders);
                } else {
                    mController.setFieldOrder(LoadOrderListAsyncTask.orderDateAscOrders);
                }
            }
            riQiPaiXuOrderButton.setChecked(false);
        }
        // The arrow is chosen above, descending when checked and ascending otherwise, and applied
        // after the order field is set.
        riQiPaiXuOrderButton.orderSelectOn(img);
        activity.showLoading();
        getOrderDatas(0);
    }

    /**
     * Builds every swipe menu creator and click listener pair. The general order pair goes
     * straight to the view and the controller; the others are handed to the controller or kept in
     * fields for processIntent to install, so this must run before processIntent.
     */
    public void createSlipLeftMenu() {
        mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(final SwipeMenu menu, int position) {
                // A null row gets an empty menu.
                OrderVo orderVo = orderAdapter.getItem(position);
                if (orderVo == null) {
                    return;
                }
                // The receive item is built only outside temporary mode.
                if (!mController.getIsTemporary()) {
                    SwipeMenuItem rec = new SwipeMenuItem(activity.getApplicationContext());
                    rec.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                    rec.setTitle(R.string.rec);
                    rec.setTitleSize(Common.SWIPE_SIZE);
                    rec.setTitleColor(Color.WHITE);
                    // The receive item is highlighted when the order is receivable, or, for
                    // yi_ling_yong_qian_dan, when the order is finished with nonzero debt;
                    // otherwise it is gray.
                    if (orderVo.isReceivable() || (mController.getType().equals("yi_ling_yong_qian_dan")
                            && orderVo.getStatus() != null && orderVo.getStatus().equals(Order.Status.finished)
                            && NumberUtils.isNotZero(orderVo.getDebtMoney()))) {
                        rec.setBackground(R.color.main_color);
                    } else {
                        rec.setBackground(R.color.selected_gray);
                    }
                    // The two dai_qian_shou types never get the receive item, so for them the
                    // signed item becomes index 0 and the return-bill item index 1, which is what
                    // the click listener below expects.
                    if (!mType.equals("dai_qian_shou_ding_dan")
                            && !mType.equals("dai_qian_shou_ding_dan_from_daily")) {
                        menu.addMenuItem(rec);
                    }
                }
                // Signed and return-bill items are added for every type except the two collection
                // types, which keep only the receive item.
                if (!mType.equals("dai_shou_kuan_ding_dan")
                        && !mType.equals("yi_ling_yong_qian_dan")) {
                    SwipeMenuItem signed = new SwipeMenuItem(activity.getApplicationContext());
                    signed.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                    signed.setTitle(R.string.signed);
                    signed.setTitleSize(Common.SWIPE_SIZE);
                    signed.setTitleColor(Color.WHITE);
                    // The signed item is highlighted only for shipped orders; other statuses show
                    // the rejected colour.
                    if (orderVo != null && orderVo.getStatus() != null && orderVo.getStatus().equals(Order.Status.shipped)) {
                        signed.setBackground(R.color.num_text);
                    } else {
                        signed.setBackground(R.color.rejected);
                    }
                    menu.addMenuItem(signed);

                SwipeMenuItem billingReturn = new SwipeMenuItem(activity.getApplicationContext());
                billingReturn.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                billingReturn.setTitle(R.string.billing_return);
                billingReturn.setTitleSize(Common.SWIPE_SIZE);
                billingReturn.setTitleColor(Color.WHITE);
                    billingReturn.setBackground(R.color.delete_back);
                menu.addMenuItem(billingReturn);
                }
            }
        };
        view.setListViewItemSlipMenu(mSwipeMenuCreator);//设置菜单ListView
        // The listener maps a tapped item index to an action; because items are added
        // conditionally above, the same index means different items for different types.
        mOnMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                OrderVo orderVo = null;
                VehicleSchedulingVo item1 = null;
                // For che_liang_diao_du the row is read from the vehicle adapter and orderVo stays
                // null, and both index branches then do nothing for that type.
                switch (mType) {
                    case "che_liang_diao_du":
                        item1 = vehicleSchedulingAdapter.getItem(position);
                        break;
                    default:
                        orderVo = orderAdapter.getItem(position);
                        break;
                }
                switch (index) {
                    case 0://收款
                        switch (mType) {
                            case "che_liang_diao_du":
                                break;
                            // Index 0 here is the signed item, so it opens the order detail screen
                            // with the "logistical_order_id" extra, and only for shipped orders.
                            case "dai_qian_shou_ding_dan":
                                if (orderVo != null && orderVo.getStatus() != null
                                        && orderVo.getStatus().equals(Order.Status.shipped)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("logistical_order_id", orderVo.getId());
                                    activity.startActivity(NewLogisticalOrderDetailsActivity.class, bundle);
                                }
                                break;
                            case "dai_qian_shou_ding_dan_from_daily":
                                if (orderVo != null && orderVo.getStatus() != null
                                        && orderVo.getStatus().equals(Order.Status.shipped)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("logistical_order_id", orderVo.getId());
                                    activity.startActivity(NewLogisticalOrderDetailsActivity.class, bundle);
                                }
                                break;
                            // openReceipt checks for null and receivable itself, so these branches
                            // need no guard.
                            case "dai_shou_kuan_ding_dan":
                                openReceipt(orderVo);
                                break;
                            case "yi_ling_yong_qian_dan":
                                openReceipt(orderVo);
                                break;
                            default:
                                openReceipt(orderVo);

                        }
                        break;
                    case 1://开退货单
                        switch (mType) {
                            case "che_liang_diao_du":
                                break;
                            // Index 1 for dai_qian_shou_ding_dan is the return-bill item: opening
                            // the billing screen needs the return-bill permission.
                            case "dai_qian_shou_ding_dan":
                                // A null permission counts as allowed, so only an explicit false
                                // blocks return billing.
                                billingReturnEnabled = (PrincipalUtils.getEnableBillingReturnOrder(activity) != null) ?
                                        PrincipalUtils.getEnableBillingReturnOrder(activity) : true;
                                if (!billingReturnEnabled) {
                                    ToastUtils.showInitToast("对不起，您没有开退货单权限。如需使用，请联系后勤管理人员", 4);
                                } else {
                                    // The billing screen gets a Customer built only from the
                                    // order's customer id and name.
                                    Customer customer = new Customer();
                                    customer.setId(orderVo.getCustomer());
                                    customer.setName(orderVo.getCustomerName());

                                    Bundle bundle = new Bundle();
                                    bundle.putString("is_billing_return", billingReturnType);
                                    bundle.putSerializable("customer", customer);
                                    activity.startActivityForResult(BillingActivity.class, bundle
                                            , Common.BILLING_RETURN);
                                }
                                break;
                            default:
                                if (orderVo != null && orderVo.getStatus() != null
                                        && orderVo.getStatus().equals(Order.Status.shipped)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("logistical_order_id", orderVo.getId());
                                    activity.startActivity(NewLogisticalOrderDetailsActivity.class, bundle);
                                }
                                break;
                        }
                        break;
                }
                // Returning false lets SwipeMenuListView close the open menu after the tap.
                return false;
            }
        };
        // Installed on the view here as the default; processIntent may replace it for types with
        // their own menu.
        view.setOnMenuItemClickListener(mOnMenuItemClickListener);
        mController.setOrderListViewMenuCreator(mSwipeMenuCreator);
        mController.setOrderListViewMenuItemOnClickListener(mOnMenuItemClickListener);
        // Vehicle-scheduling rows get one delete item, highlighted only for created status.
        vehicleSchedulingMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu swipeMenu, int i) {
                VehicleSchedulingVo item = vehicleSchedulingAdapter.getItem(i);
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
                deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                deleteItem.setTitle(R.string.delete);
                deleteItem.setTitleSize(Common.SWIPE_SIZE);
                deleteItem.setTitleColor(Color.WHITE);
                if (item.getStatus().equals(VehicleScheduling.Status.created)) {
                    deleteItem.setBackground(R.color.num_text);
                } else {
                    deleteItem.setBackground(R.color.gray_text);
                }
                swipeMenu.addMenuItem(deleteItem);
            }
        };
        // Only created schedulings are deleted; a tap on the gray item for any other status is
        // ignored.
        vehicleSchedulingMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int i, SwipeMenu swipeMenu, int i1) {
                VehicleSchedulingVo item = vehicleSchedulingAdapter.getItem(i);
                if (item.getStatus().equals(VehicleScheduling.Status.created)) {
                    deleteVehicleScheduling(item);
                }
                return false;
            }
        };
        mController.setCheLiangDiaoDuMenuCreator(vehicleSchedulingMenuCreator);
        mController.setCheLiangDiaoDuMenuItemOnClickListener(vehicleSchedulingMenuItemClickListener);

        // Delivery-account rows follow the same pattern: delete is highlighted and acts only while
        // the account is in created status.
        peiSongJiaoZhangMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu swipeMenu, int i) {
                DeliveryAccounts item = deliveryAccountsAdapter.getItem(i);
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
                deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                deleteItem.setTitle(R.string.delete);
                deleteItem.setTitleSize(Common.SWIPE_SIZE);
                deleteItem.setTitleColor(Color.WHITE);
                if (item.getStatus().equals(DeliveryAccounts.Status.created)) {
                    deleteItem.setBackground(R.color.num_text);
                } else {
                    deleteItem.setBackground(R.color.gray_text);
                }
                swipeMenu.addMenuItem(deleteItem);
            }
        };

        peiSongJiaoZhangMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int i, SwipeMenu swipeMenu, int i1) {
                DeliveryAccounts item = deliveryAccountsAdapter.getItem(i);
                if (item.getStatus().equals(DeliveryAccounts.Status.created)) {
                    cancelDeliveryAccounts(item);
                }
                return false;
            }
        };
        mController.setPeiSongJiaoZhangMenuCreator(peiSongJiaoZhangMenuCreator);
        mController.setPeiSongJiaoZhangMenuItemOnClickListener(peiSongJiaoZhangMenuItemClickListener);

        // Collection rows get a single receive item, highlighted when the order is receivable.
        receivableOrderMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu swipeMenu, int i) {
                OrderVo OrderVo = orderAdapter.getItem(i);
                if (OrderVo == null) {
                    return;
                }
                SwipeMenuItem receipt = new SwipeMenuItem(activity.getApplicationContext());
                receipt.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                receipt.setTitle(R.string.rec);
                receipt.setTitleSize(Common.SWIPE_SIZE);
                receipt.setTitleColor(Color.WHITE);
                if (OrderVo.isReceivable()) {
                    receipt.setBackground(R.color.screen_txt_select);
                } else {
                    receipt.setBackground(R.color.selected_gray);
                }
                swipeMenu.addMenuItem(receipt);
            }
        };
        // Index 0 opens the receipt screen only for receivable orders.
        receivableOrderMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                final OrderVo orderItem = orderAdapter.getItem(position);
                switch (index) {
                    case 0://收款
                        if (orderItem.isReceivable()) {
                            openReceipt(orderItem);
                        }
                        break;
                    case 1:
                        billingReturnEnabled = (PrincipalUtils.getEnableBillingReturnOrder(activity) != null) ? //当前用户是否拥有开退货单权限
                                PrincipalUtils.getEnableBillingReturnOrder(activity) : true;
                        if (!billingReturnEnabled) {
                            ToastUtils.showInitToast("对不起，您没有开退货单权限。如需使用，请联系后勤管理人员", 4);
                        } else {
                            Customer customer = new Customer();
                            customer.setId(orderItem.getCustomer());
                            customer.setName(orderItem.getCustomerName());
                            Bundle bundle = new Bundle();
                            bundle.putString("is_billing_return", billingReturnType);
                            bundle.putSerializable("customer", customer);
                            activity.startActivityForResult(BillingActivity.class, bundle
                                    , Common.BILLING_RETURN);
                        }
                        break;
                }
                return false;
            }
        };
        mController.setDaiShouKuanDingDanMenuCreator(receivableOrderMenuCreator);
        mController.setDaiShouKuanDingDanItemClickListener(receivableOrderMenuItemClickListener);

        // Return-order rows get a single confirm item, always highlighted.
        returnOrderMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu swipeMenu, int i) {
                OrderVo OrderVo = orderAdapter.getItem(i);
                if (OrderVo == null) {
                    return;
                }
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
                deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                deleteItem.setTitle(R.string.confirm);
                deleteItem.setTitleSize(Common.SWIPE_SIZE);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setBackground(R.color.screen_txt_select);
                swipeMenu.addMenuItem(deleteItem);
            }
        };
        // Confirming a return runs DeliverOrderAsyncTask for the tapped order's id.
        returnOrderMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int i, SwipeMenu swipeMenu, int i1) {
                // Loading is shown before the task and dismissed in the callback whatever the
                // outcome.
                activity.showLoading();
                final OrderVo orderVo = orderAdapter.getItem(i);
                String id = orderVo.getId();
                DeliverOrderAsyncTask deliverOrderAsyncTask = new DeliverOrderAsyncTask(activity, id);
                deliverOrderAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
                    @Override
                    public void action(AsyncTaskResult result) {
                        // Any status other than SUCCESS shows the failure message; success also
                        // reloads from page 0, so the confirmed order drops out if the list's
                        // query no longer matches it.
                        if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string.confirm_fail));
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string.confirm_success));
                            mController.getOrderDatas(0);
                        }
                        activity.dismissLoading();
                    }
                });
                deliverOrderAsyncTask.execute();
                return false;
            }
        };


        // Pending-shipment rows get a single ship item.
        shippedOrderMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu, int position) {
                OrderVo orderVo = orderAdapter.getItem(position);
                if (orderVo == null) {
                    return;
                }
                SwipeMenuItem shipped = new SwipeMenuItem(activity.getApplicationContext());
                shipped.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                shipped.setTitle(R.string.dialog_title_shipped_order);
                shipped.setTitleSize(Common.SWIPE_SIZE);
                shipped.setTitleColor(Color.WHITE);
                shipped.setBackground(R.color.screen_txt_select);
                menu.addMenuItem(shipped);
            }
        };
        // Shipping runs DeliverOrderAsyncTask for the tapped order and maps each result status to
        // a message.
        shippedOrderMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                OrderVo orderVo = orderAdapter.getItem(position);
                // The null check comes before showLoading, so a missing row never leaves the
                // indicator running.
                if (orderVo == null) {
                    return false;
                }
                String id = orderVo.getId();
                activity.showLoading();
                DeliverOrderAsyncTask deliverOrderAsyncTask = new DeliverOrderAsyncTask(activity, id);
                deliverOrderAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
                    @Override
                    public void action(AsyncTaskResult result) {
                        // Stock-count errors and referenced-data errors each get their own message
                        // string; any other non-success status goes to
                        // AsyncTaskUtils.handleMessage with the shipping operation code.
                        switch (result.getStatus()) {
                            case AsyncTaskResult.SUCCESS:
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string.shipped_success));
                                mController.getOrderDatas(0);
                                break;
                            case AsyncTaskResult.ERROR_ONHAND_NUM:
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString
                                        (activity, result, R.string.shipped_fail));
                                break;
                            case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString
                                        (activity, result, R.string.db_error_shipped_order_fail));
                                break;
                            default:
                                AsyncTaskUtils.handleMessage(activity, result, Common.SHIPPED_GOODS_ORDER);
                                break;
                        }
                        activity.dismissLoading();
                    }
                });
                deliverOrderAsyncTask.execute();
                return false;
            }
        };

        // Move rows get a confirm item that is grayed out once the move is finished.
        moveConfirmMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu, int position) {
                Move move = moveAdapter.getItem(position);
                if (move == null) {
                    return;
                }
                SwipeMenuItem confirm = new SwipeMenuItem(activity.getApplicationContext());
                confirm.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                confirm.setTitle(R.string.confirm);
                confirm.setTitleSize(Common.SWIPE_SIZE);
                confirm.setTitleColor(Color.WHITE);
                if (move.getStatus().equals(Move.Status.finished)) {
                    confirm.setBackground(R.color.selected_gray);
                } else {
                    confirm.setBackground(R.color.screen_txt_select);
                }
                menu.addMenuItem(confirm);
            }
        };
        // Confirming a move runs ConfirmMoveAsyncTask; success reloads from page 0.
        moveConfirmMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Move move = moveAdapter.getItem(position);
                // Null rows and finished moves are ignored, matching the gray item above.
                if (move == null || (move != null && move.getStatus().equals(Move.Status.finished))) {
                    return false;
                }
                String id = move.getId();
                ConfirmMoveAsyncTask asyncTask = new ConfirmMoveAsyncTask(activity, id);
                asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
                    @Override
                    public void action(AsyncTaskResult result) {
                        switch (result.getStatus()) {
                            case AsyncTaskResult.SUCCESS:
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string.save_success));
                                mController.getOrderDatas(0);
                                break;
                            case AsyncTaskResult.ERROR_ONHAND_NUM:
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, result, R.string.save_fail));
                                break;
                            case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, result, R.string.db_error_save_fail));
                                break;
                            default:
                                AsyncTaskUtils.handleMessage(activity, result, Common.SAVE);
                                break;
                        }
                        activity.dismissLoading();
                    }
                });
                asyncTask.execute();
                return false;
            }
        };
        // Purchase rows get a single stock-in item.
        purchaseConfirmMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu, int position) {
                PurchaseVo purchase = purchaseAdapter.getItem(position);
                if (purchase == null) {
                    return;
                }
                SwipeMenuItem confirm = new SwipeMenuItem(activity.getApplicationContext());
                confirm.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                confirm.setTitle(R.string.ru_ku);
                confirm.setTitleSize(Common.SWIPE_SIZE);
                confirm.setTitleColor(Color.WHITE);
                confirm.setBackground(R.color.screen_txt_select);
                menu.addMenuItem(confirm);
            }
        };
        // Stock-in runs ConfirmPurchaseAsyncTask for the tapped purchase; success reloads from
        // page 0.
        purchaseConfirmMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                activity.showLoading();
                PurchaseVo purchase = purchaseAdapter.getItem(position);
                ConfirmPurchaseAsyncTask confirmPurchaseAsyncTask = new ConfirmPurchaseAsyncTask(activity, purchase.getId());
                confirmPurchaseAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
                    @Override
                    public void action(AsyncTaskResult result) {
                        if (result != null) {
                            // Stock-count errors show the stock-in failure text; other non-success
                            // statuses go to the shared handler with Common.SAVE.
                            switch (result.getStatus()) {
                                case AsyncTaskResult.SUCCESS:
                                    ToastUtils.showLong(R.string.ru_ku_success);
                                    getOrderDatas(0);
                                    break;
                                case AsyncTaskResult.ERROR_ONHAND_NUM:
                                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, result, R.string.ru_ku_fail));
                                    break;
                                default:
                                    AsyncTaskUtils.handleMessage(activity, result, Common.SAVE);
                                    break;
                            }
                            activity.dismissLoading();
                        }
                    }
                });
                confirmPurchaseAsyncTask.execute();
                return false;
            }
        };

        // Owe-order rows get a receive item highlighted only for finished orders.
        oweOrderMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu, int position) {
                OrderVo orderVo = orderAdapter.getItem(position);
                SwipeMenuItem receipt = new SwipeMenuItem(activity.getApplicationContext());
                receipt.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                receipt.setTitle(R.string.rec);
                receipt.setTitleSize(Common.SWIPE_SIZE);
                receipt.setTitleColor(Color.WHITE);
                if (orderVo.getStatus().equals(Order.Status.finished)) {
                    receipt.setBackground(R.color.screen_txt_select);
                } else {
                    receipt.setBackground(R.color.selected_gray);
                }
                menu.addMenuItem(receipt);
            }
        };
        // Only finished orders open the receipt screen, and openReceipt further requires the order
        // to be receivable.
        oweOrderMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                OrderVo orderVo = orderAdapter.getItem(position);
                if (orderVo.getStatus().equals(Order.Status.finished)) {
                    openReceipt(orderVo);
                }
                return false;
            }
        };
    }

    /**
     * Opens the receipt screen for one order with receipt type 21, the order and customer ids and
     * online mode, and uses Common.ORDER_RECEIPTS as the request code.
     */
    private void openReceipt(OrderVo order) {
        // A null or non-receivable order is ignored with no message.
        if (order != null && order.isReceivable()) {
            Bundle bundle = new Bundle();
            bundle.putInt("receipt_type", 21);
            bundle.putString("order_id", order.getId());
            bundle.putString("customer_id", order.getCustomer());
            bundle.putBoolean("if_on_line", true);
            activity.startActivityForResult(ReceiptsActivity.class, bundle
                    , Common.ORDER_RECEIPTS);
        }
    }

    /**
     * Deletes a scheduling on the server and, on success, removes that same object from the
     * adapter, so the list updates without a reload.
     */
    private void deleteVehicleScheduling(final VehicleSchedulingVo vehicleScheduling) {
        activity.showLoading();
        DeleteVehicleSchedulingAsyncTask deleteVehicleSchedulingAsyncTask
                = new DeleteVehicleSchedulingAsyncTask(activity, vehicleScheduling.getId());
        deleteVehicleSchedulingAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    ToastUtils.showLocation("删除失败");
                } else {
                    ToastUtils.showLocation("删除成功");
                    vehicleSchedulingAdapter.removeItem(vehicleScheduling);
                }
                // Loading is dismissed after both success and failure.
                activity.dismissLoading();
            }
        });
        deleteVehicleSchedulingAsyncTask.execute();
    }

    /**
     * Cancels a delivery account on the server and, on success, removes it from the delivery
     * adapter in place, the same pattern as the scheduling delete.
     */
    private void cancelDeliveryAccounts(final DeliveryAccounts deliveryAccounts) {
        activity.showLoading();
        CancelDeliveryAccountsAsyncTask deleteVehicleSchedulingAsyncTask
                = new CancelDeliveryAccountsAsyncTask(activity, deliveryAccounts.getId());
        deleteVehicleSchedulingAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    ToastUtils.showLocation("删除失败");
                } else {
                    ToastUtils.showLocation("删除成功");
                    deliveryAccountsAdapter.removeItem(deliveryAccounts);
                }
                activity.dismissLoading();
            }
        });
        deleteVehicleSchedulingAsyncTask.execute();
    }


    /**
     * Configures the whole screen from the Intent's type key; everything it installs must have
     * been built beforehand by createListViewAdapter and createSlipLeftMenu.
     */
    public void processIntent(Intent intent) {
        // A null Intent returns at once and leaves mType unset, so later handlers that switch on
        // it would throw.
        if (intent != null) {
            // The key is stored both here and in the controller, because shaiXuan reads it from
            // the controller while the other handlers use mType.
            mType = intent.getStringExtra("type");
            mController.setType(mType);
        } else {
            return;
        }
        // The role is only consulted for dai_que_ren_tui_dan.
        EnterpriseUser.Role role = PrincipalUtils.getLastRole(activity);
        // Missing date extras default to 0; the date-based types write these values into their
        // filters unchanged.
        long start_date = intent.getLongExtra("start_date_value", 0);
        long end_date = intent.getLongExtra("end_date_value", 0);
        // Types without a case keep the order adapter, the general swipe pair from
        // createSlipLeftMenu and the controller's defaults, and still run the button checks below.
        switch (mType) {
            case "dai_qian_shou_ding_dan": // 待签收订单
                view.setTitleText("待签收订单");
                mController.setGetDataOnLine(true);
                view.hideShaiXuanButton();
                break;
            case "dai_shou_kuan_ding_dan": // 待收款订单
                view.setTitleText("待收款订单");
                mController.setGetDataOnLine(true);
                view.hideShaiXuanButton();
                view.setListViewItemSlipMenu(receivableOrderMenuCreator);
                view.setOnMenuItemClickListener(receivableOrderMenuItemClickListener);
                break;
            case "dai_que_ren_tui_dan": // 待确认退单
                view.setTitleText("待确认退单");
                mController.setGetDataOnLine(true);
                view.hideShaiXuanButton();
                // Shippers get no swipe menu and warehouse keepers get the confirm menu; any other
                // role keeps whatever menu was already installed.
                if (role.equals(EnterpriseUser.Role.shipper)) {
                    view.setListViewItemSlipMenu(null);
                    view.setOnMenuItemClickListener(null);
                } else if (role.equals(EnterpriseUser.Role.whKeeper)) {
                    view.setListViewItemSlipMenu(returnOrderMenuCreator);
                    view.setOnMenuItemClickListener(returnOrderMenuItemClickListener);
                }
                break;
            case "yi_ling_yong_qian_dan":// 已领用欠单
                view.setTitleText("已领用欠单");
                mController.setGetDataOnLine(true);
                view.setListViewItemSlipMenu(oweOrderMenuCreator);
                view.setOnMenuItemClickListener(oweOrderMenuItemClickListener);
                view.setPaiXuText("领用日期");
                // This type starts sorted ascending by order date, and the sort direction button
                // is hidden.
                mController.setFieldOrder(LoadOweOrderReceivableListAsyncTask.orderDateAscOrders);
                view.hidePaiXuAnButtn();
                break;
            // return_order explicitly turns online loading off and shows the temporary-order
            // button.
            case "return_order":
                view.setTitleText("退货订单");
                view.showTemporaryButton();
                mController.setGetDataOnLine(false);
                view.hideShaiXuanButton();
                break;
            // Vehicle scheduling swaps in its adapter and delete menu and starts sorted by send
            // date, newest first.
            case "che_liang_diao_du":
                view.setTitleText("车辆调度");
                view.setCheLiangDiaoDuListViewAdapter(vehicleSchedulingAdapter);
                view.setListViewItemSlipMenu(vehicleSchedulingMenuCreator);
                view.setOnMenuItemClickListener(vehicleSchedulingMenuItemClickListener);
                mController.setFieldOrder(LoadVehicleSchedulingListAsyncTask.sendDateDescOrders);
                mController.setGetDataOnLine(true);
                break;
            // The purchase type sets its adapter, stock-in menu and newest-first sort, but does
            // not call setGetDataOnLine, so the controller's existing online flag stays as it is.
            case "dai_ru_ku_ding_dan":// 待入库订单
                view.setTitleText("待入库订单");
                mController.setFieldOrder(LoadPurchaseListAsyncTask.createDateDescOrders);
                view.setListViewAdapter(purchaseAdapter);
                view.setListViewItemSlipMenu(purchaseConfirmMenuCreator);
                view.setOnMenuItemClickListener(purchaseConfirmMenuItemClickListener);
                break;
            case "dai_fa_huo_ding_dan":// 待发货订单
                view.setTitleText("待发货订单");
                mController.setGetDataOnLine(true);
                view.setListViewItemSlipMenu(shippedOrderMenuCreator);
                view.setOnMenuItemClickListener(shippedOrderMenuItemClickListener);
                view.hideShaiXuanButton();
                break;
            // Pending moves use the move adapter, the confirm menu and newest-first move-date
            // order.
            case "dai_que_ren_diao_bo":// 待确认调拨
                view.setTitleText("待确认调拨");
                mController.setGetDataOnLine(true);
                mController.setFieldOrder(LoadMoveListAsyncTask.moveDateDescOrders);
                view.setDaiQueRenDiaoBoAdapter(moveAdapter);
                view.setListViewItemSlipMenu(moveConfirmMenuCreator);
                view.setOnMenuItemClickListener(moveConfirmMenuItemClickListener);
                break;
            // Today's delivery summary uses the summary adapter and hides both filter and
            // sort-direction buttons.
            case "jin_ri_song_huo":
                view.setTitleText("今日送货");
                mController.setGetDataOnLine(true);
                view.setListViewAdapter(saleTotalOrderAdapter);
                view.setListViewItemSlipMenu(todayDeliveryMenuCreator);
                view.setOnMenuItemClickListener(todayDeliveryMenuItemClickListener);
                view.hideShaiXuanButton();
                view.hidePaiXuAnButtn();
                break;
            case "jin_ri_qian_shou":
                view.setTitleText("今日签收");
                mController.setGetDataOnLine(true);
                view.setListViewAdapter(saleTotalOrderAdapter);
                view.setListViewItemSlipMenu(todaySignMenuCreator);
                view.setOnMenuItemClickListener(todaySignMenuItemClickListener);
                // These filter objects are reached through the class, so the dates written here
                // stay on the shared class-level objects until another type writes them again.
                LoadDeliveryOrderListAsyncTask.startDateFieldFilter.setValue(start_date);
                LoadDeliveryOrderListAsyncTask.endDateFieldFilter.setValue(end_date);
                // The same two filter objects are passed to the controller as this list's field
                // filters.
                mController.setFieldFilters(new FieldFilter[]{LoadDeliveryOrderListAsyncTask.startDateFieldFilter
                        , LoadDeliveryOrderListAsyncTask.endDateFieldFilter});
                view.hideShaiXuanButton();
                view.hidePaiXuAnButtn();
                break;
            // Today's receipts use the receipt adapter, newest first, with no filter or
            // sort-direction button.
            case "jin_ri_shou_Kuan":
                view.setTitleText("今日收款");
                mController.setGetDataOnLine(true);
                mController.setFieldOrder(LoadReceiptListAsyncTask.receiptDateDescOrders);
                view.setListViewAdapter(receiptAdapter);
                view.hideShaiXuanButton();
                view.hidePaiXuAnButtn();
                break;
            case "jin_ri_tui_huo":
                view.setTitleText("今日退货");
                mController.setGetDataOnLine(true);
                view.setListViewAdapter(saleTotalOrderAdapter);
                LoadDeliveryOrderListAsyncTask.startDateFieldFilter.setValue(start_date);
                LoadDeliveryOrderListAsyncTask.endDateFieldFilter.setValue(end_date);
                mController.setFieldFilters(new FieldFilter[]{LoadDeliveryOrderListAsyncTask.startDateFieldFilter
                        , LoadDeliveryOrderListAsyncTask.endDateFieldFilter});
                view.hideShaiXuanButton();
                break;
            case "dai_qian_shou_ding_dan_from_daily":
                view.setTitleText("待签收订单");
                mController.setGetDataOnLine(true);
                view.setListViewAdapter(saleTotalOrderAdapter);
                LoadDeliveryOrderListAsyncTask.startDateFieldFilter.setValue(start_date);
                LoadDeliveryOrderListAsyncTask.endDateFieldFilter.setValue(end_date);
                mController.setFieldFilters(new FieldFilter[]{LoadDeliveryOrderListAsyncTask.startDateFieldFilter
                        , LoadDeliveryOrderListAsyncTask.endDateFieldFilter});
                view.hideShaiXuanButton();
                break;
            case "jin_ri_pei_song":// 本次配送
                view.setTitleText("本次配送");
                mController.setGetDataOnLine(true);
                view.setListViewAdapter(saleTotalOrderAdapter);
                LoadDeliveryOrderListAsyncTask.startDateFieldFilter.setValue(start_date);
                LoadDeliveryOrderListAsyncTask.endDateFieldFilter.setValue(end_date);
                mController.setFieldFilters(new FieldFilter[]{LoadDeliveryOrderListAsyncTask.startDateFieldFilter
                        , LoadDeliveryOrderListAsyncTask.endDateFieldFilter});
                view.hideShaiXuanButton();
                break;
            // The date range is sent as two filter parameters instead of field filters: one with
            // receive_date >= start and one with receive_date <= end. Only the begin parameter
            // carries a display name.
            case "wei_shou_kaun_qian_dan_from_daily":
                view.setTitleText("未收款欠单");
                mController.setGetDataOnLine(true);
                // Each parameter wraps a single non-subquery FieldFilter on receive_date, and the
                // two replace the controller's parameters through setParams.
                FieldFilterParameter receiptFieldFilterParameterBegin = new FieldFilterParameter();
                FieldFilterParameter receiptFieldFilterParameterEnd = new FieldFilterParameter();

                receiptFieldFilterParameterBegin.setDisplayCode("receipt_datebegin_date");
                receiptFieldFilterParameterBegin.setName("receive_date");
                receiptFieldFilterParameterBegin.setDisplayName("今天");
                FieldFilter beginFilter = new FieldFilter();
                beginFilter.setField("receive_date");
                beginFilter.setOperator(FieldFilter.Operator.ge);
                beginFilter.setIsSubquery(false);
                beginFilter.setValue(start_date);
                receiptFieldFilterParameterBegin.setFieldFilters(new FieldFilter[]{beginFilter});

                receiptFieldFilterParameterEnd.setDisplayCode("receipt_dateend_date");
                receiptFieldFilterParameterEnd.setName("receive_date");
                FieldFilter endFilter = new FieldFilter();
                endFilter.setField("receive_date");
                endFilter.setOperator(FieldFilter.Operator.le);
                endFilter.setIsSubquery(false);
                endFilter.setValue(end_date);
                receiptFieldFilterParameterEnd.setFieldFilters(new FieldFilter[]{endFilter});
                // Both bounds go in one setParams call, so no parameters set earlier survive for
                // this type.
                mController.setParams(new FieldFilterParameter[]{
                        receiptFieldFilterParameterBegin
                        , receiptFieldFilterParameterEnd
                });
                view.hideShaiXuanButton();
                break;
            // Delivery accounts use their adapter and cancel menu and relabel the sort button to
            // the delivery date.
            case "pei_song_jiao_zhang":
                view.setTitleText("配送交账");
                mController.setGetDataOnLine(true);
                view.setListViewAdapter(deliveryAccountsAdapter);
                view.setListViewItemSlipMenu(peiSongJiaoZhangMenuCreator);
                view.setOnMenuItemClickListener(peiSongJiaoZhangMenuItemClickListener);
                view.setPaiXuText("配送日期");
                view.hideShaiXuanButton();
                break;
            // Same setup as jin_ri_qian_shou but under a different title, reached from the daily
            // screen.
            case "jin_ri_qian_shou_from_daily":
                view.setTitleText("本次签收");
                mController.setGetDataOnLine(true);
                view.setListViewAdapter(saleTotalOrderAdapter);
                view.setListViewItemSlipMenu(todaySignMenuCreator);
                view.setOnMenuItemClickListener(todaySignMenuItemClickListener);
                LoadDeliveryOrderListAsyncTask.startDateFieldFilter.setValue(start_date);
                LoadDeliveryOrderListAsyncTask.endDateFieldFilter.setValue(end_date);
                mController.setFieldFilters(new FieldFilter[]{LoadDeliveryOrderListAsyncTask.startDateFieldFilter
                        , LoadDeliveryOrderListAsyncTask.endDateFieldFilter});
                view.hideShaiXuanButton();
                break;
            case "jin_ri_tui_huo_from_daily":
                view.setTitleText("本次退货");
                mController.setGetDataOnLine(true);
                view.setListViewAdapter(saleTotalOrderAdapter);
                LoadDeliveryOrderListAsyncTask.startDateFieldFilter.setValue(start_date);
                LoadDeliveryOrderListAsyncTask.endDateFieldFilter.setValue(end_date);
                mController.setFieldFilters(new FieldFilter[]{LoadDeliveryOrderListAsyncTask.startDateFieldFilter
                        , LoadDeliveryOrderListAsyncTask.endDateFieldFilter});
                view.hideShaiXuanButton();
                break;
            // Customer summary: the "list_type" extra goes to the controller, and the date range
            // goes through the sale-customer task's class-level filters.
            case "qian_shou_ke_hu_qing_dan"://签收客户清单
                view.setTitleText("签收客户");
                mController.setGetDataOnLine(true);
                view.setListViewAdapter(saleCustomerAdapter);
                // A missing "list_type" extra passes null to the controller.
                String listType = intent.getStringExtra("list_type");
                mController.setListType(listType);
                LoadSaleCustomerListAsyncTask.startDateFieldFilter.setValue(start_date);
                LoadSaleCustomerListAsyncTask.endDateFieldFilter.setValue(end_date);
                mController.setFieldFilters(new FieldFilter[]{LoadSaleCustomerListAsyncTask.startDateFieldFilter
                        , LoadSaleCustomerListAsyncTask.endDateFieldFilter});
                view.hideShaiXuanButton();
                break;
            // Goods summary uses the goods adapter, the sale-goods date filters and a default
            // code-descending sort.
            case "qian_shou_shang_pin_qing_dan"://签收商品清单
                view.setTitleText("签收商品");
                mController.setGetDataOnLine(true);
                view.setListViewAdapter(saleGoodsAdapter);
                String listType1 = intent.getStringExtra("list_type");
                mController.setListType(listType1);
                LoadSaleGoodsListAsyncTask.startDateFieldFilter.setValue(start_date);
                LoadSaleGoodsListAsyncTask.endDateFieldFilter.setValue(end_date);
                mController.setFieldFilters(new FieldFilter[]{LoadSaleGoodsListAsyncTask.startDateFieldFilter
                        , LoadSaleGoodsListAsyncTask.endDateFieldFilter});
                mController.setFieldOrder(LoadSaleGoodsListAsyncTask.codeDescOrders);
                view.hideShaiXuanButton();
        }
        // && binds tighter than ||, so this reads (return_order and return-bill permission null or
        // true) or che_liang_diao_du or pei_song_jiao_zhang. For example, return_order with the
        // permission false hides the add button, while pei_song_jiao_zhang always shows it.
        if (mType.equals("return_order") && (PrincipalUtils.getEnableBillingReturnOrder(activity) == null
                || PrincipalUtils.getEnableBillingReturnOrder(activity)) || mType.equals("che_liang_diao_du")
                || mType.equals("pei_song_jiao_zhang")) {
            view.showAddOrderButton();
        } else {
            view.hideAddOrderButton();
        }
        // The order download text is shown only for return_order and hidden for every other type.
        if (mType.equals("return_order")) {
            view.showOrderDownloadTextView();
        } else {
            view.hideOrderDownloadTextView();
        }

    }

    /**
     * Before billing, loads the current user's hand-over records from page 0 and refuses billing
     * if the first record's last hand-over date is still ahead of the current time.
     */
    private void checkHandOverAccounts() {
        // The user id comes from PrincipalUtils, so the lookup is tied to the signed-in account;
        // the three trailing nulls are passed as they are.
        LoadHandOverAccountsListAsyncTask asyncTask = new LoadHandOverAccountsListAsyncTask(activity, 0
                , PrincipalUtils.getId(activity), null, null, null);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                if (result != null) {
                    // A failed load dismisses loading, reports through the shared handler with
                    // Common.LOAD, and does not open the customer picker.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        activity.dismissLoading();
                        AsyncTaskUtils.handleMessage(activity, result, Common.LOAD);
                    } else {
                        if (result != null) {
                            List<HandOverAccounts> handOverAccounts = result.getHandOverAccounts();
                            // Only the first record is checked. Example: a last hand-over date
                            // later than now blocks billing with a toast, while an earlier or
                            // missing date, or an empty list, opens the picker.
                            if (CollectionUtils.isNotEmpty(handOverAccounts) && handOverAccounts.get(0).getLastHandOverDate() != null
                                    && DateUtils.now().before(handOverAccounts.get(0).getLastHandOverDate())) {
                                ToastUtils.showLong("您今天已经交过账了，无法再继续开单，如需继续开单，请联系后勤人员取消交账。");

                            } else {
                                selectCustomerForBilling();
                            }
                        }
                    }
                } else {
                    // A null result skips the check and goes straight to customer selection.
                    selectCustomerForBilling();
                }
            }

        });
        asyncTask.execute();
    }

    /**
     * Shows the customer picker and, once a customer is chosen, opens the billing screen for them
     * with request code Common.BILLING_RETURN.
     */
    private void selectCustomerForBilling() {
        selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
            @Override
            public boolean callback(Customer customer) {
                if (customer != null) {
                    // The truck-sale flag is kept only when it is already true and onlyMyBilling
                    // is true; in every other case it is set to false on the picked Customer
                    // before it is sent to billing.
                    if (customer.getIsTruckSale() == null || !customer.getIsTruckSale()
                            || !onlyMyBilling) {
                        customer.setIsTruckSale(false);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("customer", customer);
                    // The picked Customer object itself, with any flag change, is serialized into
                    // the bundle.
                    activity.startActivityForResult(BillingActivity.class, bundle, Common.BILLING_RETURN);
                }
                // Returns true whether or not a customer was picked; a null pick simply opens no
                // billing screen.
                return true;
            }
        }, -1, true, onlyMyBilling);
    }
}
