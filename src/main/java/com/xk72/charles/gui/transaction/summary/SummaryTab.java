/*
 * Builds the Summary view: a SummaryTableModel wrapped in a TableSorter, shown by a SummaryJTable
 * inside a scroll pane. view and showNodes pass the selected nodes to the model, and clear empties
 * it. getComponent and getView return the same scroll pane. A double click on a row goes to the
 * NodeSelector given to the constructor. Two static helpers resolve a host string to an
 * InetAddress while keeping a given name.
 */
package com.xk72.charles.gui.transaction.summary;

import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.TableSorter;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.transaction.ModelNodeView;
import com.xk72.charles.gui.transaction.lib.TransactionFileNameTableCellRenderer;
import com.xk72.charles.gui.transaction.lib.TransactionTableMouseListener;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class SummaryTab implements ModelNodeView {

	private SummaryTableModel tableModel;
	private JComponent component;

	public SummaryTab(NodeSelector selector) {
		tableModel = new SummaryTableModel();
		TableSorter sorter = new TableSorter(tableModel);
		// The table's model is the sorter, not tableModel, so header clicks reorder rows and the
		// mouse listener reads rows through the sorter.
		JTable table = new SummaryJTable(sorter, "SummaryPanel.TABLE_COLUMN_STATES");
		// Column 1 is the Resource column, whose values are Transactions.
		table.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
		TableLayoutUtils.styleTable(table);
        
        // minimum row height of 20
        table.setRowHeight(Math.max(table.getRowHeight(), 20));
        
		sorter.addMouseListenerToHeaderInTable(table);
		table.addMouseListener(new TransactionTableMouseListener(table, selector));
		component = new JScrollPane(table);

		// Lets code holding only the component reach this tab through the client property.
		component.putClientProperty("myClientProperty", this);
	}

	public final void clear() {
		tableModel.clear();
	}

	public final Component getComponent() {
		return component;
	}

	public final void view(ModelNode[] nodes) {
		tableModel.view(nodes);
	}

	public final Component getView() {
		return component;
	}

	public final void showNodes(ModelNode[] nodes) {
		view(nodes);
	}

	public final boolean canClose() {
		return true;
	}

	public final String getTitle() {
		return "Summary";
	}


	public final boolean isAvailable() {
		return true;
	}

	/**
	 * Leaves tableModel and component null, so only instances built with a selector can show,
	 * clear or return a component.
	 */
	public SummaryTab() {
	}

	/**
	 * Resolves with getByName, then rebuilds the address with getByAddress so it carries
	 * hostLookup as its host name. If getByAddress raises NoSuchMethodError, the plain getByName
	 * result is returned.
	 */
	public static InetAddress resolveHost(String hostLookup) throws UnknownHostException {
		InetAddress inetAddress = InetAddress.getByName(hostLookup);
		try {		// attempt to keep hostname
			inetAddress = InetAddress.getByAddress(hostLookup, inetAddress.getAddress());
		} catch (NoSuchMethodError ignore) {
			// ignore this one
		}
		return inetAddress;
	}

	/**
	 * Takes input of the form name/target: the part before the first '/' becomes the host name and
	 * only the part after it is resolved. Without a '/', the whole string serves as both.
	 */
	public static InetAddress resolveHostWithPort(String hostLookup) throws UnknownHostException {
		int portId = hostLookup.indexOf('/');
		String hostName = (portId != -1) ? hostLookup.substring(0, portId) : hostLookup;

		hostLookup = (portId != -1) ? hostLookup.substring(portId + 1) : hostLookup;
		InetAddress inetAddress = InetAddress.getByName(hostLookup);

		try {		// attempt to keep hostname
			inetAddress = InetAddress.getByAddress(hostName, inetAddress.getAddress());
		} catch (NoSuchMethodError ignore) {
			// ignore this one
		}

		return inetAddress;
	}
}
