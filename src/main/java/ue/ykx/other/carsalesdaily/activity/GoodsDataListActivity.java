/*
 * Shows the goods sold for one salesman, list type and time range, all read from the launching
 * Intent. For each item it shows the ordered, returned, owed, delivered and gift quantities.
 * onCreate builds the views, turns the Intent extras into mParams (a start/end time filter pair),
 * marks the code-sort button as selected ascending, then calls loadingData. loadingData queries in
 * the background and replaces goodsList with the result. Typing in the search box, or confirming a
 * changed filter in the screen panel, reruns loadingData with the current searchKeyword and
 * mParams. Tapping the code button re-sorts goodsList in place. Each row hides any quantity tag
 * whose value is null or not positive.
 */
package ue.ykx.other.carsalesdaily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.report.asynctask.LoadSaleGoodsListAsyncTask;
import ue.core.report.asynctask.LoadSaleGoodsListFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.result.LoadSaleGoodsListAsyncTaskResult;
import ue.core.report.vo.SaleGoodsVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

@NBSInstrumented
public class GoodsDataListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Trace handle for the tracing instrumentation whose begin and end calls wrap the lifecycle
     * methods below; nothing else in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;

    private ImageView backImage;

    private ImageView addImage;

    private OrderButton orderButton;

    private OrderButton screenButton;

    private OrderButton codeButton;

    private View orderLayout;

    /**
     * The sort button currently drawn as selected. selectDefaultOrder sets it at startup, and
     * selectOrder switches it off when a different button is chosen.
     */
    private OrderButton selectedOrderButton;

    /**
     * Created on the first tap of ob_order and reused afterwards, so the same animation instance
     * opens and closes the order layout on each tap.
     */
    private OrderViewAnimation orderViewAnimation;

    private PullToRefreshSwipeMenuListView goodsListView;

    private CommonAdapter goodsAdapter;

    /**
     * Latest text from the search box, or null until the user types. Every load passes it
     * unchanged to the task.
     */
    private String searchKeyword;

    private EditStatusManager editStatusManager;

    private ScreenManager screenManager;

    /**
     * Current filter set. It starts as the two time filters from buildTimeParams and is replaced
     * as a whole when the screen panel returns different parameters.
     */
    private FieldFilterParameter[] mParams;

    /**
     * Read from the Intent with no default, so it is null when the extra is absent; it is passed
     * as-is to each load.
     */
    private String listType;

    private String salesmanId;

    /**
     * Read once in initView, so a change to the preference only shows in rows after the activity
     * is recreated.
     */
    private boolean showGoodsFormat;

    /**
     * Replaced by reference on each successful load and sorted in place by selectOrder; the null
     * checks there cover a null result list.
     */
    private List<SaleGoodsVo> goodsList = new ArrayList<SaleGoodsVo>();

    /**
     * Set to true when the screen panel opens and back to false whenever its callback runs,
     * whether or not the user cancelled.
     */
    private boolean isScreening = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_car_sales_goods_list);

        initView();

        initData();// 初始化页面数据

        initEvent();

        loadingData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    // 初始化页面
    private void initView() {
        // Created first because the ob_screen click handler calls show on it.
        screenManager = new ScreenManager(this);
        // 标题栏
        setTitle(R.string.title_goods_list);
        backImage = (ImageView) findViewById(R.id.iv_back);
        if (null != backImage) {
            backImage.setVisibility(View.VISIBLE);
        }
        backImage.setOnClickListener(this);
        addImage = (ImageView) findViewById(R.id.iv_add);
        if (null != addImage) {
            addImage.setVisibility(View.GONE);
        }

        // 列表排序显示
        orderButton = (OrderButton) findViewById(R.id.ob_order);
        orderButton.setOnClickListener(this);
        orderLayout = findViewById(R.id.layout_order);

        screenButton = (OrderButton) findViewById(R.id.ob_screen);
        screenButton.setOnClickListener(this);

        codeButton = (OrderButton) findViewById(R.id.ob_code);
        codeButton.setOnClickListener(this);
        // Defaults to false, so the spec is left out of the row description unless the user
        // preference is stored as true.
        showGoodsFormat = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);

        // 商品列表数据

        initListView();

        initEditText();
    }

    private void initData() {
        // A missing startTime or endTime falls back to the first or last second of today, so
        // opening without extras lists today's sales only.
        Intent intent = getIntent();
        salesmanId = intent.getStringExtra("saleman_id");
        listType = intent.getStringExtra("listType");
        /** 默认初始化筛选为当天数据 **/
        long startTime = intent.getLongExtra("startTime", DateUtils.getFirstSecondOfToday().getTime());
        long endTime = intent.getLongExtra("endTime", DateUtils.getLastSecondOfToday().getTime());
        buildTimeParams(startTime, endTime);
    }

    /**
     * 构建时间 FieldFilterParameter
     */
    private void buildTimeParams(long startTime, long endTime) {
        // The display text stays null when either bound is zero. For example, startTime 0 still
        // yields a ge filter on 0, but with no range text to show in the screen panel.
        String timeText = null;
        if (startTime != 0 && endTime != 0) {
            timeText = DateFormatUtils.format(startTime) + getString(R.string.to) + DateFormatUtils.format(endTime);
        }

        // Both entries share the group "time_date". The first keeps records with startDate at or
        // after startTime, the second those with endDate at or before endTime, so the range
        // includes both ends.
        mParams = new FieldFilterParameter[]{
                new FieldFilterParameter("time_date", "time_datebegin_date", timeText, FieldFilter.ge("startDate", Long.valueOf(startTime))),
                new FieldFilterParameter("time_date", "time_dateend_date", timeText, FieldFilter.le("endDate", Long.valueOf(endTime)))
        };

    }

    // 默认按编号排序
    private void initEvent() {
        // Only preselects the code sort. The argument is not used by selectDefaultOrder, which
        // looks the button up again itself.
        selectDefaultOrder(codeButton);
    }

    private void initListView() {
        // The adapter is created and attached here, before any load runs, so the first result can
        // be pushed into it with notifyDataSetChanged.
        goodsListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_list);
        createAdapter();
        goodsListView.setAdapter(goodsAdapter);
        goodsListView.setOnItemClickListener(itemClickListener);
    }

    private void initEditText() {
        EditText goodsEditText = (EditText) findViewById(R.id.et_find);
        // Each keyword the listener reports is stored and triggers a fresh load at once, without
        // showLoading. The listener decides when a change counts as a keyword.
        goodsEditText.addTextChangedListener(new SearchKeyWordListener(this) {

            @Override
            public void searchKeyWord(String editable) {
                searchKeyword = editable;
                loadingData();
            }
        });
        goodsEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Needs goodsListView, so it is built after initListView. onClick and the item listener
        // call cancelEdit, so it must exist before any tap, which onCreate ensures.
        editStatusManager = new EditStatusManager(this, goodsEditText, goodsListView, false);
    }

    private void createAdapter() {
        // Binds one SaleGoodsVo per row. Every tag's text and visibility are set on every bind, so
        // a reused row never keeps another item's quantities.
        goodsAdapter = new CommonAdapter<SaleGoodsVo>(GoodsDataListActivity.this, R.layout.item_new_car_sales_goods_list) {
            @Override
            public void convert(int position, ViewHolder holder, SaleGoodsVo saleGoodsVo) {
                // Resets a reused row's icon to the default before this item's image URL is
                // applied.
                holder.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_goods_default);
                holder.setImageUrl(R.id.iv_icon_goods, saleGoodsVo.getHeaderImageUrl(), saleGoodsVo.getId());

                // The description is built as a suffix. With the spec shown, spec "A" and barcode
                // "123" give "/A/123". With no barcode but code "C1" they give "/A/C1". With the
                // spec hidden and neither barcode nor code, it stays empty and nothing is
                // appended.
                String goodsDescription = StringUtils.EMPTY;
                // 若商品显示规格
                if (showGoodsFormat) {
                    goodsDescription = StringUtils.isNotEmpty(saleGoodsVo.getSpec()) ? "/" + saleGoodsVo.getSpec() : "";
                }
                if (StringUtils.isNotEmpty(saleGoodsVo.getBarcode())) {
                    goodsDescription += "/" + saleGoodsVo.getBarcode();
                    // 国际码优先显示, 其次才是商品的编号
                } else if (StringUtils.isNotEmpty(saleGoodsVo.getCode())) {
                    goodsDescription += "/" + saleGoodsVo.getCode();
                }

                SpannableStringBuilder spannable = new SpannableStringBuilder(ObjectUtils.toString(saleGoodsVo.getName()));
                // Marks where the name ends, so the spans cover only the suffix. For name "Cola"
                // and suffix "/A/123", gray colour and smaller size apply to characters 4 to 10.
                int start = spannable.length();
                if (StringUtils.isNotEmpty(goodsDescription)) {
                    spannable.append(goodsDescription);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getColorValue(R.color.common_gray_text));
                    AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_middle_small));
                    spannable.setSpan(foregroundColorSpan, start, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(absoluteSizeSpan, start, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.setText(R.id.tv_name, spannable);


                // Each text starts empty. A hidden tag still gets its text reset, which clears
                // what a reused row showed before.
                String quantityText = StringUtils.EMPTY;
                String backGiftsQuantityText = StringUtils.EMPTY;
                String backQuantityText = StringUtils.EMPTY;
                String deliverQuantityText = StringUtils.EMPTY;
                String deliverGiftsQuantityText = StringUtils.EMPTY;
                String oweQuantityText = StringUtils.EMPTY;
                String oweGiftsQuantityText = StringUtils.EMPTY;
                String giftsQuantityText = StringUtils.EMPTY;

                /* 订货 */
                if (saleGoodsVo.getSaleQty() != null && saleGoodsVo.getSaleQty().compareTo(BigDecimal.ZERO) == 1) {
                    // Reached only when the quantity is above zero. BigDecimal.compareTo returns 1
                    // only for greater, so zero, negative and null quantities fall to the else
                    // branch and hide the tag. The same test guards every tag below.
                    quantityText = OrderUtils.getOrderQtyUnitText(saleGoodsVo.getSaleMode(), saleGoodsVo.getSaleQty(),
                            saleGoodsVo.getLuUnitQty(), saleGoodsVo.getMidUnitQty(), saleGoodsVo.getLuUnit(),
                            saleGoodsVo.getMidUnit(), saleGoodsVo.getUnit());

                    holder.setText(R.id.tv_tag1, getString(R.string.order_goods) + " " + quantityText);
                    holder.setVisibility(R.id.tv_tag1, View.VISIBLE);
                } else {
                    holder.setText(R.id.tv_tag1, quantityText);
                    holder.setVisibility(R.id.tv_tag1, View.GONE);
                }

                /* 退货 */
                if (saleGoodsVo.getSaleBackQty() != null && saleGoodsVo.getSaleBackQty().compareTo(BigDecimal.ZERO) == 1) {
                    // Return quantities go through getOrderBackQtyUnitText, not the order
                    // formatter used for the other tags.
                    backQuantityText = OrderUtils.getOrderBackQtyUnitText(saleGoodsVo.getSaleMode(), saleGoodsVo.getSaleBackQty(),
                            saleGoodsVo.getLuUnitQty(), saleGoodsVo.getMidUnitQty(), saleGoodsVo.getLuUnit(),
                            saleGoodsVo.getMidUnit(), saleGoodsVo.getUnit());

                    holder.setText(R.id.tv_tag2, getString(R.string.return_goods) + " " + backQuantityText);
                    holder.setVisibility(R.id.tv_tag2, View.VISIBLE);
                } else {
                    holder.setText(R.id.tv_tag2, backQuantityText);
                    holder.setVisibility(R.id.tv_tag2, View.GONE);
                }

                /* 欠货 */
                if (saleGoodsVo.getOweQty() != null && saleGoodsVo.getOweQty().compareTo(BigDecimal.ZERO) == 1) {
                    oweQuantityText = OrderUtils.getOrderQtyUnitText(saleGoodsVo.getSaleMode(), saleGoodsVo.getOweQty(),
                            saleGoodsVo.getLuUnitQty(), saleGoodsVo.getMidUnitQty(), saleGoodsVo.getLuUnit(),
                            saleGoodsVo.getMidUnit(), saleGoodsVo.getUnit());

                    holder.setText(R.id.tv_tag3, getString(R.string.owe_goods) + " " + oweQuantityText);
                    holder.setVisibility(R.id.tv_tag3, View.VISIBLE);
                } else {
                    holder.setText(R.id.tv_tag3, oweQuantityText);
                    /* 订货和退货都有时保留占位 */
                    if (saleGoodsVo.getSaleQty() != null && saleGoodsVo.getSaleQty().compareTo(BigDecimal.ZERO) == 1 &&
                            saleGoodsVo.getSaleBackQty() != null && saleGoodsVo.getSaleBackQty().compareTo(BigDecimal.ZERO) == 1) {
                        // With order and return both shown, the owe tag is INVISIBLE rather than
                        // GONE, so it keeps its space in the layout. For example, sale 5, back 2,
                        // owe 0 leaves a blank slot, while sale 5, back 0, owe 0 removes the slot.
                        holder.setVisibility(R.id.tv_tag3, View.INVISIBLE);
                    } else {
                        holder.setVisibility(R.id.tv_tag3, View.GONE);
                    }

                }

                /* 发货 */
                if (saleGoodsVo.getDeliverQty() != null && saleGoodsVo.getDeliverQty().compareTo(BigDecimal.ZERO) == 1) {
                    // The delivered quantity uses tag7, not the next tag in sequence; the id order
                    // does not follow the order of these blocks.
                    deliverQuantityText = OrderUtils.getOrderQtyUnitText(saleGoodsVo.getSaleMode(), saleGoodsVo.getDeliverQty(),
                            saleGoodsVo.getLuUnitQty(), saleGoodsVo.getMidUnitQty(), saleGoodsVo.getLuUnit(),
                            saleGoodsVo.getMidUnit(), saleGoodsVo.getUnit());

                    holder.setText(R.id.tv_tag7, getString(R.string.deliver_order) + " " + deliverQuantityText);
                    holder.setVisibility(R.id.tv_tag7, View.VISIBLE);
                } else {
                    holder.setText(R.id.tv_tag7, deliverQuantityText);
                    holder.setVisibility(R.id.tv_tag7, View.GONE);
                }

                /* 赠品 */
                if (saleGoodsVo.getSaleGiftQty() != null && saleGoodsVo.getSaleGiftQty().compareTo(BigDecimal.ZERO) == 1) {
                    giftsQuantityText = OrderUtils.getOrderQtyUnitText(saleGoodsVo.getSaleMode(), saleGoodsVo.getSaleGiftQty(),
                            saleGoodsVo.getLuUnitQty(), saleGoodsVo.getMidUnitQty(), saleGoodsVo.getLuUnit(),
                            saleGoodsVo.getMidUnit(), saleGoodsVo.getUnit());

                    holder.setText(R.id.tv_tag4, getString(R.string.order_gifts) + " " + giftsQuantityText);
                    holder.setVisibility(R.id.tv_tag4, View.VISIBLE);
                } else {
                    holder.setText(R.id.tv_tag4, giftsQuantityText);
                    holder.setVisibility(R.id.tv_tag4, View.GONE);
                }

                /* 退赠品 */
                if (saleGoodsVo.getSaleBackGiftQty() != null && saleGoodsVo.getSaleBackGiftQty().compareTo(BigDecimal.ZERO) == 1) {
                    backGiftsQuantityText = OrderUtils.getOrderBackQtyUnitText(saleGoodsVo.getSaleMode(), saleGoodsVo.getSaleBackGiftQty(),
                            saleGoodsVo.getLuUnitQty(), saleGoodsVo.getMidUnitQty(), saleGoodsVo.getLuUnit(),
                            saleGoodsVo.getMidUnit(), saleGoodsVo.getUnit());

                    holder.setText(R.id.tv_tag5, getString(R.string.return_gifts) + " " + backGiftsQuantityText);
                    holder.setVisibility(R.id.tv_tag5, View.VISIBLE);
                } else {
                    holder.setText(R.id.tv_tag5, backGiftsQuantityText);
                    holder.setVisibility(R.id.tv_tag5, View.GONE);
                }

                /* 欠赠品 */
                if (saleGoodsVo.getOweGiftQty() != null && saleGoodsVo.getOweGiftQty().compareTo(BigDecimal.ZERO) == 1) {
                    oweGiftsQuantityText = OrderUtils.getOrderQtyUnitText(saleGoodsVo.getSaleMode(), saleGoodsVo.getOweGiftQty(),
                            saleGoodsVo.getLuUnitQty(), saleGoodsVo.getMidUnitQty(), saleGoodsVo.getLuUnit(),
                            saleGoodsVo.getMidUnit(), saleGoodsVo.getUnit());

                    holder.setText(R.id.tv_tag6, getString(R.string.owe_gifts) + " " + oweGiftsQuantityText);
                    holder.setVisibility(R.id.tv_tag6, View.VISIBLE);
                } else {
                    holder.setText(R.id.tv_tag6, oweGiftsQuantityText);
                    // This visibility is always overwritten by the check just below, which picks
                    // the final state of tag6.
                    holder.setVisibility(R.id.tv_tag6, View.GONE);
                    /* 赠品和退赠品都有时保留占位 */
                    if (saleGoodsVo.getSaleGiftQty() != null && saleGoodsVo.getSaleGiftQty().compareTo(BigDecimal.ZERO) == 1 &&
                            saleGoodsVo.getSaleBackGiftQty() != null && saleGoodsVo.getSaleBackGiftQty().compareTo(BigDecimal.ZERO) == 1) {
                        // Same rule as for tag3: with gift and returned-gift tags both shown, the
                        // owed-gift slot keeps its space while empty.
                        holder.setVisibility(R.id.tv_tag6, View.INVISIBLE);
                    } else {
                        holder.setVisibility(R.id.tv_tag6, View.GONE);
                    }

                }

                /* 发赠品 */
                if (saleGoodsVo.getDeliverGiftQty() != null && saleGoodsVo.getDeliverGiftQty().compareTo(BigDecimal.ZERO) == 1) {
                    deliverGiftsQuantityText = OrderUtils.getOrderQtyUnitText(saleGoodsVo.getSaleMode(), saleGoodsVo.getDeliverGiftQty(),
                            saleGoodsVo.getLuUnitQty(), saleGoodsVo.getMidUnitQty(), saleGoodsVo.getLuUnit(),
                            saleGoodsVo.getMidUnit(), saleGoodsVo.getUnit());

                    holder.setText(R.id.tv_tag8, getString(R.string.deliver_gifts) + " " + deliverGiftsQuantityText);
                    holder.setVisibility(R.id.tv_tag8, View.VISIBLE);
                } else {
                    holder.setText(R.id.tv_tag8, deliverGiftsQuantityText);
                    holder.setVisibility(R.id.tv_tag8, View.GONE);
                }
            }
        };
    }

    /**
     * A row tap only ends editing of the search box; it opens nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            editStatusManager.cancelEdit();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Every click first ends any search editing, then acts on the view id.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            // 回退键
            case R.id.iv_back:
                finish();
                break;
            // 排序
            case R.id.ob_order:
                if (null == orderViewAnimation) {
                    // Binds the animation to the order layout, the list and the tapped button on
                    // first use only.
                    orderViewAnimation = new OrderViewAnimation(orderLayout, goodsListView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            //排序按钮：编号
            case R.id.ob_code:
                // The instanceof guard keeps the cast safe if ob_code is ever bound to a view that
                // is not an OrderButton.
                if (v instanceof OrderButton) {
                    selectOrder((OrderButton) v);
                }
                break;
            // 筛选
            case R.id.ob_screen:
                isScreening = true;
                // Opens the filter panel with the current mParams and the task class that loads
                // the filter choices. The number 90 is passed through unchanged.
                screenManager.show(LoadSaleGoodsListFieldFilterParameterListAsyncTask.class, mParams, 90, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        // A null or cancelled result keeps mParams and skips the reload. Otherwise
                        // a reload with the loading indicator happens only when compare reports
                        // that the new parameters differ from the old ones.
                        if (result != null && result.getStatus() != ScreenResult.RESULT_CANCEL) {
                            // 原筛选参数
                            FieldFilterParameter[] originParam = mParams;
                            // 筛选后的筛选项
                            FieldFilterParameter[] params = result.getParams();

                            // 比较筛选前后参数，若相同，则不进行数据查询
                            if (!screenManager.compare(params, originParam)) {
                                mParams = result.getParams();
                                showLoading();
                                loadingData();
                            }
                        }

                        // Reset whatever the outcome, including cancel.
                        isScreening = false;
                    }
                });
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 点击按钮，选择排序
     */
    private void selectOrder(OrderButton orderButton) {
        // Stays 0 for any button other than ob_code, and that 0 is what orderSelectOn then
        // receives.
        int leftOrRight = 0;
        int selectId = orderButton.getId();
        if (selectId == R.id.ob_code) {
            // A checked button sorts descending; an unchecked one sorts ascending.
            if (orderButton.isChecked()) {
                //降序
                leftOrRight = R.mipmap.arrow_desc;


                if (goodsList != null) {
                    Collections.sort(goodsList, new Comparator<SaleGoodsVo>() {
                        @Override
                        public int compare(SaleGoodsVo oldData, SaleGoodsVo newData) {
                            // Descending order: arguments are swapped relative to the ascending
                            // comparator below. A missing code is compared as an empty string.
                            return StringUtils.defaultString(newData.getCode()).compareTo(StringUtils.defaultString(oldData.getCode()));
                        }
                    });
                }
                // Only the list already loaded is reordered. A later load replaces goodsList in
                // whatever order the task returns, without re-sorting.
                goodsAdapter.notifyDataSetChanged(goodsList);
            } else {
                //升序
                leftOrRight = R.mipmap.arrow_asc;

                if (goodsList != null) {
                    Collections.sort(goodsList, new Comparator<SaleGoodsVo>() {
                        @Override
                        public int compare(SaleGoodsVo oldData, SaleGoodsVo newData) {
                            // Ascending by code. A null code counts as an empty string, so items
                            // without a code sort first.
                            return StringUtils.defaultString(oldData.getCode()).compareTo(StringUtils.defaultString(newData.getCode()));
                        }
                    });
                }
                goodsAdapter.notifyDataSetChanged(goodsList);
            }

        }
        // Switches off the previous button only when a different one is chosen, so tapping the
        // same button again just redraws its arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(leftOrRight);
        selectedOrderButton = orderButton;
    }

    private void loadingData() {
        // A new task is built on every call from the current searchKeyword, salesmanId, listType
        // and mParams. The remaining arguments are fixed at 0, null and null.
        LoadSaleGoodsListAsyncTask loadSaleGoodsListAsyncTask = new LoadSaleGoodsListAsyncTask(this, 0,
                searchKeyword, salesmanId, listType, mParams, null, null);
        loadSaleGoodsListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleGoodsListAsyncTaskResult>() {
            @Override
            public void action(LoadSaleGoodsListAsyncTaskResult result) {
                // The loading indicator is dismissed on both the failure and the success path.
                if (result != null) {
                    // A non-zero status is a failure: a toast is shown, the list keeps its old
                    // contents, and the loading indicator is dismissed. A null result does
                    // nothing at all.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        dismissLoading();
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(GoodsDataListActivity.this, result,
                                R.string.loading_fail));
                    } else {
                        // The sort chosen with the code button is not applied again here; the
                        // adapter shows the list in the order it was received.
                        goodsList = result.getSaleGoodsVos();
                        goodsAdapter.notifyDataSetChanged(goodsList);
                        dismissLoading();
                    }
                }
            }
        });

        loadSaleGoodsListAsyncTask.execute();
    }

    private void selectDefaultOrder(OrderButton orderButton) {
        // The argument is replaced by the view found under ob_code, which is drawn ascending and
        // marked checked, so it becomes the selected button before the first load.
        int selectId = R.id.ob_code;
        orderButton = (OrderButton) findViewById(selectId);
        orderButton.orderSelectOn(R.mipmap.arrow_asc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    /**
     * This and the lifecycle overrides below only wrap the superclass calls with instrumentation
     * begin and end calls; they add no behaviour of their own.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
