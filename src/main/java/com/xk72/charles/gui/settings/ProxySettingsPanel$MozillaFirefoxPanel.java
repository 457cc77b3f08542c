/*
 * Firefox integration tab that adds an optional manual profile path to the shared check boxes. The
 * path field turns red while the manual option is on and the text is not a valid Firefox profile.
 * On save, the path is stored only when the manual option is on, and the Firefox proxy is then
 * applied or restored.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.SystemProxies;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.firefox.FirefoxProxy;

import java.awt.Color;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

class ProxySettingsPanel$MozillaFirefoxPanel extends ProxySettingsPanel$AbstractIntegrationPanel
{
    private JCheckBox manualProfile = new JCheckBox("Manually choose profile path");

    JTextField profilePath = new JTextField();

    private JButton chooseProfilePath = new JButton("Choose...");

    private Color profilePathBackground;

    final ProxySettingsPanel proxySettingsPanel;

    public ProxySettingsPanel$MozillaFirefoxPanel(ProxySettingsPanel proxysettingspanel)
    {
        super(proxysettingspanel, CharlesContext.getInstance().getBundle().getString("settings.proxy.mozilla.name"));
        proxySettingsPanel = proxysettingspanel;
        setHelp(ctx.getBundle().getString("settings.proxy.mozilla.help"));
        ProxyConfiguration proxyconfiguration = ctx.getConfiguration().getProxyConfiguration();
        // The default colour is captured before validateProfilePath can tint the field red, so
        // there is a colour to restore.
        profilePathBackground = profilePath.getBackground();
        // A stored path of null means automatic profile detection, so the manual box starts
        // unchecked.
        if(proxyconfiguration.getFirefoxProfilePath() != null)
        {
            manualProfile.setSelected(true);
            profilePath.setText(proxyconfiguration.getFirefoxProfilePath());
        } else
        {
            manualProfile.setSelected(false);
        }
        // Listeners are attached after the initial values are set, so loading does not notify the
        // parent mid-construction.
        manualProfile.addItemListener(proxysettingspanel);
        chooseProfilePath.addActionListener(new FirefoxProfileBrowseListener(this, proxysettingspanel));
        profilePath.getDocument().addDocumentListener(new FirefoxProfilePathListener(this, proxysettingspanel));
        // Calling init first places the shared check boxes above the profile controls in the
        // layout.
        init(proxyconfiguration.getMozillaFirefoxConfiguration(), FirefoxProxy.isEnabled());
        add(manualProfile);
        add(profilePath, "split 2");
        add(chooseProfilePath, "grow 0");
    }

    public boolean save()
    {
        ProxyConfiguration proxyconfiguration = ctx.getConfiguration().getProxyConfiguration();
        boolean flag = save(proxyconfiguration.getMozillaFirefoxConfiguration());
        // An unchecked box clears the stored path, which the constructor reads back as the
        // automatic mode.
        if(!manualProfile.isSelected())
            proxyconfiguration.setFirefoxProfilePath(null);
        else
            proxyconfiguration.setFirefoxProfilePath(profilePath.getText());
        if(flag)
            SystemProxies.applyFirefoxProxy(false);
        else
            FirefoxProxy.restoreProxy();
        return true;
    }

    /**
     * Red marks a manual path that fails FirefoxProxy.isValidProfile. Otherwise the original
     * background is restored.
     */
    final void validateProfilePath()
    {
        if(manualProfile.isSelected())
            if(profilePath.getText() == null)
                profilePath.setBackground(Color.red);
            else
            {
                File file = new File(profilePath.getText());
                if(!FirefoxProxy.isValidProfile(file))
                    profilePath.setBackground(Color.red);
                else
                    profilePath.setBackground(profilePathBackground);
            }
        else
            profilePath.setBackground(profilePathBackground);
    }

    public void updateForm()
    {
        super.updateForm();
        if(manualProfile.isSelected())
        {
            profilePath.setEnabled(true);
            chooseProfilePath.setEnabled(true);
        } else
        {
            // Unchecking the manual option also clears the typed path, so save and a later
            // re-check both start empty.
            profilePath.setText(null);
            profilePath.setEnabled(false);
            chooseProfilePath.setEnabled(false);
        }
        validateProfilePath();
    }
}
