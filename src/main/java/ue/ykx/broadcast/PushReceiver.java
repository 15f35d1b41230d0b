/*
 * Receives the push SDK's callbacks. A transmitted message is acknowledged first, then decoded to
 * text, parsed into a Message and passed to two handlers. A new client id is stored through
 * MessageHandler. The other callbacks only log or do nothing.
 */
package ue.ykx.broadcast;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.vo.Message;
import ue.core.getui.MessageHandler;
import ue.ykx.util.UserManager;

public final class PushReceiver extends GTIntentService {
	private static String TAG = "PushReceiver";
	
	@Override
	public void onReceiveServicePid(Context context, int pid) {
		Log.d(TAG, "onReceiveServicePid -> " + pid);
	}
	
	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage message) {
		String appId = message.getAppid();
		String taskId = message.getTaskId();
		String messageId = message.getMessageId();
		byte[] payload = message.getPayload();
		String pkg = message.getPkgName();
		String cid = message.getClientId();

		// Feedback goes out before parsing, so a message is acknowledged even when its payload
		// cannot be parsed.
		PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);
		// Decodes with the platform default charset.
		final String MESSAGE = new String(payload);
		if (LogUtils.IS_ENABLED){
            LogUtils.d(TAG, "Received transmission message " + MESSAGE + ".");
		}
		// A null result means the text was not a usable message, and nothing is dispatched.
		Message msg = JSONUtils.parseMessage(MESSAGE);
		if (msg != null) {
			// MessageHandler runs before UserManager for every parsed message.
			MessageHandler.handleMessage(context, msg);
			UserManager.handleMessage(context, msg);
		}
	}
	
	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.d(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
		// Each newly issued client id is passed on to MessageHandler.
		MessageHandler.updateGetuiClientId(context, clientid);
	}
	
	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
	}
	
	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);
	}
	
	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
	}
	
	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
	}
}
