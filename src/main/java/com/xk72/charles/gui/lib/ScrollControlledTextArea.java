package com.xk72.charles.gui.lib;

import java.awt.Rectangle;

import javax.swing.JTextArea;

/**
 * Text area that does not scroll when its text is set: a new text keeps the view at the top
 * instead of jumping to the caret.
 */
public class ScrollControlledTextArea extends JTextArea {
    private boolean settingText;

    public ScrollControlledTextArea() {
        super();
    }

    public void setText(String t) {
        settingText = true;
        try {
            super.setText(t);
            // The caret moves to the start while scrolling is blocked, so the view is not moved by
            // the caret.
            setCaretPosition(0);
        } finally {
            settingText = false;
        }
    }

    public void scrollRectToVisible(Rectangle aRect) {
        // Only scroll requests made while the text is being set are dropped.
        if (!settingText) {
            super.scrollRectToVisible(aRect);
        }
    }
}
