/*
 * Filter screen for the brand ranking: it lets the user pick a date range, salesman, customer and
 * customer category, shows each choice in a table row, and returns the choices to the calling
 * activity. Choices are read from and saved to shared preferences in the "id" store, so they carry
 * over between visits. A stored int of 1 under key "id" clears them on open instead. Salesman and
 * customer come from fragment managers, the category from CommonSelectorActivity via
 * onActivityResult, and the date range from a dialog callback. Tapping finish saves the filters
 * and sets RESULT_OK with them as extras.
 */
package ue.ykx.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerCategoryListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerCategoryListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;

@NBSInstrumented
public class BrandRankingScreenActivity extends BaseActivity implements View.OnClickListener { //品牌排名

    public NBSTraceUnit _nbs_trace;
    private TextView customerClassifyTextView;
    private TextView dateTextView;
    private SelectCustomerManager selectCustomerManager;
    private SelectSalesmanManager selectSalesmanManager;
    private TextView customerNameTextView, salesmanTextView, clearTextView;
    private ArrayList<SelectorObject> customerCategorySelectorObjects;
    /**
     * Current filter values. Null or empty means no filter and is shown with the all label.
     */
    private String salesmanId, customerId, startDate, endDate, customerName, salesmanName, customerCategoryName;
    private TableRow customerClassifyRow, dateRow, customerNameRow, salesmanRow;
    private List<String> customerCategories;
    /**
     * Last date-dialog selection, passed back into the dialog on the next open; null until the
     * dialog first returns.
     */
    private FieldFilterParameter[] fieldFilterParameters;
    /**
     * Both bounds are taken once, when the activity is constructed, and serve as the range shown
     * when no dates are chosen.
     */
    private long startMillis = DateUtils.getFirstSecondOfThisMonth().getTime();//获取当前所在月份的第一天
    private long endMillis = DateUtils.getLastSecondOfThisMonth().getTime();//获取当前所在月份的最后一天
    /**
     * Starts as this month's filter and is replaced each time the dialog returns at least two
     * parameters.
     */
    private FieldFilter[] fieldFilters = DateUtils.getThisMonthFieldFilter();
    private SelectorObject selectorObject;
    private ImageView finishImageView;
    /**
     * Read from preferences key "id"; the value 1 makes refreshViews clear all stored filters.
     */
    private int num = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barnd_ranking_screen);
        // loadCustomerCategory runs before initView, but its success callback writes
        // customerClassifyTextView, which initView assigns, so the result must not be handled
        // before initView has run.
        loadCustomerCategory();//获取客户分类
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        selectCustomerManager = new SelectCustomerManager(this,false);
        selectSalesmanManager = new SelectSalesmanManager(this,false,true);
        // Each value comes from the "id" preferences store with an empty default, so a first visit
        // starts with every filter empty.
        startDate = SharedPreferencesUtils.getString(this, "id", "begin_date", "");
        endDate = SharedPreferencesUtils.getString(this, "id", "end_date", "");
        salesmanName = SharedPreferencesUtils.getString(this, "id", "saleman_name", "");
        salesmanId = SharedPreferencesUtils.getString(this, "id", "saleman_id", "");
        customerName = SharedPreferencesUtils.getString(this, "id", "customer_name", "");
        customerId = SharedPreferencesUtils.getString(this, "id", "customer_id", "");
        num = SharedPreferencesUtils.getInt(this, "id", "id", 0);
        customerCategoryName = SharedPreferencesUtils.getString(this, "id", "classify_name", "");
        dateRow = (TableRow) findViewById(R.id.tr_date);
        customerNameRow = (TableRow) findViewById(R.id.tr_customer_name);
        salesmanRow = (TableRow) findViewById(R.id.tr_salesman);
        customerClassifyRow = (TableRow) findViewById(R.id.tr_customer_classify);
        finishImageView = (ImageView) findViewById(R.id.iv_finish);
        refreshViews();
        initClick();
    }

    /**
     * Looks up the four value views and fills them from the current fields. It must run before
     * initClick because clearTextView is only assigned at its end.
     */
    private void refreshViews() {
        dateTextView = (TextView) findViewById(R.id.txt_date);
        salesmanTextView = (TextView) findViewById(R.id.txt_salesman);
        customerNameTextView = (TextView) findViewById(R.id.txt_customer_name);
        customerClassifyTextView = (TextView) findViewById(R.id.txt_customer_classify);

        // With the flag at 1, resetFilters empties every field and the emptied values are written
        // back, so the stored filters are cleared as well as the display. resetFilters needs the
        // text views found just above.
        if (num == 1) {
            resetFilters();
            SharedPreferencesUtils.putString(this, "id", "begin_date", startDate);
            SharedPreferencesUtils.putString(this, "id", "end_date", endDate);
            SharedPreferencesUtils.putString(this, "id", "customer_name", customerName);
            SharedPreferencesUtils.putString(this, "id", "customer_id", customerId);
            SharedPreferencesUtils.putString(this, "id", "saleman_name", salesmanName);
            SharedPreferencesUtils.putString(this, "id", "saleman_id", salesmanId);
            SharedPreferencesUtils.putString(this, "id", "classify_name", customerCategoryName);
        }
        // Empty or null values show the all label.
        if (StringUtils.isNotEmpty(salesmanName)) {
            salesmanTextView.setText(salesmanName);
        } else {
            salesmanTextView.setText("全部");
        }
        if (StringUtils.isNotEmpty(customerName)) {
            customerNameTextView.setText(customerName);
        } else {
            customerNameTextView.setText("全部");
        }
        if (StringUtils.isNotEmpty(customerCategoryName)) {
            customerClassifyTextView.setText(customerCategoryName);
        } else {
            customerClassifyTextView.setText("全部客户");
        }

        // The current month's first and last day, as yyyy-MM-dd joined by 至, are shown only when
        // both dates are empty. Otherwise the stored strings are shown as they are.
        if (!StringUtils.isNotEmpty(startDate) && !StringUtils.isNotEmpty(endDate)) {       //日期
            Date date = new Date(startMillis);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = new Date(endMillis);
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
            dateTextView.setText(simpleDateFormat.format(date) + "至" + simpleDateFormat1.format(date1));
        } else {
            dateTextView.setText(startDate + "至" + endDate);
        }
        clearTextView = (TextView) findViewById(R.id.tv_clear);
    }

    private void initClick() {
        dateRow.setOnClickListener(this);
        salesmanRow.setOnClickListener(this);
        customerNameRow.setOnClickListener(this);
        clearTextView.setOnClickListener(this);
        finishImageView.setOnClickListener(this);
        customerClassifyRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tr_date:
                //日期
                DialogUtils.showDateFiltrateDialog(this, fieldFilterParameters, new DialogUtils.SelectDateCallback() {
                            @Override
                            public void callback(FieldFilterParameter[] fieldFilterParameter) {
                                fieldFilterParameters = fieldFilterParameter;
                                if (fieldFilterParameters != null && fieldFilterParameters.length >= 2) {
                                    // Only the first filter of each of the first two parameters is
                                    // kept: index 0 as start and index 1 as end.
                                    fieldFilters = (new FieldFilter[]{
                                            fieldFilterParameters[0].getFieldFilters()[0],
                                            fieldFilterParameters[1].getFieldFilters()[0]
                                    });
                                    if (fieldFilterParameters != null && fieldFilterParameters.length >= 2) {
                                        // Each filter value must print as a whole number of
                                        // milliseconds, or Long.parseLong throws
                                        // NumberFormatException; the number is then formatted with
                                        // the pattern given here.
                                        startDate = DateFormatUtils.format(Long.parseLong(fieldFilterParameters[0].getFieldFilters()[0].getValue().toString()), "----:--:--");
                                        endDate = DateFormatUtils.format(Long.parseLong(fieldFilterParameters[1].getFieldFilters()[0].getValue().toString()), "----:--:--");
                                        dateTextView.setText(startDate + "至" + endDate);
                                    }
                                }
                            }
                        }
                );
                break;
            case R.id.tr_salesman:
                selectSalesmanManager.show(new SelectSalesmanFragment.SelectSalesmanCallback() {
                    @Override
                    public boolean callback(EnterpriseUserVo salesman) {
                        if (salesman != null) {
                            // Switching from one chosen salesman to a different one clears the
                            // chosen customer, because the customer picker is filtered by
                            // salesmanId. Choosing a salesman when none was set keeps the
                            // customer.
                            if (StringUtils.isNotBlank(salesmanId) && !salesmanId.equals(salesman.getId())) {
                                customerId = null;
                                customerName = null;
                                customerNameTextView.setText(R.string.all);
                            }
                            salesmanId = salesman.getId();
                            salesmanName = salesman.getName();
                            salesmanTextView.setText(ObjectUtils.toString(salesmanName));
                        }
                        return true;
                    }
                });
                break;
            case R.id.tr_customer_name:
                // salesmanId is handed to the customer picker and is null or empty when no
                // salesman is chosen.
                selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public boolean callback(Customer customer) {
                        if (customer != null) {
                            customerId = customer.getId();
                            customerName = customer.getName();
                            customerNameTextView.setText(ObjectUtils.toString(customerName));
                        }
                        return true;
                    }
                }, salesmanId, 130);
                break;
            case R.id.tr_customer_classify:
                // The current label is passed as the selected name. The options list stays null
                // until loadCustomerCategory has succeeded.
                startSelector(R.string.title_select_customer_category, customerClassifyTextView.getText().toString(), customerCategorySelectorObjects, Common.CUSTOMER_CATEGORY);
                break;
            case R.id.tv_clear:
                // Clears fields and labels only; preferences keep the old values until finish
                // saves the cleared ones.
                resetFilters();
                break;
            case R.id.iv_finish:
                // Filters are saved before the result is built, so the next visit reopens with the
                // same choices unless the stored flag is 1.
                saveFilters();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The dates go out as mStartTime and mEndTime, and the category is sent by name,
                // not by id.
                bundle.putString("mStartTime", startDate);
                bundle.putString("mEndTime", endDate);
                bundle.putString("customerId", customerId);
                bundle.putString("salesmanId", salesmanId);
                bundle.putString("customerCategoryName", customerCategoryName);
                intent.putExtras(bundle);
                BrandRankingScreenActivity.this.setResult(RESULT_OK, intent);
                BrandRankingScreenActivity.this.finish();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Opens CommonSelectorActivity with a title resource id, the currently selected name and the
     * options. The choice comes back through onActivityResult with this request code.
     */
    private void startSelector(int title, String selectItem, ArrayList<SelectorObject> objs, int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", selectItem);
        intent.putExtra("selector", objs);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Builds selector entries from customerCategories in order. The first entry is the
     * all-customers label added by loadCustomerCategory, and it is shown when no category name was
     * restored. Does nothing when the list is null or empty.
     */
    public void settingCustomerCategorySelector() {
        if (CollectionUtils.isNotEmpty(customerCategories)) {
            customerCategorySelectorObjects = new ArrayList<SelectorObject>();
            if (StringUtils.isNotEmpty(customerCategoryName)) {
                customerClassifyTextView.setText(customerCategoryName);
            } else {
                customerClassifyTextView.setText(ObjectUtils.toString(customerCategories.get(0)));
            }
            for (int i = 0, l = customerCategories.size(); i < l; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(customerCategories.get(i));
                customerCategorySelectorObjects.add(selectorObject);
            }
        }
    }

    public void loadCustomerCategory() {
        LoadCustomerCategoryListAsyncTask task = new LoadCustomerCategoryListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerCategoryListAsyncTaskResult result) {
                // On failure the result is passed to AsyncTaskUtils with Common.LOAD, and the
                // category list stays unset.
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(BrandRankingScreenActivity.this, result, Common.LOAD);
                } else {
                    customerCategories = new ArrayList<>();
                    // The all-customers entry goes first so it leads the selector list; categories
                    // A and B give [all customers, A, B].
                    customerCategories.add(getString(R.string.all_customer));
                    customerCategories.addAll(result.getCustomerCategories());
                    settingCustomerCategorySelector();
                }
            }
        });
        task.execute();
    }

    /**
     * Writes every filter, null ones included, to the same keys initView reads.
     */
    private void saveFilters() {
        SharedPreferencesUtils.putString(this, "id", "begin_date", startDate);
        SharedPreferencesUtils.putString(this, "id", "end_date", endDate);
        SharedPreferencesUtils.putString(this, "id", "customer_name", customerName);
        SharedPreferencesUtils.putString(this, "id", "customer_id", customerId);
        SharedPreferencesUtils.putString(this, "id", "saleman_name", salesmanName);
        SharedPreferencesUtils.putString(this, "id", "saleman_id", salesmanId);
        SharedPreferencesUtils.putString(this, "id", "classify_name", customerCategoryName);
    }

    /**
     * Clears the in-memory selections and restores the default labels. The date label uses the
     * month bounds taken at construction, not the current moment.
     */
    private void resetFilters() {
        startDate = null;
        endDate = null;
        customerId = null;
        salesmanId = null;
        customerName = null;
        salesmanName = null;
        customerCategoryName = null;
        Date date = new Date(startMillis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = new Date(endMillis);
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        dateTextView.setText(simpleDateFormat.format(date) + "至" + simpleDateFormat1.format(date1));
        customerNameTextView.setText("全部");
        salesmanTextView.setText("全部");
        customerClassifyTextView.setText("全部客户");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK sets customerCategoryName from the name extra, whatever the request code.
        // The label changes only for the category request with a non-null name.
        switch (resultCode) {
            case RESULT_OK:
                customerCategoryName = data.getStringExtra("name");
                if (requestCode == Common.CUSTOMER_CATEGORY && customerCategoryName != null) {
                    customerClassifyTextView.setText(customerCategoryName);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key press is reported to the tracing library before default handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Each lifecycle override below wraps the super call in tracing hooks: the begin or
        // started notice comes before it and, where present, the end notice after it.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
