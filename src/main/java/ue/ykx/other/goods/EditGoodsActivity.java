package ue.ykx.other.goods;

import ue.ykx.base.BaseActivity;

public class EditGoodsActivity extends BaseActivity {
}
