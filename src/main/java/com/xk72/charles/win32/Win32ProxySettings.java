package com.xk72.charles.win32;

public class Win32ProxySettings {
    public static final int PROXY_TYPE_DIRECT = 1;
    public static final int PROXY_TYPE_PROXY = 2;
    private int flags;
    private String proxyServer;
    private String proxyBypass;

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getProxyBypass() {
        return this.proxyBypass;
    }

    public void setProxyBypass(String proxyBypass) {
        this.proxyBypass = proxyBypass;
    }

    public String getProxyServer() {
        return this.proxyServer;
    }

    public void setProxyServer(String proxyServer) {
        this.proxyServer = proxyServer;
    }

    /**
     * Does nothing with its argument.
     */
    public void log(String string) {
    }
}
