/*
 * Handles the actions of a redo-sign dialog for a CustomerMoreActivity, updating that activity's
 * customer through SignInAndSignOutUtils and restoring its loading indicator and sign views.
 * Showing, dismissing or declining only restore UI state, while the yes button runs the update
 * that matches signType, passing extra along unchanged.
 */
package ue.ykx.customer;

import org.apache.commons.lang3.StringUtils;

import ue.ykx.R;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.SignInAndSignOutUtils;
import ue.ykx.util.ToastUtils;

class UpdateSignClickListener implements DialogUtils.ExecuteInOnClickListener {
    /**
     * The activity must already have its customer and both sign views set, since every branch
     * dereferences them.
     */
    final CustomerMoreActivity activity;
    /**
     * Compared with "sign_in" and "sign_out"; any other value, null included, makes the yes button
     * do nothing.
     */
    final String signType;
    final String extra;

    UpdateSignClickListener(CustomerMoreActivity activity, String signType, String extra) {
        this.activity = activity;
        this.signType = signType;
        this.extra = extra;
    }

    @Override
    public void onClick(int action) {
        switch (action) {
            // Showing the dialog hides the loading indicator but keeps both sign views disabled
            // while it is up.
            case Common.DIALOG_SHOWING:
                activity.dismissLoading();
                break;
            // Dismissing and declining re-enable both sign views whatever signType is.
            case Common.DIALOG_DISMISSING:
                activity.dismissLoading();
                activity.signInView.setEnabled(true);
                activity.signOutView.setEnabled(true);
                break;
            case R.id.tv_no:
                activity.dismissLoading();
                activity.signInView.setEnabled(true);
                activity.signOutView.setEnabled(true);
                break;
            case R.id.tv_yes:
                // Two separate checks rather than else-if, but the two strings differ, so at most
                // one update runs per tap.
                if (StringUtils.equals(signType, "sign_in")) {
                    SignInAndSignOutUtils.upDateSignIn(activity, activity.customer, extra,
                            new SignInAndSignOutUtils.UpdateSignInAndSignOutCallback() {
                                // Only success closes the activity; failure and out-of-area keep
                                // it open so the user can try again.
                                @Override
                                public void upDataSucceed() {
                                    ToastUtils.showLocation("重新签到成功");
                                    activity.dismissLoading();
                                    activity.signInView.setEnabled(true);
                                    activity.finish();
                                }

                                @Override
                                public void upDateFailed() {
                                    ToastUtils.showLocation("重新签到失败,请检查网络设置和定位设置后重试");
                                    activity.dismissLoading();
                                    activity.signInView.setEnabled(true);
                                }

                                @Override
                                public void outOfArea() {
                                    ToastUtils.showLocation("距离目标客户太远,无法重新签到");
                                    activity.dismissLoading();
                                    activity.signInView.setEnabled(true);
                                }
                            });
                }
                if (StringUtils.equals(signType, "sign_out")) {
                    SignInAndSignOutUtils.upDateSignOut(activity, activity.customer, extra,
                            new SignInAndSignOutUtils.UpdateSignInAndSignOutCallback() {
                                @Override
                                public void upDataSucceed() {
                                    ToastUtils.showLocation("重新签退成功");
                                    activity.dismissLoading();
                                    activity.signOutView.setEnabled(true);
                                    activity.finish();
                                }

                                @Override
                                public void upDateFailed() {
                                    ToastUtils.showLocation("重新签退失败,请检查网络设置和定位设置后重试");
                                    activity.dismissLoading();
                                    activity.signOutView.setEnabled(true);
                                }

                                @Override
                                public void outOfArea() {
                                    ToastUtils.showLocation("距离目标客户太远,无法重新签退");
                                    activity.dismissLoading();
                                    activity.signOutView.setEnabled(true);
                                }
                            });
                }
                break;
        }
    }
}
