package com.xk72.amf.rpc;

import java.util.ArrayList;

/**
 * The remoting calls of one transaction, each an AMFRPCMethod.
 */
public class AMFRPC$AMFMethodList extends ArrayList {
    /**
     * Starts empty; getMethods returns it empty when there is no request.
     */
    public AMFRPC$AMFMethodList() {
    }
}
