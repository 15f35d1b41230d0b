/*
 * Shows the result of a payment from one comma-separated intent extra, "payResult". Its first
 * field picks the payment-method icon and the text colour, and its optional second field is the
 * amount paid. onCreate builds the views, fills them from the extra, then starts a sync task that
 * shows a success toast when the task succeeds. The hardware back key is swallowed, so the finish
 * button is the way out, and it goes to the receipts list.
 */
package ue.ykx.other.receipts;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.sync.SyncAsyncTask;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ToastUtils;

//支付结果界面
@NBSInstrumented
public class PayResultActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    private TextView successText;//支付成功
    private ImageView payModeImage;//支付方式
    private TextView amountText;//支付金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        // initViews must look up the views before initData writes into them, so the order
        // initViews, then initData, then syncData matters.
        initViews();
        initData();
        syncData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        setTitle(R.string.pay_result);
        payModeImage = (ImageView) findViewById(R.id.iv_pay_mode);
        successText = (TextView) findViewById(R.id.tv_pay_success);
        amountText = (TextView) findViewById(R.id.txt_pay_money);
        setViewClickListener(R.id.tv_finish,this);

    }


    private void initData() {
        Intent intent = getIntent();
       // Precondition: the intent carries "payResult". For example, "alipay,12.5" splits into the
       // method "alipay" and the amount "12.5".
       String[] result = intent.getStringExtra("payResult").split(",");
        if(result != null && result.length > 0){
            // Only the exact strings "alipay" and "wechatpay" set an icon and a colour. Any other
            // first field hides both the icon and the success text.
            if(result[0].equals("alipay")){
               payModeImage.setImageResource(R.mipmap.icon_alipay);
               successText.setTextColor(getColorValue(R.color.alipay_result));
            }else if(result[0].equals("wechatpay")){
               payModeImage.setImageResource(R.mipmap.icon_wechat);
               successText.setTextColor(getColorValue(R.color.wechat_result));
            }else{
                payModeImage.setVisibility(View.GONE);
                successText.setVisibility(View.GONE);
            }

            // The amount is optional. A one-field value such as "wechatpay" leaves the amount view
            // and the yuan label as the layout has them.
            String amount = result.length > 1 ? result[1] : null;
            if(StringUtils.isNotEmpty(amount)){
                // The field must be a decimal numeral that BigDecimal accepts. It is formatted
                // with thousands grouping, and only then is the yuan unit label made visible.
                BigDecimal payAmount = new BigDecimal(amount);
                amountText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(payAmount));
                findViewById(R.id.tv_yuan).setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());

        // Returning true consumes the back key, so back does not leave this screen. Every other
        // key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        switch (v.getId()){
            case R.id.tv_finish:
                // Opens the receipts list, then finishes this screen so it does not stay behind
                // the list.
                startActivity(ReceiptsListActivity.class);
                finish();

                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    public void syncData(){
        // Runs the sync task. The callback shows a toast only on SUCCESS, but dismisses the
        // loading indicator for every outcome.
        SyncAsyncTask task = new SyncAsyncTask(this,false);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if(result.getStatus() == AsyncTaskResult.SUCCESS){
                    ToastUtils.showShort(R.string.pay_success);
                }
                dismissLoading();
            }
        });

        task.execute();
    }

    @Override
    protected void onRestart() {
        // These lifecycle overrides only wrap the super call in NBS tracing hooks. They add no
        // screen behaviour.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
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
