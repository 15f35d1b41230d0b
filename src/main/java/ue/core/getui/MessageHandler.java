/*
 * Handles client id updates and incoming messages. updateGetuiClientId caches a new id in
 * ClientInfo and, when PrincipalUtils reports the context as authenticated, also writes it through
 * EnterpriseUserDao. handleMessage passes only status 100 messages on to syncOnMessage.
 * syncOnMessage parses the message content as a JSON list of object names and hands them to
 * SyncService.sync.
 */
package ue.core.getui;

import android.content.Context;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.vo.Message;
import ue.core.sync.SyncService;

public final class MessageHandler {
    public static void updateGetuiClientId(Context context, String clientId) {
        // A null id is ignored, so the cached id is never cleared through this method.
        if (clientId == null) {
            return;
        }

        // Only a changed id is cached and written. The cache is updated even when nobody is
        // authenticated, so a later call with the same id skips the database write.
        if (!clientId.equals(ClientInfo.getClientId())) {
            ClientInfo.setClientId(clientId);

            if (PrincipalUtils.isAuthenticated(context)) {
                DaoUtils.getInstance(context, EnterpriseUserDao.class)
                        .updateGetuiClientId(clientId);
            }
        }
    }

    public static void handleMessage(Context context, Message message) {
        // Status 100 carries a JSON list of object names to sync
        if (message.getStatus() == 100) {
            syncOnMessage(context, message);
        }
    }

    private static void syncOnMessage(Context context, Message message) {
        // An unauthenticated context drops the message; nothing is kept for later.
        if (!PrincipalUtils.isAuthenticated(context)) {
            return;
        }

        List<String> objectNames = JSONUtils.parseArray(message.getContent(), String.class);
        // A null or empty parse result starts no sync. Otherwise the names go to SyncService as a
        // String array.
        if (CollectionUtils.isNotEmpty(objectNames)) {
            SyncService.sync(context, objectNames.toArray(ArrayUtils.EMPTY_STRING_ARRAY));
        }
    }
}
