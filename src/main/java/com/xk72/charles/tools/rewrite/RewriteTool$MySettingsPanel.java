/*
 * Settings page for the rewrite tool. The left column holds a blurb, the enable and debug
 * controls, and the sets table; the right column shows an editor for the selected set. Selection
 * changes swap the right panel through showRightPanel, which first saves the outgoing editor. save
 * writes the enabled flag, the debug flag and the table rows back to the tool's configuration,
 * then calls tool.update.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class RewriteTool$MySettingsPanel extends SettingsPanel {


    final RewriteTool tool;
    RewriteTool$MySettingsPanel$RewriteSetsTableModel setsTableModel;
    DebugLogPanel pMode;

    /**
     * Starts as an empty placeholder; only a RewriteSetPanel in this slot is ever saved.
     */
    JPanel rightPanel;

    public RewriteTool$MySettingsPanel(RewriteTool _tool, String sectionName) {
        super(sectionName);
        this.tool = _tool;
        setHelp(ctx.getBundle().getString("tools.Rewrite.help"));

        RewriteConfiguration config = (RewriteConfiguration)tool.getConfiguration();

        pMode = new DebugLogPanel(this);
        pMode.setEnabled(config.isToolEnabled());
        pMode.setDebugSelected(config.isDebugging());

        // The model is filled from the configuration's current sets and written back only in save.
        setsTableModel = new RewriteTool$MySettingsPanel$RewriteSetsTableModel(this, config.getSets());
        AddRemoveTableHelper setsPanel = new ImportExportPanel(this, setsTableModel, tool);
        setsPanel.setRowHeight(26 * 9);
        setsPanel.getTable().setTableHeader(null);
        setsPanel.getTable().setRowSelectionAllowed(true);
        setsPanel.getTable().setShowGrid(false);
        setsPanel.getTable().getColumnModel().getColumn(0).setMaxWidth(30);
        setsPanel.setColumn(1);
        setsPanel.setTitle("Sets");

        pMode.tether(setsPanel);

        JPanel leftPanel = new JPanel(FormUtils.createInsetMigLayout(null, false, true));
        leftPanel.add(FormUtils.createWrappedTextArea(ctx.getBundle().getString("tools.Rewrite.blurb")));
        leftPanel.add(pMode.getComponent());
        leftPanel.add(setsPanel.getPanel());
        rightPanel = new JPanel(FormUtils.createMigLayout(null, false, false));

        // Lays out two columns, the left sized 200lp and the right 400lp, both filling and
        // growing, with cells aligned to the top.
        setLayout(new MigLayout("wrap,fill", "[200lp,fill,grow]u[400lp,fill,grow]", "[align top]"));
        add(leftPanel);
        add(rightPanel);

        setsPanel.getTable().getSelectionModel().addListSelectionListener(new RewriteSetSelectionListener(this, tool, setsPanel));
        pMode.addChangeListener(new ModeChangeListener(this, tool));
    }

    /**
     * Returns true when no set editor is shown; otherwise it runs the editor's preSave and returns
     * the result of its save.
     */
    final boolean saveRightPanel() throws SettingsException {
        if (rightPanel instanceof RewriteSetPanel) {
            ((RewriteSetPanel)rightPanel).preSave();
            return ((RewriteSetPanel)rightPanel).save();
        }
        return true;
    }

    /**
     * A save error is only printed, so the switch still happens. The old panel is removed and the
     * new one added, then validate and repaint relayout the page.
     */
    void showRightPanel(JPanel panel) {
        try {
            saveRightPanel();
        } catch (SettingsException ex) {
            ex.printStackTrace();
        }
        remove(rightPanel);
        rightPanel = panel;
        add(rightPanel);
        validate();
        repaint();
    }

    public boolean preSave() throws SettingsException {
        saveRightPanel();
        return super.preSave();
    }

    /**
     * Returns false without touching the configuration if the editor declines to save. A
     * SettingsException here is rethrown unchecked.
     */
    public boolean save() {

        try {
            if (!saveRightPanel()) return false;
        } catch (SettingsException e) {
            throw new IllegalStateException("Save editor should not have thrown an exception", e);
        }

        RewriteConfiguration config = (RewriteConfiguration)tool.getConfiguration();
        config.setToolEnabled(pMode.isEnabled());
        config.setDebugging(pMode.isDebugSelected());
        // Replaces the whole list of sets with the table's rows.
        config.setSets(setsTableModel.getRows());

        tool.update();

        return true;
    }
}
