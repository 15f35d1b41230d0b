/*
 * Shows a summary of a move order that arrives through the intent: whole, middle and loose
 * quantities, total money, handler and date. The user can type remarks and tick a signature box
 * before confirming. onCreate binds the views first, because initData writes the "move" extra's
 * values into them. Confirming copies the remark into the move object and returns the "move" and
 * "move_dtls" extras, the inside type as "type", and the checkbox state as "is_signature" with
 * RESULT_OK.
 */
package ue.ykx.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.biz.entity.MoveDtl;
import ue.core.biz.vo.MoveVo;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ScreenInfo;

/**
 * 完成调拨单
 */
@NBSInstrumented
public class EditMoveOrderFinishActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;

    /**
     * Outer layout whose width initWindow sets from the screen size.
     */
    private LinearLayout finishLayout;

    /**
     * Its checked state is returned as "is_signature".
     */
    private CheckBox signatureCheckBox;

    // 显示经办人
    private TextView operatorText;

    // 显示制单日期
    private TextView orderDateText;

    // 显示整件
    private TextView blockPiecesText;

    // 显示中包
    private TextView middleWareText;

    // 显示散件
    private TextView scatteredText;

    // 显示金额
    private TextView moneyText;

    // 显示备注信息
    private EditText remarksEdit;

    // 订单相关信息
    private MoveVo moveVo;

    // 订单明细
    private List<MoveDtl> moveDtls;

    /**
     * Read from "inside_type", with 0 when the extra is absent, and returned unchanged as "type".
     */
    private int insideType;

    /**
     * The shared tv_all view, shown and relabelled by bindViews as the confirm button.
     */
    private TextView confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_move_order_finish);
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * When "move" is absent, the text views keep their layout values and confirming returns a null
     * move.
     */
    private void initData() {
        moveVo = (MoveVo) getIntent().getSerializableExtra("move");
        // Detail lines are not shown here; they are only passed back to the caller.
        moveDtls = (List<MoveDtl>) getIntent().getSerializableExtra("move_dtls");
        insideType = getIntent().getIntExtra("inside_type", 0);
        if (moveVo != null) {
            blockPiecesText.setText(NumberFormatUtils.formatToInteger(moveVo.getTotalLuQty()));
            middleWareText.setText(NumberFormatUtils.formatToInteger(moveVo.getTotalMidQty()));
            scatteredText.setText(NumberFormatUtils.formatToInteger(moveVo.getTotalQty()));
            // The total is shown with the yuan sign appended.
            moneyText.setText((NumberFormatUtils.formatToGroupDecimal((moveVo.getTotalMoney()))) + "元");
            // The handler's name is preferred, and the operator's name is used when it is blank.
            if (StringUtils.isNotBlank(moveVo.getHandlersName())) {
                operatorText.setText(moveVo.getHandlersName());
            } else {
                operatorText.setText(moveVo.getOperatorName());
            }
            if (moveVo.getMoveDate() != null) {
                // Only the date part is shown, with no time.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String orderDateStr = simpleDateFormat.format(moveVo.getMoveDate());
                orderDateText.setText(orderDateStr);
            }
        }
    }

    private void initView() {
        finishLayout = (LinearLayout) findViewById(R.id.ll_finish_new);
        bindViews();
        showBackKey();
        initWindow();
        setTitle("订单确认");
        initSignatureView();
        initClick();
    }

    /**
     * Must run before initData, which fills these fields.
     */
    private void bindViews() {
        blockPiecesText = (TextView) findViewById(R.id.txt_block_pieces);
        middleWareText = (TextView) findViewById(R.id.txt_middle_ware);
        scatteredText = (TextView) findViewById(R.id.txt_scattered);
        moneyText = (TextView) findViewById(R.id.txt_money);
        remarksEdit = (EditText) findViewById(R.id.et_remarks);
        orderDateText = (TextView) findViewById(R.id.txt_order_date);
        operatorText = (TextView) findViewById(R.id.txt_operator);
        confirmButton = (TextView) findViewById(R.id.tv_all);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText("确认");
    }

    /**
     * Sets the width to the screen width less ScreenInfo.dpCpx(40). If that gives 120 on a
     * 1080-pixel screen, the layout is 960 pixels wide.
     */
    private void initWindow() {
        finishLayout.setLayoutParams(
                new LinearLayout.LayoutParams(ScreenInfo.getScreenWidth(this) - ScreenInfo.dpCpx(40),
                        LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void initSignatureView() {
        signatureCheckBox = (CheckBox) findViewById(R.id.cb_finish_signature);
        signatureCheckBox.setOnCheckedChangeListener(checkedChangeListener);
    }

    private void initClick() {
        setViewClickListener(R.id.tv_all, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_all:
                String remarks = remarksEdit.getText().toString();
                // An empty remarks box still replaces any remark the move already had.
                if (remarks != null && moveVo != null) {
                    moveVo.setRemark(remarks);
                }
                Intent data = new Intent();
                data.putExtra("move", moveVo);
                // The cast is needed for putExtra to take the list as a Serializable.
                data.putExtra("move_dtls", (Serializable) moveDtls);
                data.putExtra("type", insideType);
                data.putExtra("is_signature", signatureCheckBox.isChecked());
                setResult(RESULT_OK, data);
                finish();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Unchecks signatureCheckBox when the checked button is some other view; initSignatureView
     * attaches it only to signatureCheckBox.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (!buttonView.equals(signatureCheckBox)) {
                    signatureCheckBox.setChecked(false);
                }
            }
        }
    };

    /**
     * This lifecycle override and those below only wrap the base call with tracing-agent calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
