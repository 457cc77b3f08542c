/*
 * Keeps a rewrite set's name in step with the panel's name field. Every insert, remove or
 * attribute change in the field's document copies the field's whole current text into the set.
 */
package com.xk72.charles.tools.rewrite;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class RewriteSetNameListener implements DocumentListener {
    private RewriteSetPanel owner;
    private RewriteSet rewriteSet;

    RewriteSetNameListener(RewriteSetPanel owner, RewriteSet rewriteSet) {
        this.owner = owner;
        this.rewriteSet = rewriteSet;
    }

    public final void changedUpdate(DocumentEvent event) {
        rewriteSet.setName(owner.nameField.getText());
    }

    public final void insertUpdate(DocumentEvent event) {
        rewriteSet.setName(owner.nameField.getText());
    }

    public final void removeUpdate(DocumentEvent event) {
        rewriteSet.setName(owner.nameField.getText());
    }
}
