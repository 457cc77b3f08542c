/*
 * Checks the Firefox proxy switch against a real prefs.js in a temporary profile folder. Enabling
 * rewrites the profile's proxy preferences to point at this proxy, and a second enable with other
 * ports keeps the first saved copy. Restoring then writes back the file exactly as it was. A
 * listener registered on FirefoxProxy records each reported new value, so the test can check which
 * state changes were announced and in what order.
 */
package com.xk72.charles.firefox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FirefoxProxyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void enableWritesThisProxyAndRestorePutsTheProfileBack() throws Exception {
        File profile = folder.getRoot();
        File prefs = new File(profile, "prefs.js");
        // The profile starts with its own proxy on host "corp", port 3128, beside an unrelated
        // homepage preference; these are the bytes the restore must reproduce exactly.
        byte[] original = ("// Mozilla User Preferences\n"
                + "user_pref(\"browser.startup.homepage\", \"about:blank\");\n"
                + "user_pref(\"network.proxy.http\", \"corp\");\n"
                + "user_pref(\"network.proxy.http_port\", 3128);\n"
                + "user_pref(\"network.proxy.type\", 1);\n").getBytes("UTF-8");
        Files.write(prefs.toPath(), original);
        assertTrue(FirefoxProxy.isValidProfile(profile));

        // Holds each event's new value; the end of the test expects TRUE from the first enable and
        // FALSE from the restore.
        final List events = new ArrayList();
        FirefoxProxy.addListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                events.add(evt.getNewValue());
            }
        });

        // HTTP and SSL both get port 8888 and SOCKS gets 8889; the two hosts come back joined by
        // ", " in no_proxies_on.
        FirefoxProxy.enableProxy(profile, 8888, 8889, Arrays.asList(new String[]{"localhost", "127.0.0.1"}));
        String enabled = new String(Files.readAllBytes(prefs.toPath()), "UTF-8");
        assertTrue(enabled.contains("user_pref(\"browser.startup.homepage\", \"about:blank\");"));
        assertFalse(enabled.contains("corp"));
        assertTrue(enabled.contains("user_pref(\"network.proxy.type\", 1);"));
        assertTrue(enabled.contains("user_pref(\"network.proxy.http\", \"127.0.0.1\");"));
        assertTrue(enabled.contains("user_pref(\"network.proxy.http_port\", 8888);"));
        assertTrue(enabled.contains("user_pref(\"network.proxy.ssl_port\", 8888);"));
        assertTrue(enabled.contains("user_pref(\"network.proxy.socks_port\", 8889);"));
        assertTrue(enabled.contains("user_pref(\"network.proxy.no_proxies_on\", \"localhost, 127.0.0.1\");"));
        assertTrue(FirefoxProxy.isEnabled());

        // enabling again (new ports) keeps the profile's own settings for the restore
        FirefoxProxy.enableProxy(profile, 9999, -1, null);
        // The restore must undo both enables and write back the profile's first contents, not the
        // state left by the first enable.
        FirefoxProxy.restoreProxy();
        assertArrayEquals(original, Files.readAllBytes(prefs.toPath()));
        assertFalse(FirefoxProxy.isEnabled());
        // Exactly two events are expected, so the second enable, made while already enabled, must
        // announce nothing.
        assertEquals(Arrays.asList(new Object[]{Boolean.TRUE, Boolean.FALSE}), events);
    }
}
