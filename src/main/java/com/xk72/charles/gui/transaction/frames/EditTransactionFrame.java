/*
 * Frame for editing a request before it is sent again; it accepts only EditableTransaction nodes.
 * Viewing a node clears the combined request editor and loads that node's transaction into it.
 * Three buttons under the editor each get a listener that holds this frame, and those listeners
 * read its current view. Cancel removes the edit, Revert restores the source copy, and Execute
 * repeats the request. finish defers to the editor's canClose, and removal events from the model
 * are ignored.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.export.PcapReader;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.transaction.RequestPanel;
import com.xk72.charles.gui.transaction.TransactionCombinedPanel;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public final class EditTransactionFrame extends ModelNodeViewFrame {
	private JPanel panel;
	TransactionCombinedPanel transactionEditor;

	public EditTransactionFrame(NodeSelector nodeSelector) {
		super(nodeSelector);
		// The header editor list is read once and used twice: it is handed to the panel, and its
		// first entry becomes the viewer passed in as the third argument.
		List definitions = PcapReader.createRequestHeaderEditors();
		transactionEditor = new RequestPanel(definitions, PcapReader.createRequestBodyEditors(), (TransactionViewer)definitions.get(0));
		transactionEditor.setLoaded(true);

		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(transactionEditor.getView(), BorderLayout.CENTER);

		JPanel bottomPanel = new JPanel();
		JButton cancelButton = new JButton("Cancel");
		JButton revertButton = new JButton("Revert");
		JButton executeButton = new JButton("Execute");
		bottomPanel.add(cancelButton);
		bottomPanel.add(revertButton);
		bottomPanel.add(executeButton);
		panel.add(bottomPanel, BorderLayout.SOUTH);
		cancelButton.addActionListener(new CancelActionListener(this));
		revertButton.addActionListener(new RevertActionListener(this));
		executeButton.addActionListener(new ExecuteActionListener(this));
		// Lets Execute become the root pane's default button, so Enter can trigger it once it is
		// made the default.
		executeButton.setDefaultCapable(true);
	}

	public final boolean accept(Object object) {
		return object instanceof com.xk72.charles.model.EditableTransaction;
	}

	public final void clear() {
		super.clear();
		transactionEditor.clear();
	}

	protected final void addViewMenuItems(SwitchingMenu menu) {
	}

	protected final void doView(Object object) {
		EditableTransaction editable = (EditableTransaction)object;
		transactionEditor.clear();
		// The editor is cleared first so nothing from the previously viewed transaction remains
		// before the new one is shown.
		transactionEditor.showTransaction(editable.getTransaction(), 1);
	}

	public final Component getComponent() {
		return panel;
	}

	public final boolean finish() {
		// If the base frame refuses to finish, the editor is not asked whether it can close.
		if(!super.finish()) return false;
		return transactionEditor.canClose();
	}

	public final void onNodeRemoved(ModelEvent event) {
		// do nothing
	}
}
