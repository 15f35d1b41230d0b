package ue.ykx.other.goods;

import ue.ykx.base.BaseActivity;

public class GoodsDetailsActivity extends BaseActivity {
}
