/*
 * Swing form for editing one reverse proxy entry. setValue copies an entry's fields into the text
 * fields and checkboxes, preSave checks that both port fields parse as integers, and save writes
 * the widget values back into that same entry object. getValue returns the object that was passed
 * to setValue, so edits change that entry in place rather than building a new instance. The
 * listen-address field starts disabled and sits under its own checkbox, which gets a listener in
 * the constructor.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.settings.SettingsException;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class ReverseProxiesTool$MySettingsPanel$ReverseProxyFormPanel extends AbstractSettingsFormPanel
{
  private ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy reverseProxy;
  private JTextField sourcePort = new JTextField(6);
  private JTextField destHost = new JTextField(20);
  private JTextField destPort = new JTextField(6);
  private JCheckBox preserveHostHeader = new JCheckBox("Preserve Host Header");
  private JCheckBox rewriteRedirects = new JCheckBox("Rewrite Redirects");
  JTextField sourceAddress;
  JCheckBox sourceAddressEnabled = new JCheckBox("Listen On A Specific Address:");
  final ReverseProxiesTool$MySettingsPanel settingsPanel;

  public ReverseProxiesTool$MySettingsPanel$ReverseProxyFormPanel(ReverseProxiesTool$MySettingsPanel _settingsPanel, Component parent)
  {
    super("Edit Reverse Proxy", parent);
    this.settingsPanel = _settingsPanel;

    sourceAddress = new JTextField(20);
    sourceAddress.setEnabled(false);
    // The listener is given both this form and the owning settings panel, and an item listener is
    // called on each select and deselect of the checkbox.
    sourceAddressEnabled.addItemListener(new SourceAddressToggleListener(this, _settingsPanel));

    // Two columns, with labels on the left and fields in a growing right column; "wrap" starts a
    // new row after each label and field pair.
    this.setLayout(new MigLayout("wrap,fill", "[][fill,grow]"));
    this.add(new JLabel("Local Port:"), "label");
    this.add(sourcePort, "grow 0");
    this.add(new JLabel("Remote Host:"), "label");
    this.add(destHost);
    this.add(new JLabel("Remote Port:"), "label");
    this.add(destPort, "grow 0");

    JPanel optionsPanel = new JPanel(FormUtils.createMigLayout(null, false, false));
    optionsPanel.setBorder(FormUtils.createTitledBorder("Options"));

    optionsPanel.add(rewriteRedirects);
    optionsPanel.add(preserveHostHeader);

    JPanel lbPanel = new JPanel(new MigLayout("wrap,fill,ins 0", "[][fill,grow]"));
    lbPanel.add(sourceAddressEnabled, "span");
    lbPanel.add(new EnableAwareJLabel("Local Address:", sourceAddress), "label,gapx indent");
    lbPanel.add(sourceAddress);
    optionsPanel.add(lbPanel);

    this.add(optionsPanel, "span, grow");
    
    setHelp(ctx.getBundle().getString("tools.ReverseProxies.editor.help"));
  }

  public void setValue(ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy _reverseProxy)
  {
    this.reverseProxy = _reverseProxy;
    // A null port leaves the field empty instead of showing the text "null".
    sourcePort.setText(reverseProxy.getSourcePort() != null ? reverseProxy.getSourcePort().toString() : null);
    destHost.setText(reverseProxy.getDestHost());
    destPort.setText(reverseProxy.getDestPort() != null ? reverseProxy.getDestPort().toString() : null);
    rewriteRedirects.setSelected(reverseProxy.isRewriteRedirects());
    preserveHostHeader.setSelected(reverseProxy.isPreserveHostHeader());
    sourceAddress.setText(reverseProxy.getSourceAddress());
    // The checkbox is ticked whenever any address is stored, even an empty one, although save
    // turns empty text back into null.
    sourceAddressEnabled.setSelected(reverseProxy.getSourceAddress() != null);
  }

  public ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy getValue()
  {
    return reverseProxy;
  }

  @Override
  public boolean preSave() throws SettingsException
  {
    // Check the ports
    try
    {
      // Parsing is only a check and the value is discarded; empty or non-numeric text throws
      // NumberFormatException, which is reported against the "Local Port" field.
      new Integer(sourcePort.getText());
    }
    catch (Exception e)
    {
      throw new SettingsException("Local Port", e.getMessage());
    }
    try
    {
      new Integer(destPort.getText());
    }
    catch (Exception e)
    {
      throw new SettingsException("Remote Port", e.getMessage());
    }
    return super.preSave();
  }

  public boolean save()
  {
    // Parses again without catching, so this relies on preSave having accepted both port fields
    // first.
    reverseProxy.setSourcePort(new Integer(sourcePort.getText()));
    reverseProxy.setDestHost(destHost.getText());
    reverseProxy.setDestPort(new Integer(destPort.getText()));
    reverseProxy.setRewriteRedirects(rewriteRedirects.isSelected());
    reverseProxy.setPreserveHostHeader(preserveHostHeader.isSelected());
    // The text is kept only while the checkbox is ticked; an unticked box or empty text both store
    // null, so a ticked box with "" clears the address.
    String sourceAddressStr = sourceAddressEnabled.isSelected() ? sourceAddress.getText() : null;
    if (sourceAddressStr == null || sourceAddressStr.length() == 0)
      reverseProxy.setSourceAddress(null);
    else
      reverseProxy.setSourceAddress(sourceAddressStr);
    return true;
  }

  public void setValue(Object o)
  {
    // Any argument that is not a reverse proxy entry throws ClassCastException at this cast.
    setValue((ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy)o);
  }
}
