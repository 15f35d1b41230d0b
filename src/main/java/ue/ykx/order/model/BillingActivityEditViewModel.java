/*
 * Drives the billing screen's filter buttons, status bar and delivery-warehouse title by reading
 * state from the controller and pushing text, colours and backgrounds to the view. initOrderButton
 * picks a goods filter type and sort order, stores both on the controller and highlights the
 * matching button through selectGoodsOn. selectedButtonId is the state shared between the two
 * button helpers, so the previous highlight can be reset before a new one is drawn.
 * refreshStatusBar recounts the cart and can trigger a temporary save through the controller.
 */
package ue.ykx.order.model;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.controller.BillingActivityControllerInterface;
import ue.ykx.order.dao.Billing;
import ue.ykx.view.BillingActivityForMVCInterface;

public class BillingActivityEditViewModel implements BillingActivityEditViewModelInterface {
    private BillingActivityControllerInterface controller;
    private BillingActivityForMVCInterface view;
    private BaseActivity activity;

    /**
     * Id of the currently highlighted filter button; 0 means none, and both button helpers ignore
     * 0.
     */
    int selectedButtonId = 0;

    public BillingActivityEditViewModel(BaseActivity activity, BillingActivityControllerInterface controller, BillingActivityForMVCInterface view) {
        this.activity = activity;
        this.controller = controller;
        this.view = view;
    }

    @Override
    public void initOrderButton(boolean isDefault) {
        // Read once up front; the chosen branch below depends on whether the order is a truck sale
        // and on which filter types the controller currently allows.
        boolean isTruckSale = controller.getIsTruckSale();
        GoodsSelectType[] modifyGoodsSelectTypes = controller.getGoodsSelectTypes();
        int selectViewId = R.id.tv_in_stock;
        FieldOrder[] newFieldOrders = null;
        FieldOrder[] oldFieldOrders = null;
        // Default mode: a truck sale starts on "in stock" sorted by code then create date,
        // otherwise on "usually ordered" (history) with a null field order, because oldFieldOrders
        // stays null on that path.
        if (isDefault) {
            if (isTruckSale) {
                oldFieldOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                controller.setGoodsSelectType(GoodsSelectType.inStock);
            } else {
                selectViewId = R.id.tv_usually_orders;
                controller.setGoodsSelectType(GoodsSelectType.history);
            }
            controller.setFieldOrder(oldFieldOrders);
        } else {
            // A null or empty list of allowed types falls back to "all".
            if (modifyGoodsSelectTypes == null || modifyGoodsSelectTypes.length < 1) {
                selectViewId = R.id.tv_all;
                controller.setGoodsSelectType(GoodsSelectType.all);
            } else {
                // Priority differs by sale type: a truck sale prefers inStock, then all,
                // promotion, checked; otherwise all comes first, then inStock, promotion, checked.
                if (isTruckSale) {
                    if (Arrays.asList(modifyGoodsSelectTypes).contains(GoodsSelectType.inStock)) {
                        selectViewId = R.id.tv_in_stock;
                        controller.setGoodsSelectType(GoodsSelectType.inStock);
                    } else if (Arrays.asList(modifyGoodsSelectTypes).contains(GoodsSelectType.all)) {
                        selectViewId = R.id.tv_all;
                        controller.setGoodsSelectType(GoodsSelectType.all);
                    } else if (Arrays.asList(modifyGoodsSelectTypes).contains(GoodsSelectType.promotion)) {
                        selectViewId = R.id.tv_promotion;
                        controller.setGoodsSelectType(GoodsSelectType.promotion);
                    } else if (Arrays.asList(modifyGoodsSelectTypes).contains(GoodsSelectType.checked)) {
                        selectViewId = R.id.tv_yet_record;
                        controller.setGoodsSelectType(GoodsSelectType.checked);
                    } else {
                        // None of the four types is allowed: no button gets highlighted and the
                        // controller's select type is left as it was.
                        selectViewId = 0;
                    }
                } else {
                    if (Arrays.asList(modifyGoodsSelectTypes).contains(GoodsSelectType.all)) {
                        selectViewId = R.id.tv_all;
                        controller.setGoodsSelectType(GoodsSelectType.all);
                    } else if (Arrays.asList(modifyGoodsSelectTypes).contains(GoodsSelectType.inStock)) {
                        selectViewId = R.id.tv_in_stock;
                        controller.setGoodsSelectType(GoodsSelectType.inStock);
                    } else if (Arrays.asList(modifyGoodsSelectTypes).contains(GoodsSelectType.promotion)) {
                        selectViewId = R.id.tv_promotion;
                        controller.setGoodsSelectType(GoodsSelectType.promotion);
                    } else if (Arrays.asList(modifyGoodsSelectTypes).contains(GoodsSelectType.checked)) {
                        selectViewId = R.id.tv_yet_record;
                        controller.setGoodsSelectType(GoodsSelectType.checked);
                    } else {
                        selectViewId = 0;
                    }
                }
            }
            // Every non-default path sorts by code ascending, then create date ascending.
            newFieldOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
            controller.setFieldOrder(newFieldOrders);
        }
        // A zero id is ignored by selectGoodsOn, so the previous highlight stays.
        selectGoodsOn(selectViewId);
    }

