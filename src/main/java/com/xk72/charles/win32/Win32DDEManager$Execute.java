/*
 * Runs as a main entry with a file path in argv[0]. If the Charles frame exists, it imports that
 * file through the file manager, then brings the frame to the front even when the import threw an
 * IOException.
 */
package com.xk72.charles.win32;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;

import java.io.File;
import java.io.IOException;

public class Win32DDEManager$Execute {
    public static void main(String[] argv) {
        // An empty argv throws here, before the frame check.
        String string = argv[0];
        if (CharlesFrame.getFrame() == null) {
            System.err.println("Win32DDEManager cannot find Charles frame");
        } else {
            try {
                CharlesContext.getInstance().getFileManager().importFile(new File(string));
            } catch (IOException exception) {
                System.err.println(exception);
            }

            CharlesFrame.getFrame().bringToFront();
        }
    }
}
