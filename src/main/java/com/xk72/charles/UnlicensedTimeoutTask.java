/*
 * Timer task that restores the system proxies, reports the unlicensed time limit through the
 * context's error, and then exits through the context. Restoring comes first, so proxy settings
 * are reset before the exit.
 */
package com.xk72.charles;

import java.util.TimerTask;

final class UnlicensedTimeoutTask
extends TimerTask {
    private CharlesContext context;

    UnlicensedTimeoutTask(CharlesContext charlesContext) {
        this.context = charlesContext;
    }

    @Override
    public final void run() {
        SystemProxies.restore();
        this.context.error("This unlicensed copy of Charles will only run for 30 minutes. You may restart Charles and use it again.\nCharles has taken many years of development. If you continue to use Charles please support that effort and purchase a license.");
        this.context.exit(0, true);
    }
}
