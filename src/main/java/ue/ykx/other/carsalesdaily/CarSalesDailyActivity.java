package ue.ykx.other.carsalesdaily;

import ue.ykx.base.BaseActivity;

public class CarSalesDailyActivity extends BaseActivity {
}
