/*
 * Hosts a bundled HTML page in a WebView and links it to native features through a JsInterface the
 * page calls as "myjs". On creation it starts two asynchronous setting loads: one gives the bridge
 * the default goods type, and the other sets whether prices are printed. It also reads the
 * delivery warehouse from the intent and then loads the page. When the page sends print JSON, the
 * activity prints over an existing Bluetooth connection or opens the device picker.
 * onActivityResult then connects to the chosen device and prints the stored JSON.
 */
package ue.ykx.other.carrequiregoods;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.Urls;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;

public class CarRequireGoodsActivity extends BaseActivity {

    private WebView webView;
    private JsInterface app;
    /**
     * Holds the last JSON sent by the page, so the print can still run after a device is picked
     * and connected in onActivityResult.
     */
    private String printJsonData;
    private String deliveryWarehouse;
    /**
     * Stays false until the price source setting arrives, so a print requested before that passes
     * false to PrintManager.
     */
    private boolean isPrintPrice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_require_goods);
        setTitle("车销要货");
        showBackKey();
        // Both loads run asynchronously, so their callbacks fill in the bridge's goods type and
        // isPrintPrice some time after onCreate returns.
        loadAutoGoodsTypeValue();
        loadIsPrintPrice(Setting.Code.carRequirePriceSource);
        // This is null if the launching intent lacks the extra, and it is passed unchanged to
        // every print call.
        deliveryWarehouse = getIntent().getStringExtra("delivery_warehouse");
        webView = (WebView) findViewById(R.id.wv_car_require_goods);
        // The same activity is handed over twice: as a BaseActivity for finishing and logout, and
        // through printConetext as the receiver of print requests.
        app = new JsInterface(this);
        app.printConetext(this);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient());
        //开启JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        //创建JSlnterface接口对象，设置别名
        webView.addJavascriptInterface(app, "myjs");
        webView.setWebViewClient(new WebViewClient() {
            // Returning true marks every URL as handled here. App pages are reloaded in this same
            // view, and anything else goes to an external ACTION_VIEW intent.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 应用自身页面在WebView中打开，其他链接交给系统浏览器或第三方浏览器
                if (isAppPage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        CarRequireGoodsActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // 没有可以打开该链接的应用
                    }
                }
                return true;
            }
        });
        webView.loadUrl("file:///android_asset/foodProject/enquiryList.html");
    }

    /**
     * Accepts only URLs under the bundled assets folder or under the server base, which is the
     * same base given to the page as baseurl. A null URL gives false.
     */
    private static boolean isAppPage(String url) {
        return url != null && (url.startsWith("file:///android_asset/")
                || url.startsWith(Urls.SCHEME + "://" + Urls.HOST + "/"));
    }

    /**
     * This is called from the page through JsInterface.carRequireOrderPrint. Null or empty JSON
     * only shows a toast. If a printer is connected, it prints at once. Otherwise, when
     * PrintManager.isEnable returns true, it opens the device list, and printing continues after
     * the connection is made in onActivityResult.
     */
    public void setCarRequireOrderPrintJsonData(String printJsonData) {
        this.printJsonData = printJsonData;
        if (StringUtils.isNotEmpty(this.printJsonData)) {
            if (PrintManager.isBluetoothConnection()) {
                PrintManager.carRequireOrderPrint(printJsonData, deliveryWarehouse, isPrintPrice);
            } else if (PrintManager.isEnable(this)) {
                startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
            }
        } else {
            ToastUtils.showLong("没有数据，打印失败");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PrintManager.REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The picker returns the device address under EXTRA_DEVICE_ADDRESS, and that
                    // address is the one connected to.
                    String address = data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                    showLoading(R.string.connecting_device);
                    // The loading dialog is closed in the callback whether or not the connection
                    // worked, but printing only runs on success, using the JSON stored earlier.
                    PrintManager.connect(address, new PrintManager.PrintCallback() {
                        @Override
                        public void callback(boolean result) {
                            if (result) {
                                PrintManager.carRequireOrderPrint(printJsonData, deliveryWarehouse, isPrintPrice);
                            }
                            dismissLoading();
                        }
                    });
                }
                break;
            // Once Bluetooth is on, the flow goes on to the device list, whose result comes back
            // through the REQUEST_CONNECT_DEVICE branch.
            case PrintManager.REQUEST_ENABLE_BT://启用蓝牙
                if (resultCode == Activity.RESULT_OK) {
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                } else {
                    ToastUtils.showShort(R.string.bluetooth_open_failed);
                }
        }
    }

    /**
     * 加载搬货装货商品默认类型
     */
    public void loadAutoGoodsTypeValue() {
        // Reads this user's moveAutoGoodsSelectType setting. The page later receives it through
        // getAppData.
        LoadEnterpriseUserSettingDetailAsyncTask loadEnterpriseUserSettingDetailAsyncTask = new LoadEnterpriseUserSettingDetailAsyncTask(this, EnterpriseUserSetting.Code.moveAutoGoodsSelectType);
        loadEnterpriseUserSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        String autoGoodsTypeValue = result.getEnterpriseUserSetting().getValue();
                        // An empty value falls back to "0". A failed or null result shows a toast
                        // and leaves the type unset on the bridge.
                        if (StringUtils.isEmpty(autoGoodsTypeValue)) {
                            app.setAutoGoodsType("0");
                        } else {
                            app.setAutoGoodsType(autoGoodsTypeValue);
                        }
                    } else {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(CarRequireGoodsActivity.this, null, R.string.loading_fail));
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CarRequireGoodsActivity.this, null, R.string.loading_fail));
                }
            }
        });
        loadEnterpriseUserSettingDetailAsyncTask.execute();
    }

    /**
     * 加载设置详细信息：车销要货价格来源
     */
    public void loadIsPrintPrice(Setting.Code code) {
        // The callback checks the same code it was given, so one method can serve other settings
        // later.
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            // Only carRequirePriceSource changes state here; other codes load but
                            // have no effect.
                            switch (code) {
                                case carRequirePriceSource:
                                    // Only "0" turns price printing off. Any other value,
                                    // including null, turns it on.
                                    if ("0".equals(setting.getStringValue())) {//无价格
                                        isPrintPrice = false;
                                    } else {
                                        isPrintPrice = true;
                                    }
                                    break;
                            }
                        }
                    } else {
                        AsyncTaskUtils.handleMessage(CarRequireGoodsActivity.this, result, Common.LOAD);
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(CarRequireGoodsActivity.this, null, R.string.loading_user_fail));
                }
            }
        });
        task.execute();
    }
}
