/*
 * Builds JOptionPane dialogs through this subclass so that its override of
 * getMaxCharactersPerLineCount applies, limiting message lines to 80 characters. The static
 * message and confirm helpers all lead into showOptionDialog, which creates the pane, shows its
 * dialog and turns the user's choice into an int.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ExtendedJOptionPane extends JOptionPane {

    public ExtendedJOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options, Object initialValue) {
        super(message, messageType, optionType, icon, options, initialValue);
    }

    public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue) {
        ExtendedJOptionPane pane = new ExtendedJOptionPane(message, messageType, optionType, icon, options, initialValue);
        pane.setInitialValue(initialValue);
        // A null parent takes its orientation from the root frame.
        pane.setComponentOrientation(((parentComponent == null) ? getRootFrame() : parentComponent).getComponentOrientation());
        JDialog dialog = pane.createDialog(parentComponent, title);
        pane.selectInitialValue();
        // createDialog returns a modal dialog, so setVisible blocks until the user answers or
        // closes it; the pane's value is read only after that.
        dialog.setVisible(true);
        dialog.dispose();
        Object selectedValue = pane.getValue();
        // A null value means the dialog was closed without a choice.
        if (selectedValue == null) {
            return JOptionPane.CLOSED_OPTION;
        }
        // Without custom options the pane holds an Integer such as YES_OPTION, which is returned
        // as is.
        if (options == null) {
            if (selectedValue instanceof Integer) {
                return ((Integer) selectedValue).intValue();
            }
            return JOptionPane.CLOSED_OPTION;
        }
        // With custom options the result is the index of the chosen one. E.g. options {"Save",
        // "Discard"} with "Discard" chosen returns 1, and a value matching none returns
        // CLOSED_OPTION.
        int counter = 0;
        for (int maxCounter = options.length; counter < maxCounter; counter++) {
            if (options[counter].equals(selectedValue)) {
                return counter;
            }
        }
        return JOptionPane.CLOSED_OPTION;
    }

    public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType) {
        showMessageDialog(parentComponent, message, title, messageType, null);
    }

    public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType, Icon icon) {
        showOptionDialog(parentComponent, message, title, JOptionPane.DEFAULT_OPTION, messageType, icon, null, null);
    }

    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType) {
        return showConfirmDialog(parentComponent, message, title, optionType, JOptionPane.QUESTION_MESSAGE);
    }

    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType, int messageType) {
        return showConfirmDialog(parentComponent, message, title, optionType, messageType, null);
    }

    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon) {
        return showOptionDialog(parentComponent, message, title, optionType, messageType, icon, null, null);
    }

    public int getMaxCharactersPerLineCount() {
        return 80;
    }
}
