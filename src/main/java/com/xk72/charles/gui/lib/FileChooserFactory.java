/*
 * Hands out one shared file chooser. It is created on first use in the configured current
 * directory when that directory exists, and before each return its filters, title, button text and
 * selection mode are reset. getCachedFileChooser returns the chooser without creating or resetting
 * it, so it gives null before the first getFileChooser call.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;

import java.io.File;

import javax.swing.JFileChooser;

public final class FileChooserFactory {
  private static JFileChooser fileChooser;
  
  public static JFileChooser getFileChooser() {
    if (fileChooser == null) {
      String str = CharlesContext.getInstance().getConfiguration().getStartupConfiguration().getCurrentDirectory();
      File file = null;
      if (str != null) {
        file = new File(str);
        if (!file.exists())
          file = null; 
      } 
      fileChooser = (file != null) ? new JFileChooser(file) : new JFileChooser();
    } 
    fileChooser.resetChoosableFileFilters();
    fileChooser.setDialogTitle(null);
    fileChooser.setApproveButtonText(null);
    // Mode 0 is JFileChooser.FILES_ONLY.
    fileChooser.setFileSelectionMode(0);
    return fileChooser;
  }
  
  public static JFileChooser getCachedFileChooser() {
    return fileChooser;
  }
}
