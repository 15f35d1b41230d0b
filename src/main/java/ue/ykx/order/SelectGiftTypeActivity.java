/*
 * Shows a dialog-style list of gift types, each row giving its name and its quantities in the
 * goods' big, middle and small units. The list and the goods arrive as intent extras. Tapping a
 * row's quantity opens a two-field keyboard seeded with that row's big and small quantities; its
 * callback writes the entered values back into the same bean and redraws the list. The finish icon
 * returns the edited list to the caller with RESULT_OK.
 */
package ue.ykx.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.home.bean.GiftTypeBean;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.view.DoubleKeyboardFragment;

/**
 * 选择赠品类型
 */
public class SelectGiftTypeActivity extends BaseActivity implements View.OnClickListener{

    private NumberKeyboardManager numberKeyboardManager;
    private GoodsVo goods;
    private CommonAdapter<GiftTypeBean> giftTypeAdapter;
    private PullToRefreshSwipeMenuListView listView;
    private ArrayList<GiftTypeBean> giftTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        disableFeature();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_selector);
        // Data is loaded first because convert reads goods; initAdapter must run before
        // initListView, which calls notifyDataSetChanged on the adapter.
        initWindow();
        initData();
        initAdapter();
        initListView();
    }

    private void initWindow() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The int cast truncates, so a screen width of 1080 gives a window width of 972.
        lp.width = (int)(ScreenInfo.WIDTH * 0.9);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
    }

    private void initData(){
        numberKeyboardManager = new NumberKeyboardManager(SelectGiftTypeActivity.this);
        setTitle(R.string.title_select_gift_type);
        findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_finish_white).setVisibility(View.VISIBLE);
        setViewClickListener(R.id.iv_finish_white,this);
        Intent intent = getIntent();
        // The caller must put an ArrayList of GiftTypeBean under "gift"; the cast is unchecked, so
        // a list of another element type fails only when a row is bound.
        giftTypes = (ArrayList<GiftTypeBean>)intent.getSerializableExtra("gift");
        goods = (GoodsVo)intent.getSerializableExtra("goods");
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_common_select);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        giftTypeAdapter.notifyDataSetChanged(giftTypes);
        listView.setAdapter(giftTypeAdapter);
    }

    private void initAdapter() {
        giftTypeAdapter = new CommonAdapter<GiftTypeBean>(SelectGiftTypeActivity.this,R.layout.item_select_gift_type) {
            @Override
            public void convert(int position, ViewHolder holder, final GiftTypeBean giftType) {
                holder.setText(R.id.txt_type_name, ObjectUtils.toString(giftType.getName()));
                // Each non-zero quantity is appended with its unit, biggest first; for example big
                // 2, center 0 and small 5 give "2" + luUnit + "5" + unit.
                String giftNum = "";
                if (NumberUtils.isNotZero(giftType.getBigNum())) {
                    giftNum = giftNum
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftType.getBigNum())
                            + goods.getLuUnit();
                }
                if (NumberUtils.isNotZero(giftType.getCenterNum())) {
                    giftNum = giftNum
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftType.getCenterNum())
                            + goods.getMidUnit();
                }
                if (NumberUtils.isNotZero(giftType.getSmallNum())) {
                    giftNum = giftNum
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftType.getSmallNum())
                            + goods.getUnit();
                }
                // The same three checks decide the colour: any non-zero quantity shows the built
                // text in num_text, and all zeros show a gray "0".
                if (NumberUtils.isNotZero(giftType.getBigNum())
                        || NumberUtils.isNotZero(giftType.getCenterNum())
                        || NumberUtils.isNotZero(giftType.getSmallNum())) {
                    holder.setText(R.id.txt_gift_num, ObjectUtils.toString(giftNum));
                    holder.setTextColor(R.id.txt_gift_num, getResources().getColor(R.color.num_text));
                } else {
                    holder.setText(R.id.txt_gift_num, "0");
                    holder.setTextColor(R.id.txt_gift_num, getResources().getColor(R.color.common_gray_text));
                }
                // The listener is set again on every bind, so a recycled row view opens the
                // keyboard for the bean now shown in it, not for an earlier one.
                holder.getView(R.id.txt_gift_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGiftNumKeyboard(giftType);
                    }
                });
            }
        };
    }

    /**
     * 赠品数量输入键盘
     */
    private void showGiftNumKeyboard(final GiftTypeBean giftType) {
        // Fresh big and small detail objects are built from goods, and their sale quantities are
        // seeded with the row's current values so the keyboard opens showing them.
        OrderDtlVo big = OrderUtils.getOrderDtlBig(goods);
        OrderDtlVo small = OrderUtils.getOrderDtlSmall(goods);
        if(giftType != null){
            big.setSaleQty(giftType.getBigNum());
            small.setSaleQty(giftType.getSmallNum());
        }
        // goods.getLuQty() is passed along with the two details; the middle-unit quantity is not
        // seeded here and is not changed by the callback.
        numberKeyboardManager.showDoubleKeyboard(true,
                null,
                null,
                null,
                goods.getLuQty(),
                big,
                small,
                new DoubleKeyboardFragment.Callback() {
                    @Override
                    public boolean callback(String bigNumStr, String smallNumStr, String midUnitName) {
                        if(giftType != null){
                            // The bean changes only if at least one field has text; when it does,
                            // both big and small are replaced from their strings, even if one of
                            // them is empty.
                            if(StringUtils.isNotEmpty(bigNumStr) || StringUtils.isNotEmpty(smallNumStr)){
                                giftType.setBigNum(NumberUtils.toBigDecimal(bigNumStr));
                                giftType.setSmallNum(NumberUtils.toBigDecimal(smallNumStr));
                                // The bean is edited in place inside giftTypes, so passing the
                                // same list redraws the row with its new quantities.
                                giftTypeAdapter.notifyDataSetChanged(giftTypes);
                            }
                        }
                        return true;
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish_white:
                Intent intent = new Intent();
                // The caller reads the result under "gifts", not "gift", and it is the same list
                // whose beans the keyboard edited in place.
                intent.putExtra("gifts",giftTypes);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
