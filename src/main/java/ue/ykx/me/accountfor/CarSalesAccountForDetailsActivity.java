package ue.ykx.me.accountfor;

import ue.ykx.base.BaseActivity;

public class CarSalesAccountForDetailsActivity extends BaseActivity {
}
