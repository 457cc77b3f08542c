/*
 * Proxies tab for the HTTP and SOCKS listener ports, dynamic-port choices, transparent proxying
 * and the list of ports proxied over SOCKS. The constructor loads the configuration into the
 * controls and lays out three groups, including the quick-configuration buttons. updateForm,
 * triggered through the parent on every change, enables fields according to the check boxes. It
 * also switches the port fields between the running port and the configured one. preSave rejects
 * unparsable ports before save writes everything back and re-applies the proxy state.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class ProxySettingsPanel$ProxiesPanel extends SettingsPanel
{
    /**
     * The integration panels read this box to decide whether their SOCKS option may be used.
     */
    JCheckBox enableSOCKSProxy = new JCheckBox("Enable SOCKS Proxy");

    private JCheckBox dynamicHTTPPort = new JCheckBox("Use a dynamic port");

    private JCheckBox dynamicSOCKSPort = new JCheckBox("Use a dynamic port");

    private JCheckBox socksTransparentHTTPProxying = new JCheckBox("Enable HTTP proxying over SOCKS");

    private JCheckBox defaultSocksTransparentHTTPProxyPorts = new JCheckBox("Include default HTTP ports (80, 443, 8080, 8443)");

    private JCheckBox transparentProxy = new JCheckBox("Enable transparent HTTP proxying");

    private JTextField httpProxyPort = new JTextField(4);

    private JTextField socksProxyPort = new JTextField(4);

    private JTextField socksTransparentHTTPProxyPorts = new JTextField(20);

    /**
     * True while the HTTP port field shows the configured static port rather than the running
     * dynamic port. updatePortField uses it so that text the user is editing is not overwritten.
     */
    private boolean initedStaticHTTPPort;

    private boolean initedStaticSOCKSPort;

    final ProxySettingsPanel proxySettingsPanel;

    public ProxySettingsPanel$ProxiesPanel(ProxySettingsPanel proxysettingspanel)
    {
        super(CharlesContext.getInstance().getBundle().getString("settings.proxy.proxies.name"));
        // This must be assigned before loadConfiguration, because initPortField registers this
        // panel as the listener for the dynamic-port boxes.
        proxySettingsPanel = proxysettingspanel;
        setHelp(CharlesContext.getInstance().getBundle().getString("settings.proxy.proxies.help"));
        ProxyConfiguration proxyconfiguration = ctx.getConfiguration().getProxyConfiguration();
        loadConfiguration(proxyconfiguration);
        enableSOCKSProxy.addItemListener(proxysettingspanel);
        socksTransparentHTTPProxying.addItemListener(proxysettingspanel);
        JButton jbutton = new JButton("Restore Defaults");
        JButton jbutton1 = new JButton("HTTP Proxy Mode");
        JButton jbutton2 = new JButton("SOCKS Proxy Mode");
        jbutton.addActionListener(new ResetProxiesListener(this, proxysettingspanel));
        jbutton1.addActionListener(new DisableSocksListener(this, proxysettingspanel));
        jbutton2.addActionListener(new EnableSocksListener(this, proxysettingspanel));
        setLayout(FormUtils.createMigLayout(null, false, false));
        JPanel jpanel;
        (jpanel = new JPanel(FormUtils.createMigLayout(null, false, false))).setBorder(FormUtils.createTitledBorder("HTTP Proxy"));
        jpanel.add(new EnableAwareJLabel("Port:", httpProxyPort), "label, grow 0, split 3");
        jpanel.add(httpProxyPort);
        jpanel.add(dynamicHTTPPort, "grow 0");
        jpanel.add(transparentProxy, "span");
        add(jpanel);
        (jpanel = new JPanel(FormUtils.createMigLayout(null, false, false))).setBorder(FormUtils.createTitledBorder("SOCKS Proxy"));
        jpanel.add(enableSOCKSProxy);
        jpanel.add(new EnableAwareJLabel("Port:", socksProxyPort), "label, grow 0, split 3");
        jpanel.add(socksProxyPort);
        jpanel.add(dynamicSOCKSPort, "grow 0");
        jpanel.add(socksTransparentHTTPProxying);
        jpanel.add(defaultSocksTransparentHTTPProxyPorts, "gap i");
        jpanel.add(new EnableAwareJLabel("Ports:", socksTransparentHTTPProxyPorts), "gap i, label, grow 0, split 2");
        jpanel.add(socksTransparentHTTPProxyPorts);
        add(jpanel);
        (jpanel = new JPanel(new MigLayout())).setBorder(FormUtils.createTitledBorder("Quick Configurations"));
        jpanel.add(jbutton, "grow 0, split 3");
        jpanel.add(jbutton1, "grow 0");
        jpanel.add(jbutton2, "grow 0");
        add(jpanel);
    }

    void loadConfiguration(ProxyConfiguration proxyconfiguration)
    {
        transparentProxy.setSelected(proxyconfiguration.isTransparentProxy());
        enableSOCKSProxy.setSelected(proxyconfiguration.isEnableSOCKSProxy());
        // The configured port is shown when the port is static, and the port the running proxy
        // actually bound is shown when the port is dynamic.
        initedStaticHTTPPort = initPortField(httpProxyPort, proxyconfiguration.getPort(), ctx.getProxyManager().getHttpPort(), dynamicHTTPPort, proxyconfiguration.isDynamicHTTPPort());
        initedStaticSOCKSPort = initPortField(socksProxyPort, proxyconfiguration.getSOCKSPort(), ctx.getProxyManager().getSocksPort(), dynamicSOCKSPort, proxyconfiguration.isDynamicSOCKSPort());
        socksTransparentHTTPProxying.setSelected(proxyconfiguration.isEnableSOCKSTransparentHTTPProxying());
        defaultSocksTransparentHTTPProxyPorts.setSelected(proxyconfiguration.isDefaultSOCKSTransparentHTTPProxyPorts());
        // show the ports as a comma-separated list
        int[] ports = proxyconfiguration.getSocksTransparentHTTPProxyPorts();
        StringBuffer stringbuffer = new StringBuffer();
        if(ports != null)
        {
            int length = ports.length;
            for(int i = 0; i < length; i++)
            {
                stringbuffer.append(ports[i]);
                if(i + 1 < length)
                    stringbuffer.append(", ");
            }
        }
        socksTransparentHTTPProxyPorts.setText(stringbuffer.toString());
    }

    /**
     * Makes an integration use HTTP only, clearing its SOCKS choice. selectSocksProxy does the
     * reverse.
     */
    static void selectHttpProxy(ProxySettingsPanel$AbstractIntegrationPanel abstractintegrationpanel)
    {
        abstractintegrationpanel.useHTTPProxy.setSelected(true);
        abstractintegrationpanel.useSOCKSProxy.setSelected(false);
    }

    static void selectSocksProxy(ProxySettingsPanel$AbstractIntegrationPanel abstractintegrationpanel)
    {
        abstractintegrationpanel.useHTTPProxy.setSelected(false);
        abstractintegrationpanel.useSOCKSProxy.setSelected(true);
    }

    /**
     * The SOCKS port field needs SOCKS enabled and a static port. The transparent-proxying port
     * controls additionally need transparent proxying over SOCKS to be switched on.
     */
    public void updateForm()
    {
        httpProxyPort.setEnabled(!dynamicHTTPPort.isSelected());
        dynamicSOCKSPort.setEnabled(enableSOCKSProxy.isSelected());
        socksProxyPort.setEnabled(enableSOCKSProxy.isSelected() && !dynamicSOCKSPort.isSelected());
        socksTransparentHTTPProxying.setEnabled(enableSOCKSProxy.isSelected());
        defaultSocksTransparentHTTPProxyPorts.setEnabled(enableSOCKSProxy.isSelected() && socksTransparentHTTPProxying.isSelected());
        socksTransparentHTTPProxyPorts.setEnabled(enableSOCKSProxy.isSelected() && socksTransparentHTTPProxying.isSelected());
        ProxyConfiguration proxyconfiguration = ctx.getConfiguration().getProxyConfiguration();
        // Each call feeds back the returned flag, so the configured port is written only once
        // after switching from dynamic to static.
        initedStaticHTTPPort = updatePortField(httpProxyPort, proxyconfiguration.getPort(), ctx.getProxyManager().getHttpPort(), dynamicHTTPPort, initedStaticHTTPPort);
        initedStaticSOCKSPort = updatePortField(socksProxyPort, proxyconfiguration.getSOCKSPort(), ctx.getProxyManager().getSocksPort(), dynamicSOCKSPort, initedStaticSOCKSPort);
    }

    /**
     * Sets the dynamic box and registers the parent as its action listener. If the port is
     * dynamic, the running port j is shown (when it is not -1) and false is returned. Otherwise
     * the configured port i is shown and true is returned. For example, static 8888 gives "8888"
     * and true, while dynamic with j = -1 leaves the text unchanged and returns false.
     */
    private boolean initPortField(JTextField jtextfield, int i, int j, JCheckBox jcheckbox, boolean flag)
    {
        jcheckbox.setSelected(flag);
        jcheckbox.addActionListener(proxySettingsPanel);
        if(flag)
        {
            if(j != -1)
                jtextfield.setText((new StringBuffer()).append("").append(j).toString());
            return false;
        } else
        {
            jtextfield.setText((new StringBuffer()).append("").append(i).toString());
            return true;
        }
    }

    /**
     * With the dynamic box checked, the running port is shown and false is returned. Unchecking it
     * fills in the configured port once, because the flag is false the first time through. After
     * that the flag is true and the text the user types is kept.
     */
    private static boolean updatePortField(JTextField jtextfield, int i, int j, JCheckBox jcheckbox, boolean flag)
    {
        if(jcheckbox.isSelected())
        {
            if(j != -1)
                jtextfield.setText((new StringBuffer()).append("").append(j).toString());
            return false;
        }
        if(!flag)
        {
            jtextfield.setText((new StringBuffer()).append("").append(i).toString());
            return true;
        } else
        {
            return true;
        }
    }

    /**
     * Checks both port texts and the transparent ports list before save runs. This keeps save's
     * parsing from meeting bad input.
     */
    public boolean preSave()
        throws SettingsException
    {
        prefToInt("HTTP Proxy Port", httpProxyPort.getText());
        prefToInt("SOCKS Proxy Port", socksProxyPort.getText());
        try
        {
            // The parsed result is discarded here; save parses the list again. A
            // NumberFormatException is rethrown as a SettingsException that names the field and
            // includes the parser's message.
            com.xk72.charles.gui.ListTextUtils.parsePorts(socksTransparentHTTPProxyPorts.getText());
        }
        catch(NumberFormatException numberformatexception)
        {
            throw new SettingsException("SOCKS Transparent HTTP proxying ports", (new StringBuffer()).append("Please check the list of ports, one of them is invalid:\n").append(numberformatexception.getMessage()).toString());
        }
        return true;
    }

    public boolean save()
    {
        ProxyConfiguration proxyconfiguration = ctx.getConfiguration().getProxyConfiguration();
        proxyconfiguration.setTransparentProxy(transparentProxy.isSelected());
        proxyconfiguration.setEnableSOCKSProxy(enableSOCKSProxy.isSelected());
        proxyconfiguration.setDynamicHTTPPort(dynamicHTTPPort.isSelected());
        proxyconfiguration.setDynamicSOCKSPort(dynamicSOCKSPort.isSelected());
        // prefToIntSafe is used because preSave has already checked these texts with prefToInt.
        proxyconfiguration.setPort(prefToIntSafe(httpProxyPort.getText()));
        proxyconfiguration.setSOCKSPort(prefToIntSafe(socksProxyPort.getText()));
        proxyconfiguration.setEnableSOCKSTransparentHTTPProxying(socksTransparentHTTPProxying.isSelected());
        proxyconfiguration.setDefaultSOCKSTransparentHTTPProxyPorts(defaultSocksTransparentHTTPProxyPorts.isSelected());
        proxyconfiguration.setSocksTransparentHTTPProxyPorts(com.xk72.charles.gui.ListTextUtils.parsePorts(socksTransparentHTTPProxyPorts.getText()));
        // The return value reports whether the proxy is running, as decided by applyProxyState.
        return ProxySettingsPanel.applyProxyState();
    }

}
