package ue.ykx.order;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DetailsKeyboardFragment;
import ue.ykx.view.DoubleDetailsKeyboardFragment;
import ue.ykx.view.ThreeDetailsKeyboardFragment;

@NBSInstrumented
public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    private boolean hasPendingChange;
    private NumberKeyboardManager numberKeyboardManager;
    private boolean isEditable;
    private ShoppingCartAdapter shoppingCartAdapter;
    private ImageView clearImageView;
    private List<RoleAppPermission> rolePermissions;
    private List<Billing> billings;
    private int orderType;
    private boolean isAutoSelect;
    private EditStatusManager editStatusManager;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    private GoodsSelectType selectType = GoodsSelectType.all;
    private int businessType = 0;
    private boolean hasStockLimit = false;
    private boolean cartNotEmpty = false;
    private boolean isEnabled = true;
    private int closedState = 0;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            if (selectType == GoodsSelectType.promotion) {
            }
            if (cartNotEmpty) {
                // In cart mode an empty billing list ends the click early. The exit call must come
                // before this return to pair with onItemClickEnter.
                if (!CollectionUtils.isNotEmpty(billings)) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                List<GoodsVo> getGoods = shoppingCartAdapter.getGoods();
                final Billing billing = (Billing) shoppingCartAdapter.getItem(position);
                // The goods can be null when no match is found. The non-63 branch passes it on as
                // it is, and the unit-keyboard branches then fall through to the single-unit
                // keyboard.
                final GoodsVo goods = findGoodsById(getGoods, billing.getGoodsId());
                if (orderType != 63) {
                    if (goods != null && StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                        startCombinedPromotion(billing, goods);
                    } else {
                        startPlaceOrder(billing, null, goods);
                    }
                } else {
                    if (billing.haveData()) {
                        // When the billing has no stored small-unit detail, one is derived from
                        // its combined order detail. Big and center units below use the same
                        // fallback.
                        final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null
                                ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(billing.getOrderDtl());
                        if (goods != null && goods.getSaleMode() != null && Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())) {
                            //三单位
                            final OrderDtlVo orderDtlCenter = billing.getOrderDtlCenter() != null
                                    ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(billing.getOrderDtl());
                            final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null
                                    ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(billing.getOrderDtl());
                            numberKeyboardManager.showThreeDetailsKeyboard(orderDtlBig,
                                    orderDtlCenter, orderDtlSmall, new ThreeDetailsKeyboardFragment.Callback() {
                                        @Override
                                        public boolean callback(String bigQuantity, String bigPrice, String centerQuantity,
                                                                String centerPrice, String smallQuantity, String smallPrice) {
                                            // All three price checks run before any detail is
                                            // changed, so returning false leaves the billing
                                            // exactly as it was. Units are checked big, center,
                                            // small, and only the first failing unit gets a toast.
                                            if (NumberUtils.isNotZero(bigQuantity) && !NumberUtils.isNotZero(bigPrice)) {//大箱数量不能0但是金额为0
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_lu_price_zero1));
                                                return false;
                                            }
                                            if (NumberUtils.isNotZero(centerQuantity) && !NumberUtils.isNotZero(centerPrice)) {//中盒数量不能0但是金额为0
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_center_price_zero1));
                                                return false;
                                            }
                                            if (NumberUtils.isNotZero(smallQuantity) && !NumberUtils.isNotZero(smallPrice)) {//小盒数量不能0但是金额为0
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_price_zero1));
                                                return false;
                                            }

                                            // An empty quantity leaves that unit's detail as it
                                            // was, and a zero quantity removes it. Only a non-zero
                                            // quantity writes the new quantity and price.
                                            if (StringUtils.isNotEmpty(bigQuantity)) {
                                                if (NumberUtils.isNotZero(bigQuantity)) {//不为0
                                                    setSaleQtyAndPrice(orderDtlBig, bigQuantity, bigPrice);
                                                    billing.setOrderDtlBig(orderDtlBig);
                                                } else {//bigQuantity =="0"
                                                    billing.removeOrderDtlBig();
                                                }
                                            }
                                            if (StringUtils.isNotEmpty(centerQuantity)) {
                                                if (NumberUtils.isNotZero(centerQuantity)) {//如果不为0
                                                    setSaleQtyAndPrice(orderDtlCenter, centerQuantity, centerPrice);
                                                    billing.setOrderDtlCenter(orderDtlCenter);
                                                } else {
                                                    billing.removeOrderDtlCenter();
                                                }
                                            }
                                            if (StringUtils.isNotEmpty(smallQuantity)) {
                                                // The small unit uses Double.parseDouble where the
                                                // other units use NumberUtils.isNotZero, so a
                                                // non-numeric small quantity throws
                                                // NumberFormatException here.
                                                if (Double.parseDouble(smallQuantity) != 0) {//不为0
                                                    setSaleQtyAndPrice(orderDtlSmall, smallQuantity, smallPrice);
                                                    billing.setOrderDtlSmall(orderDtlSmall);
                                                } else {
                                                    billing.removeOrderDtlSmall();
                                                }
                                            }

                                            // The contains checks keep each billing in the list at
                                            // most once, whether an edit adds it or empties it.
                                            if (billing.haveData()) {//如果条目没有数据了，则不显示并从列表移除
                                                if (!billings.contains(billing)) {
                                                    billings.add(billing);
                                                }
                                            } else {
                                                if (billings.contains(billing)) {
                                                    billings.remove(billing);
                                                }
                                            }
                                            // The status bar is refreshed before the adapter gets
                                            // the updated list.
                                            refreshStatusBar();
                                            shoppingCartAdapter.refreshBillings(billings);
                                            return true;
                                        }
                                    });
                        } else if (goods != null && goods.getSaleMode() != null && Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {
                            final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null
                                    ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(billing.getOrderDtl());
                            numberKeyboardManager.showDoubleDetailsKeyboard(orderDtlBig, orderDtlSmall, new DoubleDetailsKeyboardFragment.Callback() {
                                @Override
                                public boolean callback(String bigQuantity, String bigPrice, String smallQuantity, String smallPrice) {
                                    // The same rule as the three-unit keyboard applies: both
                                    // checks run before any change, so a rejected entry leaves the
                                    // billing untouched.
                                    if (NumberUtils.isNotZero(bigQuantity) && !NumberUtils.isNotZero(bigPrice)) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_lu_price_zero1));
                                        return false;
                                    }
                                    if (NumberUtils.isNotZero(smallQuantity) && !NumberUtils.isNotZero(smallPrice)) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_price_zero1));
                                        return false;
                                    }
                                    if (StringUtils.isNotEmpty(bigQuantity)) {
                                        if (NumberUtils.isNotZero(bigQuantity)) {//不为0
                                            setSaleQtyAndPrice(orderDtlBig, bigQuantity, bigPrice);
                                            billing.setOrderDtlBig(orderDtlBig);
                                        } else {//bigQuantity =="0"
                                            billing.removeOrderDtlBig();
                                        }
                                    }

                                    if (StringUtils.isNotEmpty(smallQuantity)) {
                                        // A non-numeric small quantity makes Double.parseDouble
                                        // throw NumberFormatException.
                                        if (Double.parseDouble(smallQuantity) != 0) {//如果不为0
                                            setSaleQtyAndPrice(orderDtlSmall, smallQuantity, smallPrice);
                                            billing.setOrderDtlSmall(orderDtlSmall);
                                        } else {//数量为 "0"
                                            billing.removeOrderDtlSmall();
                                        }
                                    }

                                    if (billing.haveData()) {//如果条目没有数据了，则不显示并从列表移除
                                        if (!billings.contains(billing)) {
                                            billings.add(billing);
                                        }
                                    } else {
                                        if (billings.contains(billing)) {
                                            billings.remove(billing);
                                        }
                                    }
                                    refreshStatusBar();
                                    shoppingCartAdapter.refreshBillings(billings);
                                    return true;
                                }
                            });
                        } else {
                            //单盒单位
                            numberKeyboardManager.showDetailsKeyboard(orderDtlSmall,//小盒的
                                    new DetailsKeyboardFragment.Callback() {
                                        @Override
                                        public boolean callback(String quantity, String price) {
                                            //如果数量不为0但是单价为0
                                            if (NumberUtils.isNotZero(quantity) && !NumberUtils.isNotZero(price)) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_goods_allowance_price_zero));
                                                return false;
                                            }
                                            if (StringUtils.isNotEmpty(quantity)) {
                                                // A non-numeric quantity makes Double.parseDouble
                                                // throw NumberFormatException here. An empty
                                                // quantity skips this block, so the line is left
                                                // unchanged and the list is not refreshed.
                                                if (Double.parseDouble(quantity) != 0) {//数量不为0
                                                    orderDtlSmall.setSaleQty(NumberUtils.toBigDecimal(quantity));
                                                    // The entered price is stored negated, so the line's
                                                    // money comes out negative. For example, price "2.5"
                                                    // and quantity "4" give a sale price of -2.5 and
                                                    // money of -10.
                                                    orderDtlSmall.setSalePrice(NumberUtils.toBigDecimal("-" + price));
                                                    BigDecimal money = NumberUtils.multiply(orderDtlSmall.getSalePrice(), orderDtlSmall.getSaleQty());
                                                    orderDtlSmall.setMoney(money);
                                                    billing.setOrderDtlSmall(orderDtlSmall);
                                                    if (!billings.contains(billing)) {
                                                        billings.add(billing);
                                                    }
                                                } else {
                                                    removeBilling(billing);
                                                }
                                                refreshStatusBar();
                                                shoppingCartAdapter.refreshBillings(billings);
                                            }
                                            return true;
                                        }
                                    });
                        }
                    } else {
                        // A billing without data opens no keyboard, only a toast.
                        ToastUtils.showShort(R.string.loading_fail);
                    }
                }
                // This runs right after a keyboard is shown, before its callback fires. Edit mode
                // is therefore already cancelled while the user is typing.
                editStatusManager.cancelEdit();
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            //长按事件
            editStatusManager.cancelEdit();
            if (cartNotEmpty) {//购物车非空
                List<GoodsVo> getGoods = shoppingCartAdapter.getGoods();
                Billing item = (Billing) shoppingCartAdapter.getItem(position);
                // A missing goods record leaves goodsVo null, and it is passed to the dialog as it
                // is.
                final GoodsVo goodsVo = findGoodsById(getGoods, item.getGoodsId());
                //显示商品信息
                DialogUtils.showGoodsInfoDialog(BillingActivity.this, goodsVo);
            } else {
                //显示商品信息
                DialogUtils.showGoodsInfoDialog(BillingActivity.this, mBillingAdapter.getItem(position));
            }
            // Returning true consumes the long press, so no item click is delivered for the same
            // gesture.
            return true;
        }
    };

    /**
     * A Handler built without a Looper handles messages on the thread that constructs the
     * activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // message 101 opens the cart for the current order type
            if (message.what == 101) {
                startCart(orderType);
            }
            super.handleMessage(message);
        }
    };

    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts here and is closed by activityCreateEndIns at the end of onCreate, so
        // everything between is measured.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_billing);
        checkNotPushedOrders();
        isAutoSelect = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        isEditable = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
        // This preference defaults to true. The other boolean preferences read here default to
        // false.
        hasPendingChange = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_image", true);
        businessType = SharedPreferencesUtils.getInt(this, "set_order_goods_price_type", "set_order_goods_price_type_select", 0);
        hasStockLimit = SharedPreferencesUtils.getBoolean(this, "user", "billing_goods_quantity_change", false);
        rolePermissions = PrincipalUtils.getRoleAppPermissionList();
        if (CollectionUtils.isNotEmpty(rolePermissions)) {
            for (RoleAppPermission rolePermission : rolePermissions) {
                // One priceControl permission among the role permissions is enough to clear
                // isEnabled. The loop does not break, but nothing sets the flag back to true.
                if (rolePermission != null && rolePermission.getCode() != null && rolePermission.getCode().equals(RoleAppPermission.Code.priceControl)) {
                    isEnabled = false;
                }
            }
        }
        closedState = SharedPreferencesUtils.getInt(BillingActivity.this, "user", "mnum", 0);
        clearImageView = (ImageView) findViewById(R.id.iv_search_result);
        initData();
        initEvent();
        initView();

        // The loading indicator is shown before the goods select types are requested.
        showLoading(R.string.loading_select_type);//加载选择的类型
        loadGoodsSelectTypes();

        //加载临时仓库设置
        if (PrincipalUtils.getLastRole(BillingActivity.this)!=null&&!PrincipalUtils.getLastRole(BillingActivity.this).equals(EnterpriseUser.Role.shipper)){
            loadUserSetting(EnterpriseUserSetting.Code.temporaryWarehouse);
        }

        //加载默认的退货仓库设置
        loadUserSetting(EnterpriseUserSetting.Code.defaultReturnWarehouse);
        loadSettings();
        NBSAppInstrumentation.activityCreateEndIns();
    }

}
