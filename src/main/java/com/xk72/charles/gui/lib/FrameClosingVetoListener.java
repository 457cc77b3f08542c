/*
 * Vetoes closing a SavableJInternalFrame until its changes are saved or discarded. When isClosed
 * is about to become true and the frame is dirty and prompts to save, the user picks Save, Don't
 * Save or Cancel, and then the frame's close() hook gets the final say. Throwing
 * PropertyVetoException keeps the frame open.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

final class FrameClosingVetoListener implements VetoableChangeListener {
    public final void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException {
        if (e.getPropertyName().equals(JInternalFrame.IS_CLOSED_PROPERTY) && e.getNewValue().equals(Boolean.TRUE)) {
            if (frame.isDirty() && frame.isPromptToSave()) {
                int result;
                Object[] options = new Object[]{"Save", "Don't Save", "Cancel"};
                // Result 0 saves to the current file or asks for one, vetoing if that save fails;
                // 1 discards changes; any other result, including Cancel, vetoes.
                if ((result = ExtendedJOptionPane.showOptionDialog(frame, "There are unsaved changed to \"" + frame.getTitle() + "\". Do you wish to save changes?", "Unsaved Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0])) == 0) {
                    if (!frame.save(false))
                        throw new PropertyVetoException("Cancelled", e);
                } else if (result != 1)
                    throw new PropertyVetoException("Cancelled", e);
            }

            if (!frame.close())
                throw new PropertyVetoException("Cancelled", e);
        }
    }

    FrameClosingVetoListener(SavableJInternalFrame frame) {
        this.frame = frame;
    }

    private SavableJInternalFrame frame;
}
