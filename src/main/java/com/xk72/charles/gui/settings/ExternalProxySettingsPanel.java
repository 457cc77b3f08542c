/*
 * Settings page that edits external proxy servers for three protocols, keeping one mutable
 * settings object per protocol in the configs array. A table picks which protocol is shown in a
 * single host, port and authentication editor. showConfiguration first commits the form into the
 * settings being edited, then loads the chosen one. updateForm enables or greys controls from the
 * master check box, the authentication box and the per-protocol domain flag. save commits the open
 * form, writes all protocols, the enabled flag and the bypass list back to the configuration, then
 * asks the proxy manager to refresh.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.gui.ListTextUtils;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.EnabledCellRenderer;
import com.xk72.proxy.MutableProxySettings;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class ExternalProxySettingsPanel extends SettingsPanel {
  // Parallel arrays, one entry per protocol row in the table
  static final String[] protocolKeys = {"http", "https", "socks"};
  static final String[] protocolLabels = {"Web Proxy (HTTP)", "Secure Web Proxy (HTTPS)", "SOCKS Proxy"};
  static final String[] serverLabels = {"Web Proxy Server", "Secure Web Proxy Server", "SOCKS Proxy Server"};
  /**
   * Only the HTTP and HTTPS rows show the domain field; for SOCKS the domain controls and help
   * text stay disabled.
   */
  static final boolean[] domainEditorShown = {true, true, false};

  /**
   * Indexed like protocolKeys; the table model and the editor both work on these objects, and save
   * hands them back to the configuration by key.
   */
  MutableProxySettings[] configs;
  /**
   * Settings object whose values the editor fields currently show. It is null until the first
   * showConfiguration call, so commitForm writes nothing before a row has been shown.
   */
  MutableProxySettings editingConfig;

  JLabel lProxyHeading = new JLabel();
  JTextField fProxyHost = new JTextField(10);
  JTextField fProxyPort = new JTextField(4);
  JCheckBox bRequiresAuthentication = new JCheckBox("Proxy server requires a password");
  JLabel lProxyDomain = new JLabel("Domain:"), lProxyUsername = new JLabel("Username:"), lProxyPassword = new JLabel("Password:");
  JTextField fProxyDomain = new JTextField(10), fProxyUsername = new JTextField(10);
  JPasswordField fProxyPassword = new JPasswordField(10);

  private JLabel lExternalProxyBypass = new JLabel("Bypass external proxies for the following Hosts:");
  private JTextArea fExternalProxyBypass = new JTextArea(4, 20);

  private JCheckBox bEnabled = new JCheckBox("Use External Proxy Servers");
  private JLabel lProtocolsTable = new JLabel("Select a protocol to configure:");
  JTable protocolsTable;
  JTextArea lProxyEditorHelp = FormUtils.createBoldTextArea("The domain field is only required for Windows authentication (NTLM).");
  /**
   * Copied from domainEditorShown for the row being edited and read by updateForm.
   */
  boolean showDomainEditor;

  public static void main(String[] args) {
    new ExternalProxySettingsPanel().test();
  }

  public ExternalProxySettingsPanel() {
    super(CharlesContext.getInstance().getBundle().getString("settings.externalproxy.name"));
    this.setHelp(CharlesContext.getInstance().getBundle().getString("settings.externalproxy.help"));

    ExternalProxyConfiguration proxiesConfig = ctx.getConfiguration().getExternalProxyConfiguration();
    configs = new MutableProxySettings[protocolKeys.length];
    // Each protocol key gets its settings from the stored configuration; later edits go to these
    // mutable objects and reach the configuration only through save.
    for (int i = 0; i < protocolKeys.length; i++) configs[i] = proxiesConfig.getConfiguration(protocolKeys[i]).getMutable();

    bEnabled.setSelected(proxiesConfig.isEnabled());

    fExternalProxyBypass.setText(ListTextUtils.toText(proxiesConfig.getBypassDomains()));

    bEnabled.addActionListener(new ExternalProxyUpdateListener(this));

    protocolsTable = new JTable(new ExternalProxySettingsPanel$ProxyTypesTableModel(this));
    protocolsTable.setPreferredScrollableViewportSize(new Dimension(100, 50));
    // With no header, the table reads as a plain list of check box and label rows.
    protocolsTable.setTableHeader(null);
    protocolsTable.setRowSelectionAllowed(true);
    protocolsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    protocolsTable.setShowGrid(false);
    
    // Keeps the check box column narrow so the label column takes the rest of the width.
    protocolsTable.getColumnModel().getColumn(0).setMaxWidth(30);
    
    protocolsTable.getSelectionModel().addListSelectionListener(new ProtocolSelectionListener(this));

    EnabledCellRenderer.wrapDefaultRenderer(protocolsTable, String.class);
    EnabledCellRenderer.wrapDefaultRenderer(protocolsTable, Boolean.class);

    bRequiresAuthentication.addChangeListener(new ExternalProxyAuthStateListener(this));

    setLayout(new MigLayout("wrap, fill", "[grow, fill]20lp[grow, fill]", "[]u[grow,fill]u[]r[]"));

    add(bEnabled, "span");

    JPanel serversPanel = new JPanel(new MigLayout("wrap, fill, ins 0", "[fill, grow]", "[]r[fill, grow]"));
    serversPanel.add(lProtocolsTable);
    serversPanel.add(new JScrollPane(protocolsTable));

    add(serversPanel);

    JPanel proxyEditorPanel = new JPanel(new MigLayout("wrap, fill, ins 0", "[]r[grow,fill]", "[][][][][]"));
    proxyEditorPanel.add(lProxyHeading, "span");
    proxyEditorPanel.add(fProxyHost, "split 3,span,gapafter 5,grow 1");
    proxyEditorPanel.add(new JLabel(":"), "gapafter 5");
    proxyEditorPanel.add(fProxyPort);
    proxyEditorPanel.add(bRequiresAuthentication, "span");
    proxyEditorPanel.add(lProxyDomain, "label");
    proxyEditorPanel.add(fProxyDomain);
    proxyEditorPanel.add(lProxyUsername, "label");
    proxyEditorPanel.add(fProxyUsername);
    proxyEditorPanel.add(lProxyPassword, "label");
    proxyEditorPanel.add(fProxyPassword);
    proxyEditorPanel.add(lProxyEditorHelp, "span, grow");

    add(proxyEditorPanel);

    add(lExternalProxyBypass, "span");
    add(fExternalProxyBypass, "span");

    // Sets the initial enabled state from the stored master flag before any row is shown.
    updateForm();

    // The first row is selected after the selection listener is registered, so the listener is
    // notified of this selection.
    protocolsTable.getSelectionModel().setSelectionInterval(0, 0);
  }

  protected void updateForm() {
    boolean enabled = bEnabled.isSelected();
    lExternalProxyBypass.setEnabled(enabled);
    fExternalProxyBypass.setEnabled(enabled);
    lProtocolsTable.setEnabled(enabled);
    protocolsTable.setEnabled(enabled);
    lProxyHeading.setEnabled(enabled);
    fProxyHost.setEnabled(enabled);
    fProxyPort.setEnabled(enabled);
    bRequiresAuthentication.setEnabled(enabled);
    // When the master check box is off, the authentication fields are disabled even if the
    // authentication box is ticked.
    boolean authEnabled = enabled ? bRequiresAuthentication.isSelected() : false;
    // Domain controls need both authentication and a protocol whose domainEditorShown entry is
    // true.
    lProxyDomain.setEnabled(this.showDomainEditor && authEnabled);
    lProxyUsername.setEnabled(authEnabled);
    lProxyPassword.setEnabled(authEnabled);
    fProxyDomain.setEnabled(this.showDomainEditor && authEnabled);
    fProxyUsername.setEnabled(authEnabled);
    fProxyPassword.setEnabled(authEnabled);
    lProxyEditorHelp.setEnabled(this.showDomainEditor && authEnabled);
  }

  /**
   * Switches the editor to the protocol at configIndex. The commit must come first, because it
   * writes the fields into the previous editingConfig before they are overwritten. editingConfig
   * is reassigned last, so the commit never targets the new row.
   */
  void showConfiguration(int configIndex) {
    commitForm();

    lProxyHeading.setText(serverLabels[configIndex]);
    MutableProxySettings config = configs[configIndex];
    fProxyHost.setText(config.getHost());
    // A port of zero or less shows as an empty field; for example, an unset port 0 displays blank
    // rather than 0.
    fProxyPort.setText(config.getPort() > 0 ? "" + config.getPort() : "");
    bRequiresAuthentication.setSelected(config.isRequiresAuthentication());
    fProxyDomain.setText(config.getDomain());
    fProxyUsername.setText(config.getUsername());
    fProxyPassword.setText(config.getPassword());
    // Takes effect on the controls only at the next updateForm call.
    this.showDomainEditor = domainEditorShown[configIndex];
    this.editingConfig = config;
  }

  /**
   * Copies every editor field into editingConfig, and does nothing when no row has been shown yet.
   */
  final void commitForm() {
    if (editingConfig != null) {
      editingConfig.setHost(fProxyHost.getText());
      try {
        // Any text that is not a plain integer, such as an empty field or "80a", throws and stores
        // port 0; "8080" stores 8080.
        editingConfig.setPort(Integer.parseInt(fProxyPort.getText()));
      } catch (Exception e) {
        editingConfig.setPort(0);
      }
      editingConfig.setRequiresAuthentication(bRequiresAuthentication.isSelected());
      editingConfig.setDomain(fProxyDomain.getText());
      editingConfig.setUsername(fProxyUsername.getText());
      editingConfig.setPassword(new String(fProxyPassword.getPassword()));
    }
  }

  public boolean save() {
    // Commit first so that edits to the row currently on screen are included in the configs
    // written below.
    commitForm();

    ExternalProxyConfiguration proxiesConfig = ctx.getConfiguration().getExternalProxyConfiguration();

    for (int i = 0; i < protocolKeys.length; i++) proxiesConfig.setConfiguration(protocolKeys[i], configs[i]);

    proxiesConfig.setEnabled(bEnabled.isSelected());
    proxiesConfig.setBypassDomains(ListTextUtils.parseList(fExternalProxyBypass.getText()));

    // The proxy manager is told to refresh only after the configuration has been updated; the
    // method then returns true in every case.
    ctx.getProxyManager().refreshExternalProxy();
    return true;
  }
}
