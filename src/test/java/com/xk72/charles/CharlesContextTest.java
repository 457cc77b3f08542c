/*
 * Tests startup of the console context, and in one case of the context made by the GUI entry
 * point. Before init, each test points the config system property at a file in a temporary folder.
 * The cases cover a config file that is not a configuration, recording of requests sent while
 * startup is still running, and the exit after the unlicensed timeout. Two tests swap process-wide
 * state (System.out, the security manager) and put it back afterwards.
 */
package com.xk72.charles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.TransactionCollector;

import java.awt.Dialog;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CharlesContextTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A -config file that is not a configuration: the context runs on the default configuration
     * and does not save over the file.
     */
    @Test
    public void configFileThatIsNotAConfigurationIsLeftAlone() throws Exception {
        File notes = new File(folder.getRoot(), "notes.txt");
        FileOutputStream out = new FileOutputStream(notes);
        out.write("not a configuration".getBytes("UTF-8"));
        out.close();
        System.setProperty("charles.config", notes.getPath());

        CharlesContext context = new ConsoleContext(null);
        context.init();
        // Getting the default port shows that the text file was not loaded as a configuration.
        assertEquals(new ProxyConfiguration().getPort(), context.getConfiguration().getProxyConfiguration().getPort());
        // The port is changed before saving, so the save has something new to write; the final
        // check shows the file was still not written.
        context.getConfiguration().getProxyConfiguration().setPort(1234);
        context.saveConfig();

        assertEquals("not a configuration", new String(Files.readAllBytes(notes.toPath()), "UTF-8"));
    }

    /**
     * A burst of requests sent as soon as the port opens is all recorded, however slowly the startup
     * session comes up (in the GUI program it opens its window). The last status is the state it
     * started in.
     */
    @Test
    public void requestsFromTheMomentThePortOpensAreRecorded() throws Exception {
        // The origin binds port 0 to get any free port, and answers every path with 200 and no
        // body (-1).
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        origin.start();
        System.setProperty("charles.config", new File(folder.getRoot(), "config.xml").getPath());
        final CharlesContext context = new ConsoleContext(null);
        context.init();
        // Binding port 0 yields a free port number; the socket is closed again so that the proxy
        // can bind that port.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        context.getConfiguration().getProxyConfiguration().setPort(port);
        context.getConfiguration().getProxyConfiguration().setDynamicSOCKSPort(true);
        // Only onSessionCreated does anything: it holds the starting thread for a second, so the
        // requests can reach the open port before the startup session exists.
        context.getFileManager().addListener(new SessionListener() {
            public void onSessionOpened(Session session) {
            }

            public void onFileImported(Session session, File file) {
            }

            public void onSessionCreated(Session session) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        });
        // start runs on its own thread because it blocks in the listener while this thread sends
        // the requests.
        Thread starter = new Thread() {
            public void run() {
                context.start();
            }
        };
        PrintStream console = System.out;
        ByteArrayOutputStream statuses = new ByteArrayOutputStream();
        // Status lines go to System.out, which is captured with autoflush so the assertion can
        // read them.
        System.setOut(new PrintStream(statuses, true));
        starter.start();
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
        int sent = 0;
        // Each refused connection waits 5 ms before retrying, for at most 2000 tries (about 10 s
        // of sleeping). The loop stops once 5 requests, to paths /0 to /4, have had a 200.
        for (int tries = 0; sent < 5 && tries < 2000; tries++) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + origin.getAddress().getPort() + "/" + sent).openConnection(proxy);
                assertEquals(200, c.getResponseCode());
                sent++;
            } catch (ConnectException e) {
                Thread.sleep(5);
            }
        }
        // Joining before System.out is restored makes sure every status line of the startup is
        // captured.
        starter.join();
        System.setOut(console);
        // The output must end with these two lines in this order, so recording is reported last,
        // after the server has started.
        assertTrue(statuses.toString(), statuses.toString().endsWith("Starting Proxy Server" + System.getProperty("line.separator") + "Recording Started" + System.getProperty("line.separator")));
        TransactionCollector collector = new TransactionCollector();
        // Transactions may still be arriving after the responses. The loop rebuilds the collector
        // from the recording session every 50 ms, up to 100 times (about 5 s), until it holds 5.
        for (int i = 0; i < 100 && collector.getTransactions().size() < 5; i++) {
            Thread.sleep(50);
            collector = new TransactionCollector();
            collector.addNode(context.getProxyManager().getRecordingSession());
        }
        // The proxy and origin are stopped before the final assertion, so they are shut down
        // whether it passes or fails.
        context.getProxyManager().stop();
        origin.stop(0);
        assertEquals(5, collector.getTransactions().size());
    }

    /**
     * The GUI program shows why an unlicensed copy closes, and exits only once that is dismissed.
     */
    @Test
    public void guiProgramExitsAfterTheTimeoutMessageIsDismissed() throws Exception {
        System.setProperty("charles.config", new File(folder.getRoot(), "gui.xml").getPath());
        CharlesContext context = ((Main) new com.xk72.charles.gui.Main()).createContext();
        context.init();
        // A one-element array lets the anonymous handler hand back the throwable that ended the
        // thread.
        final Throwable[] exited = new Throwable[1];
        Thread timeout = new Thread(new UnlicensedTimeoutTask(context));
        timeout.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                exited[0] = e;
            }
        });
        // Allows every permission but turns any exit into a SecurityException. That exception
        // escapes the task's run into the handler instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            timeout.start();
            Dialog message = null;
            // Polls every 100 ms, up to 100 times, for a showing Dialog titled "Error".
            for (int i = 0; i < 100 && message == null; i++) {
                Thread.sleep(100);
                Window[] windows = Window.getWindows();
                for (int j = 0; j < windows.length; j++) {
                    if (windows[j].isShowing() && windows[j] instanceof Dialog && "Error".equals(((Dialog) windows[j]).getTitle())) {
                        message = (Dialog) windows[j];
                    }
                }
            }
            // Half a second after the dialog appears the thread must still be alive, showing that
            // it waits for the message rather than exiting at once.
            Thread.sleep(500);
            assertTrue(timeout.isAlive());
            final Dialog shown = message;
            // The dialog is disposed on the event thread, and invokeAndWait returns only once that
            // is done.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    shown.dispose();
                }
            });
            timeout.join(10000);
        } finally {
            // The security manager is removed even if the test fails part way.
            System.setSecurityManager(null);
        }
        // Only checkExit throws a SecurityException, so finding one shows that exit was attempted
        // after the dialog closed.
        assertTrue(String.valueOf(exited[0]), exited[0] instanceof SecurityException);
    }
}
