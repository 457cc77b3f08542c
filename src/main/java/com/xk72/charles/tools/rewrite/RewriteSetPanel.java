/*
 * Settings panel for one RewriteSet: a name field, a table of location patterns and an orderable
 * table of rules. The name listener is given the set itself, the rules table model is built over
 * set.getRules(), and the hosts table over the set's current patterns. Choosing a rule to edit
 * opens a non-modal RewriteRulePanel dialog through editRule. save writes only the name and
 * locations back into the set.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.settings.SettingsDialog$SubSettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class RewriteSetPanel extends SettingsPanel {

    private RewriteSet set;
    JTextField nameField = new JTextField();
    private LocationsTableHelper hostsTable;
    RewriteSetPanel$RewriteRulesTableModel rulesTableModel;

    private static void showTestPanel() {
        new RewriteSetPanel(new RewriteSet()).test();
    }

    public RewriteSetPanel(RewriteSet set) {
        super("Rewrite Set");
        this.set = set;

        nameField.setText(set.getName());
        nameField.getDocument().addDocumentListener(new RewriteSetNameListener(this, set));

        rulesTableModel = new RewriteSetPanel$RewriteRulesTableModel(this, set.getRules());
        AddRemoveTableHelper rulesTable = new AddRemoveUpDownTableHelper(rulesTableModel);
        rulesTable.setTitle("Rules");
        rulesTable.getTable().setTableHeader(null);
        rulesTable.getTable().setShowGrid(false);
        rulesTable.getTable().setRowSelectionAllowed(true);
        // Columns 0 and 1 are capped at 30 and 60 pixels so the remaining column takes the spare
        // width.
        rulesTable.getTable().getColumnModel().getColumn(0).setMaxWidth(30);
        rulesTable.getTable().getColumnModel().getColumn(1).setMaxWidth(60);
        rulesTable.setEditor(new RuleTableListener(this));

        setLayout(new MigLayout("wrap,fill,ins 0", "[][fill,grow]"));
        add(new JLabel("Name:"), "label");
        add(nameField);

        hostsTable = new LocationsTableHelper(set.getHosts().getLocationPatterns());
        hostsTable.setTitle("Locations");
        add(hostsTable.getPanel(), "span,grow");

        add(rulesTable.getPanel(), "span,grow");
    }

    /**
     * Opens the rule editor without blocking, so the set panel stays usable while it is open; the
     * change listener is handed both the row position and the rule object.
     */
    void editRule(RewriteRule rule, int position) {
        RewriteRulePanel panel = new RewriteRulePanel();
        panel.setRule(rule);
        SettingsDialog$SubSettingsDialog dlg = new SettingsDialog$SubSettingsDialog(this, "Rewrite Rule", panel);
        dlg.addChangeListener(new RuleRowChangeListener(this, position, rule));
        dlg.setModal(false);
        dlg.setVisible(true);
    }

    /**
     * Cell editing in the hosts table is stopped before its rows are read into a new
     * LocationPatternConfiguration, which replaces the set's previous hosts object. Rules are not
     * written here, since the table model was built from set.getRules() directly. Always returns
     * true.
     */
    public boolean save() {
        TableLayoutUtils.stopAllCellEditing((Container) hostsTable.getTable());
        set.setName(nameField.getText());
        set.setHosts(new LocationPatternConfiguration(hostsTable.getModel().getRows()));
        return true;
    }

}
