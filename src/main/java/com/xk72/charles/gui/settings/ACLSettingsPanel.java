/*
 * Settings page for the list of IP addresses and subnets allowed to use the proxy. The constructor
 * loads the configured ranges into an ACLTableModel shown through an AddRemoveTableHelper; save
 * writes the table's rows back to the configuration and then has the proxy manager refresh its
 * access control list.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.AccessControlConfiguration;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.FormUtils;

public class ACLSettingsPanel extends SettingsPanel {
  private ACLTableModel aclTableModel;

  public ACLSettingsPanel() {
    super("Access Control");

    setLayout(FormUtils.createWideLayout());

    AccessControlConfiguration accessControlConfiguration = ctx.getConfiguration().getAccessControlConfiguration();

    // The table model starts from the ranges currently in the configuration, so nothing changes
    // until save runs.
    aclTableModel = new ACLTableModel(this, accessControlConfiguration.getIpRanges());
    AddRemoveTableHelper tableHelper = new AddRemoveTableHelper(aclTableModel);
    tableHelper.setColumn(0);
    tableHelper.getTable().setShowGrid(true);
    tableHelper.setText("This access control list determines who can use this Charles instance. The localhost (this machine) is always included. The default access control list is empty, meaning that no one can use Charles except from this computer.\n\n" +
        "If you would like to enable other machines to connect to this Charles instance enter IP addresses below, eg. 192.168.2.35. You can also specify subnets, eg. 192.168.2.0/24, or to allow anyone to access Charles enter 0.0.0.0/0.");
    add(tableHelper.getPanel());
  }

  public boolean save() {
    ctx.getConfiguration().getAccessControlConfiguration().setIpRanges(aclTableModel.getRows());
    // The refresh comes after setIpRanges so the proxy manager reads the ranges just stored rather
    // than the old ones.
    ctx.getProxyManager().refreshAccessControlList();
    // Always reports success; no row is checked here.
    return true;
  }
}
