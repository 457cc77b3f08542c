package com.xk72.charles.gui.frames;

import com.xk72.charles.gui.lib.SavableJPanel;

import java.io.File;

/**
 * A child window for a tool rather than a session; the Window menu leaves these out. Nothing is
 * saved from it.
 */
public abstract class ToolFrame extends SavableJPanel {
   public ToolFrame(String title) {
      super(title);
   }

   /**
    * Tool windows never ask to save when closed.
    */
   protected boolean isPromptToSave() {
      return false;
   }

   /**
    * Nothing is written, and false is returned for any file.
    */
   protected boolean saveToFile(File file) {
      return false;
   }
}
