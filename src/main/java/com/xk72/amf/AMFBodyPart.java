/*
 * Holds one remoting body as three mutable fields: the target and response strings and the decoded
 * value. The decoder builds one per body, and the encoder writes target, response and value in
 * that order.
 */
package com.xk72.amf;

public class AMFBodyPart {
    private String target;
    private String response;
    private Object data;

    public AMFBodyPart(String target, String response, Object data) {
        this.target = target;
        this.response = response;
        this.data = data;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
