/*
 * Handles taps on shopping-cart rows when entering allowances. It looks up the tapped Billing's
 * goods and reuses the Billing's big, center and small order details, or builds new ones from the
 * goods with sale price zero. It then opens a one-, two- or three-unit number keyboard chosen by
 * the goods' sale mode. The keyboard callback rejects any unit with a non-zero quantity and a zero
 * price, writes quantity, price and money into the details, and adds or removes the Billing in the
 * shared list. It then has the host Callback recompute totals and refresh the list and status bar.
 * setBillings and setGoodsVos must be called before taps arrive.
 */
package ue.ykx.order.listener;

import android.content.Context;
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
import ue.ykx.order.dao.Billing;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DetailsKeyboardFragment;
import ue.ykx.view.DoubleDetailsKeyboardFragment;
import ue.ykx.view.ThreeDetailsKeyboardFragment;

@NBSInstrumented
public class ShoppingCartListOnItemClickListenerForAllowance implements AdapterView.OnItemClickListener {

	/**
	 * Searched linearly by findGoods; stays empty until setGoodsVos is called.
	 */
	private List<GoodsVo> goodsVos = new ArrayList<>();
	/**
	 * Indexed by the tapped row position and mutated in place by the keyboard callbacks; the same
	 * list instance is passed back to the host through refreshBillings and
	 * listAdapteNnotifyDataSetChanged.
	 */
	private List<Billing> billings = new ArrayList<>();
	private int type;

    private Context context;
	private NumberKeyboardManager keyboardManager;

	/**
	 * The callback stored here is the field declared at the bottom of the class; every tap calls
	 * it.
	 */
	public ShoppingCartListOnItemClickListenerForAllowance(Context context, NumberKeyboardManager keyboardManager, int type, Callback callback) {
		this.context = context;
		this.keyboardManager = keyboardManager;
		this.type = type;
		this.callback = callback;
	}

	public void setBillings(List<Billing> billings) {
		this.billings = billings;
	}

	public void setGoodsVos(List<GoodsVo> goodsVos){
		this.goodsVos = goodsVos;
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);

        // position must be a valid index into billings, otherwise get throws
        // IndexOutOfBoundsException.
        final Billing billing = billings.get(position);

