/*
 * Connects the rules table's row editing to the set panel. Editing an existing row opens the rule
 * editor with that row's index, and a new row opens it with -1, which makes the saved rule be
 * appended.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.EditableRowTableModel;
import com.xk72.charles.gui.lib.RowEditor;

final class RuleTableListener implements RowEditor {
    private RewriteSetPanel owner;

    RuleTableListener(RewriteSetPanel owner) {
        this.owner = owner;
    }

    public final void editRow(int editRow, EditableRowTableModel tableModel) {
        owner.editRule(owner.rulesTableModel.getRuleAt(editRow), editRow);
    }

    private void openNewRuleEditor(RewriteRule rule) {
        owner.editRule(rule, -1);
    }

    public final void newRow(Object row, EditableRowTableModel tableModel) {
        RewriteRule rule = (RewriteRule)row;
        openNewRuleEditor(rule);
    }
}
