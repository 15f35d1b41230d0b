/*
 * Opens the app's slide-up numeric keyboard fragments, filled in advance with the current
 * quantities of a document line. It serves sales orders, gift and present entries, stock moves,
 * purchases, stock checks and owed-order receipts. Each public method follows the same order:
 * fetch the fragment of the wanted class through the inherited getFragment, push context such as
 * the car-sale flag, goods id, warehouse, unit ratios and order id, and hand over the detail
 * records. It then turns each record's quantity into text for the matching unit field, attaches
 * the caller's callback and shows the fragment with the down-sliding animation. A missing detail
 * record becomes the text "0" in its own field, except in the ship-quantity paths, where the field
 * a record feeds is chosen by comparing units. Dismissal goes through hide, which slides the
 * keyboard down.
 */
package ue.ykx.util;

import android.app.Activity;

import java.math.BigDecimal;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.entity.ReturnReason;
import ue.core.bas.vo.GoodsStockVo;
import ue.core.biz.entity.MoveDtl;
import ue.core.biz.entity.PurchaseDtl;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.view.AvailablePeriodKeyboardFragment;
import ue.ykx.view.CheckStockKeyboardFragment;
import ue.ykx.view.DetailsKeyboardFragment;
import ue.ykx.view.DoubleDetailsKeyboardFragment;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.DoubleKeyboardGiftFragment;
import ue.ykx.view.DoubleKeyboardPresentFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.NumberKeyboardGiftFragment;
import ue.ykx.view.NumberKeyboardPresentFragment;
import ue.ykx.view.OweOrderReceiveKeyboardFragment;
import ue.ykx.view.ThreeDetailsKeyboardFragment;
import ue.ykx.view.ThreeKeyboardFragment;
import ue.ykx.view.ThreeKeyboardGiftFragment;
import ue.ykx.view.ThreeKeyboardPresentFragment;

/**
 * Declares no fields of its own, so all keyboard state is carried by the fragment instances that
 * getFragment returns and that each method fills before showing.
 */
public class NumberKeyboardManager extends BaseFragmentManager {

    /**
     * The activity is passed straight to the base manager; this class keeps no reference to it.
     */
    public NumberKeyboardManager(Activity activity) {
        super(activity);
    }

