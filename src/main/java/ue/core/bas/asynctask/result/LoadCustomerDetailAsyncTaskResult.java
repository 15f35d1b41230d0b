/*
 * Returns one customer's details from a load task: a CustomerVo with the SUCCESS code, or only an
 * error code.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.vo.CustomerVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载客户明细任务结果
 */
public final class LoadCustomerDetailAsyncTaskResult extends AsyncTaskResult {

    private CustomerVo customer;        // 客户对象

    /**
     * 输出成功结果的构造器
     */
    public LoadCustomerDetailAsyncTaskResult(CustomerVo customer) {

        super(AsyncTaskResult.SUCCESS);

        this.customer = customer;
    }

    /**
     * 输出失败结果的构造器
     */
    public LoadCustomerDetailAsyncTaskResult(int errorCode) {

        // customer stays null on this path, and getCustomer then returns that null.
        super(errorCode);
    }

    public CustomerVo getCustomer() {

        return this.customer;
    }
}
