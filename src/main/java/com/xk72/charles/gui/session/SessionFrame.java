/*
 * Concrete session window that shows the selected model node in one of four viewer panels: a
 * single transaction, an editable transaction, a path, or a summary list for several nodes.
 * Navigation code calls viewModelNode or viewModelNodes, which fill the matching panel and make it
 * current. clearViewer and updateUI are passed on to all four panels as well as the base class.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.transaction.frames.EditTransactionFrame;
import com.xk72.charles.gui.transaction.frames.ListTransactionFrame;
import com.xk72.charles.gui.transaction.frames.PathTransactionFrame;
import com.xk72.charles.gui.transaction.frames.TransactionViewFrame;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

public class SessionFrame extends AbstractSessionFrame implements NodeSelector {
	/**
	 * Shared by all frames; each untitled session takes the next number, so the first is "Session
	 * 1" and the second "Session 2", while file-backed sessions use none.
	 */
	private static int sessionCounter = 1;
	TransactionViewFrame transactionViewPanel;
	private EditTransactionFrame editableTransactionViewPanel;
	private PathTransactionFrame pathViewPanel;
	private ListTransactionFrame summaryViewPanel;

	public SessionFrame(Session session, File file) {
		super(session, file);
	}

	public SessionFrame(Session session) {
		super(session, "Session " + sessionCounter++);
	}

	protected void init() {
		transactionViewPanel = new TransactionViewFrame(this);
		editableTransactionViewPanel = new EditTransactionFrame(this);
		pathViewPanel = new PathTransactionFrame(this);
		summaryViewPanel = new ListTransactionFrame(this);

		addPropertyChangeListener("orientation", new PanelSizeListener(this));
		// Seeding the view mode with the current orientation makes the first layout match before
		// any orientation change event fires.
		transactionViewPanel.setViewMode(getOrientation());

		super.init();
	}

	private void showTransaction(Transaction transaction) {
		transactionViewPanel.view(transaction);
		setCurrentViewPanel(transactionViewPanel);
	}

	private void showEditableTransaction(EditableTransaction editableTransaction) {
		editableTransactionViewPanel.view(editableTransaction);
		setCurrentViewPanel(editableTransactionViewPanel);
	}

	private void showPath(Path path) {
		pathViewPanel.view(path);
		setCurrentViewPanel(pathViewPanel);
	}

	private void showSummary(List transactions) {
		summaryViewPanel.view(AbstractSessionFrame.toModelNodeArray(transactions));
		setCurrentViewPanel(summaryViewPanel);
	}

	protected void viewModelNode(ModelNode node) {
		// Types are tested in this order, and any other node type leaves the current panel
		// unchanged.
		if (node instanceof Transaction) {
			showTransaction((Transaction) node);
		} else if (node instanceof EditableTransaction) {
			showEditableTransaction((EditableTransaction) node);
		} else if (node instanceof Path) {
			showPath((Path) node);
		}
	}

	protected void viewModelNodes(List nodes) {
		showSummary(nodes);
	}

	public void select(SearchHit hit) {
		// The base selection runs first, then the hit is highlighted in the transaction panel.
		super.select(hit);
		transactionViewPanel.showSearchResult(hit);
	}

	protected void clearViewer() {
		transactionViewPanel.clear();
		editableTransactionViewPanel.clear();
    pathViewPanel.clear();
		summaryViewPanel.clear();
    
    // The panels are cleared before the base class clears its own viewer state.
    super.clearViewer();    
	}

	public void updateUI() {
		super.updateUI();
		// The null checks cover calls that arrive before init has created the panels.
		if (transactionViewPanel != null)
			SwingUtilities.updateComponentTreeUI(transactionViewPanel.getComponent());
		if (editableTransactionViewPanel != null)
			SwingUtilities.updateComponentTreeUI(editableTransactionViewPanel.getComponent());
    if (pathViewPanel != null)
      SwingUtilities.updateComponentTreeUI(pathViewPanel.getComponent());
    if (summaryViewPanel != null)
      SwingUtilities.updateComponentTreeUI(summaryViewPanel.getComponent());
  }
}
