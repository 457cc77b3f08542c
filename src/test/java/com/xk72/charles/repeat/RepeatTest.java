/*
 * Checks that repeating a recorded request sends it to the test server again and records the
 * results. Each test first records one request into a Session through the proxy from ToolsFixture.
 * A plain RepeatAction is expected to add the copy to the same session, while a
 * ConfigurableRepeater runs a set number of iterations at a given concurrency into a session it is
 * given. Results are collected by polling, because requests complete on other threads.
 */
package com.xk72.charles.repeat;

import static org.junit.Assert.assertEquals;

import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.charles.tools.ToolsFixture;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class RepeatTest {
  @BeforeClass
  public static void start() throws Exception {
    // The fixture, shared by every test in the class, starts once before them.
    ToolsFixture.start();
  }

  /**
   * Polls every 50 ms for up to 10 seconds; on timeout it returns whatever it has, so the size
   * assertion fails instead of the test hanging.
   */
  private static List transactions(Session session, String path, int atLeast) throws Exception {
    long until = System.currentTimeMillis() + 10000;
    while (true) {
      TransactionCollector collector = new TransactionCollector();
      collector.addNode(session);
      List all = collector.getTransactions();
      // Walks backwards so each removal leaves the indices still to be visited in place.
      for (int i = all.size() - 1; i >= 0; i--) {
        Transaction t = (Transaction) all.get(i);
        if (!path.equals(t.getPath()) || t.getStatus() != 80) {
          all.remove(i);
        }
      }
      if (all.size() >= atLeast || System.currentTimeMillis() > until) {
        return all;
      }
      Thread.sleep(50);
    }
  }

  private static Transaction record(Session session, String path) throws Exception {
    // The session must be the recording session before the request, or the proxy would file the
    // request elsewhere.
    ToolsFixture.context.getProxyManager().setRecordingSession(session);
    ToolsFixture.get(ToolsFixture.url(path), null);
    return (Transaction) transactions(session, path, 1).get(0);
  }

  @Test
  public void repeatSendsTheRequestAgainAndRecordsIt() throws Exception {
    Session session = new Session();
    Transaction recorded = record(session, "/repeat");
    // ToolsFixture.hits counts requests that reach the server, so the difference afterwards counts
    // real sends.
    int hits = ToolsFixture.hits;

    new RepeatAction(recorded).actionPerformed(null);

    assertEquals(2, transactions(session, "/repeat", 2).size());
    assertEquals(hits + 1, ToolsFixture.hits);
  }

  /**
   * Iterations are the number of repeats of each transaction, run concurrency at a time.
   */
  @Test
  public void advancedRepeatSendsEveryIterationIntoItsSession() throws Exception {
    Transaction recorded = record(new Session(), "/advanced");
    // Recording is turned off, so the only session collecting the repeats is the one given to the
    // repeater.
    ToolsFixture.context.getProxyManager().setRecordingSession(null);
    int hits = ToolsFixture.hits;
    Session results = new Session();

    ConfigurableRepeater repeater = new ConfigurableRepeater(new ModelNode[] {recorded});
    repeater.setIterations(6);
    repeater.setConcurrency(2);
    repeater.setSession(results);
    repeater.start();

    // Six iterations of one transaction are expected to give six recorded results and six server
    // hits.
    assertEquals(6, transactions(results, "/advanced", 6).size());
    assertEquals(hits + 6, ToolsFixture.hits);
  }
}
