/*
 * Holds the timer attributes of one archived session and is filled by the Digester rules in
 * parseMetadata. Those rules map each XML attribute to a setter by property name, so a renamed
 * property here no longer receives its attribute. Timestamps stay as raw text until parseTime
 * converts the four that the Transaction uses. Durations are stored as longs.
 */
package com.xk72.charles.export;

import java.io.Serializable;

public class SessionSazImporter$FiddlerSessionTimers implements Serializable {
    /**
     * Duration fields default to 0 when their attribute is absent, because no setter is called for
     * them.
     */
    private long dnsTime;
    /**
     * Timestamp fields keep the text as written in the archive; an absent attribute leaves the
     * field null, which parseTime turns into 0.
     */
    private String serverDoneResponse;
    private String fiddlerBeginRequest;
    private String clientBeginRequest;
    private String clientDoneRequest;
    private String serverConnected;
    private String serverBeginResponse;
    private String clientConnected;
    private String clientBeginResponse;
    private String clientDoneResponse;
    private long gatewayTime;
    private String serverGotRequest;
    private long tcpConnectTime;
    private long httpsHandshakeTime;

    /**
     * A public no-argument constructor is required because the parser creates this class
     * reflectively.
     */
    public SessionSazImporter$FiddlerSessionTimers() {
    }

    public String getClientConnected() {
        return clientConnected;
    }

    public void setClientConnected(String t) {
        clientConnected = t;
    }

    public String getClientBeginRequest() {
        return clientBeginRequest;
    }

    public void setClientBeginRequest(String t) {
        clientBeginRequest = t;
    }

    public String getClientDoneRequest() {
        return clientDoneRequest;
    }

    public void setClientDoneRequest(String t) {
        clientDoneRequest = t;
    }

    public String getServerConnected() {
        return serverConnected;
    }

    public void setServerConnected(String t) {
        serverConnected = t;
    }

    public String getFiddlerBeginRequest() {
        return fiddlerBeginRequest;
    }

    public void setFiddlerBeginRequest(String t) {
        fiddlerBeginRequest = t;
    }

    public String getServerGotRequest() {
        return serverGotRequest;
    }

    public void setServerGotRequest(String t) {
        serverGotRequest = t;
    }

    public String getServerBeginResponse() {
        return serverBeginResponse;
    }

    public void setServerBeginResponse(String t) {
        serverBeginResponse = t;
    }

    public String getServerDoneResponse() {
        return serverDoneResponse;
    }

    public void setServerDoneResponse(String t) {
        serverDoneResponse = t;
    }

    public String getClientBeginResponse() {
        return clientBeginResponse;
    }

    public void setClientBeginResponse(String t) {
        clientBeginResponse = t;
    }

    public String getClientDoneResponse() {
        return clientDoneResponse;
    }

    public void setClientDoneResponse(String t) {
        clientDoneResponse = t;
    }

    public long getGatewayTime() {
        return gatewayTime;
    }

    public void setGatewayTime(long l) {
        gatewayTime = l;
    }

    public long getDnsTime() {
        return dnsTime;
    }

    public void setDnsTime(long l) {
        dnsTime = l;
    }

    public long getTcpConnectTime() {
        return tcpConnectTime;
    }

    public void setTcpConnectTime(long l) {
        tcpConnectTime = l;
    }

    public long getHttpsHandshakeTime() {
        return httpsHandshakeTime;
    }

    public void setHttpsHandshakeTime(long l) {
        httpsHandshakeTime = l;
    }

    /**
     * Only clientConnected is printed, so the enclosing session's toString shows just that one
     * timer.
     */
    public String toString() {
      return (new StringBuffer()).append("clientConnected = ").append(clientConnected).toString();
    }
}
