/*
 * Shows the goods sold from one truck for a sales-daily report as a list inside a drawer, with
 * keyword search, ordering by goods code and a filter screen. The host calls setOtherParameter to
 * store the truck id and turn the start and end date filters into mParams, and setParameter to
 * hand over the first list and the drawer, which binds the list and starts search. Applying a
 * changed filter reloads goods through LoadSaleGoodsListAsyncTask using truckId and mParams,
 * replacing goodsList. goodsList is the one shared list that search, sorting and reloads all read,
 * and the sort works on it in place. setParameter needs the view built first, since initData uses
 * the adapter.
 */
package ue.ykx.other.carsalesdaily.fragment;

import android.app.Application;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.report.asynctask.LoadSaleGoodsListAsyncTask;
import ue.core.report.asynctask.LoadSaleGoodsListFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.result.LoadSaleGoodsListAsyncTaskResult;
import ue.core.report.vo.SaleGoodsVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.FragmentAction;
import ue.ykx.other.carsalesdaily.BackPressListener;
import ue.ykx.other.carsalesdaily.CarSalesDailyActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

@NBSInstrumented
public class GoodsDataListFragment extends BaseActivity.BaseFragment implements View.OnClickListener,BackPressListener {
    /**
     * Public handle kept for the instrumentation agent's tracing.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Host activity, cast in onCreate; the view setup, loading dialog, string lookups and back
     * presses all go through it.
     */
    private BaseActivity activity;

    private FragmentAction fragmentAction;

    private ImageView backButton;
    private OrderButton orderButton;
    private View orderLayout;
    private OrderButton screenButton;
    private EditText searchEdit;
    private OrderButton codeButton;

    private OrderViewAnimation orderAnimation;

    /**
     * Full list for the current filters; search shows a filtered copy, while sorting and reloads
     * change this list itself.
     */
    private List<SaleGoodsVo> goodsList = new ArrayList<>();
    /**
     * Sort button now shown as selected, so a newly chosen one can switch the old one's style off.
     */
    private OrderButton selectedOrderButton;

    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<SaleGoodsVo> adapter;

    private View rootView;

    /**
     * Read once from preferences in initView; decides whether rows show the spec line.
     */
    private boolean showSpecification;
    private String truckId;
    private FieldFilter[] otherFilters;
    /**
     * Filter values given to the filter screen and to each reload; first built in
     * setOtherParameter and then replaced by each applied filter result.
     */
    public FieldFilterParameter[] mParams;
    private ScreenManager screenManager;
    /**
     * True while the filter screen is open, so backPress closes that screen instead of leaving the
     * page.
     */
    private boolean screenShowing = false;

    /**
     * Last keyword from the search box; null until the first search, and then the full list is
     * shown.
     */
    private String searchKeyword;
    private DrawerLayout mDrawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(GoodsDataListFragment.this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Kept early because onCreateView inflates with this activity and setOtherParameter reads
        // strings from it.
        this.activity = (BaseActivity) getActivity();
        NBSFragmentSession.fragmentOnCreateEnd(GoodsDataListFragment.this.getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.other.carsalesdaily.fragment.GoodsDataListFragment", container);
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_car_sales_goods_list, container, false);

        initView();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.other.carsalesdaily.fragment.GoodsDataListFragment");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back presses are routed here only when the host is the car sales daily activity.
        if (activity instanceof CarSalesDailyActivity) {
            ((CarSalesDailyActivity) activity).setBackPressListener(this);
        }
    }

    @Override
    public Application getApplication() {
        return getActivity().getApplication();
    }

    @Override
    public void setFragmentAction(FragmentAction action) {
        this.fragmentAction = action;
    }

    @Override
    public void hideFragment(boolean hide) {
        if (this.fragmentAction != null) {
            this.fragmentAction.hide(hide);
        }
    }

