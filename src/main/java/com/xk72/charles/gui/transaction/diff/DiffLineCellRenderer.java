/*
 * List cell renderer that draws one side of a DiffEntry list, chosen by the left flag given at
 * construction. It shows that side's one-based line number and value and colours the background by
 * entry type, selection and whether that side has a row. The public colour fields are shared with
 * DiffJTreeTable, which tints tree rows with the same palette.
 */
package com.xk72.charles.gui.transaction.diff;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

public class DiffLineCellRenderer extends DefaultListCellRenderer {

    /**
     * Each declaration assigns the base colour inside the initializer of its selected colour, so
     * every selected colour is the darker() form of its base.
     */
    public static Color addedColor, addedSelectedColor = (addedColor = new Color(156, 250, 158)).darker();
    public static Color removedColor, removedSelectedColor = (removedColor = new Color(249, 113, 113)).darker();
    public static Color changedColor, changedSelectedColor = (changedColor = new Color(252, 177, 109)).darker();
    private boolean left;

    public DiffLineCellRenderer(boolean left) {
        super();
        setOpaque(true);
        this.left = left;
    }

    /**
     * Values that are not DiffEntry leave the component as the previous call configured it, since
     * no text or colours are set for them.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (value instanceof DiffEntry) {
            DiffEntry entry = (DiffEntry) value;
            Object entryValue = left ? entry.getLeftValue() : entry.getRightValue();
            int lineNumber = left ? entry.getLeftIndex() : entry.getRightIndex();

            if (isSelected) setForeground(Color.white);
            else setForeground(Color.black);

            boolean lineEmpty = lineNumber < 0;
            switch (entry.getType()) {
                // An inserted row exists only on the right, so the left pane shows it in the
                // removed colour and the right in the added colour; DELETED below uses the reverse
                // mapping.
                case 1: // inserted
                    if (isSelected) {
                        if (left) setBackground(removedSelectedColor);
                        else setBackground(addedSelectedColor);
                    }
                    else {
                        if (left) setBackground(removedColor);
                        else setBackground(addedColor);
                    }
                    break;

                case 2: // deleted
                    if (isSelected) {
                        if (left) setBackground(addedSelectedColor);
                        else setBackground(removedSelectedColor);
                    }
                    else {
                        if (left) setBackground(addedColor);
                        else setBackground(removedColor);
                    }
                    break;

                case 3: // changed
                    if (isSelected) setBackground(changedSelectedColor);
                    else setBackground(changedColor);
                    break;

                // Unchanged rows use table colours, but a side with no row (index -1) is grey so
                // padding stands out.
                default:
                    if (isSelected) setBackground(UIManager.getColor("Table.selectionBackground"));
                    else if (!lineEmpty) setBackground(UIManager.getColor("Table.background"));
                    else setBackground(Color.lightGray);
            }

            // The index is zero-based, so index 4 is shown as "5  value"; a missing side gets a
            // single space rather than empty text.
            if (!lineEmpty) setText(String.valueOf(lineNumber + 1) + "  " + entryValue);
            else setText(" ");
        }
        return this;
    }
}
