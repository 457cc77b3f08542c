/*
 * Checks the proxy's filter tools end to end. Each test takes a tool from the shared ToolsFixture
 * context, configures it, activates it, sends requests through the proxy with ToolsFixture.get,
 * and inspects the response or what the local servers saw. ToolsFixture.hits, lastHeaders and
 * lastPath are the origin server's record of the last request. Every test turns its tool off in a
 * finally block, and resets any setting it changed, because the same tool instances serve every
 * test.
 */
package com.xk72.charles.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.CharlesConfigIO;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.model.Session;
import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.net.Location;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each filter tool, taken from the context, changes a request sent through the proxy to a local
 * server, and stops when turned off.
 */
public class FilterToolsTest {
  /**
   * A fresh temporary directory per test keeps files from the mirror and auto-save tests from
   * mixing.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @BeforeClass
  public static void start() throws Exception {
    // Starts the shared proxy, origin server and context once for the whole class.
    ToolsFixture.start();
  }

  /**
   * Fails with the class name if the context has no tool of that type, instead of throwing
   * NullPointerException later.
   */
  private static CharlesTool tool(Class type) {
    CharlesTool tool = ToolsFixture.context.getTool(type);
    assertNotNull(type.getName(), tool);
    return tool;
  }

  @Test
  public void mapRemoteSendsTheRequestToAnotherServer() throws Exception {
    HttpServer other = ToolsFixture.server("other");
    MapTool tool = (MapTool) tool(MapTool.class);
    ((MapTool$MapConfiguration) tool.getConfiguration()).getMappings().add(
        new MapTool$MapConfiguration$MapMapping(ToolsFixture.url("/mapped/*").substring(7), "127.0.0.1:" + other.getAddress().getPort()));
    tool.activate(true);
    try {
      assertTrue(ToolsFixture.get(ToolsFixture.url("/mapped/page"), null).body.contains("hello other"));
      // A path outside the mapped pattern still reaches the origin.
      assertTrue(ToolsFixture.get(ToolsFixture.url("/plain"), null).body.contains("hello origin"));
    } finally {
      tool.activate(false);
      other.stop(0);
    }
    // Once the tool is off, the same URL goes back to the origin.
    assertTrue(ToolsFixture.get(ToolsFixture.url("/mapped/page"), null).body.contains("hello origin"));
  }

  @Test
  public void mapLocalServesALocalFile() throws Exception {
    File file = folder.newFile("local.txt");
    Files.write(file.toPath(), "from a local file".getBytes("UTF-8"));
    MapLocalTool tool = (MapLocalTool) tool(MapLocalTool.class);
    ((MapLocalTool$MapLocalConfiguration) tool.getConfiguration()).getMappings().add(
        new MapLocalTool$MapLocalConfiguration$MapLocalMapping(new Location(ToolsFixture.url("/local.txt")), file.getPath(), false));
    tool.activate(true);
    try {
      int hits = ToolsFixture.hits;
      ToolsFixture.Response response = ToolsFixture.get(ToolsFixture.url("/local.txt"), null);
      assertEquals("from a local file", response.body);
      // An unchanged hit count shows the origin was never contacted, so the body came from the
      // file.
      assertEquals(hits, ToolsFixture.hits);
    } finally {
      tool.activate(false);
    }
  }

  @Test
  public void blacklistBlocksTheRequest() throws Exception {
    BlacklistTool tool = (BlacklistTool) tool(BlacklistTool.class);
    tool.selectLocation(new Location(ToolsFixture.url("/blocked/*")));
    tool.activate(true);
    try {
      int hits = ToolsFixture.hits;
      try {
        // Blocking may show up either as a non-200 status or as a dropped connection, so both
        // outcomes pass.
        assertFalse(200 == ToolsFixture.get(ToolsFixture.url("/blocked/page"), null).status);
      } catch (IOException e) {
        // the proxy drops the connection
      }
      assertEquals(hits, ToolsFixture.hits);
      // Only the selected location is blocked; other paths still get 200.
      assertEquals(200, ToolsFixture.get(ToolsFixture.url("/open"), null).status);
    } finally {
      tool.activate(false);
    }
  }

  @Test
  public void blockCookiesStripsCookieAndSetCookie() throws Exception {
    BlockCookiesTool tool = (BlockCookiesTool) tool(BlockCookiesTool.class);
    tool.activate(true);
    try {
      ToolsFixture.Response response = ToolsFixture.get(ToolsFixture.url("/cookies"), new String[] {"Cookie", "a=b"});
      // lastHeaders is what the origin received, so a null Cookie shows it was stripped on the way
      // in; the Set-Cookie check covers the way out.
      assertNull(ToolsFixture.lastHeaders.get("Cookie"));
      assertNull(response.header("Set-Cookie"));
    } finally {
      tool.activate(false);
    }
  }

