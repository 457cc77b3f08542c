/*
 * A plain bean for one upstream proxy: its address and port, whether it is active, and the
 * credentials to send. Loading or an editor sets the fields one by one, and getMutable hands out a
 * clone so an edit can be thrown away before it is stored. A new instance is inactive, has no host
 * and uses port 0.
 */
package com.xk72.charles.config;

import com.xk72.proxy.MutableProxySettings;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * One upstream proxy (http, https or socks) as stored in the ExternalProxyConfiguration.
 */
public class ExternalProxySettings implements MutableProxySettings, Cloneable {
    private boolean active;
    private String host;
    private int port;
    private boolean requiresAuthentication;
    private String domain;
    private String username;
    private String password;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Resolves the host name on every call instead of caching the address, so a new host or DNS
     * entry is picked up next time. An unknown name throws UnknownHostException.
     */
    public InetAddress getInetAddress() throws UnknownHostException {
        return InetAddress.getByName(host);
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isRequiresAuthentication() {
        return requiresAuthentication;
    }

    public void setRequiresAuthentication(boolean requiresAuthentication) {
        this.requiresAuthentication = requiresAuthentication;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * A copy to edit; the stored settings change only when it is handed back.
     */
    public MutableProxySettings getMutable() {
        // Object.clone copies every field, and all of them are primitives or immutable strings, so
        // the copy shares nothing that can change under this one. The class implements Cloneable,
        // so the catch is not reached.
        try {
            return (MutableProxySettings) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
