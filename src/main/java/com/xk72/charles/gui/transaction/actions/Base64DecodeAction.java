/*
 * Decodes a text component's selection, or its whole text, with the MIME decoder. The result is
 * shown read-only and wrapped, in a scroll pane inside a message dialog.
 */
package com.xk72.charles.gui.transaction.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Base64;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * Decodes the selected text (or all of it when nothing is selected) as Base64 and shows the result.
 */
public class Base64DecodeAction extends AbstractAction {
  private JTextComponent component;

  public Base64DecodeAction(JTextComponent component) {
    super("Base64 Decode");
    this.component = component;
  }

  public void actionPerformed(ActionEvent e) {
    String text = component.getSelectedText();
    if (text == null) {
      text = component.getText();
    }
    String result;
    try {
      // The MIME decoder skips line breaks and other characters outside the Base64 alphabet. The
      // bytes become text as ISO-8859-1, one character per byte, so binary data shows without
      // decoding errors.
      result = new String(Base64.getMimeDecoder().decode(text.trim()), "ISO-8859-1");
    } catch (Exception ex) {
      result = "Not valid Base64: " + ex.getMessage();
    }
    JTextArea area = new JTextArea(result);
    area.setEditable(false);
    area.setLineWrap(true);
    JScrollPane scroll = new JScrollPane(area);
    scroll.setPreferredSize(new Dimension(500, 300));
    JOptionPane.showMessageDialog(component, scroll, "Base64 Decode", JOptionPane.PLAIN_MESSAGE);
  }
}
