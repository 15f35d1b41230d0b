// Stand-in for the performance monitoring agent (com.networkbench, not served by any registry):
// the type of the trace field that instrumented classes carry; it holds nothing.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
