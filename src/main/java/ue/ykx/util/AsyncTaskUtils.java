/*
 * Turns the status of an asynchronous task's result into a message for the user and shows it.
 * handleMessage picks the text by status. When it needs a fallback, it takes a failure string
 * chosen from the operation code through getFailResId. It then hands the text to an ErrorCallback,
 * or shows it as a long toast. The getMessageString overloads prefer the result's own message and
 * resolve string resources against the application context when no context is given.
 */
package ue.ykx.util;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.R;
import ue.ykx.YkxApplication;

/**
 * 异步任务结果的提示处理：把任务结果的状态翻译成给用户看的文字。
 * 操作类型取 Common 中的用户操作码（LOAD、SAVE、DELETE ...），用来选出“某某失败”的文字。
 */
public class AsyncTaskUtils {

    /**
     * 由 handleMessage 交回错误文字；给出时错误不再以 Toast 显示，由调用方自己展示。
     */
    public interface ErrorCallback {
        /**
         * Receives the final message text, already chosen by handleMessage.
         */
        void loadError(String message);
    }

    /**
     * 服务器或任务带回的文字优先；没有时用 resId 对应的文字。
     */
    public static String getMessageString(Context context, AsyncTaskResult result, int resId) {
        // An empty message counts as absent, so a result carrying "" falls back to the resource
        // text.
        if (result != null && StringUtils.isNotEmpty(result.getMessage())) {
            return result.getMessage();
        }
        return getMessageString(context, resId);
    }

    /**
     * context 为 null 时取应用的 Context。
     */
    public static String getMessageString(Context context, int resId) {
        return orApplication(context).getString(resId);
    }

    private static Context orApplication(Context context) {
        // Lets callers without a Context still resolve strings.
        return context != null ? context : YkxApplication.getContext();
    }

    public static void handleMessage(Context context, AsyncTaskResult result, int operateType) {
        // With no callback, every error is shown as a toast.
        handleMessage(context, result, operateType, null);
    }

    /**
     * 成功（状态 0）时什么也不做。登录失效时弹出重新登录的对话框；其它错误的文字交给 callback，
     * 没有 callback 时以 Toast 显示。
     */
    public static void handleMessage(Context context, AsyncTaskResult result, int operateType, ErrorCallback callback) {
        String message;
        // A missing result is treated as a failure of the given operation.
        if (result == null) {
            message = getMessageString(context, getFailResId(operateType));
        } else {
            switch (result.getStatus()) {
                case AsyncTaskResult.SUCCESS:
                    return;
                case AsyncTaskResult.ERROR_NETWORK:
                    message = getMessageString(context, R.string.toast_network_error);
                    break;
                // Session expiry is handled only by the logout dialog; no message reaches the
                // callback or a toast.
                case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                    DialogUtils.logout(context, R.string.dialog_login_by_lose_efficacy);
                    return;
                case AsyncTaskResult.ERROR_DB:
                    if (StringUtils.isNotEmpty(result.getMessage())) {
                        message = result.getMessage();
                    } else {
                        // The operation's failure text is passed as the format argument of
                        // db_error_operation_fail.
                        message = orApplication(context).getString(R.string.db_error_operation_fail,
                                getMessageString(context, getFailResId(operateType)));
                    }
                    break;
                case AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA:
                    message = getMessageString(context, result, R.string.update_dirty_data_error);
                    break;
                default:
                    // Any other status uses the result's own message if there is one, else the
                    // operation's failure text. For example, a failed Common.DELETE with no
                    // message shows toast_delete_fail.
                    message = getMessageString(context, result, getFailResId(operateType));
                    break;
            }
        }
        if (callback != null) {
            callback.loadError(message);
        } else {
            ToastUtils.showLong(message);
        }
    }

    /**
     * 操作类型对应的“失败”文字。
     */
    private static int getFailResId(int operateType) {
        switch (operateType) {
            // Adding and saving share one failure message.
            case Common.ADD:
            case Common.SAVE:
                return R.string.save_fail;
            case Common.UPDATE:
                return R.string.update_fail;
            case Common.DELETE:
                return R.string.toast_delete_fail;
            case Common.LOAD:
                return R.string.loading_fail;
            case Common.INVITE:
                return R.string.invite_fail;
            case Common.REMOVE:
                return R.string.remove_fail;
            case Common.RESTART:
                return R.string.restart_fail;
            case Common.REJECTED:
                return R.string.rejected_fail;
            case Common.OWE_GOODS_ORDER:
                return R.string.deliver_fail;
            case Common.ACCOUNT_FOR:
                return R.string.cancel_fail;
            case Common.SIGN:
                return R.string.sign_fail;
            case Common.SHIPPED_GOODS_ORDER:
                return R.string.shipped_fail;
            case Common.RETURN_GOODS_ORDER_CONFIRM:
                return R.string.confirm_fail;
            case Common.FINISHED_GOODS_ORDER:
                return R.string.finished_fail;
            // Codes not listed here, including unknown ones, get the generic operation_fail.
            default:
                return R.string.operation_fail;
        }
    }
}
