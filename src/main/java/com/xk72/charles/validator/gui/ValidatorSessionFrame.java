/*
 * Session window for validation results that chooses a detail viewer from the selection: a
 * ValidatorTransaction goes to the transaction viewer, a Path to the path viewer, and a list of
 * nodes to the summary viewer. The three viewers are created once in init and reused. The title
 * carries the session's invalid count and completion percentage, popups are chosen by selection
 * size and type, and the shared repeat action is pointed at repeat-and-validate.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.DelegatingAction;
import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.session.AbstractSessionFrame;
import com.xk72.charles.gui.session.popups.ValidatorMultipleNodePopupMenu;
import com.xk72.charles.gui.session.popups.ValidatorTransactionPopupMenu;
import com.xk72.charles.gui.transaction.actions.RepeatAndValidateAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.validator.ValidatorSession;
import com.xk72.charles.validator.ValidatorStatistics;
import com.xk72.charles.validator.ValidatorTransaction;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ValidatorSessionFrame extends AbstractSessionFrame {
  /**
   * Shared by all frames of this class; it numbers sessions opened without a file, and only that
   * constructor advances it.
   */
  private static int sessionCounter = 1;

  private ValidatorTransactionViewFrame transactionViewer;
  private PathViewFrame pathViewer;
  private SummaryViewFrame summaryViewer;
  /**
   * Reads the active navigator's selection at the moment the action fires and runs a new
   * RepeatAndValidateAction on it.
   */
  private Action repeatAndValidateTransactionAction = new AbstractAction("Repeat & Validate") {
    public void actionPerformed(ActionEvent e) {
      final List list = activeNavigator().getSelectedValues();
      new RepeatAndValidateAction(toModelNodeArray(list)).actionPerformed(e);
    }
  };

  public ValidatorSessionFrame(ValidatorSession session, File file) {
    super(session, file);
  }

  public ValidatorSessionFrame(ValidatorSession session) {
    // Post-increment: the first such frame is named Validation 1 and leaves the counter at 2.
    super(session, "Validation " + sessionCounter++);
  }

  /**
   * After the base selection, the hit goes to the transaction viewer, which switches to the
   * matching tab and searches there.
   */
  public void select(SearchHit searchHit) {
    super.select(searchHit);
    transactionViewer.showFindResult(searchHit);
  }

  protected void init() {
    this.transactionViewer = new ValidatorTransactionViewFrame(this);
    this.pathViewer = new PathViewFrame(this);
    this.summaryViewer = new SummaryViewFrame(this);
    super.init();
  }

  /**
   * Node types other than these two leave the current view panel unchanged.
   */
  protected void viewModelNode(ModelNode modelNode) {
    if (modelNode instanceof ValidatorTransaction) {
      this.transactionViewer.view(modelNode);
      setCurrentViewPanel(this.transactionViewer);
    } else if (modelNode instanceof Path) {
      this.pathViewer.view(modelNode);
      setCurrentViewPanel(this.pathViewer);
    }
  }

  /**
   * Every list is shown as a summary, whatever the node types in it.
   */
  protected void viewModelNodes(List nodes) {
    this.summaryViewer.view(toModelNodeArray(nodes));
    setCurrentViewPanel(this.summaryViewer);
  }

  /**
   * Statistics cover the whole session, not the selection. With 3 of 4 requests completed and 1
   * invalid, 3 * 100.0 / 4 rounds to 75, giving name (1 invalid, 75% complete); at 100 only the
   * invalid count is appended. The division is in double, so a zero total does not throw.
   */
  protected void setTitleFromName(String name) {
    final ValidatorStatistics vs = new ValidatorStatistics();
    vs.addNode(session);
    final int percentComplete = (int) Math.round(vs.getCompleted() * 100.0 / vs.getTotal());
    final String newName;
    if (percentComplete < 100) {
      newName = name + " (" + vs.getInvalid() + " invalid, " + percentComplete + "% complete)";
    } else {
      newName = name + " (" + vs.getInvalid() + " invalid)";
    }
    super.setTitleFromName(newName);
  }

  /**
   * Only a single ValidatorTransaction gets the transaction popup; any other single node, several
   * nodes or an empty list get the multiple-node popup, and the method always returns true.
   */
  protected boolean showPopup(List nodes, Navigator navigator, MouseEvent event) {
    if (nodes.size() == 1) {
      final ModelNode node = (ModelNode) nodes.get(0);
      if (node instanceof ValidatorTransaction) {
        final ValidatorTransactionPopupMenu popup = new ValidatorTransactionPopupMenu((ValidatorTransaction) node, navigator);
        popup.show(event);
        return true;

      } else {
        final ValidatorMultipleNodePopupMenu popup = new ValidatorMultipleNodePopupMenu(toModelNodeArray(nodes), navigator);
        popup.show(event);
        return true;
      }

    } else {
      final ValidatorMultipleNodePopupMenu popup = new ValidatorMultipleNodePopupMenu(toModelNodeArray(nodes), navigator);
      popup.show(event);
      return true;
    }
  }

  protected void switchSelectionActions() {
    super.switchSelectionActions();

    // When applySettings returns false the delegates are left as they were.
    if (!actionSwitchboard.applySettings(this)) {
      return;
    }

    final DelegatingAction repeatTransactionAction = actionSwitchboard.findPanel("repeatTransactionAction");
    final DelegatingAction editTransactionAction = actionSwitchboard.findPanel("editTransactionAction");
    final DelegatingAction validateTransactionAction = actionSwitchboard.findPanel("validateTransactionAction");

    // Edit and validate are set to null in both branches; only the repeat delegate depends on
    // whether a selection exists.
    final List selection = activeNavigator().getSelectedValues();
    if (selection != null) {
      repeatTransactionAction.setDelegate(repeatAndValidateTransactionAction);
      editTransactionAction.setDelegate(null);
      validateTransactionAction.setDelegate(null);
    } else {
      repeatTransactionAction.setDelegate(null);
      editTransactionAction.setDelegate(null);
      validateTransactionAction.setDelegate(null);
    }
  }
}
