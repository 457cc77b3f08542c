package com.xk72.charles.tools.rewrite;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds the row index taken when the editor opened. That row must still hold the edited rule when
 * the change arrives.
 */
final class RuleRowChangeListener implements ChangeListener {
    private RewriteSetPanel owner;
    private int rowIndex;
    private RewriteRule rule;

    RuleRowChangeListener(RewriteSetPanel owner, int rowIndex, RewriteRule rule) {
        this.owner = owner;
        this.rowIndex = rowIndex;
        this.rule = rule;
    }

    public final void stateChanged(ChangeEvent changeEvent) {
        // Store the edited rule: a new rule (row -1) is appended, otherwise its row is replaced
        if (rowIndex == -1) {
            owner.rulesTableModel.addRow(rule);
        } else {
            owner.rulesTableModel.setRowAt(rowIndex, rule);
        }
    }
}
