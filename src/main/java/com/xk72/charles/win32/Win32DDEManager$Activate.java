package com.xk72.charles.win32;

import com.xk72.charles.gui.CharlesFrame;

/**
 * Entry point started by Win32DDEManager.activate; brings the running frame forward.
 */
public class Win32DDEManager$Activate {
    public static void main(String[] argv) {
        // Without a main frame, nothing is brought forward and only a message goes to standard
        // error.
        if (CharlesFrame.getFrame() == null) {
            System.err.println("Win32DDEManager cannot find the main frame");
        } else {
            CharlesFrame.getFrame().bringToFront();
        }
    }
}