    @Override
    public void refreshStatusBar() {
        List<Billing> billings = controller.getBillings();
        OrderVo order = controller.getOrder();
        int type = controller.getType();
        int temporaryNum = controller.getTemporaryNum();

        // Counts only billings that hold an order line or a gift, so empty cart rows do not show
        // in the badge.
        int recordCount = 0;
        for (Billing gb : billings) {
            if (gb.haveOrderDtl() || gb.haveGift()) {
                recordCount++;
            }
        }
        // The small badge is hidden at zero, while txt_set_entry_num below always shows the count,
        // including "0".
        if (recordCount > 0) {
            view.showView(R.id.txt_set_entry_num0);
            view.setTextViewText(R.id.txt_set_entry_num0, "" + recordCount);
        } else {
            view.hideView(R.id.txt_set_entry_num0);
        }
        view.setTextViewText(R.id.txt_set_entry_num, "" + recordCount);
        view.setTextViewText(R.id.txt_amount, NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney()));

        // Example: with temporaryNum 1, reaching 20 records calls temporaryOrder(false) and raises
        // temporaryNum to 2, so the next save happens at 40 records. Type 2 is handled separately
        // below.
        if (type != 2 && recordCount >= 20 * temporaryNum) { //每有20条记录生成一张暂存订单
            controller.temporaryOrder(false);
            temporaryNum += 1;
            controller.setTemporaryNum(temporaryNum);
        } else {
            if (type == 2) {
                // For type 2 the same 20-record rule applies, but only while the loaded order is
                // flagged as temporary.
                if ((order != null && BooleanUtils.isTrue(order.getIsTemporary())) && recordCount >= 20 * temporaryNum) {
                    controller.temporaryOrder(false);
                    temporaryNum += 1;
                    controller.setTemporaryNum(temporaryNum);
                }
            }
        }
    }

    /**
     * 设置发货仓库
     */
    @Override
    public void setShowDeliveryWarehouse() {
        boolean isUseTemporaryDeliveryWarehouse = controller.getIsUseTemporaryDeliveryWarehouse();
        OrderVo order = controller.getOrder();
        // Unless a temporary delivery warehouse is in use, the controller's warehouse is reset to
        // the order's own warehouse.
        if (BooleanUtils.isFalse(isUseTemporaryDeliveryWarehouse)) {
            String orderWarehouse = order.getDeliveryWarehouse();
            controller.setDeliveryWarehouse(orderWarehouse);
        }

        // The title is only updated for a non-empty warehouse, so an empty one leaves the previous
        // text in place.
        if (order != null && StringUtils.isNotEmpty(order.getDeliveryWarehouse())) {
            view.setTextViewText(R.id.txt_title_small, ObjectUtils.toString(order.getDeliveryWarehouse()));
        }
    }

    /**
     * 选中商品筛选按钮
     *
     * @param viewId 按钮id
     */
    private void selectGoodsOn(int viewId) {
        if (viewId != 0) {
            // Clears the previous highlight first; on the first call selectedButtonId is 0, so
            // nothing is cleared.
            setButtonUnselected(selectedButtonId);
            view.setTextViewTextColor(viewId, activity.getResources().getColor(R.color.order_selected_text));
            view.setTextViewBackgroundResource(viewId, R.drawable.btn_select_goods_on);
            // Remembered so that the next selection can reset this button.
            selectedButtonId = viewId;
        }
    }

    /**
     * 设置按钮为未选中状态
     *
     * @param viewId 按钮id
     */
    private void setButtonUnselected(int viewId) {
        if (viewId != 0) {
            view.setTextViewTextColor(viewId, activity.getResources().getColor(R.color.common_gray_text));
            view.setTextViewBackgroundResource(viewId, R.drawable.btn_select_goods_off);
        }
    }
}
