// Stand-in for the performance monitoring agent (com.networkbench, not served by any registry):
// the agent is never started, so its settings are kept nowhere.
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {

    private NBSAppAgent() {
    }

    public static NBSAppAgent setLicenseKey(String licenseKey) {
        return new NBSAppAgent();
    }

    public NBSAppAgent setStartOption(int option) {
        return this;
    }

    public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
        return this;
    }

    public void start(Context context) {
    }

    public static void setUserIdentifier(String userIdentifier) {
    }
}
