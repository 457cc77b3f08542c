/*
 * Round-trips a CharlesConfiguration through CharlesConfigIO. A configuration with many sections
 * changed from their defaults is written, read back, initialised and written again, and the two
 * files must match as text. Matching files show every written value survived reading. Spot checks
 * then confirm a few values on the loaded object, including nested lists such as throttle hosts
 * and tool locations.
 */
package com.xk72.charles.config;

import static org.junit.Assert.assertEquals;

import com.xk72.charles.CharlesConfigIO;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.lib.IPRange;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.net.Location;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CharlesConfigurationIOTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every part is changed from its default, saved, loaded back and saved again: both files must
     * be the same, so nothing was lost on the way.
     */
    @Test
    public void savedConfigurationLoadsBackWithEveryPart() throws Exception {
        CharlesConfiguration config = new CharlesConfiguration();
        config.getAccessControlConfiguration().getIpRanges().add(new IPRange("192.168.0.0/16"));
        ClientSSLCertificatesConfiguration.ClientSSLCertificate certificate = new ClientSSLCertificatesConfiguration.ClientSSLCertificate();
        certificate.setLocation(new Location("https", "secure.example", 443));
        certificate.setCertificatePath("/tmp/client.p12");
        config.getClientSSLCertificatesConfiguration().getCertificates().add(certificate);
        ExternalProxyConfiguration external = config.getExternalProxyConfiguration();
        external.setEnabled(true);
        external.setBypassDomains(new ArrayList(Arrays.asList(new String[] { "localhost", "*.local" })));
        // The settings are changed on the object returned by getMutable() and then stored back
        // with setConfiguration; the later check reads the host from the loaded configuration.
        ExternalProxySettings upstream = (ExternalProxySettings) external.getConfiguration("http").getMutable();
        upstream.setHost("upstream.example");
        upstream.setPort(3128);
        upstream.setActive(true);
        external.setConfiguration("http", upstream);
        ProxyConfiguration proxy = config.getProxyConfiguration();
        proxy.setPort(9999);
        proxy.setEnableSOCKSProxy(true);
        // Two ports, so the check on index 1 confirms the array keeps its length and order.
        proxy.setSocksTransparentHTTPProxyPorts(new int[] { 80, 8000 });
        proxy.setDecryptSSL(true);
        proxy.getSSLLocations().add(new DefaultLocationMatch(new Location("https", "*.example", 443)));
        proxy.getMozillaFirefoxConfiguration().setUseSOCKS(true);
        config.getRecordingConfiguration().setMaxTransactions(500);
        config.getRecordingConfiguration().getIgnoreHosts().add(new DefaultLocationMatch(new Location("http", "ads.example")));
        config.getRegistrationConfiguration().setName("Someone");
        config.getRemoteControlConfiguration().setEnabled(true);
        config.getStartupConfiguration().setNewSession(false);
        ThrottlingConfiguration throttling = config.getThrottlingConfiguration();
        // Applies one of the permanent presets, then limits throttling to selected hosts.
        throttling.configure(ThrottlingConfiguration.PERMANENT_PRESETS[2]);
        throttling.setSelectedHosts(true);
        ThrottlingConfiguration$ThrottleHost host = new ThrottlingConfiguration$ThrottleHost();
        host.setLocation(new Location("http", "slow.example", 80));
        ThrottlingConfiguration$ThrottlePreset preset = new ThrottlingConfiguration$ThrottlePreset();
        preset.setName("Mine");
        preset.setLatency(42);
        // The same preset object is both the host's throttle and a custom preset, so it is written
        // under both.
        host.setThrottle(preset);
        throttling.getHosts().getList().add(host);
        throttling.getCustomPresets().add(preset);
        UserInterfaceConfiguration ui = config.getUserInterfaceConfiguration();
        ui.setLineWrap(true);
        ui.setDisplayFontSize(Integer.valueOf(14));
        ui.setIntProperty("SessionFrame.splitPlane.dividerLocation.vertical", 123);
        SelectedHostsToolConfiguration tool = new SelectedHostsToolConfiguration();
        tool.setToolEnabled(true);
        tool.getLocations().add(new DefaultLocationMatch(new Location("http", "tool.example")));
        config.getToolConfiguration().setConfig("Some Tool", tool);

        // newFile creates both files empty; each write then replaces its content.
        File first = folder.newFile("first.xml");
        File second = folder.newFile("second.xml");
        new CharlesConfigIO().writeConfiguration(config, first);
        CharlesConfiguration loaded = CharlesConfigIO.readConfiguration(first);
        // The loaded configuration is initialised before it is written a second time.
        loaded.init();
        new CharlesConfigIO().writeConfiguration(loaded, second);

        // Compares the whole files as UTF-8 text; any section dropped or changed on reading makes
        // the second file differ.
        assertEquals(new String(Files.readAllBytes(first.toPath()), "UTF-8"), new String(Files.readAllBytes(second.toPath()), "UTF-8"));
        assertEquals(9999, loaded.getProxyConfiguration().getPort());
        assertEquals(8000, loaded.getProxyConfiguration().getSocksTransparentHTTPProxyPorts()[1]);
        assertEquals("upstream.example", loaded.getExternalProxyConfiguration().getConfiguration("http").getHost());
        // Latency 42 comes from the shared preset, read here through the loaded throttle host
        // list.
        assertEquals(42, ((ThrottlingConfiguration$ThrottleHost) loaded.getThrottlingConfiguration().getHosts().getList().get(0)).getThrottle().getLatency());
        assertEquals(123, loaded.getUserInterfaceConfiguration().getIntProperty("SessionFrame.splitPlane.dividerLocation.vertical", 0));
        List toolLocations = ((SelectedHostsToolConfiguration) loaded.getToolConfiguration().getConfig("Some Tool")).getLocations().getLocationPatterns();
        assertEquals("tool.example", ((DefaultLocationMatch) toolLocations.get(0)).getLocation().getHost());
    }
}
