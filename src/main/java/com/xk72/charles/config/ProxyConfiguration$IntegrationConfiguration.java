package com.xk72.charles.config;

/**
 * How the proxy is set into one system or browser (Windows, Mac OS X, Mozilla Firefox).
 */
public class ProxyConfiguration$IntegrationConfiguration {
    /**
     * A new integration uses HTTP only and is not enabled at startup.
     */
    private boolean useHTTP = true;
    /**
     * With both flags on, both ports are passed; with both off, each is passed as -1.
     */
    private boolean useSOCKS;
    private boolean enableAtStartup;

    public boolean isUseHTTP() {
        return useHTTP;
    }

    public void setUseHTTP(boolean useHTTP) {
        this.useHTTP = useHTTP;
    }

    public boolean isUseSOCKS() {
        return useSOCKS;
    }

    public void setUseSOCKS(boolean useSOCKS) {
        this.useSOCKS = useSOCKS;
    }

    public boolean isEnableAtStartup() {
        return enableAtStartup;
    }

    public void setEnableAtStartup(boolean enableAtStartup) {
        this.enableAtStartup = enableAtStartup;
    }
}
