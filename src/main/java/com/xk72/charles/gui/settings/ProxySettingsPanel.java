/*
 * Owns every proxy settings tab and keeps them consistent. It creates all six panels, picks the
 * tabs for the current platform, and acts as the item and action listener for their controls. Any
 * such event refreshes every panel's enabled state through updateForms. applyProxyState is shared
 * by the tabs' save methods to push the settings to Windows, macOS and Firefox while the proxy
 * runs.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.SystemProxies;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.TextAreaUtils;
import com.xk72.charles.macosx.MacOSXIntegrationFactory;
import com.xk72.charles.win32.Win32ProxyManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class ProxySettingsPanel implements ActionListener, ItemListener {
    /**
     * Declared first because the integration panels' updateForm and save methods read
     * proxiesPanel.enableSOCKSProxy.
     */
    ProxySettingsPanel$ProxiesPanel proxiesPanel = new ProxySettingsPanel$ProxiesPanel(this);
    private ProxySettingsPanel$OptionsPanel optionsPanel = new ProxySettingsPanel$OptionsPanel(this);
    ProxySettingsPanel$SSLPanel sslPanel = new ProxySettingsPanel$SSLPanel(this);
    ProxySettingsPanel$WindowsPanel windowsPanel = new ProxySettingsPanel$WindowsPanel(this);
    ProxySettingsPanel$MacOSXPanel macOSXPanel = new ProxySettingsPanel$MacOSXPanel(this);
    ProxySettingsPanel$MozillaFirefoxPanel mozillaFirefoxPanel = new ProxySettingsPanel$MozillaFirefoxPanel(this);

    /**
     * Field initialisers have built every panel by now, so the first refresh can reach all of
     * them.
     */
    public ProxySettingsPanel() {
        updateForms();
    }

    /**
     * Windows is checked before macOS. The Firefox tab appears in every case, and only the
     * platform's own integration tab is returned.
     */
    public final SettingsPanel[] getPanels() {
        if (Win32ProxyManager.isAvailable()) {
            return (new SettingsPanel[]{proxiesPanel, optionsPanel, sslPanel, windowsPanel, mozillaFirefoxPanel});
        } else if (MacOSXIntegrationFactory.isMacOSXAvailable()) {
            return (new SettingsPanel[]{proxiesPanel, optionsPanel, sslPanel, macOSXPanel, mozillaFirefoxPanel});
        } else {
            return (new SettingsPanel[]{proxiesPanel, optionsPanel, sslPanel, mozillaFirefoxPanel});
        }
    }

    /**
     * Panels are refreshed even when getPanels leaves them out. optionsPanel is not refreshed
     * because it has no dependent controls.
     */
    private void updateForms() {
        proxiesPanel.updateForm();
        sslPanel.updateForm();
        windowsPanel.updateForm();
        macOSXPanel.updateForm();
        mozillaFirefoxPanel.updateForm();
    }

    /**
     * The event is not inspected; any change re-runs the full refresh.
     */
    public void itemStateChanged(ItemEvent e) {
        updateForms();
    }

    public void actionPerformed(ActionEvent e) {
        updateForms();
    }

    protected static boolean applyProxyState() {
        boolean enabled = CharlesContext.getInstance().getProxyManager().isRunning();
        if (enabled) {
            // re-apply the system proxy settings when either proxy port is bound
            int httpPort = CharlesContext.getInstance().getProxyManager().getHttpPort();
            int socksPort = CharlesContext.getInstance().getProxyManager().getSocksPort();
            // A port of -1 means that listener is not bound. If at least one port is bound, all
            // three system proxies are re-applied.
            if (httpPort != -1 || socksPort != -1) {
                SystemProxies.applyWindowsProxy();
                SystemProxies.applyMacOSXProxy();
                SystemProxies.applyFirefoxProxy(false);
            }
        }
        // The result is the running state, even when no port was bound and nothing was applied.
        return enabled;
    }

    /**
     * Standalone harness that builds a test context, applies the configured look and feel and
     * font, and shows these tabs in a settings dialog.
     */
    public static void main(String[] args) {
        CharlesContext ctx = CharlesContext.testInstance();

        UserInterfaceConfiguration uiConfig = ctx.getConfiguration().getUserInterfaceConfiguration();
        TextAreaUtils.applyLookAndFeelAndFont(uiConfig.getLookAndFeel(), uiConfig.getDisplayFont(), uiConfig.getDisplayFontSize());

        ProxySettingsPanel panel = new ProxySettingsPanel();
        SettingsDialog dialog = new SettingsDialog((Frame) null, "", panel.getPanels());
        dialog.setVisible(true);
        dialog.addWindowListener(new ExitOnWindowClosedAdapter());
    }
}
