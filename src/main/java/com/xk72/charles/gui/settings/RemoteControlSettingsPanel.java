/*
 * Settings page for the web control interface: an enable checkbox, an anonymous-access checkbox
 * and an editable users table. The constructor loads all three from the remote control
 * configuration. A shared action listener on both checkboxes drives updateAnonymousEnabled. save
 * writes the two flags and the table rows back.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.RemoteControlConfiguration;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.FormUtils;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class RemoteControlSettingsPanel extends SettingsPanel {

   private RemoteControlSettingsPanel$RemoteControlTableModel remoteControlTableModel;
   private JCheckBox bEnabled = new JCheckBox("Enable Web Interface");
   private JCheckBox bAllowAnonymous = new JCheckBox("Allow Anonymous Access");
   private AddRemoveTableHelper tUsers;

   /**
    * One listener instance is registered on both checkboxes.
    */
   private ActionListener myEnabledActionListener = new RemoteControlActionListener(this);

   public RemoteControlSettingsPanel() {
      super("Web Interface");
      final RemoteControlConfiguration remoteControlConfiguration = ctx.getConfiguration().getRemoteControlConfiguration();
      // The table model is built over the configured users, and save later reads its rows back.
      remoteControlTableModel = new RemoteControlSettingsPanel$RemoteControlTableModel(this, remoteControlConfiguration.getUsers());

      bEnabled.setSelected(remoteControlConfiguration.isEnabled());
      bAllowAnonymous.setSelected(remoteControlConfiguration.isAllowAnonymous());

      tUsers = new AddRemoveTableHelper(remoteControlTableModel);
      tUsers.setColumn(0);
      tUsers.getTable().setShowGrid(true);

      // Run before the listeners are attached, so the initial enabled state follows the stored
      // flag.
      updateAnonymousEnabled();
      bEnabled.addActionListener(myEnabledActionListener);
      bAllowAnonymous.addActionListener(myEnabledActionListener);

      setLayout(FormUtils.createWideLayout());
      add(FormUtils.createWrappedTextArea("The Web Interface lets you control Charles using your web browser. You can access the Web Interface at http://control.charles/ when Charles is running. You can enable this feature and configure access control below."));
      add(bEnabled);
      add(bAllowAnonymous);

      JPanel usersPanel = tUsers.getPanel();
      usersPanel.setBorder(FormUtils.createTitledBorder("Users"));
      add(usersPanel);
   }

   /**
    * Anonymous access can only be changed while the interface is enabled. Its ticked state is
    * still saved when it is greyed out.
    */
   final void updateAnonymousEnabled() {
      final boolean enabled = bEnabled.isSelected();
      bAllowAnonymous.setEnabled(enabled);
   }

   public boolean save() {
      final RemoteControlConfiguration remoteControlConfiguration = ctx.getConfiguration().getRemoteControlConfiguration();
      remoteControlConfiguration.setEnabled(bEnabled.isSelected());
      remoteControlConfiguration.setAllowAnonymous(bAllowAnonymous.isSelected());
      // The stored users are replaced with the model's current rows, so edits made in the table
      // take effect here.
      remoteControlConfiguration.setUsers(remoteControlTableModel.getRows());

      return true;
   }
}
