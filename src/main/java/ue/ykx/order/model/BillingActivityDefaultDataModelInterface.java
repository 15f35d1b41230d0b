/*
 * Declares the steps that read the launching Intent, load business data and load merchant
 * information from shared preferences.
 */
package ue.ykx.order.model;

import android.content.Intent;

public interface BillingActivityDefaultDataModelInterface {
    void processIntent(Intent intent);

    /**
     * 获取业务数据
     */
    void getBusinessData();

    /**
     * 获取商户基本信息
     */
    void getBusinessInformationBySharePreferenceUtils();
}
