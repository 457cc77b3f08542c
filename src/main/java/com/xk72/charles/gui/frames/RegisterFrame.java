/*
 * Modal dialog asking for a registered name and licence key, laid out with MigLayout as two
 * label-field rows and a centred pair of buttons. RegisterActionListener handles Register and
 * reads the package-visible tName and tSerial fields, and Escape disposes the dialog. The
 * constructor shows the dialog itself, so creating one blocks until the dialog closes.
 */
package com.xk72.charles.gui.frames;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class RegisterFrame extends JDialog {
   /**
    * Package-visible so RegisterActionListener can read the entered text.
    */
   JTextField tName;
   JTextField tSerial;
   private JButton bRegister;
   private JButton bCancel;

   public RegisterFrame(Frame owner) {
      super(owner, true);
      this.setTitle("Register Charles");
      this.tName = new JTextField(20);
      this.tSerial = new JTextField(20);
      this.bRegister = new JButton("Register");
      this.bCancel = new JButton("Cancel");
      Container contentPane = this.getContentPane();
      // wrap with two column specs puts each label and its field on one row, with the field column
      // growing to fill the width.
      contentPane.setLayout(new MigLayout("wrap,fill", "[label][fill,grow]"));
      contentPane.add(new JLabel("Registered Name:"));
      contentPane.add(this.tName);
      contentPane.add(new JLabel("Licence Key:"));
      contentPane.add(this.tSerial);
      // split 2 with span puts both buttons in one centred cell across the row; the tag values let
      // MigLayout order them as cancel and OK buttons.
      contentPane.add(this.bCancel, "tag cancel,split 2,span,center");
      contentPane.add(this.bRegister, "tag ok");
      this.bCancel.addActionListener(new CancelActionListener(this));
      this.bRegister.addActionListener(new RegisterActionListener(this));
      this.pack();
      if(owner != null) {
         Point location = new Point(owner.getLocation());
         // Placed 20 pixels right of and below the owner's top-left corner.
         location.translate(20, 20);
         this.setLocation(location);
      }

      // Pressing Enter triggers Register.
      this.getRootPane().setDefaultButton(this.bRegister);
      // Map 1 is WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Escape works whichever component inside
      // the dialog has focus.
      this.getRootPane().getInputMap(1).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
      this.getRootPane().getActionMap().put("escape", new AbstractAction() {
         public void actionPerformed(ActionEvent event) {
            RegisterFrame.this.dispose();
         }
      });
      // The dialog is modal, so this call returns only once it is closed.
      this.setVisible(true);
   }

   public static void main(String[] args) {
      // A null owner skips the relative positioning.
      new RegisterFrame((Frame)null);
   }
}
