/*
 * Settings panel for the auto-save tool. afterModePanel fills the interval, path, startup,
 * start-on-multiple and exporter controls from the tool's configuration and lays them out. preSave
 * validates those controls while the mode is enabled. save writes them back and calls the tool's
 * update so the save schedule follows the new values.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

import java.io.File;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class AutoSaveTool$MySettingsPanel extends EnabledToolSettingsPanel {
	JTextField tfPath = new JTextField(20);
	private JTextField tSavePeriod = new JTextField(5);
	private JCheckBox bStartOnMultiple = new JCheckBox("Start on a multiple");
	private JCheckBox bEnableOnStartup = new JCheckBox("Enable on startup");
	private JComboBox cExporter = new JComboBox();
	
	final AutoSaveTool autoSaveTool;

    public AutoSaveTool$MySettingsPanel(AutoSaveTool tool, String s)
    {
    	super(
           s,
           CharlesContext.getInstance().getBundle().getString("tools.AutoSave.blurb"));
        autoSaveTool = tool;
        setHelp(ctx.getBundle().getString("tools.AutoSave.help"));
        init();
    }

    protected EnabledToolConfiguration getConfiguration()
    {
        return (EnabledToolConfiguration)autoSaveTool.getConfiguration();
    }

    protected void afterModePanel()
    {
        AutoSaveTool$AutoSaveConfiguration autosaveconfig = (AutoSaveTool$AutoSaveConfiguration)getConfiguration();
        bStartOnMultiple.setSelected(autosaveconfig.isStartOnMultiple());
        bEnableOnStartup.setSelected(autosaveconfig.isEnableOnStartup());
        // A period of zero or less shows as an empty field instead of a number, so 0 gives "" and
        // 15 gives "15".
        tSavePeriod.setText(autosaveconfig.getSavePeriod() <= 0 ? "" : (new StringBuffer("")).append(autosaveconfig.getSavePeriod()).toString());
        tfPath.setText(autosaveconfig.getSavePath());
        // Every known exporter becomes a combo item. The configured one is then selected through
        // findExporter, which falls back to the first entry for an unknown identifier.
        for(Iterator iterator = AutoSaveTool.listExporters().iterator(); iterator.hasNext(); cExporter.addItem(iterator.next()));
        cExporter.setSelectedItem(AutoSaveTool.lookupExporter(autoSaveTool, autosaveconfig.getExporter()));
        
        JButton b = new JButton("Choose...");
        b.addActionListener(new SavePathChooserListener(this, autosaveconfig));

        // Two columns, labels then a growing field column, so wrap ends each row after two cells.
        // "split 2" packs a field together with its trailing label or button into one cell.
        MigLayout migLayout = new MigLayout("wrap,fill,ins 0", "[label][fill,grow]");
        JPanel pnl = new EnableAwareJPanel(migLayout);
        pnl.add(new JLabel("Save Interval:"));
        pnl.add(tSavePeriod, "split 2");
        pnl.add(new JLabel("minutes"), "gap 5,growx");
        pnl.add(new JLabel("Save To:"));
        pnl.add(tfPath, "split 2,growx");
        pnl.add(b);
        pnl.add(bEnableOnStartup, "span,left");
        pnl.add(bStartOnMultiple, "span,left");
        pnl.add(new JLabel("Save Type:"));
        pnl.add(cExporter, "grow 0");
        add(pnl);
        pMode.tether(pnl, false);
    }

    public boolean preSave()
        throws SettingsException
    {
        // The checks run only while the mode is enabled, so a disabled tool can be saved with an
        // empty or invalid interval or path.
        if(pMode.isEnabled())
        {
            int i = prefToInt("Save Interval", tSavePeriod.getText());
            if(i <= 0)
                throw new SettingsException("Save Interval", "The period must be greater than 0.");
            // The path must be non-empty and must name an existing directory, so both a missing
            // folder and a plain file are rejected.
            if(tfPath.getText().length() <= 0)
            {
                throw new SettingsException("Save To", "You must enter a save to path.");
            } else
            {
                File file = new File(tfPath.getText());
                if(!file.exists() || !file.isDirectory())
                    throw new SettingsException("Save To", "Save to path does not exist or is not a directory.");
            }
        }
        return super.preSave();
    }

    public boolean save()
    {
        AutoSaveTool$AutoSaveConfiguration autosaveconfig = (AutoSaveTool$AutoSaveConfiguration)getConfiguration();
        autosaveconfig.setSavePath(tfPath.getText());
        autosaveconfig.setSavePeriod(prefToIntSafe(tSavePeriod.getText()));
        autosaveconfig.setEnableOnStartup(bEnableOnStartup.isSelected());
        autosaveconfig.setStartOnMultiple(bStartOnMultiple.isSelected());
        // The combo is filled only with ExporterEntry items, so the cast yields the identifier
        // that the configuration stores.
        autosaveconfig.setExporter(((ExporterEntry)cExporter.getSelectedItem()).getIdentifier());
        super.save();
        // update runs after the configuration fields are written, so it reads the new values and
        // then restarts or stops the timer.
        autoSaveTool.update();
        return true;
    }
}