        if (billing.haveData()) {
            // May be null when the goods id is not in goodsVos. The keyboard callbacks then reject
            // input without a goods name in the message.
            final GoodsVo goods = findGoods(billing.getGoodsId());

            OrderDtlVo orderDtlSmall;
            // An existing detail is reused so the keyboard opens with the values entered earlier;
            // a detail built from the goods starts at price zero.
            if (billing.getOrderDtlSmall() != null) {
                orderDtlSmall = billing.getOrderDtlSmall();
            } else {
                orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
                orderDtlSmall.setSalePrice(BigDecimal.ZERO);
            }
			OrderDtlVo orderDtlBig;
			if (billing.getOrderDtlBig() != null) {
				orderDtlBig = billing.getOrderDtlBig();
			} else {
				orderDtlBig = OrderUtils.getOrderDtlBig(goods);
				orderDtlBig.setSalePrice(BigDecimal.ZERO);
			}
			// Final copies so the anonymous keyboard callbacks below can capture the chosen
			// details.
			final OrderDtlVo bigDtl = orderDtlBig;
			final OrderDtlVo smallDtl = orderDtlSmall;

			// In three-unit mode the keyboard's total fields map to the big detail, its large
			// fields to the center detail and its small fields to the small detail.
			if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
				// 三单位销售，使用三单位销售
				OrderDtlVo orderDtlCenter;
				if (billing.getOrderDtlCenter() != null) {
					orderDtlCenter = billing.getOrderDtlCenter();
				} else {
					orderDtlCenter = OrderUtils.getOrderDtlCenter(goods);
					orderDtlCenter.setSalePrice(BigDecimal.ZERO);
				}
				final OrderDtlVo centerDtl = orderDtlCenter;

				keyboardManager.showThreeDetailsKeyboard(bigDtl, centerDtl, smallDtl,
                    new ThreeDetailsKeyboardFragment.Callback() {

                        @Override
                        public boolean callback(String totalQty, String totalPrice, String largeQty, String largePrice, String smallQty, String smallPrice) {
                            // 任一单位填了数量，则价格必填
							if ((NumberUtils.isNotZero(totalQty) && (!NumberUtils.isNotZero(totalPrice)))) {
								ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_allowance_lu_price_zero1));
								return false;
							}
							if ((NumberUtils.isNotZero(largeQty) && (!NumberUtils.isNotZero(largePrice)))) {
								ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_allowance_center_price_zero1));
								return false;
							}
							if ((NumberUtils.isNotZero(smallQty) && (!NumberUtils.isNotZero(smallPrice)))) {
								ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_allowance_price_zero1));
								return false;
							}

                            // An empty string leaves that unit untouched, a zero quantity drops
                            // the detail from the billing, and any other value fills it; e.g.
                            // totalQty "2" with totalPrice "3.5" gives big saleQty 2, price 3.5,
                            // money 7.
                            if (StringUtils.isNotEmpty(totalQty)) {
                                if (NumberUtils.isNotZero(totalQty)) {
                                    fillOrderDtl(bigDtl, totalQty, totalPrice);
                                    billing.setOrderDtlBig(bigDtl);
                                } else {
                                    billing.removeOrderDtlBig();
                                }
                            }

                            if (StringUtils.isNotEmpty(largeQty)) {
                                if (NumberUtils.isNotZero(largeQty)) {
                                    fillOrderDtl(centerDtl, largeQty, largePrice);
                                    billing.setOrderDtlCenter(centerDtl);
                                } else {
                                    billing.removeOrderDtlCenter();
                                }
                            }

                            if (StringUtils.isNotEmpty(smallQty)) {
                                // The small unit is tested with Double.parseDouble rather than
                                // NumberUtils, so a non-numeric string would throw
                                // NumberFormatException here.
                                if ((Double.parseDouble(smallQty) != 0)) {
                                    fillOrderDtl(smallDtl, smallQty, smallPrice);
                                    billing.setOrderDtlSmall(smallDtl);
                                } else {
                                    billing.removeOrderDtlSmall();
                                }
                            }

                            // After the edits the billing stays in the list only while it still
                            // holds some detail; contains and remove depend on Billing's equals.
                            if (billing.haveData()) {
                                if (!billings.contains(billing))
                                    billings.add(billing);
                            } else {
                                if (billings.contains(billing))
                                    billings.remove(billing);
                            }

                            // Totals are recomputed before the list and adapter are refreshed, and
                            // the status bar is refreshed last.
                            callback.mCalculateTotal();
                            callback.refreshBillings(billings);
                            callback.listAdapteNnotifyDataSetChanged(billings);
                            callback.mRefreshStatusBar();
                            return true;
                        }

                    });
			} else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
				// 零整销售，使用双单位销售
                keyboardManager.showDoubleDetailsKeyboard(bigDtl, smallDtl,
                        new DoubleDetailsKeyboardFragment.Callback() {

                            @Override
                            public boolean callback(String largeQty, String largePrice, String smallQty, String smallPrice) {

								// Bulk mode maps the large fields to the big detail and the small
								// fields to the small detail, with the same validate-then-fill
								// rules as three-unit mode.
								if ((NumberUtils.isNotZero(largeQty) && (!NumberUtils.isNotZero(largePrice)))) {
									ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_allowance_lu_price_zero1));
									return false;
								}
								if ((NumberUtils.isNotZero(smallQty) && (!NumberUtils.isNotZero(smallPrice)))) {
									ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_allowance_price_zero1));
									return false;
								}
                                if (StringUtils.isNotEmpty(largeQty)) {
                                    if (NumberUtils.isNotZero(largeQty)) {
                                        fillOrderDtl(bigDtl, largeQty, largePrice);
                                        billing.setOrderDtlBig(bigDtl);
                                    } else {
                                        billing.removeOrderDtlBig();
                                    }
                                }
                                if (StringUtils.isNotEmpty(smallQty)) {
									if ((Double.parseDouble(smallQty) != 0)) {
										fillOrderDtl(smallDtl, smallQty, smallPrice);
										billing.setOrderDtlSmall(smallDtl);
									} else {
										billing.removeOrderDtlSmall();
									}
                                }

                                if (billing.haveData()) {
                                    if (!billings.contains(billing))
                                        billings.add(billing);
                                } else {
                                    if (billings.contains(billing))
                                        billings.remove(billing);
                                }

                                callback.mCalculateTotal();
                                callback.refreshBillings(billings);
                                callback.listAdapteNnotifyDataSetChanged(billings);
                                callback.mRefreshStatusBar();
                                return true;
                            }
                        });
            } else {
				// Entire-case sales edit the big detail; every other mode, including goods that
				// were not found, edits the small detail.
				OrderDtlVo dtl = (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) ? bigDtl : smallDtl;
				// 整件及其他销售方式，使用单单位销售
                keyboardManager.showDetailsKeyboard(dtl,
                        new DetailsKeyboardFragment.Callback() {

                            @Override
                            public boolean callback(String qty, String price) {
								// goods may be null on this path, so the name is read only through
								// a null check.
								if ((NumberUtils.isNotZero(qty) && (!NumberUtils.isNotZero(price)))) {
									ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods != null ? goods.getName() : null) + "”" + getString(R.string.dialog_goods_allowance_price_zero));
									return false;
								}
                                if (StringUtils.isNotEmpty(qty)) {
									// A zero quantity does not clear the detail here; instead the
									// host is asked to remove the billing through mRemoveBilling,
									// and totals are not recomputed in this branch.
									if ((Double.parseDouble(qty) != 0)) {
										// 区分，保存到大还是小
										if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
											fillOrderDtl(bigDtl, qty, price);
											billing.setOrderDtlBig(bigDtl);
										} else {
											fillOrderDtl(smallDtl, qty, price);
											billing.setOrderDtlSmall(smallDtl);
										}
										if (!billings.contains(billing))
											billings.add(billing);
										callback.mCalculateTotal();
									} else {
										if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
											callback.mRemoveBilling(bigDtl.getGoods());
										} else {
											callback.mRemoveBilling(smallDtl.getGoods());
										}
									}
                                    // These refreshes run only when qty is non-empty; an empty qty
                                    // returns true with no change.
                                    callback.refreshBillings(billings);
                                    callback.listAdapteNnotifyDataSetChanged(billings);
                                    callback.mRefreshStatusBar();
                                }
                                return true;
                            }
                        });
            }
        } else {
			// A billing with no data opens no keyboard.
			ToastUtils.showShort(R.string.loading_fail);
        }
        // Runs right after the keyboard is shown, so editing mode is cancelled before the user
        // confirms; the keyboard callbacks run later.
        callback.mCancelEdit();
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Resolves string resources through the constructor's context for the toast messages.
     */
    private String getString(int resId) {
        return context.getString(resId);
    }
    
    // 匹配货品
    private GoodsVo findGoods(String goodsId) {
		// Returns the first goods whose id equals goodsId, or null when the list is null or
		// nothing matches; StringUtils.equals also matches two null ids.
		if (goodsVos != null){
            for(GoodsVo goodsVo : goodsVos){
                if (StringUtils.equals(goodsVo.getId(), goodsId)) {
                    return goodsVo;
                }
            }
		}
        return null;
    }

    /**
     * Money is the parsed price times the parsed quantity, read back from the setters; e.g. qty
     * "4" and price "1.25" give money 5.
     */
    private void fillOrderDtl(OrderDtlVo orderDtl, String saleQty, String salePrice) {
        orderDtl.setSaleQty(NumberUtils.toBigDecimal(saleQty));
        orderDtl.setSalePrice(NumberUtils.toBigDecimal(salePrice));
        orderDtl.setMoney(NumberUtils.multiply(orderDtl.getSalePrice(), orderDtl.getSaleQty()));
    }

	/**
	 * Implemented by the host screen that owns the cart list and its totals.
	 */
	public interface Callback {
		// 刷新购物车
		void listAdapteNnotifyDataSetChanged(List<Billing> billings);

		/**
		 * Called only from the single-unit keyboard when the quantity is zero.
		 */
		void mRemoveBilling(String goodsId);

		// 计算合计
		void mCalculateTotal();

		// 刷新状态栏
		void  mRefreshStatusBar();

		// 取消编辑
		void mCancelEdit();

		/**
		 * Receives the same list instance this listener mutates.
		 */
		void refreshBillings(List<Billing> billings);
	}

	private Callback callback;
}
