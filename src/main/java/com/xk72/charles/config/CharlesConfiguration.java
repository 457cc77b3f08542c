/*
 * Holds one object per configuration area plus the tools' configuration. Each is created up front,
 * so a new instance is complete without loading. After a saved file is loaded into it, init() must
 * run before use: it puts back any part that is null and then lets every part repair its own
 * contents. Getters hand out the stored part objects themselves, so changes made through them
 * change this configuration. Setters replace a part wholesale and fire no property event.
 */
package com.xk72.charles.config;

/**
 * The whole configuration: one part per area, and the tools' configurations.
 */
public class CharlesConfiguration extends AbstractConfiguration {
    /**
     * Every field starts as a fresh default part; only a setter call or loading can leave one
     * null, and init() then undoes that.
     */
    private AccessControlConfiguration accessControlConfiguration = new AccessControlConfiguration();
    private ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration = new ClientSSLCertificatesConfiguration();
    private ExternalProxyConfiguration externalProxyConfiguration = new ExternalProxyConfiguration();
    private ProxyConfiguration proxyConfiguration = new ProxyConfiguration();
    private RecordingConfiguration recordingConfiguration = new RecordingConfiguration();
    private RegistrationConfiguration registrationConfiguration = new RegistrationConfiguration();
    private RemoteControlConfiguration remoteControlConfiguration = new RemoteControlConfiguration();
    private StartupConfiguration startupConfiguration = new StartupConfiguration();
    private ThrottlingConfiguration throttlingConfiguration = new ThrottlingConfiguration();
    private UserInterfaceConfiguration userInterfaceConfiguration = new UserInterfaceConfiguration();
    private ToolConfiguration toolConfiguration = new ToolConfiguration();

    /**
     * Replaces any part a loaded file left out, then initialises every part.
     */
    public void init() {
        // The inherited hook is empty in AbstractConfiguration; calling it keeps the usual
        // override chain.
        super.init();
        // All the null checks come before any part's init() is called, because calling init() on a
        // null part would throw a NullPointerException. For example, after
        // setProxyConfiguration(null), the proxy part comes back here as a new ProxyConfiguration
        // with port 8888.
        if (accessControlConfiguration == null) accessControlConfiguration = new AccessControlConfiguration();
        if (clientSSLCertificatesConfiguration == null) clientSSLCertificatesConfiguration = new ClientSSLCertificatesConfiguration();
        if (externalProxyConfiguration == null) externalProxyConfiguration = new ExternalProxyConfiguration();
        if (proxyConfiguration == null) proxyConfiguration = new ProxyConfiguration();
        if (recordingConfiguration == null) recordingConfiguration = new RecordingConfiguration();
        if (registrationConfiguration == null) registrationConfiguration = new RegistrationConfiguration();
        if (remoteControlConfiguration == null) remoteControlConfiguration = new RemoteControlConfiguration();
        if (startupConfiguration == null) startupConfiguration = new StartupConfiguration();
        if (throttlingConfiguration == null) throttlingConfiguration = new ThrottlingConfiguration();
        if (userInterfaceConfiguration == null) userInterfaceConfiguration = new UserInterfaceConfiguration();
        if (toolConfiguration == null) toolConfiguration = new ToolConfiguration();
        // Each part then fixes its own contents. For example, the proxy part re-creates null lists
        // and integration settings and drops null rows from its SSL locations, and the
        // access-control part re-creates a null IP range list.
        accessControlConfiguration.init();
        clientSSLCertificatesConfiguration.init();
        externalProxyConfiguration.init();
        proxyConfiguration.init();
        recordingConfiguration.init();
        registrationConfiguration.init();
        remoteControlConfiguration.init();
        startupConfiguration.init();
        throttlingConfiguration.init();
        userInterfaceConfiguration.init();
        toolConfiguration.init();
    }

    public AccessControlConfiguration getAccessControlConfiguration() {
        return accessControlConfiguration;
    }

    /**
     * Stores the part as given without calling its init(). A part set here after loading is used
     * as it is, and a null stays until init() runs again.
     */
    public void setAccessControlConfiguration(AccessControlConfiguration accessControlConfiguration) {
        this.accessControlConfiguration = accessControlConfiguration;
    }

    public ClientSSLCertificatesConfiguration getClientSSLCertificatesConfiguration() {
        return clientSSLCertificatesConfiguration;
    }

    public void setClientSSLCertificatesConfiguration(ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration) {
        this.clientSSLCertificatesConfiguration = clientSSLCertificatesConfiguration;
    }

    public ExternalProxyConfiguration getExternalProxyConfiguration() {
        return externalProxyConfiguration;
    }

    public void setExternalProxyConfiguration(ExternalProxyConfiguration externalProxyConfiguration) {
        this.externalProxyConfiguration = externalProxyConfiguration;
    }

    public ProxyConfiguration getProxyConfiguration() {
        return proxyConfiguration;
    }

    public void setProxyConfiguration(ProxyConfiguration proxyConfiguration) {
        this.proxyConfiguration = proxyConfiguration;
    }

    public RecordingConfiguration getRecordingConfiguration() {
        return recordingConfiguration;
    }

    public void setRecordingConfiguration(RecordingConfiguration recordingConfiguration) {
        this.recordingConfiguration = recordingConfiguration;
    }

    public RegistrationConfiguration getRegistrationConfiguration() {
        return registrationConfiguration;
    }

    public void setRegistrationConfiguration(RegistrationConfiguration registrationConfiguration) {
        this.registrationConfiguration = registrationConfiguration;
    }

    public RemoteControlConfiguration getRemoteControlConfiguration() {
        return remoteControlConfiguration;
    }

    public void setRemoteControlConfiguration(RemoteControlConfiguration remoteControlConfiguration) {
        this.remoteControlConfiguration = remoteControlConfiguration;
    }

    public StartupConfiguration getStartupConfiguration() {
        return startupConfiguration;
    }

    public void setStartupConfiguration(StartupConfiguration startupConfiguration) {
        this.startupConfiguration = startupConfiguration;
    }

    public ThrottlingConfiguration getThrottlingConfiguration() {
        return throttlingConfiguration;
    }

    public void setThrottlingConfiguration(ThrottlingConfiguration throttlingConfiguration) {
        this.throttlingConfiguration = throttlingConfiguration;
    }

    public UserInterfaceConfiguration getUserInterfaceConfiguration() {
        return userInterfaceConfiguration;
    }

    public void setUserInterfaceConfiguration(UserInterfaceConfiguration userInterfaceConfiguration) {
        this.userInterfaceConfiguration = userInterfaceConfiguration;
    }

    /**
     * The tools' configuration sits beside the area parts and is repaired by the same init() pass.
     */
    public ToolConfiguration getToolConfiguration() {
        return toolConfiguration;
    }

    public void setToolConfiguration(ToolConfiguration toolConfiguration) {
        this.toolConfiguration = toolConfiguration;
    }
}
