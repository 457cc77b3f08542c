package com.xk72.charles.gui.lib;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Text area in the label font, kept across look and feel changes.
 */
class FormUtilsClosure extends JTextArea {
    FormUtilsClosure(String text) {
        super(text);
    }

    public void updateUI() {
        super.updateUI();
        // This is set after super.updateUI(), which installs the text area's own font.
        setFont(UIManager.getFont("Label.font"));
    }
}
