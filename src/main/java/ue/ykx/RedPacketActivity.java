/*
 * Shows the red-packet screen with its title and a back key, and loads no data of its own.
 */
package ue.ykx;

import android.os.Bundle;

import ue.ykx.base.BaseActivity;

/**
 * 红包: 首页红包图标打开的页面, 显示当前的红包活动.
 */
public class RedPacketActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet);
        setTitle(R.string.red_packet);
        showBackKey();
    }
}
