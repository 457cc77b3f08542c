package com.xk72.charles;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * On SIGTERM or SIGINT the program exits as from its menu: the proxy stops, the system proxy
 * settings are put back and the configuration is saved.
 */
final class TerminateSignalHandler implements SignalHandler {
    private CharlesContext context;

    TerminateSignalHandler(CharlesContext charlesContext) {
        this.context = charlesContext;
    }

    final void install(Signal signal) {
        // Replaces any handler already installed for this signal.
        Signal.handle(signal, this);
    }

    public final void handle(Signal signal) {
        // Exits with status 0 for either signal.
        this.context.exit(0, true);
    }
}
