/*
 * Exercises the transaction viewers against two real transactions, /alpha then /beta, recorded
 * once through the shared fixture's proxy. Each test builds a fresh viewer, shows a transaction or
 * a pair on the event thread, and selects a tab by its title. It then searches the component tree
 * for the text, tables, lists or buttons it checks. Views fill in through queued events, so most
 * checks either flush the event queue or poll with a timeout. The edit test goes back through the
 * proxy and checks, from the fixture's header list, what the server actually received.
 */
package com.xk72.charles.gui.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.TableSorter;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.session.RecordingFixture;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.gui.transaction.diff.DiffEntry;
import com.xk72.charles.gui.transaction.diff.TransactionDiffViewFrame;
import com.xk72.charles.gui.transaction.frames.AbstractTabbedModelViewFrame;
import com.xk72.charles.gui.transaction.frames.EditTransactionFrame;
import com.xk72.charles.gui.transaction.frames.TransactionViewFrame;
import com.xk72.charles.gui.transaction.summary.SummaryTab;
import com.xk72.charles.gui.transaction.summary.SummaryTableModel;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The transaction views over transactions recorded through the proxy.
 */
public class TransactionViewsTest {
  /**
   * Recorded in this order into one session, so the diff tests compare /alpha on the left with
   * /beta on the right.
   */
  private static Transaction alpha;
  private static Transaction beta;

  @BeforeClass
  public static void record() throws Exception {
    RecordingFixture.start();
    Session session = new Session();
    alpha = RecordingFixture.record(session, "/alpha");
    beta = RecordingFixture.record(session, "/beta");
  }

  /**
   * Unlike the frame test's helper, this one also checks the starting component itself before its
   * children.
   */
  private static void collect(Component c, Class type, List found) {
    if (type.isInstance(c)) {
      found.add(c);
    }
    if (c instanceof Container) {
      Component[] children = ((Container) c).getComponents();
      for (int i = 0; i < children.length; i++) {
        collect(children[i], type, found);
      }
    }
  }

