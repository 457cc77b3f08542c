package com.xk72.charles.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.ChildWindow;
import com.xk72.charles.gui.session.AbstractSessionFrame;
import com.xk72.charles.gui.transaction.actions.ValidateAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.charles.tools.ToolsFixture;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3.validator.ValidatorServer;

/**
 * Validate sends the recorded HTML to the validator service (the stand-in, on 127.0.0.1) and the
 * Validation window's session lists what it found.
 */
public class ValidatorTest {
  private static ValidatorServer service;
  private static HttpServer pages;

  @BeforeClass
  public static void start() throws Exception {
    ToolsFixture.start();
    // Port 0 gives the service any free port.
    service = ValidatorServer.start(0);
    service.setSystemProperties();
    pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    pages.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().equals("/bad.html")
            ? "<html>\n<body>\n<p>never closed\n</body>\n</html>\n"
            : "<html>\n<body>\n<p>closed</p>\n</body>\n</html>\n";
        byte[] body = page.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
      }
    });
    pages.start();
  }

  @AfterClass
  public static void stop() {
    service.stop();
    pages.stop(0);
  }

  private static Transaction record(Session session, String path) throws Exception {
    // The request goes through the proxy, so the recording session the caller set captures it; the
    // response itself is ignored.
    ToolsFixture.get("http://127.0.0.1:" + pages.getAddress().getPort() + path, null);
    long until = System.currentTimeMillis() + 10000;
    // Recording happens apart from this thread, so the session is collected again every 50 ms for
    // up to 10 seconds until a transaction with this path reaches status 80.
    while (System.currentTimeMillis() < until) {
      TransactionCollector collector = new TransactionCollector();
      collector.addNode(session);
      List transactions = collector.getTransactions();
      for (int i = 0; i < transactions.size(); i++) {
        Transaction t = (Transaction) transactions.get(i);
        if (path.equals(t.getPath()) && t.getStatus() == 80) {
          return t;
        }
      }
      Thread.sleep(50);
    }
    // Reaching the deadline fails the test instead of returning null.
    throw new AssertionError("not recorded: " + path);
  }

  @Test
  public void malformedMarkupIsListedWithItsLineAndWellFormedMarkupIsValid() throws Exception {
    Session session = new Session();
    // Recording is on only while the two pages are fetched, so nothing else lands in this session.
    ToolsFixture.context.getProxyManager().setRecordingSession(session);
    final ModelNode[] nodes = {record(session, "/bad.html"), record(session, "/good.html")};
    ToolsFixture.context.getProxyManager().setRecordingSession(null);

    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // ValidateAction is a Swing action and runs on the event thread; the window it opens is
        // expected to be the selected frame.
        new ValidateAction(nodes).actionPerformed(null);
      }
    });
    final ChildWindow[] frame = new ChildWindow[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame[0] = CharlesFrame.getFrame().getSelectedFrame();
      }
    });
    assertTrue(frame[0] instanceof AbstractSessionFrame);
    Session validation = ((AbstractSessionFrame) frame[0]).getSession();
    assertTrue(validation instanceof ValidatorSession);

    List results = new ArrayList();
    long until = System.currentTimeMillis() + 20000;
    // Results arrive over time, so the tree is walked again every 100 ms for up to 20 seconds
    // until there are two results and both are complete.
    while (System.currentTimeMillis() < until) {
      results.clear();
      collect(validation, results);
      if (results.size() == 2 && ((ValidatorTransaction) results.get(0)).isComplete() && ((ValidatorTransaction) results.get(1)).isComplete()) {
        break;
      }
      Thread.sleep(100);
    }
    assertEquals(2, results.size());
    ValidatorTransaction bad = (ValidatorTransaction) results.get(0);
    ValidatorTransaction good = (ValidatorTransaction) results.get(1);
    // The two results may come in either order, so they are swapped when the first one's source is
    // the good page.
    if (bad.getSource().getPath().equals("/good.html")) {
      ValidatorTransaction t = bad;
      bad = good;
      good = t;
    }
    // The bad page must be checked without failing and still be invalid, with exactly one error.
    assertFalse(bad.isFailed());
    assertFalse(bad.isValid());
    assertEquals(1, bad.getErrorCount());
    ValidatorMessage error = (ValidatorMessage) bad.getErrors().get(0);
    assertNotNull(error.getMessage());
    assertEquals(Integer.valueOf(4), error.getLine());
    assertTrue(good.isValid());
    assertEquals(0, good.getErrors().size());
  }

  /**
   * Walks depth-first, adding each node before its children; a null child list counts as none.
   */
  private static void collect(ModelNode node, List results) {
    if (node instanceof ValidatorTransaction) {
      results.add(node);
    }
    List children = node.getChildren();
    for (int i = 0; children != null && i < children.size(); i++) {
      collect((ModelNode) children.get(i), results);
    }
  }
}
