/*
 * Owns the HTTP and SOCKS proxy servers, wraps each in a ProxyComponent, and pushes the current
 * configuration (external proxy, throttling, SSL decryption, ports) into every registered
 * component. start loads the access control list and builds both servers around one shared
 * listener list, with this object as their access control. It then binds their ports and registers
 * the default tools, while stop stops every component. Access checks go through isAddressAllowed,
 * which admits loopback and the configured IP ranges, and on first contact from an unknown address
 * shows a prompt whose Allow answer is saved to the configuration. Throttling and
 * recording-session changes are announced as property change events.
 */
package com.xk72.charles;

import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottleHost;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottleSetting;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.lib.IPRange;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.TransactionProxyListener;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;
import com.xk72.charles.tools.MapLocalTool;
import com.xk72.charles.tools.RecordingTool;
import com.xk72.charles.tools.rewrite.RewriteTool;
import com.xk72.charles.tools.ThrottleTool;
import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.net.Location;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.ProxyListenerList;
import com.xk72.proxy.ProxyServer;
import com.xk72.proxy.ProxyServerHandler;
import com.xk72.proxy.ProxySettingsLookup;
import com.xk72.proxy.ProxySettingsRegistry;
import com.xk72.proxy.SortedProxyListeners;
import com.xk72.proxy.socks.server.SOCKSProxyServer;
import com.xk72.proxy.routing.AbstractRoutingProxy;
import com.xk72.proxy.routing.RoutingControl;
import com.xk72.proxy.ssl.intercept.SslProxyServer;
import com.xk72.throttle.LocationThrottle;
import com.xk72.throttle.Throttle;

