/*
 * Shows a return-quantity entry form for one item, with a big-, center- and small-unit field plus
 * a matching gift field for each, and hands the six typed values to a Callback when confirmed. The
 * host must call the setters before the view is created, because onCreateView reads the sale mode,
 * order details and prefill numbers only once. initNumViews binds the six inputs, prefills them
 * and copies unit names from the order details. initLayoutViews then sets focus and hides unit
 * rows by sale mode. On confirm, onClick reads all six fields, passes them to the callback in big,
 * center, small order and hides the fragment.
 */
package ue.ykx.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 有效期管理 -退货
 */
@NBSInstrumented
public class AvailablePeriodReturnFragment
        extends BaseActivity.BaseFragment
        implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;

    private OrderDtlVo orderDtlSmall;                                                               // 小单位的订单明细
    private OrderDtlVo orderDtlCenter;                                                              // 中单位的订单明细
    private OrderDtlVo orderDtlBig;                                                                 // 大单位的订单明细

    private OrderDtlVo orderDtlSmallGift;                                                           // 小单位赠品的订单明细
    private OrderDtlVo orderDtlCenterGift;                                                          // 中单位赠品的订单明细
    private OrderDtlVo orderDtlBigGift;                                                             // 大单位赠品的订单明细

    private EditText etNumSmall;                                                                    // 小单位的退货数量
    private EditText etNumCenter;                                                                   // 中单位的退货数量
    private EditText etNumBig;                                                                      // 大单位的退货数量

    private EditText etNumSmallGift;                                                                // 小单位赠品的退货数量
    private EditText etNumCenterGift;                                                               // 中单位赠品的退货数量
    private EditText etNumBigGift;                                                                  // 大单位赠品的退货数量

    /**
     * Prefill values, already normalized by the setNum setters; initNumViews reads them only when
     * the view is built, so a setter called afterwards does not change a shown field.
     */
    private String numSmall;                                                                        // 小单位退货数量
    private String numCenter;                                                                       // 中单位退货数量
    private String numBig;                                                                          // 大单位退货数量

    private String numSmallGift;                                                                    // 小单位赠品退货数量
    private String numCenterGift;                                                                   // 中单位赠品退货数量
    private String numBigGift;                                                                      // 大单位赠品退货数量

    private View layoutSmall;                                                                       // 小单位显示区域
    private View layoutCenter;                                                                      // 中单位显示区域
    private View layoutBig;                                                                         // 大单位显示区域

    private View layoutSmallGift;                                                                   // 小单位赠品显示区域
    private View layoutCenterGift;                                                                  // 中单位赠品显示区域
    private View layoutBigGift;                                                                     // 大单位赠品显示区域

    /**
     * A null mode falls into the default branch of initLayoutViews, which leaves only the
     * small-unit rows visible.
     */
    private Goods.SaleMode saleMode;                                                                // 销售模式(单拆、三拆、整件等)
    /**
     * While this is null, the confirm button does nothing and the fragment stays open.
     */
    private Callback callback;


    /**
     * Quantities arrive as raw field text in big, center, small order, then gifts in the same
     * order; onClick ignores the boolean result.
     */
    public interface Callback {
        boolean callback(String numBig, String numCenter, String numSmall
                , String numBigGift, String numCenterGift, String numSmallGift);
    }

    /**
     * initNumViews must run before initLayoutViews, because the latter requests focus on etNumBig
     * or etNumSmall, which are only assigned in initNumViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.view.AvailablePeriodReturnFragment",
                container);
        //初始化
        View view = inflater.inflate(R.layout.fragment_available_period_return, container, false);

        initNumViews(view);

        initLayoutViews(view);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.view.AvailablePeriodReturnFragment");
        return view;
    }

    /**
     * 初始化退货数量输入区以及相应的单位显示
     */
    private void initNumViews(View view) {

        etNumBig = (EditText)view.findViewById(R.id.et_num_big);
        // Keeps the field from ever being blank: deleting the last digit of "5" resets it to "0".
        // Other text goes through radixPointCheck, and if isGreaterThanMax then reports it over
        // the limit, a toast is shown and the last typed character is dropped before the text is
        // written back.
        etNumBig.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String input, int start, int before, int count) {
                if(StringUtils.isEmpty(input)){
                    etNumBig.setText("0");
                    return;
                }
                input = FieldLengthLimit.radixPointCheck(input);
                if (FieldLengthLimit.isGreaterThanMax(input)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    input = input.substring(0, input.length() - 1);
                }
                etNumBig.setText(input);
            }
        });
        // The listener is attached before the prefill, so the prefill passes through the same
        // checks; a null or empty numBig shows "0".
        etNumBig.setText(StringUtils.isNotEmpty(numBig) ? numBig : "0");


        // The big-unit gift field follows the same empty-to-"0" and length rules as the big-unit
        // field.
        etNumBigGift = (EditText)view.findViewById(R.id.et_num_big_gift);
        etNumBigGift.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String input, int start, int before, int count) {
                if(StringUtils.isEmpty(input)){
                    etNumBigGift.setText("0");
                    return;
                }
                input = FieldLengthLimit.radixPointCheck(input);
                if (FieldLengthLimit.isGreaterThanMax(input)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    input = input.substring(0, input.length() - 1);
                }
                etNumBigGift.setText(input);
            }
        });
        etNumBigGift.setText(StringUtils.isNotEmpty(numBigGift) ? numBigGift : "0");


        // The center-unit field uses the same watcher rules; its row is hidden unless the sale
        // mode is threeUnitSales.
        etNumCenter = (EditText)view.findViewById(R.id.et_num_center);
        etNumCenter.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String input, int start, int before, int count) {
                if(StringUtils.isEmpty(input)){
                    etNumCenter.setText("0");
                    return;
                }
                input = FieldLengthLimit.radixPointCheck(input);
                if (FieldLengthLimit.isGreaterThanMax(input)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    input = input.substring(0, input.length() - 1);
                }
                etNumCenter.setText(input);
            }
        });
        etNumCenter.setText(StringUtils.isNotEmpty(numCenter) ? numCenter : "0");


        // The center gift field follows the same rules and is hidden together with the center row.
        etNumCenterGift = (EditText)view.findViewById(R.id.et_num_center_gift);
        etNumCenterGift.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String input, int start, int before, int count) {
                if(StringUtils.isEmpty(input)){
                    etNumCenterGift.setText("0");
                    return;
                }
                input = FieldLengthLimit.radixPointCheck(input);
                if (FieldLengthLimit.isGreaterThanMax(input)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    input = input.substring(0, input.length() - 1);
                }
                etNumCenterGift.setText(input);
            }
        });
        etNumCenterGift.setText(StringUtils.isNotEmpty(numCenterGift) ? numCenterGift : "0");


        // The small-unit field uses the same rules; in entireSales mode its row is hidden, but the
        // field still holds a value that confirm passes on.
        etNumSmall = (EditText)view.findViewById(R.id.et_num_small);
        etNumSmall.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String input, int start, int before, int count) {
                if(StringUtils.isEmpty(input)){
                    etNumSmall.setText("0");
                    return;
                }
                input = FieldLengthLimit.radixPointCheck(input);
                if (FieldLengthLimit.isGreaterThanMax(input)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    input = input.substring(0, input.length() - 1);
                }
                etNumSmall.setText(input);
            }
        });
        etNumSmall.setText(StringUtils.isNotEmpty(numSmall) ? numSmall : "0");


        // The small gift field follows the same rules and is shown or hidden together with the
        // small row.
        etNumSmallGift = (EditText)view.findViewById(R.id.et_num_small_gift);
        etNumSmallGift.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String input, int start, int before, int count) {
                if(StringUtils.isEmpty(input)){
                    etNumSmallGift.setText("0");
                    return;
                }
                input = FieldLengthLimit.radixPointCheck(input);
                if (FieldLengthLimit.isGreaterThanMax(input)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    input = input.substring(0, input.length() - 1);
                }
                etNumSmallGift.setText(input);
            }
        });
        etNumSmallGift.setText(StringUtils.isNotEmpty(numSmallGift) ? numSmallGift : "0");


        // These labels keep their layout text unless a matching order detail supplies a non-empty
        // sale unit.
        TextView bigUnitTv = (TextView)view.findViewById(R.id.txt_unit_big);
        TextView centerUnitTv = (TextView)view.findViewById(R.id.txt_unit_center);
        TextView smallUnitTv = (TextView)view.findViewById(R.id.txt_unit_small);

        TextView giftBigUnitTv = (TextView)view.findViewById(R.id.txt_unit_big_gift);
        TextView giftCenterUnitTv = (TextView)view.findViewById(R.id.txt_unit_center_gift);
        TextView giftSmallUnitTv = (TextView)view.findViewById(R.id.txt_unit_small_gift);

        // Each gift label takes its unit from the non-gift detail of the same size, not from the
        // gift details. If no detail is set, every label keeps its layout text.
        if (this.orderDtlBig != null || this.orderDtlCenter != null || this.orderDtlSmall != null) {     // 设置单位名称
            if(this.orderDtlBig != null && StringUtils.isNotEmpty(this.orderDtlBig.getSaleUnit())){
                bigUnitTv.setText(this.orderDtlBig.getSaleUnit());
                giftBigUnitTv.setText(this.orderDtlBig.getSaleUnit());
            }
            if(this.orderDtlCenter != null && StringUtils.isNotEmpty(this.orderDtlCenter.getSaleUnit())){
                centerUnitTv.setText(this.orderDtlCenter.getSaleUnit());
                giftCenterUnitTv.setText(this.orderDtlCenter.getSaleUnit());
            }
            if(this.orderDtlSmall != null && StringUtils.isNotEmpty(this.orderDtlSmall.getSaleUnit())) {
                smallUnitTv.setText(this.orderDtlSmall.getSaleUnit());
                giftSmallUnitTv.setText(this.orderDtlSmall.getSaleUnit());
            }
        }

    }

    /**
     * 初始化控件点击事件及相关布局显示控制
     *
     * @param view 布局视图
     */
    private void initLayoutViews(View view) {

        // Both ids are dispatched in onClick below.
        setViewClickListener(R.id.iv_date_select, view, this);                                      // 退货商品生产日期选择
        setViewClickListener(R.id.btn_confirm, view, this);                                         // 确认退货

        this.layoutBig = view.findViewById(R.id.layout_big);                                        // 大单位显示区域
        this.layoutCenter = view.findViewById(R.id.layout_center);                                  // 中单位显示区域
        this.layoutSmall = view.findViewById(R.id.layout_small);                                    // 小单位显示区域

        this.layoutBigGift = view.findViewById(R.id.layout_big_gift);                               // 赠品大单位显示区域
        this.layoutCenterGift = view.findViewById(R.id.layout_center_gift);                         // 赠品中单位显示区域
        this.layoutSmallGift = view.findViewById(R.id.layout_small_gift);                           // 赠品小单位显示区域

        // Reads the "is_default_big_num_print" flag from the "user" preferences, defaulting to
        // true, to pick whether the big or the small field gets initial focus; this choice ignores
        // which rows the sale mode hides.
        if(SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_default_big_num_print", true)){
            etNumBig.requestFocus();
        }else{
            etNumSmall.requestFocus();
        }

        // The row table runs as follows: threeUnitSales shows all rows, and bulkSales hides
        // center. entireSales keeps only big. Any other mode, null included, keeps only small. For
        // example, bulkSales shows the big and small fields and their gift rows.
        if (this.saleMode != null && this.saleMode.equals(Goods.SaleMode.threeUnitSales)) {            // 三单位
            // 三单位全部显示
        } else if (this.saleMode != null && this.saleMode.equals(Goods.SaleMode.bulkSales)) {        // 两单位
            layoutCenter.setVisibility(View.GONE);
            layoutCenterGift.setVisibility(View.GONE);
        } else if (this.saleMode != null && this.saleMode.equals(Goods.SaleMode.entireSales)) {        // 整件
            layoutCenter.setVisibility(View.GONE);
            layoutCenterGift.setVisibility(View.GONE);
            layoutSmall.setVisibility(View.GONE);
            layoutSmallGift.setVisibility(View.GONE);
        } else {                                                                                    // 默认单拆
            layoutBig.setVisibility(View.GONE);
            layoutBigGift.setVisibility(View.GONE);
            layoutCenter.setVisibility(View.GONE);
            layoutCenterGift.setVisibility(View.GONE);
        }

    }

    /**
     * 存放外部传递过来的销售方式(单拆、二拆、三拆)
     *
     * @param saleMode 商品销售模式
     */
    public void setMSaleMode(Goods.SaleMode saleMode) {
        // Read only in initLayoutViews, so this must be set before the view is created.
        this.saleMode = saleMode;
    }

    /**
     * 存放小单位的订单信息
     *
     * @param orderDtlSmall 小单位的订单明细
     */
    public void setOrderDtlSmall(OrderDtlVo orderDtlSmall) {
        // Only getSaleUnit is read from this detail, for the small and small gift unit labels.
        this.orderDtlSmall = orderDtlSmall;
    }

    /**
     * 存放中单位的订单信息
     *
     * @param orderDtlCenter 中单位的订单明细
     */
    public void setOrderDtlCenter(OrderDtlVo orderDtlCenter) {
        // Supplies the center and center gift unit labels.
        this.orderDtlCenter = orderDtlCenter;
    }

    /**
     * 存放大单位的订单信息
     *
     * @param orderDtlBig 大单位的订单明细
     */
    public void setOrderDtlBig(OrderDtlVo orderDtlBig) {
        // Supplies the big and big gift unit labels.
        this.orderDtlBig = orderDtlBig;
    }

    /**
     * 存放小单位赠品的订单信息
     *
     * @param orderDtlSmallGift 小单位赠品的订单明细
     */
    public void setOrderDtlSmallGift(OrderDtlVo orderDtlSmallGift) {
        // Stored only; no shown method reads the gift details.
        this.orderDtlSmallGift = orderDtlSmallGift;
    }

    /**
     * 存放中位赠品的订单信息
     *
     * @param orderDtlCenterGift 中单位赠品的订单明细
     */
    public void setOrderDtlCenterGift(OrderDtlVo orderDtlCenterGift) {
        this.orderDtlCenterGift = orderDtlCenterGift;
    }

    /**
     * 存放大单位赠品的订单信息
     *
     * @param orderDtlBigGift 大单位赠品的订单明细
     */
    public void setOrderDtlBigGift(OrderDtlVo orderDtlBigGift) {
        this.orderDtlBigGift = orderDtlBigGift;
    }

    /**
     * Null input is ignored, so an earlier value stays. Otherwise every "-" is removed from
     * omitZero's result, so the field never prefills a minus sign. For example, if omitZero
     * returns "-3", the field shows "3".
     */
    public void setNumSmall(String numSmall) {
        if (numSmall != null) {
            this.numSmall = FieldLengthLimit.omitZero(numSmall).replace("-", "");
        }
    }

    /**
     * Same normalization as setNumSmall, applied to the center prefill.
     */
    public void setNumCenter(String numCenter) {
        if (numCenter != null) {
            this.numCenter = FieldLengthLimit.omitZero(numCenter).replace("-", "");
        }
    }

    /**
     * Same normalization, applied to the big prefill.
     */
    public void setNumBig(String numBig) {
        if (numBig != null) {
            this.numBig = FieldLengthLimit.omitZero(numBig).replace("-", "");
        }
    }

    /**
     * Same normalization, applied to the small gift prefill.
     */
    public void setNumSmallGift(String numSmallGift) {
        if (numSmallGift != null) {
            this.numSmallGift = FieldLengthLimit.omitZero(numSmallGift).replace("-", "");
        }
    }

    /**
     * Same normalization, applied to the center gift prefill.
     */
    public void setNumCenterGift(String numCenterGift) {
        if (numCenterGift != null) {
            this.numCenterGift = FieldLengthLimit.omitZero(numCenterGift).replace("-", "");
        }
    }

    /**
     * Same normalization, applied to the big gift prefill.
     */
    public void setNumBigGift(String numBigGift) {
        if (numBigGift != null) {
            this.numBigGift = FieldLengthLimit.omitZero(numBigGift).replace("-", "");
        }
    }

    /**
     * Must be set before confirm is pressed, or confirm has no effect.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 控件点击事件回调
     *
     * @param v 点击控件
     */
    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket the whole switch, so every path must
        // reach the exit call at the end.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_date_select :                                                              // 选择生产日期点击事件
                ToastUtils.showLong("我要选择退货商品生产日期");
                break;
            case R.id.btn_confirm :                                                                 // 确认退货
                if (callback != null) {
                    // Reads fields directly, including ones hidden by the sale mode, which still
                    // hold their prefill or "0". The caller gets strings and does any number
                    // parsing itself.
                    String bigNum = etNumBig.getText().toString();
                    String centerNum = etNumCenter.getText().toString();
                    String smallNum = etNumSmall.getText().toString();
                    String bigNumGift = etNumBigGift.getText().toString();
                    String centerNumGift = etNumCenterGift.getText().toString();
                    String smallNumGift = etNumSmallGift.getText().toString();

                    // The callback's result is not checked, so the fragment closes whatever it
                    // returns.
                    callback.callback(bigNum, centerNum, smallNum, bigNumGift, centerNumGift, smallNumGift);
                    
                    hideFragment(false);
                }
                break;
            default :
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Each lifecycle override pairs instrumentation begin and end hooks around the super call so
     * that the measured span covers the framework work.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.view.AvailablePeriodReturnFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.view.AvailablePeriodReturnFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.view.AvailablePeriodReturnFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.view.AvailablePeriodReturnFragment");
    }
}
