// Stand-in for the push SDK (com.igexin.sdk, not served by any registry):
// a notification shown by the push service; the app ignores it.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
