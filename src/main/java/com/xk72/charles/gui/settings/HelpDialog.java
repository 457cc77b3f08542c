/*
 * Help window that, once its packed() hook runs, caps its height at 450 pixels while keeping its
 * width, then positions itself relative to the owner listener's dialog.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.PackAwareJDialog;

import java.awt.Dialog;

class HelpDialog extends PackAwareJDialog {
  final ShowHelpListener owner;

  HelpDialog(ShowHelpListener owner, Dialog parent, String title) {
    super(parent, title);

    this.owner = owner;
  }

  protected void packed() {
    if (getHeight() > 450) setSize(getWidth(), 450);

    setLocationRelativeTo(owner.dialog);
  }
}
