/*
 * Builds session windows over transactions that RecordingFixture records through a running proxy
 * and checks the structure tree, the sequence table with its filter and row limit, clearing,
 * view-panel switching, find, and the copy and save actions. Each test records into its own new
 * Session, while the fixture and the user-interface configuration are shared, so tests that change
 * a preference restore it in a finally block. Swing work runs on the event thread through
 * invokeAndWait. Actions that open modal dialogs are started with invokeLater, and the test thread
 * then polls for the dialog with showingDialog and drives it through findButton and find.
 */
package com.xk72.charles.gui.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.find.HitSearcher;
import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.find.SearchOptions;
import com.xk72.charles.gui.lib.ActionRegistry;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.navigator.TreeSource;
import com.xk72.charles.gui.session.actions.ExportSessionAction;
import com.xk72.charles.gui.transaction.actions.CopyURLAction;
import com.xk72.charles.gui.transaction.actions.SaveBodyAction;
import com.xk72.charles.gui.transaction.frames.BaseViewFrame;
import com.xk72.charles.gui.transaction.frames.TransactionViewFrame;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.tools.breakpoints.BreakpointsFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The session window over a session recorded through the proxy.
 */
public class SessionFrameTest {
  /**
   * A fresh temporary folder is created for each test and deleted after it, so saved and exported
   * files never carry over between tests.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The recording proxy is started once for the whole class, before any test records a
   * transaction.
   */
  @BeforeClass
  public static void startProxy() throws Exception {
    RecordingFixture.start();
  }

