/*
 * Swing action that opens a multi-select file chooser over the nine format filters held by a
 * SessionImportManager, then passes the chosen files to that manager through access$1200. A
 * combined filter gathers the extensions of all nine filters and is the default view, while each
 * format filter stays selectable on its own. Exceptions from opening the files are printed and
 * shown in an error dialog titled Open Failed instead of escaping the event handler.
 */
package com.xk72.charles;

import com.xk72.charles.gui.lib.CharlesAction;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FileChooserFactory;

import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;

class CharlesFileManagerClosure
extends CharlesAction {
    /**
     * Supplies both the filter objects and the routine that receives the selected files.
     */
    final SessionImportManager fileManager;

    CharlesFileManagerClosure(SessionImportManager charlesFileManager, String string, String string2) {
        super(string, string2);
        this.fileManager = charlesFileManager;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        int n;
        JFileChooser jFileChooser = FileChooserFactory.getFileChooser();
        // The combined filter is rebuilt on every action, so its extension set reflects the
        // manager's filters at that moment.
        ExtensionFileFilter extensionFileFilter = new ExtensionFileFilter();
        extensionFileFilter.addExtensions(this.fileManager.sessionFileFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.serFileFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.amfFileFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.jsonFileFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.traceFileFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.xmlFileFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.harFileFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.sazFileFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.pcapFileFilter.getExtensions());
        extensionFileFilter.setDescription("All Available");
        extensionFileFilter.setShowExtensions(false);
        jFileChooser.addChoosableFileFilter(extensionFileFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.sessionFileFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.serFileFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.amfFileFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.jsonFileFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.traceFileFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.xmlFileFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.harFileFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.sazFileFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.pcapFileFilter);
        // Making the combined filter current shows all supported files first, while the per-format
        // filters added above remain in the list.
        jFileChooser.setFileFilter(extensionFileFilter);
        jFileChooser.setMultiSelectionEnabled(true);
        // 0 is JFileChooser.APPROVE_OPTION. Cancel or a dialog error does nothing further.
        if ((n = jFileChooser.showOpenDialog(ProxyManager.getFocusedFrame())) == 0) {
            try {
                // The whole selection goes over in one call. The return skips the error dialog
                // when the call succeeds.
                SessionImportManager.access$1200(this.fileManager, jFileChooser.getSelectedFiles());
                return;
            }
            catch (Exception exception) {
                exception.printStackTrace();
                // The value 0 matches JOptionPane.ERROR_MESSAGE.
                ExtendedJOptionPane.showMessageDialog(ProxyManager.getFocusedFrame(), exception, "Open Failed", 0);
            }
        }
    }
}
