/*
 * Base internal frame for a savable document: it tracks a dirty flag, the file last saved to and
 * its save, save-as and close actions, while subclasses write the file in saveToFile. The
 * FrameClosingVetoListener added in the constructor calls isDirty, isPromptToSave, save(false) and
 * close() as the frame is about to close.
 */
package com.xk72.charles.gui.lib;

import java.io.File;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

public abstract class SavableJInternalFrame extends JInternalFrame implements ActionSwitcher, ChildWindow {
    /**
     * Counts every frame ever created and is never decremented, so each new frame cascades
     * further: the third frame, with openCount 2, opens at (20, 10).
     */
    private static int openCount = 0;
    private static int cascadeOffsetX = 10;
    private static int cascadeOffsetY = 5;


    /**
     * A null action leaves that slot's current delegate in place.
     */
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
     * Passing false reuses the known file when there is one; true, or no file yet, asks through
     * the chooser. Dirty and file change only when saveToFile returns true, and a thrown exception
     * is shown in a dialog and reported as false.
     */
    protected boolean save(boolean save) {
        File saveFile = null;
        if (getFile() != null && !save) {
            saveFile = getFile();
        } else {
            int action;
            int option;
            JFileChooser chooser = fileChooser();
            // The loop ends on chooser cancel, a null selection, a file that does not exist, or
            // Replace, and asks again after a declined replacement.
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
     * Hook for subclasses: the returned file, not the chosen one, is existence-checked and saved.
     */
    protected File approveFile(File file) {
        return file;
    }

    /**
     * Returning false here vetoes closing through the veto listener.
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

    protected abstract boolean saveToFile(File file);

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

    public SavableJInternalFrame(String title, File file) {
        super(title, true, true, true, true);
        setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        addVetoableChangeListener(new FrameClosingVetoListener(this));

        setLocation(openCount * cascadeOffsetX, openCount * cascadeOffsetY);
        openCount++;

        setFile(file);
    }

    private boolean dirty;
    private Action saveAction;
    private Action closeAction;
    private Action saveAsAction;
    private File file;
    private JFileChooser fileChooser;

}