  private static SessionFrame newFrame() throws Exception {
    // The one-element array lets the anonymous Runnable hand back the frame it builds on the event
    // thread; invokeAndWait returns only after run has finished, so the slot is filled when it is
    // read.
    final SessionFrame[] frame = new SessionFrame[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame[0] = new SessionFrame(new Session());
        // as the main window does for the selected session window
        new ActionRegistry().switchTo(frame[0]);
      }
    });
    // If the constructor threw inside run, invokeAndWait has already thrown, so a returned frame
    // is never null.
    return frame[0];
  }

  private static int rows(SessionFrame frame) {
    // Counts rows of the table model rather than the view, so the filter and maximum tests pass
    // only when the model itself drops rows.
    return ((JTable) frame.sequenceNav.getComponent()).getModel().getRowCount();
  }

  private static Object row(SessionFrame frame, int row) {
    // Column -1 is passed to the model, and the tests compare the answer with recorded Transaction
    // objects by identity, so the model returns the row's transaction for it.
    return ((JTable) frame.sequenceNav.getComponent()).getModel().getValueAt(row, -1);
  }

  /**
   * Recording reaches the table asynchronously, so this polls every 50 ms for up to 5 seconds and
   * flushes pending events each time; after the deadline the assertEquals reports the count that
   * was actually reached.
   */
  private static void waitForRows(SessionFrame frame, int count) throws Exception {
    long until = System.currentTimeMillis() + 5000;
    while (rows(frame) != count && System.currentTimeMillis() < until) {
      Thread.sleep(50);
      RecordingFixture.flushEvents();
    }
    assertEquals(count, rows(frame));
  }

  @Test
  public void recordedRequestAppearsInStructureTreeAndSequenceTable() throws Exception {
    SessionFrame frame = newFrame();
    Transaction t = RecordingFixture.record(frame.getSession(), "/structure");

    // Tab 0 holds the structure navigator, whose component the next lines cast to JTree.
    frame.navTabs.setSelectedIndex(0);
    assertEquals(1, ((JTree) frame.activeNavigator().getComponent()).getRowCount());
    TreePath path = ((TreeSource) frame.activeNavigator().getSource()).pathOf(t);
    assertNotNull(path);
    // Path component 0 is the root; component 1 carrying a Host user object shows that the
    // transaction is placed beneath its host node.
    assertTrue(((javax.swing.tree.DefaultMutableTreeNode) path.getPathComponent(1)).getUserObject() instanceof Host);

    waitForRows(frame, 1);
    assertSame(t, row(frame, 0));
  }

  @Test
  public void sequenceFilterHidesRowsThatDoNotMatch() throws Exception {
    SessionFrame frame = newFrame();
    RecordingFixture.record(frame.getSession(), "/keep");
    RecordingFixture.record(frame.getSession(), "/drop");
    waitForRows(frame, 2);

    // Only the "/keep" path contains the keyword, so the model drops to one row; clearing the text
    // on the later line brings both rows back.
    frame.sequenceKeywordFilter.setText("keep");
    waitForRows(frame, 1);
    assertEquals("/keep", ((Transaction) row(frame, 0)).getPath());

    frame.sequenceKeywordFilter.setText("");
    waitForRows(frame, 2);
  }

  @Test
  public void sequenceKeepsOnlyTheLatestRowsUpToTheMaximum() throws Exception {
    SessionFrame frame = newFrame();
    RecordingFixture.record(frame.getSession(), "/first");
    RecordingFixture.record(frame.getSession(), "/second");
    waitForRows(frame, 2);

    // Lowering the maximum to 1 trims the older "/first" row and keeps the latest, "/second".
    RecordingFixture.context.getConfiguration().getUserInterfaceConfiguration().setIntProperty("sequence.maxTransactions", 1);
    try {
      waitForRows(frame, 1);
      assertEquals("/second", ((Transaction) row(frame, 0)).getPath());
    } finally {
      // Reset in finally so later tests that share this configuration are not left with a one-row
      // limit.
      RecordingFixture.context.getConfiguration().getUserInterfaceConfiguration().setIntProperty("sequence.maxTransactions", 0);
    }
  }

  @Test
  public void copyUrlPutsTheUrlOnTheClipboard() throws Exception {
    // The session is never shown in a window; the action works from the transaction alone.
    Transaction t = RecordingFixture.record(new Session(), "/copy");
    new CopyURLAction(t).actionPerformed(null);
    // Reads the real system clipboard and expects the full URL the fixture built for the path.
    assertEquals(RecordingFixture.url("/copy"), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
  }

  @Test
  public void saveResponseWritesTheBody() throws Exception {
    Transaction t = RecordingFixture.record(new Session(), "/save");
    File file = new File(folder.getRoot(), "save.txt");
    new SaveBodyAction.Response(t).save(file);
    // The fixture serves "body of " followed by the path, so the saved file must hold exactly that
    // text in UTF-8.
    assertEquals("body of /save", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
  }

  @Test
  public void clearEmptiesTheSessionAndItsViews() throws Exception {
    final SessionFrame frame = newFrame();
    RecordingFixture.record(frame.getSession(), "/clear");
    waitForRows(frame, 1);

    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame.clear();
      }
    });
    // After clear the sequence table must reach zero rows, the session must be empty and the
    // structure tree's root must have no children left.
    waitForRows(frame, 0);
    assertTrue(frame.getSession().isEmpty());
    frame.navTabs.setSelectedIndex(0);
    assertEquals(0, ((JTree) frame.activeNavigator().getComponent()).getModel().getChildCount(
        ((JTree) frame.activeNavigator().getComponent()).getModel().getRoot()));
  }

  /** A view panel standing for an editor whose edits can or cannot be saved. */
  private static final class EditingPanel extends BaseViewFrame {
    /**
     * The same JPanel is returned every time, so getParent on it tells whether a window ever
     * installed this panel.
     */
    private final JPanel panel = new JPanel();
    private final boolean saves;

    EditingPanel(boolean saves) {
      super(null);
      this.saves = saves;
    }

    public Component getComponent() {
      return panel;
    }

    /**
     * Accepts any object, so nothing but finish decides whether it may be replaced.
     */
    public boolean accept(Object object) {
      return true;
    }

    protected void doView(Object object) {
    }

    protected void addViewMenuItems(SwitchingMenu menu) {
    }

    public boolean finish() {
      return saves;
    }
  }

  /**
   * A panel whose edits cannot be saved stays current and shown in the session and breakpoints
   * windows, and one that saves gives way.
   */
  @Test
  public void aViewThatCannotFinishStaysCurrentAndShown() throws Exception {
    // Trace: unsaved is installed first; next is refused because unsaved.finish returns false, so
    // its panel gets no parent. In the breakpoints window, saved gives way to next, next gives way
    // to unsaved, and saved is then refused.
    final SessionFrame frame = newFrame();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        BreakpointsFrame breakpoints = new BreakpointsFrame();
        EditingPanel unsaved = new EditingPanel(false), saved = new EditingPanel(true), next = new EditingPanel(true);
        frame.setCurrentViewPanel(unsaved);
        frame.setCurrentViewPanel(next);
        assertSame(unsaved, frame.getCurrentViewPanel());
        assertNull(next.getComponent().getParent());
        breakpoints.setCurrentViewPanel(saved);
        breakpoints.setCurrentViewPanel(next);
        assertSame(next, breakpoints.getCurrentViewPanel());
        breakpoints.setCurrentViewPanel(unsaved);
        breakpoints.setCurrentViewPanel(saved);
        assertSame(unsaved, breakpoints.getCurrentViewPanel());
        assertNull(saved.getComponent().getParent());
      }
    });
  }

  @Test
  public void clearSessionAsksFirstWhenThePreferenceIsTicked() throws Exception {
    final ActionRegistry registry = new ActionRegistry();
    // Built off the event thread, unlike newFrame, and registered with its own registry so the
    // test can reach clearAction.
    final SessionFrame frame = new SessionFrame(new Session());
    registry.switchTo(frame);
    RecordingFixture.record(frame.getSession(), "/kept");
    UserInterfaceConfiguration ui = RecordingFixture.context.getConfiguration().getUserInterfaceConfiguration();
    // The current preference is kept so the finally block can restore it for other tests.
    boolean prompt = ui.isPromptToClearSession();
    try {
      ui.setPromptToClearSession(true);
      // invokeLater is used because the confirmation dialog is modal, so the action does not
      // return until the dialog is answered; the test thread must stay free to find and press
      // Cancel.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          registry.clearAction.actionPerformed(null);
        }
      });
      final AbstractButton cancel = findButton(showingDialog("Clear Session"), "Cancel");
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          cancel.doClick();
        }
      });
      // Pending events are flushed so that a clear wrongly run after Cancel would already show in
      // the session.
      RecordingFixture.flushEvents();
      assertFalse(frame.getSession().isEmpty());

      ui.setPromptToClearSession(false);
      // With the prompt off no dialog opens, so invokeAndWait can run the action and return with
      // the session already cleared.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          registry.clearAction.actionPerformed(null);
        }
      });
      assertTrue(frame.getSession().isEmpty());
    } finally {
      ui.setPromptToClearSession(prompt);
    }
  }

  /**
   * Depth-first search that returns the first button whose text equals the given text exactly, or
   * null when none is found.
   */
  private static AbstractButton findButton(Container c, String text) {
    Component[] children = c.getComponents();
    for (int i = 0; i < children.length; i++) {
      if (children[i] instanceof AbstractButton && text.equals(((AbstractButton) children[i]).getText())) {
        return (AbstractButton) children[i];
      }
      if (children[i] instanceof Container) {
        AbstractButton found = findButton((Container) children[i], text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Same depth-first search, keyed on component type; Swing components are Containers, so it
   * descends into every nested panel.
   */
  private static Component find(Container c, Class type) {
    Component[] children = c.getComponents();
    for (int i = 0; i < children.length; i++) {
      if (type.isInstance(children[i])) {
        return children[i];
      }
      if (children[i] instanceof Container) {
        Component found = find((Container) children[i], type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Waits for a showing dialog with the title, or holding a file chooser when the title is null.
   */
  private static JDialog showingDialog(final String title) throws Exception {
    final JDialog[] dialog = new JDialog[1];
    long until = System.currentTimeMillis() + 5000;
    // Each pass inspects all windows on the event thread; when several dialogs match, the last one
    // in the window list wins.
    while (dialog[0] == null && System.currentTimeMillis() < until) {
      Thread.sleep(50);
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          Window[] windows = Window.getWindows();
          for (int i = 0; i < windows.length; i++) {
            if (windows[i] instanceof JDialog && windows[i].isShowing()
                && (title != null ? title.equals(((JDialog) windows[i]).getTitle()) : find((JDialog) windows[i], JFileChooser.class) != null)) {
              dialog[0] = (JDialog) windows[i];
            }
          }
        }
      });
    }
    // The title is the assertion message, so a chooser wait that times out fails with a null
    // message.
    assertNotNull(title, dialog[0]);
    return dialog[0];
  }

  /**
   * Starts a save, chooses the existing file, closes the question whether to replace it, and
   * cancels the chooser that comes back; the file keeps its content.
   */
  private void closingTheReplaceQuestionKeepsTheFile(Runnable save, final File file, final String filter) throws Exception {
    // The file is written first so that an overwrite by the save would show in the final
    // assertion.
    Files.write(file.toPath(), "kept".getBytes("UTF-8"));
    // Started with invokeLater because the save opens a modal file chooser that blocks until it is
    // closed.
    SwingUtilities.invokeLater(save);
    final JFileChooser chooser = (JFileChooser) find(showingDialog(null), JFileChooser.class);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        FileFilter[] filters = chooser.getChoosableFileFilters();
        for (int i = 0; i < filters.length; i++) {
          // Selects a filter whose description starts with the given text, the last such if
          // several do; a null filter leaves the chooser's default.
          if (filter != null && filters[i].getDescription().startsWith(filter)) {
            chooser.setFileFilter(filters[i]);
          }
        }
        chooser.setSelectedFile(file);
        // Approving a file that already exists makes the save ask whether to replace it.
        chooser.approveSelection();
      }
    });
    final JDialog replace = showingDialog("Replace Existing File");
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // Closes the question through its window instead of pressing a button, which is the case
        // under test.
        replace.dispatchEvent(new WindowEvent(replace, WindowEvent.WINDOW_CLOSING));
      }
    });
    // Waits until a dialog with a chooser is showing again after the question closes.
    showingDialog(null);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // Cancels the same chooser object found earlier, so the flow must have reopened that
        // chooser.
        chooser.cancelSelection();
      }
    });
    assertEquals("kept", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
  }

  @Test
  public void closingTheReplaceQuestionOfAnExportOrSaveKeepsTheFile() throws Exception {
    final SessionFrame frame = newFrame();
    RecordingFixture.record(frame.getSession(), "/export");
    closingTheReplaceQuestionKeepsTheFile(new Runnable() {
      public void run() {
        new ExportSessionAction(frame.getSession()).actionPerformed(null);
      }
    }, new File(folder.getRoot(), "existing.csv"), "Comma Separated File");
    closingTheReplaceQuestionKeepsTheFile(new Runnable() {
      public void run() {
        frame.getSaveAsAction().actionPerformed(null);
      }
    }, new File(folder.getRoot(), "existing.chls"), null);
  }

  /**
   * The timeout fails the test instead of hanging if an empty search keeps producing hits.
   */
  @Test(timeout = 20000)
  public void emptyFindGivesAHitPerCharacterAndOneAtTheEnd() throws Exception {
    Session session = new Session();
    RecordingFixture.record(session, "/empty");
    SearchOptions options = new SearchOptions();
    options.setText("");
    options.setWhere(8);
    options.setScope(1);
    // "body of /empty" has 14 characters, so the expected count is 15: one hit before each
    // character and one at the end of the text.
    assertEquals("body of /empty".length() + 1, new HitSearcher(options, session).search().size());
  }

  @Test
  public void findJumpsToTheHitInTheResponseBody() throws Exception {
    final SessionFrame frame = newFrame();
    // The other transaction makes sure the hit picks the right one; "of /needle" occurs only in
    // the /needle response body.
    RecordingFixture.record(frame.getSession(), "/other");
    final Transaction t = RecordingFixture.record(frame.getSession(), "/needle");

    SearchOptions options = new SearchOptions();
    options.setText("of /needle");
    options.setWhere(8);
    options.setScope(1);
    List hits = new HitSearcher(options, frame.getSession()).search();
    assertEquals(1, hits.size());
    final SearchHit hit = (SearchHit) hits.get(0);
    assertSame(t, hit.getNode());

    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame.select(hit);
      }
    });
    // Events are flushed so the selection and the view change made by select have both finished
    // before checking.
    RecordingFixture.flushEvents();
    assertSame(t, frame.getSelectedModelNode());
    TransactionViewFrame view = (TransactionViewFrame) frame.getCurrentViewPanel();
    // The view must open on the Response tab, where the matched text is.
    assertEquals("Response", view.tabbedPane.getTitleAt(view.tabbedPane.getSelectedIndex()));
  }
}
