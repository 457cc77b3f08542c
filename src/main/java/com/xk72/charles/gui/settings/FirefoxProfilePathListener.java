/*
 * Revalidates the Firefox profile path on every document event, whether insert, remove or
 * attribute change. validateProfilePath therefore runs after each keystroke or setText on the
 * watched field.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FirefoxProfilePathListener implements DocumentListener {
    private ProxySettingsPanel firefoxConfig;
    private ProxySettingsPanel$MozillaFirefoxPanel mozillaFirefoxPanel;

    FirefoxProfilePathListener(ProxySettingsPanel$MozillaFirefoxPanel mozillaFirefoxPanel, ProxySettingsPanel firefoxConfig) {
        this.mozillaFirefoxPanel = mozillaFirefoxPanel;
    }

    /**
     * Swing fires changedUpdate for attribute changes, and it is handled the same way as text
     * edits.
     */
    public final void changedUpdate(DocumentEvent e) {
        mozillaFirefoxPanel.validateProfilePath();
    }

    public final void insertUpdate(DocumentEvent e) {
        mozillaFirefoxPanel.validateProfilePath();
    }

    public final void removeUpdate(DocumentEvent e) {
        mozillaFirefoxPanel.validateProfilePath();
    }
}
