/*
 * Carries the outcome of an asynchronous task as an integer status code plus an optional message,
 * and is the value BaseAsyncTask passes to its callback. The status constants are distinct values
 * from 0 to 9, and each static factory builds a new result holding one of them with no message.
 * Subclasses add their own payload fields. Because the class is Serializable, every subclass field
 * must also be serializable for the whole result to serialize.
 */
package ue.core.common.asynctask.result;

import java.io.Serializable;

/**
 * 异步任务结果基类。
 */
public class AsyncTaskResult implements Serializable {

    /**
     * Zero, so a result made with the no-argument constructor already reads as success, because
     * int fields start at 0.
     */
    public static final int SUCCESS = 0;
    /** 通用错误 **/
    public static final int ERROR = 1;
    public static final int ERROR_DB = 2;
    /**
     * BaseAsyncTask.getErrorStatus returns this for an HttpException unless HttpUtils reports it
     * as unauthenticated, in which case it returns ERROR_UNAUTHENTICATED_API instead.
     */
    public static final int ERROR_NETWORK = 3;
    public static final int ERROR_ALREADY_EXISTS = 4;
    public static final int ERROR_OUT_OF_RANGE = 5;
    public static final int ERROR_UPDATE_DIRTY_DATA = 6;
    public static final int ERROR_DELETE_REFERENCED_DATA = 7;
    //登陆状态失效
    public static final int ERROR_UNAUTHENTICATED_API = 8;
    public static final int ERROR_ONHAND_NUM = 9;

    private int status;
    /**
     * Null until setMessage is called; none of the constructors or factories set it.
     */
    private String message;

    public AsyncTaskResult() {
    }

    public AsyncTaskResult(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static AsyncTaskResult success() {
        return new AsyncTaskResult(SUCCESS);
    }

    public static AsyncTaskResult error() {
        return new AsyncTaskResult(ERROR);
    }

    public static AsyncTaskResult errorDb() {
        return new AsyncTaskResult(ERROR_DB);
    }

    public static AsyncTaskResult errorNetwork() {
        return new AsyncTaskResult(ERROR_NETWORK);
    }

    public static AsyncTaskResult errorAlreadyExists() {
        return new AsyncTaskResult(ERROR_ALREADY_EXISTS);
    }

    public static AsyncTaskResult errorOutOfRange() {
        return new AsyncTaskResult(ERROR_OUT_OF_RANGE);
    }

    public static AsyncTaskResult errorUpdateDirtyData() {
        return new AsyncTaskResult(ERROR_UPDATE_DIRTY_DATA);
    }

    public static AsyncTaskResult errorDeleteReferencedData() {
        return new AsyncTaskResult(ERROR_DELETE_REFERENCED_DATA);
    }

    public static AsyncTaskResult errorUnauthenticatedApi() {
        return new AsyncTaskResult(ERROR_UNAUTHENTICATED_API);
    }

    public static AsyncTaskResult errorOnhandNum() {
        return new AsyncTaskResult(ERROR_ONHAND_NUM);
    }

}
