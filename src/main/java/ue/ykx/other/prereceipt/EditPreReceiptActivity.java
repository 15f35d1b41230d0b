package ue.ykx.other.prereceipt;

import ue.ykx.base.BaseActivity;

public class EditPreReceiptActivity extends BaseActivity {
}
