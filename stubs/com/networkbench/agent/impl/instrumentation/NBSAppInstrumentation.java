// Stand-in for the performance monitoring agent (com.networkbench, not served by any registry):
// activity lifecycle trace calls do nothing.
package com.networkbench.agent.impl.instrumentation;

public class NBSAppInstrumentation {

    private NBSAppInstrumentation() {
    }

    public static void activityCreateEndIns() {
    }

    public static void activityRestartBeginIns(String activityName) {
    }

    public static void activityRestartEndIns() {
    }

    public static void activityResumeBeginIns(String activityName) {
    }

    public static void activityResumeEndIns() {
    }

    public static void activityStartEndIns() {
    }
}
