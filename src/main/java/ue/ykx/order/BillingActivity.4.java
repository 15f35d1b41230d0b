package ue.ykx.order;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldOrder;
import ue.ykx.R;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;

@NBSInstrumented
public class BillingActivity extends BaseActivity implements View.OnClickListener,EditListHandler.ActionControl {

    private NewLocationUtils locationUtils;


    private ShoppingCartAdapter shoppingCartAdapter;
    private ShoppingCartFragment cartFragment;
    private NewScreenFragmentEdit editScreenFragment;
    private NewScreenFragmentColon colonScreenFragment;
    private FragmentManager fragmentManager;
    private PullToRefreshSwipeMenuListView listView;
    private TextView billingCountView;
    private TextView totalMoneyView;
    private ImageView cartImage;

    private MapLocation mapLocation;

    private OrderVo order;
    private List<Billing> billings;
    private GoodsSelectType[] goodsSelectTypes;
    private boolean recordMode;
    private GoodsSelectType selectType = GoodsSelectType.all;
    /**
     * Code order comes first and creation date second. addAll returns a new array, so the shared
     * constants are never changed.
     */
    private FieldOrder[] sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
            LoadGoodsListAsyncTask.createDateAscOrders);
    private boolean cartNotEmpty = false;

    protected boolean isChecked2 = false;
    private boolean isAscending = true;

    private void initFragments() {
        editScreenFragment = new NewScreenFragmentEdit();
        Bundle bundle = new Bundle();
        // isChecked2 is copied into each fragment's arguments when it is created, so later changes
        // to the field do not reach the fragments. Each fragment gets its own Bundle.
        bundle.putBoolean("isChecked", isChecked2);
        editScreenFragment.setArguments(bundle);

        addFragment(editScreenFragment, "NEW_SCREEN_FRAGMENT");
        cartFragment = new ShoppingCartFragment();


        colonScreenFragment = new NewScreenFragmentColon();
        Bundle bundle1 = new Bundle();
        bundle1.putBoolean("isChecked", isChecked2);
        colonScreenFragment.setArguments(bundle1);
        addFragment(colonScreenFragment, "NEW_SCREEN_FRAGMENT_COLON");
        fragmentManager = getFragmentManager();
    }

    private void initEvent() {
        locationUtils = new NewLocationUtils(this);
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void succeed(BDLocation location, MapLocation mapLocation) {
                // The qualifier is needed because the callback parameter hides the field of the
                // same name.
                BillingActivity.this.mapLocation = mapLocation;
                // Updates stop after the first fix, so mapLocation holds that first result only.
                locationUtils.stop();
            }

            @Override
            public void failed(String message) {
                // Updates stop on failure as well, so no further callbacks arrive after the toast.
                locationUtils.stop();
                ToastUtils.showLong(R.string.location_fail);
                // Without a location the page cannot be used, so close it after the dialog
                if (BooleanUtils.isFalse(isAscending)) {
                    DialogUtils.showDialog_l(BillingActivity.this, R.string.location,
                            getString(R.string.locate_failure),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            }
        });
    }

    private void updateTitle() {
        if (null != order) {
            // A null type falls through to the plain billing title. A null order leaves the title
            // as it is.
            if (null != order.getType() && Order.Type.returnOrder.equals(order.getType())) {
                setTitle(R.string.billing_return, order.getCustomerName());
            } else if (null != order.getType() && Order.Type.oweGoodsOrder.equals(order.getType())) {
                setTitle(R.string.owe_goods_order, order.getCustomerName());
            } else {
                setTitle(R.string.billing, order.getCustomerName());
            }
        }
    }

    private TextView filterTabText;

    /**
     * Return and owe-goods orders ignore goodsSelectTypes. Truck sales open on the in-stock tab.
     * Other sales open on the history tab with no sort orders.
     */
    private void initOrderButton(boolean isReturnOrOweGoodsOrder) {
        if (isReturnOrOweGoodsOrder) {
            if ((isTruckSale())) {
                filterTabText = (TextView)findViewById(R.id.tv_in_stock);
                sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                selectType = GoodsSelectType.inStock;
            } else {
                filterTabText = (TextView)findViewById(R.id.tv_usually_orders);
                sortOrders = null;
                selectType = GoodsSelectType.history;
            }
        } else {
            // Normal orders open on the first allowed tab in a fixed priority. Truck sales put
            // in-stock ahead of all, other sales put all first. If no listed type is allowed, both
            // filterTabText and selectType keep their previous values.
            if(goodsSelectTypes != null && goodsSelectTypes.length >= 1) {
                if (isTruckSale()) {
                    if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.inStock)) {
                        filterTabText = (TextView) findViewById(R.id.tv_in_stock);
                        selectType = GoodsSelectType.inStock;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.all)) {
                        filterTabText = (TextView) findViewById(R.id.tv_all);
                        selectType = GoodsSelectType.all;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.promotion)) {
                        filterTabText = (TextView) findViewById(R.id.tv_promotion);
                        selectType = GoodsSelectType.promotion;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.checked)) {
                        filterTabText = (TextView) findViewById(R.id.tv_yet_record);
                        selectType = GoodsSelectType.checked;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.recommend)) {
                        filterTabText = (TextView) findViewById(R.id.tv_recommend);
                        selectType = GoodsSelectType.recommend;
                    }
                } else {
                    if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.all)) {
                        filterTabText = (TextView) findViewById(R.id.tv_all);
                        selectType = GoodsSelectType.all;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.inStock)) {
                        filterTabText = (TextView) findViewById(R.id.tv_in_stock);
                        selectType = GoodsSelectType.inStock;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.promotion)) {
                        filterTabText = (TextView) findViewById(R.id.tv_promotion);
                        selectType = GoodsSelectType.promotion;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.checked)) {
                        filterTabText = (TextView) findViewById(R.id.tv_yet_record);
                        selectType = GoodsSelectType.checked;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.recommend)) {
                        filterTabText = (TextView) findViewById(R.id.tv_recommend);
                        selectType = GoodsSelectType.recommend;
                    }
                }
            } else{
                // With a null or empty goodsSelectTypes, every normal order opens on the all tab.
                filterTabText = (TextView)findViewById(R.id.tv_all);
                selectType = GoodsSelectType.all;
            }
            // Restores code order first and creation date second, in case an earlier return-order
            // pass set it to null.
            sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
        }
        highlightTab(filterTabText);
    }

    private EditStatusManager editStatusManager;

    private String mKeyword;
    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        // The scan button is made visible only if the field is empty when this runs. Later edits
        // do not change it here.
        if(StringUtils.isEmpty(editText.getText().toString())){
          View   scanButton = findViewById(R.id.iv_scan);
            scanButton.setVisibility(View.VISIBLE);
        }

        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                // The search target is chosen in a fixed order: the cart when it has items, then
                // local records in record mode, otherwise a reload from page 0.
                mKeyword = keyword;
                //购物车中搜索商品

                if(cartNotEmpty) {
                    // An empty keyword shows the whole cart again. A non-empty one shows only
                    // billings whose name contains it, which can be an empty list.
                    if(StringUtils.isNotEmpty(mKeyword)) {
                        List filteredBillings = new ArrayList();
                        if (billings != null && billings.size() > 0) {
                    for (Billing billing : billings) {
                        if (billing.getGoodsName().contains(mKeyword)) {//模糊搜索
                            filteredBillings.add(billing);
                        }
                    }

                }
                        shoppingCartAdapter.notifyDataSetChanged(filteredBillings);
                }else {
                        shoppingCartAdapter.notifyDataSetChanged(billings);
                    }

                }else if(recordMode) {
                    // 搜索货品
                    filterRecords();
                }else {
                    loadingData(0);
                }
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // listView is read at this point, so it must already be assigned for the manager to get
        // the list rather than null.
        editStatusManager = new EditStatusManager(this, editText, listView, true);
    }


    private List<Record> records;
    private List<Record> filteredRecords;
    /**
     * Filters records in place. On the first non-empty keyword the full list is copied into
     * filteredRecords, and every later keyword filters from that copy, so narrowing "ab" to "abc"
     * and back still sees all rows. An empty keyword puts the copy back and drops it. When the
     * keyword is non-empty, records must be non-null.
     */
    private void filterRecords() {
        if (StringUtils.isNotEmpty(mKeyword)) {
            if(null == filteredRecords) {
                filteredRecords = new ArrayList<Record>();
                filteredRecords.addAll(records);
            }
            records.clear();
            for (Record record : filteredRecords) {
                // Null entries and entries without a name are dropped. Matching is a
                // case-sensitive substring test.
                if(null != record && record.getGoodsName() != null && record.getGoodsName().contains(mKeyword)) {//模糊搜索
                    records.add(record);
                }
            }
        } else {
            if (null != filteredRecords) {
                records.clear();
                records.addAll(filteredRecords);
                filteredRecords = null;
            }
        }
        refreshRecordAdapter();
    }

    private TextView giftView;
    private TextView badgeView;

    private TextView nameView;

    private TextView codeView;
    private TextView discountRateView;

    private void initTextViews() {
        giftView = (TextView) findViewById(R.id.txt_title_small);
        giftView.setVisibility(View.VISIBLE);
        badgeView = (TextView) findViewById(R.id.txt_set_entry_num0);
        billingCountView = (TextView) findViewById(R.id.txt_set_entry_num);
        nameView = (TextView) findViewById(R.id.txt_total);
        totalMoneyView = (TextView) findViewById(R.id.txt_amount);
        // This binds the same view that initOrderButton uses as the checked tab.
        codeView = (TextView) findViewById(R.id.tv_yet_record);
        discountRateView = (TextView) findViewById(R.id.txt_discount);
    }

    private View finishView;
    private View rightPanelView;
    private void initButtons() {
        finishView = findViewById(R.id.tv_finish);
        rightPanelView = findViewById(R.id.tv_temporary);
        cartImage = (ImageView) findViewById(R.id.iv_cart);
    }

}
