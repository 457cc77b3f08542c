/*
 * Lets the user choose a Firefox profiles directory or a single profile directory. An approved
 * choice replaces the profilePath text with the absolute path and then refreshes the Firefox
 * panel.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

final class FirefoxProfileBrowseListener implements ActionListener {
    private ProxySettingsPanel firefoxConfig;
    private ProxySettingsPanel$MozillaFirefoxPanel mozillaFirefoxPanel;

    FirefoxProfileBrowseListener(ProxySettingsPanel$MozillaFirefoxPanel mozillaFirefoxPanel, ProxySettingsPanel firefoxConfig) {
        this.mozillaFirefoxPanel = mozillaFirefoxPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        // The chooser is built from the field's current text, so it opens at the path that is
        // already entered.
        JFileChooser fc = new JFileChooser(mozillaFirefoxPanel.profilePath.getText());
        fc.setDialogTitle("Choose the Mozilla Firefox profiles directory or a specific profile");
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int r = fc.showOpenDialog(mozillaFirefoxPanel);
        if (r == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            mozillaFirefoxPanel.profilePath.setText(f.getAbsolutePath());
            // updateForm runs after setText so that it reads the new path.
            mozillaFirefoxPanel.updateForm();
        }

    }
}
