/*
 * Disposes the register dialog when its button is pressed, without calling any registration code.
 */
package com.xk72.charles.gui.frames;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the register dialog without registering.
 */
final class CancelActionListener implements ActionListener {
   private RegisterFrame frame;

   CancelActionListener(RegisterFrame frame) {
      this.frame = frame;
   }

   public final void actionPerformed(ActionEvent event) {
      this.frame.dispose();
   }
}