  /**
   * Also the tool turned off: the request and response keep their headers.
   */
  @Test
  public void noCachingStripsTheValidatorsOnlyWhileOn() throws Exception {
    NoCachingTool tool = (NoCachingTool) tool(NoCachingTool.class);
    String[] conditional = {"If-None-Match", "\"v1\""};
    tool.activate(true);
    try {
      ToolsFixture.Response response = ToolsFixture.get(ToolsFixture.url("/cached"), conditional);
      assertNull(ToolsFixture.lastHeaders.get("If-None-Match"));
      assertNull(response.header("ETag"));
      assertNull(response.header("Last-Modified"));
      // Besides removing the validators, the tool makes the response say no-cache.
      assertEquals("no-cache", response.header("Cache-Control"));
    } finally {
      tool.activate(false);
    }
    ToolsFixture.Response response = ToolsFixture.get(ToolsFixture.url("/cached"), conditional);
    assertNotNull(((Map) ToolsFixture.lastHeaders).get("If-None-Match"));
    assertEquals("\"v1\"", response.header("ETag"));
  }

  /**
   * "Only for selected locations": other locations pass untouched.
   */
  @Test
  public void onlyForSelectedLocationsLeavesOtherLocationsAlone() throws Exception {
    NoCachingTool tool = (NoCachingTool) tool(NoCachingTool.class);
    ((SelectedHostsToolConfiguration) tool.getConfiguration()).setUseSelectedLocations(true);
    tool.selectLocation(new Location(ToolsFixture.url("/selected")));
    tool.activate(true);
    try {
      assertNull(ToolsFixture.get(ToolsFixture.url("/selected"), null).header("ETag"));
      // A path outside the selection keeps the origin's ETag.
      assertEquals("\"v1\"", ToolsFixture.get(ToolsFixture.url("/other"), null).header("ETag"));
    } finally {
      // Resets the shared tool so later tests see it in its default, all-locations mode.
      tool.activate(false);
      ((SelectedHostsToolConfiguration) tool.getConfiguration()).setUseSelectedLocations(false);
    }
  }

