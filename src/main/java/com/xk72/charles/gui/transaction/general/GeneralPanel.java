package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * This panel is used to show node details in a tree table view.  The details themselves come from the given
 * TransactionDetailBase.
 */
public class GeneralPanel extends TransactionPanel {
	/**
	 * Tree table panel whose content comes entirely from the TransactionDetailBase it is given.
	 */
	private JScrollPane scrollPane;
	public JTreeTable treeTable;
	private TransactionDetailBase model;

	public GeneralPanel(TransactionDetailBase model) {
		this.model = model;

		treeTable = new JTreeTable(this.model.createTreeTableModel()) {
			public void doLayout() {
				// Column 0 is fitted to its names and column 1 given the rest before the normal
				// layout runs.
				TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
				TableLayoutUtils.fillRemainingWidth(this, 1);

				super.doLayout();
			}
		};

		scrollPane = createScrollPane(treeTable);
	}

	public final Component getComponent() {
		return scrollPane;
	}

	public void setNodes(ModelNode[] nodes) {
		super.setNodes(nodes);
		// The base field is set first so popups and the model agree on the same nodes.
		model.setNodes(nodes);
	}

	/**
	 * After the nodes are cleared, refresh redraws the model without them.
	 */
	public final void clearNodes() {
		super.clearNodes();
		model.refresh();
	}
}
