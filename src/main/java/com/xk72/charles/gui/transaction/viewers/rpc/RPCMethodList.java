package com.xk72.charles.gui.transaction.viewers.rpc;

import java.util.ArrayList;

/**
 * The RPC calls found in one transaction, each an RPCMethod.
 */
public class RPCMethodList extends ArrayList {
    /**
     * Starts empty; entries are added through the ArrayList methods.
     */
    public RPCMethodList() {
    }
}
