/*
 * Table model over copies of the port-forwarding rules, so edits stay off the configured rules
 * until the rows are saved back. Each rule is read column by column, with null ports returned as
 * null. newRow supplies a blank rule, with every port null and enabled true, when a row is added.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rows are clones of the configured rules. Columns: protocol, local port, end port, remote host,
 * remote port.
 */
class PortForwardingTool$MySettingsPanel$PortForwardingTableModel extends AbstractRowsTableModel {

  public PortForwardingTool$MySettingsPanel$PortForwardingTableModel(List portForwardings) {
    // Starts empty with room for every rule and is filled through rows below.
    super(new ArrayList(portForwardings.size()));
    for (Iterator it = portForwardings.iterator(); it.hasNext();) {
      // Each element must be a PortForwarding, or the cast throws ClassCastException.
      rows.add(((PortForwardingTool$PortForwardingConfiguration$PortForwarding) it.next()).clone());
    }
  }

  public int getColumnCount() {
    return 5;
  }

  public Object getValueAt(int row, int column) {
    PortForwardingTool$PortForwardingConfiguration$PortForwarding forwarding = (PortForwardingTool$PortForwardingConfiguration$PortForwarding) rows.get(row);
    switch (column) {
      case 0:
        // A null type shows as TCP, matching the form and toString.
        return forwarding.getType() != null ? forwarding.getType() : "TCP";
      case 1:
        return forwarding.getSourcePort();
      case 2:
        // Null when the rule forwards a single port.
        return forwarding.getEndPort();
      case 3:
        return forwarding.getDestHost();
      case 4:
        return forwarding.getDestPort();
    }
    // Any index outside 0 to 4 returns null.
    return null;
  }

  public Class getColumnClass(int column) {
    // Columns 0 and 3 are text, and the three port columns are Integer, matching what getValueAt
    // returns.
    return column == 0 || column == 3 ? String.class : Integer.class;
  }

  public String getColumnName(int column) {
    switch (column) {
      case 0:
        return "Protocol";
      case 1:
        return "Local Port";
      case 2:
        return "End Port";
      case 3:
        return "Remote Host";
      case 4:
        return "Remote Port";
    }
    return null;
  }

  public Object newRow() {
    return new PortForwardingTool$PortForwardingConfiguration$PortForwarding();
  }
}
