/*
 * Shows a table cell's full text in a read-only, scrollable text area when the user double-clicks
 * a cell in one chosen column. mouseClicked finds the cell under the pointer, reads its value and
 * passes it to showCellValuePopup. That method sizes a text area from the text and hands it to
 * AddRemoveTableHelper.showDialog. The listener must be registered on a JTable, because the event
 * source is cast to one, and it consumes the click it acts on.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

public final class CellValuePopupListener extends MouseAdapter {

    private static final int CHARS_PER_LINE = 40;
    private static final int MIN_ROWS = 5;
    private static final int MAX_ROWS = 20;
    /**
     * View column index to react to; it is compared with columnAtPoint, so it follows the
     * displayed column order rather than the model's.
     */
    private int columnIndex;

    public CellValuePopupListener(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    private static void removeCellValueListeners(Component component) {
        MouseListener[] listeners = component.getMouseListeners();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] instanceof CellValuePopupListener) {
                component.removeMouseListener(listeners[i]);
            }
        }
    }

    /**
     * Removing and re-adding each CellValuePopupListener places it after the listeners that stay
     * registered on the component.
     */
    public static void reorderCellValueListeners(Component component) {
        MouseListener[] listeners = component.getMouseListeners();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] instanceof CellValuePopupListener) {
                component.removeMouseListener(listeners[i]);
                component.addMouseListener(listeners[i]);
            }
        }
    }

    public final void mouseClicked(MouseEvent event) {
        // A click that an earlier listener already consumed is left alone.
        if (event.isConsumed()) {
            return;
        }

        JTable table = (JTable) event.getSource();
        if (event.getClickCount() == 2) {
            Point mousePoint = event.getPoint();
            int rowIndex = table.rowAtPoint(mousePoint);
            int columnIndex = table.columnAtPoint(mousePoint);
            if (rowIndex >= 0 && columnIndex == this.columnIndex) {
                // A click below the last row gives a row index of -1 and opens no popup.
                Object value = table.getValueAt(rowIndex, columnIndex);
                showCellValuePopup(value, mousePoint, table);
                event.consume();
            }
        }
    }

    private static int countLines(String s) {
        int lines = 0;
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\n') {
                lines++;
            }
        }
        return lines;
    }

    public static void showCellValuePopup(Object value, Point mousePoint, Component parentComponent) {
        String valueStr = value != null ? value.toString() : "<null>";
        int lineCount = countLines(valueStr);
        // Row count is the larger of the newline count and the length divided by 40, clamped to
        // 5..20. E.g. a 1000-character single line gives max(0, 25) = 25, shown as 20 rows, and a
        // 100-character line gives 2, raised to 5.
        lineCount = Math.max(lineCount, valueStr.length() / CHARS_PER_LINE);
        lineCount = Math.max(Math.min(lineCount, MAX_ROWS), MIN_ROWS);

        JTextArea textArea = new JTextArea(valueStr, lineCount, CHARS_PER_LINE);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.getPreferredSize();

        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setPreferredSize(new Dimension(500, 200));

        AddRemoveTableHelper.showDialog(scrollPane, parentComponent, mousePoint);
    }
}
