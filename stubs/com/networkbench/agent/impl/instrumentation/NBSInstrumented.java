// Stand-in for the performance monitoring agent (com.networkbench, not served by any registry):
// a marker for instrumented classes; it has no effect.
package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface NBSInstrumented {
}
