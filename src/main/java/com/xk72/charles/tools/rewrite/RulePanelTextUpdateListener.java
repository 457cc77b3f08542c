package com.xk72.charles.tools.rewrite;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Like RulePanelTextListener, but calls doUpdateModel on every text insertion or removal.
 */
final class RulePanelTextUpdateListener implements DocumentListener {
    private RewriteRulePanel owner;

    RulePanelTextUpdateListener(RewriteRulePanel owner) {
        this.owner = owner;
    }

    public final void changedUpdate(DocumentEvent event) {
        // Ignore: In an editable text field, all changes are represented by
        // a combination of insertUpdate() and removeUpdate()
    }

    public final void insertUpdate(DocumentEvent event) {
        owner.validateValueRegex();
    }

    public final void removeUpdate(DocumentEvent event) {
        owner.validateValueRegex();
    }
}
