/*
 * Settings page for the mirror tool. It adds a save-directory row, made of a text field and a
 * Choose... button, to the selected-hosts settings. preSave refuses to enable the tool without a
 * usable directory. save stores the path, saves the base settings and then refreshes the tool.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.tools.gui.SelectedHostsToolSettingsPanel;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
class MirrorTool$MySettingsPanel extends SelectedHostsToolSettingsPanel {

	MirrorTool tool;

	JTextField tfPath;

	public MirrorTool$MySettingsPanel(MirrorTool tool, String name) {
	    super(
		name,
		CharlesContext.getInstance().getBundle().getString("tools.Mirror.blurb"));
	    this.tool = tool;
	    setHelp(ctx.getBundle().getString("tools.Mirror.help"));
	    init();
	}

	protected SelectedHostsToolConfiguration getConfiguration() {
	    return (SelectedHostsToolConfiguration) tool.getConfiguration();
	}

	@Override
	public boolean preSave() throws SettingsException {
	    // The path is checked only when the mode control is enabled, so a disabled tool can keep
	    // an empty or outdated path.
	    if (pMode.isEnabled()) {
		if (tfPath.getText() == null
			|| tfPath.getText().length() == 0) {
		    throw new SettingsException(
			null,
			"Please choose a directory to save to before enabling the Mirror tool.");
		} else {
		    // The checks run in order: empty text, then a path that does not exist, then one that
		    // is not a directory. The first failing check throws, so a path to an existing plain
		    // file gives only the last message.
		    File path = new File(tfPath.getText());
		    if (!path.exists()) {
			throw new SettingsException(
				null,
			    "The chosen save directory does not exist.");
		    } else {
			if (!path.isDirectory()) {
			    throw new SettingsException(
				null,
				"The chosen save directory exists but is not a directory.");
			}
		    }
		}
	    }
	    return super.preSave();
	}

	@Override
	protected void afterModePanel() {
	    MirrorTool$MirrorConfiguration configuration = (MirrorTool$MirrorConfiguration) getConfiguration();
	    // The layout has three columns: the label, a field that grows, and the button.
	    JPanel savePanel = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0", "[label][fill,grow][]"));
	    savePanel.add(new JLabel("Save to:"));
	    tfPath = new JTextField();
	    tfPath.setText(configuration.getSavePath());
	    savePanel.add(tfPath);
	    JButton btnChoose = new JButton("Choose...");
	    // The browse listener receives this panel and the configuration.
	    btnChoose.addActionListener(new MirrorBrowseListener(this, configuration));
	    savePanel.add(btnChoose);
	    // Tethers the save row to the mode control pMode.
	    pMode.tether(savePanel, false);
	    add(savePanel);
	}

	public boolean save() {
	    MirrorTool$MirrorConfiguration configuration = (MirrorTool$MirrorConfiguration) getConfiguration();
	    // The text is stored exactly as typed. preSave checked it only if the tool was enabled.
	    configuration.setSavePath(tfPath.getText());
	    super.save();
	    tool.update();
	    return true;
	}

    }
