package com.xk72.charles.tools.breakpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.xk72.charles.tools.ToolsFixture;
import com.xk72.net.Location;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A request to a location with a breakpoint waits on the proxy thread until the Breakpoints window
 * lets it go.
 */
public class BreakpointsTest {
  private static BreakpointsTool tool;
  /**
   * One background thread does the sending, since a held request blocks its caller until the
   * window releases it.
   */
  private static ExecutorService client = Executors.newSingleThreadExecutor();

  @BeforeClass
  public static void start() throws Exception {
    ToolsFixture.start();
    tool = (BreakpointsTool) ToolsFixture.context.getTool(BreakpointsTool.class);
    ((BreakpointsTool$BreakpointsConfiguration) tool.getConfiguration()).getBreakpoints().add(
        new BreakpointsTool$BreakpointsConfiguration$Breakpoint(new Location(ToolsFixture.url("/stop/*")), true, false));
    tool.activate(true);
  }

  @AfterClass
  public static void stop() {
    // Deactivated again so later tests in the same JVM see requests pass without being held.
    tool.activate(false);
    // shutdownNow interrupts a send that is still blocked on a held request.
    client.shutdownNow();
  }

  private static Future send(final String path) {
    return client.submit(new Callable() {
      public Object call() throws Exception {
        // X-Test is sent as "sent", so the edit test can tell whether the origin got the edited
        // value instead.
        return ToolsFixture.get(ToolsFixture.url(path), new String[] {"X-Test", "sent"});
      }
    });
  }

  /** The breakpoint the window shows, once it is there. */
  private static Breakpoint shownBreakpoint() throws Exception {
    final Breakpoint[] shown = new Breakpoint[1];
    // Polls every 50 ms for up to 10 seconds, reading Swing state on the event thread through
    // invokeAndWait.
    long until = System.currentTimeMillis() + 10000;
    while (shown[0] == null && System.currentTimeMillis() < until) {
      Thread.sleep(50);
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          // A view counts only while the frame is open and its breakpoint is unfinished, so a
          // breakpoint left over from an earlier test is not picked up.
          if (tool.frame != null && !tool.frame.isClosed() && tool.frame.requestBreakpointViewPanel.getCurrentView() != null
              && !((Breakpoint) tool.frame.requestBreakpointViewPanel.getCurrentView()).isFinished()) {
            shown[0] = (Breakpoint) tool.frame.requestBreakpointViewPanel.getCurrentView();
          }
        }
      });
    }
    assertNotNull("no breakpoint shown", shown[0]);
    return shown[0];
  }

  @Test
  public void anEditedRequestIsExecutedAsEdited() throws Exception {
    int hits = ToolsFixture.hits;
    Future response = send("/stop/edit");
    final Breakpoint breakpoint = shownBreakpoint();
    // The count is unchanged while the request is held, showing it has not yet reached the origin.
    assertEquals(hits, ToolsFixture.hits);

    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        breakpoint.getTransaction().getRequestHeader().setField("X-Test", "edited");
        // After the header change, the viewer is shown the transaction again before Execute is
        // triggered.
        tool.frame.requestBreakpointViewPanel.requestCombinedViewer.showNodes(new com.xk72.charles.model.ModelNode[] {breakpoint.getTransaction()});
        new ExecuteListener(tool.frame.requestBreakpointViewPanel).actionPerformed(null);
      }
    });
    assertEquals(200, ((ToolsFixture.Response) response.get(10, TimeUnit.SECONDS)).status);
    // The origin saw the value set in the window, not the one the client sent.
    assertEquals("edited", ((List) ToolsFixture.lastHeaders.get("X-Test")).get(0));
  }

  @Test
  public void anAbortedRequestNeverReachesTheServer() throws Exception {
    int hits = ToolsFixture.hits;
    Future response = send("/stop/abort");
    final Breakpoint breakpoint = shownBreakpoint();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        new AbortListener(tool.frame.requestBreakpointViewPanel).actionPerformed(null);
      }
    });
    // The client gets some answer other than 200, and the origin's hit count stays the same.
    assertFalse(200 == ((ToolsFixture.Response) response.get(10, TimeUnit.SECONDS)).status);
    assertEquals(hits, ToolsFixture.hits);
  }
}
