/*
 * Handles taps on the swipe menu of an order list row, using the adapter to find the order and
 * handing actions back through Callback. Item 0 deletes a temporary order. Otherwise it opens
 * receipt collection, after a sign-in check unless the user holds the mgmtApp login authorization.
 * Item 1 shows a rejected-order confirmation dialog before loadOverAccountInfo, and only for
 * pushed orders operated by the current user. The adapter's temporary flag and the order's push,
 * operator, truck-sale, status and type fields select the branch.
 */
package ue.ykx.logistics_application.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.SignInAndSignOutUtils;
import ue.ykx.util.ToastUtils;

public class LogisticalOrderListMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener{

    private LogisticalOrderFragmentListViewAdapter adapter;
    private Context mContext;
    private Callback callback;

    public LogisticalOrderListMenuItemClickListener(LogisticalOrderFragmentListViewAdapter adapter, Context context, Callback callback) {
        this.adapter = adapter;
        mContext = context;
        this.callback = callback;
    }

    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
        final OrderVo order = adapter.getItem(position);
        switch (index) {
            case 0:
                if (adapter.temporary) {
                    callback.deleteOrder(order.getId(), position);
                    break;
                }
                    // Without mgmtApp, SignInAndSignOutUtils decides whether sign-in is needed. If
                    // it is, sign-in for the order's customer must be confirmed before receipts
                    // open, and each check that cannot complete only shows a toast.
                    if (PrincipalUtils.isLoginAuthorizationIn(mContext, LoginAuthorization.mgmtApp)) {
                        openReceipts(order);
                    }else {
                        SignInAndSignOutUtils.checkNeedToSignInOrNot(mContext, new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
                            @Override
                            public void needToSignInAndSignOut(boolean needToSignInOrSignOut) {
                                if (needToSignInOrSignOut) {
                                    SignInAndSignOutUtils.checkSignIn(mContext, order.getCustomer(), new SignInAndSignOutUtils.CheckSignInCallback() {
                                        @Override
                                        public void checkSignInCallback(boolean result, String clientId) {
                                            if (result) {
                                                openReceipts(order);
                                            }else {
                                                ToastUtils.showLong(R.string.please_sign_in_at_first);
                                            }
                                        }

                                        @Override
                                        public void canNotCheckSignInOrNot() {
                                            ToastUtils.showLocation("无法确认是否已签到,请在检查网络设置后再重试");
                                        }
                                    });

                                } else {
                                    openReceipts(order);
                                }
                            }

                            @Override
                            public void canNotCheckNeedToSignOrNot() {
                                ToastUtils.showLocation("无法确认是否需要签到,请在检查网络设置后再重试");
                            }
                        });
                    }
                break;
            case 1:
                // Example: a pushed order operated by the current user gets the dialog if it is a
                // finished truck sale, a truck sale of type oweGoodsOrder, or still created. A
                // pushed non-truck-sale finished order, or one operated by another user, gets no
                // dialog or message.
                if (order.getIsPushed()) {
                    // isNotEmpty guards the operator before equals, so an order with no operator
                    // is skipped rather than compared.
                    if (StringUtils.isNotEmpty(order.getOperator()) && order.getOperator().equals(PrincipalUtils.getId(mContext))) {
                        if ((order.getIsTruckSale() && Order.Status.finished.equals(order.getStatus())) || (order.getIsTruckSale() && Order.Type.oweGoodsOrder.equals(order.getType()))) {
                            DialogUtils.commonDialog(mContext, R.string.dialog_title_rejected_order, R.string.dialog_rejected_order, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.loadOverAccountInfo(order, position);
                                }
                            });
                            break;
                        } else if (Order.Status.created.equals(order.getStatus())) {
                            DialogUtils.commonDialog(mContext, R.string.dialog_title_rejected_order, R.string.dialog_rejected_order, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.loadOverAccountInfo(order, position);
                                }
                            });
                            break;
                        }
                    }
                } else {
                    ToastUtils.showLong(R.string.order_no_sync_not_rejected);
                    break;
                }
                break;
        }
        return false;
    }
    /**
     * Only receivable orders start ReceiptsActivity. The order id, customer id and receipt type 21
     * travel in the bundle, and Common.ORDER_RECEIPTS is the request code passed to the host. Null
     * or non-receivable orders do nothing.
     */
    private void openReceipts(OrderVo order) {
        if (order != null) {
            if (order.isReceivable()) {
                Bundle bundle = new Bundle();
                bundle.putInt("receipt_type", 21);
                bundle.putString("order_id", order.getId());
                bundle.putString("customer_id", order.getCustomer());
                callback.startActivityForResult(ReceiptsActivity.class, bundle, Common.ORDER_RECEIPTS);
            }
        }
    }
    /**
     * Implemented by the list's host; deleteOrder and loadOverAccountInfo receive the tapped row's
     * position along with the order.
     */
    public interface Callback {
        void loadOverAccountInfo(OrderVo order, int position);
        void deleteOrder(String id, int position);
        void startActivityForResult(Class<ReceiptsActivity> cls, Bundle bundle, int type);
    }
}
