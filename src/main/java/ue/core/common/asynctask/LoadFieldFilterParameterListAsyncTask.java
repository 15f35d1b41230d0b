/*
 * Holds the two inputs a field-filter loading task needs before it runs: a context narrowed to the
 * application context and the parameter name to load.
 */
package ue.core.common.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;

/**
 * 加载筛选列表的异步任务基类。
 * <p>
 * 子类给出可筛选的参数名称列表（{@link #getFieldFilterParameterNames()}），并在后台加载参数名称为
 * {@link #name}的所有可选筛选参数。子类由筛选界面通过无参构造方法创建，再调用{@link #setContext(Context)}
 * 和{@link #setName(String)}。
 */
public abstract class LoadFieldFilterParameterListAsyncTask
        extends BaseAsyncTask<LoadFieldFilterParameterListAsyncTaskResult> {

    /** 要加载可选筛选参数的参数名称 */
    protected String name;

    /**
     * Protected, so only subclasses can build one; name stays null until setName is called.
     */
    protected LoadFieldFilterParameterListAsyncTask() {
    }

    /**
     * 可筛选的参数名称列表。
     */
    public abstract List<String> getFieldFilterParameterNames();

    /**
     * A null argument passes through as null instead of throwing. A non-null one is replaced by
     * its application context before being stored in the inherited field.
     */
    public void setContext(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public void setName(String name) {
        this.name = name;
    }
}
