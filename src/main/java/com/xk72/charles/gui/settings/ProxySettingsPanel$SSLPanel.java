/*
 * Builds the SSL proxying settings page from the proxy configuration: a mode switch tethered to a
 * table of locations, and an optional custom CA certificate path with a Choose button. The
 * constructor copies stored values into the controls. preSave checks a ticked custom certificate
 * by loading the file through the context's certificate loader. save writes the decrypt flag, the
 * locations and the certificate path back, then asks the proxy manager to apply the configuration.
 * updateForm keeps the path controls enabled only while the checkbox is ticked.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.charles.tools.gui.ToolModePanel;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class ProxySettingsPanel$SSLPanel extends SettingsPanel {
    private ToolModePanel modePanel;
    private LocationsTableHelper locations;
    private JCheckBox useCustomCACertificate;
    /**
     * Path text for the custom CA; it reaches the configuration only when the checkbox is ticked
     * and the file loads.
     */
    JTextField certificatePath;
    private JPanel certificatePathPanel;

    final ProxySettingsPanel owner;

    public ProxySettingsPanel$SSLPanel(ProxySettingsPanel panel) {
       super(CharlesContext.getInstance().getBundle().getString("settings.proxy.ssl.name"));
       this.owner = panel;

       setHelp(ctx.getBundle().getString("settings.proxy.ssl.help"));

       final ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();

       modePanel = new ToolModePanel("SSL Proxying", 1);
       locations = new LocationsTableHelper(proxyConfiguration.getSSLLocations().getLocationPatterns(), false, false);
       locations.setTitle("Locations");
       modePanel.tether(locations);
       // The mode switch starts from the stored decrypt flag, so a page opened with decryption off
       // shows the mode disabled.
       updateModeEnabled(proxyConfiguration);

       setLayout(FormUtils.createMigLayout(null, false, false));
       add(FormUtils.createWrappedTextArea(ctx.getBundle().getString("settings.proxy.ssl.blurb")));
       add(modePanel.getComponent());

       useCustomCACertificate = new JCheckBox("Use a Custom CA Certificate");
       // The checkbox is ticked exactly when a certificate path is stored; a null path means no
       // custom CA.
       useCustomCACertificate.setSelected(proxyConfiguration.getSSLCACertificatePath() != null);
       useCustomCACertificate.addItemListener(new SslPanelItemListener(this, panel));
       add(useCustomCACertificate);

        certificatePath = new JTextField(30);
        certificatePath.setText(proxyConfiguration.getSSLCACertificatePath());

        JButton certificatePathButton = new JButton("Choose");

        // updateForm enables or disables this wrapper as a whole rather than the field and button
        // one by one.
        certificatePathPanel = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0", "[fill,grow][]"));
        certificatePathPanel.add(certificatePath);
        certificatePathPanel.add(certificatePathButton, "wmin button");
        add(certificatePathPanel);

        certificatePathButton.addActionListener(new SslCertificateBrowseListener(this, panel));


       // The locations table is added last, so it sits below the certificate controls in the
       // layout.
       add(locations.getPanel());
    }

    /**
     * Mirrors the configuration's decrypt flag onto the mode panel; save reads the same enabled
     * state back.
     */
    final void updateModeEnabled(ProxyConfiguration proxyConfiguration) {
        boolean ssl = proxyConfiguration.isDecryptSSL();
        modePanel.setEnabled(ssl);
    }

    /**
     * With the checkbox ticked, a null result from loadCertificates makes this return false before
     * the base check runs. With it unticked, no file is read at all.
     */
    public boolean preSave() throws SettingsException {
        if (useCustomCACertificate.isSelected()) {
            final String path = certificatePath.getText();
            if (path != null) {
                final File file = new File(path);
                if (ctx.getPCKS12CertificateLoader().loadCertificates(file, "SSL CA Certificate for Charles SSL Proxying") == null) {
                    return false;
                }
            }
        }
        return super.preSave();
    }

    public boolean save() {
       ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();

       // The decrypt flag is taken from the mode panel's enabled state, the counterpart of
       // updateModeEnabled.
       proxyConfiguration.setDecryptSSL(modePanel.isEnabled());
       proxyConfiguration.setSSLLocations(new LocationPatternConfiguration(locations.getModel().getRows()));

        // Stays null unless every check passes, and a null path clears any custom CA that was
        // stored before.
        String path = null;

        // only keep the custom path when the certificate can actually be loaded
        if (useCustomCACertificate.isSelected()) {
            String text = certificatePath.getText();
            if (text != null) {
                File certificateFile = new File(text);
                if (ctx.getPCKS12CertificateLoader()
                        .loadCertificates(certificateFile, "SSL CA Certificate for Charles SSL Proxying") != null) {
                    path = text;
                }
            }
        }

        proxyConfiguration.setSSLCACertificatePath(path);

       // Called after all the setters, so the proxy manager sees the complete new SSL state in one
       // pass.
       CharlesContext.getInstance().getProxyManager().applyProxyConfiguration();

       return true;
    }

    /**
     * Unticking the checkbox greys out the path field and button but leaves their text in place.
     */
    public void updateForm() {
        certificatePathPanel.setEnabled(useCustomCACertificate.isSelected());
    }    
}
