/*
 * Keeps the last known client id in one static field that every caller shares.
 */
package ue.core.getui;

public final class ClientInfo {
    private static String clientId;

    public static String getClientId() {
        return clientId;
    }

    public static void setClientId(String clientId) {
        ClientInfo.clientId = clientId;
    }
}