    /**
     * Single-unit quantity keyboard. The goods id, warehouse and order id are only forwarded, and
     * nothing here checks them, so null values reach the fragment as they are.
     */
    public void show(boolean isCarSale, BigDecimal qty, String saleUnit, String goodsId, String orderId, String mDelComId, NumberKeyboardFragment.Callback callback) {
        // getFragment receives a class and its result is cast back to that class, so the class
        // argument and the cast must always name the same fragment type.
        NumberKeyboardFragment fragment = (NumberKeyboardFragment) getFragment(NumberKeyboardFragment.class);
        fragment.setIsCarSale(isCarSale);
        fragment.setGoodsId(goodsId);
        fragment.setdDeliveryWarehouse(mDelComId);
        // The quantity is formatted with the smart-group, no-decimal-place formatter and converted
        // to a String through ObjectUtils.toString before it becomes the editable text.
        fragment.setText(ObjectUtils.toString(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty)));
        fragment.setSaleUnit(saleUnit);
        fragment.setCallback(callback);
        fragment.setmOrderId(orderId);
        // The callback is attached before the fragment is shown, so it is already in place when
        // the keyboard appears.
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * 数量键盘（含赠品数量）
     *
     * @param qty     数量
     * @param giftQty 赠品数量
     */
    public void show(boolean isCarSale, int billingType, boolean isRequireReturnReason, BigDecimal qty, BigDecimal giftQty, String saleUnit, String goodsId, String orderId, String mDelComId, ReturnReason mReturnReason, NumberKeyboardGiftFragment.Callback callback) {
        // Gift-aware single-unit keyboard. Besides the main quantity, it carries the billing type,
        // the return-reason requirement flag and a preselected ReturnReason, and it fills a second
        // text field with the gift quantity.
        NumberKeyboardGiftFragment fragment = (NumberKeyboardGiftFragment) getFragment(NumberKeyboardGiftFragment.class);
        fragment.setIsCarSale(isCarSale);
        fragment.setBillingType(billingType);
        fragment.setIsRequireReturnReason(isRequireReturnReason);
        fragment.setIsCarSale(isCarSale);
        fragment.setGoodsId(goodsId);
        fragment.setdDeliveryWarehouse(mDelComId);
        fragment.setText(ObjectUtils.toString(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty)));
        // The gift quantity uses the same formatter and string conversion as the main quantity, so
        // both fields show their numbers in the same style.
        fragment.setGiftText(ObjectUtils.toString(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftQty)));
        fragment.setSaleUnit(saleUnit);
        fragment.setCallback(callback);
        fragment.setmOrderId(orderId);
        fragment.setmReturnReason(mReturnReason);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * Older entry point that fills only the text and a KeyboardCallback. It sets no goods,
     * warehouse, order or sale-unit context on the fragment.
     */
    @Deprecated
    public void show(BigDecimal qty, NumberKeyboardFragment.KeyboardCallback callback) {
        NumberKeyboardFragment fragment = (NumberKeyboardFragment) getFragment(NumberKeyboardFragment.class);
        // Commas are stripped from the grouped formatter output, so the text holds no group
        // separators; for example, text "1,200" becomes "1200".
        fragment.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty).replaceAll(",",""));
        fragment.setKeyboardCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * Hands a whole OrderDtlVo and the callback to the details keyboard. Unlike the quantity
     * keyboards, no quantity text is computed here.
     */
    public void showDetailsKeyboard(OrderDtlVo orderDtl, DetailsKeyboardFragment.Callback callback) {
        DetailsKeyboardFragment fragment = (DetailsKeyboardFragment) getFragment(DetailsKeyboardFragment.class);
        fragment.setOrderDtl(orderDtl);
        fragment.setCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * @param orderDtlBig   大单位明细
     * @param orderDtlSmll  小单位明细
     * @param callback 回调
     */
    public void showDoubleDetailsKeyboard(OrderDtlVo orderDtlBig, OrderDtlVo orderDtlSmll, DoubleDetailsKeyboardFragment.Callback callback) {
        // Both unit details are given in one call, big first and small second; their position is
        // the only thing that labels each one.
        DoubleDetailsKeyboardFragment fragment = (DoubleDetailsKeyboardFragment) getFragment(DoubleDetailsKeyboardFragment.class);
        fragment.setOrderDtl(orderDtlBig, orderDtlSmll);
        fragment.setCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * @param orderDtlBig       大单位明细
     * @param orderDtlCenter    中单位
     * @param orderDtlSmll      小单位明细
     * @param callback          回调
     */
    public void showThreeDetailsKeyboard(OrderDtlVo orderDtlBig, OrderDtlVo orderDtlCenter, OrderDtlVo orderDtlSmll, ThreeDetailsKeyboardFragment.Callback callback) {
        // Three-unit counterpart of the double details keyboard. The positions big, center and
        // small are the only thing that labels each detail, so swapping arguments swaps the units.
        ThreeDetailsKeyboardFragment fragment = (ThreeDetailsKeyboardFragment) getFragment(ThreeDetailsKeyboardFragment.class);
        fragment.setOrderDtl(orderDtlBig, orderDtlCenter, orderDtlSmll);
        fragment.setCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * 双单位，按库存明细的当前数量
     */
    public void showDoubleKeyboard(OrderStockDtlVo bigDtl, OrderStockDtlVo smallDtl, DoubleKeyboardFragment.Callback callback) {
        // Stock-detail variant. The numbers come from each OrderStockDtlVo's current quantity, not
        // from a sale or ship quantity.
        DoubleKeyboardFragment fragment = (DoubleKeyboardFragment) getFragment(DoubleKeyboardFragment.class);
        fragment.setOrderStockDtlBig(bigDtl);
        fragment.setOrderStockDtlSmall(smallDtl);

        // Both branches set the big field, so a null detail still opens the keyboard showing "0"
        // rather than an unset value.
        if (null!=bigDtl) {
            // The current quantity goes through formatToDecimal, not the smart-group formatter
            // that the single-unit keyboards use.
            fragment.setNumBig(NumberFormatUtils.formatToDecimal(bigDtl.getCurrentQty()));
        } else {
            fragment.setNumBig("0");
        }
        if (null!=smallDtl) {
            fragment.setNumSmall(NumberFormatUtils.formatToDecimal(smallDtl.getCurrentQty()));
        } else {
            fragment.setNumSmall("0");
        }
        fragment.setCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * @param isCarSale 是否车销
     * @param orderId 单据id
     * @param mDelComId 配送仓库
     * @param luQty 1大单位等于多少小单位
     * @param bigDtl 大单位
     * @param smallDtl 小单位
     * */
    public void showDoubleKeyboard(boolean isCarSale, String goodsId, String orderId, String mDelComId, BigDecimal luQty, OrderDtlVo bigDtl, OrderDtlVo smallDtl, DoubleKeyboardFragment.Callback callback) {
        // Delegates with useShipQty false, so the fields come from sale quantities. For example, a
        // big detail with sale quantity 2 and a small detail with 5 open as "2" and "5".
        showDoubleKeyboard(isCarSale, false, goodsId, orderId, mDelComId, luQty, bigDtl, smallDtl, callback);
    }

    /**
     * @param isCarSale 是否车销
     * @param useShipQty true: 是否使用出货数量
     * @param orderId 单据id
     * @param mDelComId 配送仓库
     * @param luQty 1大单位等于多少小单位
     * @param bigDtl 大单位
     * @param smallDtl 小单位
     * */
    public void showDoubleKeyboard(boolean isCarSale, boolean useShipQty, String goodsId, String orderId, String mDelComId, BigDecimal luQty, OrderDtlVo bigDtl, OrderDtlVo smallDtl, DoubleKeyboardFragment.Callback callback) {
        // Shared body for the OrderDtlVo two-unit keyboard. Context setters run first, then the
        // details are stored, and only then are the quantity fields filled, because those depend
        // on the details and on useShipQty.
        DoubleKeyboardFragment fragment = (DoubleKeyboardFragment) getFragment(DoubleKeyboardFragment.class);
        fragment.setIsCarSale(isCarSale);
        fragment.setGoodsId(goodsId);
        fragment.setDeliveryWarehouse(mDelComId);
        // luQty, described by its parameter note as the number of small units in one big unit, is
        // only stored here; a value of 12 would mean one big unit holds 12 small ones. No quantity
        // is converted in this method.
        fragment.setLuQty(luQty);

        fragment.setOrderDtlBig(bigDtl);
        fragment.setOrderDtlSmall(smallDtl);
        fragment.setmOrderId(orderId);

        if (null!=bigDtl) {
            // BooleanUtils.isTrue on a primitive boolean autoboxes it and returns the same value,
            // so this is an ordinary test of useShipQty.
            if(BooleanUtils.isTrue(useShipQty)) {
                // In ship mode, the big detail's ship quantity goes to the big field only when its
                // sale unit and ship unit are both non-empty and equal; otherwise it goes to the
                // small field. For example, with sale unit and ship unit both "case" and ship
                // quantity 4, numBig becomes "4". With ship unit "bottle" against sale unit
                // "case", numSmall becomes "4" and this branch leaves numBig alone.
                if (StringUtils.isNotEmpty(bigDtl.getSaleUnit()) && StringUtils.isNotEmpty(bigDtl.getShipUnit()) && bigDtl.getSaleUnit().equals(bigDtl.getShipUnit())) {
                    fragment.setNumBig(NumberFormatUtils.formatToDecimal(bigDtl.getShipQty()));
                } else {
                    fragment.setNumSmall(NumberFormatUtils.formatToDecimal(bigDtl.getShipQty()));
                }
            }else {
                // Outside ship mode, the big field takes the detail's sale quantity, formatted as
                // decimal text.
                fragment.setNumBig(NumberFormatUtils.formatToDecimal(bigDtl.getSaleQty()));
            }
        } else {
            fragment.setNumBig("0");
        }
        // The small detail is handled after the big one. In ship mode, a matching small detail
        // overwrites any small value the big detail wrote. If its units do not match, it writes
        // nothing, and the "0" default does not apply either, because the detail is not null.
        if (null!=smallDtl) {
            if(BooleanUtils.isTrue(useShipQty)) {
                if (StringUtils.isNotEmpty(smallDtl.getSaleUnit()) && StringUtils.isNotEmpty(smallDtl.getShipUnit()) && smallDtl.getSaleUnit().equals(smallDtl.getShipUnit())) {
                    fragment.setNumSmall(NumberFormatUtils.formatToDecimal(smallDtl.getShipQty()));
                }
            }else {
                // Outside ship mode, the small field takes the small detail's sale quantity.
                fragment.setNumSmall(NumberFormatUtils.formatToDecimal(smallDtl.getSaleQty()));
            }
        } else {
            fragment.setNumSmall("0");
        }
        fragment.setCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * 双单位（含赠品）
     */
    public void showDoubleKeyboard(boolean isCarSale, int billingType, boolean isRequireReturnReason, String goodsId, String orderId, String mDelComId, BigDecimal luQty, OrderDtlVo bigDtl, OrderDtlVo smallDtl, OrderDtlVo bigGiftDtl, OrderDtlVo smallGiftDtl, ReturnReason mReturnReason, DoubleKeyboardGiftFragment.Callback callback) {
        // Two-unit gift keyboard with four details: big, small, big gift and small gift. Each is
        // filled from its own sale quantity, including the gift details, and this method has no
        // ship-quantity path.
        DoubleKeyboardGiftFragment fragment = (DoubleKeyboardGiftFragment) getFragment(DoubleKeyboardGiftFragment.class);
        fragment.setIsCarSale(isCarSale);
        fragment.setBillingType(billingType);
        fragment.setIsRequireReturnReason(isRequireReturnReason);
        fragment.setGoodsId(goodsId);
        fragment.setDeliveryWarehouse(mDelComId);
        // The unit ratio and the return reason are stored unchecked, like the other context
        // values, before any field is filled.
        fragment.setLuQty(luQty);
        fragment.setOrderDtlBig(bigDtl);
        fragment.setOrderDtlSmall(smallDtl);
        fragment.setOrderDtlBigGift(bigGiftDtl);
        fragment.setOrderDtlSmallGift(smallGiftDtl);
        fragment.setmOrderId(orderId);
        fragment.setmReturnReason(mReturnReason);
        if (null!=bigDtl) {
            fragment.setNumBig(NumberFormatUtils.formatToDecimal(bigDtl.getSaleQty()));
        } else {
            fragment.setNumBig("0");
        }
        if (null!=smallDtl) {
            fragment.setNumSmall(NumberFormatUtils.formatToDecimal(smallDtl.getSaleQty()));
        } else {
            fragment.setNumSmall("0");
        }
        // Gift fields follow the same null-to-"0" rule as the main ones, so a line without gift
        // details opens with both gift fields at zero.
        if (null!=bigGiftDtl) {
            fragment.setNumBigGift(NumberFormatUtils.formatToDecimal(bigGiftDtl.getSaleQty()));
        } else {
            fragment.setNumBigGift("0");
        }
        if (null!=smallGiftDtl) {
            fragment.setNumSmallGift(NumberFormatUtils.formatToDecimal(smallGiftDtl.getSaleQty()));
        } else {
            fragment.setNumSmallGift("0");
        }
        fragment.setCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * @param isCarSale 是否车销
     * @param orderId 单据id
     * @param mDelComId 配送仓库
     * @param luQty 1大单位等于多少小单位
     * @param bigDtl 大单位
     * @param isDeliveryOrder 是否是配送单
     * */
    public void showThreeKeyboard(boolean isCarSale, String goodsId, String orderId, String mDelComId, BigDecimal luQty, BigDecimal midQty, OrderDtlVo bigDtl, OrderDtlVo centerDtl, OrderDtlVo smallDtl, boolean isDeliveryOrder, String placingUnit, ThreeKeyboardFragment.Callback callback) {
        // Keeps the caller's delivery-order flag and placing unit but forces useShipQty to false,
        // so sale quantities are shown.
        showThreeKeyboard(isCarSale, false, goodsId, orderId, mDelComId, luQty, midQty, bigDtl, centerDtl, smallDtl, isDeliveryOrder, placingUnit, callback);
    }

    /**
     * @param isCarSale 是否车销
     * @param orderId 单据id
     * @param mDelComId 配送仓库
     * @param luQty 1大单位等于多少小单位
     * @param bigDtl 大单位
     * */
    public void showThreeKeyboard(boolean isCarSale, String goodsId, String orderId, String mDelComId, BigDecimal luQty, BigDecimal midQty, OrderDtlVo bigDtl, OrderDtlVo centerDtl, OrderDtlVo smallDtl, ThreeKeyboardFragment.Callback callback) {
        // Shortest three-unit form. It uses sale quantities, marks the keyboard as not a delivery
        // order and passes a null placing unit.
        showThreeKeyboard(isCarSale, false, goodsId, orderId, mDelComId, luQty, midQty, bigDtl, centerDtl, smallDtl, false, null, callback);
    }

    /**
     * @param isCarSale 是否车销
     * @param useShipQty true: 是否使用出货数量
     * @param orderId 单据id
     * @param mDelComId 配送仓库
     * @param luQty 1大单位等于多少小单位
     * @param bigDtl 大单位
     * @param isDeliveryOrder 是否是配送单
     * */
    public void showThreeKeyboard(boolean isCarSale, boolean useShipQty, String goodsId, String orderId, String mDelComId, BigDecimal luQty, BigDecimal midQty, OrderDtlVo bigDtl, OrderDtlVo centerDtl, OrderDtlVo smallDtl, boolean isDeliveryOrder, String placingUnit, ThreeKeyboardFragment.Callback callback) {
        // Full three-unit OrderDtlVo keyboard. luQty and midQty are only stored for the fragment;
        // this method converts no quantity between units.
        ThreeKeyboardFragment fragment = (ThreeKeyboardFragment) getFragment(ThreeKeyboardFragment.class);
        fragment.setIsCarSale(isCarSale);
        fragment.setGoodsId(goodsId);
        fragment.setDeliveryWarehouse(mDelComId);
        fragment.setLuQty(luQty);
        fragment.setMidQty(midQty);

        fragment.setOrderDtlBig(bigDtl);
        fragment.setOrderDtlCenter(centerDtl);
        fragment.setOrderDtlSmall(smallDtl);
        fragment.setmOrderId(orderId);
        // The delivery-order flag and placing unit are stored next to the details and play no part
        // in how the fields are filled here.
        fragment.setIsDeliveryOrder(isDeliveryOrder);
        fragment.setMPlacingUnit(placingUnit);

        if (null!=bigDtl) {
            // In ship mode, the target field is picked by which unit equals the ship unit, tested
            // in the order luUnit, midUnit, unit, and the first match wins. For example, with
            // luUnit "box", midUnit "pack", unit "piece", shipUnit "pack" and shipQty 6, the
            // center field gets "6". If no unit matches, this detail writes no field.
            if(BooleanUtils.isTrue(useShipQty)) {
                if (StringUtils.isNotEmpty(bigDtl.getLuUnit()) && StringUtils.isNotEmpty(bigDtl.getShipUnit()) && bigDtl.getLuUnit().equals(bigDtl.getShipUnit())) {
                    fragment.setNumBig(NumberFormatUtils.formatToDecimal(bigDtl.getShipQty()));
                } else if (StringUtils.isNotEmpty(bigDtl.getMidUnit()) && StringUtils.isNotEmpty(bigDtl.getShipUnit()) && bigDtl.getMidUnit().equals(bigDtl.getShipUnit())) {
                    fragment.setNumCenter(NumberFormatUtils.formatToDecimal(bigDtl.getShipQty()));
                }else if (StringUtils.isNotEmpty(bigDtl.getUnit()) && StringUtils.isNotEmpty(bigDtl.getShipUnit()) &&bigDtl.getUnit().equals(bigDtl.getShipUnit())){
                    fragment.setNumSmall(NumberFormatUtils.formatToDecimal(bigDtl.getShipQty()));
                }
            }else {
                fragment.setNumBig(NumberFormatUtils.formatToDecimal(bigDtl.getSaleQty()));
            }
        } else {
            fragment.setNumBig("0");
        }


        // The center and small details go through the same unit test, so in ship mode any detail
        // can fill any field, and a later detail overwrites an earlier one. For example, if the
        // big and small details both ship in pieces, numSmall ends up holding the small detail's
        // ship quantity.
        if (null!=centerDtl) {
            if(BooleanUtils.isTrue(useShipQty)) {
                if (StringUtils.isNotEmpty(centerDtl.getLuUnit()) && StringUtils.isNotEmpty(centerDtl.getShipUnit()) && centerDtl.getLuUnit().equals(centerDtl.getShipUnit())) {
                    fragment.setNumBig(NumberFormatUtils.formatToDecimal(centerDtl.getShipQty()));
                } else if (StringUtils.isNotEmpty(centerDtl.getMidUnit()) && StringUtils.isNotEmpty(centerDtl.getShipUnit()) && centerDtl.getMidUnit().equals(centerDtl.getShipUnit())) {
                    fragment.setNumCenter(NumberFormatUtils.formatToDecimal(centerDtl.getShipQty()));
                }else if (StringUtils.isNotEmpty(centerDtl.getUnit()) && StringUtils.isNotEmpty(centerDtl.getShipUnit()) && centerDtl.getUnit().equals(centerDtl.getShipUnit())){
                    fragment.setNumSmall(NumberFormatUtils.formatToDecimal(centerDtl.getShipQty()));
                }
            }else {
                // Outside ship mode, each detail fills only its own field from its sale quantity.
                fragment.setNumCenter(NumberFormatUtils.formatToDecimal(centerDtl.getSaleQty()));
            }
        } else {
            fragment.setNumCenter("0");
        }

        if (null!=smallDtl) {
            if(BooleanUtils.isTrue(useShipQty)) {
                if (StringUtils.isNotEmpty(smallDtl.getLuUnit()) && StringUtils.isNotEmpty(smallDtl.getShipUnit()) && smallDtl.getLuUnit().equals(smallDtl.getShipUnit())) {
                    fragment.setNumBig(NumberFormatUtils.formatToDecimal(smallDtl.getShipQty()));
                } else if (StringUtils.isNotEmpty(smallDtl.getMidUnit()) && StringUtils.isNotEmpty(smallDtl.getShipUnit()) && smallDtl.getMidUnit().equals(smallDtl.getShipUnit())) {
                    fragment.setNumCenter(NumberFormatUtils.formatToDecimal(smallDtl.getShipQty()));
                }else if (StringUtils.isNotEmpty(smallDtl.getUnit()) && StringUtils.isNotEmpty(smallDtl.getShipUnit()) && smallDtl.getUnit().equals(smallDtl.getShipUnit())){
                    fragment.setNumSmall(NumberFormatUtils.formatToDecimal(smallDtl.getShipQty()));
                }
            }else {
                fragment.setNumSmall(NumberFormatUtils.formatToDecimal(smallDtl.getSaleQty()));
            }
        } else {
            fragment.setNumSmall("0");
        }

        fragment.setCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * 三单位（含赠品）
     */
    public void showThreeKeyboard(boolean isCarSale, int billingType, boolean isRequireReturnReason, String goodsId, String orderId, String mDelComId, BigDecimal luQty, BigDecimal midQty, OrderDtlVo bigDtl, OrderDtlVo centerDtl, OrderDtlVo smallDtl,OrderDtlVo bigGiftDtl, OrderDtlVo centerGiftDtl, OrderDtlVo smallGiftDtl, ReturnReason mReturnReason, ThreeKeyboardGiftFragment.Callback callback) {
        // Three-unit gift keyboard. Six details map one-to-one onto the big, center and small
        // fields and their gift counterparts, each by sale quantity, with "0" for a null detail.
        // It takes the billing type and return-reason settings, but no delivery-order flag or
        // placing unit.
        ThreeKeyboardGiftFragment fragment = (ThreeKeyboardGiftFragment) getFragment(ThreeKeyboardGiftFragment.class);
        fragment.setIsCarSale(isCarSale);
        fragment.setBillingType(billingType);
        fragment.setIsRequireReturnReason(isRequireReturnReason);
        fragment.setGoodsId(goodsId);
        fragment.setDeliveryWarehouse(mDelComId);
        fragment.setLuQty(luQty);
        fragment.setMidQty(midQty);
        fragment.setOrderDtlBig(bigDtl);
        fragment.setOrderDtlCenter(centerDtl);
        fragment.setOrderDtlSmall(smallDtl);
        fragment.setOrderDtlBigGift(bigGiftDtl);
        fragment.setOrderDtlCenterGift(centerGiftDtl);
        fragment.setOrderDtlSmallGift(smallGiftDtl);
        fragment.setmOrderId(orderId);
        fragment.setmReturnReason(mReturnReason);
        if (null!=bigDtl) {
            fragment.setNumBig(NumberFormatUtils.formatToDecimal(bigDtl.getSaleQty()));
        } else {
            fragment.setNumBig("0");
        }

        if (null!=centerDtl) {
            fragment.setNumCenter(NumberFormatUtils.formatToDecimal(centerDtl.getSaleQty()));
        } else {
            fragment.setNumCenter("0");
        }

        if (null!=smallDtl) {
            fragment.setNumSmall(NumberFormatUtils.formatToDecimal(smallDtl.getSaleQty()));
        } else {
            fragment.setNumSmall("0");
        }

        // Gift fields are filled after all the main fields. Order does not matter here, because
        // every detail writes only its own field.
        if (null!=bigGiftDtl) {
            fragment.setNumBigGift(NumberFormatUtils.formatToDecimal(bigGiftDtl.getSaleQty()));
        } else {
            fragment.setNumBigGift("0");
        }
        if (null!=centerGiftDtl) {
            fragment.setNumCenterGift(NumberFormatUtils.formatToDecimal(centerGiftDtl.getSaleQty()));
        } else {
            fragment.setNumCenterGift("0");
        }
        if (null!=smallGiftDtl) {
            fragment.setNumSmallGift(NumberFormatUtils.formatToDecimal(smallGiftDtl.getSaleQty()));
        } else {
            fragment.setNumSmallGift("0");
        }

        fragment.setCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * Stock-move two-unit keyboard. It uses the same fragment as the order version but is fed
     * MoveDtl records and their move quantities, with a null detail giving "0".
     */
    public void showDoubleKeyboard(boolean isCarSale, String goodsId, String orderId, String mDelComId, BigDecimal luQty, MoveDtl bigDtl, MoveDtl smallDtl, DoubleKeyboardFragment.Callback callback) {
        // The same fragment class as the order and purchase two-unit methods, so which detail
        // setters are called decides what kind of record the fragment is editing.
        DoubleKeyboardFragment fragment = (DoubleKeyboardFragment) getFragment(DoubleKeyboardFragment.class);
        fragment.setIsCarSale(isCarSale);
        fragment.setGoodsId(goodsId);
        fragment.setDeliveryWarehouse(mDelComId);
        fragment.setLuQty(luQty);
        fragment.setMoveDtlBig(bigDtl);
        fragment.setMoveDtlSmall(smallDtl);
        fragment.setmOrderId(orderId);
        if (null!=bigDtl) {
            fragment.setNumBig(NumberFormatUtils.formatToDecimal(bigDtl.getMoveQty()));
        } else {
            fragment.setNumBig("0");
        }
        if (null!=smallDtl) {
            fragment.setNumSmall(NumberFormatUtils.formatToDecimal(smallDtl.getMoveQty()));
        } else {
            fragment.setNumSmall("0");
        }
        fragment.setCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * 采购明细（双单位）
     */
    public void showDoubleKeyboard(String goodsId, PurchaseDtl bigDtl, PurchaseDtl smallDtl, DoubleKeyboardFragment.Callback callback) {
        // Purchase two-unit keyboard. The car-sale flag is forced to true, and no warehouse, order
        // id or unit ratio is set. The fields come from purchase quantities.
        DoubleKeyboardFragment fragment = (DoubleKeyboardFragment) getFragment(DoubleKeyboardFragment.class);
        fragment.setIsCarSale(true);
        fragment.setGoodsId(goodsId);
        fragment.setPurchaseDtlBig(bigDtl);
        fragment.setPurchaseDtlSmall(smallDtl);
        if (null!=bigDtl) {
            fragment.setNumBig(NumberFormatUtils.formatToDecimal(bigDtl.getPurchaseQty()));
        } else {
            fragment.setNumBig("0");
        }
        if (null!=smallDtl) {
            fragment.setNumSmall(NumberFormatUtils.formatToDecimal(smallDtl.getPurchaseQty()));
        } else {
            fragment.setNumSmall("0");
        }
        fragment.setCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * 移仓明细（三单位）
     */
    public void showThreeKeyboard(boolean isCarSale, String goodsId, String mDelComId, BigDecimal luQty, BigDecimal midQty, MoveDtl bigDtl, MoveDtl centerDtl, MoveDtl smallDtl, ThreeKeyboardFragment.Callback callback) {
        // Three-unit move keyboard. Unlike the two-unit move version, it takes no order id. Each
        // field gets its own detail's move quantity, or "0" for a null detail.
        ThreeKeyboardFragment fragment = (ThreeKeyboardFragment) getFragment(ThreeKeyboardFragment.class);
        fragment.setIsCarSale(isCarSale);
        fragment.setGoodsId(goodsId);
        fragment.setDeliveryWarehouse(mDelComId);
        fragment.setLuQty(luQty);
        fragment.setMidQty(midQty);
        fragment.setMoveDtlBig(bigDtl);
        fragment.setMoveDtlCenter(centerDtl);
        fragment.setMoveDtlSmall(smallDtl);
        if (null!=bigDtl) {
            fragment.setNumBig(NumberFormatUtils.formatToDecimal(bigDtl.getMoveQty()));
        } else {
            fragment.setNumBig("0");
        }
        if (null!=centerDtl) {
            fragment.setNumCenter(NumberFormatUtils.formatToDecimal(centerDtl.getMoveQty()));
        } else {
            fragment.setNumCenter("0");
        }
        if (null!=smallDtl) {
            fragment.setNumSmall(NumberFormatUtils.formatToDecimal(smallDtl.getMoveQty()));
        } else {
            fragment.setNumSmall("0");
        }
        fragment.setCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * 采购明细（三单位）
     */
    public void showThreeKeyboard(String goodsId, PurchaseDtl bigDtl, PurchaseDtl centerDtl, PurchaseDtl smallDtl, ThreeKeyboardFragment.Callback callback) {
        // Three-unit purchase keyboard, set up like the two-unit one: car-sale forced on, plus the
        // goods id and the purchase details only.
        ThreeKeyboardFragment fragment = (ThreeKeyboardFragment) getFragment(ThreeKeyboardFragment.class);
        fragment.setIsCarSale(true);
        fragment.setGoodsId(goodsId);
        fragment.setPurchaseDtlBig(bigDtl);
        fragment.setPurchaseDtlCenter(centerDtl);
        fragment.setPurchaseDtlSmall(smallDtl);
        if (null!=bigDtl) {
            fragment.setNumBig(NumberFormatUtils.formatToDecimal(bigDtl.getPurchaseQty()));
        } else {
            fragment.setNumBig("0");
        }
        if (null!=centerDtl) {
            fragment.setNumCenter(NumberFormatUtils.formatToDecimal(centerDtl.getPurchaseQty()));
        } else {
            fragment.setNumCenter("0");
        }
        if (null!=smallDtl) {
            fragment.setNumSmall(NumberFormatUtils.formatToDecimal(smallDtl.getPurchaseQty()));
        } else {
            fragment.setNumSmall("0");
        }
        fragment.setCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * Fills the AvailablePeriodKeyboardFragment with the add-gift flag, sale mode, production
     * date, both unit ratios and all six order details. Each field takes its own detail's sale
     * quantity, or "0" for a null detail.
     */
    public void showAvailableKeyboard(boolean isAddGift, boolean isCarSale, Goods.SaleMode mSaleMode, String goodsId, String deliveryWarehouse, String productionDate, BigDecimal luQty, BigDecimal midQty, OrderDtlVo bigDtl, OrderDtlVo centerDtl, OrderDtlVo smallDtl, OrderDtlVo bigGiftDtl, OrderDtlVo centerGiftDtl, OrderDtlVo smallGiftDtl, AvailablePeriodKeyboardFragment.Callback callback) {
        AvailablePeriodKeyboardFragment fragment = (AvailablePeriodKeyboardFragment) getFragment(AvailablePeriodKeyboardFragment.class);
        fragment.setMIsAddGift(isAddGift);
        fragment.setIsCarSale(isCarSale);
        fragment.setMSaleMode(mSaleMode);
        fragment.setGoodsId(goodsId);
        fragment.setDeliveryWarehouse(deliveryWarehouse);
        fragment.setMProductionDate(productionDate);
        fragment.setLuQty(luQty);
        fragment.setMidQty(midQty);
        fragment.setOrderDtlBig(bigDtl);
        fragment.setOrderDtlCenter(centerDtl);
        fragment.setOrderDtlSmall(smallDtl);
        fragment.setOrderDtlBigGift(bigGiftDtl);
        fragment.setOrderDtlCenterGift(centerGiftDtl);
        fragment.setOrderDtlSmallGift(smallGiftDtl);

        // The main fields are filled before the gift fields. No detail writes outside its own
        // field, so the order has no effect on the result.
        if (null!=bigDtl) {
            fragment.setNumBig(NumberFormatUtils.formatToDecimal(bigDtl.getSaleQty()));
        } else {
            fragment.setNumBig("0");
        }

        if (null!=centerDtl) {
            fragment.setNumCenter(NumberFormatUtils.formatToDecimal(centerDtl.getSaleQty()));
        } else {
            fragment.setNumCenter("0");
        }

        if (null!=smallDtl) {
            fragment.setNumSmall(NumberFormatUtils.formatToDecimal(smallDtl.getSaleQty()));
        } else {
            fragment.setNumSmall("0");
        }

        if (null!=bigGiftDtl) {
            fragment.setNumBigGift(NumberFormatUtils.formatToDecimal(bigGiftDtl.getSaleQty()));
        } else {
            fragment.setNumBigGift("0");
        }

        if (null!=centerGiftDtl) {
            fragment.setNumCenterGift(NumberFormatUtils.formatToDecimal(centerGiftDtl.getSaleQty()));
        } else {
            fragment.setNumCenterGift("0");
        }

        if (null!=smallGiftDtl) {
            fragment.setNumSmallGift(NumberFormatUtils.formatToDecimal(smallGiftDtl.getSaleQty()));
        } else {
            fragment.setNumSmallGift("0");
        }
        fragment.setCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * Move variant of the same production-date fragment. It takes three MoveDtl records and their
     * move quantities and no gift details.
     */
    public void showMoveAvailableKeyboard(boolean isAddGift, boolean isCarSale, Goods.SaleMode mSaleMode, String goodsId, String deliveryWarehouse, String productionDate, BigDecimal luQty, BigDecimal midQty, MoveDtl bigDtl, MoveDtl centerDtl, MoveDtl smallDtl, AvailablePeriodKeyboardFragment.Callback callback) {
        AvailablePeriodKeyboardFragment fragment = (AvailablePeriodKeyboardFragment) getFragment(AvailablePeriodKeyboardFragment.class);
        fragment.setMIsAddGift(isAddGift);
        fragment.setIsCarSale(isCarSale);
        fragment.setMSaleMode(mSaleMode);
        fragment.setGoodsId(goodsId);
        fragment.setDeliveryWarehouse(deliveryWarehouse);
        fragment.setMProductionDate(productionDate);
        fragment.setLuQty(luQty);
        fragment.setMidQty(midQty);
        fragment.setLuQty(luQty);
        fragment.setMidQty(midQty);
        fragment.setMoveDtlBig(bigDtl);
        fragment.setMoveDtlCenter(centerDtl);
        fragment.setMoveDtlSmall(smallDtl);

        // A null move detail gives "0". This method never calls a gift-field setter.
        if (null!=bigDtl) {
            fragment.setNumBig(NumberFormatUtils.formatToDecimal(bigDtl.getMoveQty()));
        } else {
            fragment.setNumBig("0");
        }

        if (null!=centerDtl) {
            fragment.setNumCenter(NumberFormatUtils.formatToDecimal(centerDtl.getMoveQty()));
        } else {
            fragment.setNumCenter("0");
        }

        if (null!=smallDtl) {
            fragment.setNumSmall(NumberFormatUtils.formatToDecimal(smallDtl.getMoveQty()));
        } else {
            fragment.setNumSmall("0");
        }
        fragment.setCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * 按出货单位填入出货数量
     */
    public void showAvailableShipKeyboard(boolean isAddGift, Goods.SaleMode mSaleMode, OrderDtlVo bigDtl, OrderDtlVo centerDtl, OrderDtlVo smallDtl, OrderDtlVo bigGiftDtl, OrderDtlVo centerGiftDtl, OrderDtlVo smallGiftDtl, AvailablePeriodKeyboardFragment.Callback callback) {
        // Ship-quantity variant of the same fragment. It sets only the add-gift flag, sale mode
        // and details, with no goods id, warehouse, production date or ratios. Each detail's ship
        // quantity goes to the field whose unit equals its ship unit.
        AvailablePeriodKeyboardFragment fragment = (AvailablePeriodKeyboardFragment) getFragment(AvailablePeriodKeyboardFragment.class);
        fragment.setMIsAddGift(isAddGift);
        fragment.setMSaleMode(mSaleMode);
        fragment.setOrderDtlBig(bigDtl);
        fragment.setOrderDtlCenter(centerDtl);
        fragment.setOrderDtlSmall(smallDtl);
        fragment.setOrderDtlBigGift(bigGiftDtl);
        fragment.setOrderDtlCenterGift(centerGiftDtl);
        fragment.setOrderDtlSmallGift(smallGiftDtl);

        if (null!=bigDtl) {
            // Only the detail's own unit is checked for emptiness. A null ship unit fails the
            // equals test, and the next unit is tried. Tests run luUnit, midUnit, unit and stop at
            // the first match, and no field is written if none matches.
            if (StringUtils.isNotEmpty(bigDtl.getLuUnit()) && bigDtl.getLuUnit().equals(bigDtl.getShipUnit())) {
                fragment.setNumBig(NumberFormatUtils.formatToDecimal(bigDtl.getShipQty()));
            } else if (StringUtils.isNotEmpty(bigDtl.getMidUnit()) && bigDtl.getMidUnit().equals(bigDtl.getShipUnit())) {
                fragment.setNumCenter(NumberFormatUtils.formatToDecimal(bigDtl.getShipQty()));
            }else if (StringUtils.isNotEmpty(bigDtl.getUnit()) &&bigDtl.getUnit().equals(bigDtl.getShipUnit())){
                fragment.setNumSmall(NumberFormatUtils.formatToDecimal(bigDtl.getShipQty()));
            }
        } else
            fragment.setNumBig("0");


        // The center and small details use the same routing, so a later detail overwrites an
        // earlier one sent to the same field. For example, two details that both ship in the big
        // unit leave numBig holding the one processed last.
        if (null!=centerDtl) {
            if (StringUtils.isNotEmpty(centerDtl.getLuUnit()) && centerDtl.getLuUnit().equals(centerDtl.getShipUnit())) {
                fragment.setNumBig(NumberFormatUtils.formatToDecimal(centerDtl.getShipQty()));
            } else if (StringUtils.isNotEmpty(centerDtl.getMidUnit()) && centerDtl.getMidUnit().equals(centerDtl.getShipUnit())) {
                fragment.setNumCenter(NumberFormatUtils.formatToDecimal(centerDtl.getShipQty()));
            }else if (StringUtils.isNotEmpty(centerDtl.getUnit()) && centerDtl.getUnit().equals(centerDtl.getShipUnit())){
                fragment.setNumSmall(NumberFormatUtils.formatToDecimal(centerDtl.getShipQty()));
            }
        } else {
            fragment.setNumCenter("0");
        }

        if (null!=smallDtl) {
            if (StringUtils.isNotEmpty(smallDtl.getLuUnit()) && smallDtl.getLuUnit().equals(smallDtl.getShipUnit())) {
                fragment.setNumBig(NumberFormatUtils.formatToDecimal(smallDtl.getShipQty()));
            } else if (StringUtils.isNotEmpty(smallDtl.getMidUnit()) && smallDtl.getMidUnit().equals(smallDtl.getShipUnit())) {
                fragment.setNumCenter(NumberFormatUtils.formatToDecimal(smallDtl.getShipQty()));
            }else if (StringUtils.isNotEmpty(smallDtl.getUnit()) && smallDtl.getUnit().equals(smallDtl.getShipUnit())){
                fragment.setNumSmall(NumberFormatUtils.formatToDecimal(smallDtl.getShipQty()));
            }
        } else {
            fragment.setNumSmall("0");
        }

        // Gift details are routed the same way but only into the three gift fields, so main and
        // gift quantities never overwrite each other.
        if (null!=bigGiftDtl) {
            if (StringUtils.isNotEmpty(bigGiftDtl.getLuUnit()) && bigGiftDtl.getLuUnit().equals(bigGiftDtl.getShipUnit())) {
                fragment.setNumBigGift(NumberFormatUtils.formatToDecimal(bigGiftDtl.getShipQty()));
            } else if (StringUtils.isNotEmpty(bigGiftDtl.getMidUnit()) && bigGiftDtl.getMidUnit().equals(bigGiftDtl.getShipUnit())) {
                fragment.setNumCenterGift(NumberFormatUtils.formatToDecimal(bigGiftDtl.getShipQty()));
            }else if (StringUtils.isNotEmpty(bigGiftDtl.getUnit()) && bigGiftDtl.getUnit().equals(bigGiftDtl.getShipUnit())){
                fragment.setNumSmallGift(NumberFormatUtils.formatToDecimal(bigGiftDtl.getShipQty()));
            }
        } else {
            fragment.setNumBigGift("0");
        }

        if (null!=centerGiftDtl) {
            if (StringUtils.isNotEmpty(centerGiftDtl.getLuUnit()) && centerGiftDtl.getLuUnit().equals(centerGiftDtl.getShipUnit())) {
                fragment.setNumBigGift(NumberFormatUtils.formatToDecimal(centerGiftDtl.getShipQty()));
            } else if (StringUtils.isNotEmpty(centerGiftDtl.getMidUnit()) && centerGiftDtl.getMidUnit().equals(centerGiftDtl.getShipUnit())) {
                fragment.setNumCenterGift(NumberFormatUtils.formatToDecimal(centerGiftDtl.getShipQty()));
            }else if (StringUtils.isNotEmpty(centerGiftDtl.getUnit()) && centerGiftDtl.getUnit().equals(centerGiftDtl.getShipUnit())){
                fragment.setNumSmallGift(NumberFormatUtils.formatToDecimal(centerGiftDtl.getShipQty()));
            }
        } else {
            fragment.setNumCenterGift("0");
        }

        if (null!=smallGiftDtl) {
            if (StringUtils.isNotEmpty(smallGiftDtl.getLuUnit()) && smallGiftDtl.getLuUnit().equals(smallGiftDtl.getShipUnit())) {
                fragment.setNumBigGift(NumberFormatUtils.formatToDecimal(smallGiftDtl.getShipQty()));
            } else if (StringUtils.isNotEmpty(smallGiftDtl.getMidUnit()) && smallGiftDtl.getMidUnit().equals(smallGiftDtl.getShipUnit())) {
                fragment.setNumCenterGift(NumberFormatUtils.formatToDecimal(smallGiftDtl.getShipQty()));
            }else if (StringUtils.isNotEmpty(smallGiftDtl.getUnit()) && smallGiftDtl.getUnit().equals(smallGiftDtl.getShipUnit())){
                fragment.setNumSmallGift(NumberFormatUtils.formatToDecimal(smallGiftDtl.getShipQty()));
            }
        } else {
            fragment.setNumSmallGift("0");
        }
        fragment.setCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * 库存盘点
     */
    public void showCheckStockKeyboard(GoodsStockVo goodsStockVo, BigDecimal bigQty, BigDecimal centerQty, BigDecimal smallQty, CheckStockKeyboardFragment.Callback callback) {
        // Stock-check keyboard. The three quantities are supplied directly rather than read from
        // details, and no "0" fallback is applied, unlike the detail-based methods.
        CheckStockKeyboardFragment fragment = (CheckStockKeyboardFragment) getFragment(CheckStockKeyboardFragment.class);
        fragment.setGoodsStockVo(goodsStockVo);
        fragment.setNumBig(NumberFormatUtils.formatToDecimal(bigQty));
        fragment.setNumCenter(NumberFormatUtils.formatToDecimal(centerQty));
        fragment.setNumSmall(NumberFormatUtils.formatToDecimal(smallQty));
        fragment.setCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * 欠单收款
     */
    public void showOweOrderReceiveKeyboard(Integer Bills, BigDecimal ThisReceiptMoney, OweOrderReceiveKeyboardFragment.Callback callback) {
        OweOrderReceiveKeyboardFragment fragment = (OweOrderReceiveKeyboardFragment) getFragment(OweOrderReceiveKeyboardFragment.class);
        // The bill count is an Integer but goes through the same decimal formatter as the money
        // amount, and both reach the fragment as text.
        fragment.setBills(NumberFormatUtils.formatToDecimal(Bills));
        fragment.setThisReceiptMoney(NumberFormatUtils.formatToDecimal(ThisReceiptMoney));
        fragment.setCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * Overrides the base hide so the keyboard leaves with the down-sliding hide animation. The
     * animated argument is not read.
     */
    @Override
    public void hide(boolean animated) {
        super.hide(R.anim.down_sliding_hide_obj);
    }

    /**
     * 数量键盘（含赠品数量）
     *
     * @param qty     数量
     * @param giftQty 赠品数量
     */
    public void showPresent(boolean isCarSale, BigDecimal qty, BigDecimal giftQty, String saleUnit, String goodsId, String orderId, String mDelComId, NumberKeyboardPresentFragment.Callback callback) {
        // Present counterpart of the single-unit gift keyboard. It uses the same quantity and gift
        // text setup, without billing type or return-reason settings.
        NumberKeyboardPresentFragment fragment = (NumberKeyboardPresentFragment) getFragment(NumberKeyboardPresentFragment.class);
        fragment.setIsCarSale(isCarSale);
        fragment.setGoodsId(goodsId);
        fragment.setdDeliveryWarehouse(mDelComId);
        fragment.setText(ObjectUtils.toString(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty)));
        fragment.setGiftText(ObjectUtils.toString(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftQty)));
        fragment.setSaleUnit(saleUnit);
        fragment.setCallback(callback);
        fragment.setmOrderId(orderId);
        show(fragment, R.anim.down_sliding_show_obj);
    }


    /**
     * 双单位（含赠品）
     *
     * @param isCarSale 是否车销
     * @param orderId   单据id
     * @param mDelComId 配送仓库
     * @param luQty     1大单位等于多少小单位
     * @param bigDtl    大单位
     */
    public void showDoubleKeyboardPresent(boolean isCarSale, String goodsId, String orderId, String mDelComId, BigDecimal luQty, OrderDtlVo bigDtl, OrderDtlVo smallDtl, OrderDtlVo bigGiftDtl, OrderDtlVo smallGiftDtl, DoubleKeyboardPresentFragment.Callback callback) {
        // Two-unit present keyboard. Each of the four order details fills its own field from its
        // sale quantity, and a null detail gives "0". No billing type or return reason is
        // involved.
        DoubleKeyboardPresentFragment fragment = (DoubleKeyboardPresentFragment) getFragment(DoubleKeyboardPresentFragment.class);
        fragment.setIsCarSale(isCarSale);
        fragment.setGoodsId(goodsId);
        fragment.setDeliveryWarehouse(mDelComId);
        fragment.setLuQty(luQty);

        fragment.setOrderDtlBig(bigDtl);
        fragment.setOrderDtlSmall(smallDtl);
        fragment.setOrderDtlBigGift(bigGiftDtl);
        fragment.setOrderDtlSmallGift(smallGiftDtl);
        fragment.setmOrderId(orderId);

        if (null!=bigDtl) {
            fragment.setNumBig(NumberFormatUtils.formatToDecimal(bigDtl.getSaleQty()));
        } else {
            fragment.setNumBig("0");
        }
        if (null!=smallDtl) {
            fragment.setNumSmall(NumberFormatUtils.formatToDecimal(smallDtl.getSaleQty()));
        } else {
            fragment.setNumSmall("0");
        }

        // Gift fields here also take the gift details' sale quantities, not a separate gift
        // amount.
        if (null!=bigGiftDtl) {
            fragment.setNumBigGift(NumberFormatUtils.formatToDecimal(bigGiftDtl.getSaleQty()));
        } else {
            fragment.setNumBigGift("0");
        }
        if (null!=smallGiftDtl) {
            fragment.setNumSmallGift(NumberFormatUtils.formatToDecimal(smallGiftDtl.getSaleQty()));
        } else {
            fragment.setNumSmallGift("0");
        }

        fragment.setCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }

    /**
     * 三单位（含赠品）
     *
     * @param isCarSale 是否车销
     * @param orderId 单据id
     * @param mDelComId 配送仓库
     * @param luQty 1大单位等于多少小单位
     * @param bigDtl 大单位
     */
    public void showThreeKeyboardPresent(boolean isCarSale, String goodsId, String orderId, String mDelComId, BigDecimal luQty, BigDecimal midQty,
                                         OrderDtlVo bigDtl, OrderDtlVo centerDtl, OrderDtlVo smallDtl,
                                         OrderDtlVo bigGiftDtl, OrderDtlVo centerGiftDtl, OrderDtlVo smallGiftDtl, ThreeKeyboardPresentFragment.Callback callback) {
        // Three-unit present keyboard, the six-detail counterpart of the two-unit present method,
        // with midQty stored next to luQty.
        ThreeKeyboardPresentFragment fragment = (ThreeKeyboardPresentFragment) getFragment(ThreeKeyboardPresentFragment.class);
        fragment.setIsCarSale(isCarSale);
        fragment.setGoodsId(goodsId);
        fragment.setDeliveryWarehouse(mDelComId);
        fragment.setLuQty(luQty);
        fragment.setMidQty(midQty);

        fragment.setOrderDtlBig(bigDtl);
        fragment.setOrderDtlCenter(centerDtl);
        fragment.setOrderDtlSmall(smallDtl);
        fragment.setOrderDtlBigGift(bigGiftDtl);
        fragment.setOrderDtlCenterGift(centerGiftDtl);
        fragment.setOrderDtlSmallGift(smallGiftDtl);
        fragment.setmOrderId(orderId);

        // Each of the six fields is filled on its own, so a null detail zeroes only its own field.
        if (null!=bigDtl) {
            fragment.setNumBig(NumberFormatUtils.formatToDecimal(bigDtl.getSaleQty()));
        } else {
            fragment.setNumBig("0");
        }
        if (null!=centerDtl) {
            fragment.setNumCenter(NumberFormatUtils.formatToDecimal(centerDtl.getSaleQty()));
        } else {
            fragment.setNumCenter("0");
        }
        if (null!=smallDtl) {
            fragment.setNumSmall(NumberFormatUtils.formatToDecimal(smallDtl.getSaleQty()));
        } else {
            fragment.setNumSmall("0");
        }

        if (null!=bigGiftDtl) {
            fragment.setNumBigGift(NumberFormatUtils.formatToDecimal(bigGiftDtl.getSaleQty()));
        } else {
            fragment.setNumBigGift("0");
        }
        if (null!=centerGiftDtl) {
            fragment.setNumCenterGift(NumberFormatUtils.formatToDecimal(centerGiftDtl.getSaleQty()));
        } else {
            fragment.setNumCenterGift("0");
        }
        if (null!=smallGiftDtl) {
            fragment.setNumSmallGift(NumberFormatUtils.formatToDecimal(smallGiftDtl.getSaleQty()));
        } else {
            fragment.setNumSmallGift("0");
        }

        // As in the other methods, the callback is attached last, just before the fragment is
        // shown.
        fragment.setCallback(callback);
        show(fragment, R.anim.down_sliding_show_obj);
    }
}
