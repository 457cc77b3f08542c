/*
 * Base for detail panels that show model nodes in a scroll pane. It stores the current nodes in a
 * public field that PopupMouseListener reads to build its menu. createScrollPane styles a
 * JTreeTable, hides the tree root, expands the tree one level and wraps the table in a scroll pane
 * that carries this panel as a client property and has the popup listener attached. showNodes and
 * clear call setNodes and clearNodes, so overrides of those two methods in subclasses take effect.
 * By default, canClose and isSelectable return true.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.CellValuePopupListener;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.TreeLinker;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.ModelNodeView;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;

import javax.swing.JScrollPane;

abstract public class TransactionPanel implements ModelNodeView {
	/**
	 * Null when nothing is shown; set by setNodes and reset by clearNodes.
	 */
	public ModelNode[] nodes;

	protected final JScrollPane createScrollPane(final JTreeTable treeTable) {
		TableLayoutUtils.styleTable(treeTable, true);
		// The tree is expanded one level below the root.
		TreeLinker.expandToDepth(treeTable.getTree(), true, 1);

		// The root is hidden but root handles are shown, so the top-level rows appear with expand
		// toggles.
		treeTable.getTree().setRootVisible(false);
		treeTable.getTree().setShowsRootHandles(true);
		treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());

		treeTable.setColumnSelectionAllowed(true);
		treeTable.setRowSelectionAllowed(true);
		// Cell-value popup listener on the table itself, created with argument 1.
		treeTable.addMouseListener(new CellValuePopupListener(1));

		JScrollPane scrollPane = new JScrollPane(treeTable);
		scrollPane.putClientProperty("myClientProperty", this);
		// The node popup listener goes on the scroll pane, not on the table, so it gets presses on
		// the pane outside the table rows.
		scrollPane.addMouseListener(new PopupMouseListener(this));
		return scrollPane;
	}

	private JScrollPane createScrollPane(final JTreeTable treeTable, boolean flag) {
		TableLayoutUtils.styleTable(treeTable, true);
		TreeLinker.expandToDepth(treeTable.getTree(), true, 1);

		treeTable.getTree().setRootVisible(false);
		treeTable.getTree().setShowsRootHandles(true);
		treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());

		treeTable.setColumnSelectionAllowed(true);
		treeTable.setRowSelectionAllowed(true);
		treeTable.addMouseListener(new CellValuePopupListener(1));

		JScrollPane scrollPane = new JScrollPane(treeTable);
		scrollPane.putClientProperty("myClientProperty", this);
		scrollPane.addMouseListener(new PopupMouseListener(this));
		return scrollPane;
	}

	public void setNodes(ModelNode[] nodes) {
		this.nodes = nodes;
	}

	public void clearNodes() {
		this.nodes = null;
	}

	public String getTitle() {
		return "Overview";
	}

	public abstract Component getComponent();

	public Component getView() {
		return getComponent();
	}

	public void showNodes(ModelNode[] nodes) {
		// Calls the overridable setNodes, so a subclass's version runs here too.
		setNodes(nodes);
	}

	public void clear() {
		clearNodes();
	}

	/**
	 * Lets a panel be closed by default; subclasses can override to refuse.
	 */
	public boolean canClose() {
		return true;
	}

	public final boolean isSelectable() {
		return true;
	}
}
