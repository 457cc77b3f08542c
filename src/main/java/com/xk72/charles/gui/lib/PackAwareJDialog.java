package com.xk72.charles.gui.lib;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;

/**
 * Dialog that tells subclasses, through packed(), each time it has been packed.
 */
public class PackAwareJDialog extends JDialog {
    public PackAwareJDialog(Dialog owner, String title) {
        super(owner, title);
    }

    public PackAwareJDialog(Frame owner, String title) {
        super(owner, title);
    }

    public PackAwareJDialog(Window owner, String title) {
        super(owner, title);
    }

    public void pack() {
        super.pack();
        // Runs after the size is final, so subclasses can adjust from it.
        packed();
    }

    protected void packed() {
    }
}
