/*
 * Transaction listener whose session is whatever ProxyManager holds as its recording session at
 * the moment of each call.
 */
package com.xk72.charles;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.TransactionProxyListener;

final class ManagerSessionProvider extends TransactionProxyListener {
    private ProxyManager manager;

    ManagerSessionProvider(ProxyManager manager) {
        super();
        this.manager = manager;
    }

    protected final Session getSession() {
        return manager.recordingSession;
    }
}
