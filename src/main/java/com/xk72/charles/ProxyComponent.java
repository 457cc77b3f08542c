package com.xk72.charles;

import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;

import java.io.IOException;
import java.util.Collection;

/**
 * A part of the proxy that the proxy manager keeps in step with the configuration: the built-in
 * HTTP and SOCKS servers and the servers started by tools.
 */
public interface ProxyComponent {
    void applyExternalProxy(ExternalProxyConfiguration externalProxyConfiguration);

    /**
     * @param throttlingConfiguration the throttling to apply, or null to turn throttling off
     */
    void applyThrottling(ThrottlingConfiguration throttlingConfiguration);

    /**
     * Each implementation maps the flag onto its own server; the SOCKS adapter uses it as the
     * traffic-logging switch.
     */
    void setDecryptSSL(boolean decryptSSL);

    void setSSLLocations(Collection sslLocations);

    void stop() throws IOException;

    boolean isRunning();
}
