/*
 * Table model listing reverse proxies in three columns: local port, remote host and remote port.
 * The constructor copies each configured proxy into the rows. newRow gives a blank proxy when a
 * row is added.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rows are clones of the configured reverse proxies, so edits reach the configuration only on save.
 */
class ReverseProxiesTool$MySettingsPanel$ReverseProxyTableModel extends AbstractRowsTableModel {

	public ReverseProxiesTool$MySettingsPanel$ReverseProxyTableModel(ReverseProxiesTool$MySettingsPanel settingsPanel, List reverseProxies) {
		super(new ArrayList(reverseProxies.size()));
		for (Iterator it = reverseProxies.iterator(); it.hasNext();) {
			// Each element must be a ReverseProxy, or the cast throws ClassCastException.
			rows.add(((ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy) it.next()).clone());
		}
	}

	public int getColumnCount() {
		return 3;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy reverseProxy = (ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy) rows.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return reverseProxy.getSourcePort();
		case 1:
			return reverseProxy.getDestHost();
		case 2:
			return reverseProxy.getDestPort();
		}
		// Any index outside 0 to 2 returns null.
		return null;
	}

	public Class getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
		case 2:
			// Both port columns are Integer and the host column is a String, matching what
			// getValueAt returns.
			return Integer.class;
		case 1:
			return String.class;
		}
		return null;
	}

	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return "Local Port";
		case 1:
			return "Remote Host";
		case 2:
			return "Remote Port";
		}
		return null;
	}

	public Object newRow() {
		return new ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy();
	}
}
