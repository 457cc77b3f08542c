/*
 * Starts the console program with a configuration file written to a temporary folder, then checks
 * the shared context it leaves behind: the proxy manager must be running with a recording session,
 * and a plain socket connect to the chosen port must succeed.
 */
package com.xk72.charles;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.config.CharlesConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The console program reads the -config file, shows the shareware notice (with its wait),
     * starts the proxy on the configured port and records into a new session.
     */
    @Test
    public void consoleStartListensOnConfiguredPort() throws Exception {
        // Binding port 0 lets the system pick a free port, and closing it at once leaves that
        // number for the proxy to bind.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        CharlesConfiguration config = new CharlesConfiguration();
        config.getProxyConfiguration().setPort(port);
        File configFile = new File(folder.getRoot(), "config.xml");
        new CharlesConfigIO().writeConfiguration(config, configFile);

        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Standard output goes to an autoflushing buffer so the notice text can be searched
        // afterwards, and the finally block puts the original stream back even if main throws.
        System.setOut(new PrintStream(captured, true));
        try {
            Main.main(new String[] { "-config", configFile.getPath() });
        } finally {
            System.setOut(out);
        }

        assertTrue(captured.toString().indexOf("shareware") != -1);
        assertTrue(CharlesContext.getInstance().getProxyManager().isRunning());
        assertNotNull(CharlesContext.getInstance().getProxyManager().getRecordingSession());
        Socket socket = new Socket("127.0.0.1", port);
        socket.close();
    }
}
