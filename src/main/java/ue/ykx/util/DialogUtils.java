/*
 * Builds and shows the app's Android dialogs from a few fixed shapes. These are standard
 * AlertDialog prompts, custom-layout confirm dialogs that report clicks through
 * ExecuteInOnClickListener, and date, month and year pickers. There are also app-update prompts
 * that start a download, goods-detail popups, a text-entry popup and a date-range filter. The
 * outer class keeps no fields: each method works only on the Context and callbacks it is handed,
 * and results leave through callbacks, TextView tags, SharedPreferences or toasts. The picker
 * methods share findDatePicker to hide spinner columns after show(), and the filter dialogs share
 * one TimeSelectClick listener that turns button presses into FieldFilterParameter arrays.
 */
package ue.ykx.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsOrderInfoVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.UpdateVersion;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.me.personalsetting.PersonalSettingActivity;

/**
 * 提示对话框工具类
 *
 */
public class DialogUtils {


    /******************************************************************************
     *                                 titleId,messageId                          *
     ******************************************************************************/

    /**
     * 公用dialog, 信息提示，带取消，确认按钮
     *
     * @param context
     */
    public static void commonDialog(final Context context, int titleId, int messageId, final DialogInterface.OnClickListener listener) {
        // Confirm prompt built from two string resources. The positive button runs the caller's
        // listener, while the negative button gets no listener, so it only closes the dialog.
        // Being cancelable, a back press or outside tap also closes it with no callback.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.positive, listener);
        builder.setNegativeButton(R.string.negative, null);
        builder.create().show();
    }

