/*
 * Checks that the running proxy writes its address and bound port into a Firefox profile's
 * prefs.js, and that restoring puts back the exact original bytes. The context and proxy are real,
 * and the profile lives in a temporary folder.
 */
package com.xk72.charles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.config.ProxyConfiguration;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemProxiesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The Firefox proxy of the running proxy (set in the Proxy Settings, on its bound port) goes
     * into the chosen profile, and restoring on exit leaves the profile as it was.
     */
    @Test
    public void firefoxProxyIsSetToTheRunningProxyAndRestored() throws Exception {
        System.setProperty("charles.config", new File(folder.getRoot(), "charles.config").getPath());
        File profile = folder.newFolder("profile");
        File prefs = new File(profile, "prefs.js");
        // The profile starts with a single proxy type preference, and the final byte comparison
        // requires exactly this content to come back.
        byte[] original = "user_pref(\"network.proxy.type\", 5);\n".getBytes("UTF-8");
        Files.write(prefs.toPath(), original);

        CharlesContext context = new ConsoleContext(null);
        context.init();
        ProxyConfiguration config = context.getConfiguration().getProxyConfiguration();
        config.setDynamicHTTPPort(true);
        config.setFirefoxProfilePath(profile.getPath());
        context.getProxyManager().start();
        try {
            int port = context.getProxyManager().getHttpPort();
            // Called after start(), so getHttpPort() already holds the bound port; the call must
            // report true.
            assertTrue(SystemProxies.enableFirefoxProxy(false));
            String text = new String(Files.readAllBytes(prefs.toPath()), "UTF-8");
            assertTrue(text, text.contains("user_pref(\"network.proxy.http_port\", " + port + ");"));
            assertTrue(text, text.contains("user_pref(\"network.proxy.http\", \"127.0.0.1\");"));

            SystemProxies.restore();
            assertArrayEquals(original, Files.readAllBytes(prefs.toPath()));
        } finally {
            // Stops the proxy and frees its port even if an assertion fails.
            context.getProxyManager().stop();
        }
    }
}
