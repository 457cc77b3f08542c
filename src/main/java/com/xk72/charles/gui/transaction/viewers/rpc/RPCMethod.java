/*
 * Holds one RPC call as plain state, with no checks on what is set; parameters, result and fault
 * are untyped Objects whose shape depends on the protocol reader that fills them, and the result
 * and fault are independent fields.
 */
package com.xk72.charles.gui.transaction.viewers.rpc;

/**
 * One RPC call (SOAP or JSON-RPC): its method name, its parameters and its result or fault.
 */
public class RPCMethod {
    private String name;
    private Object parameters;
    private Object result;
    private Object fault;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getParameters() {
        return parameters;
    }

    public void setParameters(Object parameters) {
        this.parameters = parameters;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getFault() {
        return fault;
    }

    public void setFault(Object fault) {
        this.fault = fault;
    }

    /**
     * Returns the method name, which is null until setName is called.
     */
    public String toString() {
        return name;
    }
}
