// Stand-in for the push SDK (com.igexin.sdk, not served by any registry):
// the result of a push command; the app only logs it.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
