/*
 * Swing form for editing one RewriteRule: a type combo, request and response checkboxes, a match
 * section (name, value, regex flags, whole-value flag) and a replace section (name, value, first
 * or all). setRule copies a rule's fields into the widgets and keeps the rule, preSave rejects a
 * missing type or an uncompilable pattern, and save writes every widget back into that same rule
 * object. validateHeaderRegex and validateValueRegex show regex errors in the red matchHelp area.
 * The type combo's listener is given the sub-panels and both name labels.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.awt.Color;
import java.awt.Component;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class RewriteRulePanel extends SettingsPanel {

    private JCheckBox whereRequest;
    private JCheckBox whereResponse;
    private JRadioButton replaceFirst;
    private JRadioButton replaceAll;
    JCheckBox regexHeader;
    JCheckBox regexValue;
    private JCheckBox matchWholeValue;
    JTextField matchHeader;
    JTextField matchValue;
    JTextField newHeader;
    private JTextField newValue;
    private JComboBox ruleType;
    /**
     * Rule being edited; null until setRule is called, and save writes into it directly rather
     * than into a copy, so setRule must come before save.
     */
    private RewriteRule rule;
    /**
     * Single error area for both regex checks; hidden and empty until a pattern fails to compile.
     */
    JTextArea matchHelp;

    public RewriteRulePanel() {
        super("Rewrite Rule");

        setHelp(ctx.getBundle().getString("tools.Rewrite.editor.help"));

        ruleType = new JComboBox();
        String[] types = RewriteRule.getRuleTypeNames();
        for (int i = 0; i < types.length; i++)
            ruleType.addItem(types[i]);

        whereRequest = new JCheckBox("Request");
        whereResponse = new JCheckBox("Response");

        JLabel matchNameLabel = new JLabel("Name:");
        matchHeader = new JTextField();
        matchValue = new JTextField();
        regexHeader = new JCheckBox("Regex");
        regexValue = new JCheckBox("Regex");
        matchWholeValue = new JCheckBox("Match whole value");
        matchHelp = FormUtils.createCustomTextArea("");
        matchHelp.setForeground(Color.red);
        matchHelp.setVisible(false);

        JLabel replaceNameLabel = new JLabel("Name:");
        newHeader = new JTextField();
        newValue = new JTextField();

        ButtonGroup replaceButtonGroup = new ButtonGroup();
        replaceFirst = new JRadioButton("Replace First");
        replaceAll = new JRadioButton("Replace All");
        replaceButtonGroup.add(replaceFirst);
        replaceButtonGroup.add(replaceAll);
        // Replace All is the default choice; setRule only changes it for a stored replace type of
        // 1 or 2.
        replaceAll.setSelected(true);

        matchHeader.getDocument().addDocumentListener(new RulePanelTextListener(this));
        matchValue.getDocument().addDocumentListener(new RulePanelTextUpdateListener(this));
        regexHeader.addItemListener(new RulePanelItemListener(this));
        regexValue.addItemListener(new RulePanelItemUpdateListener(this));

        setLayout(FormUtils.createWideLayout());

        JPanel masterPanel = new JPanel(new MigLayout("wrap,fill", "[][fill,grow]"));
        masterPanel.add(new JLabel("Type:"), "label");
        masterPanel.add(ruleType);

        JPanel wherePanel = new JPanel(new MigLayout("fill"));
        wherePanel.setBorder(FormUtils.createTitledBorder("Where"));
        wherePanel.add(whereRequest);
        wherePanel.add(whereResponse);
        masterPanel.add(wherePanel, "span,grow");

        // Three columns: label, growing field, then the Regex checkbox; wrap starts a new row
        // after every third component, which is why the help texts use span and the whole-value
        // box skips the label column.
        JPanel matchPanel = new JPanel(new MigLayout("wrap,fill", "[label][fill,grow][]"));
        matchPanel.setBorder(FormUtils.createTitledBorder("Match"));
        matchPanel.add(FormUtils.createWrappedTextArea("Enter text to match or leave blank to match all."),"left,span,grow");
        matchPanel.add(matchNameLabel);
        matchPanel.add(matchHeader,"width 200lp");
        matchPanel.add(regexHeader);
        matchPanel.add(new JLabel("Value:"));
        matchPanel.add(matchValue);
        matchPanel.add(regexValue);
        matchPanel.add(matchWholeValue, "skip 1,span");
        matchPanel.add(matchHelp, "left,span,grow");
        masterPanel.add(matchPanel, "span,grow");

        JPanel replacePanel = new JPanel(new MigLayout("wrap,fill", "[label][fill,grow]"));
        replacePanel.setBorder(FormUtils.createTitledBorder("Replace"));
        replacePanel.add(replaceNameLabel);
        replacePanel.add(newHeader);
        replacePanel.add(new JLabel("Value:"));
        replacePanel.add(newValue);
        replacePanel.add(replaceFirst, "skip 1,split 2,span");
        replacePanel.add(replaceAll);
        replacePanel.add(FormUtils.createWrappedTextArea("Enter new values or leave blank for no change. If using regex matches you may enter references to groups, eg. $1"), "left,span,grow");
        masterPanel.add(replacePanel, "span,grow");

        add(masterPanel);

        // Added last because the listener is handed the panels built above; it is also added after
        // the combo was filled, so selecting the first item during filling does not reach it,
        // while setRule's setSelectedItem can.
        ruleType.addItemListener(new RuleTypeItemListener(this, wherePanel, matchPanel, replacePanel, matchNameLabel, replaceNameLabel));
    }

    /**
     * Compiles the header text only when its Regex box is ticked; on success, or when unticked,
     * the help area is cleared and hidden, and on failure it shows the PatternSyntaxException
     * message. An empty pattern compiles, so blank text counts as valid.
     */
    void validateHeaderRegex() {
        if (regexHeader.isSelected()) {
            try {
                Pattern.compile(matchHeader.getText());
                matchHelp.setText(null);
                matchHelp.setVisible(false);
            }
            catch (PatternSyntaxException pse) {
                matchHelp.setText(pse.getMessage());
                matchHelp.setVisible(true);
            }
        }
        else {
            matchHelp.setText(null);
            matchHelp.setVisible(false);
        }
    }

    /**
     * Same check for the value field. Both methods write the one matchHelp area, so whichever ran
     * last decides what it shows.
     */
    void validateValueRegex() {
        if (regexValue.isSelected()) {
            try {
                Pattern.compile(matchValue.getText());
                matchHelp.setText(null);
                matchHelp.setVisible(false);
            }
            catch (PatternSyntaxException pse) {
                matchHelp.setText(pse.getMessage());
                matchHelp.setVisible(true);
            }
        }
        else {
            matchHelp.setText(null);
            matchHelp.setVisible(false);
        }
    }

    /**
     * Checks run in the order type, header regex, value regex, and the first failure is thrown as
     * a SettingsException naming that field; only when all pass does it defer to the base class.
     * parseRuleType gives -1 for a type name it does not know.
     */
    public boolean preSave() throws SettingsException {
        int ruleType = RewriteRule.parseRuleType((String) this.ruleType.getSelectedItem());
        if (ruleType == -1) {
            throw new SettingsException("Type", "Please choose the rule type");
        }
        if (regexHeader.isSelected()) {
            try {
                Pattern.compile(matchHeader.getText());
            }
            catch (PatternSyntaxException e) {
                throw new SettingsException("Match Header", "Invalid regular expression");
            }
        }
        if (regexValue.isSelected()) {
            try {
                Pattern.compile(matchValue.getText());
            }
            catch (PatternSyntaxException e) {
                throw new SettingsException("Match Value", "Invalid regular expression");
            }
        }
        return super.preSave();
    }

    /**
     * Copies every widget into the rule and always returns true; it does not re-check the type for
     * -1 or recompile patterns, since preSave is where those are rejected.
     */
    public boolean save() {
        rule.setRuleType(RewriteRule.parseRuleType((String) (ruleType.getSelectedItem())));
        rule.setMatchRequest(whereRequest.isSelected());
        rule.setMatchResponse(whereResponse.isSelected());
        rule.setMatchHeader(matchHeader.getText());
        rule.setMatchValue(matchValue.getText());
        rule.setNewHeader(newHeader.getText());
        rule.setNewValue(newValue.getText());
        rule.setMatchHeaderRegex(regexHeader.isSelected());
        rule.setMatchValueRegex(regexValue.isSelected());
        rule.setMatchWholeValue(matchWholeValue.isSelected());
        // 1 = replace first, 2 = replace all
        int chosenReplaceType = replaceFirst.isSelected() ? 1 : 2;
        rule.setReplaceType(chosenReplaceType);
        return true;
    }

    /**
     * Stores the rule before loading the widgets, so getRule returns the same object. Selecting
     * the type item can trigger the combo's item listener registered in the constructor.
     */
    public void setRule(RewriteRule rule) {
        this.rule = rule;
        ruleType.setSelectedItem(RewriteRule.getRuleTypeName(rule.getRuleType()));
        whereRequest.setSelected(rule.isMatchRequest());
        whereResponse.setSelected(rule.isMatchResponse());
        matchHeader.setText(rule.getMatchHeader());
        matchValue.setText(rule.getMatchValue());
        newHeader.setText(rule.getNewHeader());
        newValue.setText(rule.getNewValue());
        regexHeader.setSelected(rule.isMatchHeaderRegex());
        regexValue.setSelected(rule.isMatchValueRegex());
        matchWholeValue.setSelected(rule.isMatchWholeValue());
        // A ButtonGroup ignores setSelected(false), so only the call matching the stored type has
        // effect: type 2 selects Replace All, type 1 selects Replace First, and any other value
        // leaves the current choice (Replace All from the constructor), which save then writes
        // back as 2.
        replaceAll.setSelected(rule.getReplaceType() == 2);
        replaceFirst.setSelected(rule.getReplaceType() == 1);
    }

    public RewriteRule getRule() {
        return rule;
    }

    // enables or disables the panel and, recursively, everything inside it
    final void setPanelEnabled(JPanel panel, boolean enabled) {
        panel.setEnabled(enabled);
        Component[] components = panel.getComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].setEnabled(enabled);
            if (components[i] instanceof JPanel) {
                setPanelEnabled((JPanel) components[i], enabled);
            }
        }
    }

}
