/*
 * Coordinates a tree filter screen. The constructor builds two processors: one creates the list
 * adapter and click listener and hands them to the view, and the other loads filter data and
 * reports it back. Loaded data is pushed into the adapter and also kept as resultParams, which
 * later feeds getFinalScreenResult. The adapter exists only after
 * createAndSetListViewAdapterAndItemClickListener runs, so that call must come before any data
 * arrives or any bean is selected. The selected bean is shared with the click listener, which
 * reads it to decide what to collapse.
 */
package ue.ykx.screen.controller;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.query.FieldFilterParameter;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.adapter.NewTreeScreenFragmentColonAdapter;
import ue.ykx.screen.bean.NewScreenBean;
import ue.ykx.screen.processor.NewTreeScreenFragmentAdapterAndOnClickListenerProcessor;
import ue.ykx.screen.processor.NewTreeScreenFragmentGetDataProcessor;
import ue.ykx.screen.view.INewTreeScreenFragment;

public class NewTreeScreenFragmentController {

    private INewTreeScreenFragment view;

    private BaseActivity activity;

    private NewTreeScreenFragmentAdapterAndOnClickListenerProcessor adapterProcessor;
    private NewTreeScreenFragmentGetDataProcessor dataProcessor;

    private List<NewScreenBean> resultParams;

    private NewTreeScreenFragmentColonAdapter adapter;

    NewScreenBean selectedBean;

    private FieldFilterParameter[] oldParams;

    private List<FieldFilterParameter> filterParameters = new ArrayList<FieldFilterParameter>();

    private Class<? extends LoadFieldFilterParameterListAsyncTask> asyncTaskClass;
    public NewTreeScreenFragmentController(BaseActivity activity ,INewTreeScreenFragment view){
        this.activity = activity;
        this.view  = view;
        initProcessors(activity);
    }

    private void initProcessors(BaseActivity activity) {
        adapterProcessor = new NewTreeScreenFragmentAdapterAndOnClickListenerProcessor(activity, this, new NewTreeScreenFragmentAdapterAndOnClickListenerProcessor.Callback() {
            @Override
            public void returnListViewAdapter(BaseAdapter adapter1) {
                // Kept so that data callbacks and selection changes refresh the same adapter the
                // view shows; the processor passes the adapter it created, which is of this type.
                adapter = (NewTreeScreenFragmentColonAdapter) adapter1;
                view.setListViewAdapter(adapter1);
            }

            @Override
            public void returnListViewOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
                view.setListViewOnItemClickListener(onItemClickListener);
            }
        });

        dataProcessor = new NewTreeScreenFragmentGetDataProcessor(activity, new NewTreeScreenFragmentGetDataProcessor.Callback() {
            @Override
            public void returnScreenResult(List<NewScreenBean> screenResults) {
                // Replaces the adapter's rows with the loaded list; this throws if the adapter has
                // not been created yet.
                adapter.setDateList(screenResults);
            }

            @Override
            public void setResultParams(List<NewScreenBean> params) {
                NewTreeScreenFragmentController.this.setResultParams(params);
            }
        });
    }

    public void createAndSetListViewAdapterAndItemClickListener() {
        adapterProcessor.createAdapter();
        adapterProcessor.createOnItemClickListener();
    }
    public void setAsyncTaskClass(Class<? extends LoadFieldFilterParameterListAsyncTask> asyncTaskClass) {
        this.asyncTaskClass = asyncTaskClass;
        dataProcessor.setAsyncTaskClass(asyncTaskClass);
    }

    public void loadingClassOneDate() {
        dataProcessor.getInitialData();
    }

    /**
     * Stores the bean the click handler just chose and redraws the list so the rows can reflect
     * the new selection.
     */
    public void setSelectedBean(NewScreenBean bean){
        selectedBean = bean;
        switch (bean.getClassCode()) {
            case 1:
                break;

        }
        adapter.notifyDataSetChanged();
    }

    public NewScreenBean getSelectedBean() {
        return selectedBean;
    }

    public void setResultParams(List<NewScreenBean> params) {
        this.resultParams = params;
    }

    public List<NewScreenBean> getResultParams() {
        return resultParams;
    }

    public void setOldParams(FieldFilterParameter[] oldParams) {
        this.oldParams = oldParams;
        dataProcessor.setParames(oldParams);
    }

    public ScreenResult getFinalScreenResult(){
        return dataProcessor.getFinalScreenResult(getResultParams());
    }

    /**
     * Hands null to the data processor as its parameters, then reloads the first level.
     */
    public void cleanScreenResult(){
        oldParams = null;
        setOldParams(oldParams);
        loadingClassOneDate();
    }
}
