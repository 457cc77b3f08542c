/*
 * When a connection opens for a transaction that the client-process tool covers, this filter looks
 * up which local process made it and records that process as a note on the event.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

public final class ClientProcessFilter extends ProxyAdapter implements CharlesToolFilter {

    /**
     * Read once, when the filter is built: if native support exists, the netstat-based lookup is
     * used, and otherwise the lsof-based one.
     */
    private boolean nativeSupported = com.xk72.charles.nativesupport.NativeSupport.isSupported();
    private ClientProcessTool tool;

    public ClientProcessFilter(ClientProcessTool tool) {
        this.tool = tool;
    }

    public final void update(Configuration configuration) {
    }

    public final void transactionConnect(ProxyEvent event) {
        if (tool.isActiveFor(event)) {
            String clientProcess;
            if (nativeSupported) {
                clientProcess = ClientProcessTool.getClientProcessByNetstat(event);
            } else {
                clientProcess = ClientProcessTool.getClientProcessByLsof(event);
            }
            // When no process is found, no note is added and the transaction goes on unchanged.
            if (clientProcess != null) {
                event.addToListAttribute("com.xk72.charles.NOTES", "Client Process: " + clientProcess);
            }
        }
    }

    public final int getOrder() {
        return 100;
    }

}
