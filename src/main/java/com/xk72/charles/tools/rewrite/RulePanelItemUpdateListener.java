/*
 * Re-runs the owning rule panel's value-regex check whenever an item it listens to changes state.
 */
package com.xk72.charles.tools.rewrite;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class RulePanelItemUpdateListener implements ItemListener {
    private RewriteRulePanel owner;

    RulePanelItemUpdateListener(RewriteRulePanel owner) {
        this.owner = owner;
    }

    public final void itemStateChanged(ItemEvent event) {
        owner.validateValueRegex();
    }
}