  /**
   * A .swf gets the page that mentioned it as its Referer: with the tool limited to one location only
   * there, with all locations on every host.
   */
  @Test
  public void refererEnhancementGivesSwfRequestsTheirPageOnItsLocations() throws Exception {
    // Synchronized because the handler runs on the servers' threads while the test reads the map.
    final Map referers = Collections.synchronizedMap(new HashMap());
    HttpHandler pageWithMovie = new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith(".swf")) {
          // The Referer is stored under the receiving server's port, the same key movieReferer
          // builds from the page URL.
          referers.put(new Integer(exchange.getLocalAddress().getPort()), exchange.getRequestHeaders().getFirst("Referer"));
        }
        byte[] body = "<html><embed src=\"movie.swf\"></html>".getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
      }
    };
    HttpServer[] hosts = new HttpServer[2];
    String[] pages = new String[2];
    for (int i = 0; i < 2; i++) {
      // Port 0 gives each server a free ephemeral port, so the two hosts differ only by port.
      hosts[i] = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      hosts[i].createContext("/", pageWithMovie);
      hosts[i].start();
      pages[i] = "http://127.0.0.1:" + hosts[i].getAddress().getPort() + "/page.html";
    }
    RefererEnhancementTool tool = (RefererEnhancementTool) tool(RefererEnhancementTool.class);
    SelectedHostsToolConfiguration configuration = (SelectedHostsToolConfiguration) tool.getConfiguration();
    configuration.setUseSelectedLocations(true);
    // Selects every path on the first host only.
    tool.selectLocation(new Location("http://127.0.0.1:" + hosts[0].getAddress().getPort() + "/*"));
    tool.activate(true);
    try {
      assertEquals(pages[0], movieReferer(pages[0], referers));
      // The second host is outside the selection, so its movie request arrives with no Referer.
      assertNull(movieReferer(pages[1], referers));
      configuration.setUseSelectedLocations(false);
      // With selection turned off, the tool covers every host.
      assertEquals(pages[1], movieReferer(pages[1], referers));
    } finally {
      tool.activate(false);
      configuration.setUseSelectedLocations(false);
      hosts[0].stop(0);
      hosts[1].stop(0);
    }
  }

  /** Visits the page, then its movie, and gives the Referer the movie's server saw. */
  private static Object movieReferer(String page, Map referers) throws IOException {
    ToolsFixture.get(page, null);
    ToolsFixture.get(page.replace("page.html", "movie.swf"), null);
    return referers.get(new Integer(new URL(page).getPort()));
  }

  @Test
  public void mirrorSavesTheResponseUnderItsFolder() throws Exception {
    MirrorTool tool = (MirrorTool) tool(MirrorTool.class);
    ((MirrorTool$MirrorConfiguration) tool.getConfiguration()).setSavePath(folder.getRoot().getPath());
    tool.activate(true);
    try {
      ToolsFixture.get(ToolsFixture.url("/mirror/page.html"), null);
    } finally {
      tool.activate(false);
    }
    // The mirror stores the file under a folder named from the host and port joined by an
    // underscore, followed by the URL path.
    File saved = new File(folder.getRoot(), "127.0.0.1_" + ToolsFixture.origin.getAddress().getPort() + "/mirror/page.html");
    assertTrue(saved.getPath(), saved.isFile());
    assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("hello origin"));
  }

  @Test
  public void dnsSpoofingSendsANameToItsAddress() throws Exception {
    DNSSpoofingTool tool = (DNSSpoofingTool) tool(DNSSpoofingTool.class);
    ((DNSSpoofingTool$DNSSpoofingConfiguration) tool.getConfiguration()).getSpoofs().add(
        new DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof("spoofed.invalid", "127.0.0.1"));
    tool.activate(true);
    try {
      ToolsFixture.Response response = ToolsFixture.get("http://spoofed.invalid:" + ToolsFixture.origin.getAddress().getPort() + "/spoof", null);
      assertTrue(response.body.contains("hello origin"));
      // lastPath confirms the request really reached the origin server.
      assertEquals("/spoof", ToolsFixture.lastPath);
    } finally {
      tool.activate(false);
    }
  }

  @Test
  public void autoSaveWritesTheRecordingSession() throws Exception {
    AutoSaveTool tool = (AutoSaveTool) tool(AutoSaveTool.class);
    AutoSaveTool$AutoSaveConfiguration configuration = (AutoSaveTool$AutoSaveConfiguration) tool.getConfiguration();
    configuration.setSavePath(folder.getRoot().getPath());
    // The period is long enough that the timer is not expected to fire during the test, leaving
    // the direct saveSession call below as the save under test.
    configuration.setSavePeriod(60);
    configuration.setExporter("har");
    Session session = new Session();
    ToolsFixture.context.getProxyManager().setRecordingSession(session);
    tool.activate(true);
    try {
      assertTrue(tool.isActive());
      ToolsFixture.get(ToolsFixture.url("/saved"), null);
      long until = System.currentTimeMillis() + 10000;
      // Waits up to 10 seconds for the proxied request to appear in the session before saving.
      while (session.isEmpty() && System.currentTimeMillis() < until) {
        Thread.sleep(50);
      }
      // what the timer runs every period
      tool.saveSession();
    } finally {
      tool.activate(false);
      ToolsFixture.context.getProxyManager().setRecordingSession(null);
    }
    File[] files = folder.getRoot().listFiles();
    // Exactly one file is expected: the single save, written in the chosen HAR format.
    assertEquals(1, files.length);
    assertTrue(files[0].getName().endsWith(".har"));
    assertTrue(new String(Files.readAllBytes(files[0].toPath()), "UTF-8").contains("/saved"));
    // Saving empties the recording session.
    assertTrue(session.isEmpty());
  }

  @Test
  public void aToolsSettingsAreSavedInTheConfiguration() throws Exception {
    BlockCookiesTool tool = (BlockCookiesTool) tool(BlockCookiesTool.class);
    // Toggling on, off and on again checks that the file holds the latest state, not just the
    // first change.
    tool.activate(true);
    tool.activate(false);
    tool.activate(true);
    try {
      // Reads the configuration file named by the charles.config system property, where the test
      // expects the tool's enabled flag to have been written.
      CharlesConfiguration saved = CharlesConfigIO.readConfiguration(new File(System.getProperty("charles.config")));
      assertTrue(((EnabledToolConfiguration) saved.getToolConfiguration().getConfig(tool.getName())).isToolEnabled());
    } finally {
      tool.activate(false);
    }
  }
}
