package com.xk72.charles;

import com.xk72.charles.gui.lib.CharlesAction;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FileChooserFactory;

import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;

class CharlesFileManagerClosure
extends CharlesAction {
    final CharlesFileManager fileManager;

    CharlesFileManagerClosure(CharlesFileManager charlesFileManager, String string, String string2) {
        super(string, string2);
        this.fileManager = charlesFileManager;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        int n;
        JFileChooser jFileChooser = FileChooserFactory.createChooser();
        ExtensionFileFilter extensionFileFilter = new ExtensionFileFilter();
        extensionFileFilter.addExtensions(this.fileManager.firstFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.secondFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.thirdFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.fourthFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.fifthFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.sixthFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.seventhFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.eighthFilter.getExtensions());
        extensionFileFilter.addExtensions(this.fileManager.ninthFilter.getExtensions());
        extensionFileFilter.setDescription("All Available");
        extensionFileFilter.setShowExtensions(false);
        jFileChooser.addChoosableFileFilter(extensionFileFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.firstFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.secondFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.thirdFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.fourthFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.fifthFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.sixthFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.seventhFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.eighthFilter);
        jFileChooser.addChoosableFileFilter(this.fileManager.ninthFilter);
        jFileChooser.setFileFilter(extensionFileFilter);
        jFileChooser.setMultiSelectionEnabled(true);
        if ((n = jFileChooser.showOpenDialog(ProxyManager.getFocusedFrame())) == 0) {
            try {
                CharlesFileManager.access$1200(this.fileManager, jFileChooser.getSelectedFiles());
                return;
            }
            catch (Exception exception) {
                exception.printStackTrace();
                ExtendedJOptionPane.showMessageDialog(ProxyManager.getFocusedFrame(), exception, "Open Failed", 0);
            }
        }
    }
}
