/*
 * Builds the Proxy menu and wires each checkbox to the state it controls. Recording, throttling
 * and the system proxy items each get an item listener that sends user toggles out, plus a
 * property listener registered on the source of that state. The Windows and Mac OS X items appear
 * only when their integration is available. Proxy tools from the context become tool checkboxes,
 * and the external proxy and remote control items read their ticked state straight from the
 * configuration.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.firefox.FirefoxProxy;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.ThrottleSettingsPanel;
import com.xk72.charles.macosx.MacOSXIntegrationFactory;
import com.xk72.charles.tools.gui.ToolCheckBoxMenuItem;
import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.charles.win32.Win32ProxyManager;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class ProxyMenu extends JMenu
{
  /**
   * Shared by the proxy item listeners when enabling a system proxy returns false; the message
   * goes through the context's error reporting.
   */
  public static void reportInactiveProxies()
  {
    CharlesContext.getInstance().error("One or more of the required proxy servers are not currently active. " +
        "Please check the Proxy Settings.");
  }

  public ProxyMenu(String title, final CharlesFrame frame)
  {
    super(title);
    final CharlesContext context = CharlesContext.getInstance();

    JMenuItem recordingItem = createRecordingItem(frame);
    recordingItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    add(recordingItem);
    add(frame.recordingSettingsAction);

    addSeparator();

    JMenuItem throttlingItem = new JCheckBoxMenuItem("Throttling");
    throttlingItem.setMnemonic('t');
    throttlingItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    add(throttlingItem);

    // The item listener sends toggles to the proxy manager, and a listener on the manager's
    // throttling property is also given the checkbox.
    throttlingItem.addItemListener(new ThrottlingListener(this, context));
    context.getProxyManager().addPropertyChangeListener("throttling", new ThrottlingChangeListener(this, throttlingItem));

    // Each invocation opens a new settings dialog, owned by the main frame, around a new
    // ThrottleSettingsPanel.
    AbstractAction throttleSettingsAction = new AbstractAction("Throttle Settings...") {
      public void actionPerformed(ActionEvent e)
      {
        SettingsDialog dialog = new SettingsDialog(frame, "Throttle Settings", new ThrottleSettingsPanel());
        dialog.setVisible(true);
      }
    };
    JMenuItem item = add(throttleSettingsAction);
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK));

    // a null entry in the tool list stands for a separator
    CharlesTool tool;
    // Tools appear in the context's order, each as a ToolCheckBoxMenuItem.
    for (Iterator i = context.getProxyTools().iterator(); i.hasNext();) {
      if ((tool = (CharlesTool)i.next()) != null) {
        add(new ToolCheckBoxMenuItem(tool, true));
      } else {
        addSeparator();
      }
    }

    addSeparator();

    // The Windows item is shown only where Win32ProxyManager reports availability, and it starts
    // ticked if that proxy is already enabled.
    if (Win32ProxyManager.isAvailable()) {
      final JCheckBoxMenuItem winProxyItem = new JCheckBoxMenuItem("Windows Proxy");
      winProxyItem.setSelected(Win32ProxyManager.isEnabled());
      winProxyItem.setMnemonic('w');
      winProxyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK));
      WindowsProxyListener winListener;
      winProxyItem.addItemListener(winListener = new WindowsProxyListener(this));
      Win32ProxyManager.addListener(new FirefoxProxyChangeListener(this, winProxyItem, winListener));
      add(winProxyItem);
    }

    // The Mac OS X item is wired the same way, with its change listener registered on the
    // integration instance.
    if (MacOSXIntegrationFactory.isMacOSXAvailable()) {
      final JCheckBoxMenuItem macOSProxyItem = new JCheckBoxMenuItem("Mac OS X Proxy");
      macOSProxyItem.setSelected(MacOSXIntegrationFactory.getInstance().isProxyEnabled());
      macOSProxyItem.setMnemonic('m');
      macOSProxyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK));
      MacOsProxyListener macOSListener;
      macOSProxyItem.addItemListener(macOSListener = new MacOsProxyListener(this));
      MacOSXIntegrationFactory.getInstance().addPropertyChangeListener(new FirefoxProxyChangeListener(this, macOSProxyItem, macOSListener));
      add(macOSProxyItem);
    }

    final JCheckBoxMenuItem firefoxProxyItem = new JCheckBoxMenuItem("Mozilla Firefox Proxy");
    // The Firefox item is added on every platform.
    firefoxProxyItem.setSelected(FirefoxProxy.isEnabled());
    firefoxProxyItem.setMnemonic('f');
    firefoxProxyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK));
    FirefoxProxyListener firefoxListener;
    firefoxProxyItem.addItemListener(firefoxListener = new FirefoxProxyListener(this));
    FirefoxProxy.addListener(new FirefoxProxyChangeListener(this, firefoxProxyItem, firefoxListener));
    add(firefoxProxyItem);

    addSeparator();

    add(frame.proxySettingsAction);
    add(frame.accessControlSettingsAction);

    JCheckBoxMenuItem externalProxyItem = new JCheckBoxMenuItem(frame.externalProxySettingsAction);
    // The overridden model asks the configuration on every isSelected call, so the tick shows the
    // external proxy setting however it was changed, with no listener needed.
    externalProxyItem.setModel(new JToggleButton.ToggleButtonModel() {
      public boolean isSelected()
      {
        return context.getConfiguration().getExternalProxyConfiguration().isEnabled();
      }
    });
    add(externalProxyItem);

    JCheckBoxMenuItem remoteControlItem = new JCheckBoxMenuItem(frame.remoteControlSettingsAction);
    // The remote control item uses the same live model.
    remoteControlItem.setModel(new JToggleButton.ToggleButtonModel() {
      public boolean isSelected()
      {
        return context.getConfiguration().getRemoteControlConfiguration().isEnabled();
      }
    });
    add(remoteControlItem);

    add(frame.clientSSLCertificatesAction);
  }

  private JMenuItem createRecordingItem(CharlesFrame frame)
  {
    JCheckBoxMenuItem recordingItem = new JCheckBoxMenuItem("Start Recording");
    // Disabled until RecordingFrameListener sees a SessionFrame selected or a recording starts.
    recordingItem.setEnabled(false);
    recordingItem.addItemListener(new RecordingItemListener(this, frame));
    // Frame selection changes drive whether the item is enabled, and recording session changes on
    // the proxy manager drive its tick and label.
    frame.addPropertyChangeListener(new RecordingFrameListener(this, recordingItem));
    CharlesContext.getInstance().getProxyManager().addPropertyChangeListener(new RecordingSessionListener(this, recordingItem, frame));
    return recordingItem;
  }
}
