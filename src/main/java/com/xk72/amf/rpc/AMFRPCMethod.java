package com.xk72.amf.rpc;

/**
 * One remoting call: its target (service.method), its parameters and, once the response is in,
 * its result.
 */
public class AMFRPCMethod {
    private String target;
    private Object parameters;
    /**
     * Null while there is no response, or while the response has no body for this call.
     */
    private Object result;

    public AMFRPCMethod(String target, Object parameters, Object result) {
        this.target = target;
        this.parameters = parameters;
        this.result = result;
    }

    public String getTarget() {
        return target;
    }

    public Object getParameters() {
        return parameters;
    }

    public Object getResult() {
        return result;
    }

    public String toString() {
        // Shown by its target alone, e.g. "UserService.find".
        return target;
    }
}
