/*
 * Acts as the bridge object the page calls as "myjs". getAppData returns a JSON string with the
 * platform, the server base URL, the access token, a boss flag and the auto goods type. Its other
 * methods log out, close the activity, or pass print JSON to the activity. autoGoodsType and
 * carRequireActivity are filled in after construction, so printConetext must run before the page
 * asks to print.
 */
package ue.ykx.other.carrequiregoods;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.constant.Urls;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.NewMainCustomerActivity;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.UserManager;

public class JsInterface {
    private BaseActivity activity;
    private String autoGoodsType;
    private CarRequireGoodsActivity carRequireActivity;

    public JsInterface(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    public void printConetext(CarRequireGoodsActivity activity) {
        this.carRequireActivity = activity;
    }

    @JavascriptInterface
    public String getAppData() {
        JSONObject data = new JSONObject();
        // 系统名称
        data.put("system", "android");
        data.put("baseurl", Urls.SCHEME + "://" + Urls.HOST + "/");
        data.put("accessToken", PrincipalUtils.getAccessToken(activity));
        data.put("isBoss", PrincipalUtils.isLoginAuthorizationIn(activity, LoginAuthorization.mgmtApp));
        // This holds whatever setAutoGoodsType last stored, and stays unset until the activity's
        // setting load succeeds.
        data.put("moveAutoGoodsSelectType", autoGoodsType);
        return data.toJSONString();
    }

    @JavascriptInterface
    public void getLogout() {
        // In experience mode, the main customer screen is closed as well, if it is open, before
        // logging out.
        if (PrincipalUtils.isExperience() && NewMainCustomerActivity.INSTANCE != null) {
            NewMainCustomerActivity.INSTANCE.finish();
        }
        UserManager.logout(activity, PrincipalUtils.getLoginAuthorization(activity));
        activity.finish();
    }

    @JavascriptInterface
    public void onBackKey() {
        activity.finish();
    }

    @JavascriptInterface
    public void carRequireOrderPrint(String data) {
        // The activity then chooses between printing at once and opening the device list.
        carRequireActivity.setCarRequireOrderPrintJsonData(data);
    }

    public void setAutoGoodsType(String type) {
        this.autoGoodsType = type;
    }
}
