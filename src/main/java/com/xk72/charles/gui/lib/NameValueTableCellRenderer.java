/*
 * Gives a table a name/value look: column 0 is bold, gray and right-aligned, every other column
 * plain, normal-colored and left-aligned. Fonts and colors are built lazily on the first render
 * from the renderer's own font and foreground, then reused for every later cell.
 */
package com.xk72.charles.gui.lib;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class NameValueTableCellRenderer extends DefaultTableCellRenderer.UIResource {
    /**
     * EmptyBorder takes top, left, bottom, right, so normal cells get 2px on the left and 1 on the
     * right, and emphasised cells the reverse.
     */
    protected Border normalBorder = new EmptyBorder(0,2,0,1);
    protected Border emphasisedBorder = new EmptyBorder(0,1,0,2);

    private Font normalFont;
    private Font emphasisedFont;
    private Color normalColor;
    private Color emphasisedColor;
    private Color selectedColor;

    private void initFonts() {
        Font defaultFont = getFont();
        if(defaultFont==null)
            defaultFont = new Font("Dialog",Font.PLAIN,10);
        normalFont = new Font(defaultFont.getFamily(),defaultFont.getStyle(),defaultFont.getSize());
        emphasisedFont = new Font(defaultFont.getFamily(),Font.BOLD,defaultFont.getSize());
        // Captured once, from the foreground the first rendered cell was left with after the
        // superclass call.
        normalColor = getForeground();
        emphasisedColor = Color.gray;
        selectedColor = Color.white;
    }

    protected Font normalFont() {
        if (normalFont == null)
            initFonts();
        return normalFont;
    }

    protected Font emphasisedFont() {
        if (emphasisedFont == null)
            initFonts();
        return emphasisedFont;
    }


    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        switch (column) {
            case 0:
                setFont(emphasisedFont());
                // Selected cells turn white only when the renderer is opaque or the table has
                // focus; otherwise a selected name stays gray.
                setForeground((isSelected && (isOpaque() || table.isFocusOwner())) ? selectedColor : emphasisedColor);
                setHorizontalAlignment(JLabel.RIGHT);
                setBorder(emphasisedBorder);
                break;
            default:
                setFont(normalFont());
                setForeground((isSelected && (isOpaque() || table.isFocusOwner())) ? selectedColor : normalColor);
                setHorizontalAlignment(JLabel.LEFT);
                setBorder(normalBorder);
                break;
        }
        return this;
    }
}
