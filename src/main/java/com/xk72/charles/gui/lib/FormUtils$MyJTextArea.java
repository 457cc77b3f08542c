package com.xk72.charles.gui.lib;

import java.awt.Dimension;

import javax.swing.JTextArea;

/**
 * Text area whose preferred width can be fixed, while its minimum height follows the natural
 * wrapped height.
 */
class FormUtils$MyJTextArea extends JTextArea {

    private int preferredWidth;

    public FormUtils$MyJTextArea(String text) {
        this(text, 0);
    }

    public FormUtils$MyJTextArea(String text, int preferredWidth) {
        super(text);
        this.preferredWidth = preferredWidth;
    }

    /**
     * Get the preferred size. We calculate it by finding the natural height and then applying that height as the minimum.
     *
     * @return a dimension object
     */
    @Override
    public Dimension getPreferredSize() {
        // The minimum is cleared first so the superclass measures the natural size instead of the
        // last stored minimum.
        setMinimumSize(null); // recalculate
        Dimension dimension = super.getPreferredSize();
        setMinimumSize(new Dimension(1, dimension.height));
        // A width of 0 or less keeps the natural width.
        return new Dimension(preferredWidth > 0 ? preferredWidth : dimension.width, dimension.height);
    }
}
