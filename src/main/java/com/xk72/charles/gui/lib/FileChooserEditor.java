/*
 * Table cell editor for File values that shows a borderless button; clicking it opens an
 * open-style file chooser and ends editing. getTableCellEditorComponent seeds currentFile from the
 * cell, actionPerformed may replace it, and getCellEditorValue returns it to the table.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class FileChooserEditor extends AbstractCellEditor implements ActionListener, TableCellEditor {

    /**
     * File being edited; it is set from the cell when editing starts and replaced only when the
     * user approves a choice.
     */
    private File currentFile;
    private JButton button;

    private int fileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES;
    private String dialogTitle;
    private String approveButtonText;

    public FileChooserEditor() {
        button = new JButton();
        button.addActionListener(this);
        button.setBorderPainted(false);
    }

    public FileChooserEditor(int fileSelectionMode) {
        this();
        this.fileSelectionMode = fileSelectionMode;
    }

    public FileChooserEditor(int fileSelectionMode, String dialogTitle, String approveButtonText) {
        this();
        this.fileSelectionMode = fileSelectionMode;
        this.dialogTitle = dialogTitle;
        this.approveButtonText = approveButtonText;
    }

    public void actionPerformed(ActionEvent event) {
        JFileChooser fileChooser = FileChooserFactory.getFileChooser();
        // The mode, the current file, and any title or button text are applied to the chooser on
        // every click.
        fileChooser.setFileSelectionMode(fileSelectionMode);
        fileChooser.setSelectedFile(currentFile);
        if (dialogTitle != null) {
            fileChooser.setDialogTitle(dialogTitle);
        }
        if (approveButtonText != null) {
            fileChooser.setApproveButtonText(approveButtonText);
        }

        if (fileChooser.showOpenDialog(button) == JFileChooser.APPROVE_OPTION) {
            currentFile = fileChooser.getSelectedFile();
        }

        // Editing stops whether or not the user approved, so a cancelled dialog commits the cell's
        // original file.
        fireEditingStopped();
    }

    public Object getCellEditorValue() {
        return currentFile;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        currentFile = (File) value;
        return button;
    }

    public int getFileSelectionMode() {
        return fileSelectionMode;
    }

    public void setFileSelectionMode(int fileSelectionMode) {
        this.fileSelectionMode = fileSelectionMode;
    }
}