import java.awt.Frame;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProxyManager implements ProxyServerHandler {
    private CharlesContext context;
    /**
     * True while throttling is switched on; addProxyComponent reads it so components added later
     * get the same state, and only setThrottling changes it.
     */
    private boolean throttling;
    /**
     * Set at the start of start and cleared only after every component has been asked to stop.
     */
    private boolean running;
    /**
     * Listener that reads the recording session from this manager on each call, so a session
     * swapped with setRecordingSession takes effect without creating a new provider.
     */
    TransactionProxyListener sessionProvider;
    /**
     * Components that receive configuration updates; both servers are added here through
     * addProxyComponent when they are created.
     */
    private List proxyComponents;
    /**
     * Null until loadAccessControlList first runs from start; it always ends with a loopback range
     * appended to the configured ones.
     */
    private List allowedRanges;
    /**
     * Addresses that have already triggered the prompt in isAddressAllowed. The map is kept in
     * memory only, so a denied address is not asked about again until the process restarts; access
     * is guarded by synchronizing on the map itself.
     */
    private Map seenAddresses;
    /**
     * One list handed to both the HTTP and SOCKS servers, so a listener added here sees traffic
     * from either.
     */
    private SortedProxyListeners proxyListeners;
    private PropertyChangeSupport propertyChangeSupport;
    private ProxyServerAdapter httpProxyComponent;
    private SocksProxyServerAdapter socksProxyComponent;
    private static String RECORDING_LISTENER_KEY = "com.xk72.charles.ProxyManager.RECORDING_LISTENER";
    private static String DONT_RECORD_KEY = "com.xk72.charles.ProxyManager.DONT_RECORD";

    /**
     * Package-visible so ManagerSessionProvider can read it directly; changes should go through
     * setRecordingSession so property change listeners are notified.
     */
    Session recordingSession;

    public ProxyManager(CharlesContext context) {
        super();
        sessionProvider = new ManagerSessionProvider(this);
        proxyComponents = new ArrayList();
        seenAddresses = new HashMap();
        proxyListeners = new SortedProxyListeners();
        propertyChangeSupport = new PropertyChangeSupport(this);
        this.context = context;
        // The manager's own listener is in the shared list from construction, before any server or
        // tool exists.
        proxyListeners.addListener(new ManagerProxyListener(this));
    }

    public final synchronized void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public final synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, l);
    }

    private synchronized void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    private synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, l);
    }

    /**
     * Brings a new component in line with the current settings at once: external proxy, throttling
     * (a null configuration means off) and SSL decryption. Ports are not bound here; bindHttpPort
     * and bindSocksPort do that separately.
     */
    public final synchronized void addProxyComponent(ProxyComponent proxyComponent) {
        proxyComponents.add(proxyComponent);
        ExternalProxyConfiguration externalProxyConfiguration = context.getConfiguration().getExternalProxyConfiguration();
        proxyComponent.applyExternalProxy(externalProxyConfiguration);

        if (throttling) proxyComponent.applyThrottling(context.getConfiguration().getThrottlingConfiguration());
        else proxyComponent.applyThrottling(null);

        proxyComponent.setDecryptSSL(context.getConfiguration().getProxyConfiguration().isDecryptSSL());
    }

    public final synchronized void removeProxyComponent(ProxyComponent proxyComponent) {
        proxyComponents.remove(proxyComponent);
    }

    /**
     * The order matters. The access list must exist before the servers are built, because each
     * server is given this manager as its access control and calls isAddressAllowed on
     * connections. The components must exist before their ports are bound, and bind failures are
     * reported through context.error without stopping the rest of start.
     */
    public final void start() {
        running = true;

        context.status("Configuring Access Control List");
        loadAccessControlList();

        context.status("Starting Proxy Server");

        createProxyComponents();
        rebindPorts();

        addDefaultTools();
    }

    /**
     * Called last in start, after both servers have been created and bound.
     */
    private void addDefaultTools() {
        addProxyListener(new RecordingTool());
        addProxyListener(new RewriteTool());
        addProxyListener(new BreakpointsTool());
        addProxyListener(new MapLocalTool());
        addProxyListener(new ThrottleTool());
    }

    public final void stop() {
        // Works on a copy so that a component removing itself from proxyComponents while stopping
        // cannot upset the loop.
        List proxyComponentList = new ArrayList(proxyComponents);
        for (int i = 0; i < proxyComponentList.size(); i++) {
            ProxyComponent proxyComponent = (ProxyComponent) proxyComponentList.get(i);
            // A failure to stop one component is only printed; the remaining components are still
            // stopped and running is still cleared.
            try {
                proxyComponent.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        running = false;
    }

    public final boolean isRunning() {
        return running;
    }

    /**
     * Loopback passes first, then any configured range. An address outside them gets one prompt,
     * and an Allow answer is saved as a new range so later checks pass through the range loop
     * instead of prompting.
     */
    public final boolean isAddressAllowed(InetAddress inetAddress) {
        try {
            if (inetAddress.isLoopbackAddress()) return true;
        } catch (NoSuchMethodError e) {
            // fall through to the configured ranges
        }

        for (int i = 0; i < allowedRanges.size(); i++) {
            IPRange ipRange = (IPRange) allowedRanges.get(i);
            // Null entries in the range list are skipped rather than matched.
            if (ipRange == null) continue;
            if (ipRange.match(inetAddress)) return true;
        }

        boolean previouslySeen = false;
        // Checking and marking happen in one synchronized step, so at most one prompt is shown per
        // address. A second attempt arriving while the first prompt is open finds the address
        // already seen and is denied.
        synchronized (seenAddresses) {
            if (seenAddresses.containsKey(inetAddress)) previouslySeen = true;
            else seenAddresses.put(inetAddress, Boolean.TRUE);
        }

        if (!previouslySeen) {
            // should we allow it?
            String[] buttons = { "Deny", "Allow" };
            int result = context.options("Connection from " + inetAddress.getHostAddress(),
                                         "A connection attempt to Charles has been made from the host " + inetAddress.getHostAddress() + ". " +
                                         "You should only allow access to Charles to trusted users. If you deny this attempt you " +
                                         "will not be asked again for this host address until you restart Charles. " +
                                         "Access controls are maintained in the Access Control Settings in the Proxy menu." +
                                         "", 0, buttons, buttons[0]);
            // Index 1 is the Allow button in the buttons array; any other result falls through to
            // denial.
            if (result == 1) {
                try {
                    // Stores the exact host address as a range, saves the configuration and
                    // rebuilds allowedRanges so the new entry is matched on the next connection.
                    IPRange allowedIP = new IPRange(inetAddress.getHostAddress());
                    context.getConfiguration().getAccessControlConfiguration().getIpRanges().add(allowedIP);
                    context.saveConfig();
                    reloadAccessControlList();
                } catch (IPRange.IPRangeFormatException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }

        // Reached on a Deny answer and for any address that was prompted before but matches no
        // range.
        System.out.println("Denying access to Charles from " + inetAddress);
        return false;
    }

    private void reloadAccessControlList() {
        loadAccessControlList();
    }

    private void loadAccessControlList() {
        allowedRanges = new ArrayList(context.getConfiguration().getAccessControlConfiguration().getIpRanges());

        // we'll always add loopback.
        try {
            allowedRanges.add(IPRange.parse("127.0.0.1"));
        } catch (IPRange.IPRangeFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry for re-reading the ranges after the access control settings change;
     * seenAddresses is left as it is, so earlier prompts are not repeated.
     */
    public final void refreshAccessControlList() {
        loadAccessControlList();
    }

    private boolean isHttpRunning() {
        return httpProxyComponent.isRunning();
    }

    /**
     * Returns -1 while the HTTP server is not listening, for example after a failed bind;
     * otherwise the actual local port, which differs from the configured one when a dynamic port
     * was requested.
     */
    public final int getHttpPort() {
        if (httpProxyComponent.isRunning()) {
            return httpProxyComponent.getPort();
        } else {
            return -1;
        }
    }

    /**
     * Same -1 convention as getHttpPort, applied to the SOCKS server.
     */
    public final int getSocksPort() {
        if (socksProxyComponent.isRunning()) {
            return socksProxyComponent.getPort();
        } else {
            return -1;
        }
    }

    private ProxyComponent getHttpProxyComponent() {
        return httpProxyComponent;
    }

    private ProxyComponent getSocksProxyComponent() {
        return socksProxyComponent;
    }

    private void createProxyComponents() {
        createHttpProxyComponent();
        createSocksProxyComponent();
    }

    private void rebindPorts() {
        bindHttpPort();
        bindSocksPort();
    }

    /**
     * Builds the HTTP server from the current proxy configuration and wires it to the shared
     * listener list and to this manager for access checks; it does not listen until bindHttpPort
     * runs.
     */
    private void createHttpProxyComponent() {
        SslProxyServer httpProxyServer = new SslProxyServer();
        ProxyConfiguration proxyConfig = context.getConfiguration().getProxyConfiguration();
        httpProxyServer.setSecure(proxyConfig.isDecryptSSL());
        httpProxyServer.setCertificates((Collection) proxyConfig.getSSLLocations().getLocationPatterns());
        httpProxyServer.setDebugEnabled(false);
        // The transparent proxy flag is carried by the trace setting;
        // ProxyServerAdapter.setTransparentProxy uses the same call when the setting changes
        // later.
        httpProxyServer.setTraceEnabled(proxyConfig.isTransparentProxy());
        httpProxyServer.setAccessControl(this);
        httpProxyServer.addListener(proxyListeners);
        httpProxyComponent = new ProxyServerAdapter(this, httpProxyServer);
        // Registering the adapter applies the external proxy, throttling and SSL settings to the
        // new server through addProxyComponent.
        addProxyComponent(httpProxyComponent);
    }

    /**
     * Returns false after showing an error if binding fails, and in that case the proxy system
     * properties below are not set.
     */
    private boolean bindHttpPort() {
        ProxyConfiguration proxyConfig = context.getConfiguration().getProxyConfiguration();
        // Port 0 asks the operating system for any free port, which is later read back through
        // getLocalPort; with a dynamic port the error text below would show port 0.
        int bindPort = proxyConfig.isDynamicHTTPPort() ? 0 : proxyConfig.getPort();

        try {
            httpProxyComponent.bindPort(bindPort);

            // let Java's own HTTP connections go through the proxy
            System.setProperty("proxyHost", "127.0.0.1");
            // proxyPort is set alongside by ProxyServerAdapter.bindPort, using the port actually
            // bound rather than the requested one.
            System.setProperty("proxySet", "true");

            return true;
        } catch (IOException e) {
            context.error("Failed to bind proxy port " + bindPort + ": " + e.getMessage() + "\n\n" +
                    "Please check if Charles is already running or if another application is using the port.\n" +
                    "Alternatively you can change the port in the Proxy Settings."
            );
            return false;
        }
    }

    /**
     * Builds the SOCKS server with the shared listener list and this manager as access control,
     * and copies the transparent HTTP forwarding settings. It then registers listeners so later
     * edits to those three properties reach the server without rebuilding it.
     */
    private void createSocksProxyComponent() {
        SOCKSProxyServer socksProxyServer = new SOCKSProxyServer();
        socksProxyServer.setLogTraffic(context.getConfiguration().getProxyConfiguration().isDecryptSSL());
        socksProxyServer.setListeners((Collection) context.getConfiguration().getProxyConfiguration().getSSLLocations().getLocationPatterns());
        socksProxyServer.setAccessControl(this);
        socksProxyServer.addListener(proxyListeners);

        ProxyConfiguration proxyConfig = context.getConfiguration().getProxyConfiguration();
        socksProxyServer.setHttpForwardingEnabled(proxyConfig.isEnableSOCKSTransparentHTTPProxying());
        socksProxyServer.setHttpPortsAutoForward(proxyConfig.isDefaultSOCKSTransparentHTTPProxyPorts());
        socksProxyServer.setForwardedPorts(proxyConfig.getSocksTransparentHTTPProxyPorts());
        proxyConfig.addPropertyChangeListener("enableSOCKSTransparentHTTPProxying", new SocksTransparentListener(this, socksProxyServer));
        proxyConfig.addPropertyChangeListener("defaultSOCKSTransparentHTTPProxyPorts", new SocksDefaultPortsListener(this, socksProxyServer));
        proxyConfig.addPropertyChangeListener("socksTransparentHTTPProxyPorts", new SocksPortsListener(this, socksProxyServer));

        socksProxyComponent = new SocksProxyServerAdapter(this, socksProxyServer);
        addProxyComponent(socksProxyComponent);
    }

    /**
     * Binds when SOCKS is enabled and stops a running server when it is disabled. Returns false
     * only on a bind or stop failure, so a disabled SOCKS proxy that is already stopped counts as
     * success.
     */
    private boolean bindSocksPort() {
        ProxyConfiguration proxyConfig = context.getConfiguration().getProxyConfiguration();
        if (proxyConfig.isEnableSOCKSProxy()) {
            // As for HTTP, a dynamic port is requested by binding to 0.
            int bindPort = proxyConfig.isDynamicSOCKSPort() ? 0 : proxyConfig.getSOCKSPort();
            try {
                socksProxyComponent.bindPort(bindPort);
            } catch (IOException e) {
                context.error("Failed to bind SOCKS proxy port " + bindPort + ": " + e.getMessage() + "\n\n" +
                        "Please check if Charles is already running or if another application is using the port.\n" +
                        "Alternatively you can change the port in the Proxy Settings."
                );
                return false;
            }
        } else {
            if (socksProxyComponent.isRunning()) {
                try {
                    socksProxyComponent.stop();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        return true;
    }

    public final boolean isThrottling() {
        return throttling;
    }

    /**
     * Does nothing when the flag is unchanged, so no event fires. Otherwise every component gets
     * the throttling configuration (on) or null (off) before listeners hear of the change.
     */
    public final void setThrottling(boolean throttle) {
        if (throttling != throttle) {
            throttling = throttle;
            if (throttle) {
                ThrottlingConfiguration throttlingConfiguration = context.getConfiguration().getThrottlingConfiguration();
                for (int i = 0; i < proxyComponents.size(); i++) {
                    ProxyComponent proxyComponent = (ProxyComponent) proxyComponents.get(i);
                    proxyComponent.applyThrottling(throttlingConfiguration);
                }
            } else {
                for (int i = 0; i < proxyComponents.size(); i++) {
                    ProxyComponent proxyComponent = (ProxyComponent) proxyComponents.get(i);
                    proxyComponent.applyThrottling(null);
                }
            }

            // The old value is passed as the inverse of the new one, which is correct because the
            // branch above only runs when the flag changed.
            propertyChangeSupport.firePropertyChange("throttling", !throttle, throttle);
        }
    }

    /**
     * Re-applies the throttling configuration to all components after it is edited. While
     * throttling is off it does nothing, and the edited settings are picked up when
     * setThrottling(true) runs.
     */
    public final void refreshThrottling() {
        if (throttling) {
            ThrottlingConfiguration throttlingConfiguration = context.getConfiguration().getThrottlingConfiguration();
            for (int i = 0; i < proxyComponents.size(); i++) {
                ProxyComponent proxyComponent = (ProxyComponent) proxyComponents.get(i);
                proxyComponent.applyThrottling(throttlingConfiguration);
            }
        }
    }

    /**
     * Sends the external proxy settings to every component; configureExternalProxy leaves alone
     * any server that cannot take them.
     */
    public final void refreshExternalProxy() {
        ExternalProxyConfiguration externalProxyConfiguration = context.getConfiguration().getExternalProxyConfiguration();
        for (int i = 0; i < proxyComponents.size(); i++) {
            ProxyComponent proxyComponent = (ProxyComponent) proxyComponents.get(i);
            proxyComponent.applyExternalProxy(externalProxyConfiguration);
        }
    }

    /**
     * Re-applies the proxy settings to the live servers. Both ports are rebound even if the HTTP
     * bind fails, then SSL decryption and SSL locations go to every component and the transparent
     * flag to the HTTP server only. Returns false if either bind failed.
     */
    public final boolean applyProxyConfiguration() {
        ProxyConfiguration proxyConfiguration = context.getConfiguration().getProxyConfiguration();
        boolean ok = true;
        if (!bindHttpPort()) ok = false;
        if (!bindSocksPort()) ok = false;
        boolean decryptSSL = proxyConfiguration.isDecryptSSL();
        List locations = proxyConfiguration.getSSLLocations().getLocationPatterns();
        for (int i = 0; i < proxyComponents.size(); i++) {
            ProxyComponent proxyComponent = (ProxyComponent) proxyComponents.get(i);
            proxyComponent.setDecryptSSL(decryptSSL);
            proxyComponent.setSSLLocations(locations);
        }
        httpProxyComponent.setTransparentProxy(proxyConfiguration.isTransparentProxy());
        return ok;
    }

    /**
     * Converts a throttling setting into the byte rates a Throttle takes and installs it as the
     * default. For routing proxies it also installs one route per enabled host, or clears the
     * routes when throttling is not limited to selected hosts.
     */
    public static void applyThrottling(RoutingControl throttler, ThrottlingConfiguration throttlingConfiguration) {
        // build the master throttle
        double bpsDown = throttlingConfiguration.getBandwidthDown();
        double bpsUp = throttlingConfiguration.getBandwidthUp();
        int utilDown = throttlingConfiguration.getUtilisationDown();
        int utilUp = throttlingConfiguration.getUtilisationUp();
        int latency = throttlingConfiguration.getLatency();
        int mtu = throttlingConfiguration.getMtu();

        // Bandwidth is scaled by the utilisation percentage and then treated as kilobits per
        // second: times 1000 for bits, divided by 8 for bytes. For example, 512 at 80% utilisation
        // gives 409.6, then 409600 bits, then 51200 bytes per second.
        double utilisedBpsDown = bpsDown * ((double) utilDown / 100.d);
        double utilisedBpsUp = bpsUp * ((double) utilUp / 100.d);
        int bytesPerSecondDown = (int) Math.round((utilisedBpsDown * 1000.d) / 8.d);
        int bytesPerSecondUp = (int) Math.round((utilisedBpsUp * 1000.d) / 8.d);

        throttler.setDefaultConfig(new Throttle(bytesPerSecondDown, bytesPerSecondUp, latency, mtu));

        // any host throttles?
        if (throttler instanceof AbstractRoutingProxy) {
            AbstractRoutingProxy hostThrottler = (AbstractRoutingProxy) throttler;
            // When isSelectedHosts is false the default throttle covers all traffic, so any
            // earlier host routes are removed with setRoutes(null).
            if (throttlingConfiguration.isSelectedHosts()) {
                List hosts = throttlingConfiguration.getHosts().getList();
                List locationThrottles = new ArrayList(hosts.size());
                for (Iterator iterator = hosts.iterator(); iterator.hasNext();) {
                    ThrottlingConfiguration$ThrottleHost throttleHost = (ThrottlingConfiguration$ThrottleHost) iterator.next();
                    // Disabled hosts are left out, so the route list can be shorter than the host
                    // list, or empty.
                    if (!throttleHost.isEnabled()) continue;
                    locationThrottles.add(buildHostThrottle(throttleHost, throttlingConfiguration.getGlobalThrottleSetting()));
                }
                hostThrottler.setRoutes(locationThrottles);
            } else {
                hostThrottler.setRoutes(null);
            }
        }
    }

    /**
     * Same conversion as applyThrottling, applied to one host, with the resulting rates tied to
     * that host's location.
     */
    private static LocationThrottle buildHostThrottle(ThrottlingConfiguration$ThrottleHost throttleHost, ThrottlingConfiguration$ThrottleSetting globalSetting) {
        // a null setting means they want to use the global config
        ThrottlingConfiguration$ThrottleSetting throttleConfig = throttleHost.getThrottle();
        // A host without its own setting uses the global one, so editing the global setting
        // changes such hosts on the next apply.
        if (throttleConfig == null) throttleConfig = globalSetting;

        Location location = throttleHost.getLocation();
        double bpsDown = throttleConfig.getBandwidthDown();
        double bpsUp = throttleConfig.getBandwidthUp();
        int utilDown = throttleConfig.getUtilisationDown();
        int utilUp = throttleConfig.getUtilisationUp();
        int latency = throttleConfig.getLatency();
        int mtu = throttleConfig.getMtu();

        double utilisedBpsDown = bpsDown * ((double) utilDown / 100.d);
        double utilisedBpsUp = bpsUp * ((double) utilUp / 100.d);
        int bytesPerSecondDown = (int) Math.round((utilisedBpsDown * 1000.d) / 8.d);
        int bytesPerSecondUp = (int) Math.round((utilisedBpsUp * 1000.d) / 8.d);

        return new LocationThrottle(location, bytesPerSecondDown, bytesPerSecondUp, latency, mtu);
    }

    /**
     * Returns null when the external proxy is disabled. Otherwise it builds a registry that holds
     * the named proxy configurations and one location match per bypass domain, each built from a
     * Location carrying only the host. A null bypass list gives null entries, and an empty list
     * gives an empty one.
     */
    private static ProxySettingsRegistry buildExternalProxy(ExternalProxyConfiguration externalProxyConfiguration) throws UnknownHostException {
        if (externalProxyConfiguration.isEnabled()) {
            ProxySettingsRegistry settingsRegistry = new ProxySettingsRegistry();
            List bypass = externalProxyConfiguration.getBypassDomains();
            if (bypass != null) {
                List locationMatches = new ArrayList(bypass.size());
                for (Iterator iterator = bypass.iterator(); iterator.hasNext();) {
                    String host = (String) iterator.next();
                    DefaultLocationMatch locationMatch = new DefaultLocationMatch(new Location(null, host));
                    locationMatches.add(locationMatch);
                }
                settingsRegistry.setEntries(locationMatches);
            } else {
                settingsRegistry.setEntries(null);
            }
            settingsRegistry.setSettingsByName(externalProxyConfiguration.getConfigurations());
            return settingsRegistry;
        }
        return null;
    }

    /**
     * Only servers implementing ProxySettingsLookup take external proxy settings; others are
     * skipped. If building the registry throws UnknownHostException, load is never called and the
     * error is printed.
     */
    public static void configureExternalProxy(ProxyServer proxyServer, ExternalProxyConfiguration externalProxyConfiguration) {
        if (proxyServer instanceof ProxySettingsLookup) {
            ProxySettingsLookup lookup = (ProxySettingsLookup) proxyServer;
            try {
                lookup.load(buildExternalProxy(externalProxyConfiguration));
            } catch (UnknownHostException e) {
                System.err.println("Failed to configure external proxy: " + e);
            }
        }
    }

    public final void addProxyListener(ProxyListener proxyListener) {
        proxyListeners.addListener(proxyListener);
    }

    /**
     * Puts the filter of the context's instance of the tool (else of this one) in the listener list
     * while the tool is active; a tool's filter is never added twice.
     */
    public final void addProxyListener(CharlesTool tool) {
        CharlesTool registered = context.getTool(tool.getClass());
        (registered != null ? registered : tool).update();
    }

    public final void removeProxyListener(ProxyListener proxyListener) {
        proxyListeners.removeProxyListener(proxyListener);
    }

    /**
     * Returns the live shared list itself, so changes made through it affect both servers.
     */
    public final ProxyListenerList getProxyListeners() {
        return proxyListeners;
    }

    public final Session getRecordingSession() {
        return recordingSession;
    }

    /**
     * Listeners hear of a change only when the reference changes, so setting the same session
     * again is silent. ManagerSessionProvider sees the new session on its next getSession call.
     */
    public final void setRecordingSession(Session session) {
        Session oldSession = recordingSession;
        recordingSession = session;
        if (recordingSession != oldSession) {
            propertyChangeSupport.firePropertyChange("recordingSession", oldSession, recordingSession);
        }
    }

    public ProxyManager() {
    }

    /**
     * Returns the first frame in Frame.getFrames() order that has focus, or null when none of this
     * application's frames is focused.
     */
    public static Frame getFocusedFrame() {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            Frame frame = frames[i];
            if (frame.isFocused()) {
                return frame;
            }
        }
        return null;
    }
}
