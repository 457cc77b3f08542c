/*
 * Same save-or-discard veto as the internal-frame version, but for a SavableJPanel, listening for
 * the "closed" property that SavableJPanel.setClosed fires before it changes state. A dirty panel
 * that prompts gets Save, Don't Save or Cancel, then its close() hook decides; any veto leaves the
 * panel open.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JOptionPane;

final class PanelClosingVetoListener implements VetoableChangeListener {
    public final void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException {
        if (e.getPropertyName().equals("closed") && e.getNewValue().equals(Boolean.TRUE)) {
            if (panel.isDirty() && panel.isPromptToSave()) {
                int result;
                Object[] options = new Object[]{"Save", "Don't Save", "Cancel"};
                // 0 saves to the current file or asks for one, vetoing if that fails; 1 discards
                // changes; any other answer, including Cancel, vetoes.
                if ((result = ExtendedJOptionPane.showOptionDialog(
                        panel, "There are unsaved changed to \"" + panel.getName() + "\".\nDo you wish to save changes?",
                        "Unsaved Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                        null, options, options[0])) == 0) {
                    if (!panel.save(false))
                        throw new PropertyVetoException("Cancelled", e);
                } else if (result != 1)
                    throw new PropertyVetoException("Cancelled", e);
            }

            if (!panel.close())
                throw new PropertyVetoException("Cancelled", e);
        }
    }

    PanelClosingVetoListener(SavableJPanel panel) {
        this.panel = panel;
    }

    private SavableJPanel panel;
}
