/*
 * Builds a filter panel from field names supplied by a loader task class and shows them as rows in
 * an expandable list through ScreenAdapter. Callers set the task class, current filters, screen
 * type, salesman id, callback and fragment action before the view is created, since onCreateView
 * reads them. initData turns each allowed name into a ScreenModel row, pre-filled from the
 * passed-in filters. Opening a row either loads its choices through the same task class or, for
 * some screen types, opens a salesman, customer or month picker; each choice is written into the
 * adapter's parameter map. Finish hands the adapter's parameters to the callback, clear resets
 * rows and the map, and back hides the panel.
 */
package ue.ykx.screen;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Customer;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.ScreenAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.FragmentAction;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.model.ScreenModel;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ConfigureHelper;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * 筛选
 *
 */
@NBSInstrumented
public class ScreenFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Filters already in force when the panel opens, keyed by field name, or by name plus
     * "begin_date"/"end_date" for date rows; handed to the adapter as its starting parameters.
     */
    private Map<String, FieldFilterParameter> selectorParameters;
    private ExpandableListView expandableListView;
    /**
     * One row per shown field name, in the loader's order; the single-group shortcut in
     * initExpandableList reads index 0 as group 0.
     */
    private List<ScreenModel> screenModels;
    private ScreenAdapter screenAdapter;
    private FragmentAction fragmentAction;
    /**
     * Last salesman picked in the salesman picker, or the value from setMSalesmanId; passed to the
     * customer picker and set back to null when "all" is chosen.
     */
    private String salesmanId;
    /**
     * Instantiated by reflection in getAsyncTask, so it needs a public no-argument constructor.
     */
    private Class<? extends LoadFieldFilterParameterListAsyncTask> asyncTaskClass;
    /**
     * Filters in force before the panel opened; used to pre-fill rows and returned unchanged by
     * cancel.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Decides which rows are dropped, whether salesman and customer rows open pickers, which
     * customer field is filtered and whether month rows open the month dialog; it must be set
     * before onCreateView.
     */
    private int screenType;
    private ScreenCallback screenCallback;
    private SelectCustomerManager customerManager;
    private SelectSalesmanManager salesmanManager;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.screen.ScreenFragment", container);
        View view = inflater.inflate(R.layout.fragment_screen, container, false);
        // The third flag is true only for screen types 89 and 130, so setType must come before the
        // view is created. Both managers exist before initView, because the group listener uses
        // them.
        customerManager = new SelectCustomerManager(getActivity(), false, screenType == 89 || screenType == 130 ? true : false, false);
        salesmanManager = new SelectSalesmanManager(getActivity(), true, false);
        // initData must run before initView, because the adapter is built from the rows and map
        // filled here.
        initData();
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.screen.ScreenFragment");
        return view;
    }
    
    public void setAsyncClass(Class<? extends LoadFieldFilterParameterListAsyncTask> asyncClass){
        this.asyncTaskClass = asyncClass;
    }
    
    /**
     * Returns a new task for each call, or null when instantiation fails, since the exception is
     * only printed. A null name gives the task that lists field names; a field name gives the task
     * that loads that field's choices.
     */
    public LoadFieldFilterParameterListAsyncTask getAsyncTask(String name){
        LoadFieldFilterParameterListAsyncTask task = null;
        try {
            task = asyncTaskClass.newInstance();
            task.setContext(getActivity());
            task.setName(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }
    
    public void setParams(FieldFilterParameter[] params) {
        this.mParams = params;
    }
    
    /**
     * 设置业务员ID
     * 
     * @param salesmanId
     */
    public void setMSalesmanId(String salesmanId) {
        this.salesmanId = salesmanId;
    }
    
    public void setType(int type) {
        this.screenType = type;
    }
    
    /**
     * Creates a new map and list on every view creation, so rows never pile up. With no task or no
     * names it returns early and the list stays empty.
     */
    private void initData() {
        selectorParameters = new HashMap<String, FieldFilterParameter>();
        screenModels = new ArrayList<ScreenModel>();
        LoadFieldFilterParameterListAsyncTask task = getAsyncTask(null);
        List<String> names = null;
        if(task != null) {
            names = task.getFieldFilterParameterNames();
        }
        List<FieldFilterParameter> params = null;
        // Arrays.asList wraps mParams without copying, so display names filled in below change the
        // caller's parameter objects.
        if(mParams != null) {
            params = Arrays.asList(mParams);
        }
        if (CollectionUtils.isEmpty(names))
            return;
        String all = getString(R.string.all);
        for (int i = 0; i < names.size(); i++) {
            
            // Drops three cases. The "salesman" row goes for type 89 when the login has the
            // salesmanApp authorization, the "salesman" row always goes for type 90, and the
            // "status" row goes for types 142 and 143. Example: type 90 with names [salesman,
            // status] gives one row, status.
            if (!(PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.salesmanApp) && 
                    screenType == 89 && StringUtils.isNotEmpty(names.get(i)) && names.get(i).equals("salesman"))
                    && !(screenType == 90  && StringUtils.isNotEmpty(names.get(i)) && names.get(i).equals("salesman"))
                    && !((screenType == 142 || screenType == 143) && StringUtils.isNotEmpty(names.get(i)) && names.get(i).equals("status"))) {
                ScreenModel screenModel = new ScreenModel();
                screenModel.setName(names.get(i));
                if(LogUtils.IS_ENABLED) {
                    LogUtils.i("名字在这" + names.get(i));
                }
                // Date rows look up their begin and end filters by display code, the field name
                // plus a suffix with no separator. Example: "order_date" is matched against
                // "order_datebegin_date".
                if (isDate(names.get(i))) {
                    
                    FieldFilterParameter beginTime = isSelectorDate(params, screenModel.getName() + "begin_date");
                    if (beginTime != null) {
                        // The begin filter's first value is read as epoch milliseconds and shown
                        // as year and month. Only the begin filter is kept, because type 23 picks
                        // a single month.
                        if ("month_date".equals(names.get(i)) && screenType == 23) {
                            String monthTime = DateFormatUtils.format(
                                    Long.parseLong(beginTime.getFieldFilters()[0]
                                            .getValue().toString()), DateFormatUtils.yyyyMM);
                            screenModel.setSelect(true);
                            screenModel.setIsMonth(true);
                            screenModel.setValue(monthTime);
                            screenModel.setTitle(Utils.getString(getApplication(), names.get(i)));
                            
                        } else if ("month_date".equals(names.get(i))) {
                            FieldFilterParameter endTime = isSelectorDate(params, screenModel.getName() + "end_date");
                            String monthTime = DateFormatUtils.format(
                                    Long.parseLong(beginTime.getFieldFilters()[0]
                                            .getValue().toString()), DateFormatUtils.yyyyMM);
                            String endTimeString = DateFormatUtils.format(
                                    Long.parseLong(endTime.getFieldFilters()[0]
                                            .getValue().toString()), DateFormatUtils.yyyyMM);
                            if(beginTime.getDisplayValue() != null) {
                                monthTime = beginTime.getDisplayValue();
                            } else if (StringUtils.isNotEmpty(monthTime) && StringUtils.isNotEmpty(endTimeString)
                                    && !monthTime.equals(endTimeString)) {
                                monthTime = monthTime + getActivity().getString(R.string.to) + endTimeString;
                            }
                            screenModel.setSelect(true);
                            screenModel.setIsMonth(true);
                            screenModel.setValue(monthTime);
                            screenModel.setTitle(Utils.getString(getApplication(), names.get(i)));
                            
                            selectorParameters.put(screenModel.getName() + "end_date", endTime);
                        } else {
                            FieldFilterParameter endTime = isSelectorDate(params, screenModel.getName() + "end_date");
                            String monthTime = DateFormatUtils.format(
                                    Long.parseLong(beginTime.getFieldFilters()[0]
                                    		.getValue().toString()));
                            String endTimeString = DateFormatUtils.format(
                                    Long.parseLong(endTime.getFieldFilters()[0]
                                            .getValue().toString()));
                            if(beginTime.getDisplayValue() != null) {
                                monthTime = beginTime.getDisplayValue();
                            } else {
                                monthTime = monthTime + getActivity().getString(R.string.to) + endTimeString;
                            }
                            screenModel.setSelect(true);
                            screenModel.setValue(monthTime);
                            screenModel.setTitle(Utils.getString(getApplication(), names.get(i)));
                            selectorParameters.put(screenModel.getName() + "end_date", endTime);
                        }
                        
                        // Both date filters are stored and the generic path is skipped, so the row
                        // is added once. A date row with no begin filter falls through and is
                        // matched by name like any other row.
                        screenModels.add(screenModel);
                        selectorParameters.put(screenModel.getName() + "begin_date", beginTime);
                        continue;
                    }
                }
                
                // Unlike date rows, plain rows are matched on the parameter's name, not its
                // display code.
                FieldFilterParameter selectorParameter = isSelector(params, names.get(i));
                if (selectorParameter == null) {
                    // An unset month_date row is still flagged as a month, so clear resets it to
                    // the current month and not to "all".
                    if ("month_date".equals(names.get(i))) {
                        screenModel.setIsMonth(true);
                    }
                    screenModel.setSelect(false);
                    screenModel.setValue(all);
                } else {
                    // A missing display name is filled from the string resource named by the
                    // display code, so the row shows readable text.
                    if(StringUtils.isEmpty(selectorParameter.getDisplayName())) {
                        selectorParameter.setDisplayName(Utils.getString(getActivity(), selectorParameter.getDisplayCode()));
                    }
                    screenModel.setSelect(true);
                    screenModel.setValue(selectorParameter.getDisplayName());
                    selectorParameters.put(names.get(i), selectorParameter);
                }
                // property1 to property3 take their titles from configuration; every other name
                // takes the string resource of the same name.
                if (!isProperty(names.get(i))) {
                    screenModel.setTitle(Utils.getString(getApplication(), names.get(i)));
                } else {
                    screenModel.setTitle(getProperty(names.get(i)));
                }
                screenModels.add(screenModel);
            }
        }
    }
    
    /**
     * StringUtils.endsWith returns false for null, so a null name is never treated as a date.
     */
    private boolean isDate(String dateColumn) {
        return StringUtils.endsWith(dateColumn, "_date");
    }
    
    /**
     * Returns the first parameter whose display code equals the key, or null for a null or empty
     * list or no match. StringUtils.equals also tolerates null codes.
     */
    public FieldFilterParameter isSelectorDate(List<FieldFilterParameter> selectorParameter, String dateColumn) {
        if (CollectionUtils.isEmpty(selectorParameter))
            return null;
        for (FieldFilterParameter selectorDate : selectorParameter) {
            if (StringUtils.equals(selectorDate.getDisplayCode(), dateColumn))
                return selectorDate;
        }
        return null;
    }
    
    /**
     * Returns the first parameter whose name equals the value, or null. Each parameter's name must
     * be non-null, because equals is called on it.
     */
    public FieldFilterParameter isSelector(List<FieldFilterParameter> selectorParameter, String value) {
        if (CollectionUtils.isEmpty(selectorParameter))
            return null;
        for (FieldFilterParameter p : selectorParameter) {
            if (p.getName().equals(value)) {
                return p;
            }
        }
        return null;
    }
    
    public boolean isProperty(String value) {
        // Arrays.binarySearch gives a reliable answer only when Common.PROPERTYS is sorted. A
        // non-negative index means the value is present.
        if (Arrays.binarySearch(Common.PROPERTYS, value) >= 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns null for any name other than the three property keys.
     */
    public String getProperty(String value) {
        if ("property1".equals(value)) {
            return ConfigureHelper.getPdaGoodsPropertyOne();
        } else if ("property2".equals(value)) {
            return ConfigureHelper.getPdaGoodsPropertyTwo();
        } else if ("property3".equals(value)) {
            return ConfigureHelper.getPdaGoodsPropertyThree();
        }
        return null;
    }
    
    private void initView(View view) {
        setTitle(view, R.string.screen);
        showBackKey(view, this);
        setSize(view);
        setViewClickListener(R.id.tv_finish, view, this);
        initExpandableList(view);
    }
    
    /**
     * Moves the panel below the status bar and pins it to the right for relative, linear or frame
     * parents. Other parents only get the margin. The cast expects the view's layout params to
     * support margins.
     */
    public void setSize(View v) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        params.setMargins(0, ScreenInfo.STATUS_BAR_HEIGHT, 0, 0);
        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = Gravity.RIGHT;
        } else if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.RIGHT;
        }
        v.setLayoutParams(params);
    }
    
    /**
     * The clear footer is added before setAdapter, which older ExpandableListView versions require
     * for footers.
     */
    private void initExpandableList(View view) {
        expandableListView = (ExpandableListView) view.findViewById(R.id.elv_screen);
        screenAdapter = new ScreenAdapter(getActivity(), screenType, screenModels, selectorParameters, expandableListView);
        View footer = View.inflate(getActivity(), R.layout.footer_screen_clear, null);
        expandableListView.addFooterView(footer);
        footer.findViewById(R.id.tv_clear).setOnClickListener(this);
        expandableListView.setAdapter(screenAdapter);
        expandableListView.setOnGroupClickListener(groupClickListener);
        expandableListView.setOnChildClickListener(childClickListener);
        
        // With one group there is nothing to choose from, so its choices load right away; a date
        // group is expanded at once instead.
        if (screenAdapter.getGroupCount() == 1) {
            ScreenModel model = screenModels.get(0);
            if (!model.isDate()) {
                loadGroupParameters(model.getName(), 0);
            } else {
                expandableListView.expandGroup(0);
            }
        }
    }
    
    /**
     * Returning false lets ExpandableListView run its normal expand or collapse after this
     * handler.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
            final ScreenModel group = screenAdapter.getGroup(groupPosition);
            if (!group.isDate()) {
                // For types other than 89 and 130, a non-date group loads its choices only the
                // first time; later clicks reuse the list stored on the model.
                if (screenType != 89 && screenType != 130) {
                    if (CollectionUtils.isEmpty(group.getFieldFilterParameters())) {
                        loadGroupParameters(group.getName(), groupPosition);
                    }
                } else if(group != null && group.getName().equals("salesman")) {
                    // Builds an equality filter on salesmanId for the picked salesman. A pick
                    // whose name equals R.string.all clears the salesman parameter and the row
                    // selection instead.
                    salesmanManager.show(new SelectSalesmanFragment.SelectSalesmanCallback(){
                        
                        @Override
                        public boolean callback(EnterpriseUserVo selectId) {
                            if(selectId != null) {
                                if(!getResources().getString(R.string.all).equals(selectId.getName())) {
                                    FieldFilterParameter selectorParameter = new FieldFilterParameter();
                                    selectorParameter.setDisplayName(selectId.getName());
                                    selectorParameter.setName("salesman");
                                    
                                    FieldFilter fieldFilter = new FieldFilter();
                                    fieldFilter.setValue(selectId.getId());
                                    fieldFilter.setField("salesmanId");
                                    fieldFilter.setOperator(FieldFilter.Operator.eq);
                                    fieldFilter.setIsSubquery(false);
                                    selectorParameter.setFieldFilters(new FieldFilter[] { fieldFilter });
                                    screenAdapter.getGroup(groupPosition).setValue(selectorParameter.getDisplayName());
                                    screenAdapter.putParameter(selectorParameter);
                                    screenAdapter.getGroup(groupPosition).setSelect(true);
                                    // Remembered so a later customer pick can pass the chosen
                                    // salesman to the customer picker.
                                    salesmanId = selectId.getId();
                                } else {
                                    FieldFilterParameter selectorParameter = new FieldFilterParameter();
                                    selectorParameter.setDisplayName(getResources().getString(R.string.all));
                                    selectorParameter.setName("salesman");
                                    screenAdapter.getGroup(groupPosition).setValue(selectorParameter.getDisplayName());
                                    screenAdapter.removeParameter(selectorParameter);
                                    screenAdapter.getGroup(groupPosition).setSelect(false);
                                    salesmanId = null;
                                }
                                screenAdapter.notifyDataSetChanged();
                            }
                            return true;
                        }
                    });
                } else if(group != null && group.getName().equals("customer_name")) {
                    customerManager.show(new SelectCustomerFragment.SelectCustomerCallback(){

                        @Override
                        public boolean callback(Customer customer) {
                            if(customer != null) {
                                if(!getResources().getString(R.string.all).equals(customer.getName())) {
                                    FieldFilterParameter selectorParameter = new FieldFilterParameter();
                                    selectorParameter.setDisplayName(customer.getName());
                                    selectorParameter.setName("customer_name");

                                    FieldFilter fieldFilter = new FieldFilter();
                                    fieldFilter.setValue(customer.getId());
                                    // Type 130 filters customers on the field "customer"; every
                                    // other type uses "customerId".
                                    if(screenType == 130){
                                        fieldFilter.setField("customer");
                                    } else {
                                        fieldFilter.setField("customerId");
                                    }
                                    fieldFilter.setOperator(FieldFilter.Operator.eq);
                                    fieldFilter.setIsSubquery(false);
                                    selectorParameter.setFieldFilters(new FieldFilter[] { fieldFilter });
                                    screenAdapter.getGroup(groupPosition).setValue(selectorParameter.getDisplayName());
                                    screenAdapter.putParameter(selectorParameter);
                                    screenAdapter.getGroup(groupPosition).setSelect(true);
                                } else {
                                    FieldFilterParameter selectorParameter = new FieldFilterParameter();
                                    selectorParameter.setDisplayName(getResources().getString(R.string.all));
                                    selectorParameter.setName("customer_name");
                                    screenAdapter.getGroup(groupPosition).setValue(selectorParameter.getDisplayName());
                                    screenAdapter.removeParameter(selectorParameter);
                                    screenAdapter.getGroup(groupPosition).setSelect(false);
                                }
                                screenAdapter.notifyDataSetChanged();
                            }
                            return true;
                        }
                        
                    }, salesmanId, screenType);
                } else if ((screenType == 130 && CollectionUtils.isEmpty(group.getFieldFilterParameters()))) {
                    loadGroupParameters(group.getName(), groupPosition);
                }
            }
            // For type 23 month rows, the dialog opens on the stored begin time's year and month.
            // A chosen time replaces the begin parameter and the shown month; a time of 0 leaves
            // them as they were. All groups collapse in both cases.
            if (group.isMonth() && screenType == 23) {
                long timeInMillis = screenAdapter.getParameterTime(group.getName());
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeInMillis);
                DialogUtils.showSelectMonth(getActivity(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), new DialogUtils.SelectMonthCallback() {
                	
                	@Override
                	public void callback(long time) {
                		if (time != 0L) {
                			FieldFilterParameter[] backMonthTime = DateUtils.backMonthTime(time);
                			// The key is the returned parameter's name plus "begin_date", matching
                			// the keys initData uses for date rows.
                			screenAdapter.putParameter(backMonthTime[0].getName() + "begin_date", backMonthTime[0]);
                			group.setValue(DateFormatUtils.format(time, DateFormatUtils.yyyyMM));
                			screenAdapter.notifyDataSetChanged();
                		}
                		screenAdapter.collapseGroupAll();
                	}
                });
            }
            return false;
        }
        
    };
    
    /**
     * 加载分组参数
     */
    private void loadGroupParameters(final String name, final int groupPosition) {
        
        LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(name);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {
            
            @Override
            public void action(LoadFieldFilterParameterListAsyncTaskResult result) {
                if(result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
                    } else {
                        List<FieldFilterParameter> list = new ArrayList<FieldFilterParameter>(result.getFieldFilterParameters());
                        // The "all" entry has no filters, and its display name equals
                        // R.string.all, which onChildClick uses to clear the selection.
                        list.add(0, new FieldFilterParameter(name, null, getResources().getString(R.string.all), null, null, new FieldFilter[]{}));
                        screenAdapter.getGroup(groupPosition).setFieldFilterParameters(list);
                        screenAdapter.notifyDataSetChanged();
                        expandableListView.expandGroup(groupPosition);
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
        // The callback runs later, when the task finishes, and it dismisses this loading dialog.
        showLoading();
    }
    
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Date groups are skipped here. For other groups, the picked choice becomes the row
            // value and is stored in the adapter's parameters, or removed when it is the "all"
            // entry. The group then collapses.
            if (!screenAdapter.getGroup(groupPosition).isDate()) {
                FieldFilterParameter child = screenAdapter.getChild(groupPosition, childPosition);
                screenAdapter.getGroup(groupPosition).setValue(child.getDisplayName());
                screenAdapter.notifyDataSetChanged();
                if (!getResources().getString(R.string.all).equals(child.getDisplayName())) {
                    screenAdapter.putParameter(child);
                    screenAdapter.getGroup(groupPosition).setSelect(true);
                } else {
                    screenAdapter.removeParameter(child);
                    screenAdapter.getGroup(groupPosition).setSelect(false);
                }
                expandableListView.collapseGroup(groupPosition);
                screenAdapter.notifyDataSetChanged();
            }
            return false;
        }
    };
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            // Copies the adapter's current parameters into an array in the collection's iteration
            // order. It sends them with RESULT_OK before hiding the panel.
            case R.id.tv_finish:
                List<FieldFilterParameter> parameter = new ArrayList<FieldFilterParameter>();
                Collection<FieldFilterParameter> parameterValues = screenAdapter.getParameterValues();
                for (FieldFilterParameter selectorParameter : parameterValues) {
                    parameter.add(selectorParameter);
                }
                FieldFilterParameter[] parameters = parameter.toArray(new FieldFilterParameter[parameter.size()]);
                ScreenResult result = new ScreenResult(parameters);
                result.setStatus(ScreenResult.RESULT_OK);
                if (screenCallback != null) {
                    screenCallback.callback(result);
                }
                fragmentAction.hide(false);
                break;
            // month_date rows reset to the current month and stay selected; other month rows and
            // plain rows reset to "all". The adapter's parameter map is then emptied and all
            // groups collapse.
            case R.id.tv_clear:
                String all = getResources().getString(R.string.all);
                for (ScreenModel model : screenModels) {
                    if (model.isMonth()) {
                        if(model.getName().equals("month_date")) {
                            model.setValue(DateFormatUtils.format(DateUtils.getFirstSecondOfThisMonth().getTime(), DateFormatUtils.yyyyMM));
                            model.setSelect(true);
                        } else {
                            model.setValue(all);
                            model.setSelect(false);
                        }
                    } else {
                        model.setValue(all);
                        model.setSelect(false);
                    }
                }
                screenAdapter.notifyDataSetChanged(screenModels);
                screenAdapter.collapseGroupAll();
                screenAdapter.clearParameterMap();
                break;
            case R.id.iv_back:
                // Back only hides the panel with true; calling cancel is left to the caller.
                fragmentAction.hide(true);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    
    /**
     * Sends the array set through setParams with RESULT_CANCEL, so the caller can keep its earlier
     * filters.
     */
    public void cancel() {
        if (screenCallback != null) {
            ScreenResult result = new ScreenResult(mParams);
            result.setStatus(ScreenResult.RESULT_CANCEL);
            screenCallback.callback(result);
        }
    }
    
    @Override
    public void setFragmentAction(FragmentAction action) {
        this.fragmentAction = action;
    }
    
    public void setCallback(ScreenCallback callback) {
        this.screenCallback = callback;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing instrumentation calls wrap each lifecycle super call; the fragment adds no other
        // lifecycle logic.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }
    
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }
    
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.screen.ScreenFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.screen.ScreenFragment");
    }
    
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.screen.ScreenFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.screen.ScreenFragment");
    }
    
    /**
     * Called with RESULT_OK and the chosen filters on finish, and with RESULT_CANCEL and the
     * original filters from cancel.
     */
    public interface ScreenCallback {
        
        void callback(ScreenResult result);
    }
}
