// Stand-in for the performance monitoring agent (com.networkbench, not served by any registry):
// trace calls do nothing.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceEngine {

    private NBSTraceEngine() {
    }

    public static void startTracing(String name) {
    }

    public static void startTracingInFragment(String name) {
    }
}
