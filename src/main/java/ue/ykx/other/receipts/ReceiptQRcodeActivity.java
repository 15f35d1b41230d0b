/*
 * Shows a QR code for collecting a payment. The int extra "receipt_type" picks the payment method,
 * and the "qr_code_url" extra is the encoded content. initViews sets the method icon and the
 * prompt text, then createQrCodeImage renders the code with a method logo on a worker thread and
 * writes it to a file. On success it loads that file into the image view on the UI thread. The QR
 * layout is made visible only at that last step, so a failed render leaves it as the layout
 * defines it.
 */
package ue.ykx.other.receipts;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import ue.core.common.constant.CommonAttributes;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.QrCodeUtil;

//收款二维码界面
@NBSInstrumented
public class ReceiptQRcodeActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;
    private ImageView qrCodeImage;//收款二维码
    private ImageView payModeIcon;//支付方式图标
    private TextView payModeText;//支付方式

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_qr_code);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    public void initViews(){
        setTitle(R.string.receipts);//收钱
        showBackKey();
        qrCodeImage = (ImageView) findViewById(R.id.icon_receipt_qr_code);
        payModeIcon = (ImageView) findViewById(R.id.icon_pay_mode);
        payModeText = (TextView) findViewById(R.id.txt_pay_mode);

        // A missing extra gives -1. Any value other than 24 or 25 matches no case, so no icon,
        // prompt or QR code is set.
        int receiptType = getIntent().getIntExtra("receipt_type", -1);
        String qrCodeUrl = getIntent().getStringExtra("qr_code_url");
        switch (receiptType){
            case 24://支付宝
                payModeIcon.setImageResource(R.mipmap.icon_alipay_scan);//显示支付宝图标
                payModeText.setText(R.string.open_pay_treasure);//打开支付宝
                createQrCodeImage(qrCodeUrl,R.mipmap.icon_alipay_pay);//创建支付宝二维码
                break;
            case 25://微信
                payModeIcon.setImageResource(R.mipmap.icon_wechat_scan);//显示微信图标
                payModeText.setText(R.string.open_WeChat);//打开微信
                createQrCodeImage(qrCodeUrl,R.mipmap.icon_wechat_pay);//创建微信二维码
                break;
        }
    }

    /**
     * blitResId is the drawable that is decoded and passed to QrCodeUtil together with the
     * content. The image is requested at 480 by 480 pixels.
     */
    private void createQrCodeImage(final String content, final int blitResId) {
        // Every call writes to the same fixed file name in the QR image directory.
        final String qrCodeFile = getQrCodeDir() + "/qr_code.jpg";
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoding and encoding run off the UI thread. Views are touched only inside
                // runOnUiThread.
                Bitmap blitBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), blitResId);
                // createQRImage reports success as a boolean. On false nothing more happens and no
                // error is shown.
                if (QrCodeUtil.createQRImage(content, 480, 480, blitBitmap, qrCodeFile)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The bitmap is read back from the file just written; it is not kept
                            // in memory from the encoding step.
                            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(qrCodeFile);
                            qrCodeImage.setImageBitmap(bitmap);
                            findViewById(R.id.layout_qr_code).setVisibility(View.VISIBLE);//二维码布局
                        }
                    });
                }
            }
        });
        thread.start();
    }

    private String getQrCodeDir() {
        // Creates the directory first, so the file write in createQrCodeImage has a folder to go
        // into. Then it returns the same constant path.
        ImageLoaderUtils.mkdirs(CommonAttributes.IMAGE_QRCODE);
        return CommonAttributes.IMAGE_QRCODE;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // These lifecycle overrides only wrap the super call in NBS tracing hooks.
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
