package ue.ykx.order;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 开单界面
 *
 */
@NBSInstrumented
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    private ScreenManager screenManager;

    // 输入购物车单价数量状态管理器
    private EditStatusManager editStatusManager;

    // 数字键盘管理器
    private NumberKeyboardManager numberKeyboardManager;

    // 本地订购订单
    private OrderVo order;
    /**
     * Only read when isMixBilling is true; see isTruckSale.
     */
    private OrderVo returnOrder;    // 混合单用
    private OrderVo addOrder;        // 混合单用
    private boolean recordMode = false;
    // 开单
    private List<Billing> billings;
    private GoodsSelectType[] goodsSelectTypes;
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    private FieldOrder[] sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
    private boolean cartOpened = false;    // 购物车是否打开
    private ShoppingCartAdapter shoppingCartAdapter;
    private int billingType = 1;
    /**
     * 是否为混合单开单
     */
    private boolean isMixBilling = false;
    // 推荐商品
    private List<Record> records;
    private List<Record> filteredRecords;

    /**
     * Last search text. Shared by the cart filter, record filtering and goods reloads.
     */
    private String mKeyword;

    // 头部：标题
    private TextView deliveryWarehouseView;

    private TextView countBadge;
    private TextView totalMoneyView;

    private ImageView searchIcon;

    private LoadErrorViewManager loadErrorViewManager;
    // 列表
    private PullToRefreshSwipeMenuListView listView;
    // 底部：浮动按钮
    private ImageView cartIcon;

    private View billingContainer;
    private View footerView;
    // 底部：合计
    private TextView billingCountView;
    private TextView subtotalView;

    private TextView quantityView;
    //折扣
    private TextView discountRateText;

    private NewScreenFragmentColon screenFragmentColon;
    private NewScreenFragmentEdit screenFragmentEdit;
    /**
     * Passed to both screen fragments as "isChecked" when they are created.
     */
    protected boolean checkedFlag = false;
    private ShoppingCartFragment cartFragment;

    /**
     * 用于筛选商品类型 根据不同的情况判断默认显示
     */
    private TextView goodsSelectText;

    /**
     * 抽屉根布局
     */
    public DrawerLayout mDrawerLayout;


    private TextView allText;


    private OrderButton orderTypeButton;

    /**
     * Value 1 keeps the goods tab from defaulting to in stock.
     */
    private int deliveryType = 0;

    /**
     * 获取某一个商品的中包
     */
    private Billing getBillingToCenter(String goodsId, Object object) {
        // Matches on the current billingType, not on a package size. An existing billing is
        // returned as is and the object argument is ignored. A new one is not added to billings,
        // so two calls with the same id give two separate instances.
        Billing billing = findDefaultBilling(goodsId);
        // If object is neither a GoodsVo nor an OrderStockDtlVo, the new billing gets no
        // center-package detail.
        if (billing == null) {
            billing = new Billing();
            if (object instanceof GoodsVo) {
                billing.setOrderDtlCenter((GoodsVo) object);
            } else if (object instanceof OrderStockDtlVo) {
                billing.setOrderDtlCenter(OrderUtils.getOrderDtlCenter((OrderStockDtlVo) object));
            }
        }
        return billing;
    }

    /**
     * 获取某一个商品的大包
     */
    private Billing getBillingToBig(String goodsId, Object object) {
        // Same lookup rules as getBillingToCenter, filling the big-package detail instead.
        Billing billing = findDefaultBilling(goodsId);
        if (billing == null) {
            billing = new Billing();
            if (object instanceof GoodsVo) {
                billing.setOrderDtlBig((GoodsVo) object);
            } else if (object instanceof OrderStockDtlVo) {
                billing.setOrderDtlBig(OrderUtils.getOrderDtlBig((OrderStockDtlVo) object));
            }
        }
        return billing;
    }

    /**
     * 从购物车当中根据商品id以及开单类型获取计量记录
     */
    private Billing findDefaultBilling(String goodsId) {
        // Requires billings to be non-null. Returns the first match, so duplicates after it are
        // never found.
        for (Billing billing : billings) {
            if (StringUtils.equals(billing.getGoodsId(), goodsId) && billing.getCommonType() == billingType) {
                return billing;
            }
        }
        return null;
    }

    /**
     * 从购物车当中根据商品id以及选中计量类型获取计量记录
     */
    private Billing findBilling(String goodsId, int commonType) {
        // Same as findDefaultBilling but matches the given commonType instead of billingType.
        for (Billing billing : billings) {
            if (StringUtils.equals(billing.getGoodsId(), goodsId) && billing.getCommonType() == commonType) {
                return billing;
            }
        }
        return null;
    }

    /**
     * Every record must have a non-null goods id, since equals is called on the record's id; a
     * null goodsId argument simply matches nothing.
     */
    private Record findRecordByGoodsId(String goodsId) {
        for (Record record : records) {
            if (record.getGoodsId().equals(goodsId)) {
                return record;
            }
        }

        return null;
    }

    /**
     * 是否是直送开单
     */
    private boolean isTruckSale() {
        // In mixed billing the add order wins over the return order. With neither order, having a
        // last-used warehouse counts as truck sale.
        if (isMixBilling) {
            if (addOrder != null) {
                return BooleanUtils.isTrue(addOrder.getIsTruckSale());
            } else if (returnOrder != null) {
                return BooleanUtils.isTrue(returnOrder.getIsTruckSale());
            } else {
                return StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this));
            }
        } else {
            if (order != null) {
                return BooleanUtils.isTrue(order.getIsTruckSale());
            } else {
                return StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this));
            }
        }
    }

    /**
     * 是否有最近使用的仓库
     */
    private boolean hasLastWarehouse() {
        return StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this));
    }

    private void initView() {
        screenManager = new ScreenManager(this);
        numberKeyboardManager = new NumberKeyboardManager(this);
        // Locked closed so the screen drawer opens only from code, not by swiping.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_screen);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        showBackKey();
        initTextViews();
        initBottomViews();
        initAdapters();
        // initListView must run before initEditText and LoadErrorViewManager, because both receive
        // listView.
        initListView();
        initEditText();
        initClick();
        updateButtonVisibility();
        refreshStatusBar();
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
        initScreenFragments();
        allText = (TextView) findViewById(R.id.tv_all);
        orderTypeButton = (OrderButton) findViewById(R.id.ob_select_order_type);
        if (isMixBilling) {
            this.orderTypeButton.setVisibility(View.VISIBLE);
            if (order != null && order.getType() != null) {
                orderTypeButton.setText(NewBillingActivityUtil.setBillingOrderTypeText(order.getType()));
                // Return and owe-goods orders get the red button; every other type gets green.
                if (Order.Type.returnOrder.equals(order.getType()) || Order.Type.oweGoodsOrder.equals(order.getType())) {
                    orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_red);
                } else {
                    orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_green);
                }
            } else {
                orderTypeButton.setText(R.string.order);
            }
        } else {
            this.orderTypeButton.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化筛选及购物车fragment
     */
    private void initScreenFragments() {
        // Both screen fragments read checkedFlag only when they are created, so later changes to
        // it do not reach them.
        screenFragmentEdit = new NewScreenFragmentEdit();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isChecked", checkedFlag);
        screenFragmentEdit.setArguments(bundle);
        addFragment(screenFragmentEdit, "NEW_SCREEN_FRAGMENT");
        // The cart fragment is created here but not added.
        cartFragment = new ShoppingCartFragment();
        screenFragmentColon = new NewScreenFragmentColon();
        Bundle colonBundle = new Bundle();
        colonBundle.putBoolean("isChecked", checkedFlag);
        screenFragmentColon.setArguments(colonBundle);
        addFragment(screenFragmentColon, "NEW_SCREEN_FRAGMENT_COLON");
    }

    private void updateTitle() {
        // With no order the title is left unchanged.
        if (order != null) {
            if (order.getType() != null && Order.Type.returnOrder.equals(order.getType())) {
                setTitle(R.string.billing_return, order.getCustomerName());
            } else if (order.getType() != null && Order.Type.oweGoodsOrder.equals(order.getType())) {
                setTitle(R.string.owe_goods_order, order.getCustomerName());
            } else {
                setTitle(R.string.billing, order.getCustomerName());
            }
        }
    }

    /**
     * 初始化订单选择按钮
     */
    private void initOrderButton(boolean hasOrderButton) {
        // deliveryType 1 never defaults to the in-stock tab, whether or not an order exists.
        // Without a last-used warehouse the history tab is used with no sort order.
        if (hasOrderButton) {
            boolean hasWarehouse = false;
            if (order == null) {
                if (deliveryType != 1) {
                    hasWarehouse = hasLastWarehouse();
                }
            } else if (deliveryType != 1) {
                hasWarehouse = hasLastWarehouse();
            }

            if (hasWarehouse) {
                goodsSelectText = (TextView) findViewById(R.id.tv_in_stock);
                sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                goodsSelectType = GoodsSelectType.inStock;
            } else {
                goodsSelectText = (TextView) findViewById(R.id.tv_usually_orders);
                sortOrders = null;
                goodsSelectType = GoodsSelectType.history;
            }
        } else {
            // 如果是直送开单 默认为 在库
            if (goodsSelectTypes != null && goodsSelectTypes.length >= 1) {
                if (isTruckSale()) {
                    if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.inStock)) {
                        goodsSelectText = (TextView) findViewById(R.id.tv_in_stock);
                        goodsSelectType = GoodsSelectType.inStock;
                    } else {
                        if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.all)) {
                            goodsSelectText = (TextView) findViewById(R.id.tv_all);
                            goodsSelectType = GoodsSelectType.all;
                        } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.promotion)) {
                            goodsSelectText = (TextView) findViewById(R.id.tv_promotion);
                            goodsSelectType = GoodsSelectType.promotion;
                        } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.checked)) {
                            goodsSelectText = (TextView) findViewById(R.id.tv_yet_record);
                            goodsSelectType = GoodsSelectType.checked;
                        } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.recommend)) {
                            goodsSelectText = (TextView) findViewById(R.id.tv_recommend);
                            goodsSelectType = GoodsSelectType.recommend;
                        }
                    }
                } else {
                    // 如果权限包含全部 默认全部
                    if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.all)) {
                        goodsSelectText = (TextView) findViewById(R.id.tv_all);
                        goodsSelectType = GoodsSelectType.all;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.inStock)) {
                        goodsSelectText = (TextView) findViewById(R.id.tv_in_stock);
                        goodsSelectType = GoodsSelectType.inStock;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.promotion)) {
                        goodsSelectText = (TextView) findViewById(R.id.tv_promotion);
                        goodsSelectType = GoodsSelectType.promotion;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.checked)) {
                        goodsSelectText = (TextView) findViewById(R.id.tv_yet_record);
                        goodsSelectType = GoodsSelectType.checked;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.recommend)) {
                        goodsSelectText = (TextView) findViewById(R.id.tv_recommend);
                        goodsSelectType = GoodsSelectType.recommend;
                    }
                }
            } else {
                // 没有可选类型时 默认全部
                goodsSelectText = (TextView) findViewById(R.id.tv_all);
                goodsSelectType = GoodsSelectType.all;
            }
            // Code ascending, then creation date ascending, the same as the field's initial value.
            sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
        }
        highlightTab(goodsSelectText);
    }

    /**
     * 初始化文本编辑框
     */
    private void initEditText() {
        EditText findEt = (EditText) findViewById(R.id.et_find);
        // The scan icon is shown only if the search box is empty at setup. Later text changes do
        // not toggle it here.
        if (StringUtils.isEmpty(findEt.getText().toString())) {
            findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);
        }

        findEt.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                mKeyword = keyWord;
                // With the cart open, only the cart list is filtered, by a case-sensitive
                // substring of the goods name. If billings is empty, the adapter keeps its current
                // list.
                if (cartOpened) {
                    if (StringUtils.isNotEmpty(mKeyword)) {
                        List<Billing> temList = new ArrayList<>();
                        if (billings != null && billings.size() > 0) {
                            for (Billing billing : billings) {
                                if (billing.getGoodsName().contains(mKeyword)) {
                                    temList.add(billing);
                                }
                                shoppingCartAdapter.notifyDataSetChanged(temList);
                            }
                        }
                    } else {
                        shoppingCartAdapter.notifyDataSetChanged(billings);
                    }
                } else {
                    // Record mode filters locally; otherwise goods are reloaded from page 0 for
                    // the new keyword.
                    if (BooleanUtils.isTrue(recordMode)) {
                        filterRecords();
                    } else {
                        loadingData(0);
                    }
                }
            }
        });
        findEt.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, findEt, listView, true);
    }

    /**
     * 根据mKeyword过滤推荐商品列表
     */
    private void filterRecords() {
        // The first non-empty keyword snapshots the full list into filteredRecords, and every
        // later keyword filters that snapshot, not the previous result. For example, with 10
        // records and "茶" matching 3, records holds 3; typing "茶叶" then filters the 10 again.
        // Records is changed in place, so the adapter's list reference stays valid.
        if (StringUtils.isNotEmpty(mKeyword)) {
            if (filteredRecords == null) {
                filteredRecords = new ArrayList<>();
                filteredRecords.addAll(records);
            }
            // Records with no goods name are dropped while a keyword is active and return only
            // when the keyword is cleared.
            records.clear();
            for (Record record : filteredRecords) {
                if (record != null && record.getGoodsName() != null && record.getGoodsName().contains(mKeyword)) {
                    records.add(record);
                }
            }
        } else {
            // An empty keyword restores the snapshot and discards it, so the next keyword takes a
            // new one. If the snapshot is empty, records is left as it is.
            if (CollectionUtils.isNotEmpty(filteredRecords)) {
                records.clear();
                records.addAll(filteredRecords);
                filteredRecords = null;
            }
        }
        refreshRecordAdapter();
    }

    /**
     * 初始化标题TextView
     */
    private void initTextViews() {
        deliveryWarehouseView = (TextView) findViewById(R.id.txt_title_small);
        deliveryWarehouseView.setVisibility(View.VISIBLE);
        countBadge = (TextView) findViewById(R.id.txt_set_entry_num0);
        billingCountView = (TextView) findViewById(R.id.txt_set_entry_num);
        subtotalView = (TextView) findViewById(R.id.txt_total);
        totalMoneyView = (TextView) findViewById(R.id.txt_amount);
        // Bound to the same view as the "checked" goods tab, R.id.tv_yet_record.
        quantityView = (TextView) findViewById(R.id.tv_yet_record);
        discountRateText = (TextView) findViewById(R.id.txt_discount);
    }

    /**
     * 初始化底部视图
     */
    private void initBottomViews() {
        billingContainer = findViewById(R.id.tv_finish);
        footerView = findViewById(R.id.tv_temporary);
        cartIcon = (ImageView) findViewById(R.id.iv_cart);
        searchIcon = (ImageView) findViewById(R.id.iv_search_result);
    }

}
