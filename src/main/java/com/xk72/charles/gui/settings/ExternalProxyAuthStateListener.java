/*
 * Keeps the authentication controls of the external proxy panel in step with the
 * requires-authentication checkbox. On each change event the username and password labels and
 * fields simply follow the checkbox. The domain label, the domain field and the editor help also
 * need the panel's showDomainEditor flag.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ExternalProxyAuthStateListener implements ChangeListener {
    private ExternalProxySettingsPanel externalProxySettingsPanel;

    ExternalProxyAuthStateListener(ExternalProxySettingsPanel externalProxySettingsPanel) {
        this.externalProxySettingsPanel = externalProxySettingsPanel;
    }

    public final void stateChanged(ChangeEvent e) {
        // Domain controls need both conditions, so while showDomainEditor is false they stay
        // disabled even when authentication is ticked.
        externalProxySettingsPanel.lProxyDomain.setEnabled(externalProxySettingsPanel.showDomainEditor && externalProxySettingsPanel.bRequiresAuthentication.isSelected());
        externalProxySettingsPanel.lProxyUsername.setEnabled(externalProxySettingsPanel.bRequiresAuthentication.isSelected());
        externalProxySettingsPanel.lProxyPassword.setEnabled(externalProxySettingsPanel.bRequiresAuthentication.isSelected());

        externalProxySettingsPanel.fProxyDomain.setEnabled(externalProxySettingsPanel.showDomainEditor && externalProxySettingsPanel.bRequiresAuthentication.isSelected());
        externalProxySettingsPanel.fProxyUsername.setEnabled(externalProxySettingsPanel.bRequiresAuthentication.isSelected());
        externalProxySettingsPanel.fProxyPassword.setEnabled(externalProxySettingsPanel.bRequiresAuthentication.isSelected());

        // The help label follows the same two-condition rule as the domain controls.
        externalProxySettingsPanel.lProxyEditorHelp.setEnabled(externalProxySettingsPanel.showDomainEditor && externalProxySettingsPanel.bRequiresAuthentication.isSelected());
    }
}
