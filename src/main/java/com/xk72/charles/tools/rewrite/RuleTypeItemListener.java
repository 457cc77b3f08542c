/*
 * Adjusts the rule editor's panels whenever a new rule type is chosen. For each choice it turns
 * the match, match-value and new-value panels on or off, and for some types it also turns off the
 * header name controls. It then retitles the new-value panel "New" for Add Header and "Replace"
 * for every other type. Deselect events are ignored, so each change is handled once.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.FormUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class RuleTypeItemListener implements ItemListener {
    private RewriteRulePanel owner;

    private JPanel matchPanel;
    private JPanel matchValuePanel;
    private JPanel newValuePanel;
    private JLabel matchHeaderLabel;
    private JLabel newHeaderLabel;


    RuleTypeItemListener(RewriteRulePanel owner,
                         JPanel matchPanel, JPanel matchValuePanel, JPanel newValuePanel,
                         JLabel matchHeaderLabel, JLabel newHeaderLabel) {
        super();
        this.owner = owner;
        this.matchPanel = matchPanel;
        this.matchValuePanel = matchValuePanel;
        this.newValuePanel = newValuePanel;
        this.matchHeaderLabel = matchHeaderLabel;
        this.newHeaderLabel = newHeaderLabel;

    }

    public final void itemStateChanged(ItemEvent event) {
        // A change of choice fires one deselect and one select event, and only the select is acted
        // on.
        if (event.getStateChange() != ItemEvent.SELECTED)
            return;

        String newValuePanelTitle = "Replace";
        // Items are compared by identity with ==, so they must be these same string literals. An
        // equal string built some other way falls through to the final else.
        if (event.getItem() == "Add Header") {
            owner.setPanelEnabled(matchPanel, true);
            owner.setPanelEnabled(this.matchValuePanel, true);
            owner.setPanelEnabled(this.newValuePanel, true);
            newValuePanelTitle = "New";
        } else if (event.getItem() == "Remove Header") {
            // Disable new header and value fields
            owner.setPanelEnabled(matchPanel, true);
            owner.setPanelEnabled(this.matchValuePanel, true);
            owner.setPanelEnabled(newValuePanel, false);
        } else if (event.getItem() == "Host" || event.getItem() == "Path" || event.getItem() == "URL") {
            // Disable header match fields
            owner.setPanelEnabled(matchPanel, false);
            owner.setPanelEnabled(matchValuePanel, true);
            owner.setPanelEnabled(newValuePanel, true);

            matchHeaderLabel.setEnabled(false);
            owner.matchHeader.setEnabled(false);
            owner.regexHeader.setEnabled(false);
            newHeaderLabel.setEnabled(false);
            owner.newHeader.setEnabled(false);
        } else if (event.getItem() == "Body") {
            // Body keeps all three panels on, but turns off the header name controls and the
            // header regex option inside them.
            owner.setPanelEnabled(matchPanel, true);
            owner.setPanelEnabled(matchValuePanel, true);
            owner.setPanelEnabled(newValuePanel, true);

            matchHeaderLabel.setEnabled(false);
            owner.matchHeader.setEnabled(false);
            owner.regexHeader.setEnabled(false);
            newHeaderLabel.setEnabled(false);
            owner.newHeader.setEnabled(false);
        } else if (event.getItem() == "Add Query Param" || event.getItem() == "Modify Query Param") {
            // Disable header match fields
            owner.setPanelEnabled(matchPanel, false);
            owner.setPanelEnabled(matchValuePanel, true);
            owner.setPanelEnabled(newValuePanel, true);
        } else if (event.getItem() == "Remove Query Param") {
            // Disable header match and new value fields
            owner.setPanelEnabled(matchPanel, false);
            owner.setPanelEnabled(this.matchValuePanel, true);
            owner.setPanelEnabled(newValuePanel, false);
        } else {
            // Enable all fields
            owner.setPanelEnabled(matchPanel, true);
            owner.setPanelEnabled(this.matchValuePanel, true);
            owner.setPanelEnabled(newValuePanel, true);
        }
        // The title is set on every selection, so switching away from Add Header returns it to
        // "Replace".
        newValuePanel.setBorder(FormUtils.createTitledBorder(newValuePanelTitle));
    }
}
