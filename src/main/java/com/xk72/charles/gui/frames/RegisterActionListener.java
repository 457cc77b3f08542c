/*
 * Handles the Register button. It trims the name and key typed into the dialog and checks them. It
 * then either shows the validation message or stores both values in the registration configuration
 * and exits the application.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.Licence;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RegisterActionListener implements ActionListener {
   private RegisterFrame frame;

   RegisterActionListener(RegisterFrame frame) {
      this.frame = frame;
   }

   public final void actionPerformed(ActionEvent event) {
      String name = this.frame.tName.getText().trim();
      String key = this.frame.tSerial.getText().trim();
      // If either field is blank after trimming, nothing happens and the dialog stays open.
      if(name.length() > 0 && key.length() > 0) {
         String error;
         // validate returns null when the pair is accepted; otherwise its message is shown and
         // nothing is stored.
         if((error = Licence.validate(name, key)) != null) {
            ExtendedJOptionPane.showMessageDialog(this.frame, error, "Charles Registration", 2);
         } else {
            ExtendedJOptionPane.showMessageDialog(this.frame, "Thank you for registering. Charles will now close.\nPlease start Charles again to continue.", "Charles Registration", 1);
            CharlesContext context;
            (context = CharlesContext.getInstance()).getConfiguration().getRegistrationConfiguration().setName(name);
            context.getConfiguration().getRegistrationConfiguration().setKey(key);
            // Name and key are set on the configuration before exit, so they are in place when the
            // application starts again.
            context.exit(0, true);
         }
      }
   }
}
