/*
 * Subclasses the push SDK's PushService without adding any behaviour.
 */
package ue.ykx.broadcast;

import com.igexin.sdk.PushService;

public class NewPushService extends PushService {
}