    /**
     * Builds the same two-button prompt as commonDialog with the same arguments; a caller that
     * needs a reaction to the negative button has to use an overload that takes a cancelListener.
     */
    public static void showDialog(final Context context, int titleId, int messageId, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.positive, listener);
        builder.setNegativeButton(R.string.negative, null);
        builder.create().show();
    }

    /**
     * 公用dialog,带监听
     *
     * @param context
     */
    public static void showUserDefinedDialog(final Context context, int titleId, int messageId, ExecuteInOnClickListener executeListener) {
        // Custom confirm dialog using the dialog_user_defined layout on the transparent theme; the
        // builder's own buttons are not used, and the layout's tv_yes and tv_no TextViews act as
        // buttons. executeListener receives one int for every event: the clicked view's id
        // (R.id.tv_yes or R.id.tv_no), Common.DIALOG_SHOWING once the window is up, and
        // Common.DIALOG_DISMISSING whenever it closes, back-key closes included. A caller tells
        // these apart only by that value.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Transparent);
        View view = View.inflate(context, R.layout.dialog_user_defined, null);
        builder.setView(view);
        // The Dialog is created before the click listeners are attached because each listener
        // captures it in order to dismiss it after reporting the click.
        final Dialog dialog = builder.create();
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setText(titleId);
        TextView txt_message = (TextView) view.findViewById(R.id.txt_message);
        txt_message.setText(messageId);
        TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
        TextView tv_yes = (TextView) view.findViewById(R.id.tv_yes);
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The click is reported before dismiss(), so the caller always receives the button
                // id ahead of DIALOG_DISMISSING.
                executeListener.onClick(v.getId());
                // dismiss() closes the dialog, so the dismiss callback with 1261 also fires on
                // these buttons.
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                executeListener.onClick(v.getId());
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Show and dismiss listeners are attached before dialog.show() below; a show listener
        // attached after show() would miss the DIALOG_SHOWING notice for this showing.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                executeListener.onClick(Common.DIALOG_SHOWING);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                executeListener.onClick(Common.DIALOG_DISMISSING);
            }
        });
        dialog.show();
    }

    /**
     * Same event flow as the overload above, but the message is a String and both button labels
     * come from the yesStringId and cancelStringId resources. With isNoShow false, tv_no is hidden
     * with GONE, leaving a single-button dialog whose only click id is tv_yes.
     */
    public static void showUserDefinedDialog(final Context context, int titleId, String message, int yesStringId, int cancelStringId, boolean isNoShow, ExecuteInOnClickListener executeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Transparent);
        View view = View.inflate(context, R.layout.dialog_user_defined, null);
        builder.setView(view);
        final Dialog dialog = builder.create();
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setText(titleId);
        TextView txt_message = (TextView) view.findViewById(R.id.txt_message);
        txt_message.setText(message);
        TextView tv_yes = (TextView) view.findViewById(R.id.tv_yes);
        TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
        tv_yes.setText(yesStringId);
        tv_no.setText(cancelStringId);
        if (isNoShow) {
            tv_no.setVisibility(View.VISIBLE);
        } else {
            tv_no.setVisibility(View.GONE);
        }
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                executeListener.onClick(v.getId());
                if (dialog != null) {
                    dialog.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                executeListener.onClick(v.getId());
                if (dialog != null) {
                    dialog.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                executeListener.onClick(Common.DIALOG_SHOWING);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                executeListener.onClick(Common.DIALOG_DISMISSING);
            }
        });
        dialog.show();
    }

    /**
     * @param context
     * @param titleId
     * @param message                  消息
     * @param yesStringId              确定的Id
     * @param cancelStringId           取消的Id
     * @param oonCheckedChangeListener
     * @param executeListener
     */
    public static void showOrderDetailDialog(final Context context, int titleId, String message, int yesStringId, int cancelStringId, CompoundButton.OnCheckedChangeListener oonCheckedChangeListener, ExecuteInOnClickListener executeListener) {
        // Order-detail confirm dialog with the same yes/no event flow through executeListener as
        // showUserDefinedDialog, plus a cb_finish_signature checkbox. It is made non-cancelable at
        // the end, so back and outside taps do nothing and only tv_yes or tv_no close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Transparent);
        View view = View.inflate(context, R.layout.dialog_order_detail, null);
        builder.setView(view);
        final Dialog dialog = builder.create();
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setText(titleId);
        TextView txt_message = (TextView) view.findViewById(R.id.txt_message);
        txt_message.setText(message);
        TextView tv_yes = (TextView) view.findViewById(R.id.tv_yes);
        TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
        tv_yes.setText(yesStringId);
        tv_no.setText(cancelStringId);
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                executeListener.onClick(v.getId());
                if (dialog != null) {
                    dialog.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                executeListener.onClick(v.getId());
                if (dialog != null) {
                    dialog.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                executeListener.onClick(Common.DIALOG_SHOWING);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                executeListener.onClick(Common.DIALOG_DISMISSING);
            }
        });
        final CheckBox cb_finish_signature = (CheckBox) view.findViewById(R.id.cb_finish_signature);
        // The checkbox starts from the boolean stored in file "type" under key "is_checked", false
        // when absent. This method only reads the value; any write when the box changes has to
        // happen in the passed oonCheckedChangeListener.
        cb_finish_signature.setChecked(SharedPreferencesUtils.getBoolean(context, "type", "is_checked", false));
        // setChecked runs before the change listener is attached, so applying the stored value
        // does not invoke oonCheckedChangeListener.
        cb_finish_signature.setOnCheckedChangeListener(oonCheckedChangeListener);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * @param context
     * @param messageId 消息
     * @param listener  监听
     */
    public static void showDialog(Context context, int messageId, final DialogInterface.OnClickListener listener) {
        // Untitled yes/no prompt; only the positive button reports back through listener, and the
        // negative one just closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messageId);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.positive, listener);
        builder.setNegativeButton(R.string.negative, null);
        builder.create().show();
    }

    /**
     * @param context
     * @param titleId
     * @param message 消息
     * @param listener
     */
    public static void showDialog(Context context, int titleId, String message, final DialogInterface.OnClickListener listener) {
        // Single-button notice: only a positive button is added and the dialog is cancelable, so a
        // back press closes it without calling listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.positive, listener);
        builder.create().show();
    }

    /**
     * Differs from the previous overload only by setCancelable(false). Back and outside taps are
     * ignored, so the user must press the positive button and listener runs on every close.
     */
    public static void showDialog_l(Context context, int titleId, String message, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.positive, listener);
        builder.create().show();
    }
    /**
     * @param context
     * @param titleId
     * @param message 消息
     * @param listener
     */
    public static void showDialog(Context context, int titleId, String message, final DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
        // Two-button prompt where each button reports through its own listener; a back-key cancel
        // still calls neither.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.positive, listener);
        builder.setNegativeButton(R.string.negative, cancelListener);
        builder.create().show();
    }

    /**
     * @param context
     * @param titleId
     * @param message       消息
     * @param confirmString 确认的Id
     * @param cancelString  取消的Id
     * @param listener
     */
    public static void showDialog(final Context context, int titleId, String message, int confirmString, int cancelString, final DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
        // Like the overload above, but the button labels come from the confirmString and
        // cancelString resource ids instead of the fixed positive and negative strings.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(confirmString, listener);
        builder.setNegativeButton(cancelString, cancelListener);
        builder.create().show();
    }

    /**
     * 询问修改
     *
     * @param context
     * @param titleId
     * @param message   消息
     * @param listener
     */
    public static void showUpdateOrderDialog(final Context context, int titleId, String message, final DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
        // Same shape as the cancelListener showDialog overload, labelled with R.string.yes and
        // R.string.deny.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes, listener);
        builder.setNegativeButton(R.string.deny, cancelListener);
        builder.create().show();
    }

    /**
     * 公用dialog,带取消和强制关闭
     *
     * @param context
     */
    public static void showDialog(final Context context, int titleId, int messageId, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
        // Delegates with cancelable fixed to true, so back and outside taps can close it without
        // either listener running.
        showDialog(context, titleId, messageId, true, listener, cancelListener);
    }

    /**
     * 公用dialog,带取消和强制关闭
     *
     * @param context
     */
    public static void showDialog(final Context context, int titleId, int messageId, boolean cancelable, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
        // Yes/deny prompt with caller-chosen cancelability. With cancelable false, every close
        // goes through one of the two buttons, so the matching listener (when non-null) is the
        // single path out.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(R.string.yes, listener);
        builder.setNegativeButton(R.string.deny, cancelListener);
        builder.create().show();
    }

    /**
     * 公用dialog, 信息提示，带取消，确认按钮
     *
     * @param context
     * @param title        标题
     * @param message      消息内容
     * @param confirmText  确认
     * @param cancelText   取消
     * @param confirmClick 确定监听
     */
    public static void commonDialog(Context context, String title, String message, int confirmText, int cancelText, DialogInterface.OnClickListener confirmClick) {
        // Text title and message with resource-id button labels; the cancel button only closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(confirmText, confirmClick);
        builder.setNegativeButton(cancelText, null);
        builder.create().show();
    }

    /**
     * @param context
     * @param titleId      标题
     * @param message      消息内容
     * @param confirmText  确认
     * @param cancelText   取消
     * @param confirmClick 确定监听
     */
    public static void showDialog(Context context, int titleId, String message, int confirmText, int cancelText, DialogInterface.OnClickListener confirmClick) {
        // Resource title, text message and resource-id button labels; the cancel button has no
        // listener and only closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(confirmText, confirmClick);
        builder.setNegativeButton(cancelText, null);
        builder.create().show();
    }

    /**
     * 公用dialog, 信息提示，带取消，确认按钮
     *
     * @param context
     * @param titleId      标题
     * @param messageId    消息内容
     * @param confirmText  确认
     * @param cancelText   取消
     * @param confirmClick 确定监听
     */
    public static void commonDialog(Context context, int titleId, int messageId, int confirmText, int cancelText, DialogInterface.OnClickListener confirmClick) {
        // All four texts come from resource ids; the cancel button has no listener and only
        // closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setCancelable(true);
        builder.setPositiveButton(confirmText, confirmClick);
        builder.setNegativeButton(cancelText, null);
        builder.create().show();
    }

    /****************************************************************************************************************************************************************
     ****************************************************************** 时间 *******************************************************************************
     ***************************************************************************************************************************************************************/
    public static void dateDialog(final Context context, final TextView dateView) {
        // The picker starts at today unless the TextView's tag already holds a Date, which is the
        // case after an earlier pick through this method, so reopening resumes at the last chosen
        // day.
        final Calendar calendar = Calendar.getInstance();
        if (dateView.getTag() != null && dateView.getTag() instanceof Date) {
            calendar.setTime((Date) dateView.getTag());
        }

        DatePickerDialog dialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // set(year, month, day) replaces only those fields, so the hour, minute and second
                // of the calendar (now, or the earlier tag) are kept; the month is 0-based, as
                // DatePicker reports it.
                calendar.set(year, monthOfYear, dayOfMonth);
                Date date = calendar.getTime();
                dateView.setText(DateFormatUtils.format(date));
                // The Date goes into the tag as well as the formatted text so the instanceof check
                // at the top of this method can read it back on the next call.
                dateView.setTag(date);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }

    /**
     * Date picker whose result comes only from the custom positive button. The dialog is built
     * with a null OnDateSetListener, and the finish button reads the DatePicker directly. The
     * calendar starts at millisecond, so its time of day carries into the Date given to listener.
     */
    public static void dateDialog(final Context context, long millisecond, final IDatePickerLinster listener) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millisecond);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(
                context,
                DatePickerDialog.THEME_HOLO_LIGHT, null, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
        // Replacing BUTTON_POSITIVE swaps the default done button for one labelled
        // R.string.finish. With a null listener the pick is read but nothing is reported.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.finish),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = datePickerDialog.getDatePicker();
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        calendar.set(year, month, day);
                        Date date = calendar.getTime();
                        if (listener != null) {
                            listener.onClick(date);
                        }
                    }
                });
        // The negative button has an empty listener: pressing it just closes the picker and
        // reports nothing, the same as a back-key cancel.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        datePickerDialog.setTitle("");
        datePickerDialog.show();
    }

    /**
     * 日期选择器
     *
     * @param context
     * @param dateView：显示时间               的 TextView
     */
    public static void dateDialog(final Context context, final TextView dateView, final YkxDatePickerLinster listener) {
        // Tag rule: when present, the dateView tag's toString() has to be a decimal millisecond
        // count, as this method itself writes it. Any other tag makes Long.parseLong throw
        // NumberFormatException before the dialog opens. With no tag the picker starts from the
        // current time.
        final Calendar calendar = Calendar.getInstance();
        long timeInMillis = dateView.getTag() != null ? Long
                .parseLong(dateView.getTag().toString()) : System
                .currentTimeMillis();
        calendar.setTimeInMillis(timeInMillis);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(
                context,
                DatePickerDialog.THEME_HOLO_LIGHT, null, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.finish),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = datePickerDialog.getDatePicker();
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        calendar.set(year, month, day);
                        Date date = calendar.getTime();
                        // The tag becomes the last second of the chosen day as a decimal string,
                        // the form parsed on the next call. The Date passed to listener is not
                        // adjusted this way and keeps the calendar's time of day, so the tag and
                        // the Date carry different times on the same day.
                        dateView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime() + "");
                        if (listener != null) {
                            listener.onClick(date, dateView);
                        }
                    }
                });
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        datePickerDialog.setTitle("");
        datePickerDialog.show();
    }

    /**
     * Month-only picker over the same tag rule as dateDialog: the tag must hold decimal
     * milliseconds or be null. The picker opens on day 1 of the tag's month, and after show() the
     * system day spinner is hidden so that only year and month can be changed.
     */
    public static void monthDateDialog(final Context context, final TextView dateView, final YkxDatePickerLinster listener) {
        final Calendar calendar = Calendar.getInstance();
        long timeInMillis = dateView.getTag() != null ? Long
                .parseLong(dateView.getTag().toString()) : System
                .currentTimeMillis();
        calendar.setTimeInMillis(timeInMillis);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(
                context,
                DatePickerDialog.THEME_HOLO_LIGHT, null, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.finish),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = datePickerDialog.getDatePicker();
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        // The month's first moment is built with day 1 at 00:00:00 and passed
                        // through getFirstSecondOfTheDayReturnCalendar before being stored, so a
                        // start view's tag marks where the month begins.
                        calendar.set(year, month, 1, 0, 0, 0);
                        Date date = calendar.getTime();
                        dateView.setTag(DateUtils.getFirstSecondOfTheDayReturnCalendar(date).getTime().getTime() + "");
                        // Only the view with id txt_end_month gets the month's end instead. For
                        // example, month index 2 (March) sets month 3 day 1 at 00:00:00, and
                        // subtracting one second gives the last second of March 31, whose
                        // getLastSecondOfTheDay value is stored. For month 11, set(year, 12, ...)
                        // rolls into January of the next year because Calendar is lenient by
                        // default, giving the last second of December 31. The date passed to
                        // listener is then that month-end time as well.
                        if (dateView.getId() == R.id.txt_end_month) {
                            calendar.set(year, month + 1, 1, 0, 0, 0);
                            calendar.add(Calendar.SECOND, -1);
                            date = calendar.getTime();
                            dateView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime() + "");
                        }
                        if (listener != null) {
                            listener.onClick(date, dateView);
                        }
                    }
                });
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // A back-key cancel runs this empty listener, so neither the tag nor listener is touched
        // and the view keeps its previous value.
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        datePickerDialog.setTitle("");
        datePickerDialog.show();
        // 隐藏日的选择
        Window window = datePickerDialog.getWindow();
        // The column is hidden after show() because the picker's views are in the decor view tree
        // only once the dialog has been shown.
        View rootView = window.getDecorView();
        DatePicker datePicker = findDatePicker((ViewGroup) rootView);
        if (datePicker != null) {
            // The day column is found by the platform's internal id "day", looked up at runtime
            // because android.R.id does not expose it. If the lookup gives 0 or the picker layout
            // lacks that view, nothing is hidden and the full date picker stays visible; the
            // result handling above ignores the day either way.
            int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
            if (dayId != 0) {
                View dayPicker = datePicker.findViewById(dayId);
                if (dayPicker != null) {
                    dayPicker.setVisibility(View.GONE);
                }
            }
        }
    }

    //退出系统
    public static void logout(final Context context, int messageId) {
        // Prompt with two exits and no cancel path. The neutral button calls UserManager.logout
        // with the stored login authorization. The negative button clears the login through
        // PrincipalUtils.logout and then calls exit() on the application, whose class is cast to
        // YkxApplication. Any exception while building or showing is printed and swallowed, so a
        // failed show leaves no prompt on screen.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.logout_tips);
            builder.setMessage(messageId).setCancelable(true);
            // Neutral——相当重新登录  Cancel——相当退出
            builder.setNeutralButton(R.string.again_login, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserManager.logout(context, PrincipalUtils.getLoginAuthorization(context));
                }
            });
            builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PrincipalUtils.logout(context);
                    ((YkxApplication) context.getApplicationContext()).exit();
                }
            });
            // This setCancelable(false) overrides the setCancelable(true) call above because the
            // builder keeps the last value, so back and outside taps do nothing.
            builder.setCancelable(false);
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param formFailDialog true：弹出dialog提示清理成功 false：不提示
     * @description:递归算法删除缓存文件
     */
    public static void deleteDir(boolean formFailDialog) {
        // Clears cached files under CommonAttributes.IMAGE_DIRECTORY. Top-level files are deleted
        // directly and subdirectories are handed to deleteFiles; only files are removed, so the
        // directory tree itself stays. A missing path, or one that is not a directory, returns
        // without a toast. Each delete() result is ignored, so a file that cannot be removed is
        // skipped quietly.
        File dir = new File(CommonAttributes.IMAGE_DIRECTORY);
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteFiles(file);
        }
        // The success toast depends only on the flag, not on whether every delete succeeded.
        if (formFailDialog)
            ToastUtils.showLong(R.string.clear_success);
    }

    // 递归删除子目录中的文件
    private static void deleteFiles(File dir) {
        // listFiles() returns null when the directory cannot be read, so the helper stops there;
        // the recursion goes one level deeper for each nested directory.
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory())
                deleteFiles(file);
        }
    }

    /**
     * @param context
     * @param: message  更新的描述
     * @param: downloadPath apk安装包的路径
     * @description:本方法的作用是用于弹窗警告有新版本，是否现在更新
     */
    public static void MandatoryUpdate(final Context context, String message, final String downloadPath) {
        // Forced-update prompt with one neutral button and no cancel path, so the update is the
        // only way past it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.version_update);
        builder.setMessage(message);
        builder.setNeutralButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            //弹出选择框，点击(是)时，直接调用更新
            public void onClick(DialogInterface dialog, int which) {
                // downloadAPK only queues the file with the system DownloadManager and returns.
                // System.exit(0) then ends the app process at once, while the queued download
                // carries on in the system download service with its own notification.
                downloadAPK(context, downloadPath);
                System.exit(0);  //直接退出应用程序

            }
        });
        builder.setCancelable(false);
        builder.create().show();

    }

    /**
     * 非强制更新
     *
     * @param context
     * @param message
     * @param downloadPath
     */
    public static void UnMandatoryUpdate(final Context context, String message, final String downloadPath) {
        // Optional update: the neutral button queues the download through downloadAPK and the
        // negative button closes without action. It is non-cancelable, so the user has to pick one
        // of the two.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.version_update);
        builder.setMessage(message);
        builder.setNeutralButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadAPK(context, downloadPath);
            }
        });

        builder.setNegativeButton(R.string.update_later, null);
        builder.setCancelable(false);
        builder.create().show();
    }


    /**
     * 强制更新对话框
     *
     * @param context
     * @param message
     * @param downloadPath
     */
    public static void showMandatoryUpdataDialog(final Context context, final String message, final String downloadPath) {
        // Forced-update flow with checks before downloading. The context has to be a BaseActivity
        // for the storage-permission helpers and an Activity for runOnUiThread; any other context
        // throws ClassCastException on the click. Each failed check shows this same dialog again,
        // because an AlertDialog button has already dismissed the dialog by the time its handler
        // finishes.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.version_update);
        builder.setMessage(message);
        builder.setNeutralButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Without write-storage permission the flow stops here: a toast explains, the
                // permission request is opened, and the prompt is shown again so the user can
                // retry after granting it.
                if (!((BaseActivity) context).reqWriteExternalStoragePermissions()) {
                    ToastUtils.showLong("您没有开启“存储”权限，请先开启权限后才可更新。");
                    ((BaseActivity) context).openWriteExternalStoragePermissions();
                    showMandatoryUpdataDialog(context, message, downloadPath);
                    return;
                }

                // From API 26 (Build.VERSION_CODES.O) installing a downloaded package needs the
                // install-unknown-apps permission. When canRequestPackageInstalls() is false, an
                // explanation dialog appears whose positive button first re-shows this update
                // prompt and then opens the install-permission settings screen, so the prompt is
                // waiting when the user comes back.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(context, R.string.install_permission_title,
                                    context.getString(R.string.installPermission),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //此处传递一个连接供用户跳回弹窗
                                            showMandatoryUpdataDialog(context, message, downloadPath);

                                            UpdateVersion.startInstallPermissionSettingActivity(context);
                                        }
                                    });
                        }
                    });
                    return;
                }
                // Only after both checks pass is FunctionDbDao's data cleared and the package
                // downloaded with an in-app progress dialog through downloadApk. The clear runs
                // before the download starts, whatever the download's later outcome.
                FunctionDbDao.deleteAllData();
                downloadApk(context, downloadPath);
            }
        });

        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * 数据同步
     *
     * @param context
     */

    public static void synchronizationData(Context context) {
        // Starts a background sync with SyncAsyncTask, using the image file fields of tables
        // biz_order, bas_inspection_image_dtl and bas_image together with the FREQUENT_TABLES set.
        // The callback is empty and the method returns right after execute(), so the caller learns
        // nothing of the outcome from here.
        SyncAsyncTask syncAsyncTask;
        syncAsyncTask = new SyncAsyncTask(context,
                TableFieldConfiguration.getImageFileFields("biz_order", "bas_inspection_image_dtl", "bas_image"),
                TableFieldConfiguration.FREQUENT_TABLES);
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {

            }
        });
        syncAsyncTask.execute();
    }

    /**
     * 非强制更新对话框
     *
     * @param context
     * @param message
     * @param downloadPath
     */
    public static void showUnMandatoryUpdataDialog(final Context context, final String message, final String downloadPath) {
        // Optional-update counterpart of showMandatoryUpdataDialog. It has the same permission
        // checks and re-show behaviour, plus an update_later negative button that closes the
        // prompt without downloading.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.version_update);
        builder.setMessage(message);
        builder.setNeutralButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (!((BaseActivity) context).reqWriteExternalStoragePermissions()) {
                    ToastUtils.showLong("您没有开启“存储”权限，请先开启权限后才可更新。");
                    ((BaseActivity) context).openWriteExternalStoragePermissions();
                    showUnMandatoryUpdataDialog(context, message, downloadPath);
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(context, R.string.install_permission_title,
                                    context.getString(R.string.installPermission),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //此处传递一个连接供用户跳回弹窗
                                            showUnMandatoryUpdataDialog(context, message, downloadPath);
                                            UpdateVersion.startInstallPermissionSettingActivity(context);
                                        }
                                    });
                        }
                    });
                    return;
                }
                FunctionDbDao.deleteAllData();
                downloadApk(context, downloadPath);
            }
        });

        builder.setNegativeButton(R.string.update_later, null);
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * 在包里显示下载进度
     *
     * @param context
     * @param downloadPath
     */
    public static void downloadApk(final Context context, final String downloadPath) {
        // In-app download path, not to be confused with downloadAPK below, which hands the file to
        // the system DownloadManager. A horizontal ProgressDialog, closed neither by outside taps
        // nor by back, is shown at 0 and passed to UpdateVersion.downLoadFile. This method keeps
        // no reference to the dialog after that call, so any progress update or closing of it has
        // to come from downLoadFile.
        UpdateVersion updateVersion = new UpdateVersion(context);
        ProgressDialog dialog = new ProgressDialog(context);
        //  调用方法为ProgressDialog,后面是指STYLE_HORIZONTAL(水平进度条样式)
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //  点击空白处不消失弹窗
        dialog.setCanceledOnTouchOutside(false);
        //  不可取消的弹窗
        dialog.setCancelable(false);
        //  显示标题
        dialog.setTitle(R.string.download_update);
        //  显示更新消息
        dialog.setMessage(context.getString(R.string.please_later));
        //  默认的进度
        dialog.setProgress(0);
        //  创建一个progressDialog的显示框
        dialog.show();
        // 调用下载文件
        updateVersion.downLoadFile(downloadPath, dialog);

    }

    /**
     * 下载 更新的APK 封装的方法
     *
     * @param context 上下文
     */
    public static void downloadAPK(final Context context, final String url) {
        // System-download path. A DownloadManager request for url allows mobile and Wi-Fi
        // networks, saves to the public "download" directory as ykx.apk, shows a notification
        // during and after download and carries the APK MIME type. The id returned by enqueue is
        // stored under key "plato" in the private "downloadplato" preferences so the download can
        // be found by that id. Any exception, such as a url whose scheme DownloadManager.Request
        // rejects, shows a failure toast and is swallowed.
        try {
            //   apk 的下载地址
            String downAddr = url;
            //   调用toast showShort 方法显示 提示信息
            ToastUtils.showShort(R.string.start_download_update);
            //调用下载服务
            DownloadManager downloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            //  下载APK，从指定的URL 路径下载
            Uri uri = Uri.parse(downAddr);
            //指定下载地址
            DownloadManager.Request request = new DownloadManager.Request(uri);
            //设置允许使用的网络类型，这里是移动网络和wifi 都可以
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);
            //设置文件的保存路径及文件的名称
            request.setDestinationInExternalPublicDir("download", "ykx.apk");
            //表示下载时或下载完成时， 显示在通知栏上
            // 表示下载进行中和下载完成的通知栏都显示。
            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            //   apk 类型
            request.setMimeType("application/vnd.android.package-archive");
            request.allowScanningByMediaScanner();
            //使用Downloadmanager 进行下载
            long reference = downloadManager.enqueue(request);
            SharedPreferences sPreferences = context.getSharedPreferences("downloadplato", Context.MODE_PRIVATE);
            sPreferences.edit().putLong("plato", reference).apply();
        } catch (Exception e) {
            ToastUtils.showShort(R.string.download_failure);
            e.printStackTrace();
        }
    }

    /**
     * Resolves the title resource to text and delegates, so both overloads behave the same.
     */
    public static void showSelectorList(Context context, int title, List<String> values,
                                        int checkedPosition, AdapterView.OnItemClickListener listener) {
        showSelectorList(context, context.getString(title), values, checkedPosition, listener);
    }

    /**
     * Selector list with setStatus(true) fixed. checkedPosition goes to setSelectorPosition and
     * item taps go to listener.
     */
    public static void showSelectorList(Context context, String title, List<String> values,
                                        int checkedPosition, AdapterView.OnItemClickListener listener) {
        SelectorListDialog dlg = new SelectorListDialog(context, values);
        dlg.setTitle(title);
        dlg.setStatus(true);
        dlg.setSelectorPosition(checkedPosition);
        dlg.setOnItemClickListener(listener);
        dlg.show();
    }

    /**
     * Same as the overload above except that the caller's canSearch value goes to setStatus
     * instead of true.
     */
    public static void showSelectorList(Context context, String title, boolean canSearch, List<String> values,
                                        int checkedPosition, AdapterView.OnItemClickListener listener) {
        SelectorListDialog dlg = new SelectorListDialog(context, values);
        dlg.setTitle(title);
        dlg.setStatus(canSearch);
        dlg.setSelectorPosition(checkedPosition);
        dlg.setOnItemClickListener(listener);
        dlg.show();
    }

    /**
     * 车销人员提示去设置默认仓库的弹窗
     *
     * @param context
     */
    public static void setupCarSale(final Context context) {
        // Prompt whose neutral button opens PersonalSettingActivity; the cancel button only
        // closes. setupPromotionSale below has the same shape with a different title and message.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.car_sales_saleman);
        builder.setMessage(R.string.toast_selector_require_goods_warehouse);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setNeutralButton(R.string.go_setup,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, PersonalSettingActivity.class);
                        context.startActivity(intent);
                    }
                });
        builder.create().show();
    }

    /**
     * 促销人员提示去设置临时仓库的弹窗
     *
     * @param context
     */
    public static void setupPromotionSale(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.promotion_sales_saleman);
        builder.setMessage(R.string.toast_selector_temporary_warehouse);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setNeutralButton(R.string.go_setup,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, PersonalSettingActivity.class);
                        context.startActivity(intent);
                    }
                });
        builder.create().show();
    }

    //显示货品信息
    public static void showGoodsInfoDialog(Context context, GoodsVo goods) {
        // Goods summary popup on a bare AlertDialog. It is shown first, and its window content is
        // then replaced with goods_details_layout, because content set on the window after show()
        // overrides what the AlertDialog installed while showing.
        final AlertDialog alert_location = new AlertDialog.Builder(context).create();
        alert_location.show();
        // Clearing FLAG_ALT_FOCUSABLE_IM and FLAG_NOT_FOCUSABLE lets the window take focus and the
        // soft keyboard, which an AlertDialog window without a text field does not get by default.
        alert_location.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alert_location.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert_location.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = alert_location.getWindow().getAttributes();
        alert_location.getWindow().setAttributes(lp);
        Window window = alert_location.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The popup width is 90% of ScreenInfo.WIDTH, truncated by the int cast; a WIDTH of 1080
        // gives 972.
        layoutParams.width = (int)(ScreenInfo.WIDTH * 0.9);
        window.setAttributes(layoutParams);
        /*设置位置*/
        window.setGravity(Gravity.CENTER);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        /* 设置弹出的内容*/
        window.setContentView(R.layout.goods_details_layout);
        window.setBackgroundDrawableResource(R.drawable.frame);
        TextView txt_name = (TextView) window.findViewById(R.id.txt_name);
        TextView txt_spec = (TextView) window.findViewById(R.id.txt_spec);
        TextView tv_barcode = (TextView) window.findViewById(R.id.tv_barcode);
        TextView txt_barcode = (TextView) window.findViewById(R.id.txt_barcode);
        if (goods != null) {
            txt_name.setText(ObjectUtils.toString(goods.getName()));
            txt_spec.setText(ObjectUtils.toString(goods.getSpec()));
            window.findViewById(R.id.tr_barcode).setVisibility(View.VISIBLE);
            // Which identifier fills the barcode row depends on the is_first_show_goods_code
            // setting in file "user" (default false). When it is true, the goods code is shown and
            // the barcode is only a fallback; when false, the order is reversed. If both are
            // empty, the row keeps the label and text from the layout. With goods null nothing is
            // filled and the bare layout shows.
            boolean is_first_show_goods_code = SharedPreferencesUtils.getBoolean(context, "user", "is_first_show_goods_code", false);
            if (is_first_show_goods_code) {
                if (StringUtils.isNotEmpty(goods.getCode())) {
                    tv_barcode.setText(R.string.code_colon);
                    txt_barcode.setText(ObjectUtils.toString(goods.getCode()));
                } else if (StringUtils.isNotEmpty(goods.getBarcode())) {
                    tv_barcode.setText(R.string.barcode_colon);
                    txt_barcode.setText(ObjectUtils.toString(goods.getBarcode()));
                }
            } else {
                if (StringUtils.isNotEmpty(goods.getBarcode())) {
                    tv_barcode.setText(R.string.barcode_colon);
                    txt_barcode.setText(ObjectUtils.toString(goods.getBarcode()));
                } else if (StringUtils.isNotEmpty(goods.getCode())) {
                    tv_barcode.setText(R.string.code_colon);
                    txt_barcode.setText(ObjectUtils.toString(goods.getCode()));
                }
            }
        }
    }
    /**
     * Order-time goods popup with the same window setup and barcode rule as showGoodsInfoDialog,
     * plus available quantity, last sale prices and cost price. hasCostPriceRight goes through
     * BooleanUtils.isTrue, so null counts as false and hides the cost row; the cost text is filled
     * even when its row is hidden.
     */
    public static void showGoodsOrderInfoDialog(Context context, GoodsOrderInfoVo goods, Boolean hasCostPriceRight) {//显示货品信息
        final AlertDialog alert_location = new AlertDialog.Builder(context).create();
        alert_location.show();
        alert_location.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alert_location.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert_location.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = alert_location.getWindow().getAttributes();
        alert_location.getWindow().setAttributes(lp);
        Window window = alert_location.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int)(ScreenInfo.WIDTH * 0.9);
        window.setAttributes(layoutParams);
        /*设置位置*/
        window.setGravity(Gravity.CENTER);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		/* 设置弹出的内容*/
        window.setContentView(R.layout.goods_order_info_layout);
        window.setBackgroundDrawableResource(R.drawable.frame);
        TextView txt_name = (TextView) window.findViewById(R.id.txt_name);
        TextView txt_spec = (TextView) window.findViewById(R.id.txt_spec);
        TextView tv_barcode = (TextView) window.findViewById(R.id.tv_barcode);
        TextView txt_barcode = (TextView) window.findViewById(R.id.txt_barcode);
        TextView txt_available_qty = (TextView) window.findViewById(R.id.txt_available_qty);
        TextView txt_last_sale_price = (TextView) window.findViewById(R.id.txt_last_sale_price);
        TextView txt_lu_actual_cost_price = (TextView) window.findViewById(R.id.txt_lu_actual_cost_price);
        if (goods != null) {
            if (BooleanUtils.isTrue(hasCostPriceRight)) {
                window.findViewById(R.id.tr_lu_actual_cost_price).setVisibility(View.VISIBLE);
            } else {
                window.findViewById(R.id.tr_lu_actual_cost_price).setVisibility(View.GONE);
            }
            txt_name.setText(ObjectUtils.toString(goods.getName()));

            txt_spec.setText(ObjectUtils.toString(goods.getSpec()));
            // The available-quantity text comes from OrderUtils.getQtyUnitText, which receives the
            // sale mode, the quantities and all three unit names.
            String qtyUnit = OrderUtils.getQtyUnitText(goods.getSaleMode(), goods.getAvailableQty(),
                    goods.getLuQty(), goods.getMidQty(), goods.getLuUnit(), goods.getMidUnit(), goods.getUnit());
            // The price line starts with the last large-unit price, formatted at
            // FieldLengthLimit.UNIT_PRICE_SCALE, and is then extended or replaced by sale mode.
            // For threeUnitSales with formatted prices a, b and c it reads "a元/luUnit
            // b元/midUnit", a newline, then "c元/unit". bulkSales appends only the base-unit price,
            // and sparePartsSales replaces the whole line with the base-unit price alone. A null
            // or other mode keeps just the large-unit part.
            String lastPrice = NumberFormatUtils.formatToGroupDecimal(goods.getLastLuSalePrice(),
                    FieldLengthLimit.UNIT_PRICE_SCALE) + "元/" + goods.getLuUnit() + "  ";
            if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                lastPrice += NumberFormatUtils.formatToGroupDecimal(goods.getLastMidSalePrice(),
                        FieldLengthLimit.UNIT_PRICE_SCALE) + "元/" + goods.getMidUnit()
                        + "\n" + NumberFormatUtils.formatToGroupDecimal(goods.getLastSalePrice(),
                        FieldLengthLimit.UNIT_PRICE_SCALE) + "元/" + goods.getUnit();

            } else if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                lastPrice += NumberFormatUtils.formatToGroupDecimal(goods.getLastSalePrice(),
                        FieldLengthLimit.UNIT_PRICE_SCALE) + "元/" + goods.getUnit();
            } else if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                lastPrice = NumberFormatUtils.formatToGroupDecimal(goods.getLastSalePrice(),
                        FieldLengthLimit.UNIT_PRICE_SCALE) + "元/" + goods.getUnit();
            }
            txt_available_qty.setText(ObjectUtils.toString(qtyUnit));
            txt_last_sale_price.setText(ObjectUtils.toString(lastPrice));
            txt_lu_actual_cost_price.setText(NumberFormatUtils.formatToGroupDecimal(goods.getCostPrice(),
                    FieldLengthLimit.UNIT_PRICE_SCALE) + "元/" + goods.getLuUnit());
        }
        // For null goods this return leaves the barcode row untouched; for other goods the barcode
        // logic runs after the price fields are filled.
        if (goods == null) {
            return;
        }
        window.findViewById(R.id.tr_barcode).setVisibility(View.VISIBLE);
        boolean is_first_show_goods_code = SharedPreferencesUtils.getBoolean(context, "user", "is_first_show_goods_code", false);
        if (is_first_show_goods_code) {
            if (StringUtils.isNotEmpty(goods.getCode())) {
                tv_barcode.setText(R.string.code_colon);
                txt_barcode.setText(ObjectUtils.toString(goods.getCode()));
            } else if (StringUtils.isNotEmpty(goods.getBarcode())) {
                tv_barcode.setText(R.string.barcode_colon);
                txt_barcode.setText(ObjectUtils.toString(goods.getBarcode()));
            }
        } else {
            if (StringUtils.isNotEmpty(goods.getBarcode())) {
                tv_barcode.setText(R.string.barcode_colon);
                txt_barcode.setText(ObjectUtils.toString(goods.getBarcode()));
            } else if (StringUtils.isNotEmpty(goods.getCode())) {
                tv_barcode.setText(R.string.code_colon);
                txt_barcode.setText(ObjectUtils.toString(goods.getCode()));
            }
        }
    }

    /**
     * Single-field text entry popup. A throwaway EditText is set as the AlertDialog view before
     * show() so the window is created as one that accepts text input. The window content is then
     * replaced with dialog_edit_text, whose et_text is the field actually read. The width is 80%
     * of ScreenInfo.WIDTH.
     */
    public static void showEditTextDialog(Context context, String defaultText, int inputTypeId, EditTextCallback callback) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        final EditText editText = new EditText(context);
        alertDialog.setView(editText);
        alertDialog.show();

        final Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_edit_text);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        //设置对话框大小
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int)(ScreenInfo.WIDTH * 0.8);
        window.setAttributes(lp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        //初始化参数
        if (inputTypeId != 0) {
            // A non-zero inputTypeId is used as a string resource shown in tv_tag; 0 leaves tv_tag
            // as the layout defines it.
            TextView tv_tag = (TextView) window.findViewById(R.id.tv_tag);
            tv_tag.setVisibility(View.VISIBLE);
            tv_tag.setText(inputTypeId);
        }

        final EditText et_text = (EditText) window.findViewById(R.id.et_text);
        // A non-empty defaultText is prefilled with the cursor after its last character so that
        // typing appends; null or empty leaves the field as the layout defines it.
        if (StringUtils.isNotEmpty(defaultText)) {
            et_text.setText(defaultText);
            et_text.setSelection(defaultText.length());
        }
        // The keyboard request runs once, on the Timer's own thread 200 ms later, after the
        // content swap above, so it targets the et_text already placed in the shown window.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et_text.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_text, 0);
            }
        }, 200);

        window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                alertDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Confirm hands the current text, possibly empty, to callback when one is given and then
        // closes. Cancel, back and outside taps close without calling it.
        window.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                String text = et_text.getText().toString();
                if (callback != null) {
                    callback.callback(text);
                }
                alertDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Full-image popup: the image loads into iv_image through ImageLoaderUtils, and a tap on the
     * image closes the dialog. The context must be a BaseActivity because it is cast to one for
     * the loader.
     */
    public static void showImageView(Context context, String imageUrl) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();

        final Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_image_view);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        ImageView iv_image = (ImageView) window.findViewById(R.id.iv_image);
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                alertDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ImageLoaderUtils.loadImage(imageUrl, iv_image, (BaseActivity) context);
    }

    /**
     * Month picker that always answers. The finish button passes the first moment of the chosen
     * month (day 1, 00:00:00) in milliseconds. Both the cancel button and a back-key cancel pass
     * 0, so 0 means no choice. thisMonth is 0-based like Calendar.MONTH, and callback must not be
     * null because it is called without a check.
     */
    public static void showSelectMonth(Context context, int thisYear, int thisMonth, final SelectMonthCallback callback) {
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, null, thisYear, thisMonth, 1);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.finish),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = datePickerDialog.getDatePicker();
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, 1, 0, 0, 0);
                        callback.callback(calendar.getTimeInMillis());
                    }
                });
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.callback(0);
                    }
                });
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.callback(0);
            }
        });
        datePickerDialog.setTitle("");
        datePickerDialog.show();

        // Same day-column hiding as in monthDateDialog, done after show() once the picker is in
        // the window's view tree.
        Window window = datePickerDialog.getWindow();
        View rootView = window.getDecorView();
        DatePicker datePicker = findDatePicker((ViewGroup) rootView);
        if (datePicker != null) {
            int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
            if (dayId != 0) {
                View dayPicker = datePicker.findViewById(dayId);
                if (dayPicker != null) {
                    dayPicker.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Depth-first search of the view tree for the first DatePicker. Each child ViewGroup is
     * searched fully before the next sibling is checked, and null comes back for a null root or
     * when no picker is found.
     */
    private static DatePicker findDatePicker(ViewGroup viewGroup) {
        if (viewGroup != null) {
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Year-only picker that opens on January 1 of thisYear and hides the day and month columns
     * after show(). The finish button passes January 1 00:00:00 of the chosen year in
     * milliseconds, while cancel and back pass 0. callback must not be null.
     */
    public static void showSelectYear(Context context, int thisYear, final SelectMonthCallback callback) {
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, null, thisYear, 0, 1);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.finish),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = datePickerDialog.getDatePicker();
                        int year = datePicker.getYear();
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, 0, 1, 0, 0, 0);
                        callback.callback(calendar.getTimeInMillis());
                    }
                });
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.callback(0);
                    }
                });
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.callback(0);
            }
        });
        datePickerDialog.setTitle("");
        datePickerDialog.show();

        Window window = datePickerDialog.getWindow();
        View rootView = window.getDecorView();
        DatePicker datePicker = findDatePicker((ViewGroup) rootView);
        if (datePicker != null) {
            int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
            if (dayId != 0) {
                View dayPicker = datePicker.findViewById(dayId);
                if (dayPicker != null) {
                    dayPicker.setVisibility(View.GONE);
                }
            }
            // The month column is found the same way, by the internal id "month". If either lookup
            // fails, that column stays visible, but the result still uses only the year.
            int monthId = Resources.getSystem().getIdentifier("month", "id", "android");
            if (monthId != 0) {
                View monthPicker = datePicker.findViewById(monthId);
                if (monthPicker != null) {
                    monthPicker.setVisibility(View.GONE);
                }
            }
        }
    }

    public interface DialogIsShowingCallback {
        void dialogIsShowing(boolean isShowing);
    }

    /**
     * Receives every event from the custom yes/no dialogs as one int: the clicked view id,
     * Common.DIALOG_SHOWING or Common.DIALOG_DISMISSING.
     */
    public interface ExecuteInOnClickListener {
        void onClick(int which);
    }

    /**
     * Receives the picked Date from dateDialog(Context, long, ...); the Date keeps the time of day
     * of the starting millisecond value.
     */
    public interface IDatePickerLinster {
        void onClick(Date date);
    }

    /**
     * Receives the picked Date along with the TextView whose tag was just updated, so one listener
     * can serve several date fields.
     */
    public interface YkxDatePickerLinster {
        void onClick(Date date, TextView dateView);
    }

    /**
     * Receives a millisecond value from showSelectMonth or showSelectYear, where 0 means the
     * picker closed without a choice.
     */
    public interface SelectMonthCallback {
        void callback(long timeInMillis);
    }

    /**
     * Receives the range chosen in the filter dialogs; TimeSelectClick can pass null when a click
     * yields no range.
     */
    public interface SelectDateCallback {
        void callback(FieldFilterParameter[] timeInMillis);
    }

    /**
     * Receives the text of showEditTextDialog's field when confirm is pressed.
     */
    public interface EditTextCallback {
        void callback(String text);
    }

    /**
     * Single click listener shared by every button and both date fields of dialog_filtrate_date.
     * Button clicks compute a FieldFilterParameter array, send it to callback and dismiss mDialog.
     * Clicks on the start or end field open a date picker instead and leave the filter dialog
     * open. Both date TextViews need tags whose toString() is decimal milliseconds, which the two
     * filter-dialog methods set before showing.
     */
    @NBSInstrumented
    private static class TimeSelectClick implements View.OnClickListener {
        /**
         * Used to open the nested date pickers from the start and end fields.
         */
        Context mContext;
        TextView startTimeView;
        TextView endTimeView;
        SelectDateCallback callback;
        /**
         * The filter dialog that is closed once a range, or null, has been sent.
         */
        Dialog mDialog;

        public TimeSelectClick(Context context, TextView startTimeView, TextView endTimeView, SelectDateCallback callback, Dialog dialog) {
            mContext = context;
            this.startTimeView = startTimeView;
            this.endTimeView = endTimeView;
            this.callback = callback;
            mDialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // This instrumentation enter call is matched by an exit call before every return
            // below, the early returns included.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            FieldFilterParameter[] parameters = null;
            switch (v.getId()) {
                // Done uses the custom range in the two tags. If the start is later than the end
                // (start tag 2000, end tag 1000), a toast shows and the method returns without
                // calling callback or closing, so the user can correct it. Null views break out
                // with parameters still null, which is then sent to callback before the dialog
                // closes.
                case R.id.btn_dia_done:
                    if (endTimeView == null || startTimeView == null) {
                        break;
                    }
                    long startTime = Long.parseLong(startTimeView.getTag().toString());
                    long endTime = Long.parseLong(endTimeView.getTag().toString());
                    if (startTime > endTime) {
                        ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // DateUtils.backTime turns the two millisecond values into the filter array
                    // passed to callback.
                    parameters = DateUtils.backTime(startTime, endTime);
                    break;
                // Preset buttons ignore the two date fields and take their ranges straight from
                // DateUtils: today, this month, last month, this season and this year.
                case R.id.btn_dia_today:
                    parameters = DateUtils.getTodayFieldFilterParameter();
                    break;
                case R.id.btn_dia_month:
                    parameters = DateUtils.getThisMonthFieldFilterParameter();
                    break;
                case R.id.btn_last_month:
                    parameters = DateUtils.getUpMonthFieldFilterParameter();
                    break;
                case R.id.btn_dia_season:
                    parameters = DateUtils.getThisSeasonFieldFilterParameter();
                    break;
                case R.id.btn_dia_year:
                    parameters = DateUtils.getThisYearFieldFilterParameter();
                    break;
                // Picking a start date stores the first second of that day as a Long tag and shows
                // its formatted text. The order check here only toasts and neither swaps nor
                // blocks the values, so Done repeats the check.
                case R.id.tv_dia_start_time:
                    if (endTimeView != null && startTimeView != null) {
                        long time = Long.parseLong(startTimeView.getTag().toString());
                        DialogUtils.dateDialog(mContext, time, new DialogUtils.IDatePickerLinster() {
                            @Override
                            public void onClick(Date date) {
                                startTimeView.setTag(DateUtils.getFirstSecondOfTheDay(date).getTime());
                                startTimeView.setText(DateFormatUtils.format(date));
                                long time2 = Long.parseLong(startTimeView.getTag().toString());
                                long time1 = Long.parseLong(endTimeView.getTag().toString());
                                if (time2 > time1) {
                                    ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                                }
                            }
                        });
                    }
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                // The end tag becomes the last second of the chosen day, so a start and end on the
                // same day form a full-day range.
                case R.id.tv_dia_end_time:
                    if (endTimeView != null && startTimeView != null) {
                        long time_end = Long.parseLong(endTimeView.getTag().toString());
                        DialogUtils.dateDialog(mContext, time_end, new DialogUtils.IDatePickerLinster() {
                            @Override
                            public void onClick(Date date) {
                                endTimeView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                                endTimeView.setText(DateFormatUtils.format(date));
                                long starttime = Long.parseLong(startTimeView.getTag().toString());
                                long endTime = Long.parseLong(endTimeView.getTag().toString());
                                if (starttime > endTime) {
                                    ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
                                }
                            }
                        });
                    }
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                // Any other id leaves parameters null, so callback receives null and the dialog
                // closes.
                default:
                    break;
            }
            if (callback != null) {
                callback.callback(parameters);
            }
            mDialog.dismiss();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * @param context
     * @param params
     * @param callback
     */
    public static void showDateFiltrateDialog(Context context, FieldFilterParameter[] params, SelectDateCallback callback) {
        // Date-range filter dialog without a title bar, 90% of ScreenInfo.WIDTH wide. Both fields
        // default to the current time. When params has exactly two entries, the first field filter
        // value of each is parsed as start and end milliseconds, so those values must be numeric.
        // The tags are set as Long values, which TimeSelectClick reads back through toString().
        Dialog filtrateDialog;
        filtrateDialog = new Dialog(context);
        filtrateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filtrateDialog.setContentView(R.layout.dialog_filtrate_date);
        Window window = filtrateDialog.getWindow();
        // A ColorDrawable created without a color is transparent, so only the layout's own
        // background shows.
        window.setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int)(ScreenInfo.WIDTH * 0.9);
        window.setAttributes(lp);

        long st = System.currentTimeMillis();
        long et = System.currentTimeMillis();

        TextView startTime = (TextView) filtrateDialog.findViewById(R.id.tv_dia_start_time);
        TextView endTime = (TextView) filtrateDialog.findViewById(R.id.tv_dia_end_time);
        TimeSelectClick timeSelectClick = new TimeSelectClick(context, startTime, endTime, callback, filtrateDialog);
        Button dia_done = (Button) filtrateDialog.findViewById(R.id.btn_dia_done);
        dia_done.setOnClickListener(timeSelectClick);
        Button btn_today = (Button) filtrateDialog.findViewById(R.id.btn_dia_today);
        btn_today.setOnClickListener(timeSelectClick);
        Button btn_month = (Button) filtrateDialog.findViewById(R.id.btn_dia_month);
        btn_month.setOnClickListener(timeSelectClick);
        Button btn_last_month = (Button) filtrateDialog.findViewById(R.id.btn_last_month);
        btn_last_month.setOnClickListener(timeSelectClick);
        Button btn_season = (Button) filtrateDialog.findViewById(R.id.btn_dia_season);
        btn_season.setOnClickListener(timeSelectClick);
        Button btn_year = (Button) filtrateDialog.findViewById(R.id.btn_dia_year);
        btn_year.setOnClickListener(timeSelectClick);
        // Only a two-element array is used; null or any other length keeps the defaults without
        // error.
        if (params != null && params.length == 2) {
            st = Long.parseLong(params[0].getFieldFilters()[0].getValue().toString());
            et = Long.parseLong(params[1].getFieldFilters()[0].getValue().toString());
        }
        startTime.setText(DateFormatUtils.format(st, "----:--:--"));
        startTime.setOnClickListener(timeSelectClick);
        startTime.setTag(st);
        endTime.setText(DateFormatUtils.format(et, "----:--:--"));
        endTime.setOnClickListener(timeSelectClick);
        endTime.setTag(et);
        filtrateDialog.show();
    }

    /**
     * @param context
     * @param params
     * @param callback
     */
    public static void showMothFiltrateDialog(Context context, FieldFilterParameter[] params, SelectDateCallback callback) {
        // Same dialog and listener as showDateFiltrateDialog; only the defaults differ. When
        // params is not a two-element array, the range runs from DateUtils' first second to its
        // last second of the current year.
        Dialog filtrateDialog;
        filtrateDialog = new Dialog(context);
        filtrateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filtrateDialog.setContentView(R.layout.dialog_filtrate_date);
        Window window = filtrateDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int)(ScreenInfo.WIDTH * 0.9);
        window.setAttributes(lp);

        long st = DateUtils.getFirstSecondOfThisYear().getTime();
        long et = DateUtils.getLastSecondOfThisYear().getTime();

        TextView startTime = (TextView) filtrateDialog.findViewById(R.id.tv_dia_start_time);
        TextView endTime = (TextView) filtrateDialog.findViewById(R.id.tv_dia_end_time);
        TimeSelectClick timeSelectClick = new TimeSelectClick(context, startTime, endTime, callback, filtrateDialog);
        Button dia_done = (Button) filtrateDialog.findViewById(R.id.btn_dia_done);
        dia_done.setOnClickListener(timeSelectClick);
        Button btn_today = (Button) filtrateDialog.findViewById(R.id.btn_dia_today);
        btn_today.setOnClickListener(timeSelectClick);
        Button btn_month = (Button) filtrateDialog.findViewById(R.id.btn_dia_month);
        btn_month.setOnClickListener(timeSelectClick);
        Button btn_last_month = (Button) filtrateDialog.findViewById(R.id.btn_last_month);
        btn_last_month.setOnClickListener(timeSelectClick);
        Button btn_season = (Button) filtrateDialog.findViewById(R.id.btn_dia_season);
        btn_season.setOnClickListener(timeSelectClick);
        Button btn_year = (Button) filtrateDialog.findViewById(R.id.btn_dia_year);
        btn_year.setOnClickListener(timeSelectClick);
        if (params != null && params.length == 2) {
            st = Long.parseLong(params[0].getFieldFilters()[0].getValue().toString());
            et = Long.parseLong(params[1].getFieldFilters()[0].getValue().toString());
        }
        startTime.setText(DateFormatUtils.format(st, "----:--:--"));
        startTime.setOnClickListener(timeSelectClick);
        startTime.setTag(st);
        endTime.setText(DateFormatUtils.format(et, "----:--:--"));
        endTime.setOnClickListener(timeSelectClick);
        endTime.setTag(et);
        filtrateDialog.show();
    }
}
