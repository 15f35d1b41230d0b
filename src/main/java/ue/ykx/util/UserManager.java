/*
 * Keeps static state for the signed-in session and dispatches pushed server messages by status
 * code. handleMessage stores each non-null message, then checks whether the message is meant for
 * the current user. For the session statuses it raises a logout dialog through the application.
 * For the customer statuses it bumps the app badge and posts a notification. For the scan-payment
 * status it either opens a result screen or starts a sync. logout clears the stored principal and
 * opens the login screen.
 */
package ue.ykx.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.vo.Message;
import ue.core.sync.SyncAsyncTask;
import ue.ykx.LoginActivity;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.other.receipts.PayResultActivity;
import ue.ykx.other.receipts.ReceiptQRcodeActivity;

/**
 * Description：用户管理类
 */
public class UserManager {

    /**
     * Holds the last non-null message passed to handleMessage, kept even when its status matches
     * no case.
     */
    private static Message message;
    private static Boolean exit = true;
    /**
     * Unread count shown on the badge. Each 128 or 129 message for the current user adds one, so
     * with num at 2 the next such message shows 3. setNum lets callers reset it.
     */
    private static int num;

    public static Message getmMessage() {
        return message;
    }

    public static void setNum(int num) {
        UserManager.num = num;
    }

    /**
     * 退出登录
     */
    public static void logout(Context context, LoginAuthorization loginAuthorization) {
        PrincipalUtils.logout(context);

        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        // These extras tell the login screen it was reached by logging out, and pass along the
        // given authorization.
        intent.putExtra("isLogout", true);
        intent.putExtra("login_authorization", loginAuthorization);
        context.startActivity(intent);
    }

    public static void handleMessage(Context context, Message msg) {
        // 保存最近一条消息
        if (msg == null) {
            return;
        }
        message = msg;

        YkxApplication app = (YkxApplication) context.getApplicationContext();
        switch (msg.getStatus()) {
            case 120:// 在其他设备登录，退出被挤掉用户
                if (isCurrentUser(context, msg)) {
                    app.logoutDialog(R.string.dialog_login_by_login);
                }
                break;
            case 121:// 管理员将用户登出
                if (isCurrentUser(context, msg)) {
                    app.logoutDialog(R.string.dialog_login_by_admin);
                }
                break;
            case 123:// 用户离职状态变更,跳转到退出登录页
                if (isCurrentUser(context, msg)) {
                    // Of the session cases, only this one clears local data before showing the
                    // dialog.
                    SQLiteOpenHelper.cleanDb();
                    DialogUtils.deleteDir(false);
                    app.logoutDialog(R.string.dialog_login_by_resign);
                }
                break;
            case 122:// 角色已被修改, 请重新登录
                if (isCurrentUser(context, msg)) {
                    // 角色已被修改, 跳转到退出登录页，
                    app.logoutDialog(R.string.dialog_login_by_update_role);
                }
                break;
            case 128:// 添加新客户完成
                if (isCurrentUser(context, msg)) {
                    num++;
                    BadgeUtils.setBadgeCount(context, num, R.mipmap.icon_logo);
                    // The notification is skipped when the device manufacturer matches one vendor
                    // name, compared case-insensitively. The badge is still updated.
                    if (!Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                        NotificationUtil.showBossNotification(context, num, msg.getId(), msg.getType(), "已成功添加新客户[" + msg.getTitle() + "],请及时审核!");
                    }
                }
                break;
            case 129:// 添加新客户已审核完成
                if (isCurrentUser(context, msg)) {
                    num++;
                    BadgeUtils.setBadgeCount(context, num, R.mipmap.icon_logo);
                    if (!Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                        NotificationUtil.showNotification(context, num, msg.getId(), msg.getType(), "新客户[" + msg.getTitle() + "],已审核成功！");
                    }
                }
                break;
            case 104:   //扫码收款
                // Unlike the other cases, this one makes no recipient check. The message content
                // is treated as the payment result, and it is shown only when the QR receipt
                // screen is in front.
                if (app.getCurrentActivity().getClass().equals(ReceiptQRcodeActivity.class)) {
                    Intent intent = new Intent(app.getCurrentActivity(), PayResultActivity.class);
                    intent.putExtra("payResult", msg.getContent());
                    app.getCurrentActivity().startActivity(intent);
                    // Finishing the QR screen after starting the result screen keeps it out of the
                    // back stack.
                    app.getCurrentActivity().finish();
                } else {
                    new SyncAsyncTask(context, false).execute();// 同步收款信息
                }
                break;
            default:
                break;

        }
    }


    private static boolean isCurrentUser(Context context, Message message) {
        // A message belongs to this user when its content equals the logged-in principal id. Null
        // content never matches.
        return message.getContent() != null && message.getContent().equals(PrincipalUtils.getId(context));
    }

    public static void setIsExit(Boolean exit) {
        UserManager.exit = exit;
    }

    public static boolean isExit() {
        // The flag starts as true and is only stored and returned here.
        return exit;
    }
}
