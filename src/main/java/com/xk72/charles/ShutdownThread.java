/*
 * Thread that, when run, calls SystemProxies.restore to put the system proxy settings back.
 */
package com.xk72.charles;

final class ShutdownThread
extends Thread {
    private CharlesContext context;

    ShutdownThread(CharlesContext charlesContext, String string) {
        super(string);
    }

    @Override
    public final void run() {
        SystemProxies.restore();
    }
}
