/*
 * Lays out the port forwarding table: columns 1, 2, 3 and 5 are sized by
 * TableLayoutUtils.fitColumns with an argument of 5, and column 4 takes whatever width remains.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.TableLayout;
import com.xk72.charles.gui.lib.TableLayoutUtils;

import javax.swing.JTable;

final class PortForwardingTableSetup implements TableLayout {
  private PortForwardingTool tool;
  private PortForwardingTool$MySettingsPanel settingsPanel;

  PortForwardingTableSetup(PortForwardingTool$MySettingsPanel settingsPanel, PortForwardingTool tool) {
  }

  public void configure(JTable table) {
    TableLayoutUtils.fitColumns(table, new int[]{1, 2, 3, 5}, 5);
    TableLayoutUtils.fillRemainingWidth(table, 4);
  }
}