    /**
     * Finds the header, sort, filter and search views in rootView, so it must run after inflation;
     * click handling for back, sort, filter and code goes to onClick.
     */
    public void initView() {
        screenManager = new ScreenManager(activity);
        setTitle(R.string.title_goods_list);

        // 返回按钮
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
        }
        backButton.setOnClickListener(this);

        // 新增按钮
        ImageView addImageView = (ImageView) rootView.findViewById(R.id.iv_add);
        if (addImageView != null) {
            addImageView.setVisibility(View.GONE);
        }

        // 排序按钮
        orderButton = (OrderButton) rootView.findViewById(R.id.ob_order);
        orderButton.setOnClickListener(this);

        // 排序布局
        orderLayout = rootView.findViewById(R.id.layout_order);

        // 筛选按钮
        screenButton = (OrderButton) rootView.findViewById(R.id.ob_screen);
        screenButton.setOnClickListener(this);

        // 搜索输入框
        searchEdit = (EditText) rootView.findViewById(R.id.et_find);

        // 编号按钮
        codeButton = (OrderButton) rootView.findViewById(R.id.ob_code);
        codeButton.setOnClickListener(this);

        // 是否显示规格型号
        showSpecification = SharedPreferencesUtils.getBoolean(activity, "user", "is_show_the_goods_format", false);

