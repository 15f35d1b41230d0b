package ue.ykx.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.ValidationUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class AvailablePeriodActivity extends BaseActivity implements View.OnClickListener{

    private Dialog dialog;
    private Button confirmButton, cancelButton;
    private EditText countInput2, countInput3, countInput4, countInput5,countInput6,countInput7,countInput8;
    private TextView statusLabel1, statusLabel2, statusLabel3, statusLabel4, statusLabel5, statusLabel6;

    private GoodsVo goods;
    private String approveGiftControl;

    private ImageView statusImage;
    
    private boolean isSaved = false;

    private TextView returnReasonView;
    private TextView giftTypeView;
    private EditText bigPriceEdit;
    private EditText centerPriceEdit;
    private EditText partSalePriceEdit;
    private String goodsCode;

    private void showInputDialog() {
        dialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView, because the dialog installs its own layout when
        // shown, and that would replace content set earlier.
        dialog.show();

        // An AlertDialog created without an editor in its builder blocks the soft keyboard through
        // these flags. Clearing them lets the EditTexts from the custom layout receive input.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(params);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Dialog width is 90% of the screen width.
        lp.width = (int)(ScreenInfo.WIDTH * 0.9);
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        //加载自定义样式
        window.setContentView(R.layout.dialog_available_period_return);

        //设置背景框
        window.setBackgroundDrawableResource(R.drawable.frame);

        countInput2 = ((EditText) window.findViewById(R.id.et_production_date));
        countInput3 = ((EditText) window.findViewById(R.id.et_num_big));
        countInput4 = ((EditText) window.findViewById(R.id.et_num_center));
        countInput5 = ((EditText) window.findViewById(R.id.et_num_small));
        countInput6 = ((EditText) window.findViewById(R.id.et_num_big_gift));
        countInput7 = ((EditText) window.findViewById(R.id.et_num_center_gift));
        countInput8 = ((EditText) window.findViewById(R.id.et_num_small_gift));

        // Once saved, gift quantities are locked when the gift approval control equals "1". The
        // fields are greyed and made unfocusable but keep their text.
        if((isSaved && StringUtils.isNotEmpty(approveGiftControl) && approveGiftControl.equals("1"))){
                countInput6.setBackgroundResource(R.color.gray_text);
                countInput7.setBackgroundResource(R.color.gray_text);
                countInput8.setBackgroundResource(R.color.gray_text);
                countInput6.setFocusable(false);
                countInput7.setFocusable(false);
                countInput8.setFocusable(false);

        }

        statusLabel1 = ((TextView) window.findViewById(R.id.txt_unit_big));
        statusLabel2 = ((TextView) window.findViewById(R.id.txt_unit_center));
        statusLabel3 = ((TextView) window.findViewById(R.id.txt_unit_small));
        statusLabel4 = ((TextView) window.findViewById(R.id.txt_unit_big_gift));
        statusLabel5 = ((TextView) window.findViewById(R.id.txt_unit_center_gift));
        statusLabel6 = ((TextView) window.findViewById(R.id.txt_unit_small_gift));

        // Sale rows and gift rows show the same unit names. Labels are left unset when goods is
        // null.
        if (goods != null) {
            statusLabel1.setText(ObjectUtils.toString(goods.getLuUnit()));
            statusLabel2.setText(ObjectUtils.toString(goods.getMidUnit()));
            statusLabel3.setText(ObjectUtils.toString(goods.getUnit()));
            statusLabel4.setText(ObjectUtils.toString(goods.getLuUnit()));
            statusLabel5.setText(ObjectUtils.toString(goods.getMidUnit()));
            statusLabel6.setText(ObjectUtils.toString(goods.getUnit()));
        }

        // Quantity fields get the same input limit as unit prices.
        FieldLengthLimit.setPriceInput(countInput3, FieldLengthLimit.UNIT_PRICE_SCALE);
        FieldLengthLimit.setPriceInput(countInput4, FieldLengthLimit.UNIT_PRICE_SCALE);
        FieldLengthLimit.setPriceInput(countInput5, FieldLengthLimit.UNIT_PRICE_SCALE);
        FieldLengthLimit.setPriceInput(countInput6, FieldLengthLimit.UNIT_PRICE_SCALE);
        FieldLengthLimit.setPriceInput(countInput7, FieldLengthLimit.UNIT_PRICE_SCALE);
        FieldLengthLimit.setPriceInput(countInput8, FieldLengthLimit.UNIT_PRICE_SCALE);

        // The 200 ms delay lets the just-shown dialog take focus before the keyboard is requested.
        // The tasks run on Timer threads, not the UI thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) countInput3.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(countInput3, 0);
            }
        }, 200);

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) countInput4.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(countInput4, 0);
            }
        }, 200);

        //非三单位销售时隐藏不用的单位输入
        if(!Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())){
            if (Goods.SaleMode.bulkSales.equals(goods.getSaleMode())){
                window.findViewById(R.id.layout_center).setVisibility(View.GONE);
                window.findViewById(R.id.layout_center_gift).setVisibility(View.GONE);
            } else if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())){
                window.findViewById(R.id.layout_center).setVisibility(View.GONE);
                window.findViewById(R.id.layout_small).setVisibility(View.GONE);
                window.findViewById(R.id.layout_center_gift).setVisibility(View.GONE);
                window.findViewById(R.id.layout_small_gift).setVisibility(View.GONE);
            } else if (Goods.SaleMode.sparePartsSales.equals(goods.getSaleMode())){
                window.findViewById(R.id.layout_big).setVisibility(View.GONE);
                window.findViewById(R.id.layout_center).setVisibility(View.GONE);
                window.findViewById(R.id.layout_big_gift).setVisibility(View.GONE);
                window.findViewById(R.id.layout_center_gift).setVisibility(View.GONE);
            }
        }

        statusImage = (ImageView) window.findViewById(R.id.iv_date_select);
        cancelButton = (Button) window.findViewById(R.id.btn_cancel);
        confirmButton = (Button) window.findViewById(R.id.btn_confirm);
        statusImage.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    // 为true时按换算率整理各单位数量
    private boolean showDetails = true;

    private void saveInput() {
        String productionDate = countInput2.getText().toString();
        // An invalid date returns before dialog.cancel(), so the dialog stays open with the input
        // intact for correction.
        if (StringUtils.isNotEmpty(productionDate) && !ValidationUtils.isDate(productionDate)) {
            ToastUtils.showShort(R.string.date_fail);
            return;
        }
        // An empty production date is stored under one fixed placeholder key, so all undated
        // entries share a single row and match each other in the lookup below.
        productionDate=StringUtils.isEmpty(productionDate)?"xxxx-xx-xx":productionDate;
        BigDecimal luQty = NumberUtils.toMinusBigDecimal(countInput3.getText().toString());
        BigDecimal midQty = NumberUtils.toMinusBigDecimal(countInput4.getText().toString());
        BigDecimal qty = NumberUtils.toMinusBigDecimal(countInput5.getText().toString());
        BigDecimal approveLuQty = NumberUtils.toMinusBigDecimal(countInput6.getText().toString());
        BigDecimal approveMidQty = NumberUtils.toMinusBigDecimal(countInput7.getText().toString());
        BigDecimal approveQty = NumberUtils.toMinusBigDecimal(countInput8.getText().toString());

        //取得换算率
        BigDecimal goodsRate1 = OrderUtils.getOrderDtlSmall(goods).getLuQty();
        BigDecimal goodsRate2 = OrderUtils.getOrderDtlSmall(goods).getMidQty();

        // Regrouping runs only when a middle or small quantity was typed, so big units entered
        // alone are saved as typed. All units are first summed into small units, then split back.
        // Example with rates 24 and 6: 1 big, 5 middle and 3 small give 24 + 30 + 3 = 57 small,
        // then 57 ÷ 24 = 2 rem 9 and 9 ÷ 6 = 1 rem 3, saved as 2, 1 and 3.
        if (showDetails&&(NumberUtils.isNotZero(midQty) || NumberUtils.isNotZero(qty))) {
            //合计小单位
            BigDecimal smallQty = BigDecimal.ZERO;
            if(NumberUtils.isNotZero(luQty)){
                smallQty = NumberUtils.multiply(luQty, goodsRate1);//合计小单位=大单位数量*大单位换算率
            }
            if(NumberUtils.isNotZero(midQty)){
                smallQty = NumberUtils.add(smallQty, NumberUtils.multiply(midQty, goodsRate2));//合计小单位=合计小单位+中单位数量*中单位换算率
            }
            if(NumberUtils.isNotZero(qty)){
                smallQty = NumberUtils.add(smallQty, qty);//合计小单位=合计小单位+小单位数量
            }
            //整件拆零
            if(goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)||goods.getSaleMode().equals(Goods.SaleMode.bulkSales))
                    &&  NumberUtils.isNotZero(goodsRate1)){
                // divideAndRemainder gives an integral quotient, so any fractional part of the
                // total stays in the remainder and ends up in the smaller unit.
                BigDecimal[] bigQty = smallQty.divideAndRemainder(goodsRate1);//取得大单位和合计小单位
                luQty = bigQty[0];
                // The middle split needs a non-zero middle rate and three-unit mode. Otherwise the
                // whole remainder goes to the small unit and the middle quantity keeps its typed
                // value.
                if( NumberUtils.isNotZero(goodsRate2)&&goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)){
                    BigDecimal[] midQuantity = bigQty[1].divideAndRemainder(goodsRate2);//取得中单位和小单位
                    midQty = midQuantity[0];
                    qty = midQuantity[1];
                }else{
                    qty = bigQty[1];
                }
            }
        }
        // Gift quantities are regrouped by the same rules as the sale quantities, independently of
        // them.
        if (showDetails&&(NumberUtils.isNotZero(approveMidQty) || NumberUtils.isNotZero(approveQty))) {
            //合计小单位
            BigDecimal smallQty = BigDecimal.ZERO;
            if(NumberUtils.isNotZero(approveLuQty)){
                smallQty = NumberUtils.multiply(approveLuQty, goodsRate1);//合计小单位=赠单大单位数量*大单位换算率
            }
            if(NumberUtils.isNotZero(approveMidQty)){
                smallQty = NumberUtils.add(smallQty, NumberUtils.multiply(approveMidQty, goodsRate2));//合计小单位=合计小单位+赠单中单位数量*中单位换算率
            }
            if(NumberUtils.isNotZero(approveQty)){
                smallQty = NumberUtils.add(smallQty, approveQty);//合计小单位=合计小单位+赠单小单位数量
            }
            //整件拆零
            if(goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)||goods.getSaleMode().equals(Goods.SaleMode.bulkSales))
                    &&  NumberUtils.isNotZero(goodsRate1)){
                BigDecimal[] bigQty = smallQty.divideAndRemainder(goodsRate1);//取得大单位和合计小单位
                approveLuQty = bigQty[0];
                if( NumberUtils.isNotZero(goodsRate2)&&goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)){
                    BigDecimal[] midQuantity = bigQty[1].divideAndRemainder(goodsRate2);//取得中单位和小单位
                    approveMidQty = midQuantity[0];
                    approveQty = midQuantity[1];
                }else{
                    approveQty = bigQty[1];
                }
            }
        }
        // If all six quantities are zero, nothing is added or refreshed, but the dialog is still
        // closed.
        if (NumberUtils.isNotZero(luQty) || NumberUtils.isNotZero(midQty) || NumberUtils.isNotZero(qty) ||
                NumberUtils.isNotZero(approveLuQty) || NumberUtils.isNotZero(approveMidQty) || NumberUtils.isNotZero(approveQty)) {
            
            // The list is created lazily on the first non-empty save.
            if (periods == null) {
                periods = new ArrayList<GoodsStockAvailablePeriod>();
            }

            boolean isExist = false;

            // Each production date gets at most one entry. One is added only when no existing
            // entry has this date, and it must exist before the quantities are written for that
            // date.
            if (periods.size() == 0) {
                GoodsStockAvailablePeriod p = new GoodsStockAvailablePeriod();
                p.setProductionDate(productionDate);
                periods.add(p);
            } else {
                for (GoodsStockAvailablePeriod period : periods) {
                    // Null entries in the list are skipped, not matched.
                    if (period == null)
                        continue;
                    if (productionDate.equals(period.getProductionDate())) {
                        isExist = true;
                    }
                }

                if (!isExist) {
                    GoodsStockAvailablePeriod period = new GoodsStockAvailablePeriod();
                    period.setProductionDate(productionDate);
                    periods.add(period);
                }
            }
            updateProductionDateQtys(productionDate, luQty, midQty, qty, approveLuQty, approveMidQty, approveQty);

            //计算小计
            showSaleQtyTotals();

            adapter.notifyDataSetChanged(periods);
        }

       dialog.cancel();
    }

    private CommonAdapter<GoodsStockAvailablePeriod> adapter;
    private List<GoodsStockAvailablePeriod> periods;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            // Request codes 83 and 128 fill the return reason and gift type labels. A null name
            // leaves the label unchanged.
            if (requestCode == 83) {
                if (name != null) {
                    returnReasonView.setText(name);
                }
            } else if (requestCode == 128) {
                if (name != null) {
                    giftTypeView.setText(name);
                }
            }else if (requestCode == 33) {
                GoodsVo goodsVo = (GoodsVo) data.getSerializableExtra("goods");
                if (goodsVo != null) {
                    // The price source is stored as a string for later use. A null price source
                    // would throw here.
                    goodsCode = goodsVo.getPriceSource().toString();
                    // Each sale mode fills only the price fields whose rows it uses, and moves the
                    // cursor to the end of each field so typing appends.
                    if(goodsVo.getSaleMode()!= null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)){//整件拆零 三单位
                        partSalePriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getPrice())));
                        centerPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getMidPrice())));
                        bigPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice())));
                        partSalePriceEdit.setSelection(partSalePriceEdit.getText().toString().length());
                        centerPriceEdit.setSelection(centerPriceEdit.getText().toString().length());
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());
                    }else if(goodsVo.getSaleMode()!= null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)){//整件拆零单品
                        partSalePriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getPrice())));
                        bigPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice())));
                        partSalePriceEdit.setSelection(partSalePriceEdit.getText().toString().length());
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());
                    }else if(goodsVo.getSaleMode()!= null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)){//整件
                        bigPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice())));
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());
                    }else if(goodsVo.getSaleMode()!= null && goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)){//拆零
                        partSalePriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice())));
                        partSalePriceEdit.setSelection(partSalePriceEdit.getText().toString().length());
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
    {
        NBSActionInstrumentation.onKeyDownAction(paramInt, this.getClass().getName());
        return super.onKeyDown(paramInt, paramKeyEvent);
    }

    @Override
    protected void onRestart() {
        // The Begin and End calls bracket super so the measured time covers the framework's own
        // work. Keep each pair together and in this order.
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
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
