// Stand-in for the networkbench APM SDK's class marker; no registry serves the SDK.
package com.networkbench.agent.impl.instrumentation

annotation class NBSInstrumented