        // 商品列表
        initListView();
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.lv_goods_list);
        initAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Copies the items into goodsList rather than keeping the caller's list, then shows them and
     * marks code order as selected. A null list throws when the loop starts. Each call adds one
     * more search text listener.
     */
    public void setParameter(List<SaleGoodsVo> list, DrawerLayout mDrawerLayout) {
        if (goodsList != null) {
            goodsList.clear();
        }
        for (SaleGoodsVo vo : list) {
            goodsList.add(vo);
        }
        this.mDrawerLayout = mDrawerLayout;
        initData();
        initEvent();
    }

    /**
     * Takes the start and end times from filters named startDate and endDate; a missing or zero
     * time stays 0. For example, if only startDate is given, endDate stays 0, the label stays
     * null, and both parameters are still built with the value 0 for the end.
     */
    public void setOtherParameter(String truckId, FieldFilter[] otherFilters) {
        this.truckId = truckId;
        this.otherFilters = otherFilters;
        long startDate = 0;
        long endDate = 0;

        if (this.otherFilters != null && this.otherFilters.length > 0) {
            for (FieldFilter filter : this.otherFilters) {
                if (filter.getField().equals("startDate")) {
                    startDate = NumberUtils.toLong(filter.getValue());
                } else if (filter.getField().equals("endDate")) {
                    endDate = NumberUtils.toLong(filter.getValue());
                }
            }
        }

        String dateParamValue = null;
        // The date range label is built only when both times are non-zero, as start text, the "to"
        // string, then end text.
        if (startDate != 0 && endDate != 0) {
            dateParamValue = DateFormatUtils.format(startDate) + activity.getString(R.string.to) + DateFormatUtils.format(endDate);
        }

        // Two parameters share the same key and label: one keeps start times at or after
        // startDate, the other end times at or before endDate.
        mParams = new FieldFilterParameter[]{
                new FieldFilterParameter("time_date", "start_date", dateParamValue, FieldFilter.ge("startDate", Long.valueOf(startDate))),
                new FieldFilterParameter("time_date", "end_date", dateParamValue, FieldFilter.le("endDate", Long.valueOf(endDate))),
        };
    }

    private void initAdapter() {
        // Binds one goods row. The code line shows the barcode, else the goods code, else empty
        // text. Each of the four quantity lines shows only when its amount is non-null and above
        // zero, with a tag before it (order, returned order, gift, returned gift) and unit text
        // from OrderUtils; a zero or null amount hides that line.
        adapter = new CommonAdapter<SaleGoodsVo>(activity, R.layout.item_car_sales_goods_list) {
            @Override
            public void convert(int i, ViewHolder viewHolder, SaleGoodsVo saleGoodsVo) {
                viewHolder.setText(R.id.tv_name, saleGoodsVo.getName());

                if (!TextUtils.isEmpty(saleGoodsVo.getBarcode())) {
                    viewHolder.setText(R.id.tv_code_or_number, saleGoodsVo.getBarcode());
                } else if (!TextUtils.isEmpty(saleGoodsVo.getCode())) {
                    viewHolder.setText(R.id.tv_code_or_number, saleGoodsVo.getCode());
                } else {
                    viewHolder.setText(R.id.tv_code_or_number, "");
                }
                // compareTo returns 1 only when the amount is greater than zero, so an amount of 0
                // or less hides the line.
                if (saleGoodsVo.getSaleQty() != null && saleGoodsVo.getSaleQty().compareTo(BigDecimal.ZERO) == 1) {
                    viewHolder.setText(R.id.tv_qty, "[订]" + OrderUtils.getOrderQtyUnitText(saleGoodsVo.getSaleMode(), saleGoodsVo.getSaleQty(), saleGoodsVo.getLuUnitQty(), saleGoodsVo.getMidUnitQty(), saleGoodsVo.getLuUnit(), saleGoodsVo.getMidUnit(), saleGoodsVo.getUnit()));
                    viewHolder.setVisibility(R.id.tv_qty, View.VISIBLE);
                } else {
                    viewHolder.setVisibility(R.id.tv_qty, View.GONE);
                }

                if (saleGoodsVo.getSaleBackQty() != null && saleGoodsVo.getSaleBackQty().compareTo(BigDecimal.ZERO) == 1) {
                    viewHolder.setText(R.id.tv_back_qty, "[退订]" + OrderUtils.getOrderBackQtyUnitText(saleGoodsVo.getSaleMode(), saleGoodsVo.getSaleBackQty(), saleGoodsVo.getLuUnitQty(), saleGoodsVo.getMidUnitQty(), saleGoodsVo.getLuUnit(), saleGoodsVo.getMidUnit(), saleGoodsVo.getUnit()));
                    viewHolder.setVisibility(R.id.tv_back_qty, View.VISIBLE);
                } else {
                    viewHolder.setVisibility(R.id.tv_back_qty, View.GONE);
                }

                if (saleGoodsVo.getSaleGiftQty() != null && saleGoodsVo.getSaleGiftQty().compareTo(BigDecimal.ZERO) == 1) {
                    viewHolder.setText(R.id.tv_gift, "[赠]" + OrderUtils.getOrderQtyUnitText(saleGoodsVo.getSaleMode(), saleGoodsVo.getSaleGiftQty(), saleGoodsVo.getLuUnitQty(), saleGoodsVo.getMidUnitQty(), saleGoodsVo.getLuUnit(), saleGoodsVo.getMidUnit(), saleGoodsVo.getUnit()));
                    viewHolder.setVisibility(R.id.tv_gift, View.VISIBLE);
                } else {
                    viewHolder.setVisibility(R.id.tv_gift, View.GONE);
                }

                if (saleGoodsVo.getSaleBackGiftQty() != null && saleGoodsVo.getSaleBackGiftQty().compareTo(BigDecimal.ZERO) == 1) {
                    viewHolder.setText(R.id.tv_back_gift, "[退赠]" + OrderUtils.getOrderBackQtyUnitText(saleGoodsVo.getSaleMode(), saleGoodsVo.getSaleBackGiftQty(), saleGoodsVo.getLuUnitQty(), saleGoodsVo.getMidUnitQty(), saleGoodsVo.getLuUnit(), saleGoodsVo.getMidUnit(), saleGoodsVo.getUnit()));
                    viewHolder.setVisibility(R.id.tv_back_gift, View.VISIBLE);
                } else {
                    viewHolder.setVisibility(R.id.tv_back_gift, View.GONE);
                }

                // The spec line shows only when the preference is on and the goods has a non-empty
                // spec.
                if (showSpecification) {
                    if (!TextUtils.isEmpty(saleGoodsVo.getSpec())) {
                        viewHolder.setVisibility(R.id.tv_specifications, View.VISIBLE);
                        viewHolder.setText(R.id.tv_specifications, saleGoodsVo.getSpec());
                    } else {
                        viewHolder.setVisibility(R.id.tv_specifications, View.GONE);
                    }
                } else {
                    viewHolder.setVisibility(R.id.tv_specifications, View.GONE);
                }

                // Sets the default icon first so a reused row does not show an old image before
                // the URL image is set.
                viewHolder.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_goods_default);
                viewHolder.setImageUrl(R.id.iv_icon_goods, saleGoodsVo.getHeaderImageUrl(), saleGoodsVo.getId());
            }
        };
    }

    public void initData() {
        // Shows goodsList and closes the loading dialog the host opened before handing data over.
        adapter.notifyDataSetChanged(goodsList);
        // 关闭 loading
        this.activity.dismissLoading();
    }

    public void initEvent() {
        // Marks the code button as the current ascending order; goodsList itself is not sorted
        // here and keeps the order it was given.
        selectCodeButton(codeButton);
        initSearch();
    }

    private void initSearch() {
        // Each keyword from the box is saved and then applied to the current goodsList.
        searchEdit.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
            @Override
            public void searchKeyWord(String keyWord) {
                searchKeyword = keyWord;
                filterGoodsByKeyword();
            }
        });
    }

    /**
     * Matches goods whose name contains the keyword (case-sensitive). The matches go in a new
     * list, so goodsList stays whole; with no match the adapter gets null, and with no keyword yet
     * it gets the full list.
     */
    private void filterGoodsByKeyword() {
        List<SaleGoodsVo> filterGoodsList = new ArrayList<SaleGoodsVo>();
        if (searchKeyword != null) {
            for (SaleGoodsVo goods : goodsList) {
                if (goods.getName().contains(searchKeyword)) {
                    filterGoodsList.add(goods);
                }
            }
            if (filterGoodsList.size() != 0) {
                adapter.notifyDataSetChanged(filterGoodsList);
            } else {
                adapter.notifyDataSetChanged(null);
            }
        } else {
            adapter.notifyDataSetChanged(goodsList);
        }
    }

    public void setTitle(int resId) {
    	((TextView) rootView.findViewById(R.id.txt_title)).setText(resId);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_back:// 返回
            	// Back closes the right-side drawer given in setParameter, so setParameter must
            	// have run first.
            	mDrawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case R.id.ob_code:
            	if (v instanceof OrderButton) {
            		applyCodeOrder((OrderButton) v);
            	}
            	break;
            case R.id.ob_order:// 排序
            	// The animation is made on first use and then reused, so each click toggles the
            	// same order panel.
            	if (orderAnimation == null) {
            		orderAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
            	}
            	orderAnimation.switchVisility();
                break;
            case R.id.ob_screen:// 筛选
            	// Set before showing so a back press while the screen is open hides it; the
            	// callback clears it again.
            	screenShowing = true;
                screenManager.show(LoadSaleGoodsListFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {

                    @Override
                    public void callback(ScreenResult screenResult) {
                        if (screenResult != null) {
                            // Reloads only when the returned values differ from mParams and the
                            // screen was not cancelled; in every case the flag is cleared
                            // afterward.
                            if (!screenManager.compare(screenResult.getParams(), mParams)) {
                                if (screenResult.getStatus() != ScreenResult.RESULT_CANCEL) {
                                    mParams = screenResult.getParams();
                                    mParams = screenResult.getParams();
                                    activity.showLoading();
                                    loadingData();
                                }
                            }
                        }
                        screenShowing = false;
                    }
                });
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * A checked code button sorts goodsList in place by code, descending with a down arrow,
     * otherwise ascending with an up arrow. The adapter then gets the whole list, so any search
     * filter on screen is replaced by all goods in the new order.
     */
    private void applyCodeOrder(OrderButton button) {
    	int drawable = 0;
    	switch (button.getId()) {
    		case R.id.ob_code:// 编码
    			if (button.isChecked()) {
    				drawable = R.mipmap.arrow_desc;
    				if (goodsList != null) {
    					Collections.sort(goodsList, new Comparator<SaleGoodsVo>() {
    						@Override
    						public int compare(SaleGoodsVo lhs, SaleGoodsVo rhs) {
    							return rhs.getCode().compareTo(lhs.getCode());
    						}
    					});
    				}
    				adapter.notifyDataSetChanged(goodsList);
    			} else {
    				drawable = R.mipmap.arrow_asc;
    				if (goodsList != null) {
    					Collections.sort(goodsList, new Comparator<SaleGoodsVo>() {
    						@Override
    						public int compare(SaleGoodsVo lhs, SaleGoodsVo rhs) {
    							return lhs.getCode().compareTo(rhs.getCode());
    						}

    					});
    				}
    				adapter.notifyDataSetChanged(goodsList);
    			}
    			break;
    	}
    	// Turns off the old button's style only when a different button was selected, then marks
    	// this one with its arrow.
    	if (selectedOrderButton != null && !selectedOrderButton.equals(button)) {
    		selectedOrderButton.orderSelectOff();// 取消上次选中的排序按钮样式
    	}
    	button.orderSelectOn(drawable);// 选中样式(含箭头图标)
    	selectedOrderButton = button;
    }

    /**
     * Looks up the code button again and marks it checked with the ascending arrow, so the first
     * code tap then sorts descending.
     */
    private void selectCodeButton(OrderButton orderButton) {
    	final OrderButton codeButton = (OrderButton) rootView.findViewById(R.id.ob_code);
    	codeButton.orderSelectOn(R.mipmap.arrow_asc);
    	codeButton.setChecked(true);
    	selectedOrderButton = codeButton;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Uses reflection to set the framework Fragment's private mChildFragmentManager field
            // to null after detach; any error finding or setting it is rethrown unchecked.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only tells the instrumentation agent about the tap; selecting a row does nothing else.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private void loadingData() {
        // Asks for the truck-sale goods list for truckId using the current mParams.
        LoadSaleGoodsListAsyncTask task = new LoadSaleGoodsListAsyncTask(activity, 0, null, truckId,
                LoadSaleGoodsListAsyncTask.LISTTYPE_TRUCK_SALE, mParams, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleGoodsListAsyncTaskResult>() {
            @Override
            public void action(LoadSaleGoodsListAsyncTaskResult result) {
                if (result != null) {
                    // Status 0 is success. On any other status a toast shows the error message,
                    // falling back to loading_fail.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, result, R.string.loading_fail));
                    } else {
                        // On success the result list becomes goodsList, so later sorts and
                        // searches work on the reloaded goods.
                        goodsList = result.getSaleGoodsVos();
                        adapter.notifyDataSetChanged(goodsList);
                    }
                }
                // Runs for null, failed and successful results alike, so the loading shown before
                // loadingData always closes.
                activity.dismissLoading();
            }
        });
        task.execute();
    }

    @Override
    public void backPress() {
        // While the filter screen is open, back only hides it; otherwise the activity's normal
        // back handling runs.
        if (screenShowing) {
            screenManager.hide(true);
        } else {
            activity.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(GoodsDataListFragment.this.getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.other.carsalesdaily.fragment.GoodsDataListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.other.carsalesdaily.fragment.GoodsDataListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(GoodsDataListFragment.this.getClass().getName(), "ue.ykx.other.carsalesdaily.fragment.GoodsDataListFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(GoodsDataListFragment.this.getClass().getName(), "ue.ykx.other.carsalesdaily.fragment.GoodsDataListFragment");
    }
}