  /**
   * Polls for up to 5 seconds, flushing events each pass, and returns the first text component
   * whose text contains the string.
   */
  private static JTextComponent waitForText(Component root, String text) throws Exception {
    long until = System.currentTimeMillis() + 5000;
    while (System.currentTimeMillis() < until) {
      RecordingFixture.flushEvents();
      List found = new ArrayList();
      collect(root, JTextComponent.class, found);
      for (int i = 0; i < found.size(); i++) {
        if (((JTextComponent) found.get(i)).getText().indexOf(text) != -1) {
          return (JTextComponent) found.get(i);
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no text component shows " + text);
  }

  private static void selectTab(final AbstractTabbedModelViewFrame frame, final String title) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame.tabbedPane.setSelectedIndex(frame.tabbedPane.indexOfTab(title));
      }
    });
  }

  @Test
  public void transactionShowsItsTabsWithTheResponseBody() throws Exception {
    final TransactionViewFrame view = new TransactionViewFrame(new SessionFrame(new Session()));
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        view.view(alpha);
      }
    });
    List titles = new ArrayList();
    for (int i = 0; i < view.tabbedPane.getTabCount(); i++) {
      titles.add(view.tabbedPane.getTitleAt(i));
    }
    // The tab titles must appear in exactly this order.
    assertEquals(Arrays.asList(new String[] {"Overview", "Request", "Response", "Summary", "Chart", "Notes"}), titles);

    selectTab(view, "Response");
    // The Response tab fills in after events run, so the body text is waited for rather than read
    // at once.
    waitForText(view.tabbedPane.getSelectedComponent(), "body of /alpha");
  }

  @Test
  public void overviewAndHeaderNamesGetTheirWidthAndValuesTheRest() throws Exception {
    final TransactionViewFrame view = new TransactionViewFrame(new SessionFrame(new Session()));
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        view.view(alpha);
      }
    });
    selectTab(view, "Request");
    final List tables = new ArrayList();
    long until = System.currentTimeMillis() + 5000;
    // Polls until both tables exist: the tree table on the Overview tab and the header table on
    // the Request tab. Each pass sizes them to 600 pixels wide and lays them out.
    while (tables.size() < 2 && System.currentTimeMillis() < until) {
      Thread.sleep(50);
      RecordingFixture.flushEvents();
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          tables.clear();
          collect(view.tabbedPane.getComponentAt(view.tabbedPane.indexOfTab("Overview")), JTreeTable.class, tables);
          collect(view.tabbedPane.getComponentAt(view.tabbedPane.indexOfTab("Request")), JTable.class, tables);
          for (int i = 0; i < tables.size(); i++) {
            ((JTable) tables.get(i)).setSize(600, 400);
            ((JTable) tables.get(i)).doLayout();
          }
        }
      });
    }
    assertEquals(2, tables.size());
    for (int i = 0; i < tables.size(); i++) {
      JTable table = (JTable) tables.get(i);
      int names = table.getColumnModel().getColumn(0).getWidth();
      assertTrue(names >= TableLayoutUtils.getColumnContentWidth(table, 0));
      // The name column is at least as wide as its content, and with the value column it fills all
      // 600 pixels, so the values get whatever width is left.
      assertEquals(600, names + table.getColumnModel().getColumn(1).getWidth());
    }

    final TransactionDiffViewFrame diff = new TransactionDiffViewFrame(null);
    final List diffTables = new ArrayList();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        diff.view(new ModelNode[] {alpha, beta});
        collect(diff.tabbedPane.getComponentAt(diff.tabbedPane.indexOfTab("Overview")), JTreeTable.class, diffTables);
        for (int i = 0; i < diffTables.size(); i++) {
          JTable table = (JTable) diffTables.get(i);
          // The table is made just 5 pixels wider than both columns' contents added together; the
          // first column must still get its full content width.
          table.setSize(TableLayoutUtils.getColumnContentWidth(table, 0) + 5 + TableLayoutUtils.getColumnContentWidth(table, 1), 400);
          table.doLayout();
        }
      }
    });
    assertEquals(2, diffTables.size());
    for (int i = 0; i < diffTables.size(); i++) {
      JTable table = (JTable) diffTables.get(i);
      assertTrue(table.getColumnModel().getColumn(0).getWidth() >= TableLayoutUtils.getColumnContentWidth(table, 0));
    }
  }

  @Test
  public void summaryTotalsTwoTransactions() throws Exception {
    // showNodes with alpha and beta should give two transaction rows plus three more; only the
    // three remain once the view is cleared.
    final SummaryTab summary = new SummaryTab(null);
    summary.showNodes(new ModelNode[] {alpha, beta});
    JTable table = (JTable) ((JScrollPane) summary.getView()).getViewport().getView();
    assertEquals(2 + 3, table.getRowCount());
    assertEquals("Total", table.getModel().getValueAt(2, 1));
    // Row 2 is the first row after the two transactions and holds the totals; 27 bytes equals the
    // two response bodies, 14 bytes for "body of /alpha" plus 13 for "body of /beta".
    assertEquals("27 bytes", table.getModel().getValueAt(2, 6));

    // a change that reaches the model after it was cleared leaves it empty, with its footer
    summary.clear();
    ((SummaryTableModel) ((TableSorter) table.getModel()).getModel()).modelChanged(new ModelEvent(alpha));
    // Column 6 of the Total row is where the byte total appears. After clear, a late change event
    // for alpha must not bring its row back, so only the three extra rows stay.
    assertEquals(3, table.getRowCount());
  }

  @Test
  public void diffMarksTheChangedHeaderLine() throws Exception {
    final TransactionDiffViewFrame diff = new TransactionDiffViewFrame(null);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        diff.view(new ModelNode[] {alpha, beta});
      }
    });
    selectTab(diff, "Response");
    RecordingFixture.flushEvents();

    // Scans every list on the Response diff tab and keeps the last entry whose left side starts
    // with the x-path header.
    List lists = new ArrayList();
    collect(diff.tabbedPane.getSelectedComponent(), JList.class, lists);
    DiffEntry changed = null;
    for (int i = 0; i < lists.size(); i++) {
      ListModel model = ((JList) lists.get(i)).getModel();
      for (int j = 0; j < model.getSize(); j++) {
        DiffEntry entry = (DiffEntry) model.getElementAt(j);
        if (String.valueOf(entry.getLeftValue()).toLowerCase().startsWith("x-path")) {
          changed = entry;
        }
      }
    }
    assertNotNull(changed);
    // The entry type must be 3, and its right side must show beta's X-Path value.
    assertEquals(3, changed.getType());
    assertEquals("x-path: /beta", String.valueOf(changed.getRightValue()).trim().toLowerCase());
  }

  @Test
  public void headerChangedInTheEditViewIsSentByExecute() throws Exception {
    final SessionFrame frame = new SessionFrame(new Session());
    final EditTransactionFrame edit = new EditTransactionFrame(frame);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // The edit view works on an EditableTransaction made from alpha; the Headers tab is
        // selected in any tabbed pane that has one.
        edit.view(new EditableTransaction(alpha));
        List tabs = new ArrayList();
        collect(edit.getComponent(), JTabbedPane.class, tabs);
        for (int i = 0; i < tabs.size(); i++) {
          JTabbedPane pane = (JTabbedPane) tabs.get(i);
          if (pane.indexOfTab("Headers") != -1) {
            pane.setSelectedIndex(pane.indexOfTab("Headers"));
          }
        }
      }
    });
    // The recorded request carries the fixture's X-Test: sent header, so its appearance shows the
    // headers editor has filled in.
    final JTextComponent headers = waitForText(edit.getComponent(), "X-Test: sent");
    // Cleared before Execute, so only the resent request can add to the list.
    RecordingFixture.receivedHeaders.clear();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        headers.setText(headers.getText().replaceAll("X-Test: sent", "X-Test: edited"));
        List buttons = new ArrayList();
        collect(edit.getComponent(), AbstractButton.class, buttons);
        for (int i = 0; i < buttons.size(); i++) {
          if ("Execute".equals(((AbstractButton) buttons.get(i)).getText())) {
            ((AbstractButton) buttons.get(i)).doClick();
          }
        }
      }
    });
    // Waits up to 10 seconds for the server to receive any request, then checks that the edited
    // header value reached it.
    long until = System.currentTimeMillis() + 10000;
    while (RecordingFixture.receivedHeaders.isEmpty() && System.currentTimeMillis() < until) {
      Thread.sleep(50);
    }
    assertTrue(RecordingFixture.receivedHeaders.contains("edited"));
  }
}
