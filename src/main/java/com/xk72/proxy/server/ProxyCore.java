package com.xk72.proxy.server;

import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;
import com.xk72.proxy.AccessControl;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyContext;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.ProxyServer;
import com.xk72.proxy.ProxySettings;
import com.xk72.proxy.ProxySettingsLookup;
import com.xk72.proxy.ProxySettingsRegistry;
import com.xk72.proxy.socks.SocksProxyClient;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 *
 * Abstract proxy server.  Connects to destination hosts either directly or via
 * the configured external proxies, and dispatches transaction events to listeners.
 *
 */
public abstract class ProxyCore implements ProxySettingsLookup, ProxyServer {

    /**
     * Null means every client is allowed, as both getAccessControl and isClientAllowed treat it.
     */
    protected AccessControl accessControl;				    //list of legal hosts
    private ProxySettingsRegistry externalProxies;      //list of external proxy settings
    /**
     * Transient, so default serialization skips it. Listeners are called in the order they were
     * added.
     */
    private transient ArrayList listeners = new ArrayList();				//list of listeners

    public void release() {
    }

    /**
     * Delegates to release(), so subclass resources such as the throttling limiters are freed when
     * the proxy is collected.
     */
    protected void finalize()
    throws Throwable {
        release();
        super.finalize();
    }

    private final static Pattern LOCAL_HOST_PATTERN = Pattern.compile("^(localhost\\.?|127\\.0\\.0\\.[0-9]+)$", Pattern.CASE_INSENSITIVE);

