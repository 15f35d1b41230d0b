/*
 * Opens cart screens in the host activity. One is a sales cart, configured from customer,
 * truck-sale, return and negative-stock settings fixed when the manager is built, plus billing
 * data passed on each call. The other is a stock-move cart for warehouse transfers. Each show gets
 * its fragment through getFragment, sets the inputs and callback, shows it and keeps it in a field
 * so that hide and refreshView can reach it later.
 */
package ue.ykx.util;

import android.app.Activity;

import java.util.List;

import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.ShoppingCartFragmentForOld;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.other.move.MoveOrder;
import ue.ykx.other.move.MoveShoppingCartFragment;

/**
 * 购物车管理器
 */
public class ShoppingCartManager extends BaseFragmentManager {
    private ShoppingCartFragmentForOld oldCartFragment;
    private MoveShoppingCartFragment moveCartFragment;
    /**
     * The activity-only constructor leaves this false, customerId null, both negative-inventory
     * flags false and orderGoodsQtys null.
     */
    private boolean billingReturn = false;
    private String customerId;
    private boolean trucSale;
    private boolean allowNegativeInventory;
    private boolean allowSaleNegativeInventory;
    /**
     * When this is not null it needs at least two entries. Entries 0 and 1 are passed to the cart,
     * and any further entries are ignored.
     */
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;

    public ShoppingCartManager(Activity activity) {
        super(activity);
    }

    /**
     * Allows negative inventory in both flags and supplies no order goods quantities.
     */
    public ShoppingCartManager(Activity activity, String customerId, boolean trucSale, boolean billingReturn) {
        this(activity, customerId, trucSale, billingReturn, true, true, null);
    }
    public ShoppingCartManager(Activity activity, String customerId, boolean trucSale, boolean billingReturn,
                               boolean allowNegativeInventory, boolean allowSaleNegativeInventory, OrderUtils.OrderGoodsQty[] orderGoodsQtys) {
        super(activity);
        this.customerId = customerId;
        this.trucSale = trucSale;
        this.billingReturn = billingReturn;
        this.allowNegativeInventory = allowNegativeInventory;
        this.allowSaleNegativeInventory = allowSaleNegativeInventory;
        this.orderGoodsQtys = orderGoodsQtys;
    }

    public void show(List<Billing> billings, List<GoodsVo> goodsVos,
            Order.Type orderType, Order.Status orderStatus, int type, ShoppingCartFragmentForOld.Callback callback) {
        // Delegates to the full form with records and the warehouse id set to null.
        show(billings, null, goodsVos, orderType, orderStatus, type, null, callback);
    }

    public void show(List<Billing> billings, List<Record> records, List<GoodsVo> goodsVos,
                     Order.Type orderType, Order.Status orderStatus, int type, String warehouseId, ShoppingCartFragmentForOld.Callback callback) {
        oldCartFragment = getFragment(ShoppingCartFragmentForOld.class);
        oldCartFragment.setCallback(callback);
        oldCartFragment.setCustomerId(customerId);
        oldCartFragment.setTrucSale(trucSale);
        oldCartFragment.setOrderType(orderType);
        oldCartFragment.setOrderStatus(orderStatus);
        oldCartFragment.setBillingReturn(billingReturn);
        oldCartFragment.setType(type);
        oldCartFragment.setDeliveryWarehouse(warehouseId);
        oldCartFragment.setAllowNegativeInventory(allowNegativeInventory);
        oldCartFragment.setAllowSaleNegativeInventory(allowSaleNegativeInventory);
        // Without the array, neither quantity setter is called.
        if (orderGoodsQtys != null) {
            oldCartFragment.setOrderGoodsQty1(orderGoodsQtys[0]);
            oldCartFragment.setOrderGoodsQty2(orderGoodsQtys[1]);
        }
        oldCartFragment.setBillings(billings);
        oldCartFragment.setRecords(records);
        oldCartFragment.setGoodsVos(goodsVos);
        show(oldCartFragment);
    }

    /**
     * Runs the same setters in the same order as the eight-argument show, and stores the fragment
     * in the same field.
     */
    public void showForOld(List<Billing> billings, List<Record> records, List<GoodsVo> goodsVos,
                           Order.Type orderType, Order.Status orderStatus, int type, String warehouseId, ShoppingCartFragmentForOld.Callback callback) {
        oldCartFragment = getFragment(ShoppingCartFragmentForOld.class);
        oldCartFragment.setCallback(callback);
        oldCartFragment.setCustomerId(customerId);
        oldCartFragment.setTrucSale(trucSale);
        oldCartFragment.setOrderType(orderType);
        oldCartFragment.setOrderStatus(orderStatus);
        oldCartFragment.setBillingReturn(billingReturn);
        oldCartFragment.setType(type);
        oldCartFragment.setDeliveryWarehouse(warehouseId);
        oldCartFragment.setAllowNegativeInventory(allowNegativeInventory);
        oldCartFragment.setAllowSaleNegativeInventory(allowSaleNegativeInventory);
        if (orderGoodsQtys != null) {
            oldCartFragment.setOrderGoodsQty1(orderGoodsQtys[0]);
            oldCartFragment.setOrderGoodsQty2(orderGoodsQtys[1]);
        }
        oldCartFragment.setBillings(billings);
        oldCartFragment.setRecords(records);
        oldCartFragment.setGoodsVos(goodsVos);
        show(oldCartFragment);
    }

    public void show(BaseActivity activity, List<MoveOrder> moveOrders,
                     String warehouseOut, String warehouseIn, MoveShoppingCartFragment.MoveCallback callback) {
        // The move cart also receives the BaseActivity passed in here. The fragment is kept in
        // moveCartFragment so hide can reach it.
        moveCartFragment = getFragment(MoveShoppingCartFragment.class);
        moveCartFragment.setCallback(callback);
        moveCartFragment.setMoveOrders(moveOrders);
        moveCartFragment.setWarehouseOut(warehouseOut);
        moveCartFragment.setWarehouseIn(warehouseIn);
        moveCartFragment.setActivity(activity);
        show(moveCartFragment);
    }

    /**
     * After the base hide, finishing cancels the sales cart if this manager ever showed one. The
     * move cart is cancelled only when no sales cart was shown, because both fields keep their
     * value once set.
     */
    @Override
    public void hide(boolean finishActivity) {
        super.hide(finishActivity);
        if (finishActivity) {
            if(oldCartFragment != null){
                oldCartFragment.cancel();
            } else if (moveCartFragment != null) {
                moveCartFragment.cancel();
            }
        }
    }

	/**
	 * 刷新购物车外观
	 */
	public void refreshView() {
		// show must have run at least once, because oldCartFragment is used without a null check.
		// A fragment that is not visible is left as it is.
		if (oldCartFragment.isVisible()) {
			oldCartFragment.refreshView();
		}
	}
}
