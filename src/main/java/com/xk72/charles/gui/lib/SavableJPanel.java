/*
 * Panel counterpart of the savable internal frame, with the same dirty flag, file, actions,
 * switchActions and save dialog, plus title, closed and selected properties that a JPanel lacks.
 * setClosed and setSelected fire a vetoable change before updating, so the
 * PanelClosingVetoListener added in the constructor can stop a close by throwing. getComponent
 * returns the panel itself.
 */
package com.xk72.charles.gui.lib;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class SavableJPanel extends JPanel implements ActionSwitcher, ChildWindow {
    private static int openCount = 0;

    public SavableJPanel() {
        super();
        // BorderLayout replaces JPanel's default FlowLayout.
        setLayout(new BorderLayout());
        addVetoableChangeListener(new PanelClosingVetoListener(this));
        openCount++;
    }

    public SavableJPanel(String title) {
        this();
        // Fires a "title" change from null to the new title.
        setTitle(title);
    }


    public void switchActions(SettingsFormHost registry) {
        Action a;
        if ((a = getSaveAction()) != null)
            registry.findPanel("save").setDelegate(a);
        if ((a = getSaveAsAction()) != null)
            registry.findPanel("saveas").setDelegate(a);
        if ((a = getCloseAction()) != null)
            registry.findPanel("close").setDelegate(a);
    }

    /**
     * Passing false reuses the known file; true, or no file yet, asks through the chooser. Dirty
     * and file change only when saveToFile returns true; an IOException or any other exception is
     * shown in a dialog and reported as false.
     */
    public boolean save(boolean save) {
        File saveFile = null;
        if (getFile() != null && !save) {
            saveFile = getFile();
        } else {
            int action;
            int option;
            JFileChooser chooser = fileChooser();
            // Ends on chooser cancel, a null selection, a file that does not exist, or Replace; a
            // declined replacement asks again.
            while ((action = chooser.showSaveDialog(this)) == JFileChooser.APPROVE_OPTION && (saveFile = chooser.getSelectedFile()) != null) {
                if ((saveFile = approveFile(saveFile)).exists()) {
                    // Only result 0 is Replace; Cancel or closing the question reopens the chooser.
                    if ((option = ExtendedJOptionPane.showOptionDialog(this, "A file named \"" + saveFile.getName() + "\" already exists.", "Replace Existing File", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[]{"Replace", "Cancel"}, "Replace")) == 0)
                        break;
                    // replacing was declined, so a later cancel in the chooser must not save to this file
                    saveFile = null;
                } else break;
            }
        }
        try {
            if (saveFile != null && saveToFile(saveFile)) {
                setDirty(false);
                setFile(saveFile);
                return true;
            } else return false;
        } catch (Exception e) {
            e.printStackTrace();
            ExtendedJOptionPane.showMessageDialog(this, e, "Save Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Hook for subclasses: the returned file is what gets the existence check and is saved.
     */
    protected File approveFile(File file) {
        return file;
    }

    /**
     * Returning false vetoes closing through the veto listener.
     */
    protected boolean close() {
        return true;
    }

    protected boolean isPromptToSave() {
        return true;
    }

    protected JFileChooser fileChooser() {
        // Created once and reused, so later dialogs open where the last one left off.
        if (fileChooser == null)
            fileChooser = new JFileChooser();
        return fileChooser;
    }

    protected abstract boolean saveToFile(File file) throws IOException;

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public Action getSaveAction() {
        return saveAction;
    }

    public void setSaveAction(Action saveAction) {
        this.saveAction = saveAction;
    }

    public Action getCloseAction() {
        return closeAction;
    }

    public void setCloseAction(Action closeAction) {
        this.closeAction = closeAction;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Action getSaveAsAction() {
        return saveAsAction;
    }

    public void setSaveAsAction(Action saveAsAction) {
        this.saveAsAction = saveAsAction;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        String old = this.title;
        this.title = title;
        firePropertyChange("title", old, title);
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * The vetoable event comes first, so a veto leaves closed unchanged and fires no property
     * change. Swing's change support skips both events when old and new values are equal, so
     * closing an already closed panel runs no veto check.
     */
    public void setClosed(boolean isClosed) throws PropertyVetoException {
        boolean old = closed;
        fireVetoableChange("closed", old ? Boolean.TRUE : Boolean.FALSE, isClosed ? Boolean.TRUE : Boolean.FALSE);
        this.closed = isClosed;
        firePropertyChange("closed", old, isClosed);
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Same order as setClosed: a veto from any listener leaves selected unchanged.
     */
    public void setSelected(boolean isSelected) throws PropertyVetoException {
        boolean old = selected;
        fireVetoableChange("selected", old ? Boolean.TRUE : Boolean.FALSE, isSelected ? Boolean.TRUE : Boolean.FALSE);
        this.selected = isSelected;
        firePropertyChange("selected", old, isSelected);
    }

    public Component getComponent() {
        return this;
    }


    private boolean dirty;
    private Action saveAction;
    private Action closeAction;
    private Action saveAsAction;
    private File file;
    private JFileChooser fileChooser;
    private String title;
    private boolean closed;
    private boolean selected;

}
