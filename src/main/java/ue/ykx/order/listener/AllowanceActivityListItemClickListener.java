/*
 * Handles taps on the allowance goods list by opening a number keyboard for the tapped goods and
 * turning what is entered into order detail lines on that goods' Billing. The keyboard has three
 * entry rows for three-unit sale mode, two for bulk sale mode, and one for every other mode. Each
 * keyboard callback checks that a nonzero quantity has a nonzero price, fills the detail lines,
 * and adds the Billing to or removes it from the billings list. It then notifies the host screen
 * through Callback so it can recompute totals and refresh its views. The billings list is given by
 * the host through setList and is changed in place.
 */
package ue.ykx.order.listener;

import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.order.AllowanceActivity;
import ue.ykx.order.adapter.AllowanceActivityListAdapter;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DetailsKeyboardFragment;
import ue.ykx.view.DoubleDetailsKeyboardFragment;
import ue.ykx.view.ThreeDetailsKeyboardFragment;

/**
 * Tap listener for the allowance list, built with the screen, its list adapter, the keyboard
 * manager and the host callback.
 */
@NBSInstrumented
public class AllowanceActivityListItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Used only to resolve string resources for the toast messages.
     */
    private AllowanceActivity activity;

    /**
     * Maps a tapped position to its GoodsVo.
     */
    private AllowanceActivityListAdapter adapter;

    private NumberKeyboardManager keyboardManager;

    /**
     * Receives every change made here; the host applies removals and redraws.
     */
    private Callback callback;

    //当前列表
    private List<Billing> billings = new ArrayList<>();

    private boolean showingShoppingCart = false;

    public AllowanceActivityListItemClickListener(AllowanceActivity activity,
                                                  AllowanceActivityListAdapter adapter,
                                                  NumberKeyboardManager keyboardManager,
                                                  Callback callback) {
        this.activity = activity;
        this.adapter = adapter;
        this.keyboardManager = keyboardManager;
        this.callback = callback;
    }

    /**
     * A null list is ignored, so the previous list stays in use. The reference is kept, not
     * copied, so later adds and removes here change the caller's list as well.
     */
    public void setList(List<Billing> list) {
        if (list != null) {
            this.billings = list;
        }
    }

    /**
     * Stored by this setter only; nothing in this listener reads it.
     */
    public void setIsShowingShoppingCart(boolean showingShoppingCart) {
        this.showingShoppingCart = showingShoppingCart;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Enter and exit wrap only the work of showing the keyboard; the entry callbacks run
        // later, outside this pair.
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Each tap first calls cancalEdit(true) on the host, before any goods is looked up.
        callback.cancalEdit(true);
        final GoodsVo goodsVo = adapter.getItem(position);
        // Returns the Billing already in the list for this goods id, or a new empty one. A new
        // Billing joins the list only after the keyboard accepts data for it.
        final Billing billing = getBilling(goodsVo.getId());

        OrderDtlVo orderDtlSmall;
        // An existing detail line is reused so the keyboard shows what was entered before. A new
        // one is built from the goods with its sale price reset to zero, so a price has to be
        // typed in.
        if (billing.getOrderDtlSmall() != null) {
            orderDtlSmall = billing.getOrderDtlSmall();
        } else {
            orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
            orderDtlSmall.setSalePrice(BigDecimal.ZERO);
        }

        // The callbacks below capture these final copies and write into them.
        final OrderDtlVo oDSmall = orderDtlSmall;

        OrderDtlVo orderDtlBig;
        if (billing.getOrderDtlBig() != null) {
            orderDtlBig = billing.getOrderDtlBig();
        } else {
            orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
            orderDtlBig.setSalePrice(BigDecimal.ZERO);
        }

        final OrderDtlVo oDBig = orderDtlBig;

        // Sale mode picks the keyboard: threeUnitSales opens three rows, bulkSales opens two, and
        // every other mode, including a null mode, opens one.
        if (goodsVo != null && goodsVo.getSaleMode() != null &&
                goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            OrderDtlVo orderDtlCenter;
            if (billing.getOrderDtlCenter() != null) {
                orderDtlCenter = billing.getOrderDtlCenter();
            } else {
                orderDtlCenter = OrderUtils.getOrderDtlCenter(goodsVo);
                orderDtlCenter.setSalePrice(BigDecimal.ZERO);
            }

            final OrderDtlVo oDCenter = orderDtlCenter;

            keyboardManager.showThreeDetailsKeyboard(orderDtlBig, orderDtlCenter, orderDtlSmall, new ThreeDetailsKeyboardFragment.Callback() {

                @Override
                public boolean callback(String bi, String big_price, String ce, String ce_price, String small, String small_price) {


                    // Each unit is checked the same way: a nonzero quantity with a zero or empty
                    // price shows a toast and returns false before the billing is touched.
                    // Example: bi "2" with big_price "0" is rejected.
                    if (NumberUtils.isNotZero(bi) && !NumberUtils.isNotZero(big_price)) {
                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_allowance_lu_price_zero1));
                        return false;
                    }

                    if (NumberUtils.isNotZero(ce) && !NumberUtils.isNotZero(ce_price)) {
                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_allowance_center_price_zero1));
                        return false;
                    }


                    if (NumberUtils.isNotZero(small) && !NumberUtils.isNotZero(small_price)) {
                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_allowance_price_zero1));
                        return false;
                    }

                    // An empty quantity leaves that unit's line as it was, a zero quantity removes
                    // the line, and any other value fills it and puts it on the billing.
                    if (StringUtils.isNotEmpty(bi)) {
                        if (NumberUtils.isNotZero(bi)) {
                            fillOrderDtl(oDBig, bi, big_price);
                            billing.setOrderDtlBig(oDBig);
                        } else {
                            billing.removeOrderDtlBig();
                        }
                    }

                    if (StringUtils.isNotEmpty(ce)) {
                        if (NumberUtils.isNotZero(ce)) {
                            fillOrderDtl(oDCenter, ce, ce_price);
                            billing.setOrderDtlCenter(oDCenter);
                        } else {
                            billing.removeOrderDtlCenter();
                        }
                    }
                    if (StringUtils.isNotEmpty(small)) {
                        if (Double.parseDouble(small) != 0) {
                            fillOrderDtl(oDSmall, small, small_price);
                            billing.setOrderDtlSmall(oDSmall);
                        } else {
                            billing.removeOrderDtlSmall();
                        }
                    }

                    // List membership follows haveData(): a Billing with no lines left is dropped,
                    // and the contains check stops the same Billing being added twice.
                    if (billing.haveData()) {
                        if (!billings.contains(billing)) {
                            billings.add(billing);
                        }
                    } else {
                        if (billings.contains(billing)) {
                            billings.remove(billing);
                        }
                    }

                    // Totals are recomputed before the host gets the updated list and the tapped
                    // goods.
                    callback.mCalculateTotal();
                    callback.refreshBillings(billings);
                    callback.listAdapteNnotifyDataSetChanged(billings);
                    callback.returnGoodsVo(goodsVo);
                    return true;
                }
            });
        } else if (goodsVo != null && goodsVo.getSaleMode() != null &&
                goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {

            // Same steps as the three-unit branch, without the center unit.
            keyboardManager.showDoubleDetailsKeyboard(orderDtlBig, orderDtlSmall, new DoubleDetailsKeyboardFragment.Callback() {
                @Override
                public boolean callback(String big_qty, String big_price, String small_qty, String small_price) {

                    if (NumberUtils.isNotZero(big_qty) && !NumberUtils.isNotZero(big_price)) {
                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_allowance_lu_price_zero1));
                        return false;
                    }


                    if (NumberUtils.isNotZero(small_qty) && !NumberUtils.isNotZero(small_price)) {
                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_allowance_price_zero1));
                        return false;
                    }

                    if (StringUtils.isNotEmpty(big_qty)) {
                        if (NumberUtils.isNotZero(big_qty)) {
                            fillOrderDtl(oDBig, big_qty, big_price);
                            billing.setOrderDtlBig(oDBig);
                        } else {
                            billing.removeOrderDtlBig();
                        }
                    }
                    if (StringUtils.isNotEmpty(small_qty)) {
                        if (Double.parseDouble(small_qty) != 0) {
                            fillOrderDtl(oDSmall, small_qty, small_price);
                            billing.setOrderDtlSmall(oDSmall);
                        } else {
                            billing.removeOrderDtlSmall();
                        }
                    }


                    if (billing.haveData()) {
                        if (!billings.contains(billing)) {
                            billings.add(billing);
                        }
                    } else {
                        if (billings.contains(billing)) {
                            billings.remove(billing);
                        }
                    }

                    callback.mCalculateTotal();
                    callback.refreshBillings(billings);
                    callback.listAdapteNnotifyDataSetChanged(billings);
                    callback.returnGoodsVo(goodsVo);
                    return true;

                }
            });
        } else {
            // With a single row, entireSales edits the big-unit line and every other mode edits
            // the small-unit line.
            OrderDtlVo orderDtlVo = null;
            if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                orderDtlVo = orderDtlBig;
            } else {
                orderDtlVo = orderDtlSmall;
            }

            if (orderDtlVo != null) {
                if (StringUtils.isNotEmpty(orderDtlVo.getPackagePromotion())) {
                    // This replaces the zero price set above, so promotion package goods start
                    // with their luPrice filled in.
                    orderDtlVo.setSalePrice(orderDtlVo.getLuPrice());//促销套餐商品以 luPrice 作为单价
                }
            }

            keyboardManager.showDetailsKeyboard(orderDtlVo, new DetailsKeyboardFragment.Callback() {
                @Override
                public boolean callback(final String qty, String price) {
                    if (NumberUtils.isNotZero(qty) && !NumberUtils.isNotZero(price)) {
                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_goods_allowance_price_zero));
                        return false;
                    }
                    // An empty quantity changes nothing, sends no notification and still returns
                    // true.
                    if (StringUtils.isNotEmpty(qty)) {
                        if (Double.parseDouble(qty) != 0) {
                            // The same mode test as above picks which line gets the entered
                            // values.
                            if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                fillOrderDtl(oDBig, qty, price);
                                billing.setOrderDtlBig(oDBig);
                            } else {
                                fillOrderDtl(oDSmall, qty, price);
                                billing.setOrderDtlSmall(oDSmall);
                            }

                            // This branch has no haveData check. A nonzero quantity always keeps
                            // the Billing in the list, so mCalculateTotal runs here and again
                            // below.
                            if (!billings.contains(billing)) {
                                billings.add(billing);
                            }
                            callback.mCalculateTotal();
                        } else {
                            if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                // A zero quantity is not removed locally; the host removes the
                                // billing through mRemoveBilling, using the detail's goods value
                                // as the id.
                                callback.mRemoveBilling(oDBig.getGoods());
                            } else {
                                callback.mRemoveBilling(oDSmall.getGoods());
                            }


                        }

                        callback.mCalculateTotal();
                        callback.refreshBillings(billings);
                        callback.listAdapteNnotifyDataSetChanged(billings);
                        callback.returnGoodsVo(goodsVo);
                    }
                    return true;

                }
            });
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Never returns null, so the callers can use the result directly.
     */
    private Billing getBilling(String goodsId) {
        Billing billing = findBilling(goodsId);
        return billing == null ? new Billing() : billing;
    }

    /**
     * Linear search that returns the first Billing with a matching goods id. StringUtils.equals
     * also treats two null ids as a match.
     */
    private Billing findBilling(String goodsId) {
        for (Billing billing : billings) {
            if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
                return billing;
            }
        }
        return null;
    }

    /**
     * Parses the typed quantity and price, sets the discount rate to 100 and sets money to price
     * times quantity. Example: qty "3" and price "2.5" give money 7.5; the discount rate is not
     * used in this product.
     */
    private void fillOrderDtl(OrderDtlVo orderDtl, String qtyStr, String priceStr) {
        orderDtl.setSaleQty(NumberUtils.toBigDecimal(qtyStr));
        orderDtl.setSalePrice(NumberUtils.toBigDecimal(priceStr));
        orderDtl.setDiscountRate(new BigDecimal(100));
        orderDtl.setMoney(NumberUtils.multiply(orderDtl.getSalePrice(), orderDtl.getSaleQty()));
    }


    /**
     * Resolves text through the activity, because this listener is not a Context.
     */
    private String getString(int resId) {
        return activity.getString(resId);
    }

    /**
     * 定义<code>Callback</code>接口，由使用该监听器的界面实现
     */
    public interface Callback {

        /**
         * Called with the goods value of the edited line when a single-unit quantity is set to
         * zero.
         */
        void mRemoveBilling(String goodsId);

        /**
         * Called with true at the start of every tap.
         */
        void cancalEdit(boolean isEnable);

        /**
         * Receives the same billings list object this listener changes.
         */
        void refreshBillings(List<Billing> billings);

        /**
         * Asks the host to recompute totals after an accepted entry.
         */
        void mCalculateTotal();

        /**
         * Receives the updated list after each accepted entry so the list view can be redrawn.
         */
        void listAdapteNnotifyDataSetChanged(List<Billing> billings);

        /**
         * Receives the goods whose entry was just accepted.
         */
        void returnGoodsVo(GoodsVo goodsVo);

    }

}
