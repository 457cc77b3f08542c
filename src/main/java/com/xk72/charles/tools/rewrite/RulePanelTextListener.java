package com.xk72.charles.tools.rewrite;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Calls updateModel on every text insertion or removal; attribute changes are ignored.
 */
final class RulePanelTextListener implements DocumentListener {
    private RewriteRulePanel owner;

    RulePanelTextListener(RewriteRulePanel owner) {
        this.owner = owner;
    }

    public final void changedUpdate(DocumentEvent event) {
        // Ignore: In an editable text field, all changes are represented by
        // a combination of insertUpdate() and removeUpdate()
    }

    public final void insertUpdate(DocumentEvent event) {
        owner.validateHeaderRegex();
    }

    public final void removeUpdate(DocumentEvent event) {
        owner.validateHeaderRegex();
    }
}
