// Stand-in for the performance monitoring agent (com.networkbench, not served by any registry):
// fragment lifecycle trace calls do nothing.
package com.networkbench.agent.impl.instrumentation;

import android.view.ViewGroup;

/**
 * Every method does nothing and the one shared instance holds no state, so no fragment timing is
 * kept anywhere.
 */
public class NBSFragmentSession {

    private static final NBSFragmentSession INSTANCE = new NBSFragmentSession();

    private NBSFragmentSession() {
    }

    public static NBSFragmentSession getInstance() {
        return INSTANCE;
    }

    public static void fragmentOnCreateEnd(String fragmentName) {
    }

    public static void fragmentOnCreateViewBegin(String fragmentName, String declaredName, ViewGroup container) {
    }

    public static void fragmentOnCreateViewEnd(String fragmentName, String declaredName) {
    }

    public static void fragmentSessionResumeBegin(String fragmentName, String declaredName) {
    }

    public static void fragmentSessionResumeEnd(String fragmentName, String declaredName) {
    }

    public static void fragmentStartEnd(String fragmentName, String declaredName) {
    }

    public void fragmentSessionStarted(String fragmentName, String declaredName) {
    }

    public void fragmentSessionPause(String fragmentName, boolean visible) {
    }
}
