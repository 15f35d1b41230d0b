/*
 * Shows the static privacy-policy layout with its title and a back key, and loads nothing.
 */
package ue.ykx.me.aboutme;

import android.os.Bundle;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;

/**
 * 隐私政策
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setTitle(R.string.privacy_policy);
        showBackKey();
    }
}
