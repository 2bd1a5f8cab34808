/*
 * Dispatches process lifecycle events to MyApp: on each ON_START that is not an any-event pass, it
 * calls onMoveToForeground, first asking approveCall when a logger is given. The logger lets the
 * method run once per event.
 */
package com.testing.game;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MyApp_LifecycleAdapter implements GeneratedAdapter {

    final MyApp app;

    MyApp_LifecycleAdapter(MyApp app) {
        this.app = app;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean
        onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            // MyApp has no ON_ANY handler, so any-event passes do nothing.
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // Without a logger the call is made directly; with one, it runs only if approveCall
            // agrees.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                app.onMoveToForeground();
            }
        }
    }
}
