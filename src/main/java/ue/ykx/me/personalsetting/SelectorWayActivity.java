/*
 * Sizes its window to 90% of the screen width, centered, and lets the user tick which
 * goods-selection types to use. The starting selection comes from the intent's select_value extra.
 * initData ticks the matching checkboxes, and each row click runs toggleSelection, which flips one
 * type in selectedTypes along with its icon. The all type is added whenever a toggle runs or the
 * incoming list is non-empty, and it has no row listener. Tapping the finish icon returns
 * selectedTypes under the same key with RESULT_OK once the list holds at least two entries;
 * otherwise a toast is shown and the window stays open.
 */
package ue.ykx.me.personalsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.vo.GoodsSelectType;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

/**
 *
 *Desc:选择商品方式
 */
@NBSInstrumented
public class SelectorWayActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit                             _nbs_trace;
    private ImageView                               historyImage;
    private ImageView                               promotionImage;
    private ImageView                               checkedImage;
    private ImageView                               inStockImage;
    private ImageView                               allImage;
    private ImageView                               recommendImage;
    private TextView                                tipsText;
    /**
     * Shared by initData, toggleSelection and the finish check. It is the list read from the
     * intent and the one sent back, and all counts toward the two-entry minimum.
     */
    private List<GoodsSelectType>                   selectedTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // initView runs before initData because initData sets images on views that findViews looks
        // up.
        setContentView(R.layout.activity_select_way);
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initData() {
        // Unchecked cast. A null or empty extra skips all the ticking below and leaves
        // selectedTypes exactly as read.
        selectedTypes = (List<GoodsSelectType>) getIntent().getSerializableExtra("select_value");
        if (CollectionUtils.isNotEmpty(selectedTypes)){
            for (GoodsSelectType selectedType : selectedTypes) {
                // all has no case here, since its checkbox is handled after the loop. Any type
                // without a case is ignored.
                switch (selectedType){
                    case history:
                        historyImage.setImageResource(R.mipmap.square_checkbox_checked);
                        break;
                    case promotion:
                        promotionImage.setImageResource(R.mipmap.square_checkbox_checked);
                        break;
                    case checked:
                        checkedImage.setImageResource(R.mipmap.square_checkbox_checked);
                        break;
                    case inStock:
                        inStockImage.setImageResource(R.mipmap.square_checkbox_checked);
                        break;
                    case recommend:
                        recommendImage.setImageResource(R.mipmap.square_checkbox_checked);
                        break;
                }
            }
            // The all box is ticked whenever the incoming list is non-empty, even if all was not
            // in it. The add below then makes the list match the ticked box.
            allImage.setImageResource(R.mipmap.square_checkbox_checked);
            if (!selectedTypes.contains(GoodsSelectType.all)){
                selectedTypes.add(GoodsSelectType.all);
                allImage.setImageResource(R.mipmap.square_checkbox_checked);
            }
        }
    }

    private void initView() {
        setTitle(R.string.selector_goods_way);
        showBackKey();
        initWindow();
        findViews();
        initClick();
    }

    private void findViews() {
        historyImage = (ImageView) findViewById(R.id.iv_history);
        promotionImage = (ImageView) findViewById(R.id.iv_promotion);
        checkedImage = (ImageView) findViewById(R.id.iv_checked);
        inStockImage = (ImageView) findViewById(R.id.iv_in_stock);
        allImage = (ImageView) findViewById(R.id.iv_all);
        recommendImage = (ImageView) findViewById(R.id.iv_recommend);
        findViewById(R.id.iv_finish_white).setVisibility(View.VISIBLE);
        tipsText = (TextView) findViewById(R.id.txt_tips);
        tipsText.setText(R.string.please_select_two);
    }

    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Width is 90% of ScreenInfo.WIDTH, truncated to an int. For example, a WIDTH of 1080
        // gives 972.
        wl.width = (int) (ScreenInfo.WIDTH * 0.9);
        window.setAttributes(wl);
        window.setGravity(Gravity.CENTER);    //设置重力
    }

    private void initClick() {
        // Five rows and the finish icon get this listener. The all row gets none, so all cannot be
        // cleared by a click.
        setViewClickListener(R.id.layout_history, this);
        setViewClickListener(R.id.layout_promotion, this);
        setViewClickListener(R.id.layout_checked, this);
        setViewClickListener(R.id.layout_in_stock, this);
        setViewClickListener(R.id.iv_finish_white, this);
        setViewClickListener(R.id.layout_recommend, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.layout_history:
                toggleSelection(GoodsSelectType.history, historyImage);
                break;
            case R.id.layout_promotion:
                toggleSelection(GoodsSelectType.promotion, promotionImage);
                break;
            case R.id.layout_checked:
                toggleSelection(GoodsSelectType.checked, checkedImage);
                break;
            case R.id.layout_in_stock:
                toggleSelection(GoodsSelectType.inStock, inStockImage);
                break;
            case R.id.layout_recommend:
                toggleSelection(GoodsSelectType.recommend, recommendImage);
                break;
            case R.id.iv_finish_white:
                // The count includes all. For example, [history, all] passes, while [all] alone
                // shows the toast.
                if (selectedTypes.size() < 2)
                    ToastUtils.showShort(R.string.toast_at_least_select_two);
                else {
                    Intent returnIntent = new Intent();
                    // Cast to Serializable for putExtra, and returned under the same select_value
                    // key it was read from.
                    returnIntent.putExtra("select_value", (Serializable) selectedTypes);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void toggleSelection(GoodsSelectType goodsSelectType, ImageView image) {
        // A click removes the type and unticks its icon if the type is present; otherwise it adds
        // the type and ticks the icon.
        if (selectedTypes.contains(goodsSelectType)) {
            selectedTypes.remove(goodsSelectType);
            image.setImageResource(R.mipmap.square_checkbox_unchecked);
        } else {
            selectedTypes.add(goodsSelectType);
            image.setImageResource(R.mipmap.square_checkbox_checked);
        }
        // Every toggle ends with all in the list, so a list that arrived empty gains it on the
        // first click. For example, starting from [], a history click gives [history, all].
        if (!selectedTypes.contains(GoodsSelectType.all)) {
            selectedTypes.add(GoodsSelectType.all);
            allImage.setImageResource(R.mipmap.square_checkbox_checked);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This and the lifecycle overrides below wrap the superclass call with NBS instrumentation
        // calls, and this one passes on the superclass's return value.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
