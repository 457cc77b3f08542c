package com.xk72.charles.gui.lib;

import java.awt.Font;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Text area in the bold label font, kept across look and feel changes.
 */
class FormUtilsClosure2 extends JTextArea {
    FormUtilsClosure2(String text) {
        super(text);
    }

    public void updateUI() {
        super.updateUI();
        Font font = UIManager.getFont("Label.font");
        // Label.font can be missing from a look and feel. The text area's own font is then kept.
        if (font != null) {
            setFont(font.deriveFont(Font.BOLD));
        }
    }
}