    /**
     * Returns true if the given host must be contacted via SOCKS or another external proxy
     * Must ensure that it is possible to connect directly to a server if no proxy is
     * required.
     * @param socksHost string containing the hostname of the server we want to connect to
     * @param protocol protocol to be used for the connection (e.g. http, https)
     * @return true if external proxy address must be used for this host name, otherwise false
     */
    public final boolean matchesName(String socksHost, String protocol) {
        // Checked first, so local names are never proxied, even when an active proxy is
        // configured. A null host throws NullPointerException from the matcher.
        if (LOCAL_HOST_PATTERN.matcher(socksHost).matches())
            return false;                               //localhost or 127.0.0.1

        // Until load() supplies a registry, every host is reached directly.
        if (externalProxies != null) {
            ProxySettings settings = externalProxies.getSettings(protocol);
            // Only active settings for this protocol can send a host through the proxy.
            if (settings != null && settings.isActive()) {
                //match of server and protocol
                if (externalProxies.getEntries() != null &&
                        CertificateMatcher.matches(new Location(protocol, socksHost), externalProxies.getEntries()))
                    return false;                       //special case: always connect directly to excluded hosts

                // The proxy is active and the host is not in the exclusion entries.
                return true;
            } else {
                //no match for protocol, never use proxy
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Connects to a remote host either directly or via the configured SOCKS proxy.
     * Loopback addresses and hosts that don't need the SOCKS proxy are connected directly.
     *
     * @param protocol identifier for protocol (e.g. "http", "https")
     * @param destinationAddress address to connect to (optional)
     * @param destinationHost hostname to connect to (mandatory)
     * @param destinationPort port to connect to (mandatory)
     * @return connection to the destination host
     * @throws IOException if the connection fails
     */
    public final ProxyContext connect(String protocol, InetAddress destinationAddress, String destinationHost, int destinationPort)
    throws IOException {
        // && binds tighter than ||. The connection is direct when the address is a loopback
        // address, or when the name needs no SOCKS proxy. A null address alone never forces a
        // direct connection.
        if (destinationAddress != null && destinationAddress.isLoopbackAddress() ||
                !this.matchesName(destinationHost, "socks")) {
            return connectDirect(protocol, destinationAddress, destinationHost, destinationPort);
        }

        // matchesName returned true here, which requires a loaded registry with active "socks"
        // settings, so settings is not null.
        ProxySettings settings = this.externalProxies.getSettings("socks");
        // The chain client reaches the SOCKS server through this proxy's connectDirect, so
        // subclass routing and throttling also apply to that hop.
        SocksProxyClient client = new SocksChainClient(this, settings.getInetAddress(), settings.getPort());
        // Credentials are set only when the settings require them.
        if (settings.isRequiresAuthentication()) {
            client.setUsername(settings.getUsername());
            client.setPassword(settings.getPassword());
        }
        return client.connect(
                protocol, destinationAddress,
                destinationHost, destinationPort);
    }

    /**
     * Connects to a host via an external proxy.  Throws an exception if no active external
     * proxy is configured for the protocol.
     * @param protocol identifier for protocol (e.g. "http", "https")
     * @param destinationHost host to connect to via the external proxy
     * @param destinationPort port to connect to via the external proxy
     * @return socket connected to the destination host, relayed via an external proxy
     * @throws IOException if no external proxy is configured or the connection
     * to the external proxy fails
     */
    public final ProxyContext connectViaExternalProxy(String protocol, String destinationHost, int destinationPort)
    throws IOException {
        // Requires load() to have been called; there is no null check on the registry. Unlike
        // matchesName, the exclusion entries are not consulted.
        ProxySettings settings = this.externalProxies.getSettings(protocol);
        if (settings != null && settings.isActive())
            return connectExternal(protocol, destinationHost, destinationPort, settings);
        throw new IOException("Attempted to connect to external proxy for protocol \"" +
                protocol + "\" but no external proxy configured");
    }

    /**
     * Opens a connection to the external proxy's own address and port, not to the destination.
     */
    protected ProxyContext connectExternal(String protocol, String destinationHost, int destinationPort, ProxySettings settings)
    throws IOException {
        return connectDirect(protocol, settings.getInetAddress(), settings.getHost(), settings.getPort());
    }

    /**
     * Opens a connection to the destination without an external proxy.
     *
     * @param protocol identifier for protocol (e.g. "http", "https")
     * @param bindRoute address to connect to, may be null
     * @param destinationHost the host to contact
     * @param destinationPort the TCP port to contact
     * @return connection to the destination
     * @throws IOException if connection to destination host fails
     */
    protected ProxyContext connectDirect(String protocol, InetAddress bindRoute, String destinationHost, int destinationPort)
    throws IOException {
        // ThrottledProxy overrides this, and SocksChainClient calls it for the hop to the SOCKS
        // server.
        InetAddress address = bindRoute != null ? bindRoute : InetAddress.getByName(destinationHost);
        return new ProxyContext(address, destinationPort);
    }

    public final ProxySettings findSettings(String protocol) {
        // Requires load() to have been called first.
        return this.externalProxies.getSettings(protocol);
    }

    public final void load(ProxySettingsRegistry proxies) {
        // Replaces the whole registry. Passing null makes matchesName route everything directly.
        externalProxies = proxies;
    }

    /**
     * Get the access control deciding which clients are allowed to use the proxy.
     *
     * @return null if all clients are allowed
     */
    public final AccessControl getAccessControl() {
        return accessControl;
    }

    public final void setAccessControl(AccessControl accessControl) {
        this.accessControl = accessControl;
    }

    public final synchronized void addListener(ProxyListener listener) {
        listeners.add(listener);
    }

    public final synchronized void removeListener(ProxyListener listener) {
        listeners.remove(listener);
    }

    //connector for ProxyListener interface

    public final void fireTransactionConnect(ProxyEvent event) {
        // Status marks the stage: 0 connect, 5 address, 10 URL, 20 request header, 30 request
        // body, 40 request, 50 response header, 60 response body, 70 response, 80 complete, 90
        // exception or cancel. In every fire method, an exception from one listener skips the
        // remaining listeners.
        event.setStatus(0);
        for (int i = 0; i < listeners.size(); i++) {
            ProxyListener l = (ProxyListener) listeners.get(i);
            l.transactionConnect(event);
        }
    }

    public final void fireRequestAddress(ProxyEvent event) throws ProxyException {
        event.setStatus(5);
        for (int i = 0; i < listeners.size(); i++) {
            ProxyListener l = (ProxyListener) listeners.get(i);
            l.receivedRequestAddress(event);
        }
    }

    public final void fireRequestUrl(ProxyEvent event) throws ProxyException {
        event.setStatus(10);
        for (int i = 0; i < listeners.size(); i++) {
            ProxyListener l = (ProxyListener) listeners.get(i);
            l.receivedRequestURL(event);
        }
    }

    public final void fireRequestHeader(ProxyEvent event) throws ProxyAbortException {
        event.setStatus(20);
        for (int i = 0; i < listeners.size(); i++) {
            ProxyListener l = (ProxyListener) listeners.get(i);
            l.receivedRequestHeader(event);
        }
    }

    public final void fireRequest(ProxyEvent event) throws ProxyException {
        event.setStatus(40);
        for (int i = 0; i < listeners.size(); i++) {
            ProxyListener l = (ProxyListener) listeners.get(i);
            l.receivedRequest(event);
        }
    }

    public final void fireRequestBody(ProxyEvent event) {
        // 30 falls below the full request's 40, because body chunks are reported while the body
        // streams, before the request event fires.
        event.setStatus(30);
        for (int i = 0; i < listeners.size(); i++) {
            ProxyListener l = (ProxyListener) listeners.get(i);
            l.receivingRequestBody(event);
        }
    }

    public final void fireResponseHeader(ProxyEvent event) {
        event.setStatus(50);
        for (int i = 0; i < listeners.size(); i++) {
            ProxyListener l = (ProxyListener) listeners.get(i);
            l.receivedResponseHeader(event);
        }
    }

    public final void fireResponseBody(ProxyEvent event) {
        event.setStatus(60);
        for (int i = 0; i < listeners.size(); i++) {
            ProxyListener l = (ProxyListener) listeners.get(i);
            l.receivingResponseBody(event);
        }
    }

    public final void fireResponse(ProxyEvent event) throws ProxyException {
        event.setStatus(70);
        for (int i = 0; i < listeners.size(); i++) {
            ProxyListener l = (ProxyListener) listeners.get(i);
            l.receivedResponse(event);
        }
    }

    public final void fireTransactionComplete(ProxyEvent event) {
        event.setStatus(80);
        for (int i = 0; i < listeners.size(); i++) {
            ProxyListener l = (ProxyListener) listeners.get(i);
            l.transactionComplete(event);
        }
    }

    public final void fireTransactionException(ProxyEvent event) {
        event.setStatus(90);
        for (int i = 0; i < listeners.size(); i++) {
            ProxyListener l = (ProxyListener) listeners.get(i);
            l.transactionException(event);
        }
    }

    public final void fireCancelTransaction(ProxyEvent event) {
        // Shares 90 with fireTransactionException, so the status alone cannot tell a cancel from
        // an exception.
        event.setStatus(90);
        for (int i = 0; i < listeners.size(); i++) {
            ProxyListener l = (ProxyListener) listeners.get(i);
            l.cancelTransaction(event);
        }
    }
}
